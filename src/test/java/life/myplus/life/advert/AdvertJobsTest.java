/*
 * Drives the wallet's advert-purchase and unit-sharing screens through Robolectric and checks what
 * they write to the Firebase Realtime Database. Each test starts from a fresh app with a newly
 * signed-up user who owns a 1000-unit wallet, plus a 5000-unit wallet under ADVERT_ACCOUNT.
 * fromWallet opens WalletActivity, taps one of its buttons and follows into the screen that opens.
 * The tests type into that screen, click its buttons and then read wallet balances, History
 * entries and Advert records back. pickPicture answers the screen's document-picker request with a
 * JPEG served by the Documents provider, which the purchase tests need before they can proceed.
 */
package life.myplus.life.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import life.myplus.life.JobSupport;
import life.myplus.life.R;
import life.myplus.life.StartApp;
import life.myplus.life.utils.AesImplementation;
import life.myplus.life.utils.Sharedprefmanager;
import life.myplus.life.wallet.WalletActivity;

@RunWith(RobolectricTestRunner.class)
public class AdvertJobsTest {
    /**
     * Wallet key whose balance the purchase test expects to rise by the amount each bought advert
     * costs.
     */
    private static final String ADVERT_ACCOUNT = "-MpkToEDKSSOnCoayX_d";
    /**
     * Static, so the JPEG is written once and reused by every pickPicture call in the run.
     */
    private static File picture;

