/*
 * Lets the signed-in user create a chat group from a title, a type picked in a spinner and an icon
 * image, and also shows a two-column grid of public groups fed by GroupViewModel. onCreate wires
 * the views and listeners. The icon picker's result arrives in onActivityResult, which keeps the
 * image Uri that createNewGroup later uploads. createNewGroup chains a Storage upload, a Firestore
 * group document, a members entry, a Realtime Database chat-list merge and a RecentChats document,
 * then opens one of two home screens depending on how this screen was launched.
 */
package life.myplus.life.onlinechat.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import life.myplus.life.Main22Activity;
import life.myplus.life.Main24Activity;
import life.myplus.life.R;
import life.myplus.life.onlinechat.adapter.PublicGroupAdapter;
import life.myplus.life.onlinechat.model.GroupModel;
import life.myplus.life.onlinechat.model.RecentMessageModel;
import life.myplus.life.onlinechat.viewmodel.GroupViewModel;
import life.myplus.life.utils.MyCurrentTime;

public class AddNewGroupActivity extends AppCompatActivity {

    public static final String TAG = AddNewGroupActivity.class.getSimpleName();
    EditText groupTitle;
    CircleImageView groupImg;
    ProgressDialog progressDialog;
    private String title;
    /**
     * Set only by the spinner listener, so it stays null until the spinner reports a selection; it
     * is copied into both the group document and the recent-chat entry.
     */
    private String groupType;
    /**
     * Request code that ties the icon picker's result back to onActivityResult.
     */
    public static final int IMAGE_CODE = 1122;
    /**
     * Icon chosen in the picker; the create button does nothing but show a toast while this is
     * null.
     */
    private Uri imagepath;
    PublicGroupAdapter publicGroupAdapter;
    private RecyclerView publicGroupRecy;
    /**
     * True only when the launching intent carried the create-group extra; it decides whether
     * createNewGroup opens Main24Activity or Main22Activity.
     */
    boolean openedFromMain24;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        groupTitle = findViewById(R.id.group_title);
        groupImg = findViewById(R.id.group_img);
        publicGroupRecy = findViewById(R.id.public_recycler_view);
        // Public groups are laid out two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        publicGroupRecy.setLayoutManager(gridLayoutManager);
        publicGroupAdapter = new PublicGroupAdapter();
        publicGroupRecy.setAdapter(publicGroupAdapter);
        Spinner spinner = findViewById(R.id.group_type_spinner);
        Button add_new_group = findViewById(R.id.addNewGroup);
        progressDialog = new ProgressDialog(this);

        Intent i = getIntent();
        // The extra defaults to false, so any launch without it ends at Main22Activity after a
        // group is created.
        openedFromMain24 = i.getBooleanExtra("life.myplus.life.CREATE_GROUP_INTENT", false);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The displayed text of the selected entry is what gets stored as the group type.
                groupType = parent.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        groupImg.setOnClickListener(v -> {
            // ACTION_GET_CONTENT with an image MIME filter lets any picker app return a single
            // image Uri.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, IMAGE_CODE);
        });

        add_new_group.setOnClickListener(v -> {
            title = groupTitle.getText().toString();
            // Both checks must pass before createNewGroup, because it reads imagepath directly to
            // start the upload.
            if (title.isEmpty()) {
                groupTitle.setError("title is required");
                groupTitle.setFocusable(true);
            } else if (imagepath == null) {
                Toast.makeText(getApplicationContext(), "choose group icon", Toast.LENGTH_SHORT).show();
            } else {
                createNewGroup(title);
            }

        });

