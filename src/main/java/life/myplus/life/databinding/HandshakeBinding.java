/*
 * Binds the handshake layout, a RelativeLayout root with one button, so callers can reach the
 * button as a field after inflating or after binding an existing view. Both inflate overloads end
 * in bind, which throws rather than return a binding with a null button.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class HandshakeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button3;

  private HandshakeBinding(@NonNull RelativeLayout rootView, @NonNull Button button3) {
    this.rootView = rootView;
    this.button3 = button3;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HandshakeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HandshakeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps the returned view the layout root; attaching happens below only on
    // request, and then parent must not be null.
    View root = inflater.inflate(R.layout.handshake, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HandshakeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.button3;
      Button button3 = rootView.findViewById(id);
      if (button3 == null) {
        break missingId;
      }

      // Reached only when button3 was found; the cast throws ClassCastException if the layout's
      // top element is not a RelativeLayout.
      return new HandshakeBinding((RelativeLayout) rootView, button3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the numeric id into its readable resource name, so the message says
    // which view was absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
