import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// A quick match from the main menu, played with keys through both halves, with a
// substitution.
class MatchTest {

    @Test
    void quickMatchKicksOffScoresBreaksAndEnds() throws Exception {
        Game.toMainMenu();
        GameCanvas.settings[0] = 0;
        // Quick match, then "no" to the tutorial prompt.
        Game.keys("F");
        Game.until(52, 5);
        Game.keys("F");
        Game.until(58, 100);
        assertEquals(16, Match.matchState);
        // A team's own formation, row in bits 8-11 and variant in bits 6-7 beside bit 0x1000, is
        // the one that the same row and variant pick from the formation list.
        for (int r = 0; r < 10; r++)
            for (int v = 0; v < GameCanvas.formationVariants[r]; v++)
                assertEquals(GameCanvas.formationOf(r << 2 | v), GameCanvas.formationOf(0x1000 | r << 8 | v << 6));
        Game.frames(20);
        Game.save("match-kickoff");
        Game.keys("F");
        assertEquals(0, Match.matchState);
        // The controlled player runs up the pitch with the up key.
        Actor a = Match.sprites[Match.controlledSlot];
        int x = a.x;
        Game.canvas.keyPressed(-1);
        Game.frames(6);
        Game.canvas.keyReleased(-1);
        assertTrue(Match.sprites[Match.controlledSlot].x > x || Match.sprites[Match.controlledSlot] != a, "moved up");
        // A substitution queued on the line-up screen is made when play resumes.
        Item off = GameCanvas.squad[10], on = GameCanvas.squad[15];
        Game.press(-6);
        Game.until(57, 5);
        Game.keys("D D F F");
        Game.until(40, 5);
        Game.keys("D D D D D D D D D D F D D D D D F");
        assertEquals(1, GameCanvas.pairCount);
        assertEquals(off, GameCanvas.squad[10]);
        Game.press(-7);
        Game.press(-7);
        Game.until(57, 5);
        Game.keys("F");
        Game.until(58, 5);
        assertEquals(on, GameCanvas.squad[10]);
        assertEquals(on, Match.sprites[10].item);
        assertEquals(2, off.swapState);
        assertEquals(null, on.swapPartner);
        // A formation other than the one on the pitch, and two pitch players swapped, in the
        // pause: both reach the pitch on Resume.
        Game.press(-6);
        Game.until(57, 5);
        Game.keys("D D F D F");
        Game.until(41, 5);
        int[] spots;
        do {
            Game.keys("D");
            spots = GameCanvas.homeFormation;
        } while (onPitch(spots));
        Game.press(-7);
        Game.until(42, 5);
        Game.keys("F");
        Game.until(40, 5);
        Item eighth = GameCanvas.squad[8], ninth = GameCanvas.squad[9];
        Game.keys("D D D D D D D D F D F");
        Game.press(-7);
        Game.press(-7);
        Game.until(57, 5);
        Game.keys("F");
        Game.until(58, 5);
        assertTrue(onPitch(spots), "formation taken");
        assertEquals(ninth, Match.sprites[8].item);
        assertEquals(eighth, Match.sprites[9].item);
        Game.playUntil(43, 3000);
        Game.frames(5);
        Game.save("match-halftime");
        assertEquals(1, Match.period);
        Game.keys("F");
        Game.until(58, 5);
        // A draw goes to a shoot-out, which takes up to 130 frames a kick.
        Game.playUntil(44, 6000);
        Game.save("match-statistics");
        int goals = Match.scores[0] + Match.scores[1];
        assertTrue(goals > 0, "a goal was scored");
        for (int k = 0; k < goals; k++) {
            assertNotNull(Match.goalScorers[k].name);
            assertTrue(Match.goalEvents[k * 2] >= 1 && Match.goalEvents[k * 2] <= 91);
        }
        boolean lost = Match.scores[1] + Match.scores[3] + Match.scores[5] > Match.scores[0] + Match.scores[2] + Match.scores[4];
        assertEquals(lost ? 1 : 0, Match.resultFlags & 1);
        Game.keys("F");
        Game.until(47, 5);
        // The goal list of the after-match menu {new match, statistics, goals, main menu}.
        Game.keys("D D F");
        Game.until(45, 5);
        Game.save("match-goals");
    }

    // Side 0's formation spots are those of the spots.
    static boolean onPitch(int[] spots) {
        for (int r = 0; r < 11; r++) if (Match.spotX[r] != spots[r * 3]) return false;
        return true;
    }
}
