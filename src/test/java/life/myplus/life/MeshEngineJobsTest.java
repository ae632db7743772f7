/*
 * Drives the offline engine end to end under Robolectric. Each test first starts the
 * Main22Activity hub with HourMarkService ready to bind, and waits until the engine listens on the
 * pulse UUID and registers its controller receiver. The test then plays the friend's phone. Peer
 * pairs a second shadow socket with the node's accepted socket and runs the app's own
 * BluetoothConnection on it, so the node's pulses land in a queue the tests poll. Other tests
 * drive the friend list, Wi-Fi Direct presence records and the feedback form, then check PulseLab,
 * notifications and the feedback the backend recorded. tearDown stops the engine so its link
 * cannot carry pulses into the next test.
 */
package life.myplus.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.ParcelUuid;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.TextView;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import life.myplus.life.adapters.FriendAdapter;
import life.myplus.life.models.ChatModel;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.channel.BluetoothConnection;
import life.myplus.life.revolution.channel.Connection;
import life.myplus.life.revolution.data.BroadcastPulse;
import life.myplus.life.revolution.data.ChatPulse;
import life.myplus.life.revolution.data.Friend;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.data.Pulse;
import life.myplus.life.revolution.data.PulseFactory;
import life.myplus.life.revolution.data.dao.PulseLab;
import life.myplus.life.revolution.misc.BasicConnectionListener;
import life.myplus.life.revolution.misc.Constants;
import life.myplus.life.revolution.misc.Handshake;
import life.myplus.life.revolution.misc.PulseListener;
import life.myplus.life.revolution.channel.bluetooth.receivers.ServiceTriggerReceiver;
import life.myplus.life.revolution.channel.wifi.p2p.NetworkServiceManager;
import life.myplus.life.revolution.services.HourMarkService;
import life.myplus.life.utils.io.HandshakeReaderThread;
import standin.BackendServer;

