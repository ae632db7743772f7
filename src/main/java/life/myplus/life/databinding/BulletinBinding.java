/*
 * Holds typed references to the views of the bulletin layout: a RelativeLayout root with two
 * FloatingActionButtons, a RecyclerView and a TextView. inflate creates the tree from
 * R.layout.bulletin, optionally adds it to a parent, and hands it to bind. bind finds each child
 * by id in a fixed order and builds the holder only when all of them are present.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import life.myplus.life.R;

public final class BulletinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton addBulettin;

  @NonNull
  public final RecyclerView bulletin;

  @NonNull
  public final TextView noChatYetOffline;

  @NonNull
  public final FloatingActionButton voiceBtn;

  private BulletinBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton addBulettin, @NonNull RecyclerView bulletin,
      @NonNull TextView noChatYetOffline, @NonNull FloatingActionButton voiceBtn) {
    this.rootView = rootView;
    this.addBulettin = addBulettin;
    this.bulletin = bulletin;
    this.noChatYetOffline = noChatYetOffline;
    this.voiceBtn = voiceBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BulletinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BulletinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bulletin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BulletinBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id in id, so a break out of this block leaves id naming the
    // view that was missing; for example, with addBulettin and bulletin found but
    // no_chat_yet_offline absent, the message names no_chat_yet_offline.
    missingId: {
      id = R.id.addBulettin;
      FloatingActionButton addBulettin = rootView.findViewById(id);
      if (addBulettin == null) {
        break missingId;
      }

      id = R.id.bulletin;
      RecyclerView bulletin = rootView.findViewById(id);
      if (bulletin == null) {
        break missingId;
      }

      id = R.id.no_chat_yet_offline;
      TextView noChatYetOffline = rootView.findViewById(id);
      if (noChatYetOffline == null) {
        break missingId;
      }

      id = R.id.voiceBtn;
      FloatingActionButton voiceBtn = rootView.findViewById(id);
      if (voiceBtn == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a root of another type throws ClassCastException
      // here instead of the missing-view error.
      return new BulletinBinding((RelativeLayout) rootView, addBulettin, bulletin, noChatYetOffline,
          voiceBtn);
    }
    // getResourceName turns the numeric id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
