/*
 * Funds the user's wallet by charging a card through the Paystack SDK and then crediting the
 * Firebase wallet record. PayButton checks the form and the network, then startAFreshCharge builds
 * a Charge from the card fields and the amount chosen in the spinner, and chargeCard submits it.
 * Once a transaction has a reference, verifyOnServer asks the backend to verify it, and a reply
 * leads to updateBalance, which adds the amount to the wallet and then appends a History entry. If
 * the access code has expired, the charge is restarted along the server path:
 * fetchAccessCodeFromServer gets a new code and calls chargeCard again. The fields charge,
 * transaction, amount and dialog are shared across these asynchronous steps.
 */
package life.myplus.life.wallet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.exceptions.ExpiredAccessCodeException;
import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import life.myplus.life.R;
import life.myplus.life.models.WalletHistory;
import life.myplus.life.utils.Connectivity;
import life.myplus.life.utils.Sharedprefmanager;

import org.json.JSONException;

public class FundWalletActivity extends AppCompatActivity {

    private TextView balanceView;
    private TextView email;
    private TextView name;
    private Spinner funding_amount;
    /**
     * Whole-currency amount parsed from the spinner. It is read when the charge is built and again
     * when the wallet is credited after verification.
     */
    private int amount;
    private Sharedprefmanager sharedprefmanager = new Sharedprefmanager();
    private Connectivity connectivity = new Connectivity();

    /**
     * Built by startAFreshCharge. The server path reuses it, adding only an access code before
     * charging again.
     */
    private Charge charge;
    /**
     * Replaced in every SDK callback and cleared at the start of chargeCard, so it always
     * describes the most recent attempt.
     */
    private Transaction transaction;
    /**
     * Replaced on each showDialog call and set to null in onPause, which is why dismissDialog
     * checks for null.
     */
    private ProgressDialog dialog;

    private EditText cardnumber;
    private EditText Cvc;
    private EditText exMonth;
    private EditText exYear;

    private TextView mTextError;
    private TextView mTextBackendMessage;
    private TextView mTextReference;

    public static final String TAG = FundWalletActivity.class.getSimpleName();

    private String paystack_public_key = "PAYSTACK_PUBLIC_KEY";
    /**
     * Base URL. "/new-access-code" and "/verify/<reference>" are appended to it by the two
     * background tasks.
     */
    private String backend_url = "https://backend.example";

    private String Email;
    private String defaultEmail;

