package life.myplus.life;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.data.dao.PulseLab;
import life.myplus.life.revolution.services.HourMarkService;
import standin.BackendServer;

/** What the job tests share: a clean start of the app's outside services for each test, and users signed in. */
public final class JobSupport {
    private JobSupport() {
    }

    /**
     * The app on a clean install, as a new process would find it: no profile, friends store, local broadcast
     * receivers or message bar left from an earlier test, a device id (it salts the profile's encryption; Robolectric
     * has none), FirebaseApp set up on this test's application, nobody signed in, empty Realtime Database and
     * Firestore (their in-memory stores live as long as the JVM), Picasso ready, and the stand-in server running.
     */
    public static Context freshApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        clearStatic(PersonalAccount.class, "personalAccount");
        clearStatic(PulseLab.class, "pulseLab");
        clearStatic(LocalBroadcastManager.class, "mInstance");
        // A message bar of an earlier test would hold back this test's until it timed out.
        clearStatic(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e");
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        FirebaseAuth.getInstance().signOut();
        clearStatic(FirebaseDatabase.class, "instance");
        clearStatic(FirebaseFirestore.class, "instance");
        // Robolectric does not start the content providers that the libraries' manifests declare; Picasso needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        BackendServer.start();
        return app;
    }

    /**
     * Makes the HourMarkService that the Main22 hub binds, as the system creates it on the bind, and gives its binder.
     * A test that links the engine to a peer stops it at its end, so that it routes no later test's pulses.
     */
    public static HourMarkService.ServiceProxy hourMarkServiceForHub() {
        Application app = RuntimeEnvironment.getApplication();
        HourMarkService.ServiceProxy engine = (HourMarkService.ServiceProxy) Robolectric.setupService(HourMarkService.class)
                .onBind(new Intent(app, HourMarkService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HourMarkService.class), engine);
        // As on a device, unbinding (a hub that is destroyed) does not report the service as disconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return engine;
    }

    /** Makes an account (the email must be new in this JVM) and leaves it signed in. */
    public static FirebaseUser signUp(String email, String password) throws Exception {
        await(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password));
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /** Runs the main looper until the task is complete, and gives its result; throws if it failed. */
    public static <T> T await(Task<T> task) throws Exception {
        until(task::isComplete);
        return task.getResult();
    }

    /**
     * Runs the main looper until the condition holds, for up to thirty seconds of real time, as work on the app's own
     * threads may be what makes it hold.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("condition not met in time", condition.call());
    }

    /** A picture as a file picker hands it over: a small PNG file in the app's cache, by its Uri. */
    public static Uri picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Lets a second of the main looper's time pass in steps, with the app's own threads running between them. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Stores a value at a Realtime Database path, as data that the servers already hold. */
    public static void put(String path, Object value) throws Exception {
        await(FirebaseDatabase.getInstance().getReference(path).setValue(value));
    }

    /** What is stored at a Realtime Database path, read as the app reads it. */
    public static DataSnapshot read(String path) throws Exception {
        TaskCompletionSource<DataSnapshot> read = new TaskCompletionSource<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read.setResult(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                read.setException(new IllegalStateException(error.getMessage()));
            }
        });
        return await(read.getTask());
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field instance = type.getDeclaredField(name);
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
