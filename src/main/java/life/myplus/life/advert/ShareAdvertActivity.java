/*
 * Lets the signed-in user send a chosen number of units from their own wallet record in Firebase
 * Realtime Database to another wallet. onCreate binds the views. When a network is available, it
 * also loads the sender's balance into currentBalance and tracks the spinner choice in amount. A
 * share tap runs ShareBtn, then shareAdsFunction, then updateReceiverWallet, and each step either
 * stops with an error or hands on to the next. The receiver is credited before the sender is
 * debited. Only after both succeed are history entries written and WalletActivity opened. The
 * dialog, amount, currentBalance and receiverName are shared across these callbacks.
 */
package life.myplus.life.advert;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.util.Date;

import life.myplus.life.R;
import life.myplus.life.models.CreateWalletModel;
import life.myplus.life.models.WalletHistory;
import life.myplus.life.utils.Connectivity;
import life.myplus.life.utils.Sharedprefmanager;
import life.myplus.life.wallet.WalletActivity;
import life.myplus.life.wallet.WalletBalance;

public class ShareAdvertActivity extends AppCompatActivity {
    public static final String TAG = ShareAdvertActivity.class.getSimpleName();
    TextView balanceView;
    TextView email, name;
    /**
     * Written by the spinner listener and read when a share starts. updateTransactionHistory reads
     * it again after the transfer, so the logged figure is whatever the spinner holds at that
     * moment.
     */
    int amount;
    Spinner amountspinner;
    EditText receiverwalletid;
    Sharedprefmanager sharedprefmanager;
    /**
     * Name stored in the sender's history entry. Each receiver record that has a name overwrites
     * it, and the value stays for later shares on this screen.
     */
    String receiverName = "user";
    Connectivity connectivity = new Connectivity();
    /**
     * Null until the first balance read arrives, and shareAdsFunction treats null as insufficient
     * funds.
     */
    Integer currentBalance;
    ProgressDialog dialog;


