/*
 * Stand-in for the logging natives of the camera SDK's libOpenSDK (not part of the project) behind
 * com.open.common.log.Logger: a Robolectric shadow that writes each line to the Android log under
 * the tag given. Levels and log files are the library's own and are not kept.
 */
package standin.open;

import android.util.Log;

import com.open.common.log.Logger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Logger.class, isInAndroidSdk = false)
public class ShadowLogger {
    @Implementation
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    @Implementation
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    @Implementation
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    @Implementation
    public static void e(String tag, String msg) { Log.e(tag, msg); }
    @Implementation
    public static void f(String tag, String msg) { Log.wtf(tag, msg); }
    @Implementation
    public static String getLogID() { return ""; }
}
