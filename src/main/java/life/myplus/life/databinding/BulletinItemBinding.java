/*
 * Wraps one bulletin_item view tree, a LinearLayout holding a CircleImageView avatar, an ImageView
 * and four TextViews, so code can reach those children through final fields. Either inflate
 * overload creates the tree and passes it to bind. bind resolves the six ids one after another
 * with findViewById and throws at the first that is absent, so a holder is never built with a null
 * field.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import life.myplus.life.R;

public final class BulletinItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final TextView hashtag;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView tel;

  private BulletinItemBinding(@NonNull LinearLayout rootView, @NonNull CircleImageView avatar,
      @NonNull TextView hashtag, @NonNull ImageView image, @NonNull TextView message,
      @NonNull TextView name, @NonNull TextView tel) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.hashtag = hashtag;
    this.image = image;
    this.message = message;
    this.name = name;
    this.tel = tel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BulletinItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BulletinItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent reaches parent.addView and throws
    // NullPointerException; the single-argument overload avoids this by passing false.
    View root = inflater.inflate(R.layout.bulletin_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BulletinItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.avatar;
      // The generic findViewById result is cast to CircleImageView on assignment, so a view of
      // another type under the avatar id throws ClassCastException here.
      CircleImageView avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.hashtag;
      TextView hashtag = rootView.findViewById(id);
      if (hashtag == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      // tel is checked last, so when several ids are missing the message names the first one in
      // this order, from avatar through tel.
      id = R.id.tel;
      TextView tel = rootView.findViewById(id);
      if (tel == null) {
        break missingId;
      }

      return new BulletinItemBinding((LinearLayout) rootView, avatar, hashtag, image, message, name,
          tel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
