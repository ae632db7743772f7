/*
 * Binds the alert_dialog_sample layout, a RelativeLayout root with an image button, an image, a
 * progress bar and three text views. inflate creates the tree and passes its root to bind. bind
 * checks six ids in field order and builds the instance only when all are found. The first missing
 * id is reported in a NullPointerException, and a non-RelativeLayout root fails the cast.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class AlertDialogSampleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnDone;

  @NonNull
  public final TextView category;

  @NonNull
  public final ImageView img;

  @NonNull
  public final TextView inTitle;

  /**
   * Bound like the others; showing or hiding it is left to the code that holds this binding.
   */
  @NonNull
  public final ProgressBar progressbarDialog;

  @NonNull
  public final TextView senderTxt;

  private AlertDialogSampleBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnDone,
      @NonNull TextView category, @NonNull ImageView img, @NonNull TextView inTitle,
      @NonNull ProgressBar progressbarDialog, @NonNull TextView senderTxt) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.category = category;
    this.img = img;
    this.inTitle = inTitle;
    this.progressbarDialog = progressbarDialog;
    this.senderTxt = senderTxt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertDialogSampleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDialogSampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater size the root for that container
    // while leaving it detached. addView then attaches it, which requires parent to be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.alert_dialog_sample, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertDialogSampleBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    // The block exits either by returning the finished binding or by a break that falls through to
    // the throw, so a partial binding is never built.
    missingId: {
      id = R.id.btnDone;
      ImageButton btnDone = rootView.findViewById(id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.category;
      TextView category = rootView.findViewById(id);
      if (category == null) {
        break missingId;
      }

      // findViewById returns the first match in the tree, so a duplicate img id deeper in the
      // layout would not be reached.
      id = R.id.img;
      ImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.inTitle;
      TextView inTitle = rootView.findViewById(id);
      if (inTitle == null) {
        break missingId;
      }

      id = R.id.progressbarDialog;
      ProgressBar progressbarDialog = rootView.findViewById(id);
      if (progressbarDialog == null) {
        break missingId;
      }

      id = R.id.sender_txt;
      TextView senderTxt = rootView.findViewById(id);
      if (senderTxt == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; otherwise this cast throws ClassCastException.
      return new AlertDialogSampleBinding((RelativeLayout) rootView, btnDone, category, img,
          inTitle, progressbarDialog, senderTxt);
    }
    // id here is the last value assigned before the break, which is the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
