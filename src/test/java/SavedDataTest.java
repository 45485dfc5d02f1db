import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The "dahcgd" record store keeps progress, scores and settings; a reset or a bad record gives the defaults. */
public class SavedDataTest {

    @BeforeClass
    public static void toTheMainMenu() throws Exception {
        Device.start();
        Device.toMainMenu();
    }

    /** A level's result, the volume set in the options, saved by the options' Back (twice), cleared, loaded as at a start. */
    @Test
    public void optionsSaveWhatALoadBringsBack() throws Exception {
        AppTHQdahc.levelUnlocked[1] = true;
        AppTHQdahc.levelFlawless[0] = true;
        AppTHQdahc.highScores[0] = 4321;
        AppTHQdahc.selectDifficultyHigh();
        for (int i = 0; i < 2; i++) { // the second "Saving..." must save too, however the first one ended
            // Command 23 opens Options (10).
            Device.choose(23);
            Device.waitForScreen(10, 5000);
            // LEFT lowers the volume once per pass, from the default 3 to 2, then to 1.
            Device.press(Device.LEFT);
            Device.press(Device.SOFT_RIGHT);
            Device.waitForScreen(1, 10000);
        }

        // Cleared in memory only, so the values can come back from the store alone.
        AppTHQdahc.resetAllState();
        assertFalse(AppTHQdahc.levelUnlocked[1]);
        AppTHQdahc.loadRecordStore("dahcgd");
        assertEquals(1, AppTHQdahc.getSoundVolume());
        assertTrue(AppTHQdahc.levelUnlocked[1]);
        assertTrue(AppTHQdahc.levelFlawless[0]);
        assertEquals(4321, AppTHQdahc.highScores[0]);
        assertEquals(1, AppTHQdahc.difficulty);
    }

    /** Volume, progress (unlocked, perfect, per level and difficulty; bonus), high scores, settings: bytes and back. */
    @Test
    public void recordLayoutFieldByField() {
        AppTHQdahc.resetAllState();
        AppTHQdahc.setVolumeLevel(2);
        AppTHQdahc.levelUnlocked[18 + 3] = true;
        AppTHQdahc.levelFlawless[18 + 1] = true;
        AppTHQdahc.bonusUnlocked = true;
        AppTHQdahc.highScores[18 + 17] = 0x01020304;
        AppTHQdahc.unlockHard();
        AppTHQdahc.selectDifficultyHigh();
        byte[] record = new byte[300];
        // 1 volume byte, 18 × 4 level flags, 1 bonus byte, 18 × 8 score bytes and 18 × 2 setting
        // bytes make 254.
        assertEquals(1 + 18 * 4 + 1 + 18 * 8 + 18 * 2, AppTHQdahc.encodeStore("dahcgd", record, 0));
        assertEquals(2, record[0]);
        assertEquals(1, record[1 + 0 * 4]);      // level 1 normal is open from the start
        assertEquals(1, record[1 + 0 * 4 + 1]);  // unlockHard opened level 1 hard
        // At 1 + level × 4: +0 and +1 are unlocked at difficulty 0 and 1, and +3 is flawless at
        // difficulty 1.
        assertEquals(1, record[1 + 3 * 4 + 1]);
        assertEquals(1, record[1 + 1 * 4 + 3]);
        // Byte 73, after the 72 level bytes, is bonusUnlocked.
        assertEquals(1, record[73]);
        // Level 17's second score, low byte first: 04 03 02 01.
        assertEquals(4, record[74 + 17 * 8 + 4]);
        assertEquals(1, record[74 + 17 * 8 + 7]);
        // Settings start at 218 = 74 + 18 × 8, two bytes per level.
        assertEquals(0, record[218 + 17 * 2]);   // extras unlocked is written as 0
        assertEquals(1, record[218 + 17 * 2 + 1]);

        AppTHQdahc.resetAllState();
        // Set to false, so only the decode can turn it back on.
        AppTHQdahc.bonusUnlocked = false;
        AppTHQdahc.decodeStore("dahcgd", record, 0);
        assertEquals(2, AppTHQdahc.getSoundVolume());
        // Index 18 was not set above, so level 1 at difficulty 1 comes from unlockHard's byte.
        assertTrue(AppTHQdahc.levelUnlocked[18] && AppTHQdahc.levelUnlocked[18 + 3] && AppTHQdahc.levelFlawless[18 + 1]);
        assertTrue(AppTHQdahc.bonusUnlocked);
        assertEquals(0x01020304, AppTHQdahc.highScores[18 + 17]);
        assertTrue(AppTHQdahc.isHardUnlocked());
        assertEquals(1, AppTHQdahc.difficulty);
    }

    /** No record store, or a record shorter than the data: the defaults (only level 1, no scores, volume 3). */
    @Test
    public void missingOrShortRecordGivesTheDefaults() throws Exception {
        // Pass 0 loads with no store at all, and pass 1 with a three-byte record, far short of the
        // 254 the layout needs.
        RecordStore.deleteRecordStore("dahcgd");
        for (int pass = 0; pass < 2; pass++) {
            // Non-default values before each load, so the defaults must come from loadRecordStore.
            AppTHQdahc.levelUnlocked[2] = true;
            AppTHQdahc.highScores[2] = 77;
            AppTHQdahc.setVolumeLevel(1);
            AppTHQdahc.selectDifficultyHigh();
            AppTHQdahc.loadRecordStore("dahcgd");
            assertEquals(3, AppTHQdahc.getSoundVolume());
            assertTrue(AppTHQdahc.levelUnlocked[0]);
            assertFalse(AppTHQdahc.levelUnlocked[2]);
            assertEquals(0, AppTHQdahc.highScores[2]);
            assertEquals(0, AppTHQdahc.difficulty);
            RecordStore store = RecordStore.openRecordStore("dahcgd", true);
            store.addRecord(new byte[] {2, 1, 1}, 0, 3);
            store.closeRecordStore();
        }
    }
}
