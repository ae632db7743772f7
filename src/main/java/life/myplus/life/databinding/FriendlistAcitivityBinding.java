/*
 * Wraps the friendlist__acitivity layout so callers get its root RelativeLayout, the floating
 * action button and the main content frame as typed fields, with no repeated lookups. Callers
 * either inflate the layout, which then runs bind on the new root, or pass an existing root
 * straight to bind. Both paths end in the private constructor, which is reached only after every
 * required view has been found.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import life.myplus.life.R;

public final class FriendlistAcitivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final FrameLayout mainContent;

  private FriendlistAcitivityBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull FrameLayout mainContent) {
    this.rootView = rootView;
    this.fab = fab;
    this.mainContent = mainContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendlistAcitivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendlistAcitivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the layout's own root rather than the parent, which bind
    // needs for its lookups and cast; parent only supplies layout parameters here.
    View root = inflater.inflate(R.layout.friendlist__acitivity, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, so parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendlistAcitivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.mainContent;
      FrameLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a RelativeLayout; any other root type fails
      // here with a ClassCastException.
      return new FriendlistAcitivityBinding((RelativeLayout) rootView, fab, mainContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if fab is found but mainContent is not, id still holds R.id.mainContent, so the
    // message names that resource.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
