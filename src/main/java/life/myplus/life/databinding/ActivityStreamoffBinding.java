/*
 * Wraps the streamoff layout, a RelativeLayout root with one go_offline button, for typed access.
 * inflate builds the tree and delegates to bind, which succeeds only when that button is found and
 * the root is a RelativeLayout.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ActivityStreamoffBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button goOffline;

  private ActivityStreamoffBinding(@NonNull RelativeLayout rootView, @NonNull Button goOffline) {
    this.rootView = rootView;
    this.goOffline = goOffline;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStreamoffBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, so the root is neither attached nor given
    // container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStreamoffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the only attachment is the explicit addView below.
    View root = inflater.inflate(R.layout.activity_streamoff, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStreamoffBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    missingId: {
      // With a single required view, this is the only id the exception below can name.
      id = R.id.go_offline;
      Button goOffline = rootView.findViewById(id);
      if (goOffline == null) {
        break missingId;
      }

      return new ActivityStreamoffBinding((RelativeLayout) rootView, goOffline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
