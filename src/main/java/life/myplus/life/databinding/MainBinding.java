/*
 * Collects the eleven child views of the main layout into final fields: a checkbox, two linear
 * layouts, two text views, four buttons, a text input and a ListView, all under a RelativeLayout
 * root. inflate creates the tree and passes its root to bind. bind looks up each child by id in
 * turn, breaks out of the labelled block at the first null, and otherwise hands all eleven to the
 * private constructor. Callers never see a partly filled binding: either every field refers to a
 * view found in the tree, or construction ends with a NullPointerException.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class MainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox carrage;

  @NonNull
  public final LinearLayout connection;

  @NonNull
  public final LinearLayout connectionState;

  @NonNull
  public final TextView device;

  @NonNull
  public final Button disconnect;

  @NonNull
  public final EditText message;

  @NonNull
  public final Button paired;

  @NonNull
  public final ListView responses;

  @NonNull
  public final Button scan;

  @NonNull
  public final Button send;

  @NonNull
  public final TextView state;

  /**
   * Takes the views in the same order bind looks them up; every argument is non-null because bind
   * calls this only after each check has passed.
   */
  private MainBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox carrage,
      @NonNull LinearLayout connection, @NonNull LinearLayout connectionState,
      @NonNull TextView device, @NonNull Button disconnect, @NonNull EditText message,
      @NonNull Button paired, @NonNull ListView responses, @NonNull Button scan, @NonNull Button send,
      @NonNull TextView state) {
    this.rootView = rootView;
    this.carrage = carrage;
    this.connection = connection;
    this.connectionState = connectionState;
    this.device = device;
    this.disconnect = disconnect;
    this.message = message;
    this.paired = paired;
    this.responses = responses;
    this.scan = scan;
    this.send = send;
    this.state = state;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching so the layout root, not parent, is what bind receives.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true; parent must then be non-null or addView fails.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The checks run in this fixed sequence, and it decides which id is named when several views
      // are missing.
      id = R.id.carrage;
      CheckBox carrage = rootView.findViewById(id);
      if (carrage == null) {
        break missingId;
      }

      id = R.id.connection;
      LinearLayout connection = rootView.findViewById(id);
      if (connection == null) {
        break missingId;
      }

      id = R.id.connection_state;
      // connection and connection_state are separate ids, and each needs its own view; finding one
      // does not satisfy the other.
      LinearLayout connectionState = rootView.findViewById(id);
      if (connectionState == null) {
        break missingId;
      }

      id = R.id.device;
      TextView device = rootView.findViewById(id);
      if (device == null) {
        break missingId;
      }

      id = R.id.disconnect;
      Button disconnect = rootView.findViewById(id);
      if (disconnect == null) {
        break missingId;
      }

      id = R.id.message;
      // findViewById infers its return type from this variable, so a view with this id whose class
      // is not an EditText throws ClassCastException here, before the null check.
      EditText message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.paired;
      Button paired = rootView.findViewById(id);
      if (paired == null) {
        break missingId;
      }

      id = R.id.responses;
      ListView responses = rootView.findViewById(id);
      if (responses == null) {
        break missingId;
      }

      id = R.id.scan;
      Button scan = rootView.findViewById(id);
      if (scan == null) {
        break missingId;
      }

      id = R.id.send;
      Button send = rootView.findViewById(id);
      if (send == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = rootView.findViewById(id);
      if (state == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new MainBinding((RelativeLayout) rootView, carrage, connection, connectionState, device,
          disconnect, message, paired, responses, scan, send, state);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if the layout has every view except scan and state, the checks pass through
    // responses, id becomes R.id.scan and the break fires, so the message names scan and state is
    // never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
