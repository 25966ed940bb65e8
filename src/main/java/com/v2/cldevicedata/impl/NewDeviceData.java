/*
 * Serves a device's cloud timeline, event, image, clip and album data by first finding which
 * storage regions hold the device's data and then sending each CDN request to the cds_url of the
 * matching region. Region lists come from getRegionListSync, which reads the static regionMap
 * cache and falls back to a server call; the time-window form of getSelectRegionList cuts them to
 * a requested span. Most methods do their work on a ThreadManager worker, and the timeline, image
 * and file-list methods page while the server reports more and the callback's isContinue allows.
 * The converters stamp results with the cds_url that served them, and deleteTimelineEvents later
 * groups events by that server.
 */
package com.v2.cldevicedata.impl;

import android.text.TextUtils;

import com.v2.cldevicedata.CLRegionCallback;
import com.v2.cldevicedata.CLXTimeSection;
import com.v2.cldevicedata.TimelineInterval;
import com.v2.cldevicedata.protocol.IDeviceData;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.impl.device.Cdn;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IBaseConfig;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.CheckNewAlbumResult;
import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.clhttpclient.api.model.ClipStorageUsedTime;
import com.v2.clhttpclient.api.model.ClipSumResult;
import com.v2.clhttpclient.api.model.CloudFileInfo;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.CollectAlbumResult;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.clhttpclient.api.model.GetAlbumListResult;
import com.v2.clhttpclient.api.model.GetAlbumPicListResult;
import com.v2.clhttpclient.api.model.GetClipFileListResult;
import com.v2.clhttpclient.api.model.GetEventSummaryResult;
import com.v2.clhttpclient.api.model.GetFrSummaryResult;
import com.v2.clhttpclient.api.model.GetImageListResult;
import com.v2.clhttpclient.api.model.GetRecentEventListResult;
import com.v2.clhttpclient.api.model.GetSectionSummaryResult;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.clhttpclient.api.model.GetTimelineEventListV5Result;
import com.v2.clhttpclient.api.model.GetTimelineSectionListV3Result;
import com.v2.clhttpclient.api.model.RecentDeviceList;
import com.v2.clhttpclient.api.model.RegionInfo;
import com.v2.clhttpclient.api.model.SectionInfo;
import com.v2.clhttpclient.api.model.TimelineClipResult;
import com.v2.clhttpclient.api.model.TimelineRegionResult;
import com.v2.clhttpclient.api.model.util.FormatUtil;
import com.v2.clhttpclient.api.protocol.device.ICdn;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IDeviceData on top of the CDN request object, and IBaseConfig through
 * getCommonParams; mConfig supplies the product_key and product_secret used for image download
 * URLs.
 */
public class NewDeviceData extends BaseRequestWrapper implements IDeviceData, IBaseConfig {
    private static final String TAG = "NewDeviceData";
    /**
     * Process-wide cache of region lists keyed by device id, shared by every instance and handed
     * to CloudManager in the constructor. Being a ConcurrentHashMap it takes no null keys or
     * values; getRegionListSync only stores non-null, non-empty lists.
     */
    public static Map<String, List<RegionInfo>> regionMap = new ConcurrentHashMap<>();

    /**
     * Request object through which every CDN call in this class goes, built per instance from the
     * dns and config given to the constructor.
     */
    public ICdn mCdn;

    /**
     * Each construction registers the same static regionMap with the CloudManager singleton before
     * building the CDN request object, so all instances share one region cache.
     */
    public NewDeviceData(IDns dns, BaseConfiguration config) {
        CloudManager.getInstance().setRegionMap(regionMap);
        mCdn = Cdn.createRequest(dns, config);
        mDns = dns;
        mConfig = config;
    }

    /**
     * Returns the live cache map itself, so changes the caller makes affect every later region
     * lookup.
     */
    public static Map<String, List<RegionInfo>> getRegionMap() {
        return regionMap;
    }

    /**
     * After this, the next getRegionListSync for any device goes back to the server.
     */
    public static void clearRegionCache() {
        regionMap.clear();
    }

    /**
     * Drops one device's cached regions so its next lookup refetches them; a null deviceId makes
     * ConcurrentHashMap.remove throw NullPointerException.
     */
    public static void clearRegionCache(String deviceId) {
        regionMap.remove(deviceId);
    }

    /**
     * Adapts a V3 section-list reply into the common GetTimelineDataListResult, copying msg into
     * error and memo into description. Returns null only for a null reply; if the reply's data is
     * null, the result carries just code, error and description. Every section in the list is
     * stamped through setRegion with newCdn, the cds_url it was fetched from.
     */
    public GetTimelineDataListResult convertToGetTimelineDataListResult(GetTimelineSectionListV3Result data, String newCdn) {
        if (data == null) {
            CLLog.e(TAG, "data is null");
            return null;
        }
        GetTimelineDataListResult result = new GetTimelineDataListResult();
        result.setCode(data.getCode());
        result.setError(data.getMsg());
        result.setDescription(data.getMemo());
        if (data.getData() != null) {
            result.setStartTime(data.getData().getStart_time());
            result.setEndTime(data.getData().getEnd_time());
            result.setHasMore(data.getData().isHas_more());
            result.setPageSize(data.getData().getPage_size());
            result.setSections(data.getData().getSection_list());
            result.setDownloadServer(newCdn);
            List<SectionInfo> lst = data.getData().getSection_list();
            if (lst != null && lst.size() > 0) {
                for (SectionInfo info : lst) {
                    info.setRegion(newCdn);
                }
            }
        }
        return result;
    }

    /**
     * Adapts a V5 event-list reply the same way, also copying the device id and setting newCdn as
     * download server on the result and on every event. deleteTimelineEvents groups events by that
     * download server to choose where each delete is sent.
     */
    public GetTimelineDataListResult convertToGetTimelineDataListResult(GetTimelineEventListV5Result data, String newCdn) {
        if (data == null) {
            CLLog.e(TAG, "data is null");
            return null;
        }
        GetTimelineDataListResult result = new GetTimelineDataListResult();
        result.setCode(data.getCode());
        result.setError(data.getMsg());
        result.setDescription(data.getMemo());
        if (data.getData() != null) {
            result.setDeviceId(data.getData().getDevice_id());
            result.setStartTime(data.getData().getStart_time());
            result.setEndTime(data.getData().getEnd_time());
            result.setHasMore(data.getData().isHas_more());
            result.setPageSize(data.getData().getPage_size());
            List<EventInfo> lst = data.getData().getEvent_list();
            if (lst != null && lst.size() > 0) {
                // The result's start time is the paging cursor in getTimelineEventList, so when
                // the server sends 0 it falls back to the last event's start time. Example:
                // start_time 0 with events starting 900, 600, 300 gives a result start time of
                // 300.
                if (result.getStartTime() == 0) {
                    result.setStartTime(lst.get(lst.size() - 1).getStartTime());
                }
                for (int i = 0; i < lst.size(); i++) {
                    lst.get(i).setDownloadServer(newCdn);
                }
            }
            result.setEvents(lst);
            result.setDownloadServer(newCdn);
        }
        return result;
    }

