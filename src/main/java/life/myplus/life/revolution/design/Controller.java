package life.myplus.life.revolution.design;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.channel.NetworkLayer;
import life.myplus.life.revolution.data.Friend;
import life.myplus.life.revolution.data.dao.PulseLab;
import life.myplus.life.revolution.misc.Constants;

/**
 * Runs the Bluetooth mesh for HourMarkService. Each run owns a new NetworkLayer (a shut down one
 * cannot be restarted): it listens for peers, discovers nearby devices once Bluetooth is on, then
 * dials every friend and every discovered device whose service records carry the pulse service,
 * and shuts the NetworkLayer down when the run is stopped or its duration has passed.
 */
public class Controller {

    private static final String TAG = Controller.class.getSimpleName();

    private final Context appContext;
    private final boolean bluetoothServiceBound;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The run in progress, or null. Guarded by this.
     */
    private Run currentRun;

    /**
     * @param bluetoothServiceBound whether BluetoothService, which turns Bluetooth on, was bound
     */
    public Controller(Context appContext, boolean bluetoothServiceBound) {
        this.appContext = appContext;
        this.bluetoothServiceBound = bluetoothServiceBound;
    }

    /**
     * Starts a run that lasts at most durationMillis, replacing any run in progress. Fails when
     * the device has no Bluetooth, or when Bluetooth is off and nothing is there to turn it on.
     */
    public synchronized boolean startOperations(int durationMillis) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            AppLogger.log(TAG, "No bluetooth adapter on this device");
            return false;
        }
        if (!adapter.isEnabled() && !bluetoothServiceBound) {
            AppLogger.log(TAG, "Bluetooth is off and BluetoothService is not bound");
            return false;
        }
        if (currentRun != null) {
            currentRun.stop();
        }
        currentRun = new Run(adapter);
        currentRun.start(durationMillis);
        UiUtils.debugMessage("Operations started for " + durationMillis + " ms", appContext);
        return true;
    }

    /**
     * Stops the run in progress.
     *
     * @return true if there was one
     */
    public synchronized boolean stopOperations() {
        if (currentRun == null) {
            return false;
        }
        currentRun.stop();
        currentRun = null;
        return true;
    }

    private final class Run extends BroadcastReceiver implements Runnable {

        private final BluetoothAdapter adapter;
        private final NetworkLayer networkLayer;
        /**
         * Devices found by discovery that are not friends yet, to be asked for their services.
         */
        private final Set<BluetoothDevice> foundDevices = new HashSet<>();
        private final Set<String> dialledAddresses = new HashSet<>();
        private boolean searching;
        private volatile boolean stopped;

        Run(BluetoothAdapter adapter) {
            this.adapter = adapter;
            this.networkLayer = new NetworkLayer(appContext);
        }

        void start(int durationMillis) {
            networkLayer.createServerSocketAndStartListening();

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_UUID);
            appContext.registerReceiver(this, filter);

            handler.postDelayed(this, durationMillis);

            // Otherwise the search starts when ACTION_STATE_CHANGED reports STATE_ON
            if (adapter.isEnabled()) {
                startSearch();
            }
        }

        /**
         * The duration has passed.
         */
        @Override
        public void run() {
            synchronized (Controller.this) {
                if (currentRun == this) {
                    AppLogger.log(TAG, "Run duration elapsed");
                    stop();
                    currentRun = null;
                }
            }
        }

        void stop() {
            stopped = true;
            handler.removeCallbacks(this);
            appContext.unregisterReceiver(this);
            adapter.cancelDiscovery();
            networkLayer.shutdown();
        }

        private synchronized void startSearch() {
            if (searching) {
                return;
            }
            searching = true;
            makeDiscoverable();
            if (!adapter.startDiscovery()) {
                AppLogger.log(TAG, "Unable to start discovery");
                dialPeers();
            }
        }

        /**
         * Dials the friends, which run the app since they shook hands with us, and asks each
         * other found device for its services. Done after discovery, since a connection attempt
         * cancels discovery.
         */
        private synchronized void dialPeers() {
            for (Friend friend : PulseLab.getInstance().retrieveAllFriends()) {
                String address = friend.getBluetoothAddress();
                if (address != null && BluetoothAdapter.checkBluetoothAddress(address)) {
                    dial(adapter.getRemoteDevice(address));
                }
            }
            for (BluetoothDevice device : foundDevices) {
                if (!dialledAddresses.contains(device.getAddress())) {
                    device.fetchUuidsWithSdp();
                }
            }
        }

        private synchronized void dial(BluetoothDevice device) {
            if (dialledAddresses.add(device.getAddress())) {
                AppLogger.log(TAG, "Dialling " + device.getAddress());
                networkLayer.submitForRemoteConnection(device);
            }
        }

        /**
         * Asks, through the hidden setScanMode that BluetoothService uses to restore the scan
         * mode, for the device to be discoverable to other nodes. Not allowed everywhere.
         */
        private void makeDiscoverable() {
            try {
                Method method = adapter.getClass().getMethod("setScanMode", int.class);
                method.invoke(adapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
            } catch (Exception e) {
                AppLogger.log(TAG, "Unable to make the device discoverable", e);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (stopped) {
                return;
            }
            BluetoothDevice device;
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                        startSearch();
                    }
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    synchronized (this) {
                        foundDevices.add(device);
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    if (searching) {
                        dialPeers();
                    }
                    break;
                case BluetoothDevice.ACTION_UUID:
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Parcelable[] uuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                    boolean found;
                    synchronized (this) {
                        found = foundDevices.contains(device);
                    }
                    if (found && uuids != null) {
                        for (Parcelable uuid : uuids) {
                            if (Constants.PULSE_UUID.equals(((ParcelUuid) uuid).getUuid())) {
                                dial(device);
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    }
}
