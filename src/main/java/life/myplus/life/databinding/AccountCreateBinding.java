/*
 * Holds typed references to the views of the account_create layout, whose root is a
 * RelativeLayout. An instance comes either from inflate, which builds the layout and then binds
 * it, or from bind on an existing view. bind looks up every required id. It throws, naming the
 * first id it cannot find, so every field is non-null once the constructor runs.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import life.myplus.life.R;

public final class AccountCreateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText bio;

  @NonNull
  public final FloatingActionButton create;

  @NonNull
  public final EditText dob;

  @NonNull
  public final RadioButton female;

  @NonNull
  public final RadioGroup gender;

  @NonNull
  public final EditText location;

  @NonNull
  public final RadioButton male;

  @NonNull
  public final EditText name;

  @NonNull
  public final EditText number;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private AccountCreateBinding(@NonNull RelativeLayout rootView, @NonNull EditText bio,
      @NonNull FloatingActionButton create, @NonNull EditText dob, @NonNull RadioButton female,
      @NonNull RadioGroup gender, @NonNull EditText location, @NonNull RadioButton male,
      @NonNull EditText name, @NonNull EditText number, @NonNull TextView textView3,
      @NonNull TextView textView4) {
    this.rootView = rootView;
    this.bio = bio;
    this.create = create;
    this.dob = dob;
    this.female = female;
    this.gender = gender;
    this.location = location;
    this.male = male;
    this.name = name;
    this.number = number;
    this.textView3 = textView3;
    this.textView4 = textView4;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, so parent only supplies layout params; the view is then added by
    // hand when asked. parent must be non-null when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.account_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the eleven views in a fixed order. The first null exits the labelled block with id
   * still holding that view's id, so the message names the first missing view even if later ones
   * are also absent. A view of the wrong class throws ClassCastException at its assignment
   * instead.
   */
  @NonNull
  public static AccountCreateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.bio;
      EditText bio = rootView.findViewById(id);
      if (bio == null) {
        break missingId;
      }

      id = R.id.create;
      FloatingActionButton create = rootView.findViewById(id);
      if (create == null) {
        break missingId;
      }

      id = R.id.dob;
      EditText dob = rootView.findViewById(id);
      if (dob == null) {
        break missingId;
      }

      id = R.id.female;
      RadioButton female = rootView.findViewById(id);
      if (female == null) {
        break missingId;
      }

      id = R.id.gender;
      RadioGroup gender = rootView.findViewById(id);
      if (gender == null) {
        break missingId;
      }

      id = R.id.location;
      EditText location = rootView.findViewById(id);
      if (location == null) {
        break missingId;
      }

      id = R.id.male;
      RadioButton male = rootView.findViewById(id);
      if (male == null) {
        break missingId;
      }

      id = R.id.name;
      EditText name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.number;
      EditText number = rootView.findViewById(id);
      if (number == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = rootView.findViewById(id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = rootView.findViewById(id);
      if (textView4 == null) {
        break missingId;
      }

      // The cast needs the given view to be a RelativeLayout; a root inflated from account_create
      // meets this, and any other type throws ClassCastException.
      return new AccountCreateBinding((RelativeLayout) rootView, bio, create, dob, female, gender,
          location, male, name, number, textView3, textView4);
    }
    // Turns the numeric id into its resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
