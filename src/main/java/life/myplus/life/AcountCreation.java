/*
 * Runs a one-time sign-up screen: it collects a new user's profile, checks it, saves it to the
 * local PersonalAccount singleton, posts it as a form on a background thread, then marks setup
 * done in the account preferences and opens Main22Activity. The screen stays open only when the
 * "first" preference is 1; any other value sends the user to Splash. A date picker fragment fills
 * the date of birth through onComplete. A picture returned through onActivityResult is stored on
 * the account and kept as Base64 text in the image field, which the create handler reads when it
 * builds the upload.
 */
package life.myplus.life;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import life.myplus.life.revolution.DatePickerFragment;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.utils.Image;
import life.myplus.life.utils.PostData;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class AcountCreation extends AppCompatActivity implements DatePickerFragment.OnCompleteListener {
    private static final int PICK_IMAGE = 1;
    private EditText dateOfBirth;
    FloatingActionButton fab;
    private Uri fileUri;
    /**
     * Base64 text of the last accepted picture; stays null until onActivityResult accepts one, and
     * the create handler sends whatever it holds.
     */
    private String image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_create);
        // A stored value of 0 (the default when absent) or 2 (written below after a successful
        // creation) redirects to Splash; the return keeps the views from being wired on an
        // activity that is finishing.
        if (Utils.getAccountProperties(getApplicationContext()).getInt("first", 0) != 1) {
            startActivity(new Intent(this, Splash.class));
            finish();
            return;
        }
        final EditText name = findViewById(R.id.name);
        final EditText number = findViewById(R.id.number);
        final EditText location = findViewById(R.id.location);
        final EditText bio = findViewById(R.id.bio);
        final RadioButton male = findViewById(R.id.male);
        final RadioButton female = findViewById(R.id.female);
        this.dateOfBirth = findViewById(R.id.dob);
        // With focus turned off, a tap opens the picker instead of the keyboard, so the text
        // normally arrives through onComplete.
        this.dateOfBirth.setFocusable(false);
        this.dateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerFragment().show(AcountCreation.this.getFragmentManager(), "DatePicker");
            }
        });
        this.fab = findViewById(R.id.create);
        this.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String usrName = Utils.trim(name.getText().toString());
                String usrBio = Utils.trim(bio.getText().toString());
                String phoneNumber = Utils.trim(number.getText().toString());
                String loca = Utils.trim(location.getText().toString());
                // The id is derived only from two 32-bit hashCodes: the name hash, sign-extended,
                // forms the high 64 bits, and the phone hash is shifted into the upper half of the
                // low 64 bits, leaving its lower 32 bits zero. The same name and number always
                // give the same id.
                UUID uid = new UUID(usrName.hashCode(), ((long) phoneNumber.hashCode()) << 32);
                if (usrName.isEmpty() || usrBio.isEmpty()) {
                    Snackbar.make(view, "Please fill in the blank field(s)", Snackbar.LENGTH_LONG).show();
                    return;
                } else if (male.isChecked() || female.isChecked()) {
                    String dob = AcountCreation.this.dateOfBirth.getText().toString();
                    String[] dobArray = dob.split("/");
                    try {
                        // Expects day/month/year split on "/", e.g. "15/6/1990" gives
                        // ["15","6","1990"] and passes. A non-numeric part makes parseInt throw,
                        // and an out-of-range part throws the same exception by hand, so both end
                        // in the one message below.
                        if (dobArray.length != 3 || Integer.parseInt(dobArray[0]) < 1 || Integer.parseInt(dobArray[0]) > 31 || Integer.parseInt(dobArray[1]) < 1 || Integer.parseInt(dobArray[1]) > 12 || Integer.parseInt(dobArray[2]) < 1 || Integer.parseInt(dobArray[2]) > 2016) {
                            throw new NumberFormatException();
                        }
                    } catch (NumberFormatException e2) {
                        Snackbar.make(view, "Please enter a valid date", Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    String uniqueID = uid.toString();
                    // The account is initialised from the application context before getInstance
                    // is used, and it is saved with hasSyncedOnline false before any network work,
                    // so the local record is written whatever the upload does.
                    PersonalAccount.initializeAccount(AcountCreation.this.getApplicationContext());
                    PersonalAccount account = PersonalAccount.getInstance();
                    account.setUsername(usrName);
                    account.setPhoneNumber(phoneNumber);
                    account.setLocation(loca);
                    account.setProfession(usrBio);
                    account.setDateOfBirth(dob);
                    account.setMale(male.isChecked());
                    account.setHasSyncedOnline(false);
                    account.save();
                    try {
                        List<NameValuePair> urlParameters = new ArrayList();
                        urlParameters.add(new BasicNameValuePair("Phone", phoneNumber));
                        urlParameters.add(new BasicNameValuePair("Location", loca));
                        urlParameters.add(new BasicNameValuePair("Bio", usrBio));
                        urlParameters.add(new BasicNameValuePair("Name", usrName));
                        urlParameters.add(new BasicNameValuePair("UUID", uniqueID));
                        urlParameters.add(new BasicNameValuePair("BTAddress", PersonalAccount.getInstance().getBluetoothMacAddress()));
                        urlParameters.add(new BasicNameValuePair("DOB", dob));
                        urlParameters.add(new BasicNameValuePair("Sex", male.isChecked() ? "M" : "F"));
                        urlParameters.add(new BasicNameValuePair("Image", AcountCreation.this.image));
                        // The FutureTask runs on its own single-thread executor; shutdown lets the
                        // submitted task finish, but nothing waits on its result, so the screen
                        // moves on without knowing whether the post succeeded. Errors while
                        // building the form entity are only logged.
                        FutureTask<String> future = new FutureTask(new PostData(new UrlEncodedFormEntity(urlParameters), "https://sample-db.example/offUsers.json"));
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.submit(future);
                        executor.shutdown();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("exception", "from CreateMessage");
                    }
                    // commit writes synchronously, so by the time Main22Activity starts, "first"
                    // is already 2 and reopening this screen redirects to Splash.
                    SharedPreferences.Editor editor = Utils.getAccountProperties(AcountCreation.this.getApplicationContext()).edit();
                    editor.putInt("first", 2);
                    editor.commit();
                    AcountCreation.this.startActivity(new Intent(view.getContext(), Main22Activity.class));
                    AcountCreation.this.finish();
                    UiUtils.debugMessage("Finished", AcountCreation.this);
                } else {
                    Snackbar.make(view, "Tell us if you're male or female", Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted.
        if (resultCode == RESULT_OK && data.getData() != null) {
            this.fileUri = data.getData();
            // The picture is decoded with a requested 300 by 300 size and turned into bytes; the
            // limit below is 200 × 1024 = 204800 bytes.
            byte[] imageBytes = Image.bitmapToByteArray(new Image(this, this.fileUri).decodeSampledBitmapFromUrl(300, 300), 30);
            // Reject images larger than 200KB
            if (imageBytes.length > 204800) {
                UiUtils.showMessage("Image too large. Must not exceed 200KB", this);
                return;
            }
            // Base64.CRLF breaks encoded lines with CR LF. This text goes to the
            // upload, and the raw bytes go to the account.
            String localImage = Base64.encodeToString(imageBytes, Base64.CRLF);
            PersonalAccount acc = PersonalAccount.getInstance();
            acc.setImage(imageBytes);
            // The raw bytes are saved to the account at once; the Base64 copy only reaches the
            // server if create is pressed afterwards.
            acc.save();
            this.image = localImage;
        }
    }

    @Override
    public void onComplete(String date) {
        // Called back by DatePickerFragment; the string is shown as given and is only checked when
        // create is pressed.
        this.dateOfBirth.setText(date);
    }
}
