/*
 * Takes a new install through the launcher's intro, the MAC address screen and the profile form,
 * and checks where each step leads and what it stores. Those results are the "first" counter in
 * the account preferences (1 after the intro, 2 after a created profile), the profile's Bluetooth
 * address, the profile posted to the users directory, and the launcher's choice of hub on later
 * starts. The helpers chain the screens: introDone clicks the intro's Next, macSent sends an
 * address from the MAC screen, and fill and pickDate complete the form, the date through its
 * dialog. freshInstallSingleton and lookup let a test act as a restart and wait for the background
 * post.
 */
package life.myplus.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.data.dao.PulseLab;
import life.myplus.life.revolution.services.HourMarkService;
import life.myplus.life.revolution.data.Friend;

/** S1 first start, S2 the Bluetooth MAC screen, S3 creating the offline profile. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    /**
     * Set anew for each test by freshApp.
     */
    private Context app;

    @Before
    public void freshInstall() throws Exception {
        app = JobSupport.freshApp();
    }

    @Test
    public void launcherRoutesNewUserThroughTheIntroToTheMacScreen() throws Exception {
        // On a fresh install the launcher shows the intro screen first.
        Activity shown = StartApp.startLauncher();

        assertEquals(Splash.class, shown.getClass());
        shown.findViewById(R.id.Next).performClick();
        Activity mac = StartApp.follow(shadowOf(shown).getNextStartedActivity());

        // Next closes the intro and sets "first" to 1, so the intro is passed on later starts.
        assertTrue(shown.isFinishing());
        assertEquals(1, Utils.getAccountProperties(app).getInt("first", 0));
        assertEquals(MacActivity.class, mac.getClass());
        assertTrue(StartApp.visibleTexts(mac.getWindow().getDecorView()).contains("Skip"));
    }

    @Test
    public void typedMacGoesOnToTheFormAndBecomesTheProfilesBluetoothAddress() {
        Activity mac = introDone();
        EditText field = mac.findViewById(R.id.macaddress);

        // Typed one character at a time so the field's per-keystroke formatting runs; five
        // characters are too few for an address, so the field shows an error and no screen starts.
        type(field, "12:34");
        mac.findViewById(R.id.sendmacbtn).performClick();
        assertEquals("input a valid mac address", field.getError().toString());
        assertNull(shadowOf(mac).getNextStartedActivity());

        field.setText("");
        type(field, "aabbccddeeff");
        // Twelve hex digits typed one by one are grouped in pairs with colons, and the field keeps
        // them in lower case.
        assertEquals("aa:bb:cc:dd:ee:ff", field.getText().toString());
        mac.findViewById(R.id.sendmacbtn).performClick();
        Activity form = StartApp.follow(shadowOf(mac).getNextStartedActivity());
        assertTrue(StartApp.visibleTexts(form.getWindow().getDecorView()).contains("Create your profile"));
        // The profile stores the address in upper case.
        assertEquals("AA:BB:CC:DD:EE:FF", PersonalAccount.getInstance().getBluetoothMacAddress());

        // Back from the form to correct the address: the account already exists and takes the new one.
        field.setText("11:22:33:44:55:66");
        // A second Continue, with the account already made, replaces the stored address instead of
        // making a new account.
        mac.findViewById(R.id.sendmacbtn).performClick();
        assertEquals("11:22:33:44:55:66", PersonalAccount.getInstance().getBluetoothMacAddress());
    }

    @Test
    public void skipGoesToTheOnlineHubAndIsRememberedOnTheNextStart() throws Exception {
        Activity mac = introDone();

        mac.findViewById(R.id.skipmac).performClick();
        Activity hub = StartApp.follow(shadowOf(mac).getNextStartedActivity());

        // Skip leads to Main24, and starting the launcher again also opens Main24, so the choice
        // was saved.
        assertEquals(Main24Activity.class, hub.getClass());
        assertTrue(StartApp.visibleTexts(hub.getWindow().getDecorView()).contains("CHATS"));
        assertEquals(Main24Activity.class, StartApp.startLauncher().getClass());
    }

    @Test
    public void findMyMacTurnsBluetoothOnAndOpensTheTutorial() {
        Activity mac = introDone();

        mac.findViewById(R.id.getmac).performClick();
        Intent tutorial = shadowOf(mac).getNextStartedActivity();
        // Bluetooth starts off here, so the first click switches it on as well as starting the
        // tutorial.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        Activity shown = StartApp.follow(tutorial);
        assertEquals(MacTutorial.class, shown.getClass());

        shown.findViewById(R.id.gotosettings).performClick();
        // The tutorial's settings button opens the device-info settings screen.
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, shadowOf(shown).getNextStartedActivity().getAction());
        shown.findViewById(R.id.goback).performClick();
        // Its back button starts the MAC screen again by class name.
        assertEquals(MacActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());

        // With Bluetooth on the same button only turns it off.
        mac.findViewById(R.id.getmac).performClick();
        assertTrue(!BluetoothAdapter.getDefaultAdapter().isEnabled());
        // No tutorial is started on the second click.
        assertNull(shadowOf(mac).getNextStartedActivity());
    }

    @Test
    public void createdProfileIsStoredPostedAndOpensTheHubOnEveryStart() throws Exception {
        Activity form = macSent("AA:BB:CC:DD:EE:01");
        // The bio is left empty so that the first create click is refused.
        fill(form, "Ada Okafor", "", "Lagos", "0801234567");

        form.findViewById(R.id.create).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(StartApp.visibleTexts(form.getWindow().getDecorView()).contains("Please fill in the blank field(s)"));

        ((EditText) form.findViewById(R.id.bio)).setText("Nurse");
        // Choosing a gender and filling the bio completes the form for the second click.
        form.findViewById(R.id.female).performClick();
        form.findViewById(R.id.create).performClick();

        // A created profile leads to Main22 and sets "first" to 2.
        assertEquals(Main22Activity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, Utils.getAccountProperties(app).getInt("first", 0));
        // lookup waits until the directory has the post, whose JSON must carry the bio and the
        // address.
        String posted = lookup("Okafor");
        assertTrue(posted, posted.contains("\"Bio\":\"Nurse\"") && posted.contains("AA:BB:CC:DD:EE:01"));

        // After a restart the encrypted profile reads back, and the launcher opens the hub.
        freshInstallSingleton();
        PersonalAccount.initializeAccount(app);
        assertEquals("Ada Okafor", PersonalAccount.getInstance().getUsername());
        assertEquals("Lagos", PersonalAccount.getInstance().getLocation());
        // Choosing female stores isMale as Boolean.FALSE.
        assertEquals(Boolean.FALSE, PersonalAccount.getInstance().isMale());
        assertEquals("AA:BB:CC:DD:EE:01", PersonalAccount.getInstance().getBluetoothMacAddress());
        // Main22 binds HourMarkService, so the service is registered before the launcher opens the
        // hub.
        JobSupport.hourMarkServiceForHub();
        Activity hub = StartApp.startLauncher();
        assertEquals(Main22Activity.class, hub.getClass());
        // The hub stays open instead of passing on to another screen.
        assertTrue(!hub.isFinishing());
    }

    @Test
    public void formRefusesAMissingGenderAndABadDate() {
        Activity form = macSent("AA:BB:CC:DD:EE:02");
        // Every text field and the date are filled, but no gender is chosen, so that is the only
        // thing refused.
        fill(form, "Bayo", "Driver", "Abuja", "0700000000");

        form.findViewById(R.id.create).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(StartApp.visibleTexts(form.getWindow().getDecorView()).contains("Tell us if you're male or female"));
        // The next message shows once this one has timed out.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        form.findViewById(R.id.male).performClick();
        // DatePicker months start at 0, so this is 1 January 2020, which the form refuses as a
        // birth date.
        pickDate(form, 2020, 0, 1);
        form.findViewById(R.id.create).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(StartApp.visibleTexts(form.getWindow().getDecorView()).contains("Please enter a valid date"));
        assertNull(shadowOf(form).getNextStartedActivity());
        // The refused form starts no screen and leaves "first" at 1.
        assertEquals(1, Utils.getAccountProperties(app).getInt("first", 0));
    }

    @Test
    public void directorySearchFindsAPostedProfileAndAddsTheFriend() throws Exception {
        Activity form = macSent("AA:BB:CC:DD:EE:07");
        fill(form, "Chidi Searchable", "Teacher", "Enugu", "0809999999");
        form.findViewById(R.id.male).performClick();
        form.findViewById(R.id.create).performClick();
        // Waits until the profile is in the directory, so that the search below can find it.
        lookup("Searchable");
        // The friends store, as the hub's HourMarkService opens it.
        PulseLab.initialize(app);

        // The query is lower case, yet it finds the profile by the capitalised name.
        Activity search = Robolectric.buildActivity(SearchView.class, new Intent(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "searchable")).setup().get();
        RecyclerView list = search.findViewById(R.id.item_list);
        // Polls up to 1000 times, 10 ms apart (about ten seconds), running the main looper, until
        // the search results arrive.
        for (int i = 0; i < 1000 && list.getAdapter().getItemCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Measure and layout make the list create its row views; without them getChildAt(0) would
        // be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(StartApp.visibleTexts(list).contains("Chidi Searchable"));
        // Clicking the row opens the friends list and adds the found profile to the friends store.
        list.getChildAt(0).performClick();
        assertEquals(FriendListActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        boolean added = false;
        for (Friend friend : PulseLab.getInstance().retrieveAllFriends()) {
            // Scans every friend, because the store may hold more than the one just added.
            added |= "AA:BB:CC:DD:EE:07".equals(friend.getBluetoothAddress());
        }
        assertTrue(added);
    }

    /** The MAC screen as Splash1's Next leaves it. */
    private Activity introDone() {
        // Built directly instead of through the launcher, so the intro shows whatever "first"
        // holds.
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.findViewById(R.id.Next).performClick();
        return StartApp.follow(shadowOf(splash).getNextStartedActivity());
    }

    /** The form as the MAC screen's Continue opens it. */
    private Activity macSent(String address) {
        Activity mac = introDone();
        ((EditText) mac.findViewById(R.id.macaddress)).setText(address);
        mac.findViewById(R.id.sendmacbtn).performClick();
        return StartApp.follow(shadowOf(mac).getNextStartedActivity());
    }

    private void fill(Activity form, String name, String bio, String location, String phone) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.bio)).setText(bio);
        ((EditText) form.findViewById(R.id.location)).setText(location);
        ((EditText) form.findViewById(R.id.number)).setText(phone);
        // Month 4 is May, so every filled form has a birth date of 12 May 1990.
        pickDate(form, 1990, 4, 12);
    }

    private void pickDate(Activity form, int year, int month, int day) {
        form.findViewById(R.id.dob).performClick();
        ShadowLooper.idleMainLooper();
        // The date field opens a DatePickerDialog, the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The positive button confirms the date; idling lets the form take it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            // append adds one character per call, so the field reacts as it would to typing.
            field.append(String.valueOf(c));
        }
    }

    /** The profile as a new process finds it: not yet read from storage. */
    private static void freshInstallSingleton() throws Exception {
        Field account = PersonalAccount.class.getDeclaredField("personalAccount");
        account.setAccessible(true);
        // Nulling the static field makes the next getInstance depend on initializeAccount reading
        // storage.
        account.set(null, null);
    }

    /** The directory's answer for a name, once the users backend has the post (it is sent in the background). */
    private static String lookup(String name) throws Exception {
        // "[]" is an empty answer; up to 100 tries, 100 ms apart after the first (about ten
        // seconds), wait for the background post.
        String answer = "[]";
        for (int i = 0; i < 100 && answer.equals("[]"); i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            // The name is appended to the lookup path with no separator.
            try (InputStream in = new URL("http://directory.example/lookup" + name).openStream()) {
                // The "\\A" delimiter makes the whole response one token, read in a single next().
                answer = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            }
        }
        return answer;
    }
}