    /**
     * Builds a new result instead of editing ret: header fields are copied, downloadServer is set,
     * and each image is rebuilt with only id, name, fileTime and a download URL made from the
     * configured product_key and product_secret, the device id, the server and the image id. The
     * images list is set only when ret has at least one image. Both config values are cast to
     * String, so a value of another type throws ClassCastException.
     */
    private GetImageListResult supplyDownloadUrl(GetImageListResult ret, String downloadServer) {
        if (ret == null) {
            return null;
        }
        GetImageListResult result = new GetImageListResult();
        result.setCode(ret.getCode());
        result.setError(ret.getError());
        result.setDescription(ret.getDescription());
        result.setDeviceId(ret.getDeviceId());
        result.setHasMore(ret.isHasMore());
        result.setPageSize(ret.getPageSize());
        result.setDownloadServer(downloadServer);
        List<GetImageListResult.ImageInfo> lst = ret.getImages();
        List<GetImageListResult.ImageInfo> retImageList = new ArrayList<>();
        if (lst != null && lst.size() > 0) {
            for (GetImageListResult.ImageInfo imageInfo : lst) {
                GetImageListResult.ImageInfo newImageInfo = new GetImageListResult.ImageInfo();
                newImageInfo.setDownloadUrl(FormatUtil.getDownloadPhotoUrl((String) mConfig.getValue("product_key")
                        , (String) mConfig.getValue("product_secret"), ret.getDeviceId(), downloadServer, imageInfo.getId()));
                newImageInfo.setFileTime(imageInfo.getFileTime());
                newImageInfo.setId(imageInfo.getId());
                newImageInfo.setName(imageInfo.getName());
                retImageList.add(newImageInfo);
            }
            result.setImages(retImageList);
        }
        return result;
    }

    /**
     * Streams timeline sections for each region overlapping timeSection on a worker thread; a null
     * callback returns at once. Each region is paged while hasMore is set and isContinue is true.
     * Any null page sends onDataError(-1) and ends the whole call without onDataComplete, and
     * onDataComplete comes only after every region is done.
     */
    @Override
    public void getTimelineSectionList(final int channelId, final String deviceId, final String shareId, final CLXTimeSection timeSection,
                                       final long pageToken, final int pageSize, final String checkPayment, final String gbFlag,
                                       final CLRegionCallback<GetTimelineDataListResult> callback) {
        if (callback == null) {
            return;
        }
        ThreadManager.getInstance().execute(() -> {
            GetTimelineDataListResult ret = null;
            List<RegionInfo> lstRegionInfo = getSelectRegionList(deviceId, timeSection.getStartTime(), timeSection.getEndTime());
            if (lstRegionInfo != null && lstRegionInfo.size() > 0) {
                for (RegionInfo regionInfo : lstRegionInfo) {
                    GetTimelineSectionListV3Result oldRet = null;
                    // In forward mode each region is read from its start with -1 as end time;
                    // otherwise the region's cut start and end bound the request.
                    if (timeSection.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
                        oldRet = mCdn.getTimelineSectionListV3(regionInfo.getCds_url(), shareId, "", channelId, deviceId, regionInfo.getStart_time()
                                , -1, checkPayment, gbFlag, null);
                        ret = convertToGetTimelineDataListResult(oldRet, regionInfo.getCds_url());
                    } else {
                        oldRet = mCdn.getTimelineSectionListV3(regionInfo.getCds_url(), shareId, "", channelId, deviceId, regionInfo.getStart_time()
                                , regionInfo.getEnd_time(), checkPayment, gbFlag, null);
                        ret = convertToGetTimelineDataListResult(oldRet, regionInfo.getCds_url());
                    }
                    if (ret != null) {
                        if (callback != null) {
                            callback.onDataChanged(ret);
                        }
                        // isContinue is checked again before every further page. A false value
                        // only ends paging for this region; the loop over regions still goes on
                        // and fetches the next region's first page.
                        while (ret.isHasMore() && callback.isContinue()) {
                            if (timeSection.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
                                // Forward paging restarts from the start time reported by the
                                // previous page.
                                oldRet = mCdn.getTimelineSectionListV3(regionInfo.getCds_url(), shareId, "", channelId, deviceId, ret.getStartTime()
                                        , -1, checkPayment, gbFlag, null);
                                ret = convertToGetTimelineDataListResult(oldRet, regionInfo.getCds_url());
                            } else {
                                // Backward paging keeps the region start and moves the end back to
                                // the start time of the last section received. Example: region
                                // 1000..5000 whose first page ends with a section starting at 3200
                                // asks next for 1000..3200. A page with no sections ends paging
                                // for this region even if hasMore was set.
                                List<SectionInfo> lstSectionInfo = ret.getSections();
                                if (lstSectionInfo == null || lstSectionInfo.size() == 0) {
                                    break;
                                }
                                SectionInfo sectionInfo = lstSectionInfo.get(lstSectionInfo.size() - 1);
                                oldRet = mCdn.getTimelineSectionListV3(regionInfo.getCds_url(), shareId, "", channelId, deviceId, regionInfo.getStart_time()
                                        , sectionInfo.getStartTime(), checkPayment, gbFlag, null);
                                ret = convertToGetTimelineDataListResult(oldRet, regionInfo.getCds_url());
                            }
                            if (ret == null) {
                                if (callback != null) {
                                    callback.onDataError(-1);
                                }
                                return;
                            }
                            if (callback != null) {
                                callback.onDataChanged(ret);
                            }

                        }
                    } else {
                        if (callback != null) {
                            callback.onDataError(-1);
                        }
                        return;
                    }
                }
                // Completion reports the caller's whole time section, not the cut region bounds.
                if (callback != null) {
                    callback.onDataComplete(timeSection.getStartTime(), timeSection.getEndTime());
                }

            } else {
                // When no region covers the section only onDataError is sent; no onDataComplete
                // follows.
                callback.onDataError(-1);
                CLLog.e(TAG, "Selected time not in regions");
            }
        });
    }

