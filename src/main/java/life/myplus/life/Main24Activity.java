/*
 * Runs the app's main tabbed screen: onCreate reads two stored flags and either sends a new user
 * to AcountCreation and finishes, or builds a three-tab pager (chats, discover, stream) with a
 * navigation drawer, floating buttons and per-tab help dialogs. The returning-user branch also
 * registers a peer-to-peer presence handler, creates the notification channel, starts the alarm
 * regulator when none is pending, asks for runtime permissions and starts two one-shot Firebase
 * reads that fill in a missing key or wallet. Discover posts come back from
 * SendDiscoverDialogFragment through onFinishEditDialog, which uploads the image to Firebase
 * Storage and then pushes the post under the Discover node. The auth fields are set only in that
 * returning-user branch, and the pager adapter, the logout item and both Firebase checks read them
 * afterwards.
 */
package life.myplus.life;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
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
import life.myplus.life.onlinechat.view.AddNewGroupActivity;
import life.myplus.life.onlinechat.view.ChatsFragment;
import life.myplus.life.onlinechat.view.OnlineProfileSettings;
import life.myplus.life.onlinechat.view.UserListActivity;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.channel.bluetooth.receivers.AlarmRegulatorReceiver;
import life.myplus.life.revolution.channel.wifi.p2p.NetworkServiceManager;
import life.myplus.life.revolution.services.HourMarkService;
import life.myplus.life.utils.AesImplementation;
import life.myplus.life.utils.DetailDiscoverFragment;
import life.myplus.life.utils.HelpFragment1;
import life.myplus.life.utils.HelpFragment2;
import life.myplus.life.utils.NotificationHandler;
import life.myplus.life.utils.SendDiscoverDialogFragment;
import life.myplus.life.utils.Sharedprefmanager;
import life.myplus.life.wallet.CreateWallet;
import life.myplus.life.wallet.WalletActivity;

