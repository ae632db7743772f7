/*
 * Shows instructions with one button that opens the device-information settings screen and another
 * that returns to MacActivity.
 */
package life.myplus.life;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class MacTutorial extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mac_tutorial);
        Button settingsBtn = findViewById(R.id.gotosettings);
        Button backBtn = findViewById(R.id.goback);

        settingsBtn.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
            // No onActivityResult is overridden here, so request code 0 and any result are
            // ignored.
            startActivityForResult(intent, 0);
        });

        backBtn.setOnClickListener(v -> {
            // This starts a new MacActivity rather than finishing this screen, so the earlier one
            // remains in the back stack.
            Intent intent = new Intent(getApplicationContext(), MacActivity.class);
            startActivity(intent);
        });

    }
}
