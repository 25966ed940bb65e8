/*
 * Drives the system module LBMUtilSys through ZenvaNor.callFunction the way the engine does and
 * checks what reached the engine, as recorded in ShadowJNIStub.calls: answers are
 * ReturnCallerSuccess records with their arguments at index 2, and pushed events are OnCallerEvent
 * records. setUp gives each test a new AppStart host and a set-up mslict activity, and host.run
 * strings play the phone's side: permission grants, Bluetooth state, fingerprints, picked files
 * and the clock. Asynchronous calls carry a serial and are awaited from the record count taken
 * before the call, while serial -1 returns the answer straight from callFunction.
 */
package com.calvoria.mslict;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvoria.mslict.email.SmtpStandIn;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.analytics.MobclickAgent;
import com.zenvanor.bridge.ZenvaNor;
import com.zenvanor.modules.LBMUtilSys;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The system module's jobs, from the engine's call to its answer, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SystemModuleTest {
    /**
     * The host's activities list is where activities started during a test appear; tests such as
     * the scan ones read its newest entry.
     */
    AppStart host;
    mslict activity;
    /**
     * Serials from call start at 1001, so they never clash with the fixed serials 7 to 24 that the
     * tests pass to callFunction directly.
     */
    int sn = 1000;

    @Before
    public void setUp() throws Exception {
        host = new AppStart();
        // a new phone for each test: the Bluetooth set-up starts over on its adapter
        ReflectionHelpers.setStaticField(com.lorreno.opensdk.bluetooth.LCOpenSDK_BluetoothConfig.class, "sHelper", null);
        // The activity is fully set up before it is added, so host commands find it ready.
        activity = org.robolectric.Robolectric.buildActivity(mslict.class).setup().get();
        host.activities.add(activity);
    }

    /** Calls the module as the engine does and gives the args of its answer (null when none came). */
    Object[] call(String method, Object... args) throws Exception {
        // The count is taken before the call so that only records logged from this point on are
        // searched, and an older answer cannot be mistaken for this one.
        int s = ++sn, before = ShadowJNIStub.calls.size();
        ZenvaNor.callFunction("LBMUtilSys", method, s, args);
        return answer(s, before);
    }

    static Object[] answer(int s, int from) throws Exception {
        Object[] c = AppStart.awaitAnswer(s, from, 1200);
        // Only a ReturnCallerSuccess record yields its argument array; any other record kind, or
        // nothing within the wait, yields null.
        return c != null && c[0].equals("ReturnCallerSuccess") ? (Object[]) c[2] : null;
    }

    static Object[] lastEvent() {
        // The list is walked from the end, so the newest event is returned even when earlier
        // events from the same test are still in the list.
        for (int i = ShadowJNIStub.calls.size() - 1; i >= 0; i--) {
            Object[] c = ShadowJNIStub.calls.get(i);
            if (c[0].equals("OnCallerEvent")) return c;
        }
        return null;
    }

    Object[] sync(String method, Object... args) {
        // Serial -1 makes callFunction hand back the answer array itself, so nothing is awaited;
        // the sync_ methods answer as {true, ok, value}.
        return ZenvaNor.callFunction("LBMUtilSys", method, -1, args);
    }

    @Test
    public void windowJobs() throws Exception {
        // A value of 1.0 turns on FLAG_KEEP_SCREEN_ON, and the answer is {true, null}.
        assertArrayEquals(new Object[]{true, null}, call("keepScreenUnlock", 1.0));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertArrayEquals(new Object[]{true, null}, call("setScreenBrightness", 0.5));
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        // "LandscapeRight" is expected to end up as SCREEN_ORIENTATION_LANDSCAPE.
        call("setForceOrientation", "LandscapeRight");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        call("setEnableMultipleTouch", false);
        // The private mMultipleTouchEnabled field of the GL surface view is read to see the switch
        // take effect.
        assertFalse((Boolean) ReflectionHelpers.getField(org.cocos2dx.lib.Cocos2dxGLSurfaceView.getInstance(), "mMultipleTouchEnabled"));
        call("exitApp");
        // exitApp shows up as a started intent with the home category.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertArrayEquals(new Object[]{true}, call("recreateApp"));
        // recreateApp answers {true} and also sends RestartApp to the engine.
        assertTrue(ShadowJNIStub.calls.stream().anyMatch(c -> c[0].equals("RestartApp")));
    }

    @Test
    public void osAlertAnswersTheButtonTappedAndToastShows() throws Exception {
        // callFunction is used directly with serial 7 because the answer only comes once a button
        // is tapped, after the dialog has been found.
        int before = ShadowJNIStub.calls.size();
        HashMap<String, Object> d = new HashMap<>();
        d.put("message", "Remove the <b>lamp</b>?");
        d.put("button1", "Yes");
        d.put("button2", "No");
        ZenvaNor.callFunction("LBMUtilSys", "osAlert", 7, new Object[]{d});
        AppStart.settle(50);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The <b> markup in the message is rendered, so the shown text carries no tags.
        assertEquals("Remove the lamp?", ((TextView) dialog.findViewById(R.id.large_text)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Tapping the negative button, labelled by button2, answers {2}.
        assertArrayEquals(new Object[]{2}, answer(7, before));
        call("makeToastShow", "saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkPermissionExplainsAsksAndAnswersWhatTheUserChose() throws Exception {
        int before = ShadowJNIStub.calls.size();
        HashMap<String, String> p = new HashMap<>();
        p.put("1", "android.permission.CAMERA");
        // The permissions travel as a map keyed by strings; here the only key is "1".
        ZenvaNor.callFunction("LBMUtilSys", "checkPermission", 8, new Object[]{p});
        AppStart.settle(100);
        // Before the system request, an explaining dialog titled with the camera permission's
        // string is shown.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals(activity.getString(R.string.permission_camera_title), title.getText().toString());
        host.run("grant android.permission.CAMERA");
        // The grant only takes effect once "answer" delivers the result; the reply is {true, 1}
        // and the explaining dialog is dismissed.
        host.run("answer");
        assertArrayEquals(new Object[]{true, 1}, answer(8, before));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cachedUserInfoIsKeptEncrypted() throws Exception {
        call("cacheUserInfo", "42", "{\"name\":\"ann\"}");
        // Everything in the "cipher" preferences is checked to hold no plain "ann", so the JSON is
        // stored encrypted.
        Map<String, ?> stored = RuntimeEnvironment.getApplication().getSharedPreferences("cipher", 0).getAll();
        assertFalse(stored.toString().contains("ann"));
        // A read answers {true, found, value}; after removal it answers {true, false, ""}.
        assertArrayEquals(new Object[]{true, true, "{\"name\":\"ann\"}"}, sync("sync_getCacheUserInfo", "42"));
        call("removeCachedUserInfo", "42");
        assertArrayEquals(new Object[]{true, false, ""}, sync("sync_getCacheUserInfo", "42"));
        call("setLocalData", "k", "v");
        assertArrayEquals(new Object[]{true, true, "v"}, sync("sync_getLocalData", "k"));
    }

    @Test
    public void sha256TakesHex() {
        // The input is a hex string, and the answer is {true, true, digest} with the digest in
        // lowercase hex.
        assertArrayEquals(new Object[]{true, true, "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"},
                sync("sync_nativeSHA256", "616263"));
    }

    @Test
    public void deviceInformationNamesTheVendor() {
        // A manufacturer of "Xiaomi" is expected as "xiaomi" in deviceVender.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        Map<?, ?> info = (Map<?, ?>) sync("sync_getDeviceInformation")[1];
        assertEquals("xiaomi", info.get("deviceVender"));
        assertEquals("com.calvoria.mslict", info.get("appPkgName"));
    }

    @Test
    public void unpackZipExtracts() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        File zip = new File(dir, "a.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // A nested entry checks that unpackZip creates the sub directory under the target.
            z.putNextEntry(new ZipEntry("sub/b.txt"));
            z.write("two".getBytes());
        }
        assertArrayEquals(new Object[]{true}, call("unpackZip", zip.getPath(), dir + "/out"));
        assertEquals("two", new String(Files.readAllBytes(new File(dir, "out/sub/b.txt").toPath())));
    }

    @Test
    public void gotoProductShopOpensTheWebShopWhenTheAppIsMissing() throws Exception {
        HashMap<String, String> links = new HashMap<>();
        // No JD package is installed in this test, so the webUrl is what opens.
        links.put("pkgName", LBMUtilSys.PKG_NAME_JD);
        links.put("shopUrl", "openapp.jdmobile://shop?id=1");
        links.put("webUrl", "https://shop.jd.com/1");
        call("gotoProductShop", links);
        assertEquals("https://shop.jd.com/1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** A camera preview frame (NV21) showing a QR code of text. */
    static byte[] qrFrame(String text, int w, int h) throws Exception {
        // An NV21 frame holds w*h luma bytes followed by w*h/2 chroma bytes; for example, 640 by
        // 480 gives 307200 plus 153600, which is 460800 bytes.
        byte[] f = new byte[w * h * 3 / 2];
        // A chroma value of 128 means no colour; the luma part is overwritten below.
        java.util.Arrays.fill(f, (byte) 128);
        // With null text there is no matrix, so the frame is plain white and has no code.
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
        // A luma byte at y*w+x is 0 for a dark module and 255 otherwise.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) f[y * w + x] = (byte) (m != null && m.get(x, y) ? 0 : 255);
        return f;
    }

    @Test
    public void scanCodeAnswersTheDecodedText() throws Exception {
        int before = ShadowJNIStub.calls.size();
        HashMap<String, String> texts = new HashMap<>();
        texts.put("title", "Scan");
        ZenvaNor.callFunction("LBMUtilSys", "scanCode", 9, new Object[]{texts});
        // scanCode asks for a capture activity, which startActivities starts; it is then the
        // newest entry in host.activities.
        host.startActivities();
        Activity capture = host.activities.get(host.activities.size() - 1);
        android.hardware.Camera camera = ReflectionHelpers.getField(capture, "camera");
        // The frame is built at the camera's preview size so its byte count matches what the
        // decoder reads.
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame("sn=5F0A1B2C", size.width, size.height));
        assertArrayEquals(new Object[]{"sn=5F0A1B2C"}, answer(9, before));
        // Once a code has been decoded and answered, the capture activity finishes.
        assertTrue(capture.isFinishing());
    }

    @Test
    public void pushAndAnalytics() throws Exception {
        assertArrayEquals(new Object[]{true}, call("initUmengSDK"));
        Object umid = call("getUmengId")[0];
        assertNotNull(umid);
        call("umengEventSubmit", "{\"eventId\":\"open_page\",\"params\":{\"page\":\"home\"}}");
        // umengEventSubmit takes JSON and records it as [eventId, params map] in
        // MobclickAgent.events.
        Object[] ev = MobclickAgent.events.get(MobclickAgent.events.size() - 1);
        assertEquals("open_page", ev[0]);
        assertEquals("home", ((Map<?, ?>) ev[1]).get("page"));
    }

    @Test
    public void reportsAreMailed() throws Exception {
        SmtpStandIn smtp = new SmtpStandIn();
        smtp.useForApp("dev@localhost");
        call("reportLuaException", "lua error", "stack");
        // The report is mailed after the call returns, so the loop polls up to 100 times, 20 ms
        // apart, for the first message.
        for (int i = 0; i < 100 && smtp.messages.isEmpty(); i++) Thread.sleep(20);
        // Each message is [envelope recipient, text], and the subject is the first argument of the
        // report.
        assertEquals("<dev@localhost>", smtp.messages.get(0)[0]);
        assertTrue(smtp.messages.get(0)[1].contains("Subject: lua error"));
        assertArrayEquals(new Object[]{true}, call("startLogcat", "dev@localhost"));
    }

    @Test
    public void checkAppUpgradeAnswers() throws Exception {
        // Only that some ReturnCallerSuccess answer arrives is checked, not its content.
        assertNotNull(call("checkAppUpgrade"));
    }

    @Test
    public void biometricCheckAnswersTheFingerprint() throws Exception {
        host.run("biometric on");
        // After "biometric on", the support check answers {true, true}.
        assertArrayEquals(new Object[]{true, true}, sync("sync_isSupportBiometricCheck"));
        int before = ShadowJNIStub.calls.size();
        // The title, subtitle and cancel text are passed, and serial 10 is answered {true} once
        // "fingerprint ok" arrives.
        ZenvaNor.callFunction("LBMUtilSys", "biometricCheck", 10, new Object[]{"Unlock", "It is you?", "Cancel"});
        AppStart.settle(100);
        host.run("fingerprint ok");
        assertArrayEquals(new Object[]{true}, answer(10, before));
    }

    @Test
    public void bluetoothCameraSetUpGivesTheCameraTheNetwork() throws Exception {
        host.run("bluetooth on");
        // The camera's serial, product id, Wi-Fi name and password go in; the result comes back
        // later as an event, not as an answer.
        call("startLeCameraBluetooth", "5F0A1B2C", "PID01", "HomeWiFi", "pass1234");
        host.run("services");
        // The scan result names a device with address, serial and product id; a finished set-up
        // sends the event {true, 0}.
        host.run("ble DAP1B2C AA:BB:CC:DD:EE:01 5F0A1B2C PID01");
        assertArrayEquals(new Object[]{"OnCallerEvent", "LBMUtilSys", "startLeCameraBluetooth", new Object[]{true, 0}}, lastEvent());
    }

    @Test
    public void eventsReachTheEngineInAllThreeForms() throws Exception {
        // The first form goes through callFunction with the event key, name and argument array.
        ZenvaNor.callFunction("LBMUtilSys", "callLBMEventNotification", 11, new Object[]{"EventKey", "Door", new Object[]{"open"}});
        AppStart.settle(50);
        assertArrayEquals(new Object[]{"OnCallerEvent", "EventKey", "Door", new Object[]{"open"}}, lastEvent());
        LBMUtilSys.callLBMEventNotification("EventKey", "Scene", new Object[]{"s1"});
        AppStart.settle(50);
        assertArrayEquals(new Object[]{"OnCallerEvent", "EventKey", "Scene", new Object[]{"s1"}}, lastEvent());
        // With no arguments given, the event carries an empty array.
        LBMUtilSys.callLBMEventNotification("EventKey", "Ping");
        AppStart.settle(50);
        assertArrayEquals(new Object[]{"OnCallerEvent", "EventKey", "Ping", new Object[0]}, lastEvent());
    }

    // the rules and error paths that the jobs rest on

    WindowManager.LayoutParams window() {
        return activity.getWindow().getAttributes();
    }

    @Test
    public void brightnessAndScreenFlags() throws Exception {
        // The system brightness is set to 102 so that -1.0 has a value to fall back to.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        call("setScreenBrightness", 0.9);
        // -1.0 gives up the app's own level and uses the system one: 102 divided by 255 is 0.4.
        assertArrayEquals(new Object[]{true, null}, call("setScreenBrightness", -1.0));
        assertEquals(0.4f, window().screenBrightness, 0.001); // the system's 102 of 255
        // A level of 1.5 is refused with {false}, and the window keeps 0.4.
        assertArrayEquals(new Object[]{false}, call("setScreenBrightness", 1.5));
        assertEquals(0.4f, window().screenBrightness, 0.001);

        call("keepScreenUnlock", 1.0);
        // A value of 5.0 is refused with {false}, and the flag set by 1.0 stays.
        assertArrayEquals(new Object[]{false}, call("keepScreenUnlock", 5.0));
        assertTrue((window().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // 0.0 clears FLAG_KEEP_SCREEN_ON.
        call("keepScreenUnlock", 0.0);
        assertEquals(0, window().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void encryptorRoundTrips() {
        // With and without true the results differ, and each one decrypts only through the
        // matching form.
        String a = Encryptor.encryptString("swuser42"), b = Encryptor.encryptString("swuser42", true);
        assertEquals(a, Encryptor.encryptString("swuser42")); // the stored key is found again
        assertNotEquals(a, b);
        assertEquals("swuser42", Encryptor.decryptString(a));
        assertEquals("swuser42", Encryptor.decryptString(b, true));
        // decrypt given these other 16-character arguments yields null for a.
        assertNull(Encryptor.decrypt("0123456789abcdef", a, "fedcba9876543210"));
    }

    @Test
    public void zipEntriesOutsideTheTargetAreSkippedAndAMissingZipFails() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        File zip = new File(dir, "a.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // An entry named with ../ would land beside out; it is skipped while ok.txt is still
            // extracted and the call still answers {true}.
            z.putNextEntry(new ZipEntry("../evil.txt"));
            z.write(1);
            z.putNextEntry(new ZipEntry("ok.txt"));
            z.write(2);
        }
        assertArrayEquals(new Object[]{true}, call("unpackZip", zip.getPath(), dir + "/out"));
        assertTrue(new File(dir, "out/ok.txt").exists());
        assertFalse(new File(dir, "evil.txt").exists());
        // A missing zip answers false, with a message that names the file.
        Object[] r = call("unpackZip", dir + "/none.zip", dir + "/out2");
        assertEquals(false, r[0]);
        assertTrue(((String) r[1]).contains("none.zip"));
    }

    @Test
    public void permissionAnswers() throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put("1", "android.permission.RECORD_AUDIO");
        int before = ShadowJNIStub.calls.size();
        ZenvaNor.callFunction("LBMUtilSys", "checkPermission", 20, new Object[]{p});
        AppStart.settle(100);
        host.run("deny android.permission.RECORD_AUDIO");
        host.run("answer");
        // A refusal on a request the user may not be asked again about answers FORCE_DENIED.
        assertArrayEquals(new Object[]{false, PermissionUtil.PERMISSIONSTATE_FORCE_DENIED}, answer(20, before));
        // asked before: answered at once, without asking again
        assertArrayEquals(new Object[]{false, PermissionUtil.PERMISSIONSTATE_FORCE_DENIED}, call("checkPermission", p));
        // No activity was started for a result, so the repeat request asked nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // the user said no but may be asked again
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO", true);
        // The request code 21 comes back as the serial of the answer; -1 means denied, and since
        // the rationale may be shown, the answer is OPTIONAL_DENIED.
        activity.onRequestPermissionsResult(21, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{-1});
        assertArrayEquals(new Object[]{false, PermissionUtil.PERMISSIONSTATE_OPTIONAL_DENIED}, answer(21, before));
        // a request cut short by another one still open
        activity.onRequestPermissionsResult(22, new String[0], new int[0]);
        // An empty result answers the DEFAULT state.
        assertArrayEquals(new Object[]{false, PermissionUtil.PERMISSIONSTATE_DEFAULT}, answer(22, before));
    }

    Intent opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void deepLinkChoice() throws Exception {
        String web = "https://item.taobao.com/item.htm?id=123";
        call("openProductDetail", LBMUtilSys.PKG_NAME_TAOBAO, web);
        // With the app missing, the web address opens with no component set.
        assertNull(opened().getComponent()); // not installed: the browser
        call("openProductDetail", LBMUtilSys.PKG_NAME_TAOBAO, "taobao://item?id=1");
        assertNull(opened()); // not installed and no web address: nothing opens

        for (String pkg : new String[]{LBMUtilSys.PKG_NAME_TAOBAO, LBMUtilSys.PKG_NAME_JD}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // After install, both packages count as present, so their own links are chosen.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        call("openProductDetail", LBMUtilSys.PKG_NAME_TAOBAO, web);
        // An installed Taobao opens its detail class for the web address.
        assertEquals(LBMUtilSys.PKG_NAME_TAOBAO_DETAIL, opened().getComponent().getClassName());
        call("openProductDetail", LBMUtilSys.PKG_NAME_JD, "https://item.jd.com/100012345.html");
        assertTrue(opened().getDataString().startsWith("openapp.jdmobile://") );
        HashMap<String, String> links = new HashMap<>();
        links.put("pkgName", LBMUtilSys.PKG_NAME_JD);
        links.put("shopUrl", "openapp.jdmobile://shop?id=1");
        links.put("webUrl", "https://shop.jd.com/1");
        call("gotoProductShop", links);
        // With JD present, the shopUrl wins over the webUrl.
        assertEquals("openapp.jdmobile://shop?id=1", opened().getDataString());
    }

    @Test
    public void hashesRejectWhatIsNotTheirInput() {
        // "abc" has an odd length and gets the length error; "zz" has an even length but is not
        // hex, and is also refused.
        assertArrayEquals(new Object[]{true, false, "error of HEX string length"}, sync("sync_nativeSHA256", "abc"));
        assertEquals(false, sync("sync_nativeSHA256", "zz")[1]);
        // the data first, then the key
        assertEquals("b42af09057bac1e2d41708e48a902e09b5ff7f12ab428a4fe86653c73dd248fb82f948a549f7b791a5b41915ee4d1ec3935357e4e2317250d0372afa2ebeeb3a",
                sync("sync_nativeHmacSHA512", "The quick brown fox jumps over the lazy dog", "key")[2]);
    }

    @Test
    public void picturesAndSounds() throws Exception {
        // Text that is not base64 answers {false}.
        assertArrayEquals(new Object[]{false}, call("saveBas64ImageToAlbum", "not*base64!"));
        // a picture of one colour stays that colour; a sharp edge (black left, white right) spreads by the radius
        File png = File.createTempFile("pic", ".png");
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = picture.getGraphics();
        g.setColor(new java.awt.Color(60, 120, 180));
        g.fillRect(0, 0, 40, 40);
        javax.imageio.ImageIO.write(picture, "png", png);
        // A radius of 25 on a single-colour picture keeps the centre within 3 of each channel.
        int p = blurred(png, 25).getPixel(20, 20);
        assertEquals(60, Color.red(p), 3);
        assertEquals(120, Color.green(p), 3);
        assertEquals(180, Color.blue(p), 3);
        // The same image is redrawn, black left of x=20 and white from it, then written again.
        g.setColor(java.awt.Color.BLACK);
        g.fillRect(0, 0, 20, 40);
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(20, 0, 20, 40);
        javax.imageio.ImageIO.write(picture, "png", png);
        Bitmap small = blurred(png, 2), large = blurred(png, 25);
        // the step across the edge (255 unblurred) shrinks, more with radius 25 than 2
        int stepSmall = Color.red(small.getPixel(21, 20)) - Color.red(small.getPixel(18, 20));
        int stepLarge = Color.red(large.getPixel(21, 20)) - Color.red(large.getPixel(18, 20));
        assertTrue(stepLarge + " < " + stepSmall + " < 200", stepLarge < stepSmall && stepSmall < 200);

        File wav = File.createTempFile("tone", ".wav");
        Files.write(wav.toPath(), new byte[]{1, 2, 3});
        int before = ShadowJNIStub.calls.size();
        ZenvaNor.callFunction("LBMUtilSys", "openAudioFilePicker", 23, new Object[0]);
        // "picked" hands the file path to the picker; the answer is {true, file name, file bytes}.
        host.run("picked " + wav);
        Object[] r = answer(23, before);
        assertEquals(true, r[0]);
        assertEquals(wav.getName(), r[1]);
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) r[2]);
    }

    /** The picture that wrapPngStrToBlurThenReturn answers for png blurred by radius. */
    Bitmap blurred(File png, double radius) throws Exception {
        Object[] r = call("wrapPngStrToBlurThenReturn", png.getPath(), radius);
        // The answer is {"jpeg", bytes}, and the bytes are decoded back into a Bitmap.
        assertEquals("jpeg", r[0]);
        return BitmapFactory.decodeByteArray((byte[]) r[1], 0, ((byte[]) r[1]).length);
    }

    @Test
    public void bluetoothSetUpOnlyConnectsTheNamedCameraAndTimesOut() throws Exception {
        host.run("bluetooth on");
        call("startLeCameraBluetooth", "5F0A1B2C", "PID01", "HomeWiFi", "pass1234");
        host.run("services");
        host.run("ble DAP9999 AA:BB:CC:DD:EE:02");
        android.bluetooth.BluetoothAdapter bt = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        // A device with another name gets no GATT connection.
        assertEquals(0, shadowOf(bt.getRemoteDevice("AA:BB:CC:DD:EE:02")).getBluetoothGatts().size());
        host.run("ble DAP1B2C AA:BB:CC:DD:EE:01"); // the camera, but it does not answer
        // The named camera gets exactly one GATT connection.
        assertEquals(1, shadowOf(bt.getRemoteDevice("AA:BB:CC:DD:EE:01")).getBluetoothGatts().size());
        // Moving the clock 61000 ahead with no reply from the camera ends the set-up with the
        // event {false, -1}.
        host.run("clock 61000");
        assertArrayEquals(new Object[]{"OnCallerEvent", "LBMUtilSys", "startLeCameraBluetooth", new Object[]{false, -1}}, lastEvent());
    }

    @Test
    public void bluetoothTurnedOffDuringTheSetUpStillTimesOut() throws Exception {
        host.run("bluetooth on");
        call("startLeCameraBluetooth", "5F0A1B2C", "PID01", "HomeWiFi", "pass1234");
        host.run("services");
        // Turning off BLE scanning and then Bluetooth itself does not stop the timeout from
        // sending {false, -1}.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        host.run("bluetooth off");
        host.run("clock 61000");
        assertArrayEquals(new Object[]{"OnCallerEvent", "LBMUtilSys", "startLeCameraBluetooth", new Object[]{false, -1}}, lastEvent());
    }

    @Test
    public void aFrameWithoutACodeAsksForTheNextOne() throws Exception {
        int before = ShadowJNIStub.calls.size();
        ZenvaNor.callFunction("LBMUtilSys", "scanCode", 24, new Object[]{new HashMap<String, String>()});
        host.startActivities();
        android.app.Activity capture = host.activities.get(host.activities.size() - 1);
        android.hardware.Camera camera = org.robolectric.util.ReflectionHelpers.getField(capture, "camera");
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame(null, size.width, size.height));
        // A frame with no code leaves the capture open, and the next frame is still decoded and
        // answered.
        AppStart.settle(200);
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(qrFrame("next", size.width, size.height));
        assertArrayEquals(new Object[]{"next"}, answer(24, before));
    }
}
