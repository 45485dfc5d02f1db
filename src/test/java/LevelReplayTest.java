import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A level lost with the hero down is started again from the level select; the hero comes in and the script runs. */
public class LevelReplayTest {

    @Test
    public void levelOneLostThenStartedAgain() throws Exception {
        Device.start();
        Device.toMainMenu();
        Device.toLevelSelect();
        Device.press(Device.FIRE);      // level 1: no shot is fired, the squads get the hero
        // Screen 24 ends the level, and no hero check is needed for the loss.
        playUntil(24, false);
        assertEquals("the hero lost his last life", 0, AppTHQdahc.livesLeft);
        Device.waitForScreen(37, 10000);
        // At most ten presses, and it stops as soon as the report (37) is left.
        for (int i = 0; i < 10 && Device.screen() == 37; i++) {
            Device.press(Device.FIRE);  // the report's pages, then OK
        }
        Device.waitForScreen(34, 5000);
        Device.press(Device.FIRE);
        Device.waitForScreen(30, 10000);
        Device.press(Device.FIRE);      // level 1 again
        // Waits for the hero and a squad, not just screen 5, so the restart's spawns have run.
        playUntil(5, true);
        // The deaths of the lost run must not carry over into the new one.
        assertEquals("no death yet in this run: it can still be flawless", 0, AppTHQdahc.deathCount);
    }

    /** Presses FIRE on the story pages until the given screen; with hero, until the hero stands in play and a squad is in. */
    private static void playUntil(int screen, boolean hero) throws InterruptedException {
        long end = System.currentTimeMillis() + 120000;
        // activeIndex -1 means no hero. A soldierCount above 1 means the hero plus at least one
        // enemy.
        while (Device.screen() != screen || hero && !(AppTHQdahc.activeIndex != -1 && AppTHQdahc.soldierCount > 1)) {
            assertTrue("screen " + screen + (hero ? " with the hero and a squad" : "") + " not reached", System.currentTimeMillis() < end);
            Device.firePastPage();
            Thread.sleep(200);
        }
    }
}
