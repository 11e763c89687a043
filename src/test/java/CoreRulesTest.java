import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

// The screen stack, a menu step and the league table, through the game's own code.
class CoreRulesTest {

    @Test
    void stateStackPushesSevenBitEntriesAndPopsBack() {
        GameCanvas.stateStack = 0L;
        GameCanvas.currentState = 3;
        GameScreen.setNextState(36);
        assertEquals(36, GameCanvas.nextState);
        GameCanvas.currentState = 36;
        GameScreen.setNextState(-1);
        assertEquals(3, GameCanvas.nextState);
        assertEquals(0L, GameCanvas.stateStack);
        // Popping an empty stack selects state 0.
        GameScreen.setNextState(-1);
        assertEquals(0, GameCanvas.nextState);
        // Nine entries fit; a tenth push shifts all but the low bit of the oldest out.
        for (int s = 100; s < 110; s++) GameScreen.pushState(s);
        for (int s = 109; s > 100; s--) {
            GameScreen.setNextState(-1);
            assertEquals(s, GameCanvas.nextState);
        }
        GameScreen.setNextState(-1);
        assertEquals(100 & 1, GameCanvas.nextState);
    }

    @Test
    void menuCursorWrapsOverLockedItemsAndConfirmSetsStateAndMode() {
        // The mini-games menu {37, 38, 72}: item 72 stays locked until the first win.
        GameCanvas.menuItems = GameCanvas.menus[36];
        ScreenRenderer.initItemList(-1);
        GameCanvas.selectAction = -1;
        GameCanvas.keyHistory[4] = 2;
        GameCanvas.updateSelection(false);
        assertEquals(1, GameCanvas.cursor);
        GameCanvas.updateSelection(false);
        assertEquals(0, GameCanvas.cursor);
        GameCanvas.keyHistory[4] = 1;
        GameCanvas.updateSelection(false);
        assertEquals(1, GameCanvas.cursor);
        GameCanvas.keyHistory[4] = 0;
        GameCanvas.updateSelection(true);
        assertEquals(235, GameCanvas.confirmLabel);
        // Confirming "shoot-out" (item 38) goes to team choice 36 with mode 5.
        GameCanvas.currentState = 63;
        GameCanvas.stateStack = 0L;
        GameCanvas.selectAction = 0;
        GameCanvas.updateSelection(false);
        assertEquals(36, GameCanvas.nextState);
        assertEquals(5, GameCanvas.seasonMode);
        assertEquals(63L, GameCanvas.stateStack);
        // The sound menu {66, 67}: confirming row 1 stores it in settings[2] and goes to 2.
        GameCanvas.menuItems = GameCanvas.menus[0];
        ScreenRenderer.initItemList(-1);
        GameCanvas.keyHistory[4] = 2;
        GameCanvas.selectAction = -1;
        GameCanvas.updateSelection(false);
        GameCanvas.selectAction = 0;
        GameCanvas.updateSelection(false);
        assertEquals(1, GameCanvas.settings[2]);
        assertEquals(2, GameCanvas.nextState);
    }

    @Test
    void leagueRoundScoresThePlayedMatchAndRanksByPointsGoalDifferenceGoals() {
        GameCanvas.seasonMode = 6;
        GameCanvas.teamCount = 4;
        GameCanvas.groupStage = false;
        GameCanvas.eliminated = false;
        GameCanvas.roundIndex = 0;
        GameCanvas.playerRecords = null;
        GameCanvas.teamIndex = new int[] {0, 0, 0x11111, 200, 1, 0x11111, 400, 2, 0x11111, 600, 3, 0x11111};
        GameCanvas.teamSlots[0] = new int[] {0, 0, 0, 0x11111, 0};
        GameCanvas.teamSlots[1] = new int[] {200, 1, 0, 0x11111, 0};
        GameCanvas.squad = new Item[32];
        for (int i = 0; i < 32; i++) GameCanvas.squad[i] = new Item(i & 15);
        GameCanvas.rankOrder = new byte[4];
        // Teams 2 and 3 already played: both 3 points and +2, with 4 and 2 goals scored.
        GameCanvas.standings = new short[32];
        GameCanvas.standings[16] = 3;
        GameCanvas.standings[20] = 4;
        GameCanvas.standings[22] = 2;
        GameCanvas.standings[24] = 3;
        GameCanvas.standings[28] = 2;
        GameCanvas.standings[30] = 2;
        // Only the user's fixture, 0 against 1, won 2-0.
        GameCanvas.fixtures = new byte[] {0, 1};
        GameCanvas.matchCount = 1;
        Match.resetMatch(false);
        Match.scores[0] = 2;
        GameCanvas.playLeagueRound();
        short[] t = GameCanvas.standings;
        assertArrayEquals(new short[] {3, 1, 0, 0, 2, 0, 2, 2}, java.util.Arrays.copyOfRange(t, 0, 8));
        assertArrayEquals(new short[] {0, 0, 0, 1, 0, 2, -2, 0}, java.util.Arrays.copyOfRange(t, 8, 16));
        // Team 2 leads on goals scored; teams 0 and 3 tie fully and keep index order.
        assertArrayEquals(new byte[] {2, 0, 3, 1}, GameCanvas.rankOrder);
        assertEquals(1, GameCanvas.roundIndex);
    }
}
