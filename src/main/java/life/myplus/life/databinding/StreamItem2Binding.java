/*
 * Binds the stream_item2 layout, a LinearLayout root holding three text views and an image view,
 * to typed final fields. The inflate methods and a direct call to bind all end in the same lookups
 * of date, msg, msg_image and name in turn, with an exception naming the first one absent, so a
 * returned object has every field non-null.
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

public final class StreamItem2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView msg;

  @NonNull
  public final ImageView msgImage;

  @NonNull
  public final TextView name;

  private StreamItem2Binding(@NonNull LinearLayout rootView, @NonNull TextView date,
      @NonNull TextView msg, @NonNull ImageView msgImage, @NonNull TextView name) {
    this.rootView = rootView;
    this.date = date;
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
  public static StreamItem2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StreamItem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stream_item2, parent, false);
    // A true attachToParent requires a non-null parent; otherwise this throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StreamItem2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The date id is shared with the recordings_list layout, but the lookup runs only within
      // this root, so it finds this layout's own view.
      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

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

      return new StreamItem2Binding((LinearLayout) rootView, date, msg, msgImage, name);
    }
    // getResourceName gives the full package:id/entry name of the missing view for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
