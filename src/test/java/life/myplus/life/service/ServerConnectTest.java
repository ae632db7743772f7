/*
 * Drives the status service through the hub activity and local broadcasts, reading notification
 * 101 after each step. Opening Main22Activity asks for ServerConnect to be started, and the test
 * builds the service from that intent. It then sends chat pulses, a broadcast notice and
 * periodic-service start and stop notices. The checks cover the notification's text, its
 * per-friend lines and its reset when the notification's intent reopens the hub. After the service
 * is destroyed, a push-message broadcast adds no further log entry.
 */
package life.myplus.life.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;


import life.myplus.life.JobSupport;
import life.myplus.life.Main22Activity;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.ChatPulse;
import life.myplus.life.revolution.data.Friend;
import life.myplus.life.revolution.data.dao.PulseLab;
import life.myplus.life.revolution.services.HourMarkService;

/** O12: the ongoing status notification that the hub starts, counting the mesh's messages and broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ServerConnectTest {
    private static final String FRIEND = "11:22:33:44:55:66";
    private Context app;
    private HourMarkService.ServiceProxy engine;
    private ServiceController<ServerConnect> statusService;

    @Before
    public void registeredUser() throws Exception {
        app = JobSupport.freshApp();
        Utils.getAccountProperties(app).edit().putInt("first", 2).putString("name", "Ada").putString("phone", "0801")
                .putString("new_mac", "11:22:33:44:55:01").commit();
        engine = JobSupport.hourMarkServiceForHub();
    }

    /** Stops the engine the hub started and the status service, so that none is left running for later tests. */
    @After
    public void tearDown() {
        // Null when the test has already destroyed the service itself.
        if (statusService != null) {
            statusService.destroy();
        }
        engine.stopServicingForApp();
    }

    @Test
    public void notificationCountsMessagesAndBroadcastsAndResetsWhenOpened() throws Exception {
        Robolectric.buildActivity(Main22Activity.class).setup();
        Intent started = null;
        // Drains every service the application was asked to start and keeps the last one aimed at
        // ServerConnect.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ServerConnect.class.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        assertNotNull(started);
        // The hub starts it twice (startService, then startForegroundService).
        statusService = Robolectric.buildService(ServerConnect.class, started).create().startCommand(0, 1).startCommand(0, 2);
        // Before any traffic arrives, the notification reads Stand by.
        assertEquals("Stand by", text(notification()));
        send(new Intent("pushmessages"));
        // The push-message broadcast leaves exactly one entry under the serverConnect log tag.
        assertEquals(1, ShadowLog.getLogsForTag("serverConnect").size());

        // Only a known friend's pulses count. The stranger's message adds nothing to the count or
        // the lines, and each line is led by the friend's name, not the address.
        PulseLab.getInstance().addFriend(new Friend(FRIEND, "11:22:33:44:55:67", 1L, "0802", null, "Bola", "Driver"));
        inpulse(FRIEND, "hello");
        inpulse("11:22:33:44:55:99", "from a stranger");
        inpulse(FRIEND, "are you near?");
        // One NEW_BROADCAST_RECEIVED notice counts as one new broadcast.
        send(new Intent("NEW_BROADCAST_RECEIVED"));
        Notification shown = notification();
        assertEquals("2 new messages | 1 new broadcast", text(shown));
        CharSequence[] lines = shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("Bola: hello", lines[0].toString());
        assertEquals("Bola: are you near?", lines[1].toString());

        // While the periodic service runs, the text reads Listening...; once it stops, the earlier
        // counts return unchanged.
        send(new Intent("PERIODIC_SERVICE_STARTED"));
        assertEquals("Listening...", text(notification()));
        send(new Intent("PERIODIC_SERVICE_STOPPED"));
        assertEquals("2 new messages | 1 new broadcast", text(notification()));

        // The content intent's last saved intent opens Main22Activity, and opening the hub with it
        // resets the text to Stand by.
        Intent[] opened = shadowOf(notification().contentIntent).getSavedIntents();
        Intent open = opened[opened.length - 1];
        assertEquals(Main22Activity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(Main22Activity.class, open).setup();
        assertEquals("Stand by", text(notification()));

        // Set to null so tearDown does not destroy the service twice. A push message sent
        // afterwards leaves the log count at one.
        statusService.destroy();
        statusService = null;
        send(new Intent("pushmessages"));
        assertEquals(1, ShadowLog.getLogsForTag("serverConnect").size());
    }

    private void inpulse(String from, String message) {
        // The id is the sender, an underscore and the message length. The two friend messages are
        // 5 and 13 characters long, so they get distinct ids.
        ChatPulse pulse = ChatPulse.Builder.newBuilder().setCreationDate(5L).setPulseId(from + "_" + message.length())
                .setSourceAddress(from).setDestinationAddress("11:22:33:44:55:01")
                .setMessage(ChatPulse.MESSAGE_TEXT, message.getBytes()).build();
        // Delivered as a NEW_INPULSE local broadcast carrying the pulse and its advertiser as
        // extras.
        send(new Intent("NEW_INPULSE").putExtra("pulse", pulse).putExtra("advertiser", from));
    }

    private void send(Intent intent) {
        // Idling the main looper runs the receivers before the caller asserts on the notification.
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private Notification notification() {
        // 101 is the id the status notification is posted under.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
