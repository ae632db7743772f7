/*
 * Collects free-text feedback and writes it as a new child under Feedback in the Firebase Realtime
 * Database. The floating button validates the text first, then sendFeedbackToFirebase pushes it.
 */
package life.myplus.life;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

public class FeedbackActivity extends AppCompatActivity {

    public static final String TAG = FeedbackActivity.class.getSimpleName();
    private EditText textField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textField = findViewById(R.id.editText);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> {
            String s = textField.getText().toString();
            // Empty text and text over 500 characters are refused with a Snackbar; for 523
            // characters, the message reads exceeds limit by 23 characters.
            if (TextUtils.isEmpty(s)) {
                Snackbar.make(view, "Field is empty.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            } else {
                if (s.length() > 500) {
                    Snackbar.make(view, "Feedback exceeds limit by " + (s.length() - 500) + " characters.",
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } else {
                    Log.d(TAG, "onClickClick: ");
                    sendFeedbackToFirebase(s);
                }
            }
        });
    }

    private void sendFeedbackToFirebase(String s) {
        // push() creates a new unique child key, so each submission is stored separately as a map
        // with a single data entry.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("Feedback");
        HashMap<Object, Object> object = new HashMap<>();
        object.put("data", s);
        ref.push().setValue(object)
                .addOnSuccessListener(aVoid -> Toast.makeText(FeedbackActivity.this, " Thanks for your time.", Toast.LENGTH_SHORT).show());
        // Starts a fresh FeedbackActivity with an empty field right after starting the write,
        // without waiting for it. The current screen is not finished, so it stays on the back
        // stack.
        startActivity(new Intent(getApplicationContext(), FeedbackActivity.class));
    }
}
