/*
 * Runs every screen of the game as a numbered state, driven once per frame by updateState. A
 * screen moves on by setting GameCanvas.nextState, usually through setNextState. That call pushes
 * the current state onto GameCanvas.stateStack, a long of 7-bit entries, so setNextState(-1)
 * returns to the screen that led there. When nextState differs, updateState runs the old state's
 * exit step, then the new state's enter step (loading data, picking the menu, setting soft-key
 * labels), then the new state's handler. Handlers act on confirm (selectAction 0) or back (1) and
 * repaint when GameCanvas.redrawFlags asks; exit steps drop images and buffers that enter steps
 * loaded.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Screen state machine: leaves the old state, enters the new one and
 * runs the current state once per frame.
 */
public final class GameScreen {

    /**
     * Licence string read once on splash frame 162 and passed to GameCanvas.scrollLicense on that
     * frame and every later licence frame until scrolling reports done.
     */
    private static String licenseText;
    /**
     * Offset handed to scrollLicense. It starts at 0 and is lowered by fadeStep after each licence
     * frame, so the tenth licence frame draws at -36 and leaves -40. It is static and this class
     * never resets it.
     */
    private static int    fadeOffset = 0;
    /**
     * Amount subtracted from fadeOffset per licence frame; being positive, it makes the offset
     * fall by 4 each frame.
     */
    private static int    fadeStep   = 4;

    /**
     * Splash sequence driven by GameCanvas.screenTimer, which state 1 enters at 63. Frames 64 to
     * 81 show the first splash image. Frames 82 to 121 show the second through drawPlainScreen, and
     * 122 to 161 the third through drawFourPanels. From 162 the licence text scrolls until done,
     * then the timer jumps to 242, where the main resources load.
     */
    private static void drawSplash()
    {
        // Clear screen to white
        GameCanvas.graphics.setColor(0xFFFFFF);
        // Each splash frame starts from a white full screen, so every phase below draws only its
        // own image and the early returns leave nothing older behind.
        GameCanvas.graphics.fillRect(0, 0, 176, 220);

        // screenTimer is incremented before it is tested. The enter step for state 1 sets it to
        // 63, so the first call already sees 64 and every phase is chosen by the incremented
        // value. Every branch below returns early, so the load block and the transition test are
        // reached only after the licence finishes.
        if (++GameCanvas.screenTimer >= 64) {
            // Frames 64 to 71 and 72 to 81 draw the same first image at (42, 99), so together they
            // hold it on screen for 18 frames.
            if (GameCanvas.screenTimer < 72) {
                GameCanvas.graphics.drawImage(GameCanvas.splashImage, 42, 99, Graphics.TOP | Graphics.LEFT);
                return;
            }
            if (GameCanvas.screenTimer < 82) {
                // Hold
                GameCanvas.graphics.drawImage(GameCanvas.splashImage, 42, 99, Graphics.TOP | Graphics.LEFT);
                return;
            }
            if (GameCanvas.screenTimer < 122) {
                // The second image is decoded only on frame 82, the first frame of its window, and
                // reused for the 39 frames after it. Its read buffers are released right after
                // decoding, before any drawing.
                if (GameCanvas.screenTimer == 82) {
                    GameCanvas.openResource("/2");
                    // Assigning splashImage drops this field's reference to the previous splash
                    // image before the next one is shown.
                    GameCanvas.splashImage = GameCanvas.loadImage(633, 1825);
                    GameCanvas.releaseBuffers();
                }
                GameCanvas.drawPlainScreen(GameCanvas.graphics, GameCanvas.splashImage);
                return;
            }
            if (GameCanvas.screenTimer < 162) {
                // Same pattern for the third image: decoded from pack /2 on frame 122 only, then
                // drawn through drawFourPanels until frame 161.
                if (GameCanvas.screenTimer == 122) {
                    GameCanvas.openResource("/2");
                    GameCanvas.splashImage = GameCanvas.loadImage(2458, 3107);
                    GameCanvas.releaseBuffers();
                }
                GameCanvas.drawFourPanels(GameCanvas.graphics, GameCanvas.splashImage);
                return;
            }
            // Load the license text once, then scroll it until done
            if (GameCanvas.screenTimer == 162) {
                // The licence is read as one string with DataInputStream.readUTF, which expects a
                // two-byte length prefix before the text. Any exception from opening or reading is
                // printed and the screen carries on with whatever licenseText holds.
                DataInputStream dis = null;
                try {
                    dis = new DataInputStream(
                        App.instance.getClass().getResourceAsStream("/lincese_D508")
                    );
                    licenseText = new String();
                    licenseText = dis.readUTF();
                } catch (Exception e) {
                    System.out.println("error in gsLoadEnter: " + e.toString());
                }
                // The close sits in its own try so that it is attempted even when the read failed;
                // any exception it throws is ignored.
                try {
                    dis.close();
                } catch (Exception e) {}
            }
            // scrollLicense draws the text at the current offset and returns true once scrolling
            // is finished. The offset is lowered after the draw, so the first licence frame uses
            // 0, the second -4, the third -8.
            boolean done = GameCanvas.scrollLicense(licenseText, 0, fadeOffset);
            fadeOffset -= fadeStep;
            if (!done) {
                return;
            }
            // Jumping to 242 falls straight into the load block below within the same call; timer
            // values 163 to 241 are never used.
            GameCanvas.screenTimer = 242;
        }

        // Main resource load phase
        if (GameCanvas.screenTimer == 242) {
            // Font data in pack /0 lies back to back: each call starts where the previous one
            // ends. The index starts at 2090 for 55, the glyph table at 2090 + 55 = 2145 for 224,
            // the offsets at 2145 + 224 = 2369 for 872, the glyph data at 2369 + 872 = 3241 for
            // 208. The small font read in loadDisclaimer ends exactly at 2090, where this one
            // begins.
            GameCanvas.openResource("/0");
            GameCanvas.buildIndex(GameCanvas.largeCharMap, 2090, 55);

            GameCanvas.fontLarge = new GlyphRenderer(1, GameCanvas.readBytes(2145, 224), null);
            GameCanvas.fontLarge.setOffsets(0, Match.readOffsets(2369, 872));
            GameCanvas.fontLarge.glyphData[0] = GameCanvas.readBytes(3241, 208);
            // build(0) runs only after both setOffsets and glyphData[0] have been given slot 0's
            // data; App.init follows once the large font exists.
            GameCanvas.fontLarge.build(0);
            App.init();

            // The title screen image comes from pack /0 right after the large font data;
            // releaseBuffers then frees that pack's read buffers before pack /j is opened.
            GameCanvas.titleScreenImage = GameCanvas.loadImage(19351, 2307);
            GameCanvas.releaseBuffers();

            // Title rows are placed from half the large font's first glyph height: a 16-pixel
            // glyph gives titleY 14 + 8 = 22 and compactTitleY 3 + 8 = 11. Normal screens pass
            // titleY to drawTitleText; the squad, bracket and formation screens use compactTitleY.
            GameCanvas.titleY = 14 + (GameCanvas.fontLarge.glyphHeight(0, 0) >> 1);
            GameCanvas.compactTitleY = 3 + (GameCanvas.fontLarge.glyphHeight(0, 0) >> 1);

            // Pack /j holds the UI pieces back to back, each image starting where the previous one
            // ends: 0 + 123 = 123, 123 + 145 = 268, 268 + 205 = 473, and so on up to the card
            // icons at 3454. Changing one size shifts every later start, so the list must be
            // edited as a whole.
            GameCanvas.openResource("/j");
            GameCanvas.cornerImage = GameCanvas.loadImage(0, 123);
            GameCanvas.frameImage = GameCanvas.loadImage(123, 145);
            GameCanvas.radarImage = GameCanvas.loadImage(268, 205);
            GameCanvas.iconGridSheet = GameCanvas.loadImage(473, 154);
            GameCanvas.buttonImage = GameCanvas.loadImage(627, 196);
            GameCanvas.topImage = GameCanvas.loadImage(823, 140);
            GameCanvas.bottomImage = GameCanvas.loadImage(963, 170);
            GameCanvas.leftImage = GameCanvas.loadImage(1133, 140);
            GameCanvas.rightImage = GameCanvas.loadImage(1273, 169);
            GameCanvas.checkImage = GameCanvas.loadImage(1442, 145);
            GameCanvas.loadingIcon = GameCanvas.loadImage(1587, 153);
            GameCanvas.headerBar = GameCanvas.loadImage(1740, 168);
            GameCanvas.capLeftRed = GameCanvas.loadImage(1908, 166);
            GameCanvas.capLeftDark = GameCanvas.loadImage(2074, 164);
            GameCanvas.capLeftLight = GameCanvas.loadImage(2238, 163);
            GameCanvas.rowStripe = GameCanvas.loadImage(2401, 119);
            GameCanvas.sideHeaderBar = GameCanvas.loadImage(2520, 169);
            GameCanvas.tabImage = GameCanvas.loadImage(2689, 121);
            GameCanvas.selectionBar = GameCanvas.loadImage(2810, 164);
            GameCanvas.capRightRed = GameCanvas.loadImage(2974, 169);
            GameCanvas.capRightDark = GameCanvas.loadImage(3143, 156);
            GameCanvas.capRightLight = GameCanvas.loadImage(3299, 155);
            // prepareUi runs after all the frame, cap and bar pieces above are set and before the
            // card icons and the buffer release.
            GameCanvas.prepareUi();

            Match.cardIcons = GameCanvas.loadImage(3454, 178);

            // The /j buffers are released after its last image, the card icons, has been decoded.
            GameCanvas.releaseBuffers();
            // GameCanvas.stringTable is first filled here; the loading and menu states that follow index into
            // it.
            GameCanvas.stringTable = GameCanvas.loadStrings('1', 340);
        }

        // Transition condition
        if (GameCanvas.nextFrameMs >= GameCanvas.stateStartTime && GameCanvas.screenTimer >= 72) {
            // Every earlier branch returns, so this is reached only on the frame the load block
            // ran with screenTimer 242, which always passes the >= 72 test. The time test passes
            // once nextFrameMs has reached stateStartTime, 1500 ms past the value it had when
            // state 1 was entered. setNextState(0) pushes 1, and state 0's enter step then clears
            // the stack.
            setNextState(0);
        }
    }

    /**
     * Runs one match-loading step per frame, chosen by GameCanvas.loadStep, then draws the
     * progress bar. The enter step for state 4 sets loadStep to -1, so the first frame hits the
     * default case and draws an empty bar; the real work starts with step 0 on the next frame.
     */
    private static void runLoadingStep()
    {
        ScreenRenderer.drawGradientBackground(0, 0x667788);

        // Step 22 has no case, so that frame only advances the bar. Step 24 pops the stack, which
        // the enter step for state 4 cleared and then loaded with 58, so loading always ends in
        // state 58.
        switch (GameCanvas.loadStep) {
            case 0:  GameCanvas.loadSettings(); break;
            // releaseMenu runs before initRound in the same frame, so both halves of this step
            // finish before the bar moves.
            case 1:  GameCanvas.releaseMenu(); GameCanvas.initRound(); break;
            case 2:  Match.loadPitch(); break;
            case 3:  Match.loadPlayers(); break;
            // resetMatch(false) comes before loadSprites within the step; swapping them changes
            // the order in which the two run on this frame.
            case 4:  Match.resetMatch(false); Match.loadSprites(); break;
            case 5:  Match.loadBall(); break;
            case 6:  Match.loadGoals(); break;
            case 7:  Match.loadCrowd(); break;
            case 8:  Match.loadReferee(); break;
            case 9:  Match.loadEffects(); break;
            case 10: Tables.load(); break;
            // Pack /v is opened in the same step, immediately before loadAnimations is called.
            case 11: GameCanvas.openResource("/v"); Match.loadAnimations(); break;
            case 12: GameCanvas.loadMatchFrames(); break;
            // Step 13 is where the buffers are released after loadTeamColors, ahead of the match
            // graphics and sprites loaded in steps 14 and 15.
            case 13: GameCanvas.loadTeamColors(); GameCanvas.releaseBuffers(); break;
            case 14: GameCanvas.loadMatchGraphics(); break;
            case 15: GameCanvas.loadSprites(); break;
            // Step 16 only constructs a Preload object; the instance is not kept in any field
            // here.
            case 16: new Preload(); break;
            case 17: Match.bindActors(); break;
            case 18: Match.initFormations(); break;
            case 19: Match.initAi(); break;
            case 20: Match.initCamera(); break;
            case 21: Match.setMatchType(0); break;
            case 23: Match.initHud(); break;
            case 24: setNextState(-1); break;
            default: break;
        }

        GameCanvas.collectGarbage();
        // loadStep is advanced after the step has run, so the bar drawn below already counts the
        // step just finished.
        GameCanvas.loadStep++;

        // Draw progress bar
        GameCanvas.drawShadowText(GameCanvas.stringTable[219], 88, 105, Graphics.BOTTOM | Graphics.HCENTER);
        // The frame is 127 pixels wide from x 24; the bar starts one pixel inside at x 25.
        ScreenRenderer.drawPanelFrame(24, 115, 127, GameCanvas.paletteLimit);

        int barY = 116;
        // The bar grows 5 pixels per finished step. After step 24 loadStep is 25 and the bar is
        // 125 pixels, ending at x 149 inside the frame.
        int barW = GameCanvas.loadStep * 5;
        // One 1-pixel row per palette colour is drawn from y 116 downward, so the bar's height
        // equals paletteColors.length and each row gets its own colour.
        for (int i = 0; i < GameCanvas.paletteColors.length; i++) {
            GameCanvas.graphics.setColor(GameCanvas.paletteColors[i]);
            GameCanvas.graphics.fillRect(25, barY++, barW, 1);
        }
        // statusText is filled by the enter step for state 4 only in mode 0 (difficulty and
        // setting names); in other modes it is null and nothing is drawn here.
        if (null != GameCanvas.statusText) {
            GameCanvas.drawWrappedText(GameCanvas.statusText, '|', 88, GameCanvas.panelLimit, Graphics.TOP | Graphics.HCENTER, -1);
        }
        // A further collection and a 20 ms pause follow every step; any exception from sleep is
        // ignored and the next frame simply runs the next step.
        try {
            System.gc();
            Thread.sleep(20L);
        } catch (Exception ignored) {}
    }

    // === Gauge screen ===

