package life.myplus.life.adapters;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import life.myplus.life.R;
import life.myplus.life.models.ChatModel;
import life.myplus.life.revolution.UiUtils;

/**
 * Shows one conversation of inbound and outbound messages, each either text or image. Outbound
 * messages also carry a delivery icon.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
    /**
     * Composite mask for single text message
     */
    private static final int TEXT_MESSAGE_MASK = 1;
    /**
     * Composite mask for outbound pulse
     */
    private static final int OUTPULSE_MASK = 2;
    /**
     * Date format for full (unabridged) date
     */
    public static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("MMM d',' yyyy' @'h:mm a");
    /**
     * Messages wrapped by this object
     */
    private List<ChatModel> chatModels;

    /**
     * Constructor
     *
     * @param chatModels wrapped
     */
    public ChatAdapter(final List<ChatModel> chatModels) {
        // Kept by reference, so callers notify the adapter after changing the list.
        this.chatModels = chatModels;
    }

    /**
     * The view type is 0 to 3: 0 inbound image, 1 inbound text, 2 outbound image, 3 outbound text.
     * Any message type other than 1 is treated as an image.
     */
    @Override
    public int getItemViewType(final int position) {
        /**
         * Message type 1 is a text message
         */
        final int mask = (1 == chatModels.get(position).getMessageType()) ? TEXT_MESSAGE_MASK : 0;

        return chatModels.get(position).isOutbound() ? mask | OUTPULSE_MASK : mask;
    }

    /**
     * Only the outbound layout has delivery icons. Inbound holders get null for all three, which
     * is why delivery state is applied only to outbound rows.
     */
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        /**
         * Get layout inflater for contextual parent
         */
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        /**
         * Check whether outbound pulse
         */
        if ((viewType & OUTPULSE_MASK) != 0) {
            /**
             * Inflate outbound chat item layout
             */
            final View view = inflater.inflate(R.layout.item_chatss, parent, false);
            /**
             * Return text view holder
             */
            return ((viewType & TEXT_MESSAGE_MASK) != 0) ?
                    new TextViewHolder(view,
                            view.findViewById(R.id.unrouted),
                            view.findViewById(R.id.routed),
                            view.findViewById(R.id.delivered)) :
                    /**
                     * Otherwise return image view holder
                     */
                    new ImageViewHolder(view,
                            view.findViewById(R.id.unrouted),
                            view.findViewById(R.id.routed),
                            view.findViewById(R.id.delivered));
        }
        /**
         * Inflate inbound chat item layout
         */
        final View view = inflater.inflate(R.layout.chat_item2, parent, false);
        /**
         * Return text view holder
         */
        return ((viewType & TEXT_MESSAGE_MASK) != 0) ?
                new TextViewHolder(view) :
                /**
                 * Otherwise return image view holder
                 */
                new ImageViewHolder(view);
    }

    /**
     * The first line shows the creation time, which Date reads as epoch milliseconds. The text
     * branch turns the message bytes into a String using the platform default charset.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        /**
         * Get specified message
         */
        final ChatModel chatModel = chatModels.get(position);
        /**
         * Show creation date
         */
        holder.name.setText(DATE_FORMAT.format(new Date(chatModel.getCreationDate())));
        /**
         * Check whether text message
         */
        if (holder instanceof TextViewHolder) {
            /**
             * Cast message to text view holder
             */
            ((TextViewHolder) holder).message.setText(new String(chatModel.getMessage()));
        } else {
            // For images the message bytes are the encoded picture. Tapping the image hands the
            // same byte array to UiUtils.loadPhoto.
            try {
                /**
                 * Cast message to image view holder
                 */
                final byte[] image = chatModel.getMessage();
                ((ImageViewHolder) holder).image.setImageBitmap(
                        BitmapFactory.decodeByteArray(image, 0, image.length));

                ((ImageViewHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UiUtils.loadPhoto(view.getContext(), image);
                    }
                });
            } catch (OutOfMemoryError e) {
                // Catching the error lets binding go on, so the delivery state below is still
                // applied.
                e.printStackTrace();
            }
        }
        /**
         * Check whether outbound message
         */
        if ((getItemViewType(position) & OUTPULSE_MASK) != 0) {
            /**
             * Set specified delivery state
             */
            switch (chatModel.getDeliveryState()) {
                // Only outbound rows reach here, and their icons are non-null as the set methods
                // require. States are 0 none, 1 unrouted, 2 routed, 3 delivered. Any other value
                // leaves the previous icon showing.
                case ChatModel.STATE_NOT_RECOGNIZED:
                    holder.clear();
                    break;
                case ChatModel.STATE_UNROUTED:
                    holder.setUnrouted();
                    break;
                case ChatModel.STATE_ROUTED:
                    holder.setRouted();
                    break;
                case ChatModel.STATE_DELIVERED:
                    holder.setDelivered();
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return chatModels.size();
    }

    /**
     * Holds a text view and optional unrouted / routed / delivery state
     */
    protected static abstract class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Name text view
         */
        private TextView name;

        /**
         * Composite delivery unrouted image view
         */
        private final ImageView unrouted;
        /**
         * Composite delivery routed image view
         */
        private final ImageView routed;
        /**
         * Composite delivery delivered image view
         */
        private final ImageView delivered;
        /**
         * Current delivery state image view
         */
        private ImageView current;

        /**
         * Constructor
         *
         * @param view used to inflate layout
         */
        private ViewHolder(@NonNull final View view, final ImageView unrouted, final ImageView routed,
                           final ImageView delivered) {
            // Icons start hidden and current starts null. Together with the set methods, this
            // keeps at most one icon visible at a time.
            super(view);
            this.unrouted = unrouted;
            this.routed = routed;
            this.delivered = delivered;
            if (this.unrouted != null) {
                this.unrouted.setVisibility(View.GONE);
            }
            if (this.routed != null) {
                this.routed.setVisibility(View.GONE);
            }
            if (this.delivered != null) {
                this.delivered.setVisibility(View.GONE);
            }

            name = view.findViewById(R.id.name);
        }

        /**
         * Set delivered
         */
        private void setDelivered() {
            /**
             * Clear previous state
             */
            if (current != null) {
                // The icon to show is used without a null check, so the set methods may only be
                // called on outbound holders.
                current.setVisibility(View.GONE);
            }
            (current = delivered).setVisibility(View.VISIBLE);
        }

        /**
         * Set routed
         */
        private void setRouted() {
            /**
             * Clear previous state
             */
            if (current != null) {
                current.setVisibility(View.GONE);
            }
            (current = routed).setVisibility(View.VISIBLE);
        }

        /**
         * Set unrouted
         */
        private void setUnrouted() {
            /**
             * Clear previous state
             */
            if (current != null) {
                current.setVisibility(View.GONE);
            }
            (current = unrouted).setVisibility(View.VISIBLE);
        }

        /**
         * Clear
         */
        private void clear() {
            /**
             * Clear previous state
             */
            if (current != null) {
                current.setVisibility(View.GONE);
            }
            // With current null, the next set call has nothing to hide, since no icon is visible.
            current = null;
        }
    }

    /**
     * Holds an image view and optional unrouted / routed / delivery state
     */
    private static final class ImageViewHolder extends ViewHolder {
        /**
         * Image view for image item
         */
        private ImageView image;

        /**
         * Constructor
         *
         * @param view used to inflate layout
         */
        private ImageViewHolder(final View view, final ImageView unrouted, final ImageView routed,
                                final ImageView delivered) {
            super(view, unrouted, routed, delivered);
            image = view.findViewById(R.id.msg_image);
            // The image holder turns on only its own view. The text view is left as the layout
            // defines it.
            image.setVisibility(View.VISIBLE);
        }

        /**
         * Constructor
         *
         * @param view used to inflate layout
         */
        private ImageViewHolder(final View view) {
            // Inbound form, with no delivery icons.
            this(view, null, null, null);
        }
    }

    /**
     * Holds a text view and optional unrouted / routed / delivery state
     */
    private static final class TextViewHolder extends ViewHolder {
        /**
         * Text view for text item
         */
        private TextView message;

        /**
         * Constructor
         *
         * @param view used to inflate layout
         */
        private TextViewHolder(final View view, final ImageView unrouted, final ImageView routed,
                               final ImageView delivered) {
            super(view, unrouted, routed, delivered);
            message = view.findViewById(R.id.msg);
            // The text holder turns on only its own view. The image view is left as the layout
            // defines it.
            message.setVisibility(View.VISIBLE);
        }

        /**
         * Constructor
         *
         * @param view used to inflate layout
         */
        private TextViewHolder(final View view) {
            // Inbound form, with no delivery icons.
            this(view, null, null, null);
        }
    }
}
