/*
 * Lists public groups by name and icon and, when a row is tapped, asks the user to confirm
 * joining. After confirmation it reads the group's members collection in Firestore. If the
 * signed-in user is not among the members, it writes a join request document to GroupRequest and
 * may notify the group admin through NotificationFunct. setPublicGroupAdapter must run before rows
 * are bound, because it supplies the context, the list and the notifier.
 */
package life.myplus.life.onlinechat.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import life.myplus.life.R;
import life.myplus.life.onlinechat.model.GroupMemberModel;
import life.myplus.life.onlinechat.model.GroupModel;
import life.myplus.life.onlinechat.model.JoinGroupModel;
import life.myplus.life.onlinechat.notifications.NotificationFunct;

public class PublicGroupAdapter extends  RecyclerView.Adapter<PublicGroupAdapter.PublicHolder>{

    public static final String TAG = PublicGroupAdapter.class.getSimpleName();
    private Context mContext;
    private List<GroupModel> groupModelList = new ArrayList<>();

    NotificationFunct notificationFunct;
    /**
     * Every bind sets this to true and every sent request clears it, so a second request made with
     * no bind in between sends no notification.
     */
    boolean notify = false;

    /**
     * Keeps the caller's list reference and builds the notifier from the given context; no change
     * notification is sent here.
     */
    public void setPublicGroupAdapter(Context context, List<GroupModel> models) {
        mContext = context;
        notificationFunct = new NotificationFunct(context);
        this.groupModelList = models;
    }


    @NonNull
    @Override
    public PublicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.public_group_item, parent, false);
        return new PublicHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull PublicHolder holder, int position) {

        GroupModel model = groupModelList.get(position);
        notify = true;
        holder.groupName.setText(model.getGroupName());
        // The placeholder is shown until Picasso finishes loading the icon.
        Picasso.get().load(model.getGroupIcon()).placeholder(R.drawable.ic_add_a_photo_black).into(holder.icon);

        holder.itemView.setOnClickListener(v -> {
            // The group fields are read at bind time and passed through the dialog to the
            // membership check.
            confirmJoinGroup(model.getGroupId(),model.getAdminId(),model.getGroupName(),model.getGroupIcon());
        });
    }

    @Override
    public int getItemCount() {
        return groupModelList.size();
    }

    public   static  class  PublicHolder extends RecyclerView.ViewHolder {

        TextView groupName;
        CircleImageView icon;

        public PublicHolder( View itemView) {
            super(itemView);
            groupName = itemView.findViewById(R.id.group_name);
            icon = itemView.findViewById(R.id.group_icon);
            
        }
    }


    /**
     * "Yes" starts the membership check; "No", a back press or a tap outside the dialog only
     * closes it.
     */
    private void confirmJoinGroup(String groupId, String adminId, String groupName, String groupIcon) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setMessage("Do You Want to Join this Group?.");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Yes", (dialogInterface, i) -> {

            checkIfAlreadyAMember(groupId,adminId,groupName,groupIcon);


        });
        alertDialogBuilder.setNegativeButton("No", (dialogInterface, i) -> {
           dialogInterface.cancel();
        });
        AlertDialog resultDialog = alertDialogBuilder.create();
        resultDialog.show();
    }

    private void sendJoinRequest(String groupId, String adminId, String groupName, String groupIcon) {

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // document() with no argument creates a new automatic id, so each request is a separate
        // document that also stores its own id.
        DocumentReference documentReference = FirebaseFirestore.getInstance().collection("GroupRequest").document();
        String docId = documentReference.getId();

        JoinGroupModel model = new JoinGroupModel();
        model.setId(docId);
        model.setGroupId(groupId);
        model.setAdminId(adminId);
        model.setGroupName(groupName);
        model.setGroupIcon(groupIcon);
        model.setRequestUserId(user.getUid());
        model.setRequestUserName(user.getDisplayName());
        // String.valueOf turns a missing photo URL into the text "null".
        model.setRequestUserImg(String.valueOf(user.getPhotoUrl()));
        documentReference.set(model);
        if (notify){
            notificationFunct.sendGroupRequestNotification(adminId,user.getDisplayName(),String.valueOf(user.getPhotoUrl()));
        }
        notify  = false;
        // The toast is shown without waiting for the Firestore write to finish.
        Toast.makeText(mContext, "Request Sent to Group Admin.", Toast.LENGTH_LONG).show();


    }


    /**
     * Collects the id field of every member document and compares the list with the signed-in
     * user's uid.
     */
    private void checkIfAlreadyAMember(String groupid, String adminId, String groupName, String groupIcon) {

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        List<GroupMemberModel> memberLists = new ArrayList<>();
        List<String> memberIds = new ArrayList<>();
        Log.d(TAG, "getGroupMemberFromDbGroupId: " + groupid);
        FirebaseFirestore.getInstance().collection("GroupDetails").document(groupid)
              .collection("members").get().addOnCompleteListener(
                task -> {
                    if (task.isSuccessful()) {
                        QuerySnapshot snapshot = task.getResult();
                        Log.d(TAG, "onCompleteGroupMember: " + snapshot.getDocuments().toString());
                        // If the read fails or the members collection is empty, no request is sent
                        // and no message is shown.
                        if (!snapshot.isEmpty()) {
                            for (DocumentSnapshot documentSnapshot : snapshot.getDocuments()) {
                                GroupMemberModel model = documentSnapshot.toObject(GroupMemberModel.class);
                                Log.d(TAG, "onCompleteGroup1122: " + model.getId());
                                memberIds.add(model.getId());
                            }

                            try {
                                // A null user makes getUid throw; the catch only logs the
                                // exception, so nothing is shown.
                                if (memberIds.contains(user.getUid())) {
                                    Toast.makeText(mContext, "You are Already a member ", Toast.LENGTH_SHORT).show();
                                } else {
                                    sendJoinRequest(groupid,adminId,groupName,groupIcon);
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                }
        );


    }


}
