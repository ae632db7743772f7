/*
 * Holds typed references to the views of the friendlist layout: a RecyclerView list, two text
 * views, a progress bar and a refresh button, all under a RelativeLayout root. inflate creates the
 * layout and hands its root to bind. bind looks up each child by id in a fixed order and builds
 * the binding only when all five are present. The fields are final and set once in the
 * constructor, so a binding keeps pointing at the same views for its whole life.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class FriendlistBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final TextView nodata;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button refresh;

  @NonNull
  public final TextView textView;

  /**
   * Private, so an instance can only come from bind, which calls this only after confirming that
   * no argument is null.
   */
  private FriendlistBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView itemList,
      @NonNull TextView nodata, @NonNull ProgressBar progressBar, @NonNull Button refresh,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.itemList = itemList;
    this.nodata = nodata;
    this.progressBar = progressBar;
    this.refresh = refresh;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root instead of parent, which bind needs both to
    // search children and to cast.
    View root = inflater.inflate(R.layout.friendlist, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendlistBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in this sequence, so when several views are missing the exception names the
      // earliest one: item_list before nodata, and so on.
      id = R.id.item_list;
      RecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.nodata;
      TextView nodata = rootView.findViewById(id);
      if (nodata == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.refresh;
      Button refresh = rootView.findViewById(id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      return new FriendlistBinding((RelativeLayout) rootView, itemList, nodata, progressBar, refresh,
          textView);
    }
    // Example: a layout lacking only refresh passes the first three checks and breaks with id
    // equal to R.id.refresh, so the thrown message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
