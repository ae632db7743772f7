/*
 * Chat screen for a single group. The group id, name and icon arrive as intent extras, are saved
 * in shared preferences and key every Firestore read and write here. A snapshot listener on
 * GroupMessages/<groupId>/chats rebuilds the shared message list on each change and is removed in
 * onDestroy. A send writes a ChatModel into that collection, overwrites the group's RecentChats
 * document and triggers a group notification; a picked image waits as a bitmap until the next
 * send, then goes in as a Base64 string and is cleared.
 */
package life.myplus.life.onlinechat.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import life.myplus.life.Main22Activity;
import life.myplus.life.R;
import life.myplus.life.onlinechat.adapter.GroupMessageAdapter;
import life.myplus.life.onlinechat.model.ChatModel;
import life.myplus.life.onlinechat.model.RecentMessageModel;
import life.myplus.life.onlinechat.notifications.APIService;
import life.myplus.life.onlinechat.notifications.NotificationFunct;
import life.myplus.life.utils.Image;
import life.myplus.life.utils.MyCurrentTime;
import life.myplus.life.utils.Sharedprefmanager;

public class GroupChatActivity extends AppCompatActivity {
    public static final String TAG = GroupChatActivity.class.getSimpleName();
    DatabaseReference reference;
    TextView textView;
    ImageButton btn_send, send_text_btn;
    EditText text_send;
    CircleImageView group_icon;
    ImageButton addImageBtn;
    private Uri imageUri;
    public static final int PICK_IMAGE_REQUEST = 1100;
    TextView groupNameView;
    APIService apiService;

    GroupMessageAdapter groupMessageAdapter;
    FirebaseUser fuser;

    Intent intent;
    /**
     * Set by the text-send button and cleared at the end of every send, so a notification goes out
     * only for sends started from that button.
     */
    boolean notify = false;
    NotificationFunct notificationFunct;

    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    Bitmap imageBitmap;
    /**
     * Holds the encoded form of the last image sent; it is read only while imageBitmap is set.
     */
    private String groupId, chatPhotos;

    private String groupName;
    private String groupIcon;

    Bitmap imageThumbnails = null;
    Sharedprefmanager sharedprefmanager = new Sharedprefmanager();
    FirebaseFirestore firestoredb;
    /**
     * Shared by reference with the adapter; the snapshot listener changes it in place and then
     * notifies the adapter.
     */
    List<ChatModel> chatModelList = new ArrayList<>();
    private SwipeRefreshLayout refreshMessageLayout;
    private ListenerRegistration messagesRegistration;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflation or missing-view errors are only logged; getGroupChatMessages still runs after
        // this block.
        try {
            setContentView(R.layout.activity_message);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(view -> {
                startActivity(new Intent(GroupChatActivity.this, Main22Activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            });

            notificationFunct = new NotificationFunct(getApplicationContext());

            recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            // Stacks items from the bottom, so the newest messages sit just above the input bar.
            linearLayoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(linearLayoutManager);
            group_icon = findViewById(R.id.profile_image);
            refreshMessageLayout = findViewById(R.id.swipe_message_refresh);
            groupNameView = findViewById(R.id.username);
            btn_send = findViewById(R.id.btn_send);
            send_text_btn = findViewById(R.id.send_txt);
            text_send = findViewById(R.id.text_send);
            addImageBtn = findViewById(R.id.add_image); //pick photo from gallery

            fuser = FirebaseAuth.getInstance().getCurrentUser();
            RelativeLayout relativeLayout = findViewById(R.id.bottom);

            firestoredb = FirebaseFirestore.getInstance();
            intent = getIntent();
            groupIcon = intent.getStringExtra("onlinechat.adapter.group.icon");
            groupName = intent.getStringExtra("onlinechat.adapter.group.name");
            groupId = intent.getStringExtra("onlinechat.adapter.group.id");
            // The id, name and icon are kept in shared preferences for use outside this screen.
            sharedprefmanager.setGroupIdPref(getApplicationContext(), groupId);//sending group id
            sharedprefmanager.setGroupNameAndIcon(getApplicationContext(), groupName, groupIcon);
            groupNameView.setText(groupName);
            Picasso.get().load(groupIcon).into(group_icon);

            //adapter
            groupMessageAdapter = new GroupMessageAdapter();
            // The adapter gets the list before any data arrives, so later in-place changes appear
            // once notifyDataSetChanged runs.
            groupMessageAdapter.setGroupMessageAdapter(getApplicationContext(), chatModelList);
            recyclerView.setAdapter(groupMessageAdapter);

            text_send.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Any edit, including the clear after a send, hides btn_send and shows
                    // send_text_btn.
                    btn_send.setVisibility(View.GONE);
                    send_text_btn.setVisibility(View.VISIBLE);
                }
            });

            addImageBtn.setOnClickListener(v -> {
                //get one image
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
            });

