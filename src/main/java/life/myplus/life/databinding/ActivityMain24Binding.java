/*
 * Exposes the views of the activity_main24 layout: app bar, toolbar, tabs, a view pager, three
 * floating action buttons, an image, three text labels, and the RelativeLayout root. inflate
 * creates the tree and passes it to bind, which resolves eleven ids one by one and takes the root
 * itself as mainContent. bind either returns a holder with every field filled or throws a
 * NullPointerException naming the first missing id. Casting the root to RelativeLayout also means
 * a root of another type fails with ClassCastException.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import life.myplus.life.R;

public final class ActivityMain24Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView addGroupActionText;

  @NonNull
  public final TextView addPersonActionText;

  @NonNull
  public final AppBarLayout appbar;

  /**
   * Typed as ViewPager, so the layout element with id container must be a ViewPager or a subclass.
   * Otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ViewPager container;

  @NonNull
  public final FloatingActionButton groupChatFab;

  @NonNull
  public final FloatingActionButton groupOnline;

  @NonNull
  public final ImageView imageView5;

  /**
   * Not a child view: bind assigns the root itself here, so this field and rootView are the same
   * object.
   */
  @NonNull
  public final RelativeLayout mainContent;

  @NonNull
  public final FloatingActionButton offlineChatFab;

  @NonNull
  public final TextView statusLine;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Several parameters share a type (three TextViews, three FloatingActionButtons). Swapping two
   * of them in the call from bind would still compile but put views in the wrong fields, so
   * argument order must match the field list.
   */
  private ActivityMain24Binding(@NonNull RelativeLayout rootView,
      @NonNull TextView addGroupActionText, @NonNull TextView addPersonActionText,
      @NonNull AppBarLayout appbar, @NonNull ViewPager container,
      @NonNull FloatingActionButton groupChatFab, @NonNull FloatingActionButton groupOnline,
      @NonNull ImageView imageView5, @NonNull RelativeLayout mainContent,
      @NonNull FloatingActionButton offlineChatFab, @NonNull TextView statusLine,
      @NonNull TabLayout tabs, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addGroupActionText = addGroupActionText;
    this.addPersonActionText = addPersonActionText;
    this.appbar = appbar;
    this.container = container;
    this.groupChatFab = groupChatFab;
    this.groupOnline = groupOnline;
    this.imageView5 = imageView5;
    this.mainContent = mainContent;
    this.offlineChatFab = offlineChatFab;
    this.statusLine = statusLine;
    this.tabs = tabs;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMain24Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMain24Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. addView below does the attaching and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main24, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMain24Binding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.add_group_action_text;
      TextView addGroupActionText = rootView.findViewById(id);
      if (addGroupActionText == null) {
        break missingId;
      }

      id = R.id.add_person_action_text;
      TextView addPersonActionText = rootView.findViewById(id);
      if (addPersonActionText == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = rootView.findViewById(id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.container;
      ViewPager container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.group_chat_fab;
      FloatingActionButton groupChatFab = rootView.findViewById(id);
      if (groupChatFab == null) {
        break missingId;
      }

      id = R.id.group_online;
      FloatingActionButton groupOnline = rootView.findViewById(id);
      if (groupOnline == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = rootView.findViewById(id);
      if (imageView5 == null) {
        break missingId;
      }

      // This cast does not change id, so it never shows up in the missing-view message. A root
      // that is not a RelativeLayout fails here with ClassCastException, after the first seven
      // views have been found.
      RelativeLayout mainContent = (RelativeLayout) rootView;

      id = R.id.offline_chat_fab;
      FloatingActionButton offlineChatFab = rootView.findViewById(id);
      if (offlineChatFab == null) {
        break missingId;
      }

      // Example: if status_line is absent, the seven earlier lookups, the mainContent cast and
      // offline_chat_fab all succeed. id then holds R.id.status_line at the break, and tabs and
      // toolbar are never searched.
      id = R.id.status_line;
      TextView statusLine = rootView.findViewById(id);
      if (statusLine == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // This cast of the root repeats the one already done for mainContent, so it cannot fail at
      // this point.
      return new ActivityMain24Binding((RelativeLayout) rootView, addGroupActionText,
          addPersonActionText, appbar, container, groupChatFab, groupOnline, imageView5, mainContent,
          offlineChatFab, statusLine, tabs, toolbar);
    }
    // Runs only after a break. id holds the last id assigned, which is the lookup that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
