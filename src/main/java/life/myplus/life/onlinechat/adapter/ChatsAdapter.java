/*
 * Shows each conversation's name, shortened timestamp, avatar and decrypted last message.
 * onBindViewHolder fills the row at once, then starts a DecryptMessageTask that builds a key pair
 * from the model's hex public key and message key and hands message, nonce and key pair to
 * AesImplementation.deCryptMessage on a background thread; the result is shown only if the row's
 * tag is still the same model. setListAdapter must be called before rows are created, because it
 * supplies the context and the AesImplementation. Tapping a row opens ChatActivity with the user's
 * id, name, public key and image.
 */
package life.myplus.life.onlinechat.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.goterl.lazysodium.utils.Key;
import com.goterl.lazysodium.utils.KeyPair;

import java.util.ArrayList;
import java.util.List;

import life.myplus.life.R;
import life.myplus.life.onlinechat.model.LastMessageModel;
import life.myplus.life.onlinechat.view.ChatActivity;
import life.myplus.life.utils.AesImplementation;

public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ViewHolder> {

    public static final String TAG = ChatsAdapter.class.getSimpleName();
    /**
     * Overwritten on every bind, so it holds the adapter position of the most recently bound row,
     * not the highest one.
     */
    public int lastBoundPosition;
    private Context mContext;
    private List<LastMessageModel> mUsers = new ArrayList<>();
    private AesImplementation aesImplementation;

    /**
     * Intent extra keys written by the row click listener below.
     */
    public static final String USER_ID_INTENT = "onlinechat.adapter.userid";
    public static final String USERNAME_INTENT = "onlinechat.adapter.username";
    public static final String PUBLICKEY_INTENT = "onlinechat.adapter.publicKey";
    public static final String USERIMAGE_INTENT = "onlinechat.adapter.image";


    public ChatsAdapter() {
    }

    public void setListAdapter(Context context, List<LastMessageModel> mUsers, boolean ischat) {
        // The caller's list is kept by reference, not copied.
        this.mUsers = mUsers;
        this.mContext = context;
        aesImplementation = new AesImplementation(context);
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.user_item, parent, false);

        return new ViewHolder(view);


    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        //need the keys and message nonce
        LastMessageModel model = mUsers.get(position);
        lastBoundPosition = holder.getAdapterPosition();


        //need nonce and message in class
        byte[] msgNonce = Base64.decode(model.getNonce(), Base64.NO_PADDING);

        holder.username.setText(model.getName());
        // A recycled row may have shown another conversation's last message.
        holder.last_msg.setText(null);
        // The tag is the model object itself, compared by identity in onPostExecute, so an equal
        // but different model object would not match.
        holder.last_msg.setTag(model);
        // Example: a stored "abcdefgh" shows "fgh"; a timestamp shorter than five characters
        // throws StringIndexOutOfBoundsException.
        String time = model.getTimestamp().substring(5); //drops the first 5 chars
        holder.timestamp.setText(time);

        try {
            // A null image URL throws and is caught, leaving whatever the recycled view last
            // showed.
            if (model.getImage().equals("default")) {
                holder.profile_image.setImageResource(R.mipmap.ic_launcher);
            } else
                Glide.with(mContext).load(model.getImage()).into(holder.profile_image);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        //class to decrypt the message here.
        class DecryptMessageTask extends AsyncTask<Void, Void, String> {
            private String message;
            private byte[] nonce;
            private String publicKey;
            private String messageKey;

            DecryptMessageTask(String message, byte[] nonce, String publicKey, String messageKey) {
                this.message = message;
                this.nonce = nonce;
                this.publicKey = publicKey;
                this.messageKey = messageKey;
            }

            @Override
            protected String doInBackground(Void... voids) {
                // Both keys are hex strings; the model's message key is used as the private half
                // and its public key as the public half.
                Key privateKey = Key.fromHexString(messageKey);
                Key publicKey2 = Key.fromHexString(publicKey);
                KeyPair keyPair = new KeyPair(publicKey2, privateKey);

                Log.d(TAG, "doInBackground Message: " + message);
                Log.d(TAG, "doInBackground publicKey: " + publicKey.toString());

                // The returned string reaches onPostExecute on the main thread.
                return aesImplementation.deCryptMessage(message, nonce, keyPair);
            }

            @Override
            protected void onPostExecute(String s) {
                // Only if the row still shows this conversation; it may have been bound to another.
                if (holder.last_msg.getTag() == model) {
                    holder.last_msg.setText(s);
                }
            }
        }

        Log.d(TAG, "doInBackground Message is : " + model.getMessage());
        // execute() with no executor queues tasks on AsyncTask's serial executor, so decryptions
        // for bound rows run one at a time.
        new DecryptMessageTask(model.getMessage(), msgNonce, model.getPublickey(), model.getMessagekey()).execute();
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, ChatActivity.class);
            intent.putExtra(USER_ID_INTENT, model.getId());
            intent.putExtra(USERNAME_INTENT, model.getName());
            intent.putExtra(PUBLICKEY_INTENT, model.getPublickey());
            intent.putExtra(USERIMAGE_INTENT, model.getImage());
            mContext.startActivity(intent);
        });


    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView username;
        public ImageView profile_image;
        private ImageView img_on;
        private ImageView img_off;
        private TextView last_msg;
        private TextView timestamp;

        ViewHolder(@NonNull View itemView) {

            super(itemView);

            username = itemView.findViewById(R.id.username);
            profile_image = itemView.findViewById(R.id.profile_image);
            img_on = itemView.findViewById(R.id.img_on);
            img_off = itemView.findViewById(R.id.img_off);
            last_msg = itemView.findViewById(R.id.last_msg);
            timestamp = itemView.findViewById(R.id.time);

        }
    }
}
