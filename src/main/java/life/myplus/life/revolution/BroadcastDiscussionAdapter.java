/*
 * Shows a list of broadcast messages in a RecyclerView and counts advert views and link clicks in
 * Firebase. getItemViewType compares this device's Bluetooth address with each message's source
 * address. onCreateViewHolder and onBindViewHolder use that type to choose the layout and whether
 * a route-status icon is shown. Message text is split at "<": the part before it is displayed and
 * the part after it is read as an advert id. Each bind of a message whose hashtag starts with
 * "advert" adds one view, and each tapped link adds one click, through a single read followed by a
 * write of the advert node.
 */
package life.myplus.life.revolution;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import life.myplus.life.R;
import life.myplus.life.adapters.ChatAdapter;
import life.myplus.life.models.AdvertModel;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.models.BroadcastModel;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class BroadcastDiscussionAdapter extends RecyclerView.Adapter<BroadcastDiscussionAdapter.ViewHolder> {

    public static final String TAG = BroadcastDiscussionAdapter.class.getSimpleName();
    private final List<BroadcastModel> broadcastModels;
    /**
     * Bit that marks a row sent from this device: getItemViewType returns 2 or 0, so (type & 2) !=
     * 0 selects the outbound layout and the route-status handling.
     */
    private static final int OUTBOUND_MASK = 2;

    /**
     * Used to start the link Intent and to resolve the link colour; FLAG_ACTIVITY_NEW_TASK is
     * added so startActivity also works when this is not an Activity context.
     */
    private Context mContext;


    public BroadcastDiscussionAdapter(List<BroadcastModel> broadcastModels, Context context) {
        this.broadcastModels = broadcastModels;
        this.mContext = context;
    }

    @Override
    public BroadcastDiscussionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only outbound rows get the routed/unrouted icons; inbound holders receive nulls, which
        // is why onBindViewHolder repeats the same mask test before touching route status.
        if ((type & OUTBOUND_MASK) != 0) {
            View view = inflater.inflate(R.layout.stream_item, parent, false);
            return new BroadcastDiscussionAdapter.ViewHolder(view,
                    view.findViewById(R.id.unrouted),
                    view.findViewById(R.id.routed)
            );
        }
        View view = inflater.inflate(R.layout.stream_item2, parent, false);
        return new BroadcastDiscussionAdapter.ViewHolder(view, null, null);

    }

    @Override
    public void onBindViewHolder(BroadcastDiscussionAdapter.ViewHolder holder, int position) {
        // Reads the caller's list directly, so the caller must notify the adapter after changing
        // it.
        final BroadcastModel broadcastModel        = broadcastModels.get(position);
        if(broadcastModel.getTextFragment() != null)
        {
            String broadcastText = broadcastModel.getTextFragment();
            Log.d(TAG, "onBindMessage: "+broadcastText);
            try {
                // Example: "Sale today <ad42" gives ["Sale today ", "ad42"], and only "Sale today
                // " is shown; text without "<" gives a single part, and parts after a second "<"
                // are ignored.
                String[] parts = broadcastText.split("<");
                String msg =  parts[0];
                holder.message.setText(msg);
                holder.message.setVisibility(View.VISIBLE);

                // Returning true from the listener marks the click as handled, so the URL is
                // opened only by this Intent.
                BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, holder.message).setOnLinkClickListener((textView, s) -> {
                    // Messages without an advert id have no second part
                    final String advertId = parts.length > 1 ? parts[1] : null;
                    Log.d(TAG, "onBindAdvertId: "+advertId+s);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    if (advertId != null) {
                        // Trimmed so that "< ad42" and "ad42 " both address the node "ad42".
                        linkClickCount(advertId.trim());
                    }
                    return true;
                });

                holder.message.setLinkTextColor(ContextCompat.getColor(mContext, R.color.roseEnd));
                // The first six characters of the hashtag, or all of a shorter one.
                final String hashtag = broadcastModel.getHashtag().substring(0, Math.min(6, broadcastModel.getHashtag().length()));
                Log.d(TAG, "onBindHashTag: "+hashtag);
                // The comparison ignores case, so a hashtag such as "Advertising" (first six
                // letters "Advert") counts as an advert.
                if(hashtag.equalsIgnoreCase("advert"))
                {
                    // If the text has no "<", parts[1] throws and the catch below skips the count;
                    // the message has already been shown by then.
                    advertViewCount(parts[1].trim());
                }

            } catch (ArrayIndexOutOfBoundsException exception)
            {
                exception.printStackTrace();
            }


        }else
        {
            // Hiding it here stops a recycled holder from still showing the previous row's text.
            holder.message.setVisibility(View.GONE);
        }

        if(broadcastModel.getImageFragment() != null )
        {
            // The bytes are decoded on every bind; if they cannot be decoded, decodeByteArray
            // returns null and the view is left empty.
            holder.image.setImageBitmap( BitmapFactory.decodeByteArray(broadcastModel.getImageFragment(), 0, broadcastModel.getImageFragment().length));
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the same bytes in a dialog sized to fit the screen.
                    UiUtils.loadPhoto(view.getContext(), broadcastModel.getImageFragment());
                }
            });
            holder.image.setVisibility(View.VISIBLE);

        }else
        {
            holder.image.setVisibility(View.GONE);
        }

        holder.name.setText(broadcastModel.getUsername() );
        // The creation date is epoch milliseconds and is formatted with the pattern shared by
        // ChatAdapter.
        holder.date.setText(ChatAdapter.DATE_FORMAT.format(new Date(broadcastModel.getCreationDate())));


        if ((getItemViewType(position) & OUTBOUND_MASK) != 0) {
            int routeStatus = broadcastModel.getRouteStatus();
            switch (routeStatus) {
                case BroadcastModel.STATUS_NOT_RECOGNIZED:
                    // Hides whichever icon is showing; a status that matches none of the three
                    // cases leaves the icons as they were.
                    holder.clear();
                    break;
                case BroadcastModel.STATUS_UNROUTED:
                    holder.setUnrouted();
                    break;
                case BroadcastModel.STATUS_ROUTED:
                    holder.setRouted();
                    break;
            }
        }

    }
    @Override
    public int getItemViewType(int position) {
        BroadcastModel broadcastModel = broadcastModels.get(position);
        PersonalAccount personalAccount = PersonalAccount.getInstance();
        // Example: an entry whose source address equals this device's Bluetooth address gets type
        // 2 (outbound); any other entry gets 0.
        if(personalAccount.getBluetoothMacAddress().equals(broadcastModel.getSourceAddress())) {
            return 0 + OUTBOUND_MASK;
        } else return 0;
    }

    @Override
    public int getItemCount() {
        return broadcastModels.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView message;
        private final ImageView image;
        private final TextView name;
        private final TextView date;

        // Route status indicators
        private final ImageView unrouted;
        private final ImageView routed;

        /**
         * The route icon currently visible, or null; setRouted, setUnrouted and clear hide it
         * before switching, so no more than one icon is shown at a time.
         */
        private ImageView current;


        private ViewHolder(View view, ImageView unrouted, ImageView routed) {
            super(view);
            message = view.findViewById(R.id.msg);
            image = view.findViewById(R.id.msg_image);
            name = view.findViewById(R.id.name);
            date = view.findViewById(R.id.date);
            this.unrouted = unrouted;
            this.routed = routed;

            // Both icons start hidden, so a new holder shows no status until it is bound.
            if (unrouted != null) {
                unrouted.setVisibility(View.GONE);
            }
            if (this.routed != null) {
                this.routed.setVisibility(View.GONE);
            }
        }

        private void setRouted() {
            if (current != null) {
                current.setVisibility(View.GONE);
            }
            current = routed;
            // routed is null in inbound holders, so this must only be called for outbound rows.
            current.setVisibility(View.VISIBLE);
        }


        private void setUnrouted() {
            if (current != null) {
                current.setVisibility(View.GONE);
            }
            current = unrouted;
            current.setVisibility(View.VISIBLE);
        }

        private void clear() {
            if (current != null) {
                current.setVisibility(View.GONE);
            }
            current = null;
        }
    }

    //Increment the total num of link clicks for advert
    private void linkClickCount(String advertId) {
        Log.d(TAG, "linkClickCountCalled: ");
        //Add a reference to the node
        final DatabaseReference adsRef = FirebaseDatabase.getInstance().getReference("Advert").child(advertId);
        //Add a listener on the reference
        adsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // If the advert node does not exist, nothing is written and the click is not
                // counted.
                if(dataSnapshot.exists())
                {
                    Log.d(TAG, "linkClickCountExisted: ");
                    try {
                        // DatabaseException is thrown when the stored data cannot be mapped to
                        // AdvertModel, and it is caught below.
                        AdvertModel ads = dataSnapshot.getValue(AdvertModel.class);
                        Log.d(TAG, "onSuccessBroadCast: ");
                        // Example: a stored totalClick of 4 is written back as 5.
                        int currentCount = ads.getTotalClick()+1;

                        HashMap<String, Object> map = new HashMap<>();
                        map.put("totalClick", currentCount);
                        // updateChildren changes only totalClick and leaves the advert's other
                        // fields alone.
                        adsRef.updateChildren(map);

                    }catch (DatabaseException e)
                    {
                        e.printStackTrace();
                    }
                }

            }
            // A failed or refused read is ignored, so the count stays unchanged.
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    //Increment the total num of views for advert
    private void advertViewCount(String advertId) {
        try {
            Log.d(TAG, "advertViewCountId: "+advertId);
            //Add a reference to the node
            final DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("Advert").child(advertId);
            //Add a listener on the reference
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Adverts that are missing from the database are not counted.
                    if(dataSnapshot.exists()) {
                        AdvertModel ads = dataSnapshot.getValue(AdvertModel.class);
                        int currentCount = ads.getTotalViewed();
                        // Example: a stored totalViewed of 9 becomes 10.
                        int totalCount = currentCount + 1;
                        Log.d(TAG, "advertViewCountUpdated: ");
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("totalViewed", totalCount);
                        // Only totalViewed is written; the other fields of the node are kept.
                        ref.updateChildren(map);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

}
