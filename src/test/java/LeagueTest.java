import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

// A career league round: the played match lands in the table; a quick match after the
// career still ends normally.
class LeagueTest {

    @Test
    void playedLeagueMatchLandsInTheTable() throws Exception {
        Game.toMainMenu();
        GameCanvas.settings[0] = 0;
        // Career, League, options, club, first team, banner, table, fixtures, kits, play.
        Game.keys("D D F D F F F F F F F F F");
        Game.until(52, 5);
        Game.keys("F");
        Game.until(58, 100);
        assertEquals(6, GameCanvas.seasonMode);
        Game.playUntil(43, 3000);
        Game.keys("F");
        Game.playUntil(44, 3000);
        int gf = Match.scores[0], ga = Match.scores[1];
        Game.keys("F");
        Game.until(47, 5);
        // "Main menu" records the round too.
        Game.keys("D D D");
        Game.press(-5);
        // The heavy next screen shows the loading icon for a frame first.
        for (int i = 0; i < 5 && GameCanvas.currentState == 47; i++) Game.frame();
        short[] t = GameCanvas.standings;
        assertEquals(gf > ga ? 3 : gf == ga ? 1 : 0, t[0]);
        assertEquals(gf, t[4]);
        assertEquals(ga, t[5]);
        assertEquals(gf - ga, t[6]);
        assertEquals(1, GameCanvas.roundIndex);
        // Back in the main menu the competition is released; a quick match after it must
        // still leave its after-match menu.
        for (int i = 0; i < 20 && GameCanvas.currentState != 3; i++) Game.keys("F");
        Game.until(3, 5);
        Game.keys("F");
        Game.until(58, 100);
        Game.playUntil(43, 3000);
        Game.keys("F");
        Game.playUntil(44, 3000);
        Game.keys("F");
        Game.until(47, 5);
        Game.keys("D D D F");
        Game.until(3, 5);
    }
}
