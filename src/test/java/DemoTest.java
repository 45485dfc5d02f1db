import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** With Demo-Mode TRUE, Play loads level 3 at once and no story text is queued. */
public class DemoTest {

    @Test
    public void theDemoPlaysLevel3WithNoStoryTexts() throws Exception {
        Device.start("Demo-Mode: TRUE");
        Device.toMainMenu();
        Device.press(Device.FIRE);
        // no difficulty or level choice: the demo's own load
        Device.waitForScreen(52, 5000);
        assertEquals(3, AppTHQdahc.getCurrentLevel());
        // the level loads and plays with no story page in between
        Device.waitForScreen(5, 20000);
        // Queued by hand once play runs, it adds nothing in demo mode.
        AppTHQdahc.queueIntroTexts();
        assertFalse(AppTHQdahc.consumePendingEvent());
    }
}
