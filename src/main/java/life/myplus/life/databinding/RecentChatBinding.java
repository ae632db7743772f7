/*
 * Holds typed, non-null references to the 29 views that the recent_chat layout must contain, under
 * a NestedScrollView root. Both inflate methods inflate that layout and hand it to bind, and bind
 * can also take a view inflated elsewhere. bind looks each view up by id in a fixed order, stops
 * at the first one absent and throws with that id's resource name, so an object is built only when
 * every listed view was found. All fields are final and set once by the private constructor.
 */
package life.myplus.life.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import life.myplus.life.R;

/**
 * Every view is held by strong reference, so keeping this object alive also keeps the whole
 * inflated hierarchy alive.
 */
public final class RecentChatBinding implements ViewBinding {
  /**
   * The root of the inflated layout, returned by getRoot; the cast in bind requires it to be a
   * NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView addAlarmActionText;

  @NonNull
  public final TextView addGroupActionText;

  @NonNull
  public final TextView addPersonActionText;

  @NonNull
  public final FrameLayout chatFramelayout;

  @NonNull
  public final EditText emailtv;

  @NonNull
  public final FloatingActionButton groupAdd;

  @NonNull
  public final FloatingActionButton groupChatFab;

  @NonNull
  public final RelativeLayout inform;

  /**
   * findViewById also tests the root's own id, so this field is the root view itself if the root
   * carries the itemframelayout id.
   */
  @NonNull
  public final NestedScrollView itemframelayout;

  @NonNull
  public final Button linkOnlineBtn;

  @NonNull
  public final ListView list;

  @NonNull
  public final EditText loginEmail;

  @NonNull
  public final FrameLayout loginFramelayout;

  @NonNull
  public final EditText loginPassword;

  @NonNull
  public final RelativeLayout loginRelative;

  @NonNull
  public final TextView loginTv;

  @NonNull
  public final Button loginbtn;

  @NonNull
  public final TextView logintxt;

  @NonNull
  public final TextView noChatTv;

  @NonNull
  public final TextView noChatTvOffline;

  @NonNull
  public final FloatingActionButton offlineChatFab;

  @NonNull
  public final FloatingActionButton onlineChatFab;

  @NonNull
  public final EditText passwrdtv;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView registerTv;

  @NonNull
  public final Button registerbtn;

  @NonNull
  public final FrameLayout registerframelayout;

  @NonNull
  public final TextView registertxt;

