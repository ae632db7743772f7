/*
 * Shows a one-to-one chat with the user whose uid is in UserDetails.Touid, and sends text or a
 * picture to that user through Firebase Realtime Database. Each outgoing message is pushed twice,
 * under messages/<own uid>_<Touid> and messages/<Touid>_<own uid>, so each side has its own copy;
 * the list on screen is rebuilt from the first path by a value listener added in onCreate and
 * removed in onDestroy. Text passes through EncryptMessage, which leaves the key and nonce in
 * fields that the send handler then copies into the message. A camera or gallery result sets
 * filePath, and the next send press turns that picture into a Base64 thumbnail message.
 */
package life.myplus.life;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.goterl.lazysodium.utils.Key;
import com.goterl.lazysodium.utils.KeyPair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import life.myplus.life.models.Message;
import life.myplus.life.models.UserDetails;
import life.myplus.life.onlinechat.notifications.APIService;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.utils.AesImplementation;

public class FirebaseChatActivity extends AppCompatActivity {


    private FirebaseUser mFirebaseUser;
    private FirebaseAuth mFirebaseAuth;
    /**
     * Hex secret key loaded by EncryptMessage and copied into each text message right after
     * encryption.
     */
    private String secretKey ;
    private AesImplementation aesImplementation;
    /**
     * Pending picture; when it is non-null, the next send press sends it, and a successful image
     * send clears it.
     */
    public Uri filePath;
    /**
     * FileProvider content URI of the temp file the camera app writes the photo into.
     */
    private Uri PictureUri;
    private final static String TAG = "FirebaseChatActivity";
    EditText messageArea;
    ImageButton choosePicture;
    ImageView image , sendButton;
    Bitmap largeimagebitmap;
    /**
     * reference1 is the sender's copy (own uid first) and reference2 is the receiver's copy (Touid
     * first).
     */
    private DatabaseReference reference1, reference2, messagesReference;
    private DatabaseReference mDatabase;
    private ValueEventListener messagesListener;
    private static int PICK_IMAGE_REQUEST = 1;
    /**
     * Set true on each send press and set back to false once the single read of reference1
     * returns.
     */
    boolean notify = false;
    APIService apiService;
    /**
     * Nonce made by the latest EncryptMessage call and read by the send handler immediately after
     * it.
     */
    private byte[] generatedNonce;
    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell camera results
     * from gallery results.
     */
    private static final int GALLERY = 1, CAMERA = 0;
    private static String receiveruid;
    private StorageReference storageReference;
    ArrayList<Message> messageArrayList = new ArrayList<>();
    String bundle_uuid, bundle_Displayname;
    RecyclerView recyclerView;
    SimpleDateFormat sdf;
    private String publicKey ;
    ProgressDialog progressDialog;
    String toUsername;
    String toUserPhoto;
    Bundle bundle;
    String key;
    String pushkey;
    final PersonalAccount personalAccount = PersonalAccount.getInstance();
    /**
     * These three are computed once, when the activity is created, so every message sent from this
     * screen carries the same timestp, while the formatted time string is taken fresh on each
     * press.
     */
    Date date = Calendar.getInstance().getTime();
    Timestamp ts = new Timestamp(date.getTime());
    long timestp = ts.getTime();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newchatlayout);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Stacking from the end keeps the newest messages at the bottom, next to the input box.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Expects the launching intent to carry extras: toUsername, toUserPhoto, receiveruid and
        // the hex public key.
        bundle=getIntent().getExtras();
        toUsername= bundle.getString("toUsername");
        toUserPhoto= bundle.getString("toUserPhoto");
        receiveruid=bundle.getString("receiveruid");
        publicKey = bundle.getString(OnlineUserListFragment.INTENT_EXTRA_PUBLICKEY);
        UserDetails.displayName=personalAccount.getUsername();
        aesImplementation = new AesImplementation(FirebaseChatActivity.this);
        // Missing preferences come back as an empty string rather than null.
        bundle_uuid = FirebaseChatActivity.this.getSharedPreferences("PREF_UUID", Context.MODE_PRIVATE).getString("uuid", "");
        bundle_Displayname = FirebaseChatActivity.this.getSharedPreferences("DISPLAYNAME_PREF", Context.MODE_PRIVATE).getString("displayname", "");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(toUsername);
        mFirebaseAuth = FirebaseAuth.getInstance();
        // A signed-in user is required here, because getUid is called on it straight away.
        mFirebaseUser = mFirebaseAuth.getCurrentUser();
        mFirebaseUser.getUid();
        mFirebaseUser.getDisplayName();
        sendButton = findViewById(R.id.sendButton);
        messageArea = findViewById(R.id.messageArea);
        choosePicture = findViewById(R.id.choosePicture);
        // HH gives a 24-hour hour and a adds the marker, so two in the afternoon formats like
        // "Mon, Jan 6 AT 14:05 PM" in the default locale.
        sdf = new SimpleDateFormat("EEE, MMM d 'AT' HH:mm a");
        image = findViewById(R.id.image);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // With own uid A and Touid B, reference1 is messages/A_B and reference2 is messages/B_A.
        reference1 = FirebaseDatabase.getInstance().getReference().child("messages").child(mFirebaseUser.getUid() + "_" + UserDetails.Touid);
        reference2 = FirebaseDatabase.getInstance().getReference().child("messages").child(UserDetails.Touid + "_" + mFirebaseUser.getUid());
        // getIdToken(true) forces a token refresh; the success callback only logs.
        mFirebaseUser.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult result) {
                Log.d(TAG, "GetTokenResult received");
                Log.i(TAG, "onSuccess: senderuid: " + mFirebaseUser.getUid() + "_receiveruid :" + UserDetails.Touid);
            }
        });
        choosePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImage();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String time = sdf.format(new Date());
                notify = true;
                final String messageText = messageArea.getText().toString();

                // A pending picture is pushed before the text, so a press with both produces two
                // messages in that order.
                if (filePath != null) {
                    sendEncryptedImageToDatabase(filePath);

                }
                // Only the exact empty string is skipped; text made only of spaces is still
                // encrypted and sent.
                if (!messageText.equals("")) {
                    Log.i(TAG, "onClick: Name : " + UserDetails.displayName + "uid : " + mFirebaseUser.getUid() + "_Touid :" + UserDetails.Touid);
                    // EncryptMessage runs while the Message is built and sets generatedNonce and
                    // secretKey, which the next two lines read; reading them before this call
                    // would see the previous message's values or null.
                    Message message = new Message(UserDetails.displayName, EncryptMessage(messageText), mFirebaseUser.getUid(), null, time,timestp);
                    message.setNonce(Base64.encodeToString(generatedNonce, Base64.NO_PADDING));
                    message.setMessagekey(secretKey);
                    message.setPublicKey(publicKey);
                    // Each push() makes its own child key, so the two copies of one message sit
                    // under different ids.
                    reference1.push().setValue(message);
                    reference2.push().setValue(message);
                    pushkey=reference1.getKey();
                    messageArea.setText("");
                    reference1.child("user/").child(mFirebaseUser.getUid());
                    // This one-time read only resets notify.
                    reference1.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull  DataSnapshot snapshot) {
                            final boolean msg = notify;
                            notify = false;
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }
            }
        });
        // Same path as reference1, so the sender's own copy feeds the list; the listener fires
        // once with the current data and again on each change.
        messagesReference = FirebaseDatabase.getInstance().getReference().child("messages").child(mFirebaseUser.getUid()+"_" + UserDetails.Touid);
        messagesListener = messagesReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Clearing first makes each snapshot replace the list rather than append
                // duplicates of messages already shown.
                messageArrayList.clear();
                try {
                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        Message message = postSnapshot.getValue(Message.class);
                        // Keeps only messages whose user is one of the two parties; entries with
                        // no user are dropped.
                        if ((message.getUser() != null && message.getUser().equals(UserDetails.Touid)) || (message.getUser() != null && message.getUser().equals(mFirebaseUser.getUid()))) {
                            messageArrayList.add(message);
                        }
                        // creating adapter class
                        DisMessageAdapter adapter = new DisMessageAdapter(getApplicationContext(), messageArrayList, 1);
                        recyclerView.setAdapter(adapter);
                    }
                } catch (DatabaseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Uses the listener object returned at registration, so no callback reaches this destroyed
        // activity.
        messagesReference.removeEventListener(messagesListener);
        super.onDestroy();
    }

    private void chooseImage() {
        // Item index 0 opens the camera and index 1 the gallery, matching the order of the array
        // below.
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle("Select Image");
        String[] pictureDialogItems = {
                "CAMERA",
                "GALLERY"};
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Camerapicker();
                                break;
                            case 1:
                                Gallerypicker();
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }
    String imageFilePath;
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        // App-specific external Pictures folder; if it is null, createTempFile falls back to the
        // system temp directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */);

        imageFilePath = image.getAbsolutePath();
        return image;
    }
    private void Camerapicker() {
        Intent imgcapIntent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Checking whether the capture intent is supported by the device or not
        if (imgcapIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // On an IOException photoFile stays null, so the camera is not launched.
                ex.getMessage();
            }
            // If intent is supported, we are continuing the action by using the photo file we created.
            if(photoFile!= null){

                // FileProvider resolves the authority "<package>.provider" and throws
                // IllegalArgumentException if no provider with that authority is registered.
                PictureUri= FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", photoFile);

                // With EXTRA_OUTPUT set, the camera app writes the full-size photo into that file
                // instead of returning a thumbnail in the result intent.
                imgcapIntent.putExtra(MediaStore.EXTRA_OUTPUT, PictureUri);
                startActivityForResult(imgcapIntent, CAMERA);
            }
        }

    }



    // Gallery picker method
    private void Gallerypicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, GALLERY); // access the image which is selected
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera
        if (requestCode == CAMERA) {
            Log.d(TAG, "onActivityResult: requestCode="+requestCode+", resultCode="+resultCode);
            Log.d("FirstFilepathfive ", "" + imageFilePath);
            // The preview and the pending filePath both come from PictureUri, set before the
            // camera was launched.
            image.setImageURI(PictureUri);
            filePath=PictureUri;
        }


        // Gallery
        if (requestCode == GALLERY && resultCode == RESULT_OK){
                if (data != null) {

                    filePath = data.getData();
                    Log.d(TAG, "UriGallery : " + filePath.toString());
                    try {
                         // Loads the full-size bitmap only for the preview; on an IOException
                         // filePath stays set even though the preview does not change.
                         largeimagebitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                        image.setImageBitmap(largeimagebitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }


    }

    /**
     * The picture does not pass through EncryptMessage: it is stored as Base64 text in the image
     * field, with null message text and no nonce or keys.
     */
    private void sendEncryptedImageToDatabase(Uri filePath) {
        try {
        String messageImage;
        String time = sdf.format(new Date());
        Bitmap selectedImageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
        // Scales and centre-crops to 512x384; a 4000x3000 photo scales straight down, while a
        // 3000x4000 one is scaled and then cropped top and bottom.
        Bitmap imageThumbNail = ThumbnailUtils.extractThumbnail(selectedImageBitmap, 512, 384);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        imageThumbNail.compress(Bitmap.CompressFormat.WEBP, 100, baos);
        byte[] fileInBytes = baos.toByteArray();
        // Base64.DEFAULT inserts a line break every 76 characters.
        messageImage = Base64.encodeToString(fileInBytes, Base64.DEFAULT);
        // Every occurrence of the encoded_Key resource string is swapped for the decoded_key
        // resource string before storing.
        messageImage = messageImage.replace(getResources().getString(R.string.encoded_Key), getResources().getString(R.string.decoded_key));
        Message message = new Message(UserDetails.displayName, null, mFirebaseUser.getUid(), messageImage, time,timestp);
        reference1.push().setValue(message);
        reference2.push().setValue(message);
        messageArea.setText("");
            // filePath and the preview are cleared only after both pushes are issued; if an
            // exception occurs they stay set, so the next press tries the same picture again.
            this.filePath=null;
            image.setImageBitmap(null);
    } catch (IOException e) {
        e.printStackTrace();
    } catch (NullPointerException e){
        e.printStackTrace();
    }
    }

    /**
     * Parses the stored secret key and the intent's public key from hex into a KeyPair, makes a
     * fresh nonce on every call, and returns the ciphertext produced by aesImplementation with
     * that nonce and pair.
     */
    private String EncryptMessage(String messageText) {
        secretKey=aesImplementation.retrieveSecretKey();
        Key senderSecretKeyHex = Key.fromHexString(secretKey);
        Key senderPublicKeyHex = Key.fromHexString(publicKey);
        generatedNonce = aesImplementation.generateNonce();
        KeyPair senderKeyPair = new KeyPair(senderPublicKeyHex, senderSecretKeyHex);
        Log.d(TAG, "EncryptMessage private key retrieved");
        Log.d(TAG, "EncryptMessage public : "+publicKey);
        return aesImplementation.enCryptMessage(messageText, generatedNonce, senderKeyPair);
    }


}
