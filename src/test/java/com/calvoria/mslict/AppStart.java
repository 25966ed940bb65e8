/*
 * Drives the app under Robolectric from a calls file: start builds the launcher activity, then
 * feeds each line to run, whose first word picks what the engine, the user or the phone does next,
 * and prints what comes back. The activities list holds every activity built, the launcher at
 * index 0 and later ones appended; lastUrl keeps the newest web address a call returned. Each
 * action ends by settling, which runs the main looper and waits for the GL thread, so work a line
 * set off is done before the next line. An error in one line is printed and the run goes on.
 */
package com.calvoria.mslict;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvoria.mslict.update.UpdateManager;
import com.airbnb.lottie.LottieAnimationView;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.zenvanor.bridge.ZenvaNor;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import phone.ShadowHardwareMediaCodec;

import java.io.File;
import java.io.InputStream;
import standin.android.MediaStoreProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric creates the Application from the manifest and launches the launcher
 * activity; then this plays the engine and the system, one line of the calls file (-Dcalls=FILE)
 * at a time, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Read from the callWaitMs property, 10 s by default; it bounds how long a call line waits for
     * its answer and how long onGLThread waits.
     */
    static final long WAIT_MS = Long.getLong("callWaitMs", 10000);
    /**
     * Never shrinks, so finished activities stay listed. Lines that name no activity use index 0
     * (view, click, answer, picked) or the newest (tap, frame, page, js).
     */
    final List<Activity> activities = new ArrayList<>();
    /**
     * Set by a call line from any returned string starting with http; the browse line opens it.
     */
    String lastUrl;

    @Test
    public void start() throws Exception {
        String file = System.getProperty("calls");
        if (file == null || file.isEmpty()) throw new IllegalArgumentException("give the calls file: -Dcalls=FILE");
        // Device behaviour is set and the media provider registered before the launcher activity
        // is built, so its start-up already sees them; settle then lets its first posted work run.
        devices();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        activities.add(Robolectric.buildActivity(mslict.class).setup().get());
        settle(200);
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped; every other line is echoed with a
            // leading > before it runs.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                run(line);
                // Activities the line asked for are built right after it, so the next line can
                // reach them.
                startActivities();
            } catch (Throwable e) {
                // Any Throwable, assertion errors included, is printed and the next line still
                // runs.
                System.out.println("error: " + e);
            }
        }
    }

    void run(String line) throws Exception {
        // Splits off the first word at the first run of whitespace; a bare word gets an empty
        // rest.
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "call": {
                // call <a> <b> <sn> [JSON args]: at most four parts, so a JSON array with spaces
                // stays whole; missing args mean an empty array.
                String[] p = rest.split("\\s+", 4);
                int sn = Integer.parseInt(p[2]);
                Object[] args = (Object[]) fromJson(new JSONArray(p.length > 3 ? p[3] : "[]"));
                // Answers are searched only from this index on, so an older answer that carried
                // the same sn cannot end the wait.
                int before = ShadowJNIStub.calls.size();
                Object[] ret = ZenvaNor.callFunction(p[0], p[1], sn, args);
                System.out.println(ShadowJNIStub.format(ret));
                // Every returned string that starts with http overwrites lastUrl, so the last one
                // in the array wins.
                for (Object o : ret) if (o instanceof String && ((String) o).startsWith("http")) lastUrl = (String) o;
                // sn -1 expects no answer and only runs the loopers for 300 ms; any other sn waits
                // up to WAIT_MS for its answer. A new activity also ends the wait, and
                // startActivities in the condition has already built it.
                long end = System.currentTimeMillis() + (sn == -1 ? 300 : WAIT_MS);
                while (System.currentTimeMillis() < end && !(sn != -1 && answered(sn, before)) && !startActivities()) settle(20);
                break;
            }
            case "static": {
                // static <class> <method> [JSON args], run on the GL thread as the engine would
                // call it; the returned value is printed.
                String[] p = rest.split("\\s+", 3);
                Object[] args = (Object[]) fromJson(new JSONArray(p.length > 2 ? p[2] : "[]"));
                Class<?> cls = Class.forName(p[0]);
                System.out.println(ShadowJNIStub.format(onGLThread(() -> invokeStatic(cls, p[1], args))));
                settle(300);
                break;
            }
            case "activity":
            case "service":
            case "broadcast": {
                // <name> [JSON extras]: the name is the action of a broadcast, or the class of an
                // activity or service. A built activity joins the list; a service is created,
                // given one start command and not kept.
                String[] p = rest.split("\\s+", 2);
                Intent intent = new Intent();
                putExtras(intent, new JSONObject(p.length > 1 ? p[1] : "{}"));
                Application app = RuntimeEnvironment.getApplication();
                if (w[0].equals("broadcast")) {
                    intent.setAction(p[0]);
                    app.sendBroadcast(intent);
                } else if (w[0].equals("activity")) {
                    Class<? extends Activity> c = Class.forName(p[0]).asSubclass(Activity.class);
                    intent.setClass(app, c);
                    activities.add(Robolectric.buildActivity(c, intent).setup().get());
                } else {
                    Class<? extends android.app.Service> c = Class.forName(p[0]).asSubclass(android.app.Service.class);
                    intent.setClass(app, c);
                    Robolectric.buildService(c, intent).create().startCommand(0, 1);
                }
                settle(300);
                break;
            }
            case "brand":
                // The rest of the line becomes both the brand and the manufacturer.
                ReflectionHelpers.setStaticField(Build.class, "BRAND", rest);
                ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", rest);
                break;
            case "installed": {
                // The registered package carries only its name.
                PackageInfo info = new PackageInfo();
                info.packageName = rest;
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
                break;
            }
            case "grant":
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(rest);
                // the user's "install unknown apps" switch in the system settings
                if (rest.equals("android.permission.REQUEST_INSTALL_PACKAGES")) {
                    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
                }
                break;
            case "deny":
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(rest);
                break;
            case "location": {
                // the phone's next fix, a minute after the one before
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
                // location <latitude> <longitude>: a GPS fix with 10 m accuracy, stamped with the
                // real wall clock and Robolectric's elapsed clock.
                String[] p = rest.split("\\s+");
                Location l = new Location(LocationManager.GPS_PROVIDER);
                l.setLatitude(Double.parseDouble(p[0]));
                l.setLongitude(Double.parseDouble(p[1]));
                l.setAccuracy(10);
                l.setTime(System.currentTimeMillis());
                l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                Application app = RuntimeEnvironment.getApplication();
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
                settle(300);
                break;
            }
            case "tap": {
                View v = null;
                // The text is looked for first in the latest dialog, when it is showing, then in
                // the activities from newest to oldest; the first shown match is clicked.
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing()) v = find(d.getWindow().getDecorView(), rest);
                for (int i = activities.size() - 1; v == null && i >= 0; i--) v = find(activities.get(i).getWindow().getDecorView(), rest);
                if (v == null) throw new IllegalStateException("no view with text " + rest);
                v.performClick();
                settle(300);
                break;
            }
            case "download": {
                // an APK download asked for earlier by the app's UpdateManager.update(url) (it has no caller
                // in the tree); then the system's DownloadManager fetches it and reports it done
                Application app = RuntimeEnvironment.getApplication();
                UpdateManager.getInstance(app).update(rest);
                ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
                // Request ids 0 to 100 are tried; absent ones and those already marked successful
                // are skipped, so a second download line fetches only the new request.
                for (long id = 0; id <= 100; id++) {
                    DownloadManager.Request r = dm.getRequest(id);
                    if (r == null || shadowOf(r).getStatus() == DownloadManager.STATUS_SUCCESSFUL) continue;
                    // The file is fetched over the real network and copied to the request's
                    // destination; a failed fetch throws out of the loop, and later ids are not
                    // tried.
                    try (InputStream in = new URL(shadowOf(r).getUri().toString()).openStream()) {
                        File f = new File(shadowOf(r).getDestination().getPath());
                        f.getParentFile().mkdirs();
                        Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        shadowOf(r).setTotalSize(f.length());
                        shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL);
                    }
                    System.out.println("download " + id + " done");
                    // The completion broadcast carries the id, as the system's would.
                    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                }
                settle(300);
                break;
            }
            case "codec": {
                // the phone lists a hardware decoder: codec <mime> <name> <max instances>
                String[] p = rest.split("\\s+");
                ShadowHardwareMediaCodec.addHardwareDecoder(p[0], p[1], Integer.parseInt(p[2]));
                break;
            }
            case "browse": {
                // the person opens the last web address a call answered; prints where the page sends them
                HttpURLConnection c = (HttpURLConnection) new URL(lastUrl).openConnection();
                // Redirects are not followed, so the printed Location is where the page sends the
                // person; an answer without one prints null.
                c.setInstanceFollowRedirects(false);
                System.out.println("browser <- " + c.getResponseCode() + " " + c.getHeaderField("Location"));
                c.disconnect();
                break;
            }
            case "view": {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17)); // a frame: the layout
                // Looked up by tag in the launcher activity; a missing tag prints view: none.
                System.out.println(describe(activities.get(0).getWindow().getDecorView().findViewWithTag(rest)));
                break;
            }
            case "click": {
                // By tag in the launcher activity only; a missing tag throws, ending this line.
                View v = activities.get(0).getWindow().getDecorView().findViewWithTag(rest);
                if (v == null) throw new IllegalStateException("no view with tag " + rest);
                v.performClick();
                settle(300);
                break;
            }
            // Any text other than hold frees the frames.
            case "frames":
                // hold: a frame comes only as the clock moves (17 ms at each "view"); free: Robolectric's
                // default, where each looper turn moves the clock on, so an animation runs to its end at once
                ShadowChoreographer.setPaused(rest.equals("hold"));
                break;
            case "wait": {
                // Android's clock moves along with the real one meanwhile
                long end = System.currentTimeMillis() + Long.parseLong(rest);
                // Each turn moves the main looper's clock 20 ms and then settles for at least 20
                // ms of real time, until the given real milliseconds have passed.
                while (System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    settle(20);
                }
                break;
            }
            case "screen":
                // what the person sees: each activity the run holds, top last, with its shown texts
                for (Activity a : activities) {
                    List<String> texts = new ArrayList<>();
                    texts(a.getWindow().getDecorView(), texts);
                    // A finishing activity is still listed, marked (finishing); texts gives its
                    // shown non-empty texts in layout order.
                    System.out.println("screen " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : "") + ": " + String.join(" | ", texts));
                }
                break;
            case "clock": // time passes on the phone: its clock moves on by ms, and what falls due runs
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(rest)));
                settle(100);
                break;
            case "answer": { // the user answers the system's permission prompt as grant/deny set them
                // The launcher activity's last permission request is answered with each
                // permission's current state, as grant and deny lines set it.
                Activity a = activities.get(0);
                org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
                int[] res = new int[r.requestedPermissions.length];
                for (int i = 0; i < res.length; i++) res[i] = a.checkSelfPermission(r.requestedPermissions[i]);
                // Other intents started for a result are skipped until the permission dialog's own
                // intent turns up.
                org.robolectric.shadows.ShadowActivity.IntentForResult f = shadowOf(a).getNextStartedActivityForResult();
                while (f != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(f.intent.getAction())) f = shadowOf(a).getNextStartedActivityForResult();
                // The result carries the requested names and their granted or denied codes, as the
                // system's permission dialog returns them.
                shadowOf(a).receiveResult(f.intent, Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", res));
                settle(300);
                break;
            }
            case "services": { // Android starts the services that the app asked for
                Intent i;
                // Drains every service start the app asked for, including those started while this
                // loop runs; each is created and given one start command.
                while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                    Class<? extends android.app.Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class);
                    System.out.println("service " + c.getName() + " " + i.getExtras());
                    Robolectric.buildService(c, i).create().startCommand(0, 1);
                }
                settle(500);
                break;
            }
            case "picked": { // the user picks file <rest> in the picker that the launcher activity opened
                org.robolectric.shadows.ShadowActivity sa = shadowOf(activities.get(0));
                // The launcher activity's next intent started for a result is answered with a
                // content address to the file, served by PickedFiles, which is registered each
                // time.
                org.robolectric.shadows.ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
                Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
                sa.receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(PickedFiles.uri(new java.io.File(rest))));
                settle(300);
                break;
            }
            case "fingerprint": // the user touches the sensor: a known finger (ok), an unknown one (wrong), or cancels
                // Any word other than ok or wrong cancels.
                if (rest.equals("ok")) org.robolectric.shadows.ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
                else if (rest.equals("wrong")) org.robolectric.shadows.ShadowBiometricPrompt.failCurrentSessionOnce();
                else org.robolectric.shadows.ShadowBiometricPrompt.cancelCurrentSession();
                settle(300);
                break;
            case "biometric": // the phone has an enrolled fingerprint (on) or none (off)
                ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(rest.equals("on"));
                break;
            case "bluetooth": // the phone's Bluetooth is switched on or off
                shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(rest.equals("on"));
                break;
            case "ble": { // a Bluetooth LE device <name> <address> advertises near the phone
                String[] p = rest.split("\\s+");
                // ble <name> <address> [<serial> <product>]: the device exists only as this scan
                // result, with signal strength -50 dBm and no advertised data.
                android.bluetooth.BluetoothDevice d = org.robolectric.shadows.ShadowBluetoothDevice.newInstance(p[1]);
                shadowOf(d).setName(p[0]);
                android.bluetooth.le.BluetoothLeScanner scanner = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(d, null, -50, 0);
                System.out.println("scans running: " + shadowOf(scanner).getScanCallbacks().size());
                // The callbacks are copied first, so a callback that stops its scan does not
                // change the list being walked.
                for (android.bluetooth.le.ScanCallback cb : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                    cb.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
                settle(300);
                // After settling, counts the connections the app opened to that address.
                java.util.List<android.bluetooth.BluetoothGatt> gatts = shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(p[1])).getBluetoothGatts();
                System.out.println("gatt connections to " + p[1] + ": " + gatts.size());
                // with a serial and a product id: a camera that takes its Wi-Fi set-up over the connection
                if (p.length > 3 && !gatts.isEmpty()) new standin.lorreno.BleCamera(gatts.get(0), p[1], p[2], p[3]);
                settle(300);
                break;
            }
            case "frame": // the camera's next preview frame shows the picture in file <rest>
                cameraFrame(rest);
                settle(500);
                break;
            case "home": // the user leaves the app for the home screen: its activities stop
                for (Activity a : activities) {
                    // Finishing and destroyed activities are skipped; the rest are paused and
                    // stopped but not destroyed, so later lines still reach them.
                    if (a.isFinishing() || a.isDestroyed()) continue;
                    androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
                    androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
                }
                settle(100);
                break;
            case "notifications": { // the phone's notification shade
                android.app.NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
                StringBuilder ch = new StringBuilder("channels:");
                // Channel ids first, then one line per shown notification with the component its
                // content intent would open, or null.
                for (android.app.NotificationChannel c : nm.getNotificationChannels()) ch.append(' ').append(c.getId());
                System.out.println(ch);
                for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications()) {
                    android.app.Notification no = n.getNotification();
                    Intent opens = no.contentIntent == null ? null : shadowOf(no.contentIntent).getSavedIntent();
                    System.out.println("notification " + n.getId() + " channel=" + no.getChannelId()
                            + " title=" + no.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                            + " text=" + no.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)
                            + " opens=" + (opens == null ? null : opens.getComponent()));
                }
                break;
            }
            case "tap-notification": { // the user taps the shown notification with id <rest>; the phone clears it
                android.app.NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
                for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications()) {
                    // Every shown notification whose id matches has its content intent sent, and
                    // only an auto-cancel one is then removed; no match does nothing.
                    if (n.getId() != Integer.parseInt(rest)) continue;
                    n.getNotification().contentIntent.send();
                    if ((n.getNotification().flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(n.getId());
                }
                settle(300);
                break;
            }
            case "smtp": { // a mail server on this machine; the app's mail settings point at it
                // An empty rest falls back to a built-in local mail address.
                new com.calvoria.mslict.email.SmtpStandIn().useForApp(rest.isEmpty() ? "dev@localhost" : rest);
                break;
            }
            case "server": {
                // a stand-in server (class, then its argument) that points the code at itself
                String[] p = rest.split("\\s+", 2);
                // The class needs a public constructor taking one String; the instance is not
                // kept.
                Class.forName(p[0]).getConstructor(String.class).newInstance(p.length > 1 ? p[1] : "");
                break;
            }
            case "downstream": {
                // a message the cloud pushes on the IoT SDK's channel: topic, then the JSON text
                String[] p = rest.split("\\s+", 2);
                // A missing text is delivered as an empty string.
                MobileChannel.getInstance().deliver(p[0], p.length > 1 ? p[1] : "");
                settle(300);
                break;
            }
            case "page": {
                // the web page on top: "page" prints its address (the browser enters it in its history),
                // "page URL" follows a link or redirect to URL
                WebView web = topWebView();
                if (rest.isEmpty()) {
                    String url = shadowOf(web).getLastLoadedUrl();
                    WebHistoryItem now = web.copyBackForwardList().getCurrentItem();
                    // The address joins the history only when it differs from the current entry,
                    // so repeating page adds no duplicate.
                    if (url != null && (now == null || !url.equals(now.getUrl()))) shadowOf(web).pushEntryToHistory(url);
                    System.out.println("page: " + url);
                    break;
                }
                // The page's WebViewClient gets the address first; when it takes it, as
                // AuthorizeWebViewClient does with the redirect address, nothing loads.
                if (web.getWebViewClient() == null || !web.getWebViewClient().shouldOverrideUrlLoading(web, rest)) {
                    web.loadUrl(rest);
                    shadowOf(web).pushEntryToHistory(rest);
                }
                settle(300);
                break;
            }
            case "js": {
                // the page's script calls an object the app gave it: js <name>.<method> <JSON array of args>
                String[] p = rest.split("\\s+", 2);
                // js <name>.<method> [JSON args]: every public method of the object the page was
                // given under that name with that many arguments is called, with numbers left as
                // Double.
                String[] nm = p[0].split("\\.", 2);
                WebView web = topWebView();
                String before = shadowOf(web).getLastEvaluatedJavascript();
                Object target = shadowOf(web).getJavascriptInterface(nm[0]);
                Object[] args = (Object[]) fromJson(new JSONArray(p.length > 1 ? p[1] : "[]"));
                for (Method m : target.getClass().getMethods()) {
                    if (m.getName().equals(nm[1]) && m.getParameterCount() == args.length) m.invoke(target, args);
                }
                // Waits up to 2 s for the page to be handed new script, and prints it only when it
                // changed.
                long end = System.currentTimeMillis() + 2000;
                while (System.currentTimeMillis() < end && Objects.equals(before, shadowOf(web).getLastEvaluatedJavascript())) settle(20);
                if (!Objects.equals(before, shadowOf(web).getLastEvaluatedJavascript())) System.out.println("page <- " + shadowOf(web).getLastEvaluatedJavascript());
                break;
            }
            default:
                // An unknown first word throws, and start prints it as an error.
                throw new IllegalArgumentException("unknown line: " + line);
        }
    }

    /** Stand-in for the system's documents provider behind a picker: content://picked.files/<path of a file here>. */
    public static class PickedFiles extends android.content.ContentProvider {
        static final String AUTHORITY = "picked.files";

        /**
         * The address's path is the file's absolute path, which query and openFile read back.
         */
        static android.net.Uri uri(java.io.File f) {
            return new android.net.Uri.Builder().scheme("content").authority(AUTHORITY).path(f.getAbsolutePath()).build();
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
            // One row with the file's name and size, whatever the projection or selection asks.
            java.io.File f = new java.io.File(uri.getPath());
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.OpenableColumns.DISPLAY_NAME, android.provider.OpenableColumns.SIZE});
            c.addRow(new Object[]{f.getName(), f.length()});
            return c;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            // Always read-only, whatever mode is asked.
            return android.os.ParcelFileDescriptor.open(new java.io.File(uri.getPath()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * No type; inserts, deletes and updates change nothing.
         */
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** Hands the picture to the top activity's open camera as an NV21 preview frame of the camera's size. */
    void cameraFrame(String file) throws Exception {
        // The camera is found in the newest activity by walking its class and superclasses for a
        // field of type Camera; the walk stops after the first class that has one.
        Activity a = activities.get(activities.size() - 1);
        android.hardware.Camera camera = null;
        for (Class<?> c = a.getClass(); camera == null && c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == android.hardware.Camera.class) {
                    f.setAccessible(true);
                    camera = (android.hardware.Camera) f.get(a);
                }
            }
        }
        if (camera == null) throw new IllegalStateException("no open camera in " + a);
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.File(file));
        int w = size.width, h = size.height;
        // NV21 keeps a w×h luma plane and then interleaved chroma of half that size: 640×480 gives
        // 460800 bytes. Filling with 128 leaves the chroma neutral, so the frame is grey.
        byte[] nv21 = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Nearest-pixel scaling: preview x maps to x × image width / w, so a 1280-wide
                // image on a 640 preview samples every second column.
                int rgb = img.getRGB(x * img.getWidth() / w, y * img.getHeight() / h);
                // Luma with weights 299, 587 and 114 per thousand: white gives 255, pure red gives
                // 76.
                nv21[y * w + x] = (byte) ((((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000);
            }
        }
        // Delivered as the camera's preview callback would be.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** The phone's devices that Robolectric stands in for, as the jobs use them. */
    public static void devices() {
        // the phone's media player plays every sound it is given for 300 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // its microphone: silence, at the pace of 16-bit mono sound at 44.1 kHz
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // 16-bit mono at 44100 Hz is 88200 bytes a second, so a 4096-byte read takes
                    // 46 ms, the pace SrsPublisher's recording loop then runs at.
                    Thread.sleep(sizeInBytes * 1000L / 88200);
                } catch (InterruptedException e) {
                    // An interrupted read reports no bytes.
                    return 0;
                }
                // Every requested byte is reported read, and the buffer is left as it was.
                return sizeInBytes;
            }
        });
    }

    /** What the system does for the activities the app started: creates each and prints it. */
    boolean startActivities() throws Exception {
        boolean started = false;
        Intent intent;
        // Drains every activity start; each intent is printed, even one the loop then passes over.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started " + intent + " " + intent.getExtras());
            // another app's activity (or none named) is that app's to open
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) continue;
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Built all the way to resumed, then kept in the list.
            activities.add(Robolectric.buildActivity(c, intent).setup().get());
            started = true;
        }
        // True when at least one activity was built, which ends a call line's wait.
        return started;
    }

    /**
     * The newest activity that is not finishing and shows a WebView; throws when none does.
     */
    WebView topWebView() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isFinishing()) continue;
            WebView w = findWebView(activities.get(i).getWindow().getDecorView());
            if (w != null) return w;
        }
        throw new IllegalStateException("no web page shown");
    }

    static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            // Depth first, last child first, so the child drawn on top wins over its siblings.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                WebView r = findWebView(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    public static boolean answered(int sn, int from) {
        return answer(sn, from) != null;
    }

    /** The engine's answer with serial sn since call number from, {name, Sn, args}; null while none has come. */
    public static Object[] answer(int sn, int from) {
        // The engine's calls are recorded from other threads, so the list is read under its lock.
        // An entry matches when it is a success or error return whose Sn carries sn.
        synchronized (ShadowJNIStub.calls) {
            for (int i = from; i < ShadowJNIStub.calls.size(); i++) {
                Object[] c = ShadowJNIStub.calls.get(i);
                if ((c[0].equals("ReturnCallerSuccess") || c[0].equals("ReturnCallerError"))
                        && ((ShadowJNIStub.Sn) c[1]).sn == sn) return c;
            }
        }
        return null;
    }

    /** Runs the loopers until that answer has come, or ms have passed; gives it or null. */
    public static Object[] awaitAnswer(int sn, int from, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!answered(sn, from) && System.currentTimeMillis() < end) settle(20);
        return answer(sn, from);
    }

    /**
     * Calls as the engine does over JNI, from its GL thread, running the main looper meanwhile (the map
     * views' getters wait for the UI thread).
     */
    public static <T> T onGLThread(Callable<T> call) throws Exception {
        Object[] ret = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        // The result goes to ret[0] and any throwable to ret[1]; a reflective call's
        // InvocationTargetException is replaced by its cause so the real error shows.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
            try {
                ret[0] = call.call();
            } catch (Throwable e) {
                ret[1] = e instanceof InvocationTargetException ? e.getCause() : e;
            }
            done.countDown();
        });
        long end = System.currentTimeMillis() + WAIT_MS;
        // The main looper is idled every 5 ms while waiting, so GL-thread code that waits on the
        // UI thread can finish.
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Only the throwable's text is kept in the thrown Exception; after a timeout with nothing
        // recorded, null is returned.
        if (ret[1] != null) throw new Exception(String.valueOf(ret[1]));
        @SuppressWarnings("unchecked") T r = (T) ret[0];
        return r;
    }

    /** Runs the main looper and the GL thread for about ms milliseconds. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // At least one pass runs, even for 0 ms. Each pass runs the main looper, queues an empty
        // GL event and waits up to 2 s for it, so everything queued on the GL thread before it has
        // run, then runs the main looper again for what the GL thread posted.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch gl = new CountDownLatch(1);
            Cocos2dxGLSurfaceView.getInstance().queueEvent(gl::countDown);
            gl.await(2, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    static void texts(View v, List<String> out) {
        // Pre-order, children in index order; only shown TextViews with non-empty text are taken.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** What the screen shows of a view: its class, its frame and, for an animation, where it is. */
    static String describe(View v) {
        if (v == null) return "view: none";
        // For example: view LottieAnimationView shown=true frame=0,120,300x300 animating=false
        // progress=1.0.
        String d = "view " + v.getClass().getSimpleName() + " shown=" + v.isShown()
                + " frame=" + v.getLeft() + "," + v.getTop() + "," + v.getWidth() + "x" + v.getHeight();
        if (v instanceof LottieAnimationView) {
            LottieAnimationView a = (LottieAnimationView) v;
            d += " animating=" + a.isAnimating() + " progress=" + a.getProgress();
        }
        return d;
    }

    public static View find(View v, String text) {
        // TextViews, buttons among them, match on their text and other views on their content
        // description; the view must be shown. The first match in pre-order wins.
        if ((v instanceof TextView ? text.contentEquals(((TextView) v).getText()) : v.getContentDescription() != null && text.contentEquals(v.getContentDescription())) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** As the engine hands values: numbers as Double, objects as HashMap, arrays as Object[]. */
    static Object fromJson(Object o) throws Exception {
        // A JSON integer comes back as a Double too: [3, "a", null] gives {3.0, "a", null}.
        if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            Object[] r = new Object[a.length()];
            for (int i = 0; i < r.length; i++) r[i] = fromJson(a.get(i));
            return r;
        }
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            HashMap<String, Object> m = new HashMap<>();
            for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, fromJson(j.get(k)));
            }
            return m;
        }
        if (o instanceof Number) return ((Number) o).doubleValue();
        if (o == JSONObject.NULL) return null;
        return o;
    }

    static void putExtras(Intent intent, JSONObject extras) throws Exception {
        for (Iterator<String> it = extras.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = extras.get(k);
            // org.json hands a small integer as Integer, a large one as Long and a decimal as
            // Double; anything else, strings, nested JSON and null included, is stored as its
            // text: {"n":3,"x":1.5} gives int 3 and double 1.5.
            if (v instanceof Boolean) intent.putExtra(k, (Boolean) v);
            else if (v instanceof Integer) intent.putExtra(k, (Integer) v);
            else if (v instanceof Long) intent.putExtra(k, (Long) v);
            else if (v instanceof Number) intent.putExtra(k, ((Number) v).doubleValue());
            else intent.putExtra(k, String.valueOf(v));
        }
    }

    /**
     * A method by name and argument count (an instance method on getInstance()), the engine's Doubles
     * narrowed to its parameters.
     */
    static Object invokeStatic(Class<?> cls, String name, Object[] args) throws Exception {
        // Only the class's own methods are searched, not inherited ones; the first with the name
        // and argument count is used.
        for (Method m : cls.getDeclaredMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            Class<?>[] t = m.getParameterTypes();
            Object[] a = new Object[args.length];
            for (int i = 0; i < a.length; i++) {
                Object v = args[i];
                // Doubles are cut toward zero for int and long (2.9 gives 2) and left as Double
                // for double and Object parameters.
                if (v instanceof Double) {
                    double d = (Double) v;
                    if (t[i] == int.class || t[i] == Integer.class) v = (int) d;
                    else if (t[i] == long.class || t[i] == Long.class) v = (long) d;
                    else if (t[i] == float.class || t[i] == Float.class) v = (float) d;
                }
                // A JSON array for a byte[] parameter is turned element by element into bytes: 200
                // becomes -56.
                if (v instanceof Object[] && t[i] == byte[].class) {
                    Object[] o = (Object[]) v;
                    byte[] b = new byte[o.length];
                    for (int j = 0; j < b.length; j++) b[j] = (byte) ((Double) o[j]).intValue();
                    v = b;
                }
                a[i] = v;
            }
            // Private methods are reachable too.
            m.setAccessible(true);
            // a method that is not static is called on the running activity (which the engine holds) or the class's instance
            return m.invoke(Modifier.isStatic(m.getModifiers()) ? null
                    : cls.isInstance(Cocos2dxActivity.getContext()) ? Cocos2dxActivity.getContext() : cls.getMethod("getInstance").invoke(null), a);
        }
        // Reached when no method matches both name and argument count.
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }
}
