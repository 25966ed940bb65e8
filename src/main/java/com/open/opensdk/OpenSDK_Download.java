/*
 * Downloads recorded video from a device or from cloud storage by building a download description
 * and passing it as JSON to DownloadManager, keyed by a caller-chosen index. The two public start
 * methods check their parameters on the calling thread and return -1 or 0. They then run a task on
 * a new thread that decrypts and parses the play info, resolves a stream address or slice list,
 * and builds an RTSP, HTTP or HLS download. Task failures reach the static listener as state 99,
 * so setListener should be called before starting. Pause, resume and stop then address the same
 * index.
 */
package com.open.opensdk;

import android.text.TextUtils;

import com.open.common.business.BusinessManager;
import com.open.common.crypt.Decrypter;
import com.open.common.crypt.Encrypter;
import com.open.common.download.CommonDownloadParams;
import com.open.common.download.DownloadListener;
import com.open.common.download.DownloadManager;
import com.open.common.download.DownloadParams;
import com.open.common.download.HlsDownload;
import com.open.common.download.HttpDownload;
import com.open.common.download.RTSPDownload;
import com.open.common.log.Logger;
import com.open.common.params.OpenUserInfo;
import com.open.common.params.RecordFile;
import com.open.common.play.CloudPBCamera;
import com.open.common.play.HttpPBCamera;
import com.open.common.play.RtspPBCamera;
import com.open.opensdk.api.RestApiConfig;
import com.open.opensdk.media.DevicePlayInfo;
import com.open.opensdk.media.GetStreamUrlTask;
import com.open.opensdk.media.MainThreadScheduler;
import com.open.opensdk.params.DownloadCloudParams;
import com.open.opensdk.params.DownloadLocalParams;
import com.open.opensdk.utils.MD5Utils;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OpenSDK_Download {
    /**
     * Created and initialised on the first call to decryptPlayInfo, then reused by every later
     * call from any task.
     */
    private static Decrypter msDecrypter;
    /**
     * Set by setListener and read from worker threads as well as from the main thread; while it is
     * null, events are dropped.
     */
    private static OpenSDK_DownloadListener mListener;
    /**
     * Overwritten by each getUrlByFile or getUrlByTime call: true when a P2P address was obtained,
     * false otherwise. With several tasks running, it holds the result of whichever resolved last.
     */
    private static boolean mIsUseP2P;

    private static final String TAG = "OpenSDK_Download";

    static {
        // Runs once, when the class is first initialised, so it happens before any of the static
        // methods below can run.
        Loader.init();
    }

    /**
     * Decrypts the encrypted play info using the device id in both key slots. The result is the
     * first decryptDataLen[0] bytes that the decrypter wrote, decoded with the platform default
     * charset, so a zero length yields an empty string.
     */
    private static String decryptPlayInfo(String devId, String playInfo) {
        if (msDecrypter == null) {
            msDecrypter = new Decrypter();
            msDecrypter.initDecrypter(1);
        }
        // The output buffer is sized to the character count of the input, and the length
        // out-parameter starts at 0 until the decrypter fills it.
        byte[] decryptData = new byte[playInfo.length()];
        int[] decryptDataLen = new int[1];
        decryptDataLen[0] = 0;
        msDecrypter.decryptIOTPlayInfo(playInfo, devId, devId, decryptData, decryptDataLen);
        return new String(decryptData, 0, decryptDataLen[0]);
    }

    /**
     * Picks the stream key by platForm. -1 returns deviceCode. For 3 or 4, encryptMode 1 gives the
     * lowercased MD5 of devId, and any other mode gives deviceCode; for example, platForm 4 with
     * encryptMode 0 returns deviceCode unchanged. For 2, the lowercased MD5 is passed through
     * computeSecretKey, and null is returned if that fails. Any other platform, or a
     * NoSuchAlgorithmException, returns an empty string.
     */
    private static String generateKey(String devId, String deviceCode, int platForm, int encryptMode){
        try {
            if (platForm == -1) {
                return deviceCode;
            } else if (platForm == 3 || platForm == 4) {
                if (encryptMode == 1){
                    String key = MD5Utils.getMD5(devId).toLowerCase(Locale.getDefault());
                    return key;
                } else {
                    return deviceCode;
                }

            } else if (platForm == 2) {
                String key = MD5Utils.getMD5(devId).toLowerCase(Locale.getDefault());
                Encrypter encrypter = new Encrypter();
                encrypter.initEncrypter(0);
                // keyLen carries the buffer capacity (1024) in, and computeSecretKey reports the
                // number of bytes written in the same slot.
                byte[] outKey = new byte[1024];
                int[] keyLen = new int[1];
                keyLen[0] = 1024;
                boolean ret = encrypter.computeSecretKey(key, outKey, keyLen);
                if (!ret) {
                    Logger.e("key", "computeSecretKey failed");
                    // The encrypter is destroyed on the failure path as well as after success, so
                    // neither exit leaves it allocated.
                    encrypter.destroyEncrypter();
                    return null;
                }
                encrypter.destroyEncrypter();
                // Only the written bytes are copied, so the unused tail of the 1024-byte buffer
                // does not end up in the key string.
                byte[] secretKey = new byte[keyLen[0]];
                System.arraycopy(outKey, 0, secretKey, 0, keyLen[0]);
                return new String(secretKey);
            } else {
                Logger.e(TAG, "platform Error");
                return "";
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, e.toString());
        }

        return "";
    }

    /**
     * Worker for cloud recordings: it turns the caller's slice list into a CloudPBCamera and
     * starts an HLS download under the given index.
     */
    private static class DownloadCloudRecordTask extends GetStreamUrlTask {
        private DownloadCloudParams params;
        private int index;
        private DevicePlayInfo devicePlayInfo;

        public DownloadCloudRecordTask(int index, DownloadCloudParams params) {
            this.index = index;
            this.params = params;
        }

        private M3UData getCloudUrl() {
            return null;
        }

        @Override
        public void run() {
            super.run();
            Logger.d(TAG, "startDownloadCloudRecord......");
            // Replaces the encrypted play info in params with its decrypted text, so the caller's
            // params object is changed by this task.
            params.setPlayInfo(decryptPlayInfo(params.getDeviceId(), params.getPlayInfo()));
            devicePlayInfo = new DevicePlayInfo();
            int retVal = OpenSDK_Utils.parsePlayInfo(devicePlayInfo, params.getPlayInfo());
            // A non-zero parse result means the play info is unusable; the listener gets message
            // "-1" with state 99, called directly on this worker thread.
            if (retVal != 0) {
                Logger.e(TAG, "parse play Info failed, please check params");
                if (mListener != null)
                    mListener.onDownloadState(index, "-1",
                            99);
                return;
            } else {
                Logger.d(TAG, "parse playInfo success");
                //判断实参是否合法
                if (params.getFileList() != null && !params.getFileList().isEmpty()) {
                    Logger.d(TAG, "record list not null");
                } else {
                    Logger.e(TAG, "file list is null, params error");
                    if (mListener != null)
                        mListener.onDownloadState(index, "-1",
                                99);
                    return;
                }

                DownloadParams downloadParams = new DownloadParams();
                HlsDownload download = new HlsDownload();
                CommonDownloadParams commonDownloadParams = new CommonDownloadParams();
                commonDownloadParams.setFilePath(params.getFilePath());
                commonDownloadParams.setThumbnailPath(params.getThumbnailFilePath());
                commonDownloadParams.setNeedBeginTime(params.getNeedBeginTime()); //起始时间
                commonDownloadParams.setNeedEndTime(params.getNeedEndTime()); //结束时间
                commonDownloadParams.setUseCache(params.isEnableCache()); //是否启用缓存 true:启用 false: 不启用
                // Seconds, unlike camera.setTimeout below, which is given 3000.
                commonDownloadParams.setTimeOut(30); // 超时时间，单位秒
                commonDownloadParams.setCompareFrameByTime(false); // true: 是否启用时间戳校验
                commonDownloadParams.setFileType(1); // 文件类型
                CloudPBCamera camera = new CloudPBCamera();
                camera.setEncryptType(devicePlayInfo.getEncryptType());
                ArrayList<RecordFile> recordFileList = new ArrayList<RecordFile>();
                String lastRegionId = "";
                // Chains the slices: each RecordFile's region is the previous slice's region id,
                // and the first slice gets "". For example, regions A, B and C become "", A and B,
                // and lastRegionId ends as C, which is then used for the slice request JSON and
                // the M3U ext info.
                for(DownloadCloudParams.CloudRecordFile file: params.getFileList()){
                    RecordFile recordFile = new RecordFile();
                    // The begin and end times are narrowed to int here.
                    recordFile.setBeginTime((int)file.getBeginTime());
                    recordFile.setEndTime((int)file.getEndTime());
                    recordFile.setM3u(file.getM3uUrl()); //文件的m3uUrl
                    // For source type 1 the file name is the record path; for any other source
                    // type it is the record's region id.
                    recordFile.setFileName(devicePlayInfo.getSourceType() == 1 ? file.getRecordPath(): file.getRecordRegionId()); //paas：文件路径，其他：RegionId
                    recordFile.setRegion(lastRegionId); //第一片设为“”，其他赋值为上一片的RegionId
                    lastRegionId = file.getRecordRegionId();
                    recordFileList.add(recordFile);
                }
                camera.setToken(devicePlayInfo.getToken()); // 设备的Token
                OpenUserInfo userInfo = new OpenUserInfo();
                userInfo.setToken(devicePlayInfo.getToken());
                RestApiConfig config = OpenSDK_RestApiParameter.getConfig();
                BusinessManager businessManager = new BusinessManager();
                // Source type 1 uses auth type 2, protocol 8 and a slice URL built from the stream
                // entry address. Every other type uses protocol 0, auth -1 and the open API host
                // settings.
                if(devicePlayInfo.getSourceType() == 1){ //设备类型：1- paas，其他- lc
                    camera.setAuthType(2);
                    camera.setiProtoType(8);
                    userInfo.setSourceType("paas");
                    // The slice prefix ends in ".../channels/<deviceId>-<channelId>", using the
                    // caller's device id, not the one parsed from the play info.
                    camera.setSlicePrefix(OpenSDK_Utils.getStreamEntryAddress(devicePlayInfo.getStreamInfo())
                            + "/storage/records/generateRecordDavUrl/channels/" + params.getDeviceId() + "-"
                            + params.getChannelId());
                    // The request body is built by string concatenation with an empty token. It
                    // carries the parsed device id, the "deviceId-channelId" pair and the last
                    // slice's region id.
                    camera.setSliceReqJson("{\"token\":\"\",\"deviceId\":\"" + devicePlayInfo.getDeviceId()
                            + "\",\"channelId\":\"" + params.getDeviceId() + "-" + params.getChannelId()
                            + "\",\"recordRegionId\":\"" + lastRegionId + "\"}");
                }else{
                    camera.setiProtoType(0);
                    camera.setAuthType(-1);
                    userInfo.setSourceType("lc");
                    // These setters change the config object from getConfig before initRestApi
                    // below reads it.
                    config.setLcopen_host(OpenSDK_Api.getOpenApiHost());
                    config.setLcopen_port(443);
                    config.setLcopen_prefix("/openapi/");
                }
                camera.setPwd(devicePlayInfo.getLoginPassword()); //设备密码
                camera.setSpeed(4);
                camera.setTimeout(3000); //超时时间
                // The business must be created and its REST API initialised before getHandle is
                // read and handed to the camera as a string.
                businessManager.createBusiness("CLCBusiness");
                businessManager.initRestApi(config);
                camera.setBusinessHandle(String.valueOf(businessManager.getHandle()));
                camera.setRecordFileList(recordFileList); //recordFileList在上面已经设置
                CloudPBCamera.M3UExtInfo m3UExtInfo = new CloudPBCamera.M3UExtInfo();
                m3UExtInfo.setDeviceSN(params.getDeviceId()); //设备序列号
                m3UExtInfo.setChannelId(params.getChannelId());
                m3UExtInfo.setStreamInfoJson(devicePlayInfo.getStreamInfo());
                m3UExtInfo.setRegion(lastRegionId);
                m3UExtInfo.setUseRegionID(true);
                m3UExtInfo.setOpenUserInfo(userInfo);
                camera.setM3uExtInfo(m3UExtInfo);
                download.setCommonParams(commonDownloadParams);
                download.setCamera(camera);
                downloadParams.setClassName("HLSDownload"); //类名定死
                downloadParams.setDownload(download);
                // From here the download runs under index; progress and state arrive through the
                // bridge installed by setListener.
                DownloadManager.startDownloadWithJsonString(index, downloadParams.toJson());
            }
        }
    }

    /**
     * Worker for recordings stored on the device. It finds a playback address by file id or by
     * time range, preferring P2P when enabled, and starts an RTSP or HTTP download under the given
     * index.
     */
    private static class DownloadLocalRecordTask extends GetStreamUrlTask {
        private DevicePlayInfo devicePlayInfo;
        // stream protocol; "RTSP" unless the device supports PBSV
        private String type = "RTSP";
        /**
         * Path suffix sent to getPlayAddress when the device has no long-link address; it is
         * rebuilt on each URL lookup.
         */
        private String appendUrl;
        /**
         * Set in run before the URL lookup because the source-type-1 address requests need it.
         */
        private String encryptionMode;
        /**
         * Seconds into the file at which the download starts; it is passed to the camera in run.
         */
        private int offsetTime;
        private DownloadLocalParams params;
        int index;

        /**
         * Computes the start offset, then tries P2P first. The cast applies to the millisecond
         * difference before dividing by 1000: begin 1000000 and needBegin 1045000 give 45. A
         * non-empty P2P address is returned at once. Otherwise the path is built, for example
         * "/playback/f1/encrypt/TCM/PBSV1" for encrypt type 3 with type RTSV1. It goes to
         * getPlayAddress when there is no long-link address; otherwise the lookup is picked by
         * source type. An unknown source type leaves urlStr as the P2P result (null or empty),
         * which run reports as state 99.
         */
        private String getUrlByFile() {
            offsetTime = (int) (params.getNeedBeginTime() - params.getBeginTime()) / 1000;
            String urlStr = params.isEnableP2P() ? getP2PPlaybackByFile(devicePlayInfo, type,
                    params.getFileId()) : null;
            if (!TextUtils.isEmpty(urlStr)) {
                Logger.d(TAG, "use p2p");
                mIsUseP2P = true;
                return urlStr;
            }
            mIsUseP2P = false;
            appendUrl = "/playback/" + params.getFileId();
            if (devicePlayInfo.getEncryptType() != 0) {
                appendUrl += "/encrypt";
            }
            if (devicePlayInfo.getEncryptType() == 3) {
                appendUrl += "/TCM";
            }
            if (!type.equals("RTSP")) {
                appendUrl += "/PBSV1";
            }
            if (!devicePlayInfo.isHasLongLinkAddress()) {
                return getPlayAddress(
                        appendUrl,
                        devicePlayInfo.getToken(),
                        devicePlayInfo.getDeviceId(),
                        false,
                        "first",
                        "");
            } else {
                switch (devicePlayInfo.getSourceType()) {
                    case 1:
                        String sid = devicePlayInfo.getDeviceId() + "-" + params.getChannelId();
                        String streamType = convertStreamTypeToString();

                        Logger.d(TAG, "offset time: " + offsetTime);
                        urlStr = getPaasStreamUrlFilePlayback(devicePlayInfo.getToken(),
                                String.valueOf(devicePlayInfo.getEncryptType()),
                                type,
                                params.getFileId(),
                                sid,
                                devicePlayInfo.getStreamInfo(),
                                streamType,
                                offsetTime,
                                encryptionMode);
                        // The offset has already gone into the source-type-1 address request, so
                        // it is cleared and the camera in run is given 0.
                        offsetTime = 0;
                        break;

                    case 3:
                        urlStr = getPlayAddressOpt(devicePlayInfo.getToken(),
                                devicePlayInfo.getDeviceId(),
                                String.valueOf(params.getChannelId()),
                                String.valueOf(params.getStreamType()),
                                "playbackByRecordId",
                                "",
                                type,
                                "",
                                "false",
                                params.getFileId(),
                                "",
                                "",
                                true,
                                1,
                                devicePlayInfo.getStreamInfo(),
                                "");
                        break;

                    default:
                        Logger.d(TAG, "device type param is error\n");
                        break;

                }
            }
            return urlStr;
        }

        /**
         * Maps stream type 0 to "main" and 1 to 4 to "extra1" to "extra4"; any other value also
         * gives "main".
         */
        private String convertStreamTypeToString() {
            String streamType = "main";
            if (params.getStreamType() == 0) {
                streamType = "main";
            } else if (params.getStreamType() == 1) {
                streamType = "extra1";
            } else if (params.getStreamType() == 2) {
                streamType = "extra2";
            } else if (params.getStreamType() == 3) {
                streamType = "extra3";
            } else if (params.getStreamType() == 4) {
                streamType = "extra4";
            }
            return streamType;
        }

        /**
         * Only stores the inputs; nothing is resolved until run executes on the worker thread.
         */
        public DownloadLocalRecordTask(int index, DownloadLocalParams params) {
            this.index = index;
            this.params = params;
            offsetTime = 0;
        }

        /**
         * Formats the wanted range with the default time zone as "yyyy_MM_dd_HH_mm_ss" and tries
         * P2P first. Otherwise it builds "/playback/<channel>/<start>-<end>" with the same
         * encrypt, TCM and PBSV1 suffixes as getUrlByFile, or asks for a long-link address by
         * source type. offsetTime stays 0 on this path, because the range itself selects the
         * start.
         */
        private String getUrlByTime() {
            String urlStr;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
            String startTime = simpleDateFormat.format(new Date(params.getNeedBeginTime()));
            String endTime = simpleDateFormat.format(new Date(params.getNeedEndTime()));
            urlStr = params.isEnableP2P() ? getP2PPlaybackByTime(devicePlayInfo,
                    params.getChannelId(),
                    type,
                    params.getStreamType(),
                    startTime,
                    endTime) : null;
            if (!TextUtils.isEmpty(urlStr)) {
                Logger.d(TAG, "use p2p");
                mIsUseP2P = true;
                return urlStr;
            }
            mIsUseP2P = false;
            appendUrl = "/playback/" + params.getChannelId() + "/" + startTime + "-" + endTime;
            if (devicePlayInfo.getEncryptType() != 0) {
                appendUrl += "/encrypt";
            }
            if (devicePlayInfo.getEncryptType() == 3) {
                appendUrl += "/TCM";
            }
            if (!type.equals("RTSP")) {
                appendUrl += "/PBSV1";
            }

            if (!devicePlayInfo.isHasLongLinkAddress()) {
                return getPlayAddress(
                        appendUrl,
                        devicePlayInfo.getToken(),
                        devicePlayInfo.getDeviceId(),
                        false,
                        "first",
                        "");
            }else {
                switch (devicePlayInfo.getSourceType()) {
                    case 1:
                        // Source type 1 expects the compact "yyyyMMdd'T'HHmmss" form, so both
                        // times are formatted again; case 3 keeps the underscore form.
                        simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
                        startTime = simpleDateFormat.format(new Date(params.getNeedBeginTime()));
                        endTime = simpleDateFormat.format(new Date(params.getNeedEndTime()));
                        String sid = devicePlayInfo.getDeviceId() + "-" + params.getChannelId();
                        Logger.d(TAG, "offset time: " + offsetTime);
                        String streamType = convertStreamTypeToString();
                        urlStr = getPaasStreamUrlTimePlayback(devicePlayInfo.getToken(),
                                sid,
                                String.valueOf(devicePlayInfo.getEncryptType()),
                                type,
                                startTime,
                                endTime,
                                devicePlayInfo.getStreamInfo(),
                                streamType,
                                encryptionMode);
                        break;

                    case 3:
                        urlStr = getPlayAddressOpt(devicePlayInfo.getToken(),
                                devicePlayInfo.getDeviceId(),
                                String.valueOf(params.getChannelId()),
                                String.valueOf(params.getStreamType()),
                                "playbackByTime",
                                "",
                                type,
                                "",
                                "false",
                                "",
                                startTime,
                                endTime,
                                true,
                                1,
                                devicePlayInfo.getStreamInfo(),
                                "");
                        break;
                    default:
                        Logger.d(TAG, "device type param is error\n");
                        break;
                }
            }
            return urlStr;
        }

        /**
         * Decrypts and parses the play info, then chooses the protocol and encryption from the
         * device abilities. It resolves the address by time when there is no file id and by file
         * otherwise, derives the key, and builds an RTSP or HTTP download for DownloadManager. A
         * parse failure reports message "-1" and an empty address reports message "", both with
         * state 99.
         */
        @Override
        public void run() {
            super.run();
            params.setPlayInfo(decryptPlayInfo(params.getDeviceId(), params.getPlayInfo()));
            devicePlayInfo = new DevicePlayInfo();
            int retVal = OpenSDK_Utils.parsePlayInfo(devicePlayInfo, params.getPlayInfo());
            if (retVal != 0) {
                Logger.e(TAG, "parse play Info failed, please check params");
                if (mListener != null)
                    mListener.onDownloadState(index, "-1",
                            99);
                return;
            }
            int encryptType = devicePlayInfo.getEncryptType();
            String username = devicePlayInfo.getLoginName();
            String password = devicePlayInfo.getLoginPassword();
            // If either credential is empty, both are cleared, so the camera never gets a name
            // without a password or the reverse.
            if (username.isEmpty() || password.isEmpty()) {
                username = password = "";
            }
            List<String> ablilities = devicePlayInfo.getAbilities();
            // PBSV1 or PBSV2 support switches type to RTSV1. This adds "/PBSV1" to the path and
            // selects the HTTP download below instead of RTSP.
            if (ablilities.contains("PBSV1") || ablilities.contains("PBSV2")) {
                type = "RTSV1";
            }
            // Must be set before the URL lookup, because the source-type-1 address requests take
            // encryptionMode as an argument.
            encryptionMode = "NotEncrypt";
            if(isSupportPrivateEncrypt(ablilities)){
                encryptionMode = "PrivateEncrypt";
            }
            String downloadUrl = null;
            if(TextUtils.isEmpty(params.getFileId()))
                downloadUrl = getUrlByTime();
            else
                downloadUrl = getUrlByFile();
            if(TextUtils.isEmpty(downloadUrl)){
                if (mListener != null)
                    mListener.onDownloadState(index, "",
                            99);
                return;
            }
            // The device id is passed as both devId and deviceCode, so platforms -1, and 3 or 4
            // without mode 1, use the device id itself as the key.
            String key = generateKey(devicePlayInfo.getDeviceId(), devicePlayInfo.getDeviceId(),
                    devicePlayInfo.getPlatForm(), devicePlayInfo.getEncryptMode());
            Logger.d(TAG, "getPlatForm: " + devicePlayInfo.getPlatForm());
            Logger.d(TAG, "getEncryptMode: " + devicePlayInfo.getEncryptMode());

            DownloadParams downloadParams = new DownloadParams();
            Logger.d(TAG, type);
            // The RTSP branch also passes stream type, channel, file id and the full file time
            // range in its ext info. Both branches divide the wanted range by 1000, turning
            // milliseconds into seconds.
            if (type.equals("RTSP")) {
                RTSPDownload download = new RTSPDownload();
                RtspPBCamera camera = new RtspPBCamera();
                camera.setEncryptType(encryptType); //码流加密类型
                camera.setUsername(username); //用户名
                camera.setPwd(password); //密码
                camera.setPsk(key); //秘钥
                camera.setOffsetTime(offsetTime); //拖动位置 单位秒
                camera.setReverse(false); //是否倒放 true:启用 false: 不启用
                camera.setSpeed(4); //拉流速度
                camera.setRtspURL(downloadUrl); //拉流地址
                RtspPBCamera.RtspExtInfo extInfo = new RtspPBCamera.RtspExtInfo();
                extInfo.setStreamType(params.getStreamType()); //码流类型
                extInfo.setChannelId(params.getChannelId()); //通道号
                extInfo.setDeviceSN(devicePlayInfo.getDeviceId()); //设备序列号
                extInfo.setFileId(params.getFileId());
                extInfo.setBeginTime(params.getBeginTime());
                extInfo.setEndTime(params.getEndTime());
                extInfo.setForceMts(false);
                camera.setRtspExtInfo(extInfo);
                download.setFilePath(params.getFilePath()); //下载保存路径
                download.setUseCache(params.isEnableCache()); //是否启用缓存 true:启用 false: 不启用
                download.setCompareFrameByTime(false); //是否启用时间戳校验 true:启用 false: 不启用
                download.setTimeOut(30); //超时时间 单位:秒
                download.setThumbnailPath(params.getThumbnailFilePath());
                download.setNeedBeginTime(params.getNeedBeginTime() / 1000); //下载文件的开始时间
                download.setNeedEndTime(params.getNeedEndTime() / 1000); //下载文件的结束时间
                download.setFileType(1); //文件类型
                download.setCamera(camera);
                downloadParams.setClassName("RTSPDownload"); //类名定死
                downloadParams.setDownload(download);
            } else {
                HttpDownload download = new HttpDownload();
                HttpPBCamera camera = new HttpPBCamera();
                camera.setEncryptType(encryptType);  //码流加密类型
                camera.setUsername(username); //用户名
                camera.setPwd(password); //密码
                camera.setPsk(key); //秘钥
                camera.setOffsetTime(offsetTime); //拖动位置 单位秒
                camera.setSharedLinkMode(0);
                camera.setSpeed(4); //拉流速度
                camera.setHandleKey(""); //共享拉流密钥
                camera.setHttpURL(downloadUrl); //拉流地址
                camera.setTls(false);
                camera.setRTSVEncrypt(false);
                camera.setTransportProtocol(1);
                // RTSV encryption is switched on only when getEncryptionMode() returns
                // "PrivateEncrypt"; otherwise it stays false from the line above.
                if(getEncryptionMode().equals("PrivateEncrypt")){
                    camera.setRTSVEncrypt(true);
                }
                HttpPBCamera.HttpExtInfo extInfo = new HttpPBCamera.HttpExtInfo();
                extInfo.setDeviceSN(devicePlayInfo.getDeviceId()); //设备序列号
                camera.setHttpExtInfo(extInfo);
                download.setFilePath(params.getFilePath()); //下载保存路径
                download.setUseCache(params.isEnableCache()); //是否启用缓存 true:启用 false: 不启用
                download.setCompareFrameByTime(false); //是否启用时间戳校验 true:启用 false: 不启用
                download.setTimeOut(30); //超时时间 单位:秒
                download.setThumbnailPath(params.getThumbnailFilePath());
                download.setNeedBeginTime(params.getNeedBeginTime() / 1000); //下载文件的开始时间
                download.setNeedEndTime(params.getNeedEndTime() / 1000); //下载文件的结束时间
                download.setFileType(1); //文件类型
                download.setCamera(camera);
                downloadParams.setClassName("HttpDownload");
                downloadParams.setDownload(download);
            }
            DownloadManager.startDownloadWithJsonString(index, downloadParams.toJson());
        }
    }

    /**
     * Returns -1 if the device id or play info is empty, or if the file list is null or empty.
     * Otherwise it starts the task thread and returns 0, so 0 only means the task was started;
     * later failures arrive through the listener.
     */
    public static int startDownloadCloudRecord(int index, DownloadCloudParams param) {

        if(TextUtils.isEmpty(param.getDeviceId())){
            Logger.d(TAG, "device id is null");
            return -1;
        }
        if (TextUtils.isEmpty(param.getPlayInfo())) {
            Logger.d(TAG, "playInfo is null");
            return -1;
        }
        if (param.getFileList() == null) {
            Logger.d(TAG, "file list is null");
            return -1;
        }
        if (param.getFileList().isEmpty()) {
            Logger.d(TAG, "file list is empty");
            return -1;
        }
        new Thread(new DownloadCloudRecordTask(index, param)).start();

        return 0;
    }

    /**
     * Returns -1 if the device id or play info is empty. It then clamps the wanted range into
     * [begin, end] by changing the caller's params. For example, with begin 1000 and end 5000,
     * needBegin 500 becomes 1000 and needEnd 6000 becomes 5000. If needBegin is still not below
     * needEnd, as with 4000 and 3000, both reset to the whole 1000 to 5000 range.
     */
    public static int startDownloadLocalRecord(final int index, DownloadLocalParams params) {

        if(TextUtils.isEmpty(params.getDeviceId())){
            Logger.d(TAG, "device id is null");
            return -1;
        }
        if (TextUtils.isEmpty(params.getPlayInfo())) {
            Logger.d(TAG, "playInfo is null");
            return -1;
        }

        if(params.getNeedBeginTime() < params.getBeginTime() || params.getNeedBeginTime() >= params.getEndTime()){
            params.setNeedBeginTime(params.getBeginTime());
        }
        if(params.getNeedEndTime() <= params.getBeginTime() || params.getNeedEndTime() > params.getEndTime()){
            params.setNeedEndTime(params.getEndTime());
        }
        if(params.getNeedBeginTime() >= params.getNeedEndTime()){
            params.setNeedBeginTime(params.getBeginTime());
            params.setNeedEndTime(params.getEndTime());
        }
        new Thread(new DownloadLocalRecordTask(index, params)).start();

        return 0;
    }

    /**
     * True only when the abilities contain "RTSVPrivateEncrypt"; other private-encryption names
     * are not recognised.
     */
    private static boolean isSupportPrivateEncrypt(List<String> abilities) {
        if (abilities.contains("RTSVPrivateEncrypt")) {
            return true;
        }
        return false;
    }

    /**
     * Stores the listener and installs a bridge with DownloadManager. The bridge reads mListener
     * at each event, so a later setListener(null) silences it. Only onDownloadState is posted to
     * the main thread; the other callbacks run on whatever thread DownloadManager uses. State-99
     * failures raised by the tasks bypass this bridge and run on their worker thread.
     */
    public static void setListener(OpenSDK_DownloadListener listener) {
        mListener = listener;
        DownloadManager.setListener(new DownloadListener() {
            @Override
            public void onDownloadProgress(int index, float progress, int status) {
                if (mListener != null)
                    mListener.onDownloadProgress(index, progress, status);
            }

            @Override
            public void onDownloadState(final int index, final String errMsg, final int state) {
                MainThreadScheduler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null)
                            mListener.onDownloadState(index, errMsg, state);
                    }
                });
            }

            @Override
            public void onDownloadReceiveData(int index, int size) {
                if (mListener != null)
                    mListener.onDownloadReceiveData(index, size);
            }

            @Override
            public void onThumbnailState(int index, int state) {
                if (mListener != null)
                    mListener.onThumbnailState(index, state);
            }
        });
    }

    /**
     * Calls DownloadManager on the caller's thread, unlike pause and resume.
     */
    public static void stopDownload(int index) {
        Logger.d(TAG, "stopDownload:index: " + index);
        DownloadManager.stopDownload(index);
    }

    /**
     * Each call starts a new thread, so it returns before the pause happens. A quick pause
     * followed by resume has no guaranteed order.
     */
    public static void pauseDownload(final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadManager.pauseDownload(index);
            }
        }).start();

    }

    /**
     * Same threading as pauseDownload: it returns before DownloadManager resumes the download.
     */
    public static void resumeDownload(final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadManager.resumeDownload(index);
            }
        }).start();
    }

    /**
     * Returns the object last passed to setListener, or null if none was set.
     */
    public static OpenSDK_DownloadListener getListener() {
        return mListener;
    }
}
