import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Mode 5: the team and kit choice, the notice, then a penalty shoot-out only.
class ShootOutTest {

    @Test
    void shootOutModePlaysOnlyPenaltiesToTheResult() throws Exception {
        Game.toMainMenu();
        // Mini games, shoot-out, then league, team, kits and notice.
        Game.keys("D D D D F D F");
        assertEquals(5, GameCanvas.seasonMode);
        Game.confirmUntil(58, 8);
        Game.frames(5);
        Game.save("shootout");
        for (int i = 0; i < 200 && GameCanvas.currentState != 44; i++) Game.keys("F");
        Game.until(44, 5);
        int a = Match.scores[2] + Match.scores[4], b = Match.scores[3] + Match.scores[5];
        assertNotEquals(a, b);
        assertTrue(Match.period == 4 || Match.period == 5);
        assertEquals(0, Match.scores[0] + Match.scores[1]);
        assertEquals(b > a ? 1 : 0, Match.resultFlags & 1);
        Game.keys("F");
        Game.until(47, 5);
        assertEquals(GameCanvas.menus[26], GameCanvas.menuItems);
    }
}
