/*
 * Foreground service that keeps an ongoing notification with id 101 and counts incoming messages
 * and broadcasts in it, alongside WebSocket listener plumbing. onCreate builds the notification,
 * starts the foreground state, and registers a local receiver for five notification actions and a
 * system receiver for connectivity changes. onStartCommand either forwards a trigger broadcast or
 * registers the SendMsg receiver for the "pushmessages" and "BROADCAST" actions. The notification
 * builder serves as the lock for every receiver update, and the two counters feed the summary
 * text. The WebSocket callbacks log events and, after a connect error or a disconnect, retry five
 * seconds later on a new thread.
 */
package life.myplus.life.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketListener;
import com.neovisionaries.ws.client.WebSocketState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import life.myplus.life.Main22Activity;
import life.myplus.life.R;
import life.myplus.life.revolution.data.ChatPulse;
import life.myplus.life.revolution.data.Friend;
import life.myplus.life.revolution.data.dao.PulseLab;

public class ServerConnect extends Service implements WebSocketListener {
    /**
     * One builder is reused for every post of notification 101, so settings left by one update
     * carry into the next unless overwritten.
     */
    private final NotificationCompat.Builder notificationBuilder;
    /**
     * Sent whole as one binary frame when the socket connects.
     */
    byte[] buffer = null;
    WebSocketFactory factory;
    WebSocket ws;
    Context appContext;
    SendMsg sendMsg;
    IntentFilter filter;
    InternetCheck internetCheck;
    ServerConnect self;
    /**
     * Set true after the connect-time send and false on disconnect.
     */
    Boolean connected = false;
    /**
     * Both counters count events since the last NOTIFICATION_PRESSED reset and are read by
     * getCurrentContentText.
     */
    private int newMessagesCount;
    private int newBroadcastsCount;
    byte[] body;
    /*
     * An extension to the Notification Builder adds support for lists of text items.
     */
    private NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
    /**
     * Handles local broadcasts. Each case rebuilds notification 101 and reposts it, which replaces
     * the foreground notification in place.
     */
    private BroadcastReceiver periodicServiceState = new BroadcastReceiver() {

        // While true, the content text stays "Listening..." instead of showing the counts.
        private boolean periodicServiceRunning;

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            switch (action) {

                case "NOTIFICATION_PRESSED":

                    synchronized (notificationBuilder) {

                        // Reposts only when something was counted, so a press with no pending
                        // events leaves the notification as it is.
                        if (newMessagesCount != 0 || newBroadcastsCount != 0) {

                            // reset notification in preparation for next message
                            inboxStyle = new NotificationCompat.InboxStyle();
                            // A fresh InboxStyle drops the listed message lines, and the counters
                            // restart from zero.
                            newMessagesCount = newBroadcastsCount = 0;
                            // Removing the style returns to single-line text, and defaults 0 with
                            // null vibration makes the repost silent.
                            notificationBuilder.setStyle(null).setContentText("Stand by").setVibrate(null).setDefaults(0);
                            Notification notification = notificationBuilder.build();
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.notify(101, notification);

                        }

                    }

                    break;

                case "PERIODIC_SERVICE_STARTED":

                    synchronized (notificationBuilder) {

                        periodicServiceRunning = true;

                        // Silent repost so that starting the periodic service does not sound an
                        // alert.
                        Notification notification = notificationBuilder.setContentText("Listening...").setDefaults(0).setVibrate(null).build();
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.notify(101, notification);
                    }

                    break;

                case "PERIODIC_SERVICE_STOPPED":

                    synchronized (notificationBuilder) {
                        periodicServiceRunning = false;
                        // Restores the count summary. For example, 2 messages and 0 broadcasts
                        // give "2 new messages | No new broadcasts".
                        notificationBuilder.setContentText(getCurrentContentText());
                        Notification notification = notificationBuilder.setVibrate(null).setDefaults(0).build();
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.notify(101, notification);
                    }
                    break;

                case "NEW_BROADCAST_RECEIVED":

                    synchronized (notificationBuilder) {

                        // Broadcasts add no inbox line; only the count and the summary total
                        // change. The sound default applies on every broadcast.
                        if (++newBroadcastsCount == 1)
                            notificationBuilder.setStyle(inboxStyle).setWhen(System.currentTimeMillis());

                        notificationBuilder.setStyle(inboxStyle)
                                .setWhen(System.currentTimeMillis())
                                .setVibrate(null)
                                .setDefaults(Notification.DEFAULT_SOUND);

                        // The summary total adds both counters, for example 3 messages and 1
                        // broadcast give "Total received: 4".
                        inboxStyle.setSummaryText("Total received: " + (newMessagesCount + newBroadcastsCount));

                        if (!periodicServiceRunning)
                            notificationBuilder.setContentText(getCurrentContentText());

                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.notify(101, notificationBuilder.build());
                    }
                    break;

                case "NEW_INPULSE":

                    ChatPulse pulse = intent.getParcelableExtra("pulse");
                    intent.getStringExtra("advertiser");

                    String friendName;
                    // The sender is looked up by the pulse's source address. Pulses from unknown
                    // addresses raise no notification and leave the counters unchanged.
                    Friend frnd = PulseLab.getInstance().retrieveFriendByBtAddress(pulse.getSourceAddress());
                    if(frnd != null) {
                        friendName = frnd.getName();
                        // message type 1 is plain text
                        String message = pulse.getMessageType() == ChatPulse.MESSAGE_TEXT ? new String(pulse.getMessage()) : "[+Image]";
                        synchronized (notificationBuilder) {
                            if (++newMessagesCount == 1)
                                notificationBuilder.setStyle(inboxStyle).setWhen(System.currentTimeMillis());

                            notificationBuilder.setStyle(inboxStyle)
                                    .setWhen(System.currentTimeMillis())
                                    .setVibrate(new long[]{100, 300})
                                    .setDefaults(Notification.DEFAULT_SOUND)
                                    .setTicker(newMessagesCount == 1 ? "One message just came in!" : "Another message has arrived!");
                            // Each known message adds a "name: text" line and refreshes the total.
                            inboxStyle.addLine(friendName + ": " + message).setSummaryText("Total received: " + (newMessagesCount + newBroadcastsCount));
                            if (!periodicServiceRunning)
                                notificationBuilder.setContentText(getCurrentContentText());

                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.notify(101, notificationBuilder.build());
                        }
                    }
                    break;
            }
        }

    };

    /**
     * The builder is created in the constructor with the service as its context, before onCreate
     * fills in its fields.
     */
    public ServerConnect() {

        notificationBuilder = new NotificationCompat.Builder(this);
    }

    /**
     * Returning null rejects binding, so the service runs only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the summary from the counters. For 0 and 0 it gives "Stand by", for 1 and 0 "1 new
     * message | No new broadcasts", and for 0 and 3 "No new messages | 3 new broadcasts".
     */
    private String getCurrentContentText() {
        return newMessagesCount == 0 && newBroadcastsCount == 0 ? "Stand by" :
                (newMessagesCount == 0 ? "No" : newMessagesCount) + " new message" + (newMessagesCount == 1 ? "" : "s") +
                        " | " + (newBroadcastsCount != 0 ? newBroadcastsCount : "No") + " new broadcast" + (newBroadcastsCount == 1 ? "" : "s");
    }

    // this method is called when the service is first created
    @Override
    public void onCreate() {

        super.onCreate();

        // Prepare the large icon to be shown in the notification bar.
        Bitmap notificationLargeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.life_launcher);

        // Fill out the parameters of the Notification Builder.
        Intent intent = new Intent(this, Main22Activity.class);
        // Marks the launch as coming from the notification for the activity that receives it.
        intent.putExtra("NOTIFICATION_PRESSED", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(Main22Activity.class);
        stackBuilder.addNextIntent(intent);
        // FLAG_UPDATE_CURRENT updates the extras of an existing matching pending intent instead of
        // creating another. The back stack comes from the activity's declared parent.
        PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        // On Android 8 and later, a notification appears only if a channel with this id exists.
        notificationBuilder.setChannelId("life.myplus.life")
                .setContentTitle("+LiFE")
                .setTicker("+LiFE")
                .setContentText("Stand by")
                .setSmallIcon(R.drawable.logo_white)
                .setLargeIcon(Bitmap.createScaledBitmap(notificationLargeIcon, 128, 128, false))
                .setContentIntent(notificationPendingIntent)
                .setOngoing(true);

        // this is called to start the service in the foreground
        // the ongoing notification is made visible
        startForeground(101, notificationBuilder.build());

        // register the BroadcastReceiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("PERIODIC_SERVICE_STARTED");
        filter.addAction("PERIODIC_SERVICE_STOPPED");
        filter.addAction("NOTIFICATION_PRESSED");
        filter.addAction("NEW_INPULSE");
        filter.addAction("NEW_BROADCAST_RECEIVED");

        // Registered through LocalBroadcastManager, so only intents sent in-process by this app
        // reach the switch above.
        LocalBroadcastManager.getInstance(this).registerReceiver(periodicServiceState, filter);
        Log.d("up","started");
        this.appContext = this;
        this.filter =  new IntentFilter();
        this.filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.self=this;
        // InternetCheck keeps the ws reference held at this moment; later assignments to the field
        // are not seen by it.
        this.internetCheck=new InternetCheck(this.ws);
        // System-wide registration for connectivity changes; it is undone in onDestroy.
        this.registerReceiver(this.internetCheck, this.filter);
        return;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart under START_STICKY delivers a null intent, which falls to the else branch. The
        // "btservice_only" flag forwards a trigger broadcast and leaves the receivers alone.
        if(intent != null && intent.getBooleanExtra("btservice_only",false))
            sendBroadcast(new Intent("life.myplus.life.revolution.service.SERVICE_TRIGGER"));
        else{
            this.appContext = this;
            // The receiver of an earlier start is replaced, so each broadcast is handled once.
            if (this.sendMsg != null)
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.sendMsg);
            // Like InternetCheck, SendMsg captures the current ws reference at construction.
            this.sendMsg = new SendMsg(ws);
            IntentFilter filter = new IntentFilter();
            filter.addAction("pushmessages");
            filter.addAction("BROADCAST");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.sendMsg, filter);
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three registrations are undone. sendMsg is checked because it exists only after a
        // start without the btservice_only flag.
        unregisterReceiver(internetCheck);
        LocalBroadcastManager.getInstance(this) .unregisterReceiver(periodicServiceState);
        if (sendMsg != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(sendMsg);

    }

    @Override
    public void onTextFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onBinaryFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onCloseFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onPingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
        Log.d("ping", "ping");
    }

    @Override
    public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
        Log.d("pong", "pong");
    }

    @Override
    public void onTextMessage(WebSocket websocket, String text) throws Exception {

    }

    @Override
    public void onBinaryMessage(WebSocket websocket, byte[] binary) throws Exception {

    }

    @Override
    public void onSendingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onFrameSent(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onFrameUnsent(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    /**
     * The error callbacks print the stack trace and take no further action.
     */
    @Override
    public void onError(WebSocket websocket, WebSocketException cause) throws Exception {

        cause.printStackTrace();
    }

    @Override
    public void onFrameError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {

        cause.printStackTrace();
    }

    @Override
    public void onMessageError(WebSocket websocket, WebSocketException cause, List<WebSocketFrame> frames) throws Exception {

        cause.printStackTrace();
    }

    @Override
    public void onMessageDecompressionError(WebSocket websocket, WebSocketException cause, byte[] compressed) throws Exception {

    }



    @Override
    public void onTextMessageError(WebSocket websocket, WebSocketException cause, byte[] data) throws Exception {

        cause.printStackTrace();
    }

    @Override
    public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {

        cause.printStackTrace();
    }

    @Override
    public void onUnexpectedError(WebSocket websocket, WebSocketException cause) throws Exception {

    }

    @Override
    public void handleCallbackError(WebSocket websocket, Throwable cause) throws Exception {

    }

    @Override
    public void onStateChanged(WebSocket websocket, WebSocketState newState) throws Exception {

    }

    /**
     * Sends the whole buffer as one binary frame on the field ws before marking the link
     * connected.
     */
    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
        Log.d("connected", "connected");
        Log.d("check", String.valueOf(buffer.length));
        this.ws.sendBinary(buffer);
        connected=true;
    }

    /**
     * Retries on a separate thread, so the five-second sleep does not block the library's callback
     * thread.
     */
    @Override
    public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
        Log.d("error","true");
        Runnable r = new Runnable(){
            @Override
            public void run() {
                try
                {
                    Thread.sleep(5000);
                    Log.d("reconnecting","for");
                    // recreate builds a new socket with the same settings, because a socket of
                    // this library connects only once. Any failure is printed.
                    ws.recreate().connect();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        new Thread(r).start();
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
        Log.d("closed by server",String.valueOf(closedByServer));
        // The flag is cleared before the delayed reconnect is scheduled.
        connected=false;
        Runnable r = new Runnable(){
            @Override
            public void run() {
                try
                {
                    Thread.sleep(5000);
                    Log.d("reconnecting","for");
                    ws.recreate().connect();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        new Thread(r).start();
    }

    @Override
    public void onFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onContinuationFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    /**
     * Local receiver for outgoing message actions. It acts only when a network is connected or
     * connecting, and only "pushmessages" enters the branch.
     */
    private class SendMsg extends BroadcastReceiver {
        WebSocket ws;
        public SendMsg(WebSocket ws) {
            super();
            this.ws = ws;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("serverConnect","did it?");
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo returns null when there is no default network, which is treated
            // as offline.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
            if(isConnected){
                try {
                    if(action.equals("pushmessages")){
                        ArrayList<byte[]> frame = new ArrayList<>(6);
                    }

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * System receiver that re-checks connectivity each time the network state changes.
     */
    private class InternetCheck extends BroadcastReceiver{
        WebSocket ws;
        ConnectivityManager cm;
        public InternetCheck(WebSocket ws){
            this.ws=ws;
        }
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Filters on the action, so other intents that reach this receiver are ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {


                Log.d("InternetCheck", "started");
                this.cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = this.cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting();
                if(isConnected){
                    try{
                        Log.d("sending", "msg_reciever");

                        ArrayList<byte[]> frame = new ArrayList<>(6);


                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

        }
    }
}
