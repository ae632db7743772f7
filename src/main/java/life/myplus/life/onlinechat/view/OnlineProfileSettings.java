/*
 * Shows the user's stored name and email and five interest buttons: sport, fashion, lifestyle,
 * business and gist. Each interest is kept in its own Sharedprefmanager entry, holding either the
 * interest's word or "". On open, every button whose entry is non-empty gets the selected look:
 * check icon, green background, white text. Each tap flips that entry and the button's look.
 */
package life.myplus.life.onlinechat.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import life.myplus.life.R;
import life.myplus.life.utils.Sharedprefmanager;

public class OnlineProfileSettings extends AppCompatActivity {

    /**
     * Bound once in onCreate and only written afterwards, never read back from the views.
     */
    TextView email, name;
    Button sport,fashion,lifestyle,business,gist;
    Sharedprefmanager pref = new Sharedprefmanager();
    public static final String TAG = OnlineProfileSettings.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_profile_activi);

        email = findViewById(R.id.online_email);
        name = findViewById(R.id.online_name);

        sport = findViewById(R.id.sport);
        fashion = findViewById(R.id.fashion);
        lifestyle = findViewById(R.id.lifestyle);
        business = findViewById(R.id.business);
        gist = findViewById(R.id.gist);

        // A missing name or email shows as empty text.
        SharedPreferences sharedPreferences = getSharedPreferences("USERINFO",MODE_PRIVATE);
        final String nameFromPref = sharedPreferences.getString("name","");
        final String emailFromPref = sharedPreferences.getString("email","");
        name.setText(nameFromPref);
        email.setText(emailFromPref);

        // Any non-empty stored value becomes the interest's word, and "" stays "". For example, a
        // stored "sport" gives "sport", while "" gives "". The later checks therefore only ask
        // whether the entry was non-empty.
        final String sportFromSharedPref = pref.getSport(this.getApplicationContext()).equals("")? "" : "sport";
        final String fashionFromSharedPref = pref.getFashion(this.getApplicationContext()).equals("")? "" : "fashion";
        final String lifestyleFromSharedPref = pref.getLifeStyle(this.getApplicationContext()).equals("")? "" : "lifestyle";
        final String gistFromSharedPref = pref.getGist(this.getApplicationContext()).equals("")? "" : "gist";
        final String businessFromSharedPref = pref.getBusiness(this.getApplicationContext()).equals("")? "" : "business";

        // Buttons with an empty entry are left as the layout draws them. The ic_wrong look appears
        // only after a tap deselects one.
        if(!sportFromSharedPref.equals("")){
            // The four arguments are start, top, end and bottom drawable resource ids. Zero means
            // no drawable, so only the check icon at the end is set.
            sport.setCompoundDrawablesWithIntrinsicBounds(0,0,
                    R.drawable.ic_correct,0);
            sport.setBackgroundResource(R.drawable.greenbg);
            // Colors are resolved from resources through the activity, so the theme's white_color
            // value is used.
            sport.setTextColor(getResources().getColor(R.color.white_color));
        }
        // Same initial marking as sport, for the fashion entry.
        if(!fashionFromSharedPref.equals("")){
            fashion.setCompoundDrawablesWithIntrinsicBounds(0,0,
                    R.drawable.ic_correct,0);
            fashion.setBackgroundResource(R.drawable.greenbg);
            fashion.setTextColor(getResources().getColor(R.color.white_color));
        }
        // Same initial marking for lifestyle. Its entry is read with getLifeStyle and written with
        // setLifeStylePref.
        if(!lifestyleFromSharedPref.equals("")){
            lifestyle.setCompoundDrawablesWithIntrinsicBounds(0,0,
                    R.drawable.ic_correct,0);
            lifestyle.setBackgroundResource(R.drawable.greenbg);
            lifestyle.setTextColor(getResources().getColor(R.color.white_color));
        }
        // Same initial marking for gist.
        if(!gistFromSharedPref.equals("")){
            gist.setCompoundDrawablesWithIntrinsicBounds(0,0,
                    R.drawable.ic_correct,0);
            gist.setBackgroundResource(R.drawable.greenbg);
            gist.setTextColor(getResources().getColor(R.color.white_color));
        }

        // Same initial marking for business, the last of the five independent checks. Any number
        // of interests can be shown as selected together.
        if(!businessFromSharedPref.equals("")){
            business.setCompoundDrawablesWithIntrinsicBounds(0,0,
                    R.drawable.ic_correct,0);
            business.setBackgroundResource(R.drawable.greenbg);
            business.setTextColor(getResources().getColor(R.color.white_color));
        }

        // Each tap reads the stored value, so a second tap takes the interest back.
        // Selecting stores "sport" and applies the selected look. Otherwise it stores "", which
        // the check above reads as unselected the next time the screen opens, and it applies
        // ic_wrong, a white background and black text.
        sport.setOnClickListener(view -> {
            if(pref.getSport(getApplicationContext()).equals("")){
                pref.setSportPref(getApplicationContext(),"sport");
                sport.setCompoundDrawablesWithIntrinsicBounds(0,0,
                        R.drawable.ic_correct,0);
                sport.setBackgroundResource(R.drawable.greenbg);
                sport.setTextColor(getResources().getColor(R.color.white_color));
                Log.d(TAG, "onCreate: "+sport.getText().toString());
            }else{
                pref.setSportPref(getApplicationContext(),"");
                sport.setCompoundDrawablesWithIntrinsicBounds(0,0,
                        R.drawable.ic_wrong,0);
                sport.setBackgroundResource(R.drawable.white_button);
                sport.setTextColor(getResources().getColor(R.color.black_color));
                Log.d(TAG, "onCreate: "+sport.getText().toString());
            }
        });

        // Toggles fashion the same way. Selecting stores "fashion", and deselecting stores "" and
        // shows the ic_wrong look.
        fashion.setOnClickListener(view -> {
            if(pref.getFashion(getApplicationContext()).equals("")){
                pref.setFashionPref(getApplicationContext(),"fashion");
                fashion.setCompoundDrawablesWithIntrinsicBounds(0,0,
                        R.drawable.ic_correct,0);
                fashion.setBackgroundResource(R.drawable.greenbg);
                fashion.setTextColor(getResources().getColor(R.color.white_color));
                // Logs the button label, not the stored value.
                Log.d(TAG, "onCreate: "+fashion.getText().toString());
            }else{
                pref.setFashionPref(getApplicationContext(),"");
                fashion.setCompoundDrawablesWithIntrinsicBounds(0,0,
                        R.drawable.ic_wrong,0);
                fashion.setBackgroundResource(R.drawable.white_button);
                fashion.setTextColor(getResources().getColor(R.color.black_color));
                Log.d(TAG, "onCreate: "+fashion.getText().toString());
            }
        });

        // Toggles lifestyle. Selecting stores "lifestyle", deselecting stores "".
        lifestyle.setOnClickListener(view -> {
            if(pref.getLifeStyle(getApplicationContext()).equals("")){
                pref.setLifeStylePref(getApplicationContext(),"lifestyle");
                lifestyle.setCompoundDrawablesWithIntrinsicBounds(0,0,
                        R.drawable.ic_correct,0);
                lifestyle.setBackgroundResource(R.drawable.greenbg);
                lifestyle.setTextColor(getResources().getColor(R.color.white_color));
                Log.d(TAG, "onCreate: "+lifestyle.getText().toString());
            }else{
                pref.setLifeStylePref(getApplicationContext(),"");
                lifestyle.setCompoundDrawablesWithIntrinsicBounds(0,0,
                        R.drawable.ic_wrong,0);
                lifestyle.setBackgroundResource(R.drawable.white_button);
                lifestyle.setTextColor(getResources().getColor(R.color.black_color));
                Log.d(TAG, "onCreate: "+lifestyle.getText().toString());
            }
        });

        // Toggles gist. Selecting stores "gist", deselecting stores "".
        gist.setOnClickListener(view -> {
            if(pref.getGist(getApplicationContext()).equals("")){
                pref.setGistPref(getApplicationContext(),"gist");
                gist.setCompoundDrawablesWithIntrinsicBounds(0,0,
                        R.drawable.ic_correct,0);
                gist.setBackgroundResource(R.drawable.greenbg);
                gist.setTextColor(getResources().getColor(R.color.white_color));
                Log.d(TAG, "onCreate: "+gist.getText().toString());
            }else{
                pref.setGistPref(getApplicationContext(),"");
                gist.setCompoundDrawablesWithIntrinsicBounds(0,0,
                        R.drawable.ic_wrong,0);
                gist.setBackgroundResource(R.drawable.white_button);
                gist.setTextColor(getResources().getColor(R.color.black_color));
                Log.d(TAG, "onCreate: "+gist.getText().toString());
            }
        });

        // Toggles business. Selecting stores "business", deselecting stores "". The five toggles
        // never affect one another.
        business.setOnClickListener(view -> {
            if(pref.getBusiness(getApplicationContext()).equals("")){
                pref.setBusinessPref(getApplicationContext(),"business");
                business.setCompoundDrawablesWithIntrinsicBounds(0,0,
                        R.drawable.ic_correct,0);
                business.setBackgroundResource(R.drawable.greenbg);
                business.setTextColor(getResources().getColor(R.color.white_color));
                Log.d(TAG, "onCreate: "+business.getText().toString());
            }else{
                pref.setBusinessPref(getApplicationContext(),"");
                business.setCompoundDrawablesWithIntrinsicBounds(0,0,
                        R.drawable.ic_wrong,0);
                business.setBackgroundResource(R.drawable.white_button);
                business.setTextColor(getResources().getColor(R.color.black_color));
                Log.d(TAG, "onCreate: "+business.getText().toString());
            }
        });
    }

    /**
     * Only calls the superclass. Name, email and buttons are not reloaded on resume, so changes
     * made elsewhere appear only after the activity is recreated.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
