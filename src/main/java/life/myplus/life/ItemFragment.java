/*
 * Shows two chat lists: offline chat summaries read from the local pulse store, and online recent
 * chats supplied by a ChatViewModel. It also hosts email/password register and login panels and a
 * Google sign-in button, all of which go through Firebase Auth. onCreate registers a local
 * broadcast receiver and starts a background load of the summaries into mAdapter. onCreateView
 * binds the views that the load's result touches, so the load's UI update relies on the view
 * already being created. After any successful sign-in, the user's database record and key node
 * decide which key screen opens next, and a floating button toggles three more buttons that open
 * the friend list, the user list and group creation.
 */
package life.myplus.life;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import life.myplus.life.adapters.ListAdapter;
import life.myplus.life.models.ChatSummaryModel;
import life.myplus.life.models.User;
import life.myplus.life.models.UserDetails;
import life.myplus.life.onlinechat.adapter.GroupAdapter;
import life.myplus.life.onlinechat.model.RecentMessageModel;
import life.myplus.life.onlinechat.notifications.Token;
import life.myplus.life.onlinechat.view.AddNewGroupActivity;
import life.myplus.life.onlinechat.view.UserListActivity;
import life.myplus.life.onlinechat.viewmodel.ChatViewModel;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.ChatPulse;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.data.dao.PulseLab;
import life.myplus.life.utils.AesImplementation;
import life.myplus.life.utils.SendOfflineDataToFbClass;

/**
 * Implements the connection-failure callback because onCreate passes this fragment to
 * enableAutoManage, which reports Google Play services connection failures to onConnectionFailed.
 */
