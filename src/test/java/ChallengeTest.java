import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Mode 3: stages for one chosen player, points, a save from the pause menu, the continue from
// the challenge menu, a change of player, and the final total against the saved points table.
class ChallengeTest {

    @Test
    void challengeStagesSaveContinueAndRecord() throws Exception {
        Game.toMainMenu();
        GameCanvas.loadScores(false);
        int fifth = GameCanvas.scoreTable[14];
        GameCanvas.releaseScores();
        // Mini games, challenge, league, team; a bench player (slot 14) goes on as slot 10.
        Game.keys("D D D D F F F F U U F");
        assertEquals(3, GameCanvas.seasonMode);
        assertEquals(10, Match.controlledSlot);
        Game.confirmUntil(58, 5);
        assertEquals(0, Match.stage);
        Game.playUntil(65, 1000);
        Game.save("challenge-stage");
        assertEquals(Match.stagePoints, Match.totalPoints);
        Game.keys("F");
        Game.until(58, 5);
        Game.frames(2);
        assertEquals(1, Match.stage);
        // Pause, save and quit.
        int level = Match.level, points = Match.totalPoints, slot = Match.activePlayer.slotId;
        Game.press(-6);
        Game.until(57, 5);
        Game.keys("D D F");
        Game.frames(30);
        assertEquals(1, GameCanvas.challengeSaved);
        Game.keys("D D D D D F");
        Game.until(46, 5);
        Game.keys("D F");
        Game.until(3, 20);
        // The challenge menu now leads to the continue screen.
        Game.keys("D D D D F F");
        Game.until(24, 5);
        // The cursor starts on "continue".
        Game.keys("F");
        Game.confirmUntil(58, 6);
        assertEquals(1, Match.stage);
        assertEquals(level, Match.level);
        assertEquals(points, Match.totalPoints);
        assertEquals(slot, Match.activePlayer.slotId);
        // A new controlled player from the pause menu: the stage starts again around him.
        Game.press(-6);
        Game.until(57, 5);
        Game.keys("D D D F");
        Game.until(64, 5);
        Game.keys("U F");
        Game.until(57, 5);
        Game.keys("F");
        Game.until(58, 5);
        Game.frames(2);
        assertEquals(9, Match.controlledSlot);
        assertEquals(1, Match.halfCount);
        assertEquals(1, Match.stage);
        // The remaining stages, then the points table.
        while (GameCanvas.currentState != 69) {
            Game.playUntil(65, 1000);
            Game.keys("F");
            if (GameCanvas.currentState == 67) Game.keys("F");
            Game.until(GameCanvas.currentState == 53 ? 69 : GameCanvas.currentState, 100);
            if (GameCanvas.currentState == 53) Game.until(69, 100);
        }
        Game.frames(5);
        Game.save("challenge-table");
        GameCanvas.loadScores(false);
        boolean found = false;
        for (int i = 2; i < 15; i += 3) found |= GameCanvas.scoreTable[i] == Match.totalPoints;
        assertEquals(Match.totalPoints > fifth, found);
        assertTrue(Match.stage == Match.stageCount - 1);
    }
}
