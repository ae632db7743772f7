/*
 * Lets a signed-in user type the key they chose earlier and get their secret back. The user's
 * record is read once from KeyNode/<uid>, the record that the send activities write. If the typed
 * key matches the stored key, the stored secret is decoded with AesImplementation. The result is
 * saved to the "SaveKey" preferences under PRIVATEKEY, and Main22Activity opens. On a mismatch, or
 * when no record exists, only a toast is shown.
 */
package life.myplus.life;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import life.myplus.life.onlinechat.model.HashModel;
import life.myplus.life.utils.AesImplementation;

public class RetrieveUserSecretKeyFromDbMain22 extends AppCompatActivity {
    public static final String TAG = RetrieveUserSecretKeyFromDbMain22.class.getSimpleName();
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;
    AesImplementation aesImplementation;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retrievedsalt_key_layout);

        EditText userSalt = findViewById(R.id.user_salt);
        Button submit = findViewById(R.id.submit_btn);

        aesImplementation = new AesImplementation(this);
        firebaseAuth = FirebaseAuth.getInstance();
        // The user is read once, at creation; retrieveSecret calls getUid on it, so someone must
        // be signed in before the button is pressed.
        firebaseUser = firebaseAuth.getCurrentUser();

        progressDialog = new ProgressDialog(getApplicationContext());

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userKey = userSalt.getText().toString();

                // Only length is checked, so any six or more characters pass, such as "abc123";
                // five or fewer show the toast and nothing is read.
                if (userKey.length() < 6){
                    Toast.makeText(RetrieveUserSecretKeyFromDbMain22.this, "minimum of 6 digit ", Toast.LENGTH_SHORT).show();
                }else {
                    retrieveSecret(userKey);

                }

            }
        });


    }

    private void retrieveSecret(String userkey) {

        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();

        // A single-value listener fires once with the node's current contents and then detaches,
        // so later changes to the node are not seen here.
        dbRef.child("KeyNode").child(firebaseUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                HashModel hashModel = snapshot.getValue(HashModel.class);
                // With no key stored for this user, any key typed is a wrong one.
                String userKeyAndSecret = hashModel != null ? hashModel.getKey() : null;
                // equalsIgnoreCase returns false for a null argument, so a missing record falls to
                // the else branch; typed "ABC123" matches stored "abc123".
                if (userkey.equalsIgnoreCase(userKeyAndSecret)) {

                    final String hashSecret = hashModel.getSecret();
                    Log.d(TAG, "onDataChangeHashSecret: " + hashSecret);
                    // The stored spelling of the key is passed, not the typed one, so a match that
                    // differs only in case still decodes with the key as it was saved.
                    final String serialNum = aesImplementation.decodeSaltSecret(userKeyAndSecret, hashSecret);
                    Log.d(TAG, "onDataChangeDecoded");

                    // apply() writes the preference in the background, so the next activity may
                    // start before the write reaches disk.
                    SharedPreferences.Editor editor = getSharedPreferences("SaveKey", MODE_PRIVATE).edit();
                    editor.putString("PRIVATEKEY", serialNum);
                    editor.apply();
                    Toast.makeText(getApplicationContext(), "key retrieved", Toast.LENGTH_SHORT).show();

                    startActivity(new Intent(getApplicationContext(), Main22Activity.class));

                }else {
                    Toast.makeText(getApplicationContext(), "wrong user key ", Toast.LENGTH_SHORT).show();
                }
            }

            // A failed or denied read is dropped silently: no toast appears, and the user stays on
            // this screen.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

}
