/*
 * Binds the chat_item2 layout, a LinearLayout holding msg and name TextViews and an ImageView
 * msgImage. inflate creates the tree and hands it to bind, which finds the three children in the
 * order msg, msg_image, name and builds the holder only if all are present.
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

import life.myplus.life.R;

public final class ChatItem2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView msg;

  @NonNull
  public final ImageView msgImage;

  @NonNull
  public final TextView name;

  private ChatItem2Binding(@NonNull LinearLayout rootView, @NonNull TextView msg,
      @NonNull ImageView msgImage, @NonNull TextView name) {
    this.rootView = rootView;
    this.msg = msg;
    this.msgImage = msgImage;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItem2Binding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no parent-specific layout params and is
    // left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_item2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItem2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.msg;
      TextView msg = rootView.findViewById(id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.msg_image;
      ImageView msgImage = rootView.findViewById(id);
      if (msgImage == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      return new ChatItem2Binding((LinearLayout) rootView, msg, msgImage, name);
    }
    // Reached only through a break, when id still holds the last id tried; getResourceName
    // converts it to text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
