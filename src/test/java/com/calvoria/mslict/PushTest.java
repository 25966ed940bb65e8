/*
 * Robolectric tests feed push messages in through the Umeng service, the MiPush broadcast, the HMS
 * service and the popup activity. They then check the posted notifications, played sounds, stored
 * vendor tokens and the "Notification" variable left for the engine. setUp clears the static
 * tokens and that variable and starts one launcher activity, so each test begins from the same
 * state. The umeng and mipush helpers push raw JSON in, and posted looks a notification up by id.
 */
package com.calvoria.mslict;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.aliyun.iot.push.AliPushPopupActivity;
import com.calvoria.mslict.notibar.NotificationMgr;
import com.calvoria.mslict.notibar.Utils;
import com.calvoria.mslict.receiver.LSHuaWeiMessageService;
import com.calvoria.notification.PushHelper;
import com.umeng.message.PushAgent;

import org.android.agoo.control.AgooFactory;
import org.android.agoo.control.NotifManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import standin.android.ShadowRingtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages and notification clicks, as the push channels hand them to the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A fresh host is built before every test, and its activity list starts with the launcher
     * activity added in setUp.
     */
    AppStart host;
    NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        host = new AppStart();
        AppStart.devices();
        ReflectionHelpers.setStaticField(MslIctApplication.class, "sStartedActivities", 0); // the earlier tests' activities are gone
        host.activities.add(Robolectric.buildActivity(mslict.class).setup().get());
        nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // These tokens are static and outlive a test, so they are cleared here; getDeviceToken
        // falls back to the registration id only while both vendor tokens are null.
        MslIctApplication.HuaWeiToken = null;
        MslIctApplication.XiaoMiToken = null;
        MslIctApplication.UmengToken = null;
        // Cleared so the assertFalse checks on this variable see only what the current test
        // stored.
        CommUtils.RemoveIctVariable("Notification");
    }

    /**
     * Returns the notification of the first active entry with this id, or null when none has it;
     * MiPush text messages are expected under id 126.
     */
    Notification posted(int id) {
        for (StatusBarNotification n : nm.getActiveNotifications()) if (n.getId() == id) return n.getNotification();
        return null;
    }

    /** The Umeng channel hands the service a message; waits until the service has dealt with it. */
    void umeng(String body) throws Exception {
        // The body extra carries the raw message; startCommand uses flags 0 and start id 1.
        UmengNotificationService s = Robolectric.buildService(UmengNotificationService.class, new Intent().putExtra("body", body))
                .create().startCommand(0, 1).get();
        // Polls in up to 250 rounds of settle(20) and stops early once the service stops itself;
        // if it never does, the loop simply ends and the test's asserts decide.
        for (int i = 0; i < 250 && !shadowOf(s).isStoppedBySelf(); i++) AppStart.settle(20);
    }

    void mipush(String extras) throws Exception {
        // The extras JSON is sent to the host as a MiPush receive broadcast.
        host.run("broadcast com.xiaomi.mipush.RECEIVE_MESSAGE " + extras);
    }

    @Test
    public void messageWithASoundIsShownAndPlayedWhenTheAppIsAway() throws Exception {
        // The app is sent to the background first, since messageShapes shows that no sound plays
        // while it is on screen.
        host.run("home");
        // The size is taken first so that the new sound is read at index before, whatever earlier
        // tests played.
        int before = ShadowRingtone.played.size();
        umeng("{\"display_type\":\"notification\",\"body\":{\"sound\":\"doorbell\",\"title\":\"t\",\"text\":\"x\"}}");
        assertEquals(1, nm.getActiveNotifications().length);
        assertEquals("x", nm.getActiveNotifications()[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(ShadowRingtone.played.get(before).toString().endsWith("/" + R.raw.doorbell));
    }

    @Test
    public void vendorTokensAreKeptAndAnswered() throws Exception {
        mipush("{\"command\":\"register\",\"arguments\":\"mi-1\"}");
        assertEquals("mi-1", MslIctApplication.XiaoMiToken);
        // The token is reported with an MI_TOKEN: prefix.
        assertTrue(NotifManager.reportedTokens.contains("MI_TOKEN:mi-1"));
        assertEquals("mi-1", mslict.getDeviceToken());
        // The HMS token arrives as the token extra of the service intent.
        Robolectric.buildService(LSHuaWeiMessageService.class, new Intent().putExtra("token", "hms-1")).create().startCommand(0, 1);
        assertEquals("hms-1", MslIctApplication.HuaWeiToken);
    }

    @Test
    public void vendorMessagesGoToAgooOrBecomeANotificationThatOpensTheApp() throws Exception {
        // Content that is a JSON array string goes to Agoo with a xiaomi: prefix, and no
        // notification is posted for it.
        mipush("{\"content\":\"[{\\\"id\\\":\\\"m1\\\"}]\"}");
        assertTrue(AgooFactory.received.contains("xiaomi:[{\"id\":\"m1\"}]"));
        assertNull(posted(126));
        // Plain text content becomes notification 126 on the speedy channel, and tapping it opens
        // the launcher activity.
        mipush("{\"content\":\"Door opened\"}");
        Notification n = posted(126);
        assertEquals(Utils.NOTIFICATION_CHANNEL_SPEEDY, n.getChannelId());
        assertEquals(mslict.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aTappedGoAppNotificationReachesTheEngine() throws Exception {
        String msg = "{\"display_type\":\"notification\",\"body\":{\"after_open\":\"go_app\",\"text\":\"a\",\"ticker\":\"b\",\"title\":\"c\"}}";
        // The popup activity gets the whole message wrapped under a body key.
        host.run("activity com.aliyun.iot.push.AliPushPopupActivity " + new org.json.JSONObject().put("body", msg));
        // Title and after_open from the nested body appear at the top level of the stored JSON.
        org.json.JSONObject got = new org.json.JSONObject((String) CommUtils.getVariable("Notification"));
        assertEquals("c", got.getString("title"));
        assertEquals("go_app", got.getString("after_open"));
        assertTrue(host.startActivities()); // mslict opens
    }

    @Test
    public void aTappedPushSdkNotificationReachesTheEngineWhenItGoesToTheApp() throws Exception {
        // Initialised so that taps on the posted notification go through the push SDK.
        PushHelper.init(RuntimeEnvironment.getApplication());
        host.run("home");
        umeng("{\"display_type\":\"notification\",\"body\":{\"after_open\":\"go_url\",\"title\":\"s\"}}");
        host.run("tap-notification " + nm.getActiveNotifications()[0].getId());
        // A go_url tap leaves no variable for the engine.
        assertFalse(CommUtils.containsVariable("Notification"));
        umeng("{\"display_type\":\"notification\",\"body\":{\"after_open\":\"go_app\",\"title\":\"c\"},\"extra\":{\"dev\":\"d1\"}}");
        host.run("tap-notification " + nm.getActiveNotifications()[0].getId());
        org.json.JSONObject got = new org.json.JSONObject((String) CommUtils.getVariable("Notification"));
        assertEquals("c", got.getString("title"));
        // The message's extra object is kept under raw.
        assertEquals("d1", got.getJSONObject("raw").getString("dev"));
        assertTrue(host.startActivities()); // mslict opens
    }

    @Test
    public void theRegistrationTokenIsTheTokenWithoutVendorOnes() throws Exception {
        PushHelper.init(RuntimeEnvironment.getApplication());
        // With no vendor token, the device token is the Umeng registration id.
        assertEquals(PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId(), mslict.getDeviceToken());
        assertFalse(mslict.getDeviceToken().isEmpty());
        mipush("{\"command\":\"register\",\"arguments\":\"mi-1\"}");
        assertEquals("mi-1", mslict.getDeviceToken());
    }

    @Test
    public void channelsAreMadeAtTheStart() throws Exception {
        assertNotNull(nm.getNotificationChannel(Utils.NOTIFICATION_CHANNEL_SPEEDY));
        // Without the google_play flag the doorbell channel is not made.
        assertNull(nm.getNotificationChannel("doorbell")); // not the store build
        PackageInfo pi = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.calvoria.mslict");
        pi.applicationInfo.metaData = new Bundle();
        pi.applicationInfo.metaData.putBoolean("google_play", true);
        // A new launcher activity is started so that channels are made again with the flag set.
        Robolectric.buildActivity(mslict.class).setup();
        assertTrue(nm.getNotificationChannel("doorbell").getSound().toString().endsWith("/raw/doorbell"));
        // Twelve channels in all once the flag is on.
        assertEquals(12, nm.getNotificationChannels().size());
    }

    // the rules they rest on

    @Test
    public void messageShapes() throws Exception {
        // The launcher activity from setUp is still on screen here, unlike the home case above.
        int before = ShadowRingtone.played.size();
        umeng("{\"display_type\":\"notification\",\"body\":{\"sound\":\"doorbell\",\"text\":\"x\"}}");
        assertEquals(1, nm.getActiveNotifications().length);
        assertEquals(before, ShadowRingtone.played.size()); // the app on screen: no sound
        umeng(""); // not JSON: dropped
        umeng("{\"display_type\":\"notification\"}"); // no body: dropped
        assertEquals(1, nm.getActiveNotifications().length);
        // the launcher activity gone: the message is still shown
        ReflectionHelpers.setStaticField(mslict.class, "sInstance", null);
        // Even with the instance field cleared, the MiPush text is still posted as 126.
        mipush("{\"content\":\"late\"}");
        assertNotNull(posted(126));
    }

    @Test
    public void onlyGoAppNotificationsAreHandedOn() {
        NotificationMgr mgr = new NotificationMgr();
        Map<String, Object> m = new HashMap<>();
        m.put("display_type", "notification");
        m.put("after_open", "go_url");
        // go_url is ignored; only go_app stores the variable.
        mgr.handleClickedMessage(m);
        assertFalse(CommUtils.containsVariable("Notification"));
        m.put("after_open", "go_app");
        mgr.handleClickedMessage(m); // posts its own message, not the shared instance's
        assertTrue(((String) CommUtils.getVariable("Notification")).contains("go_app"));
    }

    @Test
    public void theHmsTokenComesFirst() {
        // HMS wins over Mi, and Mi wins over the registration id.
        MslIctApplication.XiaoMiToken = "mi";
        assertEquals("mi", mslict.getDeviceToken());
        MslIctApplication.HuaWeiToken = "hms";
        assertEquals("hms", mslict.getDeviceToken());
    }
}
