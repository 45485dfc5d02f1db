import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the MIDlet starts in the host, shows the splash while it loads, and reaches its first menu. */
public class StartTest {

    @Test
    public void startReachesTheMainMenu() throws Exception {
        Device.start();
        Device.waitForScreen(54, 5000);
        // the first start asks for the language once loading is done, then loads its texts and asks for the sound
        Device.waitForScreen(18, 20000);
        Device.press(Device.SOFT_LEFT);
        Device.waitForScreen(36, 10000);
        Device.press(Device.DOWN);
        Device.press(Device.SOFT_LEFT);
        Device.waitForScreen(1, 5000);
        assertEquals("Play", AppTHQdahc.getName(AppTHQdahc.getBase(0) + 14));
    }
}
