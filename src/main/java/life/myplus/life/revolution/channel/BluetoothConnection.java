/*
 * Wraps one connected Bluetooth socket as a framed, two-way pulse channel run by two threads that
 * the constructor starts. The writer waits until sendStatus supplies a status flag and sends it as
 * a single byte. It then drains the shared pulse queue, writing each marshalled pulse behind a
 * three-byte length header. The reader first reads the peer's status byte and passes it to the
 * handshake, then loops reading headers and payloads and unmarshalling pulses. Listener callbacks
 * go through a separate delivery queue, and an I/O failure on either thread calls shutdown and
 * reports the connection as lost.
 */
package life.myplus.life.revolution.channel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import life.myplus.life.MacActivity;
import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.ThreadQueue;
import life.myplus.life.revolution.data.Pulse;
import life.myplus.life.revolution.misc.BasicConnectionListener;
import life.myplus.life.revolution.misc.Handshake;
import life.myplus.life.revolution.misc.PulseListener;

/**
 * A two-way Bluetooth connection to a remote device.
 */
public class BluetoothConnection implements Connection<Pulse>{
    private static final String TAG = BluetoothConnection.class.getSimpleName();
    private static String newMacAddress = MacActivity.newMac;

    private final boolean localDeviceIsServer;
    private final InputStream in;
    private final OutputStream out;
    private final BluetoothSocket bluetoothSocket;
    private final MessageSender messageSender;
    private final BasicConnectionListener basicConnectionListener;
    private final PulseListener pulseListener;
    private final ThreadQueue pulseDeliveryQueue;
    /**
     * Pulses waiting to be written, guarded by the queue's own monitor. send fills it and only the
     * writer thread drains it, waiting on it while it is empty.
     */
    private final Queue<Pulse> queue = new ArrayDeque<>();
    /**
     * The writer sets this on the server side once its status byte has gone out, and the reader
     * sets it on the client side once the peer's status byte arrives. It is only consulted for the
     * log message when the reader stops after a local close.
     */
    private volatile boolean hasCompletedHandshake;
    /**
     * Set through setAccepted. shutdown reports close success or failure only when it is true, and
     * the lost-connection callbacks receive its value.
     */
    private volatile boolean hasBeenAccepted;
    /**
     * Cleared once by shutdown. Both threads check it after each wait or failed I/O to tell a
     * local close from a lost link.
     */
    private volatile boolean running = true;

    /**
     * @param isServer            if this connection is the server side
     * @param pulseListener       an object that wants to receive the pulses we receive.
     * @param basicConnectionListener an object that wants to be notified of some basic events.
     */
    public BluetoothConnection(boolean isServer, BluetoothSocket bluetoothSocket,
                               BasicConnectionListener basicConnectionListener,
                               PulseListener pulseListener,
                               Handshake handshake) throws IOException {
        // A separate thread for delivering pulse events to the listener
        pulseDeliveryQueue =
                new ThreadQueue("PulseDeliveryQueue(" + (isServer ? 'S' : 'C') + ")|" +
                        bluetoothSocket.getRemoteDevice().getAddress());
        localDeviceIsServer = isServer;

        // Buffered output is held until flush or until the buffer fills, so every write path below
        // ends with flush. If either stream cannot be opened, the constructor throws.
        this.in = new BufferedInputStream(bluetoothSocket.getInputStream());
        this.out = new BufferedOutputStream(bluetoothSocket.getOutputStream());
        // Must be assigned before the sender is created, because the thread names call
        // getRemoteAddress, which reads this socket.
        this.bluetoothSocket = bluetoothSocket;
        this.basicConnectionListener = basicConnectionListener;
        this.pulseListener = pulseListener;

        // sendStatus delegates to messageSender, so the sender is created and started before the
        // receiver, whose first status read passes this connection to the handshake.
        messageSender = new MessageSender();
        messageSender.start();
        (new MessageReceiver(handshake)).start();
    }

    @Override
    public String getRemoteAddress() {
       return bluetoothSocket.getRemoteDevice().getAddress();
    }


    @Override
    public boolean localDeviceIsServer() {
        return localDeviceIsServer;
    }