            send_text_btn.setOnClickListener(v -> {
                notify = true;
                String message_txt = text_send.getText().toString().trim();

                // Blank or whitespace-only input sends nothing, so a picked image goes out only
                // together with some text.
                if (!message_txt.equals("")) {
                    // send message
                    text_send.setText("");
                    sendGroupMessageToDb(message_txt);

                }
            });
        } catch (InflateException | NullPointerException e) {
            e.printStackTrace();
        }

        getGroupChatMessages();
    }



    private void sendGroupMessageToDb(String message_txt) {
        if (imageBitmap != null) {
            // The bitmap is encoded only at send time, so nothing is encoded for a pick that is
            // replaced or never sent.
            chatPhotos = compressImage(imageBitmap);
        }
        final String timeStamp = MyCurrentTime.getTimeStamp();

        final ChatModel chatModel = new ChatModel();
        chatModel.setSender(fuser.getUid());
        chatModel.setMessage(message_txt);
        chatModel.setChatType("group");
        chatModel.setIsseen(false);
        chatModel.setVoice("default");
        chatModel.setVoiceDuration("00:00");
        // The same null check picks both the message type and whether the image field is filled.
        chatModel.setMessageType(imageBitmap == null ? "text" : "image");
        chatModel.setImage(imageBitmap == null ? null : chatPhotos);

        chatModel.setTimestamp(timeStamp);

        // Message documents are keyed by the timestamp string, so two sends with the same
        // timestamp write to one document and the later one stays.
        firestoredb.collection("GroupMessages").document(groupId)
                .collection("chats").document(String.valueOf(timeStamp))
                .set(chatModel);

        final RecentMessageModel recentMessageModel = new RecentMessageModel();
        recentMessageModel.setId(fuser.getUid());
        recentMessageModel.setChatType("group");
        recentMessageModel.setGroupName(this.groupName);
        recentMessageModel.setGroupId(this.groupId);
        // Admin id is left empty here, while the entry made when the group was created holds the
        // creator's id.
        recentMessageModel.setAdminId("");
        recentMessageModel.setGroupIcon(groupIcon);
        recentMessageModel.setMessage(message_txt);
        recentMessageModel.setNodeId(groupId);
        recentMessageModel.setSender(fuser.getUid());
        recentMessageModel.setReceiver("group");
        recentMessageModel.setMessageType(imageBitmap == null ? "text" : "image");
        recentMessageModel.setTimestamp(timeStamp);
        recentMessageModel.setChatPhoto(imageBitmap == null ? null : chatPhotos);
        recentMessageModel.setIsseen(false);

        final FirebaseFirestore firestoredb = FirebaseFirestore.getInstance();
        // Overwrites the group's single RecentChats document, so it always reflects the latest
        // message sent from this screen.
        firestoredb.collection("RecentChats").document(groupId).set(recentMessageModel);
        // Clears the pending image and its preview, so the next send is text unless a new image is
        // picked.
        addImageBtn.setImageBitmap(null);
        imageUri = null;
        imageBitmap = null;
        if (notify) {
            // Sent only when notify is set, using the group's id, name and icon along with the
            // message text.
            notificationFunct.sendGroupNotification(groupId, groupName, message_txt, groupIcon);
        }
        notify = false;
    }


    private void getGroupChatMessages() {
        try {
            messagesRegistration = firestoredb.collection("GroupMessages").document(groupId)
                    .collection("chats")
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException error) {
                            // Each event carries the full query result, so the list is rebuilt
                            // from scratch; with no orderBy, Firestore returns documents by id,
                            // which here is the timestamp string.
                            chatModelList.clear();
                            // snapshot is null when the listener reports an error.
                            if (snapshot != null) {
                                for (DocumentSnapshot doc : snapshot) {
                                    ChatModel chatModel = doc.toObject(ChatModel.class);
                                    chatModelList.add(chatModel);
                                }
                                groupMessageAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The messages listener lives as long as this screen.
        if (messagesRegistration != null) {
            messagesRegistration.remove();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is used: the full bitmap is kept for sending, and a 512x384
        // thumbnail is shown on the attach button.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                imageUri = data.getData();
                try {
                    imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                    imageThumbnails = ThumbnailUtils.extractThumbnail(imageBitmap, 512, 384);
                    addImageBtn.setImageBitmap(imageThumbnails);
                    btn_send.setVisibility(View.GONE);
                    send_text_btn.setVisibility(View.VISIBLE);
                } catch (IOException | OutOfMemoryError e) {
                    e.printStackTrace();
                }

            }
        }

    }


    /**
     * Turns the picked bitmap into the string stored in the message's and the recent chat's image
     * field.
     */
    private String compressImage(Bitmap imageBitmap) {
        ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
        // The message document holds at most 1 MiB, so a full-size photo is first scaled to fit
        // in 1024 px. Quality 80 WEBP, then Base64 encoded into one string of about a third more
        // bytes. For example, 300 KB becomes roughly 400 KB, plus line breaks from Base64.DEFAULT.
        Image.fitWithin(imageBitmap, 1024).compress(Bitmap.CompressFormat.WEBP, 80, imageBytes);
        //encoded image.
        String defaultImage = Base64.encodeToString(imageBytes.toByteArray(), Base64.DEFAULT).replace(getResources().getString(R.string.encoded_Key), getResources().getString(R.string.decoded_key));
        return defaultImage;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_items, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        if (item.getItemId() == R.id.group_info) {
            // The details screen is started without any extras.
            Intent intent = new Intent(getApplicationContext(), GroupDetailsActivity.class);
            startActivity(intent);//launch group details
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
