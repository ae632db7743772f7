package life.myplus.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import life.myplus.life.models.ChatModel;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.channel.BluetoothConnection;
import life.myplus.life.revolution.channel.Connection;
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
import life.myplus.life.revolution.services.HourMarkService;

/** The offline engine's jobs from the Main22 hub: the Bluetooth mesh (M7). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RadioShadow.class})
public class MeshEngineJobsTest {
    private static final String NODE = "AA:BB:CC:DD:EE:01";
    private static final String PEER = "11:22:33:44:55:66";

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = JobSupport.freshApp();
        RadioShadow.listening.clear();
        Field account = PersonalAccount.class.getDeclaredField("personalAccount");
        account.setAccessible(true);
        account.set(null, null);
        // A registered user who declared the phone's Bluetooth MAC; the Wi-Fi MAC is what the radio gave at first start
        Utils.getAccountProperties(app).edit().putInt("first", 2).putString("name", "Ada").putString("phone", "0801")
                .putString("bio", "Nurse").putString("new_mac", NODE).putString("wf_addr", "aa:bb:cc:dd:ee:02").commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e11ab1e");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Starts the hub with HourMarkService ready to be bound, as the system would bind it. */
    private Main22Activity startHub() {
        HourMarkService service = Robolectric.setupService(HourMarkService.class);
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HourMarkService.class), service.onBind(new Intent(app, HourMarkService.class)));
        return Robolectric.buildActivity(Main22Activity.class).setup().get();
    }

    @Test
    public void meshStoresAFriendsPulseAndAnswersDelivered() throws Exception {
        Main22Activity hub = startHub();
        PulseLab.getInstance().addFriend(new Friend(PEER, "11:22:33:44:55:67", 1L, "0802", null, "Bola", "Driver"));
        BluetoothServerSocket listening = until(() -> RadioShadow.listening.get(Constants.PULSE_UUID));
        TextView status = hub.findViewById(R.id.status_line);

        // Discovery ends: the node dials its friend
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        until(() -> status.getText().toString().startsWith("Connecting to") ? true : null);

        // The friend's phone connects to the node's listening socket and sends a chat pulse
        Peer peer = new Peer(listening);
        ChatPulse hello = ChatPulse.Builder.newBuilder().setCreationDate(5L).setPulseId(PEER + "_1")
                .setSourceAddress(PEER).setDestinationAddress(NODE).setMessage(ChatPulse.MESSAGE_TEXT, "hello".getBytes()).build();
        peer.link.send(hello);
        Pulse answer = peer.next();
        assertEquals(Pulse.Type.DELIVERED, answer.getType());
        assertEquals(PEER + "_1", answer.getId());
        ChatModel stored = PulseLab.getInstance().retrieveAllInpulses(0, 5, PEER).iterator().next().second;
        assertEquals("hello", new String(stored.getMessage()));
        until(() -> status.getText().toString().matches("Connected to \\w+\\.life as Server") ? true : null);

        // The same pulse again is known: PRESENT, and it is not stored twice
        peer.link.send(hello);
        assertEquals(Pulse.Type.PRESENT, peer.next().getType());
        assertEquals(1, PulseLab.getInstance().retrieveAllInpulses(0, 5, PEER).size());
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
        final BlockingQueue<Pulse> received = new LinkedBlockingQueue<>();
        final BluetoothConnection link;

        Peer(BluetoothServerSocket nodeListening) throws Exception {
            BluetoothDevice node = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(NODE);
            BluetoothSocket nodeSide = shadowOf(nodeListening).deviceConnected(
                    BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PEER));
            BluetoothSocket peerSide = shadowOf(ShadowBluetoothServerSocket.newInstance(
                    1, false, false, new ParcelUuid(Constants.PULSE_UUID))).deviceConnected(node);
            shadowOf(peerSide).setOutputStream(shadowOf(nodeSide).getInputStreamFeeder());
            InputStream fromNode = shadowOf(nodeSide).getOutputStreamSink();
            OutputStream toPeer = shadowOf(peerSide).getInputStreamFeeder();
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
            resolve(link);
        }

        Pulse next() throws InterruptedException {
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
