/*
 * Shows found users in a list and turns a tap into a friend request. setUserListAdapter must run
 * first, because it supplies the context used for inflation, toasts and notifications. A tap reads
 * the requester's profile from the Realtime Database once, then builds a FriendRequestModel that
 * holds both profiles and writes it to a new Firestore document. Only after that write succeeds
 * does it show a toast and push a notification to the receiver.
 */
package life.myplus.life.onlinechat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import life.myplus.life.R;
import life.myplus.life.models.User;
import life.myplus.life.onlinechat.model.FriendRequestModel;
import life.myplus.life.onlinechat.notifications.NotificationFunct;

/**
 * Lists found users. Tapping a row sends that user a friend request: a FriendRequest document
 * holding both profiles, which FriendRequestAdapter shows to the user asked.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {
    private Context mContext;
    /**
     * Starts as an empty list, so getItemCount returns 0 until setUserListAdapter supplies the
     * real one.
     */
    private List<User> mUsers = new ArrayList<>();
    /**
     * Created in setUserListAdapter and stays null until that call.
     */
    private NotificationFunct notificationFunct;

    public UserListAdapter() {

    }

    /**
     * The list is kept by reference and the rows are redrawn. Every caller passes false for ischat,
     * which this list does not use.
     */
    public void setUserListAdapter(Context mContext, List<User> mUsers, boolean ischat) {
        this.mContext = mContext;
        this.mUsers = mUsers;
        notificationFunct = new NotificationFunct(mContext);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from mContext rather than from the parent, so setUserListAdapter must have set
        // it before the list lays out its first row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.online_user_item, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        User user = mUsers.get(position);
        holder.username.setText(user.getName());
        // null and the literal "default" both mean no picture, and the launcher icon is shown
        // instead.
        if (user.getUserImage() == null || user.getUserImage().equals("default")) {
            holder.profile_image.setImageResource(R.mipmap.ic_launcher);
        } else {
            Picasso.get().load(user.getUserImage()).into(holder.profile_image);
        }
        // The listener is replaced on every bind and captures that bind's user, so a recycled row
        // always sends the request to the user it currently shows.
        holder.itemView.setOnClickListener(view -> {
            sendFriendRequest(user);
        });
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    /**
     * Reads the requester's own profile at user/<uid> once, then writes the request under a new
     * document id, which the request also keeps as its nodeId.
     */
    private void sendFriendRequest(User receiver) {
        FirebaseUser fuser = FirebaseAuth.getInstance().getCurrentUser();
        // A single read of the requester's own node. Later changes to the profile do not fire this
        // listener again.
        FirebaseDatabase.getInstance().getReference("user").child(fuser.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        User me = snapshot.getValue(User.class);
                        // The profile node may not exist yet; in that case no request is written.
                        if (me == null) {
                            Toast.makeText(mContext, "Your profile is not set up yet.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // document() without an argument creates the id on the device before
                        // anything is written, which lets the request store its own id as nodeId.
                        DocumentReference request = FirebaseFirestore.getInstance().collection("FriendRequest").document();
                        FriendRequestModel model = new FriendRequestModel();
                        // id and receiverId both hold the receiver's uid, while username below
                        // holds the requester's uid.
                        model.setId(receiver.getUsername());
                        model.setNodeId(request.getId());
                        model.setUsername(fuser.getUid());
                        model.setName(me.getName());
                        model.setEmail(me.getEmail());
                        model.setUserImage(me.getUserImage());
                        model.setPublickey(me.getPublickey());
                        model.setStatus(me.getStatus());
                        model.setSearch(me.getSearch());
                        model.setMobile(me.getMobile());
                        model.setWalletid(me.getWalletid());
                        model.setReceiverId(receiver.getUsername());
                        model.setReceiverName(receiver.getName());
                        model.setReceiverEmail(receiver.getEmail());
                        model.setReceiverImage(receiver.getUserImage());
                        model.setReceiverPublickey(receiver.getPublickey());
                        model.setReceiverStatus(receiver.getStatus());
                        model.setReceiverMobile(receiver.getMobile());
                        model.setReceiverWalletId(receiver.getWalletid());
                        // The toast and the notification follow only a successful write. The
                        // notification goes to the receiver's uid and carries the requester's name
                        // and image.
                        request.set(model).addOnSuccessListener(unused -> {
                            Toast.makeText(mContext, "Friend request sent.", Toast.LENGTH_SHORT).show();
                            notificationFunct.sendFriendRequestNotification(receiver.getUsername(),
                                    me.getName(), me.getUserImage(), " sent you a Friend Request");
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // A failed or denied read shows the database's error message and sends no
                        // request.
                        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Holds the two views of a row, found once per holder rather than on every bind.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView username;
        public ImageView profile_image;

        public UserViewHolder(View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.username);
            profile_image = itemView.findViewById(R.id.profile_image);
        }
    }
}
