/*
 * Binds the users-online layout, whose LinearLayout root carries two RecyclerViews, a text view
 * and a search field, and also serves as swipeRefreshLayout. inflate creates the tree and
 * delegates to bind. bind looks up four children in field order, stops at the first absent one,
 * and otherwise builds the instance. The root must be a LinearLayout or the casts fail.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ActivityUsersOnlineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView friendReqRecy;

  @NonNull
  public final TextView noFriendsTv;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final EditText searchUser;

  /**
   * Not a separate child: bind assigns the root view here, so this field and getRoot refer to the
   * same LinearLayout.
   */
  @NonNull
  public final LinearLayout swipeRefreshLayout;

  private ActivityUsersOnlineBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView friendReqRecy, @NonNull TextView noFriendsTv,
      @NonNull RecyclerView recyclerView, @NonNull EditText searchUser,
      @NonNull LinearLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.friendReqRecy = friendReqRecy;
    this.noFriendsTv = noFriendsTv;
    this.recyclerView = recyclerView;
    this.searchUser = searchUser;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUsersOnlineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUsersOnlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attachment waits for the addView call,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_users_online, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUsersOnlineBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    // Lookup order decides which id the exception reports. If both friend_req_recy and search_user
    // are absent, friend_req_recy is named.
    missingId: {
      id = R.id.friend_req_recy;
      RecyclerView friendReqRecy = rootView.findViewById(id);
      if (friendReqRecy == null) {
        break missingId;
      }

      id = R.id.no_friends_tv;
      TextView noFriendsTv = rootView.findViewById(id);
      if (noFriendsTv == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_user;
      EditText searchUser = rootView.findViewById(id);
      if (searchUser == null) {
        break missingId;
      }

      // rootView is non-null, so no null check is needed. The cast is the only way this step can
      // fail, and it throws ClassCastException rather than the NullPointerException below.
      LinearLayout swipeRefreshLayout = (LinearLayout) rootView;

      return new ActivityUsersOnlineBinding((LinearLayout) rootView, friendReqRecy, noFriendsTv,
          recyclerView, searchUser, swipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
