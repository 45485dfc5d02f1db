import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MIDlet starts in the host, shows the splash while it loads, and reaches its first menu. */
public class StartTest {

    @Test
    public void startReachesTheMainMenu() throws Exception {
        Device.start();
        Device.waitForScreen(54, 5000);
        // the first start asks for the language once loading is done, then loads its texts and asks for the sound
        Device.toMainMenu();
        // The first list command, offset by 14 into the texts, must name Play.
        assertEquals("Play", AppTHQdahc.getName(AppTHQdahc.getListCommand(0) + 14));
    }
}
