/*
 * Provides typed fields for one chat_in view tree: a LinearLayout root containing a RelativeLayout
 * chatHolder, date, message and name TextViews, and an ImageView. inflate turns R.layout.chat_in
 * into views, and bind resolves the five children by id in order. bind either returns the holder
 * or throws a NullPointerException that names the first id it could not find.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ChatInBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout chatHolder;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView name;

  private ChatInBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout chatHolder,
      @NonNull TextView date, @NonNull ImageView image, @NonNull TextView message,
      @NonNull TextView name) {
    this.rootView = rootView;
    this.chatHolder = chatHolder;
    this.date = date;
    this.image = image;
    this.message = message;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatInBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The tree is inflated with attach false even when attaching is requested, because inflating
    // with attach true would return the parent instead of the new root that bind expects.
    View root = inflater.inflate(R.layout.chat_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatInBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order; if chatHolder and date exist but image does not, id is left at
      // R.id.image and the exception text names it.
      id = R.id.chatHolder;
      RelativeLayout chatHolder = rootView.findViewById(id);
      if (chatHolder == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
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

      // A root that is not a LinearLayout fails this cast with ClassCastException, even when all
      // five children were found.
      return new ChatInBinding((LinearLayout) rootView, chatHolder, date, image, message, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
