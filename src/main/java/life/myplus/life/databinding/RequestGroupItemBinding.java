/*
 * Exposes the two buttons, text view and circular image of the request_group_item layout as
 * non-null fields, with a RelativeLayout as the root. Inflating goes through bind, which finds the
 * four views by id in the order accept_btn, decline_btn, user_name, userimg, stops at the first
 * missing one and throws with its resource name; otherwise it builds the object through the
 * private constructor.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import life.myplus.life.R;

public final class RequestGroupItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button acceptBtn;

  @NonNull
  public final Button declineBtn;

  @NonNull
  public final TextView userName;

  @NonNull
  public final CircleImageView userimg;

  /**
   * Private, so every instance comes from bind after each view was found.
   */
  private RequestGroupItemBinding(@NonNull RelativeLayout rootView, @NonNull Button acceptBtn,
      @NonNull Button declineBtn, @NonNull TextView userName, @NonNull CircleImageView userimg) {
    this.rootView = rootView;
    this.acceptBtn = acceptBtn;
    this.declineBtn = declineBtn;
    this.userName = userName;
    this.userimg = userimg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestGroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout parameters from its attributes; the
    // root is not attached here, which happens next only on request.
    View root = inflater.inflate(R.layout.request_group_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestGroupItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.accept_btn;
      Button acceptBtn = rootView.findViewById(id);
      if (acceptBtn == null) {
        break missingId;
      }

      id = R.id.decline_btn;
      Button declineBtn = rootView.findViewById(id);
      if (declineBtn == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.userimg;
      CircleImageView userimg = rootView.findViewById(id);
      if (userimg == null) {
        break missingId;
      }

      return new RequestGroupItemBinding((RelativeLayout) rootView, acceptBtn, declineBtn,
          userName, userimg);
    }
    // If accept_btn is absent, id is still R.id.accept_btn and the later views are not looked up
    // at all.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
