/*
 * Holds typed references to the views of the share layout, whose root is a NestedScrollView.
 * Either inflate overload builds the layout and hands its root to bind. bind looks up eight views
 * by id and only then calls the private constructor, so every public field is non-null once an
 * instance exists. bind can also be used on a view tree inflated elsewhere. A missing id ends in a
 * NullPointerException naming that resource, and a root that is not a NestedScrollView ends in a
 * ClassCastException.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import life.myplus.life.R;

public final class ActivityShareBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Spinner amountspinner;

  @NonNull
  public final TextView cardBalance;

  @NonNull
  public final CardView cardviewpaydetails;

  @NonNull
  public final Button continuebtn;

  @NonNull
  public final CardView creditCard;

  @NonNull
  public final TextView details;

  @NonNull
  public final FrameLayout frametwo;

  @NonNull
  public final EditText walletid;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private ActivityShareBinding(@NonNull NestedScrollView rootView, @NonNull Spinner amountspinner,
      @NonNull TextView cardBalance, @NonNull CardView cardviewpaydetails,
      @NonNull Button continuebtn, @NonNull CardView creditCard, @NonNull TextView details,
      @NonNull FrameLayout frametwo, @NonNull EditText walletid) {
    this.rootView = rootView;
    this.amountspinner = amountspinner;
    this.cardBalance = cardBalance;
    this.cardviewpaydetails = cardviewpaydetails;
    this.continuebtn = continuebtn;
    this.creditCard = creditCard;
    this.details = details;
    this.frametwo = frametwo;
    this.walletid = walletid;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout parameters from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout parameters for
    // the root from it without adding it. Attachment happens in the next step, and only when asked
    // for, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    // A break out of this labelled block skips the constructor and reaches the throw below, with
    // id still holding the id that failed. Lookups run in field order, so if both amountspinner
    // and walletid are absent, the message names amountspinner.
    missingId: {
      id = R.id.amountspinner;
      Spinner amountspinner = rootView.findViewById(id);
      if (amountspinner == null) {
        break missingId;
      }

      id = R.id.card_balance;
      TextView cardBalance = rootView.findViewById(id);
      if (cardBalance == null) {
        break missingId;
      }

      id = R.id.cardviewpaydetails;
      CardView cardviewpaydetails = rootView.findViewById(id);
      if (cardviewpaydetails == null) {
        break missingId;
      }

      id = R.id.continuebtn;
      Button continuebtn = rootView.findViewById(id);
      if (continuebtn == null) {
        break missingId;
      }

      id = R.id.credit_card;
      CardView creditCard = rootView.findViewById(id);
      if (creditCard == null) {
        break missingId;
      }

      id = R.id.details;
      TextView details = rootView.findViewById(id);
      if (details == null) {
        break missingId;
      }

      id = R.id.frametwo;
      FrameLayout frametwo = rootView.findViewById(id);
      if (frametwo == null) {
        break missingId;
      }

      id = R.id.walletid;
      EditText walletid = rootView.findViewById(id);
      if (walletid == null) {
        break missingId;
      }

      // The cast requires the layout root to be a NestedScrollView.
      return new ActivityShareBinding((NestedScrollView) rootView, amountspinner, cardBalance,
          cardviewpaydetails, continuebtn, creditCard, details, frametwo, walletid);
    }
    // getResourceName turns the numeric id into its package:type/name form so the message shows a
    // readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
