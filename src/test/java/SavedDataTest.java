import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The "dahcgd" record (job 7): what encodeStore writes, decodeStore reads back field by field. */
public class SavedDataTest {

    @Test
    public void gameDataRoundTrip() {
        AppTHQdahc.resetAllState();
        AppTHQdahc.setVolume(2);
        AppTHQdahc.entityPlaced[4] = true;
        AppTHQdahc.entityPlaced[18 + 2] = true;
        AppTHQdahc.highScores[4] = 12345;
        AppTHQdahc.highScores[18 + 2] = 999;
        byte[] record = new byte[512];
        int length = AppTHQdahc.encodeStore("dahcgd", record, 0);

        AppTHQdahc.resetAllState();
        AppTHQdahc.setVolume(0);
        assertFalse(AppTHQdahc.entityPlaced[4]);
        assertEquals(0, AppTHQdahc.highScores[4]);

        assertEquals(length, AppTHQdahc.decodeStore("dahcgd", record, 0));
        assertEquals(2, AppTHQdahc.getSoundVolume());
        assertTrue(AppTHQdahc.entityPlaced[4]);
        assertTrue(AppTHQdahc.entityPlaced[18 + 2]);
        assertEquals(12345, AppTHQdahc.highScores[4]);
        assertEquals(999, AppTHQdahc.highScores[18 + 2]);

        byte[] again = new byte[512];
        assertEquals(length, AppTHQdahc.encodeStore("dahcgd", again, 0));
        assertArrayEquals(record, again);
    }
}
