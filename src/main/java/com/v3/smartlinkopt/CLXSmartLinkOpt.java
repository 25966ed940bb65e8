/*
 * Base of the pairing flows. The static init() stores one IBinder and one IHemuApi shared by every
 * instance; prepare() fetches a checkId into this instance; each subclass's start() reads that
 * checkId. The needed order is init, then prepare, then start once prepare's callback has reported
 * code 0. When the stored login code is 11615, prepare first logs on through the Hemu API with
 * passId and andIdToken, and fetches the checkId only if that logon returns 0. createQrCodeInfo
 * builds the payload used by the QR flow.
 */
package com.v3.smartlinkopt;

import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.model.CloudLoginResult;
import com.v2.clhttpclient.api.model.GetCheckIdResultInfo;
import com.v2.clhttpclient.api.protocol.device.IBinder;
import com.v2.clhttpclient.api.protocol.hemu.IHemuApi;
import com.v2.clsdk.common.utils.LocaleUtils;
import com.v3.smartlinkopt.model.CLXSmartLinkResponse;
import com.v3.smartlinkopt.model.QRCodeInfo;

public abstract class CLXSmartLinkOpt {

    protected String userName;
    protected String bundleId;
    protected String timeZone;
    protected String checkId;
    protected String passId;
    protected String andIdToken;
    protected String appId;
    /**
     * These are static, so one init() call sets them for all instances and subclasses, and a later
     * call replaces them for all.
     */
    protected static IBinder mBinder;
    protected static IHemuApi mhemuApi;

    public static void init(IBinder iBinder, IHemuApi hemuApi) {
        mBinder = iBinder;
        mhemuApi = hemuApi;
    }

    public CLXSmartLinkOpt(String userName, String bundleId, String timeZone) {
        this.userName = userName;
        this.bundleId = bundleId;
        this.timeZone = timeZone;
        this.checkId = "";
    }

    /**
     * If init() has not supplied a binder, prepare returns without ever calling the callback.
     */
    public void prepare(final CLXSmartLinkCallback<CLXSmartLinkResponse> callback) {
        if (null != mBinder) {
            if (CloudManager.getInstance().mLoginAndPassportResult.getCode() == 11615 &&
                    null != mhemuApi) {
                // passId and andIdToken are passed as stored, so they are null unless
                // setPassIdAndToken ran first.
                mhemuApi.andIdLogOnByHemuV1(andIdToken, passId, new CLCallback<CloudLoginResult>() {
                    @Override
                    public void onResponse(CloudLoginResult cloudLoginResult) {
                        if (null != cloudLoginResult && cloudLoginResult.getCode() == 0) {
                            getCheckId(callback);
                        } else {
                            if (null != callback) {
                                CLXSmartLinkResponse response = new CLXSmartLinkResponse();
                                // A null logon result is reported as -1. Otherwise the logon's own
                                // non-zero code is passed on.
                                response.setCode(null == cloudLoginResult ? -1 :
                                        cloudLoginResult.getCode());
                                callback.onResponse(response);
                            }
                        }
                    }
                });
            } else {
                getCheckId(callback);
            }
        }
    }

    /**
     * Both start and stop do nothing here. Each subclass overrides start, and none of those shown
     * overrides stop.
     */
    public void start(final CLXSmartLinkCallback<CLXSmartLinkResponse> callback) {
    }

    public void stop() {
    }

    public void setPassIdAndToken(String passId, String andIdToken) {
        this.passId = passId;
        this.andIdToken = andIdToken;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The mode number is matched against each SecurityType value. If none matches, setSecurityType
     * is never called and the Visible type given to the constructor stays. For example, a mode
     * equal to some type's getValue() selects that type.
     */
    protected QRCodeInfo createQrCodeInfo(String userName, String userPsw,
                                          String ssid, String qrKey, String wifiPassWd, String checkId, int mode) {
        QRCodeInfo qrCodeInfo = new QRCodeInfo(qrKey, ssid, wifiPassWd,
                QRCodeInfo.SecurityType.Visible, appId);
        String shortToken = CloudManager.getInstance().getShortToken();
        qrCodeInfo.setEncryptAll(true);
        qrCodeInfo.setUserName(userName);
        QRCodeInfo.SecurityType[] array = QRCodeInfo.SecurityType.values();
        for (QRCodeInfo.SecurityType type : array) {
            if (type.getValue() == mode) {
                qrCodeInfo.setSecurityType(type);
                break;
            }
        }
        // The cloud short token takes precedence: the userPsw argument is used only when the token
        // is null or empty.
        if (!TextUtils.isEmpty(shortToken)){
            qrCodeInfo.setUserPassword(shortToken);
        } else {
            qrCodeInfo.setUserPassword(userPsw);
        }
        qrCodeInfo.setLocale(LocaleUtils.getLocale(true) + checkId);
        return qrCodeInfo;
    }

    private void getCheckId(final CLXSmartLinkCallback<CLXSmartLinkResponse> callback) {
        // checkId is stored whether or not a callback is given, so start() can use it later.
        mBinder.getCheckId(userName, bundleId, timeZone, new CLCallback<GetCheckIdResultInfo>() {
            @Override
            public void onResponse(GetCheckIdResultInfo getCheckIdResultInfo) {
                // On failure checkId keeps its previous value, which is "" before any success.
                if (null != getCheckIdResultInfo && getCheckIdResultInfo.getFailflag() == 0) {
                    checkId = getCheckIdResultInfo.getData().getCheckId();
                }
                if (null != callback) {
                    CLXSmartLinkResponse response = new CLXSmartLinkResponse();
                    // The -1 default stands for a null result. A non-null result overwrites it
                    // with 0 or with its fail flag.
                    response.setCode(-1);
                    if (null != getCheckIdResultInfo) {
                        if (getCheckIdResultInfo.getFailflag() == 0) {
                            response.setCode(0);
                            response.setData(getCheckIdResultInfo.getData().getCheckId());
                        } else {
                            response.setCode(getCheckIdResultInfo.getFailflag());
                            response.setMsg(getCheckIdResultInfo.getFailmsg());
                        }
                    }
                    callback.onResponse(response);
                }
            }
        });
    }

}
