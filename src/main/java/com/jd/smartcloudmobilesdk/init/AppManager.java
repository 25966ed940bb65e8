/*
 * Holds the app-wide identity used for SDK requests in one shared instance. Callers set the app
 * key, channel, access token and user fields directly. The package name, app name, version, APK
 * digest, signing fingerprint and device uuid are computed on first request and kept in static
 * AppInfoCache fields. Most getters return an empty string instead of null, and a lookup that
 * failed is tried again on the next call. The app key feeds the auth hashes and the store keys of
 * the validated flag, so setAppKey must run before those are used, as JDSmartSDK.init does.
 */
package com.jd.smartcloudmobilesdk.init;

import internal.sdk.core.base.CacheStore;
import internal.sdk.core.util.AppInfoCache;
import internal.sdk.core.util.HashUtil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.utils.JLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

public class AppManager {

    public String userTgt;
    public String userPin;
    public String userName;
    public String accessToken;
    public String appKey;
    public String channel;
    public boolean validated;

    /**
     * The nested holder builds the instance only when getInstance first touches it, and class
     * initialization makes that happen once.
     */
    public static class InstanceHolder {
        public static final AppManager instance = new AppManager();
    }

    public static AppManager getInstance() {
        return InstanceHolder.instance;
    }

    public String getAccessToken() {
        return this.accessToken == null ? "" : this.accessToken;
    }

