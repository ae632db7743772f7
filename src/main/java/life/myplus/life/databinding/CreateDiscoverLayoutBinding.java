/*
 * Wraps the create_discover_layout layout: a send button, a category spinner, two image buttons, a
 * frame, an image preview, a title field and a title label under a RelativeLayout root. inflate
 * turns the layout into views and bind resolves all eight children in declaration order. bind
 * returns a binding only when every child exists. Otherwise it throws a NullPointerException
 * naming the first missing one.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class CreateDiscoverLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final Spinner category;

  /**
   * One of two ImageButton fields; voiceBtn below is the other, and each is looked up by its own
   * id.
   */
  @NonNull
  public final ImageButton chooseimage;

  /**
   * A FrameLayout container found by the filter_frame id; other layouts may use the same id, but
   * the lookup here searches only this root's tree.
   */
  @NonNull
  public final FrameLayout filterFrame;

  @NonNull
  public final ImageView imgsample;

  /**
   * title is the editable field while titleTv is a separate TextView; the two are distinct views
   * with distinct ids.
   */
  @NonNull
  public final EditText title;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final ImageButton voiceBtn;

  private CreateDiscoverLayoutBinding(@NonNull RelativeLayout rootView, @NonNull Button btnSend,
      @NonNull Spinner category, @NonNull ImageButton chooseimage,
      @NonNull FrameLayout filterFrame, @NonNull ImageView imgsample, @NonNull EditText title,
      @NonNull TextView titleTv, @NonNull ImageButton voiceBtn) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.category = category;
    this.chooseimage = chooseimage;
    this.filterFrame = filterFrame;
    this.imgsample = imgsample;
    this.title = title;
    this.titleTv = titleTv;
    this.voiceBtn = voiceBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateDiscoverLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateDiscoverLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent for layout parameters but never lets the inflater attach; attaching is left to
    // the explicit addView.
    View root = inflater.inflate(R.layout.create_discover_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateDiscoverLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    // All eight lookups share the id variable, which is overwritten before each one. After a break
    // it still holds the id that was not found. For example, if the first six views exist and
    // title_tv does not, id equals R.id.title_tv and the message names that resource.
    missingId: {
      id = R.id.btnSend;
      Button btnSend = rootView.findViewById(id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.category;
      // A view with this id of a type other than Spinner throws ClassCastException at this
      // assignment, not the missing-view error.
      Spinner category = rootView.findViewById(id);
      if (category == null) {
        break missingId;
      }

      id = R.id.chooseimage;
      ImageButton chooseimage = rootView.findViewById(id);
      if (chooseimage == null) {
        break missingId;
      }

      id = R.id.filter_frame;
      FrameLayout filterFrame = rootView.findViewById(id);
      if (filterFrame == null) {
        break missingId;
      }

      id = R.id.imgsample;
      ImageView imgsample = rootView.findViewById(id);
      if (imgsample == null) {
        break missingId;
      }

      id = R.id.title;
      EditText title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = rootView.findViewById(id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.voice_btn;
      ImageButton voiceBtn = rootView.findViewById(id);
      if (voiceBtn == null) {
        break missingId;
      }

      // Reached only when all eight views were found; the root must be a RelativeLayout or the
      // cast throws.
      return new CreateDiscoverLayoutBinding((RelativeLayout) rootView, btnSend, category,
          chooseimage, filterFrame, imgsample, title, titleTv, voiceBtn);
    }
    // Builds the error text from the readable resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
