/*
 * Binds a list of chat messages to RecyclerView rows, using a right-hand layout for messages whose
 * sender matches the signed-in Firebase user and a left-hand layout for all others. A row may show
 * an image, text and a voice clip. The image is built from a stored string after a token
 * replacement and Base64 decoding. The text is decrypted on a background task with a key pair
 * built from hex strings. A voice clip is fetched from Firebase Storage into a folder on external
 * storage and then played through one shared MediaPlayer. That player, its file path, the play
 * flag, the playing row and the progress runnable are adapter fields, so only one clip plays at a
 * time. setMessageAdapter must be called before rows are bound, because it supplies the context,
 * the data and the keys that every bind uses.
 */
package life.myplus.life.onlinechat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.goterl.lazysodium.utils.Key;
import com.goterl.lazysodium.utils.KeyPair;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import life.myplus.life.LargeImageActivity;
import life.myplus.life.R;
import life.myplus.life.onlinechat.model.ChatModel;
import life.myplus.life.utils.AesImplementation;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    public static final String TAG = MessageAdapter.class.getSimpleName();
    public static final String INTENT_LARGE_IMAGE = "life.myplus.life.onlinechat.LARGE_IMAGE";


    /**
     * These view types are returned by getItemViewType and read by onCreateViewHolder to pick the
     * row layout.
     */
    private static final int MSG_TYPE_LEFT = 0;
    private static final int MSG_TYPE_RIGHT = 1;
    private Context mContext;
    /**
     * setMessageAdapter replaces this with the caller's list reference, and bound positions index
     * into that list.
     */
    private List<ChatModel> mChat = new ArrayList<>();
    private String imageurl;
    private String encodedKey;
    /**
     * Holds the key of the message bound most recently; each bind of a text message overwrites it
     * before passing the value to that message's decryption task.
     */
    private String deCodeMessageKey;

    private FirebaseUser fuser;
    private AesImplementation aesImplementation;
    /**
     * Together with encodedKey, these are the search and replacement strings applied to a stored
     * image string before it is Base64-decoded.
     */
    private String imageKey;

    // media player

    private  String filePath;
     /**
      * A progress ticker shared by every row; each voice bind replaces it, and updateSeekBar posts
      * it again every second while a player exists.
      */
     private  Runnable mRunnable;
     /**
      * Created with the looper of the thread that builds the adapter; it runs mRunnable, and
      * removeCallbacks cancels the pending tick.
      */
     private  Handler mHandler = new Handler();
    private MediaPlayer mMediaPlayer = null;
     /**
      * onPlay reads this flag to choose between starting or resuming and pausing; downloadFile
      * flips it after each press, and stopPlaying flips it on completion.
      */
     private boolean isPlaying = false;
     // The row whose clip mMediaPlayer holds.
     private ViewHolder playingHolder;
     /**
      * The clip length of the voice row bound most recently, split into parts for the mm:ss label.
      */
     private long minutes = 0;
     private long seconds = 0;


    /**
     * The adapter has no context or data until setMessageAdapter runs.
     */
    public MessageAdapter() {
    }

    /**
     * Builds a new AesImplementation from the given context and caches both image tokens; no
     * change notification is sent here.
     */
    public void setMessageAdapter(Context mContext, List<ChatModel> mChat, String imageurl) {
        this.mContext = mContext;
        this.mChat = mChat;
        this.imageurl = imageurl;
        aesImplementation = new AesImplementation(mContext);
        imageKey = mContext.getResources().getString(R.string.decoded_key);
        encodedKey = mContext.getResources().getString(R.string.encoded_Key);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The right-hand layout is for the signed-in user's own messages, as decided in
        // getItemViewType.
        if (viewType == MSG_TYPE_RIGHT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.chat_item_right, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.chat_item_left, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // This stays null for rows without text; only the decryption task reads it, and that task
        // is created only when a message exists.
        byte[] nonce = null;
        ChatModel chat = mChat.get(position);
        Log.d(TAG, "onBindViewHolderImg: " + chat.getImage());
        // A recycled row may have shown another message: clear what this one may not set.
        holder.show_message.setText(null);
        holder.show_message.setTag(chat);
        holder.sharedImage.setVisibility(View.GONE);
        holder.voiceLayout.setVisibility(View.GONE);

        if (chat.getMessage() != null) {
            // The nonce is stored as Base64 without padding; it and the message key are decoded on
            // the main thread and passed to the task by value.
            nonce = Base64.decode(chat.getNonce(), Base64.NO_PADDING);
            deCodeMessageKey = deCodeSecret(chat.getMessageKey());
        }


        // One profile image URL serves every row; the value "default" shows the launcher icon
        // instead of loading from the network.
        if (imageurl.equals("default")) {
            holder.profile_image.setImageResource(R.mipmap.ic_launcher);
        } else {
            Picasso.get().load(imageurl).into(holder.profile_image);
        }

        if (chat.getImage() != null) {
            Log.d(TAG, "onBindViewHolderImg: " + chat.getImage());
            holder.sharedImage.setVisibility(View.VISIBLE);
            // Decoding runs synchronously on the main thread at every bind, including rebinds of
            // recycled rows.
            Bitmap decryptedBitmap = decodeEncryptedFile(chat.getImage(), imageKey, encodedKey);
            holder.sharedImage.setImageBitmap(decryptedBitmap);
            holder.sharedImage.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, LargeImageActivity.class);
                // The activity receives the stored string rather than the decoded bitmap.
                intent.putExtra(INTENT_LARGE_IMAGE, chat.getImage());
                // FLAG_ACTIVITY_NEW_TASK lets the activity start even when mContext is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            });

        }
        if (chat.getVoice() != null) {
            // A voice value of "default" is treated like null, so the row gets no voice controls.
            if (!chat.getVoice().equals("default")) {


                holder.voiceLayout.setVisibility(View.VISIBLE);


                // Each tick copies the player position, in milliseconds, to the seek bar and to an
                // mm:ss label, then schedules the next tick; the chain stops once mMediaPlayer is
                // null.
                mRunnable = () -> {

                    if (mMediaPlayer != null) {
                        int mCurrentPosition = mMediaPlayer.getCurrentPosition();
                        holder.seekBar.setProgress(mCurrentPosition);
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(mCurrentPosition);
                        // For example, 125000 ms gives minutes = 2 and seconds = 125 - 120 = 5, so
                        // the label reads "02:05".
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(mCurrentPosition) - TimeUnit.MINUTES.toSeconds(minutes);
                        holder.currentProgress.setText(String.format("%02d:%02d", minutes, seconds));
                        updateSeekBar();
                    }
                };

                /**
                 * getting the first time file length
                 */

                try {
                    // getting time duration of audio file
                    Log.d(TAG, "onBindViewHolder: " + chat.getVoiceDuration());
                    // The duration is stored as "HH:mm:ss" (or "00:00"). A non-numeric part
                    // throws NumberFormatException, which is only logged, so the label keeps the
                    // old minutes and seconds.
                    long time = 0;
                    for (String part : chat.getVoiceDuration().split(":")) {
                        // Each part shifts the total by 60, so "01:02:03" gives
                        // ((0*60+1)*60+2)*60+3 = 3723 seconds, and "00:00" gives 0.
                        time = time * 60 + Long.parseLong(part);
                    }
                    // With 3723 seconds this makes minutes = 62 and seconds = 3, so the label
                    // shows "62:03"; hours are folded into minutes.
                    minutes = TimeUnit.SECONDS.toMinutes(time);
                    seconds = time - TimeUnit.MINUTES.toSeconds(minutes);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The multiply colour and the add colour are both colorPrimary, which tints the
                // bar and the thumb toward that colour.
                LightingColorFilter lightingColorFilter = new LightingColorFilter(mContext.getResources().getColor(R.color.colorPrimary), mContext.getResources().getColor(R.color.colorPrimary));
                holder.seekBar.getProgressDrawable().setColorFilter(lightingColorFilter);
                holder.seekBar.getThumb().setColorFilter(lightingColorFilter);

                holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user move playback; the ticker's setProgress calls
                        // arrive with fromUser false and are ignored here.
                        if (mMediaPlayer != null && fromUser) {
                            mMediaPlayer.seekTo(progress);
                            mHandler.removeCallbacks(mRunnable);
                            long minutes = TimeUnit.MILLISECONDS.toMinutes(mMediaPlayer.getCurrentPosition());
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(mMediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(minutes);
                            holder.currentProgress.setText(String.format("%02d:%02d", minutes, seconds));
                            updateSeekBar();

                        } else if (mMediaPlayer == null && fromUser) {
                            // With no player yet, a drag prepares one at the dragged point without
                            // starting it, so a later press with isPlaying false finds that player
                            // and resumes from the same point.
                            prepareMediaPlayerFromPoint(progress,holder);
                            updateSeekBar();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        if (mMediaPlayer != null) {
                            // Pending ticks are cancelled while the thumb is held, so they do not
                            // move the thumb under the finger.
                            mHandler.removeCallbacks(mRunnable);
                        }

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (mMediaPlayer != null) {
                            mHandler.removeCallbacks(mRunnable);
                            // Seeks to the final thumb position, refreshes the label, and then
                            // restarts the once-per-second tick.
                            mMediaPlayer.seekTo(seekBar.getProgress());

                            long minutes = TimeUnit.MILLISECONDS.toMinutes(mMediaPlayer.getCurrentPosition());
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(mMediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(minutes);
                            holder.currentProgress.setText(String.format("%02d:%02d", minutes, seconds));

                            updateSeekBar();
                        }
                    }
                });

                // click listener
                holder.fab_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is the one captured at bind time; the clip URL is read from
                        // the list again when the button is clicked.
                        Log.d(TAG, "onBindViewHolderUrl: " + mChat.get(position).getVoice());
                        downloadFile(mChat.get(position).getVoice(),holder);
                    }
                });

                // Shows the parsed clip length, for example "62:03" for a stored value of
                // "01:02:03".
                holder.fileLength.setText(String.format("%02d:%02d", minutes, seconds));

            }
        }

        if (chat.getMessage() != null) {
            // A local class, so onPostExecute can reach this bind's holder and chat; its
            // constructor arguments fix the inputs at bind time.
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
                    // The hex message key becomes the private half and the message's hex public
                    // key becomes the public half of one KeyPair.
                    Key privateKey = Key.fromHexString(messageKey);
                    Key publicKeys = Key.fromHexString(publicKey);
                    KeyPair keyPair = new KeyPair(publicKeys, privateKey);
                    Log.d(TAG, "decryptMessage read public in bg: " + publicKey);
                    // Runs off the main thread; the returned text is delivered to onPostExecute on
                    // the main thread.
                    return aesImplementation.deCryptMessage(message, nonce, keyPair);
                }

                @Override
                protected void onPostExecute(String deCryptedMessage) {
                    // Only if the row still shows this message; it may have been bound to another.
                    if (holder.show_message.getTag() == chat) {
                        holder.show_message.setText(deCryptedMessage);
                    }
                }
            }

            //calling the method to perform the task

            new DecryptMessageTask(chat.getMessage(), nonce, chat.getPublickey(), deCodeMessageKey).execute();
        }


        // Only the last message shows a status line; every other row hides it, which also clears
        // that line on a recycled row.
        if (position == mChat.size() - 1) {
            holder.txt_seen.setVisibility(View.VISIBLE);
            if (chat.isIsseen()) {
                holder.txt_seen.setText("Seen");
            } else {
                holder.txt_seen.setText("Delivered");
            }
        } else {
            holder.txt_seen.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces every occurrence of imageKey with encodedKey, Base64-decodes the result and builds
     * a bitmap. BitmapFactory returns null for bytes it cannot read, which leaves the ImageView
     * empty.
     */
    private static Bitmap decodeEncryptedFile(String image, String imageKey, String encodedKey) {
        String decodedText = image.replace(imageKey, encodedKey);
        byte[] decodedString = Base64.decode(decodedText, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Applies the same token replacement as decodeEncryptedFile, but reads both strings from
     * resources on each call instead of using the cached fields.
     */
    private String deCodeSecret(String encodedKey) {
        return encodedKey.replace(mContext.getResources().getString(R.string.decoded_key), mContext.getResources().getString(R.string.encoded_Key));
    }

    @Override
    public int getItemCount() {
        return mChat.size();
    }

    /**
     * Both row layouts are looked up with the same ids; an id that is absent from a layout leaves
     * its field null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView show_mess;
        private TextView show_message;
        public ImageView profile_image;
        private TextView txt_seen;
        private ImageView sharedImage;
        private RelativeLayout messagelayout;
        private LinearLayout voiceLayout;
        private LinearLayout imageLayout;
        private SeekBar seekBar;
        private TextView currentProgress;
        private TextView fileLength;
        private FloatingActionButton fab_play;

        private ViewHolder(View itemView) {
            super(itemView);
            show_message = itemView.findViewById(R.id.show_message);
            profile_image = itemView.findViewById(R.id.profile_image);
            txt_seen = itemView.findViewById(R.id.txt_seen);
            sharedImage = itemView.findViewById(R.id.image);
            messagelayout = itemView.findViewById(R.id.messageLayout);
            voiceLayout = itemView.findViewById(R.id.voice_layout);
            seekBar = itemView.findViewById(R.id.seekbar);
            currentProgress = itemView.findViewById(R.id.current_progress_text_view);
            fileLength = itemView.findViewById(R.id.file_length_text_view);
            fab_play = itemView.findViewById(R.id.fab_play);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the signed-in user again on every call; messages sent by that user get the
        // right-hand type.
        fuser = FirebaseAuth.getInstance().getCurrentUser();
        if (mChat.get(position).getSender().equals(fuser.getUid())) {
            return MSG_TYPE_RIGHT;
        } else {
            return MSG_TYPE_LEFT;
        }
    }

    @Override
    public long getItemId(int position) {
        // Delegates to the base class, which returns RecyclerView.NO_ID because stable ids are not
        // set up here.
        return super.getItemId(position);
    }


    /**
     * Playing logic
     * starting,pausing,resuming,stopping,setting up time duration and seek bar
     */
    private void onPlay(boolean isPlaying,ViewHolder viewHolder) {
        // With isPlaying false, this starts a new player when none exists and otherwise resumes
        // the prepared or paused one; with isPlaying true, it pauses.
        if (!isPlaying) {
            if (mMediaPlayer == null) {
                // start playing
                Log.d(TAG, "onPlay: ");
                startPlaying(viewHolder);
            }else {
                // resume playing
                resumePlaying(viewHolder);
            }
        } else {
            pausePlaying(viewHolder);
        }
    }


    /**
     * The icon, the new player and playingHolder are set on the calling thread. Setting the data
     * source and preparing run on a new thread, which then installs the completion handler and
     * posts the first tick.
     */
    private void startPlaying(ViewHolder holder) {
        holder.fab_play.setImageResource(R.drawable.ic_media_pause);
        mMediaPlayer = new MediaPlayer();
        playingHolder = holder;


        Runnable runnable = () -> {
            try {
                Log.d(TAG, "startPlaying: " + filePath);
                // filePath is read when the thread runs, so it is the path set last by
                // downloadFile.
                mMediaPlayer.setDataSource(filePath);
                mMediaPlayer.prepare();
                // The seek bar maximum is the clip duration in milliseconds, the same unit the
                // ticker and seekTo use.
                holder.seekBar.setMax(mMediaPlayer.getDuration());
                mMediaPlayer.setOnPreparedListener(mp1 -> {
                    mMediaPlayer.start();
                });

            } catch (IOException e) {
                Log.e(TAG, "prepare() failed");

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // On completion the player is released and this row's controls are reset.
            mMediaPlayer.setOnCompletionListener(mp -> stopPlaying(holder));
            updateSeekBar();
        };
        new Thread(runnable).start();

    }

    /**
     * This leaves the player prepared and seeked to the dragged point but not started. It runs on
     * the calling thread, so the drag's next progress event finds this player instead of making
     * another.
     */
    private void prepareMediaPlayerFromPoint(int progress,ViewHolder holder) {
        // The new player and playingHolder replace whatever the fields held before.
        Runnable runnable = () -> {
            mMediaPlayer = new MediaPlayer();
            playingHolder = holder;
            try {
                Log.d(TAG, "prepareMediaPlayerFromPoint: " + filePath);
                mMediaPlayer.setDataSource(filePath);
                mMediaPlayer.prepare();
                holder.seekBar.setMax(mMediaPlayer.getDuration());
                mMediaPlayer.seekTo(progress);
                mMediaPlayer.setOnCompletionListener(mp -> stopPlaying(holder));
            } catch (IOException e) {
                Log.e(TAG, "prepare() failed");
            }
        };
        runnable.run();
    }

    private void pausePlaying(ViewHolder holder) {
        try {
            Log.d(TAG, "pausePlaying: ");

            // Cancelling the pending tick freezes the label and the bar at the pause point.
            holder.fab_play.setImageResource(R.drawable.ic_media_play);
            mHandler.removeCallbacks(mRunnable);
           mMediaPlayer.pause();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    private void resumePlaying(ViewHolder holder) {
        Log.d(TAG, "resumePlaying: ");
        holder.fab_play.setImageResource(R.drawable.ic_media_pause);
        // Removing the pending tick before starting again keeps a single tick chain instead of
        // two.
        mHandler.removeCallbacks(mRunnable);
        mMediaPlayer.start();
        updateSeekBar();

    }

    /**
     * Releases the player and clears the field, which ends the tick chain and makes the next press
     * create a new player. It also flips isPlaying, which returns the flag to false after a clip
     * that was playing.
     */
    private void stopPlaying(ViewHolder holder) {
        Log.d(TAG, "stopPlaying: ");
        holder.fab_play.setImageResource(R.drawable.ic_media_play);
        mHandler.removeCallbacks(mRunnable);
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        mMediaPlayer.release();
        mMediaPlayer = null;
        holder.seekBar.setProgress(holder.seekBar.getMax());
        isPlaying = !isPlaying;
        // Both labels now show the full length, and the bar is filled to its end.
        holder.currentProgress.setText(holder.fileLength.getText());
        holder.seekBar.setProgress(holder.seekBar.getMax());

    }


    /** seek bar */

    private void updateSeekBar() {
        // Schedules one tick a second later; the ticker calls back here, so the chain runs until
        // it is cancelled or the player becomes null.
        mHandler.postDelayed(mRunnable, 1000);
    }

    /**
     * stopping media player when view are detached
     */

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Playback stops when the playing row leaves the screen, and its controls are reset.
        super.onViewDetachedFromWindow(holder);
        // When any other row detaches, playback continues.
        if (mMediaPlayer != null && holder == playingHolder) {
            stopPlaying(holder);
        }
    }

    private void downloadFile(String fileUrl,ViewHolder holder) {
        StorageReference mStorageRef;
        // fileUrl must be a Firebase Storage URL; the object's name becomes the local file name,
        // so clips with the same name share one cached file.
        mStorageRef = FirebaseStorage.getInstance().getReferenceFromUrl(fileUrl);
        String fileName = mStorageRef.getName().trim();

        // Clips are stored in a Life+Media folder at the top of external storage.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root, "Life+Media");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        File localFile = new File(myDir, fileName);

        // A cached file plays at once; otherwise the clip is downloaded first.
        if (localFile.exists()) {
            filePath = localFile.getAbsolutePath();
            Log.d(TAG, "downloadFile: " + filePath);
            Toast.makeText(mContext, "please wait..", Toast.LENGTH_SHORT).show();

            onPlay(isPlaying,holder);
            // The flag flips after onPlay has read it: the first press starts with false, the
            // second pauses with true, and the third resumes.
            isPlaying = !isPlaying;



        } else {
            // The download runs asynchronously; playback begins only in the success listener, and
            // only if the file can be read.
            mStorageRef.getFile(localFile).addOnSuccessListener(taskSnapshot -> {
                Log.e("firebase ", "local tem file created  created " + localFile.toString());

                Toast.makeText(mContext, "wait getting audio...", Toast.LENGTH_SHORT).show();

                if (localFile.canRead()) {
                    filePath = localFile.getAbsolutePath();

                    Log.d(TAG, "downloadFile: " + filePath);

                    onPlay(isPlaying,holder);
                    isPlaying = !isPlaying;

                }

            }).addOnFailureListener(exception -> {
                // On failure the exception message is shown and the play flag is left unchanged.
                Log.e("firebase ", "local tem file not created  created " + exception.toString());
                Toast.makeText(mContext, exception.getMessage(), Toast.LENGTH_LONG).show();
            });

        }

    }
}
