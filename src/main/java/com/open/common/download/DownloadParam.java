/*
 * Deprecated builder of download requests for two transports, HLS and RTSP. The constructor that
 * is called decides which inner holder is created, and the other stays null. Each holder copies
 * its arguments unchanged and renders them by string concatenation into JSON-shaped text. That
 * text holds a className, the token, and a block named after the transport, which nests a device
 * block. The holders are non-static inner classes, so they need an enclosing DownloadParam to be
 * created.
 */
package com.open.common.download;

/**
 * 下载参数
 */
@Deprecated
public class DownloadParam {

    /**
     * Set only by the HLS constructor; null when the object was built for RTSP.
     */
    private HLSDownloader hlsDownloader = null;

    /**
     * Set only by the RTSP constructor; null when the object was built for HLS.
     */
    private RTSPDownloader rtspDownloader = null;

    /**
     * Stores HLS download arguments exactly as passed. The constructor neither validates nor
     * defaults them, so a value such as the vod prefix noted on slicePrefix has to come from the
     * caller.
     */
    public class HLSDownloader {
        String token; // 登录用户名后获得的token

        String url; // m3u8地址

        String slicePrefix; // 分段前缀，默认取值vod

        boolean isEncrypt; // 当前通道是否加密，false为未加密，true为加密

        String psk; // 当前通道加密key

        int timeout; // 回放视频的超时时间

        int iProtoType; // 0：udt,1：udtlt

        String deviceId; // 回放视频的设备id

        int channelId; // 回放视频的设备channel

        String recordId; // 保留参数

        int recordType; // 录制的类型 0：云回放录制 ，1：本地录制

        String filePath; // 录制保存文件的完整路径（包含文件名称）

        int recorderType; // 保存文件的类型 0:码流形式， 1avi, 2mp4

        public HLSDownloader(String token, String url, String slicePrefix, boolean isEncrypt, String psk,
                int timeout, int iProtoType, String deviceId, int channelId, String recordId, int recordType,
                String filePath, int recorderType) {
            this.token = token;
            this.url = url;
            this.slicePrefix = slicePrefix;
            this.isEncrypt = isEncrypt;
            this.psk = psk;
            this.timeout = timeout;
            this.iProtoType = iProtoType;
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.recordId = recordId;
            this.recordType = recordType;
            this.filePath = filePath;
            this.recorderType = recorderType;
        }

        /**
         * Joins fixed key fragments with field values by string concatenation, so each value goes
         * in as its Java text form: channelId 3 yields "channelId":3 and isEncrypt false yields
         * "isEncrypt":false. The order is fixed: className and token, then the HLSDownload block
         * with URL, prefix, encryption, timeout, protocol, path and file type, then the m3uExtInfo
         * block.
         */
        public String toJsonString() {
            String tokenJson = "\"token\":" + token + ",";
            String urlJson = "\"HLSDownload\":{\"m3uUrl\":" + url + ",";

            String slicePrefixJson = "\"slicePrefix\":" + slicePrefix + ",";
            String isEncryptJson = "\"isEncrypt\":" + isEncrypt + ",";
            String pskJson = "\"psk\":" + psk + ",";
            String timeoutJson = "\"timeout\":" + timeout + ",";
            String iProtoTypeJson = "\"iProtoType\":" + iProtoType + ",";
            String filePathJson = "\"filePath\":" + filePath + ",";
            String recorderTypeJson = "\"recorderType\":" + recorderType + ",";

            // Opens the nested device block inside HLSDownload; deviceId is written under the key
            // deviceSN.
            String deviceIdJson = "\"m3uExtInfo\":{\"deviceSN\":" + deviceId + ",";
            String channelIdJson = "\"channelId\":" + channelId + ",";
            String recordIdJson = "\"recordId\":" + recordId + ",";
            // The three braces close m3uExtInfo, then HLSDownload, then the outer object opened in
            // the return line. Adding a key after recordType means moving them.
            String recordTypeJson = "\"recordType\":" + recordType + "}}}";

            return "{\"className\":\"HLSDownload\"," + tokenJson + urlJson + slicePrefixJson + isEncryptJson
                    + pskJson + timeoutJson + iProtoTypeJson + filePathJson + recorderTypeJson + deviceIdJson
                    + channelIdJson + recordIdJson + recordTypeJson;
        }
    }

    /**
     * Stores RTSP playback-download arguments as passed. beginTime and endTime are in seconds per
     * their notes and are not checked against each other.
     */
    public class RTSPDownloader {
        String token; // 必须，b/s平台授权token

        String url; // 必须,视频url(云录像)

        boolean isEncrypt; // 可选,视频是否加密

        String psk; // 可选,psk

        double offsetTime; // 可选,快进的时间点(s)

        String username; // SIP username

        String pwd; // SIP password

        float speed; // reqMode==0
                     // 指定倍数(当speed>0时，按照当前speed倍数播放)
                     // reqMode==1 指定倍数(当speed>0时，按照当前speed倍数播放)
                     // reqMode==2 无效参数
                     // reqMode==3 按照资源实际倍速播放(倒放速度无效,始终为1倍速)
                     // reqMode==4
                     // 指定快放倍数(normal:倍率,fast2:快2倍,fast4:快4倍,fast8:快8倍,fast16:快16倍)
                     // !!!注意:需要按照监控设备实际可支持的倍速使用

