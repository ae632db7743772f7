/*
 * Lists nearby Bluetooth devices during discovery, and when an app-local "pair" broadcast names a
 * device address, it connects to that device over RFCOMM, runs a handshake, and stores the peer's
 * profile as a friend. onCreate asks Bluetooth services to stop through a local broadcast,
 * registers the discovery receivers, and either starts discovery at once or first turns the
 * adapter on. The handshake runs in an AsyncTask that makes up to three connection attempts, with
 * writer and reader threads working on the socket streams at the same time. onDestroy unregisters
 * every receiver and asks for the services to start again, except when the refresh button has
 * replaced the screen.
 */
package life.myplus.life;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import life.myplus.life.adapters.DeviceAdapter;
import life.myplus.life.models.AuthModel;
import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.Friend;
import life.myplus.life.revolution.data.dao.PulseLab;
import life.myplus.life.revolution.misc.Constants;
import life.myplus.life.utils.io.HandshakeReaderThread;
import life.myplus.life.utils.io.HandshakeWriterThread;

public class Client extends AppCompatActivity {
    public static final int MESSAGE_WRITE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int REMOVE_LIST = 3;

    /**
     * Set only by the refresh button, so that onDestroy of the instance being replaced skips the
     * START_BT_SERVICES broadcast while the new instance takes over.
     */
    private boolean restarted;
    private BluetoothAdapter bluetoothAdapter;
    private BroadcastReceiver deviceFoundReceiver = null;
    private BroadcastReceiver discoveryBroadcastReceiver;
    private TextView nodata;
    private ProgressBar bar;
    private RecyclerView.Adapter mAdapter;
    private TextView feedback;
    private RecyclerView rv;
    private Button refresh;
    /**
     * The same list instance backs DeviceAdapter, so the found-device receiver appends to it and
     * then only needs to notify the adapter.
     */
    private List<AuthModel> model;
    private final String TAG = getClass().getSimpleName();
    private BroadcastReceiver stateChangedBroadcastReceiver;
    /**
     * Created with the activity so that onDestroy unregisters the same instance that onCreate
     * registered.
     */
    private HandshakeBroadcastReceiver handshakeBroadcastReceiver = new HandshakeBroadcastReceiver();


