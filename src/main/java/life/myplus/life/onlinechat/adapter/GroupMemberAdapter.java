package life.myplus.life.onlinechat.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import life.myplus.life.R;
import life.myplus.life.models.User;
import life.myplus.life.onlinechat.model.GroupMemberModel;
import life.myplus.life.onlinechat.view.GroupDetailsActivity;
import life.myplus.life.utils.Sharedprefmanager;

/**
 * Lists group members. Tapping a row asks for confirmation, then removes that member from the
 * group whose id is stored in Sharedprefmanager.
 */
public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.GroupViewHolder> {
    private Context mContext;
    private List<User> mUsers = new ArrayList<>();
    public static final String TAG = GroupMemberAdapter.class.getSimpleName();
    Sharedprefmanager pref = new Sharedprefmanager();
    public static final String USER_ID_INTENT = "onlinechat.adapter.userid";
    public static final String PUBLICKEY_INTENT = "onlinechat.adapter.publicKey";
    public static final String USERNAME_INTENT = "onlinechat.adapter.username";
    public static final String PROFILE_IMAGE_INTENT = "onlinechat.adapter.image";

    public GroupMemberAdapter() {

    }

    public void setGroupMemberAdapter(Context mContext, List<User> mUsers) {
        this.mContext = mContext;
        this.mUsers = mUsers;
        // Unlike the other adapters, this setter refreshes the list itself.
        notifyDataSetChanged();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.online_user_item, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        User user = mUsers.get(position);
        holder.username.setText(user.getName());
        try {
            if (user.getUserImage().equals("default")) {
                holder.profile_image.setImageResource(R.mipmap.ic_launcher);
            } else {
                Picasso.get()
                        .load(user.getUserImage())
                        .into(holder.profile_image);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(view -> {
            // The group id is read at click time, so it reflects whatever group the preferences
            // hold then.
            removeUserFromGroup(pref.getGroupId(mContext),user.getUsername());
        });
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView username;
        public ImageView profile_image;

        public GroupViewHolder(View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.username);
            profile_image = itemView.findViewById(R.id.profile_image);
        }
    }

    /**
     * Nothing is removed until Proceed is pressed. Cancel or a back press only dismisses the
     * dialog.
     */
    void removeUserFromGroup(String groupID, String username){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Do You Want to Remove this User?");
        builder.setCancelable(true);
        builder.setPositiveButton("Proceed", (dialog, which) -> {
            removeFromGroupMemberList(groupID,username);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.cancel();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Reads user/<username>/Chatlist from the Realtime Database once, drops groupId, and writes
     * the whole list back.
     */
    void removeFromUserChatList(String groupId, String username) {
        ArrayList<String> groupIdArray = new ArrayList<>();
        DatabaseReference chatListRef = FirebaseDatabase.getInstance().getReference("user")
                .child(username)
                .child("Chatlist");
        chatListRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // When the Chatlist node is absent, nothing is written and there is no
                        // toast or navigation.
                        if (snapshot.exists()) {
                            for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                                String groupid = postSnapshot.getValue(String.class);
                                groupIdArray.add(groupid);
                            }
                            // drop the group and write the chat list back without duplicates
                            groupIdArray.removeAll(Collections.singleton(groupId));
                            Log.d(TAG, "getRemoveId: " + groupId);
                            // removeAll() drops every match before deduplication. Example:
                            // [g1, g2, g1] minus g1 gives [g2]. The LinkedHashSet then keeps
                            // first-seen order and removes repeats, so [a, b, a] becomes [a, b].
                            List<String> groupList = new ArrayList<>(new LinkedHashSet<>(groupIdArray));
                            // setValue replaces the whole Chatlist node with the new list.
                            chatListRef.setValue(Arrays.asList(groupList.toArray()));
                            Toast.makeText(mContext, "User Removed successfully.", Toast.LENGTH_SHORT).show();
                            Intent groupIntent = new Intent(mContext, GroupDetailsActivity.class);
                            // CLEAR_TOP returns to an existing GroupDetailsActivity and closes
                            // activities above it. NEW_TASK allows starting from a non-Activity
                            // context.
                            groupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(groupIntent);
                        }
                    }

                    // Read errors are ignored, with no feedback to the user.
                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });

    }
    /**
     * Scans every document in GroupDetails/<groupId>/members and deletes each one whose id matches
     * username, ignoring case. Chat-list cleanup runs only after a delete succeeds, once per
     * deleted document.
     */
    private void removeFromGroupMemberList(String groupId, String username) {
        Log.d(TAG, "getGroupMemberFromDbGroupId: " + groupId);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser fUser = auth.getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference reference = db.collection("GroupDetails").document(groupId).collection("members");
        // A failed query or an empty members collection ends here with no feedback.
        reference.get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                QuerySnapshot snapshot = task.getResult();
                if (!snapshot.isEmpty()) {
                    List<DocumentSnapshot> list = snapshot.getDocuments();
                    for (DocumentSnapshot d : list) {
                        String nodeId = d.getId();
                        GroupMemberModel member = d.toObject(GroupMemberModel.class);
                        // This test does not depend on d. When username equals the signed-in
                        // user's uid, nothing is deleted for any member.
                        if (!username.equals(fUser.getUid())) {
                            if (username.equalsIgnoreCase(member.getId())) {
                                reference.document(nodeId).
                                        delete().
                                        addOnSuccessListener(unused -> {
                                            removeFromUserChatList(groupId,username);
                                        });
                            }
                        }
                    }
                }
            }
        });
    }
}
