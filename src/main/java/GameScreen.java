import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Screen state machine: leaves the old state, enters the new one and
 * runs the current state once per frame.
 */
public final class GameScreen {

    /**
     * Licence text, read once on splash frame 162.
     */
    private static String licenseText;
    /**
     * Scroll position of the licence text; it drops by fadeStep every frame.
     */
    private static int    fadeOffset = 0;
    private static int    fadeStep   = 4;

    /**
     * Splash sequence driven by Game.timer, which state 1 enters at 63. Frames 64 to 81 show the
     * first splash image. Frames 82 to 121 show the second through drawLogo, and 122 to 161 the
     * third through drawLogoZoom. From 162 the licence text scrolls until done, then the timer
     * jumps to 242, where the main resources load.
     */
    private static void drawSplash()
    {
        // Clear screen to white
        Game.graphics.setColor(0xFFFFFF);
        Game.graphics.fillRect(0, 0, 176, 220);

        if (++Game.timer >= 20 && Game.timer >= 64) {
            if (Game.timer < 72) {
                Game.graphics.drawImage(Game.splashImage, 42, 99, 20);
                return;
            }
            if (Game.timer < 82) {
                // Hold
                Game.graphics.drawImage(Game.splashImage, 42, 99, 20);
                return;
            }
            if (Game.timer < 122) {
                if (Game.timer == 82) {
                    // Each image is loaded on the first frame of its phase only, reusing the
                    // splashImage field.
                    Game.openPack("/2");
                    Game.splashImage = Game.loadImage(633, 1825);
                    Game.closePack();
                }
                Game.drawLogo(Game.graphics, Game.splashImage);
                return;
            }
            if (Game.timer < 162) {
                if (Game.timer == 122) {
                    Game.openPack("/2");
                    Game.splashImage = Game.loadImage(2458, 3107);
                    Game.closePack();
                }
                Game.drawLogoZoom(Game.graphics, Game.splashImage);
                return;
            }
            // Load the license text once, then scroll it until done
            if (Game.timer == 162) {
                // readUTF expects a 2-byte length followed by modified UTF-8 text. On any failure
                // the message is printed and licenseText keeps its previous value.
                try {
                    DataInputStream dis = new DataInputStream(
                        App.instance.getClass().getResourceAsStream("/lincese_D508")
                    );
                    licenseText = new String();
                    licenseText = dis.readUTF();
                } catch (Exception e) {
                    System.out.println("error in gsLoadEnter: " + e.toString());
                }
            }
            // fadeOffset drops by fadeStep (4) every frame, so the text moves 4 pixels per frame
            // until scrollLicense reports it is done.
            boolean done = Game.scrollLicense(licenseText, 0, fadeOffset);
            fadeOffset -= fadeStep;
            if (!done) {
                return;
            }
            // Jumps straight to the load phase below, within the same call.
            Game.timer = 242;
        }

        // Main resource load phase
        if (Game.timer == 242) {
            // The main load runs on the frame where timer is exactly 242.
            Game.openPack("/0");
            // Font table, glyph bytes, offsets and glyph data are all read from the pack opened
            // above. build(0) comes after all of them are set.
            Game.loadFontTable(Game.titleFontTable, 2090, 55);

            Game.titleFont = new GlyphRenderer(1, Match.readBytes(2145, 224), null);
            Game.titleFont.setOffsets(0, Match.readOffsets(2369, 872));
            Game.titleFont.glyphData[0] = Match.readBytes(3241, 208);
            Game.titleFont.build(0);
            // App.init runs between the font setup and the title image load, while pack /0 is
            // still open.
            App.init();

            Game.titleImage = Game.loadImage(19351, 2307);
            Game.closePack();

            // Title baselines are offset by half the line height: with a 16-pixel line, titleY is
            // 22 and compactTitleY is 11.
            Game.titleY = 14 + (Game.titleFont.lineHeight(0, 0) >> 1);
            Game.compactTitleY = 3 + (Game.titleFont.lineHeight(0, 0) >> 1);

            Game.openPack("/j");
            Game.cornerImage = Game.loadImage(0, 123);
            Game.frameImage = Game.loadImage(123, 145);
            Game.loadImage(268, 205);
            Game.panelImage = Game.loadImage(473, 154);
            Game.buttonImage = Game.loadImage(627, 196);
            Game.arrowUpImage = Game.loadImage(823, 140);
            Game.arrowDownImage = Game.loadImage(963, 170);
            Game.arrowLeftImage = Game.loadImage(1133, 140);
            Game.arrowRightImage = Game.loadImage(1273, 169);
            Game.checkImage = Game.loadImage(1442, 145);
            Game.loadingIcon = Game.loadImage(1587, 153);
            Game.headerBar = Game.loadImage(1740, 168);
            Game.loadImage(1908, 166);
            Game.loadImage(2074, 164);
            Game.loadImage(2238, 163);
            Game.rowStripe = Game.loadImage(2401, 119);
            Game.sideHeaderBar = Game.loadImage(2520, 169);
            Game.tabImage = Game.loadImage(2689, 121);
            Game.selectionBar = Game.loadImage(2810, 164);
            Game.loadImage(2974, 169);
            Game.loadImage(3143, 156);
            Game.loadImage(3299, 155);
            Game.prepareUi();

            Match.cardIcons = Game.loadImage(3454, 178);

            Game.closePack();
            // Game.texts is first filled here; the loading and menu states that follow index into
            // it.
            Game.texts = Game.loadStrings('1', 340);
        }

        // Transition condition
        if (Game.now >= Game.splashEnd && Game.timer >= 72) {
            // Needs both the 1.5 s set on entering state 1 and a timer of at least 72. When both
            // hold on the load frame, the next update leaves state 1 before drawSplash runs again.
            setNextState(0);
        }
    }

    /**
     * One loading step per frame, followed by the progress bar. Steps 0 to 24 run in order: 22 has
     * no work, and 24 pops the stack into the match, since 58 was pushed on entering 4.
     */
    private static void runLoadingStep()
    {
        new StringBuffer().append("sGameStateDisplayMenuLoadingExecute, step: ").append(Game.loadStep).toString();
        Menu.fillBackground(0, 0x667788);

        switch (Game.loadStep) {
            case 0:  Game.loadSettings(); break;
            case 1:  Game.loadRecords(); Game.loadSaveSlots(); break;
            case 2:  Match.loadPitch(); break;
            case 3:  Match.loadPlayers(); break;
            case 4:  Match.resetMatch(false); Match.loadSprites(); break;
            case 5:  Match.loadBall(); break;
            case 6:  Match.loadGoals(); break;
            case 7:  Match.loadCrowd(); break;
            case 8:  Match.loadReferee(); break;
            case 9:  Match.loadEffects(); break;
            case 10: Tables.load(); break;
            // Pack /v is opened in step 11 and closed in step 13, so steps 12 and 13 read with it
            // still open.
            case 11: Game.openPack("/v"); Match.loadAnimations(); break;
            case 12: Game.loadTeams(); break;
            case 13: Game.loadLookupTables(); Game.closePack(); break;
            case 14: Game.loadFixtureData(); break;
            case 15: Game.loadLeagues(); break;
            case 16: new Preload(); break;
            case 17: Match.initTactics(); break;
            case 18: Match.initFormations(); break;
            case 19: Match.initAi(); break;
            case 20: Match.initCamera(); break;
            case 21: Match.setMatchType(0); break;
            case 23: Match.initHud(); break;
            case 24: setNextState(-1); break;
            default: break;
        }

        // Memory is freed after every step, before the bar is drawn.
        Game.freeMemory();
        Game.loadStep++;

        // Draw progress bar
        Game.drawString(Game.texts[219], 88, 105, 33);
        Menu.drawFrame(24, 115, 127, Game.progressHeight);

        int barY = 116;
        // The bar grows 5 pixels per step. After step 24, loadStep is 25 and the bar is 125
        // pixels, inside the 127-wide frame that starts one pixel to the left of it.
        int barW = Game.loadStep * 5;
        // One 1-pixel row per progress colour, from y 116 downward.
        for (int i = 0; i < Game.progressColors.length; i++) {
            Game.graphics.setColor(Game.progressColors[i]);
            Game.graphics.fillRect(25, barY++, barW, 1);
        }
        if (null != Game.message) {
            Game.drawWrapped(Game.message, '|', 88, Game.messageY, 17, -1);
        }
        try {
            // A 20 ms sleep follows every step; an interruption is ignored.
            System.gc();
            Thread.sleep(20L);
        } catch (Exception ignored) {}
    }

    // === Gauge screen ===

    private static void drawGaugeScreen()
    {
        Game.beginFrame();
        Game.handleMenu(true);
        // Bit 0 alone does not repaint the background; any other redraw bit does.
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            // The gauge grows by 7 per frame while item 33 is under the cursor and shrinks by 15
            // otherwise. From 0 it reaches 70 in ten frames. Shrinking from 70 gives 55, 40, 25,
            // 10, -5, where the > 0 check stops it.
            if (Game.menuItems[Game.cursor] == 33) {
                if (Game.auxValue < 69) Game.auxValue += 7;
            } else {
                if (Game.auxValue > 0)  Game.auxValue -= 15;
            }
            if (Game.auxValue >= 69) {
                Game.graphics.drawImage(Game.gaugeImage, 88, 177, 33);
            } else if (Game.auxValue > 0) {
                // Shift binds looser than minus, so this is (176 - auxValue) / 2, centring the
                // gauge. Each of the auxValue columns copies source column i * 69 / auxValue,
                // squeezing the 69-pixel image. At 35, xOff is 70 and column 10 copies source
                // column 19.
                int xOff = 176 - Game.auxValue >> 1;
                int i = Game.auxValue;
                while (i-- > 0) {
                    // Anchor 36 is BOTTOM | LEFT, so every column ends at y 177.
                    Game.graphics.drawRegion(Game.gaugeImage, i * 69 / Game.auxValue, 0, 1, 140, 0, xOff + i, 177, 36);
                }
            }
            if (Game.state != 29 && Game.state != 28) {
                Menu.drawTitle(266, Game.titleY);
            } else {
                Menu.drawTitle(264, Game.titleY);
            }
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    // === Main menu ===

    private static void drawMainMenu()
    {
        // Once the banner animation has run out, the screen confirms itself.
        if (Game.animTicks <= 0) {
            Game.action = 0;
        } else {
            Game.beginFrame();
        }
        if (Game.action == 1) {
            setNextState(-1);
        } else if (Game.action == 0) {
            // Mode 7 continues to the groups (33), or to the bracket (31) without cupFormat. Other
            // modes continue to the standings (32).
            if (Game.gameMode != 7) {
                setNextState(32);
            } else if (Game.cupFormat) {
                setNextState(33);
            } else {
                setNextState(31);
            }
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
        }
        Game.drawBackdrop(0, 110, 6);
        Game.graphics.drawImage(Game.bannerImage, 88, 110, 3);
        Game.useFont(Game.titleFont, Game.titleFontTable);
        Game.drawBannerText(110, false);
        Game.useFont(Game.textFont, Game.textFontTable);
        Game.endFrame();
    }

    // === Bracket panel ===

    private static void drawSelectionPanel()
    {
        Game.beginFrame();
        if (Game.action == 1) {
            setNextState(-1);
        } else if (Game.action == 0) {
            if (Game.topScorers != null && Game.matchDay < Game.matchDays && !Game.eliminated) {
                setNextState(26);
            } else {
                setNextState(34);
            }
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(80, Game.compactTitleY);
            // Panel width grows by 14 per round, and its height adds 96 halved once per round.
            // Example: 3 rounds give width 142, height 17 + 96 + 48 + 24 = 185 and x (176 - 142) /
            // 2 = 17.
            int h = Game.bracketRounds * 14 + 100;
            int menuY = 17;
            for (int i = 0; i < Game.bracketRounds; i++) menuY += 96 >> i;
            int menuX = 176 - h >> 1;
            Menu.drawFrame(menuX, 19, h, menuY);
            Game.graphics.setColor(0x222222);
            Game.graphics.fillRect(menuX, 19, h, menuY);
            int rowY = 19 + (menuY >> 1);
            Game.graphics.setColor(0x666666);
            Game.graphics.fillRect(59, rowY, 58, 1);
            Game.drawBracket(59, rowY, 0, 0, Game.bracketRounds, false);
            Game.drawBracket(117, rowY, 0, 0, Game.bracketRounds, true);
            // The trophy sheet holds 55-pixel frames. The clip shows one of them, vertically
            // centred in the panel.
            int arrowY = 19 + (menuY - 55 >> 1);
            Game.graphics.setClip(68, arrowY, 39, 55);
            Game.graphics.drawImage(Game.trophySheet, 88, arrowY - Game.trophyFrame() * 55, 17);
            Game.graphics.setClip(0, 0, 176, 220);
        }
        Game.endFrame();
    }

    // === Standings screen ===

    private static void drawLevelScreen()
    {
        Game.beginFrame();
        if (Game.action == 1) {
            setNextState(-1);
            Game.awayTeam = -1;
            Game.awayBadge = null;
        } else if (Game.action == 0) {
            // topScorers entries keep the goal count in bits 23 and up. A non-zero count on the
            // first entry means there is a scorer list to show (26).
            if (Game.topScorers != null && (Game.topScorers[0] & ~0x7fffff) >>> 23 != 0 && Game.matchDay < Game.matchDays) {
                setNextState(26);
            } else if (Game.gameMode != 8 || Game.matchDay != 15 || Game.fixtureCount != 0) {
                setNextState(34);
            }
        } else if ((Game.keys[4] & 0x0201) != 0 && Game.scrollTop > 0) {
            // The window is auxValue rows tall (5 or 6, set on entering 32). 0x0201 moves it up,
            // and 0x8002 moves it down until scrollEnd reaches teamCount.
            Game.scrollEnd = --Game.scrollTop + Game.auxValue;
        } else if ((Game.keys[4] & 0x8002) != 0 && Game.scrollEnd < Game.teamCount) {
            Game.scrollEnd = ++Game.scrollTop + Game.auxValue;
        }
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(210, Game.titleY);
            int y, menuX, menuY;
            if (Game.gameMode == 8) {
                new StringBuffer().append(Game.texts[96]).append(' ').toString();
                // Mode 8 shows the division name above the table and starts the rows lower.
                String division = Game.topDivision ? "\u7532\u7ea7" : "\u4e59\u7ea7";
                Game.drawString(division, 88, 43 - Game.headerOffset, 3);
                y = 53;
                menuX = 45;
                menuY = 194;
            } else {
                y = 35;
                menuX = 27;
                menuY = 200;
            }
            Game.drawStandings(Game.auxValue, y);
            Menu.drawScrollbar(Game.teamCount, 168, menuX, menuY, 1);
        }
        Game.endFrame();
    }

    // === Group pages ===

