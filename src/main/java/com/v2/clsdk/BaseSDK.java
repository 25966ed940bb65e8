/*
 * Keeps the product key and secret in static fields shared by all instances, forwards log settings
 * to CLLog, and copies configuration assets into the app files directory. initServerFiles copies
 * the CA certificate and the cloud.ini variant for the current server environment. The player and
 * relay setups copy plugin ini files, with their "LibDir" placeholder rewritten to the app's
 * native library directory. Existing targets are kept unless overwriting is requested, and copy
 * failures are logged instead of thrown.
 */
package com.v2.clsdk;

import android.content.Context;

import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.DirectoryUtils;
import com.v2.clsdk.dns.CLDNS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BaseSDK {

    private static final String TAG = "BASESDK";
    private static final String CLOUD_INI_PRO = "cloud_pro.ini";
    private static final String CLOUD_INI_STG = "cloud_stg.ini";
    private static final String CLOUD_INI_PRO_INT = "cloud_pro_int.ini";
    private static final String CLOUD_INI_STG_INT = "cloud_stg_int.ini";
    private static final String CLOUD_INI = "cloud.ini";

    static String sdkVersion = BuildConfig.VERSION_NAME;

    private static String pKey;
    private static String pSecret;

    /**
     * The key and secret are static, so each new instance replaces them for the whole process.
     */
    public BaseSDK(String key, String secret) {
        pKey = key;
        pSecret = secret;
    }

    public static String getProductKey() {
        return pKey;
    }

    public static String getProductSecret() {
        return pSecret;
    }

    public static void setProductKey(String key) {
        pKey = key;
    }

    public static void setProductSecret(String secret) {
        pSecret = secret;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static void enableDebugLog(boolean enable) {
        // true maps to level 255 and false to 0.
        int level = enable ? 255 : 0;
        setDebugLogLevel(level);
    }

    public static void setDebugLogLevel(int level) {
        CLLog.setLogLevel(level);
    }

    protected void initPlayerFiles(Context context, boolean isOverWrite) {
        copyFileFromAssetWithReplace(context, "mv3plugin.ini", "MV3Plugin.ini", isOverWrite);
    }

    protected void initFullrelayFiles(Context context, boolean isOverWrite) {
        copyFileFromAssetWithReplace(context, "arcplugin.ini", "ArcPlugin.ini", isOverWrite);
    }

    protected void initServerFiles(Context context, boolean isOverWrite, boolean test) {
        copyFileFromAsset(context, "ca.crt", "ca.crt", isOverWrite);

        // Each environment picks its own asset, but every one is written under the single name
        // cloud.ini; an unlisted environment falls back to the production file.
        switch (CLDNS.getServerEnv()) {
            case Pro:
                copyFileFromAsset(context, CLOUD_INI_PRO, CLOUD_INI, isOverWrite);
                break;
            case Stg:
                copyFileFromAsset(context, CLOUD_INI_STG, CLOUD_INI, isOverWrite);
                break;
            case ProInt:
                copyFileFromAsset(context, CLOUD_INI_PRO_INT, CLOUD_INI, isOverWrite);
                break;
            case StgInt:
                copyFileFromAsset(context, CLOUD_INI_STG_INT, CLOUD_INI, isOverWrite);
                break;
            default:
                copyFileFromAsset(context, CLOUD_INI_PRO, CLOUD_INI, isOverWrite);
                break;
        }

    }

    protected void copyFileFromAsset(Context context, String assetname, String targetname, boolean forceTo) {
        InputStream is = null;
        FileOutputStream os = null;
        // The asset is opened before the existence check, so a missing asset is logged as a
        // failure even when the target already exists; the finally block closes it on the early
        // return too.
        try {
            is = context.getAssets().open(assetname);
            File dir = new File(DirectoryUtils.getAppFilesDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File outFile = new File(DirectoryUtils.getAppFilesDir(), targetname);
            if (!forceTo && outFile.exists()) {
                return;
            }
            byte[] buff = new byte[1024];
            int len = 0;
            os = new FileOutputStream(outFile);
            // read returns -1 at end of stream, which ends the loop; each chunk is at most 1024
            // bytes.
            while ((len = is.read(buff)) > 0) {
                os.write(buff, 0, len);
            }
            is.close();
            os.flush();
        } catch (IOException e) {
            CLLog.info(TAG, e, "Copy asset file failed : " + assetname);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    CLLog.info(TAG, e, "close is failed");
                }
            }
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    CLLog.info(TAG, e, "close os failed");
                }
            }
        }
    }

    protected void copyFileFromAssetWithReplace(Context context, String assetname, String targetname,
                                                boolean forceTo) {
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = context.getAssets().open(assetname);
            File dir = new File(DirectoryUtils.getAppFilesDir());

            if (!dir.exists()) {
                dir.mkdirs();
            }

            File outFile = new File(dir, targetname);
            if (!forceTo && outFile.exists()) {
                return;
            }
            // Text copy: the asset is decoded as GB2312 and each line is re-encoded with the
            // platform default charset and ended with CRLF, so line endings are normalized in the
            // output.
            String dstReplace = context.getApplicationInfo().nativeLibraryDir;

            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "gb2312"));
            os = new FileOutputStream(outFile);
            String lineTxt = null;
            StringBuilder line = new StringBuilder();
            while ((lineTxt = reader.readLine()) != null) {
                // The builder is cleared for each line, so only one line is held at a time.
                line.delete(0, line.length());
                // replaceFirst treats "LibDir" as a regex and the directory as a replacement
                // string, so a '$' or backslash in the directory would be interpreted rather than
                // copied. Example: "Lib=LibDir/a.so" becomes "Lib=<dir>/a.so".
                line.append(lineTxt.replaceFirst("LibDir", dstReplace));
                line.trimToSize();
                line.append("\r\n");
                byte[] buff = line.toString().getBytes();
                os.write(buff, 0, buff.length);
            }
            is.close();
            os.flush();
            os.close();
        } catch (IOException e) {
            CLLog.info(TAG, e, "copyFileFromAssetWithReplace");
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    CLLog.info(TAG, e, "close is failed");
                }
            }
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    CLLog.info(TAG, e, "close os failed");
                }
            }
        }

    }

}