    private static void drawGaugeScreen()
    {
        // Handles states 28 and 29: a menu whose stats image widens while the item with id 33 is
        // highlighted and narrows otherwise, with the item list drawn on top.
        GameCanvas.checkSoftKeys();
        GameCanvas.updateSelection(true);
        // Bit 0 of redrawFlags alone does not repaint the background or animate the image here;
        // any other bit does.
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            // auxValue is the drawn width in pixels, +7 per repaint toward 69 while item 33 is
            // highlighted, -15 per repaint otherwise. From 0 it grows 7, 14 ... 63, 70; from 70 it
            // shrinks 55, 40, 25, 10, -5 and then stays put.
            if (GameCanvas.menuItems[GameCanvas.cursor] == 33) {
                if (GameCanvas.auxValue < 69) GameCanvas.auxValue += 7;
            } else {
                if (GameCanvas.auxValue > 0)  GameCanvas.auxValue -= 15;
            }
            // At 69 or more the whole 69-pixel-wide image is drawn, so 70 still counts as full.
            if (GameCanvas.auxValue >= 69) {
                GameCanvas.graphics.drawImage(GameCanvas.statsImage, 88, 177, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (GameCanvas.auxValue > 0) {
                // Subtraction binds before the shift, so xOff is (176 - auxValue) / 2 and the
                // narrowed image stays centred: width 35 gives xOff 70.
                int xOff = 176 - GameCanvas.auxValue >> 1;
                int i = GameCanvas.auxValue;
                // Each of the auxValue screen columns copies one 1x140 source column, number i *
                // 69 / auxValue, which squeezes the 69-pixel image horizontally. With width 35,
                // screen column 34 takes source column 67.
                while (i-- > 0) {
                    GameCanvas.graphics.drawRegion(GameCanvas.statsImage, i * 69 / GameCanvas.auxValue, 0, 1, 140, Sprite.TRANS_NONE, xOff + i, 177, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            if (GameCanvas.currentState != 29 && GameCanvas.currentState != 28) {
                ScreenRenderer.drawTitleText(266, GameCanvas.titleY);
            } else {
                ScreenRenderer.drawTitleText(264, GameCanvas.titleY);
            }
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    // === Main menu ===

    private static void drawMainMenu()
    {
        // Handles state 30. While pendingFrames is above 0 the soft keys are read; once it is 0 or
        // less selectAction is forced to 0 and the screen moves on without waiting for input.
        if (GameCanvas.pendingFrames <= 0) {
            GameCanvas.selectAction = 0;
        } else {
            GameCanvas.checkSoftKeys();
        }
        if (GameCanvas.selectAction == 1) {
            // Back pops the state stack.
            setNextState(-1);
        } else if (GameCanvas.selectAction == 0) {
            // Mode 7 continues to the groups (33), or to the bracket (31) after the group stage.
            // Other modes continue to the standings (32).
            if (GameCanvas.seasonMode != 7) {
                // The exit step for 30 clears the stack and pushes 3 when selectAction is 0,
                // replacing the 30 that setNextState just pushed, so backing out of the next
                // screen returns to state 3.
                setNextState(32);
            } else if (GameCanvas.groupStage) {
                setNextState(33);
            } else {
                setNextState(31);
            }
        }
        // Only the background depends on redrawFlags; the panel, trophy and message are redrawn
        // every frame.
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
        }
        GameCanvas.drawPanel(0, 110, 6);
        GameCanvas.graphics.drawImage(GameCanvas.trophyImage, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
        // The large font is set only around showMessage and the small font restored right after,
        // so the soft labels and every other screen keep drawing with the small font.
        GameCanvas.setFont(GameCanvas.fontLarge, GameCanvas.largeCharMap);
        GameCanvas.showMessage(110, false);
        GameCanvas.setFont(GameCanvas.fontSmall, GameCanvas.smallCharMap);
        GameCanvas.drawSoftLabels();
    }

    // === Bracket panel ===

    private static void drawSelectionPanel()
    {
        // Handles state 31, the knockout bracket with the trophy in the middle.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 1) {
            setNextState(-1);
        } else if (GameCanvas.selectAction == 0) {
            // The scorer list (26) comes next only while player records exist, rounds remain and
            // the team is still in; otherwise the fixture list (34).
            if (GameCanvas.playerRecords != null && GameCanvas.roundIndex < GameCanvas.maxRound && !GameCanvas.eliminated) {
                setNextState(26);
            } else {
                setNextState(34);
            }
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(80, GameCanvas.compactTitleY);
            // h is the panel width and menuY its height. With stageCount 3, h is 3 * 14 + 100 =
            // 142, menuY is 17 + 96 + 48 + 24 = 185, and menuX is (176 - 142) >> 1 = 17.
            int h = GameCanvas.stageCount * 14 + 100;
            int menuY = 17;
            for (int i = 0; i < GameCanvas.stageCount; i++) menuY += 96 >> i;
            int menuX = 176 - h >> 1;
            ScreenRenderer.drawPanelFrame(menuX, 19, h, menuY);
            GameCanvas.graphics.setColor(0x222222);
            GameCanvas.graphics.fillRect(menuX, 19, h, menuY);
            // The centre line runs at half the panel height, 19 + 92 = 111 for the example above;
            // both brackets grow from it.
            int rowY = 19 + (menuY >> 1);
            GameCanvas.graphics.setColor(0x666666);
            GameCanvas.graphics.fillRect(59, rowY, 58, 1);
            // The left bracket grows from x 59 and the right one from x 117, drawn mirrored by the
            // last argument; a 58-pixel line joins them.
            GameCanvas.drawBracket(59, rowY, 0, 0, GameCanvas.stageCount, false);
            GameCanvas.drawBracket(117, rowY, 0, 0, GameCanvas.stageCount, true);
            // The trophy window is 39x55, centred on x 88 and vertically in the panel: with menuY
            // 185, arrowY is 19 + ((185 - 55) >> 1) = 84. The sheet is moved up difficultyIndex()
            // * 55 pixels so frame n fills the window.
            int arrowY = 19 + (menuY - 55 >> 1);
            GameCanvas.graphics.setClip(68, arrowY, 39, 55);
            GameCanvas.graphics.drawImage(GameCanvas.trophySheet, 88, arrowY - GameCanvas.difficultyIndex() * 55, Graphics.TOP | Graphics.HCENTER);
            // The clip goes back to the full screen so the soft labels drawn next are not cut.
            GameCanvas.graphics.setClip(0, 0, 176, 220);
        }
        GameCanvas.drawSoftLabels();
    }

    // === Standings screen ===

    private static void drawLevelScreen()
    {
        // Handles state 32, the standings table.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 1) {
            setNextState(-1);
            // Back also forgets the away team and its badge, so the next team choice starts
            // without an opponent.
            GameCanvas.awayTeam = -1;
            GameCanvas.awayBadge = null;
        } else if (GameCanvas.selectAction == 0) {
            // playerRecords entries keep the goal count in bits 23 and up. A non-zero count on the
            // first entry means there is a scorer list to show (26).
            if (GameCanvas.playerRecords != null && (GameCanvas.playerRecords[0] & ~0x7fffff) >>> 23 != 0 && GameCanvas.roundIndex < GameCanvas.maxRound) {
                setNextState(26);
            } else if (GameCanvas.seasonMode != 8 || GameCanvas.roundIndex != 15 || GameCanvas.matchCount != 0) {
                setNextState(34);
            }
        } else if ((GameCanvas.keyHistory[4] & 0x0201) != 0 && GameCanvas.scrollTop > 0) {
            // The window always spans auxValue rows (5, or 6 in mode 6, set on entry), so
            // scrollEnd is kept at scrollTop + auxValue. Up (0x0201) stops at 0 and down (0x8002)
            // stops once scrollEnd reaches teamCount: with 20 teams and 6 rows, scrollTop ends at
            // 14.
            GameCanvas.scrollEnd = --GameCanvas.scrollTop + GameCanvas.auxValue;
        } else if ((GameCanvas.keyHistory[4] & 0x8002) != 0 && GameCanvas.scrollEnd < GameCanvas.teamCount) {
            GameCanvas.scrollEnd = ++GameCanvas.scrollTop + GameCanvas.auxValue;
        }
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(210, GameCanvas.titleY);
            int y, menuX, menuY;
            // Mode 8 draws one of two fixed division labels, chosen by topDivision, and moves the
            // table down to y 53 with the arrows at x 45; other modes start the table at y 35.
            if (GameCanvas.seasonMode == 8) {
                String division = GameCanvas.topDivision ? "\u7532\u7ea7" : "\u4e59\u7ea7";
                GameCanvas.drawShadowText(division, 88, 43 - GameCanvas.textOffset, Graphics.VCENTER | Graphics.HCENTER);
                y = 53;
                menuX = 45;
                menuY = 194;
            } else {
                y = 35;
                menuX = 27;
                menuY = 200;
            }
            GameCanvas.drawRoundTable(GameCanvas.auxValue, y);
            ScreenRenderer.drawScrollArrows(GameCanvas.teamCount, 168, menuX, menuY, 1);
        }
        GameCanvas.drawSoftLabels();
    }

    // === Group pages ===

    private static void drawScrollMenu()
    {
        // Handles state 33, group pages of four teams. rows is the number of groups: 32 teams give
        // 8, and scrollTop, always a multiple of 4, runs from 0 to 28.
        int rows = GameCanvas.teamCount >> 2;
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 1) {
            setNextState(-1);
            GameCanvas.awayTeam = -1;
            GameCanvas.awayBadge = null;
        } else if (GameCanvas.selectAction == 0) {
            if (GameCanvas.roundIndex != 3) {
                // Before round 3 confirm behaves as in the bracket screen: scorer list while
                // records exist, rounds remain and the team is in, otherwise fixtures.
                if (GameCanvas.playerRecords != null && GameCanvas.roundIndex < GameCanvas.maxRound && !GameCanvas.eliminated) {
                    setNextState(26);
                } else {
                    setNextState(34);
                }
            } else if (!GameCanvas.eliminated) {
                // On round 3 with the team still in, the knockout starts. The stack is reset to
                // just 3 and nextState is set directly, so 33 is not pushed and back from the
                // bracket (31) lands on state 3.
                GameCanvas.startKnockout();
                GameCanvas.prunePlayerRecords(true);
                GameCanvas.stateStack = 0L;
                pushState(3);
                GameCanvas.nextState = 31;
                // Returning here skips the drawing for this frame; the bracket's enter step runs
                // on the next one.
                return;
            } else {
                setNextState(34);
            }
        } else if ((GameCanvas.keyHistory[4] & 0x0804) != 0) {
            // Pages wrap: stepping back from 0 jumps to the last group, 4 * (rows - 1), and
            // stepping forward past it returns to 0.
            if ((GameCanvas.scrollTop -= 4) < 0) GameCanvas.scrollTop = 4 * (rows - 1);
        } else if ((GameCanvas.keyHistory[4] & 0x2008) != 0) {
            if ((GameCanvas.scrollTop += 4) > 4 * (rows - 1)) GameCanvas.scrollTop = 0;
        }
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(80, GameCanvas.titleY);
            GameCanvas.drawTiled(GameCanvas.graphics, GameCanvas.headerBar, 0, 53, GameCanvas.textOffset);
            // 65 is 'A', so scrollTop 0 shows group A and scrollTop 28 shows group H.
            char step = (char)(65 + (GameCanvas.scrollTop >> 2));
            GameCanvas.drawShadowText(GameCanvas.stringTable[137] + ' ' + step, 88, 53 - GameCanvas.textOffset, Graphics.VCENTER | Graphics.HCENTER);
            ScreenRenderer.drawSelectionMarker(0, 52, 118, 50 - GameCanvas.textOffset);
            GameCanvas.drawRoundTable(4, 63);
        }
        GameCanvas.drawSoftLabels();
    }

    // === Top scorer list ===

    private static void drawListScreen()
    {
        // Handles state 27, the top scorer list, reading the records and the data that the enter
        // step for 27 loaded from packs /o and /p.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 1) {
            setNextState(-1);
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(263, GameCanvas.titleY);
            int y = 65;
            // At most five rows are shown; the loop also ends at the first entry whose goal count
            // is zero.
            int count = GameCanvas.playerRecords.length > 5 ? 5 : GameCanvas.playerRecords.length;
            int val;
            for (int i = 0; i < count && ((val = GameCanvas.playerRecords[i]) & ~0x7fffff) >>> 23 != 0; i++) {
                // Entry layout: bits 23 and up hold the goals, bits 4 to 19 the team's offset into
                // loadBuffer, bits 0 to 3 the player. loadBuffer[team + 116 + 2 * player] holds a
                // big-endian offset to the player, whose name lies 5 bytes further on in
                // scratchBuffer.
                int team = (val & 0xffff0) >> 4;
                // Example: val = (3 << 23) | (0x120 << 4) | 2 gives 3 goals, team 0x120 = 288 and
                // player 2, so the pointer is read at 288 + 116 + 4 = 408.
                int entry = team + 116 + ((val & 0xf) << 1);
                // The two bytes at entry form a big-endian offset into scratchBuffer, and 5 is
                // added to reach the name.
                int nameOff = ((GameCanvas.loadBuffer[entry] & 0xff) << 8 | GameCanvas.loadBuffer[entry + 1] & 0xff) + 5;
                try {
                    // The name is stored as a two-byte length followed by its bytes. strLen adds
                    // those two bytes, so the ByteArrayInputStream covers exactly what readUTF
                    // consumes: a 6-byte name gives strLen 8.
                    int strLen = ((GameCanvas.scratchBuffer[nameOff] & 0xff) << 8 | GameCanvas.scratchBuffer[nameOff + 1] & 0xff) + 2;
                    String name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(GameCanvas.scratchBuffer, nameOff, strLen)));
                    // drawLabeledRow returns the y for the next row. Any error while reading a
                    // name skips that row and leaves y unchanged, so later rows close the gap.
                    y = ScreenRenderer.drawLabeledRow(y, i + 1, GameCanvas.loadBuffer[team] & 0xff, name, Integer.toString((val & ~0x7fffff) >>> 23));
                } catch (Throwable ignore) {}
            }
        }
        GameCanvas.drawSoftLabels();
    }

    // === Fixture list ===

    private static void drawPlayerList()
    {
        // Handles state 34, the round's fixture list, which also starts the first fixture.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 1) {
            setNextState(-1);
        } else {
            if (GameCanvas.selectAction == 0) {
                // An empty stack means the list was entered with no return path, and the enter
                // step then hides back. Confirm goes on to standings, groups or bracket as in
                // state 30, and resets the stack to just 3, discarding the 34 that setNextState
                // pushed.
                if (GameCanvas.stateStack == 0L) {
                    if (GameCanvas.seasonMode != 7) {
                        setNextState(32);
                    } else if (GameCanvas.groupStage) {
                        setNextState(33);
                    } else {
                        setNextState(31);
                    }
                    GameCanvas.stateStack = 0L;
                    pushState(3);
                    return;
                }
                // Start the first fixture with its two teams
                GameCanvas.homeTeam = GameCanvas.fixtures[0];
                GameCanvas.awayTeam = GameCanvas.fixtures[1];
                // The home badge is built only if none exists yet; the away badge is always
                // rebuilt, after loadTeamEntry(1, ...) has run for the away team.
                if (GameCanvas.homeBadge == null) {
                    GameCanvas.homeBadge = GameCanvas.makeTeamImage(GameCanvas.badgeAtlas, GameCanvas.teamSlots[0][1], 17, 11, 9);
                }
                GameCanvas.openResource("/o");
                // Pack /o is read from 0 for 23180 and closed before loadTeamEntry runs. teamIndex
                // holds three values per team, and the first, at awayTeam * 3, is the id passed
                // here.
                GameCanvas.loadBlock(0, 23180);
                GameCanvas.closeResource();
                GameCanvas.loadTeamEntry(1, GameCanvas.teamIndex[GameCanvas.awayTeam * 3]);
                GameCanvas.releaseBuffers();
                GameCanvas.awayBadge = GameCanvas.makeTeamImage(GameCanvas.badgeAtlas, GameCanvas.teamSlots[1][1], 17, 11, 9);
                // The kit selection screen (38) follows; back from it returns here.
                setNextState(38);
                return;
            }
            if ((GameCanvas.keyHistory[4] & 0x0201) != 0 && GameCanvas.scrollTop > 0) {
                // The list shows a window of 8 fixtures, so scrollEnd is always scrollTop + 8;
                // down stops once scrollEnd reaches matchCount.
                GameCanvas.scrollEnd = --GameCanvas.scrollTop + 8;
            } else if ((GameCanvas.keyHistory[4] & 0x8002) != 0 && GameCanvas.scrollEnd < GameCanvas.matchCount) {
                GameCanvas.scrollEnd = ++GameCanvas.scrollTop + 8;
            }
        }

        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(223, GameCanvas.titleY);
            ScreenRenderer.drawScrollArrows(GameCanvas.matchCount, 168, 32, 198, 1);
            // With fewer than 8 fixtures every fixture is drawn and no scrolling is possible.
            int rows = GameCanvas.matchCount > 8 ? 8 : GameCanvas.matchCount;
            int listY = 43;
            ScreenRenderer.drawSeparator(40);
            for (int idx = 0; idx < rows; idx++) {
                // p is the fixture number; fixtures stores two team bytes per fixture, at 2p and
                // 2p + 1.
                int p = idx + GameCanvas.scrollTop;
                byte home = GameCanvas.fixtures[p << 1];
                byte away = GameCanvas.fixtures[(p << 1) + 1];
                // Odd fixtures get a striped row. Fixture 0, the one confirm plays, is tinted, and
                // the rest use plain grey.
                if ((p & 1) != 0) {
                    GameCanvas.graphics.setColor(0x777777);
                    GameCanvas.drawTiled(GameCanvas.graphics, GameCanvas.rowStripe, 0, listY, 19);
                } else if (p == 0) {
                    GameCanvas.graphics.setColor(0x99DDEE);
                } else {
                    GameCanvas.graphics.setColor(0xCCCCCC);
                }
                // teamIndex[team * 3 + 1] is the icon id for drawIconFrame; the home name is
                // left-aligned after its icon and the away name right-aligned before its icon.
                ScreenRenderer.drawIconFrame(23, listY + 4, GameCanvas.teamIndex[home * 3 + 1], 0);
                GameCanvas.drawGlyphs(GameCanvas.teamNames[home], 44, listY + 9, Graphics.VCENTER | Graphics.LEFT);
                ScreenRenderer.drawIconFrame(136, listY + 4, GameCanvas.teamIndex[away * 3 + 1], 0);
                GameCanvas.drawGlyphs(GameCanvas.teamNames[away], 132, listY + 9, Graphics.VCENTER | Graphics.RIGHT);
                GameCanvas.drawShadowText("-", 88, listY + 9, Graphics.VCENTER | Graphics.HCENTER);
                // Scores are shown only when no return path exists, the last round has been
                // reached, or the team is out.
                if (GameCanvas.stateStack == 0L || GameCanvas.roundIndex == GameCanvas.maxRound || GameCanvas.eliminated) {
                    int r1;
                    int r2;
                    // Score table layout: two values per team in the knock-out cup (mode 7 without
                    // groupStage), eight otherwise; the last of them is shown. Team 5 reads index
                    // 11 or 47.
                    if (GameCanvas.seasonMode == 7 && !GameCanvas.groupStage) {
                        r1 = (home << 1) + 1;
                        r2 = (away << 1) + 1;
                    } else {
                        r1 = (home << 3) + 7;
                        r2 = (away << 3) + 7;
                    }
                    GameCanvas.drawGlyphs(String.valueOf(GameCanvas.standings[r1]), 81, listY + 9, Graphics.VCENTER | Graphics.RIGHT);
                    GameCanvas.drawGlyphs(String.valueOf(GameCanvas.standings[r2]), 95, listY + 9, Graphics.VCENTER | Graphics.LEFT);
                }
                listY += 19;
            }
            ScreenRenderer.drawSeparator(listY);
        }
        GameCanvas.drawSoftLabels();
    }

    // === Notice ===

    private static void drawNotice()
    {
        // Handles state 9.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 0) {
            // In mode 3 confirm first sets Match to stage 0, level 1 and 0 points, then goes to
            // the loading state 4.
            if (GameCanvas.seasonMode == 3) {
                Match.stage = 0;
                Match.level = 1;
                Match.totalPoints = 0;
            }
            setNextState(4);
        } else {
            GameCanvas.updateSelection(false);
        }
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(128, GameCanvas.titleY);
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    private static void drawTimedScreen()
    {
        GameCanvas.checkSoftKeys();
        GameCanvas.updateSelection(true);
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            // Handles state 10. seasonMode is -1 from the entry to state 3 until a mode is chosen,
            // so this paints a plain background then; otherwise the pitch is painted behind a
            // title bar.
            if (GameCanvas.seasonMode == -1) {
                ScreenRenderer.drawGradientBackground(0, 0x667788);
                ScreenRenderer.drawTitleText(241, GameCanvas.titleY);
                ScreenRenderer.drawDemoLabel();
            } else {
                Match.renderPitch();
                ScreenRenderer.drawTitleBar(241);
            }
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    private static void drawSimpleScreen()
    {
        GameCanvas.checkSoftKeys();
        GameCanvas.updateSelection(true);
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            // auxValue carries the title set by the enter step: 74 for state 15, 118 for 13, 195
            // for 14.
            ScreenRenderer.drawTitleText(GameCanvas.auxValue, GameCanvas.titleY);
            ScreenRenderer.drawDemoLabel();
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    // === Help topics ===

    private static void drawMenuSelect()
    {
        // Handles state 18, one help topic at a time in a text box.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 1) {
            setNextState(-1);
        } else if ((GameCanvas.keyHistory[4] & 0x280C) != 0) {
            if ((GameCanvas.keyHistory[4] & 0x2008) != 0) {
                GameCanvas.cursor = (GameCanvas.cursor + 1) % GameCanvas.itemCount;
            } else if (--GameCanvas.cursor < 0) {
                GameCanvas.cursor = GameCanvas.itemCount - 1;
            }
            // Text is laid out again only when the topic changes; on other frames scrollText(0)
            // advances the existing layout.
            GameCanvas.layoutText(0, GameCanvas.helpTopics[GameCanvas.cursor], 61, 70, 0, false);
        } else {
            GameCanvas.scrollText(0);
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            GameCanvas.drawTiled(GameCanvas.graphics, GameCanvas.headerBar, 0, 48 + GameCanvas.textOffset, GameCanvas.textOffset);
            // The header shows stringTable[156 + cursor], so topic n reads its title from string
            // 156 + n.
            GameCanvas.drawShadowText(GameCanvas.stringTable[156 + GameCanvas.cursor], 88, 48, Graphics.VCENTER | Graphics.HCENTER);
            ScreenRenderer.drawSelectionMarker(GameCanvas.cursor, 18, 152, 45);
        }
        GameCanvas.drawBoxText();
        GameCanvas.drawSoftLabels();
    }

    private static void drawInfoScreen()
    {
        GameCanvas.checkSoftKeys();
        GameCanvas.updateSelection(true);
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(139, GameCanvas.titleY);
            ScreenRenderer.drawDemoLabel();
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    // === Key / sub menu help pages ===

    private static void drawSubMenu()
    {
        // Handles states 16 and 17, paged help whose text comes from keyHelp in 17 and subMenuHelp
        // in 16.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 1) {
            setNextState(-1);
        } else if ((GameCanvas.keyHistory[4] & 0x280C) != 0) {
            if ((GameCanvas.keyHistory[4] & 0x2008) != 0) {
                GameCanvas.cursor = (GameCanvas.cursor + 1) % GameCanvas.itemCount;
            } else if (--GameCanvas.cursor < 0) {
                GameCanvas.cursor = GameCanvas.itemCount - 1;
            }
            if (GameCanvas.currentState == 17) {
                // Both tables hold two values per page: the first string index and the line count.
                // The count goes to auxValue, which decides below whether lines are drawn one by
                // one.
                GameCanvas.auxValue = GameCanvas.keyHelp[(GameCanvas.cursor << 1) + 1];
                GameCanvas.layoutText(0, GameCanvas.keyHelp[GameCanvas.cursor << 1], 63, 130, GameCanvas.auxValue, true);
            } else {
                GameCanvas.auxValue = GameCanvas.subMenuHelp[(GameCanvas.cursor << 1) + 1];
                GameCanvas.layoutText(0, GameCanvas.subMenuHelp[GameCanvas.cursor << 1], 63, 130, GameCanvas.auxValue, true);
            }
        } else {
            GameCanvas.scrollText(0);
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            GameCanvas.drawTiled(GameCanvas.graphics, GameCanvas.headerBar, 0, 38, GameCanvas.textOffset);
            // The header string is titleId + cursor, with titleId set on entry to 192 for state 17
            // and 119 for state 16.
            GameCanvas.drawShadowText(GameCanvas.stringTable[GameCanvas.titleId + GameCanvas.cursor], 88, 38 - GameCanvas.textOffset, Graphics.VCENTER | Graphics.HCENTER);
            ScreenRenderer.drawSelectionMarker(GameCanvas.cursor, 32, 138, 35 - GameCanvas.textOffset);
        }
        // With more than one line, each string is drawn separately from textLayout: [0] first
        // string, [1] x, [2] y, [3] anchor, [5] and [6] the clip top and height.
        if (GameCanvas.auxValue > 1) {
            int first = GameCanvas.textLayout[0];
            int y = GameCanvas.textLayout[2];
            for (int i = 0; i < GameCanvas.auxValue; i++) {
                int x = GameCanvas.textLayout[1];
                // Some entries get an icon in front of the text
                switch (first + i) {
                    case 186:
                    case 187:
                    case 188:
                        // The clip is narrowed to the text area before the icon is drawn, so icons
                        // never spill outside the box.
                        GameCanvas.graphics.setClip(0, GameCanvas.textLayout[5], 176, GameCanvas.textLayout[6]);
                        GameCanvas.graphics.clipRect(x, y + 12, 8, 5);
                        // cardIcons stacks 5-pixel rows. Clipping to 8x5 and shifting the image up
                        // by i * 5 shows row i, so the first, second and third lines get rows 0, 1
                        // and 2.
                        GameCanvas.graphics.drawImage(Match.cardIcons, x, y + 12 - i * 5, Graphics.TOP | Graphics.LEFT);
                        // Lines with an icon start their text at x 25 to clear it; other lines
                        // keep textLayout[1].
                        x = 25;
                        break;
                    case 190:
                        GameCanvas.graphics.setClip(0, GameCanvas.textLayout[5], 176, GameCanvas.textLayout[6]);
                        Match.drawBallIcon(x + 2, y + 12);
                        x = 25;
                        break;
                    case 191:
                        GameCanvas.graphics.setClip(0, GameCanvas.textLayout[5], 176, GameCanvas.textLayout[6]);
                        Match.drawPlayerIcon(x + 2, y + 12, 0);
                        x = 25;
                        break;
                    default:
                        break;
                }
                GameCanvas.drawWrappedText(GameCanvas.stringTable[first + i], '|', x, y, GameCanvas.textLayout[3], 0);
                // Each line takes 24 pixels plus the extra height textSpan reports for its wrapped
                // string.
                y += 24 + GameCanvas.textSpan(GameCanvas.stringTable[first + i]);
            }
        } else {
            GameCanvas.drawBoxText();
        }
        GameCanvas.drawSoftLabels();
    }

    // === Credits screen ===

    private static void drawCreditsScreen()
    {
        // Handles state 19, a four-page credits screen whose page number is kept in unlockIndex (0
        // to 3).
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 1) {
            setNextState(-1);
        } else if ((GameCanvas.keyHistory[4] & 0x0804) != 0) {
            // Back-step key: page 0 wraps to 3; page 3 opens page 2 at its last position,
            // scrollTop 12. Page 1 seeks back until its top, then goes to page 0. Page 2 moves up
            // two pairs until scrollTop is 0, then opens page 1 seeking back from creditCount so
            // its end is shown.
            switch (GameCanvas.unlockIndex) {
                case 0: GameCanvas.unlockIndex = 3; break;
                case 1: if (GameCanvas.scrollTop == 0) GameCanvas.unlockIndex = 0; else ScreenRenderer.seekBackward(GameCanvas.scrollTop); break;
                case 2: if (GameCanvas.scrollTop == 0) { GameCanvas.unlockIndex = 1; ScreenRenderer.seekBackward(GameCanvas.creditCount); } else GameCanvas.scrollTop -= 2; break;
                default: GameCanvas.unlockIndex = 2; GameCanvas.scrollTop = 12; break;
            }
        } else if ((GameCanvas.keyHistory[4] & 0x2008) != 0) {
            // Forward key: page 0 opens page 1 at the top. Page 1 seeks forward until scrollEnd
            // reaches creditCount, then opens page 2 at 0. Page 2 moves down two pairs up to 12,
            // then opens page 3. Page 3 wraps to page 0 and seeks page 1 back to its start.
            switch (GameCanvas.unlockIndex) {
                case 0: GameCanvas.unlockIndex = 1; GameCanvas.scrollTop = 0; break;
                case 1: if (GameCanvas.scrollEnd >= GameCanvas.creditCount) { GameCanvas.unlockIndex = 2; GameCanvas.scrollTop = 0; } else ScreenRenderer.seekForward(GameCanvas.scrollEnd); break;
                case 2: if (GameCanvas.scrollTop >= 12) { GameCanvas.unlockIndex = 3; } else GameCanvas.scrollTop += 2; break;
                default: GameCanvas.unlockIndex = 0; ScreenRenderer.seekForward(0); break;
            }
        } else if (GameCanvas.selectAction == 1) {
            setNextState(-1);
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(0, GameCanvas.titleY);
            GameCanvas.drawTiled(GameCanvas.graphics, GameCanvas.headerBar, 0, 38 + GameCanvas.headerShift, GameCanvas.textOffset);
            ScreenRenderer.drawSelectionMarker(0, 42, 128, 38 - GameCanvas.textOffset);
            GameCanvas.graphics.setColor(0xCCCCCC);
            int y = 54;
            switch (GameCanvas.unlockIndex) {
                case 0:
                    // Page 0 shows stringTable[195] as its heading and a fixed '|'-separated text
                    // block.
                    GameCanvas.drawShadowText(GameCanvas.stringTable[195], 88, 41 - GameCanvas.textOffset, Graphics.VCENTER | Graphics.HCENTER);
                    GameCanvas.drawWrappedText("\u661f\u6cb3\u65e0\u7ebf\u4ee3\u7406\u53d1\u884c|\u5ba2\u670d\u7535\u8bdd\uff1a|4001234567|\u5ba2\u670dEmail\uff1a|support@publisher.example|",
                            '|', 8, 54 + (GameCanvas.blockHeight >> 1) + 48, Graphics.VCENTER | Graphics.LEFT, -1);
                    break;
                case 1: {
                    GameCanvas.drawShadowText("\u6388\u6743\u4fe1\u606f", 88, 33, Graphics.VCENTER | Graphics.HCENTER);
                    // Page 1 lists credits from scrollTop to scrollEnd, both set by seekForward
                    // and seekBackward. Entry 0 is a fixed title. Others take their index from
                    // creditIndex, two values per entry; index 320 builds a version line from the
                    // MIDlet-Version property and adds MIDlet-Build when that property is present.
                    for (int p = GameCanvas.scrollTop; p < GameCanvas.scrollEnd; p++) {
                        String title;
                        if (p == 0)  title = "pes2011";
                        else {
                            int idx;
                            if ((idx = GameCanvas.creditIndex[p << 1]) == 320) {
                                title = GameCanvas.stringTable[idx] + ' ' + GameCanvas.midlet.getAppProperty("MIDlet-Version");
                                String build;
                                if ((build = GameCanvas.midlet.getAppProperty("MIDlet-Build")) != null) {
                                    title = title + " - " + GameCanvas.stringTable[7] + ' ' + build;
                                }
                            } else {
                                title = GameCanvas.creditLines[idx];
                            }
                        }
                        // Each entry gets its own block, 10 pixels taller than its wrapped text,
                        // and is drawn centred in it; y then moves down by the block.
                        GameCanvas.blockHeight = GameCanvas.narrowSpan(title) + 10;
                        GameCanvas.graphics.setColor(0xCCCCCC);
                        GameCanvas.drawWrappedGlyphs(title, '|', 8, y + (GameCanvas.blockHeight >> 1), Graphics.VCENTER | Graphics.LEFT, -1);
                        y += GameCanvas.blockHeight;
                    }
                    break;
                }
                case 2: {
                    GameCanvas.drawShadowText(GameCanvas.stringTable[77], 88, 41 - GameCanvas.textOffset - 3, Graphics.VCENTER | Graphics.HCENTER);
                    // Page 2 shows heading and text pairs: even rows take a heading from
                    // stringTable[326 + row / 2], odd rows the matching licenseLines entry. The
                    // loop starts at row scrollTop * 2, so scrollTop 12 starts at row 24 and shows
                    // pairs 12 and 13, the last of the 14.
                    int k = 2;
                    for (int row = GameCanvas.scrollTop << 1; row < 28; row++) {
                        String label;
                        if ((row & 1) != 0) {
                            label = GameCanvas.licenseLines[row >> 1];
                        } else {
                            // k allows two headings, so a page shows at most two pairs; the loop
                            // ends at the third heading or at row 28.
                            if (k-- <= 0) {
                                break;
                            }
                            label = GameCanvas.stringTable[326 + (row >> 1)];
                        }
                        GameCanvas.blockHeight = GameCanvas.narrowSpan(label) + 8;
                        if ((row & 1) != 0) {
                            GameCanvas.graphics.setColor(0xCCCCCC);
                            GameCanvas.drawWrappedGlyphs(label, '|', 88, y + (GameCanvas.blockHeight >> 1), Graphics.VCENTER | Graphics.HCENTER, -1);
                            // Text rows are centred and followed by 8 extra pixels before the next
                            // heading; headings are left-aligned at x 8.
                            y += GameCanvas.blockHeight + 8;
                        } else {
                            GameCanvas.graphics.setColor(0xCCCCCC);
                            GameCanvas.drawWrappedGlyphs(label, '|', 8, y + (GameCanvas.blockHeight >> 1), Graphics.VCENTER | Graphics.LEFT, -1);
                            y += GameCanvas.blockHeight;
                        }
                    }
                    break;
                }
                default:
                    GameCanvas.drawShadowText(GameCanvas.stringTable[77], 88, 41 - GameCanvas.textOffset, Graphics.VCENTER | Graphics.HCENTER);
                    // The default case draws page 3: a fixed two-line centred text under
                    // stringTable[77], with its block sized from the text plus 32.
                    GameCanvas.blockHeight = GameCanvas.narrowSpan("\u8c28\u4ee5\u6b64\u6e38\u620f \u732e\u7ed9Ari\u548c\u4ed6\u7684\u7236\u6bcd|") + 32;
                    GameCanvas.graphics.setColor(0xCCCCCC);
                    GameCanvas.drawWrappedText("\u8c28\u4ee5\u6b64\u6e38\u620f|\u732e\u7ed9Ari\u548c\u4ed6\u7684\u7236\u6bcd|", '|', 88,
                            54 + (GameCanvas.blockHeight >> 1), Graphics.VCENTER | Graphics.HCENTER, -1);
                    break;
            }
        }
        GameCanvas.drawSoftLabels();
    }

    // === Platform prompt ("Open in browser?") ===

    private static void drawPlatformPrompt()
    {
        // Handles states 20 and 21, a text prompt that may open GameCanvas.demoUrl.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == -1) {
            // With no soft key pressed the prompt text just scrolls.
            GameCanvas.scrollText(0);
        } else if (GameCanvas.demoUrl != null && GameCanvas.selectAction == 0) {
            // Any error from platformRequest is ignored and state 60 follows either way; its
            // handler calls notifyDestroyed.
            try { GameCanvas.midlet.platformRequest(GameCanvas.demoUrl); } catch (Throwable ignored) {}
            setNextState(60);
        } else {
            // Any other action, back or a confirm with no URL, pops the stack.
            setNextState(-1);
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            if (GameCanvas.currentState == 21) ScreenRenderer.drawTitleText(132, GameCanvas.titleY);
            else                  ScreenRenderer.drawTitleText(130, GameCanvas.titleY);
            GameCanvas.graphics.setColor(0xCCCCCC);
            // The text box is filled grey over blockHeight pixels from y 65 before drawBoxText
            // draws the text into it.
            GameCanvas.graphics.fillRect(0, 65, 176, GameCanvas.blockHeight);
            GameCanvas.drawBoxText();
            ScreenRenderer.drawHorizontalBand(65, 65 + GameCanvas.blockHeight, (byte) 1);
        }
        GameCanvas.drawSoftLabels();
    }

    // === Message with menu ===

    private static void drawPairList()
    {
        GameCanvas.checkSoftKeys();
        GameCanvas.updateSelection(true);
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            // Handles states 22 and 46. Opened from the pause menu (57) it paints the pitch and
            // places the label just above the menu, blockHeight + 5 pixels over menuTop; otherwise
            // it uses a plain background and a fixed label at y 68.
            if (GameCanvas.previousState != 57) {
                ScreenRenderer.drawGradientBackground(0, 0x667788);
                ScreenRenderer.drawTitleText(GameCanvas.titleId, GameCanvas.titleY);
                ScreenRenderer.drawCenteredLabel(GameCanvas.statusText, 68);
            } else {
                Match.renderPitch();
                ScreenRenderer.drawTitleBar(GameCanvas.titleId);
                ScreenRenderer.drawCenteredLabel(GameCanvas.statusText, GameCanvas.menuTop - GameCanvas.blockHeight - 5);
            }
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    // === League grid setup ===

    /**
     * Sets the grid size (count x columns), cursor start and title
     * depending on the game mode.
     */
    private static void setupSelection()
    {
        // Modes above 5 show five cells with mask 62 (bits 1 to 5, leaving league slot 0 out);
        // other modes show six with mask 63 (bits 0 to 5). Both use three columns starting at x
        // 33.
        if (GameCanvas.seasonMode > 5) {
            GameCanvas.gridColumns = 3; GameCanvas.gridCount = 5; GameCanvas.gridMask = 62; GameCanvas.gridX = 33;
        } else {
            GameCanvas.gridColumns = 3; GameCanvas.gridCount = 6; GameCanvas.gridMask = 63; GameCanvas.gridX = 33;
        }
        // Rows are rounded up: 5 cells in 3 columns give 1 + 1 = 2 rows, 6 cells give exactly 2.
        GameCanvas.gridRows = GameCanvas.gridCount / GameCanvas.gridColumns;
        if (GameCanvas.gridCount % GameCanvas.gridColumns != 0) GameCanvas.gridRows++;
        GameCanvas.backLabel = 1;
        GameCanvas.confirmLabel = 235;
        GameCanvas.auxValue = 0;
        GameCanvas.cursor = 0;

        if (GameCanvas.stateStack == 0L) {
            // Fresh setup: clear the selection and push the return states
            GameCanvas.teamSlots[0] = null;
            GameCanvas.teamSlots[1] = null;
            GameCanvas.awayLeague = GameCanvas.homeLeague = GameCanvas.homeTeam = GameCanvas.awayTeam = -1;
            GameCanvas.collectGarbage();
            // The return path is pushed under the grid: 3 always, then 23 for mode 1 or 63 for
            // modes 3, 4 and 5, so backing out pops that screen before reaching 3.
            pushState(3);
            if (GameCanvas.seasonMode == 1) {
                pushState(23);
            } else if (GameCanvas.seasonMode == 5 || GameCanvas.seasonMode == 4 || GameCanvas.seasonMode == 3) {
                pushState(63);
            }
        } else if (GameCanvas.homeLeague != -1) {
            // Returning: put the cursor on the previously chosen league
            int sel = -1;
            // awayLeague is checked first, so coming back from the second team pick puts the
            // cursor on the away league; otherwise, with no home team chosen yet, on the home
            // league. The value used is reset to -1.
            if (GameCanvas.awayLeague != -1) {
                sel = GameCanvas.awayLeague;
                GameCanvas.awayLeague = -1;
            } else if (GameCanvas.teamSlots[0] == null) {
                sel = GameCanvas.homeLeague;
                GameCanvas.homeLeague = -1;
            }
            if (!GameCanvas.demoMode && sel > -1) {
                // Counts the shown cells before the saved league, so the cursor lands on it. sel
                // must be one of the league ids in leagueTitles, since the loop has no other end.
                for (int i = 0; sel != GameCanvas.leagueTitles[i << 1]; i++) {
                    // cursor counts the shown cells before the saved league. With mask 62 and sel
                    // equal to leagueTitles[6] (i 3), cells 1 and 2 are counted, so cursor is 2,
                    // the third shown cell. auxValue stops at 2, and drawGrid sets it from cursor
                    // on the next repaint.
                    if ((GameCanvas.gridMask & (1 << i)) != 0) {
                        GameCanvas.auxValue = i;
                        GameCanvas.cursor++;
                    }
                }
            }
        }

        // 267 while a home league is set, 266 in mode 6, 268 otherwise; drawGrid uses titleId as
        // its heading.
        if (GameCanvas.homeLeague != -1)  GameCanvas.titleId = 267;
        else if (GameCanvas.seasonMode == 6) GameCanvas.titleId = 266;
        else                         GameCanvas.titleId = 268;
    }

    // === League grid ===

    private static void drawGrid()
    {
        // Handles state 36, the league grid.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 1) {
            setNextState(-1);
        } else if (GameCanvas.selectAction == 0) {
            // The exit step for 36 turns auxValue, the league index of the highlighted cell as
            // last drawn, into homeLeague or awayLeague.
            setNextState(37);
        } else if (!GameCanvas.demoMode) {
            // In demo mode the cursor never moves, and the exit step picks league 9 or 10 by
            // demoType1.
            ScreenRenderer.updateScrollPosition(GameCanvas.gridCount, GameCanvas.gridColumns, GameCanvas.gridRows, true);
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(GameCanvas.titleId, GameCanvas.titleY);
            // Once the home team is chosen, its slot panel is shown above the grid.
            if (GameCanvas.teamSlots[0] != null) {
                ScreenRenderer.drawHeader(33);
                ScreenRenderer.drawSlotPanel(0, 37, 4, false, false);
            }
            ScreenRenderer.drawHorizontalBand(80, GameCanvas.gridRows * 42 + 80, (byte) 3);
            int bx = GameCanvas.gridX;
            int by = 85;
            int idx = 0;
            int col = 0;
            // col counts shown cells and idx walks the mask bits; a cell whose bit is clear uses
            // no position.
            while (col < GameCanvas.gridCount) {
                if ((GameCanvas.gridMask & (1 << idx)) != 0) {
                    // Drawing the highlighted cell also stores its league index in auxValue, which
                    // the header text and the exit step read.
                    if (GameCanvas.cursor == col) {
                        GameCanvas.auxValue = idx;
                        GameCanvas.graphics.setColor(0xEEEEEE);
                        GameCanvas.graphics.drawRect(bx - 3, by - 3, 35, 37);
                        GameCanvas.graphics.setColor(0xCC0011);
                        GameCanvas.graphics.drawRect(bx - 2, by - 2, 33, 35);
                    }
                    int cellIndex = idx;
                    int cellY     = by;
                    int cellX     = bx;
                    GameCanvas.graphics.setColor(0x667766);
                    GameCanvas.graphics.setClip(cellX, cellY, 30, 32);
                    // leagueLogos stacks 32-pixel logos, so league 3 is shown by moving the image
                    // up 96 pixels inside the 30x32 clip.
                    GameCanvas.graphics.drawImage(GameCanvas.leagueLogos, cellX, cellY - (cellIndex << 5), Graphics.TOP | Graphics.LEFT);
                    // In demo mode every league but 0 is covered with the banner, tiled at 0, 10,
                    // 20 and 30 pixels down the cell.
                    if (GameCanvas.demoMode && cellIndex != 0) {
                        int dy = cellY;
                        do {
                            GameCanvas.graphics.drawImage(GameCanvas.demoBanner, cellX, dy, Graphics.TOP | Graphics.LEFT);
                            dy += 10;
                        } while (dy < cellY + 32);
                    }
                    GameCanvas.graphics.setClip(0, 0, 176, 220);

                    col++;
                    // Cells are 40 pixels apart and rows 42. With 5 cells, the first row is at x
                    // 33, 73, 113; after it only 2 cells remain, fewer than 3 columns, so the
                    // second row starts 20 pixels in at 53 and the short row stays centred.
                    if (col % GameCanvas.gridColumns != 0) {
                        bx += 40; // next column
                    } else {
                        bx = GameCanvas.gridX;
                        if (GameCanvas.gridCount - col < GameCanvas.gridColumns) bx += 20;
                        by += 42; // next row
                    }
                }
                idx++;
            }
            GameCanvas.drawTiled(GameCanvas.graphics, GameCanvas.headerBar, 0, 67, GameCanvas.textOffset);
            ScreenRenderer.drawSelectionMarker(GameCanvas.cursor, 32, 138, 64 - GameCanvas.textOffset);
            // leagueTitles holds pairs of league id and text index.
            int pos = GameCanvas.leagueTitles[(GameCanvas.auxValue << 1) + 1];
            GameCanvas.drawShadowText(GameCanvas.stringTable[pos], 88, 67 - GameCanvas.textOffset - 4, Graphics.VCENTER | Graphics.HCENTER);
        }
        GameCanvas.drawSoftLabels();
    }

    // === Team grid ===

    private static void drawTeamGrid()
    {
        // Handles state 37, the team grid of the chosen league.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 1) {
            setNextState(-1);
        } else {
            if (GameCanvas.selectAction == 0) {
                // With no home team yet the cursor picks the home team; otherwise it picks the
                // away team and the kit screen (38) follows.
                if (GameCanvas.teamSlots[0] == null) {
                    GameCanvas.homeTeam = GameCanvas.cursor;
                    GameCanvas.homeBadge = GameCanvas.loadTeamImage(0, GameCanvas.homeTeam);
                    // Modes above 5 go to the competition screen (30). Mode 2 copies the home team
                    // as away and goes to 9. Modes 3 and 4 take away team 0 from team group 7. All
                    // other modes pick a second league (36).
                    if (GameCanvas.seasonMode > 5) {
                        setNextState(30);
                    } else if (GameCanvas.seasonMode == 2) {
                        GameCanvas.awayTeam = GameCanvas.homeTeam;
                        GameCanvas.awayBadge = GameCanvas.loadTeamImage(1, GameCanvas.awayTeam);
                        setNextState(9);
                    } else if (GameCanvas.seasonMode != 3 && GameCanvas.seasonMode != 4) {
                        setNextState(36);
                    } else {
                        GameCanvas.loadTeamGroup(7);
                        GameCanvas.awayTeam = 0;
                        GameCanvas.awayBadge = GameCanvas.loadTeamImage(1, GameCanvas.awayTeam);
                        // pushState(37) plus the 37 that setNextState pushes leave two 37 entries
                        // on top of the stack.
                        pushState(37);
                        if (GameCanvas.seasonMode == 3) setNextState(64);
                        else                    setNextState(39);
                    }
                } else {
                    GameCanvas.awayTeam = GameCanvas.cursor;
                    GameCanvas.awayBadge = GameCanvas.loadTeamImage(1, GameCanvas.awayTeam);
                    setNextState(38);
                }
                // leagueTeams is dropped after either pick and the method returns at once, because
                // the drawing below indexes leagueTeams.
                GameCanvas.leagueTeams = null;
                return;
            }
            if (!GameCanvas.demoMode) {
                // Normal play scrolls over the whole league, eight per row. Demo mode limits
                // movement to eight teams, or two for demoType1, all in one row.
                ScreenRenderer.updateScrollPosition(GameCanvas.leagueSize, 8, GameCanvas.gridRows, false);
            } else if (!GameCanvas.demoType1) {
                ScreenRenderer.updateScrollPosition(8, 8, 1, false);
            } else {
                ScreenRenderer.updateScrollPosition(2, 8, 1, false);
            }
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(GameCanvas.titleId, GameCanvas.titleY);
            ScreenRenderer.drawStatRadar();
            if (GameCanvas.teamSlots[0] == null) ScreenRenderer.drawSlotPanel(0, 37, 4, true, true);
            else { ScreenRenderer.drawSlotPanel(0, 37, 4, false, true); ScreenRenderer.drawSlotPanel(1, 37, 8, true, true); }
            GameCanvas.drawTiled(GameCanvas.graphics, GameCanvas.headerBar, 0, 110, GameCanvas.textOffset);
            // teamNames is read at cursor * 2, so names are looked up at even indices.
            GameCanvas.drawGlyphs(GameCanvas.teamNames[GameCanvas.cursor << 1], 88, 110 - GameCanvas.textOffset, Graphics.VCENTER | Graphics.HCENTER);
            ScreenRenderer.drawSelectionMarker(GameCanvas.cursor, 28, 142, 107 - GameCanvas.textOffset);

            // prog is the height of the visible rows, 17 per row and at most 68 for four rows; it
            // places the lower scroll arrow.
            int prog = GameCanvas.gridRows > 4 ? 68 : 17 * GameCanvas.gridRows;
            // i counts visible cells. The loop stops at leagueSize or at scrollEnd, which the
            // enter step caps at scrollTop + 32, four rows of eight.
            for (int i = 0; i + GameCanvas.scrollTop < GameCanvas.leagueSize && i + GameCanvas.scrollTop < GameCanvas.scrollEnd; i++) {
                int p = i + GameCanvas.scrollTop;
                // Eight cells per row, 22 pixels apart from x 2, rows 17 pixels apart from y 126:
                // i 9 sits at (24, 143).
                int px = 2 + 22 * (i % 8);
                int py = 126 + 17 * (i / 8);
                // The home team gets a triple frame only when homeLeague equals awayLeague; the
                // cursor cell gets a single olive frame.
                if (GameCanvas.homeTeam == p && GameCanvas.homeLeague == GameCanvas.awayLeague) {
                    GameCanvas.graphics.setColor(0xEEEEEE);
                    GameCanvas.graphics.drawRect(px - 3, py - 3, 22, 16);
                    GameCanvas.graphics.setColor(0xCC0011);
                    GameCanvas.graphics.drawRect(px - 2, py - 2, 20, 14);
                    GameCanvas.graphics.setColor(0x660000);
                    GameCanvas.graphics.drawRect(px - 1, py - 1, 18, 12);
                }
                if (GameCanvas.cursor == p) {
                    GameCanvas.graphics.setColor(0x666633);
                    GameCanvas.graphics.drawRect(px - 2, py - 2, 20, 14);
                }
                // leagueTeams holds five values per team, and the second, at p * 5 + 1, is the
                // icon id.
                ScreenRenderer.drawIconFrame(px, py, GameCanvas.leagueTeams[p * 5 + 1], 0);
                // In demo mode teams past the first eight, or past the first two for demoType1,
                // are covered with the banner.
                if (GameCanvas.demoMode && ((!GameCanvas.demoType1 && i >= 8) || (GameCanvas.demoType1 && i >= 2))) {
                    GameCanvas.graphics.setClip(px + 1, py + 1, 15, 9);
                    GameCanvas.graphics.drawImage(GameCanvas.demoBanner, px + 1, py + 1, Graphics.TOP | Graphics.LEFT);
                    GameCanvas.graphics.setClip(0, 0, 176, 220);
                }
            }
            ScreenRenderer.drawScrollArrows(GameCanvas.leagueSize, 166, 112, prog + 123 + 3, 4);
        }
        GameCanvas.drawSoftLabels();
    }

    // === Kit selection ===

    private static void drawSettings()
    {
        // Handles state 38, kit choice for both teams with animated previews.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 1) {
            // Back drops both kit sets and the squad. In modes above 5 it also forgets the away
            // team, since state 30's opponent choice sets it again.
            GameCanvas.homeKits = null;
            GameCanvas.awayKits = null;
            GameCanvas.squad = null;
            GameCanvas.collectGarbage();
            if (GameCanvas.seasonMode > 5) {
                GameCanvas.teamSlots[1] = null;
                GameCanvas.awayBadge = null;
                GameCanvas.awayTeam = -1;
            }
            setNextState(-1);
            return;
        }
        if (GameCanvas.selectAction == 0) {
            // Mode 5 goes on to state 9, every other mode to the pre-match menu 39.
            if (GameCanvas.seasonMode == 5) setNextState(9);
            else                    setNextState(39);
        } else if ((GameCanvas.keyHistory[4] & 0x280C) != 0) {
            // 0x2008 lowers kitChoice and 0x0804 raises it; the two kit numbers are then derived
            // from it.
            if ((GameCanvas.keyHistory[4] & 0x2008) != 0) GameCanvas.kitChoice--;
            else if ((GameCanvas.keyHistory[4] & 0x0804) != 0) GameCanvas.kitChoice++;
            // Both kits come from bit 1 of kitChoice and of kitChoice + 1, giving a cycle of four.
            // 1 gives home 0, away 1; 2 gives 1, 1; 3 gives 1, 0; 4 gives 0, 0. The arithmetic
            // shift keeps the cycle for negatives: -1 gives 1, 0.
            GameCanvas.homeKit = (GameCanvas.kitChoice >> 1) & 1;
            GameCanvas.awayKit = ((GameCanvas.kitChoice + 1) >> 1) & 1;
        }
        // The animation frame cycles 0 to 5 and advances only on even paintCount, so each frame
        // shows for two paints.
        if ((GameCanvas.paintCount % 2) == 0) GameCanvas.auxValue = (GameCanvas.auxValue + 1) % 6;
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(269, GameCanvas.titleY);
            ScreenRenderer.drawHeader(33);
            ScreenRenderer.drawPanelFrame(50, 53, 75, 48);
            ScreenRenderer.drawStatRadar();
            ScreenRenderer.drawSlotPanel(0, 37, 4, false, true);
            ScreenRenderer.drawSlotPanel(1, 37, 8, false, true);
            GameCanvas.drawTiled(GameCanvas.graphics, GameCanvas.headerBar, 0, 102 + GameCanvas.textOffset, GameCanvas.textOffset);
            GameCanvas.drawShadowText(GameCanvas.stringTable[319], 88, 110 - GameCanvas.textOffset, Graphics.VCENTER | Graphics.HCENTER);
            ScreenRenderer.drawSelectionMarker(GameCanvas.cursor, 28, 142, 107 - GameCanvas.textOffset);
            ScreenRenderer.drawHorizontalBand(123, 169, (byte) 3);
        }

        // Kit names and previews for both teams
        GameCanvas.drawShadowText(GameCanvas.stringTable[288 + GameCanvas.homeKit], 32, 123, Graphics.TOP | Graphics.RIGHT);
        GameCanvas.drawShadowText(GameCanvas.stringTable[288 + GameCanvas.awayKit], 144, 123, Graphics.TOP | Graphics.LEFT);
        // Entries 2 and 3 of each kit array are still previews, and entries 0 and 1 the animated
        // strips; the away preview is drawn mirrored from its 15x22 region.
        GameCanvas.graphics.drawImage(GameCanvas.homeKits[2 + GameCanvas.homeKit], 26, 143, Graphics.TOP | Graphics.HCENTER);
        GameCanvas.graphics.drawRegion(GameCanvas.awayKits[2 + GameCanvas.awayKit], 0, 0, 15, 22, Sprite.TRANS_MIRROR, 150, 143, Graphics.TOP | Graphics.HCENTER);

        // Animated kit frames
        GameCanvas.graphics.setClip(48, 132, 18, 28);
        // Each strip stacks 28-pixel frames, so frame n is shown by moving the strip up n * 28
        // pixels inside an 18x28 clip.
        GameCanvas.graphics.drawImage(GameCanvas.homeKits[GameCanvas.homeKit], 48, 132 - GameCanvas.auxValue * 28, Graphics.TOP | Graphics.LEFT);
        GameCanvas.graphics.setClip(110, 132, 18, 28);
        GameCanvas.graphics.drawImage(GameCanvas.awayKits[GameCanvas.awayKit], 110, 132 - GameCanvas.auxValue * 28, Graphics.TOP | Graphics.LEFT);
        GameCanvas.graphics.setClip(0, 0, 176, 220);
        GameCanvas.drawSoftLabels();
    }

    // === Pre-match menu setup ===

    private static void prepareMenuItems()
    {
        // With an empty stack the whole return path is rebuilt: 3, then 63 (mode 4) or 23, then 36
        // and 37. Other modes also get 36, 37 and 38, eight entries in all, which fits the nine
        // that a 64-bit stack holds.
        if (GameCanvas.stateStack == 0L) {
            pushState(3);
            if (GameCanvas.seasonMode == 4) pushState(63);
            else                    pushState(23);
            pushState(36);
            pushState(37);
            if (GameCanvas.seasonMode != 4) {
                pushState(36);
                pushState(37);
                pushState(38);
            }
        }
        // The squad is created only if none exists, so a squad edited earlier survives coming back
        // here.
        if (GameCanvas.squad == null) GameCanvas.createSquad();

        // Item 18 leads to state 52 until tutorialShown is set, outside demo mode and mode 4;
        // otherwise it leads to 4, which starts loading. The exit step for 52 sets the flag and
        // retargets 18 to 4.
        if (!GameCanvas.demoMode && GameCanvas.tutorialShown == 0 && GameCanvas.seasonMode != 4) {
            ScreenRenderer.setItemTarget(18, 52);
        } else {
            ScreenRenderer.setItemTarget(18, 4);
        }

        // menuItems refers to the menus[7] array itself, so writing its first item below changes
        // the stored menu for later visits.
        GameCanvas.menuItems = GameCanvas.menus[7];
        int cnt;
        if (GameCanvas.seasonMode > 5) {
            // At least seven available players are needed
            int available = 0;
            // i-- > 0 visits slots 10 down to 0 and counts the starters not flagged placed.
            for (int i = 11; i-- > 0; ) if (!GameCanvas.squad[i].placed) available++;
            // With at least seven such players the menu offers item 18; otherwise item 64 takes
            // its place.
            cnt = (available >= 7) ? 1 : 0;
        } else {
            cnt = 1;
        }
        if (cnt != 0) {
            GameCanvas.menuItems[0] = 18;
        } else {
            GameCanvas.menuItems[0] = 64;
        }

        ScreenRenderer.initItemList(65);
        GameCanvas.backLabel = 1;
    }

    // === Pre-match menu ===

    private static void resetSelection()
    {
        // Handles state 39, the pre-match menu.
        GameCanvas.checkSoftKeys();
        // In mode 4 the back bit 0x40 drops both teams, badges and the squad before popping, so
        // the team choice starts over.
        if (GameCanvas.seasonMode == 4 && (GameCanvas.keyHistory[4] & 0x40) != 0) {
            GameCanvas.squad = null;
            GameCanvas.homeTeam = GameCanvas.awayTeam = -1;
            GameCanvas.teamSlots[1] = GameCanvas.teamSlots[0] = null;
            GameCanvas.awayBadge = GameCanvas.homeBadge = null;
            setNextState(-1);
            GameCanvas.collectGarbage();
            return;
        }
        GameCanvas.updateSelection(true);
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(225, GameCanvas.titleY);
            ScreenRenderer.drawDemoLabel();
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    // === Swap screen (move players in the line-up) ===

    private static void drawSwapScreen()
    {
        // Handles state 40: pick a slot, then a second one to swap or pair them. Slots below 11
        // are the starting eleven and 11 up the substitutes.
        GameCanvas.checkSoftKeys();
        if ((GameCanvas.keyHistory[4] & 0x40) != 0) {
            // BACK
            setNextState(-1);
        } else if ((GameCanvas.keyHistory[4] & 0x1010) != 0) {
            // SELECT / cancel selection
            if (GameCanvas.selectedPlayer == -1) {
                // The first press marks the cursor slot and changes the highlight colour.
                GameCanvas.selectedPlayer = GameCanvas.cursor;
                GameCanvas.selectionColor = 0x88BBCC;
            } else {
                // Pressing on the same slot again just clears the selection.
                if (GameCanvas.selectedPlayer != GameCanvas.cursor) {
                    // The XOR is true when both slots lie on the same side of 11: 3 and 7 give
                    // true ^ false, 12 and 14 give false ^ true. Those are swapped at once; a
                    // starter with a substitute goes to the pairing below.
                    if ((GameCanvas.selectedPlayer < 11) ^ (GameCanvas.cursor >= 11)) {
                        GameCanvas.swapPlayers(GameCanvas.selectedPlayer, GameCanvas.cursor);
                    } else {
                        Item pairA, pairB;
                        // pairA is always the starter and pairB the substitute, whichever was
                        // picked first.
                        if (GameCanvas.selectedPlayer < 11) {
                            pairA = GameCanvas.squad[GameCanvas.selectedPlayer];
                            pairB = GameCanvas.squad[GameCanvas.cursor];
                        } else {
                            pairA = GameCanvas.squad[GameCanvas.cursor];
                            pairB = GameCanvas.squad[GameCanvas.selectedPlayer];
                        }
                        // These returns leave selectedPlayer set, so the first slot stays selected
                        // after a refused pairing.
                        if (pairB.swapState == 2) return;
                        if (pairA.placed || pairB.placed) return;
                        // Outside a match (Match.players null) a starter and a substitute are
                        // swapped directly.
                        if (Match.players == null) {
                            GameCanvas.swapPlayers(GameCanvas.selectedPlayer, GameCanvas.cursor);
                        } else if (pairA.swapPartner != null) {
                            if (pairB.swapPartner != pairA) return;
                            pairA.swapState = 0; pairA.swapPartner = null;
                            pairB.swapState = 0; pairB.swapPartner = null;
                            GameCanvas.pairCount--;
                        } else {
                            // A new pair needs a free substitute and fewer than three pairs. The
                            // starter is marked 2 and the substitute 1, each pointing at the
                            // other.
                            if (pairB.swapPartner != null || GameCanvas.pairCount >= 3) return;
                            pairA.swapState = 2;
                            pairA.swapPartner = pairB;
                            pairB.swapState = 1;
                            pairB.swapPartner = pairA;
                            GameCanvas.pairCount++;
                        }
                    }
                }
                GameCanvas.selectedPlayer = -1;
                GameCanvas.selectionColor = 0xDD0011;
            }
        } else {
            ScreenRenderer.advanceCursor();
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(47, GameCanvas.compactTitleY);
        }
        ScreenRenderer.drawSquadScreen(true);
        // Bits for the cursor and for the selected slot are set in the highlight mask passed to
        // drawIconGrid.
        ScreenRenderer.drawIconGrid(GameCanvas.homeFormation, 40, 43, 1 << GameCanvas.cursor | 1 << GameCanvas.selectedPlayer, false);
        GameCanvas.drawSoftLabels();
    }

    // === Formation list ===

    /**
     * Builds the formation list: a header row plus 10 formation rows,
     * five shorts per row, and the layout of the description text.
     */
    private static void layoutSlots()
    {
        // Bits of teamSlots[0][2] used here: 0x1000 set means the header row is chosen, with
        // its tile in bits 8 to 11. Otherwise bits 2 to 5 hold the formation index. Bits 6 and 7
        // are the header's variant and bits 0 and 1 the formation's variant.
        int card = GameCanvas.teamSlots[0][2];
        int tile;

        // A set 0x1000 bit means the header row is chosen and the cursor starts on row 0;
        // otherwise it starts on the formation's row, index + 1.
        if ((card & 0x1000) != 0) {
            tile = (card >> 8) & 0xF;
            GameCanvas.cursor = 0;
        } else {
            tile = (card >> 2) & 0xF;
            GameCanvas.cursor = tile + 1;
        }

        // 11 rows of five shorts: [0] string index, or -1 to build the name from formationNumbers;
        // [1] formation or tile index; [2] variant count; [3] chosen variant; [4] slide offset
        // used by drawCardSelect.
        GameCanvas.menuItems = new short[55]; // 5 fields per row
        // Header row
        GameCanvas.menuItems[0] = 88;
        GameCanvas.menuItems[1] = (short)((card >> 8) & 0xF);
        GameCanvas.menuItems[2] = 1;
        GameCanvas.menuItems[3] = (short)((card >> 6) & 3);
        GameCanvas.menuItems[4] = 0;

        // 10 formation rows
        for (int i = 0; i < 10; i++) {
            int base = (i + 1) * 5;
            GameCanvas.menuItems[base + 0] = -1;
            GameCanvas.menuItems[base + 1] = (short) i;
            GameCanvas.menuItems[base + 2] = (short) GameCanvas.formationVariants[i];
            // Only the row under the cursor shows the saved variant from bits 0 and 1; other rows
            // start at variant 0.
            if (GameCanvas.cursor == i + 1) GameCanvas.menuItems[base + 3] = (short)(card & 3);
            else                      GameCanvas.menuItems[base + 3] = 0;
            GameCanvas.menuItems[base + 4] = 0;
        }

        // Six rows are visible, placed so the cursor is the last one when possible: cursor 8 gives
        // rows 3 to 8, and cursor 3 gives rows 0 to 5.
        GameCanvas.scrollTop = MathUtil.max(0, GameCanvas.cursor - 5);
        GameCanvas.scrollEnd = GameCanvas.scrollTop + 6;

        // Description text layout
        GameCanvas.textLayout = new int[7];
        GameCanvas.textLayout[0] = tile + 103;
        GameCanvas.textLayout[1] = 91;
        GameCanvas.textLayout[2] = 127;
        GameCanvas.textLayout[3] = 20;
        GameCanvas.textLayout[4] = GameCanvas.textSpan(GameCanvas.stringTable[GameCanvas.textLayout[0]]);
        GameCanvas.textLayout[5] = 127;
        GameCanvas.textLayout[6] = 77;
        // screenTimer is reset to 45 here and whenever drawCardSelect changes the description.
        GameCanvas.screenTimer = 45;
        GameCanvas.confirmLabel = -1;
        GameCanvas.backLabel = 1;
    }

    /**
     * Handles state 41, the formation list. Moving rows rewrites teamSlots[0][2] and rebuilds
     * homeFormation at once.
     */
    private static void drawCardSelect()
    {
        // curBase refers to the row under the cursor before any key is handled, so the variant
        // keys act on that row.
        int curBase = GameCanvas.cursor * 5;
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 1) {
            setNextState(-1);
        } else if (((GameCanvas.keyHistory[4] & 0x0201) != 0 && GameCanvas.cursor > 0) ||
                   ((GameCanvas.keyHistory[4] & 0x8002) != 0 && GameCanvas.cursor < 10)) {
            // Leaving a formation row clears its shown variant; the header keeps its own, which
            // lives in bits 6 and 7.
            if (GameCanvas.cursor != 0) GameCanvas.menuItems[curBase + 3] = 0;
            if ((GameCanvas.keyHistory[4] & 0x8002) != 0) {
                GameCanvas.cursor++;
                // The window follows the cursor: moving down onto scrollEnd scrolls one row while
                // scrollEnd is below 11. From rows 0 to 5, cursor 6 gives rows 1 to 6.
                if (GameCanvas.scrollEnd < 11 && GameCanvas.cursor == GameCanvas.scrollEnd) GameCanvas.scrollEnd = ++GameCanvas.scrollTop + 6;
            } else {
                GameCanvas.cursor--;
                if (GameCanvas.scrollTop > 0 && GameCanvas.cursor < GameCanvas.scrollTop) GameCanvas.scrollEnd = --GameCanvas.scrollTop + 6;
            }
            int newBase = GameCanvas.cursor * 5;
            int pos = GameCanvas.menuItems[newBase + 1];
            // Masking with 0xFC0 keeps bits 6 to 11 (header tile and variant) and clears the
            // formation bits 0 to 5 and the 0x1000 flag. The header then sets 0x1000; a formation
            // puts its index into bits 2 to 5 with variant 0, so index 3 adds 0xC.
            GameCanvas.teamSlots[0][2] &= 0xFC0;
            if (GameCanvas.cursor == 0) GameCanvas.teamSlots[0][2] |= 0x1000;
            else                  GameCanvas.teamSlots[0][2] |= pos << 2;
            GameCanvas.homeFormation = GameCanvas.buildFormation(0);
            // The description follows the row: string pos + 103, redrawn from the box top with its
            // height measured again.
            GameCanvas.textLayout[0] = pos + 103;
            GameCanvas.textLayout[2] = 127;
            GameCanvas.textLayout[4] = GameCanvas.textSpan(GameCanvas.stringTable[GameCanvas.textLayout[0]]);
            GameCanvas.screenTimer = 45;
        } else if ((GameCanvas.keyHistory[4] & 0x280C) != 0 && GameCanvas.menuItems[curBase + 2] > 1) {
            int val = GameCanvas.menuItems[curBase + 3];
            if ((GameCanvas.keyHistory[4] & 0x0804) != 0) {
                if (val > 0) {
                    val--;
                } else {
                    val = GameCanvas.menuItems[curBase + 2] - 1;
                }
            } else {
                val++;
                val %= GameCanvas.menuItems[curBase + 2];
            }
            // The variant replaces bits 0 and 1 of the card, and the formation is rebuilt so the
            // pitch preview matches.
            GameCanvas.teamSlots[0][2] = GameCanvas.teamSlots[0][2] & ~3 | val;
            GameCanvas.homeFormation = GameCanvas.buildFormation(0);
            GameCanvas.menuItems[curBase + 3] = (short) val;
        } else {
            GameCanvas.scrollText(0);
        }
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(46, GameCanvas.compactTitleY);
            ScreenRenderer.drawHeader(20);
            ScreenRenderer.drawSlotPanel(0, 24, 4, false, false);
            ScreenRenderer.drawSlotPanel(1, 24, 8, false, false);
            GameCanvas.drawTiled(GameCanvas.graphics, GameCanvas.sideHeaderBar, 102, 113, GameCanvas.textOffset);
            GameCanvas.drawShadowText(GameCanvas.stringTable[90], 126, 113 - GameCanvas.textOffset, Graphics.VCENTER | Graphics.HCENTER);
            ScreenRenderer.drawPanelFrame(90, 126, 84, 79);
        }
        int y = 105;
        for (int i = GameCanvas.scrollTop; i < GameCanvas.scrollEnd; i++) {
            int base = i * 5;
            int curTile = GameCanvas.menuItems[base + 4];
            // Slide the selected row in and the others back
            if (GameCanvas.menuItems[base + 2] != 0) {
                if (i == GameCanvas.cursor) {
                    // The selected row slides toward 6: (6 - curTile) * 150 >> 8 adds 3 from 0,
                    // then 1 from 3 and 1 from 4, then 0 from 5, so it settles at 5. Other rows
                    // move back 3 per frame: 5, 2, -1, then they stop.
                    if (curTile < 6) curTile += (6 - curTile) * 150 >> 8;
                } else if (curTile > 0) {
                    curTile -= 3;
                }
            }
            if (i == GameCanvas.cursor) {
                // The selection bar is centred under the row, using highlightWidth.
                GameCanvas.drawTiled(GameCanvas.graphics, GameCanvas.selectionBar, 44 - GameCanvas.highlightWidth / 2, y, 17);
            }
            String name;
            if (GameCanvas.menuItems[base] != -1) {
                name = GameCanvas.stringTable[GameCanvas.menuItems[base]];
            } else {
                int vi = GameCanvas.menuItems[base + 1] * 3;
                // Formation names are built from three numbers per formation in formationNumbers,
                // joined with '-'.
                name = String.valueOf(GameCanvas.formationNumbers[vi]) + '-'
                        + String.valueOf(GameCanvas.formationNumbers[vi + 1]) + '-'
                        + String.valueOf(GameCanvas.formationNumbers[vi + 2]);
            }
            if (GameCanvas.menuItems[base + 2] > 1) {
                // Rows with several variants get a letter after the name, 'A' for variant 0, plus
                // selection markers that slide with the row.
                char suffix = (char)(65 + GameCanvas.menuItems[base + 3]);
                name = name + ' ';
                name += suffix;
                ScreenRenderer.drawSelectionMarker(i, curTile + 18, curTile + 64, y + 5);
            }
            if (GameCanvas.menuItems[base] != -1) {
                GameCanvas.drawShadowText(name, curTile + 44, y + 8, Graphics.VCENTER | Graphics.HCENTER);
            } else {
                GameCanvas.drawGlyphs(name, curTile + 44, y + 8, Graphics.VCENTER | Graphics.HCENTER);
            }
            // The slide offset is stored back in the row so the movement continues on the next
            // frame.
            GameCanvas.menuItems[base + 4] = (short) curTile;
            y += 17;
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawIconGrid(GameCanvas.homeFormation, 44, 68, 0, false);
            ScreenRenderer.drawIconGrid(GameCanvas.awayFormation, 132, 68, 0, true);
            ScreenRenderer.drawScrollArrows(11, 88, 96, 208, 1);
        }
        // The description box is refilled every frame before drawBoxText, so scrolled text never
        // leaves traces.
        GameCanvas.graphics.setColor(0x222222);
        GameCanvas.graphics.fillRect(90, 126, 84, 79);
        GameCanvas.drawBoxText();
        GameCanvas.drawSoftLabels();
    }

    /**
     * Handles state 42.
     */
    private static void drawFadeScreen()
    {
        GameCanvas.checkSoftKeys();
        GameCanvas.updateSelection(true);
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(102, GameCanvas.titleY);
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    // === Link prompt ===

    private static void drawLinkPrompt()
    {
        // Handles state 43. Confirming item 0 with a URL opens it and moves to state 60; anything
        // else goes to the item list.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.demoUrl != null && GameCanvas.selectAction == 0 && GameCanvas.menuItems[GameCanvas.cursor] == 0) {
            try { GameCanvas.midlet.platformRequest(GameCanvas.demoUrl); } catch (Throwable ignored) {}
            setNextState(60);
        } else {
            GameCanvas.updateSelection(true);
        }
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(GameCanvas.linkTitle, GameCanvas.titleY);
            ScreenRenderer.drawScoreBox();
            ScreenRenderer.drawPairValue();
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    // === Stats screen ===

    private static void drawStatsScreen()
    {
        // Handles state 44, the match statistics.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 0) {
            // Confirm moves on to state 47 and back pops.
            setNextState(47);
        } else if (GameCanvas.selectAction == 1) {
            setNextState(-1);
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(222, GameCanvas.titleY);
            ScreenRenderer.drawScoreBox();
            ScreenRenderer.drawPairValue();
            int y = 66;
            // Match.matchStats holds six rows of three values: home value, away value, label
            // string index.
            for (int i = 0; i < 18; i += 3) {
                int v1 = Match.matchStats[i];
                int v2 = Match.matchStats[i + 1];
                String suffix;
                if (i != 0) {
                    suffix = "";
                } else {
                    // First row is shown as percentages
                    if (v1 == 0 && v2 == 0) { v1 = 50; v2 = 50; }
                    else { v1 = v1 * 100 / (v1 + v2); v2 = 100 - v1; }
                    suffix = " %";
                }
                // Rows are coloured by i & 1: i is 0, 3, 6, 9, 12, 15, so rows at 3, 9 and 15 get
                // the darker grey.
                if ((i & 1) != 0) GameCanvas.graphics.setColor(0x777777);
                else              GameCanvas.graphics.setColor(0xCCCCCC);
                // Each row takes 16 pixels, 8 before and 8 after its text, so the first row is
                // drawn at y 74.
                y += 8;
                GameCanvas.drawShadowText(GameCanvas.stringTable[Match.matchStats[i + 2]], 88, y, Graphics.VCENTER | Graphics.HCENTER);
                GameCanvas.drawShadowText(v1 + suffix, 28, y, Graphics.VCENTER | Graphics.HCENTER);
                GameCanvas.drawShadowText(v2 + suffix, 148, y, Graphics.VCENTER | Graphics.HCENTER);
                y += 8;
            }
        }
        GameCanvas.drawSoftLabels();
    }

    // === Goal list ===

    private static void drawRankList()
    {
        // Handles state 45, the list of goals.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 1) {
            setNextState(-1);
            return;
        }
        // The window holds 8 goals, and down stops once scrollEnd reaches the total goals in
        // Match.scores.
        if ((GameCanvas.keyHistory[4] & 0x0201) != 0 && GameCanvas.scrollTop > 0) {
            GameCanvas.scrollEnd = --GameCanvas.scrollTop + 8;
        } else if ((GameCanvas.keyHistory[4] & 0x8002) != 0 && GameCanvas.scrollEnd < (Match.scores[0] + Match.scores[1])) {
            GameCanvas.scrollEnd = ++GameCanvas.scrollTop + 8;
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(135, GameCanvas.titleY);
            ScreenRenderer.drawScoreBox();
            ScreenRenderer.drawPairValue();
            int idx = GameCanvas.scrollTop;
            if (Match.goalScorers[idx] != null) {
                int y = 69;
                while (true) {
                    // goalEvents holds two bytes per goal: the minute, then the scoring side.
                    // Minutes of 128 and above mark added time: 133 is shown as 5 with a plus.
                    int minute = Match.goalEvents[idx << 1] & 0xFF;
                    byte side  = Match.goalEvents[(idx << 1) + 1];
                    if (side == 0) {
                        GameCanvas.graphics.drawImage(GameCanvas.homeBadge, 15, y + 2, Graphics.TOP | Graphics.LEFT);
                    } else {
                        GameCanvas.graphics.drawImage(GameCanvas.awayBadge, 15, y + 2, Graphics.TOP | Graphics.LEFT);
                    }
                    String name = Match.goalScorers[idx].name;
                    // A goal whose scoring side differs from the scorer's own side is marked as an
                    // own goal.
                    if (side != Match.goalScorers[idx].side) name = name + " ( OG )";
                    GameCanvas.drawGlyphs(name, 40, y + 7, Graphics.VCENTER | Graphics.LEFT);
                    String pointsStr;
                    if (minute >= 128) pointsStr = (minute - 128) + " ' +";
                    else               pointsStr = minute + " '";
                    GameCanvas.drawGlyphs(pointsStr, 153, y + 7, Graphics.VCENTER | Graphics.HCENTER);
                    y += 14;
                    GameCanvas.graphics.setColor(0x222222);
                    y++;
                    // The list stops at the end of the array, at the first empty slot, or after 8
                    // rows; each row takes 15 pixels.
                    if (++idx >= Match.goalScorers.length || Match.goalScorers[idx] == null || idx >= GameCanvas.scrollTop + 8) break;
                }
                ScreenRenderer.drawScrollArrows(Match.scores[0] + Match.scores[1], 172, 58, (y - 1) + 3, 8);
            }
        }
        GameCanvas.drawSoftLabels();
    }

    // === Link screen ===

    private static void drawLinkScreen()
    {
        // Handles state 47. Confirming item 0 with a URL opens it and moves to state 60; the exit
        // step for 47 runs the rest of the season logic.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.demoUrl != null && GameCanvas.selectAction == 0 && GameCanvas.menuItems[GameCanvas.cursor] == 0) {
            try { GameCanvas.midlet.platformRequest(GameCanvas.demoUrl); } catch (Throwable ignored) {}
            setNextState(60);
        } else {
            GameCanvas.updateSelection(true);
        }
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(224, GameCanvas.titleY);
            ScreenRenderer.drawScoreBox();
            ScreenRenderer.drawPairValue();
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    // === Summary screen ===

    private static void drawSummaryScreen()
    {
        // Handles state 48, the end-of-competition summary.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 0) {
            // Confirm works in stages: first it cuts the message animation short, then it shows
            // the unlock message if one exists, and only then pops. selectAction is reset so one
            // press takes only one stage.
            if (GameCanvas.pendingFrames > 0) {
                GameCanvas.pendingFrames = 0;
                GameCanvas.selectAction    = -1;
            } else if (GameCanvas.unlockMessage != null && GameCanvas.unlockIndex == 0) {
                GameCanvas.unlockIndex++;
                GameCanvas.selectAction    = -1;
            } else {
                setNextState(-1);
            }
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
        }
        GameCanvas.drawPanel(0, 110, 6);
        if (GameCanvas.trophyImage != null) {
            GameCanvas.graphics.drawImage(GameCanvas.trophyImage, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (GameCanvas.pendingFrames > 0) {
            GameCanvas.setFont(GameCanvas.fontLarge, GameCanvas.largeCharMap);
            GameCanvas.showMessage(110, false);
            GameCanvas.setFont(GameCanvas.fontSmall, GameCanvas.smallCharMap);
        } else if (GameCanvas.unlockIndex == 0) {
            String line;
            if (!GameCanvas.divisionChanged) {
                line = GameCanvas.stringTable[72] + '|' + GameCanvas.stringTable[GameCanvas.titleId];
            } else if (!GameCanvas.topDivision) {
                line = GameCanvas.stringTable[71];
            } else {
                line = GameCanvas.stringTable[70];
            }
            GameCanvas.drawWrappedText(line, '|', 88, 110, Graphics.VCENTER | Graphics.HCENTER, -1);
        } else if (GameCanvas.unlockMessage != null) {
            GameCanvas.setFont(GameCanvas.fontLarge, GameCanvas.largeCharMap);
            GameCanvas.drawShadowText(GameCanvas.stringTable[3], 88, 100, Graphics.BOTTOM | Graphics.HCENTER);
            GameCanvas.setFont(GameCanvas.fontSmall, GameCanvas.smallCharMap);
            GameCanvas.drawWrappedText(GameCanvas.unlockMessage, '|', 88, 112, Graphics.TOP | Graphics.HCENTER, -1);
        }
        GameCanvas.drawSoftLabels();
    }

    // === Unlock dialog ===

    private static void drawDialog()
    {
        // Handles state 49: an unlock message that confirm dismisses.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 0) {
            setNextState(-1);
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            GameCanvas.drawPanel(0, 110, 6);
            GameCanvas.setFont(GameCanvas.fontLarge, GameCanvas.largeCharMap);
            GameCanvas.drawShadowText(GameCanvas.stringTable[3], 88, 100, Graphics.BOTTOM | Graphics.HCENTER);
            GameCanvas.setFont(GameCanvas.fontSmall, GameCanvas.smallCharMap);
            GameCanvas.drawWrappedText(GameCanvas.unlockMessage, '|', 88, 112, Graphics.TOP | Graphics.HCENTER, -1);
        }
        GameCanvas.drawSoftLabels();
    }

    /**
     * Handles state 50.
     */
    private static void drawSimpleScreen2()
    {
        GameCanvas.checkSoftKeys();
        GameCanvas.updateSelection(true);
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(GameCanvas.titleId, GameCanvas.titleY);
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    /**
     * Handles state 52, a menu under a fixed label, stringTable[317].
     */
    private static void drawSaveScreen()
    {
        GameCanvas.checkSoftKeys();
        GameCanvas.updateSelection(true);
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(299, GameCanvas.titleY);
            ScreenRenderer.drawCenteredLabel(GameCanvas.stringTable[317], 68);
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    /**
     * Handles state 53. The enter step sets screenTimer to 27, so the text stays for 28 calls,
     * counting down to 0, and then pops without any key.
     */
    private static void drawTimerScreen()
    {
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            GameCanvas.drawPanel(0, 110, 6);
            GameCanvas.drawShadowText(GameCanvas.stringTable[85], 88, 110, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (GameCanvas.screenTimer != 0) {
            GameCanvas.screenTimer--;
        } else {
            setNextState(-1);
        }
    }

    /**
     * Handles state 54.
     */
    private static void drawWait()
    {
        GameCanvas.checkSoftKeys();
        GameCanvas.updateSelection(true);
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(220, GameCanvas.titleY);
            ScreenRenderer.drawDemoLabel();
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    // === Scene viewer ===

    private static void drawSceneViewer()
    {
        // Handles state 72, stepping through eight images.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 1) {
            setNextState(-1);
            return;
        }
        if ((GameCanvas.keyHistory[4] & 0x280C) != 0) {
            if ((GameCanvas.keyHistory[4] & 0x2008) != 0) {
                // The index wraps 0 to 7 both ways; loadUnlockImage loads the new image and the
                // method returns, so drawing waits for the next frame.
                if (++GameCanvas.unlockIndex == 8) {
                    GameCanvas.unlockIndex = 0;
                }
            } else if (--GameCanvas.unlockIndex < 0) {
                GameCanvas.unlockIndex = 7;
            }
            GameCanvas.loadUnlockImage();
            return;
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(116, GameCanvas.titleY);
            GameCanvas.drawTiled(GameCanvas.graphics, GameCanvas.headerBar, 0, 42, GameCanvas.textOffset);
            GameCanvas.drawShadowText(GameCanvas.stringTable[GameCanvas.trophyStringIds[GameCanvas.unlockIndex]], 88, 37 - GameCanvas.textOffset, Graphics.VCENTER | Graphics.HCENTER);
            ScreenRenderer.drawSelectionMarker(GameCanvas.cursor, 4, 162, 34 - GameCanvas.textOffset + 5);
            GameCanvas.drawPanel(88, 50, 17);
            GameCanvas.graphics.drawImage(GameCanvas.trophyImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
            GameCanvas.graphics.setColor(0xCCCCCC);
            GameCanvas.graphics.fillRect(0, 165, 176, 12);
            ScreenRenderer.drawHorizontalBand(165, 177, (byte) 0);
            // One marker per scene: current, flagged, other
            int x = 45;
            // Eight markers 11 pixels apart from x 45: dark red for the current image, blue for
            // images whose unlockBits bit is set, grey otherwise.
            for (int i = 0; i < 8; i++) {
                int fillColor;
                if (GameCanvas.unlockIndex == i) {
                    GameCanvas.graphics.setColor(0x991111);
                    fillColor = 0xEE9911;
                } else if ((GameCanvas.unlockBits & 1 << i) != 0) {
                    GameCanvas.graphics.setColor(0x44AADD);
                    fillColor = 0x77BB;
                } else {
                    GameCanvas.graphics.setColor(0x889988);
                    fillColor = 0x777777;
                }
                GameCanvas.graphics.drawRect(x, 167, 7, 7);
                GameCanvas.graphics.setColor(fillColor);
                GameCanvas.graphics.fillRect(x + 1, 168, 6, 6);
                x += 11;
            }
        }
        GameCanvas.drawSoftLabels();
    }

    /**
     * Handles state 55, a menu under the fixed label stringTable[259].
     */
    private static void drawText()
    {
        GameCanvas.checkSoftKeys();
        GameCanvas.updateSelection(true);
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(98, GameCanvas.titleY);
            ScreenRenderer.drawCenteredLabel(GameCanvas.stringTable[259], 48);
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    /**
     * Handles state 56. The enter step pops the entry pushed when 56 was entered, so when the
     * countdown ends the pop lands one screen further back.
     */
    private static void drawTimerText()
    {
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            GameCanvas.drawPanel(0, 110, 6);
            GameCanvas.drawWrappedText(GameCanvas.stringTable[84], '|', 88, 110, Graphics.VCENTER | Graphics.HCENTER, -1);
        }
        if (GameCanvas.screenTimer != 0) {
            GameCanvas.screenTimer--;
        } else {
            setNextState(-1);
        }
    }

    // === Menu with item descriptions ===

    private static void drawShop()
    {
        // Handles state 63.
        GameCanvas.checkSoftKeys();
        GameCanvas.updateSelection(true);
        // 0x8203 is the up mask 0x0201 joined with the down mask 0x8002. After either, the
        // description is read from subMenuHelp[12 + 2 * cursor], as in the enter step.
        if ((GameCanvas.keyHistory[4] & 0x8203) != 0 && GameCanvas.cursor < GameCanvas.itemCount) {
            GameCanvas.statusText = GameCanvas.stringTable[GameCanvas.subMenuHelp[12 + (GameCanvas.cursor << 1)]];
            GameCanvas.blockHeight = GameCanvas.textSpan(GameCanvas.statusText) + 26;
            // Setting 0x20 forces the repaint just below on this same frame.
            GameCanvas.redrawFlags |= 0x20;
        }
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(8, GameCanvas.titleY);
            ScreenRenderer.drawDemoLabel();
            if (GameCanvas.cursor < GameCanvas.itemCount) {
                GameCanvas.drawWrappedText(GameCanvas.statusText, '|', 88, 130 + (GameCanvas.blockHeight >> 1), Graphics.VCENTER | Graphics.HCENTER, -1);
            }
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    // === Controlled player choice ===

    private static void drawItemCompare()
    {
        // Handles state 64, choosing the player the user controls.
        GameCanvas.checkSoftKeys();
        if ((GameCanvas.keyHistory[4] & 0x40) != 0) {
            // BACK
            if (Match.matchState == -1) {
                GameCanvas.squad = null;
                GameCanvas.homeTeam = GameCanvas.awayTeam = -1;
                GameCanvas.teamSlots[1] = GameCanvas.teamSlots[0] = null;
                GameCanvas.awayBadge = null;
                GameCanvas.homeBadge = null;
                GameCanvas.collectGarbage();
            }
            setNextState(-1);
            return;
        }
        if ((GameCanvas.keyHistory[4] & 0x1030) != 0) {
            // SELECT
            if (Match.matchState == -1) {
                // A substitute slot (11 and up) is first swapped in: slot 11 replaces starter 0,
                // any other replaces starter 10, and the user then controls that starter.
                if (GameCanvas.cursor >= 11) {
                    GameCanvas.selectedPlayer = (GameCanvas.cursor == 11) ? 0 : 10;
                    GameCanvas.swapPlayers(GameCanvas.selectedPlayer, GameCanvas.cursor);
                    Match.controlledSlot = GameCanvas.selectedPlayer;
                } else {
                    Match.controlledSlot = GameCanvas.cursor;
                }
                setNextState(9);
                return;
            }
            // During a match the substitute is linked to the starter and applySubstitution is
            // called, instead of the direct swap used before the match.
            if (GameCanvas.cursor >= 11) {
                GameCanvas.selectedPlayer = (GameCanvas.cursor == 11) ? 0 : 10;
                Item pairW = GameCanvas.squad[GameCanvas.selectedPlayer];
                pairW.swapPartner = GameCanvas.squad[GameCanvas.cursor];
                Match.applySubstitution(pairW);
                Match.controlledSlot = GameCanvas.selectedPlayer;
            } else {
                Match.controlledSlot = GameCanvas.cursor;
            }
            // The old active player is marked placed, the new one unmarked, and substitutionMade
            // set; the exit step for 57 checks that flag in mode 3.
            Match.activePlayer.placed = true;
            Match.substitutionMade = true;
            Match.activePlayer = Match.players[Match.controlledSlot];
            Match.activePlayer.placed = false;
            setNextState(-1);
            return;
        }
        ScreenRenderer.advanceCursor();
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(265, GameCanvas.compactTitleY);
        }
        ScreenRenderer.drawSquadScreen(false);
        ScreenRenderer.drawIconGrid(GameCanvas.homeFormation, 40, 43, 1 << GameCanvas.cursor, false);
        GameCanvas.drawSoftLabels();
    }

    // === Stage result ===

    private static void drawResultScreen()
    {
        // Handles state 65, the result of one stage.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 0) {
            // After the last stage, the points table (69) follows. When totalPoints beats the
            // fifth record (scoreTable[14]), 69 and 53 are pushed and 67 runs first, so the order
            // is 67, then 53, then 69. Earlier stages just pop.
            if (Match.stage >= Match.stageCount - 1) {
                GameCanvas.reloadImages(true);
                GameCanvas.loadScores(false);
                setNextState(69);
                if (Match.totalPoints > GameCanvas.scoreTable[14]) {
                    pushState(GameCanvas.nextState);
                    pushState(53);
                    GameCanvas.nextState = 67;
                }
                GameCanvas.releaseScores();
            } else {
                setNextState(-1);
            }
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(15, GameCanvas.titleY);
            GameCanvas.drawTiled(GameCanvas.graphics, GameCanvas.headerBar, 0, 38 + GameCanvas.textOffset, GameCanvas.textOffset);
            GameCanvas.drawShadowText(GameCanvas.stringTable[125], 10, 38, Graphics.VCENTER | Graphics.LEFT);
            GameCanvas.drawShadowText(Integer.toString(Match.stage + 1) + '/' + Integer.toString(Match.stageCount),
                 125, 38, Graphics.VCENTER | Graphics.RIGHT);
            // resultOffset shifts both point rows down together; they sit 22 pixels apart.
            int y = 67 + GameCanvas.resultOffset + 12;
            ScreenRenderer.drawItemRow(0, 176, y, 148, 0, true);
            GameCanvas.drawShadowText(GameCanvas.stringTable[32], 40, y + 8, Graphics.VCENTER | Graphics.LEFT);
            GameCanvas.drawShadowText(Integer.toString(Match.stagePoints), 150, y + 8, Graphics.VCENTER | Graphics.RIGHT);
            GameCanvas.drawShadowText(' ' + GameCanvas.stringTable[25], 150, y + 8, Graphics.VCENTER | Graphics.LEFT);
            y += 22;
            ScreenRenderer.drawItemRow(1, 176, y, 148, 0, true);
            y += 8;
            GameCanvas.drawShadowText(GameCanvas.stringTable[33], 40, y, Graphics.VCENTER | Graphics.LEFT);
            GameCanvas.drawShadowText(Integer.toString(Match.totalPoints), 150, y, Graphics.VCENTER | Graphics.RIGHT);
            GameCanvas.drawShadowText(' ' + GameCanvas.stringTable[25], 150, y, Graphics.VCENTER | Graphics.LEFT);
        }
        GameCanvas.drawSoftLabels();
    }

    // === Practice result ===

    private static void drawRewardScreen()
    {
        // Handles state 66.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 0) {
            // With a zero score the menu 68 follows. Otherwise the time table 70 follows, and a
            // time below the fifth record, scoreTable[14], puts 67 and 53 in front of it as in
            // state 65.
            if (Match.scores[0] == 0) {
                setNextState(68);
            } else {
                setNextState(70);
                GameCanvas.loadScores(true);
                if (Match.timeScore < GameCanvas.scoreTable[14]) {
                    pushState(GameCanvas.nextState);
                    pushState(53);
                    GameCanvas.nextState = 67;
                }
                GameCanvas.releaseScores();
            }
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            GameCanvas.drawPanel(0, 110, 6);
            ScreenRenderer.drawTitleText(127, GameCanvas.titleY);
            if (Match.scores[0] == 0) {
                GameCanvas.setFont(GameCanvas.fontLarge, GameCanvas.largeCharMap);
                GameCanvas.drawShadowText(GameCanvas.stringTable[11], 88, 105, Graphics.BOTTOM | Graphics.HCENTER);
                GameCanvas.setFont(GameCanvas.fontSmall, GameCanvas.smallCharMap);
                GameCanvas.drawWrappedText(GameCanvas.stringTable[9], '|', 88, 117, Graphics.TOP | Graphics.HCENTER, -1);
            } else {
                GameCanvas.setFont(GameCanvas.fontLarge, GameCanvas.largeCharMap);
                GameCanvas.drawShadowText(GameCanvas.stringTable[325], 88, 105, Graphics.BOTTOM | Graphics.HCENTER);
                GameCanvas.setFont(GameCanvas.fontSmall, GameCanvas.smallCharMap);
                GameCanvas.drawShadowText(Match.currentTimeText(), 88, 117, Graphics.TOP | Graphics.HCENTER);
            }
        }
        GameCanvas.drawSoftLabels();
    }

    // === Save ===

    private static void saveRanking()
    {
        // Enter step for state 67: inserts the new result into the five-record table and saves it.
        // Mode 4 uses the time and its own record store; other modes use total points.
        int points = 0;
        if (GameCanvas.seasonMode == 4) {
            GameCanvas.loadScores(true);
            points = Match.timeScore;
        } else {
            GameCanvas.loadScores(false);
            points = Match.totalPoints;
        }

        // Insert the new entry into the sorted table of five records
        int slot = 9;
        while (slot >= 0) {
            int otherPts = GameCanvas.scoreTable[slot + 2];
            if (GameCanvas.seasonMode == 4) {
                // Mode 4 stops before a larger time, keeping times ascending; mode 3 stops before
                // a larger score, keeping points descending. In any other mode the loop never
                // stops early and the entry lands in slot 0.
                if (points > otherPts) break;
            } else if (GameCanvas.seasonMode == 3) {
                // Example in mode 3 with points 500 and values 900, 700, 400, 300, 100: 300 and
                // 400 move down, 700 stops the loop, and 500 goes to slot 6, giving 900, 700, 500,
                // 400, 300.
                if (points < otherPts) break;
            }
            GameCanvas.scoreTable[slot + 3]     = GameCanvas.scoreTable[slot];
            GameCanvas.scoreTable[slot + 3 + 1] = GameCanvas.scoreTable[slot + 1];
            GameCanvas.scoreTable[slot + 3 + 2] = otherPts;
            slot -= 3;
        }
        // Name id 5 marks the player's own entry, which drawListSelect shows as stringTable[45].
        GameCanvas.scoreTable[slot + 3]     = 5;
        GameCanvas.scoreTable[slot + 3 + 1] = GameCanvas.teamSlots[0][0];
        GameCanvas.scoreTable[slot + 3 + 2] = points;

        // Each record is packed into 5 bytes: the name id as one byte, then the team id and the
        // value as big-endian shorts, 25 bytes in all. Values wider than those fields keep only
        // their low bytes.
        byte[] compressed = new byte[25];
        int sIdx = 0;
        for (int i = 0; i < 15; ) {
            compressed[sIdx]     = (byte) GameCanvas.scoreTable[i++];
            compressed[sIdx + 1] = (byte)(GameCanvas.scoreTable[i] >> 8);
            compressed[sIdx + 2] = (byte) GameCanvas.scoreTable[i++];
            compressed[sIdx + 3] = (byte)(GameCanvas.scoreTable[i] >> 8);
            compressed[sIdx + 4] = (byte) GameCanvas.scoreTable[i++];
            sIdx += 5;
        }
        if (GameCanvas.seasonMode == 4) {
            GameCanvas.saveRecord("fgc", compressed, 25);
            // auxValue becomes the title drawMessage shows next: 127 for times, 26 for points.
            GameCanvas.auxValue = 127;
        } else {
            GameCanvas.saveRecord("fkc", compressed, 25);
            GameCanvas.auxValue = 26;
        }
        GameCanvas.releaseScores();
        // Confirm is shown and back hidden, so the message screen can only be left forward.
        GameCanvas.confirmLabel = 235;
        GameCanvas.backLabel = -1;
    }

    // === New record message ===

    private static void drawMessage()
    {
        // Handles state 67, showing the new record.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 0) {
            setNextState(-1);
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(GameCanvas.auxValue, GameCanvas.titleY);
            GameCanvas.drawPanel(0, 110, 6);
            GameCanvas.setFont(GameCanvas.fontLarge, GameCanvas.largeCharMap);
            GameCanvas.drawShadowText(GameCanvas.stringTable[73], 88, 105, Graphics.BOTTOM | Graphics.HCENTER);
            GameCanvas.setFont(GameCanvas.fontSmall, GameCanvas.smallCharMap);
            String scoreStr = GameCanvas.stringTable[24] + '|';
            if (GameCanvas.seasonMode == 4) {
                scoreStr = scoreStr + Match.currentTimeText();
            } else {
                scoreStr = scoreStr + Integer.toString(Match.totalPoints) + ' ' + GameCanvas.stringTable[25];
            }
            GameCanvas.drawWrappedText(scoreStr, '|', 88, 117, Graphics.TOP | Graphics.HCENTER, -1);
        }
        GameCanvas.drawSoftLabels();
    }

    /**
     * Handles state 68.
     */
    private static void drawInfoSimple()
    {
        GameCanvas.checkSoftKeys();
        GameCanvas.updateSelection(true);
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(GameCanvas.auxValue, GameCanvas.titleY);
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    // === Record table ===

    private static void drawListSelect()
    {
        // Handles states 69 and 70, the points and time tables.
        GameCanvas.checkSoftKeys();
        if (GameCanvas.selectAction == 0) {
            setNextState(68);
            return;
        }
        if (GameCanvas.selectAction == 1) {
            setNextState(-1);
            return;
        }
        if (GameCanvas.redrawFlags != 0) {
            ScreenRenderer.drawGradientBackground(0, 0x667788);
            ScreenRenderer.drawTitleText(GameCanvas.auxValue, GameCanvas.titleY);
            int y = 65;
            for (int i = 0; i < 5; i++) {
                int idx = i * 3;
                int nameId = GameCanvas.scoreTable[idx];
                String left;
                // Name id 5 is the player's own entry; other ids index bestTimeNames in state 70
                // and bestScoreNames in 69.
                if (nameId == 5) {
                    left = GameCanvas.stringTable[45];
                } else if (GameCanvas.currentState == 70) {
                    left = GameCanvas.bestTimeNames[nameId];
                } else {
                    left = GameCanvas.bestScoreNames[nameId];
                }
                String right;
                if (GameCanvas.currentState == 70) {
                    right = Match.formatTime(GameCanvas.scoreTable[idx + 2]);
                } else {
                    right = Integer.toString(GameCanvas.scoreTable[idx + 2]) + ' ' + GameCanvas.stringTable[25];
                }
                // The team id of each record indexes loadBuffer for the row's icon byte, using the
                // /o data that the enter step loaded.
                y = ScreenRenderer.drawLabeledRow(y, i + 1, GameCanvas.loadBuffer[GameCanvas.scoreTable[idx + 1]] & 0xFF, left, right);
            }
        }
        GameCanvas.drawSoftLabels();
    }

    /**
     * Handles state 71, a menu over the pitch.
     */
    private static void drawCodeScreen()
    {
        GameCanvas.checkSoftKeys();
        GameCanvas.updateSelection(true);
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            Match.renderPitch();
            ScreenRenderer.drawTitleBar(42);
            ScreenRenderer.drawCenteredLabel(GameCanvas.stringTable[41], GameCanvas.menuTop - GameCanvas.blockHeight - 5);
        }
        ScreenRenderer.drawItemList(null);
        GameCanvas.drawSoftLabels();
    }

    // === Pause menu ===

    private static void drawCountdown()
    {
        // Handles state 57, the pause menu. In mode 3 screenTimer counts down each frame and back
        // returns once it reaches 0; input is read only at 0.
        if (GameCanvas.seasonMode == 3) {
            if (GameCanvas.screenTimer > 0) {
                GameCanvas.screenTimer--;
            } else {
                GameCanvas.backLabel = 1;
            }
        }
        if (GameCanvas.screenTimer == 0) {
            GameCanvas.checkSoftKeys();
            if (GameCanvas.selectAction == 0 && GameCanvas.menuItems[GameCanvas.cursor] == 77) {
                // Save the running challenge
                GameCanvas.screenTimer = 27;
                GameCanvas.selectAction = -1;
                GameCanvas.backLabel = -1;
                GameCanvas.confirmLabel = -1;
                // Record layout: [0] stage, [1] level, [2..3] points big-endian, [4] home league,
                // [5..6] team id big-endian, [7] active player's slot, [8] settings[1]. Entering
                // and leaving state 24 read it back with the same layout.
                byte[] buf = new byte[9];
                buf[0] = (byte) Match.stage;
                buf[1] = (byte) Match.level;
                buf[2] = (byte)(Match.totalPoints >> 8);
                buf[3] = (byte) Match.totalPoints;
                buf[4] = (byte) GameCanvas.homeLeague;
                buf[5] = (byte)(GameCanvas.teamSlots[0][0] >> 8);
                buf[6] = (byte) GameCanvas.teamSlots[0][0];
                buf[7] = (byte) Match.activePlayer.slotId;
                buf[8] = (byte) GameCanvas.settings[1];
                GameCanvas.saveRecord("fkcp", buf, 9);
                // challengeSaved makes item 37 of state 63 lead to the resume screen 24, and
                // saveSettings keeps it.
                GameCanvas.challengeSaved = 1;
                GameCanvas.saveSettings();
            } else {
                GameCanvas.updateSelection(true);
            }
        }
        if ((GameCanvas.redrawFlags & ~1) != 0) {
            Match.renderPitch();
            ScreenRenderer.drawTitleBar(242);
        }
        ScreenRenderer.drawItemList(null);
        // While the timer runs, a grey band with stringTable[85] is drawn over the menu.
        if (GameCanvas.screenTimer > 0) {
            GameCanvas.graphics.setColor(0xCCCCCC);
            GameCanvas.graphics.fillRect(0, 95, 176, 30);
            ScreenRenderer.drawHorizontalBand(95, 125, (byte) 0);
            GameCanvas.drawWrappedText(GameCanvas.stringTable[85], '|', 88, 98, Graphics.VCENTER | Graphics.HCENTER, -1);
        }
        GameCanvas.drawSoftLabels();
    }

    // === Disclaimer reader ===

    /**
     * Reads /disclaimer, turns line breaks into '|' and wraps words so
     * that no line is wider than 165 pixels.
     */
    private static void loadDisclaimer()
    {
        // Enter step for state 61. It loads the small font, reads the disclaimer, and leaves
        // statusText wrapped with '|' separators.
        int i;
        // The small font lies back to back in pack /0: 0 for 124, 124 for 496, 620 for 1026, 1646
        // for 444, ending at 2090 where the large font begins.
        GameCanvas.openResource("/0");
        GameCanvas.buildIndex(GameCanvas.smallCharMap, 0, 124);
        GameCanvas.fontSmall = new GlyphRenderer(1, GameCanvas.readBytes(124, 496), null);
        GameCanvas.fontSmall.setOffsets(0, Match.readOffsets(620, 1026));
        GameCanvas.fontSmall.glyphData[0] = GameCanvas.readBytes(1646, 444);
        GameCanvas.fontSmall.build(0);
        GameCanvas.setFont(GameCanvas.fontSmall, GameCanvas.smallCharMap);
        GameCanvas.releaseBuffers();
        GameCanvas.statusText = null;
        GameCanvas.openResource("/disclaimer");
        if (GameCanvas.resourceStream != null) {
            try {
                // available() sizes the buffer, so one read is expected to return the whole
                // resource.
                byte[] data = new byte[GameCanvas.resourceStream.available()];
                GameCanvas.resourceStream.read(data);
                GameCanvas.statusText = new String(data);
            } catch (IOException ignored) {}
        }
        GameCanvas.releaseBuffers();
        // Without the text, state 74 runs instead.
        if (GameCanvas.statusText == null) {
            setNextState(74);
            return;
        }
        // A line is broken where the text from the last break to the next space, or to the end of
        // the line, would exceed 165 pixels, by turning the earlier space into '|'. '\r' is
        // dropped and '\n' becomes '|', which resets the line start.
        int wrapWidth = 165;
        int lastSpace = 0, lastBreak = 0;
        int len = GameCanvas.statusText.length();
        for (i = 0; i <= len; i++) {
            // indexOf(c, i) == i tests the character at i without failing at i == len, where
            // indexOf returns -1. Each removed '\r' shortens len.
            if (GameCanvas.statusText.indexOf('\r', i) == i) {
                GameCanvas.statusText = GameCanvas.statusText.substring(0, i) + GameCanvas.statusText.substring(i + 1, len);
                len = GameCanvas.statusText.length();
            }
            if (i == len || GameCanvas.statusText.indexOf('\n', i) == i) {
                // At a newline or the end, if the line since lastBreak is wider than 165 pixels
                // and has a space after lastBreak, that last space becomes '|'.
                if (lastSpace > lastBreak && GameCanvas.textWidth(GameCanvas.statusText.substring(lastBreak, i)) > wrapWidth) {
                    GameCanvas.statusText = GameCanvas.statusText.substring(0, lastSpace) + '|' + GameCanvas.statusText.substring(lastSpace + 1, len);
                }
                if (i == len) break;
                // The newline itself becomes '|', which the text drawing treats as a line break,
                // and the next line starts there.
                GameCanvas.statusText = GameCanvas.statusText.substring(0, i) + '|' + GameCanvas.statusText.substring(i + 1, len);
                len = GameCanvas.statusText.length();
                lastBreak = i;
            } else if (GameCanvas.statusText.charAt(i) == ' ' || GameCanvas.statusText.charAt(i) == '|') {
                // At a space, the text from lastBreak to the next space is measured; over 165
                // pixels, the previous space becomes the break. The loop then jumps to that next
                // space.
                int nextSpace = GameCanvas.statusText.indexOf(' ', lastSpace + 1);
                String word = GameCanvas.statusText.substring(lastBreak, nextSpace);
                if (GameCanvas.textWidth(word) > wrapWidth) {
                    lastBreak = lastSpace;
                    GameCanvas.statusText = GameCanvas.statusText.substring(0, lastBreak) + '|' + GameCanvas.statusText.substring(lastBreak + 1, len);
                }
                lastSpace = nextSpace;
                i = nextSpace;
            }
        }
        // screenTimer 54 makes state 61 show the text for 55 frames: the handler decrements first
        // and moves to splash once it falls below 0.
        GameCanvas.screenTimer = 54;
    }

    // ===================================================================
    // State stack: states are kept as 7-bit entries in a long
    // ===================================================================
    public static final void setNextState(int state)
    {
        // -1 pops the last pushed state into nextState. Any other value pushes currentState, so
        // two calls in one frame push it twice.
        if (state == -1) {
            GameCanvas.nextState = popState();
            return;
        }
        GameCanvas.nextState = state;
        pushState(GameCanvas.currentState);
    }

    public static final void pushState(int state)
    {
        // Each entry takes 7 bits, so state numbers must stay below 128 or they corrupt the entry
        // beneath. Nine entries fill 63 bits; a tenth pushes the oldest out of the top.
        GameCanvas.stateStack = GameCanvas.stateStack << 7 | state;
    }

    private static int popState()
    {
        // The low 7 bits are the newest entry. An empty stack pops 0, which is state 0.
        int state = (int)(GameCanvas.stateStack & 0x7FL);
        GameCanvas.stateStack >>>= 7;
        return state;
    }

    // ===================================================================
    // Per-frame update: handles state changes, then runs the current state
    // ===================================================================
    public static final void updateState()
    {
        // keyHistory[0] keeps the key state from before this frame's updateKeys.
        GameCanvas.keyHistory[0] = GameCanvas.keyState;
        GameCanvas.updateKeys();
        // The exit step, enter step and selectAction reset run only on a frame where nextState
        // differs; the current state's handler runs on every frame, including that one.
        if (GameCanvas.nextState != GameCanvas.currentState)
        {
            // Show the loading icon for one frame before heavy states
            if (!GameCanvas.loadingShown && (0x30077F8080138L & 1L << GameCanvas.nextState) != 0L) {
                // States in the mask first get one frame showing only the loading icon. That frame
                // returns before the state change, the handler and latchKeys; the next frame finds
                // loadingShown set and makes the change.
                GameCanvas.loadingShown = true;
                GameCanvas.graphics.drawImage(GameCanvas.loadingIcon, 175, 1, Graphics.TOP | Graphics.RIGHT);
                return;
            }
            GameCanvas.loadingShown = false;
            // Exit step for the state being left. It may still rewrite GameCanvas.nextState or push onto
            // the stack before the new state is entered.
            switch (GameCanvas.currentState) {
                case 1:
                    GameCanvas.splashImage = null;
                    GameCanvas.releaseSplash();
                    // Leaving the splash drops its images and reloads the shared images once.
                    GameCanvas.reloadImages(true);
                    GameCanvas.collectGarbage();
                    break;
                case 2:
                    GameCanvas.titleScreenImage = null;
                    GameCanvas.collectGarbage();
                    break;
                case 4:
                    GameCanvas.statusText = null;
                    GameCanvas.keyState = 0;
                    break;
                case 10:
                    // Leaving state 10 saves settings.
                    GameCanvas.saveSettings();
                    break;
                case 12:
                    // Leaving for state 57 calls releaseMatch; any other target does not.
                    if (GameCanvas.nextState == 57) {
                        GameCanvas.releaseMatch();
                    }
                    break;
                case 16:
                case 17:
                    GameCanvas.textLayout = null;
                    break;
                case 18:
                    GameCanvas.textLayout = null;
                    break;
                case 22:
                case 46:
                    GameCanvas.statusText = null;
                    // A confirm that did not come from state 3 reloads images. In demo mode,
                    // leaving 46 puts the prompt 20 in front of the chosen target.
                    if (GameCanvas.selectAction == 0 && GameCanvas.previousState != 3) {
                        GameCanvas.reloadImages(true);
                        if (GameCanvas.demoMode && GameCanvas.currentState != 22) {
                            pushState(GameCanvas.nextState);
                            GameCanvas.nextState = 20;
                        }
                    }
                    break;
                case 23:
                    GameCanvas.saveSettings();
                    // Modes up to 5 drop the mode image that state 23's enter step loaded; other
                    // modes never loaded it.
                    if (GameCanvas.seasonMode <= 5) {
                        GameCanvas.modeImage = null;
                        GameCanvas.collectGarbage();
                    }
                    break;
                case 24:
                    GameCanvas.statusText = null;
                    if (GameCanvas.selectAction == 0) {
                        if (GameCanvas.seasonMode == 3) {
                            // In mode 3 any item but 25 resumes the saved challenge from the
                            // record written by state 57.
                            if (GameCanvas.menuItems[GameCanvas.cursor] != 25) {
                                // Restore the saved challenge
                                byte[] buf = GameCanvas.loadRecord("fkcp");
                                // Byte 4 is the home league and bytes 5 and 6 the team id.
                                GameCanvas.homeLeague = buf[4] & 0xFF;
                                int teamId = ((buf[5] & 0xFF) << 8) + (buf[6] & 0xFF);
                                int stadiumId = buf[7] & 0xFF;
                                GameCanvas.openResource("/m");
                                GameCanvas.loadBlock(1290, 911);
                                // The opponent id is the big-endian short just past dataOffsets[7]
                                // in the team data loaded from pack /m.
                                int offset = GameCanvas.dataOffsets[7] + 1;
                                int opponentId = (GameCanvas.loadBuffer[offset] & 0xFF) << 8 | GameCanvas.loadBuffer[offset + 1] & 0xFF;
                                GameCanvas.releaseBuffers();
                                GameCanvas.openResource("/o");
                                GameCanvas.loadBlock(0, 23180);
                                GameCanvas.closeResource();
                                GameCanvas.loadTeamEntry(0, teamId);
                                GameCanvas.loadTeamEntry(1, opponentId);
                                GameCanvas.releaseBuffers();
                                GameCanvas.createSquad();
                                GameCanvas.loadBadges();
                                GameCanvas.homeBadge = GameCanvas.makeTeamImage(GameCanvas.badgeAtlas, GameCanvas.teamSlots[0][1], 17, 11, 9);
                                GameCanvas.badgeAtlas = null;
                                // Byte 7 is the saved slot. 11 and up are handled as in state 64:
                                // 11 swaps into starter 0, higher values into starter 10, and that
                                // starter becomes the controlled slot.
                                if (stadiumId >= 11) {
                                    if (stadiumId == 11) {
                                        GameCanvas.selectedPlayer = 0;
                                    } else {
                                        GameCanvas.selectedPlayer = 10;
                                    }
                                    GameCanvas.swapPlayers(GameCanvas.selectedPlayer, stadiumId);
                                    Match.controlledSlot = GameCanvas.selectedPlayer;
                                } else {
                                    Match.controlledSlot = stadiumId;
                                }
                                // Stage, level, points and difficulty come from the values the
                                // enter step for 24 read from the same record.
                                Match.stage = GameCanvas.savedStage;
                                Match.level = GameCanvas.savedChallengeLevel;
                                Match.totalPoints = GameCanvas.savedPoints;
                                GameCanvas.settings[1] = GameCanvas.savedDifficulty;
                            }
                            break;
                        }
                        // Outside mode 3, item 25 deletes the saved competition and resets the
                        // stack to just 3; any other item loads it.
                        if (GameCanvas.menuItems[GameCanvas.cursor] == 25) {
                            GameCanvas.deleteCompetition(false);
                            GameCanvas.stateStack = 0L;
                            pushState(3);
                            break;
                        }
                        GameCanvas.loadCompetition();
                    }
                    break;
                case 25:
                    // difficulty 1 here forces league 0 as the home league.
                    if (GameCanvas.selectAction == 0 && GameCanvas.difficulty == 1) {
                        GameCanvas.homeLeague = 0;
                    }
                    break;
                case 27:
                    // Frees the badge atlas and the /o and /p buffers that the enter step for 27
                    // loaded.
                    GameCanvas.badgeAtlas = null;
                    GameCanvas.releaseBuffers();
                    break;
                case 28:
                case 29:
                    if (GameCanvas.selectAction == 0) {
                        // menuEntries holds three values per entry; the first is the
                        // title text index.
                        GameCanvas.titleId = GameCanvas.menuEntries[GameCanvas.menuItems[GameCanvas.cursor] * 3];
                        GameCanvas.homeLeague = GameCanvas.competitionLeague();
                        GameCanvas.roundIndex = 0;
                    }
                    break;
                case 30:
                    if (GameCanvas.selectAction == 0) {
                        // Confirm from 30 resets the stack to just 3, so the competition screens
                        // that follow return to the main menu.
                        GameCanvas.stateStack = 0L;
                        pushState(3);
                    }
                    GameCanvas.trophyImage = null;
                    GameCanvas.collectGarbage();
                    break;
                case 31:
                    // Each competition screen drops the badge atlas its enter step loaded through
                    // loadBadges; 31 also drops the trophy sheet.
                    GameCanvas.badgeAtlas = null;
                    GameCanvas.trophySheet = null;
                    GameCanvas.collectGarbage();
                    break;
                case 32:
                    GameCanvas.badgeAtlas = null;
                    GameCanvas.collectGarbage();
                    break;
                case 33:
                    GameCanvas.badgeAtlas = null;
                    GameCanvas.collectGarbage();
                    break;
                case 34:
                    GameCanvas.badgeAtlas = null;
                    GameCanvas.collectGarbage();
                    break;
                case 36:
                    if (GameCanvas.selectAction == 0) {
                        int league;
                        // The league comes from leagueTitles at auxValue * 2, or is fixed to 9 or
                        // 10 in demo mode. It becomes the home league on the first pick and the
                        // away league on the second.
                        if (!GameCanvas.demoMode) {
                            league = GameCanvas.leagueTitles[GameCanvas.auxValue << 1];
                        } else if (!GameCanvas.demoType1) {
                            league = 9;
                        } else {
                            league = 10;
                        }
                        if (GameCanvas.teamSlots[0] == null) {
                            GameCanvas.homeLeague = league;
                            break;
                        }
                        GameCanvas.awayLeague = league;
                    }
                    break;
                case 37:
                    GameCanvas.badgeAtlas = null;
                    GameCanvas.collectGarbage();
                    break;
                case 39:
                    // Confirming item 64 in the pre-match menu sets match type 3.
                    if (GameCanvas.selectAction == 0 && GameCanvas.menuItems[GameCanvas.cursor] == 64) {
                        Match.setMatchType(3);
                    }
                    break;
                case 41:
                    GameCanvas.textLayout = null;
                    break;
                case 42:
                    if (GameCanvas.nextState == 57) {
                        GameCanvas.releaseMatch();
                    }
                    break;
                case 43:
                    // Item 50 is unlocked again when 43 is left; back also resumes play and
                    // releases the match.
                    ScreenRenderer.setItemLocked(50, false);
                    if (GameCanvas.selectAction == 1) {
                        Match.resumePlay(true);
                        GameCanvas.releaseMatch();
                    }
                    break;
                case 47:
                    {
                        short item;
                        // Items 56, 57 and 0 keep the stack; any other item clears it, and in demo
                        // mode the prompt 20 is put in front of the target.
                        if ((item = GameCanvas.menuItems[GameCanvas.cursor]) != 56 && item != 57 && item != 0) {
                            GameCanvas.stateStack = 0L;
                            if (GameCanvas.demoMode) {
                                pushState(GameCanvas.nextState);
                                GameCanvas.nextState = 20;
                            }
                            if (GameCanvas.seasonMode > 5) {
                                // Modes above 5 play the round for every team: cup rounds in mode
                                // 7 after the group stage, league rounds otherwise.
                                if (GameCanvas.seasonMode == 7 && !GameCanvas.groupStage) {
                                    GameCanvas.playCupRound();
                                } else {
                                    GameCanvas.playLeagueRound();
                                }
                                // When eliminated, the target becomes 50 and the saved competition
                                // is deleted.
                                if (GameCanvas.eliminated) {
                                    GameCanvas.nextState = 50;
                                    GameCanvas.deleteCompetition(false);
                                }
                                // The target is pushed and 53 runs first.
                                pushState(GameCanvas.nextState);
                                GameCanvas.nextState = 53;
                                if (!GameCanvas.eliminated) {
                                    boolean finished;
                                    // A finished competition is deleted, and 48 is put in front
                                    // (48, then 53, then the target) in mode 7 or when first in
                                    // the ranking. Otherwise progress is saved.
                                    if (GameCanvas.roundIndex == GameCanvas.maxRound && (GameCanvas.seasonMode != 8 || GameCanvas.topDivision && GameCanvas.rankOrder[0] == 0)) {
                                        finished = true;
                                        GameCanvas.deleteCompetition(false);
                                        if (GameCanvas.seasonMode == 7 || GameCanvas.rankOrder[0] == 0) {
                                            pushState(GameCanvas.nextState);
                                            GameCanvas.nextState = 48;
                                        }
                                    } else {
                                        finished = false;
                                        GameCanvas.saveCompetition();
                                    }
                                    GameCanvas.checkTrophy(finished);
                                }
                                // Team names and images are reloaded on both paths, and unlocks
                                // are checked only in modes above 5.
                                GameCanvas.loadTeamNames();
                                GameCanvas.reloadImages(false);
                                GameCanvas.checkUnlocks();
                                break;
                            }
                            GameCanvas.loadTeamNames();
                            GameCanvas.reloadImages(false);
                        }
                        break;
                    }
                case 48:
                    if (GameCanvas.divisionChanged) {
                        GameCanvas.divisionChanged = false;
                    }
                    GameCanvas.trophyImage = null;
                    GameCanvas.unlockMessage = null;
                    GameCanvas.collectGarbage();
                    break;
                case 49:
                    GameCanvas.unlockMessage = null;
                    GameCanvas.collectGarbage();
                    break;
                case 50:
                    // Item 62 swaps divisions and resets the stack to just 3.
                    if (GameCanvas.menuItems[GameCanvas.cursor] == 62) {
                        GameCanvas.stateStack = 0L;
                        pushState(3);
                        GameCanvas.swapDivisions();
                    }
                    break;
                case 52:
                    if (GameCanvas.selectAction == 0) {
                        // Item 70 only sets versus mode; any other confirm marks the tutorial seen
                        // and retargets items 1 and 18 to loading (4).
                        if (GameCanvas.menuItems[GameCanvas.cursor] == 70) {
                            GameCanvas.versusMode = true;
                            break;
                        }
                        GameCanvas.tutorialShown = 1;
                        ScreenRenderer.setItemTarget(1, 4);
                        ScreenRenderer.setItemTarget(18, 4);
                        GameCanvas.saveSettings();
                    }
                    break;
                case 57:
                    if (GameCanvas.selectAction == 1) {
                        // In mode 3 after a substitution, back sets matchPeriod 11 and clears the
                        // flag.
                        if (GameCanvas.seasonMode == 3 && Match.substitutionMade) {
                            Match.matchPeriod = 11;
                            Match.substitutionMade = false;
                            break;
                        }
                        if (GameCanvas.seasonMode == 4) {
                            // Mode 4 restores paintCount to the value saved when 57 was entered
                            // from 58, so frames spent paused are not counted.
                            GameCanvas.paintCount = GameCanvas.savedFrame;
                            break;
                        }
                        // Item 53 restores the mode saved on entering 52, marks the tutorial seen,
                        // and restarts the match from period 0.
                        if (GameCanvas.menuItems[GameCanvas.cursor] == 53) {
                            GameCanvas.seasonMode = GameCanvas.savedMode;
                            GameCanvas.tutorialShown = 1;
                            ScreenRenderer.setItemTarget(1, 4);
                            ScreenRenderer.setItemTarget(28, 4);
                            GameCanvas.saveSettings();
                            Match.setMatchType(0);
                            Match.restartMatch(true, false);
                            Match.matchPeriod = 0;
                            break;
                        }
                        if (GameCanvas.seasonMode == 2) {
                            Match.restartMatch(false, true);
                        }
                        break;
                    }
                    // A confirm on item 51 unpauses the match.
                    if (GameCanvas.menuItems[GameCanvas.cursor] == 51) {
                        Match.setPaused(false);
                    }
                    break;
                case 58:
                    GameCanvas.clearPressed();
                    App.stopSound();
                    break;
                case 61:
                    GameCanvas.statusText = null;
                    break;
                case 62:
                    if (GameCanvas.seasonMode > 5) {
                        GameCanvas.difficulty = 0;
                    }
                    break;
                case 63:
                    GameCanvas.statusText = null;
                    break;
                case 64:
                    // The match is released only if one was running.
                    if (Match.matchState != -1) {
                        GameCanvas.releaseMatch();
                    }
                    break;
                case 65:
                    // Every stage but the last releases the match; after the last, the score
                    // screens still use it.
                    if (Match.stage < Match.stageCount - 1) {
                        GameCanvas.releaseMatch();
                    }
                    break;
                case 68:
                    // Items 60 and 61 clear the stack, and other items keep it.
                    if (GameCanvas.menuItems[GameCanvas.cursor] != 60 && GameCanvas.menuItems[GameCanvas.cursor] != 61) {
                        break;
                    }
                    GameCanvas.stateStack = 0L;
                    break;
                case 69:
                case 70:
                    // Frees what the enter step for 69 and 70 loaded, and the score table.
                    GameCanvas.badgeAtlas = null;
                    GameCanvas.releaseBuffers();
                    GameCanvas.releaseScores();
                    break;
                case 71:
                    // Confirm reloads images and clears the stack.
                    if (GameCanvas.selectAction == 0) {
                        GameCanvas.reloadImages(true);
                        GameCanvas.stateStack = 0L;
                    }
                    break;
                case 72:
                    GameCanvas.trophyImage = null;
                    GameCanvas.collectGarbage();
                    break;
                case 74:
                    GameCanvas.releaseSplash();
                    break;
                default:
                    break;
            }
            // previousState now names the state just left, and enter steps below use it to tell
            // where they came from.
            GameCanvas.previousState = GameCanvas.currentState;
            // Enter step, run once for the new state. GameCanvas.selectAction still holds the value that
            // caused the change.
            switch (GameCanvas.currentState = GameCanvas.nextState) {
                // State 0 resets the stack. The cursor starts on item 0 with sound on and item 1
                // with it off, and the handler confirms it at once.
                case 0:
                    GameCanvas.stateStack = 0L;
                    GameCanvas.menuItems = GameCanvas.menus[0];
                    ScreenRenderer.initItemList(-1);
                    if (GameCanvas.soundOn) {
                        GameCanvas.cursor = 0;
                    } else {
                        GameCanvas.cursor = 1;
                    }
                    GameCanvas.backLabel = -1;
                    break;
                case 1:
                    // The returned time is not used.
                    System.currentTimeMillis();
                    GameCanvas.openResource("/2");
                    // The first splash image is read from pack /2 at 243 for 390. screenTimer is
                    // set to 63 so that drawSplash's first increment gives 64.
                    GameCanvas.splashImage = GameCanvas.loadImage(243, 390);
                    GameCanvas.releaseBuffers();
                    GameCanvas.screenTimer = 63;
                    GameCanvas.initSplash();
                    GameCanvas.collectGarbage();
                    // The splash may end only once nextFrameMs reaches this value, 1500 ms later.
                    GameCanvas.stateStartTime = GameCanvas.nextFrameMs + 1500L;
                    break;
                case 2:
                    App.playSound(6);
                    break;
                case 3:
                    // State 3 clears the stack and picks one of four menus by upSellOn and
                    // demoMode.
                    GameCanvas.stateStack = 0L;
                    if (GameCanvas.upSellOn) {
                        if (GameCanvas.demoMode) {
                            GameCanvas.menuItems = GameCanvas.menus[4];
                        } else {
                            GameCanvas.menuItems = GameCanvas.menus[3];
                        }
                    } else if (GameCanvas.demoMode) {
                        GameCanvas.menuItems = GameCanvas.menus[2];
                    } else {
                        GameCanvas.menuItems = GameCanvas.menus[1];
                    }
                    // Item 1 leads to the tutorial prompt (52) until tutorialShown is set, outside
                    // demo mode; otherwise it goes to loading (4).
                    if (!GameCanvas.demoMode && GameCanvas.tutorialShown == 0) {
                        ScreenRenderer.setItemTarget(1, 52);
                    } else {
                        ScreenRenderer.setItemTarget(1, 4);
                    }
                    ScreenRenderer.initItemList(65);
                    GameCanvas.backLabel = -1;
                    // All choices from earlier matches are cleared: mode and difficulty become -1,
                    // teams and leagues -1, and badges, kits, squad and slots null.
                    GameCanvas.settings[5] = 0;
                    GameCanvas.settings[4] = 0;
                    GameCanvas.seasonMode = -1;
                    GameCanvas.difficulty = -1;
                    GameCanvas.homeTeam = -1;
                    GameCanvas.awayTeam = -1;
                    GameCanvas.homeLeague = -1;
                    GameCanvas.awayLeague = -1;
                    GameCanvas.homeBadge = null;
                    GameCanvas.awayBadge = null;
                    GameCanvas.homeKits = null;
                    GameCanvas.awayKits = null;
                    GameCanvas.squad = null;
                    GameCanvas.teamSlots[0] = null;
                    GameCanvas.teamSlots[1] = null;
                    GameCanvas.releaseCompetition();
                    GameCanvas.collectGarbage();
                    break;
                case 4:
                    // -1 makes the first loading frame do no work and show an empty bar.
                    GameCanvas.loadStep = -1;
                    if (App.currentSound() >= 6) {
                        App.stopSound();
                    }
                    // The stack is reduced to just 58, which the last loading step pops.
                    GameCanvas.stateStack = 0L;
                    pushState(58);
                    if (0 == GameCanvas.seasonMode) {
                        // Mode 0 shows two lines: the setting name from stringTable[92 +
                        // settings[1]] and stringTable[226 + settings[0]].
                        GameCanvas.statusText = (new StringBuffer())
                                   .append(GameCanvas.stringTable[91]).append(' ')
                                   .append(GameCanvas.stringTable[92 + GameCanvas.settings[1]]).append('|')
                                   .append(GameCanvas.stringTable[117]).append(' ')
                                   .append(GameCanvas.stringTable[226 + GameCanvas.settings[0]]).toString();
                        break;
                    }
                    GameCanvas.statusText = null;
                    break;
                case 9:
                    if (GameCanvas.seasonMode == 2) {
                        GameCanvas.menuItems = GameCanvas.menus[8];
                        GameCanvas.versusMode = false;
                    } else {
                        // An empty stack gets the full return path: 3, 63, 36, 37, then 64 in mode
                        // 3, or 36, 37, 38 otherwise. A squad is created.
                        if (GameCanvas.stateStack == 0L) {
                            pushState(3);
                            pushState(63);
                            pushState(36);
                            pushState(37);
                            if (GameCanvas.seasonMode == 3) {
                                pushState(64);
                            } else {
                                pushState(36);
                                pushState(37);
                                pushState(38);
                            }
                            GameCanvas.createSquad();
                        }
                        GameCanvas.menuItems = GameCanvas.menus[9];
                    }
                    ScreenRenderer.initItemList(65);
                    GameCanvas.confirmLabel = 235;
                    GameCanvas.backLabel = 1;
                    break;
                case 10:
                    // From the main menu (mode -1) the list uses its normal position; in a match
                    // it uses the default position and forces a repaint with 0xd0.
                    if (GameCanvas.seasonMode == -1) {
                        GameCanvas.menuItems = GameCanvas.menus[10];
                        ScreenRenderer.initItemList(65);
                    } else {
                        if (GameCanvas.seasonMode == 2) {
                            GameCanvas.menuItems = GameCanvas.menus[19];
                        } else if (GameCanvas.seasonMode == 5) {
                            GameCanvas.menuItems = GameCanvas.menus[20];
                        } else {
                            GameCanvas.menuItems = GameCanvas.menus[18];
                        }
                        ScreenRenderer.initItemList(-1);
                        GameCanvas.redrawFlags |= 0xd0;
                    }
                    GameCanvas.backLabel = 1;
                    break;
                case 12:
                    if (GameCanvas.previousState == 57) {
                        GameCanvas.reloadMenu(false);
                    }
                    // menus[38] is used only when both credit and licence lines are loaded, so the
                    // credits item appears only then.
                    if (GameCanvas.creditLines != null && GameCanvas.licenseLines != null) {
                        GameCanvas.menuItems = GameCanvas.menus[38];
                    } else {
                        GameCanvas.menuItems = GameCanvas.menus[39];
                    }
                    ScreenRenderer.initItemList(65);
                    GameCanvas.backLabel = 1;
                    break;
                case 13:
                case 14:
                case 15:
                    if (GameCanvas.currentState == 15) {
                        GameCanvas.menuItems = GameCanvas.menus[41];
                        GameCanvas.auxValue = 74;
                    } else if (GameCanvas.currentState == 13) {
                        GameCanvas.menuItems = GameCanvas.menus[40];
                        GameCanvas.auxValue = 118;
                    } else {
                        GameCanvas.menuItems = GameCanvas.menus[42];
                        GameCanvas.auxValue = 195;
                    }
                    ScreenRenderer.initItemList(65);
                    GameCanvas.backLabel = 1;
                    break;
                case 16:
                case 17:
                    // A fresh layout buffer is made for the help text; the exit step nulls it.
                    GameCanvas.textLayout = new int[7];
                    if (GameCanvas.currentState == 17) {
                        GameCanvas.auxValue = GameCanvas.keyHelp[(GameCanvas.cursor << 1) + 1];
                        GameCanvas.layoutText(0, GameCanvas.keyHelp[GameCanvas.cursor << 1], 63, 130, GameCanvas.auxValue, true);
                        GameCanvas.titleId = 192;
                    } else {
                        GameCanvas.auxValue = GameCanvas.subMenuHelp[(GameCanvas.cursor << 1) + 1];
                        GameCanvas.layoutText(0, GameCanvas.subMenuHelp[GameCanvas.cursor << 1], 63, 130, GameCanvas.auxValue, true);
                        GameCanvas.titleId = 119;
                    }
                    GameCanvas.confirmLabel = -1;
                    GameCanvas.backLabel = 1;
                    break;
                case 18:
                    GameCanvas.textLayout = new int[7];
                    GameCanvas.layoutText(0, GameCanvas.helpTopics[GameCanvas.cursor], 61, 70, 0, false);
                    GameCanvas.confirmLabel = -1;
                    GameCanvas.backLabel = 1;
                    break;
                case 19:
                    GameCanvas.unlockIndex = 0;
                    GameCanvas.cursor = 0;
                    GameCanvas.confirmLabel = -1;
                    GameCanvas.backLabel = 1;
                    ScreenRenderer.seekForward(0);
                    break;
                case 20:
                case 21:
                {
                    GameCanvas.itemCount = 0;
                    GameCanvas.textLayout = new int[7];
                    int strIndex;
                    // 21 always uses string 133. 20 uses 131 when reached by setNextState, whose
                    // pushed entry equals previousState; otherwise an exit step injected it. In
                    // that case, with a URL it uses 129 and a back label (99 after 22, 272
                    // otherwise), and without one 131 with back hidden.
                    if (GameCanvas.currentState == 21) {
                        strIndex = 133;
                        GameCanvas.confirmLabel = -1;
                        GameCanvas.backLabel = 1;
                    } else if ((GameCanvas.stateStack & 0x7FL) == GameCanvas.previousState) {
                        strIndex = 131;
                        GameCanvas.confirmLabel = -1;
                        GameCanvas.backLabel = 1;
                    } else {
                        GameCanvas.confirmLabel = 235;
                        if (GameCanvas.demoUrl == null) {
                            strIndex = 131;
                            GameCanvas.backLabel = -1;
                        } else {
                            strIndex = 129;
                            if (GameCanvas.previousState == 22) {
                                GameCanvas.backLabel = 99;
                            } else {
                                GameCanvas.backLabel = 272;
                            }
                        }
                    }
                    GameCanvas.layoutText(0, strIndex, 65, 130, 0, true);
                    break;
                }
                case 22:
                case 46:
                {
                    GameCanvas.menuItems = GameCanvas.menus[11];
                    int strIndex;
                    if (GameCanvas.currentState == 22) {
                        // Item 11 quits (60) from 22 and returns to the main menu (3) from 46.
                        ScreenRenderer.setItemTarget(11, 60);
                        GameCanvas.titleId = 99;
                        if (GameCanvas.seasonMode == 3) {
                            strIndex = 22;
                        } else {
                            strIndex = 100;
                        }
                    } else {
                        ScreenRenderer.setItemTarget(11, 3);
                        GameCanvas.titleId = 221;
                        if (GameCanvas.seasonMode == 3) {
                            strIndex = 27;
                        } else {
                            strIndex = 262;
                        }
                    }
                    // The text holds '*'-separated parts; show as many as the mode allows
                    if (GameCanvas.seasonMode == 3) {
                        GameCanvas.statusText = GameCanvas.stringTable[strIndex];
                    } else if (GameCanvas.seasonMode != -1 && (GameCanvas.seasonMode != 2 || GameCanvas.versusMode) && GameCanvas.seasonMode != 5 && !GameCanvas.demoMode) {
                        if (GameCanvas.seasonMode != 0 && GameCanvas.seasonMode != 1 && !GameCanvas.versusMode) {
                            GameCanvas.statusText = GameCanvas.stringTable[strIndex].replace('*', ' ');
                        } else {
                            GameCanvas.statusText = GameCanvas.stringTable[strIndex].substring(0, GameCanvas.stringTable[strIndex].lastIndexOf('*')).replace('*', ' ');
                        }
                    } else {
                        GameCanvas.statusText = GameCanvas.stringTable[strIndex].substring(0, GameCanvas.stringTable[strIndex].indexOf('*'));
                    }

                    // blockHeight is the text height plus 26.
                    GameCanvas.blockHeight = GameCanvas.textSpan(GameCanvas.statusText) + 26;
                    if (GameCanvas.previousState != 57) {
                        // Normally the list starts below the text block; over the pitch (from 57)
                        // the default list position moves down by half the block plus 8.
                        ScreenRenderer.initItemList(65 + GameCanvas.blockHeight + 8);
                    } else {
                        ScreenRenderer.initItemList(-1);
                        GameCanvas.menuTop += GameCanvas.blockHeight + 8 >> 1;
                    }
                    GameCanvas.backLabel = 1;
                    break;
                }
                case 23:
                    if (GameCanvas.seasonMode > 5) {
                        GameCanvas.menuItems = GameCanvas.menus[6];
                    } else {
                        GameCanvas.menuItems = GameCanvas.menus[5];
                        // Modes up to 5 load the 34-pixel-per-mode image strip from pack /k; the
                        // handler picks the frame with settings[5].
                        GameCanvas.openResource("/k");
                        GameCanvas.modeImage = GameCanvas.loadImage(0, 2750);
                        GameCanvas.releaseBuffers();
                    }
                    ScreenRenderer.initItemList(65);
                    GameCanvas.backLabel = 1;
                    GameCanvas.confirmLabel = 235;
                    break;
                case 24:
                    GameCanvas.menuItems = GameCanvas.menus[28];
                    if (GameCanvas.seasonMode == 3) {
                        GameCanvas.titleId = 14;
                        ScreenRenderer.setItemText(25, 39);
                        ScreenRenderer.setItemTarget(25, 36);
                        ScreenRenderer.setItemTarget(26, 4);
                        // Mode 3 reads the saved challenge record. Byte 0 is the stage, shown plus
                        // 1, byte 1 the level, bytes 2 and 3 the points big-endian, and byte 8 the
                        // difficulty.
                        byte[] saved = GameCanvas.loadRecord("fkcp");
                        GameCanvas.savedStage = saved[0] & 0xFF;
                        GameCanvas.savedChallengeLevel = saved[1] & 0xFF;
                        GameCanvas.savedPoints = ((saved[2] & 0xFF) << 8) + (saved[3] & 0xFF);
                        GameCanvas.savedDifficulty = saved[8] & 0xFF;
                        GameCanvas.statusText = (new StringBuffer())
                            .append(GameCanvas.stringTable[12]).append(' ').append(GameCanvas.savedStage + 1).append(" - ")
                            .append(GameCanvas.stringTable[34]).append(' ').append(GameCanvas.savedChallengeLevel).append('|')
                            .append(GameCanvas.stringTable[30]).append(' ').append(GameCanvas.savedPoints).append(" - ")
                            .append(GameCanvas.stringTable[16]).append(' ')
                            .append(GameCanvas.stringTable[17 + GameCanvas.savedDifficulty]).toString();
                    } else {
                        GameCanvas.setCompetitionScreen();
                        GameCanvas.loadCompetitionHeader();
                        // Item 26 continues to the groups or the bracket in mode 7, to the season
                        // end (50) on round 15 of mode 8, and to the standings otherwise.
                        if (GameCanvas.seasonMode == 7) {
                            ScreenRenderer.setItemText(25, 233);
                            if (GameCanvas.groupStage) {
                                ScreenRenderer.setItemTarget(26, 33);
                            } else {
                                ScreenRenderer.setItemTarget(26, 31);
                            }
                        } else if (GameCanvas.seasonMode == 8 && GameCanvas.roundIndex == 15) {
                            ScreenRenderer.setItemText(25, 234);
                            ScreenRenderer.setItemTarget(26, 50);
                        } else {
                            ScreenRenderer.setItemText(25, 234);
                            ScreenRenderer.setItemTarget(26, 32);
                        }
                        GameCanvas.teamSlots[0] = null;
                        GameCanvas.statusText = (new StringBuffer())
                            .append(GameCanvas.stringTable[GameCanvas.savedTrophyId]).append(" - ").append("Day").append(' ')
                            .append(String.valueOf(GameCanvas.roundIndex + 1)).append('|')
                            .append(GameCanvas.stringTable[91]).append(' ').append(GameCanvas.stringTable[92 + GameCanvas.savedLevel]).toString();
                    }
                    ScreenRenderer.initItemList(65);
                    // The cursor starts on the second item.
                    GameCanvas.cursor = 1;
                    GameCanvas.confirmLabel = 235;
                    GameCanvas.backLabel = 1;
                    break;
                case 25:
                    GameCanvas.roundIndex = 0;
                    GameCanvas.difficulty = -1;
                    GameCanvas.setCompetitionScreen();
                    GameCanvas.homeLeague = -1;
                    if (GameCanvas.seasonMode != 7) {
                        GameCanvas.menuItems = GameCanvas.menus[30];
                    } else {
                        GameCanvas.menuItems = GameCanvas.menus[29];
                    }
                    ScreenRenderer.initItemList(65);
                    GameCanvas.backLabel = 1;
                    break;
                case 26:
                    GameCanvas.setCompetitionScreen();
                    GameCanvas.menuItems = GameCanvas.menus[33];
                    ScreenRenderer.initItemList(65);
                    GameCanvas.backLabel = 1;
                    break;
                case 27:
                    GameCanvas.confirmLabel = -1;
                    GameCanvas.backLabel = 1;
                    GameCanvas.openResource("/n");
                    // The badge atlas and the /o and /p data stay loaded for the scorer list; no
                    // releaseBuffers follows the last open here, and the exit step for 27 calls
                    // it.
                    GameCanvas.badgeAtlas = GameCanvas.loadImage(0, 5643);
                    GameCanvas.releaseBuffers();
                    GameCanvas.openResource("/o");
                    GameCanvas.loadBlock(0, 23180);
                    GameCanvas.closeResource();
                    GameCanvas.openResource("/p");
                    // No releaseBuffers follows the last open here; the exit step for 27 calls it.
                    GameCanvas.loadScratch(0, 32694);
                    GameCanvas.closeResource();
                    break;
                case 28:
                case 29:
                    GameCanvas.homeLeague = -1;
                    if (GameCanvas.currentState == 29) {
                        GameCanvas.menuItems = GameCanvas.menus[32];
                    } else {
                        GameCanvas.menuItems = GameCanvas.menus[31];
                    }
                    ScreenRenderer.initItemList(65);
                    GameCanvas.backLabel = 1;
                    GameCanvas.auxValue = 0;
                    break;
                case 30:
                    GameCanvas.confirmLabel = 272;
                    GameCanvas.backLabel = 1;
                    GameCanvas.loadTrophyImage(false);
                    GameCanvas.setMessage(GameCanvas.stringTable[GameCanvas.titleId], 2);
                    GameCanvas.initCompetition();
                    // teamIndex takes the user's team from slots 0, 1 and 3 of teamSlots[0], three
                    // values per team as elsewhere; pickOpponents then fills the rest.
                    GameCanvas.teamIndex[0] = GameCanvas.teamSlots[0][0];
                    GameCanvas.teamIndex[1] = GameCanvas.teamSlots[0][1];
                    GameCanvas.teamIndex[2] = GameCanvas.teamSlots[0][3];
                    GameCanvas.teamNames = new String[GameCanvas.teamCount];
                    GameCanvas.teamNames[0] = GameCanvas.teamNameTable[1];
                    GameCanvas.pickOpponents();
                    break;
                case 31:
                    GameCanvas.confirmLabel = 235;
                    GameCanvas.backLabel = 1;
                    GameCanvas.loadBadges();
                    GameCanvas.openResource("/k");
                    GameCanvas.trophySheet = GameCanvas.loadImage(8535, 2006);
                    GameCanvas.releaseBuffers();
                    GameCanvas.collectGarbage();
                    break;
                case 32:
                    GameCanvas.scrollTop = 0;
                    if (GameCanvas.seasonMode == 6) {
                        // auxValue is the number of standings rows: 6 in mode 6, 5 otherwise.
                        GameCanvas.auxValue = 6;
                    } else {
                        GameCanvas.auxValue = 5;
                    }
                    GameCanvas.scrollEnd = GameCanvas.scrollTop + GameCanvas.auxValue;
                    GameCanvas.backLabel = 1;
                    // Confirm is hidden on round 15 of mode 8 with no matches, matching the
                    // handler's refusal there.
                    if (GameCanvas.seasonMode == 8 && GameCanvas.roundIndex == 15 && GameCanvas.matchCount == 0) {
                        GameCanvas.confirmLabel = -1;
                    } else {
                        GameCanvas.confirmLabel = 235;
                    }
                    GameCanvas.loadBadges();
                    break;
                case 33:
                    GameCanvas.cursor = 0;
                    GameCanvas.scrollTop = 0;
                    GameCanvas.confirmLabel = 235;
                    GameCanvas.backLabel = 1;
                    GameCanvas.loadBadges();
                    break;
                case 34:
                    // Confirm is shown only while rounds remain and the team is in.
                    if (GameCanvas.roundIndex != GameCanvas.maxRound && !GameCanvas.eliminated) {
                        GameCanvas.confirmLabel = 235;
                    } else {
                        GameCanvas.confirmLabel = -1;
                    }
                    // With a return path, the coming round's fixtures are built unless the last
                    // round is done: cup pairings in mode 7, league fixtures otherwise. Without
                    // one, back is hidden.
                    if (GameCanvas.stateStack != 0L) {
                        if (GameCanvas.roundIndex != GameCanvas.maxRound) {
                            if (GameCanvas.seasonMode == 7) {
                                int round = GameCanvas.initCupRound();
                                GameCanvas.fixtures = new byte[GameCanvas.matchCount << 1];
                                if (!GameCanvas.groupStage) {
                                    GameCanvas.fixtures = GameCanvas.collectQualified(round);
                                } else {
                                    GameCanvas.fixtures = GameCanvas.buildPairs(GameCanvas.matchCount);
                                }
                            } else {
                                GameCanvas.setMatchCount();
                                GameCanvas.fixtures = new byte[GameCanvas.matchCount << 1];
                                GameCanvas.fixtures = GameCanvas.buildFixtures(GameCanvas.matchCount);
                            }
                        }
                        GameCanvas.backLabel = 1;
                    } else {
                        GameCanvas.backLabel = -1;
                    }
                    // The list starts at the top with its 8-row window.
                    GameCanvas.scrollTop = 0;
                    GameCanvas.scrollEnd = 8;
                    GameCanvas.loadBadges();
                    break;
                case 36:
                    setupSelection();
                    break;
                case 37:
                {
                    GameCanvas.confirmLabel = 235;
                    GameCanvas.backLabel = 1;
                    // Returning with the away team set reopens the grid on it, or on the home team
                    // in mode 2, and clears that choice. Returning with only a home team, in its
                    // own league, reopens on it.
                    if (GameCanvas.awayTeam != -1) {
                        if (GameCanvas.seasonMode == 2) {
                            GameCanvas.cursor = GameCanvas.homeTeam;
                            GameCanvas.homeTeam = -1;
                            GameCanvas.teamSlots[0] = null;
                            GameCanvas.homeBadge = null;
                        } else {
                            GameCanvas.cursor = GameCanvas.awayTeam;
                        }
                        GameCanvas.awayTeam = -1;
                        GameCanvas.teamSlots[1] = null;
                        GameCanvas.awayBadge = null;
                    } else if (GameCanvas.homeTeam != -1 && GameCanvas.awayLeague == -1) {
                        GameCanvas.cursor = GameCanvas.homeTeam;
                        GameCanvas.homeTeam = -1;
                        GameCanvas.teamSlots[0] = null;
                        GameCanvas.homeBadge = null;
                    } else {
                        GameCanvas.cursor = 0;
                    }
                    // titleId is 268 while picking the home team from homeLeague and 267 while
                    // picking the away team from awayLeague.
                    if (GameCanvas.homeTeam == -1) {
                        GameCanvas.titleId = 268;
                        GameCanvas.loadTeamGroup(GameCanvas.homeLeague);
                    } else {
                        GameCanvas.titleId = 267;
                        GameCanvas.loadTeamGroup(GameCanvas.awayLeague);
                    }
                    // gridRows is rounded up: 20 teams give 3 rows.
                    GameCanvas.gridRows = GameCanvas.leagueSize / 8;
                    if (GameCanvas.leagueSize % 8 != 0) {
                        GameCanvas.gridRows++;
                    }
                    int visibleRows;
                    if (!GameCanvas.demoMode) {
                        visibleRows = GameCanvas.gridRows;
                    } else {
                        visibleRows = 1;
                    }
                    if (visibleRows > 4) {
                        // With more than four rows, the window starts at the cursor's row, pulled
                        // back so four full rows fit. With 50 teams (7 rows) and cursor 45: 40 +
                        // 32 > 50, so scrollTop is (7 - 4) * 8 = 24.
                        if ((GameCanvas.scrollTop = GameCanvas.cursor / 8 << 3) + 32 > GameCanvas.leagueSize) {
                            GameCanvas.scrollTop = visibleRows - 4 << 3;
                        }
                    } else {
                        GameCanvas.scrollTop = 0;
                    }
                    // scrollEnd is capped at leagueSize: 24 + 32 = 56 becomes 50.
                    if ((GameCanvas.scrollEnd = GameCanvas.scrollTop + 32) > GameCanvas.leagueSize) {
                        GameCanvas.scrollEnd = GameCanvas.leagueSize;
                    }
                    GameCanvas.loadBadges();
                    break;
                }
                case 38:
                    // A fresh squad starts with kitChoice 1, home kit 0 and away kit 1; kits are
                    // loaded only once.
                    if (GameCanvas.squad == null) {
                        GameCanvas.kitChoice = 1;
                        GameCanvas.homeKit = 0;
                        GameCanvas.awayKit = 1;
                    }
                    if (GameCanvas.homeKits == null) {
                        GameCanvas.loadCards();
                    }
                    GameCanvas.backLabel = 1;
                    GameCanvas.confirmLabel = 235;
                    break;
                case 39:
                    prepareMenuItems();
                    break;
                case 40:
                    GameCanvas.cursor = 0;
                    GameCanvas.confirmLabel = -1;
                    GameCanvas.backLabel = 1;
                    GameCanvas.scrollTop = 0;
                    // All eleven starters are visible, and no slot is selected yet.
                    GameCanvas.scrollEnd = 11;
                    GameCanvas.selectedPlayer = -1;
                    GameCanvas.selectionColor = 0xDD0011;
                    break;
                case 41:
                    layoutSlots();
                    break;
                case 42:
                    if (GameCanvas.previousState == 57) {
                        GameCanvas.reloadMenu(true);
                    }
                    GameCanvas.menuItems = GameCanvas.menus[21];
                    ScreenRenderer.initItemList(65);
                    GameCanvas.backLabel = 1;
                    break;
                case 43:
                    // -1 means the change came from game code rather than a soft key, and only
                    // then is the menu reloaded.
                    if (GameCanvas.selectAction == -1) {
                        GameCanvas.reloadMenu(true);
                    }
                    if (GameCanvas.demoMode) {
                        GameCanvas.menuItems = GameCanvas.menus[23];
                    } else {
                        GameCanvas.menuItems = GameCanvas.menus[22];
                    }
                    // Item 50 is locked in demo mode unless demoType1, and the exit step unlocks
                    // it.
                    ScreenRenderer.setItemLocked(50, GameCanvas.demoMode && !GameCanvas.demoType1);
                    ScreenRenderer.setItemText(50, GameCanvas.payLabel);
                    ScreenRenderer.initItemList(84);
                    GameCanvas.backLabel = -1;
                    break;
                case 44:
                    if (GameCanvas.selectAction == -1) {
                        // Sound 7 when bits 0 and 1 of Match.resultFlags are both clear, sound 8 when
                        // only bit 0 is set; no sound in mode 5 or with bit 1 set.
                        if (GameCanvas.seasonMode != 5 && (Match.resultFlags & 2) == 0) {
                            if ((Match.resultFlags & 3) == 0) {
                                App.playSound(7);
                            } else {
                                App.playSound(8);
                            }
                        }
                        GameCanvas.reloadMenu(true);
                        GameCanvas.confirmLabel = 235;
                        GameCanvas.backLabel = -1;
                        break;
                    }
                    GameCanvas.confirmLabel = -1;
                    GameCanvas.backLabel = 1;
                    break;
                case 45:
                    GameCanvas.confirmLabel = -1;
                    GameCanvas.backLabel = 1;
                    GameCanvas.scrollTop = 0;
                    GameCanvas.scrollEnd = 8;
                    break;
                case 47:
                    if (GameCanvas.selectAction == -1) {
                        GameCanvas.reloadMenu(true);
                    }
                    if (GameCanvas.demoMode) {
                        GameCanvas.menuItems = GameCanvas.menus[24];
                    } else if (GameCanvas.seasonMode == 1) {
                        GameCanvas.menuItems = GameCanvas.menus[25];
                        ScreenRenderer.setItemTarget(59, 39);
                    } else if (GameCanvas.seasonMode == 5) {
                        GameCanvas.menuItems = GameCanvas.menus[26];
                        ScreenRenderer.setItemTarget(59, 9);
                    } else {
                        GameCanvas.menuItems = GameCanvas.menus[24];
                        // Modes above 5 put item 65 first: it continues to fixtures (34) until the
                        // second-to-last round, and to the season end (50) after it. Other modes
                        // put item 58 first, which goes back to loading (4).
                        if (GameCanvas.seasonMode > 5) {
                            GameCanvas.menuItems[0] = 65;
                            if (GameCanvas.seasonMode == 7) {
                                // Mode 7 labels item 65 with string 83, other modes with 209.
                                ScreenRenderer.setItemText(65, 83);
                            } else {
                                ScreenRenderer.setItemText(65, 209);
                            }
                            if (GameCanvas.roundIndex < GameCanvas.maxRound - 1) {
                                ScreenRenderer.setItemTarget(65, 34);
                            } else {
                                ScreenRenderer.setItemTarget(65, 50);
                            }
                        } else {
                            GameCanvas.menuItems[0] = 58;
                            ScreenRenderer.setItemTarget(58, 4);
                        }
                    }
                    ScreenRenderer.initItemList(84);
                    GameCanvas.confirmLabel = 235;
                    GameCanvas.backLabel = -1;
                    break;
                case 48:
                    App.playSound(9);
                    GameCanvas.confirmLabel = 235;
                    GameCanvas.backLabel = -1;
                    GameCanvas.unlockIndex = 0;
                    GameCanvas.setMessage(GameCanvas.stringTable[GameCanvas.titleId], 2);
                    GameCanvas.loadTrophyImage(true);
                    GameCanvas.saveSettings();
                    break;
                case 49:
                    GameCanvas.saveSettings();
                    App.playSound(9);
                    GameCanvas.confirmLabel = 235;
                    GameCanvas.backLabel = -1;
                    GameCanvas.unlockIndex = 0;
                    break;
                case 50:
                    if (GameCanvas.seasonMode == 7) {
                        GameCanvas.titleId = 83;
                    } else {
                        GameCanvas.titleId = 209;
                    }
                    // Mode 8 without the title (lower division, or not first) uses menus[35] with
                    // item 63 to the standings. Mode 7 sends item 63 to the bracket or the groups.
                    if (GameCanvas.seasonMode == 8 && (!GameCanvas.topDivision || GameCanvas.rankOrder[0] != 0)) {
                        GameCanvas.menuItems = GameCanvas.menus[35];
                        ScreenRenderer.setItemText(63, 210);
                        ScreenRenderer.setItemTarget(63, 32);
                    } else {
                        GameCanvas.menuItems = GameCanvas.menus[34];
                        if (GameCanvas.seasonMode == 7) {
                            if (!GameCanvas.groupStage) {
                                ScreenRenderer.setItemTarget(63, 31);
                            } else {
                                ScreenRenderer.setItemTarget(63, 33);
                            }
                            ScreenRenderer.setItemText(63, 80);
                        } else {
                            ScreenRenderer.setItemText(63, 210);
                            ScreenRenderer.setItemTarget(63, 32);
                        }
                    }
                    ScreenRenderer.initItemList(65);
                    GameCanvas.backLabel = -1;
                    break;
                case 52:
                    GameCanvas.menuItems = GameCanvas.menus[12];
                    GameCanvas.blockHeight = GameCanvas.textSpan(GameCanvas.stringTable[317]) + 26;
                    ScreenRenderer.initItemList(65 + GameCanvas.blockHeight + 8);
                    GameCanvas.backLabel = 1;
                    // The mode is saved so the exit step for 57 can restore it after the tutorial.
                    GameCanvas.savedMode = GameCanvas.seasonMode;
                    break;
                case 53:
                    GameCanvas.screenTimer = 27;
                    break;
                case 54:
                    GameCanvas.menuItems = GameCanvas.menus[43];
                    ScreenRenderer.initItemList(65);
                    GameCanvas.backLabel = 1;
                    break;
                case 55:
                    GameCanvas.menuItems = GameCanvas.menus[11];
                    ScreenRenderer.setItemTarget(11, 56);
                    GameCanvas.blockHeight = GameCanvas.textSpan(GameCanvas.stringTable[259]) + 26;
                    ScreenRenderer.initItemList(-1);
                    GameCanvas.backLabel = 1;
                    break;
                case 56:
                    // Clears all unlocks and flags, drops difficulty 3 to 0, and locks items 72
                    // and 76 again before deleting scores and the competition.
                    GameCanvas.unlockBits = 0;
                    GameCanvas.flagBits = 0;
                    if (GameCanvas.settings[1] == 3) {
                        GameCanvas.settings[1] = 0;
                    }
                    ScreenRenderer.setItemTarget(13, 3);
                    ScreenRenderer.setItemLocked(72, true);
                    ScreenRenderer.setItemLocked(76, true);
                    GameCanvas.resetScores();
                    GameCanvas.deleteCompetition(true);
                    GameCanvas.screenTimer = 27;
                    // Popping discards the entry pushed on the way here, so the final pop after
                    // the countdown goes one screen further back.
                    popState();
                    break;
                case 57:
                    // Coming from the match in mode 4, paintCount is saved so back can restore it.
                    if (GameCanvas.seasonMode == 4 && GameCanvas.previousState == 58) {
                        GameCanvas.savedFrame = GameCanvas.paintCount;
                    }
                    GameCanvas.blockHeight = 0;
                    // Mode 3 locks item 73 after two halves. Item 51 is unlocked only when a
                    // replay is recorded.
                    if (GameCanvas.seasonMode != 2 && GameCanvas.seasonMode != 5) {
                        if (GameCanvas.seasonMode != 3 && GameCanvas.seasonMode != 4) {
                            GameCanvas.menuItems = GameCanvas.menus[13];
                        } else if (GameCanvas.seasonMode == 3) {
                            GameCanvas.menuItems = GameCanvas.menus[16];
                            ScreenRenderer.setItemLocked(73, Match.halfCount > 2);
                        } else {
                            GameCanvas.menuItems = GameCanvas.menus[17];
                        }
                        if (Match.replayLength > 0 && Match.replay != null) {
                            ScreenRenderer.setItemLocked(51, false);
                        } else {
                            ScreenRenderer.setItemLocked(51, true);
                        }
                    } else if (GameCanvas.seasonMode != 5 && GameCanvas.versusMode) {
                        GameCanvas.menuItems = GameCanvas.menus[15];
                    } else {
                        GameCanvas.menuItems = GameCanvas.menus[14];
                    }
                    if (GameCanvas.seasonMode != 3 && GameCanvas.seasonMode != 5 && GameCanvas.seasonMode != 4) {
                        if (GameCanvas.seasonMode == 2) {
                            ScreenRenderer.setItemText(50, 261);
                        } else {
                            ScreenRenderer.setItemText(50, 260);
                        }
                    } else {
                        ScreenRenderer.setItemText(50, 43);
                    }
                    ScreenRenderer.initItemList(-1);
                    GameCanvas.backLabel = 1;
                    // The in-match screens run at 18 fps and force a full repaint with 0xd0.
                    GameCanvas.fps = 18;
                    GameCanvas.redrawFlags |= 0xd0;
                    GameCanvas.screenTimer = 0;
                    break;
                case 58:
                    // Entering the match clears the stack, so its pause and celebration states
                    // always return to 58.
                    GameCanvas.stateStack = 0L;
                    GameCanvas.fps = 18;
                    Match.pauseRequested = false;
                    GameCanvas.redrawFlags |= 0xd0;
                    if (GameCanvas.seasonMode != 2 && GameCanvas.seasonMode != 5) {
                        // In modes other than 2 and 5, looped sound 5 starts when matchState is 0
                        // or 16. Otherwise it is called with false only in period 3 with
                        // eventFlags bits 2 or 3 set.
                        if (Match.matchState != 0 && Match.matchState != 16) {
                            if (Match.matchPeriod == 3 && 0 != (Match.eventFlags & 0xc)) {
                                App.playLooped(5, false);
                            }
                            break;
                        }
                        App.playLooped(5, true);
                    }
                    break;
                case 59:
                    GameCanvas.fps = 18;
                    GameCanvas.redrawFlags |= 0xd0;
                    break;
                case 60:
                    GameCanvas.saveSettings();
                    break;
                case 61:
                    loadDisclaimer();
                    break;
                case 62:
                    ScreenRenderer.setItemStatus(22, (byte) 1);
                    ScreenRenderer.setItemStatus(23, (byte) 2);
                    ScreenRenderer.setItemStatus(24, (byte) 4);
                    GameCanvas.menuItems = GameCanvas.menus[27];
                    ScreenRenderer.initItemList(65);
                    GameCanvas.backLabel = 1;
                    break;
                case 63:
                    GameCanvas.menuItems = GameCanvas.menus[36];
                    // Item 37 resumes (24) when a challenge is saved and goes to a new league
                    // choice (36) otherwise.
                    if (GameCanvas.challengeSaved == 1) {
                        ScreenRenderer.setItemTarget(37, 24);
                    } else {
                        ScreenRenderer.setItemTarget(37, 36);
                    }
                    ScreenRenderer.initItemList(65);
                    if (GameCanvas.cursor < GameCanvas.itemCount) {
                        GameCanvas.blockHeight = GameCanvas.textSpan(GameCanvas.statusText = GameCanvas.stringTable[GameCanvas.subMenuHelp[12 + (GameCanvas.cursor << 1)]]) + 26;
                    }
                    GameCanvas.backLabel = 1;
                    break;
                case 64:
                    if (Match.matchState != -1) {
                        // During a match the list opens on the controlled slot; before it, a fresh
                        // squad is created and the cursor starts at 0.
                        GameCanvas.cursor = Match.controlledSlot;
                        GameCanvas.reloadMenu(true);
                    } else {
                        GameCanvas.cursor = 0;
                        GameCanvas.createSquad();
                    }
                    GameCanvas.confirmLabel = 235;
                    GameCanvas.backLabel = 1;
                    GameCanvas.scrollTop = 0;
                    GameCanvas.scrollEnd = 11;
                    GameCanvas.selectionColor = 0xDD0011;
                    break;
                case 65:
                    GameCanvas.reloadMenu(true);
                    GameCanvas.confirmLabel = 235;
                    GameCanvas.backLabel = -1;
                    Match.resetPractice();
                    // Reaching a stage result clears the saved challenge flag and stores it.
                    GameCanvas.challengeSaved = 0;
                    GameCanvas.saveSettings();
                    break;
                case 66:
                    GameCanvas.reloadImages(true);
                    GameCanvas.confirmLabel = 235;
                    GameCanvas.backLabel = -1;
                    break;
                case 67:
                    saveRanking();
                    break;
                case 68:
                    GameCanvas.menuItems = GameCanvas.menus[37];
                    // Mode 3 sends item 60 to 9 and item 2 to 75 with title 125; other modes send
                    // item 60 to 39 and item 2 to 76 with title 127. menus[37] itself is changed.
                    if (GameCanvas.seasonMode == 3) {
                        ScreenRenderer.setItemTarget(60, 9);
                        GameCanvas.menuItems[2] = 75;
                        GameCanvas.auxValue = 125;
                    } else {
                        ScreenRenderer.setItemTarget(60, 39);
                        GameCanvas.menuItems[2] = 76;
                        GameCanvas.auxValue = 127;
                    }
                    ScreenRenderer.initItemList(65);
                    GameCanvas.backLabel = -1;
                    break;
                case 69:
                case 70:
                    // 70 loads the time table and 69 the points table, each with its title, plus
                    // the badge atlas and the /o and /p data.
                    if (GameCanvas.currentState == 70) {
                        GameCanvas.auxValue = 127;
                        GameCanvas.loadScores(true);
                    } else {
                        GameCanvas.auxValue = 29;
                        GameCanvas.loadScores(false);
                    }
                    GameCanvas.openResource("/n");
                    GameCanvas.badgeAtlas = GameCanvas.loadImage(0, 5643);
                    GameCanvas.releaseBuffers();
                    GameCanvas.openResource("/o");
                    GameCanvas.loadBlock(0, 23180);
                    GameCanvas.closeResource();
                    GameCanvas.openResource("/p");
                    GameCanvas.loadScratch(0, 32694);
                    GameCanvas.closeResource();
                    // Opened after a new result, only confirm is shown; opened from 54 or 68 for
                    // browsing, only back.
                    if (GameCanvas.previousState != 54 && GameCanvas.previousState != 68) {
                        GameCanvas.confirmLabel = 235;
                        GameCanvas.backLabel = -1;
                        break;
                    }
                    GameCanvas.confirmLabel = -1;
                    GameCanvas.backLabel = 1;
                    break;
                case 71:
                    GameCanvas.menuItems = GameCanvas.menus[11];
                    if (GameCanvas.seasonMode == 3) {
                        ScreenRenderer.setItemTarget(11, 9);
                    } else {
                        ScreenRenderer.setItemTarget(11, 39);
                    }
                    GameCanvas.blockHeight = GameCanvas.textSpan(GameCanvas.stringTable[41]) + 26;
                    ScreenRenderer.initItemList(-1);
                    GameCanvas.menuTop += GameCanvas.blockHeight + 8 >> 1;
                    GameCanvas.backLabel = 1;
                    break;
                case 72:
                    GameCanvas.confirmLabel = -1;
                    GameCanvas.backLabel = 1;
                    GameCanvas.unlockIndex = 0;
                    GameCanvas.loadUnlockImage();
                    break;
                case 73:
                    GameCanvas.blockHeight = GameCanvas.textSpan(GameCanvas.stringTable[89]) + 26;
                    GameCanvas.confirmLabel = 235;
                    GameCanvas.backLabel = 1;
                    break;
                case 74:
                    GameCanvas.initSplash();
                    break;
                default:
                    break;
            }
            // selectAction is cleared after the enter step so the key that caused the change does
            // not also act on the new screen.
            GameCanvas.selectAction = -1;
        }
        switch (GameCanvas.currentState) {
            case 0:
                GameCanvas.checkSoftKeys();
                // State 0 takes no input of its own. It confirms the preselected item through
                // updateSelection, and setNextState(2) is called last, so the title screen always
                // follows.
                GameCanvas.selectAction = 0;
                GameCanvas.updateSelection(true);
                setNextState(2);
                break;
            case 1:
                drawSplash();
                break;
            case 2:
                // The title image is centred; the prompt blinks 9 frames on and 9 off, and any key
                // in keyHistory[4] opens the main menu.
                GameCanvas.graphics.drawImage(GameCanvas.titleScreenImage, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
                if (GameCanvas.demoMode) {
                    GameCanvas.drawShadowText(GameCanvas.stringTable[115], 5, 5, Graphics.TOP | Graphics.LEFT);
                }
                if (GameCanvas.paintCount % 18 < 9) {
                    GameCanvas.drawShadowText(GameCanvas.stringTable[256], 88, 158, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (GameCanvas.keyHistory[4] != 0) {
                    setNextState(3);
                }
                break;
            case 3:
                GameCanvas.checkSoftKeys();
                // Item 0 opens demoUrl, and item 7 opens upSellUrl when up-sell is on. Either
                // request is made even if it throws, and the game then moves to 60, which closes
                // it.
                if (GameCanvas.demoUrl != null && GameCanvas.selectAction == 0 && GameCanvas.menuItems[GameCanvas.cursor] == 0) {
                    try {
                        GameCanvas.midlet.platformRequest(GameCanvas.demoUrl);
                    } catch (Throwable ignored) {
                    }
                    setNextState(60);
                } else if (GameCanvas.upSellOn && GameCanvas.upSellUrl != null && GameCanvas.selectAction == 0 && GameCanvas.menuItems[GameCanvas.cursor] == 7) {
                    try {
                        GameCanvas.midlet.platformRequest(GameCanvas.upSellUrl);
                    } catch (Throwable ignored) {
                    }
                    setNextState(60);
                } else {
                    GameCanvas.updateSelection(true);
                }
                if ((GameCanvas.redrawFlags & ~1) != 0) {
                    ScreenRenderer.drawGradientBackground(0, 0x667788);
                    ScreenRenderer.drawTitleText(221, GameCanvas.titleY);
                    ScreenRenderer.drawDemoLabel();
                }
                ScreenRenderer.drawItemList(null);
                GameCanvas.drawSoftLabels();
                break;
            case 4:
                runLoadingStep();
                break;
            case 9:
                drawNotice();
                break;
            case 10:
                drawTimedScreen();
                break;
            case 12:
                drawInfoScreen();
                break;
            case 13:
            case 14:
            case 15:
                drawSimpleScreen();
                break;
            case 16:
            case 17:
                drawSubMenu();
                break;
            case 18:
                drawMenuSelect();
                break;
            case 19:
                drawCreditsScreen();
                break;
            case 20:
            case 21:
                drawPlatformPrompt();
                break;
            case 22:
            case 46:
                drawPairList();
                break;
            case 23:
                GameCanvas.checkSoftKeys();
                // Confirm goes to the competition setup (25) in modes above 5 and to the league
                // grid (36) otherwise.
                if (GameCanvas.selectAction == 0) {
                    if (GameCanvas.seasonMode > 5) {
                        setNextState(25);
                    } else {
                        setNextState(36);
                    }
                } else {
                    GameCanvas.updateSelection(false);
                }
                if ((GameCanvas.redrawFlags & ~1) != 0) {
                    ScreenRenderer.drawGradientBackground(0, 0x667788);
                    ScreenRenderer.drawTitleText(128, GameCanvas.titleY);
                    ScreenRenderer.drawDemoLabel();
                    if (GameCanvas.seasonMode <= 5) {
                        // The mode image sits below the list, 17 pixels per item plus 6, and shows
                        // the frame for settings[5] in a 57x34 clip.
                        int imageY = GameCanvas.menuTop + GameCanvas.itemCount * 17 + 6;
                        GameCanvas.graphics.setClip(59, imageY + 3, 57, 34);
                        GameCanvas.graphics.drawImage(GameCanvas.modeImage, 59, imageY + 3 - GameCanvas.settings[5] * 34, Graphics.TOP | Graphics.LEFT);
                        GameCanvas.graphics.setClip(0, 0, 176, 220);
                    }
                }
                ScreenRenderer.drawItemList(null);
                GameCanvas.drawSoftLabels();
                break;
            case 24:
                GameCanvas.checkSoftKeys();
                GameCanvas.updateSelection(true);
                if ((GameCanvas.redrawFlags & ~1) != 0) {
                    ScreenRenderer.drawGradientBackground(0, 0x667788);
                    ScreenRenderer.drawTitleText(GameCanvas.titleId, GameCanvas.titleY);
                }
                if (GameCanvas.redrawFlags != 0) {
                    String text;
                    // Item 26 shows the saved summary built on entry; other items show a fixed
                    // hint for mode 3 or for competitions.
                    if (GameCanvas.menuItems[GameCanvas.cursor] == 26) {
                        text = GameCanvas.statusText;
                    } else if (GameCanvas.seasonMode == 3) {
                        text = GameCanvas.stringTable[36];
                    } else {
                        text = GameCanvas.stringTable[232];
                    }
                    GameCanvas.blockHeight = GameCanvas.textSpan(text) + 26;
                    GameCanvas.graphics.setColor(0x777777);
                    GameCanvas.drawWrappedText(text, '|', 88, 133, Graphics.TOP | Graphics.HCENTER, -1);
                }
                ScreenRenderer.drawItemList(null);
                GameCanvas.drawSoftLabels();
                break;
            case 25:
                GameCanvas.checkSoftKeys();
                GameCanvas.updateSelection(true);
                if ((GameCanvas.redrawFlags & ~1) != 0) {
                    ScreenRenderer.drawGradientBackground(0, 0x667788);
                    ScreenRenderer.drawTitleText(GameCanvas.titleId, GameCanvas.titleY);
                }
                ScreenRenderer.drawItemList(null);
                GameCanvas.drawSoftLabels();
                break;
            case 26:
                GameCanvas.checkSoftKeys();
                GameCanvas.updateSelection(true);
                if ((GameCanvas.redrawFlags & ~1) != 0) {
                    ScreenRenderer.drawGradientBackground(0, 0x667788);
                    ScreenRenderer.drawTitleText(GameCanvas.titleId, GameCanvas.titleY);
                }
                ScreenRenderer.drawItemList(null);
                GameCanvas.drawSoftLabels();
                break;
            case 27:
                drawListScreen();
                break;
            case 28:
            case 29:
                drawGaugeScreen();
                break;
            case 30:
                drawMainMenu();
                break;
            case 31:
                drawSelectionPanel();
                break;
            case 32:
                drawLevelScreen();
                break;
            case 33:
                drawScrollMenu();
                break;
            case 34:
                drawPlayerList();
                break;
            case 36:
                drawGrid();
                break;
            case 37:
                drawTeamGrid();
                break;
            case 38:
                drawSettings();
                break;
            case 39:
                resetSelection();
                break;
            case 40:
                drawSwapScreen();
                break;
            case 41:
                drawCardSelect();
                break;
            case 42:
                drawFadeScreen();
                break;
            case 43:
                drawLinkPrompt();
                break;
            case 44:
                drawStatsScreen();
                break;
            case 45:
                drawRankList();
                break;
            case 47:
                drawLinkScreen();
                break;
            case 48:
                drawSummaryScreen();
                break;
            case 49:
                drawDialog();
                break;
            case 50:
                drawSimpleScreen2();
                break;
            case 52:
                drawSaveScreen();
                break;
            case 53:
                drawTimerScreen();
                break;
            case 54:
                drawWait();
                break;
            case 55:
                drawText();
                break;
            case 56:
                drawTimerText();
                break;
            case 57:
                drawCountdown();
                break;
            case 58:
                // A celebration switches to 59 and a pause request to 57; in both cases the match
                // still updates and draws on this frame.
                if (Match.celebrating) {
                    setNextState(59);
                } else if (Match.pauseRequested) {
                    setNextState(57);
                }
                Match.updateMatch();
                Match.renderPitch();
                break;
            case 59:
                // 59 only draws the pitch while the celebration lasts, then pops back to 58.
                if (Match.celebrating) {
                    Match.renderPitch();
                    break;
                }
                setNextState(-1);
                break;
            case 60:
                GameCanvas.midlet.notifyDestroyed();
                break;
            case 61:
                // Without a disclaimer the screen stays white; with one, the text is drawn until
                // screenTimer falls below 0 and the splash starts.
                if (GameCanvas.statusText == null) {
                    GameCanvas.graphics.setColor(0xFFFFFF);
                    GameCanvas.graphics.fillRect(0, 0, 176, 220);
                    break;
                }
                if (GameCanvas.redrawFlags != 0) {
                    GameCanvas.graphics.setColor(0);
                    GameCanvas.graphics.fillRect(0, 0, 176, 220);
                    GameCanvas.drawWrappedText(GameCanvas.statusText, '|', 88, 110, Graphics.VCENTER | Graphics.HCENTER, -1);
                }
                if (--GameCanvas.screenTimer < 0) {
                    setNextState(1); // splash
                }
                break;
            case 62:
                GameCanvas.checkSoftKeys();
                GameCanvas.updateSelection(true);
                if ((GameCanvas.redrawFlags & ~1) != 0) {
                    ScreenRenderer.drawGradientBackground(0, 0x667788);
                    ScreenRenderer.drawTitleText(61, GameCanvas.titleY);
                    ScreenRenderer.drawDemoLabel();
                }
                ScreenRenderer.drawItemList(null);
                GameCanvas.drawSoftLabels();
                break;
            case 63:
                drawShop();
                break;
            case 64:
                drawItemCompare();
                break;
            case 65:
                drawResultScreen();
                break;
            case 66:
                drawRewardScreen();
                break;
            case 67:
                drawMessage();
                break;
            case 68:
                drawInfoSimple();
                break;
            case 69:
            case 70:
                drawListSelect();
                break;
            case 71:
                drawCodeScreen();
                break;
            case 72:
                drawSceneViewer();
                break;
            case 73:
                GameCanvas.checkSoftKeys();
                if (GameCanvas.selectAction == 0) {
                    // Confirm goes to 23 and drops the entry pushed for 73, so back from 23 skips
                    // this screen.
                    setNextState(23);
                    popState();
                } else if (GameCanvas.selectAction == 1) {
                    setNextState(-1);
                }
                if (GameCanvas.redrawFlags != 0) {
                    ScreenRenderer.drawGradientBackground(0, 0x667788);
                    ScreenRenderer.drawTitleText(115, GameCanvas.titleY);
                    ScreenRenderer.drawCenteredLabel(GameCanvas.stringTable[89], 110 - (GameCanvas.blockHeight >> 1));
                }
                GameCanvas.drawSoftLabels();
                break;
            case 74:
                GameCanvas.updateSplash();
                break;
            default:
                break;
        }
        // Keys are latched once the handler has run, including on transition frames; only the
        // loading-icon frame returns before this.
        GameCanvas.latchKeys();
    }

}
