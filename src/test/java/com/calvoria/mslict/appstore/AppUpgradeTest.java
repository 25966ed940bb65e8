/*
 * Robolectric tests that drive the app-upgrade code through the ZenvaNor bridge the way the engine
 * does. check() sets Build.BRAND, sends checkAppUpgrade with a fresh serial number, polls AppStart
 * until that number has been answered, and returns the values of the last engine call recorded by
 * ShadowJNIStub. The store object is shared by every test, and its url() reaches the code through
 * the mslict.storeApi system property. The last test skips the bridge and runs UpdateManager's
 * download-complete broadcast handling until it starts an install.
 */
package com.calvoria.mslict.appstore;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.calvoria.mslict.AppStart;
import com.calvoria.mslict.mslict;
import com.calvoria.mslict.update.UpdateManager;
import com.zenvanor.bridge.ZenvaNor;

import org.cocos2dx.cpp.ShadowJNIStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {
    /** One store for the whole run: the helpers keep the store's token between calls, as they do on a phone. */
    static StoreStandIn store;
    ShadowApplication app;
    /**
     * Serial numbers for checkAppUpgrade requests; check() pre-increments, so the first request
     * uses 201 and no two requests share a number.
     */
    int sn = 200;

    @Before
    public void setUp() throws Exception {
        // The store is created only once, but its version and release flag are reset before every
        // test, because one test sets released to false and the static store would otherwise keep
        // that value.
        if (store == null) store = new StoreStandIn(0, "com.calvoria.mslict", "LifeSmart", "2.0", true);
        store.version = "2.0";
        store.released = true;
        System.setProperty("mslict.storeApi", store.url());
        Robolectric.buildActivity(mslict.class).setup();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // setUp sets the property again before each test, so clearing it here only keeps the
        // unreachable address from one test out of whatever runs after this class.
        System.clearProperty("mslict.storeApi");
    }

    Object[] check(String brand) throws Exception {
        // Build.BRAND is a final static field, so it is written by reflection; the brand decides
        // which store the upgrade code asks.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        // Calls recorded before this point are ignored, so an answer left over from an earlier
        // request cannot satisfy the wait below.
        int before = ShadowJNIStub.calls.size();
        int n = ++sn;
        // true only means the request was dispatched; the real answer reaches the engine later as
        // a separate recorded call.
        assertEquals(true, ZenvaNor.callFunction("LBMUtilSys", "checkAppUpgrade", n, new Object[0])[0]);
        // At most 500 rounds of settle(10), roughly five seconds, before the answer is read
        // anyway.
        for (int i = 0; i < 500 && !AppStart.answered(n, before); i++) AppStart.settle(10);
        Object[] c = ShadowJNIStub.calls.get(ShadowJNIStub.calls.size() - 1);
        // The answer must carry this request's serial number in slot 1, which rules out a stale
        // answer from an earlier check; slot 2 holds the values, such as {true, "2.0"}.
        assertEquals(n, ((ShadowJNIStub.Sn) c[1]).sn);
        return (Object[]) c[2];
    }

    @Test
    public void eachBrandAsksItsStoreForAReleasedVersion() throws Exception {
        for (String brand : new String[]{"HUAWEI", "honor", "OPPO", "OnePlus", "Xiaomi", "Redmi", "vivo", "iQOO"}) {
            assertArrayEquals(brand, new Object[]{true, "2.0"}, check(brand));
        }
        // A brand with no store branch answers only {false}, without a version.
        assertArrayEquals(new Object[]{false}, check("samsung"));
    }

    @Test
    public void aVersionNotReleasedOrAStoreOutOfReachAnswersFalse() throws Exception {
        // With the version unreleased, the stores still report "2.0" but answer false, except
        // xiaomi, whose answer carries null in place of the version.
        store.released = false;
        for (String brand : new String[]{"huawei", "oppo", "vivo"}) {
            assertArrayEquals(brand, new Object[]{false, "2.0"}, check(brand));
        }
        assertArrayEquals(new Object[]{false, null}, check("xiaomi"));
        // Port 1 on loopback refuses connections, so every brand answers a bare {false}.
        System.setProperty("mslict.storeApi", "http://127.0.0.1:1");
        for (String brand : new String[]{"huawei", "oppo", "xiaomi", "vivo"}) {
            assertArrayEquals(brand, new Object[]{false}, check(brand));
        }
    }

    @Test
    public void aTokenThatTheStoreRefusesIsFetchedAgainOnTheNextCheck() throws Exception {
        for (String brand : new String[]{"HUAWEI", "OPPO"}) {
            Class<?> helper = brand.equals("OPPO") ? OPPOAppUpgradeHelper.class : HUAWEIAppUpgradeHelper.class;
            // The helpers keep their token in a static field; overwriting it with a token the
            // store refuses makes the first check fail with {false, null} and the second succeed
            // with a newly fetched token.
            ReflectionHelpers.setStaticField(helper, "accessToken", "expired");
            assertArrayEquals(brand, new Object[]{false, null}, check(brand));
            assertArrayEquals(brand, new Object[]{true, "2.0"}, check(brand));
        }
    }

    @Test
    public void theStorePageOpensInTheBrandsStoreWhenItIsInstalled() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "vivo");
        ZenvaNor.callFunction("LBMUtilSys", "gotoMarketAppDetail", 1, new Object[0]);
        // With no store app installed for the brand, gotoMarketAppDetail starts nothing.
        assertNull(app.getNextStartedActivity());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.bbk.appstore";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ZenvaNor.callFunction("LBMUtilSys", "gotoMarketAppDetail", 2, new Object[0]);
        Intent i = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.calvoria.mslict", i.getDataString());
        assertEquals("com.bbk.appstore", i.getPackage());
        // A method named with the sync_ prefix and serial number -1 answers at once in the return
        // value; here it returns the ABIs joined by commas.
        assertArrayEquals(new Object[]{true, String.join(",", Build.SUPPORTED_ABIS)},
                ZenvaNor.callFunction("LBMUtilSys", "sync_getMobileSupportedArms", -1, new Object[0]));
    }

    @Test
    public void aFinishedApkDownloadInstallsOnceInstallsAreAllowed() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        UpdateManager um = UpdateManager.getInstance(ctx);
        // nothing downloaded yet: no install, and a later one is not blocked
        um.startInstallAPK();
        // The address is unreachable, so nothing is fetched; only the returned download id matters
        // for the broadcasts below.
        long id = um.download("http://127.0.0.1:1/app-2.0.apk");
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        ctx.sendBroadcast(done);
        AppStart.settle(50);
        // The download is not yet marked successful, so the completion broadcast starts no
        // activity.
        assertNull(app.getNextStartedActivity());

        // With the file in the app's Download folder and the request marked successful, the next
        // broadcast goes further, but installs are not yet allowed, so the settings screen for
        // unknown sources opens.
        File apk = new File(ctx.getExternalFilesDir("Download"), "app-2.0.apk");
        Files.write(apk.toPath(), new byte[]{1});
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ctx.sendBroadcast(done);
        AppStart.settle(50);
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, app.getNextStartedActivity().getAction());

        while (app.getNextStartedActivity() != null) ;
        // Once installs are allowed, the same broadcast starts an APK view intent that reaches the
        // file through the FileProvider's downloads path.
        shadowOf(ctx.getPackageManager()).setCanRequestPackageInstalls(true);
        ctx.sendBroadcast(done);
        AppStart.settle(50);
        Intent i = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals("content://com.calvoria.mslict.FileProvider/downloads/app-2.0.apk", i.getDataString());
    }
}
