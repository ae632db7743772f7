/*
 * Shows a chat group's members and, depending on whether the signed-in user is the group's admin,
 * offers either admin actions (add participant, review join requests, delete the group) or an exit
 * action. The group name and id come from shared preferences, and the member list is observed
 * through GroupViewModel. Visibility and click handlers for the actions are set only after the
 * Firestore GroupDetails/{groupId} document has been read. Exiting runs a chain: confirm, delete
 * the user's document from the group's members subcollection, rewrite the user's Realtime Database
 * Chatlist, then return to the stored home screen. Deleting removes three Firestore documents and
 * navigates once the RecentChats deletion succeeds.
 */
package life.myplus.life.onlinechat.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import life.myplus.life.Main22Activity;
import life.myplus.life.Main24Activity;
import life.myplus.life.R;
import life.myplus.life.databinding.ActivityGroupDetailsBinding;
import life.myplus.life.onlinechat.adapter.GroupMemberAdapter;
import life.myplus.life.onlinechat.model.GroupMemberModel;
import life.myplus.life.onlinechat.model.GroupModel;
import life.myplus.life.onlinechat.viewmodel.GroupViewModel;
import life.myplus.life.utils.Sharedprefmanager;

public class GroupDetailsActivity extends AppCompatActivity {


    private ActivityGroupDetailsBinding binding;
    private GroupMemberAdapter userAdapter;
    private TextView addParticipantTxt;
    private TextView checkJoinRequest_tv;
    private TextView deleteGroup_tv;

    private TextView exitGroup_tv;
    /**
     * Assigned in onCreate and used for the group name and the default home screen. The separate
     * pref instance below is created with the activity and supplies the group id.
     */
    Sharedprefmanager sharedprefmanager;
    private final Sharedprefmanager pref = new Sharedprefmanager();
    public static final String TAG = GroupDetailsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityGroupDetailsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        CollapsingToolbarLayout toolBarLayout = binding.toolbarLayout;
        sharedprefmanager = new Sharedprefmanager();
        RecyclerView recyclerView = findViewById(R.id.member_recycler);
        // Item changes are not meant to resize the list view itself, so RecyclerView can skip
        // re-measuring it when the adapter changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        userAdapter = new GroupMemberAdapter();
        recyclerView.setAdapter(userAdapter);

        //get ui
        addParticipantTxt = findViewById(R.id.add_participant);
        checkJoinRequest_tv = findViewById(R.id.check_join_request);
        deleteGroup_tv = findViewById(R.id.delete_group);
        exitGroup_tv = findViewById(R.id.exit_group);

        //get group info
        String groupName = sharedprefmanager.getGroupName(this.getApplicationContext());
        // This id drives the member query here. checkIfUserIsAdmin reads it again from the same
        // preference rather than receiving it.
        String groupID = pref.getGroupId(this.getApplicationContext());

        toolBarLayout.setTitle(groupName);

        // Each emission hands the whole member list to the adapter and redraws every row, so the
        // list follows live changes while the activity is at least started.
        ViewModelProviders.of(this).get(GroupViewModel.class).getGroupMembers(groupID).observe(this, members -> {
            userAdapter.setGroupMemberAdapter(this, members);
            userAdapter.notifyDataSetChanged();
        });

