/*
 * Binds each broadcast summary to a bulletin row showing its hashtag, sender name, avatar,
 * optional text and optional image. getItemViewType folds which fragments are present into a bit
 * mask, and the holder constructor hides the text or image view whose bit is clear, so each
 * holder's layout fits only rows with that mask. The text before the first '<' is shown with web
 * links, and tapping the message sends the part after it to linkClickCount, which raises a click
 * total under the Firebase "Advert" node. Tapping elsewhere on the row opens BroadcastDiscussion
 * for the row's hashtag.
 */
package life.myplus.life.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import life.myplus.life.R;
import life.myplus.life.models.AdvertModel;
import life.myplus.life.revolution.BroadcastDiscussion;
import life.myplus.life.revolution.models.BroadcastSummaryModel;

/**
 * Generate broadcast summary
 */
public class BroadcastsSummaryAdapter extends RecyclerView.Adapter<BroadcastsSummaryAdapter.BroadcastSummaryView> {

    /**
     * Bit flags that getItemViewType combines and the holder constructor tests; a row with both
     * text and image has type 1 | 2 = 3.
     */
    private static final int TEXT_MASK = 1;
    private static final int IMAGE_MASK = 2;

    public static final String TAG = BroadcastsSummaryAdapter.class.getSimpleName();

    /**
     * Broadcast summaries
     */
    private final List<BroadcastSummaryModel> broadcastSummaryModels;
    /**
     * Used only to resolve the link colour in onBindViewHolder.
     */
    private Context mContext;

    /**
     * Constructor
     *
     * @param broadcastSummaryModels summaries
     */
    public BroadcastsSummaryAdapter(final List<BroadcastSummaryModel> broadcastSummaryModels, Context context) {
        this.broadcastSummaryModels = broadcastSummaryModels;
        mContext = context;
    }

