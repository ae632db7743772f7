/*
 * Uploads one relayed broadcast (hashtag, sender name, timestamp, optional text and image) as a
 * new child under BroadcastRelay in the Firebase Realtime Database, tagged with the signed-in
 * user's uid.
 */
package life.myplus.life;

import android.util.Base64;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseBroadcastHandler {
    public static final String TAG = FirebaseBroadcastHandler.class.getSimpleName();
    FirebaseUser firebaseUser;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    void sendBroadcastToFb(String hashtag, String nickName, long timestamp, byte[] imageFragment, String textFragment) {
        // Read on each call; when nobody is signed in it is null, and getUid below throws.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        String image = "";
        if (imageFragment != null) {
            // DEFAULT inserts line breaks into the Base64 text. A null image is stored as an empty
            // string instead.
            image = Base64.encodeToString(imageFragment, Base64.DEFAULT);
        }

        HashMap<Object, Object> map = new HashMap<>();
        map.put("hashtag", hashtag);
        // The suffix is appended to every name sent through this method.
        map.put("name", nickName + "++Relay");
        map.put("timestamp", timestamp);
        map.put("textFragment", textFragment);
        map.put("imageFragment", image);
        map.put("uuid", firebaseUser.getUid());
        Log.d(TAG, "sendBroadcastToFb: called");
        // push() gives each broadcast its own generated key; the write is not awaited and its
        // result is not checked.
        FirebaseDatabase.getInstance().getReference("BroadcastRelay").push().setValue(map);
    }
}
