package life.myplus.life;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Robolectric's Bluetooth adapter shadow, which keeps no hold of the server sockets it hands out; this one also
 * remembers the newest socket listening on each service UUID, so that a test can connect a peer to it.
 */
@Implements(BluetoothAdapter.class)
public class RadioShadow extends ShadowBluetoothAdapter {
    public static final Map<UUID, BluetoothServerSocket> listening = new ConcurrentHashMap<>();

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String name, UUID uuid) {
        BluetoothServerSocket socket = super.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
        listening.put(uuid, socket);
        return socket;
    }

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        BluetoothServerSocket socket = super.listenUsingRfcommWithServiceRecord(name, uuid);
        listening.put(uuid, socket);
        return socket;
    }
}
