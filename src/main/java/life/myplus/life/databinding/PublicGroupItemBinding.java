/*
 * Wraps the public_group_item layout so callers get its circular icon view and its text view as
 * typed, non-null fields instead of repeated lookups. Both inflate methods inflate the layout and
 * pass it to bind, and bind can also take a view inflated elsewhere. bind looks up each child by
 * id and either builds the object or throws naming the first id it could not find.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import life.myplus.life.R;

public final class PublicGroupItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircleImageView groupIcon;

  @NonNull
  public final TextView groupName;

  private PublicGroupItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CircleImageView groupIcon, @NonNull TextView groupName) {
    this.rootView = rootView;
    this.groupIcon = groupIcon;
    this.groupName = groupName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PublicGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PublicGroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root;
    // attaching is done in the next step, so the inflater is always told not to attach.
    View root = inflater.inflate(R.layout.public_group_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublicGroupItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.group_icon;
      CircleImageView groupIcon = rootView.findViewById(id);
      if (groupIcon == null) {
        break missingId;
      }

      id = R.id.group_name;
      TextView groupName = rootView.findViewById(id);
      if (groupName == null) {
        break missingId;
      }

      return new PublicGroupItemBinding((RelativeLayout) rootView, groupIcon, groupName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
