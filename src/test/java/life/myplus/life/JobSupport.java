package life.myplus.life;

import android.content.Context;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.data.dao.PulseLab;
import standin.BackendServer;

/** What the job tests share: a clean start of the app's outside services for each test, and users signed in. */
public final class JobSupport {
    private JobSupport() {
    }

    /**
     * The app on a clean install, as a new process would find it: no profile, friends store or local broadcast
     * receivers left from an earlier test, a device id (it salts the profile's encryption; Robolectric has none),
     * FirebaseApp set up on this test's application, nobody signed in, empty Realtime Database and Firestore (their
     * in-memory stores live as long as the JVM), and the stand-in server running.
     */
    public static Context freshApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        clearStatic(PersonalAccount.class, "personalAccount");
        clearStatic(PulseLab.class, "pulseLab");
        clearStatic(LocalBroadcastManager.class, "mInstance");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e");
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        FirebaseAuth.getInstance().signOut();
        clearStatic(FirebaseDatabase.class, "instance");
        clearStatic(FirebaseFirestore.class, "instance");
        BackendServer.start();
        return app;
    }

    /** Makes an account (the email must be new in this JVM) and leaves it signed in. */
    public static FirebaseUser signUp(String email, String password) throws InterruptedException {
        await(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password));
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Runs the main looper until the task is complete (for up to ten seconds of real time, as work on other threads
     * may complete it), and gives its result; throws if it failed.
     */
    public static <T> T await(Task<T> task) throws InterruptedException {
        for (int i = 0; i < 1000 && !task.isComplete(); i++) {
            ShadowLooper.idleMainLooper();
            if (!task.isComplete()) {
                Thread.sleep(10);
            }
        }
        ShadowLooper.idleMainLooper();
        return task.getResult();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field instance = type.getDeclaredField(name);
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
