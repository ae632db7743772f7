/*
 * Binds the message_area layout, a LinearLayout root holding an image button, two image views and
 * a text input. inflate builds the tree and calls bind. bind checks choosePicture, image,
 * messageArea and sendButton in that order and only then calls the private constructor. Any absent
 * view stops binding with a NullPointerException that names it, so every field of a returned
 * binding can be used without null checks.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class MessageAreaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton choosePicture;

  @NonNull
  public final ImageView image;

  @NonNull
  public final EditText messageArea;

  @NonNull
  public final ImageView sendButton;

  /**
   * Private; bind is the only caller, and it passes views already confirmed non-null.
   */
  private MessageAreaBinding(@NonNull LinearLayout rootView, @NonNull ImageButton choosePicture,
      @NonNull ImageView image, @NonNull EditText messageArea, @NonNull ImageView sendButton) {
    this.rootView = rootView;
    this.choosePicture = choosePicture;
    this.image = image;
    this.messageArea = messageArea;
    this.sendButton = sendButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageAreaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root itself, which bind needs to search and cast, while
    // parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.message_area, parent, false);
    if (attachToParent) {
      // Only when attachToParent is true, so parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageAreaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.choosePicture;
      // ImageButton is a subclass of ImageView; the variable's type must match the element with
      // this id, or the assignment throws ClassCastException.
      ImageButton choosePicture = rootView.findViewById(id);
      if (choosePicture == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.messageArea;
      EditText messageArea = rootView.findViewById(id);
      if (messageArea == null) {
        break missingId;
      }

      id = R.id.sendButton;
      // sendButton is declared as an ImageView, so the layout element with this id only has to be
      // an ImageView or one of its subclasses.
      ImageView sendButton = rootView.findViewById(id);
      if (sendButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root of message_area is a LinearLayout.
      return new MessageAreaBinding((LinearLayout) rootView, choosePicture, image, messageArea,
          sendButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if messageArea is absent, the first two checks pass, id holds R.id.messageArea at
    // the break, and sendButton is never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
