/*
 * Gives typed access to the activity_image layout. inflate builds the view tree and passes its
 * root to bind, which finds the one required child by id and wraps the root and that child in an
 * immutable holder. The root must be a RelativeLayout, and grp is that same root object, not a
 * separate child.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ActivityImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the same object as rootView, because bind casts the root instead of searching for a
   * child.
   */
  @NonNull
  public final RelativeLayout grp;

  @NonNull
  public final ImageView imageView2;

  private ActivityImageBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout grp,
      @NonNull ImageView imageView2) {
    this.rootView = rootView;
    this.grp = grp;
    this.imageView2 = imageView2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so the root gets layout params that suit it.
    // Attaching is done by the next step, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // A root that is not a RelativeLayout fails here with ClassCastException, before any lookup
      // runs.
      RelativeLayout grp = (RelativeLayout) rootView;

      id = R.id.imageView2;
      ImageView imageView2 = rootView.findViewById(id);
      if (imageView2 == null) {
        break missingId;
      }

      return new ActivityImageBinding((RelativeLayout) rootView, grp, imageView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