    private static void drawScrollMenu()
    {
        // Teams are shown in groups of four. scrollTop is the first team of the group and wraps at
        // both ends. Example: 32 teams give 8 groups, with scrollTop 0 to 28 labelled A to H.
        int rows = Game.teamCount >> 2;
        Game.beginFrame();
        if (Game.action == 1) {
            setNextState(-1);
            Game.awayTeam = -1;
            Game.awayBadge = null;
        } else if (Game.action == 0) {
            // After day 3 the group stage is over. Unless eliminated, the cup knock-out starts
            // with a stack holding only 3. nextState is set directly, so this screen is not
            // pushed.
            if (Game.matchDay != 3) {
                if (Game.topScorers != null && Game.matchDay < Game.matchDays && !Game.eliminated) {
                    setNextState(26);
                } else {
                    setNextState(34);
                }
            } else if (!Game.eliminated) {
                Game.prepareCup();
                Game.resetCup(true);
                Game.stateStack = 0L;
                pushState(3);
                Game.nextState = 31;
                return;
            } else {
                setNextState(34);
            }
        } else if ((Game.keys[4] & 0x0804) != 0) {
            if ((Game.scrollTop -= 4) < 0) Game.scrollTop = 4 * (rows - 1);
        } else if ((Game.keys[4] & 0x2008) != 0) {
            if ((Game.scrollTop += 4) > 4 * (rows - 1)) Game.scrollTop = 0;
        }
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(80, Game.titleY);
            Image bar = Game.headerBar;
            Game.drawBar(Game.graphics, bar, 0, 53, Game.headerOffset);
            // 'A' plus the group number.
            char step = (char)(65 + (Game.scrollTop >> 2));
            Game.drawString(Game.texts[137] + ' ' + step, 88, 53 - Game.headerOffset, 3);
            Menu.drawArrows(0, 52, 118, 50 - Game.headerOffset);
            Game.drawStandings(4, 63);
        }
        Game.endFrame();
    }

    // === Top scorer list ===

    private static void drawListScreen()
    {
        Game.beginFrame();
        if (Game.action == 1) {
            setNextState(-1);
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(263, Game.titleY);
            int y = 65;
            // At most five rows; the list ends early at the first entry with no goals.
            int count = Game.topScorers.length > 5 ? 5 : Game.topScorers.length;
            int val;
            for (int i = 0; i < count && ((val = Game.topScorers[i]) & ~0x7fffff) >>> 23 != 0; i++) {
                // Entry layout: bits 23 and up hold the goals, bits 4 to 19 the team's offset into
                // teamData, bits 0 to 3 the player. teamData[team + 116 + 2 * player] holds a
                // big-endian offset to the player, whose name lies 5 bytes further on in nameData.
                int team = (val & 0xffff0) >> 4;
                int entry = team + 116 + ((val & 0xf) << 1);
                int nameOff = ((Game.teamData[entry] & 0xff) << 8 | Game.teamData[entry + 1] & 0xff) + 5;
                try {
                    // The name is stored as a 2-byte length followed by modified UTF-8; the length
                    // plus 2 bounds the stream given to readUTF. Any failure skips the row.
                    int strLen = ((Game.nameData[nameOff] & 0xff) << 8 | Game.nameData[nameOff + 1] & 0xff) + 2;
                    String name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(Game.nameData, nameOff, strLen)));
                    y = Menu.drawRankRow(y, i + 1, Game.teamData[team] & 0xff, name, Integer.toString((val & ~0x7fffff) >>> 23));
                } catch (Throwable ignore) {}
            }
        }
        Game.endFrame();
    }

    // === Fixture list ===

    private static void drawPlayerList()
    {
        Game.beginFrame();
        if (Game.action == 1) {
            setNextState(-1);
        } else {
            if (Game.action == 0) {
                // An empty stack means the fixtures are shown as a results view. Confirm then
                // moves on to the standings, groups or bracket, with a stack holding only 3.
                if (Game.stateStack == 0L) {
                    if (Game.gameMode != 7) {
                        setNextState(32);
                    } else if (Game.cupFormat) {
                        setNextState(33);
                    } else {
                        setNextState(31);
                    }
                    Game.stateStack = 0L;
                    pushState(3);
                    return;
                }
                // Start the first fixture with its two teams
                Game.homeTeam = Game.fixtures[0];
                // fixtures holds two bytes per match, home then away; the first pair is the match
                // started here.
                Game.awayTeam = Game.fixtures[1];
                if (Game.homeBadge == null) {
                    Game.homeBadge = Game.createBadge(Game.badgeAtlas, Game.selectedTeams[0][1], 17, 11, 9);
                }
                // Pack /o stays open while the team data and the away team load.
                Game.openPack("/o");
                Game.loadTeamData(0, 23180);
                Game.finishLoad();
                Game.loadTeam(1, Game.teamInfo[Game.awayTeam * 3]);
                Game.closePack();
                Game.awayBadge = Game.createBadge(Game.badgeAtlas, Game.selectedTeams[1][1], 17, 11, 9);
                setNextState(38);
                return;
            }
            if ((Game.keys[4] & 0x0201) != 0 && Game.scrollTop > 0) {
                Game.scrollEnd = --Game.scrollTop + 8;
            } else if ((Game.keys[4] & 0x8002) != 0 && Game.scrollEnd < Game.fixtureCount) {
                Game.scrollEnd = ++Game.scrollTop + 8;
            }
        }

        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(223, Game.titleY);
            Menu.drawScrollbar(Game.fixtureCount, 168, 32, 198, 1);
            // Eight rows are visible; p counts from scrollTop.
            int rows = Game.fixtureCount > 8 ? 8 : Game.fixtureCount;
            int listY = 43;
            Menu.drawDivider(40);
            for (int idx = 0; idx < rows; idx++) {
                int p = idx + Game.scrollTop;
                byte home = Game.fixtures[p << 1];
                byte away = Game.fixtures[(p << 1) + 1];
                // Odd rows get a stripe, and row 0, the match to be played, gets a highlight
                // colour.
                if ((p & 1) != 0) {
                    Game.graphics.setColor(0x777777);
                    Game.drawBar(Game.graphics, Game.rowStripe, 0, listY, 19);
                } else if (p == 0) {
                    Game.graphics.setColor(0x99DDEE);
                } else {
                    Game.graphics.setColor(0xCCCCCC);
                }
                Menu.drawFlag(23, listY + 4, Game.teamInfo[home * 3 + 1], 0);
                Game.drawSmallString(Game.teamNames[home], 44, listY + 9, 6);
                Menu.drawFlag(136, listY + 4, Game.teamInfo[away * 3 + 1], 0);
                Game.drawSmallString(Game.teamNames[away], 132, listY + 9, 10);
                Game.drawString("-", 88, listY + 9, 3);
                // Scores are shown only once results exist: in the results view, after the last
                // day or after elimination.
                if (Game.stateStack == 0L || Game.matchDay == Game.matchDays || Game.eliminated) {
                    int r1;
                    int r2;
                    // Score table layout: two values per team in the knock-out cup (mode 7 without
                    // cupFormat), eight otherwise; the last of them is shown. Team 5 reads index
                    // 11 or 47.
                    if (Game.gameMode == 7 && !Game.cupFormat) {
                        r1 = (home << 1) + 1;
                        r2 = (away << 1) + 1;
                    } else {
                        r1 = (home << 3) + 7;
                        r2 = (away << 3) + 7;
                    }
                    Game.drawSmallString(String.valueOf(Game.scores[r1]), 81, listY + 9, 10);
                    Game.drawSmallString(String.valueOf(Game.scores[r2]), 95, listY + 9, 6);
                }
                listY += 19;
            }
            Menu.drawDivider(listY);
        }
        Game.endFrame();
    }

    // === Notice ===

    private static void drawNotice()
    {
        Game.beginFrame();
        if (Game.action == 0) {
            // Starting the challenge resets its progress before loading.
            if (Game.gameMode == 3) {
                Match.stage = 0;
                Match.level = 1;
                Match.totalPoints = 0;
            }
            setNextState(4);
        } else {
            Game.handleMenu(false);
        }
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(128, Game.titleY);
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    private static void drawTimedScreen()
    {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.redrawFlags & ~1) != 0) {
            // With no game mode the menu gets its own background; during a match it is drawn over
            // the pitch.
            if (Game.gameMode == -1) {
                Menu.fillBackground(0, 0x667788);
                Menu.drawTitle(241, Game.titleY);
                Menu.drawMenuBody();
            } else {
                Match.renderPitch();
                Menu.drawOverlayTitle(241);
            }
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    private static void drawSimpleScreen()
    {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(Game.auxValue, Game.titleY);
            Menu.drawMenuBody();
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    // === Help topics ===

    private static void drawMenuSelect()
    {
        Game.beginFrame();
        if (Game.action == 1) {
            setNextState(-1);
        } else if ((Game.keys[4] & 0x280C) != 0) {
            if ((Game.keys[4] & 0x2008) != 0) {
                // The cursor wraps at both ends of itemCount, and the text is laid out again on
                // each change.
                Game.cursor = (Game.cursor + 1) % Game.itemCount;
            } else if (--Game.cursor < 0) {
                Game.cursor = Game.itemCount - 1;
            }
            Game.layoutText(0, Game.helpTopics[Game.cursor], 61, 70, 0, false);
        } else {
            Game.scrollText(0);
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Image bar = Game.headerBar;
            Game.drawBar(Game.graphics, bar, 0, 48 + Game.headerOffset, Game.headerOffset);
            Game.drawString(Game.texts[156 + Game.cursor], 88, 48, 3);
            Menu.drawArrows(Game.cursor, 18, 152, 45);
        }
        Game.drawTextBody();
        Game.endFrame();
    }

    private static void drawInfoScreen()
    {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(139, Game.titleY);
            Menu.drawMenuBody();
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    // === Key / sub menu help pages ===

    private static void drawSubMenu()
    {
        Game.beginFrame();
        if (Game.action == 1) {
            setNextState(-1);
        } else if ((Game.keys[4] & 0x280C) != 0) {
            if ((Game.keys[4] & 0x2008) != 0) {
                Game.cursor = (Game.cursor + 1) % Game.itemCount;
            } else if (--Game.cursor < 0) {
                Game.cursor = Game.itemCount - 1;
            }
            if (Game.state == 17) {
                // keyHelp and subMenuHelp hold pairs: first text index and number of entries.
                Game.auxValue = Game.keyHelp[(Game.cursor << 1) + 1];
                Game.layoutText(0, Game.keyHelp[Game.cursor << 1], 63, 130, Game.auxValue, true);
            } else {
                Game.auxValue = Game.subMenuHelp[(Game.cursor << 1) + 1];
                Game.layoutText(0, Game.subMenuHelp[Game.cursor << 1], 63, 130, Game.auxValue, true);
            }
        } else {
            Game.scrollText(0);
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Image bar = Game.headerBar;
            Game.drawBar(Game.graphics, bar, 0, 38, Game.headerOffset);
            Game.drawString(Game.texts[Game.titleId + Game.cursor], 88, 38 - Game.headerOffset, 3);
            Menu.drawArrows(Game.cursor, 32, 138, 35 - Game.headerOffset);
        }
        // With more than one entry, each text is drawn in turn, spaced 24 pixels plus its measured
        // height apart.
        if (Game.auxValue > 1) {
            int first = Game.textLayout[0];
            int y = Game.textLayout[2];
            for (int i = 0; i < Game.auxValue; i++) {
                int x = Game.textLayout[1];
                // Some entries get an icon in front of the text
                switch (first + i) {
                    // cardIcons holds 5-pixel frames. The frame is picked by the row number i, not
                    // by the text index.
                    case 186:
                    case 187:
                    case 188:
                        Game.graphics.setClip(0, Game.textLayout[5], 176, Game.textLayout[6]);
                        Game.graphics.clipRect(x, y + 12, 8, 5);
                        Game.graphics.drawImage(Match.cardIcons, x, y + 12 - i * 5, 20);
                        // Text after an icon starts at x 25.
                        x = 25;
                        break;
                    case 190:
                        Game.graphics.setClip(0, Game.textLayout[5], 176, Game.textLayout[6]);
                        Match.drawBallIcon(x + 2, y + 12);
                        x = 25;
                        break;
                    case 191:
                        Game.graphics.setClip(0, Game.textLayout[5], 176, Game.textLayout[6]);
                        Match.drawPlayerIcon(x + 2, y + 12, 0);
                        x = 25;
                        break;
                    default:
                        break;
                }
                Game.drawWrapped(Game.texts[first + i], '|', x, y, Game.textLayout[3], 0);
                y += 24 + Game.measureHeight(Game.texts[first + i]);
            }
        } else {
            Game.drawTextBody();
        }
        Game.endFrame();
    }

    // === Credits screen ===

    private static void drawCreditsScreen()
    {
        Game.beginFrame();
        if (Game.action == 1) {
            setNextState(-1);
        } else if ((Game.keys[4] & 0x0804) != 0) {
            switch (Game.page) {
                case 0: Game.page = 3; break;
                case 1: if (Game.scrollTop == 0) Game.page = 0; else Menu.scrollUp(Game.scrollTop); break;
                case 2: if (Game.scrollTop == 0) { Game.page = 1; Menu.scrollUp(Game.creditCount); } else Game.scrollTop -= 2; break;
                default: Game.page = 2; Game.scrollTop = 13; Game.scrollTop = 12; break;
            }
        } else if ((Game.keys[4] & 0x2008) != 0) {
            switch (Game.page) {
                case 0: Game.page = 1; Game.scrollTop = 0; break;
                case 1: if (Game.scrollEnd >= Game.creditCount) { Game.page = 2; Game.scrollTop = 0; } else Menu.scrollDown(Game.scrollEnd); break;
                case 2: if (Game.scrollTop >= 12) { Game.page = 3; } else Game.scrollTop += 2; break;
                default: Game.page = 0; Menu.scrollDown(0); break;
            }
        } else if (Game.action == 1) {
            setNextState(-1);
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(0, Game.titleY);
            Game.drawBar(Game.graphics, Game.headerBar, 0, 38 + Game.headerShift, Game.headerOffset);
            Menu.drawArrows(0, 42, 128, 38 - Game.headerOffset);
            Game.graphics.setColor(0xCCCCCC);
            int y = 54;
            switch (Game.page) {
                case 0:
                    Game.drawString(Game.texts[195], 88, 41 - Game.headerOffset, 3);
                    Game.drawWrapped("\u661f\u6cb3\u65e0\u7ebf\u4ee3\u7406\u53d1\u884c|\u5ba2\u670d\u7535\u8bdd\uff1a|4001234567|\u5ba2\u670dEmail\uff1a|support@publisher.example|",
                            '|', 8, 54 + (Game.blockHeight >> 1) + 48, 6, -1);
                    break;
                case 1: {
                    Game.drawString("\u6388\u6743\u4fe1\u606f", 88, 33, 3);
                    // Page 1 shows credit entries scrollTop to scrollEnd. Entry 0 has a fixed
                    // title, and creditIndex holds two values per entry.
                    for (int p = Game.scrollTop; p < Game.scrollEnd; p++) {
                        String title;
                        if (p == 0)  title = "pes2011";
                        else {
                            int idx;
                            if ((idx = Game.creditIndex[p << 1]) == 320) {
                                // getAppProperty returns null for an absent property, so without
                                // MIDlet-Build the build part is left off.
                                title = Game.texts[idx] + ' ' + Game.midlet.getAppProperty("MIDlet-Version");
                                String build;
                                if ((build = Game.midlet.getAppProperty("MIDlet-Build")) != null) {
                                    title = title + " - " + Game.texts[7] + ' ' + build;
                                }
                            } else {
                                title = Game.creditLines[idx];
                            }
                        }
                        Game.blockHeight = Game.wrappedHeight(title) + 10;
                        Game.graphics.setColor(0xCCCCCC);
                        Game.drawSmallWrapped(title, '|', 8, y + (Game.blockHeight >> 1), 6, -1);
                        y += Game.blockHeight;
                    }
                    break;
                }
                case 2: {
                    Game.drawString(Game.texts[77], 88, 41 - Game.headerOffset - 3, 3);
                    int k = 2;
                    // Rows alternate: even rows are headings from texts 326 on, and odd rows are
                    // the matching licence lines. scrollTop moves in steps of 2, up to 12, and k
                    // ends the page after two headings.
                    for (int row = Game.scrollTop << 1; row < 28; row++) {
                        String label;
                        if ((row & 1) != 0) {
                            label = Game.licenseLines[row >> 1];
                        } else {
                            if (k-- <= 0) {
                                break;
                            }
                            label = Game.texts[326 + (row >> 1)];
                        }
                        Game.blockHeight = Game.wrappedHeight(label) + 8;
                        if ((row & 1) != 0) {
                            Game.graphics.setColor(0xCCCCCC);
                            Game.drawSmallWrapped(label, '|', 88, y + (Game.blockHeight >> 1), 3, -1);
                            y += Game.blockHeight + 8;
                        } else {
                            Game.graphics.setColor(0xCCCCCC);
                            Game.drawSmallWrapped(label, '|', 8, y + (Game.blockHeight >> 1), 6, -1);
                            y += Game.blockHeight;
                        }
                    }
                    break;
                }
                default:
                    Game.drawString(Game.texts[77], 88, 41 - Game.headerOffset, 3);
                    Game.blockHeight = Game.wrappedHeight("\u8c28\u4ee5\u6b64\u6e38\u620f \u732e\u7ed9Ari\u548c\u4ed6\u7684\u7236\u6bcd|") + 32;
                    Game.graphics.setColor(0xCCCCCC);
                    Game.drawWrapped("\u8c28\u4ee5\u6b64\u6e38\u620f|\u732e\u7ed9Ari\u548c\u4ed6\u7684\u7236\u6bcd|", '|', 88,
                            54 + (Game.blockHeight >> 1), 3, -1);
                    break;
            }
        }
        Game.endFrame();
    }

    // === Platform prompt ("Open in browser?") ===

    private static void drawPlatformPrompt()
    {
        Game.beginFrame();
        // With no choice yet, the text keeps scrolling. Confirm opens the URL and exits through
        // state 60 whether or not the request succeeds; anything else goes back.
        if (Game.action == -1) {
            Game.scrollText(0);
        } else if (Game.moreGamesUrl != null && Game.action == 0) {
            try { Game.midlet.platformRequest(Game.moreGamesUrl); } catch (Throwable ignored) {}
            setNextState(60);
        } else {
            setNextState(-1);
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            if (Game.state == 21) Menu.drawTitle(132, Game.titleY);
            else                  Menu.drawTitle(130, Game.titleY);
            Game.graphics.setColor(0xCCCCCC);
            Game.graphics.fillRect(0, 65, 176, Game.blockHeight);
            Game.drawTextBody();
            Menu.drawBox(65, 65 + Game.blockHeight, (byte) 1);
        }
        Game.endFrame();
    }

    // === Message with menu ===

    private static void drawPairList()
    {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.redrawFlags & ~1) != 0) {
            // Drawn over the pitch when opened from the pause menu (57), otherwise as a full
            // screen.
            if (Game.previousState != 57) {
                Menu.fillBackground(0, 0x667788);
                Menu.drawTitle(Game.titleId, Game.titleY);
                Menu.drawMessage(Game.message, 68);
            } else {
                Match.renderPitch();
                Menu.drawOverlayTitle(Game.titleId);
                Menu.drawMessage(Game.message, Game.menuY - Game.blockHeight - 5);
            }
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    // === League grid setup ===

    /**
     * Sets the grid size (count x columns), cursor start and title
     * depending on the game mode.
     */
    private static void setupSelection()
    {
        // Career modes hide cell 0 (mask 62 shows cells 1 to 5); other modes show cells 0 to 5
        // (mask 63). gridCount equals the number of set bits, and drawGrid relies on this to stop.
        if (Game.gameMode > 5) {
            Game.gridColumns = 3; Game.gridCount = 5; Game.gridMask = 62; Game.gridX = 33;
        } else {
            Game.gridColumns = 3; Game.gridCount = 6; Game.gridMask = 63; Game.gridX = 33;
        }
        // Rows are rounded up: 5 or 6 cells in 3 columns make 2 rows.
        Game.gridRows = Game.gridCount / Game.gridColumns;
        if (Game.gridCount % Game.gridColumns != 0) Game.gridRows++;
        Game.leftSoftkey = 1;
        Game.rightSoftkey = 235;
        Game.auxValue = 0;
        Game.cursor = 0;

        // An empty stack means a fresh start. The return path is pushed so that back leads to 23
        // (mode 1) or 63 (modes 3 to 5), and then to 3.
        if (Game.stateStack == 0L) {
            // Fresh setup: clear the selection and push the return states
            Game.selectedTeams[0] = null;
            Game.selectedTeams[1] = null;
            Game.awayLeague = Game.homeLeague = Game.homeTeam = Game.awayTeam = -1;
            Game.freeMemory();
            pushState(3);
            if (Game.gameMode == 1) {
                pushState(23);
            } else if (Game.gameMode == 5 || Game.gameMode == 4 || Game.gameMode == 3) {
                pushState(63);
            }
        } else if (Game.homeLeague != -1) {
            // Returning: put the cursor on the previously chosen league
            int sel = -1;
            if (Game.awayLeague != -1) {
                sel = Game.awayLeague;
                Game.awayLeague = -1;
            } else if (Game.selectedTeams[0] == null) {
                sel = Game.homeLeague;
                Game.homeLeague = -1;
            }
            if (!Game.demoMode && sel > -1) {
                // Counts the shown cells before the saved league, so the cursor lands on it. sel
                // must be one of the league ids in leagueTable, since the loop has no other end.
                for (int i = 0; sel != Game.leagueTable[i << 1]; i++) {
                    if ((Game.gridMask & (1 << i)) != 0) {
                        Game.auxValue = i;
                        Game.cursor++;
                    }
                }
            }
        }

        // Title 267 while picking the away league, 266 in mode 6, 268 otherwise.
        if (Game.homeLeague != -1)  Game.titleId = 267;
        else if (Game.gameMode == 6) Game.titleId = 266;
        else                         Game.titleId = 268;
    }

    // === League grid ===

    private static void drawGrid()
    {
        Game.beginFrame();
        if (Game.action == 1) {
            setNextState(-1);
        } else if (Game.action == 0) {
            setNextState(37);
        } else if (!Game.demoMode) {
            Menu.moveGridCursor(Game.gridCount, Game.gridColumns, Game.gridRows, true);
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(Game.titleId, Game.titleY);
            if (Game.selectedTeams[0] != null) {
                Menu.drawTeamHeader(33);
                Menu.drawTeamSlot(0, 37, 4, false, false);
            }
            Menu.drawBox(80, Game.gridRows * 42 + 80, (byte) 3);
            int bx = Game.gridX;
            int by = 85;
            int idx = 0;
            int col = 0;
            // idx walks every league cell, while col counts only the cells shown by gridMask. The
            // loop ends after gridCount shown cells.
            while (col < Game.gridCount) {
                if ((Game.gridMask & (1 << idx)) != 0) {
                    if (Game.cursor == col) {
                        // auxValue keeps the league under the cursor, for the name drawn below and
                        // for the exit step of 36.
                        Game.auxValue = idx;
                        Game.graphics.setColor(0xEEEEEE);
                        Game.graphics.drawRect(bx - 3, by - 3, 35, 37);
                        Game.graphics.setColor(0xCC0011);
                        Game.graphics.drawRect(bx - 2, by - 2, 33, 35);
                    }
                    int cellIndex = idx;
                    int cellY     = by;
                    int cellX     = bx;
                    Game.graphics.setColor(0x667766);
                    Game.graphics.setClip(cellX, cellY, 30, 32);
                    // leagueLogos is a strip of 32-pixel frames, one per league cell.
                    Game.graphics.drawImage(Game.leagueLogos, cellX, cellY - (cellIndex << 5), 20);
                    // Demo builds lock every cell but the first, with an overlay tiled every 10
                    // pixels.
                    if (Game.demoMode && cellIndex != 0) {
                        int dy = cellY;
                        do {
                            Game.graphics.drawImage(Game.lockOverlay, cellX, dy, 20);
                            dy += 10;
                        } while (dy < cellY + 32);
                    }
                    Game.graphics.setClip(0, 0, 176, 220);

                    col++;
                    if (col % Game.gridColumns != 0) {
                        bx += 40; // next column
                    } else {
                        bx = Game.gridX;
                        // A short last row starts 20 pixels further right. With 5 cells in 3
                        // columns, the second row's two cells sit at x 53 and 93, below 33, 73 and
                        // 113.
                        if (Game.gridCount - col < Game.gridColumns) bx += 20;
                        by += 42; // next row
                    }
                }
                idx++;
            }
            Image line = Game.headerBar;
            Game.drawBar(Game.graphics, line, 0, 67, Game.headerOffset);
            Menu.drawArrows(Game.cursor, 32, 138, 64 - Game.headerOffset);
            // leagueTable holds pairs of league id and text index.
            int pos = Game.leagueTable[(Game.auxValue << 1) + 1];
            Game.drawString(Game.texts[pos], 88, 67 - Game.headerOffset - 4, 3);
        }
        Game.endFrame();
    }

    // === Team grid ===

    private static void drawTeamGrid()
    {
        Game.beginFrame();
        if (Game.action == 1) {
            setNextState(-1);
        } else {
            if (Game.action == 0) {
                // The first pick is the home team. Mode 2 uses it for both sides. Modes 3 and 4
                // take team 0 of league 7 as opponent and push 37, so back returns to this grid.
                // Other modes below 6 go on to pick the away league.
                if (Game.selectedTeams[0] == null) {
                    Game.homeTeam = Game.cursor;
                    Game.homeBadge = Game.selectTeam(0, Game.homeTeam);
                    if (Game.gameMode > 5) {
                        setNextState(30);
                    } else if (Game.gameMode == 2) {
                        Game.awayTeam = Game.homeTeam;
                        Game.awayBadge = Game.selectTeam(1, Game.awayTeam);
                        setNextState(9);
                    } else if (Game.gameMode != 3 && Game.gameMode != 4) {
                        setNextState(36);
                    } else {
                        Game.loadLeague(7);
                        Game.awayTeam = 0;
                        Game.awayBadge = Game.selectTeam(1, Game.awayTeam);
                        pushState(37);
                        if (Game.gameMode == 3) setNextState(64);
                        else                    setNextState(39);
                    }
                } else {
                    Game.awayTeam = Game.cursor;
                    Game.awayBadge = Game.selectTeam(1, Game.awayTeam);
                    setNextState(38);
                }
                // The league team list is dropped once a pick is made.
                Game.leagueTeams = null;
                return;
            }
            // Demo builds restrict the cursor to the first 8 teams, or to 2 when limited.
            if (!Game.demoMode) {
                Menu.moveGridCursor(Game.leagueSize, 8, Game.gridRows, false);
            } else if (!Game.limitedDemo) {
                Menu.moveGridCursor(8, 8, 1, false);
            } else {
                Menu.moveGridCursor(2, 8, 1, false);
            }
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(Game.titleId, Game.titleY);
            Menu.drawVersusHeader();
            if (Game.selectedTeams[0] == null) Menu.drawTeamSlot(0, 37, 4, true, true);
            else { Menu.drawTeamSlot(0, 37, 4, false, true); Menu.drawTeamSlot(1, 37, 8, true, true); }
            Image line = Game.headerBar;
            Game.drawBar(Game.graphics, line, 0, 110, Game.headerOffset);
            // teamNames holds two entries per team; the first is shown.
            Game.drawSmallString(Game.teamNames[Game.cursor << 1], 88, 110 - Game.headerOffset, 3);
            Menu.drawArrows(Game.cursor, 28, 142, 107 - Game.headerOffset);

            // Scrollbar length is 17 pixels per row, at most 4 rows.
            int prog = Game.gridRows > 4 ? 68 : 17 * Game.gridRows;
            for (int i = 0; i + Game.scrollTop < Game.leagueSize && i + Game.scrollTop < Game.scrollEnd; i++) {
                int p = i + Game.scrollTop;
                int px = 2 + 22 * (i % 8);
                int py = 126 + 17 * (i / 8);
                // The home team is framed only while the second pick comes from the same league.
                if (Game.homeTeam == p && Game.homeLeague == Game.awayLeague) {
                    Game.graphics.setColor(0xEEEEEE);
                    Game.graphics.drawRect(px - 3, py - 3, 22, 16);
                    Game.graphics.setColor(0xCC0011);
                    Game.graphics.drawRect(px - 2, py - 2, 20, 14);
                    Game.graphics.setColor(0x660000);
                    Game.graphics.drawRect(px - 1, py - 1, 18, 12);
                }
                if (Game.cursor == p) {
                    Game.graphics.setColor(0x666633);
                    Game.graphics.drawRect(px - 2, py - 2, 20, 14);
                }
                Menu.drawFlag(px, py, Game.leagueTeams[p * 5 + 1], 0);
                // Lock overlay for teams beyond the demo limit, matching the cursor limits above.
                if (Game.demoMode && ((!Game.limitedDemo && i >= 8) || (Game.limitedDemo && i >= 2))) {
                    Game.graphics.setClip(px + 1, py + 1, 15, 9);
                    Game.graphics.drawImage(Game.lockOverlay, px + 1, py + 1, 20);
                    Game.graphics.setClip(0, 0, 176, 220);
                }
            }
            Menu.drawScrollbar(Game.leagueSize, 166, 112, prog + 123 + 3, 4);
        }
        Game.endFrame();
    }

    // === Kit selection ===

    private static void drawSettings()
    {
        Game.beginFrame();
        if (Game.action == 1) {
            // Back drops the kit images and the squad. Career modes also undo the away pick made
            // for them.
            Game.homeKits = null;
            Game.awayKits = null;
            Game.squad = null;
            Game.freeMemory();
            if (Game.gameMode > 5) {
                Game.selectedTeams[1] = null;
                Game.awayBadge = null;
                Game.awayTeam = -1;
            }
            setNextState(-1);
            return;
        }
        if (Game.action == 0) {
            if (Game.gameMode == 5) setNextState(9);
            else                    setNextState(39);
        } else if ((Game.keys[4] & 0x280C) != 0) {
            if ((Game.keys[4] & 0x2008) != 0) Game.kitChoice--;
            else if ((Game.keys[4] & 0x0804) != 0) Game.kitChoice++;
            // home is bit 1 of kitChoice and away is bit 1 of kitChoice + 1, so successive values
            // cycle through all four pairs: 0 gives (0, 0), 1 gives (0, 1), 2 gives (1, 1), 3
            // gives (1, 0). The arithmetic shift and the & 1 keep this true for negative values:
            // -1 gives (1, 0), like 3.
            Game.homeKit = (Game.kitChoice >> 1) & 1;
            Game.awayKit = ((Game.kitChoice + 1) >> 1) & 1;
        }
        // Animation frame 0 to 5, advanced every second frame; the kit strips have 28-pixel
        // frames.
        if ((Game.frame % 2) == 0) Game.auxValue = ++Game.auxValue % 6;
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(269, Game.titleY);
            Menu.drawTeamHeader(33);
            Menu.drawFrame(50, 53, 75, 48);
            Menu.drawVersusHeader();
            Menu.drawTeamSlot(0, 37, 4, false, true);
            Menu.drawTeamSlot(1, 37, 8, false, true);
            Image line = Game.headerBar;
            Game.drawBar(Game.graphics, line, 0, 102 + Game.headerOffset, Game.headerOffset);
            Game.drawString(Game.texts[319], 88, 110 - Game.headerOffset, 3);
            Menu.drawArrows(Game.cursor, 28, 142, 107 - Game.headerOffset);
            Menu.drawBox(123, 169, (byte) 3);
        }

        // Kit names and previews for both teams
        Game.drawString(Game.texts[288 + Game.homeKit], 32, 123, 24);
        Game.drawString(Game.texts[288 + Game.awayKit], 144, 123, 20);
        // homeKits and awayKits hold two animation strips followed by two previews. The away
        // preview is drawn mirrored (transform 2).
        Game.graphics.drawImage(Game.homeKits[2 + Game.homeKit], 26, 143, 17);
        Game.graphics.drawRegion(Game.awayKits[2 + Game.awayKit], 0, 0, 15, 22, 2, 150, 143, 17);

        // Animated kit frames
        Game.graphics.setClip(48, 132, 18, 28);
        Game.graphics.drawImage(Game.homeKits[Game.homeKit], 48, 132 - Game.auxValue * 28, 20);
        Game.graphics.setClip(110, 132, 18, 28);
        Game.graphics.drawImage(Game.awayKits[Game.awayKit], 110, 132 - Game.auxValue * 28, 20);
        Game.graphics.setClip(0, 0, 176, 220);
        Game.endFrame();
    }

    // === Pre-match menu setup ===

    private static void prepareMenuItems()
    {
        // Fresh entry: the path back through the selection screens is pushed, so back pops 38, 37,
        // 36, 37, 36, then 23, then 3. Mode 4 has only one league and team pick, so it pops 37,
        // 36, 63, 3.
        if (Game.stateStack == 0L) {
            pushState(3);
            if (Game.gameMode == 4) pushState(63);
            else                    pushState(23);
            pushState(36);
            pushState(37);
            if (Game.gameMode != 4) {
                pushState(36);
                pushState(37);
                pushState(38);
            }
        }
        if (Game.squad == null) Game.createSquad();

        // Item 18 leads to 52 until the tutorial has been shown, except in demo builds and mode 4,
        // where it leads straight to loading (4).
        if (!Game.demoMode && Game.tutorialShown == 0 && Game.gameMode != 4) {
            Menu.setItemTarget(18, 52);
        } else {
            Menu.setItemTarget(18, 4);
        }

        // menuItems is the same array as menus[7], so the change to item 0 stays in that menu.
        Game.menuItems = Game.menus[7];
        int cnt;
        if (Game.gameMode > 5) {
            // At least seven available players are needed
            int available = 0;
            // Counts how many of the first 11 squad players are available.
            for (int i = 11; i-- > 0; ) if (!Game.squad[i].unavailable) available++;
            cnt = (available >= 7) ? 1 : 0;
        } else {
            cnt = 1;
        }
        if (cnt != 0) {
            Game.menuItems[0] = 18;
        } else {
            Game.menuItems[0] = 64;
        }

        Menu.layoutMenu(65);
        Game.leftSoftkey = 1;
    }

    // === Pre-match menu ===

    private static void resetSelection()
    {
        Game.beginFrame();
        // In mode 4, key 0x40 leaves at once and drops every pick.
        if (Game.gameMode == 4 && (Game.keys[4] & 0x40) != 0) {
            Game.squad = null;
            Game.homeTeam = Game.awayTeam = -1;
            Game.selectedTeams[1] = Game.selectedTeams[0] = null;
            Game.awayBadge = Game.homeBadge = null;
            setNextState(-1);
            Game.freeMemory();
            return;
        }
        Game.handleMenu(true);
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(225, Game.titleY);
            Menu.drawMenuBody();
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    // === Swap screen (move players in the line-up) ===

    private static void drawSwapScreen()
    {
        Game.beginFrame();
        if ((Game.keys[4] & 0x40) != 0) {
            // BACK
            setNextState(-1);
        } else if ((Game.keys[4] & 0x1010) != 0) {
            // SELECT / cancel selection
            if (Game.selectedSlot == -1) {
                Game.selectedSlot = Game.cursor;
                Game.selectionColor = 0x88BBCC;
            } else {
                if (Game.selectedSlot != Game.cursor) {
                    // True when both slots are on the pitch (below 11) or both on the bench; those
                    // two are swapped directly. Otherwise pitch player pairA and bench player
                    // pairB form a substitution.
                    if ((Game.selectedSlot < 11) ^ (Game.cursor >= 11)) {
                        Game.swapPlayers(Game.selectedSlot, Game.cursor);
                    } else {
                        Player pairA, pairB;
                        if (Game.selectedSlot < 11) {
                            pairA = Game.squad[Game.selectedSlot];
                            pairB = Game.squad[Game.cursor];
                        } else {
                            pairA = Game.squad[Game.cursor];
                            pairB = Game.squad[Game.selectedSlot];
                        }
                        // A bench player marked with state 2, or any unavailable player, cannot be
                        // paired.
                        if (pairB.swapState == 2) return;
                        if (pairA.unavailable || pairB.unavailable) return;
                        // Before the match, substitutions are plain swaps. During it they are
                        // queued as pairs, at most 3, and picking a queued pair again cancels it.
                        if (Match.players == null) {
                            Game.swapPlayers(Game.selectedSlot, Game.cursor);
                        } else if (pairA.swapPartner != null) {
                            if (pairB.swapPartner != pairA) return;
                            pairA.swapState = 0; pairA.swapPartner = null;
                            pairB.swapState = 0; pairB.swapPartner = null;
                            Game.pairCount--;
                        } else {
                            if (pairB.swapPartner != null || Game.pairCount >= 3) return;
                            pairA.swapState = 2;
                            pairA.swapPartner = pairB;
                            pairB.swapState = 1;
                            pairB.swapPartner = pairA;
                            Game.pairCount++;
                        }
                    }
                }
                Game.selectedSlot = -1;
                Game.selectionColor = 0xDD0011;
            }
        } else {
            Menu.moveFormationCursor();
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(47, Game.compactTitleY);
        }
        Menu.setSubstitutionMode(true);
        // With no selection, 1 << -1 is 1 << 31, so among slots 0 to 30 only the cursor is marked.
        Menu.drawFormation(Game.homeFormation, 40, 43, 1 << Game.cursor | 1 << Game.selectedSlot, false);
        Game.endFrame();
    }

    // === Formation list ===

    /**
     * Builds the formation list: a header row plus 10 formation rows,
     * five shorts per row, and the layout of the description text.
     */
    private static void layoutSlots()
    {
        // Bits of selectedTeams[0][2] used here: 0x1000 set means the header row is chosen, with
        // its tile in bits 8 to 11. Otherwise bits 2 to 5 hold the formation index. Bits 6 and 7
        // are the header's variant and bits 0 and 1 the formation's variant.
        int card = Game.selectedTeams[0][2];
        int tile;

        if ((card & 0x1000) != 0) {
            tile = (card >> 8) & 0xF;
            Game.cursor = 0;
        } else {
            tile = (card >> 2) & 0xF;
            // Row 0 is the header, so formation i sits on row i + 1.
            Game.cursor = tile + 1;
        }

        // 11 rows of 5 values: [0] text index, or -1 to build the name from formationNumbers; [1]
        // formation index; [2] number of variants; [3] chosen variant; [4] current slide offset.
        Game.menuItems = new short[55]; // 5 fields per row
        // Header row
        Game.menuItems[0] = 88;
        Game.menuItems[1] = (short)((card >> 8) & 0xF);
        Game.menuItems[2] = 1;
        Game.menuItems[3] = (short)((card >> 6) & 3);
        Game.menuItems[4] = 0;

        // 10 formation rows
        for (int i = 0; i < 10; i++) {
            int base = (i + 1) * 5;
            Game.menuItems[base + 0] = -1;
            Game.menuItems[base + 1] = (short) i;
            Game.menuItems[base + 2] = (short) Game.formationVariants[i];
            if (Game.cursor == i + 1) Game.menuItems[base + 3] = (short)(card & 3);
            else                      Game.menuItems[base + 3] = 0;
            Game.menuItems[base + 4] = 0;
        }

        // Six rows are visible with the cursor kept in view: cursor 8 gives rows 3 to 8.
        Game.scrollTop = MathUtil.max(0, Game.cursor - 5);
        Game.scrollEnd = Game.scrollTop + 6;

        // Description text layout
        Game.textLayout = new int[7];
        // textLayout holds: [0] text index, [1] x, [2] y, [3] anchor (20 is TOP | LEFT), [4]
        // measured height, [5] and [6] clip top and clip height of the description box.
        Game.textLayout[0] = tile + 103;
        Game.textLayout[1] = 91;
        Game.textLayout[2] = 127;
        Game.textLayout[3] = 20;
        Game.textLayout[4] = Game.measureHeight(Game.texts[Game.textLayout[0]]);
        Game.textLayout[5] = 127;
        Game.textLayout[6] = 77;
        Game.timer = 45;
        Game.rightSoftkey = -1;
        Game.leftSoftkey = 1;
    }

    private static void drawCardSelect()
    {
        int curBase = Game.cursor * 5;
        Game.beginFrame();
        if (Game.action == 1) {
            setNextState(-1);
        } else if (((Game.keys[4] & 0x0201) != 0 && Game.cursor > 0) ||
                   ((Game.keys[4] & 0x8002) != 0 && Game.cursor < 10)) {
            // Leaving a formation row resets its shown variant to 0; bits 0 and 1 of the card are
            // cleared below to match.
            if (Game.cursor != 0) Game.menuItems[curBase + 3] = 0;
            if ((Game.keys[4] & 0x8002) != 0) {
                Game.cursor++;
                // Keeps a 6-row window over the 11 rows.
                if (Game.scrollEnd < 11 && Game.cursor == Game.scrollEnd) Game.scrollEnd = ++Game.scrollTop + 6;
            } else {
                Game.cursor--;
                if (Game.scrollTop > 0 && Game.cursor < Game.scrollTop) Game.scrollEnd = --Game.scrollTop + 6;
            }
            int newBase = Game.cursor * 5;
            int pos = Game.menuItems[newBase + 1];
            // Keeps bits 6 to 11 (header variant and tile) and clears the header flag, the
            // formation index and the variant. Then either the header flag or the new index is
            // set.
            Game.selectedTeams[0][2] &= 0xFC0;
            if (Game.cursor == 0) Game.selectedTeams[0][2] |= 0x1000;
            else                  Game.selectedTeams[0][2] |= pos << 2;
            Game.homeFormation = Game.buildFormation(0);
            Game.textLayout[0] = pos + 103;
            Game.textLayout[2] = 127;
            Game.textLayout[4] = Game.measureHeight(Game.texts[Game.textLayout[0]]);
            Game.timer = 45;
        } else if ((Game.keys[4] & 0x280C) != 0 && Game.menuItems[curBase + 2] > 1) {
            // Variants cycle in both directions within the row's count. With 3 variants, stepping
            // back from 0 gives 2 and stepping forward from 2 gives 0.
            int val = Game.menuItems[curBase + 3];
            if ((Game.keys[4] & 0x0804) != 0) {
                if (val > 0) {
                    val--;
                } else {
                    val = Game.menuItems[curBase + 2] - 1;
                }
            } else {
                val++;
                val %= Game.menuItems[curBase + 2];
            }
            // Only bits 0 and 1 change, so at most 4 variants fit.
            Game.selectedTeams[0][2] = Game.selectedTeams[0][2] & ~3 | val;
            Game.homeFormation = Game.buildFormation(0);
            Game.menuItems[curBase + 3] = (short) val;
        } else {
            Game.scrollText(0);
        }
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(46, Game.compactTitleY);
            Menu.drawTeamHeader(20);
            Menu.drawTeamSlot(0, 24, 4, false, false);
            Menu.drawTeamSlot(1, 24, 8, false, false);
            Image line = Game.sideHeaderBar;
            Game.drawBar(Game.graphics, line, 102, 113, Game.headerOffset);
            Game.drawString(Game.texts[90], 126, 113 - Game.headerOffset, 3);
            Menu.drawFrame(90, 126, 84, 79);
        }
        int y = 105;
        for (int i = Game.scrollTop; i < Game.scrollEnd; i++) {
            int base = i * 5;
            int curTile = Game.menuItems[base + 4];
            // Slide the selected row in and the others back
            if (Game.menuItems[base + 2] != 0) {
                if (i == Game.cursor) {
                    // The selected row eases toward offset 6 by 150/256 of the remaining gap: 0,
                    // 3, 4, 5. It then stays at 5, since 1 * 150 >> 8 is 0. Other rows slide back
                    // 3 per frame.
                    if (curTile < 6) curTile += (6 - curTile) * 150 >> 8;
                } else if (curTile > 0) {
                    curTile -= 3;
                }
            }
            if (i == Game.cursor) {
                Image marquee = Game.selectionBar;
                Game.drawBar(Game.graphics, marquee, 44 - Game.highlightWidth / 2, y, 17);
            }
            String name;
            if (Game.menuItems[base] != -1) {
                name = Game.texts[Game.menuItems[base]];
            } else {
                // The formation name is built from three numbers per formation: 4, 4 and 2 give
                // 4-4-2.
                int vi = Game.menuItems[base + 1] * 3;
                name = String.valueOf(Game.formationNumbers[vi]) + '-'
                        + String.valueOf(Game.formationNumbers[vi + 1]) + '-'
                        + String.valueOf(Game.formationNumbers[vi + 2]);
            }
            if (Game.menuItems[base + 2] > 1) {
                // Variant letters start at 'A'.
                char suffix = (char)(65 + Game.menuItems[base + 3]);
                name = name + ' ';
                name += suffix;
                Menu.drawArrows(i, curTile + 18, curTile + 64, y + 5);
            }
            if (Game.menuItems[base] != -1) {
                Game.drawString(name, curTile + 44, y + 8, 3);
            } else {
                Game.drawSmallString(name, curTile + 44, y + 8, 3);
            }
            Game.menuItems[base + 4] = (short) curTile;
            y += 17;
        }
        if (Game.redrawFlags != 0) {
            Menu.drawFormation(Game.homeFormation, 44, 68, 0, false);
            Menu.drawFormation(Game.awayFormation, 132, 68, 0, true);
            Menu.drawScrollbar(11, 88, 96, 208, 1);
        }
        // The description box is cleared and redrawn every frame so its text can scroll.
        Game.graphics.setColor(0x222222);
        Game.graphics.fillRect(90, 126, 84, 79);
        Game.drawTextBody();
        Game.endFrame();
    }

    private static void drawFadeScreen()
    {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(102, Game.titleY);
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    // === Link prompt ===

    private static void drawLinkPrompt()
    {
        Game.beginFrame();
        // Item 0 with a URL opens it and exits through state 60; failures of platformRequest are
        // ignored.
        if (Game.moreGamesUrl != null && Game.action == 0 && Game.menuItems[Game.cursor] == 0) {
            try { Game.midlet.platformRequest(Game.moreGamesUrl); } catch (Throwable ignored) {}
            setNextState(60);
        } else {
            Game.handleMenu(true);
        }
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(Game.linkTitle, Game.titleY);
            Menu.drawPanel();
            Menu.drawPanelText();
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    // === Stats screen ===

    private static void drawStatsScreen()
    {
        Game.beginFrame();
        if (Game.action == 0) {
            setNextState(47);
        } else if (Game.action == 1) {
            setNextState(-1);
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(222, Game.titleY);
            Menu.drawPanel();
            Menu.drawPanelText();
            int y = 66;
            // matchStats holds six rows of three values: home value, away value, label text index.
            for (int i = 0; i < 18; i += 3) {
                int v1 = Match.matchStats[i];
                int v2 = Match.matchStats[i + 1];
                String suffix;
                // Row 0 shows shares: 6 and 4 become 60 % and 40 %. Integer division rounds the
                // home side down, so 1 and 2 become 33 % and 67 %. No data at all counts as 50 /
                // 50.
                if (i != 0) {
                    suffix = "";
                } else {
                    // First row is shown as percentages
                    if (v1 == 0 && v2 == 0) { v1 = 50; v2 = 50; }
                    else { v1 = v1 * 100 / (v1 + v2); v2 = 100 - v1; }
                    suffix = " %";
                }
                // i runs 0, 3, 6 and so on, so its low bit alternates the row colour.
                if ((i & 1) != 0) Game.graphics.setColor(0x777777);
                else              Game.graphics.setColor(0xCCCCCC);
                y += 8;
                Game.drawString(Game.texts[Match.matchStats[i + 2]], 88, y, 3);
                Game.drawString(v1 + suffix, 28, y, 3);
                Game.drawString(v2 + suffix, 148, y, 3);
                y += 8;
            }
        }
        Game.endFrame();
    }

    // === Goal list ===

    private static void drawRankList()
    {
        Game.beginFrame();
        if (Game.action == 1) {
            setNextState(-1);
            return;
        }
        if ((Game.keys[4] & 0x0201) != 0 && Game.scrollTop > 0) {
            Game.scrollEnd = --Game.scrollTop + 8;
        } else if ((Game.keys[4] & 0x8002) != 0 && Game.scrollEnd < (Match.goals[0] + Match.goals[1])) {
            Game.scrollEnd = ++Game.scrollTop + 8;
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(135, Game.titleY);
            Menu.drawPanel();
            Menu.drawPanelText();
            int idx = Game.scrollTop;
            // goalEvents holds two bytes per goal: minute and scoring side. A minute of 128 or
            // more is added time, so 133 shows as 5 ' +.
            if (Match.goalScorers[idx] != null) {
                int y = 69;
                while (true) {
                    int minute = Match.goalEvents[idx << 1] & 0xFF;
                    byte side  = Match.goalEvents[(idx << 1) + 1];
                    if (side == 0) {
                        Game.graphics.drawImage(Game.homeBadge, 15, y + 2, 20);
                    } else {
                        Game.graphics.drawImage(Game.awayBadge, 15, y + 2, 20);
                    }
                    String name = Match.goalScorers[idx].name;
                    // A goal credited to a side other than the scorer's own team is an own goal.
                    if (side != Match.goalScorers[idx].team) name = name + " ( OG )";
                    Game.drawSmallString(name, 40, y + 7, 6);
                    String pointsStr;
                    if (minute >= 128) pointsStr = (minute - 128) + " ' +";
                    else               pointsStr = minute + " '";
                    Game.drawSmallString(pointsStr, 153, y + 7, 3);
                    y += 14;
                    Game.graphics.setColor(0x222222);
                    y++;
                    // Stops at the end of the array, at the first empty slot, or after 8 rows.
                    if (++idx >= Match.goalScorers.length || Match.goalScorers[idx] == null || idx >= Game.scrollTop + 8) break;
                }
                Menu.drawScrollbar(Match.goals[0] + Match.goals[1], 172, 58, (y - 1) + 3, 8);
            }
        }
        Game.endFrame();
    }

    // === Link screen ===

    private static void drawLinkScreen()
    {
        Game.beginFrame();
        // Item 0 with a URL opens it and exits through state 60; failures of platformRequest are
        // ignored.
        if (Game.moreGamesUrl != null && Game.action == 0 && Game.menuItems[Game.cursor] == 0) {
            try { Game.midlet.platformRequest(Game.moreGamesUrl); } catch (Throwable ignored) {}
            setNextState(60);
        } else {
            Game.handleMenu(true);
        }
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(224, Game.titleY);
            Menu.drawPanel();
            Menu.drawPanelText();
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    // === Summary screen ===

    private static void drawSummaryScreen()
    {
        Game.beginFrame();
        if (Game.action == 0) {
            // Confirm first cuts the banner animation short, then turns to the unlock page if
            // there is one, then goes back.
            if (Game.animTicks > 0) {
                Game.animTicks = 0;
                Game.action    = -1;
            } else if (Game.unlockMessage != null && Game.page == 0) {
                Game.page++;
                Game.action    = -1;
            } else {
                setNextState(-1);
            }
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
        }
        Game.drawBackdrop(0, 110, 6);
        if (Game.bannerImage != null) {
            Game.graphics.drawImage(Game.bannerImage, 88, 110, 3);
        }
        if (Game.animTicks > 0) {
            Game.useFont(Game.titleFont, Game.titleFontTable);
            Game.drawBannerText(110, false);
            Game.useFont(Game.textFont, Game.textFontTable);
        } else if (Game.page == 0) {
            String line;
            if (!Game.champion) {
                line = Game.texts[72] + '|' + Game.texts[Game.titleId];
            } else if (!Game.topDivision) {
                line = Game.texts[71];
            } else {
                line = Game.texts[70];
            }
            Game.drawWrapped(line, '|', 88, 110, 3, -1);
        } else if (Game.unlockMessage != null) {
            Game.useFont(Game.titleFont, Game.titleFontTable);
            Game.drawString(Game.texts[3], 88, 100, 33);
            Game.useFont(Game.textFont, Game.textFontTable);
            Game.drawWrapped(Game.unlockMessage, '|', 88, 112, 17, -1);
        }
        Game.endFrame();
    }

    // === Unlock dialog ===

    private static void drawDialog()
    {
        Game.beginFrame();
        if (Game.action == 0) {
            setNextState(-1);
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Game.drawBackdrop(0, 110, 6);
            Game.useFont(Game.titleFont, Game.titleFontTable);
            Game.drawString(Game.texts[3], 88, 100, 33);
            Game.useFont(Game.textFont, Game.textFontTable);
            Game.drawWrapped(Game.unlockMessage, '|', 88, 112, 17, -1);
        }
        Game.endFrame();
    }

    private static void drawSimpleScreen2()
    {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(Game.titleId, Game.titleY);
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    private static void drawSaveScreen()
    {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(299, Game.titleY);
            Menu.drawMessage(Game.texts[317], 68);
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    private static void drawTimerScreen()
    {
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Game.drawBackdrop(0, 110, 6);
            Game.drawString(Game.texts[85], 88, 110, 3);
        }
        // Counts down to 0 and pops on the next frame, so timer 27 gives 28 frames.
        if (Game.timer != 0) {
            Game.timer--;
        } else {
            setNextState(-1);
        }
    }

    private static void drawWait()
    {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(220, Game.titleY);
            Menu.drawMenuBody();
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    // === Scene viewer ===

    private static void drawSceneViewer()
    {
        Game.beginFrame();
        if (Game.action == 1) {
            setNextState(-1);
            return;
        }
        if ((Game.keys[4] & 0x280C) != 0) {
            if ((Game.keys[4] & 0x2008) != 0) {
                // Eight scenes, wrapping both ways. A change reloads the scene and skips drawing
                // for that frame.
                if (++Game.page == 8) {
                    Game.page = 0;
                }
            } else if (--Game.page < 0) {
                Game.page = 7;
            }
            Game.loadScene();
            return;
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(116, Game.titleY);
            Game.drawBar(Game.graphics, Game.headerBar, 0, 42, Game.headerOffset);
            Game.drawString(Game.texts[Game.sceneTitles[Game.page]], 88, 37 - Game.headerOffset, 3);
            Menu.drawArrows(Game.cursor, 4, 162, 34 - Game.headerOffset + 5);
            Game.drawBackdrop(88, 50, 17);
            Game.graphics.drawImage(Game.bannerImage, 88, 104, 3);
            Game.graphics.setColor(0xCCCCCC);
            Game.graphics.fillRect(0, 165, 176, 12);
            Menu.drawBox(165, 177, (byte) 0);
            // One marker per scene: current, flagged, other
            int x = 45;
            // Markers sit 11 pixels apart from x 45, so the eighth starts at 122.
            for (int i = 0; i < 8; i++) {
                int fillColor;
                if (Game.page == i) {
                    Game.graphics.setColor(0x991111);
                    fillColor = 0xEE9911;
                } else if ((Game.sceneMask & 1 << i) != 0) {
                    Game.graphics.setColor(0x44AADD);
                    fillColor = 0x77BB;
                } else {
                    Game.graphics.setColor(0x889988);
                    fillColor = 0x777777;
                }
                Game.graphics.drawRect(x, 167, 7, 7);
                Game.graphics.setColor(fillColor);
                Game.graphics.fillRect(x + 1, 168, 6, 6);
                x += 11;
            }
        }
        Game.endFrame();
    }

    private static void drawText()
    {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(98, Game.titleY);
            Menu.drawMessage(Game.texts[259], 48);
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    private static void drawTimerText()
    {
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Game.drawBackdrop(0, 110, 6);
            Game.drawWrapped(Game.texts[84], '|', 88, 110, 3, -1);
        }
        if (Game.timer != 0) {
            Game.timer--;
        } else {
            setNextState(-1);
        }
    }

    // === Menu with item descriptions ===

    private static void drawShop()
    {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.keys[4] & 0x8203) != 0 && Game.cursor < Game.itemCount) {
            // Descriptions for this menu start at index 12 of subMenuHelp, two values per item;
            // bit 0x20 forces the repaint.
            Game.message = Game.texts[Game.subMenuHelp[12 + (Game.cursor << 1)]];
            Game.blockHeight = Game.measureHeight(Game.message) + 26;
            Game.redrawFlags |= 0x20;
        }
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(8, Game.titleY);
            Menu.drawMenuBody();
            if (Game.cursor < Game.itemCount) {
                Game.drawWrapped(Game.message, '|', 88, 130 + (Game.blockHeight >> 1), 3, -1);
            }
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    // === Controlled player choice ===

    private static void drawItemCompare()
    {
        Game.beginFrame();
        if ((Game.keys[4] & 0x40) != 0) {
            // BACK
            if (Match.matchState == -1) {
                Game.squad = null;
                Game.homeTeam = Game.awayTeam = -1;
                Game.selectedTeams[1] = Game.selectedTeams[0] = null;
                Game.awayBadge = null;
                Game.homeBadge = null;
                Game.freeMemory();
            }
            setNextState(-1);
            return;
        }
        if ((Game.keys[4] & 0x1030) != 0) {
            // SELECT
            if (Match.matchState == -1) {
                // Before the match, a bench pick (11 and up) is swapped in: 11 into slot 0 and any
                // later slot into slot 10, which then becomes the controlled player.
                if (Game.cursor >= 11) {
                    Game.selectedSlot = (Game.cursor == 11) ? 0 : 10;
                    Game.swapPlayers(Game.selectedSlot, Game.cursor);
                    Match.controlledSlot = Game.selectedSlot;
                } else {
                    Match.controlledSlot = Game.cursor;
                }
                setNextState(9);
                return;
            }
            // During the match the same bench rule is applied as a substitution. The old active
            // player is marked unavailable and the new one available.
            if (Game.cursor >= 11) {
                Game.selectedSlot = (Game.cursor == 11) ? 0 : 10;
                Player pairW = Game.squad[Game.selectedSlot];
                pairW.swapPartner = Game.squad[Game.cursor];
                Match.applySubstitution(pairW);
                Match.controlledSlot = Game.selectedSlot;
            } else {
                Match.controlledSlot = Game.cursor;
            }
            Match.activePlayer.unavailable = true;
            // substitutionMade is checked by the exit step of 57 in mode 3.
            Match.substitutionMade = true;
            Match.activePlayer = Match.players[Match.controlledSlot];
            Match.activePlayer.unavailable = false;
            setNextState(-1);
            return;
        }
        Menu.moveFormationCursor();
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(265, Game.compactTitleY);
        }
        Menu.setSubstitutionMode(false);
        Menu.drawFormation(Game.homeFormation, 40, 43, 1 << Game.cursor, false);
        Game.endFrame();
    }

    // === Stage result ===

    private static void drawResultScreen()
    {
        Game.beginFrame();
        if (Game.action == 0) {
            // After the last stage the result is stored and the table (69) follows. A total above
            // the fifth table entry first shows the record message (67), then the timer screen
            // (53), then 69; 65 stays below them on the stack.
            if (Match.stage >= Match.stageCount - 1) {
                Game.storeResult(true);
                Game.updateRecords(false);
                setNextState(69);
                if (Match.totalPoints > Game.records[14]) {
                    pushState(Game.nextState);
                    pushState(53);
                    Game.nextState = 67;
                }
                // Saved here, before entering 67, which inserts the entry and saves again.
                Game.saveRecords();
            } else {
                setNextState(-1);
            }
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(15, Game.titleY);
            Game.drawBar(Game.graphics, Game.headerBar, 0, 38 + Game.headerOffset, Game.headerOffset);
            Game.drawString(Game.texts[125], 10, 38, 6);
            Game.drawString(Integer.toString(Match.stage + 1) + '/' + Integer.toString(Match.stageCount),
                 125, 38, 10);
            int y = 67 + Game.resultOffset + 12;
            Menu.drawResultRow(0, 176, y, 148, 0, true);
            Game.drawString(Game.texts[32], 40, y + 8, 6);
            Game.drawString(Integer.toString(Match.stagePoints), 150, y + 8, 10);
            Game.drawString(' ' + Game.texts[25], 150, y + 8, 6);
            y += 22;
            Menu.drawResultRow(1, 176, y, 148, 0, true);
            y += 8;
            Game.drawString(Game.texts[33], 40, y, 6);
            Game.drawString(Integer.toString(Match.totalPoints), 150, y, 10);
            Game.drawString(' ' + Game.texts[25], 150, y, 6);
        }
        Game.endFrame();
    }

    // === Practice result ===

    private static void drawRewardScreen()
    {
        Game.beginFrame();
        if (Game.action == 0) {
            // No goals leads straight to menu 68. Otherwise the time table (70) follows, with the
            // record message first when the time is below the fifth entry.
            if (Match.goals[0] == 0) {
                setNextState(68);
            } else {
                setNextState(70);
                Game.updateRecords(true);
                if (Match.timeScore < Game.records[14]) {
                    pushState(Game.nextState);
                    pushState(53);
                    Game.nextState = 67;
                }
                Game.saveRecords();
            }
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Game.drawBackdrop(0, 110, 6);
            Menu.drawTitle(127, Game.titleY);
            if (Match.goals[0] == 0) {
                Game.useFont(Game.titleFont, Game.titleFontTable);
                Game.drawString(Game.texts[11], 88, 105, 33);
                Game.useFont(Game.textFont, Game.textFontTable);
                Game.drawWrapped(Game.texts[9], '|', 88, 117, 17, -1);
            } else {
                Game.useFont(Game.titleFont, Game.titleFontTable);
                Game.drawString(Game.texts[325], 88, 105, 33);
                Game.useFont(Game.textFont, Game.textFontTable);
                Game.drawString(Match.currentTimeText(), 88, 117, 17);
            }
        }
        Game.endFrame();
    }

    // === Save ===

    private static void saveRanking()
    {
        // records holds five entries of three ints each: name id, team id, points. Mode 4 ranks
        // values ascending (times) and mode 3 descending (points). Callers only come here when the
        // new value beats the fifth entry.
        int points = 0;
        if (Game.gameMode == 4) {
            Game.updateRecords(true);
            points = Match.timeScore;
        } else {
            Game.updateRecords(false);
            points = Match.totalPoints;
        }

        // Insert the new entry into the sorted table of five records
        int slot = 9;
        // Walks up from the fourth entry, moving each entry the new value beats down one place;
        // the old fifth entry is overwritten. The new entry therefore always enters the table, at
        // worst as fifth.
        while (slot >= 0) {
            int otherPts = Game.records[slot + 2];
            if (Game.gameMode == 4) {
                if (points > otherPts) break;
            } else if (Game.gameMode == 3) {
                if (points < otherPts) break;
            }
            Game.records[slot + 3]     = Game.records[slot];
            Game.records[slot + 3 + 1] = Game.records[slot + 1];
            Game.records[slot + 3 + 2] = otherPts;
            slot -= 3;
        }
        // Name id 5 marks the player's own entry; drawListSelect shows text 45 for it.
        Game.records[slot + 3]     = 5;
        Game.records[slot + 3 + 1] = Game.selectedTeams[0][0];
        Game.records[slot + 3 + 2] = points;

        // Packed as five bytes per entry: name id, team id high and low byte, points high and low
        // byte, so 5 x 5 = 25 bytes. Team 300 with 1234 points gives 0x01 0x2C 0x04 0xD2 after the
        // name byte. Values above 65535 do not fit in the two bytes.
        byte[] compressed = new byte[25];
        int sIdx = 0;
        for (int i = 0; i < 15; ) {
            compressed[sIdx]     = (byte) Game.records[i++];
            compressed[sIdx + 1] = (byte)(Game.records[i] >> 8);
            compressed[sIdx + 2] = (byte) Game.records[i++];
            compressed[sIdx + 3] = (byte)(Game.records[i] >> 8);
            compressed[sIdx + 4] = (byte) Game.records[i++];
            sIdx += 5;
        }
        // Mode 4 keeps its table in record fgc and other modes in fkc. auxValue becomes the title
        // shown by drawMessage and drawListSelect.
        if (Game.gameMode == 4) {
            Game.writeRecord("fgc", compressed, 25);
            Game.auxValue = 127;
        } else {
            Game.writeRecord("fkc", compressed, 25);
            Game.auxValue = 26;
        }
        Game.saveRecords();
        Game.rightSoftkey = 235;
        Game.leftSoftkey = -1;
    }

    // === New record message ===

    private static void drawMessage()
    {
        Game.beginFrame();
        if (Game.action == 0) {
            setNextState(-1);
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(Game.auxValue, Game.titleY);
            Game.drawBackdrop(0, 110, 6);
            Game.useFont(Game.titleFont, Game.titleFontTable);
            Game.drawString(Game.texts[73], 88, 105, 33);
            Game.useFont(Game.textFont, Game.textFontTable);
            String scoreStr = Game.texts[24] + '|';
            if (Game.gameMode == 4) {
                scoreStr = scoreStr + Match.currentTimeText();
            } else {
                scoreStr = scoreStr + Integer.toString(Match.totalPoints) + ' ' + Game.texts[25];
            }
            Game.drawWrapped(scoreStr, '|', 88, 117, 17, -1);
        }
        Game.endFrame();
    }

    private static void drawInfoSimple()
    {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.redrawFlags & ~1) != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(Game.auxValue, Game.titleY);
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    // === Record table ===

    private static void drawListSelect()
    {
        Game.beginFrame();
        if (Game.action == 0) {
            setNextState(68);
            return;
        }
        if (Game.action == 1) {
            setNextState(-1);
            return;
        }
        if (Game.redrawFlags != 0) {
            Menu.fillBackground(0, 0x667788);
            Menu.drawTitle(Game.auxValue, Game.titleY);
            int y = 65;
            for (int i = 0; i < 5; i++) {
                int idx = i * 3;
                int nameId = Game.records[idx];
                String left;
                // nameId 5 is the player's own entry. Other ids index the stored name list of the
                // table being shown.
                if (nameId == 5) {
                    left = Game.texts[45];
                } else if (Game.state == 70) {
                    left = Game.timeRecordNames[nameId];
                } else {
                    left = Game.scoreRecordNames[nameId];
                }
                String right;
                if (Game.state == 70) {
                    right = Match.formatTime(Game.records[idx + 2]);
                } else {
                    right = Integer.toString(Game.records[idx + 2]) + ' ' + Game.texts[25];
                }
                y = Menu.drawRankRow(y, i + 1, Game.teamData[Game.records[idx + 1]] & 0xFF, left, right);
            }
        }
        Game.endFrame();
    }

    private static void drawCodeScreen()
    {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.redrawFlags & ~1) != 0) {
            Match.renderPitch();
            Menu.drawOverlayTitle(42);
            // The message sits 5 pixels above the menu.
            Menu.drawMessage(Game.texts[41], Game.menuY - Game.blockHeight - 5);
        }
        Menu.drawMenuItems(null);
        Game.endFrame();
    }

    // === Pause menu ===

    private static void drawCountdown()
    {
        // In mode 3 the timer counts down and the left soft key comes back at 0. The menu only
        // takes input while the timer is 0.
        if (Game.gameMode == 3) {
            if (Game.timer > 0) {
                Game.timer--;
            } else {
                Game.leftSoftkey = 1;
            }
        }
        if (Game.timer == 0) {
            Game.beginFrame();
            if (Game.action == 0 && Game.menuItems[Game.cursor] == 77) {
                // Save the running challenge
                Game.timer = 27;
                Game.action = -1;
                Game.leftSoftkey = -1;
                Game.rightSoftkey = -1;
                // This 9-byte record is read back on entering and on leaving state 24. Points are
                // kept in 16 bits, high byte first, and every other value in one byte. Points
                // above 65535 and other values above 255 therefore wrap.
                byte[] buf = new byte[9];
                buf[0] = (byte) Match.stage;
                buf[1] = (byte) Match.level;
                buf[2] = (byte)(Match.totalPoints >> 8);
                buf[3] = (byte) Match.totalPoints;
                buf[4] = (byte) Game.homeLeague;
                buf[5] = (byte)(Game.selectedTeams[0][0] >> 8);
                buf[6] = (byte) Game.selectedTeams[0][0];
                buf[7] = (byte) Match.activePlayer.slot;
                buf[8] = (byte) Game.settings[1];
                Game.writeRecord("fkcp", buf, 9);
                // With this set, entering the challenge menu (63) points item 37 at the continue
                // screen 24.
                Game.resumeAvailable = 1;
                Game.saveSettings();
            } else {
                Game.handleMenu(true);
            }
        }
        if ((Game.redrawFlags & ~1) != 0) {
            Match.renderPitch();
            Menu.drawOverlayTitle(242);
        }
        Menu.drawMenuItems(null);
        if (Game.timer > 0) {
            Game.graphics.setColor(0xCCCCCC);
            Game.graphics.fillRect(0, 95, 176, 30);
            Menu.drawBox(95, 125, (byte) 0);
            Game.drawWrapped(Game.texts[85], '|', 88, 98, 3, -1);
        }
        Game.endFrame();
    }

    // === Disclaimer reader ===

    /**
     * Reads /disclaimer, turns line breaks into '|' and wraps words so
     * that no line is wider than 165 pixels.
     */
    private static void loadDisclaimer()
    {
        int i;
        // The text font is set up here, ahead of the splash, since state 61 draws text with it.
        Game.openPack("/0");
        Game.loadFontTable(Game.textFontTable, 0, 124);
        Game.textFont = new GlyphRenderer(1, Match.readBytes(124, 496), null);
        Game.textFont.setOffsets(0, Match.readOffsets(620, 1026));
        Game.textFont.glyphData[0] = Match.readBytes(1646, 444);
        Game.textFont.build(0);
        Game.useFont(Game.textFont, Game.textFontTable);
        Game.closePack();
        Game.message = null;
        Game.openPack("/disclaimer");
        // available() is taken as the whole resource length. A missing resource or a read error
        // leaves message null.
        if (Game.resourceStream != null) {
            try {
                byte[] data = new byte[Game.resourceStream.available()];
                Game.resourceStream.read(data);
                Game.message = new String(data);
            } catch (IOException ignored) {}
        }
        Game.closePack();
        // Without a disclaimer, state 74 follows instead.
        if (Game.message == null) {
            setNextState(74);
            return;
        }
        // A line is broken where the text from the last break to the next space would exceed 165
        // pixels, by turning the earlier space into '|'. '\r' is dropped and '\n' becomes '|',
        // which resets the line start.
        int wrapWidth = 165;
        int lastSpace = 0, lastBreak = 0;
        int len = Game.message.length();
        for (i = 0; i < len; i++) {
            if (Game.message.indexOf('\r', i) == i) {
                Game.message = Game.message.substring(0, i) + Game.message.substring(i + 1, len);
                len = Game.message.length();
            }
            if (Game.message.indexOf('\n', i) == i) {
                Game.message = Game.message.substring(0, i) + '|' + Game.message.substring(i + 1, len);
                len = Game.message.length();
                lastBreak = i;
            } else if (Game.message.charAt(i) == ' ' || Game.message.charAt(i) == '|') {
                int nextSpace = Game.message.indexOf(' ', lastSpace + 1);
                String word = Game.message.substring(lastBreak, nextSpace);
                if (Game.stringWidth(word) > wrapWidth) {
                    lastBreak = lastSpace;
                    Game.message = Game.message.substring(0, lastBreak) + '|' + Game.message.substring(lastBreak + 1, len);
                }
                lastSpace = nextSpace;
                i = nextSpace;
            }
        }
        // State 61 shows the text until the timer drops below 0, that is, for 55 frames.
        Game.timer = 54;
    }

    // ===================================================================
    // State stack: states are kept as 7-bit entries in a long
    // ===================================================================
    public static final void setNextState(int state)
    {
        // -1 means go back: the target is popped from the stack instead of pushed. Any other value
        // pushes the current state first, so a later -1 returns here. Example: in state 3 with an
        // empty stack, setNextState(36) leaves the stack holding 3, and a later setNextState(-1)
        // selects 3 again and leaves the stack empty.
        if (state == -1) {
            Game.nextState = popState();
            return;
        }
        Game.nextState = state;
        pushState(Game.state);
    }

    /**
     * Each entry takes seven bits of the long, so state numbers must lie in 0..127 and at most
     * nine entries fit. A tenth push shifts the oldest entry out of the top. The most recent entry
     * always sits in the low seven bits.
     */
    public static final void pushState(int state)
    {
        Game.stateStack = Game.stateStack << 7 | state;
    }

    private static int popState()
    {
        // An empty stack yields 0, so popping past the bottom selects state 0.
        int state = (int)(Game.stateStack & 0x7FL);
        // Unsigned shift, so no sign bits come in from the top as entries move down.
        Game.stateStack >>>= 7;
        return state;
    }

    // ===================================================================
    // Per-frame update: handles state changes, then runs the current state
    // ===================================================================
    public static final void updateState()
    {
        Game.keys[0] = Game.pendingKeys;
        Game.pollKeys();
        if (Game.nextState != Game.state)
        {
            new StringBuffer().append("Exit state: ").append(Game.state).toString();
            // Show the loading icon for one frame before heavy states
            if (!Game.loadingShown && (0x30077F8080138L & 1L << Game.nextState) != 0L) {
                // Bit n of the mask tested above marks state n as one that first shows the loading
                // icon: states 3, 4, 5, 8, 19, 27 to 34, 36 to 38, 48 and 49. A shift of a long
                // uses only the low six bits of the distance, so states 64 and up test bit n - 64;
                // 67, 68, 69 and 72 match this way.
                Game.loadingShown = true;
                Game.graphics.drawImage(Game.loadingIcon, 175, 1, 24);
                // Returning here skips the exit and enter steps, the current state's frame and the
                // flush for this call. The next call finds loadingShown set and performs the
                // change.
                return;
            }
            // Cleared before the change so that the next switch into a listed state shows the icon
            // again.
            Game.loadingShown = false;
            // Exit step for the state being left. It may still rewrite Game.nextState or push onto
            // the stack before the new state is entered.
            switch (Game.state) {
                case 1:
                    // Splash images go, and the menu assets load once the splash ends, whatever
                    // state follows.
                    Game.splashImage = null;
                    Game.releaseSplash();
                    Game.loadMenuAssets(true);
                    Game.freeMemory();
                    break;
                case 2:
                    Game.titleImage = null;
                    Game.freeMemory();
                    break;
                case 4:
                    Game.message = null;
                    Game.pendingKeys = 0;
                    break;
                case 10:
                    Game.saveSettings();
                    break;
                case 12:
                    // Leaving for state 57 calls resumeMatch; any other target does not.
                    if (Game.nextState == 57) {
                        Game.resumeMatch();
                    }
                    break;
                case 16:
                case 17:
                    Game.textLayout = null;
                    break;
                case 18:
                    Game.textLayout = null;
                    break;
                case 22:
                case 46:
                    Game.message = null;
                    // A confirmed choice stores the result unless this screen was opened from the
                    // main menu (state 3). In demo mode, leaving 46 this way first shows prompt
                    // 20; the intended target is pushed so the prompt's back leads there.
                    if (Game.action == 0 && Game.previousState != 3) {
                        Game.storeResult(true);
                        if (Game.demoMode && Game.state != 22) {
                            pushState(Game.nextState);
                            Game.nextState = 20;
                        }
                    }
                    break;
                case 23:
                    Game.saveSettings();
                    // The mode picture is only loaded for modes up to 5 (see entering 23), so only
                    // then is it dropped.
                    if (Game.gameMode <= 5) {
                        Game.modeImage = null;
                        Game.freeMemory();
                    }
                    break;
                case 24:
                    Game.message = null;
                    if (Game.action == 0) {
                        if (Game.gameMode == 3) {
                            // Any item other than 25 restores the saved challenge. Item 25 starts
                            // a new one through the menu target set on entering 24.
                            if (Game.menuItems[Game.cursor] != 25) {
                                // Restore the saved challenge
                                byte[] buf = Game.readRecord("fkcp");
                                Game.homeLeague = buf[4] & 0xFF;
                                // Example: bytes 0x01 and 0x2C give team id 300.
                                int teamId = ((buf[5] & 0xFF) << 8) + (buf[6] & 0xFF);
                                int stadiumId = buf[7] & 0xFF;
                                Game.openPack("/m");
                                Game.loadTeamData(1290, 911);
                                // The opponent id is the big-endian short just past packOffsets[7]
                                // in the team data loaded from pack /m.
                                int offset = Game.packOffsets[7] + 1;
                                int opponentId = (Game.teamData[offset] & 0xFF) << 8 | Game.teamData[offset + 1] & 0xFF;
                                Game.closePack();
                                Game.openPack("/o");
                                Game.loadTeamData(0, 23180);
                                Game.finishLoad();
                                Game.loadTeam(0, teamId);
                                Game.loadTeam(1, opponentId);
                                Game.closePack();
                                Game.createSquad();
                                Game.loadBadges();
                                Game.homeBadge = Game.createBadge(Game.badgeAtlas, Game.selectedTeams[0][1], 17, 11, 9);
                                Game.badgeAtlas = null;
                                // A saved slot of 11 or more is a bench player. Slot 11 is swapped
                                // into slot 0 and any higher slot into slot 10, the same rule as
                                // in drawItemCompare.
                                if (stadiumId >= 11) {
                                    if (stadiumId == 11) {
                                        Game.selectedSlot = 0;
                                    } else {
                                        Game.selectedSlot = 10;
                                    }
                                    Game.swapPlayers(Game.selectedSlot, stadiumId);
                                    Match.controlledSlot = Game.selectedSlot;
                                } else {
                                    Match.controlledSlot = stadiumId;
                                }
                                // Stage, level, points and difficulty come from the copy read on
                                // entering 24, not from buf.
                                Match.stage = Game.savedStage;
                                Match.level = Game.savedLevel;
                                Match.totalPoints = Game.savedPoints;
                                Game.settings[1] = Game.savedDifficulty;
                            }
                            break;
                        }
                        // Career modes: item 25 starts a new season with only the main menu on the
                        // stack; anything else continues the saved season.
                        if (Game.menuItems[Game.cursor] == 25) {
                            Game.resetSeason(false);
                            Game.stateStack = 0L;
                            pushState(3);
                            break;
                        }
                        Game.continueSeason();
                    }
                    break;
                case 25:
                    // careerStep 1 here forces league 0 as the home league.
                    if (Game.action == 0 && Game.careerStep == 1) {
                        Game.homeLeague = 0;
                    }
                    break;
                case 27:
                    Game.badgeAtlas = null;
                    Game.closePack();
                    break;
                case 28:
                case 29:
                    if (Game.action == 0) {
                        // competitionTable holds three values per competition; the first is the
                        // title text index.
                        Game.titleId = Game.competitionTable[Game.menuItems[Game.cursor] * 3];
                        Game.homeLeague = Game.pickLeague();
                        Game.matchDay = 0;
                    }
                    break;
                case 30:
                    // Confirming the banner leaves the main menu as the only return point.
                    if (Game.action == 0) {
                        Game.stateStack = 0L;
                        pushState(3);
                    }
                    Game.bannerImage = null;
                    Game.freeMemory();
                    break;
                case 31:
                    Game.badgeAtlas = null;
                    Game.trophySheet = null;
                    Game.freeMemory();
                    break;
                case 32:
                    Game.badgeAtlas = null;
                    Game.freeMemory();
                    break;
                case 33:
                    Game.badgeAtlas = null;
                    Game.freeMemory();
                    break;
                case 34:
                    Game.badgeAtlas = null;
                    Game.freeMemory();
                    break;
                case 36:
                    if (Game.action == 0) {
                        int league;
                        if (!Game.demoMode) {
                            // auxValue is the grid cell last under the cursor in drawGrid. Demo
                            // builds are pinned to league 9, or to league 10 when limited.
                            league = Game.leagueTable[Game.auxValue << 1];
                        } else if (!Game.limitedDemo) {
                            league = 9;
                        } else {
                            league = 10;
                        }
                        // The first league chosen is the home league. Once a home team exists, the
                        // choice becomes the away league.
                        if (Game.selectedTeams[0] == null) {
                            Game.homeLeague = league;
                            break;
                        }
                        Game.awayLeague = league;
                    }
                    break;
                case 37:
                    Game.badgeAtlas = null;
                    Game.freeMemory();
                    break;
                case 39:
                    if (Game.action == 0 && Game.menuItems[Game.cursor] == 64) {
                        Match.setMatchType(3);
                    }
                    break;
                case 41:
                    Game.textLayout = null;
                    break;
                case 42:
                    if (Game.nextState == 57) {
                        Game.resumeMatch();
                    }
                    break;
                case 43:
                    Menu.setItemEnabled(50, false);
                    if (Game.action == 1) {
                        Match.resumePlay(true);
                        Game.resumeMatch();
                    }
                    break;
                case 47:
                    {
                        short item;
                        // Items 56, 57 and 0 leave the post-match menu without recording the
                        // match. Every other item records it and clears the stack.
                        if ((item = Game.menuItems[Game.cursor]) != 56 && item != 57 && item != 0) {
                            Game.stateStack = 0L;
                            if (Game.demoMode) {
                                pushState(Game.nextState);
                                Game.nextState = 20;
                            }
                            if (Game.gameMode > 5) {
                                // Career modes play the rest of the round. The screens that follow
                                // are: 48 if the season is won, then the 53 timer screen, then the
                                // target chosen in the menu, or 50 on elimination.
                                if (Game.gameMode == 7 && !Game.cupFormat) {
                                    Game.playCupRound();
                                } else {
                                    Game.playLeagueRound();
                                }
                                if (Game.eliminated) {
                                    Game.nextState = 50;
                                    Game.resetSeason(false);
                                }
                                pushState(Game.nextState);
                                Game.nextState = 53;
                                if (!Game.eliminated) {
                                    boolean finished;
                                    // && binds tighter than ||. The season counts as finished on
                                    // its last day in any mode but 8. In mode 8 it counts only in
                                    // the top division and in first place.
                                    if (Game.matchDay == Game.matchDays && (Game.gameMode != 8 || Game.topDivision && Game.leaguePositions[0] == 0)) {
                                        finished = true;
                                        Game.resetSeason(false);
                                        if (Game.gameMode == 7 || Game.leaguePositions[0] == 0) {
                                            pushState(Game.nextState);
                                            Game.nextState = 48;
                                        }
                                    } else {
                                        finished = false;
                                        Game.advanceDay();
                                    }
                                    Game.finishSeason(finished);
                                }
                                Game.updateTable();
                                Game.storeResult(false);
                                Game.checkUnlocks();
                                break;
                            }
                            Game.updateTable();
                            Game.storeResult(false);
                        }
                        break;
                    }
                case 48:
                    if (Game.champion) {
                        Game.champion = false;
                    }
                    Game.bannerImage = null;
                    Game.unlockMessage = null;
                    Game.freeMemory();
                    break;
                case 49:
                    Game.unlockMessage = null;
                    Game.freeMemory();
                    break;
                case 50:
                    // Item 62 restarts the season with only the main menu on the stack.
                    if (Game.menuItems[Game.cursor] == 62) {
                        Game.stateStack = 0L;
                        pushState(3);
                        Game.restartSeason();
                    }
                    break;
                case 52:
                    if (Game.action == 0) {
                        if (Game.menuItems[Game.cursor] == 70) {
                            Game.versusMode = true;
                            break;
                        }
                        Game.tutorialShown = 1;
                        Menu.setItemTarget(1, 4);
                        Menu.setItemTarget(18, 4);
                        Game.saveSettings();
                    }
                    break;
                case 57:
                    if (Game.action == 1) {
                        if (Game.gameMode == 3 && Match.substitutionMade) {
                            Match.matchPeriod = 11;
                            Match.substitutionMade = false;
                            break;
                        }
                        if (Game.gameMode == 4) {
                            // Mode 4 restores the frame counter saved when the pause menu was
                            // entered from the match.
                            Game.frame = Game.savedFrame;
                            break;
                        }
                        if (Game.menuItems[Game.cursor] == 53) {
                            Game.gameMode = Game.savedMode;
                            Game.tutorialShown = 1;
                            Menu.setItemTarget(1, 4);
                            Menu.setItemTarget(28, 4);
                            Game.saveSettings();
                            Match.setMatchType(0);
                            Match.restartMatch(true, false);
                            Match.matchPeriod = 0;
                            break;
                        }
                        if (Game.gameMode == 2) {
                            Match.restartMatch(false, true);
                        }
                        break;
                    }
                    if (Game.menuItems[Game.cursor] == 51) {
                        Match.setPaused(false);
                    }
                    break;
                case 58:
                    Game.stopMatch();
                    App.stopSound();
                    break;
                case 61:
                    Game.message = null;
                    break;
                case 62:
                    if (Game.gameMode > 5) {
                        Game.careerStep = 0;
                    }
                    break;
                case 63:
                    Game.message = null;
                    break;
                case 64:
                    if (Match.matchState != -1) {
                        Game.resumeMatch();
                    }
                    break;
                case 65:
                    if (Match.stage < Match.stageCount - 1) {
                        Game.resumeMatch();
                    }
                    break;
                case 68:
                    // Only items 60 and 61 clear the stack.
                    if (Game.menuItems[Game.cursor] != 60 && Game.menuItems[Game.cursor] != 61) {
                        break;
                    }
                    Game.stateStack = 0L;
                    break;
                case 69:
                case 70:
                    // Closes the pack left open by the enter step for 69 and 70.
                    Game.badgeAtlas = null;
                    Game.closePack();
                    Game.saveRecords();
                    break;
                case 71:
                    if (Game.action == 0) {
                        Game.storeResult(true);
                        Game.stateStack = 0L;
                    }
                    break;
                case 72:
                    Game.bannerImage = null;
                    Game.freeMemory();
                    break;
                case 74:
                    Game.closeExtraScreen();
                    break;
                default:
                    break;
            }
            // Set before the enter step so enter handlers can tell which screen led here.
            Game.previousState = Game.state;
            new StringBuffer().append("Enter state: ").append(Game.nextState).toString();
            // Enter step, run once for the new state. Game.action still holds the value that
            // caused the change.
            switch (Game.state = Game.nextState) {
                case 0:
                    // State 0 is the root, so the stack is cleared.
                    Game.stateStack = 0L;
                    Game.menuItems = Game.menus[0];
                    Menu.layoutMenu(-1);
                    // Cursor 0 or 1 preselects the sound choice, which the run step confirms at
                    // once.
                    if (Game.soundEnabled) {
                        Game.cursor = 0;
                    } else {
                        Game.cursor = 1;
                    }
                    Game.leftSoftkey = -1;
                    break;
                case 1:
                    System.currentTimeMillis();
                    Game.openPack("/2");
                    Game.splashImage = Game.loadImage(243, 390);
                    Game.closePack();
                    // drawSplash pre-increments the timer, so its first frame sees 64.
                    Game.timer = 63;
                    Game.initSplash();
                    Game.freeMemory();
                    // The splash cannot end before 1.5 s after this point; drawSplash also
                    // requires timer 72.
                    Game.splashEnd = Game.now + 1500L;
                    break;
                case 2:
                    App.playSound(6);
                    break;
                case 3:
                    Game.stateStack = 0L;
                    // Four menus: with or without the extra link item, each in a full and a demo
                    // form.
                    if (Game.hasExtraLink) {
                        if (Game.demoMode) {
                            Game.menuItems = Game.menus[4];
                        } else {
                            Game.menuItems = Game.menus[3];
                        }
                    } else if (Game.demoMode) {
                        Game.menuItems = Game.menus[2];
                    } else {
                        Game.menuItems = Game.menus[1];
                    }
                    if (!Game.demoMode && Game.tutorialShown == 0) {
                        Menu.setItemTarget(1, 52);
                    } else {
                        Menu.setItemTarget(1, 4);
                    }
                    Menu.layoutMenu(65);
                    Game.leftSoftkey = -1;
                    // Entering the main menu resets every selection made for a match.
                    Game.settings[5] = 0;
                    Game.settings[4] = 0;
                    Game.gameMode = -1;
                    Game.careerStep = -1;
                    Game.homeTeam = -1;
                    Game.awayTeam = -1;
                    Game.homeLeague = -1;
                    Game.awayLeague = -1;
                    Game.homeBadge = null;
                    Game.awayBadge = null;
                    Game.homeKits = null;
                    Game.awayKits = null;
                    Game.squad = null;
                    Game.selectedTeams[0] = null;
                    Game.selectedTeams[1] = null;
                    Game.resetSelections();
                    Game.freeMemory();
                    break;
                case 4:
                    // runLoadingStep increments after running, so -1 makes the first frame run no
                    // step and draw the bar at width 0.
                    Game.loadStep = -1;
                    if (App.currentSound() >= 6) {
                        App.stopSound();
                    }
                    // Only 58 is on the stack, so the final loading step pops straight into the
                    // match.
                    Game.stateStack = 0L;
                    pushState(58);
                    if (0 == Game.gameMode) {
                        Game.message = (new StringBuffer())
                                   .append(Game.texts[91]).append(' ')
                                   .append(Game.texts[92 + Game.settings[1]]).append('|')
                                   .append(Game.texts[117]).append(' ')
                                   .append(Game.texts[226 + Game.settings[0]]).toString();
                        break;
                    }
                    Game.message = null;
                    break;
                case 9:
                    if (Game.gameMode == 2) {
                        Game.menuItems = Game.menus[8];
                        Game.versusMode = false;
                    } else {
                        // An empty stack gets the selection path rebuilt. Back then walks 64, 37,
                        // 36, 63, 3 in mode 3, and 38, 37, 36, 37, 36, 63, 3 otherwise.
                        if (Game.stateStack == 0L) {
                            pushState(3);
                            pushState(63);
                            pushState(36);
                            pushState(37);
                            if (Game.gameMode == 3) {
                                pushState(64);
                            } else {
                                pushState(36);
                                pushState(37);
                                pushState(38);
                            }
                            Game.createSquad();
                        }
                        Game.menuItems = Game.menus[9];
                    }
                    Menu.layoutMenu(65);
                    Game.rightSoftkey = 235;
                    Game.leftSoftkey = 1;
                    break;
                case 10:
                    if (Game.gameMode == -1) {
                        Game.menuItems = Game.menus[10];
                        Menu.layoutMenu(65);
                    } else {
                        if (Game.gameMode == 2) {
                            Game.menuItems = Game.menus[19];
                        } else if (Game.gameMode == 5) {
                            Game.menuItems = Game.menus[20];
                        } else {
                            Game.menuItems = Game.menus[18];
                        }
                        Menu.layoutMenu(-1);
                        Game.redrawFlags |= 0xd0;
                    }
                    Game.leftSoftkey = 1;
                    break;
                case 12:
                    if (Game.previousState == 57) {
                        Game.pauseMatch(false);
                    }
                    if (Game.creditLines != null && Game.licenseLines != null) {
                        Game.menuItems = Game.menus[38];
                    } else {
                        Game.menuItems = Game.menus[39];
                    }
                    Menu.layoutMenu(65);
                    Game.leftSoftkey = 1;
                    break;
                case 13:
                case 14:
                case 15:
                    if (Game.state == 15) {
                        Game.menuItems = Game.menus[41];
                        Game.auxValue = 74;
                    } else if (Game.state == 13) {
                        Game.menuItems = Game.menus[40];
                        Game.auxValue = 118;
                    } else {
                        Game.menuItems = Game.menus[42];
                        Game.auxValue = 195;
                    }
                    Menu.layoutMenu(65);
                    Game.leftSoftkey = 1;
                    break;
                case 16:
                case 17:
                    Game.textLayout = new int[7];
                    if (Game.state == 17) {
                        Game.auxValue = Game.keyHelp[(Game.cursor << 1) + 1];
                        Game.layoutText(0, Game.keyHelp[Game.cursor << 1], 63, 130, Game.auxValue, true);
                        Game.titleId = 192;
                    } else {
                        Game.auxValue = Game.subMenuHelp[(Game.cursor << 1) + 1];
                        Game.layoutText(0, Game.subMenuHelp[Game.cursor << 1], 63, 130, Game.auxValue, true);
                        Game.titleId = 119;
                    }
                    Game.rightSoftkey = -1;
                    Game.leftSoftkey = 1;
                    break;
                case 18:
                    Game.textLayout = new int[7];
                    Game.layoutText(0, Game.helpTopics[Game.cursor], 61, 70, 0, false);
                    Game.rightSoftkey = -1;
                    Game.leftSoftkey = 1;
                    break;
                case 19:
                    Game.page = 0;
                    Game.cursor = 0;
                    Game.rightSoftkey = -1;
                    Game.leftSoftkey = 1;
                    Menu.scrollDown(0);
                    break;
                case 20:
                case 21:
                {
                    Game.itemCount = 0;
                    Game.textLayout = new int[7];
                    int strIndex;
                    // State 21 always shows text 133. For 20, when the top of the stack equals the
                    // previous state, the prompt was entered through setNextState and shows text
                    // 131 with only a back key. The demo redirects in the exit step push the
                    // onward target instead, so they fall to the last branch.
                    if (Game.state == 21) {
                        strIndex = 133;
                        Game.rightSoftkey = -1;
                        Game.leftSoftkey = 1;
                    } else if ((Game.stateStack & 0x7FL) == Game.previousState) {
                        strIndex = 131;
                        Game.rightSoftkey = -1;
                        Game.leftSoftkey = 1;
                    } else {
                        Game.rightSoftkey = 235;
                        if (Game.moreGamesUrl == null) {
                            strIndex = 131;
                            Game.leftSoftkey = -1;
                        } else {
                            strIndex = 129;
                            if (Game.previousState == 22) {
                                Game.leftSoftkey = 99;
                            } else {
                                Game.leftSoftkey = 272;
                            }
                        }
                    }
                    Game.layoutText(0, strIndex, 65, 130, 0, true);
                    break;
                }
                case 22:
                case 46:
                {
                    Game.menuItems = Game.menus[11];
                    int strIndex;
                    if (Game.state == 22) {
                        Menu.setItemTarget(11, 60);
                        Game.titleId = 99;
                        if (Game.gameMode == 3) {
                            strIndex = 22;
                        } else {
                            strIndex = 100;
                        }
                    } else {
                        Menu.setItemTarget(11, 3);
                        Game.titleId = 221;
                        if (Game.gameMode == 3) {
                            strIndex = 27;
                        } else {
                            strIndex = 262;
                        }
                    }
                    // The text holds '*'-separated parts; show as many as the mode allows
                    if (Game.gameMode == 3) {
                        // The text holds parts separated by '*'. With "A*B*C": mode 3 shows it
                        // whole, the full modes show "A B C" or, in modes 0 and 1 or versus, "A
                        // B", and every other case shows only "A".
                        Game.message = Game.texts[strIndex];
                    } else if (Game.gameMode != -1 && (Game.gameMode != 2 || Game.versusMode) && Game.gameMode != 5 && !Game.demoMode) {
                        if (Game.gameMode != 0 && Game.gameMode != 1 && !Game.versusMode) {
                            Game.message = Game.texts[strIndex].replace('*', ' ');
                        } else {
                            Game.message = Game.texts[strIndex].substring(0, Game.texts[strIndex].lastIndexOf('*')).replace('*', ' ');
                        }
                    } else {
                        Game.message = Game.texts[strIndex].substring(0, Game.texts[strIndex].indexOf('*'));
                    }

                    // 26 pixels of padding around the text. The menu sits 8 pixels below the
                    // block; over the pitch it is laid out normally and then moved down by half
                    // the block and gap.
                    Game.blockHeight = Game.measureHeight(Game.message) + 26;
                    if (Game.previousState != 57) {
                        Menu.layoutMenu(65 + Game.blockHeight + 8);
                    } else {
                        Menu.layoutMenu(-1);
                        Game.menuY += Game.blockHeight + 8 >> 1;
                    }
                    Game.leftSoftkey = 1;
                    break;
                }
                case 23:
                    if (Game.gameMode > 5) {
                        Game.menuItems = Game.menus[6];
                    } else {
                        Game.menuItems = Game.menus[5];
                        Game.openPack("/k");
                        // Mode picture with 34-pixel frames, drawn by settings[5] in the run step
                        // for 23.
                        Game.modeImage = Game.loadImage(0, 2750);
                        Game.closePack();
                    }
                    Menu.layoutMenu(65);
                    Game.leftSoftkey = 1;
                    Game.rightSoftkey = 235;
                    break;
                case 24:
                    Game.menuItems = Game.menus[28];
                    if (Game.gameMode == 3) {
                        Game.titleId = 14;
                        Menu.setItemLabel(25, 39);
                        Menu.setItemTarget(25, 36);
                        Menu.setItemTarget(26, 4);
                        // Same record layout as the one written by drawCountdown. Only the
                        // progress values are kept here; the exit step reads the rest.
                        byte[] saved = Game.readRecord("fkcp");
                        Game.savedStage = saved[0] & 0xFF;
                        Game.savedLevel = saved[1] & 0xFF;
                        // Example: bytes 0x01 and 0xF4 give 500 points.
                        Game.savedPoints = ((saved[2] & 0xFF) << 8) + (saved[3] & 0xFF);
                        Game.savedDifficulty = saved[8] & 0xFF;
                        Game.message = (new StringBuffer())
                            .append(Game.texts[12]).append(' ').append(Game.savedStage + 1).append(" - ")
                            .append(Game.texts[34]).append(' ').append(Game.savedLevel).append('|')
                            .append(Game.texts[30]).append(' ').append(Game.savedPoints).append(" - ")
                            .append(Game.texts[16]).append(' ')
                            .append(Game.texts[17 + Game.savedDifficulty]).toString();
                    } else {
                        Game.loadSeason();
                        Game.prepareFixtures();
                        if (Game.gameMode == 7) {
                            Menu.setItemLabel(25, 233);
                            if (Game.cupFormat) {
                                Menu.setItemTarget(26, 33);
                            } else {
                                Menu.setItemTarget(26, 31);
                            }
                        } else if (Game.gameMode == 8 && Game.matchDay == 15) {
                            Menu.setItemLabel(25, 234);
                            Menu.setItemTarget(26, 50);
                        } else {
                            Menu.setItemLabel(25, 234);
                            Menu.setItemTarget(26, 32);
                        }
                        Game.selectedTeams[0] = null;
                        Game.message = (new StringBuffer())
                            .append(Game.texts[Game.competitionName]).append(" - ").append("Day").append(' ')
                            .append(String.valueOf(Game.matchDay + 1)).append('|')
                            .append(Game.texts[91]).append(' ').append(Game.texts[92 + Game.difficulty]).toString();
                    }
                    Menu.layoutMenu(65);
                    // The cursor starts on the second item.
                    Game.cursor = 1;
                    Game.rightSoftkey = 235;
                    Game.leftSoftkey = 1;
                    break;
                case 25:
                    Game.matchDay = 0;
                    Game.careerStep = -1;
                    Game.loadSeason();
                    Game.homeLeague = -1;
                    if (Game.gameMode != 7) {
                        Game.menuItems = Game.menus[30];
                    } else {
                        Game.menuItems = Game.menus[29];
                    }
                    Menu.layoutMenu(65);
                    Game.leftSoftkey = 1;
                    break;
                case 26:
                    Game.loadSeason();
                    Game.menuItems = Game.menus[33];
                    Menu.layoutMenu(65);
                    Game.leftSoftkey = 1;
                    break;
                case 27:
                    Game.rightSoftkey = -1;
                    Game.leftSoftkey = 1;
                    Game.openPack("/n");
                    Game.badgeAtlas = Game.loadImage(0, 5643);
                    Game.closePack();
                    Game.openPack("/o");
                    Game.loadTeamData(0, 23180);
                    Game.finishLoad();
                    Game.openPack("/p");
                    // No closePack follows the last open here; the exit step for 27 calls it.
                    Game.loadPlayerData(0, 32694);
                    Game.finishLoad();
                    break;
                case 28:
                case 29:
                    Game.homeLeague = -1;
                    if (Game.state == 29) {
                        Game.menuItems = Game.menus[32];
                    } else {
                        Game.menuItems = Game.menus[31];
                    }
                    Menu.layoutMenu(65);
                    Game.leftSoftkey = 1;
                    Game.auxValue = 0;
                    break;
                case 30:
                    Game.rightSoftkey = 272;
                    Game.leftSoftkey = 1;
                    Game.setupMatch(false);
                    Game.showBanner(Game.texts[Game.titleId], 2);
                    Game.initLeague();
                    Game.teamInfo[0] = Game.selectedTeams[0][0];
                    Game.teamInfo[1] = Game.selectedTeams[0][1];
                    Game.teamInfo[2] = Game.selectedTeams[0][3];
                    Game.teamNames = new String[Game.teamCount];
                    Game.teamNames[0] = Game.playerTeamNames[1];
                    Game.fillTeamNames();
                    break;
                case 31:
                    Game.rightSoftkey = 235;
                    Game.leftSoftkey = 1;
                    Game.loadBadges();
                    Game.openPack("/k");
                    Game.trophySheet = Game.loadImage(8535, 2006);
                    Game.closePack();
                    Game.freeMemory();
                    break;
                case 32:
                    Game.scrollTop = 0;
                    if (Game.gameMode == 6) {
                        Game.auxValue = 6;
                    } else {
                        Game.auxValue = 5;
                    }
                    // The standings window shows 6 rows in mode 6 and 5 otherwise; drawLevelScreen
                    // scrolls it by one row.
                    Game.scrollEnd = Game.scrollTop + Game.auxValue;
                    Game.leftSoftkey = 1;
                    if (Game.gameMode == 8 && Game.matchDay == 15 && Game.fixtureCount == 0) {
                        Game.rightSoftkey = -1;
                    } else {
                        Game.rightSoftkey = 235;
                    }
                    Game.loadBadges();
                    break;
                case 33:
                    Game.cursor = 0;
                    Game.scrollTop = 0;
                    Game.rightSoftkey = 235;
                    Game.leftSoftkey = 1;
                    Game.loadBadges();
                    break;
                case 34:
                    if (Game.matchDay != Game.matchDays && !Game.eliminated) {
                        Game.rightSoftkey = 235;
                    } else {
                        Game.rightSoftkey = -1;
                    }
                    // New fixtures are drawn only while the season runs (stack not empty and days
                    // remaining). Otherwise the stored fixtures are shown with their results.
                    if (Game.stateStack != 0L) {
                        if (Game.matchDay != Game.matchDays) {
                            if (Game.gameMode == 7) {
                                int round = Game.cupRoundIndex();
                                Game.fixtures = new byte[Game.fixtureCount << 1];
                                if (!Game.cupFormat) {
                                    Game.fixtures = Game.cupFixtures(round);
                                } else {
                                    Game.fixtures = Game.groupFixtures(Game.fixtureCount);
                                }
                            } else {
                                Game.shuffleTeams();
                                Game.fixtures = new byte[Game.fixtureCount << 1];
                                Game.fixtures = Game.leagueFixtures(Game.fixtureCount);
                            }
                        }
                        Game.leftSoftkey = 1;
                    } else {
                        Game.leftSoftkey = -1;
                    }
                    Game.scrollTop = 0;
                    Game.scrollEnd = 8;
                    Game.loadBadges();
                    break;
                case 36:
                    setupSelection();
                    break;
                case 37:
                {
                    Game.rightSoftkey = 235;
                    Game.leftSoftkey = 1;
                    // Coming back from kit selection: the cursor returns to the last pick and that
                    // pick is undone. In mode 2 both picks are undone, since the away team copies
                    // the home team.
                    if (Game.awayTeam != -1) {
                        if (Game.gameMode == 2) {
                            Game.cursor = Game.homeTeam;
                            Game.homeTeam = -1;
                            Game.selectedTeams[0] = null;
                            Game.homeBadge = null;
                        } else {
                            Game.cursor = Game.awayTeam;
                        }
                        Game.awayTeam = -1;
                        Game.selectedTeams[1] = null;
                        Game.awayBadge = null;
                    } else if (Game.homeTeam != -1 && Game.awayLeague == -1) {
                        Game.cursor = Game.homeTeam;
                        Game.homeTeam = -1;
                        Game.selectedTeams[0] = null;
                        Game.homeBadge = null;
                    } else {
                        Game.cursor = 0;
                    }
                    if (Game.homeTeam == -1) {
                        Game.titleId = 268;
                        Game.loadLeague(Game.homeLeague);
                    } else {
                        Game.titleId = 267;
                        Game.loadLeague(Game.awayLeague);
                    }
                    // Rows of eight teams, rounded up: 20 teams give 3 rows.
                    Game.gridRows = Game.leagueSize / 8;
                    if (Game.leagueSize % 8 != 0) {
                        Game.gridRows++;
                    }
                    int visibleRows;
                    if (!Game.demoMode) {
                        visibleRows = Game.gridRows;
                    } else {
                        visibleRows = 1;
                    }
                    // Four rows (32 teams) are visible. Example: 40 teams (5 rows) with cursor 37
                    // give page start 32, which would show past the end. It is moved back to (5 -
                    // 4) * 8 = 8, and scrollEnd becomes 40.
                    if (visibleRows > 4) {
                        if ((Game.scrollTop = Game.cursor / 8 << 3) + 32 > Game.leagueSize) {
                            Game.scrollTop = visibleRows - 4 << 3;
                        }
                    } else {
                        Game.scrollTop = 0;
                    }
                    // scrollEnd is capped at the league size.
                    if ((Game.scrollEnd = Game.scrollTop + 32) > Game.leagueSize) {
                        Game.scrollEnd = Game.leagueSize;
                    }
                    Game.loadBadges();
                    break;
                }
                case 38:
                    if (Game.squad == null) {
                        // kitChoice 1 is the pairing home kit 0, away kit 1 (see drawSettings).
                        Game.kitChoice = 1;
                        Game.homeKit = 0;
                        Game.awayKit = 1;
                    }
                    if (Game.homeKits == null) {
                        Game.loadKitImages();
                    }
                    Game.leftSoftkey = 1;
                    Game.rightSoftkey = 235;
                    break;
                case 39:
                    prepareMenuItems();
                    break;
                case 40:
                    Game.cursor = 0;
                    Game.rightSoftkey = -1;
                    Game.leftSoftkey = 1;
                    Game.scrollTop = 0;
                    Game.scrollEnd = 11;
                    Game.selectedSlot = -1;
                    Game.selectionColor = 0xDD0011;
                    break;
                case 41:
                    layoutSlots();
                    break;
                case 42:
                    if (Game.previousState == 57) {
                        Game.pauseMatch(true);
                    }
                    Game.menuItems = Game.menus[21];
                    Menu.layoutMenu(65);
                    Game.leftSoftkey = 1;
                    break;
                case 43:
                    if (Game.action == -1) {
                        Game.pauseMatch(true);
                    }
                    if (Game.demoMode) {
                        Game.menuItems = Game.menus[23];
                    } else {
                        Game.menuItems = Game.menus[22];
                    }
                    // Item 50 is only usable in the full demo, not in the limited one.
                    Menu.setItemEnabled(50, Game.demoMode && !Game.limitedDemo);
                    Menu.setItemLabel(50, Game.payLabel);
                    Menu.layoutMenu(84);
                    Game.leftSoftkey = -1;
                    break;
                case 44:
                    if (Game.action == -1) {
                        // Sound 7 when bits 0 and 1 of matchFlags are both clear, sound 8 when
                        // only bit 0 is set; no sound in mode 5 or with bit 1 set.
                        if (Game.gameMode != 5 && (Match.matchFlags & 2) == 0) {
                            if ((Match.matchFlags & 3) == 0) {
                                App.playSound(7);
                            } else {
                                App.playSound(8);
                            }
                        }
                        Game.pauseMatch(true);
                        Game.rightSoftkey = 235;
                        Game.leftSoftkey = -1;
                        break;
                    }
                    Game.rightSoftkey = -1;
                    Game.leftSoftkey = 1;
                    break;
                case 45:
                    Game.rightSoftkey = -1;
                    Game.leftSoftkey = 1;
                    Game.scrollTop = 0;
                    Game.scrollEnd = 8;
                    break;
                case 47:
                    if (Game.action == -1) {
                        Game.pauseMatch(true);
                    }
                    if (Game.demoMode) {
                        Game.menuItems = Game.menus[24];
                    } else if (Game.gameMode == 1) {
                        Game.menuItems = Game.menus[25];
                        Menu.setItemTarget(59, 39);
                    } else if (Game.gameMode == 5) {
                        Game.menuItems = Game.menus[26];
                        Menu.setItemTarget(59, 9);
                    } else {
                        Game.menuItems = Game.menus[24];
                        if (Game.gameMode > 5) {
                            Game.menuItems[0] = 65;
                            if (Game.gameMode == 7) {
                                Menu.setItemLabel(65, 83);
                            } else {
                                Menu.setItemLabel(65, 209);
                            }
                            // Before the last match day the item leads to the fixtures (34); on
                            // that day it leads to state 50.
                            if (Game.matchDay < Game.matchDays - 1) {
                                Menu.setItemTarget(65, 34);
                            } else {
                                Menu.setItemTarget(65, 50);
                            }
                        } else {
                            Game.menuItems[0] = 58;
                            Menu.setItemTarget(58, 4);
                        }
                    }
                    Menu.layoutMenu(84);
                    Game.rightSoftkey = 235;
                    Game.leftSoftkey = -1;
                    break;
                case 48:
                    App.playSound(9);
                    Game.rightSoftkey = 235;
                    Game.leftSoftkey = -1;
                    Game.page = 0;
                    Game.showBanner(Game.texts[Game.titleId], 2);
                    Game.setupMatch(true);
                    Game.saveSettings();
                    break;
                case 49:
                    Game.saveSettings();
                    App.playSound(9);
                    Game.rightSoftkey = 235;
                    Game.leftSoftkey = -1;
                    Game.page = 0;
                    break;
                case 50:
                    if (Game.gameMode == 7) {
                        Game.titleId = 83;
                    } else {
                        Game.titleId = 209;
                    }
                    if (Game.gameMode == 8 && (!Game.topDivision || Game.leaguePositions[0] != 0)) {
                        Game.menuItems = Game.menus[35];
                        Menu.setItemLabel(63, 210);
                        Menu.setItemTarget(63, 32);
                    } else {
                        Game.menuItems = Game.menus[34];
                        if (Game.gameMode == 7) {
                            if (!Game.cupFormat) {
                                Menu.setItemTarget(63, 31);
                            } else {
                                Menu.setItemTarget(63, 33);
                            }
                            Menu.setItemLabel(63, 80);
                        } else {
                            Menu.setItemLabel(63, 210);
                            Menu.setItemTarget(63, 32);
                        }
                    }
                    Menu.layoutMenu(65);
                    Game.leftSoftkey = -1;
                    break;
                case 52:
                    Game.menuItems = Game.menus[12];
                    Game.blockHeight = Game.measureHeight(Game.texts[317]) + 26;
                    Menu.layoutMenu(65 + Game.blockHeight + 8);
                    Game.leftSoftkey = 1;
                    Game.savedMode = Game.gameMode;
                    break;
                case 53:
                    Game.timer = 27;
                    break;
                case 54:
                    Game.menuItems = Game.menus[43];
                    Menu.layoutMenu(65);
                    Game.leftSoftkey = 1;
                    break;
                case 55:
                    Game.menuItems = Game.menus[11];
                    Menu.setItemTarget(11, 56);
                    Game.blockHeight = Game.measureHeight(Game.texts[259]) + 26;
                    Menu.layoutMenu(-1);
                    Game.leftSoftkey = 1;
                    break;
                case 56:
                    Game.sceneMask = 0;
                    Game.penaltyCount = 0;
                    // Difficulty 3 is not kept past this point; it falls back to 0.
                    if (Game.settings[1] == 3) {
                        Game.settings[1] = 0;
                    }
                    Menu.setItemTarget(13, 3);
                    Menu.setItemEnabled(72, true);
                    Menu.setItemEnabled(76, true);
                    Game.startPenalties();
                    Game.resetSeason(true);
                    Game.timer = 27;
                    // Drops the entry pushed on the way in, so leaving 56 skips back past the
                    // screen that led here.
                    popState();
                    break;
                case 57:
                    if (Game.gameMode == 4 && Game.previousState == 58) {
                        // Mode 4 keeps the frame counter from the moment the match was paused; the
                        // exit step for 57 with action 1 puts it back.
                        Game.savedFrame = Game.frame;
                    }
                    Game.blockHeight = 0;
                    if (Game.gameMode != 2 && Game.gameMode != 5) {
                        if (Game.gameMode != 3 && Game.gameMode != 4) {
                            Game.menuItems = Game.menus[13];
                        } else if (Game.gameMode == 3) {
                            Game.menuItems = Game.menus[16];
                            Menu.setItemEnabled(73, Match.halfCount > 2);
                        } else {
                            Game.menuItems = Game.menus[17];
                        }
                        // Item 51 is disabled while a replay is held.
                        if (Match.replayLength > 0 && Match.replay != null) {
                            Menu.setItemEnabled(51, false);
                        } else {
                            Menu.setItemEnabled(51, true);
                        }
                    } else if (Game.gameMode != 5 && Game.versusMode) {
                        Game.menuItems = Game.menus[15];
                    } else {
                        Game.menuItems = Game.menus[14];
                    }
                    if (Game.gameMode != 3 && Game.gameMode != 5 && Game.gameMode != 4) {
                        if (Game.gameMode == 2) {
                            Menu.setItemLabel(50, 261);
                        } else {
                            Menu.setItemLabel(50, 260);
                        }
                    } else {
                        Menu.setItemLabel(50, 43);
                    }
                    Menu.layoutMenu(-1);
                    Game.leftSoftkey = 1;
                    Game.menuAnimation = 18;
                    Game.redrawFlags |= 0xd0;
                    Game.timer = 0;
                    break;
                case 58:
                    // Entering the match clears the stack.
                    Game.stateStack = 0L;
                    Game.menuAnimation = 18;
                    Match.matchEnded = false;
                    Game.redrawFlags |= 0xd0;
                    if (Game.gameMode != 2 && Game.gameMode != 5) {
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
                    Game.menuAnimation = 18;
                    Game.redrawFlags |= 0xd0;
                    break;
                case 60:
                    Game.saveSettings();
                    break;
                case 61:
                    loadDisclaimer();
                    break;
                case 62:
                    Menu.setItemFlag(22, (byte) 1);
                    Menu.setItemFlag(23, (byte) 2);
                    Menu.setItemFlag(24, (byte) 4);
                    Game.menuItems = Game.menus[27];
                    Menu.layoutMenu(65);
                    Game.leftSoftkey = 1;
                    break;
                case 63:
                    Game.menuItems = Game.menus[36];
                    // With a saved challenge, item 37 leads to the continue screen 24; otherwise
                    // it leads straight to league selection 36.
                    if (Game.resumeAvailable == 1) {
                        Menu.setItemTarget(37, 24);
                    } else {
                        Menu.setItemTarget(37, 36);
                    }
                    Menu.layoutMenu(65);
                    if (Game.cursor < Game.itemCount) {
                        // The same description table as drawShop, from index 12, two values per
                        // item.
                        Game.blockHeight = Game.measureHeight(Game.message = Game.texts[Game.subMenuHelp[12 + (Game.cursor << 1)]]) + 26;
                    }
                    Game.leftSoftkey = 1;
                    break;
                case 64:
                    if (Match.matchState != -1) {
                        // During a match the cursor starts on the controlled player. Before the
                        // match it starts on slot 0 with a fresh squad.
                        Game.cursor = Match.controlledSlot;
                        Game.pauseMatch(true);
                    } else {
                        Game.cursor = 0;
                        Game.createSquad();
                    }
                    Game.rightSoftkey = 235;
                    Game.leftSoftkey = 1;
                    Game.scrollTop = 0;
                    Game.scrollEnd = 11;
                    Game.selectionColor = 0xDD0011;
                    break;
                case 65:
                    Game.pauseMatch(true);
                    Game.rightSoftkey = 235;
                    Game.leftSoftkey = -1;
                    Match.resetPractice();
                    // The saved challenge is spent once a stage result is shown.
                    Game.resumeAvailable = 0;
                    Game.saveSettings();
                    break;
                case 66:
                    Game.storeResult(true);
                    Game.rightSoftkey = 235;
                    Game.leftSoftkey = -1;
                    break;
                case 67:
                    saveRanking();
                    break;
                case 68:
                    Game.menuItems = Game.menus[37];
                    if (Game.gameMode == 3) {
                        Menu.setItemTarget(60, 9);
                        Game.menuItems[2] = 75;
                        Game.auxValue = 125;
                    } else {
                        Menu.setItemTarget(60, 39);
                        Game.menuItems[2] = 76;
                        Game.auxValue = 127;
                    }
                    Menu.layoutMenu(65);
                    Game.leftSoftkey = -1;
                    break;
                case 69:
                case 70:
                    if (Game.state == 70) {
                        Game.auxValue = 127;
                        Game.updateRecords(true);
                    } else {
                        Game.auxValue = 29;
                        Game.updateRecords(false);
                    }
                    Game.openPack("/n");
                    Game.badgeAtlas = Game.loadImage(0, 5643);
                    Game.closePack();
                    Game.openPack("/o");
                    Game.loadTeamData(0, 23180);
                    Game.finishLoad();
                    Game.openPack("/p");
                    Game.loadPlayerData(0, 32694);
                    Game.finishLoad();
                    if (Game.previousState != 54 && Game.previousState != 68) {
                        Game.rightSoftkey = 235;
                        Game.leftSoftkey = -1;
                        break;
                    }
                    Game.rightSoftkey = -1;
                    Game.leftSoftkey = 1;
                    break;
                case 71:
                    Game.menuItems = Game.menus[11];
                    if (Game.gameMode == 3) {
                        Menu.setItemTarget(11, 9);
                    } else {
                        Menu.setItemTarget(11, 39);
                    }
                    Game.blockHeight = Game.measureHeight(Game.texts[41]) + 26;
                    Menu.layoutMenu(-1);
                    Game.menuY += Game.blockHeight + 8 >> 1;
                    Game.leftSoftkey = 1;
                    break;
                case 72:
                    Game.rightSoftkey = -1;
                    Game.leftSoftkey = 1;
                    Game.page = 0;
                    Game.loadScene();
                    break;
                case 73:
                    Game.blockHeight = Game.measureHeight(Game.texts[89]) + 26;
                    Game.rightSoftkey = 235;
                    Game.leftSoftkey = 1;
                    break;
                case 74:
                    Game.openExtraScreen();
                    break;
                default:
                    break;
            }
            // Cleared after entering, so the new state's first frame does not act on the confirm
            // or back that led here.
            Game.action = -1;
        }
        // Run step, executed every frame for the current state, including the frame on which a
        // change was made.
        switch (Game.state) {
            case 0:
                Game.beginFrame();
                // State 0 takes no input of its own. It confirms the preselected item through
                // handleMenu, and setNextState(2) is called last, so the title screen always
                // follows.
                Game.action = 0;
                Game.handleMenu(true);
                setNextState(2);
                break;
            case 1:
                drawSplash();
                break;
            case 2:
                Game.graphics.drawImage(Game.titleImage, 88, 110, 3);
                if (Game.demoMode) {
                    Game.drawString(Game.texts[115], 5, 5, 20);
                }
                // Blinks the prompt: shown for 9 frames out of every 18.
                if (Game.frame % 18 < 9) {
                    Game.drawString(Game.texts[256], 88, 158, 3);
                }
                if (Game.keys[4] != 0) {
                    setNextState(3);
                }
                break;
            case 3:
                Game.beginFrame();
                // Items 0 and 7 open a URL through the platform and then exit through state 60.
                // Failures of platformRequest are ignored, so the exit follows either way.
                if (Game.moreGamesUrl != null && Game.action == 0 && Game.menuItems[Game.cursor] == 0) {
                    try {
                        Game.midlet.platformRequest(Game.moreGamesUrl);
                    } catch (Throwable ignored) {
                    }
                    setNextState(60);
                } else if (Game.hasExtraLink && Game.extraUrl != null && Game.action == 0 && Game.menuItems[Game.cursor] == 7) {
                    try {
                        Game.midlet.platformRequest(Game.extraUrl);
                    } catch (Throwable ignored) {
                    }
                    setNextState(60);
                } else {
                    Game.handleMenu(true);
                }
                if ((Game.redrawFlags & ~1) != 0) {
                    Menu.fillBackground(0, 0x667788);
                    Menu.drawTitle(221, Game.titleY);
                    Menu.drawMenuBody();
                }
                Menu.drawMenuItems(null);
                Game.endFrame();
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
                Game.beginFrame();
                if (Game.action == 0) {
                    if (Game.gameMode > 5) {
                        setNextState(25);
                    } else {
                        setNextState(36);
                    }
                } else {
                    Game.handleMenu(false);
                }
                if ((Game.redrawFlags & ~1) != 0) {
                    Menu.fillBackground(0, 0x667788);
                    Menu.drawTitle(128, Game.titleY);
                    Menu.drawMenuBody();
                    if (Game.gameMode <= 5) {
                        // The mode picture sits 6 pixels below the last menu item (17 pixels per
                        // item), clipped to one 34-pixel frame chosen by settings[5].
                        int imageY = Game.menuY + Game.itemCount * 17 + 6;
                        Game.graphics.setClip(59, imageY + 3, 57, 34);
                        Game.graphics.drawImage(Game.modeImage, 59, imageY + 3 - Game.settings[5] * 34, 20);
                        Game.graphics.setClip(0, 0, 176, 220);
                    }
                }
                Menu.drawMenuItems(null);
                Game.endFrame();
                break;
            case 24:
                Game.beginFrame();
                Game.handleMenu(true);
                if ((Game.redrawFlags & ~1) != 0) {
                    Menu.fillBackground(0, 0x667788);
                    Menu.drawTitle(Game.titleId, Game.titleY);
                }
                if (Game.redrawFlags != 0) {
                    String text;
                    // Item 26 shows the saved progress text built on entering 24.
                    if (Game.menuItems[Game.cursor] == 26) {
                        text = Game.message;
                    } else if (Game.gameMode == 3) {
                        text = Game.texts[36];
                    } else {
                        text = Game.texts[232];
                    }
                    Game.blockHeight = Game.measureHeight(text) + 26;
                    Game.graphics.setColor(0x777777);
                    Game.drawWrapped(text, '|', 88, 133, 17, -1);
                }
                Menu.drawMenuItems(null);
                Game.endFrame();
                break;
            case 25:
                Game.beginFrame();
                Game.handleMenu(true);
                if ((Game.redrawFlags & ~1) != 0) {
                    Menu.fillBackground(0, 0x667788);
                    Menu.drawTitle(Game.titleId, Game.titleY);
                }
                Menu.drawMenuItems(null);
                Game.endFrame();
                break;
            case 26:
                Game.beginFrame();
                Game.handleMenu(true);
                if ((Game.redrawFlags & ~1) != 0) {
                    Menu.fillBackground(0, 0x667788);
                    Menu.drawTitle(Game.titleId, Game.titleY);
                }
                Menu.drawMenuItems(null);
                Game.endFrame();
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
                // The flags are checked before updateMatch, so a change they request takes effect
                // on the next call; this frame's update and render still run.
                if (Match.celebrating) {
                    setNextState(59);
                } else if (Match.matchEnded) {
                    setNextState(57);
                }
                Match.updateMatch();
                Match.renderPitch();
                break;
            case 59:
                if (Match.celebrating) {
                    Match.renderPitch();
                    break;
                }
                setNextState(-1);
                break;
            case 60:
                // Ends the MIDlet; entering 60 saved the settings first.
                Game.midlet.notifyDestroyed();
                break;
            case 61:
                // Without a disclaimer the enter step already asked for state 74; this frame only
                // clears the screen to white.
                if (Game.message == null) {
                    Game.graphics.setColor(0xFFFFFF);
                    Game.graphics.fillRect(0, 0, 176, 220);
                    break;
                }
                if (Game.redrawFlags != 0) {
                    Game.graphics.setColor(0);
                    Game.graphics.fillRect(0, 0, 176, 220);
                    Game.drawWrapped(Game.message, '|', 88, 110, 3, -1);
                }
                // loadDisclaimer sets the timer to 54, so the text stays for 55 frames before the
                // splash.
                if (--Game.timer < 0) {
                    setNextState(1); // splash
                }
                break;
            case 62:
                Game.beginFrame();
                Game.handleMenu(true);
                if ((Game.redrawFlags & ~1) != 0) {
                    Menu.fillBackground(0, 0x667788);
                    Menu.drawTitle(61, Game.titleY);
                    Menu.drawMenuBody();
                }
                Menu.drawMenuItems(null);
                Game.endFrame();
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
                Game.beginFrame();
                if (Game.action == 0) {
                    // popState removes the 73 that setNextState just pushed, so back from 23 skips
                    // this screen.
                    setNextState(23);
                    popState();
                } else if (Game.action == 1) {
                    setNextState(-1);
                }
                if (Game.redrawFlags != 0) {
                    Menu.fillBackground(0, 0x667788);
                    Menu.drawTitle(115, Game.titleY);
                    Menu.drawMessage(Game.texts[89], 110 - (Game.blockHeight >> 1));
                }
                Game.endFrame();
                break;
            case 74:
                Game.runExtraScreen();
                break;
            default:
                break;
        }
        Game.flushGraphics();
    }

}
