/*
 * Wraps the discover layout: a floating add button, a list, an empty-state text, a filter spinner
 * and its frame, and another text view under a RelativeLayout root. inflate produces the tree and
 * bind resolves all six children in order. bind builds the binding only when every child is
 * present. Otherwise it throws a NullPointerException with the resource name of the first one
 * missing.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import life.myplus.life.R;

public final class DiscoverBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Comes from the Material Components library; like every public view here, it is never null
   * after construction.
   */
  @NonNull
  public final FloatingActionButton addDiscoverBtn;

  /**
   * Guaranteed non-null, so callers can attach an adapter without a null check.
   */
  @NonNull
  public final RecyclerView discoverRecycler;

  /**
   * A TextView separate from the list, kept here so callers can show or hide it beside the list.
   */
  @NonNull
  public final TextView emptydiscover;

  @NonNull
  public final Spinner filter;

  /**
   * Resolved by the filter_frame id; the search covers only this root's tree, so a view with the
   * same id in another layout does not interfere.
   */
  @NonNull
  public final FrameLayout filterFrame;

  @NonNull
  public final TextView prefId;

  private DiscoverBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton addDiscoverBtn, @NonNull RecyclerView discoverRecycler,
      @NonNull TextView emptydiscover, @NonNull Spinner filter, @NonNull FrameLayout filterFrame,
      @NonNull TextView prefId) {
    this.rootView = rootView;
    this.addDiscoverBtn = addDiscoverBtn;
    this.discoverRecycler = discoverRecycler;
    this.emptydiscover = emptydiscover;
    this.filter = filter;
    this.filterFrame = filterFrame;
    this.prefId = prefId;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscoverBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent supplies layout parameters without attaching; attaching happens only through addView
    // when requested.
    View root = inflater.inflate(R.layout.discover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscoverBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    // Lookups run addDiscoverBtn, discover_recycler, emptydiscover, filter, filter_frame, pref_id.
    // If the first three exist and filter does not, the break leaves id at R.id.filter and the
    // message names it.
    missingId: {
      id = R.id.addDiscoverBtn;
      FloatingActionButton addDiscoverBtn = rootView.findViewById(id);
      if (addDiscoverBtn == null) {
        break missingId;
      }

      id = R.id.discover_recycler;
      RecyclerView discoverRecycler = rootView.findViewById(id);
      if (discoverRecycler == null) {
        break missingId;
      }

      id = R.id.emptydiscover;
      TextView emptydiscover = rootView.findViewById(id);
      if (emptydiscover == null) {
        break missingId;
      }

      id = R.id.filter;
      // A view with this id that is not a Spinner throws ClassCastException here instead of
      // breaking out.
      Spinner filter = rootView.findViewById(id);
      if (filter == null) {
        break missingId;
      }

      id = R.id.filter_frame;
      FrameLayout filterFrame = rootView.findViewById(id);
      if (filterFrame == null) {
        break missingId;
      }

      id = R.id.pref_id;
      TextView prefId = rootView.findViewById(id);
      if (prefId == null) {
        break missingId;
      }

      // All six views were found; the root must be a RelativeLayout or this cast throws.
      return new DiscoverBinding((RelativeLayout) rootView, addDiscoverBtn, discoverRecycler,
          emptydiscover, filter, filterFrame, prefId);
    }
    // Uses the id left from the failed lookup to name the missing resource in the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