    /**
     * Streams events region by region like getTimelineSectionList. whiteListCtrl picks the V4
     * call, which takes pageToken and returns the common result directly, over the V5 call, which
     * takes the event type, gbFlag, person filters and checkPayment and goes through the
     * converter. Every failure path sends onDataError(-1) followed by onDataComplete(-1, -1).
     */
    @Override
    public void getTimelineEventList(final int channelId, final boolean isDetect, final String deviceId, final String shareId
            , final CLXTimeSection timeSection, final int pageSize, final long pageToken, final boolean whiteListCtrl
            , final String eventType, final String gbFlag, final String personIds, final String personRelation
            , final String checkPayment, final CLRegionCallback<GetTimelineDataListResult> callback) {
        if (callback == null) {
            return;
        }
        ThreadManager.getInstance().execute(() -> {
            GetTimelineDataListResult ret = null;
            List<RegionInfo> lstRegionInfo = getSelectRegionList(deviceId, timeSection.getStartTime(), timeSection.getEndTime());
            if (lstRegionInfo != null && lstRegionInfo.size() > 0) {
                for (RegionInfo regionInfo : lstRegionInfo) {
                    if (whiteListCtrl) {
                        if (timeSection.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
                            ret = mCdn.getTimelineEventListV4(regionInfo.getCds_url(), shareId, channelId, isDetect, deviceId
                                    , regionInfo.getStart_time(), -1, pageSize, pageToken, null);
                        } else {
                            ret = mCdn.getTimelineEventListV4(regionInfo.getCds_url(), shareId, channelId, isDetect, deviceId
                                    , regionInfo.getStart_time(), regionInfo.getEnd_time(), pageSize, pageToken, null);
                        }
                    } else {
                        GetTimelineEventListV5Result oldRet = null;
                        if (timeSection.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
                            oldRet = mCdn.getTimelineEventListV5(regionInfo.getCds_url(), shareId, channelId, isDetect, eventType, deviceId
                                    , regionInfo.getStart_time(), -1, pageSize, gbFlag, personIds, personRelation, checkPayment, null);
                            ret = convertToGetTimelineDataListResult(oldRet, regionInfo.getCds_url());
                        } else {
                            oldRet = mCdn.getTimelineEventListV5(regionInfo.getCds_url(), shareId, channelId, isDetect, eventType, deviceId
                                    , regionInfo.getStart_time(), regionInfo.getEnd_time(), pageSize, gbFlag, personIds, personRelation, checkPayment, null);
                            ret = convertToGetTimelineDataListResult(oldRet, regionInfo.getCds_url());
                        }
                    }
                    if (ret == null) {
                        callback.onDataError(-1);
                        callback.onDataComplete(-1, -1);
                        return;
                    }
                    callback.onDataChanged(ret);
                    // Unlike the section list, a false isContinue ends the whole call, reporting
                    // completion from the section start to the current region's end.
                    while (ret.isHasMore()) {
                        if (!callback.isContinue()) {
                            callback.onDataComplete(timeSection.getStartTime(), regionInfo.getEnd_time());
                            return;
                        }

                        // Both calls page with the previous result's start time: forward mode uses
                        // it as the new start with -1 as end, backward mode keeps the region start
                        // and uses it as the new end. The same pageToken is sent on every V4 page.
                        if (whiteListCtrl) {
                            if (timeSection.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
                                ret = mCdn.getTimelineEventListV4(regionInfo.getCds_url(), shareId, channelId, isDetect, deviceId
                                        , ret.getStartTime(), -1, pageSize, pageToken, null);
                            } else {
                                ret = mCdn.getTimelineEventListV4(regionInfo.getCds_url(), shareId, channelId, isDetect, deviceId
                                        , regionInfo.getStart_time(), ret.getStartTime(), pageSize, pageToken, null);
                            }
                        } else {
                            GetTimelineEventListV5Result oldRet = null;
                            if (timeSection.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
                                oldRet = mCdn.getTimelineEventListV5(regionInfo.getCds_url(), shareId, channelId, isDetect, eventType, deviceId
                                        , ret.getStartTime(), -1, pageSize, gbFlag, personIds, personRelation, checkPayment, null);
                                ret = convertToGetTimelineDataListResult(oldRet, regionInfo.getCds_url());
                            } else {
                                oldRet = mCdn.getTimelineEventListV5(regionInfo.getCds_url(), shareId, channelId, isDetect, eventType, deviceId
                                        , regionInfo.getStart_time(), ret.getStartTime(), pageSize, gbFlag, personIds, personRelation, checkPayment, null);
                                ret = convertToGetTimelineDataListResult(oldRet, regionInfo.getCds_url());
                            }
                        }
                        if (ret == null) {
                            callback.onDataError(-1);
                            callback.onDataComplete(-1, -1);
                            return;
                        }
                        if (callback != null) {
                            callback.onDataChanged(ret);
                        }
                    }
                }
                // Reached only when every region has been paged until hasMore was false.
                callback.onDataComplete(timeSection.getStartTime(), timeSection.getEndTime());
            } else {
                callback.onDataError(-1);
                callback.onDataComplete(-1, -1);
                CLLog.e(TAG, "Selected time not in regions");
            }
        });
    }


    /**
     * Fetches the latest events for the comma-separated deviceIds; the region lookup uses only the
     * first id, so "d1,d2" uses the regions of d1, while the request carries the whole string.
     * Regions are tried in list order, and the first one returning at least one device list is
     * reported and ends the search. onDataComplete(0, 0) follows even when no region returned
     * data, in which case onDataChanged is never called.
     */
    @Override
    public void getRecentEvents(final String deviceIds, final String channelId, final int eventNum, final String eventType, final CLRegionCallback<GetRecentEventListResult> callback) {
        if (TextUtils.isEmpty(deviceIds) || callback == null) {
            CLLog.e(TAG, "getRecentEvents, params is error");
            return;
        }
        ThreadManager.getInstance().execute(() -> {
            List<RegionInfo> lstRegionInfo = getRegionListSync(deviceIds.split(",")[0]);
            if (lstRegionInfo != null && lstRegionInfo.size() > 0) {
                for (RegionInfo regionInfo : lstRegionInfo) {
                    GetRecentEventListResult ret = mCdn.getRecentEventList(deviceIds, channelId, eventNum, eventType, regionInfo.getCds_url(), null);
                    if (ret != null && ret.getDevices() != null && ret.getDevices().size() > 0) {
                        //记录每一条事件所在的cds
                        for (RecentDeviceList deviceList : ret.getDevices()) {
                            deviceList.setDownloadServer(regionInfo.getCds_url());
                        }
                        callback.onDataChanged(ret);
                        break;
                    }
                }
                callback.onDataComplete(0, 0);
            } else {
                callback.onDataError(-1);
                callback.onDataComplete(-1, -1);
                CLLog.e(TAG, "getRecentEvents, Selected time not in regions");
            }
        });
    }

    /**
     * Asks each distinct cds_url once for the section summary; the map keeps the first region seen
     * for each URL. Results go to onDataChanged one per URL, null ones included, in HashMap key
     * order and not region order, then onDataComplete(0, 0).
     */
    @Override
    public void getSectionSummary(final String deviceId, final String channelId, final CLRegionCallback<GetSectionSummaryResult> callback) {
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            return;
        }