public class Main24Activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
            SendDiscoverDialogFragment.DialogListener, DetailDiscoverFragment.DialogListener {

    Intent serverConnectIntent;
    SharedPreferences sharedPreferences;
    AesImplementation aesImplementation;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    /**
     * Request codes for the per-permission requests made from the dialog; only
     * COARSE_LOCATION_REQUEST_CODE has a case in onRequestPermissionsResult, so camera results are
     * received but not acted on.
     */
    private static final int COARSE_LOCATION_REQUEST_CODE = 3195;
    private static final int CAMERA_REQUEST_CODE = 3196;

    /**
     * Extra key put with the value true on the WalletActivity intent that the drawer's advert item
     * starts.
     */
    public static final String MAIN24ACTIVITY_INTENT = "life.myplus.life.CALLING_INTENT";
    /**
     * Extra key put with the value true on the AddNewGroupActivity intent that the group button
     * starts.
     */
    public static final String MAIN24CREATE_GROUP_INTENT = "life.myplus.life.CREATE_GROUP_INTENT";


    /**
     * True when onCreate took the new-user branch and finished at once; onDestroy reads it but
     * does nothing with it.
     */
    private boolean isFirstTime;
    private static final String TAG = Main22Activity.class.getSimpleName();

    public static volatile int numNodes;
    FloatingActionButton group_online;
    /**
     * Static, so it is shared by every instance: each returning-user onCreate replaces it, and
     * onDestroy unregisters whatever it holds at that moment.
     */
    private static Handler handler;
    TextView contact, pro_name;
    ImageView helpIcon;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private Animation animation;
    private TextView statusLine;

    private HourMarkService.ServiceProxy serviceProxy;
    Drawable myDrawable;
    String title;
    private ServiceConnection serviceConnection;

    /**
     * Id passed to the NotificationChannel built in createNotificationChannel.
     */
    public static String CHANNEL_ID = "life.myplus.life";
    FloatingActionButton onlineChatFab,addNewGroup;
    TextView addPersonActionText,addGroupText,ui;
    Menu menu;
    RelativeLayout forsnackbar;
    private Sharedprefmanager sharedprefmanager=new Sharedprefmanager();

    /**
     * Whether the two mini buttons and their labels are on screen; it is set to false in onCreate
     * before group_online can be clicked, so the click listener never unboxes a null here.
     */
    Boolean isAllFabsVisible;
    public NotificationHandler notificationHandler;


    /**
     * PERMISSION_ALL is the request code for the PERMISSIONS batch below; results for code 1 reach
     * onRequestPermissionsResult but match none of its cases.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online24);

        ui=findViewById(R.id.uui);
        forsnackbar=findViewById(R.id.main_content);
        group_online=findViewById(R.id.group_online);




        onlineChatFab=findViewById(R.id.offline_chat_fab);
        addNewGroup=findViewById(R.id.group_chat_fab);
        addPersonActionText=findViewById(R.id.add_person_action_text);
        addGroupText=findViewById(R.id.add_group_action_text);


        aesImplementation = new AesImplementation(this);

        sharedPreferences = Utils.getAccountProperties(getApplicationContext());
        // A missing "first" key reads as 0; only the value 2 passes the check below.
        int fresh = sharedPreferences.getInt("first", 0);

            SharedPreferences sharedPreferencesMAC = getSharedPreferences("MACPREF", Context.MODE_PRIVATE);
            // A missing key reads as the empty string; only the exact string "true" passes the
            // check below.
            String macG = sharedPreferencesMAC.getString("macSkip", "");
            Log.d(TAG, "onCreateCalled24: ");
            // Setup runs only for a returning user: "first" must be 2 or "macSkip" must be "true".
            // Otherwise account creation opens and this activity finishes, on every API level.
            if (fresh != 2 && !macG.equals("true")) {
                isFirstTime = true;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O_MR1) {
                    startActivity(new Intent(this, AcountCreation.class));
                    finish();
                }
                else if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O_MR1){
                    startActivity(new Intent(this,AcountCreation.class));
                    finish();
                }

            }
            else {
                isFirstTime = false;
                helpIcon = findViewById(R.id.imageView5);

                //push notification setup
                createNotificationChannel();

                // firebase setup
                mFirebaseAuth = FirebaseAuth.getInstance();
                // mFirebaseUser is a snapshot taken once here; the pager's tab 0, checkUserKey and
                // createWalletFunction read this value, so a later sign-in or sign-out does not
                // change them until the activity is recreated.
                mFirebaseUser = mFirebaseAuth.getCurrentUser();

                // p2p setup. As in Main22Activity, the handler answers a presence query (what == 22)
                // with READY; onDestroy unregisters it.
                handler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == NetworkServiceManager.QUERY_PRESENCE) {
                            NetworkServiceManager.updatePresence(NetworkServiceManager.Presence.READY);
                        }
                    }
                };
                NetworkServiceManager.registerHandler(handler);
                // Presence is set to READY right away, not only in answer to later queries.
                NetworkServiceManager.updatePresence(NetworkServiceManager.Presence.READY);

                //play services setup
                checkPlayServices();
                final Toolbar toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);

                // getItem picks tab 0's fragment from mFirebaseUser, so the adapter must be set
                // after the user is read above.
                mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                // Set up the ViewPager with the sections adapter.
                mViewPager = findViewById(R.id.container);
                mViewPager.setAdapter(mSectionsPagerAdapter);
                TabLayout tabLayout = findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(mViewPager);
                statusLine = findViewById(R.id.status_line);
                animation = AnimationUtils.loadAnimation(this, R.anim.status_anim);

                // Each call starts one asynchronous database read and returns at once; both catch
                // the NullPointerException thrown when mFirebaseUser is null, so a signed-out user
                // skips both checks.
                checkUserKey();
                createWalletFunction();
                // Help depends on the selected tab: tab 0 shows HelpFragment1, tab 1
                // HelpFragment2, and tab 2 (STREAM) has no case, so the click does nothing there.
                helpIcon.setOnClickListener(v -> {
                    switch (tabLayout.getSelectedTabPosition()) {
                        case 0:
                            HelpFragment1 helpFragment1 = new HelpFragment1();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("notAlertDialog", true);
                            helpFragment1.setArguments(bundle);
                            helpFragment1.show(getSupportFragmentManager(), "dialog");
                            break;
                        case 1:
                            HelpFragment2 helpFragment2 = new HelpFragment2();
                            Bundle bundle1 = new Bundle();
                            bundle1.putBoolean("notAlertDialog", true);
                            helpFragment2.setArguments(bundle1);
                            helpFragment2.show(getSupportFragmentManager(), "dialog");
                            break;
                    }
                });

                // fab visibility
                onlineChatFab.setVisibility(View.GONE);
                addPersonActionText.setVisibility(View.GONE);
                addNewGroup.setVisibility(View.GONE);
                addGroupText.setVisibility(View.GONE);
                isAllFabsVisible = false;

                //create group
                addNewGroup.setOnClickListener(v -> {
                    Intent newGrpIntent = new Intent(this,AddNewGroupActivity.class);
                    newGrpIntent.putExtra(MAIN24CREATE_GROUP_INTENT, true);
                    startActivity(newGrpIntent);
                });

                onlineChatFab.setOnClickListener(v -> {
                    // Reads the live auth state instead of mFirebaseUser, so a sign-in made after
                    // onCreate is seen here.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        startActivity(new Intent(Main24Activity.this, UserListActivity.class));
                    }else{
                        Toast.makeText(this, "Please Login", Toast.LENGTH_SHORT).show();
                    }
                });

                group_online.setOnClickListener(v -> {
                    Log.d(TAG, "onClick: button click");
                    // Tab 0 toggles the two mini buttons; tab 1 opens the compose dialog whose
                    // result comes back through onFinishEditDialog; tab 2 has no case.
                    switch (tabLayout.getSelectedTabPosition()) {
                        case 0:
                            // show() and hide() animate the buttons while the labels switch
                            // visibility directly; the flag flips each time, so the next click
                            // reverses the last one.
                            if (!isAllFabsVisible) {
                                onlineChatFab.show();
                                addNewGroup.show();

                                addPersonActionText.setVisibility(View.VISIBLE);
                                addGroupText.setVisibility(View.VISIBLE);
                                isAllFabsVisible = true;
                            } else {
                                onlineChatFab.hide();
                                addNewGroup.hide();
                                addGroupText.setVisibility(View.GONE);
                                addPersonActionText.setVisibility(View.GONE);
                                isAllFabsVisible = false;
                            }
                            break;
                        case 1:
                            SendDiscoverDialogFragment sendDiscoverDialogFragment = new SendDiscoverDialogFragment();
                            Bundle bundle2 = new Bundle();
                            bundle2.putBoolean("notAlertDialog", true);
                            sendDiscoverDialogFragment.setArguments(bundle2);
                            sendDiscoverDialogFragment.show(getSupportFragmentManager(), "dialog");
                        break;
                    }

                });

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.setDrawerListener(toggle);
                toggle.syncState();

                NavigationView navigationView = findViewById(R.id.nav_view);
                navigationView.setNavigationItemSelectedListener(this);
                View hView = navigationView.getHeaderView(0);

                pro_name = hView.findViewById(R.id.pro_name);
                contact = hView.findViewById(R.id.contact);
                Log.d(TAG, "onCreatePrefDetails: " + sharedprefmanager.getUserName(getApplicationContext()));
                // The header shows the name and email cached before this launch, because the
                // refresh in createWalletFunction completes asynchronously after this text is set.
                pro_name.setText(sharedprefmanager.getUserName(getApplicationContext()));
                contact.setText(sharedprefmanager.getUserEmail(getApplicationContext()));

                // Start the alarm regulator if no alarm is pending yet
                boolean isAlarmSet = AlarmRegulatorReceiver.getPendingIntent(this, PendingIntent.FLAG_NO_CREATE) != null;
                if (!isAlarmSet) {
                    Intent intent = new Intent("life.myplus.life.revolution.service.ALARM_REGULATOR");
                    // setPackage restricts delivery of the broadcast to receivers inside this app.
                    intent.setPackage(getPackageName());
                    intent.putExtra("FROM_MAIN_ACTIVITY", true);
                    sendBroadcast(intent);
                }
                Log.d(TAG, "done");

                // Prints true when the regulator broadcast was just sent and false when an alarm
                // was already pending.
                UiUtils.debugMessage("Alarm was enabled: " + !isAlarmSet, this);



                // Runtime permission requests exist only from API 23 (M); below that the
                // permissions are granted at install.
                if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
                    if (!CameraPermission.hasPermissions(Main24Activity.this,PERMISSIONS)){
                        ActivityCompat.requestPermissions(this,PERMISSIONS,PERMISSION_ALL);
                    }



                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR is 0 only
                    // when both are granted: for example granted (0) | denied (-1) gives -1, which
                    // takes the dialog branch below.
                    int permissionResult= ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.ACCESS_COARSE_LOCATION)
                            |(ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.CAMERA));
                    if (permissionResult == PackageManager.PERMISSION_DENIED) {
                        // The dialog explains the need first; its button then asks for each
                        // permission still missing.
                        new AlertDialog.Builder(this).setTitle("Runtime Permission Request")
                                .setMessage("+LiFE needs your permission to discover nearby devices.\nPlease click \"Allow\" on the runtime permissions popup.")
                                .setNeutralButton("Alright!", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Location is asked for only when camera is also missing:
                                        // with camera granted and location denied this block is
                                        // skipped, though the batch request above may already have
                                        // asked for location.
                                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                                && ContextCompat.checkSelfPermission(Main24Activity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                                            // Requests permissions
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                ActivityCompat.requestPermissions(Main24Activity.this,
                                                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                                        COARSE_LOCATION_REQUEST_CODE);
                                            }
                                        }
                                        // Camera is asked for whenever it is missing, regardless
                                        // of the location result.
                                        if (ContextCompat.checkSelfPermission(Main24Activity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(Main24Activity.this,
                                                    new String[]{Manifest.permission.CAMERA},
                                                    CAMERA_REQUEST_CODE);

                                        }
                                    }
                                }).show();
                    } else if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                        // We already have runtime permission
                        UiUtils.debugMessage("Permission already granted",this);
                    }


                }
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only location results are handled; any other request code falls through without action.
        switch (requestCode) {
            case COARSE_LOCATION_REQUEST_CODE:
                // The location request asks for one permission, so more than one result is raised
                // as an app error through Utils.throwAppException.
                if (grantResults.length > 1) {
                    Utils.throwAppException(new RuntimeException("Too many grantResults: " + grantResults.length));
                }

                // An empty result array (request cancelled) or a denial leaves nothing shown.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UiUtils.debugMessage("You've granted our permission",this);

                }
        }
    }

    @Override
    public void onBackPressed() {
        //Close the drawer on back button, if it is open
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        //Let the fragments consume the event first
        boolean fragmentConsumesEvent = false;
        // Each BaseFragment is offered the event in list order, and the first one that returns
        // true stops the loop.
        for(Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                fragmentConsumesEvent = ((BaseFragment) fragment).onBackPressed();
                if (fragmentConsumesEvent) {
                    break;
                }
            }
        }

        // When no fragment consumed the event, an open drawer is closed first; only with the
        // drawer closed does the default back handling finish the activity.
        if (!fragmentConsumesEvent) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }
        Log.d(TAG, "onBackPressedCalled24: ");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main24, menu);

        this.menu=menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item starts the activity's search request rather than a settings
            // screen.
            onSearchRequested();
            return true;
        }
        if (id==R.id.share_app){
            shareAPKFile();
            return true;
        }

        if(id==R.id.feedback){
            startActivity(new Intent(this,FeedbackActivity.class));
            return true;
        }

        if (id==R.id.logout){
            // With no signed-in user the item only consumes the click; mFirebaseAuth is set in the
            // returning-user branch of onCreate.
            if (mFirebaseAuth.getCurrentUser() != null) {
                mFirebaseAuth.signOut();
                // The new instance reads the auth state again in its onCreate, so its tab 0 shows
                // ItemFragment; this instance is not finished and stays below it.
                startActivity(new Intent(this,Main24Activity.class));
            }

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each drawer id opens one activity; an unmatched id opens nothing, but the drawer is
        // closed and the click consumed in every case.
        if (id == R.id.nav_gallery) {
            startActivity(new Intent(this, OnlineProfileSettings.class));
        } else if (id == R.id.contacts) {
            startActivity(new Intent(this, FriendListActivity.class));
        } else if (id == R.id.covcomm) {
            startActivity(new Intent(this, FeedbackCov.class));
        }
        else if (id == R.id.covhelp) {
            startActivity(new Intent(this, FeedbackCovHelp.class));
        } else if (id == R.id.feedback) {
            startActivity(new Intent(this,FeedbackActivity.class));
        }else if (id == R.id.advert) {
            Intent intent = new Intent(getApplicationContext(), WalletActivity.class);
            intent.putExtra(MAIN24ACTIVITY_INTENT, true);
            startActivity(intent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onFinishEditDialog(String inputText,Uri uri1,String publickey,String category) {

        // Checked in order: empty text or the "Choose Category" placeholder gives "Field cant be
        // empty" even when an image was chosen; only after that is a missing image reported.
        if (!inputText.isEmpty()&&!category.equals("Choose Category")){
            if (uri1==null){
                Toast.makeText(this, "choose an image", Toast.LENGTH_SHORT).show();
            }else{

                // The timestamp is taken when the dialog returns, before the upload, in the
                // device's default time zone with the "yyyy-MM-dd HH:mm:ss" pattern.
                Date currentTime = Calendar.getInstance().getTime();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timestamp = simpleDateFormat.format(currentTime);
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                // Tab 1's button opens the dialog for a signed-out user too; such a post is refused
                // here, as the Discover tab's own button refuses it.
                if (firebaseUser == null) {
                    Toast.makeText(this, "login first", Toast.LENGTH_SHORT).show();
                    return;
                }
                String uid = firebaseUser.getUid();

                // Each image gets a storage object of its own, so no upload replaces the picture of
                // an earlier post.
                StorageReference storageReference = FirebaseStorage.getInstance().getReference("dicovery").child(UUID.randomUUID().toString());
                // Posts are written under the top-level Discover node of the realtime database.
                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("Discover");

                // Upload, then download URL, then database write run as a chain of success
                // listeners; there are no failure listeners, so a failed upload or URL fetch shows
                // nothing, and only a successful write shows a toast.
                storageReference.putFile(uri1)
                        .addOnSuccessListener(taskSnapshot -> storageReference.getDownloadUrl().addOnSuccessListener(uri -> {
                            try {
                            discovermodel currentMessage = new discovermodel();
                            currentMessage.setMessageText(inputText);
                            currentMessage.setDisplayName(firebaseUser.getDisplayName());
                            currentMessage.setDiscoverBy(uid);
                            // The stored image field is the download URL as text, not the local
                            // Uri passed in.
                            currentMessage.setImage(String.valueOf(uri));
                            currentMessage.setTimestamp(timestamp);
                            currentMessage.setPublicKey(publickey);
                            currentMessage.setCategory(category);
                            // Every new post starts with voiceUrl "default" and a likes count of
                            // 10.
                            currentMessage.setVoiceUrl("default");
                            currentMessage.setLikes(Long.valueOf(10));
                            // push() creates a new child with a generated key, so each post is a
                            // separate entry and none overwrites another.
                            databaseReference.push().setValue(currentMessage)
                                    .addOnCompleteListener(task -> {
                                        if (task.isSuccessful()) {
                                            Toast.makeText(getApplicationContext(), "send successfully...", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            }
                        }));
            }

        }else{
            Toast.makeText(this, "Field cant be empty", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReplyClickedButton(long position) {

    }




    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResumeCalled24: ");
        Intent intent = getIntent();
        // getIntent returns the intent that started the activity, so while that intent carries
        // NOTIFICATION_PRESSED as true, every resume sends the local broadcast again.
        if (intent != null && intent.getBooleanExtra("NOTIFICATION_PRESSED", false)) {
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("NOTIFICATION_PRESSED"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroyCalled24: ");
        if (isFirstTime) {
        }
        // Unregisters the static handler; in the new-user branch this instance registered none, so
        // what is passed is whatever another instance left, or null.
        NetworkServiceManager.unregisterHandler(handler);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Sharedprefmanager sharedprefmanager=new Sharedprefmanager();
        // Runs on every start, storing "MAIN24" through Sharedprefmanager each time this screen
        // becomes visible.
        sharedprefmanager.saveDefaultActivity(this,"MAIN24");
    }

    /**
     * ViewPage - setup
     */
    public class SectionsPagerAdapter extends SmartFragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // The choice uses the mFirebaseUser snapshot from onCreate: signed-out gives
                    // ItemFragment, signed-in gives ChatsFragment.
                    if (mFirebaseUser == null) {
                        return new ItemFragment();
                    } else {
                        return new ChatsFragment();
                    }
                case 1:
                    return new Discover();
                case 2:
                    return new StreamFragment();


                // Not reached while getCount returns 3, since the pager asks only for positions 0
                // to 2.
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SpannableStringBuilder sb;
            switch (position) {
                // Tabs 0 and 1 return plain titles at once; only tab 2 goes on to the span code
                // below.
                case 0:
                    return "CHATS";
                case 1:
                    return "DISCOVER";
                case 2:
                    // Stores "STREAM" in the activity's title field, which the builder below
                    // reads.
                    title = "STREAM";
            }
            sb = new SpannableStringBuilder("" + title);
            // Puts an image span over the first character, the "S", when myDrawable is set; any
            // exception, including a null drawable, is swallowed and the plain "STREAM" text is
            // returned.
            try {
                myDrawable.setBounds(0, 1, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(myDrawable, ImageSpan.ALIGN_BASELINE);
                sb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } catch (Exception ignored) {
            }
            return sb;
        }

        @Override
        public int getCount() {
            // Three tabs, matching the positions getItem and getPageTitle handle.
            return 3;
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; a user-resolvable error returns false
     * silently, and only an unresolvable one shows the snackbar on the main_content layout.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (!apiAvailability.isUserResolvableError(resultCode)) {
                Log.i(TAG, "This device is not supported.");

                Snackbar snackbar = Snackbar.make(forsnackbar, "This Device does not support google play services" +
                        " instant notification not supported", Snackbar.LENGTH_LONG);
                snackbar.show();
            }
            return false;
        }
        return true;
    }

    public void covCom(View view){
        startActivity(new Intent(this, FeedbackCov.class));
    }



    private void shareAPKFile() {
        // Holds the APK path found in the scan below; it stays null only if every installed app is
        // skipped.
        String sourceApk = null;

        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = getPackageManager();
        packages = pm.getInstalledApplications(0);

        // Scans every installed application, skipping system apps and updated system apps, for the
        // one whose source path names this package.
        for (ApplicationInfo packageInfo : packages) {
            // FLAG_SYSTEM has the bit value 1, so comparing the masked flags with 1 tests whether
            // the system bit is set.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                continue;
            if ((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                continue;

            sourceApk = packageInfo.sourceDir;
            // Stops at the first path containing this package name; if none matches, the last
            // non-system path scanned is the one shared.
            if (sourceApk.contains(this.getPackageName())){
                break;
            }

        }

        Intent shareIntent = new Intent();

        shareIntent.setAction(Intent.ACTION_SEND);
        // A wildcard type lets any app that accepts ACTION_SEND with a stream be offered.
        shareIntent.setType("*/*");
        // Shared through the FileProvider, since a file:// Uri in an intent is refused from Android 7.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(sourceApk)));
        // Grants the receiving app read access to the content Uri for the duration of the share.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(shareIntent);
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @SuppressLint("StringFormatInvalid")
            String name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            // Default importance gives notifications sound without a heads-up pop-up.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Recreating a channel with an existing id does not reset it; only the name and
            // description are updated, so calling this on each launch is harmless.
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void checkUserKey(){
        try{
            // Reads KeyNode/<uid> for the current user; a null mFirebaseUser throws here before
            // any listener is added and is caught below.
            DatabaseReference keyNodeDatabaseReference= FirebaseDatabase.getInstance().getReference().child("KeyNode").child(mFirebaseUser.getUid());
            keyNodeDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Only a missing node opens SendUserSecretKeyToDb; an existing node of any
                    // value leaves the screen as is, and a cancelled read is ignored.
                    if (!dataSnapshot.exists()){
                        startActivity(new Intent(getApplicationContext(),SendUserSecretKeyToDb.class));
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

    private void createWalletFunction(){
        try {
            // Reads user/<uid> once, with the same null-user handling as checkUserKey.
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("user").child(mFirebaseUser.getUid());
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A user record without a walletid child gets a wallet created under the
                    // cached user name; this also covers a record that does not exist at all.
                    if (!dataSnapshot.child("walletid").exists()){
                        String username;
                        Log.d(TAG, "onDataChangeWalletIf: ");
                        username=sharedprefmanager.getUserName(getApplicationContext());
                        new CreateWallet().create(Main24Activity.this.getApplicationContext(),username);

                    }else{
                        Log.d(TAG, "onDataChangeWalletIf: ");
                        // Otherwise the record is mapped onto User and its email, name and wallet
                        // id are cached in shared preferences for later screens.
                        User user=dataSnapshot.getValue(User.class);
                        sharedprefmanager.saveUserInfo(Main24Activity.this.getApplicationContext(),
                                user.getEmail(),
                                user.getName());
                        sharedprefmanager.saveWalletIdAndName(Main24Activity.this.getApplicationContext(),
                                user.getWalletid(),
                                user.getName());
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
}