    /**
     * If this local device is the client, then the other end-point of this
     * connection is the server.
     *
     * @return true if this local device is the client.
     */
    public boolean localDeviceIsClient() {
        return !localDeviceIsServer();
    }

    @Override
    public final void send(Pulse pulse) {
        enqueue(pulse);
    }

    /**
     * Sends the current computed status for this end-point.
     *
     * @param clientEnteredSyncBlockFirst true if the client entered a sync-block first.
     */
    @Override
    public final void sendStatus(boolean clientEnteredSyncBlockFirst) {
        messageSender.sendStatus(clientEnteredSyncBlockFirst);
    }

    @Override
    public void close() {
        this.shutdown();
    }

    @Override
    public void setAccepted() {
        hasBeenAccepted = true;
    }

    /**
     * notifyAll wakes the writer if it is waiting on an empty queue. Nothing limits how many
     * pulses can wait here.
     */
    private void enqueue(Pulse pulse) {
        synchronized (queue) {
            queue.add(pulse);
            queue.notifyAll();
        }
    }

    /**
     * remove throws on an empty queue. The writer only calls this after its wait loop has seen a
     * pulse, and it is the only remover, so the pulse is still there.
     */
    private Pulse nextMessage() {
        synchronized (queue) {
            return queue.remove();
        }
    }

