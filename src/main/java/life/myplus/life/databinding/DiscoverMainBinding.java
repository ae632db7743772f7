/*
 * Wraps the discover_main layout and exposes only its root LinearLayout, as no child views are
 * looked up. inflate builds the tree and bind casts and stores the root.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class DiscoverMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private DiscoverMainBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscoverMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscoverMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters; attaching happens through addView when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.discover_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscoverMainBinding bind(@NonNull View rootView) {
    // A null argument fails here with the parameter name, before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException.
    return new DiscoverMainBinding((LinearLayout) rootView);
  }
}
