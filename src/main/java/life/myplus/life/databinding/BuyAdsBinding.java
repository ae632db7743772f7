/*
 * Collects the views of the buy_ads screen into final public fields: a CoordinatorLayout root with
 * an app bar, a collapsing toolbar, spinners, text inputs, image views, frames and a proceed
 * button. inflate creates the tree from R.layout.buy_ads, attaches it to a parent only on request,
 * and passes it to bind. bind resolves fifteen child ids in sequence and aborts at the first
 * missing one. mainContent is not looked up but is the root itself, so it and getRoot return the
 * same object.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import life.myplus.life.R;

public final class BuyAdsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Spinner adsTypeSpinner;

  @NonNull
  public final ImageView advertImag;

  @NonNull
  public final EditText amount;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Spinner category;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final EditText description;

  @NonNull
  public final EditText duration;

  @NonNull
  public final TextView fileDescription;

  @NonNull
  public final FrameLayout filterFrame;

  @NonNull
  public final FrameLayout frametwo;

  @NonNull
  public final ImageView image;

  @NonNull
  public final EditText link;

  /**
   * Refers to the same CoordinatorLayout as rootView; bind sets it by casting the root rather than
   * by an id search.
   */
  @NonNull
  public final CoordinatorLayout mainContent;

  @NonNull
  public final Button proceed;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Parameter order must match the argument order in bind, since several neighbours share a type
   * (four EditTexts, two Spinners, two FrameLayouts, two ImageViews) and a swap would still
   * compile.
   */
  private BuyAdsBinding(@NonNull CoordinatorLayout rootView, @NonNull Spinner adsTypeSpinner,
      @NonNull ImageView advertImag, @NonNull EditText amount, @NonNull AppBarLayout appbar,
      @NonNull Spinner category, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull EditText description, @NonNull EditText duration, @NonNull TextView fileDescription,
      @NonNull FrameLayout filterFrame, @NonNull FrameLayout frametwo, @NonNull ImageView image,
      @NonNull EditText link, @NonNull CoordinatorLayout mainContent, @NonNull Button proceed,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.adsTypeSpinner = adsTypeSpinner;
    this.advertImag = advertImag;
    this.amount = amount;
    this.appbar = appbar;
    this.category = category;
    this.collapsingToolbar = collapsingToolbar;
    this.description = description;
    this.duration = duration;
    this.fileDescription = fileDescription;
    this.filterFrame = filterFrame;
    this.frametwo = frametwo;
    this.image = image;
    this.link = link;
    this.mainContent = mainContent;
    this.proceed = proceed;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BuyAdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuyAdsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.buy_ads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuyAdsBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup so that, on a break, it holds the id that failed; for
    // example, if everything through link is found but proceed is absent, the exception names the
    // proceed resource.
    missingId: {
      id = R.id.ads_type_spinner;
      Spinner adsTypeSpinner = rootView.findViewById(id);
      if (adsTypeSpinner == null) {
        break missingId;
      }

      id = R.id.advertImag;
      ImageView advertImag = rootView.findViewById(id);
      if (advertImag == null) {
        break missingId;
      }

      id = R.id.amount;
      EditText amount = rootView.findViewById(id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = rootView.findViewById(id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.category;
      Spinner category = rootView.findViewById(id);
      if (category == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = rootView.findViewById(id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.description;
      EditText description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.duration;
      EditText duration = rootView.findViewById(id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.file_description;
      TextView fileDescription = rootView.findViewById(id);
      if (fileDescription == null) {
        break missingId;
      }

      id = R.id.filter_frame;
      FrameLayout filterFrame = rootView.findViewById(id);
      if (filterFrame == null) {
        break missingId;
      }

      id = R.id.frametwo;
      FrameLayout frametwo = rootView.findViewById(id);
      if (frametwo == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.link;
      EditText link = rootView.findViewById(id);
      if (link == null) {
        break missingId;
      }

      // No null check is needed because the root is already known to be non-null here. The cast
      // throws ClassCastException if the layout's root is not a CoordinatorLayout, and id keeps
      // R.id.link because this step sets none.
      CoordinatorLayout mainContent = (CoordinatorLayout) rootView;

      id = R.id.proceed;
      Button proceed = rootView.findViewById(id);
      if (proceed == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // This cast repeats the one used for mainContent, so both fields end up holding the same
      // reference.
      return new BuyAdsBinding((CoordinatorLayout) rootView, adsTypeSpinner, advertImag, amount,
          appbar, category, collapsingToolbar, description, duration, fileDescription, filterFrame,
          frametwo, image, link, mainContent, proceed, toolbar);
    }
    // getResourceName gives the full name of the id, so the message identifies the missing view by
    // name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
