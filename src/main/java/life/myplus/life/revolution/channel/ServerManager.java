/*
 * Accepts incoming Bluetooth RFCOMM connections on a single-thread scheduled executor, with one
 * accept per server socket. Each ServerRunnable opens a server socket, blocks in accept, closes
 * the socket, and queues a fresh ServerRunnable unless stopListening is set. It then wraps the
 * accepted socket in a server-side BluetoothConnection and hands it to the handshake. A socket
 * that cannot be opened is retried after two seconds. stopListeningForConnections sets the flag
 * and closes the current server socket, which unblocks accept and ends the cycle.
 */
package life.myplus.life.revolution.channel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.misc.BasicConnectionListener;
import life.myplus.life.revolution.misc.Constants;
import life.myplus.life.revolution.misc.Handshake;
import life.myplus.life.revolution.misc.PulseListener;

public class ServerManager {
    private static final String TAG = ServerManager.class.getSimpleName();

    /**
     * The executor thread writes this when it opens a socket. stopListeningForConnections clears
     * it after closing it to break a blocked accept.
     */
    private BluetoothServerSocket bluetoothServerSocket;

    /**
     * Has one thread, so listening attempts run one after another. A ServerRunnable queued in
     * finally only starts after the current one has built its connection.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    private volatile boolean stopListening;

    public interface ServerConnectionListener {

        /**
         * Server socket cannot be created.
         *
         * @param error the error that occurred on failure.
         */
        void onCreateServerSocketError(String error);

        /**
         * Called just before the blocking call to ServerSocket.accept().
         */
        void onStartedListeningForConnection();

        /**
         * Called after ServerSocket.accept() returns after being closed.
         */
        void onStoppedListeningForConnection();

        /**
         * Called when accepting an incoming connection fails.
         *
         * @param error the error that occurred on failure.
         */
        void onListenFailed(String error);
    }

    /**
     * Starts listening for incoming connections on a background thread.
     *
     * @param connectionListener  an object that wants to be notified of line-level connection events.
     * @param pulseListener        an object that wants to receieve the messages we send and
     *                            we receive from the remote end-point.
     */
    public void createConnectionAndListenForRequests(BasicConnectionListener connectionListener,
                                                     ServerConnectionListener serverListener,
                                                     PulseListener pulseListener,
                                                     Handshake handshake
    ) {
        AppLogger.log(TAG, "entered createConnectionAndListenForRequests");

        // Clears any earlier stop so the new runnable and its successors keep reopening the
        // socket.
        stopListening = false;
        scheduledExecutorService.execute(new ServerRunnable(connectionListener, serverListener, pulseListener, handshake));


    }



    public final void shutdownNow() {
        AppLogger.log(TAG, "Shutting down server...");
        // Closing the server socket first makes a blocked accept return, and the set flag keeps
        // that attempt from queueing another.
        stopListeningForConnections();
        scheduledExecutorService.shutdown();
        // A listening attempt still scheduled (the retry after a failed socket) is cancelled here
        if (!scheduledExecutorService.isTerminated()) {
            List<Runnable> runList = scheduledExecutorService.shutdownNow();
            AppLogger.log(TAG, "Force shutdown: " + runList.size());
        }
        AppLogger.log(TAG, "Finished ServerManager.shutdown()");
    }

    public void stopListeningForConnections() {
        AppLogger.log(TAG, "Stopping server from listening for connections...");
        stopListening = true;
        // Copied to a local so the null check and the close act on the same socket even if the
        // field changes meanwhile.
        BluetoothServerSocket serverSocket = bluetoothServerSocket;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                AppLogger.logStackTrace(e);
            } finally {
                bluetoothServerSocket = null;
            }
        }
    }

    private class ServerRunnable implements Runnable {
        private final BasicConnectionListener basicConnectionListener;
        private final ServerConnectionListener connectionListener;
        private final PulseListener pulseListener;
        private final Handshake handshake;

        public ServerRunnable(BasicConnectionListener basicConnectionListener,
                              ServerConnectionListener connectionListener,
                              PulseListener pulseListener,
                              Handshake handshake) {
            this.basicConnectionListener = basicConnectionListener;
            this.connectionListener = connectionListener;
            this.pulseListener = pulseListener;
            this.handshake = handshake;
        }

        @Override
        public void run() {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            try {
                bluetoothServerSocket = bluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord("life", Constants.PULSE_UUID);

            } catch (IOException createException) {
                // Reported on every failed attempt, so while socket creation keeps failing the
                // listener hears of it about every two seconds.
                connectionListener.onCreateServerSocketError(createException.getMessage());
                if (!stopListening) {
                    // Try again in 2 seconds
                    scheduledExecutorService.schedule(new ServerRunnable(basicConnectionListener, connectionListener, pulseListener, handshake), 2, TimeUnit.SECONDS);
                }
                return;
            }
            connectionListener.onStartedListeningForConnection();
            BluetoothSocket bluetoothSocket;
            try {
                bluetoothSocket = bluetoothServerSocket.accept();
                AppLogger.log(TAG, "Server received connection from " + bluetoothSocket.getRemoteDevice().getAddress());
            } catch (IOException e) {
                AppLogger.logStackTrace(e);
                // accept throws both when stopListeningForConnections has closed the socket and on
                // a genuine error. The flag, set before the close, tells the two cases apart.
                if (stopListening) {
                    connectionListener.onStoppedListeningForConnection();
                } else {
                    connectionListener.onListenFailed(e.getMessage());
                }
                return;
            } finally {
                // Close the socket
                if (bluetoothServerSocket != null) {
                    try {
                        bluetoothServerSocket.close();
                    } catch (IOException e) {
                        AppLogger.logStackTrace(e);
                        AppLogger.log(TAG, "Error closing server socket");
                    }
                }

                // Another listener is queued even after a failed accept, so listening continues
                // until a stop is requested.
                if (!stopListening) {
                    AppLogger.log(TAG, "Enqueing another ServerRunnable to listen for another connection");
                    scheduledExecutorService.execute(new ServerRunnable(basicConnectionListener, connectionListener, pulseListener, handshake));
                } else {
                    AppLogger.log(TAG, "Not enqueueing any ServerRunnable since we've been asked to stop listening.");
                }
            }

            try {
                // The accepted socket is owned here until the connection is built. If its streams
                // cannot be opened, the socket is closed and no listener is told.
                BluetoothConnection bluetoothConnection = new BluetoothConnection(true, bluetoothSocket, basicConnectionListener, pulseListener, handshake);
                // Resolve the handshake
                handshake.resolve(bluetoothConnection);
            } catch (IOException e) {
                AppLogger.logStackTrace(e);
                try {
                    bluetoothSocket.close();
                } catch (IOException ioe) {
                    AppLogger.logStackTrace(ioe);
                }

            }

        }
    }
}
