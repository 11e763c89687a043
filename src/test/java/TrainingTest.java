import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// Mode 2: the training drill set by its notice options, its restart from the pause menu, and
// the tutorial that turns into a real match.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TrainingTest {

    @Test
    @Order(1)
    void drillFollowsItsOptionsNeverEndsAndRestartsOnResume() throws Exception {
        Game.toMainMenu();
        GameCanvas.settings[0] = 0;
        // Practice, league, team; on the notice: CPU level down to 0, auto keeper off, start.
        Game.keys("D D D F F F");
        Game.until(9, 5);
        assertEquals(2, GameCanvas.seasonMode);
        Game.keys("D L D R");
        assertEquals(0, GameCanvas.settings[8]);
        assertEquals(1, GameCanvas.settings[7]);
        Game.confirmUntil(58, 5);
        for (int i = 0; i < 22; i++) assertEquals(i < 11 && i > 0, Match.sprites[i].active, "actor " + i);
        // Into the empty goal; the drill starts again from the kick-off.
        Game.playUntil(59, 2000);
        assertEquals(1, Match.scores[0]);
        Game.until(58, 100);
        assertEquals(16, Match.matchState);
        // Longer than a match: training has no full time and never leaves the pitch.
        assertThrows(AssertionError.class, () -> Game.playUntil(-1, 2000));
        assertTrue(GameCanvas.currentState == 58 || GameCanvas.currentState == 59);
        Game.until(58, 100);
        Game.save("training");
        Game.press(-6);
        Game.until(57, 5);
        Game.keys("F");
        Game.until(58, 5);
        assertEquals(16, Match.matchState);
    }

    @Test
    @Order(2)
    void tutorialEndsIntoARealMatchOfTheChosenMode() throws Exception {
        // The emulator of the first test runs on: back to the main menu through quit.
        {
            Game.press(-6);
            Game.until(57, 5);
            Game.keys("D D F");
            Game.until(46, 5);
            Game.keys("D F");
            Game.until(3, 20);
        }
        // Quick match, "yes" to the tutorial prompt.
        Game.keys("F");
        Game.until(52, 5);
        Game.keys("D F");
        Game.until(58, 100);
        assertEquals(2, GameCanvas.seasonMode);
        assertTrue(GameCanvas.versusMode);
        Game.frames(30);
        Game.press(-6);
        Game.until(57, 5);
        // The tutorial pause menu {resume, end tutorial, ...}.
        Game.keys("D F");
        Game.until(58, 5);
        assertEquals(0, GameCanvas.seasonMode);
        assertEquals(16, Match.matchState);
        assertEquals(0, Match.scores[0] + Match.scores[1]);
        for (int i = 0; i < 22; i++) assertTrue(Match.sprites[i].active);
        assertFalse(Match.celebrating);
    }
}