/** The offline engine's jobs from the Main22 hub: Bluetooth mesh (M7), friends (M8), presence (M9), feedback upload (M10). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RadioShadow.class, WifiP2pServiceShadow.class})
public class MeshEngineJobsTest {
    // This phone's Bluetooth address; setUp stores it as new_mac, and the node stamps it as the
    // source of the pulses it sends and of its DELIVERED answers.
    private static final String NODE = "AA:BB:CC:DD:EE:01";
    // The friend who links with the node; its Wi-Fi Direct address in the Friend records is a
    // different string ending in 67.
    private static final String PEER = "11:22:33:44:55:66";
    // A third address that never connects; it is the sender or the destination of pulses the node
    // only keeps for relaying.
    private static final String FAR = "11:22:33:44:55:88";

    private Context app;
    // Set by startHub and stopped in tearDown; it stays null if a test never starts the hub, hence
    // the null check there.
    private HourMarkService.ServiceProxy engine;

    @Before
    public void setUp() throws Exception {
        app = JobSupport.freshApp();
        // The map goes from service UUID to the server socket the app last listened with; clearing
        // it keeps until() from returning a socket left by an earlier test.
        RadioShadow.listening.clear();
        // A registered user who declared the phone's Bluetooth MAC; the Wi-Fi MAC is what the radio gave at first start
        Utils.getAccountProperties(app).edit().putInt("first", 2).putString("name", "Ada").putString("phone", "0801")
                .putString("bio", "Nurse").putString("new_mac", NODE).putString("wf_addr", "aa:bb:cc:dd:ee:02").commit();
        // The engine listens and dials only through an enabled adapter, so the adapter is switched
        // on before any hub starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Stops the engine, which would otherwise stay linked to the peer and route later tests' pulses. */
    @After
    public void tearDown() {
        if (engine != null) {
            engine.stopServicingForApp();
        }
    }

    /** Starts the hub with HourMarkService ready to be bound, as the system would bind it. */
    private Main22Activity startHub() {
        // Prepared before the activity is built, so the bind made during setup finds the service.
        engine = JobSupport.hourMarkServiceForHub();
        Main22Activity hub = Robolectric.buildActivity(Main22Activity.class).setup().get();
        try {
            // until() returns the socket once it is non-null, so this step ends as soon as the
            // node listens for pulses.
            until(() -> RadioShadow.listening.get(Constants.PULSE_UUID));  // the mesh is up
            // The second wait is for a receiver whose class name ends in Controller$Run, so the
            // broadcasts a test sends right after startHub have a receiver to reach.
            until(() -> shadowOf((android.app.Application) app).getRegisteredReceivers().stream()
                    .anyMatch(r -> r.broadcastReceiver.getClass().getName().endsWith("Controller$Run")) ? true : null);
        } catch (Exception e) {
            // until() declares Exception but startHub declares none, so any failure is rethrown
            // unchecked.
            throw new AssertionError(e);
        }
        return hub;
    }

    @Test
    public void meshStoresAFriendsPulseAndAnswersDelivered() throws Exception {
        Main22Activity hub = startHub();
        // The friend is stored before discovery ends, so the node has someone to dial when
        // ACTION_DISCOVERY_FINISHED arrives.
        PulseLab.getInstance().addFriend(new Friend(PEER, "11:22:33:44:55:67", 1L, "0802", null, "Bola", "Driver"));
        BluetoothServerSocket listening = RadioShadow.listening.get(Constants.PULSE_UUID);
        TextView status = hub.findViewById(R.id.status_line);

        // Discovery ends: the node dials its friend
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The status line reading "Connecting to" shows the outbound dial began; the link the test
        // uses below is a separate inbound one.
        until(() -> status.getText().toString().startsWith("Connecting to") ? true : null);

        // The friend's phone connects to the node's listening socket and sends a chat pulse
        Peer peer = new Peer(listening);
        ChatPulse hello = ChatPulse.Builder.newBuilder().setCreationDate(5L).setPulseId(PEER + "_1")
                .setSourceAddress(PEER).setDestinationAddress(NODE).setMessage(ChatPulse.MESSAGE_TEXT, "hello".getBytes()).build();
        peer.link.send(hello);
        // The first pulse back answers the chat pulse: DELIVERED, carrying the same id PEER_1.
        Pulse answer = peer.next();
        assertEquals(Pulse.Type.DELIVERED, answer.getType());
        assertEquals(PEER + "_1", answer.getId());
        // retrieveAllInpulses returns pairs whose second element is the stored ChatModel; the text
        // must match what was sent.
        ChatModel stored = PulseLab.getInstance().retrieveAllInpulses(0, 5, PEER).iterator().next().second;
        assertEquals("hello", new String(stored.getMessage()));
        // Once the inbound link is accepted, the status names the peer as a single word followed
        // by ".life" and the node's role as Server.
        until(() -> status.getText().toString().matches("Connected to \\w+\\.life as Server") ? true : null);

        // The same pulse again is known: PRESENT, and it is not stored twice
        peer.link.send(hello);
        assertEquals(Pulse.Type.PRESENT, peer.next().getType());
        // One stored inpulse after two sends shows that the repeated id was matched against the
        // store and not saved again.
        assertEquals(1, PulseLab.getInstance().retrieveAllInpulses(0, 5, PEER).size());
    }

    @Test
    public void hourlySessionEndsWhenTheUserSwitchesBluetoothOff() throws Exception {
        Main22Activity hub = startHub();
        // The proxy is an inner class of HourMarkService, and this$0 holds its enclosing service;
        // reading it lets the test call onStartCommand itself.
        Field service = engine.getClass().getDeclaredField("this$0");
        service.setAccessible(true);
        // The hour mark: the alarm starts a periodic session under a wake lock
        shadowOf((Application) app).clearStartedServices();
        new ServiceTriggerReceiver().onReceive(app, new Intent());
        ((HourMarkService) service.get(engine)).onStartCommand(shadowOf((Application) app).getNextStartedService(), 0, 1);
        // The latest wake lock is the one the periodic session just acquired.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        shadowOf(hub).clickMenuItem(R.id.offbt);  // the session ends then, not a minute later over what came since
        // The wait succeeds only when the lock is released; a lock still held after about ten
        // seconds fails the test.
        until(() -> wakeLock.isHeld() ? null : true);
    }

    @Test
    public void nodeProbesWhatItHoldsSendsItWhenAbsentAndMarksItsMessageDelivered() throws Exception {
        startHub();
        PulseLab lab = PulseLab.getInstance();
        // The friend is stored first so that the Chat screen below can address PEER.
        lab.addFriend(new Friend(PEER, "11:22:33:44:55:67", 1L, "0802", null, "Bola", "Driver"));
        // While the friend is away: a message typed to the friend, a pulse kept for relaying, a broadcast
        Chat chat = Robolectric.buildActivity(Chat.class, new Intent(app, Chat.class)
                .putExtra("username", "Bola").putExtra("bt_addr", PEER)).setup().get();
        chat.messageInputField.setText("Hello Bola");
        chat.send.performClick();
        RecyclerView messages = chat.findViewById(R.id.messageList);
        until(() -> messages.getChildCount() == 1 ? true : null);
        // The pulse id the screen generated is read back from the store, because the probes below
        // refer to it.
        String own = lab.retrieveAllOutpulses(0, 5, PEER).iterator().next().second.getPulseId();
        // A pulse from FAR to a further address is stored with FAR as advertiser at time 10; since
        // it is not meant for the node, it waits to be relayed.
        lab.persistInpulseOrRelayed(text(FAR + "_4", FAR, "11:22:33:44:55:77", "via you"), FAR, 10);
        // The broadcast id is generated by the store and kept for matching its probe and its
        // MESSAGE.
        String rain = lab.createBroadcast(20, "Rain", "Rain in Ikeja", null, false).getBroadcastId();
        ShadowLooper.idleMainLooper();  // the engine hears of the broadcast while nobody is connected

        // The friend comes: the node probes it about each, in that order, and sends each one it lacks
        Peer peer = new Peer(RadioShadow.listening.get(Constants.PULSE_UUID));
        // The node probes first and sends nothing else meanwhile, so the next three pulses must be
        // PROBEs in this exact order.
        for (String id : new String[]{own, FAR + "_4", rain}) {
            assertPulse(peer.next(), Pulse.Type.PROBE, id);
        }
        // ABSENT for each id tells the node the friend lacks all three, and the node then sends
        // each as a MESSAGE in the same order.
        for (String id : new String[]{own, FAR + "_4", rain}) {
            peer.link.send(PulseFactory.constructAbsent(id));
        }
        ChatPulse message = (ChatPulse) assertPulse(peer.next(), Pulse.Type.MESSAGE, own);
        assertEquals("Hello Bola", new String(message.getMessage()));
        // The node's own message leaves with the node's Bluetooth address as its source.
        assertEquals(NODE, message.getSourceAddress());
        // The relayed pulse keeps FAR as its source; the node forwards it unchanged.
        assertEquals(FAR, assertPulse(peer.next(), Pulse.Type.MESSAGE, FAR + "_4").getSourceAddress());
        assertEquals("Rain", ((BroadcastPulse) assertPulse(peer.next(), Pulse.Type.MESSAGE, rain)).getHashtag());
        // The chat row's routed mark appears once the friend has taken the message.
        until(() -> messages.getChildAt(0).findViewById(R.id.routed).getVisibility() == View.VISIBLE ? true : null);
        // Sending the broadcast to the friend removes it from the unrouted outbound broadcasts.
        until(() -> lab.retrieveSectionOfUnroutedOutboundBroadcasts(0, 5).isEmpty() ? true : null);

        // The friend tells the node its message arrived
        peer.link.send(PulseFactory.constructDelivered(own, PEER, 30));
        until(() -> messages.getChildAt(0).findViewById(R.id.delivered).getVisibility() == View.VISIBLE ? true : null);
        // After the delivery notice, the stored delivery state reads 3.
        assertEquals(3, lab.retrieveAllOutpulses(0, 5, PEER).iterator().next().second.getDeliveryState());
        // No outpulse is pending any more, since the only one is now delivered.
        assertEquals(0, lab.retrieveSectionOfPendingOutpulses(0, 5).size());
    }

    @Test
    public void friendsProbesAreAnsweredFromTheNodesRecords() throws Exception {
        startHub();
        Peer peer = new Peer(RadioShadow.listening.get(Constants.PULSE_UUID));
        // A message for the node is acknowledged, and asked about later the node reports it delivered to itself
        peer.link.send(text(PEER + "_1", PEER, NODE, "hello"));
        assertPulse(peer.next(), Pulse.Type.DELIVERED, PEER + "_1");
        // ask() sends and then waits for the next pulse, so each probe's answer is read in order.
        Pulse delivered = peer.ask(PulseFactory.constructProbe(PEER + "_1"));
        assertPulse(delivered, Pulse.Type.DELIVERED, PEER + "_1");
        // In the answer to the probe, the node is the source and the asking friend the
        // destination.
        assertEquals(NODE, delivered.getSourceAddress());
        assertEquals(PEER, delivered.getDestinationAddress());

        // A message for someone else is kept unacknowledged, then reported by the delivery it was told of
        peer.link.send(text(PEER + "_2", PEER, FAR, "for Far"));
        // A pulse the node holds but has not seen delivered is reported PRESENT.
        assertPulse(peer.ask(PulseFactory.constructProbe(PEER + "_2")), Pulse.Type.PRESENT, PEER + "_2");
        // The friend forwards FAR's delivery notice, dated 77.
        peer.link.send(PulseFactory.constructDelivered(PEER + "_2", FAR, 77));
        // From now on the probe is answered with a DELIVERED whose source and date repeat that
        // notice: FAR and 77.
        delivered = peer.ask(PulseFactory.constructProbe(PEER + "_2"));
        assertPulse(delivered, Pulse.Type.DELIVERED, PEER + "_2");
        assertEquals(FAR, delivered.getSourceAddress());
        assertEquals(77, delivered.getCreationDate());

        // A kind of pulse this version does not know, from a newer app, is passed over. It is written while the link's
        // own sender is idle (its last probe was answered), so that the two writers' frames don't interleave.
        byte[] newer = Pulse.Converter.marshall(PulseFactory.constructAbsent(PEER + "_3"));
        newer[8] = 6;
        // The bytes go straight into the node's input and skip link.send, so the altered pulse
        // arrives exactly as edited; a three-byte prefix ending in the length precedes it.
        peer.toNode.write(new byte[]{0, 0, (byte) newer.length});
        peer.toNode.write(newer);
        peer.toNode.flush();
        // PRESENT, and ABSENT for what the node does not hold, get no answer; an unknown pulse is ABSENT
        peer.link.send(PulseFactory.constructPresent(PEER + "_2"));
        peer.link.send(PulseFactory.constructAbsent(PEER + "_3"));
        // The altered pulse was passed over and not stored, so its id is reported ABSENT.
        assertPulse(peer.ask(PulseFactory.constructProbe(PEER + "_3")), Pulse.Type.ABSENT, PEER + "_3");

        // Broadcasts: a received one is PRESENT, an unknown one ABSENT
        peer.link.send(BroadcastPulse.Builder.newBuilder().setBroadcastId(PEER + "#4").setCreationDate(5)
                .setSourceAddress(PEER).setHashtag("Market").setUsername("Bola").setProfession("Driver")
                .setTextFragment("Fish today").build());
        // A broadcast from the friend is stored, so a probe for its id gets PRESENT.
        assertPulse(peer.ask(PulseFactory.constructProbe(PEER + "#4")), Pulse.Type.PRESENT, PEER + "#4");
        assertPulse(peer.ask(PulseFactory.constructProbe(PEER + "#5")), Pulse.Type.ABSENT, PEER + "#5");
    }

    // Builds a text pulse with a fixed creation date of 5.
    private static ChatPulse text(String id, String from, String to, String text) {
        return ChatPulse.Builder.newBuilder().setCreationDate(5L).setPulseId(id).setSourceAddress(from)
                .setDestinationAddress(to).setMessage(ChatPulse.MESSAGE_TEXT, text.getBytes()).build();
    }

    // Type and id are compared as one string, so a failure message shows both together; the pulse
    // is returned for further checks.
    private static Pulse assertPulse(Pulse pulse, Pulse.Type type, String id) {
        assertEquals(type + " " + id, pulse.getType() + " " + pulse.getId());
        return pulse;
    }

    @Test
    public void friendsAreAddedOverBluetoothAsGuestAndAsHost() throws Exception {
        Main22Activity hub = startHub();
        // Opens the friends screen from the drawer and keeps its controller for the pause and
        // resume steps below.
        ActivityController<FriendListActivity> friendsScreen = open(hub, R.id.contacts, FriendListActivity.class);
        FriendListActivity friends = friendsScreen.get();

        // Guest: join a friend who hosts
        friends.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's second button takes the guest path, which starts the Client screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        Client client = Robolectric.buildActivity(Client.class, shadowOf(friends).getNextStartedActivity()).setup().get();
        BluetoothDevice bola = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PEER);
        shadowOf(bola).setName("++Bola");
        // The same device is reported twice, and the label must still count one device.
        for (int i = 0; i < 2; i++) {  // found twice, listed once
            client.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, bola));
        }
        ShadowLooper.idleMainLooper();
        assertEquals("1 device found", ((TextView) client.findViewById(R.id.nodata)).getText().toString());
        // The friend's handshake card is written into this socket before the row is tapped, so the
        // node finds the card already waiting when it reads.
        BluetoothSocket radio = bola.createRfcommSocketToServiceRecord(Constants.HANDSHAKE_UUID);
        HandshakeReaderThread nodeSaid = shake(radio, "Bola", PEER);
        ((RecyclerView) client.findViewById(R.id.item_list)).getChildAt(0).findViewById(R.id.devicename).performClick();
        // The friend list stays empty until the guest handshake has stored the friend.
        until(() -> PulseLab.getInstance().retrieveAllFriends().isEmpty() ? null : true);
        // join() waits until the reader has read the node's whole card, so the getters below
        // return settled values.
        nodeSaid.join();
        assertEquals("Ada", nodeSaid.getUsername());
        assertEquals(NODE, nodeSaid.getBluetoothAddress());
        // The card carries the Wi-Fi address stored as wf_addr in setUp.
        assertEquals("aa:bb:cc:dd:ee:02", nodeSaid.getMacAddress());

        // Host: a friend joins this phone
        friends.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        // The other dialog button takes the host path, which opens the Auth screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        Auth auth = Robolectric.buildActivity(Auth.class, shadowOf(friends).getNextStartedActivity()).setup().get();
        // Answers the request Auth started with result code 300; after that Auth listens on the
        // handshake UUID.
        shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivity(), 300, null);
        BluetoothServerSocket hosting = until(() -> RadioShadow.listening.get(Constants.HANDSHAKE_UUID));
        // A connection from the device object named Bola comes in on the hosting socket, but its
        // card says Chike with its own address, so a second friend is stored.
        nodeSaid = shake(shadowOf(hosting).deviceConnected(bola), "Chike", "11:22:33:44:55:99");
        until(() -> PulseLab.getInstance().retrieveAllFriends().size() == 2 ? true : null);
        nodeSaid.join();
        assertEquals("Ada", nodeSaid.getUsername());

        // Host again, but the user leaves before any guest comes: the screen stops listening
        ActivityController<Auth> left = Robolectric.buildActivity(Auth.class, new Intent(app, Auth.class)).setup();
        shadowOf(left.get()).receiveResult(shadowOf(left.get()).getNextStartedActivity(), 300, null);
        BluetoothServerSocket waiting = until(() -> RadioShadow.listening.get(Constants.HANDSHAKE_UUID) != hosting
                ? RadioShadow.listening.get(Constants.HANDSHAKE_UUID) : null);
        left.pause().stop().destroy();
        // The shadow keeps whether the socket is closed in a private field, read here by
        // reflection.
        Field closed = ShadowBluetoothServerSocket.class.getDeclaredField("closed");
        closed.setAccessible(true);
        assertTrue((boolean) closed.get(shadowOf(waiting)));

        // Pausing and resuming makes the screen load its list again, so both new friends appear.
        friendsScreen.pause().resume();
        RecyclerView list = (RecyclerView) ((ViewGroup) friends.findViewById(R.id.mainContent)).getChildAt(0);
        // Giving the list a measured size of 1000 by 1000 lets it lay out its rows, which
        // visibleTexts then reads.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Both cards the test wrote give the profession "Driver", so it appears under each name.
        assertEquals(Arrays.asList("Bola", "Driver", "Chike", "Driver"), StartApp.visibleTexts(list));

        // A row that showed a friend's picture, bound again to a friend without one, shows no picture
        PulseLab.getInstance().addFriend(new Friend("11:22:33:44:55:00", null, 3, "0803",
                Files.readAllBytes(Paths.get(JobSupport.picture("dayo.png").getPath())), "Dayo", "Nurse"));
        friendsScreen.pause().resume();
        FriendAdapter adapter = (FriendAdapter) list.getAdapter();
        // One holder is bound first to position 2, the friend with the picture, and then to
        // position 0, which has none.
        FriendAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 2);
        Drawable picture = row.imageView.getDrawable();
        adapter.bindViewHolder(row, 0);
        // A different drawable shows that the picture was not left in place from the earlier
        // binding.
        assertNotSame(picture, row.imageView.getDrawable());
    }

    @Test
    public void friendPresenceIsAdvertisedAndNotified() throws Exception {
        // Static presence state may remain from an earlier test in the same run, so these four
        // fields are reset first.
        for (String name : new String[]{"initialized", "lastKnownState", "presence", "serviceInfo"}) {
            Field field = NetworkServiceManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // The value is picked by field type: false for boolean, 0 for int, and null for
            // anything else.
            field.set(null, field.getType() == boolean.class ? (Object) false : field.getType() == int.class ? (Object) 0 : null);
        }
        startHub();
        PulseLab.getInstance().addFriend(new Friend(PEER, "11:22:33:44:55:67", 1L, "0802", null, "Bola", "Driver"));
        PulseLab.getInstance().addFriend(new Friend(FAR, "11:22:33:44:55:89", 1L, "0803", null, "Chike", "Driver"));
        // Wi-Fi Direct turning on makes the node advertise its own presence record.
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        ShadowLooper.idleMainLooper();
        // The advertised query list holds the record's text as hex digits, so the expected pair is
        // encoded with hex() before the match.
        assertTrue(String.join(" ", WifiP2pServiceShadow.advertised.getSupplicantQueryList())
                .contains(hex("status=rd")));

        Map<String, String> record = new HashMap<>();
        record.put("_v", "1");
        record.put("when", "1000");
        record.put("status", "rd");
        // The record comes from Bola's Wi-Fi Direct address, ending in 67, and is the first record
        // seen from it, so it is notified.
        WifiP2pServiceShadow.txtListener.onDnsSdTxtRecordAvailable("+life._pluslife._tcp.local.", record, device("11:22:33:44:55:67"));
        assertEquals("Bola is READY", notice());
        record.put("when", "999");  // older than the last record: not told again
        record.put("status", "gm");
        WifiP2pServiceShadow.txtListener.onDnsSdTxtRecordAvailable("+life._pluslife._tcp.local.", record, device("11:22:33:44:55:67"));
        assertEquals("Bola is READY", notice());
        // Chike has no earlier record, so this one is notified even with "when" at 999.
        WifiP2pServiceShadow.txtListener.onDnsSdTxtRecordAvailable("+life._pluslife._tcp.local.", record, device("11:22:33:44:55:89"));
        assertEquals("Chike is GROUP_MEMBER", notice());

        // Only Chike is still near, then only Bola (no longer followed): each one that went is told once
        peersNearby("11:22:33:44:55:89");
        assertEquals("Bola has disappeared", notice());
        peersNearby("11:22:33:44:55:67");
        assertEquals("Chike has disappeared", notice());

        // Bola is near again, then is added again with a new Wi-Fi Direct address, which replaces the old one
        record.put("when", "1001");
        WifiP2pServiceShadow.txtListener.onDnsSdTxtRecordAvailable("+life._pluslife._tcp.local.", record, device("11:22:33:44:55:67"));
        // The friend is saved again with the address ending in 68 and a higher value in the third
        // field.
        PulseLab.getInstance().addFriend(new Friend(PEER, "11:22:33:44:55:68", 2L, "0802", null, "Bola", "Driver"));
        record.put("status", "rd");
        WifiP2pServiceShadow.txtListener.onDnsSdTxtRecordAvailable("+life._pluslife._tcp.local.", record, device("11:22:33:44:55:68"));
        assertEquals("Bola is READY", notice());
        peersNearby("11:22:33:44:55:68");  // the old address is no friend's now: dropped without a word
        assertEquals("Bola is READY", notice());
    }

    // Builds a device that carries only an address, since presence is matched on the address
    // alone.
    private static WifiP2pDevice device(String address) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceAddress = address;
        return device;
    }

    // The looper is run after the broadcast, so the receiver has updated the notices before the
    // caller asserts.
    private void peersNearby(String... addresses) {
        ArrayList<WifiP2pDevice> devices = new ArrayList<>();
        for (String address : addresses) {
            devices.add(device(address));
        }
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(devices)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void queuedFeedbackIsPostedOnceWhenOnline() throws Exception {
        Main22Activity hub = startHub();
        FeedbackCov form = open(hub, R.id.covcomm, FeedbackCov.class).get();
        // With the field empty, the form stays open and no feedback is saved on the account.
        form.findViewById(R.id.fab).performClick();  // empty: refused
        assertTrue(form.isFinishing() == false && PersonalAccount.getInstance().getFeedback() == null);
        // The nano time makes the text unique, so the count below matches only this test's post
        // among all the feedback the backend has recorded.
        String text = "Clinic open at " + System.nanoTime();
        ((EditText) form.findViewById(R.id.editText)).setText(text);
        form.findViewById(R.id.fab).performClick();
        assertTrue(form.isFinishing());

        // A connectivity change is what makes the queued feedback upload.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> PersonalAccount.getInstance().isLastFeedbackSubmitted() ? true : null);
        long posted = BackendServer.feedback.stream()
                .filter(form1 -> text.equals(form1.get("content")) && NODE.equals(form1.get("btAddress"))).count();
        // A count of exactly one shows that the feedback was posted once and not again.
        assertEquals(1, posted);

        // After a restart the app still knows it was sent
        Field account = PersonalAccount.class.getDeclaredField("personalAccount");
        account.setAccessible(true);
        account.set(null, null);
        PersonalAccount.initializeAccount(app);
        assertTrue(PersonalAccount.getInstance().isLastFeedbackSubmitted());
    }

    // Fires a drawer item, checks which activity it started, and builds that activity from the
    // started intent.
    private <T extends Activity> ActivityController<T> open(Main22Activity hub, int drawerItem, Class<T> type) {
        ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }

    /** The friend's side of the handshake on a socket: writes its card, reads the node's with the app's reader. */
    private static HandshakeReaderThread shake(BluetoothSocket socket, String name, String btAddress) throws Exception {
        // The friend's card is written into the node's input before the reader starts, in this
        // order: short 1, name, phone, profession, a false flag, Bluetooth address, and a second
        // address.
        DataOutputStream out = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
        out.writeShort(1);
        out.writeUTF(name);
        out.writeUTF("0802");
        out.writeUTF("Driver");
        out.writeBoolean(false);
        out.writeUTF(btAddress);
        out.writeUTF("11:22:33:44:55:67");
        out.flush();
        // The reader reads from the node's output, so it decodes the card the node sends back; as
        // a daemon thread it cannot keep the test JVM alive if left blocked.
        HandshakeReaderThread reader = new HandshakeReaderThread(new DataInputStream(shadowOf(socket).getOutputStreamSink()));
        reader.setDaemon(true);
        reader.start();
        return reader;
    }

    // Reads the text of the notification posted under id 9203; a later post under that id replaces
    // it, so an unchanged text means no new notice.
    private String notice() {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(9203);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    // Writes each byte of the text as two lowercase hex digits; for example, "rd" becomes 7264.
    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Runs the main looper until the value is there (up to ten seconds of real time). */
    static <T> T until(Callable<T> value) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            T result = value.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The friend's phone, running the project's own link code on the other end of the RFCOMM socket. */
    static final class Peer implements Handshake, PulseListener, BasicConnectionListener {
        /**
         * Filled by pulseReceived on the link's thread and drained by next() on the test thread.
         */
        final BlockingQueue<Pulse> received = new LinkedBlockingQueue<>();
        final BluetoothConnection link;
        /**
         * The node's raw input, for writing bytes that link.send would not produce.
         */
        final OutputStream toNode;

        Peer(BluetoothServerSocket nodeListening) throws Exception {
            BluetoothDevice node = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(NODE);
            // The node's end is a connection from PEER accepted on the node's listening socket.
            BluetoothSocket nodeSide = shadowOf(nodeListening).deviceConnected(
                    BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PEER));
            // A spare server socket serves only to create the peer's end, connected to the node's
            // device.
            BluetoothSocket peerSide = shadowOf(ShadowBluetoothServerSocket.newInstance(
                    1, false, false, new ParcelUuid(Constants.PULSE_UUID))).deviceConnected(node);
            // What the peer writes goes straight into the node's input, so this direction needs no
            // thread.
            shadowOf(peerSide).setOutputStream(shadowOf(nodeSide).getInputStreamFeeder());
            toNode = shadowOf(nodeSide).getInputStreamFeeder();
            InputStream fromNode = shadowOf(nodeSide).getOutputStreamSink();
            OutputStream toPeer = shadowOf(peerSide).getInputStreamFeeder();
            // The node's output is copied byte by byte into the peer's input, with a flush after
            // each byte so no pulse waits half sent.
            Thread pump = new Thread(() -> {
                try {
                    for (int b; (b = fromNode.read()) >= 0; ) {
                        toPeer.write(b);
                        toPeer.flush();
                    }
                } catch (Exception ignored) {
                    // the test is over
                }
            });
            pump.setDaemon(true);
            pump.start();
            link = new BluetoothConnection(false, peerSide, this, this, this);
            // resolve is called directly, as the peer's own handshake, so the link sends its
            // status and is accepted right away.
            resolve(link);
        }

        /**
         * Send and answer are read in step, which relies on the node replying to each question
         * before it sends anything else.
         */
        Pulse ask(Pulse question) throws InterruptedException {
            link.send(question);
            return next();
        }

        Pulse next() throws InterruptedException {
            // Waits up to ten seconds; an empty poll fails with a message instead of hanging.
            Pulse pulse = received.poll(10, TimeUnit.SECONDS);
            assertNotNull("no answer from the node", pulse);
            return pulse;
        }

        @Override
        public void resolve(Connection connection) {
            connection.sendStatus(true);
            connection.setAccepted();
        }

        @Override
        public void remoteStatusReceived(Connection connection, boolean inactive) {
        }

        @Override
        public void pulseReceived(Pulse pulse, String origin) {
            received.add(pulse);
        }

        @Override
        public void pulseSent(Pulse pulse, String destination) {
        }

        @Override
        public void pulseSendError(Pulse pulse, String destination, String errorMessage) {
        }

        @Override
        public void onConnected(String remoteDeviceAddress, boolean isClient) {
        }

        @Override
        public void onConnectionLost(String remoteDeviceAddress, String message, boolean lostBeforeHandshake) {
        }

        @Override
        public void onConnectionClosedFailure(String remoteDeviceAddress, String message) {
        }

        @Override
        public void onConnectionClosedSuccess(String remoteDeviceAddress) {
        }
    }
}
