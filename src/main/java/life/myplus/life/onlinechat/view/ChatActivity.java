/*
 * Runs a one-to-one chat with a peer whose id, name, photo and public key come from the launching
 * intent. A view model supplies the first page of messages, and pull-to-refresh pages older ones
 * into the same list. Text and picked images go through EncryptMessageTask, which encrypts with
 * the stored secret key and the peer's public key. It then writes the message to a Firestore
 * "messages" collection under a pair id of both user ids in sorted order, updates RecentChats and
 * may send a push. Holding the mic button records a voice note that AudioAsync uploads to Firebase
 * Storage before it writes a message. A snapshot listener marks incoming messages as seen, while
 * onResume and onPause write an online or offline status.
 */
package life.myplus.life.onlinechat.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.goterl.lazysodium.utils.Key;
import com.goterl.lazysodium.utils.KeyPair;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import life.myplus.life.Main22Activity;
import life.myplus.life.R;
import life.myplus.life.onlinechat.adapter.MessageAdapter;
import life.myplus.life.onlinechat.model.ChatModel;
import life.myplus.life.onlinechat.model.RecentMessageModel;
import life.myplus.life.onlinechat.notifications.APIService;
import life.myplus.life.onlinechat.notifications.Client;
import life.myplus.life.onlinechat.notifications.Data;
import life.myplus.life.onlinechat.notifications.MyResponse;
import life.myplus.life.onlinechat.notifications.Sender;
import life.myplus.life.onlinechat.notifications.Token;
import life.myplus.life.onlinechat.repository.MessageRepository;
import life.myplus.life.onlinechat.viewmodel.MessageViewModel;
import life.myplus.life.utils.AesImplementation;
import life.myplus.life.utils.Image;
import life.myplus.life.utils.MyCurrentTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatActivity extends AppCompatActivity {

    /**
     * Request code sent with requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_ALL = 0;
    public static final String TAG =  ChatActivity.class.getSimpleName();
    /**
     * Request code for the gallery picker; onActivityResult acts only when this value comes back.
     */
    public static final int PICK_IMAGE_REQUEST = 100;
    TextView username;
    CircleImageView profile_image;
    ImageButton btn_send;
    EditText text_send;
    Intent intent;
    ImageButton addImageBtn;
    FirebaseUser fuser;
    DatabaseReference reference;
    APIService apiService;
    /**
     * Set true by the text send button and by stopRecording; the send tasks push a notification
     * only while it is true, then clear it.
     */
    boolean notify = false;
    ValueEventListener seenListener;
    ListenerRegistration seenRegistration;
    /**
     * imageThumbnails holds the 512x384 crop made in onActivityResult, and it is that crop, not
     * imageBitmap, that the send button hands to EncryptMessageTask.
     */
    Bitmap imageBitmap,imageThumbnails = null;
    RecyclerView recyclerView;
    AesImplementation aesImplementation;
    /**
     * Shared by every EncryptMessageTask; each onPostExecute overwrites it with that task's
     * ciphertext before building the message.
     */
    private String enCryptedMessage;
    TextView textView;
    String filePath;
    String audioFile;
    /**
     * second starts at -1 because each timer tick increments before it formats, so the first tick
     * shows 00:00:00; stopRecording puts all three counters back to these values.
     */
    int second = -1;
    int minute = 0;
    int hour = 0;
    /**
     * Last text shown by the recording timer; AudioAsync stores it as the voice duration, or
     * "00:00" while it is still null.
     */
    String durationTime;
    CountDownTimer countDownTimer;
    MediaRecorder mediaRecorder;
    /**
     * Non-null only between a successful gallery pick and the next tap of the send button, which
     * uses it to choose between the image and text paths.
     */
    private Uri imageUri;
    private String imageUrl;
    String displayName,userid,msg,myPhotoUrl;
    private SwipeRefreshLayout refreshMessageLayout;
    MessageAdapter messageAdapter;
    /**
     * The peer's public key as hex, read from the intent; EncryptMessageTask turns it into a Key
     * for every message.
     */
    String publicKey;
    /**
     * Refilled by every EncryptMessageTask from aesImplementation before it is used to build the
     * key pair.
     */
    String secretKey;
    FirebaseFirestore firestoredb;
    /**
     * currentPage counts pulls to refresh; itemPos is the insert index at the head of mchat for
     * the page being loaded and is reset to 0 before each pull.
     */
    int currentPage = 1;
    int itemPos = 0;
    List<ChatModel> mchat;
    RelativeLayout messageLayout;
    LinearLayoutManager linearLayoutManager;
    /**
     * Paging cursors holding message timestamps, copied from MessageRepository after each observed
     * load and moved by loadMoreChats.
     */
    String mLastKey;
    String mPrevKey;
    ImageButton send_text_btn;

    /**
     * Optional "title" extra; when present it is placed in the text box ready to send.
     */
    String mDiscoverReply = null;

    MessageViewModel messageViewModel;

    private SimpleDateFormat sdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every view and field is set up inside this try, so an inflate failure or a null is
        // printed instead of thrown, and the seen thread and refresh listener below still run.
        try {
            setContentView(R.layout.activity_message);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // CLEAR_TOP closes the activities above an existing Main22Activity in the task rather
            // than stacking a new copy on top of this chat.
            toolbar.setNavigationOnClickListener(v -> startActivity(new Intent(ChatActivity.this, Main22Activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

            // Retrofit-style client rooted at the Firebase Cloud Messaging endpoint;
            // sendNotification posts through the APIService it creates.
            apiService = Client.getClient("https://fcm.googleapis.com/").create(APIService.class);

            recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            // Filling from the bottom keeps the newest messages in view, as a chat expects.
            linearLayoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(linearLayoutManager);

            profile_image = findViewById(R.id.profile_image);
            refreshMessageLayout = findViewById(R.id.swipe_message_refresh);
            username = findViewById(R.id.username);
            btn_send = findViewById(R.id.btn_send);
            send_text_btn = findViewById(R.id.send_txt);
            text_send = findViewById(R.id.text_send);
            addImageBtn = findViewById(R.id.add_image);
            messageLayout = findViewById(R.id.bottom);
            firestoredb = FirebaseFirestore.getInstance();

            intent = getIntent();
            userid = intent.getStringExtra("onlinechat.adapter.userid");
            displayName = intent.getStringExtra("onlinechat.adapter.username");

            publicKey = intent.getStringExtra("onlinechat.adapter.publicKey");
            imageUrl = intent.getStringExtra("onlinechat.adapter.image");
            mDiscoverReply = intent.getStringExtra("title");

            fuser = FirebaseAuth.getInstance().getCurrentUser();

            aesImplementation = new AesImplementation(this);
            messageAdapter = new MessageAdapter();
            recyclerView.setAdapter(messageAdapter);
            // The string "default" stands in for a missing profile photo and is sent as senderImg
            // in the RecentChats entry.
            myPhotoUrl = fuser.getPhotoUrl() != null ? fuser.getPhotoUrl().toString() : "default";
            // With no peer public key the bottom input bar is hidden, so no text, image or voice
            // note can be sent.
            if (publicKey == null){
                messageLayout.setVisibility(View.GONE);
            }
            //    IMAGE BUTTON GALLERY
            addImageBtn.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent,PICK_IMAGE_REQUEST);
            });

            // The prefilled reply swaps the mic button for the send-text button, because the mic
            // button records audio instead of sending text.
            if (mDiscoverReply != null){
                text_send.setText(mDiscoverReply);
                Log.d(TAG, "onCreateChat: "+ mDiscoverReply);
                btn_send.setVisibility(View.GONE);
                send_text_btn.setVisibility(View.VISIBLE);
            }

            text_send.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // Any change to the box, clearing included, brings up the send-text button and
                // hides the mic button.
                @Override
                public void afterTextChanged(Editable s) {
                        btn_send.setVisibility(View.GONE);
                        send_text_btn.setVisibility(View.VISIBLE);

                }
            });

            // The handler is created on the main thread, so the runnable runs there too; when
            // permissions are missing, checkPermission asks for them and
            // onRequestPermissionsResult starts the recording instead.
            Handler handler = new Handler();
            Runnable longPressRunnable = () -> {
                if (checkPermission()) {
                    try {
                        // Waits 500 ms more on top of the 100 ms post delay before the recorder
                        // starts.
                        Thread.sleep(500);
                        Toast.makeText(this, "onLong", Toast.LENGTH_SHORT).show();
                        setAudioRecorder();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };

            //    UPLOAD CHATS TO DB
            send_text_btn.setOnClickListener(v -> {
                notify = true;
                msg = text_send.getText().toString();
                if (imageUri != null && msg.equals("")){
                    text_send.setText("");
                    imageUri = null;
                    addImageBtn.setBackgroundResource(R.drawable.ic_attach_file_img);
                    new EncryptMessageTask(fuser.getUid(),userid,imageThumbnails).execute("photo");
                }if (imageUri != null && !msg.equals("")){
                    text_send.setText("");
                    imageUri = null;
                    addImageBtn.setBackgroundResource(R.drawable.ic_attach_file_img);
                    new EncryptMessageTask(fuser.getUid(),userid,imageThumbnails).execute(msg);
                } else if (!msg.equals("") && imageUri == null ){
                    text_send.setText("");
                    new EncryptMessageTask(fuser.getUid(),userid,null).execute(msg);
                }
                // Cleared on every path, so a later tap cannot resend the same pick.
                imageUri = null;
                Toast.makeText(this, " send ", Toast.LENGTH_SHORT).show();
                send_text_btn.setVisibility(View.GONE);
                btn_send.setVisibility(View.VISIBLE);

            });

            // Press schedules recording 100 ms later; release cancels anything pending and stops.
            // Returning false leaves the event to the view's other handling.
            btn_send.setOnTouchListener((v, event) -> {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(longPressRunnable, 100);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap shorter than the delay starts no recording.
                        handler.removeCallbacks(longPressRunnable);
                        Toast.makeText(this, "onRel", Toast.LENGTH_SHORT).show();
                        // Called on every release, even after a short tap; stopRecording itself
                        // handles the case where no timer was started.
                        stopRecording();
                        break;
                }
                return false;
            });

            Log.d(TAG, "onCreate: "+ displayName);
            username.setText(displayName);
            Picasso.get().load(imageUrl).into(profile_image);

            messageViewModel = new ViewModelProvider(this).get(MessageViewModel.class);
            // Observes page 1 from the view model; each emission replaces mchat, rebinds the
            // adapter, scrolls to the newest item and copies the paging cursors that loadMoreChats
            // reads.
            messageViewModel.getChats(fuser.getUid(),userid,imageUrl,1,itemPos).observe(this, chats -> {
                mchat = chats;
                messageAdapter.setMessageAdapter(this,mchat,imageUrl);
                recyclerView.scrollToPosition(mchat.size()-1);
                refreshMessageLayout.setRefreshing(false);
                messageAdapter.notifyDataSetChanged();
                mLastKey = MessageRepository.lastKey;
                mPrevKey = MessageRepository.prevKey;
            });

        } catch (InflateException | NullPointerException e) {
            e.printStackTrace();
        }

        // Registers the seen-marking listener; the registration is kept in seenRegistration so
        // onDestroy can remove it.
        new Thread(new SeenMessageRunnable(userid)).start();

        // Each pull loads an older page; resetting itemPos makes that page insert from position 0
        // so it stays in ascending order above the current messages.
        refreshMessageLayout.setOnRefreshListener(() -> {
            currentPage++;
            itemPos = 0;
            loadMoreChats();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that returns data is used; a cancelled pick leaves any earlier
        // selection as it was.
        if( requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                && data != null ){
            imageUri = data.getData();
            try {
                imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),imageUri);
                // extractThumbnail scales and crops to exactly 512x384; this crop is both the
                // preview on the attach button and the bitmap that is sent.
                imageThumbnails = ThumbnailUtils.extractThumbnail(
                        imageBitmap, 512, 384);
                addImageBtn.setImageBitmap(imageThumbnails);
                // Shows the send-text button so an image can be sent with an empty box.
                btn_send.setVisibility(View.GONE);
                send_text_btn.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

//   SEND NOTIFICATION FUNC
    private void sendNotification(String receiver,String username,String message){
        Log.d(TAG, "sendNotificationFunc : "+username);
        // Looks the receiver's device token up under "Tokens", keyed by user id; ordering by key
        // with equalTo yields zero or one child, so at most one push is sent and none when no
        // token is stored.
        DatabaseReference tokens = FirebaseDatabase.getInstance().getReference("Tokens");
        Query query = tokens.orderByKey().equalTo(receiver);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot dataSnapshot: snapshot.getChildren()){
                    Token token = dataSnapshot.getValue(Token.class);
                    // The payload carries the sender id, a "name : message" body and the title
                    // "New Message", with imageUrl, userid and publicKey taken from this
                    // activity's peer fields.
                    Data data = new Data(fuser.getUid(),imageUrl,username+" : "+message,"New Message",
                            userid,publicKey, "none","SINGLE");

                    Sender sender = new Sender(data,token.getToken());
                    apiService.sendNotification(sender)
                            .enqueue(new Callback<MyResponse>() {
                                @Override
                                public void onResponse(@NonNull Call<MyResponse> call, @NonNull Response<MyResponse> response) {
                                    // Only an HTTP 200 reply has its body read.
                                    if (response.code() == HttpURLConnection.HTTP_OK){
                                        int success = response.body().success;
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull Call<MyResponse> call, @NonNull Throwable t) {

                                }
                            });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void loadMoreChats(){
        Log.d(TAG, "loadMoreChats: ");

        FirebaseFirestore messageDB = FirebaseFirestore.getInstance();
        CollectionReference ref;
        // Pair id rule shared with every writer here: the lexicographically smaller uid goes
        // first, so users "abc" and "xyz" both reach document "abcxyz".
        if (fuser.getUid().compareTo(userid) < 0){
            String pairId = fuser.getUid() + userid;
            ref = messageDB.collection("Chats").document(pairId).collection("messages");
        }else {
            String pairId = userid + fuser.getUid() ;
            ref = messageDB.collection("Chats").document(pairId).collection("messages");
        }

        // One read per pull: the page is added once, not again when its messages change later.
        ref.orderBy("timestamp").endAt(mLastKey).limitToLast(10).
                get().addOnSuccessListener(queryDocumentSnapshots -> {
                    // Each loaded document is put at itemPos, which then grows, unless its
                    // timestamp equals mPrevKey; on that match mPrevKey takes the current mLastKey
                    // instead of inserting.
                    if (queryDocumentSnapshots != null) {
                        for (DocumentSnapshot documentSnapshot: queryDocumentSnapshots) {
                            ChatModel messageModel = documentSnapshot.toObject(ChatModel.class);
                            String messageKey = messageModel.getTimestamp();
                            Log.d(TAG, "onEventMessageKey: "+ messageKey);
                            Log.d(TAG, "onEventprevKey: "+ mPrevKey);
                            if (!mPrevKey.equals(messageKey)){
                                mchat.add(itemPos++,messageModel);
                            }else {
                                mPrevKey = mLastKey;
                            }

                            // After the first insert of a page, mLastKey moves to that message's
                            // timestamp, the oldest one on the page, which the next pull's endAt
                            // uses.
                            if (itemPos == 1){
                                mLastKey = messageKey;
                            }

                            messageAdapter.notifyDataSetChanged();
                            refreshMessageLayout.setRefreshing(false);
                            // A full page occupies positions 0 to 9, so scrolling to 10 puts the
                            // message that was on top before the pull back at the top of the view.
                            linearLayoutManager.scrollToPositionWithOffset(10, 0);
                        }
                    }
                });
    }

    /**
     * Only sets up a snapshot listener; Firestore delivers the callbacks on the main thread by
     * default, not on the thread that ran this.
     */
    class SeenMessageRunnable implements Runnable{

        private String userid;

        SeenMessageRunnable(String userid) {
            this.userid =userid;
        }

        @Override
        public void run() {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            CollectionReference db_Ref;
            if (fuser.getUid().compareTo(this.userid) < 0){
                String pairId = fuser.getUid() + this.userid;
                db_Ref = db.collection("Chats").document(pairId).collection("messages");
            }else {
                String pairId = this.userid + fuser.getUid() ;
                db_Ref = db.collection("Chats").document(pairId).collection("messages");
            }
            // Each snapshot holds the whole conversation, so every message from this peer to the
            // current user is set to isseen true each time, even ones already seen.
            seenRegistration = db_Ref.addSnapshotListener((queryDocumentSnapshots, e) -> {
                if (queryDocumentSnapshots != null){
                    for (DocumentSnapshot snapshot : queryDocumentSnapshots) {
                        ChatModel chatModel = snapshot.toObject(ChatModel.class);
                        if (chatModel.getReceiver().equals(fuser.getUid())
                                && chatModel.getSender().equals(this.userid)){
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("isseen", true);
                            snapshot.getReference().update(hashMap);
                        }
                    }
                }
            });
        }
    }

    /**
     * Uploads a recorded voice note and then writes it as a "voice" message; all the real work
     * runs in Task listeners chained from doInBackground.
     */
    class AudioAsync extends AsyncTask<String,Void,String>{

        private String sender;

        private String receiver;

        private String voiceNote;

        private StorageReference storageReference;

        AudioAsync(String nsender,String nreceiver){
            this.sender= nsender;
            this.receiver=nreceiver;
        }

        /**
         * The storage name comes from the time to the second, e.g.
         * voiceNote/recordedFiles/REC20240101120000.wav style, so two uploads in the same second
         * share one object name.
         */
        @Override
        protected void onPreExecute() {
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String strDate = dateFormat.format(date);

            storageReference = FirebaseStorage.getInstance().getReference().child("voiceNote").child("recordedFiles").child(("REC").concat(strDate).concat(".wav"));
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.d(TAG, "doInBackgroundPath: " + strings[0]);

            // A null path, meaning no recording file, uploads nothing and writes no message.
            if(strings[0] != null) {
                Uri audioUri = Uri.fromFile(new File(strings[0]));
                // putFile and getDownloadUrl finish later in listeners, so this method returns
                // before voiceNote is set.
                storageReference.putFile(audioUri)
                        .addOnSuccessListener(taskSnapshot -> storageReference.getDownloadUrl()
                                .addOnSuccessListener(uri -> {
                                    voiceNote = uri.toString();
                                    Log.d(TAG, "doInBackground Voice Url : " + voiceNote);
                                    Date date = Calendar.getInstance().getTime();
                                    // This "yyyy-MM-dd HH:mm:ss" time becomes both the timestamp
                                    // field and the document id, which loadMoreChats orders by.
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String strDate = dateFormat.format(date);
                                    ChatModel chat = new ChatModel();
                                    chat.setSender(sender);
                                    chat.setReceiver(receiver);
                                    // Voice notes carry no ciphertext, key, nonce or image; the
                                    // download URL is the whole content.
                                    chat.setMessage(null);
                                    chat.setIsseen(false);
                                    chat.setPublickey(null);
                                    chat.setMessageType(voiceNote != null ? "voice" : "default");
                                    chat.setVoice(voiceNote != null ? voiceNote : "default");
                                    chat.setVoiceDuration(durationTime != null ? durationTime : "00:00");
                                    chat.setMessageKey(null);
                                    chat.setNonce(null);
                                    chat.setImage(null);
                                    chat.setTimestamp(strDate);
                                    try {
                                        if (sender.compareTo(receiver) < 0) {
                                            String pairId = sender + receiver;
                                            Log.d(TAG, "onPostExecuteTimeS: " + pairId);
                                            firestoredb.collection("Chats").document(pairId)
                                                    .collection("messages")
                                                    .document(strDate)
                                                    .set(chat);
                                        } else {
                                            String pairId = receiver + sender;
                                            Log.d(TAG, "onPostExecuteTimeS: " + pairId);
                                            firestoredb.collection("Chats").document(pairId)
                                                    .collection("messages")
                                                    .document(strDate)
                                                    .set(chat);
                                        }
                                    } catch (NumberFormatException e1) {
                                        e1.printStackTrace();
                                    }
                                    text_send.setText("");
                                    // The push body is the word "audio"; notify is cleared
                                    // afterwards so a later send needs its own trigger.
                                    if (notify) {
                                        sendNotification(receiver, fuser.getDisplayName(), "audio");
                                    }
                                    notify = false;
                                })).addOnFailureListener(e -> Toast.makeText(ChatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show());
            }
            return voiceNote;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(TAG, "onPostExecute: " +s);

        }
    }



    /**
     * Builds the key pair and encrypts off the main thread, then writes the message, the
     * RecentChats entry and the push from onPostExecute on the main thread.
     */
    class EncryptMessageTask extends AsyncTask<String,Void,String> {

            private String sender;

            private String receiver;

            private Bitmap imageBitmap;

            private String chatPhotos;

            private String unEncryptedMessage;

            // Each task keeps its own nonce, so a task run after it cannot change the one it stores.
            private byte[] nonce;

            EncryptMessageTask(String sender, String receiver,Bitmap imageBitmap) {
                this.sender = sender;
                this.receiver = receiver;
                this.imageBitmap = imageBitmap;
            }

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... strings) {
                // Kept so onPostExecute can put the unencrypted text in the RecentChats entry.
                unEncryptedMessage = strings[0];
                if (imageBitmap != null){
                    Log.d(TAG, "doInBackgroundImg: ");
                    // Compression runs here so the WebP and Base64 work stays off the main thread.
                    chatPhotos = compressImage(imageBitmap);
                }

                secretKey = aesImplementation.retrieveSecretKey();

                Key privateKey = Key.fromHexString(secretKey);

                Key publicKey1 = Key.fromHexString(publicKey);

                nonce = aesImplementation.generateNonce();

                // The pair combines the peer's public key with the sender's secret key.
                KeyPair keyPair = new KeyPair(publicKey1,privateKey);

               // Only strings[0] is encrypted; an image travels as the string returned by
               // compressImage.
               return aesImplementation.enCryptMessage(strings[0],nonce,keyPair);
            }

            @Override
            protected void onPostExecute(String strings) {
                super.onPostExecute(strings);

                enCryptedMessage = strings;

                Log.d(TAG, "onPostExecute: " + enCryptedMessage);
                Log.d(TAG, "onPostExecuteImg: " + chatPhotos);

                // Used as both the timestamp field and the document id, so messages sort by it in
                // paging queries.
                String currentTimeStamp = MyCurrentTime.getTimeStamp();

                ChatModel chat1 = new ChatModel();
                chat1.setSender(sender);
                chat1.setReceiver(receiver);
                chat1.setMessage(enCryptedMessage);
                chat1.setIsseen(false);
                chat1.setChatType("single");
                chat1.setPublickey(publicKey);
                chat1.setVoice("default");
                chat1.setVoiceDuration("00:00");
                chat1.setMessageKey(enCodeSecret(secretKey));
                // Encoded with NO_PADDING, so whoever reads the nonce must decode with the same
                // flag.
                chat1.setNonce(Base64.encodeToString(nonce,Base64.NO_PADDING));
                // Any message sent with a bitmap is typed "image", including the "photo" text used
                // when the box was empty.
                chat1.setMessageType(imageBitmap != null ? "image" : "text");
                chat1.setImage(imageBitmap != null ? chatPhotos : null);
                chat1.setTimestamp(currentTimeStamp);
                try {
                    if (sender.compareTo(receiver) < 0) {
                        String pairId = sender + receiver;
                        firestoredb.collection("Chats").document(pairId)
                                .collection("messages")
                                .document(currentTimeStamp)
                                .set(chat1);
                    } else {
                        String pairId = receiver + sender;
                        firestoredb.collection("Chats").document(pairId)
                                .collection("messages")
                                .document(currentTimeStamp)
                                .set(chat1);
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
                text_send.setText("");
                if (imageBitmap != null){
                    imageBitmap = null;
                }
                // Clears the preview left on the attach button by onActivityResult.
                addImageBtn.setImageBitmap(null);

                // Conversation summary holding both sides' names and photos; chatPhoto is always
                // the string "null" here.
                RecentMessageModel model = new RecentMessageModel();
                model.setId(fuser.getUid());
                model.setChatType("single");
                model.setMessage(unEncryptedMessage);
                model.setSender(sender);
                model.setImage(imageUrl);
                model.setName(displayName);
                model.setReceiver(receiver);
                model.setPublickey(publicKey);
                model.setSenderName(fuser.getDisplayName());
                model.setSenderImg(myPhotoUrl);
                model.setReceiverName(displayName);
                model.setReceiverImg(imageUrl);
                model.setTimestamp(currentTimeStamp);
                model.setChatPhoto("null");
                model.setIsseen(false);

                // Whoever sent first owns the entry key. If A first writes "AB", B's reply checks
                // "A"+"B", finds it and updates it. A's next send checks "BA", misses, rewrites
                // "AB" and adds the id to both Chatlists again, where addChatsIdToChatList drops
                // the duplicate.
                String reverseID = userid + fuser.getUid();
                firestoredb.collection("RecentChats").document(reverseID).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot snapshot) {
                        if (snapshot.exists()){
                            model.setNodeId(reverseID);
                            firestoredb.collection("RecentChats").document(reverseID).set(model);
                        }else {
                            String nodeKey = fuser.getUid() + userid;
                            model.setNodeId(nodeKey);
                            addChatsIdToChatList(receiver,nodeKey);
                            addChatsIdToChatList(sender,nodeKey);
                            firestoredb.collection("RecentChats").document(nodeKey).set(model);
                        }
                    }
                });
                if(notify){
                    // The push names the kind of message; its text goes only, encrypted, into the chat.
                    sendNotification(receiver,fuser.getDisplayName(),chat1.getMessageType());
                }
                notify=false;
            }
 }

    /**
     * Writes only the "status" child of this user's node, leaving the other children as they are.
     */
    private void status(String status) {
        reference = FirebaseDatabase.getInstance().getReference("user").child(fuser.getUid());
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("status", status);
        reference.updateChildren(hashMap);
    }

    /**
     * Replaces every occurrence of one resource string with another in the given text; the same
     * substitution is applied to compressed images.
     */
    private String enCodeSecret(String string1){
        char hex1[] = getResources().getString(R.string.encoded_Key).toCharArray();
        char hex2[] = getResources().getString(R.string.decoded_key).toCharArray();

        return string1.replace(String.copyValueOf(hex1),String.copyValueOf(hex2));
    }

//    COMPRESS IMAGE
    private String compressImage(Bitmap bitmap){
        Log.d(TAG, "compressImage: "+bitmap);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The message document holds at most 1 MiB, so a full-size photo is first scaled to fit in 1024 px.
        Image.fitWithin(bitmap, 1024).compress(Bitmap.CompressFormat.WEBP, 80, baos);
        // Base64.DEFAULT wraps lines, so the stored string contains line breaks; WebP quality 80
        // is applied after Image.fitWithin has scaled the bitmap.
        String photo = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);

        char hex1[] = getResources().getString(R.string.encoded_Key).toCharArray();
        char hex2[] = getResources().getString(R.string.decoded_key).toCharArray();

        return photo.replace(String.copyValueOf(hex1),String.copyValueOf(hex2));
    }

//    AUDIO RECORDING
    public void setAudioRecorder(){
        // Swaps the text box for the elapsed-time counter before the recorder starts.
        textView = findViewById(R.id.text_count);
        text_send.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        startRecording();
    }

    public void startRecording(){
        try {
            File root = Environment.getExternalStorageDirectory();
            // Recordings are written to an "11zon" folder at the root of external storage, created
            // on first use.
            File file = new File(root,"11zon");
            if (!file.exists()){
                file.mkdirs();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("mmddyyyy");
            String currentDateandTime = sdf.format(new Date());
            // The name comes from a date-format pattern, so a later recording with the same
            // formatted value writes to the same path.
            audioFile = "/REC" + currentDateandTime.concat(".wav");
            filePath = file.getAbsolutePath() + audioFile;

            Log.d(TAG, "onClickAudioFile: "+ filePath);

            startAudioRecorder();

        }catch (Exception e){
            e.printStackTrace();
        }
        // Outside the try, so the timer starts even when recorder setup threw.
        showTimer();
    }

    public void showTimer(){
        // Long.MAX_VALUE with a 1000 ms interval means it never finishes in practice; only
        // stopRecording cancels it.
        countDownTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long l) {
                second++;
                textView.setText(recorderTime());
                durationTime = textView.getText().toString();
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    public String recorderTime(){
        // Roll-over happens on the tick that reaches 60: after 00:00:59 the next tick gives
        // 00:01:00, and minutes carry into hours the same way.
        if (second == 60){
            minute ++;
            second = 0;
        }
        if (minute == 60){
            hour ++;
            minute = 0;
        }
        return  String.format("%02d",hour) + ":" + String.format("%02d",minute) +":"+
                String.format("%02d",second);
    }

    /**
     * MediaRecorder needs this order: source, then output format, then encoder and output file,
     * then prepare before start. Any failure is only printed, leaving mediaRecorder unstarted.
     */
    public void startAudioRecorder(){
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        // Set before the upload so AudioAsync sends a push when it finishes.
        notify = true;
        textView = findViewById(R.id.text_count);
        text_send = findViewById(R.id.text_send);
        try {
            // The timer runs only while recording; without one (a brief tap) nothing is sent.
            countDownTimer.cancel();
            countDownTimer = null;
            text_send.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            second = -1;
            minute = 0;
            hour = 0;
            textView.setText("00:00:00");

            // The recorder finishes the file before it is uploaded.
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                // reset returns the recorder to its idle state, and onDestroy releases it later.
                mediaRecorder.reset();
            }

            Toast.makeText(getApplicationContext(),"Sending stream in progress...",Toast.LENGTH_LONG).show();
            // Runs even when the recorder was never started, in which case filePath may still be
            // null and AudioAsync skips the upload.
            new AudioAsync(fuser.getUid(), userid).execute(filePath);

           // Size in KiB for the log only; a 5120-byte file logs 5.
           int file_size = Integer.parseInt(String.valueOf(new File(filePath).length()/1024));
            Log.d(TAG, "onClickFileSize1: "+ file_size);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e){
            Toast.makeText(ChatActivity.this, "long press to record audio",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests every missing permission in one call and returns false, so a first long press
     * without both permissions only asks and records nothing.
     */
    public boolean checkPermission() {
        int microphone = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int extstorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList listPermission = new ArrayList();
        if (microphone != PackageManager.PERMISSION_GRANTED) {
            listPermission.add(Manifest.permission.RECORD_AUDIO);
        }
        if (extstorage != PackageManager.PERMISSION_GRANTED) {
            listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermission.isEmpty()) {
            ActivityCompat.requestPermissions(this, (String[]) listPermission.toArray(new String[listPermission.size()]), PERMISSION_ALL);
            return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_ALL: {
                boolean recordPermission = false;
                boolean storagePermission = false;
                // An empty result array means the request was interrupted, and then both flags
                // stay false.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                                recordPermission = true;
                            else
                                Toast.makeText(getApplicationContext(), "Please allow Microphone permission", Toast.LENGTH_LONG).show();
                        } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                                storagePermission = true;
                            else
                                Toast.makeText(getApplicationContext(), "Please allow Storage permission", Toast.LENGTH_LONG).show();

                        }
                    }
                }

                // Both flags must come from this callback's own results, so recording starts here
                // only when both permissions were requested and granted together.
                if (recordPermission && storagePermission) {
                    setAudioRecorder();

                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        status("online");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with onResume so the stored status follows whether this screen is in the
        // foreground.
        status("offline");
    }

    @Override
    protected void onDestroy() {
        // Releases the recorder's native resources and stops the seen listener, which would
        // otherwise keep updating messages after the screen closes.
        super.onDestroy();
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        if (seenRegistration != null) {
            seenRegistration.remove();
        }
    }

    /**
     * Adds chatID to a user's Chatlist in the Realtime Database by reading the list once and
     * writing the whole list back.
     */
    void addChatsIdToChatList(String userID,String chatID){
        Log.d(TAG, "addGroupIdToUserNode: "+ userID);
        ArrayList<String> chatIds = new ArrayList<>();
        String[] chatIdsToAdd = new String[]{chatID};
        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference("user").child(userID).child("Chatlist");
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    for (DataSnapshot dataSnapshot: snapshot.getChildren()){
                        String existingId = dataSnapshot.getValue(String.class);
                        chatIds.add(existingId);
                    }
                    chatIds.add(chatID);
                    // LinkedHashSet drops repeats but keeps first-seen order, so [x, y] plus y is
                    // written back as [x, y].
                    LinkedHashSet set = new LinkedHashSet<>(chatIds);
                    ArrayList<String> listWithoutDuplicates = new ArrayList<>(set);
                    userRef.setValue(Arrays.asList(listWithoutDuplicates.toArray()));
                }else {
                    // With no list stored yet, it writes a one-element list holding chatID.
                    userRef.setValue(Arrays.asList(chatIdsToAdd));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
 }
