/*
 * Lists friends with their name, bio and avatar, and opens Chat for a friend when their row is
 * tapped. onBindViewHolder stores the bound FriendModel as the name view's tag. The row click
 * listener, created once in the holder constructor, reads that tag, so a recycled holder opens the
 * friend it currently shows. The friend's name, Bluetooth address and raw avatar bytes go to Chat
 * as extras.
 */
package life.myplus.life.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import life.myplus.life.Chat;
import life.myplus.life.R;
import life.myplus.life.models.FriendModel;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> {

    private final List<FriendModel> friendModels;

    public FriendAdapter(final List<FriendModel> friendModels, Context context) {

        this.friendModels = friendModels;

    }


    @NonNull
    @Override
    public FriendAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frienditem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendAdapter.ViewHolder holder, int position) {

        /**
         * Get specified friend
         */
        final FriendModel friendModel = friendModels.get(position);
        /**
         * Assign friend name
         */
        holder.name.setText(friendModel.getName());
        // Any exception while setting the bio, tag or picture is logged, and the name set above
        // stays in place.
        try {
            /**
             * Set bio
             */
            holder.bio.setText(friendModel.getBio());
            /**
             * Set user tag
             */
            holder.name.setTag(friendModel);
            /**
             * Set visible
             */
            holder.imageView.setVisibility(View.VISIBLE);

            // The bytes are decoded in full at each bind; if BitmapFactory cannot decode them it
            // returns null, and the view then shows no bitmap.
            if (friendModel.getFinalImage() != null) {
                /**
                 * Decode and set bitmap
                 */
                final Bitmap bitmap = BitmapFactory.decodeByteArray(friendModel.getFinalImage(),
                        0, friendModel.getFinalImage().length);
                holder.imageView.setImageBitmap(bitmap);
            } else {
                // The layout's placeholder, not the picture of the friend this holder showed before
                holder.imageView.setImageResource(R.drawable.personal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return friendModels.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public FloatingActionButton load;
        public TextView name;
        public TextView bio;
        public CircleImageView imageView;


        public ViewHolder(View itemView) {
            super(itemView);

            // Captured here so the click listener can build and start the Intent.
            final Context c = itemView.getContext();

            name = itemView.findViewById(R.id.name);
            bio = itemView.findViewById(R.id.bio);
            imageView = itemView.findViewById(R.id.avatar);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("clicked", "true");

                    // This is the FriendModel set at the last bind, so the chat that opens matches
                    // the row's current content.
                    FriendModel model = (FriendModel) name.getTag();
                    /*
                      This person have been clicked to move
                      to chat
                     */
                    Intent chatintent = new Intent(c, Chat.class);
                    chatintent.putExtra("username", model.getName());
                    chatintent.putExtra("bt_addr", model.getBluetoothAddress());
                    // The avatar is passed as the byte array itself, which is null when the friend
                    // has no picture.
                    chatintent.putExtra("avatar", model.getFinalImage());
                    c.startActivity(chatintent);
                }
            });
        }
    }
}
