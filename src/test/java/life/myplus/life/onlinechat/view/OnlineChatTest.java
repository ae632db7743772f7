package life.myplus.life.onlinechat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import life.myplus.life.JobSupport;
import life.myplus.life.StartApp;
import life.myplus.life.models.User;
import life.myplus.life.onlinechat.notifications.Token;
import life.myplus.life.utils.AesImplementation;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineChatTest {
    private final Map<String, String> emails = new HashMap<>();
    private final Map<String, String> secrets = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        JobSupport.freshApp();
        // The manifest's provider, which the system creates at start, gives Picasso its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void findAUserAndBecomeFriends() throws Exception {
        FirebaseUser bola = member("Bola");
        FirebaseUser ada = member("Ada");

        Activity friends = start(UserListActivity.class, null);
        friends.findViewById(life.myplus.life.R.id.search_user).performClick();
        Activity search = start(shadowOf(friends).getNextStartedActivity());
        assertTrue(texts(search).contains("Bola"));
        ((EditText) search.findViewById(life.myplus.life.R.id.search_user)).setText("Zed");
        idle();
        assertTrue(!texts(search).contains("Bola"));
        ((EditText) search.findViewById(life.myplus.life.R.id.search_user)).setText("Bo");
        idle();
        row(search, life.myplus.life.R.id.recycler_view, 0).performClick();
        idle();
        assertEquals("Friend request sent.", ShadowToast.getTextOfLatestToast());
        assertEquals("Ada sent you a Friend Request", pushTo(bola, "FRIEND").getString("body"));

        signIn(bola);
        friends = start(UserListActivity.class, null);
        List<String> shown = texts(friends);
        assertTrue(shown.toString(), shown.contains("Ada"));
        row(friends, life.myplus.life.R.id.friend_req_recy, 0).findViewById(life.myplus.life.R.id.accept_btn).performClick();
        idle();
        shown = texts(friends);
        assertTrue(shown.toString(), shown.contains("Ada") && !shown.contains("Accept"));
        assertEquals("Bola Friend Request Accepted", pushTo(ada, "FRIEND").getString("body"));
        row(friends, life.myplus.life.R.id.recycler_view, 0).performClick();
        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals(ada.getUid(), chat.getStringExtra("onlinechat.adapter.userid"));
    }

    // --- helpers

    /** Signs up a user the way the app's registration leaves them: profile, key pair, user record, push token. */
    private FirebaseUser member(String name) throws Exception {
        String email = name.toLowerCase() + UUID.randomUUID() + "@mail.example";
        FirebaseUser user = JobSupport.signUp(email, "secret1");
        JobSupport.await(user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build()));
        AesImplementation aes = new AesImplementation(org.robolectric.RuntimeEnvironment.getApplication());
        User record = new User();
        record.setEmail(email);
        record.setUsername(user.getUid());
        record.setName(name);
        record.setUserImage("default");
        record.setStatus("offline");
        record.setSearch(name.toLowerCase());
        record.setPublickey(aes.returnPublicKey());
        JobSupport.await(FirebaseDatabase.getInstance().getReference("user").child(user.getUid()).setValue(record));
        JobSupport.await(FirebaseDatabase.getInstance().getReference("Tokens").child(user.getUid())
                .setValue(new Token(FirebaseInstanceId.getInstance().getToken())));
        emails.put(user.getUid(), email);
        secrets.put(user.getUid(), aes.retrieveSecretKey());
        return user;
    }

    private void signIn(FirebaseUser user) throws Exception {
        JobSupport.await(FirebaseAuth.getInstance().signInWithEmailAndPassword(emails.get(user.getUid()), "secret1"));
        new AesImplementation(org.robolectric.RuntimeEnvironment.getApplication()).saveSecretKeyToPref(secrets.get(user.getUid()));
    }

    /** Waits for the push service to be sent a push of this type for this user, and gives its data. */
    private static JSONObject pushTo(FirebaseUser user, String type) throws Exception {
        for (int i = 0; i < 1000; i++) {
            synchronized (BackendServer.class) {
                for (JSONObject push : BackendServer.pushes) {
                    JSONObject data = push.getJSONObject("data");
                    if (data.getString("sented").equals(user.getUid()) && data.getString("type").equals(type)) {
                        BackendServer.pushes.remove(push);
                        return data;
                    }
                }
            }
            idle();
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type + " push for " + user.getUid());
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static Activity start(Intent intent) throws Exception {
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private static View row(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> texts(Activity activity) {
        idle();
        return StartApp.visibleTexts(activity.getWindow().getDecorView());
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }
    }
}
