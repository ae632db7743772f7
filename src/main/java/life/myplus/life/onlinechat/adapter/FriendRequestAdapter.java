package life.myplus.life.onlinechat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import life.myplus.life.R;
import life.myplus.life.onlinechat.model.FriendListModel;
import life.myplus.life.onlinechat.model.FriendRequestModel;
import life.myplus.life.onlinechat.notifications.NotificationFunct;

/**
 * Lists incoming friend requests. Accepting adds a friend entry on both sides and then deletes the
 * request document. Declining only deletes it.
 */
public class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.FriendReqViewHolder> {
    private Context mContext;
    private List<FriendRequestModel> friendRequestModelList = new ArrayList<>();
    NotificationFunct notificationFunct;

    String msg=" Friend Request Accepted";
    boolean notify = false;
    public FriendRequestAdapter() {

    }

    @Override
    public FriendReqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // setFriendRequestAdapter must run before the RecyclerView creates holders, because
        // mContext is null until then.
        View view = LayoutInflater.from(mContext).inflate(R.layout.request_group_item,parent,false);
        return new FriendReqViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendReqViewHolder holder, int position) {
        FriendRequestModel friendRequestModel = friendRequestModelList.get(position);
        // notify is one flag shared by all rows. It is set on every bind and cleared after an
        // accept, so a second accept without a rebind in between sends no notification.
        notify =true;
        //set userimage
        Picasso.get().load(friendRequestModel.getUserImage()).placeholder(R.drawable.ic_menu_camera).into(holder.userImg);
        //set userName
        holder.userName.setText(friendRequestModel.getName());
        //set click listener
        holder.acceptBtn.setOnClickListener(view -> {
            // The whole model is captured per row, so a click acts on the request bound to that
            // row at bind time.
            acceptFriendRequest(friendRequestModel);
        });
        holder.declineBtn.setOnClickListener(view -> {
            declineFriendRequest(friendRequestModel.getNodeId());
        });
    }

    @Override
    public int getItemCount() {
        return friendRequestModelList.size();
    }

    /**
     * The list is kept by reference, not copied, and nothing calls notifyDataSetChanged here.
     * Callers must notify the adapter after setting or changing the list.
     */
    public void setFriendRequestAdapter(Context mContext, List<FriendRequestModel> friendRequestModelList) {
        this.mContext = mContext;
        // NotificationFunct needs the context, so it is created here and is null until this setter
        // runs.
        notificationFunct = new NotificationFunct(mContext);
        this.friendRequestModelList = friendRequestModelList;
    }

    public static class FriendReqViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView userImg;
        private final TextView userName;
        private final Button acceptBtn;
        private final Button declineBtn;

        public FriendReqViewHolder(View itemView){
         super(itemView);
         userImg = itemView.findViewById(R.id.userimg);
         userName = itemView.findViewById(R.id.user_name);
         acceptBtn = itemView.findViewById(R.id.accept_btn);
         declineBtn = itemView.findViewById(R.id.decline_btn);
        }
        }

     void acceptFriendRequest(FriendRequestModel friendRequestModel){
         FirebaseAuth auth = FirebaseAuth.getInstance();
         FirebaseUser currUser=auth.getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();

         // currUser must be non-null (signed in). The current user's friend list is keyed by uid,
         // while the requester's list is keyed by getUsername().
         DocumentReference myFriendList = db.collection("FriendList").document(currUser.getUid());
         DocumentReference requesterFriendList = db.collection("FriendList").document(friendRequestModel.getUsername());
         FriendListModel friendListModel = new FriendListModel();
         friendListModel.setId(friendRequestModel.getUsername());
         friendListModel.setName(friendRequestModel.getName());
         friendListModel.setEmail(friendRequestModel.getEmail());
         friendListModel.setUserImage(friendRequestModel.getUserImage());
         friendListModel.setPublickey(friendRequestModel.getPublickey());
         friendListModel.setStatus(friendRequestModel.getStatus());
         friendListModel.setSearch(friendRequestModel.getSearch());
         friendListModel.setMobile(friendRequestModel.getMobile());
         friendListModel.setWalletid(friendRequestModel.getWalletid());
         // document() with no id generates a fresh id each time. Accepting the same request twice
         // therefore adds two entries instead of overwriting one.
         myFriendList.collection("friends").document().set(friendListModel);

         // The receiver fields describe the accepting user. This entry goes into the requester's
         // friend list.
         FriendListModel friend = new FriendListModel();
         friend.setId(friendRequestModel.getReceiverId());
         friend.setName(friendRequestModel.getReceiverName());
         friend.setEmail(friendRequestModel.getReceiverEmail());
         friend.setUserImage(friendRequestModel.getReceiverImage());
         friend.setPublickey(friendRequestModel.getReceiverPublickey());
         friend.setStatus(friendRequestModel.getReceiverStatus());
         friend.setMobile(friendRequestModel.getReceiverMobile());
         friend.setWalletid(friendRequestModel.getReceiverWalletId());
         requesterFriendList.collection("friends").document().set(friend);

         // The set() calls are not awaited, so this toast appears whether or not the writes
         // succeed.
         Toast.makeText(mContext, "Added to friend list successfully.", Toast.LENGTH_SHORT).show();
         if(notify) {
             notificationFunct.sendFriendRequestNotification(friendRequestModel.getUsername(),currUser.getDisplayName(),friendRequestModel.getUserImage(),msg);
         }
         notify = false;
         // The request is deleted right away, without waiting for the friend-list writes.
         removeFromRequestFriendList(friendRequestModel.getNodeId());
     }

    void removeFromRequestFriendList(String nodeid) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("FriendRequest").document(nodeid).delete();
    }

     void declineFriendRequest(String nodeid) {
         FirebaseFirestore db = FirebaseFirestore.getInstance();

        db.collection("FriendRequest").document(nodeid)
                .delete()
                .addOnSuccessListener(unused -> {
                    // The toast shows only when the delete succeeds. A failed delete is silent.
                    Toast.makeText(mContext, "friend rejected.", Toast.LENGTH_SHORT).show();
                });

    }
}
