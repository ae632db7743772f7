/*
 * Wraps the convlist layout, giving access to a round avatar image, a nested RelativeLayout, and
 * two text views under a LinearLayout root. inflate builds the tree and bind resolves the four
 * views in order. Construction happens only when all four are found. A missing view leads to a
 * NullPointerException whose message names that view.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import life.myplus.life.R;

public final class ConvlistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView avatar;

  /**
   * A container inside the root, separate from the root LinearLayout itself.
   */
  @NonNull
  public final RelativeLayout line1;

  @NonNull
  public final TextView msg;

  @NonNull
  public final TextView name;

  private ConvlistBinding(@NonNull LinearLayout rootView, @NonNull CircleImageView avatar,
      @NonNull RelativeLayout line1, @NonNull TextView msg, @NonNull TextView name) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.line1 = line1;
    this.msg = msg;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConvlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConvlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout parameters during inflation; the view is attached to parent only
    // by the addView below.
    View root = inflater.inflate(R.layout.convlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConvlistBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    // Lookup order is avatar, line1, msg, name. If line1 is the first absent view, id holds
    // R.id.line1 at the break, so the message names line1 even if later views are also missing.
    missingId: {
      id = R.id.avatar;
      // If a view with this id exists but is not a CircleImageView, the assignment throws
      // ClassCastException instead of reaching the missing-view error.
      CircleImageView avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.line1;
      RelativeLayout line1 = rootView.findViewById(id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = rootView.findViewById(id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ConvlistBinding((LinearLayout) rootView, avatar, line1, msg, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
