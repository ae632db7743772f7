/*
 * Wraps the retrievedsalt_key_layout layout, a LinearLayout root with a button and a text input,
 * into typed fields. inflate passes the inflated view to bind, which looks up submit_btn and then
 * user_salt, throwing with the first missing id's name instead of returning a partial object.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class RetrievedsaltKeyLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button submitBtn;

  @NonNull
  public final EditText userSalt;

  private RetrievedsaltKeyLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button submitBtn,
      @NonNull EditText userSalt) {
    this.rootView = rootView;
    this.submitBtn = submitBtn;
    this.userSalt = userSalt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RetrievedsaltKeyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is inflated without a container's layout parameters and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RetrievedsaltKeyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.retrievedsalt_key_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RetrievedsaltKeyLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.submit_btn;
      Button submitBtn = rootView.findViewById(id);
      if (submitBtn == null) {
        break missingId;
      }

      id = R.id.user_salt;
      // If a view with this id exists but is not an EditText, this assignment throws
      // ClassCastException rather than the missing-view error.
      EditText userSalt = rootView.findViewById(id);
      if (userSalt == null) {
        break missingId;
      }

      return new RetrievedsaltKeyLayoutBinding((LinearLayout) rootView, submitBtn, userSalt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
