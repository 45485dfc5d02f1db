/*
 * Plays into level 1 until an enemy is seen moving, then pauses through the host with hideNotify
 * and pauseApp. While paused it checks the grey overlay line, the labels, the enemy's position,
 * the tick count and both clocks. After the left soft key it checks that the game resumes and that
 * the clocks have not counted the paused time. A second test drives Stopwatch directly: a repeated
 * pause is ignored, and accumulate folds the running time into elapsed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/** The host hides or pauses the MIDlet; the game stops with the "Paused" overlay, the left soft key resumes. */
public class PauseTest {

    @Test
    public void hostPauseStopsTheClocksAndTheLeftSoftKeyResumes() throws Exception {
        Device.start();
        Device.toMainMenu();
        // the About page and back (its painter once locked the pause), then Play
        for (int i = 0; i < 5; i++) {
            Device.press(Device.DOWN);
        }
        Device.press(Device.FIRE);
        Device.waitForScreen(4, 4000);   // after the About banner (16)
        Device.press(Device.SOFT_RIGHT);
        Device.waitForScreen(1, 2000);
        // Five presses up undo the five down to About and return to Play.
        for (int i = 0; i < 5; i++) {
            Device.press(Device.UP);
        }
        Device.press(Device.FIRE);
        Device.waitForScreen(29, 5000);
        Device.press(Device.FIRE);      // Normal
        Device.waitForScreen(30, 5000);
        Device.press(Device.FIRE);      // level 1, its story pages, until an enemy moves in play
        int enemy = -1;
        // Enemy slots run 61 to 89, so index e - 61 fits 29 entries. A zero last position means
        // the slot has not been seen yet, so its first sighting does not count as a move.
        int[] lastX = new int[29], lastY = new int[29];
        for (long end = System.currentTimeMillis() + 30000; enemy < 0; Thread.sleep(300)) {
            assertTrue("no enemy moves in level 1", System.currentTimeMillis() < end);
            if (Device.screen() != 5) {
                Device.press(Device.FIRE);
            }
            for (int e = 61; e < 90 && Device.screen() == 5; e++) {
                if (AppTHQdahc.unitTypes[e] > 0 && (AppTHQdahc.entityLeft[e] != lastX[e - 61] || AppTHQdahc.entityTop[e] != lastY[e - 61]) && lastX[e - 61] != 0) {
                    enemy = e;
                }
                lastX[e - 61] = AppTHQdahc.entityLeft[e];
                lastY[e - 61] = AppTHQdahc.entityTop[e];
            }
        }

        AppTHQdahc.currentScreen.hideNotify();
        assertTrue(AppTHQdahc.isPaused());
        Image shot = Image.createImage(128, 160);
        AppTHQdahc.paint(shot.getGraphics(), 128, 160);
        assertTrue("the overlay's grey line", hasOverlayLine(shot));
        assertEquals("Paused", AppTHQdahc.getPausedLabel());
        assertEquals("Resume", AppTHQdahc.getResumeLabel());
        int ticks = AppTHQdahc.tickCount, menuTime = AppTHQdahc.getTime(), gameTime = gameClock();
        int x = AppTHQdahc.entityLeft[enemy], y = AppTHQdahc.entityTop[enemy];

        // Half a second passes while paused, so any running clock or tick would show up in the
        // checks below.
        Thread.sleep(500);
        AppTHQdahc.midlet.pauseApp();
        // A second pause and an arrow key must both leave the game paused.
        Device.press(Device.DOWN);
        assertTrue(AppTHQdahc.isPaused());
        assertEquals(x, AppTHQdahc.entityLeft[enemy]);
        assertEquals(y, AppTHQdahc.entityTop[enemy]);
        assertEquals(ticks, AppTHQdahc.tickCount);
        assertEquals(menuTime, AppTHQdahc.getTime());
        assertEquals(gameTime, gameClock());

        long resumedAt = System.currentTimeMillis();
        Device.press(Device.SOFT_LEFT);
        assertFalse(AppTHQdahc.isPaused());
        assertEquals(5, Device.screen());
        int gone = gameClock() - gameTime;
        // Only the time since resuming may count, with 100 ms of slack. Counting the paused half
        // second would break the upper bound.
        assertTrue("the clocks go on from where they stopped: " + gone, gone > 0 && gone <= System.currentTimeMillis() - resumedAt + 100);
        assertTrue(AppTHQdahc.tickCount > ticks);
    }

    @Test
    public void aClockPausedTwiceGoesOnFromTheFirstPause() {
        Stopwatch host = new Stopwatch(null);
        Stopwatch clock = new Stopwatch(host);
        host.elapsed = 1000;
        // Trace: running from 1000 to 1500 gives 500. The pause at 2000 is ignored and the idle
        // time up to 3000 adds nothing. Restarting at 3000 and reading at 3200 gives 700.
        clock.start();
        host.elapsed = 1500;
        clock.pause();
        host.elapsed = 2000;
        clock.pause();
        host.elapsed = 3000;
        clock.accumulate();
        assertEquals(500, clock.elapsed);
        clock.start();
        host.elapsed = 3200;
        clock.accumulate();
        assertEquals(700, clock.elapsed);
    }

    private static int gameClock() {
        synchronized (AppTHQdahc.lock) {
            // accumulate folds the time run so far into elapsed before it is read. The lock keeps
            // the game thread from updating the clock meanwhile.
            AppTHQdahc.levelClock.accumulate();
            return AppTHQdahc.levelClock.elapsed;
        }
    }

    private static boolean hasOverlayLine(Image shot) {
        int[] row = new int[1];
        for (int y = 100; y < 160; y++) {
            // Samples column 100 from row 100 down. The alpha byte is masked off before comparing
            // with the overlay's grey.
            shot.getRGB(row, 0, 1, 100, y, 1, 1);
            if ((row[0] & 0xFFFFFF) == 0xCCCCCC) {
                return true;
            }
        }
        return false;
    }
}
