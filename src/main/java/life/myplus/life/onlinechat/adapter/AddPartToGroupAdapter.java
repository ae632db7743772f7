/*
 * Lists friends as tappable rows and adds a tapped friend to the group whose id, name and icon are
 * stored in Sharedprefmanager. A tap sets notify and calls checkIfAlreadyAMember, which reads the
 * group's Firestore members collection. If the friend is not there, addFriendToGroup writes the
 * member document, appends the group id to the friend's Realtime Database Chatlist, increments
 * memberCount, sends a group notification and reopens GroupDetailsActivity.
 * setAddparticipantAdapter must run before rows are created, since it supplies the context used
 * for inflating, toasts and preferences and builds the NotificationFunct.
 */
package life.myplus.life.onlinechat.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import life.myplus.life.R;
import life.myplus.life.onlinechat.model.FriendListModel;
import life.myplus.life.onlinechat.model.GroupMemberModel;
import life.myplus.life.onlinechat.notifications.NotificationFunct;
import life.myplus.life.onlinechat.view.GroupDetailsActivity;
import life.myplus.life.utils.Sharedprefmanager;

public class AddPartToGroupAdapter extends RecyclerView.Adapter<AddPartToGroupAdapter.PartHolder> {

    public static final String TAG = AddPartToGroupAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Replaced wholesale by setAddparticipantAdapter; the adapter keeps the caller's list
     * reference rather than a copy.
     */
    private List<FriendListModel> mUsers = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * Set true on every tap and reset to false only at the end of addFriendToGroup, so a tap on an
     * existing member leaves it true.
     */
    boolean notify = false;
    Sharedprefmanager pref = new Sharedprefmanager();
    NotificationFunct notificationFunct;

    @NonNull
    @Override
    public PartHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Uses mContext, which is null until setAddparticipantAdapter has run.
        View view = LayoutInflater.from(mContext).inflate(R.layout.online_user_item, parent, false);

