/*
 * Shows a full-size image that arrives as Base64 text in an intent extra. Before decoding, every
 * occurrence of one resource string in that text is replaced by another. The toolbar's up arrow
 * returns to the previous screen.
 */
package life.myplus.life;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;

public class LargeImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_image);
        final ImageView imageView = findViewById(R.id.largeImage);
        // Both strings come from resources and are handed to decodeEncryptedFile, which
        // substitutes the first with the second throughout the text before Base64 decoding.
        String DecodedKey = this.getResources().getString(R.string.decoded_key);
        String EncodedKey = this.getResources().getString(R.string.encoded_Key);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        try {
            String imageUri = getIntent().getStringExtra("life.myplus.life.onlinechat.LARGE_IMAGE");
            try {
                imageView.setImageBitmap(decodeEncryptedFile(imageUri, DecodedKey, EncodedKey));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private static Bitmap decodeEncryptedFile(String base64, String DecodedKey, String EncodedKey) throws IOException {
        byte[] decodeVal = Base64.decode(base64.replace(DecodedKey, EncodedKey), Base64.DEFAULT);
        // decodeByteArray returns null for bytes that are not an image, and setImageBitmap(null)
        // then shows nothing.
        return BitmapFactory.decodeByteArray(decodeVal, 0, decodeVal.length);
    }
}
