/*
 * Holds typed references into the activity_mac_tutorial layout: a scrolling details area, two
 * buttons, a nested RelativeLayout and seven text views. inflate creates the tree and passes the
 * root to bind. bind resolves all eleven ids in turn and builds the holder only when each one is
 * found; otherwise it throws a NullPointerException naming the first missing id. The root must be
 * a RelativeLayout, and it is kept privately and returned by getRoot.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ActivityMacTutorialBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView aboutphone;

  /**
   * Views nested inside this scroll view are still reachable through findViewById on the root,
   * since that search goes down through nested containers.
   */
  @NonNull
  public final NestedScrollView details;

  @NonNull
  public final Button goback;

  @NonNull
  public final Button gotosettings;

  @NonNull
  public final TextView macAddress;

  /**
   * Unlike the root, this RelativeLayout is found by id inside the tree, so it is a separate view
   * that bind requires to exist.
   */
  @NonNull
  public final RelativeLayout phoneSettings;

  @NonNull
  public final TextView returnmac;

  @NonNull
  public final TextView settings;

  @NonNull
  public final TextView signals;

  @NonNull
  public final TextView systems;

  @NonNull
  public final TextView termsandcondi;

  /**
   * Called only from bind after all eleven lookups have returned non-null views.
   */
  private ActivityMacTutorialBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView aboutphone, @NonNull NestedScrollView details, @NonNull Button goback,
      @NonNull Button gotosettings, @NonNull TextView macAddress,
      @NonNull RelativeLayout phoneSettings, @NonNull TextView returnmac,
      @NonNull TextView settings, @NonNull TextView signals, @NonNull TextView systems,
      @NonNull TextView termsandcondi) {
    this.rootView = rootView;
    this.aboutphone = aboutphone;
    this.details = details;
    this.goback = goback;
    this.gotosettings = gotosettings;
    this.macAddress = macAddress;
    this.phoneSettings = phoneSettings;
    this.returnmac = returnmac;
    this.settings = settings;
    this.signals = signals;
    this.systems = systems;
    this.termsandcondi = termsandcondi;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMacTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMacTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_mac_tutorial, parent, false);
    // If attachToParent is true and parent is null, addView throws NullPointerException. The
    // one-argument overload avoids this by passing false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMacTutorialBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.aboutphone;
      TextView aboutphone = rootView.findViewById(id);
      if (aboutphone == null) {
        break missingId;
      }

      id = R.id.details;
      // The element with this id must be a NestedScrollView or a subclass, or the assignment
      // throws ClassCastException before the null check.
      NestedScrollView details = rootView.findViewById(id);
      if (details == null) {
        break missingId;
      }

      id = R.id.goback;
      Button goback = rootView.findViewById(id);
      if (goback == null) {
        break missingId;
      }

      id = R.id.gotosettings;
      Button gotosettings = rootView.findViewById(id);
      if (gotosettings == null) {
        break missingId;
      }

      id = R.id.macAddress;
      TextView macAddress = rootView.findViewById(id);
      if (macAddress == null) {
        break missingId;
      }

      id = R.id.phoneSettings;
      RelativeLayout phoneSettings = rootView.findViewById(id);
      if (phoneSettings == null) {
        break missingId;
      }

      id = R.id.returnmac;
      TextView returnmac = rootView.findViewById(id);
      if (returnmac == null) {
        break missingId;
      }

      id = R.id.settings;
      TextView settings = rootView.findViewById(id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.signals;
      TextView signals = rootView.findViewById(id);
      if (signals == null) {
        break missingId;
      }

      id = R.id.systems;
      TextView systems = rootView.findViewById(id);
      if (systems == null) {
        break missingId;
      }

      id = R.id.termsandcondi;
      TextView termsandcondi = rootView.findViewById(id);
      if (termsandcondi == null) {
        break missingId;
      }

      // The root is cast last, after every lookup, so a root that is not a RelativeLayout passes
      // all eleven searches and then throws ClassCastException.
      return new ActivityMacTutorialBinding((RelativeLayout) rootView, aboutphone, details, goback,
          gotosettings, macAddress, phoneSettings, returnmac, settings, signals, systems,
          termsandcondi);
    }
    // Reached only through a break. id is then the value last assigned, which is the id whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