        // The observer is tied to this activity's lifecycle and replaces the grid's contents
        // whenever the view model publishes a new public-group list.
        GroupViewModel groupViewModel = new ViewModelProvider(this).get(GroupViewModel.class);
        groupViewModel.getPublicGroups().observe(this, groupList -> {
            publicGroupAdapter.setPublicGroupAdapter(AddNewGroupActivity.this, groupList);
        });

    }

    //create new group here
    private void createNewGroup(String groupName) {
        // Steps run in sequence: upload the icon, fetch its download URL, write the group
        // document, then add the member, the chat-list entry and the recent-chat entry. Each step
        // continues only on success; a failed step closes the dialog and says so.
        showDialog();

        // Taken once, so the group document and the recent-chat entry carry the same creation
        // time.
        String time = MyCurrentTime.getTimeStamp();
        FirebaseUser fuser = FirebaseAuth.getInstance().getCurrentUser();
        // Requires a signed-in user; the uid becomes both the admin id and the first member.
        String uid = fuser.getUid();
        String sender_name = fuser.getDisplayName();

        FirebaseFirestore firestoredb = FirebaseFirestore.getInstance();

        // document() with no argument creates a new id locally. groupID is therefore known before
        // anything is written, and it can go into the icon path, the model and the recent-chat entry.
        final DocumentReference createGroupDoc = firestoredb.collection("GroupDetails").document();
        final String groupID = createGroupDoc.getId();//automatically get group id
        // The icon is stored under GroupIcons by the group id, so each group has its own object.
        StorageReference storageReference = FirebaseStorage.getInstance().getReference("GroupIcons").child(groupID);
        // Attached to the upload, the URL fetch and the group write; the member, chat-list and
        // recent-chat writes that follow are started without listeners.
        OnFailureListener failed = e -> {
            stopDialog();
            Toast.makeText(getApplicationContext(), "group not created: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        };

        storageReference.putFile(imagepath).addOnSuccessListener(taskSnapshot -> {
            storageReference.getDownloadUrl().addOnSuccessListener(uri -> {

                GroupModel groupDetails = new GroupModel();
                groupDetails.setGroupId(groupID);
                groupDetails.setGroupName(groupName);
                groupDetails.setAdminId(uid);
                groupDetails.setAdminName(sender_name);
                groupDetails.setGroupType(groupType);
                // The creator is counted as the only member so far.
                groupDetails.setMemberCount(1);
                groupDetails.setCreatedDate(time);
                // The download URL, not the storage path, is stored, so readers can load the icon
                // directly from it.
                groupDetails.setGroupIcon(uri.toString());

                createGroupDoc.set(groupDetails).addOnSuccessListener(unused -> {
                    // The member document is keyed by the current time in whole seconds, e.g.
                    // 1700000000123 ms gives the key "1700000000".
                    long number = System.currentTimeMillis() / 1000;
                    Map<String, String> member = new HashMap<>();
                    member.put("id", uid);
                    // Not awaited: the dialog closes and navigation starts before this write is
                    // confirmed.
                    createGroupDoc.collection("members").document(String.valueOf(number)).set(member);

                    stopDialog();
                    Toast.makeText(getApplicationContext(), "group created", Toast.LENGTH_SHORT).show();
                    //add group id to chatlist
                    addGroupIdToChatList(uid, groupID);
                    // Seeds the group's RecentChats document with a "New Group" message, so the
                    // group appears in the recent-chat list before anyone writes in it.
                    initializeRecentChats(uid, groupID, uri.toString(), time);

                    try {
                        if (openedFromMain24) {
                            Intent start = new Intent(getApplicationContext(), Main24Activity.class);
                            // CLEAR_TOP removes any activities above an existing instance of the
                            // target, so this screen drops off the back stack when that home
                            // screen was below it.
                            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(start);
                        } else {
                            Intent start = new Intent(getApplicationContext(), Main22Activity.class);
                            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(start);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }).addOnFailureListener(failed);

            }).addOnFailureListener(failed);


        }).addOnFailureListener(failed);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for this request that carry data are handled; the Uri is kept even if the
        // preview below fails to load.
        if (requestCode == IMAGE_CODE && data != null) {
            try {
                imagepath = data.getData();
                try {
                    Bitmap thumbImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                            imagepath);

                    // The preview is cropped and scaled to 512x384; only the Uri, not this bitmap,
                    // is uploaded later.
                    Bitmap imageThumbnails = ThumbnailUtils.extractThumbnail(thumbImage, 512, 384);
                    groupImg.setImageBitmap(imageThumbnails);
                } catch (IOException | OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    void showDialog() {
        // The guard makes repeated calls harmless; the dialog is cancelable, so the user can
        // dismiss it while the upload keeps running.
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage("please wait...");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    void stopDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Merges groupId into the list at user/<userId>/Chatlist by reading the node once and writing
     * the whole list back.
     */
    void addGroupIdToChatList(String userId, String groupId) {
        Log.d(TAG, "addGroupIdToUserNode: " + userId);
        DatabaseReference chatNode;
        ArrayList<String> groupIds = new ArrayList<String>();

        String[] groupIdsArray = {groupId};
        //user Chatlist node in realtime db
        chatNode = FirebaseDatabase.getInstance().getReference("user").child(userId).child("Chatlist");
        chatNode.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Existing entries are read as strings in child order, and the new id is appended
                // last.
                if (snapshot.exists()) {
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        String uid = ds.getValue(String.class);
                        groupIds.add(uid);
                    }
                    groupIds.add(groupId);
                    //remove duplicate element from array list .
                    ArrayList<String> uniqueGroupIds = new ArrayList<>(new LinkedHashSet<>(groupIds));
                    // Writing a list replaces the whole node with children keyed 0, 1, 2 and so
                    // on, in list order.
                    chatNode.setValue(Arrays.asList(uniqueGroupIds.toArray()));
                } else {
                    // No node yet, so the list starts with just this group.
                    chatNode.setValue(Arrays.asList(groupIdsArray));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Writes the group's RecentChats document under the group id; GroupChatActivity later
     * overwrites that same document on each send. The name comes from the title field set by the
     * create button, while the message text re-reads the title box.
     */
    private void initializeRecentChats(String userId, String groupID, String groupIcon, String time) {
        RecentMessageModel recentMessageModel = new RecentMessageModel();
        recentMessageModel.setId(userId);
        recentMessageModel.setChatType("group");
        recentMessageModel.setNodeId(groupID);
        recentMessageModel.setGroupName(title);
        recentMessageModel.setGroupId(groupID);
        recentMessageModel.setAdminId(userId);
        recentMessageModel.setGroupIcon(groupIcon);
        recentMessageModel.setMessage(" New Group " + groupTitle.getText().toString());
        recentMessageModel.setSender(userId);
        recentMessageModel.setGroupType(groupType);
        recentMessageModel.setReceiver("group");
        recentMessageModel.setTimestamp(time);
        // The literal string "null" is stored here, not a null value.
        recentMessageModel.setChatPhoto("null");
        recentMessageModel.setIsseen(false);

        FirebaseFirestore firestoredb = FirebaseFirestore.getInstance();
        firestoredb.collection("RecentChats").document(groupID).set(recentMessageModel);
    }
}
