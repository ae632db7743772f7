/*
 * Lets the signed-in user submit a paid advert: the form collects amount, duration, link,
 * description, ads type, category and one image or audio file, and a submission checks the user's
 * wallet balance before anything is written. The picked file arrives through addAdvertImg and
 * onActivityResult, which set selectedMediaUri, file_type and, for images, imageBytes;
 * sendDetailsToDatabase reads these fields later. A submission uploads the file to Firebase
 * Storage and writes an Advert record with status pending review. It then debits the user's wallet
 * and credits a fixed admin wallet through WalletBalance.add before opening WalletActivity. One
 * ProgressDialog is reused for every progress message.
 */
package life.myplus.life.advert;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import life.myplus.life.R;
import life.myplus.life.models.CreateWalletModel;
import life.myplus.life.utils.Image;
import life.myplus.life.utils.Sharedprefmanager;
import life.myplus.life.wallet.WalletActivity;
import life.myplus.life.wallet.WalletBalance;

public class BuyAdsCoinActivity extends AppCompatActivity {

    /**
     * Key of the wallet node that updateAdminWalletBalance credits.
     */
    private static final String ADMIN_WALLET_ID = "-MpkToEDKSSOnCoayX_d";

    Button submitBtn;
    EditText amount_tv;
    EditText duration_tv;
    EditText descript_tv;
    EditText link_tv;
    /**
     * Request code that links the document picker launched by addAdvertImg to its result in
     * onActivityResult.
     */
    public static final int SELECT_GALLERY_FILE = 101;
    TextView fileDescription;
    /**
     * Set to Image or Audio by onActivityResult from the picked file's MIME type, and written as
     * the advert's fileType.
     */
    String file_type;
    FirebaseUser mFirebaseUser;
    DatabaseReference advertRef;
    /**
     * Points at the user's wallet during a submission, and updateAdminWalletBalance reassigns it
     * to the admin wallet.
     */
    DatabaseReference walletRef;
    FirebaseStorage storage;
    String mediaPath;
    Spinner adsType;
    Spinner category;
    String adsChoice;
    String categoryChoice;
    /**
     * Compressed bytes of the picked image, which are Base64-encoded into contentLink for Stream
     * adverts.
     */
    byte[] imageBytes;
    ImageView advertImage;
    /**
     * Stays null unless a Stream advert is sent; while it is null, contentLink falls back to the
     * download URL.
     */
    String encodedImage = null;
    Sharedprefmanager sharedprefmanager = new Sharedprefmanager();
    public static final String TAG = BuyAdsCoinActivity.class.getSimpleName();
    /**
     * Null until a file is picked, and reset to null if reading the pick fails; the submit check
     * will not proceed while it is null.
     */
    Uri selectedMediaUri;
    private ProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_ads);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("+LiFe Ads");

        adsType = findViewById(R.id.ads_type_spinner);
        category = findViewById(R.id.category);
        amount_tv = findViewById(R.id.amount);
        duration_tv = findViewById(R.id.duration);
        link_tv = findViewById(R.id.link);
        advertImage = findViewById(R.id.advertImag);
        fileDescription = findViewById(R.id.file_description);
        descript_tv = findViewById(R.id.description);
        submitBtn = findViewById(R.id.proceed);
        dialog = new ProgressDialog(this);

        advertRef = FirebaseDatabase.getInstance().getReference("Advert");
        storage = FirebaseStorage.getInstance();
        // Read once here; later uploads use this user's uid for the storage path and for senderId.
        mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Both spinners only copy their selected text into adsChoice and categoryChoice, which the
        // submit handler reads.
        adsType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adsChoice = parent.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                categoryChoice = parent.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The checks run in a fixed order and stop at the first failure, marking only that field;
        // the link must pass URLUtil.isValidUrl, so text without a scheme such as http is
        // rejected.
        submitBtn.setOnClickListener(v -> {
            String amountText = amount_tv.getText().toString();
            String durationText = duration_tv.getText().toString();
            String linkText = link_tv.getText().toString();
            String descriptionText = descript_tv.getText().toString();

            if (amountText.isEmpty()) {
                amount_tv.setError("required field");
                amount_tv.setFocusable(true);
                return;
            } else if (durationText.isEmpty()) {
                duration_tv.setError("required field");
                duration_tv.setFocusable(true);
                return;
            } else if (!URLUtil.isValidUrl(linkText)) {
                link_tv.setError("url start with http");
                link_tv.setFocusable(true);
                return;
            } else if (descriptionText.isEmpty()) {
                descript_tv.setError("required field");
                descript_tv.setFocusable(true);
                return;
            } else if (categoryChoice.equalsIgnoreCase("Choose Category")) {
                Toast.makeText(getApplicationContext(), "choose a category", Toast.LENGTH_SHORT).show();
                return;
            } else if (selectedMediaUri == null) {
                fileDescription.setError("choose a file");
                fileDescription.setFocusable(true);
                return;
            } else {
                sendDetailsToDatabase(amountText,
                        durationText,
                        linkText, descriptionText, adsChoice, categoryChoice);
            }

        });


    }

    private void sendDetailsToDatabase(String amountStr, String durationStr, String advertLink, String advertDscription,
                                       String mAdsType, String category) {

        showDialog("please wait...");
        // The user's wallet key comes from Sharedprefmanager and picks which Wallet child is read
        // and debited.
        String immediateWallet = sharedprefmanager.getWalletId(getApplicationContext());
        Date date = new Date();
        // The formatted local date-time is used twice: as the storage file name under the user's
        // uid, and as the advert's time field.
        String timestamp = DateFormat.getDateTimeInstance().format(date);

        String adsTypeChoice = mAdsType;
        // The ads type text is split on hyphens, and its second part decides later whether the
        // image is embedded as Base64.
        String[] mySplit = adsTypeChoice.split("-");
        Log.d(TAG, "onAdsChoice: " + mySplit[1]);


        walletRef = FirebaseDatabase.getInstance().getReference().child("Wallet").child(immediateWallet);

        // A single read of the wallet; nothing further happens if the wallet node does not exist.
        walletRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                //get reference to the current logged in users wallet

                if (snapshot.exists()) {
                    showDialog("debiting wallet...");
                    // The balance is compared with the typed amount parsed as an int. For example,
                    // a balance of 500 against an amount of 600 stops here with insufficient
                    // Balance, while 500 against 500 goes on.
                    int balanceValue = snapshot.getValue(CreateWalletModel.class).getBalance();

                    if (balanceValue < Integer.parseInt(amountStr)) {
                        dismissDialog();
                        Toast.makeText(BuyAdsCoinActivity.this, "insufficient Balance", Toast.LENGTH_SHORT).show();
                    } else {
                        showDialog("sending advert...");
                        // push() creates a new unique key locally; that key names the advert
                        // record and is also stored inside it as nodeKey.
                        String advertKey = advertRef.push().getKey();
                        //put into firebase cloud
                        StorageReference fileRef = storage.getReference("AdvertFiles").child(mFirebaseUser.getUid()).child(timestamp);

                        // The upload always runs, even for Stream adverts whose contentLink will
                        // hold Base64 rather than the URL; the download URL is fetched and the
                        // record built only after the upload succeeds.
                        fileRef.putFile(selectedMediaUri)
                                .addOnSuccessListener(taskSnapshot -> {
                                    fileRef.getDownloadUrl().addOnSuccessListener(uri -> {
                                        //get uri and set it to field of created object

                                        if (mySplit[1].equalsIgnoreCase("Stream")) {
                                            Log.d(TAG, "sendDetailsEncodeImageCalled: ");
                                            // When there are no image bytes, for example for an
                                            // audio file, the empty string is used; it is
                                            // non-null, so it still replaces the download URL in
                                            // contentLink.
                                            encodedImage = imageBytes != null ? Base64.encodeToString(imageBytes, Base64.DEFAULT) : "";
                                        }
                                        // New adverts start with zero clicks and views, status
                                        // pending review and a placeholder remark.
                                        Map advertMap = new HashMap<String, Object>();

                                        advertMap.put("advertDescription", advertDscription);
                                        advertMap.put("advertLink", advertLink);
                                        advertMap.put("amount", Integer.parseInt(amountStr));
                                        advertMap.put("duration", durationStr);
                                        advertMap.put("time", timestamp);
                                        advertMap.put("category", category);
                                        advertMap.put("status", "pending review");
                                        advertMap.put("remark", "yet to be completed");
                                        advertMap.put("nodeKey", advertKey);
                                        advertMap.put("adsType", mAdsType);
                                        advertMap.put("totalClick", 0);
                                        advertMap.put("totalViewed", 0);
                                        // The public key comes from the SaveKey preferences and
                                        // defaults to an empty string when none was saved.
                                        advertMap.put("publicKey", getSharedPreferences("SaveKey", MODE_PRIVATE).getString("PUBLICKEY", ""));
                                        advertMap.put("fileType", file_type);
                                        advertMap.put("contentLink", encodedImage != null ? encodedImage : String.valueOf(uri));
                                        advertMap.put("senderId", mFirebaseUser.getUid());

                                        //send to admin to approve and publish advert
                                        advertRef.child(advertKey).setValue(advertMap).addOnCompleteListener(task -> {
                                            // Wallets change only after the advert record is
                                            // written successfully: the user's wallet gets the
                                            // negated amount and then the admin wallet gets the
                                            // positive amount, so an amount of 250 moves as -250
                                            // and +250.
                                            if (task.isSuccessful()) {
                                                //debit the wallet
                                                WalletBalance.add(walletRef, -Integer.parseInt(amountStr));
                                                //credit admin wallet
                                                updateAdminWalletBalance(Integer.parseInt(amountStr));
                                            }
                                        });

                                    });

                                }).addOnFailureListener(e -> Toast.makeText(BuyAdsCoinActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show());
                    }


                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    public void updateAdminWalletBalance(int amount) {

        // This reassigns the shared walletRef field, so after this call it refers to the admin
        // wallet instead of the submitting user's wallet.
        walletRef = FirebaseDatabase.getInstance().getReference().child("Wallet").child(ADMIN_WALLET_ID);

        walletRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                //get reference to the admin wallet
                if (snapshot.exists()) {
                    // The dialog is dismissed and WalletActivity is opened only when the admin
                    // wallet node exists; the success toast waits for the result of
                    // WalletBalance.add, but the activity starts without waiting.
                    dismissDialog();
                    WalletBalance.add(walletRef, amount).addOnSuccessListener(balance -> Toast.makeText(BuyAdsCoinActivity.this, "advert submitted", Toast.LENGTH_SHORT).show());
                    startActivity(new Intent(getApplicationContext(), WalletActivity.class));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    private void showDialog(String dialogMessage) {
        // Each call reuses the one dialog and replaces its message, so successive calls show as
        // stages of a single progress display; the user can dismiss it by tapping outside.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setMessage(dialogMessage);
        dialog.show();
    }


    public void addAdvertImg(View view) {
        Intent intent;
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        String[] mimeTypes = {"image/*", "audio/*"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent, SELECT_GALLERY_FILE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // A cancelled pick or missing data shows the toast below and leaves the previous
            // selection in place.
            if (requestCode == SELECT_GALLERY_FILE && resultCode == RESULT_OK && data != null) {
                selectedMediaUri = data.getData();
                // The first query reads the MIME type to choose between the image and audio
                // branches; the DATA value it also reads is discarded.
                String[] contentType = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE};
                Cursor cursor = getContentResolver().query(selectedMediaUri, contentType, null, null, null);

                //Get mime type to know if audio or image
                cursor.moveToFirst();
                int dataColumn = cursor.getColumnIndex(contentType[0]);
                int typeColumn = cursor.getColumnIndex(contentType[1]);
                cursor.getString(dataColumn);
                String mimeType = cursor.getString(typeColumn);
                cursor.close();

                // A MIME type that is neither image nor audio sets no file_type and no preview,
                // but selectedMediaUri stays set.
                if (mimeType.startsWith("image")) {
                    String[] mFileColumns = {MediaStore.Images.Media.DATA};
                    file_type = "Image";
                    Cursor mCursor = getContentResolver().query(selectedMediaUri, mFileColumns, null, null, null);
                    mCursor.moveToFirst();
                    int mColumnIndex = mCursor.getColumnIndex(mFileColumns[0]);
                    mediaPath = mCursor.getString(mColumnIndex);
                    fileDescription.setText(mediaPath);
                    mCursor.close();
                    Image image = new Image(getApplicationContext(), data.getData());
                    // The image is decoded toward a 300 by 300 target and converted with the
                    // argument 30; the resulting bytes are what a Stream advert embeds as Base64.
                    Bitmap bitmap = image.decodeSampledBitmapFromUrl(300, 300);
                    imageBytes = Image.bitmapToByteArray(bitmap, 30);
                    // 204800 bytes is 200 times 1024, the 200KB limit named in the toast; a larger
                    // image gets no preview.
                    if (imageBytes.length > 204800) {
                        Toast.makeText(this, "Image too large. Must not exceed 200KB", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    setImageViewWithByteArray(advertImage, imageBytes);

                } else if (mimeType.startsWith("audio")) {
                    file_type = "Audio";
                    String[] mAudioColumns = {MediaStore.Audio.Media.DATA};

                    Cursor mCursor = getContentResolver().query(selectedMediaUri, mAudioColumns, null, null, null);
                    mCursor.moveToFirst();
                    int mColumnIndex = mCursor.getColumnIndex(mAudioColumns[0]);
                    mediaPath = mCursor.getString(mColumnIndex);
                    fileDescription.setText(mediaPath);
                    Log.d(TAG, "onActivityResultPath: " + mediaPath);
                    advertImage.setImageDrawable(getDrawable(R.drawable.ic_audiotrack_black_24dp));//set default image ,sound file don't have image
                    mCursor.close();

                }

            } else {
                Toast.makeText(this, "You haven't picked Image/Audio", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            selectedMediaUri = null;
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }

    }

    public static void setImageViewWithByteArray(ImageView imageView, byte[] imageBytes) {
        // Decodes the bytes into a bitmap for the preview and logs every byte of the array.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        imageView.setImageBitmap(bitmap);
        Log.d(TAG, "setImageViewWithByteArray: " + Arrays.toString(imageBytes));
    }

}
