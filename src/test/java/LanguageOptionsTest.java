import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Multi-Language-Options keeps only the languages the game has; with one left, the language screen is not shown. */
public class LanguageOptionsTest {

    @Test
    public void oneKnownLanguageSkipsTheLanguageScreen() throws Exception {
        // xx is not a language the game has, so en is the only one left.
        Device.start("Multi-Language-Options: xx,en");
        // no language screen: from the splash straight on to the first load and the sound question
        Device.waitForScreen(36, 25000);
        assertArrayEquals(new String[] {"English"}, AppTHQdahc.getLanguageNames());
        // Entry 1 of the sound question (36) reads Continue, in English.
        assertEquals("Continue", AppTHQdahc.getName(AppTHQdahc.getListCommand(1) + 14));
        assertFalse(AppTHQdahc.hasMultipleLanguages());
    }
}