    private Context app;
    private FirebaseUser user;
    private String walletId;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh application context from JobSupport.freshApp.
        app = JobSupport.freshApp();
        // The nanoTime suffix gives every run a new e-mail address, so signUp never meets an
        // existing account.
        user = JobSupport.signUp("ad-" + System.nanoTime() + "@mail.example", "secret1");
        walletId = wallet(user.getUid(), "Me", 1000);
        // The screens read the current wallet id and name from Sharedprefmanager, so this points
        // them at the wallet just made.
        new Sharedprefmanager().saveWalletIdAndName(app, walletId, "Me");
        new Sharedprefmanager().saveUserInfo(app, user.getEmail(), "Me");
        // The advert account starts at 5000, the base that the purchase test's 5800 and the
        // refusal test's unchanged 5000 are measured against.
        JobSupport.put("Wallet/" + ADVERT_ACCOUNT, walletMap("admin", "Adverts", 5000));
    }

    @Test
    public void buyingAnAdvertUploadsItDebitsTheWalletAndCreditsTheAdvertAccount() throws Exception {
        // The key pair is read before the purchase so the test can check that buying publishes
        // this public key and leaves the secret key as it was.
        AesImplementation keys = new AesImplementation(app);
        String published = keys.returnPublicKey(), secret = keys.retrieveSecretKey();
        Activity buy = fromWallet(R.id.paymentimg);
        // Both screens are filled identically, so two 400-unit purchases run against the same
        // 1000-unit wallet.
        Activity other = fromWallet(R.id.paymentimg); // the same advert bought at the same time on a second screen
        // Spinner index 1 is taken to mean "Ads-Discover" and "Sport", the values asserted on the
        // stored advert.
        for (Activity screen : List.of(buy, other)) {
            ((Spinner) screen.findViewById(R.id.ads_type_spinner)).setSelection(1);
            ((Spinner) screen.findViewById(R.id.category)).setSelection(1);
            type(screen, R.id.amount, "400");
            type(screen, R.id.duration, "7");
            type(screen, R.id.link, "shop.example");
            type(screen, R.id.description, "Running shoes");
            pickPicture(screen);
        }

        // "shop.example" has no scheme, so the link field is refused before anything is written.
        buy.findViewById(R.id.proceed).performClick();
        assertEquals("url start with http", ((EditText) buy.findViewById(R.id.link)).getError().toString());

        type(buy, R.id.link, "https://shop.example");
        // This URI's authority has no provider registered, so opening it fails; the screen toasts
        // and the earlier picture no longer counts as chosen.
        buy.findViewById(R.id.advertImag).performClick();
        shadowOf(buy).receiveResult(shadowOf(buy).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gone.example/picture/2")));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        buy.findViewById(R.id.proceed).performClick();
        assertEquals("choose a file", String.valueOf(((TextView) buy.findViewById(R.id.file_description)).getError()));

        // A working picture is picked again so that the buy screen can pass validation.
        pickPicture(buy);
        // The second screen kept its picture from the loop and only needed its link corrected.
        type(other, R.id.link, "https://shop.example");
        buy.findViewById(R.id.proceed).performClick();
        other.findViewById(R.id.proceed).performClick();
        // The balance and Advert reads below come after JobSupport.settle().
        JobSupport.settle();

        DataSnapshot adverts = JobSupport.read("Advert");
        // Only the first Advert child is inspected; both purchases write the same field values.
        DataSnapshot ad = adverts.getChildren().iterator().next();
        assertEquals("pending review", ad.child("status").getValue());
        assertEquals("Sport", ad.child("category").getValue());
        assertEquals("Ads-Discover", ad.child("adsType").getValue());
        assertEquals("Image", ad.child("fileType").getValue());
        assertEquals(user.getUid(), ad.child("senderId").getValue());
        assertEquals(published, ad.child("publicKey").getValue());
        assertEquals(secret, keys.retrieveSecretKey());
        // contentLink holds a URI whose path must name a file that exists on disk.
        assertTrue(new File(Uri.parse((String) ad.child("contentLink").getValue()).getPath()).isFile());
        // Worked numbers: 1000 − 400 − 400 = 200 left in the wallet, and 5000 + 400 + 400 = 5800
        // in the advert account, so both purchases went through.
        assertEquals(List.of(200L, 5800L), List.of(JobSupport.read("Wallet/" + walletId + "/balance").getValue(),
                JobSupport.read("Wallet/" + ADVERT_ACCOUNT + "/balance").getValue()));
        assertEquals("advert submitted", ShadowToast.getTextOfLatestToast());
        // A successful purchase sends the user back to WalletActivity.
        assertEquals(WalletActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingMovesUnitsBetweenWalletsWithBothHistories() throws Exception {
        // The friend starts at 50 units, so every credit can be read from the friend's balance.
        String friend = wallet("friend-uid", "Friend", 50);
        Activity share = fromWallet(R.id.witdrawimg);
        // The share screen shows the balance prefixed with "N".
        assertEquals("N1000", ((TextView) share.findViewById(R.id.card_balance)).getText().toString());
        ((Spinner) share.findViewById(R.id.amountspinner)).setSelection(2);
        JobSupport.settle();

        // Dropping the first character of a real wallet key gives an id the screen rejects in the
        // field itself.
        type(share, R.id.walletid, friend.substring(1));
        share.findViewById(R.id.continuebtn).performClick();
        assertEquals("invalid wallet id", ((EditText) share.findViewById(R.id.walletid)).getError().toString());

        type(share, R.id.walletid, friend);
        share.findViewById(R.id.continuebtn).performClick();
        JobSupport.settle();

        // 1000 − 500 = 500 for the sender, and 50 + 500 = 550 for the friend.
        assertEquals(500L, JobSupport.read("Wallet/" + walletId + "/balance").getValue());
        assertEquals(550L, JobSupport.read("Wallet/" + friend + "/balance").getValue());
        // Each wallet's History holds one entry after one share; the sender's entry names the
        // receiver, and the receiver's names the sender.
        DataSnapshot sent = JobSupport.read("Wallet/" + walletId + "/History").getChildren().iterator().next();
        assertEquals("Send", sent.child("status").getValue());
        assertEquals("Friend", sent.child("name").getValue());
        assertEquals(500L, sent.child("amount").getValue());
        DataSnapshot received = JobSupport.read("Wallet/" + friend + "/History").getChildren().iterator().next();
        assertEquals("Received", received.child("status").getValue());
        assertEquals("Me", received.child("name").getValue());
        assertEquals(WalletActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        ((Spinner) share.findViewById(R.id.amountspinner)).setSelection(0);
        JobSupport.settle();
        // Clicking again on the same screen must read the updated balance rather than the 1000 it
        // opened with.
        share.findViewById(R.id.continuebtn).performClick(); // a second share from the same screen
        JobSupport.settle();
        assertEquals(List.of(400L, 650L), List.of(JobSupport.read("Wallet/" + walletId + "/balance").getValue(),
                JobSupport.read("Wallet/" + friend + "/balance").getValue()));
    }

    @Test
    public void walletIdsThatAreEmptyOwnOrUnknownAreRefused() throws Exception {
        Activity share = fromWallet(R.id.witdrawimg);
        EditText id = share.findViewById(R.id.walletid);

        // Checks run in this order: empty id, then the user's own id, then an id the database does
        // not know.
        share.findViewById(R.id.continuebtn).performClick();
        assertEquals("wallet id can't be empty", id.getError().toString());

        type(share, R.id.walletid, walletId);
        share.findViewById(R.id.continuebtn).performClick();
        assertEquals("you can't fund yourself", id.getError().toString());

        // A well-formed id with no wallet behind it is rejected only after the lookup, so the
        // result arrives as a toast.
        type(share, R.id.walletid, "-Nzzzzzzzzzzzzzzzzzz");
        share.findViewById(R.id.continuebtn).performClick();
        JobSupport.settle();
        assertEquals("wrong wallet id", ShadowToast.getTextOfLatestToast());
        // A refused share must not create the unknown wallet or change the sender's balance.
        assertFalse(JobSupport.read("Wallet/-Nzzzzzzzzzzzzzzzzzz").exists());
        assertEquals(1000L, JobSupport.read("Wallet/" + walletId + "/balance").getValue());
    }

    @Test
    public void amountsAboveTheBalanceAreRefused() throws Exception {
        String friend = wallet("friend-uid", "Friend", 0);
        // The balance is lowered to 150 before any screen opens, so both screens read 150.
        JobSupport.put("Wallet/" + walletId + "/balance", 150);

        Activity share = fromWallet(R.id.witdrawimg);
        ((Spinner) share.findViewById(R.id.amountspinner)).setSelection(1);
        JobSupport.settle();
        type(share, R.id.walletid, friend);
        share.findViewById(R.id.continuebtn).performClick();
        JobSupport.settle();
        assertEquals("insufficient Fund", ShadowToast.getTextOfLatestToast());

        Activity buy = fromWallet(R.id.paymentimg);
        ((Spinner) buy.findViewById(R.id.category)).setSelection(2);
        // 151 is one more than the 150-unit balance, the smallest amount the advert screen must
        // refuse.
        type(buy, R.id.amount, "151");
        type(buy, R.id.duration, "3");
        type(buy, R.id.link, "https://shop.example");
        type(buy, R.id.description, "Hats");
        pickPicture(buy);
        buy.findViewById(R.id.proceed).performClick();
        JobSupport.settle();
        assertEquals("insufficient Balance", ShadowToast.getTextOfLatestToast());

        // After both refusals nothing has moved: no Advert node exists, and all three balances
        // keep their starting values.
        assertFalse(JobSupport.read("Advert").exists());
        assertEquals(150L, JobSupport.read("Wallet/" + walletId + "/balance").getValue());
        assertEquals(0L, JobSupport.read("Wallet/" + friend + "/balance").getValue());
        assertEquals(5000L, JobSupport.read("Wallet/" + ADVERT_ACCOUNT + "/balance").getValue());
        // A refused purchase starts no activity.
        assertNull(shadowOf(buy).getNextStartedActivity());

        // Writing null removes the user's wallet node, and the share screen still answers with the
        // insufficient-fund toast.
        JobSupport.put("Wallet/" + walletId, null); // a share screen that finds no wallet
        Activity noWallet = fromWallet(R.id.witdrawimg);
        type(noWallet, R.id.walletid, friend);
        noWallet.findViewById(R.id.continuebtn).performClick();
        assertEquals("insufficient Fund", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the wallet screen and taps one of its buttons; gives the screen that opens. */
    private Activity fromWallet(int button) throws InterruptedException {
        // The wallet screen is started through StartApp.follow, which also follows any screen it
        // hands on to.
        Activity wallet = StartApp.follow(new Intent(app, WalletActivity.class));
        wallet.findViewById(button).performClick();
        // The intent the tap started is followed into the child screen, and the result is settled
        // before it is returned.
        Activity next = StartApp.follow(shadowOf(wallet).getNextStartedActivity());
        JobSupport.settle();
        return next;
    }

    /** Answers the document picker with a picture that a documents provider describes and serves. */
    private void pickPicture(Activity buy) throws Exception {
        // The 64×64 ARGB bitmap is compressed once into a temporary JPEG at quality 80.
        if (picture == null) {
            picture = File.createTempFile("advert", ".jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
        // Registers the Documents provider under the authority that the picked URI uses, so the
        // screen's queries on it resolve.
        Robolectric.setupContentProvider(Documents.class, "documents.example");
        Uri uri = Uri.parse("content://documents.example/picture/1");
        // The supplier opens a new FileInputStream on every read, so the screen can open the URI
        // more than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(picture);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        buy.findViewById(R.id.advertImag).performClick();
        Intent request = shadowOf(buy).getNextStartedActivity();
        // The advert screen must ask for the picture with ACTION_OPEN_DOCUMENT, and the reply goes
        // to exactly that request.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadowOf(buy).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(uri));
        JobSupport.settle();
        // The screen shows whatever the provider returns for the name column, which is the file's
        // path.
        assertEquals(picture.getPath(), ((TextView) buy.findViewById(R.id.file_description)).getText().toString());
    }

    /**
     * Answers any query on its authority with a single row describing the picture in the static
     * field.
     */
    public static class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns are built from the caller's projection, so a null projection is not
            // supported here.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Every column except mime_type gets the picture's path, so any name or display
                // column reads as the path.
                row[i] = projection[i].equals("mime_type") ? "image/jpeg" : picture.getPath();
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Replaces the whole text of an EditText, so a second call overrides the first.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }


    private static String wallet(String uid, String name, int balance) throws Exception {
        // push() makes a new child key under Wallet on the client; the wallet is then written at
        // that key.
        String id = FirebaseDatabase.getInstance().getReference("Wallet").push().getKey();
        JobSupport.put("Wallet/" + id, walletMap(uid, name, balance));
        return id;
    }

    /**
     * Builds a wallet record with the fields the screens read: uuid, name, balance and a fixed
     * timestamp.
     */
    private static Map<String, Object> walletMap(String uid, String name, int balance) {
        Map<String, Object> wallet = new HashMap<>();
        wallet.put("uuid", uid);
        wallet.put("name", name);
        wallet.put("balance", balance);
        wallet.put("timestamp", "Dec 1, 2026 10:00:00 AM");
        return wallet;
    }

}
