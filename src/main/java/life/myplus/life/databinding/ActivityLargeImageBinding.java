/*
 * Wraps the activity_large_image layout. inflate creates the views and passes the root to bind,
 * which looks up the image and then the toolbar by id. If either is missing, bind throws before
 * any holder is built. The private constructor is called only from bind, so each public field
 * holds a view that was found.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ActivityLargeImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView largeImage;

  @NonNull
  public final Toolbar toolbar;

  private ActivityLargeImageBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView largeImage, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.largeImage = largeImage;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLargeImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLargeImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false, while still passing the parent, lets the root take
    // params for that parent; the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_large_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLargeImageBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.largeImage;
      ImageView largeImage = rootView.findViewById(id);
      if (largeImage == null) {
        break missingId;
      }

      // Setting id again before each lookup keeps it on the view being sought. For example, if
      // largeImage is present but toolbar is absent, id holds R.id.toolbar when the break fires,
      // so the message names the toolbar.
      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a root of another type passes the
      // checks and then throws ClassCastException.
      return new ActivityLargeImageBinding((RelativeLayout) rootView, largeImage, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
