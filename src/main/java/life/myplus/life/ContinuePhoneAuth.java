/*
 * Finishes sign-up after phone authentication by taking a display name and building a User from
 * the intent's mobile number and user id, a fixed email and photo URL, and the public key from
 * AesImplementation. RegisterUser also fills the static UserDetails fields and updates the
 * Firebase user's display name and photo. It then writes the User under "user/<userId>" in the
 * Realtime Database, and only after that write succeeds does it save email and name to shared
 * preferences and open Main24Activity.
 */
package life.myplus.life;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import life.myplus.life.models.User;
import life.myplus.life.models.UserDetails;
import life.myplus.life.utils.AesImplementation;
import life.myplus.life.utils.Sharedprefmanager;

public class ContinuePhoneAuth extends AppCompatActivity {
    public static final String TAG = ContinuePhoneAuth.class.getSimpleName();

    EditText mName;
    Button proceedBtn;
    FirebaseAuth firebaseAuth;
    ProgressDialog progressDialog;
    String mobile, userId, name,  email, photoUrl;
    Sharedprefmanager sharedprefmanager = new Sharedprefmanager();
    private AesImplementation aesImplementation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.continue_phone_activity);
        mName = findViewById(R.id.name);
        proceedBtn = findViewById(R.id.proceed);
        firebaseAuth = FirebaseAuth.getInstance();
        progressDialog = new ProgressDialog(this);
        aesImplementation = new AesImplementation(getApplicationContext());

        // Both values come from the launching intent's extras, and userId becomes the database key
        // below.
        mobile = getIntent().getStringExtra("com.gocowry.app.MOBILE_NO");
        userId = getIntent().getStringExtra("com.gocowry.app.USERID");
        photoUrl = "https://storage.example/default_image%2Fuserimage.png?alt=media&token=DOWNLOAD_TOKEN_PLACEHOLDER";
        email = "default@mail.example";

        // The name is trimmed first, so input made only of spaces counts as empty and shows the
        // error instead of registering.
        proceedBtn.setOnClickListener(v -> {
            name = mName.getText().toString().trim();
            if (name.isEmpty()) {
                mName.setError("required field");
                mName.setFocusable(true);
            } else {
                RegisterUser(name);
            }
        });
    }

    private void RegisterUser(String name) {
        UserDetails.email = email;
        // UserDetails.name receives the user id, while the typed name goes to displayName.
        UserDetails.name = userId;
        UserDetails.displayName = name;
        UserDetails.userPhoto = photoUrl;
        User user = new User();
        user.setEmail(email);
        user.setUsername(userId);
        user.setName(name);
        user.setStatus("offline");
        // Stores a lower-cased copy of the name for search; for example, "Ada Obi" is stored as
        // "ada obi".
        user.setSearch(name.toLowerCase());
        user.setUserImage(photoUrl);
        user.setMobile(mobile);
        user.setPublickey(aesImplementation.returnPublicKey());

        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        UserProfileChangeRequest request = new UserProfileChangeRequest.Builder()
                .setDisplayName(name)
                .setPhotoUri(Uri.parse(photoUrl))
                .build();
        // The profile update is not awaited; the database write below starts regardless of its
        // result.
        firebaseUser.updateProfile(request);

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        // Only success is handled, so shared preferences are saved and navigation happens only
        // after the write has completed.
        reference.child("user/" + userId).setValue(user).addOnSuccessListener(aVoid -> {
            Toast.makeText(ContinuePhoneAuth.this, "setup success", Toast.LENGTH_SHORT).show();
            sharedprefmanager.saveUserInfo(getApplicationContext(), email, name);
            startActivity(new Intent(getApplicationContext(), Main24Activity.class));
        });
    }

}
