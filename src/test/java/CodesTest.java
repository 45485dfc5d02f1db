import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/**
 * Job 10: codes typed as '*' digits '#', each digit packed into four bits: 1927 (*787#) shows the text-fit report of
 * /$check, green when every text fits its box, red when one does not; 872 (*368#) steps through the bitmap fonts.
 */
public class CodesTest {

    @Test
    public void codesOnTheMainMenu() throws Exception {
        Device.start();
        Device.toMainMenu();
        // started without app properties: no link entry
        assertFalse(AppTHQdahc.isGameLinkEnabled());
        // Typed in full, *1927# leaves the report off. 0xFFFFFF is the blank image's own white, so
        // drawReport drew nothing at the pixel.
        type("*1927#");
        assertEquals(0xFFFFFF, reportColour());
        type("*787#");
        assertEquals(0x00FF00, reportColour());
        // A second *787# turns the report off again.
        type("*787#");
        assertEquals(0xFFFFFF, reportColour());
        // a soft-key label wider than its half of the title bar
        AppTHQdahc.messages[14] = "Continue the mission";
        // Typed a third time, the report shows again, now red because of the changed label.
        type("*787#");
        assertEquals(0xFF0000, reportColour());
        // no bitmap font among the game's fonts: the glyph overlay stays off
        type("*368#");
        assertNull(AppTHQdahc.glyphOverlayText);
    }

    @Test
    public void textFitResultCodes() throws Exception {
        // evaluateEntry is private, so it is reached by reflection, and the parameter types must
        // match its signature exactly.
        Method evaluate = AppTHQdahc.class.getDeclaredMethod("evaluateEntry", String.class, int.class, int.class, int.class, boolean.class, boolean.class);
        evaluate.setAccessible(true);
        // (text, box width, box height, font, wrap, single line): 0 fits, 1 too wide or too tall, 3 a line breaks inside a word
        assertEquals(0, evaluate.invoke(null, "Play", 100, 20, 3, false, true));
        assertEquals(0, evaluate.invoke(null, "Shoot the practice squads.", 60, 40, 6, true, false));
        assertEquals(1, evaluate.invoke(null, "Shoot the practice squads.", 60, 20, 6, true, false));
        assertEquals(1, evaluate.invoke(null, "Reset progress", 30, 20, 0, false, false));
        // The box is tall enough, but the single word is wider than 30, so it breaks inside the
        // word: 3, not 1.
        assertEquals(3, evaluate.invoke(null, "Reinforcements", 30, 40, 6, true, false));
    }

    private static void type(String keys) throws InterruptedException {
        for (char key : keys.toCharArray()) {
            Device.press(key);
        }
    }

    /** The colour drawReport leaves in the top left corner of a white screen. */
    private static int reportColour() {
        // A mutable image starts all white, so any other colour at the pixel came from drawReport.
        Image screen = Image.createImage(128, 160);
        AppTHQdahc.drawReport(screen.getGraphics(), 128, 160);
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, 127, 1, 1, 1);
        // getRGB puts alpha in the top byte, and the mask leaves 0xRRGGBB for the colour
        // constants.
        return rgb[0] & 0xFFFFFF;
    }
}
