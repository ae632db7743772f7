/*
 * Shows the stored personal profile (name, profession, location, phone and photo) in a
 * collapsing-toolbar screen, and lets the user replace the photo. onCreate reads each field from
 * the PersonalAccount singleton and fills the views. The floating button starts image selection,
 * and onActivityResult turns the chosen image into compressed bytes and saves them to that same
 * account. onResume then re-reads the bytes so the new photo shows, and applyPalette tints the
 * toolbar from the colours of the decoded bitmap.
 */
package life.myplus.life;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.palette.graphics.Palette;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;

import life.myplus.life.revolution.ImageHandler;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.utils.Image;

public class MainActivity extends AppCompatActivity {

    CollapsingToolbarLayout col;
    String hm;
    TextView bio;
    TextView name;
    File dbgFile;
    TextView phone;
    TextView location;
    private Uri imageUri;
    ImageView img;
    FloatingActionButton edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        col = findViewById(R.id.collapsing_toolbar);
        PersonalAccount pa=PersonalAccount.getInstance();

        hm = "kdlsidjisj idlsdlijsldkskln lsnnjlsn";
        // Any RuntimeException in this block is printed and the remaining steps are skipped, so
        // views after the failing line keep their layout defaults.
        try {
            String nm=pa.getUsername();
            String ph=pa.getPhoneNumber();
            String bi=pa.getProfession();
            String loc=pa.getLocation();
            byte[] photo=pa.getImage();
            img = findViewById(R.id.image);
            edit = findViewById(R.id.fab);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the Uri returned by ImageHandler is kept here; when request code 2
                    // comes back, onActivityResult feeds this Uri through the code-1 path.
                    imageUri = ImageHandler.select(MainActivity.this);
                }
            });
            if(photo!=null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                img.setImageBitmap(bitmap);
                // generate with a listener computes the colours off the main thread and calls
                // applyPalette when done, so the toolbar tint appears after the photo.
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        // Use generated instance
                        applyPalette(palette);
                    }
                });
            }else{

                    img.setImageDrawable(Drawable.createFromPath("@mipmap/profile"));
            }

            location = findViewById(R.id.location);
            location.setText(loc);
            name = findViewById(R.id.name);
            name.setText(nm);
            bio = findViewById(R.id.bio);
            bio.setText(bi);
            phone = findViewById(R.id.phone);
            phone.setText(ph);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(nm);
        }catch(RuntimeException e){e.printStackTrace();}
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // picked image
                case 1:
                    if(data.getData()!=null){

                        Image so_bitmap=new Image(this,data.getData());
                        // The image is downsampled toward 300x300 and re-encoded. It is stored
                        // only if the bytes are at most 200*1024 = 204,800; a larger result shows
                        // a message and keeps the old photo.
                        Bitmap bt=so_bitmap.decodeSampledBitmapFromUrl(300,300);
                        byte[] b=Image.bitmapToByteArray(bt,30);
                        if(b.length>200*1024){UiUtils.showMessage("Image too large. Must not exceed 200KB",this);}
                        else{
                            PersonalAccount pa=PersonalAccount.getInstance();
                            pa.setImage(b);
                            // onResume runs after this result is delivered and decodes the saved
                            // bytes into img.
                            pa.save();
                        }
                    }
                    break;
                // taken image: handle it like a picked one
                case 2:
                    // A capture result is re-dispatched as a picked one carrying imageUri, so the
                    // same size check and save apply; if imageUri is null, the getData check in
                    // case 1 drops it.
                    Intent dataIntent = new Intent();
                    dataIntent.setData(imageUri);
                    onActivityResult(1, RESULT_OK, dataIntent);
                    break;
            }
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Re-reading the photo each time the screen returns is how a newly saved image
            // replaces the old one; a null photo leaves img as it was.
            PersonalAccount pa=PersonalAccount.getInstance();

            byte[] photo=pa.getImage();
        if(photo!=null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            img.setImageBitmap(bitmap);
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    // Use generated instance
                    applyPalette(palette);
                }
            });
        }
        }catch(RuntimeException e){e.printStackTrace();}
    }
    private void applyPalette(Palette palette) {
        // getMutedColor and getDarkMutedColor return their argument when the palette lacks that
        // swatch, so the theme colours are the fallback.
        int primaryDark = getResources().getColor(R.color.colorPrimaryDark);
        int primary = getResources().getColor(R.color.colorPrimary);
        col.setContentScrimColor(palette.getMutedColor(primary));
        col.setStatusBarScrimColor(palette.getDarkMutedColor(primaryDark));
        supportStartPostponedEnterTransition();
    }
}
