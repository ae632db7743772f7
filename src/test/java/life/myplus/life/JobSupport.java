package life.myplus.life;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import standin.BackendServer;

/** What the job tests share: a clean start of the app's outside services for each test, and users signed in. */
public final class JobSupport {
    private JobSupport() {
    }

    /**
     * The app on a clean install: FirebaseApp set up on this test's application, nobody signed in, empty Realtime
     * Database and Firestore (their in-memory stores live as long as the JVM), and the stand-in server running.
     */
    public static Context freshApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        FirebaseAuth.getInstance().signOut();
        clearInstance(FirebaseDatabase.class);
        clearInstance(FirebaseFirestore.class);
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

    private static void clearInstance(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
