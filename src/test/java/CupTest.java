import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// A drawn cup knock-out tie goes to penalties, and the shoot-out decides who goes through.
class CupTest {

    @Test
    void drawnKnockOutTieIsDecidedOnPenalties() throws Exception {
        Game.toMainMenu();
        GameCanvas.settings[0] = 0;
        // Career, Cup, options, cup choice, the 16-team knock-out cup, team grid, first team,
        // banner, bracket, fixtures, kits, play.
        Game.keys("D D F F F D F D F F F F F F F F");
        Game.until(52, 5);
        Game.keys("F");
        Game.until(58, 100);
        assertEquals(7, GameCanvas.seasonMode);
        assertFalse(GameCanvas.groupStage);
        Game.playUntil(43, 3000);
        Game.keys("F");
        Game.until(58, 5);
        // The second half runs 1620 frames of play; the score is levelled just before the
        // whistle, so that the tie is drawn.
        int played = 0;
        while (played < 1619) {
            if (GameCanvas.currentState == 58 && Match.matchState == 0 && !Match.celebrating) played++;
            Game.frame();
        }
        int level = Math.min(Match.scores[0], Match.scores[1]);
        Match.scores[0] = level;
        Match.scores[1] = level;
        Game.frames(3);
        assertEquals(4, Match.period);
        Game.save("cup-penalties");
        // Every kick is played with fire: the user's shots and the user's keeper.
        for (int i = 0; i < 200 && GameCanvas.currentState != 44; i++) Game.keys("F");
        Game.until(44, 5);
        int a = Match.scores[2] + Match.scores[4], b = Match.scores[3] + Match.scores[5];
        assertNotEquals(a, b);
        assertTrue(Match.period == 4 || Match.period == 5);
        assertEquals(b > a ? 1 : 0, Match.resultFlags & 1);
        assertEquals(level, Match.scores[0]);
        Game.keys("F");
        Game.until(47, 5);
        Game.save("cup-after-match");
        Game.keys("F");
        assertEquals(b > a, GameCanvas.eliminated);
    }
}