    private CircleImageView image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_wallet);

        FirebaseAuth.getInstance().getCurrentUser();

        // The key is set before initialize so the SDK is configured before PayButton can charge.
        PaystackSdk.setPublicKey(paystack_public_key);
        PaystackSdk.initialize(getApplicationContext());

        balanceView = findViewById(R.id.card_balance);
        email = findViewById(R.id.email);
        name = findViewById(R.id.name);
        funding_amount = findViewById(R.id.fundspinner);
        cardnumber = findViewById(R.id.edit_card_number);
        Cvc = findViewById(R.id.edit_cvc);
        exMonth = findViewById(R.id.edit_expiry_month);
        exYear = findViewById(R.id.edit_expiry_year);
        mTextError = findViewById(R.id.textview_error);
        mTextBackendMessage = findViewById(R.id.textview_backend_message);
        mTextReference = findViewById(R.id.textview_reference);

        // A single read, so the balance shown does not change while this screen is open.
        getCurrentbalance();

        funding_amount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's item text must be a plain integer such as "500", or parseInt
                // throws. Android normally calls this for the initial selection too, so amount
                // starts at the first item.
                amount = Integer.parseInt(parent.getSelectedItem().toString());


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Email = sharedprefmanager.getUserEmail(getApplicationContext());
        // Compared case-insensitively with the stored email to decide whether a fallback email is
        // sent with the charge.
        defaultEmail = "default@gmail.com";
    }

    public void PayButton(View view)
    {
        String ticketCard = cardnumber.getText().toString();
        String cvc = Cvc.getText().toString();

        // Only the card number and CVC are checked for emptiness. Blank or non-numeric expiry
        // fields become 0 in loadCardFromForm.
        if (TextUtils.isEmpty(ticketCard))
        {
            cardnumber.setError(" input card number");
            cardnumber.setFocusable(true);
            return;
        }
        if (TextUtils.isEmpty(cvc))
        {
            Cvc.setError(" input Cvc ");
            Cvc.setFocusable(true);
            return;
        }
        if (connectivity.isNetworkAvailable(getApplicationContext()))
        {
            try
            {
                // true selects the local path, where the charge is built on the device without a
                // backend access code.
                startAFreshCharge(true);
            }catch (Exception e)
            {
                mTextError.setText(String.format("An error occurred while charging card: %s %s", e.getClass().getSimpleName(), e.getMessage()));
            }
        } else
        {
            Snackbar.make(view,R.string.no_connection, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * With locally true it fills in the amount, email, reference and a custom field and then
     * charges. With false it sets only the card and fetches an access code, leaving the rest of
     * the charge to the backend.
     */
    private void startAFreshCharge(boolean locally) {
        charge = new Charge();
        charge.setCard(loadCardFromForm());

        showDialog("funding wallet please wait....");
        if (locally){
            Log.d(TAG, "startAFreshChargeLocal: ");

            try {
                // For example, a spinner value of 500 gives 500 * 100 = 50000.
                charge.setAmount(amount * 100);//the amount is given in kobo
                // The stored email is used unless it is empty or equals defaultEmail, ignoring
                // case; in that case the fixed address is sent instead.
                charge.setEmail((!Email.isEmpty() && !Email.equalsIgnoreCase(defaultEmail)) ? Email : "user@mail.example");
                // The current epoch milliseconds are appended to a fixed prefix, so charges
                // started in different milliseconds get different references.
                charge.setReference("ChargedFrom_+LiFeAndroid" + Calendar.getInstance().getTimeInMillis());
                charge.putCustomField("Charged From", "Android SDK");


            } catch (JSONException e) {
                // If putCustomField throws, the fields set before it are kept and chargeCard still
                // runs.
                e.printStackTrace();

            }
            chargeCard();
        }
        else{
            Log.d(TAG, "startAFreshChargeServer: ");
            new fetchAccessCodeFromServer().execute(backend_url + "/new-access-code");
        }

    }
    /**
     * The builder gets zero and empty placeholders, and the real CVC and expiry are set
     * afterwards. Expiry text that fails to parse, such as "ab", leaves the value at 0.
     */
    private Card loadCardFromForm(){
        String cardNumber = cardnumber.getText().toString().trim();
        int expiryMonth = 0;
        int expiryYear = 0;
        String cvc = "";
        Card card = new Card.Builder(cardNumber, expiryMonth, expiryYear, cvc).build();

        card.setCvc(Cvc.getText().toString().trim());

        String sMonth = exMonth.getText().toString().trim();
        try {
            expiryMonth = Integer.parseInt(sMonth);
        } catch(Exception e){

        }
        card.setExpiryMonth(expiryMonth);

        String sYear = exYear.getText().toString().trim();
        try {
            expiryYear = Integer.parseInt(sYear);
        } catch(Exception e){

        }
        card.setExpiryYear(expiryYear);
        return card;
    }

    /**
     * transaction is cleared first, so the callbacks below always store the transaction for this
     * attempt. The SDK reports the outcome through onSuccess, beforeValidate or onError.
     */
    private void chargeCard() {
        showDialog("verifying card... please wait");
        transaction = null;
        PaystackSdk.chargeCard(this, charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                // This is called only after transaction is deemed successful.
                // Retrieve the transaction, and send its reference to the server
                // for verification.
                FundWalletActivity.this.transaction = transaction;
                mTextError.setText(" ");
                updateTextViews();
                dismissDialog();

                // The reference goes to the backend, and only a reply from it leads to the wallet
                // being credited.
                new verifyOnServer().execute(transaction.getReference());
            }

            @Override
            public void beforeValidate(Transaction transaction) {
                // Records the transaction before the SDK's validation step so its reference is
                // available to updateTextViews.
                FundWalletActivity.this.transaction = transaction;
                updateTextViews();

            }

            @Override
            public void onError(Throwable error, Transaction transaction) {
                FundWalletActivity.this.transaction = transaction;
                // An expired code restarts along the server path, which builds a new charge and
                // fetches a fresh access code. The method returns early, so this dialog stays up.
                if (error instanceof ExpiredAccessCodeException) {
                    startAFreshCharge(false);
                    return;
                }

                dismissDialog();

                // A reference means the transaction reached the gateway, so it is still sent for
                // verification. Without one, only the error is shown.
                if (transaction.getReference() != null) {
                    Toast.makeText(FundWalletActivity.this, transaction.getReference() + " concluded with error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                    mTextError.setText(String.format("%s  concluded with error: %s %s",  transaction.getReference(), error.getClass().getSimpleName(), error.getMessage()));
                    new verifyOnServer().execute(transaction.getReference());
                } else {
                    Toast.makeText(FundWalletActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    mTextError.setText(String.format("Error: %s %s", error.getClass().getSimpleName(), error.getMessage()));
                }
                updateTextViews();
            }
        });

    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }


    /**
     * A new dialog is made on each call. It can be cancelled with back but not by touching outside
     * it.
     */
    private void showDialog(String message) {
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Acts only when the transaction has no reference: it dismisses the dialog and shows "No
     * transaction".
     */
    private void updateTextViews() {
        if (transaction.getReference() == null) {
            dismissDialog();
            mTextReference.setText("No transaction");
        }

    }
    private void getUserDetails() {
        String walletName = sharedprefmanager.getWalletName(getApplicationContext());



            name.setText(walletName);


    }

    /**
     * Reads Wallet/<walletId> once, using the id cached by CreateWallet. If the record does not
     * exist, the balance view is left as it is.
     */
    private void getCurrentbalance() {
        String walletId = sharedprefmanager.getWalletId(getApplicationContext());


        FirebaseDatabase.getInstance().getReference().child("Wallet").child(walletId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists())
                        {
                            // getValue(int.class) gives the boxed balance, so a stored 1500 is
                            // shown as "N1500".
                            Integer value = snapshot.child("balance").getValue(int.class);
                            balanceView.setText("N"+value);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Checks that the wallet record exists before calling WalletBalance.add on it. The history
     * entry is written only when the task returned by that call succeeds.
     */
    private void updateBalance(int amount) {

        String walletid = sharedprefmanager.getWalletId(getApplicationContext());
        DatabaseReference walletRef = FirebaseDatabase.getInstance().getReference().child("Wallet").child(walletid);

        walletRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists())
                {
                    WalletBalance.add(walletRef, amount).addOnCompleteListener(task -> {
                        if (task.isSuccessful())
                        {
                            updateTransactionHistory(walletid,amount);
                            Toast.makeText(FundWalletActivity.this, "wallet balance updated", Toast.LENGTH_SHORT).show();
                        }
                    });



                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Each funding gets its own push key under History. The timestamp is a locale-formatted string
     * rather than a number.
     */
    private void updateTransactionHistory(String walletid, int amount) {
        Date date = new Date();
        String timeStamp = DateFormat.getDateTimeInstance().format(date);

        WalletHistory walletHistory = new WalletHistory();
        walletHistory.setAmount(amount);
        walletHistory.setStatus("Funded");
        walletHistory.setTimestamp(timeStamp);
        walletHistory.setName("wallet");

        FirebaseDatabase.getInstance().getReference()
                .child("Wallet")
                .child(walletid).child("History")
                .push()
                .setValue(walletHistory).addOnSuccessListener(command -> {
            Toast.makeText(FundWalletActivity.this, "added to history", Toast.LENGTH_SHORT).show();
        });
    }
    @Override
    protected void onPause() {
        //dismiss dialog if showing
        super.onPause();
        // Dismissing in onPause avoids leaving a dialog attached to a window that is being paused.
        // Setting the field to null makes the next dismissDialog call do nothing.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }

    /**
     * doInBackground reads the endpoint off the main thread and returns null on any exception,
     * recording the reason in error. onPostExecute then either sets the code on the shared charge
     * and charges again, or shows that reason.
     */
    private class fetchAccessCodeFromServer extends AsyncTask<String, Void, String> {

        private String error;

        @Override
        protected void onPostExecute(String accessCode) {
            super.onPostExecute(accessCode);
            if (accessCode != null) {
                charge.setAccessCode(accessCode);
                chargeCard();
            } else {
                dismissDialog();
                mTextBackendMessage.setText(String.format("There was a problem getting a new access code form the backend: %s", error));
            }
        }

        @Override
        protected String doInBackground(String... accessCodeUrl) {
            String accessCode;
            try {
                URL url = new URL(accessCodeUrl[0]);
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

                // Only the first line of the response is used as the access code.
                accessCode = in.readLine();
                in.close();
                return accessCode;
            } catch (Exception e) {
                error = e.getClass().getSimpleName() + ": " + e.getMessage();
            }

            return null;
        }
    }
    /**
     * Any non-null first line from the verify endpoint is treated as success, since onPostExecute
     * does not inspect its content. A null result means the request threw, and the reason is kept
     * in error.
     */
    private class verifyOnServer extends AsyncTask<String, Void, String> {

        private String reference;
        private String error;

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);

            if (message != null) {
                Toast.makeText(FundWalletActivity.this,"Funding successful",Toast.LENGTH_SHORT).show();
                // updateBalance starts asynchronous Firebase writes, and the navigation below does
                // not wait for them to finish.
                updateBalance(amount);

                Intent intent = new Intent(getApplicationContext(), WalletActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                mTextBackendMessage.setText(String.format("There was a problem verifying %s on the backend: %s ", reference, error));

                dismissDialog();
            }

        }

        @Override
        protected String doInBackground(String... tranxRef) {
            String message;
            try {
                // Stored in the task so onPostExecute can name the reference in its failure
                // message.
                reference = tranxRef[0];
                URL url = new URL(backend_url + "/verify/" + reference);
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

                message = in.readLine();
                in.close();
                return message;
            } catch (Exception e) {
                error = e.getClass().getSimpleName() + ": " + e.getMessage();

            }

            return null;
        }
    }
}
