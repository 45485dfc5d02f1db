import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A level loaded from /levels is played through the game's own update to its end, and the result counts. */
public class LevelTest {

    @Test
    public void levelOneWonShowsTheReportAndUnlocksLevelTwo() throws Exception {
        Device.start();
        Device.toMainMenu();
        Device.toLevelSelect();
        // Level 2 is closed before the win.
        assertFalse(AppTHQdahc.levelUnlocked[1]);
        Device.press(Device.FIRE);      // level 1
        long end = System.currentTimeMillis() + 90000;
        while (Device.screen() != 24) {
            assertTrue("level not over in time", System.currentTimeMillis() < end);
            // The screen is read before firePastPage, so hits are dealt only on a pass that began
            // in play.
            int s = Device.screen();
            Device.firePastPage();
            // the hero's shots: every enemy on the map is hit until it falls
            for (int e = 61; e < 90 && s == 5; e++) {
                if (AppTHQdahc.unitTypes[e] > 0 && AppTHQdahc.entityDelay[e] == Integer.MAX_VALUE) {
                    AppTHQdahc.damageEnemy(e, 1, true);
                }
            }
            Thread.sleep(100);
        }
        assertTrue(AppTHQdahc.isMissionWon());
        Device.waitForScreen(37, 10000);
        String report = AppTHQdahc.buildSummary();
        assertTrue(report, report.contains("Mission report") && report.contains("Total"));
        assertTrue(AppTHQdahc.levelUnlocked[1]);
        assertTrue(AppTHQdahc.getHighScore(0) > 0);
        // At most ten presses, and it stops once the report (37) is left.
        for (int i = 0; i < 10 && Device.screen() == 37; i++) {
            Device.press(Device.FIRE);  // the report's pages, then OK
        }
        Device.waitForScreen(34, 5000);
        Device.press(Device.FIRE);
        Device.waitForScreen(30, 10000);
        // Two entries: level 1 and the newly unlocked level 2.
        assertEquals(2, AppTHQdahc.getListSize());   // level 2 is offered
    }
}