    public Client() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendlist);
        bar = findViewById(R.id.progressBar);
        model = new ArrayList<>();
        feedback = findViewById(R.id.textView);
        refresh = findViewById(R.id.refresh);

        // Sent on the app-local bus to ask for Bluetooth services to stop while this screen
        // discovers and connects; onDestroy sends the matching START_BT_SERVICES.
        Intent stopBtServices = new Intent("STOP_BT_SERVICES");
        LocalBroadcastManager.getInstance(Client.this).sendBroadcast(stopBtServices);

        // Refresh recreates the activity instead of restarting discovery in place; restarted is
        // set before finish so this instance's onDestroy does not restart the services that the
        // new instance's onCreate stops again.
        refresh.setOnClickListener(v -> {
            restarted = true;
            startActivity(new Intent(this, Client.class));
            finish();
        });


        discoveryBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(final Context context, Intent intent) {
                String action = intent.getAction();
                // Only the two actions in the filter below arrive here; they switch the status
                // text and spinner between searching and finished.
                switch (action){
                    case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                        feedback.setText("Searching for nearby devices...");
                        bar.setVisibility(View.VISIBLE);
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        feedback.setText("Discovery finished");
                        bar.setVisibility(View.GONE);
                        break;
                }
            }
        };
        IntentFilter discoveryIntentFilter = new IntentFilter();
        discoveryIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        discoveryIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryBroadcastReceiver,discoveryIntentFilter);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Stops any discovery already running, so the scan started below is this screen's own.
        bluetoothAdapter.cancelDiscovery();

        // Discovery cannot start while the adapter is off, and enable() returns before the adapter
        // is on, so startDiscovery is deferred until STATE_ON is reported.
        if(!bluetoothAdapter.isEnabled()) {
            stateChangedBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                        // A missing extra yields ERROR, which matches no case and is ignored.
                        final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        switch (bluetoothState) {
                            case BluetoothAdapter.STATE_ON:
                                UiUtils.debugMessage("Invoking BluetoothAdapter.startDiscovery", Client.this);
                                bluetoothAdapter.startDiscovery();
                                break;
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        feedback.setText("Switching off bluetooth...");
                                    }
                                });
                                break;
                            case BluetoothAdapter.STATE_TURNING_ON:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        feedback.setText("Switching on bluetooth...");
                                    }
                                });
                                break;
                        }
                    }
                }
            };
            // Registered only on this branch, so the field stays null when Bluetooth was already
            // on; onDestroy checks for that.
            registerReceiver(stateChangedBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            UiUtils.debugMessage("Invoking BluetoothAdapter.enable", this);
            bluetoothAdapter.enable();
        }
        else{
            UiUtils.debugMessage("Invoking BluetoothAdapter.startDiscovery", this);
            bluetoothAdapter.startDiscovery();
        }

        nodata = findViewById(R.id.nodata);
        rv = findViewById(R.id.item_list);
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(Client.this);
        rv.setLayoutManager(llm);
        mAdapter = new DeviceAdapter(model);
        rv.setAdapter(mAdapter);
        // The spinner stays hidden until ACTION_DISCOVERY_STARTED shows it.
        bar.setVisibility(View.GONE);
        nodata.setText("");
        deviceFoundReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // checkBluetoothAddress accepts only the upper-case, colon-separated form,
                    // such as "AA:BB:CC:DD:EE:FF"; any other address produces a toast and is not
                    // listed.
                    if (BluetoothAdapter.checkBluetoothAddress(device.getAddress())){

                        Log.d("dev", device.getAddress());
                        AuthModel authModel = new AuthModel();
                        authModel.setDeviceAddress(device.getAddress());
                        authModel.setDeviceName(device.getName());
                        // A device can be reported more than once in a single scan, and contains
                        // decides whether it is a repeat by using AuthModel's equals.
                        if (!model.contains(authModel)) {
                            model.add(authModel);
                            // A nameless device is added to the list but triggers no refresh or
                            // count, so it appears with the next named device, and the count
                            // includes it.
                            if (authModel.getDeviceName() != null) {
                                mAdapter.notifyDataSetChanged();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // For example, after two nameless devices and one named
                                        // device, the text reads "3 devices found"; a single
                                        // device gives "1 device found".
                                        nodata.setText(model.size() + (model.size() == 1 ? " device" : " devices") + " found");
                                    }
                                });
                            }

                        }
                    }else{
                        UiUtils.showLongMessage("Invalid bluetooth device", Client.this);
                    }

                }
            }
        };

        // Expects intents whose "device" extra holds the address of the device to pair with.
        LocalBroadcastManager.getInstance(Client.this)
                .registerReceiver(handshakeBroadcastReceiver, new IntentFilter("pair"));
        registerReceiver(deviceFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }

    private class HandshakeBroadcastReceiver extends BroadcastReceiver {

        /**
         * From Honeycomb on, the task runs on the thread pool, so several connect tasks can run in
         * parallel instead of queuing on the default serial executor; older versions fall back to
         * execute. The lint suppression covers that guarded call.
         */
        @SuppressLint("NewApi")
        private void executeAsyncTask(AsyncTask<BluetoothDevice, String, Void> task, BluetoothDevice device) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device);
            }else{
                task.execute(device);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("attemptedit", "something there " + this);
            if (action.equals("pair")) {
                Log.d("recieved", String.valueOf(Looper.getMainLooper().getThread() == Thread.currentThread()));
                // getRemoteDevice throws IllegalArgumentException when the extra is not a valid
                // address, which happens before any task is created.
                final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(intent.getStringExtra("device"));
                AsyncTask<BluetoothDevice, String, Void> connect = new AsyncTask<BluetoothDevice, String, Void>() {

                    @Override
                    protected Void doInBackground(BluetoothDevice... params) {
                        boolean success = false;
                        BluetoothDevice device = params[0];
                        Log.d("devicefromconenct", device.getAddress());
                        bluetoothAdapter.cancelDiscovery();
                        // Up to three attempts; success turns true only after connect() returns.
                        // For example, if connect fails twice and then succeeds, the status reads
                        // "Connecting to X {3}" and the handshake runs once.
                        for(int i = 1; i <=3 && !success; ++i){
                            BluetoothSocket bluetoothSocket = null;
                            try{
                                Log.d("hhh", "kjkk");
                                // The UUID must match the service record published by the peer's
                                // listening side, or connect() fails.
                                bluetoothSocket = device.createRfcommSocketToServiceRecord(Constants.HANDSHAKE_UUID);
                                publishProgress("Connecting to " + device.getName() + " {"+ i +"}");
                                AppLogger.log(TAG, "Connecting friend socket " + device.getName());
                                bluetoothSocket.connect();

                                DataInputStream dataInputStream;
                                DataOutputStream dataOutputStream;
                                AppLogger.log(TAG, "Connected friend socket " + device.getName());
                                // once connected, no further attempts are made, whatever the handshake's outcome
                                success = true;
                                dataInputStream = new DataInputStream(bluetoothSocket.getInputStream());
                                dataOutputStream = new DataOutputStream(bluetoothSocket.getOutputStream());
                                // Writer and reader threads run at the same time, so the peer's
                                // data is read while ours is being sent; both are joined before
                                // their results are used.
                                HandshakeWriterThread writerThread = new HandshakeWriterThread(dataOutputStream);
                                writerThread.start();
                                final HandshakeReaderThread readerThread = new HandshakeReaderThread(dataInputStream);
                                readerThread.start();
                                publishProgress("Processing handshake with " + device.getName());
                                try {
                                    writerThread.join();
                                }
                                catch(InterruptedException e){
                                    // The two-value form (null, message) sends the text to the
                                    // toast branch of onProgressUpdate instead of the status line.
                                    publishProgress(null, "Writer was interrupted");
                                    e.printStackTrace();
                                    break;
                                }
                                try {
                                    readerThread.join();
                                }
                                catch(InterruptedException e){
                                    publishProgress(null, "Reader was interrupted");
                                    e.printStackTrace();
                                    break;
                                }
                                // An error from either thread is rethrown into the IOException
                                // handler below; the reader's error is reported first when both
                                // fail.
                                if(readerThread.getException() != null ){
                                    throw  readerThread.getException();
                                }
                                if(writerThread.getException() != null ){
                                    throw writerThread.getException();
                                }

                                try {
                                    dataInputStream.close();
                                    dataOutputStream.close();
                                }catch(IOException e){
                                    AppLogger.log(TAG, "Error closing streams");
                                    e.printStackTrace();
                                }

                                // The Friend is built from the fields parsed by the reader thread,
                                // stamped with the current time, and handed to PulseLab through
                                // Utils.submit; the outcome is shown as a toast.
                                Utils.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.debugMessage("Opening pulseLab to add friend...", Client.this);
                                        Friend friend = new Friend(readerThread.getBluetoothAddress(), readerThread.getMacAddress(),
                                                System.currentTimeMillis(), readerThread.getPhone(), readerThread.getImage(),
                                                readerThread.getUsername(), readerThread.getProfession());
                                        boolean success = PulseLab.getInstance().addFriend(friend);
                                        UiUtils.debugMessage("Adding of friend " + (success ? "succeeded" : "failed"), Client.this);
                                        if (success)
                                            publishProgress(null, friend.getName() + " has been added to your connects");
                                        else {
                                            publishProgress(null, "Oops! A problem occurred while adding " + friend.getName());
                                        }

                                    }
                                });
                                // Closes the screen right after the friend is submitted, so
                                // onDestroy runs and broadcasts START_BT_SERVICES.
                                Client.this.finish();
                            }catch (IOException e){
                                UiUtils.debugMessage(e.getMessage(), context);
                                Log.d(TAG, e.getMessage());
                                e.printStackTrace();
                            }
                            finally {
                                if(bluetoothSocket != null){
                                   try{
                                       bluetoothSocket.close();
                                   }catch (IOException e){
                                       e.printStackTrace();
                                   }
                                }
                            }

                        }

                        if(!success){
                            publishProgress("Failed to connect to " + device.getName());
                        }

                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(String... values) {
                        // The first value updates the status text; when it is null, the second
                        // value is shown as a long toast. For example, ("Connecting to X {1}")
                        // sets the text, and (null, "Reader was interrupted") shows a toast.
                        if(values[0] != null) {
                            feedback.setText(values[0]);
                            Log.d("OnProgressUpdate", "published progress: "+ values[0]);
                        }
                        else if(values[1] != null){
                            Toast.makeText(Client.this, values[1], Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    protected void onPostExecute(Void aVoid) {
                    }

                };
                executeAsyncTask(connect, device);
            }

        }

    }

    /**
     * The state-change receiver is unregistered only if onCreate registered it, and it is nulled
     * afterwards; the services are restarted unless a refresh is replacing this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(Client.this)
                .unregisterReceiver(handshakeBroadcastReceiver);
        unregisterReceiver(deviceFoundReceiver);
        unregisterReceiver(discoveryBroadcastReceiver);
        if(stateChangedBroadcastReceiver != null){
            unregisterReceiver(stateChangedBroadcastReceiver);
            stateChangedBroadcastReceiver = null;
        }
        if(!restarted){
            Intent startBtServices = new Intent("START_BT_SERVICES");
            LocalBroadcastManager.getInstance(Client.this).sendBroadcast(startBtServices);
        }


    }


}
