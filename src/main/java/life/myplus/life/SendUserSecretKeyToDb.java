/*
 * Lets a signed-in user choose a key of at least six characters and stores their secret under it.
 * The secret held by AesImplementation is passed through hashSecret with that key. The result is
 * written with the key to KeyNode/<uid>, where RetrieveUserSecretKeyFromDbMain22 reads it back.
 * After a successful write, Main24Activity opens.
 */
package life.myplus.life;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

import life.myplus.life.utils.AesImplementation;

public class SendUserSecretKeyToDb extends AppCompatActivity {
    public static final String TAG = SendUserSecretKeyToDb.class.getSimpleName();
    AesImplementation aesImplementation;
    ProgressDialog alertDialog;
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_salt_layout);

        EditText userSalt = findViewById(R.id.user_salt);
        Button submit = findViewById(R.id.submit_btn);
        aesImplementation = new AesImplementation(this);
        alertDialog = new ProgressDialog(getApplicationContext());
        firebaseAuth = FirebaseAuth.getInstance();
        // The current user is taken once; the click handler calls getUid on it, so someone must be
        // signed in.
        firebaseUser = firebaseAuth.getCurrentUser();

        submit.setOnClickListener(view -> {
            String userKey = userSalt.getText().toString();

            // A key that is too short gets an error marker on the field, and nothing is written.
            if (userKey.length() < 6) {
                userSalt.setError("minimum of 6 digit");
                userSalt.setFocusable(true);
            } else {

                String secret = aesImplementation.retrieveSecretKey();
                DatabaseReference keyNodeReference = FirebaseDatabase.getInstance().getReference().child("KeyNode");
                // The retrieve activity later passes the stored key and this value to
                // decodeSaltSecret, so the key written beside it must stay unchanged.
                String hashSecret = aesImplementation.hashSecret(userKey, secret);
                Log.d(TAG, "onClickSecretHashed: " + hashSecret);

                HashMap<String, Object> keyNode = new HashMap<>();
                keyNode.put("secret", hashSecret);
                // The map keys "secret" and "key" are the property names the retrieve activity
                // maps into HashModel and reads with getSecret and getKey.
                keyNode.put("key", userKey);
                // setValue replaces the whole child, so submitting again overwrites the earlier
                // key and secret.
                keyNodeReference.child(firebaseUser.getUid())
                        .setValue(keyNode)
                        .addOnCompleteListener(task -> {
                            // On a failed write nothing is shown, and the user stays on this
                            // screen.
                            if (task.isSuccessful()) {
                                Toast.makeText(getApplicationContext(), "key saved", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), Main24Activity.class);
                                startActivity(intent);
                            }
                        });
            }
        });
    }
}
