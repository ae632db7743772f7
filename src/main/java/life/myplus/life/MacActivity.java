/*
 * Collects the user's Bluetooth MAC address and inserts colons as they type. On send, it checks
 * the format, stores the address in the account properties and opens account creation. A skip
 * button instead records the skip in MACPREF and opens Main24Activity. On Android 8.1 and later it
 * makes the hint, the field and a Bluetooth toggle button visible; switching the adapter on also
 * opens MacTutorial. The sent address is also kept in the public static newMac.
 */
package life.myplus.life;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.PersonalAccount;

public class MacActivity extends AppCompatActivity {

    private EditText macAddress;
    private Button settingsBtn;
    public static String newMac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mac);
        TextView hintText = findViewById(R.id.hintText);
        macAddress = findViewById(R.id.macaddress);
        settingsBtn = findViewById(R.id.getmac);
        Button sendMacBtn = findViewById(R.id.sendmacbtn);
        final Button skipMac = findViewById(R.id.skipmac);

        skipMac.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), Main24Activity.class);
            startActivity(intent);

            // Saves the string "true" under macSkip in the private MACPREF file, after the next
            // activity has been requested.
            SharedPreferences preferences = getSharedPreferences("MACPREF", AppCompatActivity.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("macSkip", "true");
            editor.apply();

        });

        macAddress.addTextChangedListener(new TextWatcher() {
            // Holds the text length before each edit, so a growing length means the user typed and
            // a shrinking one means they deleted.
            int keyDel;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Colons are added only while typing forward, so deleting back past a colon is
                // never undone by a new append.
                keyDel = macAddress.getText().toString().length();


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The uppercase copy is only examined; the field itself keeps the user's case.
                // Example: typing "AB" gives length 2 with keyDel 1, so ":" is appended. That
                // append fires this watcher again with length 3, which matches no case, so it
                // stops.
                String macadd = macAddress.getText().toString().toUpperCase();
                int mlen = macadd.length();

                // Only an empty field reaches this error, since an empty string is always shorter
                // than 17.
                if ((mlen < 17) && (macadd.equalsIgnoreCase(""))) {
                    macAddress.setError("Incomplete  Bluetooth Mac Address or Empty Mac Address Field.");
                    macAddress.setFocusable(true);
                } else if ((macadd.length() == 2 | macadd.length() == 5 | macadd.length() == 8 | macadd.length() == 11 | macadd.length() == 14) && keyDel < macadd.length()) {
                    // add the separator after each two-digit group while typing forward
                    macAddress.append(":");
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            hintText.setVisibility(View.VISIBLE);
            macAddress.setVisibility(View.VISIBLE);
            settingsBtn.setVisibility(View.VISIBLE);
            settingsBtn.setOnClickListener(v -> {

                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // An enabled adapter is switched off; a disabled one is switched on and
                // MacTutorial is opened.
                if (adapter.isEnabled()) {
                    adapter.disable();
                } else {
                    adapter.enable();
                    Intent intent = new Intent(getApplicationContext(), MacTutorial.class);
                    startActivity(intent);
                }
            });

        }

        sendMacBtn.setOnClickListener(v -> {
            newMac = macAddress.getText().toString().toUpperCase();
            // checkBluetoothAddress accepts only the form XX:XX:XX:XX:XX:XX with uppercase hex
            // digits, which is why the text is uppercased first. For example, "ab:cd:ef:01:23:45"
            // becomes "AB:CD:EF:01:23:45" and passes.
            if (!BluetoothAdapter.checkBluetoothAddress(newMac)) {
                macAddress.setError("input a valid mac address");
                macAddress.setFocusable(true);

            } else if (newMac.isEmpty() || (newMac.length() < 17)) {
                macAddress.setError("enter your bluetooth mac address");
                macAddress.setFocusable(true);
            } else {
                // The address is saved as new_mac in the account properties, where the account
                // reads it when initialised, and is then given to the account.
                SharedPreferences preferences = Utils.getAccountProperties(getApplicationContext());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("new_mac", newMac);
                editor.apply();
                // The preference is written before initialisation, and setNewMac then sets the
                // address on the same instance directly.
                PersonalAccount.initializeAccount(getApplicationContext());
                PersonalAccount.getInstance().setNewMac(newMac);
                Intent intent = new Intent(getApplicationContext(), AcountCreation.class);
                startActivity(intent);
            }
        });
    }

}