        ThreadManager.getInstance().execute(() -> {
            List<RegionInfo> lstRegionInfo = getRegionListSync(deviceId);
            if (lstRegionInfo != null && lstRegionInfo.size() > 0) {
                Map<String, RegionInfo> filterRegionMap = new HashMap<>();
                for (RegionInfo regionInfo : lstRegionInfo) {
                    RegionInfo infoTmp = filterRegionMap.get(regionInfo.getCds_url());
                    if (infoTmp == null) {
                        filterRegionMap.put(regionInfo.getCds_url(), regionInfo);
                    }
                }
                for (String newCdn : filterRegionMap.keySet()) {
                    GetSectionSummaryResult ret = mCdn.getSectionSummary(newCdn, deviceId, channelId, null);
                    callback.onDataChanged(ret);
                }

                callback.onDataComplete(0, 0);

            } else {
                callback.onDataError(-1);
                callback.onDataComplete(-1, -1);
                CLLog.e(TAG, "getSectionSummary, Selected time not in regions");
            }
        });
    }

    /**
     * Pages images per region on a worker thread, asking every region for the caller's full
     * startTime..endTime rather than its cut bounds. A zero code delivers the page with download
     * URLs filled in by supplyDownloadUrl; a non-zero code sends onDataError with that code, yet
     * paging goes on while hasMore is set.
     */
    @Override
    public void getImageList(final String deviceId, final int page_size, final long startTime, final long endTime, final CLRegionCallback<GetImageListResult> callback) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        ThreadManager.getInstance().execute(() -> {
            List<RegionInfo> lstRegionInfo = getSelectRegionList(deviceId, startTime, endTime);
            if (lstRegionInfo != null && lstRegionInfo.size() > 0) {
                if (lstRegionInfo.size() == 0) {
                    if (callback != null) {
                        callback.onDataComplete(-1, -1);
                        CLLog.e(TAG, "getImageList, filterRegionMap list size is 0");
                        return;
                    }
                }
                GetImageListResult ret = null;
                for (RegionInfo regionInfo : lstRegionInfo) {
                    ret = mCdn.getImageList(deviceId, page_size, startTime, endTime, regionInfo.getCds_url(), null);
                    if (ret != null) {
                        if (callback != null) {
                            if (ret.getCode() == 0) {
                                callback.onDataChanged(supplyDownloadUrl(ret, regionInfo.getCds_url()));
                            } else {
                                callback.onDataError(ret.getCode());
                            }
                        } else {
                            // With a null callback the worker stops after the first non-null
                            // reply, so the loop below never calls isContinue on a null callback
                            // for a non-null ret.
                            return;
                        }

                    }
                    // A null page ends paging for this region and moves on to the next region; an
                    // empty image list or a null last image ends the whole call with no
                    // onDataComplete.
                    while (ret != null && ret.isHasMore() && callback.isContinue()) {
                        List<GetImageListResult.ImageInfo> lstImageInfo = ret.images;
                        if (lstImageInfo == null || lstImageInfo.size() == 0) {
                            return;
                        }
                        GetImageListResult.ImageInfo imageInfo = lstImageInfo.get(lstImageInfo.size() - 1);
                        if (imageInfo == null) {
                            return;
                        }
                        // the next page ends at the file time of the last image received
                        long lastFileTime = Long.valueOf(imageInfo.getFileTime());
                        // Example: a request for 1000..9000 whose last image has file time 6000 is
                        // followed by 1000..6000. The cursor is read from the raw reply, not from
                        // the copy built by supplyDownloadUrl.
                        ret = mCdn.getImageList(deviceId, page_size, startTime, lastFileTime, regionInfo.getCds_url(), null);
                        if (ret != null) {
                            if (ret.getCode() == 0) {
                                callback.onDataChanged(supplyDownloadUrl(ret, regionInfo.getCds_url()));
                            } else {
                                callback.onDataError(ret.getCode());
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onDataComplete(0, 0);
                }
            } else {
                if (callback != null) {
                    callback.onDataError(-1);
                    callback.onDataComplete(-1, -1);
                }
                CLLog.e(TAG, "getImageList, Selected time not in regions or region list is null");
            }
        });
    }

    /**
     * Finds the region holding eventTime by asking for the window eventTime..eventTime+1 and uses
     * the first match. Failure comes back through the same onResponse as the string "-1", not
     * through an error callback. With an empty eventId, a non-positive eventTime or a null
     * callback, nothing is called back.
     */
    @Override
    public void getEventThumnailUrl(final String deviceId, final String eventId, final long eventTime, final CLCallback<String> callback) {
        if (TextUtils.isEmpty(eventId) || eventTime <= 0 || callback == null) {
            CLLog.e(TAG, "getEventThumnailUrl, params is error");
            return;
        }
        ThreadManager.getInstance().execute(() -> {
            List<RegionInfo> lstRegionInfo = getSelectRegionList(deviceId, eventTime, eventTime + 1);
            if (lstRegionInfo != null && lstRegionInfo.size() > 0) {
                RegionInfo regionInfo = lstRegionInfo.get(0);
                String url = mCdn.getEventThumbnailUrl(regionInfo.getCds_url(), eventId);
                callback.onResponse(url);
            } else {
                callback.onResponse(String.valueOf(-1));
                CLLog.e(TAG, "Selected time not in regions");
            }
        });
    }

    /**
     * Same per-cds_url fan-out as getSectionSummary, here for getFrSummary results.
     */
    @Override
    public void getFrSummary(final String deviceId, final int channelId, final CLRegionCallback<GetFrSummaryResult> callback) {
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            return;
        }

        ThreadManager.getInstance().execute(() -> {
            List<RegionInfo> lstRegionInfo = getRegionListSync(deviceId);
            if (lstRegionInfo != null && lstRegionInfo.size() > 0) {
                Map<String, RegionInfo> filterRegionMap = new HashMap<>();
                for (RegionInfo regionInfo : lstRegionInfo) {
                    RegionInfo infoTmp = filterRegionMap.get(regionInfo.getCds_url());
                    if (infoTmp == null) {
                        filterRegionMap.put(regionInfo.getCds_url(), regionInfo);
                    }
                }
                for (String newCdn : filterRegionMap.keySet()) {
                    GetFrSummaryResult ret = mCdn.getFrSummary(newCdn, deviceId, channelId, null);
                    callback.onDataChanged(ret);
                }

                callback.onDataComplete(0, 0);

            } else {
                callback.onDataError(-1);
                callback.onDataComplete(-1, -1);
                CLLog.e(TAG, "Selected time not in regions");
            }
        });
    }

    /**
     * All checks run on the worker thread, and a null callback only logs. A null or empty list
     * reports error code 4097 and then onDataComplete(-1, -1). Deletes go to the download server
     * each event carries, set by the event-list converter, not to a region looked up from the
     * cache.
     */
    @Override
    public void deleteTimelineEvents(final String deviceId, final List<EventInfo> eventInfos, final CLRegionCallback<CloudRequestResult> callback) {
        ThreadManager.getInstance().execute(() -> {
            if (callback == null) {
                CLLog.w(TAG, "warning: callback is null, return!");
                return;
            }
            if (eventInfos == null) {
                CLLog.e(TAG, "error: eventInfos is null!");
                callback.onDataError(4097);
                callback.onDataComplete(-1, -1);
                return;
            }
            if (eventInfos.size() == 0) {
                CLLog.e(TAG, "error: eventInfos is empty!");
                callback.onDataError(4097);
                callback.onDataComplete(-1, -1);
                return;
            }
            if (eventInfos.size() == 1) {//针对app单个删除
                List<String> lstEventId = new ArrayList<>();
                lstEventId.add(eventInfos.get(0).getEventId());
                final long startTime = eventInfos.get(0).getStartTime();
                final long endTime = eventInfos.get(0).getEndTime();
                // A single event is deleted with the callback form of the call, and the caller's
                // onDataChanged and onDataComplete, carrying that event's start and end times, are
                // sent from inside that callback.
                mCdn.deleteTimelineEvents(eventInfos.get(0).getDownloadServer(), deviceId, lstEventId, new CLCallback<CloudRequestResult>() {
                    @Override
                    public void onResponse(CloudRequestResult result) {
                        callback.onDataChanged(result);
                        callback.onDataComplete(startTime, endTime);
                    }
                });
                return;
            }
            // Several events are grouped by download server, compared without regard to case. The
            // first time a server is met, all events for that server are sent in one request.
            CloudRequestResult result = null;
            String newCdn = "";
            List<String> lstEventId = new ArrayList<>();
            // Example: servers A, B, a, C give three requests: index 0 sends events 0 and 2, index
            // 1 sends event 1, index 2 is skipped because A was met at index 0, and index 3 sends
            // event 3.
            for (int i = 0; i < eventInfos.size(); i++) {
                // The id list is shared across iterations, so it is emptied at every index before
                // a group is built.
                lstEventId.clear();
                if (!newCdn.equalsIgnoreCase(eventInfos.get(i).getDownloadServer()) && !isCdnSeenBefore(eventInfos, i)) {
                    newCdn = eventInfos.get(i).getDownloadServer();
                    lstEventId.add(eventInfos.get(i).getEventId());
                    for (int k = i + 1; k < eventInfos.size(); k++) {
                        if (eventInfos.get(k).getDownloadServer().equalsIgnoreCase(newCdn)) {
                            lstEventId.add(eventInfos.get(k).getEventId());
                        }
                    }
                    result = mCdn.deleteTimelineEvents(newCdn, deviceId, lstEventId, null);

                    // A failed group sends onDataError(-1) and still passes the null result to
                    // onDataChanged; the remaining groups are still tried unless isContinue
                    // returns false.
                    if (result == null) {
                        callback.onDataError(-1);
                    }
                    callback.onDataChanged(result);
                    if (!callback.isContinue()) {
                        CLLog.w(TAG, "warning: break by user, exit!");
                        callback.onDataComplete(-1, -1);
                        return;
                    }
                }
            }
            // Completion carries -1, -1 here whether the deletes succeeded or not.
            callback.onDataComplete(-1, -1);
        });
    }

    /**
     * Returns true when an earlier event in the list has the same download server, ignoring case;
     * a null server is never treated as met before. The caller runs this for each index, so
     * grouping takes a quadratic number of comparisons.
     */
    private boolean isCdnSeenBefore(List<EventInfo> eventInfos, int index) {
        String cdn = eventInfos.get(index).getDownloadServer();
        for (int j = 0; j < index; j++) {
            if (cdn != null && cdn.equalsIgnoreCase(eventInfos.get(j).getDownloadServer())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null callback or a startTime not before endTime ends the call on the caller's thread,
     * sending code 4097 when a callback exists. Otherwise the worker deletes the full
     * startTime..endTime at every overlapping region's cds_url and calls onResponse once per
     * region, so the caller may receive several responses. A null reply from a region is answered
     * with the shared code -1 result and the loop goes on.
     */
    @Override
    public void deleteTimelineSection(final String deviceId, final String channelId, final boolean deleteClip
            , final long startTime, final long endTime, final CLCallback<CloudRequestResult> callback) {
        CloudRequestResult result = new CloudRequestResult();
        result.setCode(-1);
        if (callback == null || startTime >= endTime) {
            result.setCode(4097);
            if (callback != null) {
                callback.onResponse(result);
            }
            CLLog.e(TAG, "deleteTimelineSection, Params error");
            return;
        }

        ThreadManager.getInstance().execute(() -> {
            List<RegionInfo> lstRegionInfo = getSelectRegionList(deviceId, startTime, endTime);
            CloudRequestResult cloudRequestResult = null;
            if (lstRegionInfo != null && lstRegionInfo.size() > 0) {
                for (RegionInfo regionInfo : lstRegionInfo) {
                    cloudRequestResult = mCdn.deleteTimelineSection(channelId, deviceId, deleteClip, startTime, endTime, regionInfo.getCds_url(), null);
                    if (cloudRequestResult == null) {
                        callback.onResponse(result);
                    } else {
                        callback.onResponse(cloudRequestResult);
                    }
                }
            } else {
                callback.onResponse(result);
                CLLog.e(TAG, "Selected time not in regions");
            }
        });
    }

    /**
     * Finds the region holding startTime through the window startTime..startTime+1 and sends the
     * delete to its cds_url. The callback gets one onResponse per region returned; the first null
     * reply is answered with the code -1 result and stops the loop, and finding no region gives
     * the same -1 result.
     */
    @Override
    public void deleteTimelineEvent(final String deviceId, final String channelId, final String eventId, final String eventType, final long startTime, final CLCallback<CloudRequestResult> callback) {
        CloudRequestResult result = new CloudRequestResult();
        result.setCode(-1);
        if (callback == null) {
            CLLog.e(TAG, "deleteTimelineEvent, callback is null");
            return;
        }
        ThreadManager.getInstance().execute(() -> {
            List<RegionInfo> lstRegionInfo = getSelectRegionList(deviceId, startTime, startTime + 1);
            if (lstRegionInfo != null && lstRegionInfo.size() > 0) {
                for (RegionInfo regionInfo : lstRegionInfo) {
                    CloudRequestResult cloudRequestResult = mCdn.deleteTimelineEvent(channelId, deviceId, eventId, eventType, startTime, regionInfo.getCds_url(), null);
                    if (cloudRequestResult == null) {
                        callback.onResponse(result);
                        return;
                    }
                    callback.onResponse(cloudRequestResult);
                }
            } else {
                callback.onResponse(result);
                CLLog.e(TAG, "Selected time not in regions");
            }
        });
    }

    /**
     * Each region's request is clamped to where the caller's span and the region overlap: the
     * later of the two starts and the earlier of the two ends. Example: 1000..9000 against a
     * region of 3000..7000 sends 3000..7000. A null reply sends onDataError(-1) and stops without
     * onDataComplete; a null callback is tolerated throughout.
     */
    @Override
    public void makeClip(final int channelId, final String deviceId, final long startTime, final long endTime
            , final boolean localChannel, final String fileName, final boolean makeClip, final CLRegionCallback<TimelineClipResult> callback) {

        ThreadManager.getInstance().execute(() -> {
            List<RegionInfo> lstRegionInfo = getSelectRegionList(deviceId, startTime, endTime);
            if (lstRegionInfo != null && lstRegionInfo.size() > 0) {
                for (RegionInfo regionInfo : lstRegionInfo) {
                    TimelineClipResult ret = mCdn.makeClipNew(channelId, deviceId, startTime > regionInfo.getStart_time()
                            ? startTime
                            : regionInfo.getStart_time(), endTime < regionInfo.getEnd_time() ? endTime : regionInfo.getEnd_time()
                            , localChannel, fileName, makeClip, regionInfo.getCds_url(), null);
                    if (ret == null) {
                        if (callback != null) {
                            callback.onDataError(-1);
                        }
                        CLLog.e(TAG, "result is null");
                        return;
                    }
                    if (callback != null) {
                        callback.onDataChanged(ret);
                    }
                }
                if (callback != null) {
                    callback.onDataComplete(startTime, endTime);
                }

            } else {
                if (callback != null) {
                    callback.onDataError(-1);
                    CLLog.e(TAG, "Selected time not in regions");
                }
            }
        });
    }

    /**
     * Finds the region by abbreviation, matched against region name or cds_url, and passes the
     * callback on to the CDN call; when no region matches, the callback gets a CloudFileInfo with
     * code -1 and "get region failed".
     */
    @Override
    public void getFileInfo(final String deviceId, final String fileId, final String signature, final long expire, final boolean https, final String abbreviation, final CLCallback<CloudFileInfo> callback) {
        ThreadManager.getInstance().execute(() -> {
            RegionInfo info = getSelectRegionList(deviceId, abbreviation, false);
            if (info != null) {
                mCdn.getFileInfoNew(fileId, signature, expire, https, info.getCds_url(), callback);
            } else if (callback != null) {
                CloudFileInfo result = new CloudFileInfo();
                result.setCode(-1);
                result.setError("get region failed");
                result.setDescription("get region failed");
                callback.onResponse(result);
            }
        });
    }

    @Override
    public void renameFile(final String deviceId, final String fileId, final String fileName, final String abbreviation, final CLCallback<CloudRequestResult> callback) {
        // No region lookup here: a non-empty abbreviation is handed to the CDN call as it is, and
        // an empty one is answered with a code -1 "get region failed" result.
        ThreadManager.getInstance().execute(() -> {
            if (!TextUtils.isEmpty(abbreviation))
                mCdn.renameFileNew(fileId, fileName, abbreviation, callback);
            else if (callback != null) {
                CloudRequestResult result = new CloudFileInfo();
                result.setCode(-1);
                result.setError("get region failed");
                result.setDescription("get region failed");
                callback.onResponse(result);
            }
        });
    }

    @Override
    public void deleteFile(final String deviceId, final String fileId, final long fileDate, final String abbreviation, final CLCallback<CloudRequestResult> callback) {
        // Same region lookup as getFileInfo, sending the delete to the matched cds_url.
        ThreadManager.getInstance().execute(() -> {
            RegionInfo info = getSelectRegionList(deviceId, abbreviation, false);
            if (info != null) {
                mCdn.deleteFileNew(fileId, fileDate, info.getCds_url(), callback);
            } else if (callback != null) {
                CloudRequestResult result = new CloudFileInfo();
                result.setCode(-1);
                result.setError("get region failed");
                result.setDescription("get region failed");
                callback.onResponse(result);
            }
        });
    }

    @Override
    public void getClipStorage(final String deviceId, final CLCallback<ClipStorageResult> callback) {
        // Runs on the caller's thread with no region lookup; a non-null reply is converted with
        // toClipStorageResult and a null reply is passed on as null.
        mCdn.getClipStorageNew(deviceId, new CLCallback<ClipStorageUsedTime>() {
            @Override
            public void onResponse(ClipStorageUsedTime clipStorageUsedTime) {
                if (clipStorageUsedTime != null) {
                    if (callback != null) {
                        callback.onResponse(clipStorageUsedTime.toClipStorageResult());
                    }
                } else if (callback != null) {
                    callback.onResponse(null);
                }
            }
        });
    }

    @Override
    public void getClipSum(final String deviceId, final CLCallback<ClipSumResult> callback) {
        // Forwards the CDN reply unchanged, null included, with no region lookup.
        mCdn.getClipSum(deviceId, new CLCallback<ClipSumResult>() {
            @Override
            public void onResponse(ClipSumResult clipSumResult) {
                if (clipSumResult != null) {
                    if (callback != null) {
                        callback.onResponse(clipSumResult);
                    }
                } else if (callback != null) {
                    callback.onResponse(null);
                }
            }
        });
    }

    /**
     * Pages the clip file list with no region lookup, using the previous page's last_clip_time as
     * the next cursor. A null reply or a non-zero code passes the reply, possibly null, to
     * onDataChanged, then sends onDataError(-1) and onDataComplete(-1, -1). isContinue is checked
     * before each further page, and paging ends when data is null or has_more is false. With a
     * null callback only the first page is fetched.
     */
    @Override
    public void getFileList(final String deviceId, final long lastClipTime, final int pageSize, final CLRegionCallback<GetClipFileListResult> callback) {
        ThreadManager.getInstance().execute(() -> {
                    GetClipFileListResult ret = mCdn.getFileListNew(deviceId, lastClipTime, pageSize, null);
                    if (callback != null) {
                        if (ret != null && ret.getCode() == 0) {
                            callback.onDataChanged(ret);
                        } else {
                            callback.onDataChanged(ret);
                            callback.onDataError(-1);
                            callback.onDataComplete(-1, -1);
                            return;
                        }
                        boolean bLast = false;
                        if (ret.getData() != null && ret.getData().isHas_more()) {
                            do {
                                if (!callback.isContinue()) {
                                    callback.onDataComplete(-1, -1);
                                    return;
                                }
                                ret = mCdn.getFileListNew(deviceId, ret.getData().getLast_clip_time(), pageSize, null);
                                if (ret != null && ret.getCode() == 0) {
                                    callback.onDataChanged(ret);
                                } else {
                                    callback.onDataChanged(ret);
                                    callback.onDataError(-1);
                                    callback.onDataComplete(-1, -1);
                                    return;
                                }
                                if (ret.getData() != null && ret.getData().isHas_more()) {
                                    bLast = false;
                                } else {
                                    bLast = true;
                                }
                            } while (bLast != true);
                        }
                        // Completion carries -1, -1 whether paging ran out or never started.
                        callback.onDataComplete(-1, -1);
                    }
                }
        );
    }

    /**
     * The three URL getters return straight from mCdn; getRawUrl passes the abbreviation through
     * without looking up a region.
     */
    @Override
    public String getImageUrl(final String deviceId, final String fileId, final String signature) {
        return mCdn.getPhotoUrl(deviceId, fileId, signature);
    }

    @Override
    public String getThumbnailUrl(final String deviceId, final String fileId, final String signature) {
        return mCdn.getThumbnailUrl(deviceId, fileId, signature);
    }

    @Override
    public String getRawUrl(final String deviceId, final String fileId, final String signature, final String abbreviation) {
        return mCdn.getPlayUrlV6(deviceId, fileId, signature, abbreviation);
    }


    /**
     * Queries every region overlapping startTime..endTime, but each request carries only the
     * region's cds_url and the deviceId, not the times. A null reply sends onDataError(-1) and
     * stops without onDataComplete; completion reports the caller's span.
     */
    @Override
    public void getAlbumList(final String deviceId, final long startTime, final long endTime, final CLRegionCallback<GetAlbumListResult> callback) {
        ThreadManager.getInstance().execute(() -> {
            List<RegionInfo> lstRegionInfo = getSelectRegionList(deviceId, startTime, endTime);
            if (lstRegionInfo != null && lstRegionInfo.size() > 0) {
                for (RegionInfo regionInfo : lstRegionInfo) {
                    GetAlbumListResult ret = mCdn.getAlbumList(regionInfo.getCds_url(), deviceId, null);
                    if (ret == null) {
                        if (callback != null) {
                            callback.onDataError(-1);
                        }
                        CLLog.e(TAG, "result is null");
                        return;
                    }
                    if (callback != null) {
                        callback.onDataChanged(ret);
                    }
                }
                if (callback != null) {
                    callback.onDataComplete(startTime, endTime);
                }
            } else {
                if (callback != null) {
                    callback.onDataError(-1);
                    CLLog.e(TAG, "Selected time not in regions");
                }
            }
        });
    }

    /**
     * These album calls go straight to mCdn on the caller's thread with no region lookup.
     */
    @Override
    public void getAlbumPicList(final String deviceId, final String albumId, final long startTime, final long endTime, final CLCallback<GetAlbumPicListResult> callback) {
        mCdn.getAlbumPicList(deviceId, albumId, startTime, endTime, callback);
    }

    @Override
    public void checkNewAlbum(final CLCallback<CheckNewAlbumResult> callback) {
        mCdn.checkNewAlbum(callback);
    }

    @Override
    public void deleteAlbumPicList(final String deviceId, final String albumId, final List<String> pictureFileIds, final String startTime, final String endTime, final CLCallback<CloudRequestResult> callback) {
        mCdn.deleteAlbumPicList(deviceId, albumId, pictureFileIds, startTime, endTime, callback);
    }

    @Override
    public void deleteAlbum(final String deviceId, final String albumId, final long startTime, final long endTime, final CLCallback<CloudRequestResult> callback) {
        mCdn.deleteAlbum(deviceId, albumId, startTime, endTime, callback);
    }

    @Override
    public void renameAlbumPic(final String deviceId, final String albumId, final String albumPicId, final String newName, final CLCallback<CloudRequestResult> callback) {
        mCdn.renameAlbumPic(deviceId, albumId, albumPicId, newName, callback);
    }

    @Override
    public void collectAlbum(final String deviceId, final String albumId, final long startTime, final long endTime, final CLCallback<CollectAlbumResult> callback) {
        mCdn.collectAlbum(deviceId, albumId, startTime, endTime, callback);
    }

    /**
     * Direct pass-through; the region list returned here is not written to regionMap.
     */
    @Override
    public TimelineRegionResult getRegionList(final String deviceId, final String shareId, final CLCallback<TimelineRegionResult> callback) {
        return mCdn.getRegionList(deviceId, shareId, callback);
    }

    @Override
    public boolean setDeviceDataParams(String key, String value) {
        return mCdn.setDeviceDataParams(key, value);
    }

    @Override
    public boolean setConfig(String key, String value) {
        return mCdn.setConfig(key, value);
    }


    /**
     * Picks the first region, cached or fetched, whose region name or cds_url equals abb, ignoring
     * case. Returns null when deviceId or abb is empty, when the device has no regions, or when
     * nothing matches.
     */
    private RegionInfo getSelectRegionList(String deviceId, String abb, boolean isGbChannel) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(abb)) {
            CLLog.e(TAG, "abbreviation is null");
            return null;
        }
        List<RegionInfo> list = getRegionListSync(deviceId);
        if (list == null || list.isEmpty()) {
            CLLog.d(TAG, "getSelectRegionList, region list is null");
            return null;
        }
        for (RegionInfo region : list) {
            if (abb.equalsIgnoreCase(region.getRegion()) || abb.equalsIgnoreCase(region.getCds_url())) {
                return region;
            }
        }
        return null;
    }

    /**
     * Returns the device's cached region list, or on a miss fetches it with an empty shareId and
     * caches it. An empty cached list counts as a miss, and only non-null, non-empty server lists
     * are stored, so a failed or empty fetch is tried again on the next call. The result may be
     * the server's empty list or null. getSelectRegionList sets times only on clones or new
     * RegionInfo objects, never on the entries returned here.
     */
    private synchronized List<RegionInfo> getRegionListSync(String device) {
        List<RegionInfo> regionList = null;
        if (TextUtils.isEmpty(device)) {
            CLLog.d(TAG, "getRegionListSync device is:" + device);
            return null;
        }

        boolean contained = regionMap != null && regionMap.containsKey(device);
        boolean isEmpty = true;
        if (contained) {
            regionList = regionMap.get(device);
            isEmpty = regionList == null || regionList.isEmpty();
        }

        String str = "";
        if (!isEmpty) {
            str = logRegionList(regionList);
        }
        CLLog.d(TAG, String.format("getRegionListSync from cache:%s,contained:%s,isEmpty:%s,regionList:%s", device, contained, isEmpty, str));

        if (isEmpty) {
            TimelineRegionResult result = mCdn.getRegionList(device, "", null);
            boolean isResultEmpty = true;
            if (result != null && result.getData() != null) {
                isResultEmpty = false;
                regionList = result.getData().getRegionList();
                if (regionList != null && !regionList.isEmpty()) {
                    regionMap.put(device, regionList);
                }
                str = logRegionList(regionList);
            }
            CLLog.d(TAG, String.format("getRegionListSync from server:%s,isEmpty:%s,regionList:%s", device, isResultEmpty, str));
        }
        return regionList;
    }

    /**
     * Joins each region's toString with no separator; returns null for a null list and an empty
     * string for an empty one.
     */
    private String logRegionList(List<RegionInfo> regionList) {
        if (regionList == null) {
            return null;
        }
        StringBuilder str = new StringBuilder();
        for (RegionInfo region : regionList) {
            str.append(region.toString());
        }
        return str.toString();
    }

    /**
     * Returns the regions overlapping start..end, each with its times cut to the requested span,
     * or null for a bad window or no match. An end of -1 means open-ended and skips the start >=
     * end check.
     */
    private synchronized List<RegionInfo> getSelectRegionList(String deviceId, long start, long end) {
        if (start >= end && end != -1) {
            CLLog.e(TAG, String.format("getSelectRegionList, input start end time illegal, start=[%s], end=[%s]", start, end));
            return null;
        }
        List<RegionInfo> list = getRegionListSync(deviceId);
        if (list == null || list.isEmpty()) {
            CLLog.e(TAG, "getSelectRegionList, region list is null");
            return null;
        }
        List<RegionInfo> ret = new ArrayList<>();
        // An open-ended request ignores start and returns only the first region of the list.
        if (end == -1) {
            RegionInfo info = list.get(0).clone();
            info.setEnd_time(System.currentTimeMillis());//end时间设置为当前时间
            ret.add(info);
            CLLog.d(TAG, String.format("getSelectRegionList, only one region = [%s], end = %s", info.toString(), end));
            return ret;
        } else if (list.size() == 1) {
            RegionInfo info = list.get(0);
            RegionInfo clone = info.clone();
            if (start >= info.getStart_time()) {
                clone.setStart_time(start);
            }
            if (end <= info.getEnd_time()) {
                clone.setEnd_time(end);
            }
            if ((info.getEnd_time() == 0 || info.getEnd_time() == -1) && end > 0) {
                if (end > info.getStart_time()) {
                    clone.setEnd_time(end);
                }
            }
            ret.add(clone);
            CLLog.d(TAG, String.format("getSelectRegionList, only one region = [%s], end = %s", clone.toString(), end));
            return ret;
        }

        // With several regions the code treats lower indices as later in time: the region holding
        // end must sit at or before the one holding start. start is raised to the last region's
        // start and end is capped at the current time.
        int reverse = list.size() - 1;
        if (start < list.get(reverse).getStart_time()) {
            start = list.get(reverse).getStart_time();
        }
        if (end > System.currentTimeMillis()) {
            end = System.currentTimeMillis();
        }
        // Both sentinels are negative, so either search finding nothing makes the method return
        // null.
        final int startIndexTmp = -2;
        int startIndex = startIndexTmp;
        final int endIndexTmp = -1;
        int endIndex = endIndexTmp;


        // startIndex is the first region from the front whose span, open at its start and closed
        // at its end, holds the requested end.
        for (int i = 0; i < list.size(); i++) {
            RegionInfo regionInfo = list.get(i);
            long endTime = regionInfo.getEnd_time();
            if (endTime == 0) {
                //end为当前时间，startTime可能是未来时间
                endTime = System.currentTimeMillis();
            }
            if (end <= regionInfo.getStart_time() || end > endTime) {
                continue;
            }
            startIndex = i;
            break;
        }

        // endIndex is the first region from the back whose span, closed at its start and open at
        // its end, holds the requested start.
        for (int i = list.size() - 1; i >= 0; i--) {
            RegionInfo regionInfo = list.get(i);
            long endTime = regionInfo.getEnd_time();
            if (endTime == 0) {
                //end为当前时间，startTime可能是未来时间
                endTime = System.currentTimeMillis();
            }
            if (start < regionInfo.getStart_time() || start >= endTime) {
                continue;
            }
            endIndex = i;
            break;
        }
        if (endIndex < 0 || startIndex < 0) {
            return null;
        }
        // Example: regions A 5000..0, B 2000..5000, C 100..2000 and request 3000..6000 with the
        // current time past 6000: end falls in A at index 0 and start in B at index 1, giving A as
        // 5000..6000 and B as 3000..5000. Regions in between keep their own bounds, one region
        // holding both ends is returned as start..end, and an endIndex below startIndex returns an
        // empty list.
        if (endIndex == startIndex) {
            RegionInfo regionIndo = new RegionInfo(list.get(endIndex).getRegion(), list.get(endIndex).getCds_url(), list.get(endIndex).getTraffic_package()
                    , start, end);
            ret.add(regionIndo);
        } else if (endIndex > startIndex) {
            for (int i = startIndex; i <= endIndex; i++) {
                RegionInfo regionInfo = null;
                if (i == endIndex) {
                    regionInfo = new RegionInfo(list.get(i).getRegion(), list.get(i).getCds_url(), list.get(i).getTraffic_package()
                            , start, list.get(i).getEnd_time());
                } else if (i == startIndex) {
                    regionInfo = new RegionInfo(list.get(i).getRegion(), list.get(i).getCds_url(), list.get(i).getTraffic_package()
                            , list.get(i).getStart_time(), end);
                } else {
                    regionInfo = new RegionInfo(list.get(i).getRegion(), list.get(i).getCds_url(), list.get(i).getTraffic_package()
                            , list.get(i).getStart_time(), list.get(i).getEnd_time());
                }
                ret.add(regionInfo);
            }
        }
        return ret;
    }

    /**
     * Same per-cds_url fan-out as getSectionSummary, here for event summaries.
     */
    @Override
    public void getEventSummary(final String deviceId, final int channelId, final CLRegionCallback<GetEventSummaryResult> callback) {
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            return;
        }
        ThreadManager.getInstance().execute(() -> {
            List<RegionInfo> lstRegionInfo = getRegionListSync(deviceId);
            if (lstRegionInfo != null && lstRegionInfo.size() > 0) {
                Map<String, RegionInfo> filterRegionMap = new HashMap<>();
                for (RegionInfo regionInfo : lstRegionInfo) {
                    RegionInfo infoTmp = filterRegionMap.get(regionInfo.getCds_url());
                    if (infoTmp == null) {
                        filterRegionMap.put(regionInfo.getCds_url(), regionInfo);
                    }
                }
                for (String newCdn : filterRegionMap.keySet()) {
                    GetEventSummaryResult ret = mCdn.getEventSummary(newCdn, deviceId, channelId, null);
                    callback.onDataChanged(ret);
                }

                callback.onDataComplete(0, 0);

            } else {
                callback.onDataError(-1);
                callback.onDataComplete(-1, -1);
                CLLog.e(TAG, "Selected time not in regions");
            }
        });
    }


    /**
     * Builds the common request parameters: client_id from product_key and token from the given
     * config, after which a non-empty token from mDeviceConfig replaces it. A null config returns
     * an empty object without reading mDeviceConfig. org.json's put removes a key whose value is
     * null, so a missing product_key or token leaves that key out; a JSONException is logged and
     * the partly filled object returned.
     */
    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        JSONObject param = new JSONObject();
        if (config == null) {
            return param;
        }
        try {
            param.put("client_id", config.getValue("product_key"));
            //从传入参数中取
            param.put("token", config.getValue("token"));
            if (mDeviceConfig != null) {
                //从Config中取
                String token = (String) mDeviceConfig.getValue("token");
                if (!TextUtils.isEmpty(token)) {
                    param.put("token", token);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getCommonParams error", e);
        }
        return param;
    }
}
