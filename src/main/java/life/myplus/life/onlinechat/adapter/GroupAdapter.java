package life.myplus.life.onlinechat.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import life.myplus.life.R;
import life.myplus.life.onlinechat.model.RecentMessageModel;
import life.myplus.life.onlinechat.view.ChatActivity;
import life.myplus.life.onlinechat.view.GroupChatActivity;

/**
 * Recent-chat list that mixes group and one-to-one chats, told apart by chatType.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ChatViewHolder> {
    private Context mContext;
    private List<RecentMessageModel> groupModelList = new ArrayList<>();
    public static final String TAG =GroupAdapter.class.getSimpleName();
    public static final String GROUP_ID_INTENT= "onlinechat.adapter.group.id";
    public static final String GROUPNAME_INTENT = "onlinechat.adapter.group.name";
    public static final String GROUPICON_INTENT = "onlinechat.adapter.group.icon";
    /**
     * These values equal the FriendsListAdapter keys. For example, USERIMAGE_INTENT here and
     * PROFILE_IMAGE_INTENT there are the same string.
     */
    public static final String USER_ID_INTENT = "onlinechat.adapter.userid";
    public static final String PUBLICKEY_INTENT = "onlinechat.adapter.publicKey";
    public static final String USERNAME_INTENT = "onlinechat.adapter.username";
    public static final String USERIMAGE_INTENT = "onlinechat.adapter.image";
    public GroupAdapter() {
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_item, parent, false);
        return new ChatViewHolder(view);
    }

    /**
     * The list is kept by reference and the adapter is not notified. Callers must call
     * notifyDataSetChanged.
     */
    public void setGroupAdapter(Context mContext, List<RecentMessageModel> groupModelList) {
        this.mContext = mContext;
        this.groupModelList = groupModelList;
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        RecentMessageModel model = groupModelList.get(position);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The user must be signed in, since the single branch dereferences it.
        FirebaseUser user = auth.getCurrentUser();
        // chatType must be non-null. It is compared ignoring case. Any value other than group or
        // single leaves the recycled views unchanged and makes the row inert on click.
        if (model.getChatType().equalsIgnoreCase("group")) {
            holder.title.setText(model.getGroupName());
            Picasso.get().load(model.getGroupIcon()).placeholder(R.drawable.personal).into(holder.profile_image);
            holder.last_msg.setText(model.getMessage());
            Log.d(TAG, "onBindViewHolderGroupName: " + model.getGroupName());
            Log.d(TAG, "onBindViewHolderGroupId: " + model.getGroupId());
        } else if (model.getChatType().equalsIgnoreCase("single")) {
            // show the other participant of the chat
            if (user.getUid().equalsIgnoreCase(model.getId())) {
                holder.title.setText(model.getReceiverName());
                Picasso.get().load(model.getReceiverImg()).placeholder(R.drawable.personal).into(holder.profile_image);
                holder.last_msg.setText(model.getMessage());
            } else {
                holder.title.setText(model.getSenderName());
                Picasso.get().load(model.getSenderImg()).into(holder.profile_image);
                holder.last_msg.setText(model.getMessage());
            }
        }


        // The click handler repeats the bind-time branching and reads the current user again when
        // tapped.
        holder.itemView.setOnClickListener(view -> {
            if (model.getChatType().equalsIgnoreCase("group")) {
                Intent intent = new Intent(mContext, GroupChatActivity.class);
                intent.putExtra(GROUPNAME_INTENT, model.getGroupName());
                intent.putExtra(GROUPICON_INTENT, model.getGroupIcon());
                intent.putExtra(GROUP_ID_INTENT, model.getGroupId());
                mContext.startActivity(intent);
            } else if (model.getChatType().equalsIgnoreCase("single")) {
                FirebaseAuth auth1 = FirebaseAuth.getInstance();
                FirebaseUser user1 = auth1.getCurrentUser();

                // The same id check as in bind. When the current user is the stored id, the chat
                // opens with the receiver, otherwise with the sender.
                if (model.getId().equalsIgnoreCase(user1.getUid())) {
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra(USER_ID_INTENT, model.getReceiver());
                    intent.putExtra(USERNAME_INTENT, model.getReceiverName());
                    // Both branches pass the model's single publickey field.
                    intent.putExtra(PUBLICKEY_INTENT, model.getPublickey());
                    intent.putExtra(USERIMAGE_INTENT, model.getReceiverImg());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra(USER_ID_INTENT, model.getSender());
                    intent.putExtra(USERNAME_INTENT, model.getSenderName());
                    intent.putExtra(PUBLICKEY_INTENT, model.getPublickey());
                    intent.putExtra(USERIMAGE_INTENT, model.getSenderImg());
                    mContext.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return groupModelList.size();
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView profile_image;
        public TextView last_msg;
        public TextView timestamp;

        public ChatViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.username);
            profile_image = itemView.findViewById(R.id.profile_image);
            last_msg = itemView.findViewById(R.id.last_msg);
            timestamp = itemView.findViewById(R.id.time);
        }
    }
}
