/*
 * Main screen of the app, and its gate for unregistered users: while the "first" account property
 * is not 2, it forwards to a registration screen and finishes before any wiring happens. For a
 * registered account, onCreate announces Wi-Fi P2P presence, builds the three-tab pager, the
 * drawer and the floating action button, starts the ServerConnect service and binds
 * HourMarkService. It also registers system and local receivers and makes sure the alarm regulator
 * is scheduled. The serviceProxy obtained from the binding is shared by the menu, the local
 * receiver, onResume and onDestroy. onDestroy undoes the registrations only when isFirstTime is
 * false, because only that branch made them.
 */
package life.myplus.life;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import life.myplus.life.adapters.SmartFragmentStatePagerAdapter;
import life.myplus.life.models.User;
import life.myplus.life.models.discovermodel;
import life.myplus.life.onlinechat.model.HashModel;
import life.myplus.life.revolution.NetworkListener;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.channel.bluetooth.receivers.AlarmRegulatorReceiver;
import life.myplus.life.revolution.channel.wifi.p2p.NetworkServiceManager;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.services.HourMarkService;
import life.myplus.life.service.ServerConnect;
import life.myplus.life.utils.DetailDiscoverFragment;
import life.myplus.life.utils.HelpFragment0;
import life.myplus.life.utils.HelpFragment1;
import life.myplus.life.utils.HelpFragment2;
import life.myplus.life.utils.NotificationHandler;
import life.myplus.life.utils.SendDiscoverDialogFragment;
import life.myplus.life.utils.Sharedprefmanager;
import life.myplus.life.wallet.CreateWallet;
import life.myplus.life.wallet.WalletActivity;

/**
 * The activity is also the listener for two dialog fragments: SendDiscoverDialogFragment hands its
 * result to onFinishEditDialog, which publishes a Discover post, and DetailDiscoverFragment calls
 * onReplyClickedButton, which is empty.
 */
public class Main22Activity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SendDiscoverDialogFragment.DialogListener, DetailDiscoverFragment.DialogListener {

    private static final String TAG = Main22Activity.class.getSimpleName();
    /**
     * Local broadcast actions that InnerBroadcastReceiver turns into stop and start calls on
     * serviceProxy; they are registered alongside NUM_NODES_UPDATED and CONNECT_STATUS.
     */
    private static final String STOP_BT_SERVICES = "STOP_BT_SERVICES";
    private static final String START_BT_SERVICES = "START_BT_SERVICES";

    /**
     * Id of the notification channel that createNotificationChannel registers on Android 8 and
     * later.
     */
    public static String CHANNEL_ID = "life.myplus.life";
    /**
     * Node count shown as the title of the nodes menu item; volatile so that a write from another
     * thread is seen when onPrepareOptionsMenu reads it after a NUM_NODES_UPDATED broadcast.
     */
    public static volatile int numNodes = 0;
    /**
     * Static, so the instance that onCreate registers with NetworkServiceManager is the same one
     * onDestroy later unregisters.
     */
    private static Handler handler;
    /**
     * Receiver registered in onCreate for Wi-Fi P2P state and peer changes, and unregistered in
     * onDestroy.
     */
    private final NetworkServiceManager networkServiceManager = new NetworkServiceManager();
    private final NetworkListener networkListener = new NetworkListener();
    final PersonalAccount personalAccount = PersonalAccount.getInstance();
    public NotificationHandler notificationHandler;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TextView statusLine;
    private Animation animation;
    /**
     * Set to null in onDestroy after it is unregistered, so the null check there never unregisters
     * it twice.
     */
    private InnerBroadcastReceiver innerBroadcastReceiver;
    SharedPreferences sharedPreferences;
    /**
     * True when onCreate redirected to registration; onDestroy then returns early, since none of
     * the receivers, bindings or listeners were set up.
     */
    private boolean isFirstTime;
    private Sharedprefmanager sharedprefmanager = new Sharedprefmanager();

    /**
     * Null until HourMarkService connects and again after it disconnects or the activity is
     * destroyed, so callers either test for null or catch NullPointerException.
     */
    private HourMarkService.ServiceProxy serviceProxy;

