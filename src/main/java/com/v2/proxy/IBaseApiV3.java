/*
 * Combines the configuration interface with every HTTP module interface into one type, so that a
 * single object, such as the proxy returned by initSDK, can expose all their methods; it declares
 * nothing of its own.
 */
package com.v2.proxy;

import com.v2.clhttpclient.api.interfaces.IBaseConfig;
import com.v2.clhttpclient.api.protocol.account.IAccount;
import com.v2.clhttpclient.api.protocol.common.ICommon;
import com.v2.clhttpclient.api.protocol.device.IDevice;
import com.v2.clhttpclient.api.protocol.fd.IFd;
import com.v2.clhttpclient.api.protocol.fr.IFr;
import com.v2.clhttpclient.api.protocol.notification.INotification;
import com.v2.clhttpclient.api.protocol.operation.IOperation;
import com.v2.clhttpclient.api.protocol.purchase.IPurchase;
import com.v2.clhttpclient.api.protocol.smb.ISmb;
import com.v2.settings.protocol.ISettings;

public interface IBaseApiV3 extends IBaseConfig, IAccount, ICommon, IDevice, IFr,
        INotification, IOperation, IPurchase, ISettings, ISmb, IFd {
}
