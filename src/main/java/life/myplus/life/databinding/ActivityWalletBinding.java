/*
 * Exposes the views of the wallet layout as fields of one object, with a NestedScrollView as the
 * root. Either inflate overload builds the activity_wallet tree and passes its root to bind. bind
 * resolves twelve ids one after another and constructs the instance only if all of them are
 * present. Any absent id ends bind with a NullPointerException naming that id, and a root of
 * another type ends it with a ClassCastException.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ActivityWalletBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView cardBalance;

  @NonNull
  public final CardView creditCard;

  @NonNull
  public final ImageButton fundimg;

  @NonNull
  public final TextView fundtxt;

  @NonNull
  public final TextView history;

  @NonNull
  public final TextView lasttransaction;

  @NonNull
  public final RecyclerView lasttransactionrecy;

  /**
   * Typed as plain View, so the layout may use any widget for this id, and callers get only View
   * methods.
   */
  @NonNull
  public final View line;

  @NonNull
  public final ImageButton paymentimg;

  @NonNull
  public final TextView paymenttxt;

  @NonNull
  public final TextView rechargetxt;

  @NonNull
  public final ImageButton witdrawimg;

  /**
   * Takes the views in the same order bind resolves them, and only bind calls it.
   */
  private ActivityWalletBinding(@NonNull NestedScrollView rootView, @NonNull TextView cardBalance,
      @NonNull CardView creditCard, @NonNull ImageButton fundimg, @NonNull TextView fundtxt,
      @NonNull TextView history, @NonNull TextView lasttransaction,
      @NonNull RecyclerView lasttransactionrecy, @NonNull View line,
      @NonNull ImageButton paymentimg, @NonNull TextView paymenttxt, @NonNull TextView rechargetxt,
      @NonNull ImageButton witdrawimg) {
    this.rootView = rootView;
    this.cardBalance = cardBalance;
    this.creditCard = creditCard;
    this.fundimg = fundimg;
    this.fundtxt = fundtxt;
    this.history = history;
    this.lasttransaction = lasttransaction;
    this.lasttransactionrecy = lasttransactionrecy;
    this.line = line;
    this.paymentimg = paymentimg;
    this.paymenttxt = paymenttxt;
    this.rechargetxt = rechargetxt;
    this.witdrawimg = witdrawimg;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWalletBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the returned root is detached and carries no container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout parameters without attaching; the addView below attaches the root only
    // when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_wallet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWalletBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    // card_balance and credit_card are also looked up by the share binding. Each class searches
    // only under its own root, so the two screens' views stay separate.
    missingId: {
      id = R.id.card_balance;
      TextView cardBalance = rootView.findViewById(id);
      if (cardBalance == null) {
        break missingId;
      }

      id = R.id.credit_card;
      CardView creditCard = rootView.findViewById(id);
      if (creditCard == null) {
        break missingId;
      }

      id = R.id.fundimg;
      ImageButton fundimg = rootView.findViewById(id);
      if (fundimg == null) {
        break missingId;
      }

      id = R.id.fundtxt;
      TextView fundtxt = rootView.findViewById(id);
      if (fundtxt == null) {
        break missingId;
      }

      id = R.id.history;
      TextView history = rootView.findViewById(id);
      if (history == null) {
        break missingId;
      }

      id = R.id.lasttransaction;
      TextView lasttransaction = rootView.findViewById(id);
      if (lasttransaction == null) {
        break missingId;
      }

      id = R.id.lasttransactionrecy;
      RecyclerView lasttransactionrecy = rootView.findViewById(id);
      if (lasttransactionrecy == null) {
        break missingId;
      }

      id = R.id.line;
      // The typed lookups above would throw ClassCastException at the assignment if a view of
      // another type carried the id. This lookup accepts any view, so it fails only when the id is
      // absent.
      View line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      id = R.id.paymentimg;
      ImageButton paymentimg = rootView.findViewById(id);
      if (paymentimg == null) {
        break missingId;
      }

      id = R.id.paymenttxt;
      TextView paymenttxt = rootView.findViewById(id);
      if (paymenttxt == null) {
        break missingId;
      }

      id = R.id.rechargetxt;
      TextView rechargetxt = rootView.findViewById(id);
      if (rechargetxt == null) {
        break missingId;
      }

      id = R.id.witdrawimg;
      ImageButton witdrawimg = rootView.findViewById(id);
      if (witdrawimg == null) {
        break missingId;
      }

      // The cast requires the layout root to be a NestedScrollView.
      return new ActivityWalletBinding((NestedScrollView) rootView, cardBalance, creditCard,
          fundimg, fundtxt, history, lasttransaction, lasttransactionrecy, line, paymentimg,
          paymenttxt, rechargetxt, witdrawimg);
    }
    // Reached only by a break, with id holding the first of the twelve ids that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