    /**
     * Kept so that onDestroy can unbind the same connection object that bindService received.
     */
    private ServiceConnection serviceConnection;
    Intent serverConnectIntent;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    /**
     * Kept so onDestroy can remove it from the same KeyNode/uid reference that checkUserKey
     * attached it to.
     */
    private ValueEventListener keyNodeListener;
    TextView pro_name,contact,ui;
    String title;
    Drawable myDrawable;
    /**
     * Request code for the batch request of PERMISSIONS in needsPermission;
     * onRequestPermissionsResult only inspects COARSE_LOCATION_REQUEST_CODE, so results for this
     * code pass through unhandled.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mainact22);
        ui=findViewById(R.id.uui);
        forsnackbar=findViewById(R.id.main_content);
        helpIcon=findViewById(R.id.imageView5);
        // The "first" value in these account properties decides the branch below: 2 means a
        // registered account, and any other value, including the default 0, means first run.
        sharedPreferences = Utils.getAccountProperties(getApplicationContext());
        innerBroadcastReceiver = new InnerBroadcastReceiver();
        mGroupFab=findViewById(R.id.group_add);
        onlineChatFab=findViewById(R.id.online_chat_fab);
        offlineChatFab=findViewById(R.id.offline_chat_fab);
        onlineChatFab.setVisibility(View.GONE);
        offlineChatFab.setVisibility(View.GONE);
        addAlarmActionText=findViewById(R.id.add_alarm_action_text);
        addPersonActionText=findViewById(R.id.add_person_action_text);
        addAlarmActionText.setVisibility(View.GONE);
        addPersonActionText.setVisibility(View.GONE);

        // The group FAB and its two sub-buttons start hidden, and isAllFabsVisible records that
        // collapsed state.
        mGroupFab.hide();
        isAllFabsVisible = false;
        offlineChatFab.setOnClickListener(v->{
            startActivity(new Intent(Main22Activity.this,FriendListActivity.class));
        });

        //Session Management of Registration
        if (sharedPreferences.getInt("first", 0) != 2) {
            //First Time
            isFirstTime = true;
            // Android 8.1 (API 27) and newer go to Main24Activity, and older versions go to
            // AcountCreation. The two conditions are complements, so exactly one runs, and
            // finish() removes this activity so Back cannot return to an unwired screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                startActivity(new Intent(this, Main24Activity.class));
                finish();
            }
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                //The user never registered: go to the registration page.
                startActivity(new Intent(this, AcountCreation.class));
                finish();
            }

        } else {
            //Already Registered.
            //Proceed to Maintain The Session
            isFirstTime = false;
            //Initialize the Account
            PersonalAccount.initializeAccount(this);
            //get wifi p2p state changes broadcasted by system.
            //STATE_CHANGED : Update when WiFi P2P is turned on or off.
            //PEERS_CHANGED : Update when nearby devices come and go.
            IntentFilter p2pFilter = new IntentFilter(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            p2pFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            registerReceiver(networkServiceManager, p2pFilter);
            // The no-argument Handler binds to the looper of the calling thread, here the main
            // thread. A QUERY_PRESENCE message makes it re-announce READY, so other devices asking
            // for presence get an answer.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == NetworkServiceManager.QUERY_PRESENCE) {
                        NetworkServiceManager.updatePresence(NetworkServiceManager.Presence.READY);
                    }
                }
            };
            // The channel must exist before notifications are posted on Android 8 and later;
            // calling this again with the same id does not duplicate it.
            createNotificationChannel();
            // Firebase is initialized here, before checkUserKey and createWalletFunction query the
            // database.
            FirebaseApp.initializeApp(getApplicationContext());
            NetworkServiceManager.registerHandler(handler);
            // Presence is announced as READY right away, without waiting for a QUERY_PRESENCE
            // message; onDestroy sets it back to NEARBY.
            NetworkServiceManager.updatePresence(NetworkServiceManager.Presence.READY);
            checkPlayServices();
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // SectionsPagerAdapter keeps track of the fragments it creates, so the FAB handler can
            // later fetch the live BulletinList through getRegisteredFragment(0).
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            mViewPager = findViewById(R.id.container);
            mViewPager.setAdapter(mSectionsPagerAdapter);
            TabLayout tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(mViewPager);
            statusLine = findViewById(R.id.status_line);
            animation = AnimationUtils.loadAnimation(this, R.anim.status_anim);

            //Here we will check the user key if its present in the database or not
            checkUserKey();
            // Must run after checkUserKey, which sets mFirebaseUser. If the order were swapped,
            // mFirebaseUser would still be null, the NullPointerException would be caught, and the
            // wallet check would be skipped.
            createWalletFunction();

            //show the help dialog of the selected tab
            helpIcon.setOnClickListener(v -> {
                // The help icon opens the help dialog that matches the current tab (0, 1 or 2),
                // each with notAlertDialog set to true; no other tab positions exist, since the
                // adapter reports three pages.
                switch (tabLayout.getSelectedTabPosition()) {
                    case 0:
                        HelpFragment0 bulletinQtn = new HelpFragment0();
                        Bundle bulArgs = new Bundle();
                        bulArgs.putBoolean("notAlertDialog", true);
                        bulletinQtn.setArguments(bulArgs);
                        bulletinQtn.show(getSupportFragmentManager(), "dialog");


                        break;
                    case 1:
                        HelpFragment1 helpFragment1 = new HelpFragment1();
                        Bundle bundle0 = new Bundle();
                        bundle0.putBoolean("notAlertDialog", true);
                        helpFragment1.setArguments(bundle0);
                        helpFragment1.show(getSupportFragmentManager(), "dialog");
                        break;
                    case 2:
            HelpFragment2 discoverFragment0 = new HelpFragment2();
            Bundle bundle2 = new Bundle();
            bundle2.putBoolean("notAlertDialog", true);
            discoverFragment0.setArguments(bundle2);
            discoverFragment0.show(getSupportFragmentManager(), "dialog");
                        break;
                }
            });

            // The action button depends on the tab. Tab 0 opens the Bulletin composer bound to the
            // live BulletinList, tab 1 does nothing, and tab 2 opens SendDiscoverDialogFragment,
            // whose result arrives in onFinishEditDialog.
            mGroupFab.setOnClickListener(v -> {
                switch (tabLayout.getSelectedTabPosition()) {
                    case 0:
                        Bulletin bulletin = Bulletin.newInstance(
                                (BulletinList) mSectionsPagerAdapter.getRegisteredFragment(0)
                        );

                        bulletin.show(getSupportFragmentManager(),"BROADCAST");
                        break;
                    case 1:
                        break;
                    case 2:
                        SendDiscoverDialogFragment discoverFragment0 = new SendDiscoverDialogFragment();
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("notAlertDialog", true);
                        discoverFragment0.setArguments(bundle2);
                        discoverFragment0.show(getSupportFragmentManager(), "dialog");
                        break;
                }
            });

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);


            // The toggle links the drawer to the toolbar's navigation icon, and syncState draws
            // the icon to match the current open or closed state.
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            //profile details in the drawer header
            View headerView = navigationView.getHeaderView(0);
            pro_name = headerView.findViewById(R.id.pro_name);
            contact = headerView.findViewById(R.id.contact);
            pro_name.setText(Utils.defaultTo(PersonalAccount.getInstance().getUsername(), null, "Incomplete profile").toString());
            contact.setText(Utils.defaultTo(PersonalAccount.getInstance().getPhoneNumber(), null, "Incomplete profile").toString());

            //start online chat service
            serverConnectIntent = new Intent(Main22Activity.this, ServerConnect.class);
            // The service is started plainly first. On Android 8 and later it is then also started
            // through startForegroundService, which obliges ServerConnect to call startForeground
            // soon after, or the system stops it.
            startService(serverConnectIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serverConnectIntent);
            }
            Log.d(TAG, "CHECKED IN");

            // CONNECTIVITY_ACTION has to be registered at runtime like this, because manifest
            // receivers no longer get it on Android 7 and later; it is unregistered in onDestroy.
            registerReceiver(networkListener,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            // These four actions arrive through LocalBroadcastManager, so only broadcasts sent
            // inside this app process reach innerBroadcastReceiver.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(STOP_BT_SERVICES);
            intentFilter.addAction(START_BT_SERVICES);
            intentFilter.addAction("NUM_NODES_UPDATED");
            intentFilter.addAction("CONNECT_STATUS");
            LocalBroadcastManager.getInstance(this).registerReceiver(innerBroadcastReceiver, intentFilter);
            // BIND_AUTO_CREATE creates HourMarkService if it is not running. The connection is
            // stored in serviceConnection inline so onDestroy can unbind it. The returned success
            // flag is only logged.
            boolean success = bindService(
                    new Intent(this, HourMarkService.class), serviceConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            Log.d(TAG, "Service connected");
                            UiUtils.debugMessage("service connected " + (service instanceof HourMarkService.ServiceProxy), Main22Activity.this);
                            // Servicing starts as soon as the binder arrives, so serviceProxy is
                            // usable by the menu and the receiver from this point on.
                            serviceProxy = (HourMarkService.ServiceProxy) service;
                            serviceProxy.startServicingForApp();
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            UiUtils.debugMessage("service disconnected", Main22Activity.this);
                            // Called when the service process goes away without an unbind; the
                            // proxy is stopped and then cleared, so later null checks skip it
                            // until a reconnect.
                            serviceProxy.stopServicingForApp();
                            serviceProxy = null;
                        }
                    }, BIND_AUTO_CREATE);

            Log.d(TAG, "ServiceBound from Main22: " + success);

            boolean enableAlarm = false;

            // With FLAG_NO_CREATE the lookup returns null when no matching PendingIntent exists,
            // meaning the regulator alarm is not scheduled yet, so the broadcast below is sent
            // only in that case.
            if (AlarmRegulatorReceiver.getPendingIntent(this, PendingIntent.FLAG_NO_CREATE) == null) {
                enableAlarm = true;
            }

            if (enableAlarm) {
                // setPackage limits delivery to this app's own receivers; FROM_MAIN_ACTIVITY tells
                // the receiver where the request came from.
                Intent intentx = new Intent("life.myplus.life.revolution.service.ALARM_REGULATOR");
                intentx.setPackage(getPackageName());
                intentx.putExtra("FROM_MAIN_ACTIVITY", true);
                sendBroadcast(intentx);
            }

            Log.d(TAG, "done");
            // Prints !enableAlarm, so "true" means the alarm was already scheduled before this
            // launch and no broadcast was sent.
            UiUtils.debugMessage("Alarm was enabled: " + !enableAlarm, this);
            // Permissions are requested last, after all receivers and services are in place.
            needsPermission();
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The location request asks for a single permission, so more than one result is passed to
        // Utils.throwAppException. An empty array, as after a cancelled dialog, falls through with
        // no message.
        if (requestCode == COARSE_LOCATION_REQUEST_CODE) {
            if (grantResults.length > 1)
                Utils.throwAppException(new RuntimeException("Too many grantResults: " + grantResults.length));
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UiUtils.debugMessage("You've granted our permission", this);

            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        boolean propagate = false;
        // Each BaseFragment in the fragment manager may consume Back; the loop stops at the first
        // one that returns true. Only if none does is the drawer closed, or, with the drawer shut,
        // the default Back handling run.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                propagate = ((BaseFragment) fragment).onBackPressed();
                if (propagate) break;
            }
        }
        if (!propagate) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Menu kept from onCreateOptionsMenu so the Bluetooth toggle can rename its item later; it
     * stays null until the menu is inflated.
     */
    Menu menu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main22, menu);

        this.menu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The nodes item shows the node count as its title. Tapping it restarts servicing: only
        // when stopServicingForApp reports true is it started again. A false result shows "Please
        // wait", and a null serviceProxy makes the tap do nothing.
        if (id == R.id.nodes) {
            if (serviceProxy != null) {
                try {
                    boolean status = serviceProxy.stopServicingForApp();
                    if (status) {
                        statusLine.setText("Initializing...");
                        UiUtils.showMessage("Refreshing connections...", this);
                        serviceProxy.startServicingForApp();

                    } else {
                        UiUtils.showMessage("Please wait", this);
                    }
                } catch (NullPointerException e) {
                    UiUtils.showMessage("Unable to restart", this);
                }

            }
            return true;
        }
        else if (id == R.id.action_settings) {
            // The settings item opens the system search UI through onSearchRequested.
            onSearchRequested();
            return true;
        }
        else if(id==R.id.share_app){
            shareAPKFile();
            return true;
        }
        else if(id==R.id.feedback){
            startActivity(new Intent(Main22Activity.this,FeedbackActivity.class));
            return true;
        }
        else if(id==R.id.logout){
            // Logout only acts when a user is signed in: it signs out, starts a new instance of
            // this activity and recreates the current one. With no user signed in, the tap does
            // nothing.
            if (mFirebaseAuth.getCurrentUser() != null) {
                mFirebaseAuth.signOut();
                Intent intent=new Intent(Main22Activity.this,Main22Activity.class);
                startActivity(intent);
                recreate();

            }
            return true;
        }
        else if(id == R.id.offbt){
            // "offline" in the connectPref preferences stores the boolean returned by disable().
            // onResume reads it with a default of true. For example, if disable() returns true,
            // true is stored and onResume leaves Bluetooth alone; if it returns false, false is
            // stored and the next onResume tears the services down.
            SharedPreferences sharedPreferences = getSharedPreferences("connectPref", MODE_PRIVATE);
            SharedPreferences.Editor sharedPreferenceEditor = sharedPreferences.edit();

            if(BluetoothAdapter.getDefaultAdapter().isEnabled()){
                Boolean bt = BluetoothAdapter.getDefaultAdapter().disable();
                // serviceProxy is null until HourMarkService has connected.
                if (serviceProxy != null) {
                    serviceProxy.stopServicingForApp();
                    serviceProxy.terminateHourMarkService();
                }
                statusLine.setText("Offline off.. Connect Online");
                UiUtils.showMessage("Switching off BT connections...", this);

                sharedPreferenceEditor.putBoolean("offline",bt);
                sharedPreferenceEditor.apply();

                // Relies on the menu field set in onCreateOptionsMenu; the item's title becomes
                // the action the next tap will take.
                menu.findItem(R.id.offbt).setTitle("ON Bluetooth");
                return true;
            }else{
               if(BluetoothAdapter.getDefaultAdapter().disable()) {
                   BluetoothAdapter.getDefaultAdapter().enable();
                   if (serviceProxy != null)
                       serviceProxy.startServicingForApp();
                   menu.findItem(R.id.offbt).setTitle("OFF Bluetooth");
               }

            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // numNodes is copied once so the title uses one consistent value. invalidateOptionsMenu
        // from the NUM_NODES_UPDATED broadcast is what triggers this refresh.
        MenuItem menuItem = menu.findItem(R.id.nodes);
        int numOfNodes = numNodes;
        menuItem.setTitle(String.valueOf(numOfNodes));
        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each drawer item opens its own activity. The drawer is then always closed, and true is
        // returned so the item shows as selected.
        if (id == R.id.nav_gallery) {
            startActivity(new Intent(Main22Activity.this, MainActivity.class));

        } else if (id == R.id.contacts) {

            startActivity(new Intent(Main22Activity.this, FriendListActivity.class));

        } else if (id == R.id.covcomm) {
            startActivity(new Intent(Main22Activity.this, FeedbackCov.class));

        }
        else if(id==R.id.covhelp){
            startActivity(new Intent(Main22Activity.this, FeedbackCovHelp.class));
        }
        else if(id==R.id.feedback){
            startActivity(new Intent(Main22Activity.this,FeedbackActivity.class));
        }
        else if(id==R.id.advert) {
            // Opens WalletActivity with the CALLING_INTENT extra set to false.
            Intent intent =new Intent(getApplicationContext(),WalletActivity.class);
            intent.putExtra("life.myplus.life.CALLING_INTENT",false );
            startActivity(intent);
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onFinishEditDialog(String inputText, Uri uri, String publicKey, String category) {

        // Input is rejected when the text is empty, no image was picked, or the category is still
        // the placeholder "Choose Category"; only then does the upload begin.
        if (inputText.isEmpty() || uri == null || category.equals("Choose Category")) {
            Toast.makeText(this, "Field cant be empty", Toast.LENGTH_SHORT).show();
        } else {

            // The timestamp is taken at submit time and formatted with the pattern yyyy-MM-dd
            // HH:mm:ss in the device's default time zone and locale, so it is a sortable string
            // with no zone in it.
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c);


            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // Requires a signed-in user; the uid is stored as the post author through
            // setDiscoverBy.
            String uid = user.getUid();
            // Each image gets a storage object of its own under "dicovery", so no upload replaces
            // the picture of an earlier post.
            StorageReference storageReference = FirebaseStorage.getInstance().getReference("dicovery").child(UUID.randomUUID().toString());
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("Discover");

            // Three asynchronous steps run in order: upload the file, fetch its download URL, then
            // write the post. Each step runs only in the success listener of the one before, so a
            // post is never written without its image.
            storageReference.putFile(uri).addOnSuccessListener(taskSnapshot -> {

                storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {

                        try {

                            discovermodel inboxchatModel = new discovermodel();
                            inboxchatModel.setMessageText(inputText);

                            inboxchatModel.setDisplayName(user.getDisplayName());
                            inboxchatModel.setDiscoverBy(uid);
                            inboxchatModel.setImage(String.valueOf(uri));
                            inboxchatModel.setTimestamp(formattedDate);
                            inboxchatModel.setCategory(category);
                            inboxchatModel.setPublicKey(publicKey);
                            inboxchatModel.setVoiceUrl("default");
                            // New posts start with a likes value of 10 and the voice URL
                            // "default".
                            inboxchatModel.setLikes(10L);

                            // push() creates a new child with a unique, time-ordered key under
                            // Discover, so concurrent posts never overwrite each other; the toast
                            // appears only when the write succeeds.
                            databaseReference.push().setValue(inboxchatModel).addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    Toast.makeText(Main22Activity.this, "send successfully...", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    }
                });

            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();

        if (intent != null) {
            // A launch from a notification carries NOTIFICATION_PRESSED, which is relayed as a
            // local broadcast of the same name to any registered listener. getIntent still returns
            // the launching intent on every later resume.
            if (intent.getBooleanExtra("NOTIFICATION_PRESSED", false)) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("NOTIFICATION_PRESSED"));
            }
        }

        // Checked on every resume, so an unsupported device sees the Play services snackbar each
        // time it returns to this screen.
        checkPlayServices();

        SharedPreferences sharedPreferences = getSharedPreferences("connectPref", MODE_PRIVATE);
        // Defaults to true, so a fresh install never disables Bluetooth here. A stored false stops
        // and terminates HourMarkService and turns Bluetooth off. If the binding has not connected
        // yet, serviceProxy is null, the NullPointerException is caught and the whole step is
        // skipped.
        Boolean saved = sharedPreferences.getBoolean("offline",true);

        try {
            if (!saved) {
                serviceProxy.stopServicingForApp();
                serviceProxy.terminateHourMarkService();
                BluetoothAdapter.getDefaultAdapter().disable();
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    ImageView helpIcon;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records MAIN22 as the default activity on every start.
        new Sharedprefmanager().saveDefaultActivity(this, "MAIN22");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The registered-user branch of onCreate is the only place receivers, the binding and the
        // Firebase listener are set up. Unregistering a receiver that was never registered throws
        // IllegalArgumentException, hence the early return.
        if (isFirstTime) {
            return;
        }

        unregisterReceiver(networkListener);
        // Removal uses the same KeyNode/uid path the listener was added on, so Firebase stops
        // calling an activity that is gone.
        if (keyNodeListener != null) {
            FirebaseDatabase.getInstance().getReference("KeyNode").child(mFirebaseUser.getUid()).removeEventListener(keyNodeListener);
        }

        // Servicing is stopped and the proxy cleared before unbindService, so no later callback
        // acts on a released binder.
        if (serviceProxy != null) {
            serviceProxy.stopServicingForApp();
            serviceProxy = null;
        }

        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        if (innerBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(innerBroadcastReceiver);
            innerBroadcastReceiver = null;
        }

        // Presence drops back to NEARBY before the P2P receiver and the handler are detached, so
        // the last state announced reflects that the main screen is gone.
        NetworkServiceManager.updatePresence(NetworkServiceManager.Presence.NEARBY);
        unregisterReceiver(networkServiceManager);
        NetworkServiceManager.unregisterHandler(handler);
    }


    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false. Only errors the user cannot resolve show
        // the snackbar; resolvable ones return false without showing anything.
        if (result != ConnectionResult.SUCCESS) {
            if (!googleAPI.isUserResolvableError(result)) {
                Log.i(TAG, "This device is not supported.");
                Snackbar.make(forsnackbar, "This Device does not support google play services instant notification not supported", Snackbar.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }
    RelativeLayout forsnackbar;

    FloatingActionButton mGroupFab,onlineChatFab,offlineChatFab,group_add,group_online;
    Boolean isAllFabsVisible;
    /**
     * Distinct from PERMISSION_ALL (1), so the results of the batch request and of the
     * single-permission requests can be told apart.
     */
    private static final int COARSE_LOCATION_REQUEST_CODE = 3195;
    private static final int CAMERA_REQUEST_CODE = 3196;
    /**
     * Only on Android 6 and later, where runtime permissions exist. The batch request goes out
     * first whenever any of PERMISSIONS is missing. Then, if location or camera is still denied,
     * an explanation dialog appears whose button asks for them one by one with their own request
     * codes.
     */
    private void needsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!CameraPermission.hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            }

            if (ContextCompat.checkSelfPermission(Main22Activity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(Main22Activity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                new AlertDialog.Builder(this)
                        .setTitle("Runtime Permission Request")
                        .setMessage("+LiFE needs your permission to discover nearby devices.\n" +
                                "Please click \"Allow\" on the runtime permissions popup.")
                        .setNeutralButton("Alright!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (ContextCompat.checkSelfPermission(Main22Activity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(Main22Activity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(Main22Activity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, COARSE_LOCATION_REQUEST_CODE);
                                }

                                // Camera is requested again on its own whenever it is still denied
                                // when the dialog button is pressed.
                                if (ContextCompat.checkSelfPermission(Main22Activity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(Main22Activity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                                }
                            }
                        }).show();
            } else {
                UiUtils.debugMessage("Permission already granted", Main22Activity.this);
            }


        }


    }
    /**
     * Public with a single View parameter, the signature required by android:onClick in a layout;
     * it opens the same screen as the covcomm drawer item.
     */
    public void covCom(View view) {
        startActivity(new Intent(Main22Activity.this,FeedbackCov.class));
    }
    public void covHelp(View view) {
        startActivity(new Intent(Main22Activity.this,FeedbackCovHelp.class));
    }

    TextView addAlarmActionText,addPersonActionText;
    /**
     * Finds this app's own APK by scanning the installed applications, skipping system apps and
     * updated system apps. It stops at the first one whose sourceDir contains this package name,
     * then offers that file through the share sheet.
     */
    private void shareAPKFile() {

        String appName = null;

        final PackageManager pm = getPackageManager();

        List<ApplicationInfo> packageInfoList = pm.getInstalledApplications(0);

        for (ApplicationInfo packageInfo : packageInfoList) {

            // FLAG_SYSTEM has the bit value 1, so comparing the masked flags with 1 is the same as
            // testing that the bit is set.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                continue;
            }

            if ((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                continue;
            }

            appName = packageInfo.sourceDir;


            if (appName.contains(getPackageName())) {
                break;
            }
        }


        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The wildcard MIME type lets any share target that accepts streams appear in the chooser.
        sendIntent.setType("*/*");
        // Shared through the FileProvider, since a file:// Uri in an intent is refused from Android 7.
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(appName)));
        // The read grant lets the receiving app open the content Uri without having storage
        // permission of its own.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(sendIntent);

    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // If a channel with this id already exists, creating it again only updates its name
            // and description; the importance the user may have changed is kept.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * This listener stays attached until onDestroy removes it. If the KeyNode entry for the
     * signed-in uid is missing, the secret key screen opens, and it opens again each time the
     * entry later disappears. With no signed-in user, getUid throws, and the catch leaves no
     * listener.
     */
    private void checkUserKey() {

        try {
            mFirebaseAuth = FirebaseAuth.getInstance();
            mFirebaseUser = mFirebaseAuth.getCurrentUser();

            // addValueEventListener returns the listener it attached, and that is what makes the
            // later removal in onDestroy possible.
            keyNodeListener = FirebaseDatabase.getInstance().getReference("KeyNode").child(mFirebaseUser.getUid()).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    HashModel hashModel = dataSnapshot.getValue(HashModel.class);

                    // Only the presence of the entry matters here; the parsed HashModel is not
                    // used in either branch.
                    if (dataSnapshot.exists()) {
                        Log.d(TAG, "onDataChangeTrue: called");

                    } else {

                        startActivity(new Intent(getApplicationContext(), SendUserSecretKeyToDbMain22.class));
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * A one-shot read of user/<uid>. With no walletid child, a wallet is created under the locally
     * stored user name. Otherwise the stored email, name and wallet id are copied into
     * Sharedprefmanager. A null mFirebaseUser makes getUid throw, and the catch skips the whole
     * check.
     */
    private void createWalletFunction() {
        try {
            FirebaseDatabase.getInstance().getReference().child("user")
                    .child(mFirebaseUser.getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (!dataSnapshot.child("walletid").exists()) {
                                Log.d(TAG, "onDataChangeWalletIf: ");
                                String userName = sharedprefmanager.getUserName(getApplicationContext());
                                CreateWallet createWallet = new CreateWallet();
                                createWallet.create(getApplicationContext(), userName);
                            } else {
                                Log.d(TAG, "onDataChangeWalletIf: ");
                                // The snapshot is mapped onto User, so the field names in the
                                // database must match User's properties for email, name and
                                // walletid to be filled.
                                User user = dataSnapshot.getValue(User.class);
                                sharedprefmanager.saveUserInfo(getApplicationContext(), user.getEmail(), user.getName());
                                sharedprefmanager.saveWalletIdAndName(getApplicationContext(), user.getWalletid(), user.getName());
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }catch (NullPointerException e){
        e.printStackTrace();
    }


    }

    /**
     * Expects a message with a notification payload; getNotification() returns null for data-only
     * messages, and the title and body are read from that payload.
     */
    public void doNotify(RemoteMessage remoteMessage) {

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(Main22Activity.this);
        notificationHandler.createNotification(Main22Activity.this,notificationManagerCompat,R.drawable.logo_white, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
    }

    /**
     * Reply clicks from DetailDiscoverFragment are accepted and ignored.
     */
    @Override
    public void onReplyClickedButton(long type) {

    }


    /**
     * Turns in-app local broadcasts into UI and service actions. A STOP or START request is
     * dropped while HourMarkService is not connected.
     */
    private class InnerBroadcastReceiver extends BroadcastReceiver {
        private boolean isStopped;

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which
                // re-reads numNodes into the nodes item title.
                case "NUM_NODES_UPDATED":
                    invalidateOptionsMenu();
                    break;
                case STOP_BT_SERVICES:
                    if (serviceProxy != null) {
                        try {
                            serviceProxy.stopServicingForApp();
                        } catch (NullPointerException e) {

                        }
                    }
                    break;
                case START_BT_SERVICES:
                    if (serviceProxy != null) {
                        try {
                            serviceProxy.startServicingForApp();
                        } catch (NullPointerException e) {

                        }
                    }
                    break;
                case "CONNECT_STATUS":
                    // The status line shows whatever text the sender put in the "status" extra.
                    String status = intent.getStringExtra("status");
                    statusLine.setText(status);
                    break;
            }
        }
    }

    /**
     * Three fixed pages: tab 0 is BulletinList, tab 1 is ItemFragment, and tab 2 is Discover.
     * getItem builds a new fragment each time the pager asks, and the Smart base adapter keeps the
     * live ones so getRegisteredFragment can return them.
     */
    public class SectionsPagerAdapter extends SmartFragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

        }
        @Override
        public Fragment getItem(int position) {

            switch (position){
                case 0:

                    return new BulletinList();
                case 1:
                    return new ItemFragment();

                case 2:

                    return new Discover();

                // Never reached while getCount returns 3, since the pager only asks for positions
                // 0 to 2.
                default:
                    return null;

            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 and 1 return plain strings. Position 2 sets the title field and falls
            // through to build a spannable with an image span over its first character.
            switch (position){
                case 0:
                    return "STREAM";
                case 1:
                    return "CHATS";
                case 2:
                    title="DISCOVER";
            }
            SpannableStringBuilder
                    ssb = new SpannableStringBuilder(title + "");
            try {
                myDrawable.setBounds(0, 1, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(myDrawable, ImageSpan.ALIGN_BASELINE);
                ssb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }catch (Exception e){

            }
            return ssb;
        }

        @Override
        public int getCount() {

            // Must stay equal to the cases handled in getItem and getPageTitle, and to the tab
            // positions the help icon and FAB switches expect.
            return 3;
        }
    }


}
