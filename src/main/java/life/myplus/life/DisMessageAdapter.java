/*
 * Binds a list of chat messages to RecyclerView rows. Messages whose sender matches the uuid
 * stored on this device use a right-hand layout, and all others use a left-hand one.
 * getItemViewType picks the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the Viewholder. Text goes through decryptMessage, which builds a key pair
 * from hex strings on the message and hands it, with the nonce, to AesImplementation. A photo
 * string is turned back into Base64 and decoded into a bitmap. The adapter keeps the caller's list
 * reference, so the caller must notify it after changing that list. Tapping a row's image opens
 * LargeImageActivity with the raw photo string.
 */
package life.myplus.life;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.goterl.lazysodium.utils.Key;
import com.goterl.lazysodium.utils.KeyPair;

import java.io.IOException;
import java.util.ArrayList;

import life.myplus.life.models.Message;
import life.myplus.life.utils.AesImplementation;

public class DisMessageAdapter extends RecyclerView.Adapter<DisMessageAdapter.Viewholder> {
    public static final String TAG = DisMessageAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<Message> messageArrayList;
    public static final int MSG_TYPE_LEFT = 0;
    public static final int MSG_TYPE_RIGHT = 1;
    private int viewPosition;
    private AesImplementation aesImplementation;
    private String imageKey;
    private String encodedKey;

    /**
     * The two image replacement strings are read from resources once here and stay fixed for the
     * adapter's life.
     */
    DisMessageAdapter(Context context, ArrayList<Message> messageArrayList, int viewPosition) {
        this.context = context;
        this.messageArrayList = messageArrayList;
        this.viewPosition = viewPosition;
        aesImplementation = new AesImplementation(context);
        imageKey = context.getResources().getString(R.string.decoded_key);
        encodedKey = context.getResources().getString(R.string.encoded_Key);
    }

    // Restores the stored image text to plain Base64 and decodes it into a bitmap
    private static Bitmap decodeEncryptedImage(String photoUrl, String decodedKey, String encodedKey) throws IOException {
        // Every occurrence of decodedKey is replaced by encodedKey before decoding. Base64.decode
        // throws IllegalArgumentException on text that is still not valid Base64, and
        // BitmapFactory returns null when the bytes are not an image.
        String encoded = photoUrl.replace(decodedKey, encodedKey);
        byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so any value other than MSG_TYPE_RIGHT, including
        // MSG_TYPE_LEFT, gets chat_left.
        if (viewType == MSG_TYPE_RIGHT) {
            View view = LayoutInflater.from(context).inflate(R.layout.chat_right, parent, false);
            return new Viewholder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.chat_left, parent, false);
            return new Viewholder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder holder, final int position) {
        final Message message = messageArrayList.get(position);

        // Only text messages are decrypted. The nonce was encoded without padding.
        if (message.getMesssageText() != null) {
            byte[] nonce = Base64.decode(message.getNonce(), Base64.NO_PADDING);
            holder.message.setText(decryptMessage(message.getMesssageText(), nonce,
                    message.getPublicKey(), message.getMessagekey()));
        } else {
            // The text is cleared explicitly because holders are recycled; without this, a
            // photo-only row could show the text of a message bound to the same holder earlier.
            holder.message.setText(null);
        }

        holder.date.setText(message.getTime());
        holder.name.setText(message.getDisplayName());
        // Photo rows show the image view and a spinner. The spinner is hidden only once decoding
        // returns, so a caught exception leaves it visible and the image view keeps what it showed
        // before.
        if (message.getPhotoUrl() != null) {
            Bitmap bitmap = null;
            holder.imageView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            try {
                bitmap = decodeEncryptedImage(message.getPhotoUrl(),
                        imageKey, encodedKey);
                holder.imageView.setImageBitmap(bitmap);
                holder.progressBar.setVisibility(View.GONE);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "onBindViewHolder: " + bitmap);
        } else {
            // Both views are hidden for rows without a photo so a recycled holder does not keep an
            // earlier row's image or spinner.
            holder.imageView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
        // The stored photo string, not the bitmap, is passed to LargeImageActivity.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run when the context is not an Activity.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new listener is set on every bind, and it reads the message captured at that
                // bind, so a tap always refers to the row's current message.
                String photo = message.getPhotoUrl();
                Intent intent = new Intent(context, LargeImageActivity.class);
                intent.putExtra("life.myplus.life.onlinechat.LARGE_IMAGE", photo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Turns both hex strings into Keys and pairs them, with the message's publicKey in the public
     * slot and its messagekey in the secret slot. Whatever deCryptMessage returns for that pair
     * and nonce becomes the row text.
     */
    private String decryptMessage(String encryptedMessage, byte[] nonce,
                                  String publicKey, String secretKey) {
        Key ownSecretKey = Key.fromHexString(secretKey);
        Key othersPublicKey = Key.fromHexString(publicKey);
        KeyPair receiversKeyPair = new KeyPair(othersPublicKey, ownSecretKey);

        Log.d(TAG, "decryptMessage read private key");
        Log.d(TAG, "decryptMessage read public: " + publicKey);
        return aesImplementation.deCryptMessage(encryptedMessage,
                nonce, receiversKeyPair);
    }

    @Override
    public int getItemCount() {
        return messageArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the stored uuid on every call; a message whose user equals it belongs to this
        // device and is drawn on the right. getUser() must not return null, since equals is called
        // on it.
        SharedPreferences sharedPreferences = context.getSharedPreferences("PREF_UUID", Context.MODE_PRIVATE);

        String uuid = sharedPreferences.getString("uuid", "");
        if (messageArrayList.get(position).getUser().equals(uuid)) {
            return MSG_TYPE_RIGHT;
        } else {
            return MSG_TYPE_LEFT;
        }
    }

    /**
     * Holds the row's views, looked up once when the holder is created. Both chat layouts must use
     * the same view ids, because this one holder class serves both view types.
     */
    public class Viewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView message;
        TextView date;
        TextView name;
        ImageView imageView;
        ProgressBar progressBar;

        private Viewholder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.message);
            date = itemView.findViewById(R.id.date);
            name = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.image);
            progressBar = itemView.findViewById(R.id.progressbar);

        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
        }
    }

}