    @NonNull
    @Override
    public BroadcastsSummaryAdapter.BroadcastSummaryView onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        /**
         * Inflate view for specified view type
         */
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bulletin_item, parent, false);
        /**
         * Return specified view holder
         */
        return new BroadcastSummaryView(view, viewType);
    }

    /**
     * Yields 0 (no fragments), 1 (text only), 2 (image only) or 3 (both). RecyclerView hands a
     * holder only to rows with the same value, so the visibility fixed when the holder was built
     * stays correct at every bind.
     */
    @Override
    public int getItemViewType(final int position) {
        /**
         * Get specified position
         */
        final BroadcastSummaryModel broadcastSummaryModel = broadcastSummaryModels.get(position);
        /**
         * Get specified message type
         */
        final int mask = (null != broadcastSummaryModel.getTextFragment()) ? TEXT_MASK : 0;
        /**
         * Return composite mask
         */
        return (null != broadcastSummaryModel.getImageFragment()) ? mask | IMAGE_MASK : mask;
    }

    @Override
    public void onBindViewHolder(final BroadcastsSummaryAdapter.BroadcastSummaryView holder, final int position) {
        /**
         * Get specified message
         */
        final BroadcastSummaryModel broadcastSummaryModel = broadcastSummaryModels.get(position);
        holder.hashtag.setText("#" + broadcastSummaryModel.getHashtag());
        // The row click listener is set once in the constructor, so it reads this to find which
        // summary to open.
        holder.myPosition = position;
        holder.setIsRecyclable(true);

        if (broadcastSummaryModel.getAvatar() != null) {
            try {
                // An out-of-memory error while decoding is caught and logged, so one large avatar
                // does not crash the list.
                final byte[] profilePicture = broadcastSummaryModel.getAvatar();
                final Bitmap bitmap = BitmapFactory.decodeByteArray(profilePicture, 0, profilePicture.length);
                holder.avatar.setImageBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else {
            // The layout's placeholder, not the avatar of the sender this holder showed before
            holder.avatar.setImageResource(R.drawable.personal);
        }

        holder.name.setText("++" + broadcastSummaryModel.getName());

        // When this is null the holder was built with the message view gone, so text left from
        // another row is never visible.
        if (broadcastSummaryModel.getTextFragment() != null) {
            String message = broadcastSummaryModel.getTextFragment();
            try {
                // For example "Read more <promo1 " splits into "Read more " and "promo1 "; the
                // first is shown and the second, trimmed to "promo1", becomes the click key.
                // Anything after a second '<' is ignored.
                String[] parts = message.split("<");
                String content = parts[0];

                // content part
                holder.msg.setText(content);
                Linkify.addLinks(holder.msg, Linkify.WEB_URLS);
                holder.msg.setLinkTextColor(ContextCompat.getColor(mContext, R.color.roseEnd));
                Linkify.addLinks(holder.msg, Linkify.WEB_URLS);
                // With no '<', or nothing after it, this index throws because split drops trailing
                // empty strings. The catch then drops the click count of an earlier row that this
                // holder showed; the text is already shown.
                String key = parts[1];
                holder.msg.setOnClickListener(v -> {
                    // count as a click
                    linkClickCount(parts[1].trim());
                });
                // LinkMovementMethod makes the Linkify spans react to taps; without it the links
                // would render but not open.
                holder.msg.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (ArrayIndexOutOfBoundsException e) {
                holder.msg.setOnClickListener(null);
                e.printStackTrace();
            }
        }

        if (broadcastSummaryModel.getImageFragment() != null) {
            try {
                // The whole byte array is decoded at each bind; an out-of-memory error here is
                // caught and logged.
                holder.img.setImageBitmap(BitmapFactory.decodeByteArray(
                        broadcastSummaryModel.getImageFragment(), 0, broadcastSummaryModel.getImageFragment().length));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return broadcastSummaryModels.size();
    }

    /**
     * Holds broadcast summary view
     */
    public class BroadcastSummaryView extends RecyclerView.ViewHolder {

        /**
         * Text message
         */
        private final TextView msg;
        /**
         * Image message
         */
        public final ImageView img;

        private int myPosition;
        private final TextView hashtag;
        private final TextView name;
        private CircleImageView avatar;

        /**
         * Constructor
         *
         * @param view     inflated
         * @param viewType such as text or image
         */
        public BroadcastSummaryView(final View view, final int viewType) {
            super(view);
            msg = view.findViewById(R.id.message);
            img = view.findViewById(R.id.image);
            // Visibility is set only here, from the view type, and onBindViewHolder never changes
            // it.
            if ((viewType & TEXT_MASK) == 0) {
                msg.setVisibility(View.GONE);
            }
            if ((viewType & IMAGE_MASK) == 0) {
                img.setVisibility(View.GONE);
            }
            hashtag = view.findViewById(R.id.hashtag);

            name = view.findViewById(R.id.name);
            avatar = view.findViewById(R.id.avatar);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the summary by the position recorded at bind and passes its hashtag
                    // as the "hashtag" extra.
                    BroadcastSummaryModel broadcastSummaryModel = broadcastSummaryModels.get(myPosition);

                    Intent intent = new Intent(view.getContext(), BroadcastDiscussion.class);
                    intent.putExtra("hashtag", broadcastSummaryModel.getHashtag());
                    view.getContext().startActivity(intent);
                }
            });
        }
    }

    private void linkClickCount(String hashtag) {
        // Reads Advert/<key> once, then writes totalClick + 1 back with updateChildren; a stored
        // total of 4 becomes 5.
        DatabaseReference adsDbRef = FirebaseDatabase.getInstance().getReference("Advert").child(hashtag);

        ValueEventListener getAnalyticsDetailsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing node is left alone, so a key with no advert record is not counted.
                if (snapshot.exists()) {
                    try {
                        AdvertModel advertSummaryModel = snapshot.getValue(AdvertModel.class);
                        Log.d(TAG, "onSuccessBroadCast: ");

                        int count = advertSummaryModel.getTotalClick() + 1;

                        Map<String, Object> map = new HashMap<>();
                        map.put("totalClick", count);
                        adsDbRef.updateChildren(map);

                    } catch (DatabaseException ex) {
                        // Reached when the snapshot cannot be mapped to AdvertModel; the count is
                        // then not written.
                        ex.printStackTrace();
                    }
                }
            }

            // A cancelled read is ignored, so that click goes uncounted.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        adsDbRef.addListenerForSingleValueEvent(getAnalyticsDetailsListener);
    }
}
