/*
 * Checks level rules by calling AppTHQdahc's static methods directly, after a single device start
 * has loaded the game's tables. Each test sets the static fields a rule reads, calls the rule, and
 * asserts on its result or on the fields it changes. All tests share that static state with each
 * other and with the running game. For that reason a test that raises difficulty sets it back to 0
 * at its end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a level rests on: the summary's bonuses, the unlock and perfect-run flags, the script's waits and branches, damage, squad slots. */
public class LevelRulesTest {

    @BeforeClass
    public static void loadTables() throws Exception {
        Device.start();
        // Waiting for screen 18 ensures the tables are in memory before any test reads them.
        Device.waitForScreen(18, 20000);  // /db is loaded; the game waits for the language choice
    }

    @Test
    public void summaryBonuses() {
        AppTHQdahc.escapedCount = 0;
        assertEquals(500, AppTHQdahc.getEscapeBonus());
        AppTHQdahc.escapedCount = 2;
        assertEquals(-200, AppTHQdahc.getEscapeBonus());
        AppTHQdahc.shotCount = 10;
        AppTHQdahc.hitCount = 10;
        assertEquals(3000, AppTHQdahc.getAccuracyBonus());
        AppTHQdahc.hitCount = 6;
        assertEquals(500, AppTHQdahc.getAccuracyBonus());
        AppTHQdahc.maxCombo = 4;
        assertEquals(400, AppTHQdahc.getComboBonus());
        AppTHQdahc.enemyCount = -2;
        assertEquals(600, AppTHQdahc.getExtraCargoBonus());
        AppTHQdahc.livesLeft = 2;
        AppTHQdahc.difficulty = 1;
        assertEquals(20000, AppTHQdahc.getSurvivalBonus());
        // Later tests and the running game read this shared field, so it goes back to normal here.
        AppTHQdahc.difficulty = 0;
    }

    @Test
    public void aWonRoundUnlocksTheNextLevelAndAFlawlessOneIsMarked() {
        AppTHQdahc.resetLevelProgress();
        AppTHQdahc.clearHighScores();
        AppTHQdahc.difficulty = 1;
        AppTHQdahc.count = 3;
        AppTHQdahc.gamePhase = 0;
        AppTHQdahc.livesLeft = 1;
        AppTHQdahc.levelLost = false;
        AppTHQdahc.levelFinished = true;
        // The first call is a loss with everything else equal, so only escapedCount separates it
        // from the won second call.
        AppTHQdahc.escapedCount = AppTHQdahc.getLevelLimit() + 1;  // one escape too many: lost
        AppTHQdahc.midlet.recordLevelResult();
        // Progress flags are indexed difficulty * 18 + level. With difficulty 1 and count 3, the
        // next level's slot is 18 + 4.
        assertFalse(AppTHQdahc.levelUnlocked[18 + 4]);
        AppTHQdahc.escapedCount = 0;
        AppTHQdahc.deathCount = 0;
        AppTHQdahc.midlet.recordLevelResult();
        assertTrue(AppTHQdahc.levelUnlocked[18 + 4]);
        assertTrue(AppTHQdahc.levelFlawless[18 + 3]);
        // Only difficulty 1's entry opens; level 4 on normal stays closed.
        assertFalse(AppTHQdahc.levelUnlocked[4]);
        assertTrue(AppTHQdahc.highScores[18 + 3] > 0);
        AppTHQdahc.difficulty = 0;
    }

    @Test
    public void scriptWaitsAndBranches() {
        AppTHQdahc.heroRespawning = false;
        AppTHQdahc.levelClock.reset();
        // 0: wait 5 s | 3: jump +5 always | 6: wait 9 s (skipped) | 8: wait until no enemy is left | 11: end
        byte[] script = {7, 0, 5, 13, 5, 100, 21, 9, 9, 0, 0, 5};
        // The buffer holds the script's length as an int in its first four bytes, followed by the
        // script bytes; loadScript(0) reads that layout.
        AppTHQdahc.storeInt(AppTHQdahc.buffer, 0, script.length);
        System.arraycopy(script, 0, AppTHQdahc.buffer, 4, script.length);
        ScriptInterpreter.loadScript(0);
        // Loading has already entered the five-second wait at 0, so the thread stands at 3 in
        // state 0.
        assertEquals(3, ScriptInterpreter.threadPos[0]);
        assertEquals(0, ScriptInterpreter.threadState[0]);
        // At 4999 ms the wait still holds and the position does not move. At 5000 it passes.
        AppTHQdahc.levelClock.elapsed = 4999;
        ScriptInterpreter.update();
        assertEquals(3, ScriptInterpreter.threadPos[0]);
        AppTHQdahc.levelClock.elapsed = 5000;
        // soldierCount counts the hero, so 2 keeps the enemy wait at 8 pending: position 11, state
        // 1. Dropping to 1 lets it finish.
        AppTHQdahc.soldierCount = 2;  // the hero and one enemy
        ScriptInterpreter.update();
        assertEquals(11, ScriptInterpreter.threadPos[0]);
        assertEquals(1, ScriptInterpreter.threadState[0]);
        AppTHQdahc.soldierCount = 1;
        ScriptInterpreter.update();
        assertEquals(800, ScriptInterpreter.threadPos[0]);
    }

    @Test
    public void anEnemyFallsWhenItsHitPointsAreSpent() {
        AppTHQdahc.initEntities();
        Effect.resetPool();
        AppTHQdahc.mapWidth = 9;
        AppTHQdahc.mapRows = 9;
        AppTHQdahc.initProjection();
        AppTHQdahc.maxCombo = 0;
        int enemy = AppTHQdahc.spawnUnit(3, AppTHQdahc.toMapUnits(40), AppTHQdahc.toMapUnits(40), (byte) 1);
        // One point of damage leaves the type unchanged. The second point removes the unit, marked
        // by -1, and counts as a kill in maxCombo.
        AppTHQdahc.damageEnemy(enemy, 1, false);   // type 3 has 2 hit points (table 9)
        assertEquals(3, AppTHQdahc.unitTypes[enemy]);
        AppTHQdahc.damageEnemy(enemy, 1, false);
        assertEquals(-1, AppTHQdahc.unitTypes[enemy]);
        assertEquals(1, AppTHQdahc.maxCombo);
    }

    @Test
    public void aSquadWithNoFreeSlotIsNotSpawned() {
        AppTHQdahc.initEntities();
        for (int id = 1; id < 30; id++) {
            // With every squad id from 1 to 29 given a size, no slot is free, so the spawn must
            // return -1 and add no unit.
            AppTHQdahc.squadSize[id] = 1;
        }
        int units = AppTHQdahc.soldierCount;
        assertEquals(-1, ScriptInterpreter.spawnSprite(3, 2, (byte) 16, (byte) -1, (byte) 16, (byte) 4, true));
        assertEquals(units, AppTHQdahc.soldierCount);
    }
}
