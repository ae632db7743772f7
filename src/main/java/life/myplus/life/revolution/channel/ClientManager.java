package life.myplus.life.revolution.channel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.misc.BasicConnectionListener;
import life.myplus.life.revolution.misc.Constants;
import life.myplus.life.revolution.misc.Handshake;
import life.myplus.life.revolution.misc.PulseListener;

/**
 * A manager for opening outbound connections to server devices
 */
public class ClientManager {
    private static final String TAG = ClientManager.class.getSimpleName();
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private volatile boolean isShutdown;

    public interface ClientConnectionListener {
        void onCreateSocketError(String address, String error);

        /*
         * Called before starting the connection sequence. If a call to
         * createInsecureRfcommSocketToServiceRecord() throws an IOException
         * this callback is NOT called (because no attempt to connect was made).
         *
         * @param address remote address of the device we're trying to connect to
         */
        void onConnecting(String address);

        /*
         * Called when the connection was a failure.
         *
         * @param address remoteaddress of the device we're trying to connect to
         * @param error   an error message.
         */
        void onConnectFailed(String address, String error);

    }

    /**
     * Enqueue a connection
     *
     * @param remoteDevice              a remote server device to connect to
     * @param basicConnectionListener   an object that wants to be notified of some basic events.
     * @param clientConnectionListener an object that wants to be notified of logistical
     *                                  connection events.
     * @param pulseListener     an object that wants to receive the pulses we receive
     *                                  from this connection.
     * @param handshake Handshake object
     */


    public void enqueue(final BluetoothDevice remoteDevice,
                        final BasicConnectionListener basicConnectionListener,
                        final ClientConnectionListener clientConnectionListener,
                        final PulseListener pulseListener,
                        final Handshake handshake) {
        if (isShutdown) {
            AppLogger.log(TAG, "Unable to process connection to " + remoteDevice.getAddress() +
                    " because ClientManager is already shutdown");
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket tmpSocket;
                try {
                    tmpSocket = remoteDevice.createInsecureRfcommSocketToServiceRecord(Constants.PULSE_UUID);
                    AppLogger.log(TAG, "Socket to server has been created");
                } catch (IOException e) {
                    AppLogger.logStackTrace(e);
                    AppLogger.log(TAG, "Couldn't create socket to server");
                    clientConnectionListener.onCreateSocketError(remoteDevice.getAddress(), e.getMessage());
                    return;
                }
                final BluetoothSocket bluetoothSocket = tmpSocket;
                clientConnectionListener.onConnecting(remoteDevice.getAddress());
                try {
                    AppLogger.log(TAG, "Connecting to server: " + remoteDevice.getAddress());
                    // Stop discovery cause it will slow down our connection
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    // The calling thread is blocked until the connection succeeds or fails
                    bluetoothSocket.connect();
                    AppLogger.log(TAG, "Socket connected to server: " + remoteDevice.getAddress());
                    try {
                        BluetoothConnection bluetoothConnection = new BluetoothConnection(
                                false, bluetoothSocket,
                                basicConnectionListener,
                                pulseListener,
                                handshake
                        );

                        handshake.resolve(bluetoothConnection);

                    } catch (IOException ioException) {
                        AppLogger.logStackTrace(ioException);
                    }

                } catch (IOException connectException) {
                    // Unable to connect; close the socket and get out
                    AppLogger.logStackTrace(connectException);
                    AppLogger.log(TAG, "Could not connect to server: " + connectException.getMessage());
                    if (bluetoothSocket != null) {
                        try {
                            bluetoothSocket.close();
                        } catch (IOException closeException) {
                            AppLogger.logStackTrace(closeException);
                        }
                    }
                    clientConnectionListener.onConnectFailed(remoteDevice.getAddress(), connectException.getMessage());
                }
            }
        });
    }

    /*
    * Immediately stops all outbound work.
    */
    public void shutdownNow() {
        AppLogger.log(TAG, "Shutting down client...");
        isShutdown = true;
        executorService.shutdown();
        // Connections still queued or running after shutdown() are cancelled here
        if (!executorService.isTerminated()) {
            List<Runnable> runList = executorService.shutdownNow();
            AppLogger.log(TAG, "Force shutdown: " + runList.size());
        }
        AppLogger.log(TAG, "Finished ClientManager.shutdown()");
    }

}
