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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import life.myplus.life.R;
import life.myplus.life.onlinechat.model.FriendListModel;
import life.myplus.life.onlinechat.view.ChatActivity;

/**
 * Lists accepted friends. Tapping a row opens ChatActivity with the friend's id, name, public key
 * and image as extras.
 */
public class FriendsListAdapter extends RecyclerView.Adapter<FriendsListAdapter. FriendsViewHolder> {
    private Context mContext;
    private List<FriendListModel> friendList = new ArrayList<>();
    public static final String TAG = FriendsListAdapter.class.getSimpleName();
    /**
     * These key strings are identical to the ones in GroupAdapter, so both adapters fill the same
     * extras.
     */
    public static final String USER_ID_INTENT = "onlinechat.adapter.userid";
    public static final String PUBLICKEY_INTENT = "onlinechat.adapter.publicKey";
    public static final String USERNAME_INTENT = "onlinechat.adapter.username";
    public static final String PROFILE_IMAGE_INTENT = "onlinechat.adapter.image";

    public FriendsListAdapter() {

    }


    /**
     * The list is kept by reference and the adapter is not notified. Callers must call
     * notifyDataSetChanged themselves.
     */
    public void setFriendsListAdapter(Context mContext, List<FriendListModel> friendList) {
        this.mContext = mContext;
        this.friendList = friendList;
    }
    @Override
    public FriendsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.online_user_item, parent, false);
        return new FriendsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendsViewHolder holder, int position) {
        FriendListModel friend = friendList.get(position);
        holder.username.setText(friend.getName());
        try {
            // "default" means no custom image, so the launcher icon is shown. A null image throws
            // and is caught, which leaves a recycled view showing the previous row's picture.
            if (friend.getUserImage().equals("default")) {
                holder.profile_image.setImageResource(R.mipmap.ic_launcher);
            } else {
                Picasso.get()
                        .load(friend.getUserImage())
                        .into(holder.profile_image);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, ChatActivity.class);
            Log.d(TAG, "onBindViewHolder+UUID: " + friend.getId());
            Log.d(TAG, "onBindViewHolder+NAME: " + friend.getName());
            Log.d(TAG, "onBindViewHolder+Key : " + friend.getPublickey());
            intent.putExtra(USER_ID_INTENT, friend.getId());
            intent.putExtra(USERNAME_INTENT, friend.getName());
            intent.putExtra(PUBLICKEY_INTENT, friend.getPublickey());
            intent.putExtra(PROFILE_IMAGE_INTENT, friend.getUserImage());
            // NEW_TASK lets startActivity work when mContext is not an Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return friendList.size();
    }

    public static class FriendsViewHolder extends RecyclerView.ViewHolder {
        public TextView username;
        public ImageView profile_image;

        public FriendsViewHolder(View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.username);
            profile_image = itemView.findViewById(R.id.profile_image);
        }
    }
}
