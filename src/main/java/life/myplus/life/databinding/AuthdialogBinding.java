/*
 * Binds the authdialog layout to a typed holder. inflate builds the view tree from
 * R.layout.authdialog and passes it to bind. bind looks up the single Button with id devicename
 * and stores it with the LinearLayout root. Callers use getRoot for the whole tree and the public
 * field for the button, and a layout without that id makes bind throw.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class AuthdialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button devicename;

  private AuthdialogBinding(@NonNull LinearLayout rootView, @NonNull Button devicename) {
    this.rootView = rootView;
    this.devicename = devicename;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthdialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthdialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it; attaching is left
    // to the next step, so attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.authdialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthdialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.devicename;
      Button devicename = rootView.findViewById(id);
      if (devicename == null) {
        break missingId;
      }

      return new AuthdialogBinding((LinearLayout) rootView, devicename);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
