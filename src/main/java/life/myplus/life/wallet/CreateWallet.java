/*
 * Creates a wallet record under the "Wallet" node of Firebase Realtime Database and links it to
 * the signed-in user. create writes a record with a zero balance, a formatted timestamp, the given
 * name and the user's uid under a freshly generated key. Only when that write succeeds does it
 * cache the wallet id and name on the device and call saveWalletKey, which stores the id under the
 * user's node.
 */
package life.myplus.life.wallet;

import android.content.Context;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import life.myplus.life.models.CreateWalletModel;
import life.myplus.life.utils.Sharedprefmanager;

public class CreateWallet {

    /**
     * Set on each create call so that the completion callback in saveWalletKey has a context for
     * its toast.
     */
    private Context context;
    Sharedprefmanager sharedprefmanager = new Sharedprefmanager();
    public void create(Context context,String walletName) {
        this.context = context;

        // getCurrentUser returns null when nobody is signed in, so create must only be called
        // after sign-in.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        Date date = new Date();
        String timeStamp = DateFormat.getDateTimeInstance().format(date);

        CreateWalletModel wallet = new CreateWalletModel();
        wallet.setUuid(uid);
        wallet.setBalance(0);
        wallet.setTimestamp(timeStamp);
        wallet.setName(walletName);

        DatabaseReference dbref = FirebaseDatabase.getInstance().getReference().child("Wallet");
        // push().getKey() generates a unique key on the device before anything is written, so the
        // same id can be used for the record, the local cache and the user link.
        String wallet_id = dbref.push().getKey();
        dbref.child(wallet_id).setValue(wallet).addOnCompleteListener(task -> {
            if (task.isSuccessful())
            {
                // The cache and the user link are written only after the wallet record is stored,
                // so neither ever points at a record whose write failed.
                sharedprefmanager.saveWalletIdAndName(context,wallet_id,walletName);

                saveWalletKey(uid,wallet_id);
            } else
            {
                Toast.makeText(context, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
            }

        });


    }

    private void saveWalletKey(String uid,String walletId) {
        // updateChildren with a one-entry map changes only "walletid" and leaves the user's other
        // children in place.
        HashMap map = new HashMap();
        map.put("walletid",walletId);
        FirebaseDatabase.getInstance().getReference()
                .child("user").child(uid).updateChildren(map).addOnCompleteListener(task -> {
            if (task.isSuccessful()){
                Toast.makeText(context,"success",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
