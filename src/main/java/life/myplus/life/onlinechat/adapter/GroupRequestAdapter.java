/*
 * Lists pending requests to join a group, showing each requester's picture and name with accept
 * and decline buttons. Accepting adds a member document under GroupDetails/{groupId}/members and
 * merges the group id into the requester's Chatlist in Realtime Database. It then increments the
 * group's memberCount, sends a group notification and deletes the GroupRequest document. Declining
 * only deletes that document. The writes are started one after another without waiting for earlier
 * ones, so they can finish in any order. setGroupRequestAdapter must run first, because it
 * supplies the context and the NotificationFunct that the rows use.
 */
package life.myplus.life.onlinechat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import life.myplus.life.R;
import life.myplus.life.onlinechat.model.JoinGroupModel;
import life.myplus.life.onlinechat.notifications.NotificationFunct;

public class GroupRequestAdapter extends RecyclerView.Adapter<GroupRequestAdapter.GroupViewHolder>{
    public static final String TAG= GroupRequestAdapter.class.getSimpleName();
    /**
     * Starts empty, so getItemCount returns 0 until setGroupRequestAdapter supplies a list.
     */
    private List<JoinGroupModel> groupModelList=new ArrayList<>();
    private Context mContext;
    /**
     * Set to true at the start of each accept click and cleared after the check, so every accept
     * sends the notification.
     */
    boolean notify=false;
    NotificationFunct notificationFunct;
    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.request_group_item,parent,false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        JoinGroupModel model=groupModelList.get(position);
        // Picasso shows the camera icon while the requester's picture loads and leaves it there if
        // loading fails.
        Picasso.get().load(model.getRequestUserImg()).placeholder(R.drawable.ic_menu_camera).into(holder.userImg);
        holder.userName.setText(model.getRequestUserName());
        // The try covers only attaching the listener; the click body runs later, outside it.
        try {
            holder.acceptBtn.setOnClickListener(view -> {
                notify=true;
                // The member document id is the requester's uid, so each accepted member has a
                // document of their own.
                Log.d(TAG, "onBindViewHolderGroupId: "+model.getGroupId());
                Map<String, Object> member = new HashMap<>();
                member.put("id", model.getRequestUserId());
                final FirebaseFirestore db = FirebaseFirestore.getInstance();
                db.collection("GroupDetails").document(model.getGroupId()).collection("members")
                        .document(model.getRequestUserId())
                        .set(member);
                addGroupIdToUserNode(model.getRequestUserId(),model.getGroupId());

                // FieldValue.increment is applied on the server, so two accepts at once each add
                // 1.
                increaseMemberCount(model.getGroupId());
                //send notification to participant
                if (notify){
                    notificationFunct.sendNewGroupNotification(model.getRequestUserId(),model.getGroupName(),model.getGroupId(),model.getGroupIcon());
                }
                notify=false;
                Toast.makeText(mContext, "request accepted", Toast.LENGTH_SHORT).show();
                // model.getId() is the GroupRequest document id; removing the document does not
                // change groupModelList.
                removeUserRequest(model.getId());
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // Declining leaves members, Chatlist and memberCount unchanged.
        holder.declineBtn.setOnClickListener(view -> {
            removeUserRequest(model.getId());
        });
    }

    @Override
    public int getItemCount() {
        return  groupModelList.size();
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder{
         private final CircleImageView userImg;
         private final TextView userName;
         private final Button  acceptBtn,declineBtn;
        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            userImg=itemView.findViewById(R.id.userimg);
            userName=itemView.findViewById(R.id.user_name);
            acceptBtn=itemView.findViewById(R.id.accept_btn);
            declineBtn=itemView.findViewById(R.id.decline_btn);
        }
    }

    /**
     * Keeps the caller's list reference and builds NotificationFunct from the given context, then
     * redraws every row.
     */
    public void setGroupRequestAdapter(List<JoinGroupModel> groupModelList,Context mContext){
        this.groupModelList=groupModelList;
        this.mContext=mContext;
        this.notificationFunct=new NotificationFunct(mContext);
        notifyDataSetChanged();
    }

    /**
     * Reads user/{requestUserId}/Chatlist once, appends groupId, drops repeats and writes the
     * whole list back.
     */
    void addGroupIdToUserNode(String requestUserId,String groupId){
        Log.d(TAG, "addGroupIdToUserNode: "+requestUserId);
        final ArrayList groupIdArray=new ArrayList();
        final String[] newGroupIdArray = {groupId};
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("user").child(requestUserId);
        final DatabaseReference ref = reference.child("Chatlist");
        // A single-value listener fires once and is then removed, so later Chatlist changes do not
        // run it again.
        ref.addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Example: an existing ["g1","g2"] with groupId "g2" becomes
                        // ["g1","g2","g2"], and the LinkedHashSet reduces it to ["g1","g2"] in
                        // first-seen order.
                        if (snapshot.exists()) {
                            for (DataSnapshot oneSnapshot : snapshot.getChildren()) {
                                // Each child is read as a String; a child holding another type
                                // would make getValue throw.
                                groupIdArray.add(oneSnapshot.getValue(String.class));
                            }
                            groupIdArray.add(groupId);
                            //drop duplicates, keeping order
                            ArrayList uniqueGroupIdList = new ArrayList<>(new LinkedHashSet(groupIdArray));

                            // update the list
                            ref.setValue(Arrays.asList(uniqueGroupIdList.toArray()));
                        } else {
                            Toast.makeText(mContext, "groupId added", Toast.LENGTH_SHORT).show();
                            // With no Chatlist node, a one-element list holding groupId is
                            // written.
                            ref.setValue(Arrays.asList(newGroupIdArray));
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                }
        );
    }

    void increaseMemberCount(String groupId){
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Firestore update fails if the GroupDetails document does not exist. The toast shows at
        // once, before the update completes.
        db.collection("GroupDetails").document(groupId).update("memberCount", FieldValue.increment(1));
        Toast.makeText(mContext, "participant added successfully", Toast.LENGTH_SHORT).show();
    }

    void removeUserRequest(String docId){
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Firestore reports success when deleting a document that does not exist, so repeated taps
        // do no harm.
        db.collection("GroupRequest").document(docId).delete();
    }
}