public class ItemFragment extends ListFragment implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "FirebaseLoginFragment";
    /**
     * Request code given to startActivityForResult in signIn and matched in onActivityResult, so
     * only the Google picker's result is treated as a sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds the same FirebaseAuth.getInstance() object as firebaseAuth; the Google path reads the
     * user through this field, while the email register and login paths use firebaseAuth.
     */
    private FirebaseAuth mFirebaseAuth;
    private FrameLayout chatFragmentFramelayout;
    /**
     * Assigned only in Register's success callback.
     */
    private FirebaseUser firebaseUser;
    private FirebaseAuth firebaseAuth;
    /**
     * Assigned in Register to the user/<uid> node that receives the new profile.
     */
    private DatabaseReference reference;
    /**
     * Created in onCreateView; Register and Signin show it, and every completion branch of those
     * calls dismisses it.
     */
    private ProgressDialog progressDialog;

    private TextView registertv;
    private EditText emailtv;
    private EditText passtv;
    private Button signinButton;
    private FrameLayout registerFramelayout;
    private TextView registerTv;
    private Button registerbtn;

    private FrameLayout loginLayout;
    private EditText login_email;
    private EditText login_pass;
    private TextView loginTxt;
    private Button loginBtn;

    private Button Loginbtn;
    private Button revealLoginScreen;
    private GroupAdapter chatListAdapter;
    ArrayList<RecentMessageModel> recentMessageList = new ArrayList<>();
    /**
     * The ListFragment's own list view (android.R.id.list), which displays the offline summaries
     * held by mAdapter.
     */
    ListView list;
    /**
     * Created in onCreate, before any view exists, so loadSummary can fill it early; onCreateView
     * attaches it to list.
     */
    ListAdapter mAdapter;
    /**
     * Label made visible when the offline summary load yields zero rows.
     */
    private TextView noChatYetOff;
    /**
     * Supplies the public key written into every user record built by Register and addUser.
     */
    private AesImplementation aesImplementation;
    private DatabaseReference offUserReference;
    private Intent intent;
    RecyclerView recyclerView;
    FloatingActionButton fab;
    FloatingActionButton addNewGroup;
    FloatingActionButton mGroupFab;
    FloatingActionButton onlineChatFab;
    FloatingActionButton offlineChatFab;
    /**
     * Tracks whether the three extra buttons and their labels are shown; onCreateView sets it
     * false to match their initial GONE state, and the main button's handler flips it on each tap.
     */
    Boolean isAllFabsVisible;
    TextView addAlarmActionText;
    TextView addPersonActionText;
    TextView addGroupText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy, so it lives as long as
        // the fragment instance, including while no view exists. Either of the two actions reloads
        // the whole summary.
        pulseReceiver = new PulseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("NEW_INPULSE");
        filter.addAction("NEW_OUTPULSE_CREATED");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(pulseReceiver, filter);


        // requestIdToken with the web client id makes the returned account carry an ID token,
        // which firebaseAuthWithGoogle exchanges for a Firebase credential; without it that
        // exchange has no token to use.
        final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();


        // enableAutoManage ties the client's connect and disconnect to the host activity's
        // lifecycle and routes connection failures to this fragment's onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Firebase is initialised before the FirebaseAuth instances below are requested.
        FirebaseApp.initializeApp(getContext());
        mFirebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();
        aesImplementation = new AesImplementation(requireActivity());
        mAdapter = new ListAdapter(getContext(), new ArrayList<>());
        // Starts the first offline summary load immediately; later loads come from PulseReceiver.
        loadSummary();
    }

    PulseReceiver pulseReceiver;

    /**
     * Runs the store query on a background thread through Utils.submit. Each (Long, Bundle) pair
     * becomes one ChatSummaryModel, built from the bt_addr address and the pair's Long, with
     * username, content and image copied from the bundle. done() fires on the worker thread once
     * call finishes, so the adapter update is posted to the UI thread.
     */
    private void loadSummary() {
        FutureTask<List<ChatSummaryModel>> future = new FutureTask<>(new Callable<List<ChatSummaryModel>>() {
            @Override
            public List<ChatSummaryModel> call() throws Exception {
                Collection<Pair<Long, Bundle>> chatSummary = PulseLab.getInstance().retrieveChatSummary();
                List<ChatSummaryModel> chatSummaryModels = new ArrayList<>();
                for (Pair<Long, Bundle> longBundlePair : chatSummary) {
                    Bundle item = longBundlePair.second;
                    String btAddr = item.getString("bt_addr");
                    ChatSummaryModel model = new ChatSummaryModel(btAddr, longBundlePair.first);
                    model.setUsername(item.getString("username"));
                    // Only a type_code of exactly "T" marks the content as text; any other value,
                    // including a missing key, is treated as an image.
                    model.setMessage("T".equals(longBundlePair.second.getString("type_code")) ? ChatPulse.MESSAGE_TEXT : ChatPulse.MESSAGE_IMAGE, item.getByteArray("content"));
                    model.setProfilePicture(item.getByteArray("image"));
                    chatSummaryModels.add(model);
                }
                return chatSummaryModels;
            }
        }) {
            @Override
            protected void done() {
                // done() also runs when call throws or the task is cancelled, so this message
                // appears even when no rows follow.
                UiUtils.debugMessage("Finished loading chats", getContext());
                try {
                    // get() does not block here because done() runs only after completion. If call
                    // threw, get rethrows the failure as ExecutionException and the adapter is
                    // left untouched.
                    List<ChatSummaryModel> chatSummaryModels = get();
                    getActivity().runOnUiThread(() -> {
                        // Clearing before addAll replaces the list rather than appending, so
                        // repeated broadcasts do not duplicate rows. For example, three stored
                        // chats always give three rows.
                        mAdapter.clear();
                        mAdapter.addAll(chatSummaryModels);
                        if (mAdapter.getCount() == 0) {
                            noChatYetOff.setVisibility(View.VISIBLE);
                        }
                        mAdapter.notifyDataSetChanged();
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag that get() cleared, so code further up the
                    // worker thread can still see the interruption.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        };
        Utils.submit(future);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.recent_chat, container, false);
        Log.d(TAG, "onCreateViewItemFragCalled: ");
        signinButton = root.findViewById(R.id.signin);
        emailtv = root.findViewById(R.id.emailtv);
        passtv = root.findViewById(R.id.passwrdtv);
        // ListFragment expects a ListView with the id android.R.id.list in the inflated layout.
        list = root.findViewById(android.R.id.list);
        registertv = root.findViewById(R.id.registertxt);
        registerbtn = root.findViewById(R.id.registerbtn);
        TextView noChatYet = root.findViewById(R.id.no_chat_tv);
        noChatYetOff = root.findViewById(R.id.no_chat_tv_offline);
        chatFragmentFramelayout = root.findViewById(R.id.chat_framelayout);
        registerFramelayout = root.findViewById(R.id.registerframelayout);
        revealLoginScreen = root.findViewById(R.id.link_online_btn);
        loginLayout = root.findViewById(R.id.login_framelayout);
        login_email = root.findViewById(R.id.login_email);
        login_pass = root.findViewById(R.id.login_password);
        loginTxt = root.findViewById(R.id.login_tv);
        loginBtn = root.findViewById(R.id.loginbtn);
        registerTv = root.findViewById(R.id.register_tv);
        recyclerView = root.findViewById(R.id.recycler_view);
        mGroupFab = root.findViewById(R.id.group_add);
        onlineChatFab = root.findViewById(R.id.online_chat_fab);
        offlineChatFab = root.findViewById(R.id.offline_chat_fab);
        addNewGroup = root.findViewById(R.id.group_chat_fab);
        addAlarmActionText = root.findViewById(R.id.add_alarm_action_text);
        addPersonActionText = root.findViewById(R.id.add_person_action_text);
        addGroupText = root.findViewById(R.id.add_group_action_text);
        progressDialog = new ProgressDialog(getContext());
        // The three secondary buttons and their labels start hidden; the main group button's
        // handler reveals them.
        onlineChatFab.setVisibility(View.GONE);
        offlineChatFab.setVisibility(View.GONE);
        addAlarmActionText.setVisibility(View.GONE);
        addPersonActionText.setVisibility(View.GONE);
        addNewGroup.setVisibility(View.GONE);
        addGroupText.setVisibility(View.GONE);
        isAllFabsVisible = false;
        offlineChatFab.setOnClickListener(v -> startActivity(new Intent(getContext(), FriendListActivity.class)));
        //firebase
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // With a user already signed in, the register panel and its reveal button are hidden and
        // the online chat layout is shown instead.
        if (mAuth.getCurrentUser() != null) {
            registerFramelayout.setVisibility(View.GONE);
            revealLoginScreen.setVisibility(View.GONE);
            chatFragmentFramelayout.setVisibility(View.VISIBLE);
        }
        // The reveal button shows the register panel and hides itself; loginTxt and registerTv
        // then switch between the login and register panels.
        revealLoginScreen.setOnClickListener(v -> {
            registerFramelayout.setVisibility(View.VISIBLE);
            revealLoginScreen.setVisibility(View.GONE);
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        chatListAdapter = new GroupAdapter();
        recyclerView.setAdapter(chatListAdapter);

        // Register runs only when both fields are non-empty; otherwise the error is shown on the
        // email field. An IllegalArgumentException thrown from the call is shown as a toast rather
        // than propagating.
        registerbtn.setOnClickListener(v -> {
            String emailString = emailtv.getText().toString();
            String passString = passtv.getText().toString();
            try {
                if (!TextUtils.isEmpty(emailString) && !TextUtils.isEmpty(passString)) {
                    Register(emailString, passString);
                } else {
                    emailtv.setError("field can't be empty");
                    emailtv.setFocusable(true);
                }
            } catch (IllegalArgumentException ex) {
                ex.getMessage();
                Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        loginTxt.setOnClickListener(v -> {
            registerFramelayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);

        });
        registerTv.setOnClickListener(v -> {
            loginLayout.setVisibility(View.GONE);
            registerFramelayout.setVisibility(View.VISIBLE);
        });

        // Mirrors the register handler for the login panel: Signin runs only when both fields hold
        // text.
        loginBtn.setOnClickListener(v -> {
            String emailLoginString = login_email.getText().toString();
            String PassLoginString = login_pass.getText().toString();
            if (!TextUtils.isEmpty(emailLoginString) && !TextUtils.isEmpty(PassLoginString)) {
                Signin(emailLoginString, PassLoginString);
            } else {
                login_email.setError("field can't be empty");
                login_pass.setFocusable(true);
            }
        });

        // The ViewModel is scoped to this fragment, and the observer is scoped to the view
        // lifecycle, so it stops when the view is destroyed. An empty list is ignored, which
        // leaves the rows from an earlier non-empty update on screen.
        ChatViewModel chatViewModel = new ViewModelProvider(this).get(ChatViewModel.class);
        //observe chat list
        chatViewModel.getRecentChats().observe(getViewLifecycleOwner(), list -> {
            if (!list.isEmpty()) {
                chatListAdapter.setGroupAdapter(requireContext(), list);
                chatListAdapter.notifyDataSetChanged();
            }
        });


        // Starts the Google account picker; its result comes back through onActivityResult.
        signinButton.setOnClickListener(v -> signIn());

        list.setAdapter(mAdapter);
        addNewGroup.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), AddNewGroupActivity.class);
            // Opens group creation with this boolean extra set to false.
            intent.putExtra("life.myplus.life.CREATE_GROUP_INTENT", false);
            startActivity(intent);
        });

        // The online user list opens only for a signed-in Firebase user; otherwise a snackbar asks
        // the user to log in.
        onlineChatFab.setOnClickListener(v -> {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                startActivity(new Intent(getContext(), UserListActivity.class));
            } else {
                Snackbar.make(v, "Please Login", Snackbar.LENGTH_SHORT).show();
            }
        });

        // Toggles the three secondary buttons and their labels together, using show/hide for the
        // buttons and visibility for the labels, and then flips the flag.
        mGroupFab.setOnClickListener(v -> {
            if (!isAllFabsVisible) {
                onlineChatFab.show();
                offlineChatFab.show();
                addNewGroup.show();
                addAlarmActionText.setVisibility(View.VISIBLE);
                addPersonActionText.setVisibility(View.VISIBLE);
                addGroupText.setVisibility(View.VISIBLE);
                isAllFabsVisible = true;
            } else {
                onlineChatFab.hide();
                offlineChatFab.hide();
                addNewGroup.hide();
                addGroupText.setVisibility(View.GONE);
                addAlarmActionText.setVisibility(View.GONE);
                addPersonActionText.setVisibility(View.GONE);
                isAllFabsVisible = false;
            }
        });
        // Runs on each view creation. The token may be null on a fresh install, and updateToken
        // then writes nothing.
        updateToken(FirebaseInstanceId.getInstance().getToken());
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same LocalBroadcastManager instance as onCreate, so the registration made there
        // is removed.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(pulseReceiver);
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        ChatSummaryModel model = (ChatSummaryModel) l.getAdapter().getItem(position);
        Intent intent = new Intent(v.getContext(), Chat.class);
        intent.putExtra("username", model.getUsername());
        intent.putExtra("bt_addr", model.getBluetoothAddress());
        intent.putExtra("avatar", model.getProfilePicture());
        v.getContext().startActivity(intent);
    }

    /**
     * With no signed-in user, getUid() throws a NullPointerException that is caught here, so no
     * token is written. Otherwise the token is stored under Tokens/<uid>, replacing any earlier
     * value; a null token (none made yet on this install) writes nothing, so the stored one stays.
     */
    private void updateToken(String fcm_token) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        try {
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Tokens");
            Token token = new Token(fcm_token);
            if (fcm_token != null) {
                reference.child(firebaseUser.getUid()).setValue(token);
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
    }

    /**
     * Exchanges the Google account's ID token for a Firebase credential and signs in with it; the
     * listener is bound to the activity, so it is dropped if the activity stops. On success the
     * user record is written by addUser and then the key check decides the next screen; on failure
     * only a toast and a warning log follow.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {

        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());


        // Only the ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(requireActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {


                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());


                        if (task.isSuccessful()) {
                            Toast.makeText(requireActivity(), "Authentication success.",
                                    Toast.LENGTH_SHORT).show();
                            FirebaseUser firebaseUser = mFirebaseAuth.getCurrentUser();
                            Log.d(TAG, "onComplete: " + firebaseUser.getUid());
                            Log.d(TAG, "onComplete: " + firebaseUser.getDisplayName());
                            if (firebaseUser != null) {
                                addUser(firebaseUser);
                            }
                            // Runs whether or not addUser was called, and opens one of the two key
                            // screens once its read returns.
                            checkUserKey();
                        } else {

                            Log.w(TAG, "signInWithCredential", task.getException());
                            Toast.makeText(requireActivity(), "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                });
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        Toast.makeText(getActivity(), "Google play services error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the picker intent from the configured client; the result is delivered to
     * onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(intent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            // A failed or cancelled pick makes isSuccess false and is only logged, so no Firebase
            // sign-in follows.
            if (result.isSuccess()) {

                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {

                Log.e(TAG, "Google Sign-In failed.");

            }

        }

    }


    @Override
    public void onPause() {
        super.onPause();

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage(requireActivity());
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * The first parameter holds the email typed into emailtv and is used both as the account email
     * and as the fallback display name. The progress dialog stays up until the profile write to
     * the database completes, not just until the account is created.
     */
    private void Register(final String username, String passwrd) {
        progressDialog.setMessage("Registering....");
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        firebaseAuth.createUserWithEmailAndPassword(username, passwrd).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    firebaseUser = firebaseAuth.getCurrentUser();
                    String userId = firebaseUser.getUid();
                    PersonalAccount pa = PersonalAccount.getInstance();
                    String name = pa != null ? pa.getUsername() : username;
                    // The profile is stored at user/<uid>. The display name and its lower-cased
                    // search copy come from PersonalAccount (the email without an offline
                    // profile), and the uid is stored as the username.
                    reference = FirebaseDatabase.getInstance().getReference().child("user" + "/" + userId);
                    // These static UserDetails fields mirror the record being written, so other
                    // screens can read the current user's details without a database round trip.
                    UserDetails.email = username;
                    UserDetails.name = userId;
                    UserDetails.displayName = name;
                    UserDetails.userPhoto = "https://ssl.gstatic.com/accounts/ui/avatar_2x.png";
                    User user = new User();
                    user.setEmail(username);
                    user.setUsername(userId);
                    user.setName(name);
                    user.setUserImage("https://ssl.gstatic.com/accounts/ui/avatar_2x.png");
                    user.setStatus("offline");
                    user.setSearch(name.toLowerCase());
                    user.setPublickey(aesImplementation.returnPublicKey());
                    UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                            .setDisplayName(name)
                            .setPhotoUri(Uri.parse("https://ssl.gstatic.com/accounts/ui/avatar_2x.png"))
                            .build();
                    // The Firebase Auth display name and photo are set to the same values stored
                    // in the database record; only success is logged.
                    firebaseUser.updateProfile(profileUpdates)
                            .addOnCompleteListener(task1 -> {
                                if (task1.isSuccessful()) {
                                    Log.d(TAG, "User profile updated.");
                                }
                            });
                    // The key screen opens only after the database write succeeds; if it fails the
                    // dialog closes and the error is shown. The profile update above runs
                    // independently and does not gate this.
                    reference.setValue(user).addOnCompleteListener(task12 -> {
                        progressDialog.dismiss();
                        if (task12.isSuccessful()) {
                            startActivity(new Intent(getContext(), SendUserSecretKeyToDbMain22.class));
                        } else {
                            Toast.makeText(getContext(), task12.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    // Account creation failed, for example because the email is already in use;
                    // the dialog closes and Firebase's message is shown.
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void Signin(String email, String passwrd) {
        progressDialog.setMessage("Authenticating....");
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        firebaseAuth.signInWithEmailAndPassword(email, passwrd).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // On success the key check runs first and then the offline profile, if there
                // is one, is sent to the database.
                if (task.isSuccessful()) {
                    // The dialog is dismissed before the key check starts, so nothing is shown
                    // while KeyNode is read.
                    progressDialog.dismiss();
                    Toast.makeText(requireContext(), "signIn success.", Toast.LENGTH_SHORT).show();
                    checkUserKey();
                    if (PersonalAccount.getInstance() != null)
                        SendOfflineDataToFbClass.sendOfflineUserDataToDb();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills the static UserDetails fields and builds the database record from the Firebase user.
     * The search field is the lower-cased display name and the public key comes from
     * aesImplementation. An account without a photo gets the default avatar, as Register gives.
     */
    public void addUser(FirebaseUser user) {

        String photo = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "https://ssl.gstatic.com/accounts/ui/avatar_2x.png";
        UserDetails.email = user.getEmail();
        UserDetails.name = user.getUid();
        UserDetails.displayName = user.getDisplayName();
        UserDetails.userPhoto = photo;
        User newUser = new User();
        newUser.setEmail(user.getEmail());
        newUser.setUsername(user.getUid());
        newUser.setName(user.getDisplayName());
        newUser.setStatus("offline");
        newUser.setSearch(user.getDisplayName().toLowerCase());
        newUser.setUserImage(photo);
        newUser.setPublickey(aesImplementation.returnPublicKey());
        final DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        // Reads the whole database root once. A user record may already exist under the display
        // name instead of the uid; in that case it is replaced by the new record at user/<uid> and
        // the old node is deleted.
        rootRef.addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Example: for display name "ann" and uid "u1", if user/ann exists,
                        // newUser is written to user/u1 and user/ann is removed. Otherwise newUser
                        // is written straight to user/u1, so both branches end with the record
                        // under the uid.
                        if (dataSnapshot.hasChild("user" + "/" + user.getDisplayName())) {
                            rootRef.child("user").child(user.getUid()).setValue(newUser).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Log.d(TAG, "onSuccess: user details updated ");
                                }
                            });
                            rootRef.child("user" + "/" + user.getDisplayName()).removeValue(null);

                        } else {
                            FirebaseDatabase.getInstance().getReference().child("user" + "/" + user.getUid()).setValue(newUser);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                }
        );

    }

    /**
     * Reads KeyNode/<uid> once. If the user's key exists there, the retrieve-key screen opens;
     * if not, the send-key screen opens.
     */
    private void checkUserKey() {
        final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("KeyNode");
        // A single read of KeyNode/<uid>. If the read is cancelled, onCancelled does nothing and
        // neither key screen opens.
        reference.child(firebaseUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    startActivity(new Intent(getContext(), RetrieveUserSecretKeyFromDbMain22.class));
                } else {
                    startActivity(new Intent(getContext(), SendUserSecretKeyToDbMain22.class));

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reacts to the two actions registered in onCreate; both reload the full offline summary, and
     * other actions fall through the switch with no effect.
     */
    private class PulseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "NEW_OUTPULSE_CREATED":
                case "NEW_INPULSE":
                    loadSummary();
            }
        }
    }

}