        String deviceId; // 设备id(云录像)

        int channelId; // 源通道id(云录像)

        int streamType; // 码流类型(云录像) 0=主码流，1=子码流

        boolean isForceMts; // 可选,是否采用mts模式(即Streaming模式,如果设备为海康,则该参数无效;如果设备非海康,一般情况下为true)

        long beginTime; // 可选,开始时间(s)

        long endTime; // 可选,结束时间(s)

        String filePath; // 可选,存放文件绝对路径

        int recordType;
        
        boolean isTls; //是否使用TLS协议 ，true:使用,false:不使用
        
        String fileId; // 录制文件名

        /**
         * Copies each argument into the same-named field without checks.
         */
        public RTSPDownloader(String token, String url, boolean isEncrypt, String psk, double offsetTime, float speed,
                String username, String pwd, String deviceId, int channelId, int streamType, boolean isForceMts,
                long beginTime, long endTime, String filePath, int recordType , boolean isTls) {
            super();
            this.token = token;
            this.url = url;
            this.isEncrypt = isEncrypt;
            this.psk = psk;
            this.offsetTime = offsetTime;
            this.username = username;
            this.pwd = pwd;
            this.speed = speed;
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.streamType = streamType;
            this.isForceMts = isForceMts;
            this.beginTime = beginTime;
            this.endTime = endTime;
            this.filePath = filePath;
            this.recordType = recordType;
            this.isTls = isTls;
        }

        /**
         * Builds text the same way as the HLS holder. className and token come first, then an
         * RTSPDownload block with URL, encryption, credentials, path and record type. Last comes a
         * playbackExtInfo block with device, channel, stream, MTS and TLS flags and the time
         * range. Numbers print in Java form, so offsetTime 1.5 appears as 1.5 and speed 2 as 2.0.
         */
        public String toJsonString() {
            String tokenJson = "\"token\":" + token + ",";
            String urlJson = "\"RTSPDownload\":{\"rtspUrl\":" + url + ",";
            String isEncryptJson = "\"isEncrypt\":" + isEncrypt + ",";
            String pskJson = "\"psk\":" + psk + ",";
            String offsetTimeJson = "\"timeout\":" + offsetTime + ",";
            String usernameJson = "\"userName\":" + username + ",";

            String pwdJson = "\"pwd\":" + pwd + ",";
            String speedJson = "\"reqMode\":" + speed + ",";
            String filePathJson = "\"filePath\":" + filePath + ",";
            String recordTypeJson = "\"recordType\":" + recordType + ",";

            // Opens the nested device block; deviceId goes under deviceSN, as in the HLS form.
            String deviceIdJson = "\"playbackExtInfo\":{\"deviceSN\":" + deviceId + ",";
            String channelIdJson = "\"channelId\":" + channelId + ",";
            String streamTypeJson = "\"streamType\":" + streamType + ",";
            String isForceMtsJson = "\"isForceMts\":" + isForceMts + ",";
            String isTlsJson = "\"isTls\":" + isTls + ",";
            String beginTimeJson = "\"beginTime\":" + beginTime + ",";
            String endTimeJson = "\"endTime\":" + endTime + ",";
            // The closing braces end playbackExtInfo, RTSPDownload and the outer object, in that
            // order.
            String fileIdJson = "\"fileId\":" + fileId + "}}}";

            return "{\"className\":\"RTSPDownload\"," + tokenJson + urlJson + isEncryptJson + pskJson
                    + offsetTimeJson + usernameJson + pwdJson + speedJson + filePathJson + recordTypeJson
                    + deviceIdJson + channelIdJson + streamTypeJson + isForceMtsJson + isTlsJson
                    + beginTimeJson + endTimeJson + fileIdJson;
        }

    }

    /**
     * Selects the HLS form; rtspDownloader stays null.
     */
    public DownloadParam(String token, String url, String slicePrefix, boolean isEncrypt, String psk, int timeout,
            int iProtoType, String deviceId, int channelId, String recordId, int recordType, String filePath,
            int recorderType) {
        hlsDownloader = new HLSDownloader(token, url, slicePrefix, isEncrypt, psk, timeout, iProtoType, deviceId,
                channelId, recordId, recordType, filePath, recorderType);
    }

    /**
     * Selects the RTSP form. Its parameter list (double offset, float speed) differs from the HLS
     * one, which keeps the two constructors apart for overload resolution.
     */
    public DownloadParam(String token, String url, boolean isEncrypt, String psk, double offsetTime, float speed,
            String username, String pwd, String deviceId, int channelId, int streamType, boolean isForceMts,
            long beginTime, long endTime, String filePath, int recordType , boolean isTls) {
        rtspDownloader = new RTSPDownloader(token, url, isEncrypt, psk, offsetTime, speed, username, pwd, deviceId,
                channelId, streamType, isForceMts, beginTime, endTime, filePath, recordType , isTls);
    }
}
