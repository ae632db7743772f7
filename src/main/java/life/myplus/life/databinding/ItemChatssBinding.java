/*
 * Holds the views of one item_chatss entry: a LinearLayout root with two text views (name and msg)
 * and four image views (msg_image, delivered, routed and unrouted). inflate creates the entry and
 * passes its root to bind. bind resolves the six children in a fixed order and throws on the first
 * one absent. A binding is therefore either complete or never created, and its references are
 * final, so a caller can keep one binding per inflated entry.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ItemChatssBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView delivered;

  @NonNull
  public final TextView msg;

  @NonNull
  public final ImageView msgImage;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView routed;

  @NonNull
  public final ImageView unrouted;

  private ItemChatssBinding(@NonNull LinearLayout rootView, @NonNull ImageView delivered,
      @NonNull TextView msg, @NonNull ImageView msgImage, @NonNull TextView name,
      @NonNull ImageView routed, @NonNull ImageView unrouted) {
    this.rootView = rootView;
    this.delivered = delivered;
    this.msg = msg;
    this.msgImage = msgImage;
    this.name = name;
    this.routed = routed;
    this.unrouted = unrouted;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatssBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatssBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters, so the returned view is the entry root that bind
    // searches and casts.
    View root = inflater.inflate(R.layout.item_chatss, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatssBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // This order decides which id the exception reports when more than one view is missing.
      id = R.id.delivered;
      ImageView delivered = rootView.findViewById(id);
      if (delivered == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = rootView.findViewById(id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.msg_image;
      ImageView msgImage = rootView.findViewById(id);
      // The declared type must match the layout's element; a view with this id but a class that is
      // not an ImageView throws ClassCastException at this assignment.
      if (msgImage == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.routed;
      ImageView routed = rootView.findViewById(id);
      if (routed == null) {
        break missingId;
      }

      id = R.id.unrouted;
      ImageView unrouted = rootView.findViewById(id);
      if (unrouted == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the cast throws ClassCastException unless the
      // root is a LinearLayout.
      return new ItemChatssBinding((LinearLayout) rootView, delivered, msg, msgImage, name, routed,
          unrouted);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if routed and unrouted are both missing, routed is checked first, so the message
    // names routed and unrouted is never examined.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