    public ShareAdvertActivity() {
        sharedprefmanager = new Sharedprefmanager();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        balanceView = findViewById(R.id.card_balance);
        email = findViewById(R.id.email);
        name = findViewById(R.id.name);
        amountspinner = findViewById(R.id.amountspinner);
        receiverwalletid = findViewById(R.id.walletid);

        // Created before the network check so that showDialog, which does not null-check, can use
        // it on the offline path as well.
        dialog = new ProgressDialog(this);

        //check for connection
        if (connectivity.isNetworkAvailable(getApplicationContext())) {
            //read current balance from firebase
            getWalletDetails();
            // Registered only when online; offline, amount keeps its default of 0.
            amountspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Spinner entries must be integer text: "50" becomes 50, while anything else
                    // throws NumberFormatException.
                    amount = Integer.parseInt(adapterView.getSelectedItem().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {

            // Offline, no balance is loaded, so a later share attempt to another wallet ends in
            // "insufficient Fund".
            Toast.makeText(this, R.string.no_connection, Toast.LENGTH_LONG).show();
        }

    }


    // Read details from firebase and display it in the wallet card
    private void getWalletDetails() {
        dialog.setMessage("please wait...");
        dialog.show();

        String walletId = sharedprefmanager.getWalletId(getApplicationContext());
        // The sender's wallet is the node Wallet/<id>, with the id taken from local preferences.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("Wallet").child(walletId);
        // keepSynced keeps a local cache of this path up to date, so the one-time read below can
        // be answered from it.
        databaseReference.keepSynced(true);
        // A single-value listener fires once and is then removed, so later balance changes do not
        // refresh the card.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    dialog.dismiss();
                    // For example, a balance child of 150 shows as "N150".
                    currentBalance = snapshot.child("balance").getValue(int.class);
                    balanceView.invalidate();
                    balanceView.setText("N" + currentBalance);


                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Checks the shape of the receiver id before any database work. An id passes only if it is
     * exactly 20 characters long and starts with '-'; "abc" fails both tests.
     */
    public void ShareBtn(View view) {
        try {
            //basic validation
            showDialog("validating wallet...");
            String receiverWalletId = receiverwalletid.getText().toString();
            int walletIdLength = receiverWalletId.length();
            // On an empty id this throws StringIndexOutOfBoundsException, and the catch below
            // reports it as the empty-id error.
            char walletIdInitChar = receiverWalletId.charAt(0);
            Log.d(TAG, "ShareBtnLength: " + walletIdLength);
            if (walletIdInitChar == '-' && walletIdLength == 20) {
                //start the transaction
               shareAdsFunction(amount, receiverWalletId);

            } else {
                dismissDialog();
                receiverwalletid.setError("invalid wallet id");
                receiverwalletid.setFocusable(true);
            }

        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            dismissDialog();
            receiverwalletid.setError("wallet id can't be empty");
            receiverwalletid.setFocusable(true);
        }
    }

    /**
     * Makes two local checks before any network call: the receiver must differ from the sender,
     * compared ignoring case, and currentBalance must be at least amount. With a balance of 50, an
     * amount of 20 proceeds and 100 shows "insufficient Fund".
     */
    private void shareAdsFunction(int amount, String receiverWalletId) {
        showDialog("sharing Ads unit...");
        String senderWalletId = sharedprefmanager.getWalletId(getApplicationContext());
        Log.d(TAG, "shareAdsFunctionCurrentBal: ");
        if (senderWalletId.equalsIgnoreCase(receiverWalletId)) {
            dismissDialog();
            receiverwalletid.setError("you can't fund yourself");
            receiverwalletid.setFocusable(true);
        } else {
            // The null test comes first so that a balance not yet loaded is never unboxed.
            if (currentBalance != null && currentBalance >= amount) {
                //execute transaction
                updateReceiverWallet(amount, receiverWalletId, senderWalletId);
            } else {
                dismissDialog();
                Toast.makeText(ShareAdvertActivity.this, "insufficient Fund", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Reads the receiver wallet once to confirm it exists and to get its name. Next, +amount is
     * applied to the receiver, and only after that succeeds is -amount applied to the sender. If
     * the sender update fails, -amount goes back to the receiver to undo the credit. A missing
     * receiver node shows "wrong wallet id" and changes nothing.
     */
    private void updateReceiverWallet(int amount, String receiverWalletId, String senderWalletId) {
        Log.d(TAG, "updateReceiverWallet: ");
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("Wallet").child(receiverWalletId);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    CreateWalletModel data = snapshot.getValue(CreateWalletModel.class);
                    receiverName = data.getName() == null ? receiverName : data.getName();//get receiver name if it exists
                    WalletBalance.add(databaseReference, amount).addOnSuccessListener(v -> {
                        DatabaseReference senderWalletReference = FirebaseDatabase.getInstance().getReference().child("Wallet").child(senderWalletId);
                        WalletBalance.add(senderWalletReference, -amount).addOnSuccessListener(v2 -> {
                            // The value from the sender update replaces the cached balance, so a
                            // second share on this screen is checked against the new figure.
                            currentBalance = v2;
                            dismissDialog();
                            //update transaction history
                            updateTransactionHistory(receiverName, receiverWalletId);
                            Toast.makeText(ShareAdvertActivity.this, "Ads share success", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), WalletActivity.class);
                            startActivity(intent);


                        }).addOnFailureListener(e -> {
                            //take back the receiver's credit
                            WalletBalance.add(databaseReference, -amount);
                            dismissDialog();
                            Toast.makeText(ShareAdvertActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        });


                    });


                } else {
                    dismissDialog();
                    Toast.makeText(ShareAdvertActivity.this, "wrong wallet id", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                dismissDialog();
                Toast.makeText(ShareAdvertActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });


    }

    /**
     * Appends a "Send" entry named after the receiver under the sender's History. Once that is
     * stored, it appends a "Received" entry named after the sender under the receiver's History.
     * push makes a new key each time, so repeated transfers add entries instead of overwriting.
     * Both entries share one formatted time string.
     */
    private void updateTransactionHistory(String receiverName, String receiverWalletId) {
        Date timestamp = new Date();
        // Uses the default locale's date-time style, so the timestamp is stored as display text
        // rather than as a number.
        String date = DateFormat.getDateTimeInstance().format(timestamp);
        String senderName = sharedprefmanager.getUserName(getApplicationContext());
        String senderWalletId = sharedprefmanager.getWalletId(getApplicationContext());
        DatabaseReference databaseReferenceSender = FirebaseDatabase.getInstance().getReference().child("Wallet").child(senderWalletId).child("History");
        //Create the history class
        WalletHistory walletHistory = new WalletHistory();
        walletHistory.setAmount(amount);
        walletHistory.setStatus("Send");
        walletHistory.setTimestamp(date);
        walletHistory.setName(receiverName);
        databaseReferenceSender.push().setValue(walletHistory).addOnSuccessListener(unused -> {
            DatabaseReference databaseReferenceReceiver = FirebaseDatabase.getInstance().getReference().child("Wallet").
                    child(receiverWalletId).child("History");
            //Create the history class
            WalletHistory walletHistoryReceiver = new WalletHistory();
            walletHistoryReceiver.setAmount(amount);
            walletHistoryReceiver.setStatus("Received");
            walletHistoryReceiver.setTimestamp(date);
            walletHistoryReceiver.setName(senderName);
            databaseReferenceReceiver.push().setValue(walletHistoryReceiver).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    Toast.makeText(ShareAdvertActivity.this, "history updated", Toast.LENGTH_SHORT).show();
                }
            });
        });


    }


    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Cancelable, so the user can close it with back or an outside tap; closing it does not stop
     * requests already sent.
     */
    private void showDialog(String message) {
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setMessage(message);
        dialog.show();
    }

}
