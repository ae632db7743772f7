/*
 * Checks the wallet screens against the database the tests write to, with a newly signed-up user
 * in each test and macSkip stored in setUp. Helpers seed a wallet together with its user record
 * and the locally saved wallet id, plus adverts and history entries. hub() opens Main24Activity
 * and idles its looper. The tests cover the hub creating a wallet only once, the wallet screen's
 * balance and own-advert list, the history list's order and empty case, and a card payment that
 * fails. Two tests also check that a destroyed screen ignores later writes.
 */
package life.myplus.life.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import life.myplus.life.JobSupport;
import life.myplus.life.Main24Activity;
import life.myplus.life.R;
import life.myplus.life.StartApp;
import life.myplus.life.utils.Sharedprefmanager;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = JobSupport.freshApp();
        // Set before any hub is built in the tests below.
        app.getSharedPreferences("MACPREF", Context.MODE_PRIVATE).edit().putString("macSkip", "true").commit();
    }

    @Test
    public void hubCreatesAWalletOnceAndKeepsIt() throws Exception {
        // nanoTime makes each run sign up a separate account.
        FirebaseUser user = JobSupport.signUp("w1-" + System.nanoTime() + "@mail.example", "secret1");
        hub();
        // Waits until the hub has written walletid under the user's record.
        JobSupport.until(() -> JobSupport.read("user/" + user.getUid() + "/walletid").exists());
        String walletId = new Sharedprefmanager().getWalletId(app);
        // The id starts with a dash, as push-generated keys do, and the same id is saved locally
        // and under the user.
        assertTrue(walletId.startsWith("-"));
        assertEquals(walletId, JobSupport.read("user/" + user.getUid() + "/walletid").getValue());
        // A new wallet starts with balance 0 and records the user's uid.
        assertEquals(0L, JobSupport.read("Wallet/" + walletId + "/balance").getValue());
        assertEquals(user.getUid(), JobSupport.read("Wallet/" + walletId + "/uuid").getValue());

        // Opening the hub a second time keeps the saved id and adds no second wallet.
        hub();
        assertEquals(walletId, new Sharedprefmanager().getWalletId(app));
        assertEquals(1, count(JobSupport.read("Wallet")));
    }

    @Test
    public void walletScreenShowsBalanceAndOwnAdvertsAndBackReturnsToTheHub() throws Exception {
        FirebaseUser user = JobSupport.signUp("w2-" + System.nanoTime() + "@mail.example", "secret1");
        // Balance 700 and four adverts: two by this user (100 and 200), one by another user and
        // one with no sender.
        String walletId = wallet(user, 700);
        JobSupport.put("Advert/-a1", advert(user.getUid(), "first ad", 100));
        JobSupport.put("Advert/-a2", advert("someone-else", "other ad", 50));
        JobSupport.put("Advert/-a3", advert(user.getUid(), "second ad", 200));
        JobSupport.put("Advert/-a4", advert(null, "unsigned ad", 75)); // no sender: listed for nobody
        Main24Activity hub = hub();
        assertEquals(walletId, new Sharedprefmanager().getWalletId(app));

        ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.advert, 0);
        // The advert menu item starts WalletActivity. The activity is built from that intent and
        // kept as a controller so it can be destroyed later.
        ActivityController<WalletActivity> opened = Robolectric.buildActivity(WalletActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        Activity wallet = opened.get();
        // One second of looper time lets the balance and adverts load.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        // The balance shows with an N prefix. Only this user's two adverts are listed; the other
        // user's N50 is absent, and so is the unsigned one.
        assertEquals("N700", ((TextView) wallet.findViewById(R.id.card_balance)).getText().toString());
        RecyclerView ads = wallet.findViewById(R.id.lasttransactionrecy);
        assertEquals(2, ads.getAdapter().getItemCount());
        List<String> texts = StartApp.visibleTexts(ads);
        assertTrue(texts.toString(), texts.contains("N200") && texts.contains("N100") && !texts.contains("N50"));

        // Back starts the hub as a new activity.
        wallet.onBackPressed();
        assertEquals(Main24Activity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        opened.destroy(); // a closed wallet screen follows the adverts no more
        // Written after destroy, so the list keeps its two rows.
        JobSupport.put("Advert/-a5", advert(user.getUid(), "third ad", 300));
        assertEquals(2, ads.getAdapter().getItemCount());
    }

    @Test
    public void historyListsFundedSentAndReceivedNewestFirst() throws Exception {
        FirebaseUser user = JobSupport.signUp("w3-" + System.nanoTime() + "@mail.example", "secret1");
        // A wallet with balance 0 and no History node.
        String walletId = wallet(user, 0);
        Activity wallet = StartApp.follow(new Intent(app, WalletActivity.class));

        wallet.findViewById(R.id.history).performClick();
        ActivityController<WalletHistoryActivity> opened = Robolectric.buildActivity(WalletHistoryActivity.class, shadowOf(wallet).getNextStartedActivity()).setup();
        Activity history = opened.get();
        ShadowLooper.idleMainLooper(); // a new wallet has no history yet
        // The empty case shows this toast and leaves the latest dialog dismissed.
        assertEquals("empty record.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Three entries with keys -h1 to -h3. The list shows them in reverse key order, so -h3
        // comes first.
        JobSupport.put("Wallet/" + walletId + "/History/-h1", history(500, "Funded", "wallet"));
        JobSupport.put("Wallet/" + walletId + "/History/-h2", history(100, "Send", "Ade"));
        JobSupport.put("Wallet/" + walletId + "/History/-h3", history(30, "Received", "Bola"));
        JobSupport.settle();

        List<String> texts = StartApp.visibleTexts(history.findViewById(R.id.transactionrecy));
        // Drops the timestamp, which is the same for every entry, so each row is left with name,
        // N-prefixed amount and status.
        texts.removeIf(text -> text.equals("Dec 1, 2026"));
        assertEquals(List.of("Bola", "N30", "Received", "Ade", "N100", "Send", "wallet", "N500", "Funded"), texts);
        RecyclerView rows = history.findViewById(R.id.transactionrecy);
        // Waits for each row's icon before the screen is destroyed.
        for (int i = 0; i < 3; i++) {
            android.widget.ImageView icon = rows.getChildAt(i).findViewById(R.id.image);
            JobSupport.until(() -> icon.getDrawable() != null); // Glide decodes it on its own threads
        }
        opened.destroy(); // a closed history screen follows the history no more
        // A fourth entry written after destroy leaves the count at three.
        JobSupport.put("Wallet/" + walletId + "/History/-h4", history(70, "Received", "Chi"));
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void cardFundingEndsUnpaidWithTheSdkErrorAndTheBalanceUnchanged() throws Exception {
        FirebaseUser user = JobSupport.signUp("w4-" + System.nanoTime() + "@mail.example", "secret1");
        // Funding starts from a balance of 300.
        String walletId = wallet(user, 300);
        Activity wallet = StartApp.follow(new Intent(app, WalletActivity.class));
        wallet.findViewById(R.id.fundimg).performClick();
        Activity fund = StartApp.follow(shadowOf(wallet).getNextStartedActivity());
        assertEquals("N300", ((TextView) fund.findViewById(R.id.card_balance)).getText().toString());

        // Pay with an empty card number sets this error, leading space included.
        withText(fund.getWindow().getDecorView(), "Pay").performClick();
        assertEquals(" input card number", ((EditText) fund.findViewById(R.id.edit_card_number)).getError().toString());

        ((EditText) fund.findViewById(R.id.edit_card_number)).setText("4084084084084081");
        ((EditText) fund.findViewById(R.id.edit_cvc)).setText("408");
        ((EditText) fund.findViewById(R.id.edit_expiry_month)).setText("12");
        ((EditText) fund.findViewById(R.id.edit_expiry_year)).setText("2030");
        // With the card fields filled, the charge is tried and fails; after one second of looper
        // time the error text starts with the SDK's AuthenticationException.
        withText(fund.getWindow().getDecorView(), "Pay").performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        String error = ((TextView) fund.findViewById(R.id.textview_error)).getText().toString();
        assertTrue(error, error.startsWith("An error occurred while charging card: AuthenticationException Invalid public key."));
        // The failed charge changes nothing: the balance stays 300, no History node appears, the
        // screen stays open and starts no activity.
        assertEquals(300L, JobSupport.read("Wallet/" + walletId + "/balance").getValue());
        assertFalse(JobSupport.read("Wallet/" + walletId + "/History").exists());
        assertFalse(fund.isFinishing());
        assertEquals(null, shadowOf(fund).getNextStartedActivity());
    }

    /**
     * Searches the view tree depth first for the first TextView, buttons included, whose text
     * equals the given string, and returns null if there is none.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds and sets up the hub, then idles the main looper five times so work the hub posts
     * while starting has run before the caller checks.
     */
    private Main24Activity hub() {
        Main24Activity hub = Robolectric.buildActivity(Main24Activity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }
        return hub;
    }

    private String wallet(FirebaseUser user, int balance) throws Exception {
        // A push key under Wallet, the same form as the id checked in the first test.
        String walletId = FirebaseDatabase.getInstance().getReference("Wallet").push().getKey();
        Map<String, Object> wallet = new HashMap<>();
        wallet.put("uuid", user.getUid());
        wallet.put("balance", balance);
        wallet.put("name", "Me");
        // Writes the wallet, then the user record pointing to it, then the local copy of id and
        // name, so that database and local storage name the same wallet.
        JobSupport.put("Wallet/" + walletId, wallet);
        Map<String, Object> record = new HashMap<>();
        record.put("walletid", walletId);
        record.put("name", "Me");
        record.put("email", user.getEmail());
        JobSupport.put("user/" + user.getUid(), record);
        new Sharedprefmanager().saveWalletIdAndName(app, walletId, "Me");
        return walletId;
    }

    /**
     * senderId may be null; the wallet screen lists only adverts whose senderId equals the user's
     * uid.
     */
    private static Map<String, Object> advert(String senderId, String description, int amount) {
        Map<String, Object> ad = new HashMap<>();
        ad.put("senderId", senderId);
        ad.put("advertDescription", description);
        ad.put("amount", amount);
        ad.put("adsType", "Ads-Discover");
        ad.put("fileType", "Audio");
        ad.put("remark", "yet to be completed");
        ad.put("duration", "7");
        ad.put("status", "pending review");
        ad.put("time", "Dec 1, 2026 10:00:00 AM");
        return ad;
    }

    /**
     * One history entry. The amount is shown as N plus the number, and every entry gets the same
     * timestamp.
     */
    private static Map<String, Object> history(int amount, String status, String name) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("amount", amount);
        entry.put("status", status);
        entry.put("name", name);
        entry.put("timestamp", "Dec 1, 2026");
        return entry;
    }


    /**
     * Counts direct children only; used to show there is a single wallet.
     */
    private static int count(DataSnapshot snapshot) {
        int n = 0;
        for (DataSnapshot ignored : snapshot.getChildren()) {
            n++;
        }
        return n;
    }
}