    public String getAppDigest() {
        if (!TextUtils.isEmpty(AppInfoCache.digest)) {
            return AppInfoCache.digest;
        }
        // With no context, as before init or after release, nothing is computed and an empty
        // string is returned unless a digest is already cached.
        Context context = JDSmartSDK.getInstance().getContext();
        if (null != context) {
            String apkFilePath = context.getPackageResourcePath();
            File file = new File(apkFilePath);
            FileInputStream in = null;
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                in = new FileInputStream(file);
                FileChannel ch = in.getChannel();
                // The whole installed APK is mapped read-only and fed to SHA-256 in a single
                // update.
                MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
                digest.update(byteBuffer);
                in.close();
                ch.close();
                // BigInteger turns the digest into upper-case hex but drops leading zeros, so a
                // digest that starts with a zero byte gives fewer than 64 characters.
                AppInfoCache.digest = new BigInteger(1, digest.digest()).toString(16).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the cache is cleared, so this call returns an empty string and the
                // next call tries again.
                AppInfoCache.digest = null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return AppInfoCache.digest == null ? "" : AppInfoCache.digest;
    }

    public String getAppKey() {
        return this.appKey == null ? "" : this.appKey;
    }

    public String getAppName() {
        if (!TextUtils.isEmpty(AppInfoCache.appName)) {
            return AppInfoCache.appName;
        }
        Context context = JDSmartSDK.getInstance().getContext();
        PackageInfo pkgInfo = AppInfoCache.getPackageInfo(PackageManager.GET_CONFIGURATIONS);
        if (null != context && null != pkgInfo) {
            // The label is looked up through its resource id, so the name reflects the resources
            // at the first call and is then kept.
            AppInfoCache.appName = context.getResources().getString(pkgInfo.applicationInfo.labelRes);
        }
        return AppInfoCache.appName == null ? "" : AppInfoCache.appName;
    }

    public String getAppSignature() {
        if (!TextUtils.isEmpty(AppInfoCache.signature)) {
            return AppInfoCache.signature;
        }
        try {
            PackageInfo pkgInfo = AppInfoCache.getPackageInfo(PackageManager.GET_SIGNATURES);
            if (null != pkgInfo) {

                Signature[] signature = pkgInfo.signatures;
                // Only the first signer is used: its certificate is parsed as X.509, and SHA-1 is
                // taken over the encoded form.
                byte[] signrawData = signature[0].toByteArray();
                InputStream certStream = new ByteArrayInputStream(signrawData);
                CertificateFactory certFactory = CertificateFactory.getInstance("X509");
                X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(certStream);
                MessageDigest md = MessageDigest.getInstance("SHA1");
                byte[] digest = md.digest(x509Cert.getEncoded());
                String md5 = "";
                if (digest != null) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < digest.length; i++) {
                        // Each byte becomes two hex digits, high nibble first, so 0x0A gives 0A
                        // and the 20-byte SHA-1 gives 40 characters.
                        builder.append("0123456789ABCDEF".charAt((digest[i] & 0xFF) >> 4));
                        builder.append("0123456789ABCDEF".charAt(digest[i] & 0x0F));
                    }
                    md5 = builder.toString().trim().toUpperCase(Locale.US);
                }
                AppInfoCache.signature = md5;
            }
        } catch (Exception e) {
            // A failure leaves the cache unset, so an empty result is retried on the next call.
            e.printStackTrace();
        }
        return AppInfoCache.signature == null ? "" : AppInfoCache.signature;
    }

    public String getAuthIdentity(String serverTime) {
        // The server time appears on both sides of the app key: for package p, time t and key k
        // the hash input is p+t+k+t, and the result is upper-cased.
        String md5 = HashUtil.hash(new StringBuilder().append(getPackageName()).append(serverTime).append(this.getAppKey()).append(serverTime).toString());
        return md5.toUpperCase();
    }

    public String getAuthSignature(String serverTime) {
        String signature = this.getAppSignature();
        // Same pattern, with the certificate fingerprint in place of the package name.
        String md5 = HashUtil.hash(new StringBuilder().append(signature).append(serverTime).append(this.getAppKey()).append(serverTime).toString());
        return md5.toUpperCase();
    }

    public String getChannel() {
        // Falls back to jd when no channel was set.
        return this.channel == null ? "jd" : this.channel;
    }

    public String getDeviceUUID() {
        if (!TextUtils.isEmpty(AppInfoCache.deviceUuid)) {
            return AppInfoCache.deviceUuid;
        }
        AppInfoCache.deviceUuid = AppInfoCache.generateDeviceUuid();
        return AppInfoCache.deviceUuid == null ? "" : AppInfoCache.deviceUuid;
    }

    public String getPackageName() {
        if (!TextUtils.isEmpty(AppInfoCache.packageName)) {
            return AppInfoCache.packageName;
        }
        Context context = JDSmartSDK.getInstance().getContext();
        if (null != context) {
            AppInfoCache.packageName = context.getPackageName();
        }
        return AppInfoCache.packageName == null ? "" : AppInfoCache.packageName;
    }

    public String getUserName() {
        return this.userName == null ? "" : this.userName;
    }

    public String getUserPin() {
        return this.userPin == null ? "" : this.userPin;
    }

    public String getUserTgt() {
        return this.userTgt == null ? "" : this.userTgt;
    }

    public int getVersionCode() {
        // -1 marks a version code not yet read. If the package info can't be fetched, the value
        // stays -1 and is read again on the next call.
        if (-1 != AppInfoCache.versionCode) {
            return AppInfoCache.versionCode;
        }
        PackageInfo pkgInfo = AppInfoCache.getPackageInfo(PackageManager.GET_CONFIGURATIONS);
        if (null != pkgInfo) {
            AppInfoCache.versionCode = pkgInfo.versionCode;
        }
        return AppInfoCache.versionCode;
    }

    public String getVersionName() {
        if (!TextUtils.isEmpty(AppInfoCache.versionName)) {
            return AppInfoCache.versionName;
        }
        PackageInfo pkgInfo = AppInfoCache.getPackageInfo(PackageManager.GET_CONFIGURATIONS);
        if (null != pkgInfo) {
            AppInfoCache.versionName = pkgInfo.versionName;
        }
        return AppInfoCache.versionName == null ? "" : AppInfoCache.versionName;
    }

    public boolean isValidated() {
        // The store is read only while the in-memory flag is false. It is keyed by hashes built
        // from the app key, so each app key has its own stored flag, and false is the default.
        if (!this.validated) {
            Context context = JDSmartSDK.getInstance().getContext();
            this.validated = (boolean) CacheStore.get(context,
                    HashUtil.hash(this.getAppKey() + "validated"),
                    HashUtil.hash("validated"),
                    false);
        }
        return this.validated;
    }

    public void setAccessToken(String token) {
        accessToken = token;
        // Only a fixed message is logged, never the token itself.
        JLog.o("setAccessToken accessToken ");
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
        JLog.o("setAppKey appKey ");

    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPin(String userPin) {
        this.userPin = userPin;
    }

    public void setUserTgt(String userTgt) {
        this.userTgt = userTgt;
    }

    public void setValidated(boolean validated) {
        // Memory and the persistent store are updated together so isValidated keeps the value
        // across runs. The store key comes from the current app key, so setAppKey must be called
        // first.
        this.validated = validated;

        Context context = JDSmartSDK.getInstance().getContext();

        CacheStore.put(context,
                HashUtil.hash(this.getAppKey() + "validated"),
                HashUtil.hash("validated"),
                validated);
    }

}
