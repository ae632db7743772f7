/*
 * Uploads the locally held personal account profile to the Firebase Realtime Database under
 * offUsers/<uid> of the signed-in user. The single static method builds a map from the
 * PersonalAccount singleton and writes it with setValue, which replaces the whole node, then only
 * logs the outcome.
 */
package life.myplus.life.utils;

import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.PersonalAccount;

public class SendOfflineDataToFbClass {
    public static final String TAG = SendOfflineDataToFbClass.class.getSimpleName();

    public static void sendOfflineUserDataToDb(){
        PersonalAccount personalAccount = PersonalAccount.getInstance();
        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference();
        // This must be non-null when getUid is called below, so a user has to be signed in before
        // this method runs.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        HashMap<String,Object> data = new HashMap<>();
        data.put("phone",personalAccount.getPhoneNumber());
        data.put("location", personalAccount.getLocation());
        data.put("bio", personalAccount.getProfession());
        data.put("name", personalAccount.getUsername());
        data.put("uuid", Utils.btAddressToUuid(personalAccount.getBluetoothMacAddress()).toString());
        data.put("btAddress",PersonalAccount.getInstance().getBluetoothMacAddress());
        data.put("dob",personalAccount.getDateOfBirth());
        // isMale true is stored as M, false as F.
        data.put("sex",personalAccount.isMale()?"M" : "F");
        if (personalAccount.getImage() != null){
            // Base64.CRLF without NO_WRAP wraps the encoded text into 76-character lines ended by
            // CR LF. When there is no image the key is left out, and because setValue replaces the
            // node, any image stored earlier is removed.
            String base64Image = Base64.encodeToString(personalAccount.getImage(), Base64.CRLF);
            data.put("image",base64Image);
        }
        String uid = firebaseUser.getUid();
        // The write is asynchronous: the method returns before it completes, and a failure is only
        // logged.
        mRef.child("offUsers")
                .child(uid)
                .setValue(data)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            Log.d(TAG, "onComplete: ");
                        }else {
                            Log.d(TAG, "onComplete: "+task.getException().getMessage ());
                        }
                    }
                });
    }
}
