/*
 * Wraps a cloud timeline section from the HTTP client and builds signed URLs for its thumbnails
 * and for section or highlight playback. Each builder takes the given token or, when that is
 * empty, the one held by CloudManager. It fills a parameter string with the product key, device ID
 * and channel, signs it, and appends the signature to a URL on the download server. The instance
 * methods read downloadServer and channelid from the superclass, while the static formatPlayUrl
 * takes both as arguments.
 */
package com.v2.clsdk.model;

import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.CoreServiceManager;
import com.v2.clsdk.CLSDK;
import com.v2.clsdk.common.utils.MD5Utils;
import com.v2.clsdk.player.CLXPlayerControllerInterface;

import org.json.JSONObject;

public class TimelineSectionInfo extends SectionInfo {
    /**
     * Thumbnail size used by getThumbnailPath, both in the signed string and in the query.
     */
    private static final String THUMBNAIL_SIZE = "320x180";

    /**
     * These parameter templates are MD5-signed, so the key order and placeholders must match the
     * format arguments exactly; the digest is taken over this exact text, and any reordering
     * changes every signature.
     */
    private static final String PARAMS_FORMATTER_SECTION_URL = "channel_id=%s&client_id=%s&device_id=%s&size=%s&timestamp=%s&token=%s";
    private static final String PARAMS_FORMATTER_SECTION_PLAYING_URL = "channel_id=%s&client_id=%s&device_id=%s&token=%s";
    private static final String PARAMS_FORMATTER_EVENT_PLAYING_URL = "channel_id=%s&client_id=%s&device_id=%s&event_type=0&token=%s";
    private static final String PARAMS_FORMATTER_EVENT_PLAYING_URL_WITH_SHAREID = "channel_id=%s&client_id=%s&device_id=%s&event_type=0&token=%s&share_id=%s";

    /**
     * Section model from the HTTP client; ID, start and end are read through it on every call, so
     * it must not be null.
     */
    private com.v2.clhttpclient.api.model.SectionInfo sectionInfo;

    public TimelineSectionInfo(com.v2.clhttpclient.api.model.SectionInfo sectionInfo, String deviceId) {
        // The superclass gets the device ID and the value 2L, the same number used as the default
        // channel in the URL builders below.
        super(deviceId, 2L);
        this.sectionInfo = sectionInfo;
    }

    /**
     * 获取视频片段ID
     */
    public String getSectionId() {
        return String.valueOf(sectionInfo.getSectionId());
    }

    /**
     * 获取视频片段开始时间
     */
    public long getStartTime() {
        return sectionInfo.getStartTime();
    }

    /**
     * 获取视频片段结束时间
     */
    public long getEndTime() {
        return sectionInfo.getEndTime();
    }


    @Override
    public String getC_Key() {
        return "";
    }

    /**
     * 生成缩略图地址（640x360，带签名）
     */
    public String getThumbnailNewPath(long timestamp,String devid,String m_token) {
        // Puts the parameters into a JSONObject, whose text is signed through signature(). The
        // query string itself is built from PARAMS_FORMATTER_SECTION_URL with the channel fixed at
        // 2.
        JSONObject jsonparam = new JSONObject();
        String token ="";
       // The token falls back to CloudManager's when m_token is null or empty. Any JSON error is
       // swallowed, so the URL is still built from whatever was set.
       try{
           if (TextUtils.isEmpty(m_token)){
               token = CloudManager.getInstance().getToken();
           }else{
               token = m_token;
           }
        jsonparam.put("token", token);
        jsonparam.put("client_id", CLSDK.getProductKey());
        jsonparam.put("channel_id", 2L);
        jsonparam.put("device_id", devid);
        jsonparam.put("timestamp", String.valueOf(timestamp));
        jsonparam.put("size","640x360");
       }catch (Exception e){

       }
        String paramstr =  String.format(PARAMS_FORMATTER_SECTION_URL, 2L,CLSDK.getProductKey(),devid,"640x360",String.valueOf(timestamp),token);

        // The signature covers the JSON text, not paramstr, and goes into the sign parameter.
        String sigtoken = signature(jsonparam.toString());
        String url = downloadServer+"/v1/section/thumbnail?"+paramstr+"&sign="+sigtoken;
        return url;
    }

    public String getThumbnailPath(long timestamp,String devid,String m_token){
        // The signed string uses the channelid field and the same token fallback as the URL below.
        // The digest is the MD5 of the product secret, '&' and this string.
        String params = String.format(PARAMS_FORMATTER_SECTION_URL, channelid,CLSDK.getProductKey(),devid,THUMBNAIL_SIZE,timestamp,TextUtils.isEmpty(m_token) ? CloudManager.getInstance().getToken() : m_token);
        params = MD5Utils.md5(CLSDK.getProductSecret() + "&" + params);
        String url ="";
        // Both branches produce the same query layout and differ only in where the token comes
        // from; sig carries the digest computed above.
        if (!TextUtils.isEmpty(m_token)){
            url = String.format("%s/lecam/v1/section/thumbnail?client_id=%s&token=%s&device_id=%s&channel_id=%s&timestamp=%s&size=%s&sig=%s",
                    downloadServer, CLSDK.getProductKey(),m_token,devid, channelid, timestamp, THUMBNAIL_SIZE,params);
        }else{
            url = String.format("%s/lecam/v1/section/thumbnail?client_id=%s&token=%s&device_id=%s&channel_id=%s&timestamp=%s&size=%s&sig=%s",
                    downloadServer, CLSDK.getProductKey(),CloudManager.getInstance().getToken(),devid, channelid, timestamp, THUMBNAIL_SIZE,params);
        }
       return url;
    }


