/*
 * Wraps the content_feedback_cov_help layout and exposes its root LinearLayout and a single text
 * field. inflate turns the layout into views and hands the root to bind. bind checks that the
 * field exists and either returns the finished binding or throws with the missing view's resource
 * name.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ContentFeedbackCovHelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Guaranteed present, since bind refuses to build the object when this view cannot be found.
   */
  @NonNull
  public final EditText editText;

  private ContentFeedbackCovHelpBinding(@NonNull LinearLayout rootView,
      @NonNull EditText editText) {
    this.rootView = rootView;
    this.editText = editText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentFeedbackCovHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFeedbackCovHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself, so parent is only used for layout parameters unless
    // attachToParent asks for addView. A true flag with no parent fails at addView.
    View root = inflater.inflate(R.layout.content_feedback_cov_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFeedbackCovHelpBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.editText;
      EditText editText = rootView.findViewById(id);
      if (editText == null) {
        break missingId;
      }

      // Reached only after the lookup succeeded; a root that is not a LinearLayout fails this
      // cast.
      return new ContentFeedbackCovHelpBinding((LinearLayout) rootView, editText);
    }
    // Turns the numeric id that was being looked up into its readable resource name for the error
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
