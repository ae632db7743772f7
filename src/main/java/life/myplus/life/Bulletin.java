/*
 * Builds the dialog that creates a hashtag broadcast from a typed hashtag, an optional message and
 * an optional image. The create button trims both fields and rejects an empty or malformed hashtag
 * and a post with neither text nor image before anything is stored. The image button starts a pick
 * through ImageHandler. The result comes back through onActivityResult, where the image is scaled,
 * compressed and size-checked, and it is kept in imageFragment for the next create.
 */
package life.myplus.life;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.auth.FirebaseAuth;

import java.util.regex.Pattern;

import life.myplus.life.revolution.ImageHandler;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.data.dao.PulseLab;
import life.myplus.life.revolution.models.BroadcastSummaryModel;
import life.myplus.life.utils.Image;

import org.json.JSONObject;

/**
 * Dialog for a hashtag broadcast. It stores the broadcast through PulseLab, sends it to Firebase
 * when a user is signed in online, and prepends it to the owning BulletinList.
 */
public class Bulletin extends DialogFragment {

    public static final String TAG = Bulletin.class.getSimpleName();
    /**
     * matches() requires the whole trimmed hashtag to be word characters or '+', so "news_2+"
     * passes while "news 2" or "#news" fails.
     */
    private static final Pattern validHashTagCharsPattern =
            Pattern.compile("[\\w\\+]+");
    /**
     * Compressed bytes of the chosen image; null means no image, and it is reset each time a new
     * pick starts.
     */
    private byte[] imageFragment;
    /**
     * Uri returned by ImageHandler.select, used when the result arrives under request code 2.
     */
    private Uri imageUri;
    private BulletinList bulletinList;

    JSONObject jb;

    /**
     * stream must be non-null, because the create button calls its load(). It is kept as the
     * target fragment, so that a dialog recreated with its screen (e.g. on rotation) finds the
     * recreated list.
     */
    public static final Bulletin newInstance(BulletinList stream){
        Bulletin f = new Bulletin();
        f.setTargetFragment(stream, 0);
        return f;
    }



    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        jb = new JSONObject();
        bulletinList = (BulletinList) getTargetFragment();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.create_post, null);

        final EditText message = view.findViewById(R.id.message);
        final EditText hashtag = view.findViewById(R.id.hashtag);
        // The username is read once, when the dialog is built, and is used for both the Firebase
        // relay and the list entry.
        final String name = PersonalAccount.getInstance().getUsername();
        ImageButton broadcast = view.findViewById(R.id.broadcast);
        broadcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old image is cleared first, so a failed or oversized new pick leaves the
                // broadcast with no image rather than the previous one.
                imageFragment = null;
                imageUri = ImageHandler.select(Bulletin.this, getContext());

            }
        });
        builder.setView(view)
                .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        // The checks below run on the text as Utils.trim returns it.
                        final String messageBody = Utils.trim(message.getText().toString());
                        final String tag = Utils.trim(hashtag.getText().toString());

                        // Each failed check shows a message and returns without storing anything;
                        // the dialog still closes after the button press.
                        if (TextUtils.isEmpty(tag)) {
                            UiUtils.showLongMessage("Please supply an hashtag", getContext());
                            return;
                        }
                        if (!validHashTagCharsPattern.matcher(tag)
                                .matches()) {
                            UiUtils.showLongMessage("Hash tags can contain only letters, numbers, underscores or the plus sign." , getContext());
                            return;
                        }
                        // A broadcast needs text or an image, so an image with an empty message is
                        // accepted.
                        if(TextUtils.isEmpty(messageBody) && imageFragment == null){
                            UiUtils.showLongMessage("Please supply a follow up message or image for your hashtag", getContext());
                            return;
                        }
                        // One timestamp is shared by the stored record, the Firebase relay and the
                        // list entry.
                        final long timeStamp = System.currentTimeMillis();
                        try {
                            // A null result counts as failure and adds nothing to the list.
                            if (PulseLab.getInstance().createBroadcast(timeStamp, tag, messageBody, imageFragment, false) != null) {
                                final BroadcastSummaryModel broadcastSummaryModel = new BroadcastSummaryModel();
                                FirebaseBroadcastHandler firebaseBroadcastHandler = new FirebaseBroadcastHandler();
                                // Relayed only for a user signed in online, as the handler needs one.
                                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                    firebaseBroadcastHandler.sendBroadcastToFb(tag, name, timeStamp, imageFragment, messageBody);
                                }
                                Log.d(TAG, "onClickSendToFb: " + name);

                                broadcastSummaryModel.setHashtag(tag);
                                broadcastSummaryModel.setImageFragment(imageFragment);
                                broadcastSummaryModel.setName(name);
                                broadcastSummaryModel.setTextFragment(messageBody);
                                broadcastSummaryModel.setTimeStamp(timeStamp);
                                // The new summary goes straight to the top of the list without a
                                // reload from storage.
                                bulletinList.load(broadcastSummaryModel);
                            } else {
                                UiUtils.showLongMessage("Error creating broadcast summary", getContext());
                            }
                        }catch(Exception e){
                            // Any exception from the steps above, not only a duplicate hashtag,
                            // ends here and shows the duplicate message.
                            Log.d(TAG, "onClick: "+e.getMessage());
                            UiUtils.showLongMessage("The provided hashtag already exists!", getContext());
                        }

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        return builder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (intent.getData() != null) {
                        // The picked image is decoded scaled to 300 by 300 and passed to
                        // bitmapToByteArray with 30 before the size check.
                        Bitmap original = new Image(getContext(), intent.getData()).decodeSampledBitmapFromUrl(300, 300);
                        byte[] imageBytes = Image.bitmapToByteArray(original, 30);

                        // 204800 bytes is 200 × 1024, the 200KB in the message; a larger result
                        // leaves imageFragment unchanged.
                        if (imageBytes.length > 204800) {
                            UiUtils.showMessage("Image too large. Must not exceed 200KB", getContext());
                        } else {
                            imageFragment = imageBytes;
                        }
                    }
                    break;
                case 2:
                    // hand the stored image uri over to the request code 1 handling
                    Intent backToSelect = new Intent();
                    backToSelect.setData(imageUri);
                    onActivityResult(1, Activity.RESULT_OK, backToSelect);
                    break;
            }
        }
    }
}