        // The Firestore read is asynchronous. The action rows get their visibility and listeners
        // only when it returns.
        checkIfUserIsAdmin();

    }


    /**
     * Reads the group document once and compares its admin id with the current user's uid,
     * ignoring case. A match reveals the three admin rows; otherwise only the exit row is shown.
     * If the read fails or the document does not exist, no row is revealed and no listener is
     * attached. All four listeners share the GroupModel captured from this single read.
     */
    void checkIfUserIsAdmin() {
        String groupIdFromDb = pref.getGroupId(this.getApplicationContext());
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        CollectionReference groupRef = firestore.collection("GroupDetails");
        groupRef.document(groupIdFromDb).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                if (task.getResult().exists()) {
                    GroupModel groupModel = task.getResult().toObject(GroupModel.class);
                    // Exactly one of the two branches runs, so an admin never gets the exit row
                    // and a member never gets the admin rows.
                    if (groupModel.getAdminId().equalsIgnoreCase(firebaseUser.getUid())) {
                        addParticipantTxt.setVisibility(View.VISIBLE);
                        checkJoinRequest_tv.setVisibility(View.VISIBLE);
                        deleteGroup_tv.setVisibility(View.VISIBLE);
                    } else {
                        exitGroup_tv.setVisibility(View.VISIBLE);
                    }

                    // Listeners are attached to all four rows regardless of role. Hidden rows
                    // simply cannot be tapped.
                    addParticipantTxt.setOnClickListener(view -> {
                        // The count is the value read when this screen loaded, not a fresh one. At
                        // exactly 250 the user gets a toast and the picker is not opened.
                        if (groupModel.getMemberCount() == 250) {
                            Toast.makeText(getApplicationContext(), "total member exceeded", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startActivity(new Intent(GroupDetailsActivity.this, AddParticipantUserList.class));
                    });

                    // No extras are passed. The request screen reads the group id from shared
                    // preferences itself.
                    checkJoinRequest_tv.setOnClickListener(view ->
                            startActivity(new Intent(GroupDetailsActivity.this, JoinGroupRequestActivity.class))
                    );

                    // Uses the id stored inside the document, not the preference value, for the
                    // deletion.
                    deleteGroup_tv.setOnClickListener(view ->
                            confirmDeleteGroup(groupModel.getGroupId())
                    );

                    exitGroup_tv.setOnClickListener(view -> {
                        exitGroup(groupModel.getGroupId());
                    });
                }
            }
        });
    }
    /**
     * Cancelable confirmation dialog. Only "Yes" starts the deletion; "No" or dismissing it leaves
     * everything untouched.
     */
    private void confirmDeleteGroup(String groupID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do You Want to Delete this Group? Action is Irreversible.");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", (dialog, which) -> {
            deleteGroupFunction(groupID);
        });

        builder.setNegativeButton("No", (dialog, which) -> {
            dialog.cancel();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The three deletions are started together without waiting on one another. Only the
     * RecentChats deletion reports back, and its success alone triggers the toast and navigation.
     * The other two run with no completion handling.
     */
    private void deleteGroupFunction(String groupid) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        CollectionReference groupReference = firestore.collection("GroupDetails");
        CollectionReference groupMessage = firestore.collection("GroupMessages");
        CollectionReference recentChats = firestore.collection("RecentChats");

        groupReference.document(groupid).delete();
        groupMessage.document(groupid).delete();
        recentChats.document(groupid).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Toast.makeText(GroupDetailsActivity.this, "Group Deleted Successfully", Toast.LENGTH_SHORT).show();
                String defaultActivity = sharedprefmanager.getDefaultActivity(GroupDetailsActivity.this);
                // Chooses the home screen case-insensitively from the stored default: "MAIN22" or
                // "MAIN24". A null or any other value shows the toast but leaves the user on this
                // screen.
                if (defaultActivity != null && defaultActivity.equalsIgnoreCase("MAIN22")) {
                    Intent intent = new Intent(GroupDetailsActivity.this, Main22Activity.class);
                    // CLEAR_TOP brings an existing home instance forward and finishes the
                    // activities above it, so this details screen leaves the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (defaultActivity != null && defaultActivity.equalsIgnoreCase("MAIN24")) {
                    Intent intent = new Intent(GroupDetailsActivity.this, Main24Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Confirmation for leaving the group. "Proceed" starts the member-removal chain, which later
     * rewrites the chat list and navigates away.
     */
    void exitGroup(String groupid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do You Want to Exit this Group?");
        builder.setCancelable(true);
        builder.setPositiveButton("Proceed", (dialog, which) -> {
            removeFromGroupMemberList(groupid);
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.cancel();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Rewrites user/{uid}/Chatlist without the given group id. The node is read once, rebuilt as a
     * list with duplicates dropped in first-seen order, and written back whole, replacing the old
     * children. Example: [A, B, B, C, A] with A removed becomes [B, B, C], then [B, C].
     */
    void removeFromUserChatList(String groupId) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        ArrayList<String> groupIdArray = new ArrayList<>();
        DatabaseReference chatListRef = FirebaseDatabase.getInstance()
                .getReference("user")
                .child(firebaseUser.getUid())
                .child("Chatlist");

        // A single read, not a standing listener. The callback runs once with the current Chatlist
        // contents.
        chatListRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange (@NonNull DataSnapshot snapshot){
                // A missing or empty Chatlist writes nothing, shows no toast and does not
                // navigate.
                if (snapshot.exists()) {
                    for (DataSnapshot groupSnap : snapshot.getChildren()) {
                        //get group id
                        String GID = groupSnap.getValue(String.class);
                        groupIdArray.add(GID);

                    }
                    // Removes every occurrence of the id, not just the first, using equals and
                    // therefore exact case.
                    groupIdArray.removeAll(Collections.singleton(groupId));
                    Log.d(TAG, "getRemoveId: "+groupId);
                    Set<String> notDuplicated = new LinkedHashSet<>(groupIdArray);
                    ArrayList<String> listWithoutDuplicates = new ArrayList<>(notDuplicated);
                    // A list written with setValue is stored under index keys 0, 1, 2… An emptied
                    // list leaves no children under Chatlist.
                    chatListRef.setValue(Arrays.asList(listWithoutDuplicates.toArray()));
                    // The toast and navigation do not wait for the write to finish.
                    Toast.makeText(GroupDetailsActivity.this, "Group Exited successfully.", Toast.LENGTH_SHORT).show();
                    String defaultActivity = sharedprefmanager.getDefaultActivity(GroupDetailsActivity.this);
                    if (defaultActivity != null && defaultActivity.equalsIgnoreCase("MAIN22")) {
                        Intent intent = new Intent(GroupDetailsActivity.this, Main22Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (defaultActivity != null && defaultActivity.equalsIgnoreCase("MAIN24")) {
                        Intent intent = new Intent(GroupDetailsActivity.this, Main24Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
            // A cancelled read is ignored. The user stays on this screen and the chat list is not
            // changed.
            @Override
            public void onCancelled (@NonNull DatabaseError error){

            }
        });

    }
    /**
     * Loads every document in the group's members subcollection and compares each one's id field
     * with the current uid, ignoring case. Each matching document is deleted, and each successful
     * deletion then runs removeFromUserChatList. If the user appears in two documents, the chat
     * list is therefore rewritten twice. A failed query or an empty subcollection does nothing.
     */
    private void removeFromGroupMemberList(String groupID) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        Log.d(TAG, "getGroupMemberFromDbGroupId: " + groupID);
        CollectionReference memberRef = FirebaseFirestore.getInstance()
                .collection("GroupDetails")
                .document(groupID).collection("members");

        memberRef.get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                QuerySnapshot querySnapshot = task.getResult();
                if (!querySnapshot.isEmpty()) {
                    for (DocumentSnapshot memberDoc : querySnapshot.getDocuments()) {
                        // The Firestore document id differs from the member's user id. The
                        // document id is needed for the delete, and the stored id field for the
                        // match.
                        String groupMemberNodeId = memberDoc.getId();
                        Log.d(TAG, "getGroupMemberFromDbNodeId: " + groupMemberNodeId);

                        GroupMemberModel memberModel = memberDoc.toObject(GroupMemberModel.class);
                        Log.d(TAG, "getGroupMemberId: " + memberModel.getId());

                        if (firebaseUser.getUid().equalsIgnoreCase(memberModel.getId())) {
                            memberRef.document(groupMemberNodeId)
                                    .delete().addOnSuccessListener(unused -> removeFromUserChatList(groupID));
                        }

                    }
                }
            }
        });
    }

}
