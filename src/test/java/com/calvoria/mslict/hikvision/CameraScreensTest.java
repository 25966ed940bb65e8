/*
 * Tests the camera list screen, the live view screen and the login-page callback against a
 * CameraCloudServer that is built for each test from the ACCOUNT JSON and closed afterwards. The
 * screens load their data off the main thread, so waitFor alternates main-looper idling with short
 * sleeps until a condition holds. shownList opens CameraListActivity and waits until the adapter
 * has the expected row count, and liveView opens CameraRealplayActivity with device and camera
 * extras parsed from a small JSON description.
 */
package com.calvoria.mslict.hikvision;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoria.mslict.R;
import com.calvoria.mslict.hikvision.ui.CameraListActivity;
import com.calvoria.mslict.hikvision.ui.CameraListAdapter;
import com.calvoria.mslict.hikvision.ui.CameraRealplayActivity;
import com.videogo.main.EzvizWebViewActivity;
import com.videogo.openapi.CameraCloudServer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {
    // two devices, the recorder with two cameras, the garden camera offline (status 2)
    static final String ACCOUNT = "{'devices':[{'deviceSerial':'D1','deviceName':'Hall','deviceType':'NVR','deviceVersion':'V4',"
            + "'status':1,'cameras':[{'cameraNo':1,'cameraName':'Gate'},{'cameraNo':2,'cameraName':'Garage'}]},"
            + "{'deviceSerial':'D2','deviceName':'Garden','deviceType':'IPC','deviceVersion':'V5','status':2,"
            + "'cameras':[{'cameraNo':1,'cameraName':'Lawn'}]}]}";
    CameraCloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // The account is written with single quotes for readability and turned into valid JSON
        // here.
        cloud = new CameraCloudServer(ACCOUNT.replace('\'', '"'));
    }

    @After
    public void tearDown() {
        cloud.close();
    }

    /**
     * Up to 300 rounds of main-looper idle plus a 10 ms sleep, about three seconds; the final
     * assert makes a timeout fail on the unmet condition.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static ListView shownList(int rows) throws InterruptedException {
        CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class).setup().get();
        ListView view = list.findViewById(R.id.cameraList);
        // Rows are each device followed by its cameras: Hall, Gate, Garage, Garden, Lawn, so this
        // account fills five rows.
        waitFor(() -> view.getAdapter().getCount() == rows);
        return view;
    }

    static CameraRealplayActivity liveView(String device, int camera) throws Exception {
        // The camera argument is an index into the parsed device's camera list, not a camera
        // number.
        EZDeviceInfo dev = new EZDeviceInfo(new JSONObject(device.replace('\'', '"')));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraRealplayActivity.class)
                .putExtra("com.videogo.EXTRA_DEVICE_INFO", dev)
                .putExtra("com.videogo.EXTRA_CAMERA_INFO", dev.getCameraInfoList().get(camera));
        return Robolectric.buildActivity(CameraRealplayActivity.class, intent).setup().get();
    }

    @Test
    public void cameraListShowsTheAccountPlaysACameraAndLogsOut() throws Exception {
        ListView view = shownList(5);
        Activity list = (Activity) view.getContext();
        // Items 0, 1 and 4 confirm the device-then-cameras order; each row's toString is its
        // display name.
        assertEquals("Hall", view.getAdapter().getItem(0).toString());
        assertEquals("Gate", view.getAdapter().getItem(1).toString());
        assertEquals("Lawn", view.getAdapter().getItem(4).toString());

        // Row 2 is Garage, camera 2 of the Hall recorder, so its play button must start the live
        // view with device D1, camera 2 and the Hall device info.
        view.getAdapter().getView(2, null, view).findViewById(R.id.cam_play).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CameraRealplayActivity.class.getName(), play.getComponent().getClassName());
        EZCameraInfo cam = play.getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
        assertEquals("D1/2", cam.getDeviceSerial() + "/" + cam.getCameraNo());
        assertEquals("Hall", ((EZDeviceInfo) play.getParcelableExtra("com.videogo.EXTRA_DEVICE_INFO")).getDeviceName());

        list.findViewById(R.id.logout).performClick();
        // Logging out finishes the list asynchronously and then opens the login web page, so both
        // steps are waited for.
        waitFor(list::isFinishing);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(EzvizWebViewActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

    }

    @Test
    public void deviceRowsShowTheDeviceAndCameraRowsPlay() throws Exception {
        ListView view = shownList(5);
        // Row 4 is Lawn, camera 1 of the offline Garden device; its title and info read as the
        // camera name and its number.
        View row = view.getAdapter().getView(4, null, view);
        // the offline device's camera still offers play (the live view refuses it)
        assertEquals(R.drawable.hik_ipc, shadowOf(((ImageView) row.findViewById(R.id.cam_image)).getDrawable()).getCreatedFromResId());
        assertEquals("Lawn 1", ((TextView) row.findViewById(R.id.cam_title)).getText() + " " + ((TextView) row.findViewById(R.id.cam_info)).getText());
        assertEquals(View.VISIBLE, row.findViewById(R.id.cam_play).getVisibility());
        assertTrue(row.findViewById(R.id.cam_play).hasOnClickListeners());
        // the same view reused for a device row: its play is hidden and does nothing
        View dev = view.getAdapter().getView(3, row, view);
        assertEquals(R.drawable.hik_nvr, shadowOf(((ImageView) dev.findViewById(R.id.cam_image)).getDrawable()).getCreatedFromResId());
        // A device row's info shows its type and version joined by a comma.
        assertEquals("Garden IPC,V5", ((TextView) dev.findViewById(R.id.cam_title)).getText() + " " + ((TextView) dev.findViewById(R.id.cam_info)).getText());
        assertEquals(View.INVISIBLE, dev.findViewById(R.id.cam_play).getVisibility());
        assertFalse(dev.findViewById(R.id.cam_play).hasOnClickListeners());
    }

    @Test
    public void liveViewPlaysAnOnlineCameraAndStopsAnOfflineOne() throws Exception {
        CameraRealplayActivity gate = liveView("{'deviceSerial':'D1','status':1,'cameras':[{'cameraNo':1}]}", 0);
        // The online camera is played until its mStatus field becomes 3.
        waitFor(() -> (int) ReflectionHelpers.getField(gate, "mStatus") == 3);
        CameraRealplayActivity lawn = liveView("{'deviceSerial':'D2','status':2,'cameras':[{'cameraNo':1}]}", 0);
        // The offline camera's screen is left with mStatus 2 and never creates a player.
        assertEquals(2, (int) ReflectionHelpers.getField(lawn, "mStatus"));
        assertNull(ReflectionHelpers.getField(lawn, "mEZPlayer"));
    }

    @Test
    public void theLoginPageCallbackRunsOnceWhenThatPageCloses() throws Exception {
        // A one-element array lets the lambdas change a counter from inside.
        int[] runs = {0};
        // Two requests in a row start only one login page (none follows within 200 ms), and only
        // the first callback ever runs, so the count ends at 1 rather than 10 or 11.
        EzvizGlobal.openLoginActivity(() -> runs[0]++);
        EzvizGlobal.openLoginActivity(() -> runs[0] += 10);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Thread.sleep(200);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Closing a different activity does not fire the callback.
        Robolectric.buildActivity(CameraListActivity.class).setup().destroy();
        assertEquals(0, runs[0]);
        ActivityController<EzvizWebViewActivity> login = Robolectric.buildActivity(EzvizWebViewActivity.class, page).setup();
        login.destroy();
        // A second login page built from the same intent, once destroyed, does not fire the
        // callback again.
        Robolectric.buildActivity(EzvizWebViewActivity.class, page).setup().destroy();
        assertEquals(1, runs[0]);
    }
}
