/*
 * Wraps the discover_items layout, whose root is a CardView holding a round image, a progress bar
 * and a title text. inflate creates the tree and passes it to bind. bind resolves the three
 * children in order and returns the binding only when all are found. Otherwise it throws, naming
 * the first missing view.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import life.myplus.life.R;

public final class DiscoverItemsBinding implements ViewBinding {
  /**
   * The root here is a CardView, so getRoot returns that type rather than a plain layout.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CircleImageView discoverimage;

  /**
   * Always non-null after construction.
   */
  @NonNull
  public final ProgressBar discoverprogressbar;

  @NonNull
  public final TextView discovertitle;

  private DiscoverItemsBinding(@NonNull CardView rootView,
      @NonNull CircleImageView discoverimage, @NonNull ProgressBar discoverprogressbar,
      @NonNull TextView discovertitle) {
    this.rootView = rootView;
    this.discoverimage = discoverimage;
    this.discoverprogressbar = discoverprogressbar;
    this.discovertitle = discovertitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscoverItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscoverItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent for layout parameters only. A true attachToParent with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.discover_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscoverItemsBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below.
    int id;
    // Order is discoverimage, discoverprogressbar, discovertitle. If discoverimage is present and
    // discoverprogressbar is absent, id holds R.id.discoverprogressbar, so the error names that
    // view and the title lookup never runs.
    missingId: {
      id = R.id.discoverimage;
      CircleImageView discoverimage = rootView.findViewById(id);
      if (discoverimage == null) {
        break missingId;
      }

      id = R.id.discoverprogressbar;
      ProgressBar discoverprogressbar = rootView.findViewById(id);
      if (discoverprogressbar == null) {
        break missingId;
      }

      id = R.id.discovertitle;
      TextView discovertitle = rootView.findViewById(id);
      if (discovertitle == null) {
        break missingId;
      }

      // Requires the root to be a CardView; any other root throws ClassCastException.
      return new DiscoverItemsBinding((CardView) rootView, discoverimage, discoverprogressbar,
          discovertitle);
    }
    // Converts the failed id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
