/*
 * Binds the activity_audio_recorder layout: a LinearLayout root with a nested LinearLayout, two
 * image buttons and a text view. Instances come only from inflate or bind. bind checks the four
 * ids in order and throws, naming the first one not found, so callers can use every field without
 * null checks.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ActivityAudioRecorderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A child container, distinct from rootView, though both are LinearLayouts.
   */
  @NonNull
  public final LinearLayout showProgress;

  @NonNull
  public final ImageButton start;

  @NonNull
  public final ImageButton stop;

  @NonNull
  public final TextView text;

  /**
   * Private; bind calls it only once all four views are present.
   */
  private ActivityAudioRecorderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout showProgress, @NonNull ImageButton start, @NonNull ImageButton stop,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.showProgress = showProgress;
    this.start = start;
    this.stop = stop;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAudioRecorderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioRecorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view to parent only on request; parent may be null only when
    // attachToParent is false.
    View root = inflater.inflate(R.layout.activity_audio_recorder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAudioRecorderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookup order is showProgress, start, stop, text; the first null breaks out with its id
    // kept for the message.
    missingId: {
      id = R.id.showProgress;
      LinearLayout showProgress = rootView.findViewById(id);
      if (showProgress == null) {
        break missingId;
      }

      id = R.id.start;
      ImageButton start = rootView.findViewById(id);
      if (start == null) {
        break missingId;
      }

      id = R.id.stop;
      ImageButton stop = rootView.findViewById(id);
      if (stop == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // Casting needs the root itself to be a LinearLayout; the nested showProgress layout is a
      // separate view.
      return new ActivityAudioRecorderBinding((LinearLayout) rootView, showProgress, start, stop,
          text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
