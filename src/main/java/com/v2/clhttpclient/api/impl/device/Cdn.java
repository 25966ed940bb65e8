/*
 * Builds signed JSON request bodies and signed URLs for the camera cloud's file, timeline, clip,
 * album, region and sharing endpoints, then hands the bodies to the inherited request helpers.
 * Most methods start from getCommonParams, which seeds the body with a token; a device token
 * stored through setDeviceDataParams takes the place of the account token from mConfig. Each
 * method then adds client_id from the product_key setting and its own fields, and finally a sig or
 * sign entry that signature() computes over the JSON text built so far. The body is posted to one
 * of the path constants, on a server that is either passed in or picked through mDns. request
 * returns a typed result, while requestAsync reports only through the callback. The URL builders
 * skip JSON and instead MD5-hash the product secret together with a fixed query string.
 * mDeviceDataConfig is the state that setDeviceDataParams writes and later calls read, so a device
 * token must be set before the requests meant to carry it are built.
 */
package com.v2.clhttpclient.api.impl.device;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.CheckNewAlbumResult;
import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.clhttpclient.api.model.ClipStorageUsedTime;
import com.v2.clhttpclient.api.model.ClipSumResult;
import com.v2.clhttpclient.api.model.CloudFileInfo;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.CollectAlbumResult;
import com.v2.clhttpclient.api.model.GetAlbumListResult;
import com.v2.clhttpclient.api.model.GetAlbumPicListResult;
import com.v2.clhttpclient.api.model.GetClipFileListResult;
import com.v2.clhttpclient.api.model.GetEventSummaryResult;
import com.v2.clhttpclient.api.model.GetFileListParam;
import com.v2.clhttpclient.api.model.GetFrSummaryResult;
import com.v2.clhttpclient.api.model.GetImageListResult;
import com.v2.clhttpclient.api.model.GetRecentEventListResult;
import com.v2.clhttpclient.api.model.GetSectionSummaryResult;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.clhttpclient.api.model.GetTimelineEventListV5Result;
import com.v2.clhttpclient.api.model.GetTimelineSectionListV3Result;
import com.v2.clhttpclient.api.model.ShareIdToTokenResult;
import com.v2.clhttpclient.api.model.TimelineClipResult;
import com.v2.clhttpclient.api.model.TimelineRegionResult;
import com.v2.clhttpclient.api.protocol.device.ICdn;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.MD5Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond the inherited mDns, mConfig and mDeviceDataConfig fields.
 * Instances can only be made through createRequest, because the constructor is private.
 */
public class Cdn extends BaseRequestWrapper implements ICdn {

    /**
     * Log tag that CLLog is given when a JSON build fails inside one of the request methods.
     */
    private static final String TAG = "Cdn";

    /**
     * Paths under /lecam serve events, sections and clips. Each numbered variant is used by the
     * method with the matching suffix; for example, getTimelineEventListV4 posts to the v4 event
     * list.
     */
    private final String URL_CLOUD_EVENT_V1 = "/lecam/v1/event/list";
    private final String URL_CLOUD_EVENT_V4 = "/lecam/v4/event/list";
    private final String URL_CLOUD_EVENT_V5 = "/lecam/v5/event/list";
    private final String URL_CLOUD_SECTION_V1 = "/lecam/v1/section/list";
    private final String URL_CLOUD_SECTION_V2 = "/lecam/v2/section/list";
    private final String URL_CLOUD_SECTION_V3 = "/lecam/v3/section/list";
    private final String URL_CLOUD_MAKE_CLIP = "/lecam/v1/clip/make";
    private final String URL_CLOUD_MAKE_CLIP_NEW = "/lecam/v2/clip/make";
    private final String URL_CLOUD_CLIP_STORAGE = "/lecam/v1/clip/storage";
    /**
     * Clip usage path under /app, used by getClipStorageNew. Its body is signed under the sign key
     * with a timestamp, while getClipStorage uses sig.
     */
    private final String URL_CLOUD_CLIP_STORAGE_NEW = "/app/v1/clip/usedtime";
    private final String URL_CLOUD_CLIP_SUM = "/app/v1/clip/sum";
    /**
     * Paths under /core handle generic cloud files. Each v1 path here has a v2 twin, which the
     * method of the same name with the New suffix posts to.
     */
    private final String URL_CLOUD_DELETE_FILE = "/core/v1/file/delete";
    private final String URL_CLOUD_DELETE_FILE_NEW = "/core/v2/file/delete";
    private final String URL_CLOUD_RENAME_FILE = "/core/v1/file/rename";
    private final String URL_CLOUD_RENAME_FILE_NEW = "/core/v2/file/rename";
    private final String URL_CLOUD_GET_REGION_LIST = "/app/v2/region/list";
    private final String URL_CLOUD_GET_FILE_INFO = "/core/v1/file/get";
    private final String URL_CLOUD_GET_FILE_INFO_NEW = "/core/v2/file/get";
    private final String URL_CLOUD_GET_FILE_LIST = "/core/v1/file/list";
    /**
     * This path sits under /app even though the constant shares the FILE_LIST prefix.
     * getFileListNew is the method that posts to it.
     */
    private final String URL_CLOUD_GET_FILE_LIST_NEW = "/app/v1/clip/idx/list";
    private final String URL_CLOUD_DELETE_EVENT_BATCH = "/lecam/v1/event/deleteEventBatch";
    private final String URL_CLOUD_DELETE_SECTION = "/lecam/v1/section/delete";
    private final String URL_CLOUD_DELETE_EVENT = "/lecam/v1/event/delete";
    /**
     * Gateway paths carry no /lecam or /core prefix. They are posted either to the server the
     * caller passes or, for the region list, to mDns.getGatewayServer().
     */
    private final String URL_GATEWAY_DELETE_EVENT = "/v1/event/del";
    // region list(gateway服务器)
    private final String URL_GATEWAY_REGION_LIST = "/cd/v1/region/list";
    private final String URL_GATEWAY_DELETE_SECTION = "/v1/section/del";
    private final String URL_GATEWAY_SECTION_LIST = "/v1/section/list";
    private final String URL_GATEWAY_EVENT_LIST = "/v1/event/list";

    // cds 相册
    private final String URL_CDS_ALBUM_LIST = "/core/v1/hl/album/list";
    /**
     * Album calls build their body from a fresh JSONObject and put the account token from mConfig
     * directly. They therefore never pick up the device token that getCommonParams would
     * substitute.
     */
    private final String URL_CDS_ALBUM_PIC_LIST = "/core/v1/hl/album/pic";
    private final String URL_CDS_ALBUM_NEW = "/core/v1/hl/album/new";
    private final String URL_CDS_PICTURE_DELETE = "/core/v1/hl/pic/delete";
    private final String URL_CDS_PICTURE_RENAME = "/core/v1/hl/pic/rename";
    private final String URL_CDS_ALBUM_DELETE = "/core/v1/hl/album/delete";
    private final String URL_CDS_ALBUM_COLLECT = "/core/v1/hl/album/collect";

