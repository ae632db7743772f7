package life.myplus.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void launcherRoutesNewUserToTheIntro() throws Exception {
        Activity shown = StartApp.startLauncher();

        assertEquals(Splash.class, shown.getClass());
        assertTrue(StartApp.visibleTexts(shown.getWindow().getDecorView()).contains("Next"));
    }
}