  @NonNull
  public final Button signin;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private RecentChatBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView addAlarmActionText, @NonNull TextView addGroupActionText,
      @NonNull TextView addPersonActionText, @NonNull FrameLayout chatFramelayout,
      @NonNull EditText emailtv, @NonNull FloatingActionButton groupAdd,
      @NonNull FloatingActionButton groupChatFab, @NonNull RelativeLayout inform,
      @NonNull NestedScrollView itemframelayout, @NonNull Button linkOnlineBtn, @NonNull ListView list,
      @NonNull EditText loginEmail, @NonNull FrameLayout loginFramelayout,
      @NonNull EditText loginPassword, @NonNull RelativeLayout loginRelative,
      @NonNull TextView loginTv, @NonNull Button loginbtn, @NonNull TextView logintxt,
      @NonNull TextView noChatTv, @NonNull TextView noChatTvOffline,
      @NonNull FloatingActionButton offlineChatFab, @NonNull FloatingActionButton onlineChatFab,
      @NonNull EditText passwrdtv, @NonNull RecyclerView recyclerView, @NonNull TextView registerTv,
      @NonNull Button registerbtn, @NonNull FrameLayout registerframelayout,
      @NonNull TextView registertxt, @NonNull Button signin) {
    this.rootView = rootView;
    this.addAlarmActionText = addAlarmActionText;
    this.addGroupActionText = addGroupActionText;
    this.addPersonActionText = addPersonActionText;
    this.chatFramelayout = chatFramelayout;
    this.emailtv = emailtv;
    this.groupAdd = groupAdd;
    this.groupChatFab = groupChatFab;
    this.inform = inform;
    this.itemframelayout = itemframelayout;
    this.linkOnlineBtn = linkOnlineBtn;
    this.list = list;
    this.loginEmail = loginEmail;
    this.loginFramelayout = loginFramelayout;
    this.loginPassword = loginPassword;
    this.loginRelative = loginRelative;
    this.loginTv = loginTv;
    this.loginbtn = loginbtn;
    this.logintxt = logintxt;
    this.noChatTv = noChatTv;
    this.noChatTvOffline = noChatTvOffline;
    this.offlineChatFab = offlineChatFab;
    this.onlineChatFab = onlineChatFab;
    this.passwrdtv = passwrdtv;
    this.recyclerView = recyclerView;
    this.registerTv = registerTv;
    this.registerbtn = registerbtn;
    this.registerframelayout = registerframelayout;
    this.registertxt = registertxt;
    this.signin = signin;
  }

  /**
   * Returns the same NestedScrollView given to the constructor; the narrower return type spares
   * callers a cast from View.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecentChatBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without any container's layout parameters and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the inflater can build layout parameters for the root; attaching is
    // left to the next step, so false is always passed here.
    View root = inflater.inflate(R.layout.recent_chat, parent, false);
    // When attachToParent is true, parent must be non-null, or addView below throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecentChatBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it holds exactly the id that was not found.
    int id;
    // Labelled block: a failed lookup jumps past it to the error path, and reaching the return at
    // its end means all 29 views were found.
    missingId: {
      id = R.id.add_alarm_action_text;
      // findViewById searches the root and its descendants; if a view with this id exists but is
      // not a TextView, this assignment throws ClassCastException instead of the missing-view
      // error.
      TextView addAlarmActionText = rootView.findViewById(id);
      if (addAlarmActionText == null) {
        break missingId;
      }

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

      id = R.id.chat_framelayout;
      FrameLayout chatFramelayout = rootView.findViewById(id);
      if (chatFramelayout == null) {
        break missingId;
      }

      // Lookups run in constructor order, so when several views are absent only the first in this
      // order is reported; a layout lacking both emailtv and signin fails naming emailtv.
      id = R.id.emailtv;
      EditText emailtv = rootView.findViewById(id);
      if (emailtv == null) {
        break missingId;
      }

      id = R.id.group_add;
      FloatingActionButton groupAdd = rootView.findViewById(id);
      if (groupAdd == null) {
        break missingId;
      }

      id = R.id.group_chat_fab;
      FloatingActionButton groupChatFab = rootView.findViewById(id);
      if (groupChatFab == null) {
        break missingId;
      }

      id = R.id.inform;
      RelativeLayout inform = rootView.findViewById(id);
      if (inform == null) {
        break missingId;
      }

      id = R.id.itemframelayout;
      NestedScrollView itemframelayout = rootView.findViewById(id);
      if (itemframelayout == null) {
        break missingId;
      }

      id = R.id.link_online_btn;
      Button linkOnlineBtn = rootView.findViewById(id);
      if (linkOnlineBtn == null) {
        break missingId;
      }

      // A framework id, so the error message would give it under the android package rather than
      // the app's own.
      id = android.R.id.list;
      ListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.login_email;
      EditText loginEmail = rootView.findViewById(id);
      if (loginEmail == null) {
        break missingId;
      }

      id = R.id.login_framelayout;
      FrameLayout loginFramelayout = rootView.findViewById(id);
      if (loginFramelayout == null) {
        break missingId;
      }

      id = R.id.login_password;
      EditText loginPassword = rootView.findViewById(id);
      if (loginPassword == null) {
        break missingId;
      }

      id = R.id.login_relative;
      RelativeLayout loginRelative = rootView.findViewById(id);
      if (loginRelative == null) {
        break missingId;
      }

      id = R.id.login_tv;
      TextView loginTv = rootView.findViewById(id);
      if (loginTv == null) {
        break missingId;
      }

      id = R.id.loginbtn;
      Button loginbtn = rootView.findViewById(id);
      if (loginbtn == null) {
        break missingId;
      }

      id = R.id.logintxt;
      TextView logintxt = rootView.findViewById(id);
      if (logintxt == null) {
        break missingId;
      }

      id = R.id.no_chat_tv;
      TextView noChatTv = rootView.findViewById(id);
      if (noChatTv == null) {
        break missingId;
      }

      id = R.id.no_chat_tv_offline;
      TextView noChatTvOffline = rootView.findViewById(id);
      if (noChatTvOffline == null) {
        break missingId;
      }

      id = R.id.offline_chat_fab;
      FloatingActionButton offlineChatFab = rootView.findViewById(id);
      if (offlineChatFab == null) {
        break missingId;
      }

      id = R.id.online_chat_fab;
      FloatingActionButton onlineChatFab = rootView.findViewById(id);
      if (onlineChatFab == null) {
        break missingId;
      }

      id = R.id.passwrdtv;
      EditText passwrdtv = rootView.findViewById(id);
      if (passwrdtv == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.register_tv;
      TextView registerTv = rootView.findViewById(id);
      if (registerTv == null) {
        break missingId;
      }

      id = R.id.registerbtn;
      Button registerbtn = rootView.findViewById(id);
      if (registerbtn == null) {
        break missingId;
      }

      id = R.id.registerframelayout;
      FrameLayout registerframelayout = rootView.findViewById(id);
      if (registerframelayout == null) {
        break missingId;
      }

      id = R.id.registertxt;
      TextView registertxt = rootView.findViewById(id);
      if (registertxt == null) {
        break missingId;
      }

      // Last lookup; reaching it means every earlier lookup succeeded, since any failure breaks
      // out before this point.
      id = R.id.signin;
      Button signin = rootView.findViewById(id);
      if (signin == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a NestedScrollView,
      // even when every child was found.
      return new RecentChatBinding((NestedScrollView) rootView, addAlarmActionText,
          addGroupActionText, addPersonActionText, chatFramelayout, emailtv, groupAdd,
          groupChatFab, inform, itemframelayout, linkOnlineBtn, list, loginEmail, loginFramelayout,
          loginPassword, loginRelative, loginTv, loginbtn, logintxt, noChatTv, noChatTvOffline,
          offlineChatFab, onlineChatFab, passwrdtv, recyclerView, registerTv, registerbtn,
          registerframelayout, registertxt, signin);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so a missing signin
    // view gives a message ending in id/signin.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
