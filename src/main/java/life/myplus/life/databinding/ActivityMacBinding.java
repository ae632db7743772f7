/*
 * Binds the eight child views of the activity_mac layout (four text views, one edit text and three
 * buttons) to public final fields under a RelativeLayout root. inflate produces the root and hands
 * it to bind. bind searches the tree for each id in a fixed order and either builds the holder
 * with all of them or throws a NullPointerException that names the first absent id. The fields are
 * read directly, and getRoot returns the top view.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ActivityMacBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView chatonlineTv;

  @NonNull
  public final Button getmac;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView hintText2;

  /**
   * Declared as EditText, so the layout element with this id must be an EditText or a subclass.
   * Otherwise the assignment from findViewById in bind throws ClassCastException.
   */
  @NonNull
  public final EditText macaddress;

  @NonNull
  public final TextView orTv;

  @NonNull
  public final Button sendmacbtn;

  @NonNull
  public final Button skipmac;

  /**
   * Private, and bind is its only caller, so no field can receive a view that was not checked for
   * null.
   */
  private ActivityMacBinding(@NonNull RelativeLayout rootView, @NonNull TextView chatonlineTv,
      @NonNull Button getmac, @NonNull TextView hintText, @NonNull TextView hintText2,
      @NonNull EditText macaddress, @NonNull TextView orTv, @NonNull Button sendmacbtn,
      @NonNull Button skipmac) {
    this.rootView = rootView;
    this.chatonlineTv = chatonlineTv;
    this.getmac = getmac;
    this.hintText = hintText;
    this.hintText2 = hintText2;
    this.macaddress = macaddress;
    this.orTv = orTv;
    this.sendmacbtn = sendmacbtn;
    this.skipmac = skipmac;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMacBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params come from the layout alone and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMacBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_mac, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMacBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first absent id. If getmac were missing, the
      // six later ids would not be searched, and the exception would name getmac.
      id = R.id.chatonline_tv;
      TextView chatonlineTv = rootView.findViewById(id);
      if (chatonlineTv == null) {
        break missingId;
      }

      id = R.id.getmac;
      Button getmac = rootView.findViewById(id);
      if (getmac == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = rootView.findViewById(id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.hintText2;
      TextView hintText2 = rootView.findViewById(id);
      if (hintText2 == null) {
        break missingId;
      }

      id = R.id.macaddress;
      EditText macaddress = rootView.findViewById(id);
      if (macaddress == null) {
        break missingId;
      }

      id = R.id.or_tv;
      TextView orTv = rootView.findViewById(id);
      if (orTv == null) {
        break missingId;
      }

      id = R.id.sendmacbtn;
      Button sendmacbtn = rootView.findViewById(id);
      if (sendmacbtn == null) {
        break missingId;
      }

      id = R.id.skipmac;
      Button skipmac = rootView.findViewById(id);
      if (skipmac == null) {
        break missingId;
      }

      return new ActivityMacBinding((RelativeLayout) rootView, chatonlineTv, getmac, hintText,
          hintText2, macaddress, orTv, sendmacbtn, skipmac);
    }
    // getResourceName turns the numeric id into its resource name so the message is readable. This
    // runs only after a break, when id holds the id of the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
