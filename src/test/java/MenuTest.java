import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menus are walked with the soft keys, arrows and FIRE; Back returns; Exit ends the MIDlet. */
public class MenuTest {

    @Test
    public void menusAndExit() throws Exception {
        Device.start();
        Device.toMainMenu();
        assertEquals("Select", AppTHQdahc.getLeftSoftKeyLabel());
        // The soft-key labels on the main menu.
        assertEquals("Back", AppTHQdahc.getRightSoftKeyLabel());

        // Help: its text scrolls down and up, right goes on to the next pages, Back returns to the main menu
        Device.press(Device.DOWN);
        Device.press(Device.DOWN);
        Device.press(Device.FIRE);
        assertEquals(20, Device.screen());
        Device.press(Device.DOWN);
        Device.press(Device.DOWN);
        // Two downs scroll two lines, and one up takes one back.
        assertEquals(2, TextScroller.offset);
        Device.press(Device.UP);
        assertEquals(1, TextScroller.offset);
        Device.press(Device.RIGHT);
        Device.press(Device.RIGHT);
        // Two rights through Help's next pages end on 26.
        assertEquals(26, Device.screen());
        Device.press(Device.SOFT_RIGHT);
        assertEquals(1, Device.screen());

        // Continue: the level select with the best score
        Device.press(Device.UP);
        Device.press(Device.FIRE);
        assertEquals(30, Device.screen());
        Device.press(Device.SOFT_RIGHT);
        assertEquals(1, Device.screen());

        // Exit (up from the top wraps to the last entry) asks first: No returns, Yes ends the MIDlet
        Device.press(Device.UP);
        Device.press(Device.UP);
        Device.press(Device.FIRE);
        assertEquals(13, Device.screen());
        // The right soft key is No.
        Device.press(Device.SOFT_RIGHT);
        assertEquals(1, Device.screen());
        assertNotNull(MIDletBridge.getMIDletContext(AppTHQdahc.midlet));
        // The first FIRE asks again, and the second answers Yes.
        Device.press(Device.FIRE);
        Device.press(Device.FIRE);
        // No MIDlet context left: the MIDlet was destroyed.
        assertNull(MIDletBridge.getMIDletContext(AppTHQdahc.midlet));
    }
}
