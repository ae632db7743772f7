/*
 * Tests the three feedback forms. The online form posts to the Realtime Database "Feedback" node,
 * while the two forms reached from the offline hub queue their text in the local SQLite "feedback"
 * table. Each test starts from JobSupport.freshApp, reaches a form through a hub's drawer or
 * starts it directly, clicks the form's button, and runs the main looper so toasts and messages
 * appear before the checks. The queued and stored helpers read back the two stores. engine keeps
 * the hub's service so that tearDown can stop it.
 */
package life.myplus.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.services.HourMarkService;

@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {
    /**
     * 500 'a' characters: the new char array is filled with '\0', which replace turns into 'a'.
     * With "bc" appended the text has 502 characters, 2 over the limit that the forms report.
     */
    private static final String LONG = new String(new char[500]).replace('\0', 'a');

    private Context app;
    /**
     * Set only by fromMeshHub, so it stays null in tests that use the online hub; tearDown checks
     * for that.
     */
    private HourMarkService.ServiceProxy engine;

    @Before
    public void setUp() throws Exception {
        app = JobSupport.freshApp();
    }

    @After
    public void tearDown() {
        if (engine != null) {
            // Stops the service so that it handles none of a later test's work.
            engine.stopServicingForApp();
        }
    }

    @Test
    public void feedbackIsStoredUnlessEmpty() throws Exception {
        // The nanoTime suffix makes each address unique, because signUp needs an email that is new
        // in this JVM.
        JobSupport.signUp("fb-" + System.nanoTime() + "@mail.example", "secret1");
        Activity feedback = fromHub(R.id.feedback);

        // Clicking with the field empty shows a message instead of posting.
        feedback.findViewById(R.id.fab).performClick();
        assertTrue(shown(feedback, "Field is empty."));

        ((EditText) feedback.findViewById(R.id.editText)).setText("The wallet screen is clear");
        feedback.findViewById(R.id.fab).performClick();
        // Lets the post and its thank-you toast run before the checks.
        ShadowLooper.idleMainLooper();

        // stored reads each child's "data" value, so a single entry also shows that the empty
        // click posted nothing.
        assertEquals(List.of("The wallet screen is clear"), stored());
        assertEquals(" Thanks for your time.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void covidCommunityFeedbackIsQueuedLocallyWithItsPage() throws Exception {
        Activity cov = fromMeshHub(R.id.covcomm);
        // The community form loads a page into its web view when it opens.
        assertEquals("https://covid19.ncdc.gov.ng", shadowOf((android.webkit.WebView) cov.findViewById(R.id.adsview)).getLastLoadedUrl());

        cov.findViewById(R.id.fab).performClick();
        assertTrue(shown(cov, "Field is empty."));

        ((EditText) cov.findViewById(R.id.editText)).setText("Cases are rising in our ward");
        cov.findViewById(R.id.fab).performClick();

        // Unlike the online form, this offline form closes itself once the text is queued.
        assertTrue(cov.isFinishing());
        assertEquals(List.of("Cases are rising in our ward"), queued());
    }

    @Test
    public void covidHelpRequestIsQueuedLocally() throws Exception {
        Activity help = fromMeshHub(R.id.covhelp);
        ((EditText) help.findViewById(R.id.editText)).setText("Need testing at 5 Main Street");
        help.findViewById(R.id.fab).performClick();

        assertTrue(help.isFinishing());
        ShadowLooper.idleMainLooper();
        // The toast text contains a newline between its two sentences.
        assertEquals("Your message is queued.\n Help is on the way!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Need testing at 5 Main Street"), queued());
    }

    @Test
    public void feedbackOverFiveHundredCharactersIsRefusedOnEveryForm() throws Exception {
        JobSupport.signUp("fb-" + System.nanoTime() + "@mail.example", "secret1");
        // The forms are started directly, not through a hub; the online form needs the signed-in
        // account.
        Activity feedback = StartApp.follow(new android.content.Intent(app, FeedbackActivity.class));
        Activity cov = StartApp.follow(new android.content.Intent(app, FeedbackCov.class));
        Activity help = StartApp.follow(new android.content.Intent(app, FeedbackCovHelp.class));
        for (Activity form : new Activity[]{feedback, cov, help}) {
            ((EditText) form.findViewById(R.id.editText)).setText(LONG + "bc");
            form.findViewById(R.id.fab).performClick();
            // The message gives the excess: 502 - 500 = 2.
            assertTrue(shown(form, "Feedback exceeds limit by 2 characters."));
            // A refused form stays open so the text can be shortened.
            assertFalse(form.isFinishing());
        }
        ShadowLooper.idleMainLooper();
        // The loop has refused all three forms, and idling first gives any post the chance to
        // land, so an empty node shows that nothing was sent.
        assertTrue(stored().isEmpty());

        ((EditText) feedback.findViewById(R.id.editText)).setText(LONG);
        // Exactly 500 characters is accepted, so the limit is inclusive.
        feedback.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(LONG), stored());
    }

    /** The online hub (Main24, chosen at the MAC step) and one of its drawer items. */
    private Activity fromHub(int item) {
        // This preference lets Main24 open as the hub it becomes after the MAC screen is skipped.
        app.getSharedPreferences("MACPREF", Context.MODE_PRIVATE).edit().putString("macSkip", "true").commit();
        return drawer(Robolectric.buildActivity(Main24Activity.class).setup().get(), item);
    }

    /** The offline and online hub (Main22) of a registered user and one of its drawer items. */
    private Activity fromMeshHub(int item) throws Exception {
        // Sets up the state the profile form leaves: a saved account with a username and "first"
        // set to 2.
        PersonalAccount.initializeAccount(app);
        PersonalAccount.getInstance().setUsername("Ada Okafor");
        PersonalAccount.getInstance().save();
        Utils.getAccountProperties(app).edit().putInt("first", 2).commit();
        // HourMarkService opens the local store when the hub binds it.
        engine = JobSupport.hourMarkServiceForHub();
        // setup takes the hub through create, start and resume, binding the service registered
        // above.
        return drawer(Robolectric.buildActivity(Main22Activity.class).setup().get(), item);
    }

    private static Activity drawer(Activity hub, int item) {
        // Lets the hub finish its start-up work before the drawer is used.
        ShadowLooper.idleMainLooper();
        ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The drawer item starts its screen by intent; follow builds that activity.
        return StartApp.follow(shadowOf(hub).getNextStartedActivity());
    }

    private static boolean shown(Activity activity, String text) {
        // Advances the main looper by a second so a message shown after the click is in the view
        // tree when the texts are searched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return StartApp.visibleTexts(activity.getWindow().getDecorView()).contains(text);
    }

    private List<String> queued() {
        List<String> rows = new ArrayList<>();
        // Opened read-only so the check cannot change the store; the finally block closes it even
        // if the query throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("life.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT content FROM feedback", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return rows;
    }

    private static List<String> stored() throws Exception {
        List<String> texts = new ArrayList<>();
        // Reads the node once through a single-value listener; each child keeps its text under
        // "data".
        for (DataSnapshot child : JobSupport.read("Feedback").getChildren()) {
            texts.add((String) child.child("data").getValue());
        }
        return texts;
    }
}
