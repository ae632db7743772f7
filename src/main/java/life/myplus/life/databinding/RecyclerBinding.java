/*
 * Binds the recycler layout, whose root must be a CoordinatorLayout, to typed fields for its app
 * bar, error text, list, progress bar and toolbar. inflate creates the layout and passes it to
 * bind, and bind can also be used on a view inflated elsewhere. bind checks the five views in a
 * fixed order and either returns a fully filled object or throws naming the first id it did not
 * find.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

import life.myplus.life.R;

public final class RecyclerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout ap;

  @NonNull
  public final TextView error;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final Toolbar toolbar;

  private RecyclerBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout ap,
      @NonNull TextView error, @NonNull RecyclerView itemList, @NonNull ProgressBar loading,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.ap = ap;
    this.error = error;
    this.itemList = itemList;
    this.loading = loading;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recycler, parent, false);
    // A true attachToParent with a null parent fails here with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ap;
      AppBarLayout ap = rootView.findViewById(id);
      if (ap == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = rootView.findViewById(id);
      if (error == null) {
        break missingId;
      }

      id = R.id.item_list;
      RecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The field type is the AndroidX Toolbar, so a view with this id of the platform Toolbar
      // class would fail this assignment with ClassCastException.
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if bind is given a view whose root is not a
      // CoordinatorLayout.
      return new RecyclerBinding((CoordinatorLayout) rootView, ap, error, itemList, loading,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
