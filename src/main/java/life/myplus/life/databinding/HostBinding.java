/*
 * Gives typed access to the host layout's two text views and its progress bar under a
 * RelativeLayout root. inflate produces the root and hands it to bind. bind checks feedback, log
 * and progressBar2 in that order and either returns a fully populated binding or throws naming the
 * first absent one. The binding holds no state beyond these final references, which are fixed when
 * it is built.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class HostBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView feedback;

  @NonNull
  public final TextView log;

  @NonNull
  public final ProgressBar progressBar2;

  private HostBinding(@NonNull RelativeLayout rootView, @NonNull TextView feedback,
      @NonNull TextView log, @NonNull ProgressBar progressBar2) {
    this.rootView = rootView;
    this.feedback = feedback;
    this.log = log;
    this.progressBar2 = progressBar2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachment deferred, inflate returns the layout root itself, which bind needs; parent
    // here only supplies layout parameters.
    View root = inflater.inflate(R.layout.host, parent, false);
    if (attachToParent) {
      // Called only when attachToParent is true, so parent must be non-null in that case.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Example: if log and progressBar2 are both missing, feedback passes, id becomes R.id.log
      // and the block is left there, so progressBar2 is never checked.
      id = R.id.feedback;
      TextView feedback = rootView.findViewById(id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.log;
      TextView log = rootView.findViewById(id);
      if (log == null) {
        break missingId;
      }

      id = R.id.progressBar2;
      ProgressBar progressBar2 = rootView.findViewById(id);
      if (progressBar2 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the host layout's top element is not a
      // RelativeLayout.
      return new HostBinding((RelativeLayout) rootView, feedback, log, progressBar2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
