/*
 * Shows a live list of the wallet's History entries, the ones FundWalletActivity appends after
 * each funding, with the newest first. A value listener on Wallet/<cached id>/History rebuilds the
 * list and refreshes the adapter on every change. The reference and listener are kept in fields so
 * onDestroy can detach them.
 */
package life.myplus.life.wallet;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

import life.myplus.life.R;
import life.myplus.life.models.WalletHistory;
import life.myplus.life.utils.Sharedprefmanager;

public class WalletHistoryActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    walletHistoryAdapter walletHistoryAdapter;
    RecyclerView transacRecy;
    ArrayList<WalletHistory> transactionHistory = new ArrayList<>();
    Sharedprefmanager sharedprefmanager = new Sharedprefmanager();
    /**
     * Set together with historyListener in getWalletHistory, so it is non-null whenever the
     * listener is.
     */
    DatabaseReference historyRef;
    ValueEventListener historyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transac_history);

        transacRecy = findViewById(R.id.transactionrecy);
        progressDialog = new ProgressDialog(this);
        transacRecy.setHasFixedSize(true);
        transacRecy.setLayoutManager(new LinearLayoutManager(this));
        walletHistoryAdapter = new walletHistoryAdapter(getApplicationContext(),transactionHistory);
        transacRecy.setAdapter(walletHistoryAdapter);

        getWalletHistory();

    }

    private void getWalletHistory() {
        progressDialog.setMessage("please wait...");
        progressDialog.show();

        String wallet_id = sharedprefmanager.getWalletId(getApplicationContext());
        historyRef = FirebaseDatabase.getInstance().getReference().child("Wallet").child(wallet_id).child("History");
        // Fires with the current entries and again whenever any entry changes, so a new funding
        // appears without reopening the screen.
        historyListener = historyRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                transactionHistory.clear();

                // When History is missing or empty, this loop does not run and the isEmpty check
                // below handles that case.
                for (DataSnapshot history : snapshot.getChildren()){
                    if (history.exists()){
                        progressDialog.dismiss();

                        WalletHistory walletHistory = history.getValue(WalletHistory.class);
                        transactionHistory.add(walletHistory);

                    }
                    else {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "empty record.", Toast.LENGTH_SHORT).show();
                    }
                }
                // Dismisses the dialog and tells the user when nothing was loaded, for example
                // before the first funding.
                if (transactionHistory.isEmpty()) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "empty record.", Toast.LENGTH_SHORT).show();
                }

                // Push keys arrive in creation order, so reversing the list puts the latest
                // funding first.
                Collections.reverse(transactionHistory);
                walletHistoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (historyListener != null) {
            // Removing the listener stops further callbacks into this finished activity and its
            // adapter.
            historyRef.removeEventListener(historyListener);
        }
    }
}