        return new PartHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PartHolder holder, int position) {

        FriendListModel model = mUsers.get(position);
        holder.username.setText(model.getName());
        try {
            // A null image URL throws here and is caught, so no image is set for that row; the
            // literal "default" shows the launcher icon instead of loading a URL.
            if (model.getUserImage().equals("default")) {
                holder.profile_image.setImageResource(R.mipmap.ic_launcher);
            } else
                Picasso.get().load(model.getUserImage()).into(holder.profile_image);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        holder.itemView.setOnClickListener(view -> {
            //get groupId send to the user and also add to the user node
            notify = true;
            String userid = model.getId();

            // The membership read is asynchronous; the add, notification and navigation all happen
            // later in its callback.
            checkIfAlreadyAMember(userid);

        });


    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    public void setAddparticipantAdapter(Context context, List<FriendListModel> list) {
        this.mContext = context;
        this.mUsers = list;
        notificationFunct = new NotificationFunct(mContext);
        notifyDataSetChanged();

    }

    public static class PartHolder extends RecyclerView.ViewHolder {

        public TextView username;
        public ImageView profile_image;

        public PartHolder(@NonNull View itemView) {
            super(itemView);

            username = itemView.findViewById(R.id.username);
            profile_image = itemView.findViewById(R.id.profile_image);
        }
    }

    //add the group id to the user's chat list
    void addGroupIdToUserNode(String userId, String groupId) {

        Log.d(TAG, "addGroupIdToUserNode: " + userId);
        ArrayList<String> groupIdArray = new ArrayList<>();
        String[] newGroupIdArray = {groupId};

        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference("user")
                .child(userId).child("Chatlist");

        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {

                    for (DataSnapshot chatSnapshot : snapshot.getChildren()) {
                        String groupIdSnap = chatSnapshot.getValue(String.class);
                        groupIdArray.add(groupIdSnap);
                    }
                    groupIdArray.add(groupId);
                    // LinkedHashSet drops duplicates but keeps first-seen order: existing [a, b]
                    // plus b gives [a, b, b] and then [a, b], so re-adding a group leaves one
                    // entry.
                    ArrayList<String> uniqueGroupIds = new ArrayList<>(new LinkedHashSet<>(groupIdArray));
                    // Writes the full list back, replacing the node; Realtime Database stores a
                    // list as children keyed 0, 1, 2 and so on.
                    userRef.setValue(Arrays.asList(uniqueGroupIds.toArray()));
                } else {
                    Toast.makeText(mContext, "groupId added", Toast.LENGTH_SHORT).show();
                    // No Chatlist exists yet, so the node is created holding just this group id.
                    userRef.setValue(Arrays.asList(newGroupIdArray));
                }
            }


            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }


    //increase the group member count
    void increaseMemberCount(String groupId) {
        // FieldValue.increment is applied on the server, so two concurrent adds both count instead
        // of one overwriting the other.
        FirebaseFirestore.getInstance()
                .collection("GroupDetails")
                .document(groupId)
                .update("memberCount", FieldValue.increment(1));

        // Shown as soon as the update is issued, without waiting for it to finish.
        Toast.makeText(mContext, "participant added successfully", Toast.LENGTH_SHORT).show();
    }

    //check if user is already a member.
    private void checkIfAlreadyAMember(String userId) {
        // The group comes from preferences, not from this adapter, so it must have been saved
        // there before any row is tapped.
        String groupId = pref.getGroupId(mContext);

        ArrayList<GroupMemberModel> mData = new ArrayList<>();
        ArrayList<String> memberIds = new ArrayList<>();

        Log.d(TAG, "getGroupMemberFromDbGroupId: " + groupId);

        FirebaseFirestore.getInstance().collection("GroupDetails")
                .document(groupId).collection("members").get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        QuerySnapshot snapshots = task.getResult();
                        Log.d(TAG, "onCompleteGroupMember: " + snapshots.getDocuments().toString());
                        // With no member documents at all, nothing is added and no message is
                        // shown.
                        if (!snapshots.isEmpty()) {
                            for (DocumentSnapshot snapshot : snapshots.getDocuments()) {
                                // Each member document is mapped to GroupMemberModel and only its
                                // id is kept for the contains check below.
                                GroupMemberModel item = snapshot.toObject(GroupMemberModel.class);
                                Log.d(TAG, "onCompleteGroup1122: " + item.getId());
                                memberIds.add(item.getId());
                            }

                            try {
                                // An id already in the list means the user is a member; the match
                                // is by exact string equality.
                                if (memberIds.contains(userId)) {
                                    Toast.makeText(mContext, "user is already a member.", Toast.LENGTH_SHORT).show();
                                } else {
                                    addFriendToGroup(groupId, userId);
                                }

                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }


    void addFriendToGroup(String groupId, String userId) {
        String gName = pref.getGroupName(mContext);
        String groupIcon = pref.getGroupIcon(mContext);



        Log.d(TAG, "onBindViewHolderGroupId: " + groupId);
        //add user to group->gid->members collection
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", userId);
        // The user id goes in the id field, which checkIfAlreadyAMember compares against, and is
        // the member document key, so two adds within one second keep both members.
        FirebaseFirestore.getInstance().collection("GroupDetails")
                .document(groupId).collection("members").document(userId).set(hashMap);

        //add the groupId to friends node
        addGroupIdToUserNode(userId, groupId);
        //increase the member count

        increaseMemberCount(groupId);

        if (notify) {
            // notify is true here when the call came from a tap, so the friend receives a
            // new-group notification.
            notificationFunct.sendNewGroupNotification(userId, gName, groupId, groupIcon);
        }
        notify = false;

        //again redirect the current user to group page
        Intent intent = new Intent(mContext, GroupDetailsActivity.class);
        // NEW_TASK lets an activity start from a non-Activity context; CLEAR_TOP finishes
        // activities above an existing GroupDetailsActivity in that task and brings it forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }
}