    /**
     * Synchronized and guarded by running, so any second call, from either thread or from close,
     * does nothing. Interrupting the writer breaks its waits. Closing the socket makes the
     * reader's blocking read throw, and the reader then sees running is false and only logs.
     */
    private synchronized void shutdown() {
        if (!running)
            return;
        running = false;
        AppLogger.log(TAG, "Shutting down our " + (localDeviceIsServer() ? "server" : "client") + " connection to " + getRemoteAddress());
        messageSender.interrupt();
        pulseDeliveryQueue.quit();
        try {
            // The close callbacks fire only for a connection marked accepted. An IOException from
            // close is reported as a failure instead of a success.
            bluetoothSocket.close();
            if (hasBeenAccepted) {
                basicConnectionListener.onConnectionClosedSuccess(getRemoteAddress());
            }
        } catch (IOException e) {
            AppLogger.logStackTrace(e);
            if (hasBeenAccepted) {
                basicConnectionListener.onConnectionClosedFailure(getRemoteAddress(), e.getMessage());
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        pulseDeliveryQueue.quit();
    }

    // Code to write messages back
    private final class MessageSender extends Thread {
        /**
         * Guards clientEnteredSyncBlockFirst, which is written under this monitor before the
         * writer reads it. The boolean records that a status has been supplied, which lets the
         * writer's wait loop exit.
         */
        private final AtomicBoolean statusReady = new AtomicBoolean();
        private boolean clientEnteredSyncBlockFirst;

        private MessageSender() {
            super("MessageSender" + getRemoteAddress());
        }

        /**
         * Sends the status.
         *
         * @param clientEnteredSyncBlockFirst true if the client entered a sync-block first.
         */
        void sendStatus(boolean clientEnteredSyncBlockFirst) {
            // A second call before the writer wakes overwrites the flag, so only the value present
            // when the writer reads it is sent. Calls made after the status has gone out are never
            // written.
            synchronized (statusReady) {
                this.clientEnteredSyncBlockFirst = clientEnteredSyncBlockFirst;
                statusReady.set(true);
                statusReady.notifyAll();
            }
        }

        @Override
        public void run() {
            // Do NOT send anything before the status has been set
            synchronized (statusReady) {
                // An interrupt during the wait ends the thread only after shutdown; otherwise the
                // thread goes back to waiting for the status.
                while (!statusReady.get()) {
                    try {
                        statusReady.wait();
                    } catch (InterruptedException e) {
                        AppLogger.logStackTrace(e);
                        if (!running)
                            return;
                    }
                }
            }
            // Send the status line - handshake -> Protocol handshake
            try {
                AppLogger.log(TAG, (localDeviceIsClient() ? "Client" : "Server") + " is sending status "
                        + clientEnteredSyncBlockFirst + " to " + getRemoteAddress());
                // The status byte is the first byte on the wire in each direction, ahead of any
                // framed pulse. The peer's reader treats only 1 as true.
                out.write(clientEnteredSyncBlockFirst ? 0x01 : 0x00);
                out.flush();
                AppLogger.log(TAG, (localDeviceIsClient() ? "Client" : "Server") + " has sent status "
                        + clientEnteredSyncBlockFirst + " to " + getRemoteAddress());

                // The server's handshake is complete once its status has been sent
                if (localDeviceIsServer()) {
                    BluetoothConnection.this.hasCompletedHandshake = true;
                }

            } catch (IOException e) {
                AppLogger.logStackTrace(e);
                AppLogger.log(TAG, "Unexpected error while writing status line : " + e.getMessage());
                // If the status cannot be sent, the connection ends: no pulse is ever written, and
                // the listener is told the connection was lost.
                shutdown();
                basicConnectionListener.onConnectionLost(getRemoteAddress(), e.getMessage(), hasBeenAccepted);
                return;
            }

            // Now we can start sending data
            while (running) {
                // Waits under the queue monitor until a pulse arrives or shutdown clears running.
                // The lock is released before writing, so a slow write never blocks send.
                synchronized (queue) {
                    while (running && queue.isEmpty()) {
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            AppLogger.logStackTrace(e);
                            if (!running)
                                return;
                        }
                    }
                }
                if (!running)
                    break;
                final Pulse pulse = nextMessage();

                try {
                    AppLogger.log(TAG, "Writing out pulse " + pulse.getId());
                    // A failed write is reported to the listener but does not stop the loop. The
                    // writer moves on to the next queued pulse until shutdown.
                    write(Pulse.Converter.marshall(pulse));
                    AppLogger.log(TAG, "Written out pulse " + pulse.getId());
                    pulseDeliveryQueue.enqueue(new Runnable() {
                        @Override
                        public void run() {
                            pulseListener.pulseSent(pulse, getRemoteAddress());
                        }
                    });

                } catch (final IOException e) {
                    AppLogger.logStackTrace(e);
                    pulseDeliveryQueue.enqueue(new Runnable() {
                        @Override
                        public void run() {
                            pulseListener.pulseSendError(pulse, getRemoteAddress(), e.getMessage());
                        }
                    });
                }
            }
            AppLogger.log(TAG, "Writer thread has finished: " + getRemoteAddress());
        }

        /**
         * Writes the given data across the wire, preceded by a three-byte length header.
         *
         * @param data some data
         * @throws IOException if an I/O error occurs
         */
        private void write(byte[] data) throws IOException {
            // Header goes most significant byte first. Only the low four bits of the top byte are
            // kept, so the header can encode lengths up to 0xfffff. For example, 300 (0x12C) goes
            // out as 0x00, 0x01, 0x2C.
            out.write(topByte(data.length));
            out.write(midByte(data.length));
            out.write(bottomByte(data.length));
            out.write(data);
            out.flush();
        }

        private byte bottomByte(int length) {
            return (byte) (length & 0xff);
        }

        private byte midByte(int length) {
            return (byte) ((length >> 8) & 0xff);
        }

        private byte topByte(int length) {
            return (byte) ((length >> 16) & 0xf);
        }
    }

    private final class MessageReceiver extends Thread {
        private final Handshake handshake;
        private MessageReceiver(Handshake handshake) {
            super("MessageReceiver" + getRemoteAddress());
            this.handshake = handshake;
        }

        @Override
        public void run() {
            try {
                try { // Read the status line - handshake -> Protocol handshake
                    // in.read returns one byte, or -1 at end of stream. Any value other than 1,
                    // including -1, is passed to the handshake as false.
                    int statusByte = in.read();

                    handshake.remoteStatusReceived(BluetoothConnection.this, statusByte == 1);

                    // The client's handshake is complete once the server's status has been read
                    if (localDeviceIsClient()) {
                        BluetoothConnection.this.hasCompletedHandshake = true;
                    }
                } catch (IOException e) {
                    AppLogger.log(TAG, "Unexpected error while reading status line: " + e.getMessage());
                    throw e;
                }
                while (running) {
                    // Send data up to the caller - application
                    final Pulse pulse;
                    {
                        byte[] buffer = new byte[1024];
                        int length = readPacketHeader(buffer);
                        // Rejects lengths beyond 0xfffff, the largest value a twenty-bit header
                        // can carry. The IOException ends the loop and is handled like any other
                        // read failure.
                        if (length < 0 || length > 0xfffff) {
                            throw new IOException("Invalid packet length: " + length);
                        }

                        // Read the wrapped serialized pulse object.
                        final byte[] data = new byte[length];
                        int bytesLeftToRead = length;
                        // read can return fewer bytes than asked, so chunks of at most 1024 bytes
                        // are copied to successive offsets. A 2500-byte payload takes at least
                        // three reads, such as 1024, 1024 and 452. A zero length makes one
                        // zero-byte read and yields an empty array.
                        do {
                            int bytesRead = in.read(buffer, 0, Math.min(1024, bytesLeftToRead));
                            if (bytesRead < 0) {
                                throw new EOFException("Stream ended while reading packet");
                            }
                            System.arraycopy(buffer, 0, data, length - bytesLeftToRead, bytesRead);
                            bytesLeftToRead -= bytesRead;
                        } while (bytesLeftToRead != 0);

                        try {
                            pulse = Pulse.Converter.unmarshall(data);
                        } catch (RuntimeException e) {
                            // A pulse this version cannot read is passed over; the next one follows it
                            AppLogger.logStackTrace(e);
                            continue;
                        }
                    }
                    // Only pulses that unmarshalled successfully reach pulseReceived, and the call
                    // runs on the delivery queue rather than on this reader thread.
                    pulseDeliveryQueue.enqueue(new Runnable() {
                        @Override
                        public void run() {
                            pulseListener.pulseReceived(pulse, getRemoteAddress());
                        }
                    });

                }
            } catch (IOException e) {
                AppLogger.logStackTrace(e);
                // While running, any read failure, including end of stream, counts as a lost
                // connection. After shutdown, the failure is the expected result of closing the
                // socket and is only logged.
                if (running) {
                    shutdown();
                    basicConnectionListener.onConnectionLost(getRemoteAddress(), e.getMessage(), hasBeenAccepted);
                } else {
                    if (hasCompletedHandshake) {
                        AppLogger.log(TAG, "Connection to " + getRemoteAddress() + " was closed from our end");
                    }
                }
            }
            AppLogger.log(TAG, "Reader thread has finished: " + getRemoteAddress());
        }

        /**
         * Reads the three-byte length header and returns it as an int.
         */
        private int readPacketHeader(byte[] buffer) throws IOException {
            // Asks only for the bytes still missing from the three, so no payload byte is
            // consumed. Header bytes are folded into length as they arrive, across however many
            // reads that takes.
            int totalBytesRead = 0;
            int length = 0;
            while (totalBytesRead < 3) {
                int bytesRead =
                        in.read(buffer, 0, Math.min(1024, 3 - totalBytesRead));
                if (bytesRead < 0) {
                    throw new EOFException("Stream ended while reading packet header");
                }
                length = bytesLeftToInt(buffer, length, bytesRead);
                totalBytesRead += bytesRead;
            }
            return length;
        }

        private int bytesLeftToInt(byte[] bytes, int length, int bytesRead) {
            for (int i = 0; i < bytesRead; i++) {
                byte b = bytes[i];
                // Shifts the running value left one byte and adds the next byte unsigned. For
                // 0x00, 0x01, 0x2C the value goes 0, then 1, then 0x12C, which is 300.
                length = length << 8 | (b & 0xff);
            }
            return length;
        }
    }

    /**
     * Picks the address source by API level: the adapter's own address below M, MacActivity.newMac
     * from O_MR1 upward, and the secure setting bluetooth_address in between.
     */
    public static String fathomBluetoothAddress(Context context) {
        String address;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            address = bluetoothAdapter.getAddress();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            address = MacActivity.newMac;
        }else{
            address = Settings.Secure.getString(context.getContentResolver(),
                    "bluetooth_address");
        }
        return address;

    }
}
