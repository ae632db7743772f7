/*
 * Gives typed access to the bulletin_noimage layout, a RelativeLayout with four TextViews and no
 * image view. inflate builds the tree and forwards it to bind. bind fetches hashtag, message, name
 * and tel in that order, and either returns a holder with all four or throws naming the first id
 * not found.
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

import life.myplus.life.R;

public final class BulletinNoimageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView hashtag;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView tel;

  private BulletinNoimageBinding(@NonNull RelativeLayout rootView, @NonNull TextView hashtag,
      @NonNull TextView message, @NonNull TextView name, @NonNull TextView tel) {
    this.rootView = rootView;
    this.hashtag = hashtag;
    this.message = message;
    this.name = name;
    this.tel = tel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BulletinNoimageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BulletinNoimageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attach false lets the root receive layout params suited to
    // that parent, and the manual addView below then decides attachment.
    View root = inflater.inflate(R.layout.bulletin_noimage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BulletinNoimageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ids hashtag, message, name and tel also appear in other layouts, but findViewById only
      // searches this root and its descendants, so each resolves within this tree.
      id = R.id.hashtag;
      TextView hashtag = rootView.findViewById(id);
      if (hashtag == null) {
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

      id = R.id.tel;
      TextView tel = rootView.findViewById(id);
      if (tel == null) {
        break missingId;
      }

      return new BulletinNoimageBinding((RelativeLayout) rootView, hashtag, message, name, tel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
