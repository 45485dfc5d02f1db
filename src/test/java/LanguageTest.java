import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The first start asks for the language, the choice is kept in "dahcla", every text follows it, Options change it. */
public class LanguageTest {

    @Test
    public void chosenLanguageIsKeptAndChangedFromOptions() throws Exception {
        Device.start();
        Device.waitForScreen(18, 20000);
        assertArrayEquals(new String[] {"English", "Deutsch", "Espa\u00f1ol", "Fran\u00e7ais", "Italiano"}, AppTHQdahc.getLanguageNames());
        // up from the first wraps to the last, down from the last to the first
        Device.press(Device.UP);
        assertEquals("it", AppTHQdahc.getCurrentLanguage());
        // Down from Italiano wraps to English, and a second down gives Deutsch.
        Device.press(Device.DOWN);
        Device.press(Device.DOWN);
        assertEquals("de", AppTHQdahc.getCurrentLanguage());
        Device.press(Device.SOFT_LEFT);
        Device.waitForScreen(36, 10000);
        Device.press(Device.DOWN);
        Device.press(Device.SOFT_LEFT);
        Device.waitForScreen(1, 5000);
        // The first main menu entry now reads in German.
        assertEquals("Spielen", AppTHQdahc.getName(AppTHQdahc.getListCommand(0) + 14));

        // Options, Language: the list starts on the current language; up twice wraps to Italiano
        Device.press(Device.DOWN);
        Device.press(Device.DOWN);
        Device.press(Device.DOWN);
        Device.press(Device.FIRE);
        Device.waitForScreen(10, 5000);
        Device.press(Device.DOWN);
        Device.press(Device.FIRE);
        Device.waitForScreen(69, 5000);
        // The list starts on Deutsch: up gives English, and up again wraps to Italiano.
        Device.press(Device.UP);
        Device.press(Device.UP);
        Device.press(Device.FIRE);
        Device.waitForScreen(70, 5000);
        // Screen 70 shows first, and the way back to Options may take longer.
        Device.waitForScreen(10, 10000);
        assertEquals("Lingua", AppTHQdahc.getName(AppTHQdahc.getListCommand(1) + 14));
        assertEquals("the help topic page's title", "Comandi", AppTHQdahc.getHelpTopicTitle());

        // the next start reads the saved choice and asks no more
        assertFalse(AppTHQdahc.initLanguage());
        assertEquals("it", AppTHQdahc.getCurrentLanguage());
    }
}
