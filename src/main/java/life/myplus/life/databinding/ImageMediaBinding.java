/*
 * Binds the image_media layout, a LinearLayout root containing camera and gallery buttons. bind
 * looks up both buttons, then exposes the root twice: through getRoot and as the imageMedia field.
 * Because the root is taken directly rather than searched for, bind fails only when a button is
 * missing or the root is not a LinearLayout.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ImageMediaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button camera;

  @NonNull
  public final Button gallery;

  /**
   * Always the same object as rootView; bind fills it from the root cast, not from a lookup.
   */
  @NonNull
  public final LinearLayout imageMedia;

  private ImageMediaBinding(@NonNull LinearLayout rootView, @NonNull Button camera,
      @NonNull Button gallery, @NonNull LinearLayout imageMedia) {
    this.rootView = rootView;
    this.camera = camera;
    this.gallery = gallery;
    this.imageMedia = imageMedia;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root rather than parent, so both the lookups and the root cast in bind
    // work on this layout.
    View root = inflater.inflate(R.layout.image_media, parent, false);
    if (attachToParent) {
      // Only when attachToParent is true; parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageMediaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.camera;
      Button camera = rootView.findViewById(id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.gallery;
      Button gallery = rootView.findViewById(id);
      if (gallery == null) {
        break missingId;
      }

      // The root itself is imageMedia, so it is obtained by casting rather than by findViewById
      // and needs no null check.
      LinearLayout imageMedia = (LinearLayout) rootView;

      return new ImageMediaBinding((LinearLayout) rootView, camera, gallery, imageMedia);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only camera or gallery can be named here, as they are the sole lookups; e.g., a missing
    // gallery leaves id at R.id.gallery.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
