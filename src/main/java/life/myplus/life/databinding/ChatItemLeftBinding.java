/*
 * Wraps the chat_item_left layout, a RelativeLayout whose children include message text, an image,
 * a circular profile image, and a voice area with a play button, a SeekBar, and progress and
 * length texts. inflate builds the tree from R.layout.chat_item_left and passes it to bind. bind
 * resolves nine child ids in a fixed order and returns a holder only when every one of them is
 * found.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.melnykov.fab.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import life.myplus.life.R;

public final class ChatItemLeftBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView currentProgressTextView;

  /**
   * This is com.melnykov.fab.FloatingActionButton, not the Material class used in the bulletin
   * binding; the fab_play view must be of this class or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final FloatingActionButton fabPlay;

  @NonNull
  public final TextView fileLengthTextView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final CircleImageView profileImage;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final TextView showMessage;

  @NonNull
  public final TextView txtSeen;

  @NonNull
  public final LinearLayout voiceLayout;

  /**
   * Parameters follow alphabetical field order, which bind mirrors when it calls this constructor;
   * four are TextViews, so a swapped argument would compile silently.
   */
  private ChatItemLeftBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView currentProgressTextView, @NonNull FloatingActionButton fabPlay,
      @NonNull TextView fileLengthTextView, @NonNull ImageView image,
      @NonNull CircleImageView profileImage, @NonNull SeekBar seekbar,
      @NonNull TextView showMessage, @NonNull TextView txtSeen,
      @NonNull LinearLayout voiceLayout) {
    this.rootView = rootView;
    this.currentProgressTextView = currentProgressTextView;
    this.fabPlay = fabPlay;
    this.fileLengthTextView = fileLengthTextView;
    this.image = image;
    this.profileImage = profileImage;
    this.seekbar = seekbar;
    this.showMessage = showMessage;
    this.txtSeen = txtSeen;
    this.voiceLayout = voiceLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemLeftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here and handled by addView below, so with attachToParent true the parent
    // must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.chat_item_left, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemLeftBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each block sets id before its lookup; if the first three views are found but image is
      // missing, the break leaves id at R.id.image for the message.
      id = R.id.current_progress_text_view;
      TextView currentProgressTextView = rootView.findViewById(id);
      if (currentProgressTextView == null) {
        break missingId;
      }

      id = R.id.fab_play;
      FloatingActionButton fabPlay = rootView.findViewById(id);
      if (fabPlay == null) {
        break missingId;
      }

      id = R.id.file_length_text_view;
      TextView fileLengthTextView = rootView.findViewById(id);
      if (fileLengthTextView == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.profile_image;
      CircleImageView profileImage = rootView.findViewById(id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekbar = rootView.findViewById(id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.show_message;
      TextView showMessage = rootView.findViewById(id);
      if (showMessage == null) {
        break missingId;
      }

      id = R.id.txt_seen;
      TextView txtSeen = rootView.findViewById(id);
      if (txtSeen == null) {
        break missingId;
      }

      id = R.id.voice_layout;
      LinearLayout voiceLayout = rootView.findViewById(id);
      if (voiceLayout == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed; the cast fails with ClassCastException if the
      // root is not a RelativeLayout.
      return new ChatItemLeftBinding((RelativeLayout) rootView, currentProgressTextView, fabPlay,
          fileLengthTextView, image, profileImage, seekbar, showMessage, txtSeen, voiceLayout);
    }
    // Runs only after a break, so id is the first id in lookup order that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
