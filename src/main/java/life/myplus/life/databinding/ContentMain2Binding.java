/*
 * Wraps the content_main2 layout and offers only its root RelativeLayout, as no child views are
 * resolved. inflate builds the tree and bind casts and stores the root.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ContentMain2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ContentMain2Binding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMain2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMain2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the layout parameters here; the view joins parent only through addView
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.content_main2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMain2Binding bind(@NonNull View rootView) {
    // Rejects a null view with a message naming the argument, instead of failing later inside the
    // cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type than RelativeLayout throws ClassCastException.
    return new ContentMain2Binding((RelativeLayout) rootView);
  }
}
