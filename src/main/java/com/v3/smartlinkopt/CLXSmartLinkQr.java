/*
 * Builds QR code content synchronously. start() uses the checkId from prepare() to build a
 * QRCodeInfo through createQrCodeInfo and returns its string array with code 0. It returns code
 * 4116 when there is no checkId.
 */
package com.v3.smartlinkopt;

import android.text.TextUtils;

import com.v2.clsdk.common.CLLog;
import com.v3.smartlinkopt.model.CLXSmartLinkResponse;
import com.v3.smartlinkopt.model.QRCodeInfo;

public class CLXSmartLinkQr extends CLXSmartLinkOpt {

    private final static String TAG = "CLXSmartLinkQr";

    private int mode;
    private String password, ssid, wifiPwd, qrKey;

    public CLXSmartLinkQr(String userName, String bundleId, String timeZone, String qrKey,
                          String password, String ssid, String wifiPwd, int mode) {
        super(userName, bundleId, timeZone);

        this.qrKey = qrKey;
        this.password = password;
        this.ssid = ssid;
        this.wifiPwd = wifiPwd;
        this.mode = mode;

    }


    @Override
    public void start(CLXSmartLinkCallback<CLXSmartLinkResponse> callback) {
        super.start(callback);

        CLXSmartLinkResponse response = new CLXSmartLinkResponse();
        // With a null callback nothing is built and the call has no effect.
        if (null != callback) {
            if (!TextUtils.isEmpty(checkId)) {
                QRCodeInfo qrCodeInfo = createQrCodeInfo(userName, password, ssid,
                        qrKey, wifiPwd, checkId, mode);
                qrCodeInfo.setEncryptAll(true);
                response.setCode(0);
                response.setMsg("Generate QrCodeInfo success");
                response.setQrCodeString(qrCodeInfo.toStringArray());
            } else {
                CLLog.e(TAG, "error: checkId is null");
                response.setCode(4116);
                response.setMsg("checkId is null");
            }
            callback.onResponse(response);
        }
    }
}
