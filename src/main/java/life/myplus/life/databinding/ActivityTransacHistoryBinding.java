/*
 * Gives typed access to the transaction history layout: a LinearLayout root and the RecyclerView
 * transactionrecy. inflate turns the layout resource into views and passes the root to bind. bind
 * looks up the list, casts the root and builds the instance through the private constructor.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ActivityTransacHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView transactionrecy;

  private ActivityTransacHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView transactionrecy) {
    this.rootView = rootView;
    this.transactionrecy = transactionrecy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransacHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransacHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent is accepted here as long as attachToParent is false, since addView is the only
    // use that dereferences it.
    View root = inflater.inflate(R.layout.activity_transac_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransacHistoryBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.transactionrecy;
      // findViewById searches the root and all its descendants, so the list may sit at any depth
      // in the layout.
      RecyclerView transactionrecy = rootView.findViewById(id);
      if (transactionrecy == null) {
        break missingId;
      }

      return new ActivityTransacHistoryBinding((LinearLayout) rootView, transactionrecy);
    }
    // Reached only by the break above, when transactionrecy was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
