/*
 * Binds the activity_ads_item layout, a CardView root holding seven TextViews and one
 * CircleImageView, each exposed as a final field. inflate creates the view tree and passes it to
 * bind. bind finds each child by id in a fixed order and throws NullPointerException naming the
 * first absent one. A successful bind therefore always yields all eight references.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import life.myplus.life.R;

public final class ActivityAdsItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final TextView clicksCount;

  @NonNull
  public final TextView duration;

  @NonNull
  public final CircleImageView image;

  @NonNull
  public final TextView remark;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView timestamp;

  @NonNull
  public final TextView viewCount;

  /**
   * Private, so bind is the only path that creates an instance.
   */
  private ActivityAdsItemBinding(@NonNull CardView rootView, @NonNull TextView amount,
      @NonNull TextView clicksCount, @NonNull TextView duration, @NonNull CircleImageView image,
      @NonNull TextView remark, @NonNull TextView status, @NonNull TextView timestamp,
      @NonNull TextView viewCount) {
    this.rootView = rootView;
    this.amount = amount;
    this.clicksCount = clicksCount;
    this.duration = duration;
    this.image = image;
    this.remark = remark;
    this.status = status;
    this.timestamp = timestamp;
    this.viewCount = viewCount;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment, so the card gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always detaches; the parent is added to only when attachToParent is true, and then
    // it must be non-null.
    View root = inflater.inflate(R.layout.activity_ads_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdsItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is updated before each lookup, so on a break it still holds the id that failed; with both
    // image and status missing, the message names image because it is checked earlier.
    missingId: {
      id = R.id.amount;
      TextView amount = rootView.findViewById(id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.clicks_count;
      TextView clicksCount = rootView.findViewById(id);
      if (clicksCount == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = rootView.findViewById(id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.image;
      // The layout's image view must be a CircleImageView, or this assignment throws
      // ClassCastException.
      CircleImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.remark;
      TextView remark = rootView.findViewById(id);
      if (remark == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = rootView.findViewById(id);
      if (status == null) {
        break missingId;
      }

      id = R.id.timestamp;
      TextView timestamp = rootView.findViewById(id);
      if (timestamp == null) {
        break missingId;
      }

      id = R.id.view_count;
      TextView viewCount = rootView.findViewById(id);
      if (viewCount == null) {
        break missingId;
      }

      // The root must be a CardView, which holds for a view inflated from activity_ads_item.
      return new ActivityAdsItemBinding((CardView) rootView, amount, clicksCount, duration, image,
          remark, status, timestamp, viewCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
