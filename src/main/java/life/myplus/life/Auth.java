/*
 * Hosts a one-to-one Bluetooth handshake and adds the guest who connects as a friend. onCreate
 * renames the local adapter and asks the user to make the device discoverable. A granted request
 * starts a background task that opens an RFCOMM listener, accepts one guest and runs a writer
 * thread and a reader thread over the socket at the same time. When both threads end without
 * error, the reader's values become a Friend stored through PulseLab. Status text reaches the
 * screen through publishProgress, and the activity finishes when the task ends, while onDestroy
 * restores the adapter name.
 */
package life.myplus.life;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.Friend;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.data.dao.PulseLab;
import life.myplus.life.revolution.misc.Constants;
import life.myplus.life.utils.io.HandshakeReaderThread;
import life.myplus.life.utils.io.HandshakeWriterThread;

public class Auth extends AppCompatActivity {
    private BluetoothAdapter mBluetoothAdapter;
    private int RQ = 1;

    public TextView feedback;
    public ProgressBar bar;
    public TextView log;
    public static final int MESSAGE_WRITE = 1;
    public static final int MESSAGE_READ = 2;

    private static final int REQUEST_CODE_ALLOW_BLUETOOTH = 101;
    private final String TAG = getClass().getSimpleName();
    /**
     * Adapter name as it was before onCreate renamed it; onDestroy writes it back.
     */
    private String initialAdapterName;
    /**
     * Listening for the guest; closed when the wait ends, or in onDestroy when the user leaves first.
     */
    private volatile BluetoothServerSocket bluetoothServerSocket;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name must be read before the next line overwrites it, or onDestroy would restore the
        // new name instead of the old one.
        initialAdapterName = BluetoothAdapter.getDefaultAdapter().getName();
        // Guests see the host under its username with a "++" prefix, for example "ana" shows as
        // "++ana".
        BluetoothAdapter.getDefaultAdapter().setName("++" + PersonalAccount.getInstance().getUsername());
        setContentView(R.layout.host);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        feedback = findViewById(R.id.feedback);
        log = findViewById(R.id.log);
        bar = findViewById(R.id.progressBar2);
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // Asks for 300 seconds of discoverability; the user's answer arrives in onActivityResult
        // under REQUEST_CODE_ALLOW_BLUETOOTH.
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        startActivityForResult(discoverableIntent, REQUEST_CODE_ALLOW_BLUETOOTH);
    }

    /**
     * Where available, the task runs on the shared thread pool, so its blocking accept does not
     * occupy the serial executor that execute() uses on newer platforms.
     */
    private void executeAsyncTask(AsyncTask<Void, String, Void> asyncTask) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asyncTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ALLOW_BLUETOOTH) {
            // A granted discoverability request returns the duration as its result code rather
            // than RESULT_OK, so only a cancel counts as refusal.
            if (resultCode == RESULT_CANCELED) {
                finish();
                Toast.makeText(this, "Bluetooth permission not granted", Toast.LENGTH_LONG).show();
            } else {
                executeAsyncTask(new AsyncTask<Void, String, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        Log.d("started", " acceptThread");
                        BluetoothSocket socket = null;
                        try {
                            // The listener is registered under Constants.HANDSHAKE_UUID, and only
                            // a guest connecting with that same UUID reaches accept.
                            bluetoothServerSocket = mBluetoothAdapter
                                    .listenUsingRfcommWithServiceRecord("life", Constants.HANDSHAKE_UUID);
                            // Each publishProgress call fills one of three slots: feedback text, a
                            // toast or the log line; onProgressUpdate applies them.
                            publishProgress("Waiting for guest to connect", null, null);
                            publishProgress(null, null, "Your device appears as " + BluetoothAdapter.getDefaultAdapter().getName());

                            Log.d("pre-accept", "started");
                            AppLogger.log(TAG, "Waiting for client's connection request");
                            // Blocks with no timeout until a guest connects, or until the socket is closed.
                            socket = bluetoothServerSocket.accept();
                            AppLogger.log(TAG, "Accepted client's connection request");
                            socket.getRemoteDevice();

                            try {
                                // One guest is served per screen, so the listener is closed as
                                // soon as one connects and no further guests are accepted.
                                bluetoothServerSocket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            DataInputStream inputStream = new DataInputStream(socket.getInputStream());
                            DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());

                            // Writer and reader run at once, so neither direction waits for the
                            // other to finish.
                            final HandshakeWriterThread writerThread = new HandshakeWriterThread(outputStream);
                            writerThread.start();

                            final HandshakeReaderThread handshakeReaderThread = new HandshakeReaderThread(inputStream);
                            handshakeReaderThread.start();

                            publishProgress("Processing handshake with remote device...", null, null);

                            try {
                                // Both joins must finish before the reader's values are used. An
                                // interrupt abandons the handshake, and the finally block still
                                // closes the sockets and finishes.
                                writerThread.join();
                            } catch (InterruptedException e) {
                                publishProgress(null, "Writer was interrupted", null);
                                e.printStackTrace();
                                return null;
                            }

                            try {
                                handshakeReaderThread.join();
                            } catch (InterruptedException e) {
                                publishProgress(null, "Reader was interrupted", null);
                                e.printStackTrace();
                                return null;
                            }

                            // A reader failure is checked before a writer failure, so when both
                            // failed the reader's is the one thrown and no friend is added.
                            if (handshakeReaderThread.getException() != null) {
                                throw handshakeReaderThread.getException();
                            }
                            if (writerThread.getException() != null) {
                                throw writerThread.getException();
                            }

                            // The values used below come from the reader thread's getters, not
                            // from these streams, so the streams can be closed first.
                            try {
                                inputStream.close();
                                outputStream.close();
                            } catch (IOException e) {
                                AppLogger.log(TAG, "Error closing streams");
                                e.printStackTrace();
                            }

                            // Storing the friend is handed to Utils.submit, and the added time is
                            // the moment this runnable runs, in milliseconds.
                            Utils.submit(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtils.debugMessage("Opening pulseLab to add friend...", Auth.this);
                                    Friend friend = new Friend(
                                            handshakeReaderThread.getBluetoothAddress(),
                                            handshakeReaderThread.getMacAddress(),
                                            System.currentTimeMillis(),
                                            handshakeReaderThread.getPhone(),
                                            handshakeReaderThread.getImage(),
                                            handshakeReaderThread.getUsername(),
                                            handshakeReaderThread.getProfession());
                                    // The boolean from addFriend picks between the success toast
                                    // and the failure toast, both sent through the second slot.
                                    final boolean addFriend = PulseLab.getInstance().addFriend(friend);
                                    UiUtils.debugMessage("Adding of friend " + ((addFriend) ? "succeeded" : "failed"), Auth.this);
                                    if (addFriend) {

                                        publishProgress(null, friend.getName() + " has been added to your connects", null);

                                    } else {
                                        publishProgress(null, "Oops! A problem occurred while adding " + friend.getName(), null);
                                    }
                                }
                            });
                        } catch (IOException e) {
                            // Failures while listening, accepting or during the handshake are
                            // logged and shown as a debug message, and no friend is added.
                            UiUtils.debugMessage(e.getMessage(), Auth.this);
                            Log.d(TAG, e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // Runs on every path, including the interrupt returns, so the socket
                            // is released and the screen closes whether or not the handshake
                            // worked.
                            try {
                                if (socket != null)
                                    socket.close();
                                if (bluetoothServerSocket != null)
                                    bluetoothServerSocket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(String... values) {
                        // Only the first non-null slot is applied; for example (null, "Writer was
                        // interrupted", null) shows a toast and leaves both text views unchanged.
                        if (values[0] != null) {
                            feedback.setText(values[0]);
                        } else if (values[1] != null) {
                            Toast.makeText(Auth.this, values[1], Toast.LENGTH_LONG).show();
                        } else if (values[2] != null) {
                            log.setText(values[2]);
                        }
                    }
                });
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the name saved in onCreate.
        BluetoothAdapter.getDefaultAdapter().setName(initialAdapterName);
        // Ends a wait for a guest who never came
        if (bluetoothServerSocket != null) {
            try {
                bluetoothServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
