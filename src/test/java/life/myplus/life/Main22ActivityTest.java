/*
 * Tests Main22, the hub a registered user gets from the launcher. registeredUser saves a profile
 * and sets "first" to 2 so the launcher routes there, and registers HourMarkService so the hub's
 * bind succeeds. The tests check the tabs, the services started, the drawer, the status and
 * node-count broadcasts, the Bluetooth menu before the service is bound, the share menu, and that
 * a destroyed hub ignores later key-node changes. sharesThisAppsOwnPackage is static and
 * package-visible, so any hub's test in the package can call it.
 */
package life.myplus.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.services.HourMarkService;
import life.myplus.life.service.ServerConnect;
import life.myplus.life.utils.HelpFragment0;

/** S4: the offline and online hub a registered user starts in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiP2pServiceShadow.class)
public class Main22ActivityTest {
    /**
     * Set anew for each test by freshApp in registeredUser.
     */
    private Context app;

    @Before
    public void registeredUser() throws Exception {
        app = JobSupport.freshApp();
        // What the profile form leaves (S3).
        PersonalAccount.initializeAccount(app);
        PersonalAccount.getInstance().setUsername("Ada Okafor");
        PersonalAccount.getInstance().setPhoneNumber("0801234567");
        PersonalAccount.getInstance().save();
        // A "first" value of 2 makes the launcher choose this hub.
        Utils.getAccountProperties(app).edit().putInt("first", 2).commit();
        // Registers the service that the hub binds when it starts.
        JobSupport.hourMarkServiceForHub();
    }

    @Test
    public void hubShowsTabsDrawerStatusAndNodeCount() throws Exception {
        Activity hub = StartApp.startLauncher();

        assertEquals(Main22Activity.class, hub.getClass());
        // The tab titles show in upper case.
        assertTrue(StartApp.visibleTexts(hub.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("STREAM", "CHATS", "DISCOVER")));
        java.util.List<String> started = new java.util.ArrayList<>();
        // Drains every recorded service start; getNextStartedService gives null once none are
        // left.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(ServerConnect.class.getName()));
        // The hub asks for at least one permission when it starts.
        assertTrue(shadowOf(hub).getLastRequestedPermission().requestedPermissions.length > 0);

        NavigationView drawer = hub.findViewById(R.id.nav_view);
        // The drawer header shows the profile's username.
        assertEquals("Ada Okafor", ((TextView) drawer.getHeaderView(0).findViewById(R.id.pro_name)).getText().toString());
        drawer.getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        LocalBroadcastManager.getInstance(hub).sendBroadcast(new Intent("CONNECT_STATUS").putExtra("status", "2 nodes near"));
        // The hub reads the count from the static numNodes when NUM_NODES_UPDATED arrives, so it
        // is set before that broadcast.
        Main22Activity.numNodes = 2;
        LocalBroadcastManager.getInstance(hub).sendBroadcast(new Intent("NUM_NODES_UPDATED"));
        // Local broadcasts are delivered through the main looper, so they are run before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertEquals("2 nodes near", ((TextView) hub.findViewById(R.id.status_line)).getText().toString());
        // The node count appears as the title of the toolbar's nodes item.
        assertEquals("2", ((Toolbar) hub.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nodes).getTitle().toString());

        hub.findViewById(R.id.imageView5).performClick();
        ShadowLooper.idleMainLooper();
        // The help image opens HelpFragment0 under the tag "dialog".
        assertTrue(((FragmentActivity) hub).getSupportFragmentManager().findFragmentByTag("dialog") instanceof HelpFragment0);
        // numNodes is static and outlives this test, so it is reset.
        Main22Activity.numNodes = 0;
    }

    @Test
    public void shareAppSendsThisAppsOwnPackageNotAnUpdatedSystemApp() throws Exception {
        sharesThisAppsOwnPackage(StartApp.startLauncher());
    }

    @Test
    public void bluetoothMenuBeforeTheEngineIsBoundSwitchesBluetoothOff() throws Exception {
        // An unbindable component makes the hub's bind fail, so the service is never bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(app, HourMarkService.class));
        Activity hub = StartApp.startLauncher();
        // Bluetooth is switched on so that the menu item has something to turn off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        shadowOf(hub).clickMenuItem(R.id.offbt);

        // The off item works even with no engine bound.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void aClosedHubNoLongerOpensTheKeyScreen() throws Exception {
        // A signed-in user with a key stored under KeyNode gives the hub a node to watch.
        String uid = JobSupport.signUp("s4-" + System.nanoTime() + "@mail.example", "secret1").getUid();
        JobSupport.put("KeyNode/" + uid + "/key", "abcdef");
        // Unbinding from the destroyed hub reports no disconnection.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);  // as on a device
        ActivityController<Main22Activity> hub = Robolectric.buildActivity(Main22Activity.class).setup();
        // The empty loop drains every screen started during setup, so that only later starts are
        // counted.
        while (shadowOf(hub.get()).getNextStartedActivity() != null) {
            // what the hub opens on its way up
        }
        hub.pause().stop().destroy();

        // Deleting the key node is a change the hub reacted to while it was open.
        JobSupport.put("KeyNode/" + uid, null);

        // A listener the hub left on the key node would show here as a started screen.
        assertNull(shadowOf(hub.get()).getNextStartedActivity());
    }

    /** Share app from a hub's menu, with an updated system app installed beside this one, sends this app's own file. */
    static void sharesThisAppsOwnPackage(Activity hub) {
        // A second installed package, flagged as an updated system app, with its own source path.
        PackageInfo updated = new PackageInfo();
        updated.packageName = "com.android.backup";
        updated.applicationInfo = new ApplicationInfo();
        updated.applicationInfo.packageName = updated.packageName;
        updated.applicationInfo.flags = ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        updated.applicationInfo.sourceDir = "/data/app/life.myplus.life.backup/base.apk";
        shadowOf(hub.getPackageManager()).installPackage(updated);

        // The share item must pick this app's own package over the other installed one.
        shadowOf(hub).clickMenuItem(R.id.share_app);

        Intent share = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri sent = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", sent.getScheme());
        // The stream must be the FileProvider Uri for this app's own sourceDir under the
        // "life.myplus.life.provider" authority, not the other package's file.
        assertEquals(FileProvider.getUriForFile(hub, "life.myplus.life.provider", new java.io.File(hub.getApplicationInfo().sourceDir)), sent);
        // The read grant lets the receiving app open the content Uri.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
