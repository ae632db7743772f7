/*
 * Activity that lists every other profile under "user/" and opens FirebaseChatActivity for the
 * tapped one. onCreate loads a bundled page into a JavaScript-enabled WebView and calls listUsers.
 * listUsers closes the screen when nobody is signed in; otherwise its live listener refills users
 * on every change and saves the current user's display name to preferences. fetchUsers and
 * doOnSuccess are a separate path that fetches a JSON object of profiles over HTTP with Volley and
 * adds them to the same users list. The Firebase listener is detached in onDestroy.
 */
package life.myplus.life;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;

import life.myplus.life.models.User;
import life.myplus.life.models.UserDetails;
import life.myplus.life.revolution.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineUserListFragment extends AppCompatActivity{


    WebView adsview;
    /**
     * Backing list for every adapter created here and the list that item clicks index into; both
     * the Firebase listener and doOnSuccess write to it.
     */
    ArrayList<User> users = new ArrayList<>();
    int totalUsers = 0;
    SharedPreferences sharedPreferences;
    Context context;
    TextView noUsersText;
    ContentLoadingProgressBar progress;
    private FirebaseUser mFirebaseUser;
    private FirebaseAuth mFirebaseAuth;

    ListView usersList;
    UsersAdapter adapter;
    DatabaseReference usersRef;
    ValueEventListener usersListener;
    /**
     * Extra name for the chosen user's public key; OnlineChatUserList sends it too.
     */
    public static final String INTENT_EXTRA_PUBLICKEY = "life.myplus.life.PUBLICKEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);
        sharedPreferences = Utils.getAccountProperties(getApplicationContext());
        try {
            // Only the FirebaseAuth setup is guarded here; listUsers reads the current user again
            // itself.
            mFirebaseAuth = FirebaseAuth.getInstance();
            mFirebaseUser = mFirebaseAuth.getCurrentUser();
        } catch (Exception e) {
            e.printStackTrace();

        }
        // The application context is used for toasts, preferences and the Volley queue, so none of
        // them holds this activity.
        context = getApplicationContext();
        usersList = findViewById(R.id.usersList);
        noUsersText = findViewById(R.id.noUsersText);
        progress = findViewById(R.id.progress);
        // to get webview ads
        adsview = findViewById(R.id.adsview);
        WebSettings webSettings = adsview.getSettings();
        // The WebView runs JavaScript and loads a page bundled in the app's assets, not a remote
        // URL.
        webSettings.setJavaScriptEnabled(true);
        adsview.loadUrl("file:///android_asset/www/index.html");
        // The spinner is hidden at once, and the Firebase list fills in asynchronously without it.
        progress.hide();
        //get lists from firebase and add listeners
        listUsers();
        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes users, which is the list backing the adapter.
                UserDetails.Touid = users.get(i).getUsername();
                String username = users.get(i).getUsername();
                String name = users.get(i).getName();
                String userphoto = users.get(i).getUserImage();
                String publickey = users.get(i).getPublickey();
                Bundle b = new Bundle();
                b.putString(INTENT_EXTRA_PUBLICKEY, publickey);
                b.putString("toUsername", name);
                b.putString("toUserPhoto", userphoto);
                b.putString("receiveruid", username);
                Intent intent = new Intent(getApplicationContext(), FirebaseChatActivity.class);
                intent.putExtras(b);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends a GET for url on a new Volley queue. On success the body goes to doOnSuccess on the
     * main thread; on failure the spinner hides and a notice is shown in place of the list.
     */
    public void fetchUsers(final String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            public void onResponse(String response) {
                doOnSuccess(response);
                System.out.println("rsponse" + response);
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                System.out.println("volley error"+error);
                progress.hide();
                noUsersText.setVisibility(View.VISIBLE);
                noUsersText.setText("Sorry Internet error. Use <-STREAM");
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(stringRequest);
    }

    /**
     * Expects a JSON object whose values are profile objects with name, email, username and
     * userImage. A missing field throws JSONException, which ends parsing and keeps the profiles
     * added so far.
     */
    public void doOnSuccess(String s) {
        try {
            JSONObject obj = new JSONObject(s);

            Iterator i = obj.keys();
            String key = "";
            while (i.hasNext()) {

                key = i.next().toString();
                JSONObject jsonObject = obj.getJSONObject(key);
                User user = new User();
                user.setName(jsonObject.getString("name"));
                user.setEmail(jsonObject.getString("email"));
                user.setUsername(jsonObject.getString("username"));
                user.setUserImage(jsonObject.getString("userImage"));

                // Entries whose username matches UserDetails.name, ignoring case, are skipped but
                // still counted in totalUsers.
                if (!user.getUsername().equalsIgnoreCase(UserDetails.name))
                    users.add(user);
                totalUsers++;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // totalUsers counts every parsed entry, skipped ones included. With two entries, one of
        // them the current user, totalUsers is 2, one row is added and the list is shown; a single
        // entry shows the no-users text.
        if (totalUsers <= 1) {
            noUsersText.setVisibility(View.VISIBLE);
            usersList.setVisibility(View.GONE);
        } else {
            noUsersText.setVisibility(View.GONE);
            usersList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
        progress.hide();
    }
// adapter for listview
    public class UsersAdapter extends ArrayAdapter<User> {

        private Context mContext;

        public UsersAdapter(Context context, ArrayList<User> users) {
            super(context, 0, users);
            mContext = context;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Get the data item for this position
            User user = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Recycled row views are reused; name and photo are always rewritten, so nothing
                // from an earlier user remains.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.firebase_contact_list_row, parent, false);
            }
            // Lookup view for data population
            CircleImageView userPhoto = convertView.findViewById(R.id.mark);
            TextView name = convertView.findViewById(R.id.name);
            // Populate the data into the template view using the data object
            Picasso.get().load(user.getUserImage()).placeholder(R.drawable.personal).into(userPhoto);
            name.setText(user.getName());
            // Return the completed view to render on screen
            return convertView;
        }

        /**
         * Same two-character prefix as in OnlineChatUserList: "Bob" gives "Bo", and "B" stays "B".
         */
        public String firstTwo(String str) {
            return str.length() >= 2 ? str.substring(0, 2) : str;
        }
    }

    /**
     * Registers the live "user/" listener that keeps users current; the signed-in user's uid
     * decides which profile is left out.
     */
    private void listUsers() {
        usersRef = FirebaseDatabase.getInstance().getReference("user/");
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            Toast.makeText(context, "login / Register first ", Toast.LENGTH_SHORT).show();
            // finish() does not return from this method, so the code below still runs; the null
            // check that follows keeps the uid write from running without a user.
            finish();
        }
        if (firebaseUser != null) {
            String uid = firebaseUser.getUid();
            // The signed-in uid is saved under "uuid" in the PREF_UUID preferences file.
            SharedPreferences.Editor editor = context.getSharedPreferences("PREF_UUID", MODE_PRIVATE).edit();
            editor.putString("uuid", uid);
            editor.apply();
        }
        // query database; the listener is removed in onDestroy
        usersListener = usersRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // users is cleared each update so the list mirrors the latest snapshot.
                users.clear();
                try {
                    for (DataSnapshot item : dataSnapshot.getChildren()) {
                        User user = item.getValue(User.class);
                        // A profile counts as the current user's when its username equals the uid,
                        // ignoring case; every other profile becomes a row.
                        if (!user.getUsername().equalsIgnoreCase(firebaseUser.getUid())) {
                            users.add(user);
                        } else {
                            if (user.getUsername().equalsIgnoreCase(firebaseUser.getUid())) {
                                String name = user.getName();
                                // The current user's own profile is never listed; its name is
                                // stored under "displayname" in DISPLAYNAME_PREF instead.
                                SharedPreferences.Editor editor = context.getSharedPreferences("DISPLAYNAME_PREF", MODE_PRIVATE).edit();
                                editor.putString("displayname", name);
                                editor.apply();
                            }
                        }

                    }
                    // A fresh adapter over the same users replaces the previous one on each update.
                    adapter = new UsersAdapter(getApplicationContext(), users);
                    usersList.setAdapter(adapter);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // listUsers sets usersRef and usersListener during onCreate, so the listener added there
        // is removed here.
        usersRef.removeEventListener(usersListener);
        super.onDestroy();
    }

}
