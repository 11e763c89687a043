/*
 * Static helpers that draw the menu, team and squad screens and move the selection through them.
 * Every method works on shared static state in GameCanvas: the graphics context, the cursor, and
 * the visible window scrollTop..scrollEnd (end exclusive). The navigation methods (seekForward,
 * seekBackward, updateScrollPosition, advanceCursor) read the key bits in keyHistory[4] and move
 * the cursor and window. The drawing methods then read that same cursor and window to choose what
 * to paint and what to highlight. initItemList has to run before drawItemList, because it sets
 * itemCount, rowAnim, cursor, window and menuTop; menu entries are three shorts each in
 * menuEntries.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ScreenRenderer {
    /**
     * Sets scrollTop to direction and moves scrollEnd forward to the end of that key group.
     * direction must be a valid entry index, because its key is read at index 2*direction+1.
     * Example with keys 1,1,2 and direction 0: the key is 1, index 1 does not match, index 2 has
     * key 2, so scrollEnd is 2.
     */
    public static final void seekForward(int direction) {
        GameCanvas.scrollTop = direction;
        // Entries are pairs keyed by their second element. scrollEnd becomes the first index at or
        // after scrollTop with a larger key, or itemCount if there is none.
        int value = GameCanvas.creditIndex[(GameCanvas.scrollTop << 1) + 1];
        // The scan starts at scrollTop itself, whose key equals value and so never matches. A
        // match is therefore always past scrollTop.
        for (int i = GameCanvas.scrollTop; i < GameCanvas.creditCount; i++) {
            if (GameCanvas.creditIndex[(i << 1) + 1] > value) {
                GameCanvas.scrollEnd = i;
                return;
            }
        }
        GameCanvas.scrollEnd = GameCanvas.creditCount;
    }

    /**
     * Mirror of seekForward. It sets scrollEnd and moves scrollTop back to the first entry whose
     * key equals the key of entry scrollEnd-1, read at index 2*scrollEnd-1, so direction must be
     * at least 1. Example with keys 1,1,2,2 and direction 4: value is 2, entries 3 and 2 match,
     * entry 1 has key 1, so scrollTop is 2.
     */
    public static final void seekBackward(int direction) {
        GameCanvas.scrollEnd = direction;
        int value = GameCanvas.creditIndex[(GameCanvas.scrollEnd << 1) - 1];
        // The post-decrement test visits i = scrollEnd-1 down to 0.
        for (int i = GameCanvas.scrollEnd; i-- > 0; ) {
            if (GameCanvas.creditIndex[(i << 1) + 1] < value) {
                // scrollTop lands one past the last earlier entry with a smaller key, or at 0 if
                // there is none.
                GameCanvas.scrollTop = i + 1;
                return;
            }
        }
        GameCanvas.scrollTop = 0;
    }

    /**
     * Grid navigation over baseRow items, itemsPerRow to a row and rowCount rows, of which four
     * are visible. Horizontal keys wrap inside the current row. Vertical keys wrap between the
     * first and last rows and slide the four-row window. gridFlow, or more than four rows, clamps
     * a wrap onto a short last row to the final item; otherwise the cursor steps back one row
     * instead.
     */
    public static final void updateScrollPosition(int baseRow, int itemsPerRow, int rowCount, boolean gridFlow) {
        if ((GameCanvas.keyHistory[4] & 8200) != 0) {
            // Example with 3 per row and baseRow 7: cursor 2 becomes 3, which is a multiple of 3,
            // so it wraps to 0. Cursor 6 becomes 7, which is at or past baseRow, so 7 - 7%3 gives
            // 6 and a one-item last row keeps the cursor in place.
            GameCanvas.cursor++;
            if (GameCanvas.cursor % itemsPerRow == 0) {
                GameCanvas.cursor -= itemsPerRow;
            } else if (GameCanvas.cursor >= baseRow) {
                GameCanvas.cursor -= baseRow % itemsPerRow;
            }
        } else if ((GameCanvas.keyHistory[4] & 2052) != 0) {
            // At column 0 the cursor jumps to the last column of the same row, clamped to the last
            // item. Example with 3 per row and baseRow 7: 6 becomes 8, which is clamped to 6.
            if (GameCanvas.cursor % itemsPerRow != 0) {
                GameCanvas.cursor--;
            } else {
                GameCanvas.cursor += itemsPerRow - 1;
                if (GameCanvas.cursor >= baseRow) {
                    GameCanvas.cursor = baseRow - 1;
                }
            }
        } else if ((GameCanvas.keyHistory[4] & 33283) != 0) {
            // Inside the vertical group, the 513 bits mean up; any other matching bit means down.
            if ((GameCanvas.keyHistory[4] & 513) != 0) {
                if (GameCanvas.cursor >= itemsPerRow) {
                    GameCanvas.cursor -= itemsPerRow;
                    if (GameCanvas.cursor < GameCanvas.scrollTop) {
                        GameCanvas.scrollTop -= itemsPerRow;
                    }
                } else {
                    // Up from the first row wraps to the same column of the last row. Example with
                    // 3 per row, 3 rows and baseRow 7: cursor 1 becomes 7, which does not exist,
                    // so gridFlow gives 6 and otherwise 7-3 gives 4.
                    GameCanvas.cursor += itemsPerRow * (rowCount - 1);
                    if (GameCanvas.cursor >= baseRow) {
                        if (gridFlow || rowCount > 4) {
                            GameCanvas.cursor = baseRow - 1;
                        } else {
                            GameCanvas.cursor -= itemsPerRow;
                        }
                    }
                    // With more than four rows, the window jumps so that the last four rows show.
                    if (rowCount > 4) {
                        GameCanvas.scrollTop = (rowCount - 4) * itemsPerRow;
                    }
                }
            } else {
                // Down one row. When this stays inside the items and leaves the window, the window
                // scrolls down one row.
                GameCanvas.cursor += itemsPerRow;
                if (GameCanvas.cursor < baseRow) {
                    if (GameCanvas.cursor >= GameCanvas.scrollEnd) {
                        GameCanvas.scrollTop += itemsPerRow;
                    }
                } else if (gridFlow || rowCount > 4) {
                    // The cursor is past baseRow but still inside rowCount rows, so the last row
                    // is short there: the cursor clamps to the final item. Past all rows it wraps
                    // to the same column of the top row.
                    if (GameCanvas.cursor < rowCount * itemsPerRow) {
                        GameCanvas.cursor = baseRow - 1;
                        if (rowCount > 4) {
                            GameCanvas.scrollTop = (rowCount - 4) * itemsPerRow;
                        }
                    } else {
                        GameCanvas.cursor %= itemsPerRow;
                        GameCanvas.scrollTop = 0;
                    }
                } else {
                    // Without gridFlow and with four rows or fewer, moving down past the last item
                    // always wraps to the top row in the same column and resets the window.
                    GameCanvas.cursor %= itemsPerRow;
                    GameCanvas.scrollTop = 0;
                }
            }
            // Only vertical moves reset the window, always to four rows starting at scrollTop.
            GameCanvas.scrollEnd = GameCanvas.scrollTop + (itemsPerRow << 2);
        }
    }

    /**
     * Draws a 19-pixel-high header strip at y. It places frameImage at x 17 and three rotated or
     * mirrored 15x19 copies at 55, 106 and 144, with two filled bars between them. All the fills
     * use the colour set first, so the order of these calls matters.
     */
    public static final void drawHeader(int y) {
        GameCanvas.graphics.setColor(2236962);
        GameCanvas.graphics.drawImage(GameCanvas.frameImage, 17, y, Graphics.TOP | Graphics.LEFT);
        GameCanvas.graphics.fillRect(32, y + 2, 23, 15);
        GameCanvas.graphics.drawRegion(GameCanvas.frameImage, 0, 0, 15, 19, Sprite.TRANS_ROT180, 55, y, Graphics.TOP | Graphics.LEFT);
        GameCanvas.graphics.drawRegion(GameCanvas.frameImage, 0, 0, 15, 19, Sprite.TRANS_MIRROR, 144, y, Graphics.TOP | Graphics.LEFT);
        GameCanvas.graphics.fillRect(121, y + 2, 23, 15);
        GameCanvas.graphics.drawRegion(GameCanvas.frameImage, 0, 0, 15, 19, Sprite.TRANS_MIRROR_ROT180, 106, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A 3-pixel band across the full 176-pixel width, with its middle row overdrawn in a second
     * colour.
     */
    public static final void drawSeparator(int y) {
        GameCanvas.graphics.setColor(10031377);
        GameCanvas.graphics.fillRect(0, y, 176, 3);
        GameCanvas.graphics.setColor(15658734);
        GameCanvas.graphics.fillRect(0, y + 1, 176, 1);
    }

    /**
     * Draws a 17-pixel-high bar that is width+capSize wide. style 1 and 2 pick their own cap
     * images and five colours; any other value gets the default set. With rightLeft false the bar
     * starts at x; with rightLeft true x is its right edge and the caps are mirrored. Example: x
     * 100, width 50, capSize 10 and rightLeft give span 60, x2 40 and pad 10.
     */
    public static final void drawItemRow(int style, int x, int y, int width, int capSize, boolean rightLeft) {
        Image capLeft;
        Image capRight;
        int colorTop;
        int colorBody;
        int colorLine;
        int colorFill;
        int colorShadow;
        switch (style) {
            case 1:
                capLeft = GameCanvas.capLeftRed;
                capRight = GameCanvas.capRightRed;
                colorTop = 15658734;
                colorBody = 10031377;
                colorLine = 13369361;
                colorFill = 15597568;
                colorShadow = 6684672;
                break;
            case 2:
                capLeft = GameCanvas.capLeftDark;
                capRight = GameCanvas.capRightDark;
                colorTop = 1118481;
                colorBody = 4473924;
                colorLine = 5592405;
                colorFill = 6710886;
                colorShadow = 3355443;
                break;
            default:
                capLeft = GameCanvas.capLeftLight;
                capRight = GameCanvas.capRightLight;
                colorTop = 2236962;
                colorBody = 11184810;
                colorLine = 13421772;
                colorFill = 16777215;
                colorShadow = 7829367;
                break;
        }
        int span = width + capSize;
        int x2 = x;
        int pad = 0;
        if (rightLeft) {
            pad = capSize;
            x2 -= span;
        }
        GameCanvas.graphics.setColor(colorTop);
        GameCanvas.graphics.fillRect(x2, y, span, 1);
        GameCanvas.graphics.setColor(colorBody);
        GameCanvas.graphics.fillRect(x2, y + 1, span, 13);
        GameCanvas.graphics.setColor(colorLine);
        GameCanvas.graphics.fillRect(x2, y + 3, span, 10);
        GameCanvas.graphics.setColor(colorFill);
        GameCanvas.graphics.fillRect(x2, y + 4, span, 2);
        GameCanvas.graphics.setColor(colorBody);
        // The capSize-wide block sits at the start of the span when drawing left to right
        // (x..x+capSize-1) and at its end when drawing right to left (x-capSize..x-1). In the
        // example above that is 90..99.
        GameCanvas.graphics.fillRect(x - pad, y + 7, capSize, 6);
        GameCanvas.graphics.setColor(colorShadow);
        GameCanvas.graphics.fillRect(x - pad, y + 8, capSize, 6);
        GameCanvas.graphics.fillRect(x2, y + 14, span, 2);
        GameCanvas.graphics.setColor(colorTop);
        GameCanvas.graphics.fillRect(x2, y + 16, span, 1);
        if (!rightLeft) {
            // capLeft starts capSize pixels into the bar and capRight starts right after the bar's
            // end.
            GameCanvas.graphics.drawImage(capLeft, x2 + capSize, y, Graphics.TOP | Graphics.LEFT);
            GameCanvas.graphics.drawImage(capRight, x2 + span, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // The mirrored caps are placed by the fixed 17- and 13-pixel widths of their regions:
        // capLeft ends at the capSize block and capRight ends at x2.
        GameCanvas.graphics.drawRegion(capLeft, 0, 0, 17, 17, Sprite.TRANS_MIRROR, (x - 17) - capSize, y, Graphics.TOP | Graphics.LEFT);
        GameCanvas.graphics.drawRegion(capRight, 0, 0, 13, 17, Sprite.TRANS_MIRROR, x2 - 13, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shows an up arrow when rows are hidden above (scrollTop > 0) and a down arrow when rows are
     * hidden below (scrollEnd < count). OR-ing 16, which is Graphics.TOP, onto the caller's
     * horizontal anchor keeps both arrows top-anchored. The up arrow is bottomImage flipped.
     */
    public static final void drawScrollArrows(int count, int x, int topY, int bottomY, int anchor) {
        if (GameCanvas.scrollTop > 0) {
            GameCanvas.graphics.drawRegion(GameCanvas.bottomImage, 0, 0, 9, 8, Sprite.TRANS_MIRROR_ROT180, x, topY, anchor | 16);
        }
        if (GameCanvas.scrollEnd < count) {
            GameCanvas.graphics.drawImage(GameCanvas.bottomImage, x, bottomY, anchor | 16);
        }
    }

    /**
     * Only the cursor row gets markers: a 6x6 corner of leftImage at x and a mirrored copy at
     * xMirrored. The clip goes back to the full 176x220 screen before the second draw, so it must
     * be restored here for later drawing.
     */
    public static final void drawSelectionMarker(int index, int x, int xMirrored, int y) {
        boolean selected = index == GameCanvas.cursor;
        if (selected) {
            GameCanvas.graphics.setClip(x, y, 6, 6);
            GameCanvas.graphics.drawImage(GameCanvas.leftImage, x, y, Graphics.TOP | Graphics.LEFT);
            GameCanvas.graphics.setClip(0, 0, 176, 220);
            GameCanvas.graphics.drawRegion(GameCanvas.leftImage, 0, 0, 6, 6, Sprite.TRANS_MIRROR, xMirrored, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static final void drawGradientBackground(int unused, int color) {
        // Top and bottom bands fade from a grey-blue tone to black towards the middle
        for (int i = 0; i < 42; i++) {
            // c runs from 0 to 249 as i goes from 0 to 41, so each channel falls linearly toward
            // zero. Example at i 21: c is 128, so red is 102 - 51 = 51.
            int c = (i << 8) / 42;
            GameCanvas.graphics.setColor(((-102 * c) >> 8) + 102, ((-119 * c) >> 8) + 119, ((-136 * c) >> 8) + 136);
            GameCanvas.graphics.fillRect(0, i, 176, 1);
            // Row i is repeated at 219-i, so both bands darken toward the centre. Rows 42..177 are
            // then covered in black (42+136 = 178).
            GameCanvas.graphics.fillRect(0, 219 - i, 176, 1);
        }
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 42, 176, 136);
    }

    /**
     * Switches to the large font for one centred line at x 88, half of 176, then restores the
     * small font, which callers expect to be active afterwards.
     */
    public static final void drawTitleText(int index, int y) {
        GameCanvas.setFont(GameCanvas.fontLarge, GameCanvas.largeCharMap);
        GameCanvas.drawShadowText(GameCanvas.stringTable[index], 88, y, Graphics.VCENTER | Graphics.HCENTER);
        GameCanvas.setFont(GameCanvas.fontSmall, GameCanvas.smallCharMap);
    }

    /**
     * The parameter is a stringTable index; the vertical position comes from menuTop instead.
     * Example with menuTop 60 and blockHeight 0: yy is 60-19-3 = 38 and the text centre is 47.
     * With blockHeight 20, yy is 41-30 = 11 and the text centre is 20.
     */
    public static final void drawTitleBar(int y) {
        int yy = GameCanvas.menuTop - 19;
        if (GameCanvas.blockHeight != 0) {
            yy -= GameCanvas.blockHeight + 8 + 2;
        } else {
            yy -= 3;
        }
        GameCanvas.setFont(GameCanvas.fontLarge, GameCanvas.largeCharMap);
        GameCanvas.drawShadowText(GameCanvas.stringTable[y], 88, yy + 9, Graphics.VCENTER | Graphics.HCENTER);
        GameCanvas.setFont(GameCanvas.fontSmall, GameCanvas.smallCharMap);
    }

    /**
     * row is an entry index into menuEntries, three shorts per entry, not a screen row.
     */
    public static final void setItemTarget(int row, int value) {
        // The target state is stored in bits 4..10 of the item's flag word
        int at = (row * 3) + 2;
        // Bits 4..10 are cleared first, but value is not masked. Anything outside 0..127 spills
        // into bits 11..14, which drawItemList reads as the settings selector, or into bit 15,
        // the locked flag.
        GameCanvas.menuEntries[at] = (short) ((GameCanvas.menuEntries[at] & -2033) | (value << 4));
    }

    /**
     * Writes the entry's first short, the stringTable index that drawItemList prints for the row.
     */
    public static final void setItemText(int row, int value) {
        GameCanvas.menuEntries[row * 3] = (short) value;
    }

    /**
     * Bit 15 of the flag word marks an item as locked. drawItemList then stops animating it and
     * initItemList skips it when placing the first cursor. After the short cast, a locked flag
     * word is negative.
     */
    public static final void setItemLocked(int row, boolean locked) {
        int at = (row * 3) + 2;
        if (locked) {
            GameCanvas.menuEntries[at] = (short) (GameCanvas.menuEntries[at] | 32768);
        } else {
            GameCanvas.menuEntries[at] = (short) (GameCanvas.menuEntries[at] & -32769);
        }
    }

    /**
     * Sets target 24 when value shares any bit with saveFlags, and 23 otherwise.
     */
    public static final void setItemStatus(int row, byte value) {
        if ((GameCanvas.saveFlags & value) == 0) {
            setItemTarget(row, 23);
        } else {
            setItemTarget(row, 24);
        }
    }

    /**
     * Prepares the list for drawItemList: fills or sizes menuItems, resets per-row animation,
     * places the cursor, and sets the window and menuTop. startY -1 centres the visible rows
     * vertically. Example with 4 items: menuTop = (220-68)>>1 = 76. With 10 items only 7 rows
     * show: (220-119)>>1 = 50.
     */
    public static final void initItemList(int startY) {
        // A leading -1 means: count at [1], one shared item index at [2]
        if (GameCanvas.menuItems[0] == -1) {
            GameCanvas.indirect = true;
            GameCanvas.itemCount = GameCanvas.menuItems[1];
            // Must be read before menuItems is replaced on the next line.
            short idx = GameCanvas.menuItems[2];
            // In indirect mode every row points at the same entry. drawItemList adds the row
            // number to that entry's text index, so the rows show consecutive strings.
            GameCanvas.menuItems = new short[GameCanvas.itemCount];
            for (int i = 0; i < GameCanvas.itemCount; i++) {
                GameCanvas.menuItems[i] = idx;
            }
        } else {
            GameCanvas.indirect = false;
            GameCanvas.itemCount = GameCanvas.menuItems.length;
        }
        GameCanvas.rowAnim = new byte[GameCanvas.itemCount];
        GameCanvas.cursor = 0;
        // The cursor lands on the first unlocked item. While the cursor equals i2 and the item is
        // locked, the cursor moves on and the item gets anim 0. The chosen item starts fully slid
        // in: 4 for a value row (bit 0), 20 otherwise. Every later item starts at 0.
        for (int i2 = 0; i2 < GameCanvas.itemCount; i2++) {
            int ofs = GameCanvas.menuItems[i2] * 3;
            if (GameCanvas.cursor == i2) {
                if ((GameCanvas.menuEntries[ofs + 2] & 32768) == 0) {
                    if ((GameCanvas.menuEntries[ofs + 2] & 1) != 0) {
                        GameCanvas.rowAnim[i2] = 4;
                        continue;
                    }
                    GameCanvas.rowAnim[i2] = 20;
                    continue;
                }
                GameCanvas.cursor++;
            }
            GameCanvas.rowAnim[i2] = 0;
        }
        // If every item is locked, the cursor ends at itemCount and confirmLabel is set to -1.
        if (GameCanvas.cursor >= GameCanvas.itemCount) {
            GameCanvas.confirmLabel = -1;
        }
        GameCanvas.scrollTop = 0;
        int visibleRows = GameCanvas.itemCount;
        // At most 7 rows of 17 pixels show at once; longer lists scroll.
        if (GameCanvas.itemCount > 7) {
            GameCanvas.scrollEnd = GameCanvas.scrollTop + 7;
            visibleRows = 7;
        } else {
            GameCanvas.scrollEnd = GameCanvas.itemCount;
        }
        if (startY == -1) {
            GameCanvas.menuTop = (220 - (visibleRows * 17)) >> 1;
        } else {
            GameCanvas.menuTop = startY;
        }
    }

    /**
     * Draws string 115, right-aligned at x 164, only while demoMode is set.
     */
    public static final void drawDemoLabel() {
        if (GameCanvas.demoMode) {
            GameCanvas.drawShadowText(GameCanvas.stringTable[115], 164, 49, Graphics.VCENTER | Graphics.RIGHT);
        }
    }

    /**
     * Draws rows scrollTop..scrollEnd-1, 17 pixels apart from menuTop. Each row's text is shifted
     * right by its rowAnim value, so the cursor row slides in and the others slide back. Value
     * rows (bit 0) also get markers and a value column at x 121.
     */
    public static final void drawItemList(String[] labels) {
        String[] strings = GameCanvas.stringTable;
        int y = GameCanvas.menuTop;
        int i;
        for (i = GameCanvas.scrollTop; i < GameCanvas.scrollEnd; i++) {
            int ofs = GameCanvas.menuItems[i] * 3;
            int targetAnim = (GameCanvas.menuEntries[ofs + 2] & 1) != 0 ? 4 : 20;
            int anim = GameCanvas.rowAnim[i];
            if ((GameCanvas.menuEntries[ofs + 2] & 32768) == 0) {
                if (i == GameCanvas.cursor) {
                    if (anim < targetAnim) {
                        // Closes 150/256 of the remaining gap each frame. From 0 toward 20 the
                        // value runs 0, 11, 16, 18, 19; with a gap of 1 the step rounds to 0.
                        anim += ((targetAnim - anim) * 150) >> 8;
                    }
                } else if (anim > 0) {
                    // Rows without the cursor slide back 3 pixels per frame while anim is
                    // positive. Locked rows keep their anim unchanged.
                    anim -= 3;
                }
            }
            if (i == GameCanvas.cursor) {
                // The tiled highlight bar is bottom-aligned to the row's lower edge at y+17.
                GameCanvas.drawTiled(GameCanvas.graphics, GameCanvas.tabImage, 0, (y + 17) - GameCanvas.highlightBarHeight, GameCanvas.highlightBarCount);
            }
            int ly = 0;
            int which = GameCanvas.menuEntries[ofs];
            if (GameCanvas.indirect) {
                which += i;
            }
            GameCanvas.drawShadowText(strings[which], anim + 12, y + 8, Graphics.VCENTER | Graphics.LEFT);
            if ((GameCanvas.menuEntries[ofs + 2] & 1) != 0) {
                drawSelectionMarker(i, 79, 157, y + 5);
                String value = null;
                // Bits 11..14 pick a settings entry. With a base string at [ofs + 1] the entry
                // offsets into stringTable; with -1 the entry itself is printed as a number.
                int n = (GameCanvas.menuEntries[ofs + 2] >> 11) & 15;
                if (GameCanvas.menuEntries[ofs + 1] != -1) {
                    value = GameCanvas.stringTable[GameCanvas.menuEntries[ofs + 1] + GameCanvas.settings[n]];
                } else {
                    value = String.valueOf(GameCanvas.settings[n]);
                }
                GameCanvas.drawShadowText(value, 121, y + 8, Graphics.VCENTER | Graphics.HCENTER);
            }
            // The new offset is saved for the next frame, so the animation advances once per
            // drawItemList call.
            GameCanvas.rowAnim[i] = (byte) anim;
            y += 17;
        }
        // Arrows appear only when the list can scroll. The down arrow goes at y, just below the
        // last drawn row.
        if (GameCanvas.itemCount > 7) {
            drawScrollArrows(GameCanvas.itemCount, 166, GameCanvas.menuTop - 8, y, 4);
        }
    }

    /**
     * Both x and y are vertical positions: x is the top band's lower edge and y the bottom band's
     * upper edge. Type bit 0 adds the corner image at the bottom left; bit 1 adds it rotated at
     * the top right (164 = 176-12).
     */
    public static final void drawHorizontalBand(int x, int y, byte type) {
        GameCanvas.graphics.setColor(15658734);
        GameCanvas.graphics.fillRect(0, x - 3, 176, 1);
        GameCanvas.graphics.fillRect(0, y + 2, 176, 1);
        GameCanvas.graphics.setColor(10031377);
        GameCanvas.graphics.fillRect(0, x - 2, 176, 2);
        GameCanvas.graphics.fillRect(0, y, 176, 2);
        if ((type & 1) != 0) {
            GameCanvas.graphics.drawImage(GameCanvas.cornerImage, 0, y + 3, Graphics.BOTTOM | Graphics.LEFT);
        }
        if ((type & 2) != 0) {
            GameCanvas.graphics.drawRegion(GameCanvas.cornerImage, 0, 0, 12, 12, Sprite.TRANS_ROT180, 164, x - 3, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws a 16x10 outline and shows one 9-pixel band of badgeAtlas inside the 15x9 interior. The
     * full-screen clip is restored afterwards.
     */
    public static final void drawIconFrame(int x, int y, int frame, int color) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawRect(x, y, 16, 10);
        GameCanvas.graphics.setClip(x + 1, y + 1, 15, 9);
        // Each frame is a 9-pixel band of badgeAtlas; frame 2 shifts the sheet up 18 pixels under
        // the 15x9 clip.
        GameCanvas.graphics.drawImage(GameCanvas.badgeAtlas, x + 1, (y + 1) - (frame * 9), Graphics.TOP | Graphics.LEFT);
        GameCanvas.graphics.setClip(0, 0, 176, 220);
    }

    /**
     * iconW is also the side and anchor selector. 4 puts the icon at x 10 and the label at x 32
     * with anchor 4|2 (LEFT|VCENTER). Any other value keeps the icon at x 149 and the label at x
     * 144, so 8 gives RIGHT|VCENTER.
     */
    public static final void drawSlotPanel(int row, int y, int iconW, boolean active, boolean highlight) {
        String label;
        int textValue;
        int labelY = y + 5;
        int iconX = 149;
        int labelX = 144;
        int color = 2285055;
        if (iconW == 4) {
            iconX = 10;
            labelX = 32;
            color = 13369361;
        }
        if (active) {
            // When active, data comes from the league tables at the cursor: five ints per team in
            // leagueTeams, two names per team in teamNames. Otherwise it comes from the home or
            // away badge and teamSlots[row].
            drawIconFrame(iconX, y, GameCanvas.leagueTeams[(GameCanvas.cursor * 5) + 1], 7829367);
            label = GameCanvas.teamNames[(GameCanvas.cursor << 1) + 1];
            textValue = GameCanvas.leagueTeams[(GameCanvas.cursor * 5) + 3];
        } else {
            Image icon = row == 0 ? GameCanvas.homeBadge : GameCanvas.awayBadge;
            GameCanvas.graphics.drawImage(icon, iconX, y, Graphics.TOP | Graphics.LEFT);
            label = GameCanvas.teamNameTable[(row << 1) + 1];
            textValue = GameCanvas.teamSlots[row][3];
        }
        GameCanvas.drawGlyphs(label, labelX, labelY, iconW | 2);
        // Each 4-bit stat s scales direction vector i by (3s+19)/64 around 88,81, the centre
        // drawStatRadar uses. Example: s 15 gives 64/64, the full vector; s 0 gives 19/64.
        if (highlight) {
            // Five 4-bit stats packed into one int, drawn as a closed polygon
            int stat = textValue;
            GameCanvas.graphics.setColor(color);
            // The pen starts at vertex 4, so the five lines close the pentagon back where they
            // began.
            int sx = 88 + (((((stat >> 16) & 15) * 3) + 19) * GameCanvas.menuLayout[4][1] >> 6);
            int sy = 81 + (((((stat >> 16) & 15) * 3) + 19) * GameCanvas.menuLayout[4][2] >> 6);
            for (int i = 0; i < 5; i++) {
                int px = 88 + (((((stat >> (i << 2)) & 15) * 3) + 19) * GameCanvas.menuLayout[i][1] >> 6);
                int py = 81 + (((((stat >> (i << 2)) & 15) * 3) + 19) * GameCanvas.menuLayout[i][2] >> 6);
                GameCanvas.graphics.drawLine(sx, sy, px, py);
                sx = px;
                sy = py;
            }
        }
    }

    /**
     * Fills the panel, then draws two outlines one and two pixels outside it and a line just above
     * and just below the fill.
     */
    public static final void drawPanelFrame(int x, int y, int width, int height) {
        GameCanvas.graphics.setColor(2236962);
        GameCanvas.graphics.fillRect(x, y, width, height);
        GameCanvas.graphics.setColor(15658734);
        GameCanvas.graphics.drawRect(x - 2, y - 3, width + 3, height + 5);
        GameCanvas.graphics.setColor(13369361);
        GameCanvas.graphics.drawRect(x - 1, y - 2, width + 1, height + 3);
        GameCanvas.graphics.fillRect(x - 1, y - 1, width + 1, 1);
        GameCanvas.graphics.fillRect(x - 1, y + height, width + 1, 1);
    }

    /**
     * Centres the radar image at 88,81 and places each axis label at that axis's vector (columns
     * 1..2) plus a label offset (columns 3..4).
     */
    public static final void drawStatRadar() {
        GameCanvas.graphics.drawImage(GameCanvas.radarImage, 88, 81, Graphics.VCENTER | Graphics.HCENTER);
        for (int i = 0; i < 5; i++) {
            GameCanvas.drawGlyphs(GameCanvas.stringTable[GameCanvas.menuLayout[i][0]], 88 + GameCanvas.menuLayout[i][1] + GameCanvas.menuLayout[i][3], 81 + GameCanvas.menuLayout[i][2] + GameCanvas.menuLayout[i][4], Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * A radar at 145,100 that uses menuLayout columns 5..8 and overlays up to two stat polygons.
     * special is true when either item has index 0, or when a lone item (or both the same) has
     * index 11 or more and mask 1. Then axis 2 shows string 50 and plots stats[5] in place of
     * stats[2].
     */
    private static void drawStatComparison(Item compareA, Item compareB) {
        boolean special = (compareA != null && (compareA.index == 0 || ((compareB == null || compareB == compareA) && compareA.index >= 11 && compareA.mask == 1))) || (compareB != null && (compareB.index == 0 || (compareA == null && compareB.index >= 11 && compareB.mask == 1)));
        GameCanvas.graphics.drawImage(GameCanvas.buttonImage, 145, 100, Graphics.VCENTER | Graphics.HCENTER);
        for (int i = 0; i < 5; i++) {
            int labelIdx;
            if (i == 2 && special) {
                labelIdx = 50;
            } else {
                labelIdx = GameCanvas.menuLayout[i][0];
            }
            GameCanvas.drawGlyphs(GameCanvas.stringTable[labelIdx], 145 + GameCanvas.menuLayout[i][5] + GameCanvas.menuLayout[i][7], 100 + GameCanvas.menuLayout[i][6] + GameCanvas.menuLayout[i][8], Graphics.BOTTOM | Graphics.HCENTER);
        }
        // Two passes: compareA in the fixed colour, then compareB in selectionColor. A null item
        // draws nothing, and when both are the same object only one polygon is drawn.
        Item target = compareA;
        GameCanvas.graphics.setColor(14483473);
        while (true) {
            if (target != null) {
                // The pen starts at vertex 4, as in drawSlotPanel, so the polygon closes.
                int bx = 145 + (((target.stats[4] * 3) + 19) * GameCanvas.menuLayout[4][5] >> 6);
                int by = 100 + (((target.stats[4] * 3) + 19) * GameCanvas.menuLayout[4][6] >> 6);
                for (int i2 = 0; i2 < 5; i2++) {
                    int value;
                    if (i2 == 2 && special) {
                        value = target.stats[5];
                    } else {
                        value = target.stats[i2];
                    }
                    int sx = 145 + (((value * 3) + 19) * GameCanvas.menuLayout[i2][5] >> 6);
                    int sy = 100 + (((value * 3) + 19) * GameCanvas.menuLayout[i2][6] >> 6);
                    GameCanvas.graphics.drawLine(bx, by, sx, sy);
                    bx = sx;
                    by = sy;
                }
            }
            // The loop stops after the compareB pass; when compareA is compareB it stops straight
            // after the first pass.
            if (target == compareB) {
                return;
            }
            target = compareB;
            GameCanvas.graphics.setColor(GameCanvas.selectionColor);
        }
    }

    /**
     * The four flipped 38x25 copies meet at (cellW, cellH), which is the centre of a 76x50
     * background. Eleven icons are then read from cells as triples. inverted mirrors the x offsets
     * and checks squad entries 16..26 instead of 0..10.
     */
    public static final void drawIconGrid(int[] cells, int cellW, int cellH, int lockedMask, boolean inverted) {
        GameCanvas.graphics.drawRegion(GameCanvas.iconGridSheet, 0, 0, 38, 25, Sprite.TRANS_NONE, cellW + 1, cellH + 1, Graphics.BOTTOM | Graphics.RIGHT);
        GameCanvas.graphics.drawRegion(GameCanvas.iconGridSheet, 0, 0, 38, 25, Sprite.TRANS_MIRROR, cellW, cellH + 1, Graphics.BOTTOM | Graphics.LEFT);
        GameCanvas.graphics.drawRegion(GameCanvas.iconGridSheet, 0, 0, 38, 25, Sprite.TRANS_MIRROR_ROT180, cellW + 1, cellH, Graphics.TOP | Graphics.RIGHT);
        GameCanvas.graphics.drawRegion(GameCanvas.iconGridSheet, 0, 0, 38, 25, Sprite.TRANS_ROT180, cellW, cellH, Graphics.TOP | Graphics.LEFT);
        int base = inverted ? 16 : 0;
        // Each cell takes three ints: x offset, y offset, icon id
        int pos = 0;
        for (int i = 0; i < 11; i++) {
            int px = cellW - 3;
            if (inverted) {
                px -= cells[pos++];
            } else {
                px += cells[pos++];
            }
            int py2 = cellH - 3 - cells[pos++];
            int p;
            // Items whose bit is set in lockedMask show icon 4 while paintCount bit 2 is clear, so
            // they blink between icon 4 and their own icon every four paints.
            if ((GameCanvas.paintCount & 4) == 0 && (lockedMask & (1 << i)) != 0) {
                p = 4;
            } else {
                p = GameCanvas.bitToIndex(cells[pos]);
            }
            // pos always advances past the icon id, even when the id was not used, so the triples
            // stay aligned.
            pos++;
            GameCanvas.graphics.setClip(px, py2, 7, 7);
            // iconSel is a strip of 7-pixel icons; shifting it left by p * 7 under the 7x7 clip
            // shows icon p.
            GameCanvas.graphics.drawImage(GameCanvas.iconSel, px - (p * 7), py2, Graphics.TOP | Graphics.LEFT);
            if (GameCanvas.squad[base + i].placed) {
                GameCanvas.graphics.setColor(0);
                // Placed squad entries get a diagonal line drawn across their icon.
                GameCanvas.graphics.drawLine(px, py2, px + 7, py2 + 7);
            }
        }
        GameCanvas.graphics.setClip(0, 0, 176, 220);
    }

    /**
     * A 22x12 tab whose bottom two rows take the colour teamColors[bitToIndex(id)], with the label
     * string bitToCode(id) centred on it.
     */
    private static void drawColoredTab(int id, int x, int y) {
        GameCanvas.graphics.setColor(3359795);
        GameCanvas.graphics.fillRect(x, y, 22, 12);
        int cid = GameCanvas.bitToIndex(id);
        GameCanvas.graphics.setColor(GameCanvas.teamColors[cid]);
        GameCanvas.graphics.fillRect(x, y + 10, 22, 2);
        GameCanvas.drawGlyphs(GameCanvas.stringTable[GameCanvas.bitToCode(id)], x + 11, y + 6, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Moves the cursor through 16 entries with an 11-row window that scrolls one row at a time and
     * wraps. Up from entry 0 sets the window to 5..15 and the cursor to 15. Down past 15 resets
     * the window to 0..10 and the cursor to 0.
     */
    public static final void advanceCursor() {
        if ((GameCanvas.keyHistory[4] & 513) != 0) {
            GameCanvas.cursor--;
            if (GameCanvas.cursor < GameCanvas.scrollTop) {
                if (GameCanvas.scrollTop > 0) {
                    GameCanvas.scrollTop--;
                    GameCanvas.scrollEnd--;
                    return;
                }
                GameCanvas.scrollEnd = 16;
                GameCanvas.scrollTop = GameCanvas.scrollEnd - 11;
                GameCanvas.cursor = GameCanvas.scrollEnd - 1;
            }
        } else if ((GameCanvas.keyHistory[4] & 32770) != 0) {
            GameCanvas.cursor++;
            if (GameCanvas.cursor >= GameCanvas.scrollEnd) {
                if (GameCanvas.scrollEnd < 16) {
                    GameCanvas.scrollTop++;
                    GameCanvas.scrollEnd++;
                    return;
                }
                GameCanvas.scrollTop = 0;
                GameCanvas.scrollEnd = GameCanvas.scrollTop + 11;
                GameCanvas.cursor = GameCanvas.scrollTop;
            }
        }
    }

    /**
     * A nonzero redrawFlags repaints the header, team panel, arrows, stat radar, tab column and
     * row texts. secondary adds the comparison with selectedPlayer, the swap-partner box and the
     * status markers. Rows run from scrollTop to scrollEnd-1, 12 pixels apart starting at y 73.
     */
    public static final void drawSquadScreen(boolean secondary) {
        if (GameCanvas.redrawFlags != 0) {
            drawHeader(18);
            drawSlotPanel(0, 22, 8, false, false);
            drawScrollArrows(16, 110, 64, 206, 8);
            drawPanelFrame(116, 75, 57, 50);
            if (secondary && GameCanvas.selectedPlayer != -1) {
                drawStatComparison(GameCanvas.squad[GameCanvas.selectedPlayer], GameCanvas.squad[GameCanvas.cursor]);
            } else {
                drawStatComparison(null, GameCanvas.squad[GameCanvas.cursor]);
            }
            int y = 148;
            drawColoredTab(GameCanvas.squad[GameCanvas.cursor].mask, 133, 148);
            int mask = 0;
            int slot = 0;
            // Fills three slots below the main tab at y 148 by walking bits 0..7 of number. Each
            // set bit adds a tab 15 pixels lower; after bit 7, grey empty boxes fill the remaining
            // slots. Example with only bit 1 set: one tab at 163, then empty boxes at 178 and 193.
            while (slot < 3) {
                if (mask >= 8) {
                    y += 15;
                    GameCanvas.graphics.setColor(15658734);
                    GameCanvas.graphics.drawRect(132, y - 1, 23, 13);
                    GameCanvas.graphics.setColor(7829367);
                    GameCanvas.graphics.fillRect(133, y, 22, 12);
                    slot++;
                } else {
                    int s = GameCanvas.squad[GameCanvas.cursor].number & (1 << mask);
                    if (s != 0) {
                        y += 15;
                        drawColoredTab(s, 133, y);
                        slot++;
                    }
                    GameCanvas.graphics.setColor(15658734);
                    // The outline is drawn on every bit checked, so a clear bit redraws it over
                    // the current tab.
                    GameCanvas.graphics.drawRect(132, y - 1, 23, 13);
                }
                mask++;
            }
        }
        int i = 73;
        for (int row = GameCanvas.scrollTop; row < GameCanvas.scrollEnd; row++) {
            if (GameCanvas.redrawFlags != 0) {
                int clr2 = 7829367;
                if ((row & 1) != 0) {
                    clr2 = 4473924;
                }
                int clr;
                // Row colour priority is the cursor, then the selected row in secondary mode, then
                // alternating shades. The shades differ for rows 0..10 and 11 on, and only the
                // 11-and-on shades make barImage appear below.
                if (GameCanvas.cursor == row) {
                    clr = GameCanvas.selectionColor;
                    // Shows the partner's tab and name in a box at the top right. The name's
                    // background colour depends on whether the cursor is in the first 11 rows.
                    if (secondary && GameCanvas.squad[GameCanvas.cursor].swapPartner != null) {
                        GameCanvas.graphics.setColor(15658734);
                        GameCanvas.graphics.fillRect(79, 47, 95, 14);
                        drawColoredTab(GameCanvas.squad[GameCanvas.cursor].swapPartner.mask, 80, 48);
                        if (GameCanvas.cursor < 11) {
                            GameCanvas.graphics.setColor(10083720);
                        } else {
                            GameCanvas.graphics.setColor(13421772);
                        }
                        GameCanvas.graphics.fillRect(103, 48, 70, 12);
                        GameCanvas.drawGlyphs(GameCanvas.squad[GameCanvas.cursor].swapPartner.name, 138, 54, Graphics.VCENTER | Graphics.HCENTER);
                    }
                } else if (secondary && GameCanvas.selectedPlayer == row) {
                    clr = 14483473;
                } else if ((row & 1) != 0) {
                    if (row < 11) {
                        clr = 7829367;
                    } else {
                        clr = 6719590;
                    }
                } else if (row < 11) {
                    clr = 13421772;
                } else {
                    clr = 10083720;
                }
                GameCanvas.graphics.setColor(clr2);
                if (row < 11) {
                    // Rows 0..10 take their tab id from the third int of each homeFormation triple,
                    // later rows from the item. Index 11 also splits the two row colour schemes.
                    drawColoredTab(GameCanvas.homeFormation[(row * 3) + 2], 16, i);
                } else {
                    drawColoredTab(GameCanvas.squad[row].mask, 16, i);
                }
                if (GameCanvas.cursor == row) {
                    GameCanvas.drawTiled(GameCanvas.graphics, GameCanvas.selectionBar, 39, i, 12);
                } else if (secondary && GameCanvas.selectedPlayer == row) {
                    GameCanvas.graphics.setColor(14483473);
                    GameCanvas.graphics.fillRect(39, i, 74, 12);
                } else if (clr == 6719590 || clr == 10083720) {
                    GameCanvas.drawTiled(GameCanvas.graphics, GameCanvas.barImage, 39, i, 12);
                }
                GameCanvas.drawGlyphs(GameCanvas.squad[row].name, 42, i + 6, Graphics.VCENTER | Graphics.LEFT);
            }
            if (secondary) {
                int playerType;
                // Maps the flag bits to a marker code, testing in this order: zero, bit 16, bit 4,
                // low bits clear, bit 8 with the low bits not both set, both low bits set. In the
                // code, bits 2 and 4 draw the first marker, red when bit 2 is set and yellow
                // otherwise, and bit 1 makes it blink. Bit 16 draws a second yellow marker 2
                // pixels lower, and bit 8 makes that one blink. Example: 29 (16+8+4+1) gives two
                // blinking yellow markers.
                byte accessState = GameCanvas.squad[row].flags;
                if (accessState == 0) {
                    playerType = 0;
                } else if ((accessState & 16) != 0) {
                    playerType = 2;
                } else if ((accessState & 4) != 0) {
                    playerType = 3;
                } else if ((accessState & 3) == 0) {
                    playerType = 4;
                } else if ((accessState & 8) != 0 && (accessState & 3) != 3) {
                    playerType = 21;
                } else if ((accessState & 3) == 3) {
                    playerType = 29;
                } else {
                    playerType = 5;
                }
                // Odd-valued markers only show while the blink bits in options are set
                if ((playerType & 6) != 0 && ((playerType & 1) == 0 || (GameCanvas.paintCount & 6) != 0)) {
                    if ((playerType & 2) != 0) {
                        GameCanvas.graphics.setColor(16711680);
                    } else {
                        GameCanvas.graphics.setColor(16768256);
                    }
                    // The marker is fontHeight tall and centred in the 12-pixel row.
                    GameCanvas.graphics.fillRect(105, i + ((12 - GameCanvas.fontHeight) >> 1), 6, GameCanvas.fontHeight);
                    GameCanvas.graphics.setColor(0);
                    GameCanvas.graphics.drawRect(105, i + ((12 - GameCanvas.fontHeight) >> 1), 5, GameCanvas.fontHeight - 1);
                }
                if ((playerType & 16) != 0 && ((playerType & 8) == 0 || (GameCanvas.paintCount & 6) != 0)) {
                    GameCanvas.graphics.setColor(16768256);
                    GameCanvas.graphics.fillRect(103, i + ((12 - GameCanvas.fontHeight) >> 1) + 2, 6, GameCanvas.fontHeight);
                    GameCanvas.graphics.setColor(0);
                    GameCanvas.graphics.drawRect(103, i + ((12 - GameCanvas.fontHeight) >> 1) + 2, 5, GameCanvas.fontHeight - 1);
                }
            }
            i += 12;
        }
    }

    /**
     * Draws the header at y 34, the home panel on the left (4) and the away panel on the right
     * (8), then the two scores in the large font on either side of the dash at x 88.
     */
    public static final void drawScoreBox() {
        drawHeader(34);
        drawSlotPanel(0, 38, 4, false, false);
        drawSlotPanel(1, 38, 8, false, false);
        GameCanvas.drawShadowText("-", 88, 43, Graphics.VCENTER | Graphics.HCENTER);
        GameCanvas.setFont(GameCanvas.fontLarge, GameCanvas.largeCharMap);
        GameCanvas.drawGlyphs(String.valueOf(Match.scores[0]), 83, 43, Graphics.VCENTER | Graphics.RIGHT);
        GameCanvas.drawGlyphs(String.valueOf(Match.scores[1]), 93, 43, Graphics.VCENTER | Graphics.LEFT);
        GameCanvas.setFont(GameCanvas.fontSmall, GameCanvas.smallCharMap);
    }

    public static final void drawCenteredLabel(String text, int baseY) {
        // '|' splits the text into lines, and half of blockHeight is added to centre the block on
        // baseY.
        GameCanvas.drawWrappedText(text, '|', 88, (GameCanvas.blockHeight >> 1) + baseY, Graphics.VCENTER | Graphics.HCENTER, -1);
    }

    /**
     * Returns the y of the next row, 19 pixels lower, so callers can chain calls. It leaves the
     * colour from the last setColor active.
     */
    public static final int drawLabeledRow(int y, int index, int itemType, String label, String value) {
        GameCanvas.drawShadowText(index + " .", 19, 9 + y, Graphics.VCENTER | Graphics.RIGHT);
        drawIconFrame(24, 4 + y, itemType, 0);
        GameCanvas.drawGlyphs(label, 49, 9 + y, Graphics.VCENTER | Graphics.LEFT);
        GameCanvas.drawShadowText(value, 145, 9 + y, Graphics.VCENTER | Graphics.HCENTER);
        GameCanvas.graphics.setColor(2236962);
        return y + 19;
    }

    public static final void drawPairValue() {
        // Drawn only after period 3. Each side is the low byte of scores[2] or scores[3]; in
        // period 5, scores[4] and scores[5] are added. Example: scores[2] 1 and scores[4] 3 give
        // 4.
        if (Match.period > 3) {
            int val1 = Match.scores[2] & 255;
            int val2 = Match.scores[3] & 255;
            if (Match.period == 5) {
                val1 += Match.scores[4];
                val2 += Match.scores[5];
            }
            String s1 = String.valueOf(val1);
            String s2 = String.valueOf(val2);
            GameCanvas.drawGlyphs("-", 125, 62, Graphics.VCENTER | Graphics.HCENTER);
            GameCanvas.drawGlyphs(s1, 120, 62, Graphics.VCENTER | Graphics.RIGHT);
            GameCanvas.drawGlyphs(s2, 130, 62, Graphics.VCENTER | Graphics.LEFT);
            // String 244 follows the right-hand value, offset by that value's pixel width.
            GameCanvas.drawShadowText(GameCanvas.stringTable[244], 133 + GameCanvas.textWidth(s2), 62, Graphics.VCENTER | Graphics.LEFT);
        }
    }
}
