/*
 * Binds a wired camera through the shared IBinder. start() sends the short token, deviceId, qrKey,
 * user name and a locale string ending in checkId, then copies the bind result's fail flag,
 * message and extra data into the response. It needs init() to have run and a checkId from
 * prepare(). A missing binder gives code 4100 and a missing checkId gives 4116, both reported
 * synchronously on the caller's thread.
 */
package com.v3.smartlinkopt;

import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.model.BindWiredCameraInfoResult;
import com.v2.clsdk.common.utils.LocaleUtils;
import com.v3.smartlinkopt.model.CLXSmartLinkResponse;

public class CLXSmartLinkWr extends CLXSmartLinkOpt {

    private String qrKey;
    private String deviceId;

    public CLXSmartLinkWr(String userName, String bundleId, String timeZone,
                          String qrKey, String deviceId) {
        super(userName, bundleId, timeZone);

        this.qrKey = qrKey;
        this.deviceId = deviceId;
    }


    @Override
    public void start(final CLXSmartLinkCallback<CLXSmartLinkResponse> callback) {
        if (null != mBinder) {
            // With an empty checkId nothing is sent and the callback gets the 4116 reply, as in the
            // other flows.
            if (!TextUtils.isEmpty(checkId)) {
                String locale = LocaleUtils.getLocale(true) + checkId;
                mBinder.bindWiredCameraInfo(CloudManager.getInstance().getShortToken(),
                        deviceId, qrKey, userName, locale, new CLCallback<BindWiredCameraInfoResult>() {
                            @Override
                            public void onResponse(BindWiredCameraInfoResult bindWiredCameraInfoResult) {
                                if (null != callback) {
                                    CLXSmartLinkResponse response = new CLXSmartLinkResponse();
                                    // A null bind result is reported as -1, as in the other flows.
                                    response.setCode(-1);
                                    if (null != bindWiredCameraInfoResult) {
                                        // The fail flag becomes the code as is, so a flag of 0
                                        // yields code 0, the success value in the other flows.
                                        response.setCode(bindWiredCameraInfoResult.getFailflag());
                                        response.setMsg(bindWiredCameraInfoResult.getFailmsg());
                                        response.setData(bindWiredCameraInfoResult.getExtra());
                                    }
                                    callback.onResponse(response);
                                }
                            }
                        });
            } else {
                CLXSmartLinkResponse response = new CLXSmartLinkResponse();
                response.setCode(4116);
                response.setMsg("checkId is empty");
                if (null != callback) {
                    callback.onResponse(response);
                }
            }
        } else {
            // This branch is reached when init() was never called or was given a null binder.
            CLXSmartLinkResponse response = new CLXSmartLinkResponse();
            response.setCode(4100);
            response.setMsg("Device Api is null");
            if (null != callback) {
                callback.onResponse(response);
            }
        }
    }

}
