/*
 * Robolectric tests that drive the account screens through their views: the online-only hub signed
 * out and signed in, the profile photo picker, backing up and restoring the chat key, phone
 * sign-up and the large-image viewer. Each test starts from the Context that JobSupport.freshApp
 * gives. It then sets shared preferences or signs up before opening a screen, so the launcher
 * picks the screen the test wants. Asynchronous work is waited for with JobSupport helpers and
 * ShadowLooper idling before results are asserted. Data the screens write is read back from the
 * database with JobSupport.read.
 */
package life.myplus.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import life.myplus.life.onlinechat.view.ChatsFragment;
import life.myplus.life.onlinechat.view.UserListActivity;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.PersonalAccount;

/** S5 online-only hub, S6 profile photo, S8/S9 chat key backup and restore, S10 phone sign-up, S11 large image. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private Context app;

    /**
     * Runs before each test, so every test gets the Context from freshApp rather than one left by
     * an earlier test.
     */
    @Before
    public void freshInstall() throws Exception {
        app = JobSupport.freshApp();
    }

    @Test
    public void onlineHubSignedOutOffersSignInAndGoingOffline() throws Exception {
        // Signed-out path: no account is created before the launcher starts.
        Activity hub = skippedUserStarts();

        assertTrue(StartApp.visibleTexts(hub.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("CHATS", "DISCOVER", "STREAM")));
        // Signed out, the first tab holds ItemFragment; the signed-in test expects ChatsFragment
        // there instead.
        assertTrue(page(hub, 0) instanceof ItemFragment);
        // The fab is reached after selecting the online group; signed out, it answers with a login
        // toast.
        hub.findViewById(R.id.group_online).performClick();
        ((Main24Activity) hub).onlineChatFab.performClick();
        assertEquals("Please Login", ShadowToast.getTextOfLatestToast());

        ((ViewPager) hub.findViewById(R.id.container)).setCurrentItem(2);
        // The page change is only finished after the main looper runs, so it is idled before the
        // Stream tab's view is used.
        ShadowLooper.idleMainLooper();
        page(hub, 2).getView().findViewById(R.id.go_offline).performClick();
        // Going offline from the Stream tab starts the MAC screen.
        assertEquals(MacActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        // The hub's button on the Discover tab, signed out: the post is refused.
        ((ViewPager) hub.findViewById(R.id.container)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // Reuses the DiscoverJobsTest helper so the signed-out post goes through the same dialog
        // steps as a real one.
        DiscoverJobsTest.postPicture((FragmentActivity) hub, hub.findViewById(R.id.group_online), "Market day", DiscoverJobsTest.picture("content://media.example/market.jpg", 1));
        assertEquals("login first", ShadowToast.getTextOfLatestToast());

        // Register and log in on the panel with no offline profile.
        String email = "s5-" + System.nanoTime() + "@mail.example";
        // Opens the register panel. The address built above carries nanoTime, so each call gives a
        // different address.
        hub.findViewById(R.id.link_online_btn).performClick();
        ((EditText) hub.findViewById(R.id.emailtv)).setText(email);
        ((EditText) hub.findViewById(R.id.passwrdtv)).setText("secret1");
        hub.findViewById(R.id.registerbtn).performClick();
        // Registration completes asynchronously, so the test waits for a started activity before
        // reading it.
        JobSupport.until(() -> shadowOf(hub).peekNextStartedActivity() != null);
        assertEquals(SendUserSecretKeyToDbMain22.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The registered email is stored as the name in the new user record.
        assertEquals(email, JobSupport.read("user/" + uid).child("name").getValue(String.class));

        // Logging out signs out of Firebase Auth and starts a screen, which StartApp.follow then
        // opens for the login step.
        shadowOf(hub).clickMenuItem(R.id.logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Activity again = StartApp.follow(shadowOf(hub).getNextStartedActivity());
        again.findViewById(R.id.login_tv).performClick();
        ((EditText) again.findViewById(R.id.login_email)).setText(email);
        ((EditText) again.findViewById(R.id.login_password)).setText("secret1");
        again.findViewById(R.id.loginbtn).performClick();
        // Sign-in is asynchronous as well. The success toast marks its end, and an unchanged uid
        // shows the same account was signed in again.
        JobSupport.until(() -> "signIn success.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void onlineHubSharesThisAppsOwnPackage() throws Exception {
        // Delegates to the check shared with the offline hub's test.
        Main22ActivityTest.sharesThisAppsOwnPackage(skippedUserStarts());
    }

    @Test
    public void onlineHubSignedInShowsChatsAndAsksToBackUpTheKey() throws Exception {
        // Signing up first makes the hub start signed in.
        JobSupport.signUp("s5-" + System.nanoTime() + "@mail.example", "secret1");
        Activity hub = skippedUserStarts();

        assertTrue(page(hub, 0) instanceof ChatsFragment);
        // A signed-in user is sent straight to the key backup screen.
        assertEquals(SendUserSecretKeyToDb.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.group_online).performClick();
        ((Main24Activity) hub).onlineChatFab.performClick();
        // Signed in, the fab opens the user list instead of showing the login toast.
        assertEquals(UserListActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileShowsTheAccountAndStoresAPickedPhoto() throws Exception {
        // The account singleton is initialized before its setters are used.
        PersonalAccount.initializeAccount(app);
        PersonalAccount.getInstance().setUsername("Ada Okafor");
        PersonalAccount.getInstance().setProfession("Nurse");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Activity profile = screen.get();
        // The profession is shown in the bio field.
        assertEquals("Nurse", ((TextView) profile.findViewById(R.id.bio)).getText().toString());

        profile.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        // The photo source dialog appears once the looper has run; its gallery option starts a
        // content picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The screen is paused before the result arrives and resumed after it, as on a real return
        // from the picker.
        screen.pause();
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(JobSupport.picture("picked.png")));
        screen.resume();

        // The pick is stored in the account and drawn in the image view; the shown bitmap must be
        // 40 pixels wide.
        assertNotNull(PersonalAccount.getInstance().getImage());
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
    }

    @Test
    public void chatKeyIsBackedUpFromTheHubAndRestoredOnlyWithItsPassword() throws Exception {
        FirebaseUser user = JobSupport.signUp("s8-" + System.nanoTime() + "@mail.example", "secret1");
        // With no key saved locally, a restore is tried first and must end in the wrong-key toast.
        Activity none = StartApp.follow(new Intent(app, RetrieveUserSecretKeyFromDbMain22.class));
        ((EditText) none.findViewById(R.id.user_salt)).setText("abcdef");
        none.findViewById(R.id.submit_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("wrong user key ", ShadowToast.getTextOfLatestToast());
        // A local private key is saved so the backup screen has something to upload.
        app.getSharedPreferences("SaveKey", Context.MODE_PRIVATE).edit().putString("PRIVATEKEY", "0E1FE9AE").commit();
        Activity backup = StartApp.follow(new Intent(app, SendUserSecretKeyToDbMain22.class));
        EditText salt = backup.findViewById(R.id.user_salt);

        salt.setText("abc");
        backup.findViewById(R.id.submit_btn).performClick();
        // A password shorter than six characters gets a field error, and the test then retries
        // with six.
        assertEquals("minimum of 6 digit", salt.getError().toString());
        salt.setText("abcdef");
        backup.findViewById(R.id.submit_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("key saved", ShadowToast.getTextOfLatestToast());
        DataSnapshot stored = JobSupport.read("KeyNode/" + user.getUid());
        // The backup node stores the password as typed under key.
        assertEquals("abcdef", stored.child("key").getValue(String.class));

        // Clearing the preferences removes the local key before the restore.
        app.getSharedPreferences("SaveKey", Context.MODE_PRIVATE).edit().clear().commit();
        Activity restore = StartApp.follow(new Intent(app, RetrieveUserSecretKeyFromDbMain22.class));
        EditText given = restore.findViewById(R.id.user_salt);
        // A password differing in one character is refused.
        given.setText("abcdeg");
        restore.findViewById(R.id.submit_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("wrong user key ", ShadowToast.getTextOfLatestToast());
        // The upper-case spelling of the saved password is accepted, so the comparison ignores
        // case. The key is then written back locally and the offline hub opens.
        given.setText("ABCDEF");
        restore.findViewById(R.id.submit_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0E1FE9AE", app.getSharedPreferences("SaveKey", Context.MODE_PRIVATE).getString("PRIVATEKEY", null));
        assertEquals(Main22Activity.class.getName(), shadowOf(restore).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneSignUpWritesTheUserRecordAndOpensTheOnlineHub() throws Exception {
        JobSupport.signUp("s10-" + System.nanoTime() + "@mail.example", "secret1");
        Utils.getAccountProperties(app).edit().putInt("first", 2).commit();  // a user with an offline profile
        // The screen gets the mobile number and user id as extras; the record is written under
        // that user id.
        Activity screen = StartApp.follow(new Intent(app, ContinuePhoneAuth.class)
                .putExtra("com.gocowry.app.MOBILE_NO", "+2348012345678")
                .putExtra("com.gocowry.app.USERID", "u8012345678"));
        EditText name = screen.findViewById(R.id.name);

        screen.findViewById(R.id.proceed).performClick();
        // Proceeding with an empty name gives a field error.
        assertEquals("required field", name.getError().toString());
        name.setText("Chidi Eze");
        screen.findViewById(R.id.proceed).performClick();
        ShadowLooper.idleMainLooper();

        DataSnapshot record = JobSupport.read("user/u8012345678");
        // The search field holds the name in lower case, and the stored public key is 64
        // characters long.
        assertEquals("chidi eze", record.child("search").getValue(String.class));
        assertEquals("+2348012345678", record.child("mobile").getValue(String.class));
        assertEquals(64, record.child("publickey").getValue(String.class).length());
        assertEquals("setup success", ShadowToast.getTextOfLatestToast());
        // Success opens the online hub, whose tabs are checked in the same way as in the
        // signed-out test.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Main24Activity.class.getName(), opened.getComponent().getClassName());
        Activity hub = StartApp.follow(opened);
        assertTrue(StartApp.visibleTexts(hub.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("CHATS", "DISCOVER", "STREAM")));
        // Logging out leaves no user signed in when the test ends.
        shadowOf(hub).clickMenuItem(R.id.logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void largeImageShowsTheSentPictureAndNothingWithoutOne() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 24 by 16 PNG is Base64-encoded and the encoded_Key resource is swapped for
        // decoded_key. The activity must undo that swap to show a 24-pixel-wide bitmap.
        Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String sent = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)
                .replace(app.getString(R.string.encoded_Key), app.getString(R.string.decoded_key));

        Activity large = Robolectric.buildActivity(LargeImageActivity.class,
                new Intent(app, LargeImageActivity.class).putExtra("life.myplus.life.onlinechat.LARGE_IMAGE", sent)).setup().get();
        // An activity opened without the extra must show no drawable.
        Activity empty = Robolectric.buildActivity(LargeImageActivity.class).setup().get();

        assertEquals(24, ((BitmapDrawable) ((ImageView) large.findViewById(R.id.largeImage)).getDrawable()).getBitmap().getWidth());
        assertNull(((ImageView) empty.findViewById(R.id.largeImage)).getDrawable());
    }

    /** The online-only hub as the launcher opens it after the MAC screen's Skip. */
    private Activity skippedUserStarts() throws Exception {
        // first set to 1 and macSkip set to true make the launcher open the online-only hub. The
        // assertion below stops the test at once if it opens anything else.
        Utils.getAccountProperties(app).edit().putInt("first", 1).commit();
        app.getSharedPreferences("MACPREF", Context.MODE_PRIVATE).edit().putString("macSkip", "true").commit();
        Activity hub = StartApp.startLauncher();
        assertEquals(Main24Activity.class, hub.getClass());
        return hub;
    }

    private static Fragment page(Activity hub, int position) {
        ViewPager pager = hub.findViewById(R.id.container);
        // Returns the fragment the pager's adapter gives for a position, so tests can check what
        // fills each tab.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

}
