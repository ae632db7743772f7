/*
 * Binds the activity_add_groupparticipant layout: a RelativeLayout root with a text view and a
 * RecyclerView, exposed as final fields. inflate builds the layout and passes it to bind. bind
 * checks both ids in turn and throws, naming the first missing one, so the fields are never null.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ActivityAddGroupparticipantBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView noFriendsTv;

  @NonNull
  public final RecyclerView recyclerParticipant;

  /**
   * Private; bind calls it only after both lookups succeed.
   */
  private ActivityAddGroupparticipantBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView noFriendsTv, @NonNull RecyclerView recyclerParticipant) {
    this.rootView = rootView;
    this.noFriendsTv = noFriendsTv;
    this.recyclerParticipant = recyclerParticipant;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddGroupparticipantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddGroupparticipantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches manually; a null parent with attachToParent true makes
    // addView throw.
    View root = inflater.inflate(R.layout.activity_add_groupparticipant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddGroupparticipantBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Looked up first, so if both views are missing the message names no_friends_tv.
      id = R.id.no_friends_tv;
      TextView noFriendsTv = rootView.findViewById(id);
      if (noFriendsTv == null) {
        break missingId;
      }

      id = R.id.recycler_participant;
      RecyclerView recyclerParticipant = rootView.findViewById(id);
      if (recyclerParticipant == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout, or the cast throws ClassCastException.
      return new ActivityAddGroupparticipantBinding((RelativeLayout) rootView, noFriendsTv,
          recyclerParticipant);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
