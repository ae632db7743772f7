/*
 * Shows the wallet's balance and a list of adverts sent by the signed-in user, and offers buttons
 * to share adverts, buy coins, fund the wallet or open the history. The balance is read once from
 * Wallet/<cached id>. The advert list comes from a live listener on the whole "Advert" node,
 * filtered by sender and shown newest first. Both loads start only when the network is available.
 * Back navigation picks its target from a boolean intent extra.
 */
package life.myplus.life.wallet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

import life.myplus.life.Main22Activity;
import life.myplus.life.Main24Activity;
import life.myplus.life.R;
import life.myplus.life.advert.AdsHistoryAdapter;
import life.myplus.life.advert.BuyAdsCoinActivity;
import life.myplus.life.advert.ShareAdvertActivity;
import life.myplus.life.models.AdvertModel;
import life.myplus.life.utils.Connectivity;
import life.myplus.life.utils.Sharedprefmanager;

public class WalletActivity extends AppCompatActivity {

    TextView balanceView;
    TextView email;
    TextView name;
    TextView historyBtn;


    /**
     * Read from the intent extra and false when the extra is missing. It decides where
     * onBackPressed goes.
     */
    boolean callingIntent;

    ProgressDialog progressDialog;
    RecyclerView adstransacRecy;
    AdsHistoryAdapter adsHistoryAdapter;
    ArrayList<AdvertModel> adsHistoryArrayList = new ArrayList<>();
    Sharedprefmanager sharedprefmanager = new Sharedprefmanager();
    Connectivity connectivity = new Connectivity();
    FirebaseUser mFirebaseUser;
    /**
     * Kept so that onDestroy can detach the live advert listener.
     */
    ValueEventListener adsHistoryListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        balanceView = findViewById(R.id.card_balance);
        email = findViewById(R.id.email);
        name = findViewById(R.id.name);
        adstransacRecy = findViewById(R.id.lasttransactionrecy);
        historyBtn = findViewById(R.id.history);
        mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        progressDialog = new ProgressDialog(this);
        adstransacRecy.setHasFixedSize(true);
        adstransacRecy.setLayoutManager(new LinearLayoutManager(this));
        adsHistoryAdapter = new AdsHistoryAdapter(adsHistoryArrayList,getApplicationContext());
        adstransacRecy.setAdapter(adsHistoryAdapter);


        Intent intent = getIntent();


            callingIntent = intent.getBooleanExtra("life.myplus.life.CALLING_INTENT",false);


        // Without a network neither load runs, so the balance and list stay empty and the history
        // button gets no click listener.
        if (connectivity.isNetworkAvailable(getApplicationContext()))
        {
            getWalletDetails();
            getAdsHistory();



        } else
        {
            Toast.makeText(this, R.string.no_connection, Toast.LENGTH_LONG).show();
        }






    }

    private void getWalletDetails() {
        // Both loads share one dialog. It is dismissed only when one of them finds data.
        progressDialog.setMessage("please wait...");
        progressDialog.show();


        String walletId = sharedprefmanager.getWalletId(getApplicationContext());
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference().child("Wallet").child(walletId);
        // keepSynced(true) keeps this wallet node cached locally and in sync, so later reads can
        // be served from an up-to-date cache.
        dbRef.keepSynced(true);
        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot)
            {
                if (snapshot.exists())
                {
                    progressDialog.dismiss();

                    Integer balance = snapshot.child("balance").getValue(int.class);
                    balanceView.invalidate();
                    balanceView.setText("N"+balance);

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // The click listener is set inside getWalletDetails, so it exists only when the network
        // check passed.
        historyBtn.setOnClickListener(view -> {

            startActivity(new Intent(getApplicationContext(),WalletHistoryActivity.class));
        });

    }

    private void getAdsHistory() {

        progressDialog.setMessage("please wait...");
        progressDialog.show();

        sharedprefmanager.getWalletId(getApplicationContext());

        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference().child("Advert");
        // Fires once with the current data and again on every change anywhere under "Advert". The
        // list is rebuilt from scratch each time.
        adsHistoryListener = dbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                adsHistoryArrayList.clear();
                for (DataSnapshot historysnap: snapshot.getChildren()){
                    if (historysnap.exists())
                    {
                        progressDialog.dismiss();
                        try{
                            AdvertModel adsHistory = historysnap.getValue(AdvertModel.class);
                            // Keeps only adverts whose senderId matches the current uid, ignoring
                            // case. Adverts are skipped entirely when no user is signed in.
                            if (mFirebaseUser != null && mFirebaseUser.getUid().equalsIgnoreCase(adsHistory.getSenderId()))
                                adsHistoryArrayList.add(adsHistory);


                        } catch (DatabaseException e) {
                            e.printStackTrace();
                        }

                    } else
                    {
                        progressDialog.dismiss();
                        Toast.makeText(WalletActivity.this, "empty record.", Toast.LENGTH_SHORT).show();
                    }

                }

                // Reverses the key order in which children arrive, so the latest push key comes
                // first.
                Collections.reverse(adsHistoryArrayList);
                adsHistoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adsHistoryListener != null) {
            // A new reference to the same "Advert" path is used here, and Firebase matches the
            // listener by that path and instance.
            FirebaseDatabase.getInstance().getReference().child("Advert").removeEventListener(adsHistoryListener);
        }
    }

    public void shareAdsButton(View view) {
        startActivity(new Intent(getApplicationContext(), ShareAdvertActivity.class));
    }

    public void buyAdsButton(View view) {
        startActivity(new Intent(getApplicationContext(), BuyAdsCoinActivity.class));
    }

    public void FundWalletButton(View view) {
        startActivity(new Intent(getApplicationContext(), FundWalletActivity.class));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and the next screen is then started in its
        // place.
        super.onBackPressed();

        try {
            // true opens Main24Activity and false opens Main22Activity.
            if (callingIntent){
                startActivity(new Intent(getApplicationContext(), Main24Activity.class));
            }
            else {
                startActivity(new Intent(getApplicationContext(), Main22Activity.class));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }



    }
}
