/*
 * Builds a signed image download URL for one device file. On Stg and StgInt environments the first
 * "https" in the base URL becomes "http"; the current cloud token is then signed and placed in the
 * query along with the file id.
 */
package com.v2.clhttpclient.api.model.util;

import com.v2.clhttpclient.CloudManager;
import com.v2.clsdk.common.utils.MD5Utils;
import com.v2.clsdk.dns.CLDNS;

public class FormatUtil {

  public static String getDownloadPhotoUrl(String key, String secret, String deviceId,String url,String fileId) {
    String urlPrefix = url;

    if (CLDNS.getServerEnv() == CLDNS.ServerEnv.Stg || CLDNS.getServerEnv() == CLDNS.ServerEnv.StgInt) {
      urlPrefix = urlPrefix.replaceFirst("https", "http");
    }

    String token = CloudManager.getInstance().getToken();
    // Only client_id, device_id and token go into the signed string; file_id is appended unsigned.
    String signature = MD5Utils.md5(
            secret + "&" + String.format("client_id=%s&device_id=%s&token=%s", key, deviceId, token));
    String downloadImgUrl = String.format("%s/core/v1/image/download?client_id=%s&device_id=%s&token=%s&sig=%s&file_id=%s",
            urlPrefix, key, deviceId, CloudManager.getInstance().getToken(), signature, fileId);

    return downloadImgUrl;
  }

}