    /**
     * Share-id exchange path. getSharedCameraToken sends the account token under access_token
     * here, not under token.
     */
    private final String URL_CLOUD_SHAREID_TO_TOKEN = "/oauth/sharIdToToken";
    /**
     * The summary, recent-event and image list paths below all receive bodies signed under sig
     * that carry no timestamp.
     */
    private final String URL_CLOUD_EVENT_SUMMARY = "/lecam/v1/event/summary";
    private final String URL_CLOUD_RECENTLY_EVENTS = "/lecam/v1/event/recently/list";
    private final String URL_CLOUD_SECTION_SUMMARY = "/lecam/v1/section/summary";
    private final String URL_CLOUD_FR_SUMMARY = "/lecam/v1/fr/summary";
    private final String URL_CLOUD_GET_IMAGE_LIST = "/core/v1/image/list";

    /**
     * Stores the DNS helper and the configuration into the inherited fields that every request
     * builder and URL builder reads. It is private, so every instance comes from createRequest.
     */
    private Cdn(IDns dns, BaseConfiguration configuration) {
        this.mDns = dns;
        this.mConfig = configuration;
    }

    /**
     * Returns the new instance typed as ICdn. Each call creates a separate Cdn object.
     */
    public static ICdn createRequest(IDns dns, BaseConfiguration configuration) {
        Cdn request = new Cdn(dns, configuration);
        return request;
    }

    /**
     * Pages through cloud files on the caller's server using the v1 list path. The result reaches
     * the caller only through the callback.
     */
    @Override
    public <T extends GetFileListParam.OutParam> void getFileList(String deviceId, String extra, int fileType, String lastId, int order, String orderBy, int page, int pageSize, int recursion, String statusAll, boolean useHttps, String server, CLCallback<T> callback) {

        JSONObject param = getCommonParams(mConfig);
        try {
            // client_id is always taken from the product_key setting, and every request body in
            // this class carries it.
            param.put("client_id", mConfig.getValue("product_key"));
            param.put("device_id", deviceId);
            // org.json removes a key when the value put is null. A null extra or lastId therefore
            // leaves that field out of the body instead of sending null.
            param.put("extra", extra);
            param.put("file_type", fileType);
            param.put("last_id", lastId);
            param.put("order", order);
            // parent is fixed at 0 and callers have no way to change it.
            param.put("parent", 0);
            if (!TextUtils.isEmpty(orderBy)) {
                param.put("order_by", orderBy);
            }
            // page is sent only when it is positive. A page of 0 or below leaves the key out
            // entirely, while page_size is always sent.
            if (page > 0) {
                param.put("page", page);
            }
            param.put("page_size", pageSize);
            param.put("recursion", recursion);
            if (!TextUtils.isEmpty(statusAll)) {
                param.put("status_all", statusAll);
            }
            // use_https is sent here as the text "true" or "false". getFileInfo sends the same
            // flag as a JSON boolean, so the two encodings are not interchangeable between these
            // methods.
            param.put("use_https", String.valueOf(useHttps));
            // signature() receives the JSON text of every key put above. That is why it has to
            // stay the last put: a key added after it would not be part of the signed text.
            param.put("sig", signature(param.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getFileList error", e);
        }
        requestAsync(server, URL_CLOUD_GET_FILE_LIST, param.toString(), callback);
    }

    /**
     * Pages through clips by time on the /app index path, with lastClipTime as the cursor sent as
     * a string. The server comes from mDns, not from a parameter.
     */
    @Override
    public GetClipFileListResult getFileListNew(String deviceId, long lastClipTime, int pageSize, CLCallback<GetClipFileListResult> callback) {

        JSONObject param = getCommonParams(mConfig);
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            // Calls signed under sign also put a millisecond timestamp. The timestamp is added
            // before the signature, so the signature covers it.
            param.put("timestamp", String.valueOf(System.currentTimeMillis()));
            param.put("device_id", deviceId);
            param.put("last_clip_time", String.valueOf(lastClipTime));
            param.put("page_size", pageSize);
            param.put("sign", signature(param.toString()));
        } catch (JSONException e) {
            CLLog.i(TAG, "getClipFileList error", e);
        }

        // Returns whatever request produces for GetClipFileListResult, with the callback passed
        // along.
        return request(mDns.getCloudServer(), URL_CLOUD_GET_FILE_LIST_NEW, param.toString(), GetClipFileListResult.class, callback);
    }


    /**
     * Fetches metadata for one file id, from the caller's server, via the v1 get path.
     */
    @Override
    public <T extends CloudFileInfo> void getFileInfo(String fileId, String extra, long version, boolean useHttps, String server, CLCallback<T> callback) {

        JSONObject param = getCommonParams(mConfig);
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            // The key is the camel-case fileId here and in the rename and delete calls, unlike the
            // snake_case keys used elsewhere.
            param.put("fileId", fileId);
            if (!TextUtils.isEmpty(extra)) {
                param.put("extra", extra);
            }
            // Only negative versions are omitted. For example, -1 leaves version out, while 0
            // sends the string "0".
            if (version >= 0) {
                param.put("version", String.valueOf(version));
            }
            // use_https is sent here as a JSON boolean rather than as text.
            param.put("use_https", useHttps);
            param.put("sig", signature(param.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getFileInfo error", e);
        }

        requestAsync(server, URL_CLOUD_GET_FILE_INFO, param.toString(), callback);
    }


    /**
     * Builds exactly the same body as getFileInfo, so the two methods differ only in posting to
     * the v2 get path.
     */
    @Override
    public <T extends CloudFileInfo> void getFileInfoNew(String fileId, String extra, long version, boolean useHttps, String server, CLCallback<T> callback) {
        JSONObject param = getCommonParams(mConfig);
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            param.put("fileId", fileId);
            if (!TextUtils.isEmpty(extra)) {
                param.put("extra", extra);
            }
            if (version >= 0) {
                param.put("version", String.valueOf(version));
            }
            param.put("use_https", useHttps);
            param.put("sig", signature(param.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getFileInfo error", e);
        }

        requestAsync(server, URL_CLOUD_GET_FILE_INFO_NEW, param.toString(), callback);
    }

    /**
     * Renames a file through the v1 rename path and reports the outcome through the callback.
     */
    @Override
    public <T extends CloudRequestResult> void renameFile(String fileId, String name, String server, CLCallback<T> callback) {
        JSONObject param = getCommonParams(mConfig);
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            param.put("fileId", fileId);
            param.put("name", name);
            param.put("sig", signature(param.toString()));
            // An empty or null server is replaced by the inherited REQUEST_DOMAIN. This check runs
            // after the signature is computed and does not change the signed body.
            if (TextUtils.isEmpty(server)) {
                server = REQUEST_DOMAIN;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "renameFile error", e);
        }

        requestAsync(server, URL_CLOUD_RENAME_FILE, param.toString(), callback);
    }

    /**
     * Builds the same body as renameFile and uses the same server fallback. The only difference is
     * the v2 rename path.
     */
    @Override
    public <T extends CloudRequestResult> void renameFileNew(String fileId, String name, String server, CLCallback<T> callback) {
        JSONObject param = getCommonParams(mConfig);
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            param.put("fileId", fileId);
            param.put("name", name);
            param.put("sig", signature(param.toString()));
            if (TextUtils.isEmpty(server)) {
                server = REQUEST_DOMAIN;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "renameFile error", e);
        }

        requestAsync(server, URL_CLOUD_RENAME_FILE_NEW, param.toString(), callback);
    }

    /**
     * version is put here as a JSON number, not as a string the way getFileInfo sends it. It is
     * also sent even when negative.
     */
    @Override
    public <T extends CloudRequestResult> void deleteFile(String fileId, long version, String server, CLCallback<T> callback) {
        JSONObject param = getCommonParams(mConfig);
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            param.put("fileId", fileId);
            param.put("version", version);
            param.put("sig", signature(param.toString()));
            if (TextUtils.isEmpty(server)) {
                server = REQUEST_DOMAIN;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "deleteFile error", e);
        }

        requestAsync(server, URL_CLOUD_DELETE_FILE, param.toString(), callback);
    }

