/*
 * Supplies the entry point for account requests, where createRequest returns an IAccount built by
 * CLInvocationHandler instead of an Account instance. Each call on that object is routed by method
 * signature to History, Option, Session or ThirdParty. The proxy takes only the interfaces Account
 * declares, so its calls never reach the method bodies here.
 */
package com.v2.clhttpclient.api.impl.account;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.CloudLoginResult;
import com.v2.clhttpclient.api.model.CloudRegisterResult;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.UserLoginLogResult;
import com.v2.clhttpclient.api.model.VipSetResult;
import com.v2.clhttpclient.api.protocol.account.IAccount;

public class Account implements IAccount {
    /**
     * Each call builds fresh request objects and re-points the handler's static map at them, so a
     * proxy returned earlier also dispatches to the newest objects. Only the class loader and
     * interfaces of Account are used.
     */
    public static IAccount createRequest(IDns dns, BaseConfiguration configuration) {
        return CLInvocationHandler.createInstance(Account.class, dns, configuration);
    }

    /**
     * Private, and nothing in the class calls it; the proxy is built from the class, not from an
     * instance.
     */
    private Account() {

    }

    @Override
    public <T extends CloudRegisterResult> void register(String user, String password, String verifyCode, int personTag, int countryCode, CLCallback<T> callback) {

    }

    @Override
    public <T extends CloudLoginResult> void login(String token, String tranToken, CLCallback<T> callback) {

    }

    @Override
    public <T extends CloudLoginResult> void loginWithFBT(String fbToken, String tranToken, CLCallback<T> callback) {

    }

    @Override
    public <T extends CloudRequestResult> void resetPasswordByMobile(String mobile, String newPwd, String verifyCode, int countryCode, CLCallback<T> callback) {

    }

    @Override
    public <T extends CloudRequestResult> void resetPasswordByEmail(String email, String newPwd, String verifyCode, CLCallback<T> callback) {

    }

    @Override
    public <T extends CloudRequestResult> void bindMobile(String mobile, String verifyCode, CLCallback<T> callback) {

    }

    @Override
    public <T extends VipSetResult> void vipSet(CLCallback<T> callback) {

    }

    @Override
    public <T extends CloudRequestResult> void deleteAccount(String user, String pwd, CLCallback<T> callback) {

    }

    @Override
    public <T extends UserLoginLogResult> void getLoginDetails(long pageSize, long pageNum, CLCallback<T> callback) {

    }

    @Override
    public <T extends UserLoginLogResult> void getDeviceLoginDetails(long pageSize, long pageNum, CLCallback<T> callback) {

    }

    @Override
    public <T extends EsdRequestResult> void forgotPwd(String userName, String locale, CLCallback<T> callback) {

    }

    @Override
    public <T extends EsdRequestResult> void changeEmail(String email, String pwd, CLCallback<T> callback) {

    }

    @Override
    public <T extends EsdRequestResult> void updatePwd(String userName, String newPwd, String oldPwd, String accessToken, int countryCode, CLCallback<T> callback) {

    }

    @Override
    public <T extends CloudLoginResult> void login(String account, String password, int loginType, int countryCode, CLCallback<T> callback) {

    }

    /**
     * Always false here; on the proxy, this signature is answered by whichever request object
     * registered it last.
     */
    @Override
    public boolean setAccountParams(String key, String value) {
        return false;
    }


    @Override
    public boolean setConfig(String key, String value) {
        // Passes the pair to the four request objects in turn and returns true only if each one
        // accepts it; see the handler's setConfig for where the chain stops.
        return CLInvocationHandler.setConfig(key, value);
    }
}
