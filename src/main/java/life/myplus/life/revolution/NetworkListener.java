/*
 * Reacts to connectivity broadcasts by sending the user's pending feedback once the internet can
 * be reached. onReceive only queues work on the receiver's own single-thread executor, so the
 * blocking checks do not run on the receiver's calling thread. The work first checks the active
 * network, then makes a short HTTP probe. Only if both pass does submitDataOnline post the
 * feedback on a further executor. A FutureTask's done() then marks the feedback as submitted in
 * PersonalAccount and PulseLab when the response body contains "200".
 */
package life.myplus.life.revolution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.database.DatabaseReference;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import life.myplus.life.revolution.channel.http.HttpClient;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.data.dao.PulseLab;

public class NetworkListener extends BroadcastReceiver {
    private static final String TAG = NetworkListener.class.getSimpleName();
    /**
     * A single thread, so checks queued by this receiver run one at a time, in order.
     */
    private final ExecutorService executorService  = Executors.newSingleThreadExecutor();
    private DatabaseReference offUserReference;
    private String pushkey;
    private String pushkeyone;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d("app", "Network connectivity change");
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The && short-circuits, so the HTTP probe runs only when the system reports a
                // connected network.
                if (isNetworkAvailableAndConnected(context) && hasActiveInternetConnection()) {
                    submitDataOnline(context);
                }
            }
        });

    }

    private boolean isNetworkAvailableAndConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isNetworkAvailable = cm.getActiveNetworkInfo() != null;
        // A null active network means there is no default network, and this returns false.
        boolean isNetworkConnected = isNetworkAvailable && cm.getActiveNetworkInfo().isConnected();

        return isNetworkConnected;
    }
    public static boolean hasActiveInternetConnection() {
        try {
            // Probe request: only HTTP 200 counts as online, so a redirect or any other status
            // returns false; only connecting is limited, to 1.5 seconds.
            HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(1500);
            urlc.connect();
            return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (IOException e) {
            // Every IOException, including a connect timeout, is logged and treated as offline.
            Log.e(TAG, "Error checking internet connection", e);
        }
        return false;
    }

    private void submitDataOnline(Context context) {

        // debugMessage only throws if the context is null, and shows nothing otherwise.
        UiUtils.debugMessage("Network is available", context);
        SharedPreferences preferences = context.getSharedPreferences("PUSHKEYREF", Context.MODE_PRIVATE);
        String storedPushkey = preferences.getString("pushkey", "");
        Log.d("StoreKey", ""+storedPushkey);
        final PersonalAccount personalAccount = PersonalAccount.getInstance();
        // Check if we have sync'd online
        if(personalAccount.hasSyncedOnline())
        {
            preferences.contains("pushkey");
        }


        //Check for OFF feedback
        if(!personalAccount.isLastFeedbackSubmitted())
        {
            // The stored feedback text and this device's Bluetooth address travel as the request's
            // query parameters.
            final Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("content", personalAccount.getFeedback())
                    .appendQueryParameter("btAddress", personalAccount.getBluetoothMacAddress());
            // A FutureTask is used so that done() runs on the executor thread as soon as call()
            // finishes or fails.
            FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    HttpClient http = new HttpClient();
                    try {
                        String url = "https://app-db.example/offFeedback.json";
                        HttpURLConnection connection = http.doPost(url, builder);
                        int status = connection.getResponseCode();
                        // On any non-200 status call() returns null; done() then leaves the flag
                        // unset, so the next connectivity change tries again.
                        if(status == HttpURLConnection.HTTP_OK) {
                            InputStream stream = connection.getInputStream();
                            return http.streamToString(stream);
                        }else {
                            Log.d(TAG, "Unable to process response code: "+status);
                        }
                    } catch (IOException e) {
                        AppLogger.logStackTrace(e);
                    }
                    return null;
                }
            }){
                @Override
                protected void done() {
                    try {
                        // get() does not block here because done() runs only after completion; an
                        // exception thrown from call() arrives as an ExecutionException.
                        String response = get();
                        // Success requires the body text to contain "200"; an HTTP 200 status with
                        // any other body does not mark the feedback as sent.
                        if(response != null && response.contains("200"))
                        {
                            // Both stores are updated so that later broadcasts skip the feedback
                            // block.
                            personalAccount.setFeedbackSubmitted();
                            PulseLab.getInstance().setFeedbackSubmitted();
                            // showMessage posts the toast to the main looper, so it can be called
                            // from this worker thread.
                            UiUtils.showMessage("Last feedback has been submitted", context);

                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            };


            // A new executor is made for each submission; shutdown() after submit lets the queued
            // task finish, and then the thread ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(task);
            executor.shutdown();

        }
    }

    private void getSharedPref(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("PUSHKEYREF", Context.MODE_PRIVATE);
        pushkeyone = preferences.getString("pushkey", "");
          PersonalAccount personalAccount = PersonalAccount.getInstance();

        if(pushkeyone.contains(pushkey))
        {
            personalAccount.setHasSyncedOnline(true);
            Log.d("GetPushkey", ""+pushkeyone);
        }

    }
}
