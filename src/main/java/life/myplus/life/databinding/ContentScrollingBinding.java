/*
 * Wraps the content_scrolling layout, where every child view is optional. bind looks up five views
 * and keeps null for each one that is absent, so it never throws over a missing child. Callers
 * therefore get a binding even when the layout holds only some of these views, and must test each
 * field before using it.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ContentScrollingBinding implements ViewBinding {
  /**
   * Typed as plain View, so any kind of root layout is accepted.
   */
  @NonNull
  private final View rootView;

  /**
   * Null when the inflated tree has no add_participant view; the same holds for the four fields
   * below.
   */
  @Nullable
  public final TextView addParticipant;

  @Nullable
  public final TextView checkJoinRequest;

  @Nullable
  public final TextView deleteGroup;

  @Nullable
  public final TextView exitGroup;

  /**
   * Holds the member list view when present; code that sets an adapter on it must first check for
   * null.
   */
  @Nullable
  public final RecyclerView memberRecycler;

  private ContentScrollingBinding(@NonNull View rootView, @Nullable TextView addParticipant,
      @Nullable TextView checkJoinRequest, @Nullable TextView deleteGroup,
      @Nullable TextView exitGroup, @Nullable RecyclerView memberRecycler) {
    this.rootView = rootView;
    this.addParticipant = addParticipant;
    this.checkJoinRequest = checkJoinRequest;
    this.deleteGroup = deleteGroup;
    this.exitGroup = exitGroup;
    this.memberRecycler = memberRecycler;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentScrollingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentScrollingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters; attaching happens through the addView call when
    // requested.
    View root = inflater.inflate(R.layout.content_scrolling, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentScrollingBinding bind(@NonNull View rootView) {
    // These views are optional, so a missing one stays null.
    TextView addParticipant = rootView.findViewById(R.id.add_participant);
    // findViewById searches the root and its descendants and returns null on no match. That null
    // is stored as is.
    TextView checkJoinRequest = rootView.findViewById(R.id.check_join_request);
    TextView deleteGroup = rootView.findViewById(R.id.delete_group);
    TextView exitGroup = rootView.findViewById(R.id.exit_group);
    RecyclerView memberRecycler = rootView.findViewById(R.id.member_recycler);

    // Unlike the other bindings, nothing here throws for a missing view, and the cast to View
    // cannot fail.
    return new ContentScrollingBinding((View) rootView, addParticipant, checkJoinRequest,
        deleteGroup, exitGroup, memberRecycler);
  }
}
