/*
 * Shows a web page above a feedback field and hands accepted feedback to PersonalAccount and
 * PulseLab instead of Firebase. The floating button applies an empty-text check and a
 * 500-character limit. The screen closes only when PulseLab reports success.
 */
package life.myplus.life;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.data.dao.PulseLab;

public class FeedbackCov extends AppCompatActivity {

    private EditText textField;
    WebView adsview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_cov);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adsview = findViewById(R.id.adsview);
        // JavaScript is switched on before loading so the page's scripts can run, since a WebView
        // has it off by default.
        adsview.getSettings().setJavaScriptEnabled(true);
        adsview.loadUrl("https://covid19.ncdc.gov.ng");
        textField = findViewById(R.id.editText);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = textField.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    Snackbar.make(view, "Field is empty.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } else {
                    if (s.length() > 500) {
                        // For 510 characters, the Snackbar reads exceeds limit by 10 characters.
                        Snackbar.make(view, "Feedback exceeds limit by " + (s.length() - 500) + " characters.",
                                Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        // The text is passed to PersonalAccount before submission, whatever
                        // submitFeedback then returns.
                        PersonalAccount.getInstance().putFeedback(s);
                        // The current wall-clock time in milliseconds goes with the text. A true
                        // result shows the queued message and closes the screen, while false keeps
                        // the typed text for another try.
                        final boolean response = PulseLab.getInstance().submitFeedback(s, System.currentTimeMillis());
                        if (response) {
                            UiUtils.showLongMessage("Your message is queued.\n Thanks for your time.", FeedbackCov.this);
                            finish();
                        } else {
                            Snackbar.make(view, "Error", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    }
                }
            }
        });
    }
}
