import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Mode 4: against the fixed opponent, the time to the first goal enters the best times.
class TimeAttackTest {

    @Test
    void timeToTheFirstGoalEntersTheSavedTimeTable() throws Exception {
        Game.toMainMenu();
        // The first win unlocks time attack and its table, as GameCanvas.checkUnlocks does.
        ScreenRenderer.setItemLocked(72, false);
        ScreenRenderer.setItemLocked(76, false);
        // Mini games, time attack, league, team, kits, notice.
        Game.keys("D D D D F D D F");
        assertEquals(4, GameCanvas.seasonMode);
        for (int attempt = 0; ; attempt++) {
            Game.confirmUntil(58, 8);
            Game.playUntil(66, 4000);
            if (Match.scores[0] > 0) break;
            // No goal: text 9 and menu 68, whose "try again" leads back through the notice.
            Game.keys("F");
            Game.until(68, 5);
            assertTrue(attempt < 3, "a goal in three tries");
            Game.keys("F");
        }
        int time = Match.timeScore;
        assertTrue(time > 0 && time <= 1200);
        Game.save("time-attack-result");
        Game.keys("F");
        // Under the fifth time: the record message, then the table.
        Game.until(67, 5);
        Game.keys("F");
        Game.until(70, 200);
        Game.frames(5);
        Game.save("time-attack-table");
        GameCanvas.loadScores(true);
        boolean found = false;
        for (int i = 2; i < 15; i += 3) found |= GameCanvas.scoreTable[i] == time;
        assertTrue(found, "time in the saved table");
    }
}
