import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

// A career league round: the played match lands in the table.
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
        Game.keys("F");
        Game.frames(10);
        short[] t = GameCanvas.statTable;
        assertEquals(gf > ga ? 3 : gf == ga ? 1 : 0, t[0]);
        assertEquals(gf, t[4]);
        assertEquals(ga, t[5]);
        assertEquals(gf - ga, t[6]);
        assertEquals(1, GameCanvas.roundIndex);
        Game.save("league-after-round");
    }
}
