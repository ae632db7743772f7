/*
 * Wraps the continue_phone_activity layout and exposes its root LinearLayout plus a card, an
 * image, a name field and a proceed button. inflate creates the tree and passes it to bind. bind
 * resolves all four views in a fixed order and builds the binding only when every one is found;
 * otherwise it throws naming the first missing view.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ContinuePhoneActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like the other three public views, never null once constructed.
   */
  @NonNull
  public final CardView drivercardview;

  @NonNull
  public final ImageView image;

  @NonNull
  public final EditText name;

  @NonNull
  public final Button proceed;

  private ContinuePhoneActivityBinding(@NonNull LinearLayout rootView,
      @NonNull CardView drivercardview, @NonNull ImageView image, @NonNull EditText name,
      @NonNull Button proceed) {
    this.rootView = rootView;
    this.drivercardview = drivercardview;
    this.image = image;
    this.name = name;
    this.proceed = proceed;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContinuePhoneActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContinuePhoneActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so parent can supply layout parameters. A true attachToParent
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.continue_phone_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContinuePhoneActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    // Views are checked in the order drivercardview, image, name, proceed, and the first missing
    // one ends the block. For example, if both image and proceed are absent, id was last set to
    // R.id.image, so the error names image.
    missingId: {
      id = R.id.drivercardview;
      CardView drivercardview = rootView.findViewById(id);
      if (drivercardview == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      // findViewById casts to the declared type, so a view with this id that is not an EditText
      // throws ClassCastException here rather than breaking out.
      EditText name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.proceed;
      Button proceed = rootView.findViewById(id);
      if (proceed == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new ContinuePhoneActivityBinding((LinearLayout) rootView, drivercardview, image, name,
          proceed);
    }
    // Converts the id left over from the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
