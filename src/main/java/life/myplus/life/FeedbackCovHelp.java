/*
 * Asks for help through the same validation and submission path as FeedbackCov, without the web
 * page, and ends with its own confirmation message.
 */
package life.myplus.life;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.data.dao.PulseLab;

public class FeedbackCovHelp extends AppCompatActivity {

    private EditText textField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_cov_help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textField = findViewById(R.id.editText);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = textField.getText().toString();
                // Rejects empty input. 500 characters is the largest length accepted, so 501
                // characters gives exceeds limit by 1 characters.
                if (TextUtils.isEmpty(s)) {
                    Snackbar.make(view, "Field is empty.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } else {
                    if (s.length() > 500) {
                        Snackbar.make(view, "Feedback exceeds limit by " + (s.length() - 500) + " characters.",
                                Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        // The text is passed to PersonalAccount first, regardless of what
                        // submitFeedback then returns.
                        PersonalAccount.getInstance().putFeedback(s);
                        // The text is sent with the current time in milliseconds. Only a true
                        // result shows the help message and finishes; false keeps the screen open
                        // with an Error Snackbar.
                        final boolean response = PulseLab.getInstance().submitFeedback(s, System.currentTimeMillis());
                        if (response) {
                            UiUtils.showLongMessage("Your message is queued.\n Help is on the way!", FeedbackCovHelp.this);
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
