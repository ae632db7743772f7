/*
 * Wraps the create_post layout: an image button, a nested LinearLayout, and two text fields for
 * hashtag and message under a LinearLayout root. inflate creates the tree and bind resolves the
 * four views. bind returns the binding only when all four are present. If any view is absent, it
 * throws and names the first one missing.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class CreatePostBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton broadcast;

  /**
   * A LinearLayout found inside the root, distinct from rootView even though both have the same
   * type.
   */
  @NonNull
  public final LinearLayout emailLoginForm;

  /**
   * Both hashtag and message are EditText views; each is resolved by its own id, so mixing up the
   * fields would not be caught at compile time.
   */
  @NonNull
  public final EditText hashtag;

  @NonNull
  public final EditText message;

  private CreatePostBinding(@NonNull LinearLayout rootView, @NonNull ImageButton broadcast,
      @NonNull LinearLayout emailLoginForm, @NonNull EditText hashtag, @NonNull EditText message) {
    this.rootView = rootView;
    this.broadcast = broadcast;
    this.emailLoginForm = emailLoginForm;
    this.hashtag = hashtag;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreatePostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreatePostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent for layout parameters only; attaching is done by the addView below,
    // which throws if parent is null.
    View root = inflater.inflate(R.layout.create_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreatePostBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    // Order of checks is broadcast, email_login_form, hashtag, message. If broadcast exists but
    // email_login_form does not, id is R.id.email_login_form at the break, so the message names
    // it.
    missingId: {
      id = R.id.broadcast;
      ImageButton broadcast = rootView.findViewById(id);
      if (broadcast == null) {
        break missingId;
      }

      id = R.id.email_login_form;
      LinearLayout emailLoginForm = rootView.findViewById(id);
      if (emailLoginForm == null) {
        break missingId;
      }

      id = R.id.hashtag;
      EditText hashtag = rootView.findViewById(id);
      if (hashtag == null) {
        break missingId;
      }

      id = R.id.message;
      EditText message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root throws ClassCastException.
      return new CreatePostBinding((LinearLayout) rootView, broadcast, emailLoginForm, hashtag,
          message);
    }
    // id still names the lookup that failed, and its resource name is put in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