    /**
     * Delegates to the core service's MD5 signing, with the product secret as key.
     */
    private String signature(String params) {
        return CoreServiceManager.getInstance().signatureWithMD5V1(CLSDK.getProductSecret(), params);
    }

    /**
     * 对视频片段信息做签名，用于播放或下载
     *
     * @param downloadServer
     * @param devid
     * @param eventid 分享ID
     * @param token
     * @param channelid
     * @param playbackType
     * @return
     */
    public static String formatPlayUrl(String downloadServer,String devid,String eventid,String token, String channelid, CLXPlayerControllerInterface.PLAYBACK_TYPE playbackType) {
        String params;
        String downloadUrl;
        String newtoken = "";
        // An empty or null token is replaced by CloudManager's current token.
        if(TextUtils.isEmpty(token)){
            newtoken = CloudManager.getInstance().getToken();
        }else {
            newtoken = token;
        }
        // The channel defaults to 2. A positive numeric channelid gets the digit 2 appended, e.g.
        // "3" becomes 32 and "15" becomes 152. An empty, zero, negative or non-numeric value keeps
        // 2, because the parse exception is ignored.
        long httpschannelid = 2L;
        try{
         if(!TextUtils.isEmpty(channelid)&&Integer.valueOf(channelid)>0){
             httpschannelid = Long.valueOf(channelid+"2");
         }
        }catch (Exception e){}

        // Normal playback, including a null type, signs the plain section parameters. Other types
        // sign the event parameters, with share_id added only when eventid is non-empty.
        if (playbackType == null || playbackType == CLXPlayerControllerInterface.PLAYBACK_TYPE.TYPE_NORMAL) {
            params = String.format(PARAMS_FORMATTER_SECTION_PLAYING_URL, httpschannelid,CLSDK.getProductKey(),devid,newtoken);
        } else if (!TextUtils.isEmpty(eventid)) {
            params = String.format(PARAMS_FORMATTER_EVENT_PLAYING_URL_WITH_SHAREID, httpschannelid,CLSDK.getProductKey(),devid,newtoken,eventid);
        } else {
            params = String.format(PARAMS_FORMATTER_EVENT_PLAYING_URL, httpschannelid,CLSDK.getProductKey(),devid,newtoken);
        }

        // The signature replaces params: it is the MD5 of the product secret, '&' and the chosen
        // parameter string.
        params = MD5Utils.md5(CLSDK.getProductSecret() + "&" + params);
        // The template is chosen by the same test as the signing step: seven format arguments with
        // the share ID, six without.
        if (!TextUtils.isEmpty(eventid) && playbackType != null && playbackType != CLXPlayerControllerInterface.PLAYBACK_TYPE.TYPE_NORMAL){
            downloadUrl = String.format(getSectionDownloadUrlWithShareId(playbackType), downloadServer, CLSDK.getProductKey(),newtoken,devid, httpschannelid,eventid,params);
        }else{
            downloadUrl = String.format(getSectionDownloadUrl(playbackType), downloadServer,CLSDK.getProductKey(), newtoken,devid, httpschannelid,params);
        }

        return downloadUrl;
    }

    /**
     * Maps AI, FAST and KEY to highlight-play templates with mode 2, 0 and 1; any other type falls
     * back to the section download template.
     */
    private static String getSectionDownloadUrlWithShareId(CLXPlayerControllerInterface.PLAYBACK_TYPE playbackType) {
        if (playbackType == CLXPlayerControllerInterface.PLAYBACK_TYPE.TYPE_AI) {
            return  "fastipcamera://%s/lecam/v1/highlights/play?client_id=%s&event_type=0&token=%s&device_id=%s&channel_id=%s&mode=2&share_id=%s&sig=%s";
        } else if (playbackType == CLXPlayerControllerInterface.PLAYBACK_TYPE.TYPE_FAST) {
            return "fastipcamera://%s/lecam/v1/highlights/play?client_id=%s&event_type=0&token=%s&device_id=%s&channel_id=%s&mode=0&share_id=%s&sig=%s";
        } else if (playbackType == CLXPlayerControllerInterface.PLAYBACK_TYPE.TYPE_KEY) {
            return "fastipcamera://%s/lecam/v1/highlights/play?client_id=%s&event_type=0&token=%s&device_id=%s&channel_id=%s&mode=1&share_id=%s&sig=%s";
        } else {
            return "ipcamera://%s/lecam/v6/section/download?client_id=%s&token=%s&device_id=%s&channel_id=%s&sig=%s";
        }
    }

    /**
     * Same mapping as the share-ID variant but without share_id; a null type returns the section
     * download template.
     */
    private static String getSectionDownloadUrl(CLXPlayerControllerInterface.PLAYBACK_TYPE playbackType) {
        if (playbackType == CLXPlayerControllerInterface.PLAYBACK_TYPE.TYPE_AI) {
            return  "fastipcamera://%s/lecam/v1/highlights/play?client_id=%s&event_type=0&token=%s&device_id=%s&channel_id=%s&mode=2&sig=%s";
        } else if (playbackType == CLXPlayerControllerInterface.PLAYBACK_TYPE.TYPE_FAST) {
            return "fastipcamera://%s/lecam/v1/highlights/play?client_id=%s&event_type=0&token=%s&device_id=%s&channel_id=%s&mode=0&sig=%s";
        } else if (playbackType == CLXPlayerControllerInterface.PLAYBACK_TYPE.TYPE_KEY) {
            return "fastipcamera://%s/lecam/v1/highlights/play?client_id=%s&event_type=0&token=%s&device_id=%s&channel_id=%s&mode=1&sig=%s";
        } else {
            return "ipcamera://%s/lecam/v6/section/download?client_id=%s&token=%s&device_id=%s&channel_id=%s&sig=%s";
        }
    }
}
