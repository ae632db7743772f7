/*
 * Has the same shape as the other help dialog bindings but is tied to help_dialog2: a LinearLayout
 * root and one text view found under the shared help_text id. Each binding resolves help_text only
 * inside its own root, so the same id in the other help layouts does not clash.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class HelpDialog2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView helpText;

  private HelpDialog2Binding(@NonNull LinearLayout rootView, @NonNull TextView helpText) {
    this.rootView = rootView;
    this.helpText = helpText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpDialog2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpDialog2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root, not parent, because attachment is deferred; parent must be non-null
    // if attachToParent is true.
    View root = inflater.inflate(R.layout.help_dialog2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpDialog2Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.help_text;
      TextView helpText = rootView.findViewById(id);
      if (helpText == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; otherwise ClassCastException is thrown after
      // help_text was already found.
      return new HelpDialog2Binding((LinearLayout) rootView, helpText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only help_text can be reported here, as it is the sole lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
