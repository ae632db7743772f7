/*
 * Shows a group chat as a RecyclerView, placing each message on the right when its sender equals
 * the signed-in Firebase user's uid and on the left otherwise. getItemViewType makes that choice,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills in the text and an
 * optional picture. The picture arrives as a string; one resource string is replaced by another,
 * then the result is Base64-decoded into a bitmap. Tapping the picture opens LargeImageActivity
 * with the raw string. setGroupMessageAdapter must run before any row is created or bound, since
 * the context and both key strings it sets are read there.
 */
package life.myplus.life.onlinechat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import life.myplus.life.LargeImageActivity;
import life.myplus.life.R;
import life.myplus.life.onlinechat.model.ChatModel;

public class GroupMessageAdapter extends RecyclerView.Adapter<GroupMessageAdapter.GroupMessageHolder> {

    /**
     * View type codes passed from getItemViewType to onCreateViewHolder; any value other than
     * MSG_TYPE_RIGHT inflates the left layout.
     */
    private static final int MSG_TYPE_LEFT = 0;
    private static final int MSG_TYPE_RIGHT = 1;
    public static final String TAG = GroupMessageAdapter.class.getSimpleName();

    private List<ChatModel> chatModelList = new ArrayList<>();
    private Context mContext;
    private FirebaseUser fuser;
    /**
     * Read from string resources in setGroupMessageAdapter; decodeEncryptedFile replaces each
     * imageKey occurrence with encodedKey before decoding.
     */
    private String imageKey,encodedKey;
    /**
     * Extra key under which the picture string, not yet decoded, goes to LargeImageActivity.
     */
    public static final String INTENT_LARGE_IMAGE="life.myplus.life.onlinechat.LARGE_IMAGE";

    /**
     * Keeps the caller's list reference and only stores it; refreshing the view after this call is
     * left to the caller.
     */
    public void setGroupMessageAdapter(Context mContext, List<ChatModel> chatModelList) {
        this.mContext = mContext;
        this.chatModelList = chatModelList;
        imageKey= mContext.getResources().getString(R.string.decoded_key);
        encodedKey= mContext.getResources().getString(R.string.encoded_Key);
    }

    @NonNull
    @Override
    public GroupMessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == MSG_TYPE_RIGHT) {
            view = LayoutInflater.from(mContext).inflate(R.layout.chat_item_right, parent, false);
            return new GroupMessageHolder(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.chat_item_left, parent, false);
            return new GroupMessageHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull GroupMessageHolder holder, int position) {
        ChatModel model = chatModelList.get(position);
        if (model.getMessage() != null) {
            holder.show_message.setText(model.getMessage());
        } else {
            // A recycled row must not keep the previous message's text.
            holder.show_message.setText("");
        }
            // Rows without a picture set the image view to GONE, so a recycled row never shows an
            // earlier bitmap.
            if (model.getImage() != null) {
                Log.d(TAG, "onBindViewHolderImg: "+model.getImage());
                holder.sharedImage.setVisibility(View.VISIBLE);
                final Bitmap decodedData = decodeEncryptedFile(model.getImage(),imageKey,encodedKey);
                holder.sharedImage.setImageBitmap(decodedData);
                // The listener captures this row's model, so a tap always opens the picture bound
                // here. FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
                // Activity.
                holder.sharedImage.setOnClickListener(view -> {
                    try {
                        Intent sendImg=new Intent(mContext,LargeImageActivity.class);
                        sendImg.putExtra(INTENT_LARGE_IMAGE,model.getImage());
                        sendImg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(sendImg);
                    }catch (RuntimeException e){
                        e.printStackTrace();
                    }
                });
            } else {
                holder.sharedImage.setVisibility(View.GONE);
            }

    }


    @Override
    public int getItemCount() {
        return chatModelList.size();
    }

    /**
     * One holder type serves both layouts; an id absent from a layout leaves its field null, and
     * onBindViewHolder reads only show_message and sharedImage.
     */
    public static class GroupMessageHolder extends RecyclerView.ViewHolder {
        public ImageView profile_image;
        private ImageView sharedImage;
        private TextView show_message, show_mess, txt_seen, currentProgress,fileLength;
        private RelativeLayout messagelayout;
        private FloatingActionButton fab_play;
        private LinearLayout imageLayout,voiceLayout;
        private SeekBar seekBar;

        public GroupMessageHolder(@NonNull View itemView) {
            super(itemView);
            show_message = itemView.findViewById(R.id.show_message);
            profile_image = itemView.findViewById(R.id.profile_image);
            txt_seen = itemView.findViewById(R.id.txt_seen);
            sharedImage= itemView.findViewById(R.id.image);
            messagelayout = itemView.findViewById(R.id.messageLayout);
            voiceLayout = itemView.findViewById(R.id.voice_layout);
            seekBar = itemView.findViewById(R.id.seekbar);
            currentProgress = itemView.findViewById(R.id.current_progress_text_view);
            fileLength = itemView.findViewById(R.id.file_length_text_view);
            fab_play =itemView.findViewById(R.id.fab_play);
        }
    }
    /**
     * Every occurrence of fromKey is replaced with toKey before Base64 decoding. Input that is
     * not valid Base64 throws IllegalArgumentException.
     */
    private static Bitmap decodeEncryptedFile(String encodedData,String fromKey,String toKey){
        // Example: with fromKey "ab" and toKey "cd", "xaby" becomes "xcdy". If the decoded bytes
        // are not an image, BitmapFactory returns null and setImageBitmap clears the view.
        String base64 =encodedData.replace(fromKey,toKey);
        byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
         return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
    }

    @Override
    public int getItemViewType(int position) {
        // The signed-in user is fetched again on each call; a sender equal to its uid gives
        // MSG_TYPE_RIGHT, any other sender gives MSG_TYPE_LEFT.
        fuser = FirebaseAuth.getInstance().getCurrentUser();
        if (chatModelList != null) {
            if (chatModelList.get(position).getSender().equals(fuser.getUid())) {
                return MSG_TYPE_RIGHT;
            } else return MSG_TYPE_LEFT;
        }
        return MSG_TYPE_LEFT;
    }
}
