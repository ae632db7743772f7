package life.myplus.life.wallet;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

/**
 * Changes a wallet's balance in one Realtime Database transaction, so that changes made to it at the same time
 * (purchases, shares, credits) all count.
 */
public class WalletBalance {

    /**
     * Adds the amount (a debit when negative) to the balance of the wallet at the reference. The task gives the new
     * balance, or fails if the wallet has no balance or the database refused the change.
     */
    public static Task<Integer> add(DatabaseReference wallet, int amount) {
        TaskCompletionSource<Integer> done = new TaskCompletionSource<>();
        wallet.child("balance").runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData balance) {
                Integer value = balance.getValue(Integer.class);
                // A balance not read yet is left as it is; the database runs this again with the stored one.
                if (value != null) {
                    balance.setValue(value + amount);
                }
                return Transaction.success(balance);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot balance) {
                if (committed && balance.exists()) {
                    done.setResult(balance.getValue(Integer.class));
                } else {
                    done.setException(new IllegalStateException(error != null ? error.getMessage() : "no wallet balance"));
                }
            }
        });
        return done.getTask();
    }
}