    /**
     * Twin of deleteFile that posts the identical body to the v2 delete path.
     */
    @Override
    public <T extends CloudRequestResult> void deleteFileNew(String fileId, long version, String server, CLCallback<T> callback) {
        JSONObject param = getCommonParams(mConfig);
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            param.put("fileId", fileId);
            param.put("version", version);
            param.put("sig", signature(param.toString()));
            if (TextUtils.isEmpty(server)) {
                server = REQUEST_DOMAIN;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "deleteFile error", e);
        }

        requestAsync(server, URL_CLOUD_DELETE_FILE_NEW, param.toString(), callback);
    }

    /**
     * Lists recorded sections inside a time window on the v1 path. Both time bounds are always
     * sent, as strings.
     */
    @Override
    public GetTimelineDataListResult getTimelineSectionListV1(String server, int channelId, String deviceId, long startTime, long endTime, long sinceTime, int limit, String shareId, CLCallback<GetTimelineDataListResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("channel_id", channelId);
            json.put("device_id", deviceId);
            json.put("start_time", String.valueOf(startTime));
            json.put("end_time", String.valueOf(endTime));
            // limit becomes page_size only when it is positive; a limit of 0 leaves the key out.
            if (limit > 0) {
                json.put("page_size", limit);
            }
            // sinceTime is the paging cursor and is sent as last_time only when positive, so a
            // value of 0 omits it.
            if (sinceTime > 0) {
                json.put("last_time", String.valueOf(sinceTime));
            }
            if (!TextUtils.isEmpty(shareId)) {
                json.put("share_id", shareId);
            }
            // use_https is forced to true for these timeline queries, whatever the caller's setup.
            json.put("use_https", true);
            json.put("sig", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getTimelineSectionListV1 error", e);
        }
        return request(server, URL_CLOUD_SECTION_V1, json.toString(), GetTimelineDataListResult.class, callback);
    }

    /**
     * Builds the same fields as getTimelineSectionListV1 but posts them to the v2 section path.
     */
    @Override
    public GetTimelineDataListResult getTimelineSectionListV2(String server, int channelId, String deviceId, long startTime, long endTime, long sinceTime, int limit, String shareId, CLCallback<GetTimelineDataListResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("channel_id", channelId);
            json.put("device_id", deviceId);
            json.put("start_time", String.valueOf(startTime));
            json.put("end_time", String.valueOf(endTime));
            if (limit > 0) {
                json.put("page_size", limit);
            }
            if (sinceTime > 0) {
                json.put("last_time", String.valueOf(sinceTime));
            }
            if (!TextUtils.isEmpty(shareId)) {
                json.put("share_id", shareId);
            }
            json.put("use_https", true);
            json.put("sig", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getTimelineSectionListV1 error", e);
        }
        return request(server, URL_CLOUD_SECTION_V2, json.toString(), GetTimelineDataListResult.class, callback);
    }

    /**
     * Section list on the v3 path, signed under sign with a timestamp. shareToken travels as
     * share_id and is sent only when non-empty.
     */
    @Override
    public GetTimelineSectionListV3Result getTimelineSectionListV3(String server, String shareToken, String token, int channelId, String deviceId, long startTime, long endTime, String checkPayment, String gbFlag, CLCallback<GetTimelineSectionListV3Result> callback) {
        JSONObject json = getCommonParams(mConfig);

        try {
            json.put("client_id", mConfig.getValue("product_key"));
            if (!TextUtils.isEmpty(shareToken)) {
                json.put("share_id", shareToken);
            }
            if (!TextUtils.isEmpty(gbFlag)) {
                json.put("gb_flag", gbFlag);
            }
            json.put("channel_id", channelId);
            json.put("device_id", deviceId);
            // An end time of 0 or less is left out, while start_time is always sent.
            if (endTime > 0) {
                json.put("end_time", String.valueOf(endTime));
            }
            json.put("start_time", String.valueOf(startTime));

            json.put("timestamp", String.valueOf(System.currentTimeMillis()));
            // check_payment and gb_flag are passed through as the given text, and only when
            // non-empty.
            if (!TextUtils.isEmpty(checkPayment)) {
                json.put("check_payment", checkPayment);
            }

            json.put("sign", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getTimelineSectionListV3 error", e);
        }

        GetTimelineSectionListV3Result result = request(server, URL_CLOUD_SECTION_V3, json.toString(), GetTimelineSectionListV3Result.class, callback);
        return result;
    }

    /**
     * Posts to the gateway section path on the caller's server, signed under sign with a
     * timestamp. page_size is sent here as a string.
     */
    @Override
    public GetTimelineSectionListV3Result getTimelineSectionListV4(String server, String shareId, String accessToken, int channelId, String deviceId, long startTime, long endTime, int limit, CLCallback<GetTimelineSectionListV3Result> callback) {

        JSONObject param = getCommonParams(mConfig);

        try {
            param.put("client_id", mConfig.getValue("product_key"));
            if (!TextUtils.isEmpty(shareId)) {
                param.put("token", accessToken);
            }
            if (limit > 0) {
                param.put("page_size", String.valueOf(limit));
            }
            param.put("channel_id", channelId);
            param.put("device_id", deviceId);
            if (endTime > 0) {
                param.put("end_time", String.valueOf(endTime));
            }
            param.put("start_time", String.valueOf(startTime));

            param.put("timestamp", String.valueOf(System.currentTimeMillis()));
            param.put("sign", signature(param.toString()));

        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getTimelineSectionListV4 error", e);
        }


        GetTimelineSectionListV3Result result = request(server, URL_GATEWAY_SECTION_LIST, param.toString(), GetTimelineSectionListV3Result.class, callback);
        return result;
    }

    /**
     * Event list on the v1 path. Unlike V4, it always sends both end_time and start_time.
     */
    @Override
    public GetTimelineDataListResult getTimelineEventListV1(String server, String shareToken, int channelId, boolean hideInvalidEvent, String deviceId, long startTime, long endTime, int limit, long sinceTime, CLCallback<GetTimelineDataListResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("channel_id", channelId);
            json.put("device_id", deviceId);
            json.put("end_time", String.valueOf(endTime));
            json.put("start_time", String.valueOf(startTime));
            if (limit > 0) {
                json.put("page_size", String.valueOf(limit));
            }
            // filter_result is the text "true" or "false", taken straight from hideInvalidEvent.
            // V5 encodes the same flag as an inverted number instead.
            json.put("filter_result", String.valueOf(hideInvalidEvent));
            if (!TextUtils.isEmpty(shareToken)) {
                json.put("share_id", shareToken);
            }
            if (sinceTime > 0) {
                json.put("last_time", String.valueOf(sinceTime));
            }

            json.put("use_https", true);
            json.put("sig", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getTimelineEventListV1V2V4 error", e);
        }
        return request(server, URL_CLOUD_EVENT_V1, json.toString(), GetTimelineDataListResult.class, callback);
    }

    /**
     * Sends the same fields as getTimelineEventListV1, posted to the v4 path. The one difference
     * is that end_time is left out when it is not positive.
     */
    @Override
    public GetTimelineDataListResult getTimelineEventListV4(String server, String shareToken, int channelId, boolean hideInvalidEvent, String deviceId, long startTime, long endTime, int limit, long sinceTime, CLCallback<GetTimelineDataListResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("channel_id", channelId);
            json.put("device_id", deviceId);
            if (endTime > 0) {
                json.put("end_time", String.valueOf(endTime));
            }

            json.put("start_time", String.valueOf(startTime));
            if (limit > 0) {
                json.put("page_size", String.valueOf(limit));
            }
            json.put("filter_result", String.valueOf(hideInvalidEvent));
            if (!TextUtils.isEmpty(shareToken)) {
                json.put("share_id", shareToken);
            }
            if (sinceTime > 0) {
                json.put("last_time", String.valueOf(sinceTime));
            }

            json.put("use_https", true);
            json.put("sig", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getTimelineEventListV1V2V4 error", e);
        }
        return request(server, URL_CLOUD_EVENT_V4, json.toString(), GetTimelineDataListResult.class, callback);
    }

    /**
     * The most detailed event query. Filters for event type, gb_flag, person id, person relation
     * and payment check are each added only when non-empty, and the body is signed under sign with
     * a timestamp.
     */
    @Override
    public GetTimelineEventListV5Result getTimelineEventListV5(String server, String shareId, int channelId, boolean isHideInvalidEvent, String eventType, String deviceId, long startTime, long endTime, int limit, String gbFlag, String personId, String personRelation, String checkPayment, CLCallback<GetTimelineEventListV5Result> callback) {
        final String methodName = "getTimelineEventListV5";
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            // channel_id is sent as a string here, whereas the other timeline calls send it as a
            // number.
            json.put("channel_id", String.valueOf(channelId));
            json.put("device_id", deviceId);
            if (endTime > 0) {
                json.put("end_time", String.valueOf(endTime));
            }

            if (!TextUtils.isEmpty(eventType)) {
                json.put("event_type", eventType);
            }

            if (!TextUtils.isEmpty(gbFlag)) {
                json.put("gb_flag", gbFlag);
            }

            if (limit > 0) {
                // page_size is put as a number here, while V1 and V4 send it as text.
                json.put("page_size", limit);
            }
            if (!TextUtils.isEmpty(shareId)) {
                json.put("share_id", shareId);
            }

            if (!TextUtils.isEmpty(personId)) {
                json.put("person_id", personId);
            }
            if (!TextUtils.isEmpty(personRelation)) {
                json.put("person_relation", personRelation);
            }

            json.put("start_time", String.valueOf(startTime));
            // The encoding is inverted: hiding invalid events sends 0 and showing them sends 1.
            // For example, isHideInvalidEvent=true yields filter_result 0.
            json.put("filter_result", !isHideInvalidEvent ? 1 : 0);
            json.put("timestamp", String.valueOf(System.currentTimeMillis()));

            if (!TextUtils.isEmpty(checkPayment)) {
                json.put("check_payment", checkPayment);
            }
            json.put("sign", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, methodName + " error", e);
        }
        return request(server, URL_CLOUD_EVENT_V5, json.toString(), GetTimelineEventListV5Result.class, callback);
    }

    /**
     * Posts to the gateway event path on the caller's server. The body carries only channel,
     * device, time window and page size, signed under sign with a timestamp.
     */
    @Override
    public GetTimelineEventListV5Result getTimelineEventListV6(String server, String shareId, int channelId, boolean hideInvalidEvent, String deviceId, long startTime, long endTime, int limit, long sinceTime, CLCallback<GetTimelineEventListV5Result> callback) {
        final String methodName = "getTimelineEventListV6";
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("channel_id", channelId);
            json.put("device_id", deviceId);
            if (endTime > 0) {
                json.put("end_time", String.valueOf(endTime));
            }

            json.put("start_time", String.valueOf(startTime));
            if (limit > 0) {
                json.put("page_size", String.valueOf(limit));
            }

            json.put("timestamp", String.valueOf(System.currentTimeMillis()));
            json.put("sign", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, methodName + " error", e);
        }
        return request(server, URL_GATEWAY_EVENT_LIST, json.toString(), GetTimelineEventListV5Result.class, callback);
    }

    /**
     * Fetches the region list from the cloud server chosen by mDns, signed under sign with a
     * timestamp.
     */
    @Override
    public TimelineRegionResult getRegionList(String deviceId, String token, CLCallback<TimelineRegionResult> callback) {
        String methodName = "getTimelineEventSectionList";
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            // A non-empty token overwrites the one seeded by getCommonParams. An empty token
            // leaves the seeded value in place.
            if (!TextUtils.isEmpty(token)) {
                json.put("token", token);
            }
            json.put("device_id", deviceId);

            json.put("timestamp", String.valueOf(System.currentTimeMillis()));
            json.put("sign", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, methodName + " error", e);
        }
        // This literal equals URL_CLOUD_GET_REGION_LIST, so if the path changes, both need to be
        // kept in step.
        return request(mDns.getCloudServer(), "/app/v2/region/list", json.toString(), TimelineRegionResult.class, callback);
    }

    /**
     * 通过网关服务器获取region列表
     */
    @Override
    public TimelineRegionResult getRegionListV3(String deviceId, String token, CLCallback<TimelineRegionResult> callback) {
        String methodName = "getTimelineEventSectionList";
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            if (!TextUtils.isEmpty(token)) {
                json.put("token", token);
            }
            json.put("device_id", deviceId);

            json.put("timestamp", String.valueOf(System.currentTimeMillis()));
            json.put("sign", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, methodName + " error", e);
        }
        // Builds the same body as getRegionList; only the server (the gateway host from mDns) and
        // the gateway region path differ.
        return request(mDns.getGatewayServer(), URL_GATEWAY_REGION_LIST, json.toString(), TimelineRegionResult.class, callback);
    }

    /**
     * 设置设备数据参数（如设备token）
     */
    @Override
    public boolean setDeviceDataParams(String key, String value) {
        // Holding the lock means that two first calls cannot each create their own
        // mDeviceDataConfig and lose one value. The method returns true on every call.
        synchronized (this) {
            // The configuration is created on the first call. After that, each key simply
            // overwrites its earlier value; for example, setting token twice keeps the second
            // token.
            if (mDeviceDataConfig == null) {
                mDeviceDataConfig = new BaseConfiguration();
                mDeviceDataConfig.setString(key, value);
            } else {
                mDeviceDataConfig.setString(key, value);
            }
            return true;
        }
    }

    /**
     * Event summary for one channel, signed under sig. A JSONException here is only printed, not
     * logged through CLLog.
     */
    @Override
    public GetEventSummaryResult getEventSummary(String server, String deviceId, int channelId, CLCallback<GetEventSummaryResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("device_id", deviceId);
            json.put("channel_id", channelId);
            json.put("sig", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request(server, URL_CLOUD_EVENT_SUMMARY, json.toString(), GetEventSummaryResult.class, callback);
    }

    @Override
    public GetFrSummaryResult getFrSummary(String server, String deviceId, int channelId, CLCallback<GetFrSummaryResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            // Re-putting the mConfig token replaces any device token that getCommonParams placed,
            // so this call sends the account token. If that token is null, the put removes the
            // token key altogether.
            json.put("token", mConfig.getValue("token"));
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("device_id", deviceId);
            json.put("channel_id", channelId);
            json.put("sig", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request(server, URL_CLOUD_FR_SUMMARY, json.toString(), GetFrSummaryResult.class, callback);
    }

    @Override
    public String getEventThumbnailUrl(String server, String eventId) {
        String apiFormat = "%s/lecam/v1/event/thumbnail?client_id=%s&token=%s&event_id=%s";
        return String.format(apiFormat, server,
                mConfig.getValue("product_key"), mConfig.getValue("token"), eventId);
    }

    /**
     * Asks the v1 clip path to cut a clip between startTime and endTime. is_sync is sent as 1 or
     * 0, while is_highlights is sent as "1" only when true and never as "0".
     */
    @Override
    public TimelineClipResult makeClip(int channelId, String deviceId, long startTime, long endTime, boolean isSync, String title, boolean isHighlights, String server, CLCallback<TimelineClipResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("channel_id", channelId);
            json.put("device_id", deviceId);
            json.put("end_time", String.valueOf(endTime));
            json.put("start_time", String.valueOf(startTime));
            json.put("is_sync", isSync ? 1 : 0);
            if (isHighlights) {
                json.put("is_highlights", "1");
            }
            // title is put as given, and a null title drops the key from the body.
            json.put("title", title);
            // A timestamp is added even though this call signs under sig, unlike the calls that
            // sign under sign.
            json.put("timestamp", String.valueOf(System.currentTimeMillis()));
            json.put("sig", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "makeClip error", e);
        }
        return request(server, URL_CLOUD_MAKE_CLIP, json.toString(), TimelineClipResult.class, callback);
    }

    /**
     * Builds the same body as makeClip and posts it to the v2 clip path.
     */
    @Override
    public TimelineClipResult makeClipNew(int channelId, String deviceId, long startTime, long endTime, boolean isSync, String title, boolean isHighlights, String server, CLCallback<TimelineClipResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("channel_id", channelId);
            json.put("device_id", deviceId);
            json.put("end_time", String.valueOf(endTime));
            json.put("start_time", String.valueOf(startTime));
            json.put("is_sync", isSync ? 1 : 0);
            if (isHighlights) {
                json.put("is_highlights", "1");
            }
            json.put("title", title);
            json.put("timestamp", String.valueOf(System.currentTimeMillis()));
            json.put("sig", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "makeClip error", e);
        }
        return request(server, URL_CLOUD_MAKE_CLIP_NEW, json.toString(), TimelineClipResult.class, callback);
    }

    /**
     * Storage query to the cloud server from mDns, signed under sig with no timestamp; the result
     * comes only through the callback.
     */
    @Override
    public <T extends ClipStorageResult> void getClipStorage(String deviceId, CLCallback<T> callback) {
        JSONObject param = getCommonParams(mConfig);
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            param.put("device_id", deviceId);
            param.put("sig", signature(param.toString()));

        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getClipStorage error", e);
        }

        requestAsync(mDns.getCloudServer(), URL_CLOUD_CLIP_STORAGE, param.toString(), callback);
    }

    /**
     * Used-time query on the /app path, signed under sign with a timestamp, on the cloud server
     * from mDns.
     */
    @Override
    public <T extends ClipStorageUsedTime> void getClipStorageNew(String deviceId, CLCallback<T> callback) {
        JSONObject param = getCommonParams(mConfig);
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            param.put("timestamp", String.valueOf(System.currentTimeMillis()));
            param.put("device_id", deviceId);
            param.put("sign", signature(param.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "timelineClipStorage error", e);

        }

        requestAsync(mDns.getCloudServer(), URL_CLOUD_CLIP_STORAGE_NEW, param.toString(), callback);
    }

    /**
     * Uses the same body shape as getClipStorageNew but posts it to the clip sum path.
     */
    @Override
    public <T extends ClipSumResult> void getClipSum(String deviceId, CLCallback<T> callback) {
        JSONObject param = getCommonParams(mConfig);
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            param.put("timestamp", String.valueOf(System.currentTimeMillis()));
            param.put("device_id", deviceId);
            param.put("sign", signature(param.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "get Clip sum error", e);
        }

        requestAsync(mDns.getCloudServer(), URL_CLOUD_CLIP_SUM, param.toString(), callback);
    }

    @Override
    public GetAlbumListResult getAlbumList(String server, String deviceId, CLCallback<GetAlbumListResult> callback) {
        // Starts from an empty JSONObject instead of getCommonParams, so only the account token
        // from mConfig is sent. If that token is null, the key is absent.
        JSONObject param = new JSONObject();
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            param.put("timestamp", String.valueOf(System.currentTimeMillis()));
            param.put("token", mConfig.getValue("token"));
            param.put("device_id", deviceId);
            param.put("sign", signature(param.toString()));
        } catch (JSONException e) {
            CLLog.i(TAG, "requestAlbumList error", e);
        }
        return request(server, URL_CDS_ALBUM_LIST, param.toString(), GetAlbumListResult.class, callback);
    }

    /**
     * Lists album pictures between startTime and endTime; both bounds are always sent, as strings.
     */
    @Override
    public <T extends GetAlbumPicListResult> void getAlbumPicList(String server, String deviceId, long startTime, long endTime, CLCallback<T> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            param.put("timestamp", String.valueOf(System.currentTimeMillis()));
            param.put("token", mConfig.getValue("token"));
            param.put("device_id", deviceId);
            param.put("start_time", String.valueOf(startTime));
            param.put("end_time", String.valueOf(endTime));
            param.put("sign", signature(param.toString()));
        } catch (JSONException e) {
            CLLog.i(TAG, "requestAlbumPicList error", e);
        }
        requestAsync(server, URL_CDS_ALBUM_PIC_LIST, param.toString(), callback);
    }

    /**
     * Takes no device id. The body holds only client_id, timestamp, token and sign, and goes to
     * the cloud server from mDns.
     */
    @Override
    public <T extends CheckNewAlbumResult> void checkNewAlbum(CLCallback<T> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            param.put("timestamp", String.valueOf(System.currentTimeMillis()));
            param.put("token", mConfig.getValue("token"));
            param.put("sign", signature(param.toString()));
        } catch (JSONException e) {
            CLLog.i(TAG, "checkNewAlbum error", e);
        }
        requestAsync(mDns.getCloudServer(), URL_CDS_ALBUM_NEW, param.toString(), callback);
    }

    /**
     * Deletes pictures by id, by time range, or both. Each criterion is added only when it is
     * present.
     */
    @Override
    public <T extends CloudRequestResult> void deleteAlbumPicList(String server, String deviceId, List<String> picIds, String startTime, String endTime, CLCallback<T> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            param.put("timestamp", String.valueOf(System.currentTimeMillis()));
            param.put("token", mConfig.getValue("token"));
            param.put("device_id", deviceId);
            if (picIds != null) {
                // The ids are packed into a JSON array and sent as that array's text. For example,
                // p1 and p2 give the string value ["p1","p2"] under pic_ids, not a nested array.
                JSONArray array = new JSONArray();
                for (String item : picIds) {
                    array.put(item);
                }
                // An empty list leaves pic_ids out, which has the same effect as passing a null
                // list.
                if (array.length() > 0) {
                    param.put("pic_ids", array.toString());
                }
            }
            // The time bounds here are strings, put unchanged and only when non-empty, unlike the
            // long bounds of deleteAlbum.
            if (!TextUtils.isEmpty(startTime)) {
                param.put("start_time", startTime);
            }
            if (!TextUtils.isEmpty(endTime)) {
                param.put("end_time", endTime);
            }
            param.put("sign", signature(param.toString()));
        } catch (JSONException e) {
            CLLog.i(TAG, "deleteAlbumPicList error", e);
        }
        requestAsync(server, URL_CDS_PICTURE_DELETE, param.toString(), callback);
    }

    /**
     * Deletes an album identified by its time range, and always sends both bounds.
     */
    @Override
    public <T extends CloudRequestResult> void deleteAlbum(String server, String deviceId, long startTime, long endTime, CLCallback<T> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            param.put("timestamp", String.valueOf(System.currentTimeMillis()));
            param.put("token", mConfig.getValue("token"));
            param.put("device_id", deviceId);
            param.put("start_time", String.valueOf(startTime));
            param.put("end_time", String.valueOf(endTime));
            param.put("sign", signature(param.toString()));
        } catch (JSONException e) {
            CLLog.i(TAG, "deleteAlbum error", e);
        }
        requestAsync(server, URL_CDS_ALBUM_DELETE, param.toString(), callback);
    }

    /**
     * Renames one picture. pic_id and name are sent unchanged, and a null for either one drops
     * that key.
     */
    @Override
    public <T extends CloudRequestResult> void renameAlbumPic(String server, String deviceId, String picId, String name, CLCallback<T> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            param.put("timestamp", String.valueOf(System.currentTimeMillis()));
            param.put("token", mConfig.getValue("token"));
            param.put("device_id", deviceId);
            param.put("pic_id", picId);
            param.put("name", name);
            param.put("sign", signature(param.toString()));
        } catch (JSONException e) {
            CLLog.i(TAG, "renameAlbumPic error", e);
        }
        requestAsync(server, URL_CDS_PICTURE_RENAME, param.toString(), callback);
    }

    /**
     * Sends the same fields as deleteAlbum, posted to the collect path, with the result typed as
     * CollectAlbumResult.
     */
    @Override
    public <T extends CollectAlbumResult> void collectAlbum(String server, String deviceId, long startTime, long endTime, CLCallback<T> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("client_id", mConfig.getValue("product_key"));
            param.put("timestamp", String.valueOf(System.currentTimeMillis()));
            param.put("token", mConfig.getValue("token"));
            param.put("device_id", deviceId);
            param.put("start_time", String.valueOf(startTime));
            param.put("end_time", String.valueOf(endTime));
            param.put("sign", signature(param.toString()));
        } catch (JSONException e) {
            CLLog.i(TAG, "collectAlbum error", e);
        }
        requestAsync(server, URL_CDS_ALBUM_COLLECT, param.toString(), callback);
    }

    /**
     * Deletes several events in one call on the v1 batch path, signed under sig without a
     * timestamp.
     */
    @Override
    public CloudRequestResult deleteTimelineEvents(String server, String deviceId, List<String> eventIds, CLCallback<CloudRequestResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            // The joined id text starts empty, so a null or empty list is only logged and still
            // sends event_ids as an empty string.
            String eventIdJson = "";
            if (eventIds == null) {
                CLLog.e(TAG, "error: eventIds is null!");
            } else {
                if (eventIds.size() == 0) {
                    CLLog.e(TAG, "error: eventIds is empty!");
                }
                for (String eventId : eventIds) {
                    // A comma is placed before each id except while the joined text is still
                    // empty. For example, e1, e2, e3 becomes "e1,e2,e3", while "" followed by e2
                    // becomes "e2".
                    eventIdJson = eventIdJson + (TextUtils.isEmpty(eventIdJson) ? eventId : ("," + eventId));
                }
            }
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("device_id", deviceId);
            json.put("event_ids", eventIdJson);

            json.put("sig", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request(server, URL_CLOUD_DELETE_EVENT_BATCH, json.toString(), CloudRequestResult.class, callback);
    }

    /**
     * Joins the ids the same way as deleteTimelineEvents, but posts to the gateway delete path and
     * signs under sign with a timestamp.
     */
    @Override
    public CloudRequestResult deleteTimelineEventsV2(String server, String deviceId, List<String> eventIds, CLCallback<CloudRequestResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            String eventIdJson = "";
            if (eventIds == null) {
                CLLog.e(TAG, "error: eventIds is null!");
            } else {
                if (eventIds.size() == 0) {
                    CLLog.e(TAG, "error: eventIds is empty!");
                }
                for (String eventId : eventIds) {
                    eventIdJson = eventIdJson + (TextUtils.isEmpty(eventIdJson) ? eventId : ("," + eventId));
                }
            }
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("device_id", deviceId);
            json.put("event_ids", eventIdJson);

            json.put("timestamp", String.valueOf(System.currentTimeMillis()));
            json.put("sign", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request(server, URL_GATEWAY_DELETE_EVENT, json.toString(), CloudRequestResult.class, callback);
    }

    /**
     * channelId arrives as a string and is sent unchanged. if_delete_clip is sent as 1 or 0
     * depending on deleteClip.
     */
    @Override
    public CloudRequestResult deleteTimelineSection(String channelId, String deviceId, boolean deleteClip, long startTime, long endTime, String server, CLCallback<CloudRequestResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("channel_id", channelId);
            json.put("device_id", deviceId);
            json.put("if_delete_clip", deleteClip ? 1 : 0);
            // start_time is omitted when it is 0 or less, but end_time is always sent. For
            // example, startTime 0 with endTime 1700 sends only end_time "1700".
            if (startTime > 0) {
                json.put("start_time", String.valueOf(startTime));
            }
            json.put("end_time", String.valueOf(endTime));
            json.put("sig", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "deleteTimelineSections error", e);
        }
        return request(server, URL_CLOUD_DELETE_SECTION, json.toString(), CloudRequestResult.class, callback);
    }

    /**
     * Gateway variant signed under sign with a timestamp, keeping the same start_time rule. Its
     * body contains no if_delete_clip key.
     */
    @Override
    public CloudRequestResult deleteTimelineSectionV2(String channelId, String deviceId, boolean deleteClip, long startTime, long endTime, String server, CLCallback<CloudRequestResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("channel_id", channelId);
            json.put("device_id", deviceId);
            if (startTime > 0) {
                json.put("start_time", String.valueOf(startTime));
            }
            json.put("end_time", String.valueOf(endTime));
            json.put("timestamp", String.valueOf(System.currentTimeMillis()));

            json.put("sign", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "deleteTimelineSections error", e);
        }
        return request(server, URL_GATEWAY_DELETE_SECTION, json.toString(), CloudRequestResult.class, callback);
    }

    /**
     * Deletes one event on the v1 path, identified by event_id, event_type and start_time sent
     * together.
     */
    @Override
    public CloudRequestResult deleteTimelineEvent(String channelId, String deviceId, String eventId, String eventType, long startTime, String cloudServer, CLCallback<CloudRequestResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("channel_id", channelId);
            json.put("device_id", deviceId);
            json.put("event_id", eventId);
            json.put("event_type", eventType);
            json.put("start_time", String.valueOf(startTime));
            json.put("sig", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request(cloudServer, URL_CLOUD_DELETE_EVENT, json.toString(), CloudRequestResult.class, callback);
    }

    /**
     * Sends the single eventId under event_ids, the key the batch gateway delete uses, to the same
     * gateway path as deleteTimelineEventsV2.
     */
    @Override
    public CloudRequestResult deleteTimelineEventV2(String channelId, String deviceId, String eventId, String eventType, long startTime, String cloudServer, CLCallback<CloudRequestResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("channel_id", channelId);
            json.put("device_id", deviceId);
            json.put("event_ids", eventId);

            json.put("timestamp", String.valueOf(System.currentTimeMillis()));
            json.put("sign", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request(cloudServer, URL_GATEWAY_DELETE_EVENT, json.toString(), CloudRequestResult.class, callback);
    }

    /**
     * Builds a signed image download URL. The device token replaces the account token when one is
     * set, and sig is the MD5 of product_secret, an ampersand, and the client, device and token
     * pairs.
     */
    @Override
    public String getPhotoUrl(String server, String deviceId, String fileId) {
        String apiFormat = "%s/core/v1/image/download?client_id=%s&device_id=%s&token=%s&sig=%s&file_id=%s";
        String accessToken = (String) mConfig.getValue("token");
        if (mDeviceDataConfig != null) {
            String dataToken = (String) mDeviceDataConfig.getValue("token");
            if (!TextUtils.isEmpty(dataToken)) {
                accessToken = dataToken;
            }
        }
        // fileId is not part of the signed string. For example, with product_key pk, device d1 and
        // token t, the hashed text is the product secret followed by
        // "&client_id=pk&device_id=d1&token=t".
        String sign = String.format("client_id=%s&device_id=%s&token=%s", mConfig.getValue("product_key"), deviceId, accessToken);
        String sig = MD5Utils.md5(mConfig.getValue("product_secret") + "&" + sign);
        // All values are inserted without URL encoding, so ids or tokens containing reserved
        // characters pass through unchanged.
        return String.format(apiFormat, server,
                mConfig.getValue("product_key"), deviceId, accessToken, sig, fileId);
    }

    /**
     * Uses the same token choice and signature as getPhotoUrl; only the thumbnail download path
     * differs.
     */
    @Override
    public String getThumbnailUrl(String server, String deviceId, String fileId) {
        String apiFormat = "%s/core/v1/image/tn/download?client_id=%s&device_id=%s&token=%s&sig=%s&file_id=%s";
        String accessToken = (String) mConfig.getValue("token");
        if (mDeviceDataConfig != null) {
            String dataToken = (String) mDeviceDataConfig.getValue("token");
            if (!TextUtils.isEmpty(dataToken)) {
                accessToken = dataToken;
            }
        }
        String sign = String.format("client_id=%s&device_id=%s&token=%s", mConfig.getValue("product_key"), deviceId, accessToken);
        String sig = MD5Utils.md5(mConfig.getValue("product_secret") + "&" + sign);
        return String.format(apiFormat, server,
                mConfig.getValue("product_key"), deviceId, accessToken, sig, fileId);
    }

    @Override
    public String getPlayUrlV2(String server, String deviceId, String channelId, String token) {
        String apiFormat = "ipcamera://%s/lecam/v2/section/download?client_id=%s&token=%s&device_id=%s&channel_id=%s&sig=%s";
        String accessToken = (String) mConfig.getValue("token");
        if (mDeviceDataConfig != null) {
            String dataToken = (String) mDeviceDataConfig.getValue("token");
            if (!TextUtils.isEmpty(dataToken)) {
                accessToken = dataToken;
            }
        }
        // The signed pairs run channel_id, client_id, device_id, token, while the URL lists them
        // in a different order. Only this signed string feeds the hash.
        String sign = String.format("channel_id=%s&client_id=%s&device_id=%s&token=%s", channelId,
                mConfig.getValue("product_key"), deviceId, accessToken);
        String sig = MD5Utils.md5(mConfig.getValue("product_secret") + "&" + sign);
        return String.format(apiFormat, server,
                mConfig.getValue("product_key"), accessToken, deviceId, channelId, sig);
    }

    /**
     * Identical to getPlayUrlV2 apart from using the v6 section download path.
     */
    @Override
    public String getPlayUrlV6(String server, String deviceId, String channelId, String token) {
        String apiFormat = "ipcamera://%s/lecam/v6/section/download?client_id=%s&token=%s&device_id=%s&channel_id=%s&sig=%s";
        String accessToken = (String) mConfig.getValue("token");
        if (mDeviceDataConfig != null) {
            String dataToken = (String) mDeviceDataConfig.getValue("token");
            if (!TextUtils.isEmpty(dataToken)) {
                accessToken = dataToken;
            }
        }
        String sign = String.format("channel_id=%s&client_id=%s&device_id=%s&token=%s", channelId,
                mConfig.getValue("product_key"), deviceId, accessToken);
        String sig = MD5Utils.md5(mConfig.getValue("product_secret") + "&" + sign);
        return String.format(apiFormat, server,
                mConfig.getValue("product_key"), accessToken, deviceId, channelId, sig);
    }

    /**
     * Exchanges a share id for a token. The body skips getCommonParams, so it has no token key and
     * only the access_token value from mConfig.
     */
    @Override
    public ShareIdToTokenResult getSharedCameraToken(String shareId, CLCallback<ShareIdToTokenResult> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("share_id", shareId);
            json.put("access_token", mConfig.getValue("token"));
            json.put("sig", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getSharedCameraToken error", e);
        }
        return request(mDns.getCloudServer(), URL_CLOUD_SHAREID_TO_TOKEN, json.toString(), ShareIdToTokenResult.class, callback);
    }


    /**
     * limit_num is sent only when positive and event_type only when non-empty. channelId is sent
     * as text.
     */
    @Override
    public GetRecentEventListResult getRecentEventList(String deviceId, String channelId, int limitNum, String eventType, String server, CLCallback<GetRecentEventListResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("channel_id", channelId);
            json.put("device_id", deviceId);
            if (limitNum > 0) {
                json.put("limit_num", limitNum);
            }
            if (!TextUtils.isEmpty(eventType)) {
                json.put("event_type", eventType);
            }
            json.put("sig", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getRecentEventList error", e);
        }
        return request(server, URL_CLOUD_RECENTLY_EVENTS, json.toString(), GetRecentEventListResult.class, callback);
    }

    /**
     * Section summary with the channel id sent as text, signed under sig with no timestamp.
     */
    @Override
    public GetSectionSummaryResult getSectionSummary(String server, String deviceId, String channelId, CLCallback<GetSectionSummaryResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            json.put("device_id", deviceId);
            json.put("channel_id", channelId);
            json.put("sig", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request(server, URL_CLOUD_SECTION_SUMMARY, json.toString(), GetSectionSummaryResult.class, callback);
    }

    /**
     * 获取图片列表
     *
     * @param deviceId  设备ID
     * @param pageSize  请求参数，页面记录条数
     * @param startTime 请求参数，开始时间，UTC时间
     * @param endTime   请求参数，结束时间，UTC时间
     * @param server    请求服务器
     */
    @Override
    public GetImageListResult getImageList(String deviceId, long pageSize, long startTime, long endTime, String server, CLCallback<GetImageListResult> callback) {
        JSONObject json = getCommonParams(mConfig);
        try {
            json.put("client_id", mConfig.getValue("product_key"));
            // Page size, start time and end time are each dropped when 0 or less. For example,
            // startTime 0 with endTime 500 sends only end_time "500".
            if (pageSize > 0) {
                json.put("page_size", String.valueOf(pageSize));
            }
            json.put("device_id", deviceId);
            if (startTime > 0) {
                json.put("start_time", String.valueOf(startTime));
            }
            if (endTime > 0) {
                json.put("end_time", String.valueOf(endTime));
            }
            json.put("sig", signature(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getImageList error", e);
        }
        return request(server, URL_CLOUD_GET_IMAGE_LIST, json.toString(), GetImageListResult.class, callback);
    }

    /**
     * Seeds every body that is based on getCommonParams with a token. A null config gives back an
     * empty object, which has no token key.
     */
    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        JSONObject jsonObject = new JSONObject();
        if (config != null) {
                try {
                    // The account token is read from the config argument, but the override is read
                    // from this instance's mDeviceDataConfig. A null account token with no device
                    // token leaves the key absent.
                    jsonObject.put("token", config.getValue("token"));

                    // the device token, if set, overrides the account token
                    if (mDeviceDataConfig != null) {
                        String dataToken = (String) mDeviceDataConfig.getValue("token");
                        if (!TextUtils.isEmpty(dataToken)) {
                            jsonObject.put("token", dataToken);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CLLog.i(TAG, "getCommonParams error", e);
                }

        }
        return jsonObject;
    }

    /**
     * Delegates to the inherited setConfigParams and returns its result unchanged.
     */
    @Override
    public boolean setConfig(String key, String value) {
        return setConfigParams(key, value);
    }
}
