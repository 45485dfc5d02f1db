import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules of the screen machine: back through the history, negated conditions, a sequence's first entry that holds, text pages. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuRulesTest {

    @BeforeClass
    public static void toTheMainMenu() throws Exception {
        Device.start();
        Device.toMainMenu();
    }

    private static Object call(String name, int code) throws Exception {
        Method m = AppTHQdahc.class.getDeclaredMethod(name, int.class);
        m.setAccessible(true);
        // The private method runs under AppTHQdahc.lock, so it does not interleave with other code
        // that holds it.
        synchronized (AppTHQdahc.lock) {
            return m.invoke(null, code);
        }
    }

    @Test
    public void backReturnsThroughTheHistory() throws Exception {
        // About: its banner 16, then 4 -> 6 -> 17 -> 8 with the right key, each Back returns one page, the last to the main menu
        for (int i = 0; i < 5; i++) {
            Device.press(Device.DOWN);
        }
        Device.press(Device.FIRE);
        // The banner 16 comes first, and page 4 follows by itself.
        assertEquals(16, Device.screen());
        Device.waitForScreen(4, 4000);
        int[] pages = {4, 6, 17, 8};
        for (int i = 1; i < pages.length; i++) {
            Device.press(Device.RIGHT);
            assertEquals(pages[i], Device.screen());
        }
        // Back goes one page at a time: 17, 6, then 4.
        for (int i = pages.length - 2; i >= 0; i--) {
            Device.press(Device.SOFT_RIGHT);
            assertEquals(pages[i], Device.screen());
        }
        Device.press(Device.SOFT_RIGHT);
        assertEquals(1, Device.screen());
    }

    @Test
    public void negatedConditionAboveCode127() throws Exception {
        // 10 sound on, 19 game link (no GameLinkEnabled), 0 always
        assertTrue((Boolean) call("runCondition", 10));
        // 128 is the negation bit and the low 7 bits are the condition: 138 is "sound not on".
        assertFalse((Boolean) call("runCondition", 128 | 10));
        assertFalse((Boolean) call("runCondition", 19));
        assertTrue((Boolean) call("runCondition", 128 | 19));
        // 128 alone negates condition 0, which always holds, so the result is false.
        assertFalse((Boolean) call("runCondition", 128));
    }

    @Test
    public void sequenceTakesItsFirstEntryThatHolds() throws Exception {
        // sequence 75: sound on -> 36, else -> 35
        call("runSequence", 75);
        assertEquals(36, Device.screen());
        // With sound off, the same sequence takes its second entry.
        AppTHQdahc.disableSound();
        call("runSequence", 75);
        assertEquals(35, Device.screen());
    }

    @Test
    public void textPagesWithALineTallerThanTheBoxOrNoText() {
        synchronized (AppTHQdahc.lock) {
            // a box 2 pixels high: the first line does not fit and still makes the page, clipped
            TextScroller page = new TextScroller(0);
            // 100L << 16 | 2 = 6553602, with the height 2 in the low 16 bits.
            page.start(100L << 16 | 2, 6, 0, 14);
            page.setText("Hello");
            assertEquals(1, TextScroller.visibleLines);
            // a revealed text with nothing in it is finished at once, with no key to reveal more
            TextScroller story = new TextScroller(2);
            story.start(563426700034075L, 6, 0, 14);
            story.setText("");
            // 101 updates, and the empty text has nothing to reveal across them.
            for (int i = 0; i < 101; i++) {
                story.update();
            }
            assertEquals(-128, story.getMoreCommand());
        }
    }
}
