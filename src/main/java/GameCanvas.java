/*
 * Runs the game's display loop and most of its non-match logic, keeping all state in static fields
 * that GameScreen, Match and ScreenRenderer read and set directly. paint stores the Graphics, lets
 * GameScreen.updateState advance and draw, then queues run through callSerially. run releases
 * overdue soft keys, requests the next repaint and waits out the frame time set by fps. Data comes
 * from packed resource files read through one forward-only stream: openResource, then readBytes,
 * loadBlock or loadScratch at rising offsets, then releaseBuffers. Settings, score tables and
 * saved competitions live in record stores named cnf, fgc, fkc, cup, lg and ml, and cnf holds the
 * sizes of the last three, so it must be read first. The competition code builds team tables,
 * fixtures and standings, simulates the computer's matches and keeps per-player goal and status
 * records from round to round.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Nearly everything here is static, so one instance serves as the MIDP canvas while the rest of
 * the program works on the shared fields. Apart from the constructor, the system calls into it
 * only through paint, run, keyPressed, keyReleased, hideNotify and showNotify.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Only initDefaults assigns these start values: mode 3, level 2, frameCounter 30 and speed 6,
     * and state 3 in place of the 0 it is declared with.
     */
    public static int mode;
    public static int level;
    public static int frameCounter;
    public static int speed;
    public static int state = 0;
    public static Image imageA;
    /**
     * drawRoundTable tiles this behind team 0's row with drawTiled, 12 copies two pixels apart for
     * the 24-pixel row.
     */
    public static Image rowStripe;
    public static Image imageC;
    public static Image imageD;
    public static Image imageE;
    /**
     * The logical screen size, and offsets that centre 176 x 208 splash art within it. initSplash
     * fixes the size at 176 x 220, which gives offsetX 0 and offsetY 6.
     */
    private static int screenW;
    private static int screenH;
    private static int offsetX;
    private static int offsetY;
    /**
     * The splash step for updateSplash: 0 starts, 1 shows the title and grade, 2 also asks about
     * sound, 3 plays the logo rows, and any higher value clears the screen to black.
     */
    private static int phase = 0;
    /**
     * Counts frames in phase 1 from 0 to 15, so the title holds for 16 frames before the sound
     * prompt appears.
     */
    private static int phaseTimer = 0;
    /**
     * The screenTable row being shown. It is incremented before drawing, so row 0 only supplies
     * the first delay and is never drawn.
     */
    private static int logoIndex = 0;
    /**
     * The time the previous logo row finished. It stays 0 until the first row, which therefore
     * skips the top-up wait.
     */
    private static long lastFrameMs;
    /**
     * True while updateSplash waits for a soft key. Either soft key ends the wait: the left one
     * sets soundOn and the right one clears it.
     */
    private static boolean awaitingInput = true;
    public static boolean soundOn = false;
    /**
     * Set when the logo sequence ends or when phase is past 3. From then on every updateSplash
     * call requests state 1.
     */
    private static boolean splashDone = false;

    private static Image titleImage;

    private static Image gradeImage;

    private static Image soundAskImage;

    private static Image bgImage;

    private static Image[] logoImages;

    private static Image transImage1 = null;
    private static Image transImage2 = null;

    /**
     * The centre x of the three logo slots in drawLogoFrame. Logo id 3 always takes slot 0's x and
     * id 4 slot 2's, whichever slot lists them.
     */
    private static int[] slotX = { 35, 88, 140 };

    /**
     * Vertical offsets added to 100 for ordinary logo rows. Index 6, which is 2, is the resting
     * height each slide sequence ends on.
     */
    private static int[] yOffsets = {
            16, 14, 5, 1, -3, -2, 2};

    /**
     * For logo id 5, the second value of a pair picks the picture. 18 draws transImage1 at y 73,
     * 15 draws logo 5 centred at y 100, and -2 draws transImage2 at y 72. 0 matches no branch, so
     * that slot stays blank for the frame.
     */
    private static int[] rowKinds = { 18, 15, -2,  0};

    /**
     * The minimum gap between logo rows, in ms. updateSplash tops up its sleep to this if less
     * time has passed.
     */
    private static int frameDelay = 40;

    // Each row: three (logo, y offset) pairs followed by the frame delay in ms.
    private static int[][] screenTable = {

            { 2, yOffsets[6], 0, yOffsets[6], 1, yOffsets[6], frameDelay},
            { 2, yOffsets[2], 0, yOffsets[2], 1, yOffsets[2], 200},
            { 2, yOffsets[1], 0, yOffsets[1], 1, yOffsets[1], frameDelay},
            { 2, yOffsets[0], 0, yOffsets[0], 1, yOffsets[0], frameDelay, 2},
            {-1, rowKinds[0], -1, rowKinds[0], -1, rowKinds[0], frameDelay},
            {-1, rowKinds[0], 5, rowKinds[0], -1, rowKinds[0], frameDelay},
            {-1, rowKinds[0], 5, rowKinds[1], -1, rowKinds[0], frameDelay},
            {-1, rowKinds[0], 5, rowKinds[2], -1, rowKinds[0], frameDelay},
            {-1, rowKinds[0], 5, rowKinds[3], -1, rowKinds[0], frameDelay},
            {-1, rowKinds[0], 5, rowKinds[0], -1, rowKinds[0], frameDelay},
            {-1, rowKinds[0], 5, rowKinds[1], 5, rowKinds[0], frameDelay, 1},
            {-1, rowKinds[0], 5, rowKinds[2], 5, rowKinds[1], frameDelay},
            { 5, rowKinds[0], 5, rowKinds[3], 5, rowKinds[2], frameDelay},
            { 5, rowKinds[1], 5, rowKinds[0], 5, rowKinds[3], frameDelay},
            { 5, rowKinds[2], 5, rowKinds[1], 5, rowKinds[0], frameDelay},
            { 5, rowKinds[3], 5, rowKinds[2], 5, rowKinds[1], frameDelay},
            { 5, rowKinds[0], 5, rowKinds[3], 5, rowKinds[2], frameDelay},
            { 5, rowKinds[1], 5, rowKinds[0], 5, rowKinds[3], frameDelay},

            { 5, rowKinds[2], 2, yOffsets[0], 5, rowKinds[0], frameDelay},
            { 5, rowKinds[3], 2, yOffsets[1], 5, rowKinds[1], frameDelay},
            { 5, rowKinds[0], 2, yOffsets[2], 5, rowKinds[2], frameDelay},
            { 5, rowKinds[1], 2, yOffsets[3], 5, rowKinds[3], frameDelay},
            { 5, rowKinds[2], 2, yOffsets[4], 5, rowKinds[0], frameDelay},
            { 5, rowKinds[3], 2, yOffsets[5], 5, rowKinds[1], frameDelay},
            { 3, yOffsets[0], 2, yOffsets[6], 5, rowKinds[2], frameDelay},
            { 3, yOffsets[1], 2, yOffsets[6], 5, rowKinds[3], frameDelay},
            { 3, yOffsets[2], 2, yOffsets[6], 5, rowKinds[0], frameDelay},
            { 3, yOffsets[3], 2, yOffsets[6], 5, rowKinds[1], frameDelay},
            { 3, yOffsets[4], 2, yOffsets[6], 5, rowKinds[2], frameDelay},
            { 3, yOffsets[5], 2, yOffsets[6], 5, rowKinds[3], frameDelay},
            { 4, yOffsets[0], 2, yOffsets[6], 3, yOffsets[6], frameDelay},
            { 4, yOffsets[1], 2, yOffsets[6], 3, yOffsets[6], frameDelay},
            { 4, yOffsets[2], 2, yOffsets[6], 3, yOffsets[6], frameDelay},
            { 4, yOffsets[6], 2, yOffsets[6], 3, yOffsets[6], 1000},
    };
    /**
     * initSplash creates and realizes this player. It is started on the first logo row only when
     * soundOn is set, and releaseSplash stops or closes it.
     */
    private static Player player;
    public static final int[][] menuLayout = {

            {48,   0, -18,   0, -1,    0, -15,   0, -1},
            {53,  18,  -4,   7, -5,   15,  -3,   5, -1},
            {49,  10,  17,  12, 1,     8,  14,   6,  8},
            {51, -10,  17, -12, 1,    -8,  14,  -6,  8},
            {52,-18,  -4,   -7, -5,  -15,  -3,   -5, -1}
    };
    public static final int[] paletteColors = { 0x00CCCCCC, 0x00EEEEEE, 0x00777777, 0x00AAAAAA};
    private static int paletteCount = paletteColors.length;

    /**
     * With four palette colours this is 1 + 4 + 1 = 6, which makes panelLimit 115 + 6 + 10 = 131.
     */
    public static final int paletteLimit = 1 + paletteCount + 1;
    public static final int panelLimit = 115 + paletteLimit + 10;
    /**
     * Default scores, one per rank, that packScores(true) writes into a new fgc store. Each must
     * fit in 16 bits, because only two bytes are kept per score.
     */
    private static int[] bestTimes = { 220, 398, 572, 830, 1170 };
    public static final String[] bestTimeNames = { "Ann", "Ben", "Cleo", "Dirk", "Emma" };
    /**
     * Defaults for fkc from packScores(false). 21499 still fits the same two-byte field.
     */
    private static int[] bestScores = { 21499, 15420, 13602, 10513, 8250 };
    public static final String[] bestScoreNames = { "Fay", "Gil", "Hal", "Ines", "Jon" };
    public static final int[] helpTopics = {
            147, 152, 150, 143, 144, 148, 140, 154, 141, 151, 140, 153, 146, 155, 145, 142, 149 };
    /**
     * Pairs of a string id and a small value. One menus row uses length >> 1, which is 3 here, as
     * its count.
     */
    public static final int[] keyHelp = {
            185, 0x01, 186, 0x03, 189, 0x03
    };
    /**
     * Pairs as in keyHelp. Their pair count, 9, becomes the second value of one menus row.
     */
    public static final int[] subMenuHelp = {
            173, 1, 174, 1, 175, 1, 176, 1, 177, 1, 178, 1, 179, 2, 181, 1, 182, 2 };
    /**
     * Also pairs, so creditCount is 10 >> 1 = 5.
     */
    public static final int[] creditIndex = { -1, 0, 320, 0, 18, 0, 19, 0, 20, 1 };
    public static final int creditCount = creditIndex.length >> 1;
    // Menu entries as triples: text id, extra id, packed flags.
    public static final short[] menuEntries = {
            130, -1, 320, 119, -1, 72, 120, -1, 2424, 61, -1, 992, 124, -1, 4680, 241, -1, 160, 139, -1,
            192, 132, -1, 336, 0, -1, 304, 99, -1, 352, 208, -1, 2, 207, -1, 0, 117, 226, 53, 91, 92, 2101, 321,
            322, 6197, 101, 207, 8229, 275, 276, 10325, 290, 292, 12325, 245, -1, 64, 47, -1, 640, 46, -1, 656, 221,
            -1, 48, 122, -1, 12664, 121, -1, 14712, 123, -1, 16760, 234, -1, 368, 218, -1, 0, 230, -1, 2652, 54, -1,
            4684, 230, -1, 448, 54, -1, 464, 82, -1, 2652, 81, -1, 8796, 78, -1, 4684, 79, -1, 6732, 236, -1, 544,
            263, -1, 432, 125, -1, 6728, 126, -1, 10824, 240, -1, 16581, 184, 205, 14373, 194, 205, 6181, 220, -1,
            864, 98, -1, 880, 118, -1, 208, 74, -1, 240, 195, -1, 224, 119, -1, 256, 156, -1, 288, 192, -1, 272,
            260, -1, 2, 257, -1, 944, 102, -1, 672, 273, -1, 2, 221, -1, 736, 40, -1, 1136, 222, -1, 704, 135, -1,
            720, 246, -1, 64, 255, -1, 624, 318, -1, 144, 291, -1, 576, 237, -1, 512, 210, -1, 512, 224, -1, 752,
            -1, -1, 0, 205, -1, 4132, 206, -1, 4132, 274, 205, 4133, 208, -1, 64, 207, -1, 4168, 8, -1, 1008, 127,
            -1, -23992, 265, -1, 1024, 116, -1, 1152, 29, -1, 1104, 10, -1, -31648, 28, -1, 0};
    /**
     * menuEntries triple numbers whose flag word gets bit 0x8000 in demo mode. updateSelection's
     * cursor loop steps over entries with that bit, and the constructor drops this array once it
     * has used it.
     */
    private static int[] flaggedIds = { 1, 22, 23, 24, 4, 12, 15, 16, 37, 38, 74, 43, 72, 76, 75 };
    /**
     * Option values, indexed by bits 11-14 of an entry's flags. Index 2 switches music in
     * updateSelection, where 0 plays. Indexes 0, 1 and 3 are packed into cnf. Index 4 is 1 in
     * table stages and 0 in knockout stages, 5 gets a random 0-4 in initRound, and 6 chooses how
     * pickOpponents fills the field.
     */
    public static final int[] settings = { 1, 0, 1, 1, 0, 0, 0, 0, 1, 0};
    /**
     * Lists of menuEntries triple numbers. In rows that start with -1, the second value is a count
     * taken from one of the help tables. Demo type 1 rewrites the first entry of row 24.
     */
    public static final short[][] menus = {
            {66, 67}, {1, 2, 3, 4, 71, 42, 5, 6, 9}, {0, 1, 2, 3, 4, 71, 42, 5, 6, 9},
            {1, 2, 7, 3, 4, 71, 42, 5, 6, 9}, {0, 1, 2, 7, 3, 4, 71, 42, 5, 6, 9}, {12, 13, 15, 16}, {12, 13, 17},
            {18, 19, 20, 21}, {13, 39, 40}, {13}, {12, 13, 68, 41, 43}, {10, 11}, {69, 70},
            {50, 51, 52, 5, 6, 54, 9}, {50, 5, 54, 9}, {50, 53, 5, 54, 9}, {50, 51, 77, 73, 5, 6, 55, 54, 9},
            {50, 51, 52, 5, 6, 55, 54, 9}, {68, 41}, {39, 40, 68, 41}, {68}, {19, 20}, {50, 52, 56, 57, 54, 9},
            {0, 50, 52, 56, 57, 54, 9}, {58, 56, 57, 21}, {59, 61, 56, 57, 21}, {59, 61, 21}, {23, 22, 24},
            {25, 26}, {29, 30}, {27, 28}, {31, 32}, {33, 34}, {35, 36}, {63, 36, 21}, {62, 63, 36, 21},
            {37, 38, 72}, {60, 61, 75, 21}, {44, 45, 46, 8}, {44, 45, 46}, {-1, (short) (subMenuHelp.length >> 1), 47},
            {-1, 17, 48}, {-1, (short) (keyHelp.length >> 1), 49}, {74, 75, 76}};
    public static final int[] trophyStringIds = { 82, 81, 78, 79, 231, 58, 287, 285 };
    /**
     * The bitmask of keys currently down. keyPressed ORs in the bit from keyToMask, keyReleased
     * clears it, and showNotify resets the whole mask to 0.
     */
    public static int keyState;

    /**
     * Ten words of key state that updateKeys derives from word 0 each frame.
     */
    public static final int[] keyHistory = new int[10];
    /**
     * When nonzero, the time at which run sends a release for key -6. fire2AtMs does the same for
     * key -7.
     */
    private static long fireAtMs = 0L;
    private static long fire2AtMs = 0L;
    public static MIDlet midlet;
    public static Graphics graphics;
    public static boolean demoMode;
    public static String demoUrl;
    public static boolean demoType1;
    public static boolean upSellOn;
    public static String upSellUrl;
    public static Image demoBanner;
    public static Image backImage;
    public static Image frontImage;
    public static Image leftImage;
    public static Image rightImage;
    public static Image topImage;
    public static Image bottomImage;
    public static Image cornerImage;
    public static Image borderImage;
    public static Image fillImage;
    public static Image markImage;
    public static Image menuBg;
    public static Image[] homeKits;
    public static Image[] awayKits;
    public static Image pitchImage;
    public static Image ballImage;
    public static Image shadowImage;
    public static Image listImage;
    public static Image flagImage;
    public static Image leagueLogos;
    public static Image badgeAtlas;
    public static Image matchImage;
    public static Image homeBadge;
    public static Image awayBadge;
    public static Image barImage;
    public static Image statsImage;
    public static Image trophyImage;
    public static Image scoreImage;
    public static Image iconSel;
    /**
     * The one open resource file and how many of its bytes have been consumed. readBytes can only
     * skip forward, so all reads after one openResource must come at rising offsets.
     */
    public static InputStream resourceStream;
    private static int streamPos;
    /**
     * Working buffers for the current load. loadBlock and loadScratch replace them, images are cut
     * from loadBuffer, and releaseBuffers drops both.
     */
    public static byte[] loadBuffer;
    public static byte[] scratchBuffer;
    /**
     * The CRC-32 lookup table that imageRow builds on first use. releaseBuffers drops it, so each
     * session that patches images builds it again.
     */
    public static int[] crcTable;
    private static RecordStore recordStore;
    /**
     * Saved in byte 8 of cnf. checkTrophy sets bit 0 and checkUnlocks sets bit 1, and loadSettings
     * reapplies both to the menu items at startup.
     */
    public static int flagBits;
    private static byte storedMode;
    /**
     * One bit per trophy, ORed in by loadTrophyImage when a game starts. It is stored in bytes
     * 16-17 of cnf and tested by loadUnlockImage.
     */
    public static short unlockBits;
    /**
     * Indexed by unlockBits bit number; loadTrophyImage loads the same ranges.
     */
    private static int[][] imageRanges = {
            {6728, 719},
            {7447, 1088},
            {5232, 852},
            {6084, 644},
            {4261, 971}, {3023, 1238},
            {11734, 957},
            {12691, 837}
    };
    /**
     * Marks which competitions have a saved record: 1 for lg, 2 for cup, 4 for ml. saveCompetition
     * sets the bits and deleteCompetition clears them.
     */
    public static byte saveFlags;
    public static byte tutorialShown;
    public static byte challengeSaved;
    /**
     * Byte sizes of the saved cup, lg and ml records. They are kept in cnf because loadRecord
     * needs them to size its buffer before reading.
     */
    private static int cupLength;
    private static int lgLength;
    private static int mlLength;
    public static String unlockMessage;
    /**
     * Eleven offsets read from the head of /m. They index the block that starts at byte 1290,
     * because every read of the team lists uses loadBlock(1290, 911), which puts byte 1290 at
     * index 0. Each offset points at a count byte followed by that many two-byte team record
     * offsets.
     */
    public static int[] dataOffsets;
    public static int difficulty = -1;
    public static final int[] leagueTitles = { 0, 229, 1, 55, 2, 56, 3, 57, 4, 60, 5, 59 };
    public static final int[] teamColors = { 15654161, 3394781, 1162086, 16720435 };
    private static int[] dayLabelIds = { 216, 217, 211, 215, 214, 212, 213 };
    /**
     * Seven ints per text box: string id, x, top y, anchor, text height, clip top and clip height.
     * layoutText fills box 0, and drawWrappedText reads box * 7 + 5 and box * 7 + 6.
     */
    public static int[] textLayout;
    public static String[] stringTable;
    public static String[] licenseLines;
    public static String[] creditLines;
    /**
     * The bitmap font and character map used by charWidth, textWidth and drawGlyphs. setFont swaps
     * both, together with fontHeight.
     */
    private static GlyphRenderer fontRenderer;
    public static GlyphRenderer fontSmall;
    public static GlyphRenderer fontLarge;
    private static byte[] charMap;
    /**
     * 256 entries that map a character code to a glyph frame, with -1 meaning no glyph. buildIndex
     * fills tables of this shape.
     */
    public static final byte[] smallCharMap = new byte[256];
    public static final byte[] largeCharMap = new byte[256];
    public static int fontHeight;
    public static int textOffset;
    public static int roundIndex;
    public static int maxRound;
    public static int savedLevel;
    public static int savedDifficulty;
    public static int savedTrophyId;
    /**
     * Three ints per competition team: record offset in /o, icon row, and the packed ratings from
     * record bytes 113-115. Team 0 is the player's team.
     */
    public static int[] teamIndex;
    public static int teamCount;
    /**
     * In table stages, eight shorts per team: points, won, drawn, lost, goals for, goals against,
     * difference and the last match's goals. In knockout stages, two shorts per team: wins and the
     * last match's goals.
     */
    public static short[] standings;
    /**
     * Maps a position to a team index. rankRange fills it, and initCompetition and swapDivisions
     * reset it to the identity order.
     */
    public static byte[] rankOrder;
    /**
     * Pairs of team indices for the round. Pair 0 is the match the player plays, and every other
     * pair is simulated.
     */
    public static byte[] fixtures;
    public static int matchCount;
    public static boolean groupStage;
    public static boolean eliminated;
    public static int stageCount;
    /**
     * Used in mode 8 only. It holds the record offsets of the sixteen teams in the division team 0
     * is not in, and swapDivisions exchanges them slot by slot.
     */
    private static int[] otherDivision;
    public static boolean topDivision;
    public static boolean divisionChanged;
    /**
     * Packed per-player records, kept across rounds and saved with the competition. The bit layout
     * is described in addScorers.
     */
    public static int[] playerRecords;
    /**
     * Frames left for the current message band. setMessage sets it and showMessage counts it down.
     */
    public static int pendingFrames;
    public static String messageText;
    private static int messageKind;
    public static int itemCount;
    public static boolean listDirty;
    /**
     * menuEntries triple numbers for the list on screen. updateSelection reads the flag word at
     * menuItems[cursor] * 3 + 2.
     */
    public static short[] menuItems;
    public static byte[] groupTable;
    public static int menuTop;
    public static int cursor;
    public static boolean saveRequested;
    /**
     * Saved states for GameScreen.pushState. checkUnlocks treats 0 as empty.
     */
    public static long stateStack;
    public static int previousState = -1;
    public static int currentState = -1;
    public static int nextState = -1;
    public static int stateTimer;
    public static String statusText;
    public static int seasonMode;
    public static int selectedTeam;
    public static int selectedPlayer;
    public static int unlockIndex;
    public static String[] teamNames;
    public static int[] leagueTeams;
    public static int leagueSize;
    public static int homeTeam = -1;
    public static int awayTeam = -1;
    public static int homeLeague = -1;
    public static int awayLeague = -1;
    /**
     * Five ints per side, as loadTeamEntry fills them: record offset, icon row, formation bits,
     * packed ratings and kit byte.
     */
    public static int[][] teamSlots = new int[2][];
    /**
     * Two names per side: entries 0 and 1 for side 0, and 2 and 3 for side 1.
     */
    public static String[] teamNameTable = new String[4];
    public static int menuCount;
    public static int menuPage;
    public static int menuRow;
    public static int listOffset;
    public static int subMode;
    /**
     * The kit chosen for each side, 0 or 1. It selects a 33-byte kit block in /o and a nibble of
     * the kit byte.
     */
    public static int homeKit;
    public static int awayKit;
    public static int menuIndex;
    /**
     * A seven-row window for long lists. While there are more than seven items, updateSelection
     * keeps cursor between scrollTop and scrollEnd - 1.
     */
    public static int scrollTop;
    public static int scrollEnd;
    public static int listIndex;
    public static int pendingIndex = -1;
    public static int listCount;
    /**
     * Filled by loadFormations: three bytes per row, then per-row counts followed by their running
     * totals, then 32 bytes per formation.
     */
    public static byte[] formationNumbers;
    public static byte[] formationVariants;
    public static byte[] formationSpots;
    /**
     * 33 ints each, from buildFormation: a three-int header, then ten rows of x, y and position
     * bit.
     */
    public static int[] homeFormation;
    public static int[] awayFormation;
    /**
     * 0 confirms and 1 backs out. checkSoftKeys sets it from the soft keys and updateSelection
     * acts on it.
     */
    public static int selectAction;
    public static int cursorX;
    public static int cursorY;
    /**
     * Frames left before scrollText starts moving a text box. layoutText sets it to 45.
     */
    public static int screenTimer;
    public static long stateStartTime;
    public static int titleId;
    public static int blockHeight;
    public static boolean inputLocked;
    public static int cursorSpeed;
    public static int cursorLimit;
    public static int backLabel;
    public static int confirmLabel;
    /**
     * 32 players. Entries 0-15 are side 0's, with 0-10 starting and 11-15 substitutes, and entries
     * 16-31 are side 1's.
     */
    public static Item[] squad;
    /**
     * Three ints per table row after loadScores: rank, team record offset and score.
     */
    public static int[] scoreTable;
    public static int rowCount;
    public static int scrollX;
    public static int scrollY;
    public static int scrollLimit;
    public static int paintCount;
    /**
     * The target frame rate for run's pacing. 18 gives a 55 ms frame.
     */
    public static int fps;
    public static long nextFrameMs;
    /**
     * drawSoftLabels draws nothing while this is 0.
     */
    public static int redrawFlags = -1;

    // Members added by the name join.
    public static int auxValue;
    public static int kitChoice;
    public static int loadStep;
    public static boolean loadingShown;
    public static int gridColumns;
    public static int gridCount;
    public static int gridMask;
    public static int gridRows;
    public static int gridX;
    public static int titleY;
    public static int compactTitleY;
    public static int headerShift;
    public static int resultOffset;
    public static int highlightWidth;
    public static int linkTitle = 2;
    public static int payLabel = 260;
    public static int pairCount;
    public static int selectionColor = 0xDD0011;
    public static int savedStage;
    public static int savedChallengeLevel;
    public static int savedPoints;
    public static int savedFrame;
    public static int savedMode;
    public static boolean versusMode;
    public static Image splashImage;
    public static Image titleScreenImage;
    public static Image modeImage;
    public static Image trophySheet;
    public static Image loadingIcon;
    public static Image headerBar;
    public static Image sideHeaderBar;
    public static Image selectionBar;
    public static Image checkImage;
    public static Image frameImage;
    public static Image buttonImage;
    public static Image tabImage;
    public static Image iconGridSheet;
    public static Image radarImage;
    public static Image capLeftRed;
    public static Image capLeftDark;
    public static Image capLeftLight;
    public static Image capRightRed;
    public static Image capRightDark;
    public static Image capRightLight;
    public static boolean indirect;
    public static byte[] rowAnim;
    public static int highlightBarHeight = 17;
    public static int highlightBarCount = 17;

    static {
        // Tables that are not read anywhere.
        int[] logoAnchors = { 279, 221, 259 };
        int[] scrollSteps = { 16, 12, 2, -8, -12 };
        String[] debugLabels = { "Update", "Display", "U. Coach", "U. Steering", "U. Players", "D. Engine",
                "D. Elements", "D. Fx", "D. Interface" };
        int[] panelWidths = { 156, 0, 16 };
    }

    /**
     * Sets the five start values in one place. state goes from its declared 0 to 3.
     */
    public static void initDefaults() { mode = 3; frameCounter = 30; speed = 6; level = 2; state = 3; }

    // Derives layout values from the /j images just loaded; reads nothing.
    public static final void prepareUi()
    {
        textOffset = 8;
        // Falls back to 74 when selectionBar is null, so the layout still gets a highlight width.
        highlightWidth = selectionBar != null ? selectionBar.getWidth() : 74;
    }
    /**
     * Draws count / 2 copies two pixels apart, so count works as a height in pixels: 24 gives
     * copies at y, y + 2 and so on up to y + 22.
     */
    public static void drawTiled(Graphics g, Image img, int x, int y, int count)
    {
        for (int k = 0; k < count / 2; k++) {
            g.drawImage(img, x, y + (k << 1), Graphics.TOP | Graphics.LEFT);
        }
    }
    /**
     * Clears the whole 176 x 220 screen to white, then places one image with its top-left corner
     * at (20, 70).
     */
    public static final void drawPlainScreen(Graphics g, Image bg)
    {
        g.setClip(0, 0, 176, 220);
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 220);
        g.drawImage(bg, 20, 70, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Shows four 50 x 59 pieces of one tall image in a 2 x 2 grid on white. The pieces start at
     * source rows 59, 118, 177 and 236, and each goes through drawClipped.
     */
    public static final void drawFourPanels(Graphics g, Image bg)
    {
        g.setClip(0, 0, 176, 220);
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 220);
        drawClipped(g, bg, 25,  36, 59);
        drawClipped(g, bg, 100, 36, 118);
        drawClipped(g, bg, 25,  124, 177);
        drawClipped(g, bg, 100, 124,  236);
    }
    /**
     * Draws the '|'-separated lines from y down and returns true once the bottom of the block is
     * above y 212. With fontHeight 10 and 10 lines, total is 100 + 108 = 208, so the result turns
     * true when y drops below 4.
     */
    public static final boolean scrollLicense(String s, int dummy, int y)
    {
        int lines = countParts(s, '|');
        int total = lines * fontHeight + (lines - 1) * 12;
        drawWrappedText(s, '|', 0, y, Graphics.TOP | Graphics.LEFT, -1);
        return y < -total + 220 - 8;
    }
    /**
     * Clips to a 50 x 59 window at the destination and draws the image shifted up by texY, so
     * source rows texY to texY + 58 appear in the window. The clip is then reset to the full
     * screen.
     */
    private static void drawClipped(Graphics g, Image bg, int destX, int destY, int texY)
    {

        g.setClip(destX, destY, 50, 59);

        g.drawImage(bg, destX, destY - texY,
                Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, 176, 220);
    }
    /**
     * Draws one screenTable row: a black fill, the background, then the pair at indexes i*2 and
     * i*2+1 for each slot. Logo id -1 leaves the slot empty, id 5 draws a transition picture
     * chosen by the second value, and any other id draws that logo centred at y 100 plus its
     * offset.
     */
    private static void drawLogoFrame(Graphics g, int frameNo) {

        g.setClip(0, 0, screenW, screenH);

        g.setColor(0x000000);
        g.fillRect(0, 0, screenW, screenH);
        g.drawImage(bgImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 3; i++) {
            if (screenTable[frameNo][i << 1] == -1)
                continue;
            int logoX = slotX[i];
            if (screenTable[frameNo][i << 1] == 3) logoX = slotX[0];
            else if (screenTable[frameNo][i << 1] == 4) logoX = slotX[2];
            if (screenTable[frameNo][i << 1] == 5)
            {
                // Nudges the transition pictures one pixel left in slots 1 and 2.
                int[] transOffsets = { 0, -1, -1};
                if (screenTable[frameNo][(i << 1) + 1] == rowKinds[0])
                {
                    g.drawImage(transImage1,
                            logoX + transOffsets[i] + offsetX,
                            73 + offsetY,
                            Graphics.TOP | Graphics.HCENTER);
                }
                else if (screenTable[frameNo][(i << 1) + 1] == rowKinds[1])
                {
                    g.drawImage(logoImages[screenTable[frameNo][i << 1]],
                            logoX + offsetX,
                            100 + offsetY,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
                else if (screenTable[frameNo][(i << 1) + 1] == rowKinds[2])
                {
                    g.drawImage(transImage2,
                            logoX + transOffsets[i] + offsetX,
                            72 + offsetY,
                            Graphics.TOP | Graphics.HCENTER);
                }
            }
            else
            {
                g.drawImage(logoImages[screenTable[frameNo][i << 1]],
                        logoX + offsetX,
                        screenTable[frameNo][(i << 1) + 1] + 100 + offsetY,
                        Graphics.VCENTER | Graphics.HCENTER);
            }
        }
    }
    /**
     * Any exception, interruption included, is only logged, so the wait may end early.
     */
    private static void sleepMs(int ms)
    {
        try
        {
            Thread.sleep(ms);

        }
        catch (Exception ie)
        {
            System.out.println("error in delay" + ie.toString());
        }
    }
    /**
     * Loads the splash images and the music player and resets the splash counters. All images load
     * inside one try block, so a failed image skips every later step, including the player and the
     * screen size and offsets. A failed player is only logged, and the rest of the setup still
     * runs.
     */
    public static final void initSplash() {

        // With no items and both soft labels at -1, drawSoftLabels shows nothing during the
        // splash.
        itemCount = 0;
        backLabel = -1;
        confirmLabel = -1;
        try
        {
            titleImage = Image.createImage("/gplus_gameTitle.png");
            gradeImage = Image.createImage("/gplus_gameGrade.png");
            soundAskImage = Image.createImage("/gplus_soundAsk.png");
            logoImages = new Image[6];
            bgImage = Image.createImage("/gplus_bg.png");
            for (int i = 0; i < 6; i++)
            {
                logoImages[i] = Image.createImage(
                        "/gplus_logo" + i + ".png");
            }
            transImage1 = Image.createImage("/gplus_trans1.png");
            transImage2 = Image.createImage("/gplus_trans2.png");
            phase = 0;
            logoIndex = 0;
            phaseTimer = 0;
            try
            {
                // The player is realized here, set to volume level 0x3C (60 on the 0-100 scale),
                // and started later from updateSplash.
                player = Manager.createPlayer(App.instance.getClass().getResourceAsStream("/sound1.mid"), "audio/midi");
                player.realize();
                VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
                if (vc != null) vc.setLevel(0x3C);
            }
            catch (Exception e)
            {
                System.out.println("error in gplus_initSound: " + e.toString());
            }
            screenW = 176;
            screenH = 220;
            // Centres 176 x 208 artwork on the fixed 176 x 220 screen: offsetX is 0 and offsetY is
            // (220 - 208) / 2 = 6.
            offsetX = (screenW - 176) / 2;
            offsetY = (screenH - 208) / 2;
        }
        catch (Exception ex)
        {
            System.out.println("there is a error when init........." + ex.toString());
        }
    }

    /**
     * Advances the splash by one step per call and draws that step to graphics. Once splashDone is
     * set, every call requests GameScreen state 1.
     */
    public static final void updateSplash()
    {
        // checkSoftKeys runs first but only sets selectAction. The sound choice is read from
        // keyHistory[4] below.
        checkSoftKeys();
        if (awaitingInput)
        {
            // Left soft key enables sound, right soft key disables it.
            if ((keyHistory[4] & 0x20) != 0)
            {
                // 0x20 is the bit keyToMask gives key -6.
                awaitingInput = false;
                soundOn = true;
            }
            else if ((keyHistory[4] & 0x40) != 0)
            {
                // 0x40 is the bit shared by keys -7, -8 and -11.
                awaitingInput = false;
                soundOn = false;
            }
        }
        Graphics g = graphics;
        switch (phase)
        {
            // The first call only moves on to phase 1, so it draws nothing.
            case 0:
                phase++;
                break;
            case 1:
            case 2:
            {
                Graphics gg = g;
                gg.setColor(0);
                gg.fillRect(0, 0, screenW, screenH);
                gg.drawImage(titleImage, screenW / 2, screenH / 2,
                        Graphics.BOTTOM | Graphics.HCENTER);
                gg = g;
                gg.setClip(0, 0, screenW, screenH);
                gg.drawImage(gradeImage, screenW / 2, screenH / 2,
                        Graphics.TOP | Graphics.HCENTER);
                if (phase == 1)
                {
                    // phaseTimer runs from 0 to 15 and then resets. awaitingInput is set true
                    // again when phase 2 begins, so a soft key pressed while only the title shows
                    // does not count as the answer.
                    if (phaseTimer < 15)
                    {
                        phaseTimer++;
                    }
                    else
                    {
                        phaseTimer = 0;
                        phase++;
                        awaitingInput = true;
                    }
                }
                else
                {
                    gg = g;
                    gg.setClip(0, 0, screenW, screenH);
                    gg.drawImage(soundAskImage, screenW / 2, screenH,
                            Graphics.BOTTOM | Graphics.HCENTER);
                    // Phase 2 ends on the first frame after either soft key has cleared
                    // awaitingInput.
                    if (!awaitingInput) phase++;
                }
                break;
            }
            case 3:
            {
                // Sleeps for the delay of the row last shown plus 30 ms, so row 1 stays up for 200
                // + 30 = 230 ms. If less than frameDelay has still passed since the previous row,
                // it sleeps the rest.
                sleepMs(screenTable[logoIndex][6] + 30);
                if (lastFrameMs != 0)
                {
                    long delta = System.currentTimeMillis() - lastFrameMs;
                    if (delta < frameDelay)
                    {
                        sleepMs(((int) (frameDelay - delta)));
                    }
                }
                lastFrameMs = System.currentTimeMillis();
                logoIndex++;
                // On the first drawn row, the title and sound prompt images are dropped while the
                // grade image stays, and music starts if soundOn is set.
                if (logoIndex == 1)
                {
                    titleImage = null;
                    soundAskImage = null;
                    System.gc();
                    try
                    {
                        if (soundOn && player != null) player.start();
                    }
                    catch (Exception e)
                    {
                        System.out.println("error in gplus_playSound" + e.toString());
                    }
                }
                // screenTable has 34 rows, so rows 1 to 33 are drawn. The last row's 1000 ms delay
                // is slept before the sequence ends.
                if (logoIndex < screenTable.length)
                {
                    drawLogoFrame(g, logoIndex);
                }
                else
                {
                    logoIndex = 0;
                    splashDone = true;
                    System.gc();
                    phase++;
                }
                break;
            }
            default:
            {
                g.setColor(0);
                g.fillRect(0, 0, screenW, screenH);
                splashDone = true;
                System.gc();
                break;
            }
        }
        if (splashDone) {
            GameScreen.setNextState(1);
        }
    }

    /**
     * Drops every splash image and screenTable itself, so the logo phase of updateSplash cannot
     * run again afterwards. A started player is stopped, deallocated and closed, any other player
     * is only closed, and errors are logged.
     */
    public static final void releaseSplash()
    {
        titleImage = null;
        soundAskImage = null;
        gradeImage = null;
        screenTable = null;
        bgImage = null;
        if (logoImages != null)
        {
            for (int i = 0; i < logoImages.length; i++)
            {
                logoImages[i] = null;
            }
            logoImages = null;
        }
        transImage1 = null;
        transImage2 = null;
        try
        {
            if (player != null)
            {
                if (player.getState() == Player.STARTED)
                {
                    player.stop();
                    player.deallocate();
                    player.close();
                    player = null;
                }
                else
                {
                    player.close();
                    player = null;
                }
            }
        }
        catch (Exception ex)
        {
            System.out.println("error in gplus_clear: " + ex.toString());
        }
        System.gc();
    }

    // keyHistory: 0 held, 1 repeat mask, 2 repeat timer, 3 inverted held, 4 pressed,
    // 5 released after hold, 6 double press, 7 last pressed, 8 frames since press, 9 latched.
    public static final void updateKeys()
    {
        // Recomputes the derived words from word 0 once per frame. [4] keeps only bits that are
        // still held, and [9] only bits that are no longer held. A nonzero [4] equal to the last
        // press [7] within 6 frames becomes a double press in [6]; otherwise it replaces [7].
        // After six idle frames, [7] is copied once into [5]. Direction and number keys other than
        // 0 and 5 (mask 0x1ef0f) refresh the repeat mask [1] and a 14-frame timer [2], and [1]
        // clears when the timer runs out.
        keyHistory[3] = ~keyHistory[0];
        keyHistory[4] &= keyHistory[0];
        keyHistory[9] = keyHistory[9] & keyHistory[3];
        keyHistory[5] = 0;
        keyHistory[6] = 0;
        if (keyHistory[4] != 0)
        {
            if (keyHistory[4] != keyHistory[7])
            {
                keyHistory[7] = keyHistory[4];
            }
            else if (keyHistory[8] < 6)
            {
                keyHistory[6] = keyHistory[7];
            }
            keyHistory[8] = 0;
        }
        else
        {
            keyHistory[8]++;
            if (keyHistory[8] == 6) keyHistory[5] = keyHistory[7];
        }
        int mask = keyHistory[0] & 0x1ef0f;
        if (mask != 0)
        {
            keyHistory[1] = mask;
            keyHistory[2] = 14;
        }
        else if (keyHistory[2] != 0)
        {
            keyHistory[2]--;
        }
        else
        {
            keyHistory[1] = 0;
        }
    }
    /**
     * Sets [4] to the inverted held mask from the last updateKeys and [9] to the held mask. The
     * next updateKeys then leaves in [4] only keys held now that were not held before, and in [9]
     * only keys held before that are not held now.
     */
    public static final void latchKeys()
    {
        keyHistory[4] = keyHistory[3];
        keyHistory[9] = keyHistory[0];
    }
    /**
     * Clears this frame's press set, so later checks in the same frame see no press.
     */
    public static final void clearPressed()
    {
        keyHistory[4] = 0;
    }
    /**
     * Zeroes the repeat timer, so the next updateKeys with no repeat key held clears the repeat
     * mask at once.
     */
    public static final void clearHold()
    {
        keyHistory[2] = 0;
    }
    /**
     * Maps key codes to bits. -1 to -5 give 1, 2, 4, 8 and 16, -6 gives 32, and -7, -8 and -11 all
     * give 64. Digits 0 to 9 give 128 up to 65536, with # and * above that. KEY_NUM5 gives 4096
     * (0x1000), which is part of checkSoftKeys' confirm mask 0x1030. Unknown codes give 0 and
     * leave keyState unchanged.
     */
    private static int keyToMask(int keyCode)
    {
        switch (keyCode)
        {
            case -11: return 64;
            case -8: return 64;
            case -7: return 64;
            case -6: return 32;
            case -5: return 16;
            case -4: return 8;
            case -3: return 4;
            case -2: return 2;
            case -1: return 1;
            case Canvas.KEY_POUND: return 131072;
            case Canvas.KEY_STAR: return 262144;
            case Canvas.KEY_NUM0: return 128;
            case Canvas.KEY_NUM1: return 256;
            case Canvas.KEY_NUM2: return 512;
            case Canvas.KEY_NUM3: return 1024;
            case Canvas.KEY_NUM4: return 2048;
            case Canvas.KEY_NUM5: return 4096;
            case Canvas.KEY_NUM6: return 8192;
            case Canvas.KEY_NUM7: return 16384;
            case Canvas.KEY_NUM8: return 32768;
            case Canvas.KEY_NUM9: return 65536;
            default: return 0;
        }
    }
    /**
     * Besides setting the key's bit, keys -6 and -7 schedule a release 250 ms later, which run
     * carries out. Each press of those keys therefore clears itself, whether or not a release
     * event arrives.
     */
    public final void keyPressed(int key)
    {
        if (key == -6)
            fireAtMs = System.currentTimeMillis() + 250;
        else if (key == -7) fire2AtMs = System.currentTimeMillis()
                + 250;
        keyState = keyState | keyToMask(key);
    }
    public final void keyReleased(int key)
    {
        keyState = keyState & (~keyToMask(key));
    }
    /**
     * Reads the application properties and calls notifyDestroyed when the required ones are
     * missing, empty or not the expected value. It then applies the demo and up-sell options to
     * the menu tables, clears all key state, sets 18 fps and requests state 61 before switching to
     * full screen.
     */
    public GameCanvas(MIDlet app) {
        midlet = app;
        if (app.getAppProperty("Media-Price") == null
                || midlet.getAppProperty("Media-Price")
                .equals("") || midlet
                .getAppProperty("MIDlet-Vendor") == null
                || !midlet.getAppProperty("MIDlet-Vendor")
                .equals("Example Vendor"))
        {
            midlet.notifyDestroyed();
        }
        String value;
        // Demo settings apply only when both the mode and URL properties exist. Value 1 gives demo
        // mode without a URL and 2 keeps the URL. Any other number leaves demoMode false, and a
        // value that is not a number is swallowed by the empty catch.
        if ((value = midlet.getAppProperty("ms-demoMode")) != null
                && (demoUrl = midlet.getAppProperty("ms-demoUrl")) != null)
        {
            try
            {

                switch (Integer.parseInt(value))
                {
                    case 1:
                        demoMode = true;
                        demoUrl = null;
                        break;
                    case 2:
                        demoMode = true;

                }

                // A type value of 1 sets demoType1. A parse failure lands in the same catch and
                // leaves it false.
                String type = midlet.getAppProperty(
                        "Glu-Demo-Type");
                demoType1 = (type != null && Integer.parseInt(type) == 1);

            }
            catch (Throwable e)
            {
            }
        }
        if (demoMode)
        {
            // Marks each listed entry's flag word, at index id * 3 + 2, with 0x8000 so the cursor
            // skips it. Id 22, for example, is index 68.
            int i = flaggedIds.length;
            while (i-- > 0)
            {
                menuEntries[flaggedIds[i] * 3 + 2] = (short) (menuEntries[flaggedIds[i] * 3 + 2]
                        | 0x8000);
            }
            if (demoType1)
            {
                // Demo type 1 replaces the first entry of menu row 24 with entry 0 and sets option
                // 0 to 0.
                menus[24][0] = 0;
                settings[0] = 0;
            }
            else
            {
                // Other demo types rewrite bits 4-10 of entry 2's flags, at index 8. 2424 keeps
                // its other bits, so the entry still sets seasonMode 1, but its next state becomes
                // 0x490 >> 4 = 73 instead of 23.
                menuEntries[8] = (short) (menuEntries[8] & ~0x7f0 | 0x490);
            }
        }
        flaggedIds = null;
        // Up-sell options follow the same rule as demo mode: 1 enables it without a URL, 2 keeps
        // the URL.
        if ((value = midlet.getAppProperty("ms-upSell")) != null
                && (upSellUrl = midlet.getAppProperty("ms-upSellUrl")) != null)
        {
            try
            {

                switch (Integer.parseInt(value))
                {
                    case 1:
                        upSellOn = true;
                        upSellUrl = null;
                        break;
                    case 2:
                        upSellOn = true;

                }

            }
            catch (Throwable e)
            {
            }
        }
        // All ten keyHistory words start cleared except [3], the inverted held mask, which is ~0 =
        // -1 because nothing is held yet.
        keyState = 0;
        keyHistory[0] = 0;
        keyHistory[1] = 0;
        keyHistory[2] = 0;
        keyHistory[3] = ~keyHistory[0];
        keyHistory[4] = 0;
        keyHistory[5] = 0;
        keyHistory[6] = 0;
        keyHistory[7] = 0;
        keyHistory[8] = 0;
        keyHistory[9] = 0;
        fps = 18;
        // State 61 is requested before the first paint, and GameScreen.updateState takes over from
        // there.
        GameScreen.setNextState(61);

        this.setFullScreenMode(true);
    }
    public static final void collectGarbage()
    {
        System.gc();
    }

    public static final byte[] readBytes(int offset, int length)
    {
        try
        {
            // The stream only moves forward, so offset must not be below streamPos. Callers read
            // their squad in ascending order after openResource. streamPos advances by what skip
            // reports, until it reaches offset: a buffered stream may skip less than asked.
            while (streamPos < offset) streamPos = (int) (streamPos + resourceStream.skip(offset - streamPos));
        }
        catch (Throwable e)
        {
        }
        // The read loop keeps asking until length bytes have arrived, and a length of 0 returns an
        // empty array at once. streamPos then moves by length, to where the stream now stands.
        byte[] out = new byte[length];
        int read = 0;
        while (read != length)
        {
            try
            {
                read += resourceStream.read(out, read, length - read);
            }
            catch (Throwable e)
            {
            }
        }
        streamPos += length;
        return out;
    }

    /**
     * Drops the old buffer and collects garbage before allocating, so the old and new blocks never
     * need to fit in memory at the same time.
     */
    public static final void loadBlock(int offset, int length)
    {
        loadBuffer = null;
        System.gc();
        loadBuffer = readBytes(offset, length);
    }

    /**
     * Works like loadBlock but for scratchBuffer, so a caller can hold two blocks at once, such as
     * a template in loadBuffer and palette bytes here.
     */
    public static final void loadScratch(int offset, int length)
    {
        scratchBuffer = null;
        System.gc();
        scratchBuffer = readBytes(offset, length);
    }

    /**
     * Also closes the stream, so it belongs after the last read from a file. Reading another file
     * needs openResource again.
     */
    public static final void releaseBuffers()
    {
        closeResource();
        loadBuffer = null;
        scratchBuffer = null;
        crcTable = null;
        System.gc();
    }

    public static final void closeResource()
    {
        if (resourceStream != null)
        {
            try
            {
                resourceStream.close();
            }
            catch (Exception e)
            {
            }
        }
        resourceStream = null;
        System.gc();
    }

    /**
     * Decodes an image from a slice of loadBuffer. loadImage and imageRow call it with offset 0.
     */
    public static final Image createImageFromBuffer(int offset, int length)
    {
        return Image.createImage(loadBuffer, offset, length);
    }

    /**
     * Opens a fresh stream, so readBytes offsets count from the start of this file.
     */
    public static final void openResource(String name)
    {
        resourceStream = App.instance.getClass().getResourceAsStream(name);
        streamPos = 0;
    }

    /**
     * Builds squad for both sides. teamSlots[0] and [1] must already be set by loadTeamEntry or
     * loadTeamImage. Their record offsets in /o lead to sixteen two-byte player offsets per team,
     * which index the player records in /p. Except in seasonMode 3, saved player records then mark
     * or swap side 0's players.
     */
    private static void loadSquad()
    {
        openResource("/o");
        loadBlock(0, 23180);
        closeResource();
        // Sets bit 0x1000 in both teams' field 2, which makes formationOf take its first branch.
        teamSlots[0][2] |= 0x1000;
        teamSlots[1][2] |= 0x1000;
        int[] offsets = new int[32];
        int base = 0;
        int pos = 0;
        // Entries 0-15 hold team 0's player offsets and 16-31 team 1's, each a big-endian short
        // from byte 116 of the team record.
        for (int i = 0; i < 32; i++)
        {
            if (i == 0)
            {
                pos = 0;
                base = teamSlots[0][0] + 116;
            }
            else if (i == 16)
            {
                pos = 0;
                base = teamSlots[1][0] + 116;
            }
            // A big-endian two-byte value. pos advances by 2 each time, so team 0 covers bytes
            // 116-147 of its record.
            offsets[i] = (loadBuffer[base + pos++] & 0xff) << 8 | loadBuffer[base + pos++] & 0xff;
        }
        releaseBuffers();
        Item.sharedData = new byte[44];
        int index = 32;
        squad = new Item[32];
        openResource("/p");
        loadBlock(0, 32694);
        closeResource();
        do
        {
            index--;
            // Item gets the index within its team (0-15). squad 0-15 are team 0's and 16-31 team
            // 1's.
            squad[index] = new Item(index & 0xf);
            Item member = squad[index];
            int p = offsets[index];
            member.index = index;
            // Three bytes hold six 4-bit stats, with stat k in bits 4k to 4k+3: 0x123456 gives
            // stats[0] = 6 up to stats[5] = 1.
            int packed = (loadBuffer[p++] & 0xff) << 16 | (loadBuffer[p++] & 0xff) << 8 | loadBuffer[p++] & 0xff;
            int k = 6;
            while (k-- > 0)
            {
                member.stats[k] = (byte) (packed >> (k << 2) & 0xf);
            }
            // The next byte's high nibble picks the position bit and its low nibble the position,
            // so 0x37 gives mask 8 and position 7.
            member.mask = 1 << ((loadBuffer[p] & 0xf0) >> 4);
            member.position = loadBuffer[p++] & 0xf;
            member.number = loadBuffer[p++];
            try
            {
                // The two-byte length plus 2 covers the whole field, including the prefix that
                // readUTF expects. A name that fails to decode leaves member.name unset.
                int len = ((loadBuffer[p] & 0xff) << 8 | loadBuffer[p + 1] & 0xff) + 2;
                member.name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(loadBuffer, p, len)));
            }
            catch (Throwable e)
            {
            }
        } while (0 != index);
        // Player records do not apply in seasonMode 3.
        if (seasonMode != 3)
        {
            applyPlayerRecords();
        }
        releaseBuffers();
    }

    /**
     * Looks up two colours per side in a 78-byte table read at 15239 of the open stream, with six
     * bytes per entry. The kit byte in teamSlots[x][4] holds a 3-bit entry number per kit in
     * nibbles 0 and 1, so homeKit 1 with kit byte 0x21 reads entry 2 at offset 12. If the away
     * entry equals the home one, the away side's other kit is used instead. Colours 0 and 1 go to
     * side 0 and colours 2 and 3 to side 1.
     */
    public static final void loadTeamColors()
    {
        int first = (teamSlots[0][4] >> (homeKit << 2) & 7) * 6;
        int second;
        if ((second = (teamSlots[1][4] >> (awayKit << 2) & 7) * 6) == first)
        {
            // 1 - awayKit << 2 parses as (1 - awayKit) << 2, which selects the other nibble.
            second = (teamSlots[1][4] >> (1 - awayKit << 2) & 7) * 6;
        }
        loadScratch(15239, 78);
        Match.colors[0] = (scratchBuffer[first] & 0xff) << 16 | (scratchBuffer[first + 1] & 0xff) << 8 | scratchBuffer[first + 2] & 0xff;
        Match.colors[1] = (scratchBuffer[first + 3] & 0xff) << 16 | (scratchBuffer[first + 4] & 0xff) << 8 | scratchBuffer[first + 5] & 0xff;
        Match.colors[2] = (scratchBuffer[second] & 0xff) << 16 | (scratchBuffer[second + 1] & 0xff) << 8 | scratchBuffer[second + 2] & 0xff;
        Match.colors[3] = (scratchBuffer[second + 3] & 0xff) << 16 | (scratchBuffer[second + 4] & 0xff) << 8 | scratchBuffer[second + 5] & 0xff;
    }

    /**
     * Reads the block into loadBuffer and decodes all of it, so the block must hold exactly one
     * image.
     */
    public static final Image loadImage(int offset, int length)
    {
        loadBlock(offset, length);
        return createImageFromBuffer(0, length);
    }

    // Patches a palette into the PNG held in loadBuffer and rewrites the chunk CRC.
    private static Image imageRow(int dest, int src, int length)
    {
        // Copies length palette bytes from scratchBuffer into the template at dest, then computes
        // a CRC-32 with the reflected polynomial 0xedb88320. The CRC runs from byte 37 to the end
        // of the copied bytes and is written big-endian right after them. Byte 37 is where a PNG's
        // second chunk type begins: after the 8-byte signature, the 25-byte IHDR chunk and the
        // next chunk's 4-byte length. The next call patches the same bytes, so each image is
        // decoded before the buffer changes again.
        System.arraycopy(scratchBuffer, src, loadBuffer, dest, length);
        int end = dest + length;
        if (null == crcTable)
        {
            crcTable = new int[256];
            for (int n = 0; n != 256; n++)
            {
                int c = n;
                for (int k = 8; k != 0; k--)
                {
                    if (0 == (c & 1))
                    {
                        c >>>= 1;
                    }
                    else
                    {
                        c = 0xedb88320 ^ c >>> 1;
                    }
                }
                crcTable[n] = c;
            }
        }
        // Starting from all ones and inverting at the end gives the standard CRC-32 value.
        int crc = -1;
        for (int i = 37; i != end; i++)
        {
            crc = crcTable[(crc ^ loadBuffer[i]) & 0xff] ^ crc >>> 8;
        }
        int value = ~crc;
        loadBuffer[end] = (byte) (value >> 24);
        loadBuffer[end + 1] = (byte) (value >> 16);
        loadBuffer[end + 2] = (byte) (value >> 8);
        loadBuffer[end + 3] = (byte) value;
        return createImageFromBuffer(0, loadBuffer.length);
    }

    public static final byte[] loadRecord(String name)
    {
        byte[] data;
        // The sizes match what packScores (25) and packSettings (19) write. The cup, ml and lg sizes
        // come from cnf, so loadSettings must run first.
        if (name.equals("fkcp"))
        {
            data = new byte[9];
        }
        else if (name.equals("fgc"))
        {
            data = new byte[25];
        }
        else if (name.equals("fkc"))
        {
            data = new byte[25];
        }
        else if (name.equals("cnf"))
        {
            data = new byte[19];
        }
        else if (name.equals("cup"))
        {
            data = new byte[cupLength];
        }
        else if (name.equals("ml"))
        {
            data = new byte[mlLength];
        }
        else
        {
            data = new byte[lgLength];
        }
        // Only record 1 is used. An empty fgc or fkc store is seeded with generated scores, which
        // are saved and returned, and an empty cnf store is filled from packSettings. If any step
        // throws, the zero-filled array chosen above is returned, so callers never get null.
        try
        {
            if ((recordStore = RecordStore.openRecordStore(name, true)).getNumRecords() > 0)
            {
                recordStore.getRecord(1, data, 0);
            }
            else if (name.equals("fgc"))
            {
                data = packScores(true);
                saveRecord("fgc", data, 25);
            }
            else if (name.equals("fkc"))
            {
                data = packScores(false);
                saveRecord("fkc", data, 25);
            }
            else
            {
                data = packSettings();
                saveRecord("cnf", data, 19);
            }
            recordStore.closeRecordStore();
        }
        catch (Throwable e)
        {
        }
        return data;
    }

    /**
     * Overwrites record 1, or adds the data as the first record. Failures are ignored, so a store
     * that cannot be written keeps its old data.
     */
    public static final void saveRecord(String name, byte[] data, int length)
    {
        try
        {
            if ((recordStore = RecordStore.openRecordStore(name, true)).getNumRecords() > 0)
            {
                recordStore.setRecord(1, data, 0, length);
            }
            else
            {
                recordStore.addRecord(data, 0, length);
            }
            recordStore.closeRecordStore();
        }
        catch (Throwable e)
        {
        }
    }

    /**
     * The badge sheet is the first 5643 bytes of /n. loadMatchGraphics reads the bytes that follow
     * it.
     */
    public static final void loadBadges()
    {
        openResource("/n");
        badgeAtlas = loadImage(0, 5643);
        releaseBuffers();
    }

    public static final void loadTeamEntry(int slot, int offset)
    {
        // Team record layout in /o: byte 0 icon row, 1..66 two 33-byte blocks, 67..111 45 bytes,
        // 112, 113..115 packed ratings, 116..147 sixteen player offsets, 148, then two
        // length-prefixed UTF strings from 149.
        teamSlots[slot] = new int[5];
        // Field 2 keeps byte 112 shifted into bits 6-13, where formationOf reads it once loadSquad
        // adds 0x1000. Byte 0x25 gives 0x1940, which is row 9, entry 1.
        teamSlots[slot][0] = offset;
        teamSlots[slot][1] = loadBuffer[offset] & 0xff;
        teamSlots[slot][2] = (loadBuffer[offset + 112] & 0xff) << 6;
        teamSlots[slot][3] = (loadBuffer[offset + 113] & 0xff) << 16 | (loadBuffer[offset + 113 + 1] & 0xff) << 8 | loadBuffer[offset + 113 + 2] & 0xff;
        teamSlots[slot][4] = loadBuffer[offset + 148] & 0xff;
        try
        {
            // The two names are consecutive length-prefixed strings, and the second one starts
            // right after the first one's prefix and bytes.
            offset += 149;
            int len = ((loadBuffer[offset] & 0xff) << 8 | loadBuffer[offset + 1] & 0xff) + 2;
            teamNameTable[slot << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(loadBuffer, offset, len)));
            int next = offset + len;
            int len2 = ((loadBuffer[next] & 0xff) << 8 | loadBuffer[next + 1] & 0xff) + 2;
            teamNameTable[(slot << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(loadBuffer, next, len2)));
        }
        catch (Throwable e)
        {
        }
    }

    /**
     * Loads one team group for the selection screens. It reads the group's team offsets from /m,
     * then each team's five fields into leagueTeams, in teamSlots order, and its two names into
     * teamNames. /m goes to loadBuffer and /o to scratchBuffer, so both are available inside the
     * loop.
     */
    public static final void loadTeamGroup(int group)
    {
        openResource("/m");
        loadBlock(1290, 911);
        closeResource();
        // The group's first byte is its team count, stored as leagueSize. names needs two slots
        // per team.
        String[] names = new String[(leagueSize = loadBuffer[dataOffsets[group]] & 0xff) << 1];
        int[] stats = new int[leagueSize * 5];
        int pos = dataOffsets[group] + 1;
        int s = 0;
        int n = 0;
        openResource("/o");
        loadScratch(0, 23180);
        closeResource();
        for (int i = 0; i < leagueSize; i++)
        {
            int id = (loadBuffer[pos++] & 0xff) << 8 | loadBuffer[pos++] & 0xff;
            stats[s++] = id;
            stats[s++] = scratchBuffer[id] & 0xff;
            stats[s++] = (scratchBuffer[id + 112] & 0xff) << 6;
            stats[s++] = (scratchBuffer[id + 113] & 0xff) << 16 | (scratchBuffer[id + 113 + 1] & 0xff) << 8 | scratchBuffer[id + 113 + 2] & 0xff;
            stats[s++] = scratchBuffer[id + 148] & 0xff;
            try
            {
                id += 149;
                int len = ((scratchBuffer[id] & 0xff) << 8 | scratchBuffer[id + 1] & 0xff) + 2;
                names[n << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(scratchBuffer, id, len)));
                int next = id + len;
                int len2 = ((scratchBuffer[next] & 0xff) << 8 | scratchBuffer[next + 1] & 0xff) + 2;
                names[(n << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(scratchBuffer, next, len2)));
            }
            catch (Throwable e)
            {
            }
            n++;
        }
        releaseBuffers();
        teamNames = names;
        leagueTeams = stats;
    }

    /**
     * Checks for unlocks after a match, except in demo mode. A win while flag bit 1 is clear sets
     * the bit and unlocks items 72 and 76. If any flag changed, states are queued: when stateStack
     * is empty, the current nextState is pushed and 53 takes its place; that value is then pushed
     * and 49 becomes nextState. The message starts with string 4 the first time and gains one
     * '|'-terminated line per unlock.
     */
    public static final void checkUnlocks()
    {
        if (demoMode)
        {
            return;
        }
        int previous = flagBits;
        String text = "";
        if ((flagBits & 2) == 0 && Match.scores[0] > Match.scores[1])
        {
            flagBits |= 2;
            text = text + stringTable[5] + '|';
            ScreenRenderer.setItemLocked(72, false);
            ScreenRenderer.setItemLocked(76, false);
        }
        if (flagBits != previous)
        {
            if (unlockMessage == null)
            {
                if (stateStack == 0L)
                {
                    GameScreen.pushState(nextState);
                    nextState = 53;
                }
                GameScreen.pushState(nextState);
                nextState = 49;
                titleId = 73;
                unlockMessage = stringTable[4] + '|';
            }
            unlockMessage = unlockMessage + text;
        }
    }

    /**
     * Handles the end of a competition. On a win, team 0 is champion if it heads rankOrder; in
     * mode 7 it needs standings[0] knockout wins equal to maxRound - 3, or to maxRound with
     * difficulty 3, so difficulty 4 needs 6 - 3 = 3 wins. A champion sets flag bit 0 only when
     * settings[1] is 2. After the last round of mode 8, a division change queues state 48, with
     * title 73 from the second division or 318 from the top one.
     */
    public static final void checkTrophy(boolean won)
    {
        int previous = flagBits;
        String text = "";
        if (won)
        {
            boolean first;
            if (seasonMode != 7)
            {
                first = rankOrder[0] == 0;
            }
            else if (difficulty != 3)
            {
                first = standings[0] == maxRound - 3;
            }
            else
            {
                first = standings[0] == maxRound;
            }
            if (first)
            {
                if ((flagBits & 1) == 0 && settings[1] == 2)
                {
                    flagBits |= 1;
                    ScreenRenderer.setItemTarget(13, 4);
                    text = text + stringTable[6] + '|';
                }
                titleId = 73;
            }
        }
        else if (roundIndex == maxRound && seasonMode == 8)
        {
            // In mode 8, the final round checks positions 0-1 in the second division and 8-9 in the
            // top division.
            if (!topDivision && (rankOrder[0] == 0 || rankOrder[1] == 0))
            {
                // divisionChanged stays set for loadTrophyImage and for the screens that follow.
                divisionChanged = true;
                titleId = 73;
                GameScreen.pushState(nextState);
                nextState = 48;
            }
            else if (topDivision && (rankOrder[9] == 0 || rankOrder[8] == 0))
            {
                divisionChanged = true;
                titleId = 318;
                GameScreen.pushState(nextState);
                nextState = 48;
            }
        }
        if (flagBits != previous)
        {
            // This replaces unlockMessage rather than adding to it.
            unlockMessage = stringTable[4] + '|' + text;
        }
    }

    private static int readShort(int start, int index)
    {
        // Reads entry index of the list at start, skipping its count byte: start 10 and index 3
        // read bytes 17 and 18.
        int pos = start + 1 + (index << 1);
        return (loadBuffer[pos++] & 0xff) << 8 | loadBuffer[pos] & 0xff;
    }

    public static final void loadMenuData()
    {
        // The license text comes from resource /x as 14 strings and the credits from /y as 34. A
        // short file gives null.
        licenseLines = loadStrings('x', 14);
        creditLines = loadStrings('y', 34);
        openResource("/m");
        // The head of /m is 22 bytes of offsets (11 shorts) followed by a 1268-byte logo sheet,
        // 1290 bytes in all. That is why the team lists start at 1290.
        loadBlock(0, 1290);
        closeResource();
        int pos = 0;
        dataOffsets = new int[11];
        for (int i = 0; i < 11; i++)
        {
            dataOffsets[i] = ((loadBuffer[pos++] & 0xFF) << 8)
                    | (loadBuffer[pos++] & 0xFF);
        }
        leagueLogos = Image.createImage(loadBuffer, 22, 1268);
        releaseBuffers();
        openResource("/k");
        // The /k images are read at rising offsets, as the forward-only stream requires. Outside
        // demo mode the banner's bytes are skipped on the way to the next read.
        listImage = loadImage(2750, 184);
        if (demoMode) demoBanner = loadImage(2934, 89);
        statsImage = loadImage(10541, 1193);
        releaseBuffers();
    }

    /**
     * Loads the formation data first when asked, because that opens and closes /r. It then reads
     * /l from offset 0 upward, skipping bytes 457 to 656.
     */
    public static final void loadBackground(boolean loadGraphics)
    {
        if (loadGraphics) loadFormations();
        openResource("/l");
        menuBg = loadImage(0, 130);
        if (loadGraphics)
        {
            barImage = loadImage(130, 149);
            iconSel = loadImage(279, 178);
            flagImage = loadImage(657, 171);
        }
        releaseBuffers();
    }

    public static final void reloadMenu(boolean full)
    {
        // Resets Match's round state, reloads the background and, when full, rebuilds both
        // formations from teamSlots.
        Match.resetRound();

        loadBackground(full);
        if (full)
        {
            homeFormation = buildFormation(0);
            awayFormation = buildFormation(1);
        }
        System.gc();
        fps = 18;

    }

    public static final void initRound()
    {
        // Acts only while squad is null. With no home team chosen, it sets up a quick match: one
        // of groups 0 and 6 at random, two different teams from it, the away kit that contrasts
        // more, both badges and a random settings[5]. In either case it cuts the away badge, drops
        // the badge sheet and loads both squads.
        if (squad == null)
        {
            homeKit = 0;
            awayKit = 1;
            if (homeTeam == -1)
            {
                openResource("/m");
                loadBlock(1290, 911);
                int idx;
                if (RandomSource.nextInt(2) == 0)
                {
                    idx = 0;
                }
                else
                {
                    idx = 6;
                }
                int start = dataOffsets[idx];
                int first = RandomSource.nextInt(loadBuffer[start] & 0xff);
                int rec = readShort(start, first);
                int count = loadBuffer[start] & 0xff;
                int second;
                // The group needs at least two teams, or this loop never finds a second one.
                while ((second = RandomSource.nextInt(count)) == first)
                {
                }
                int team2 = readShort(start, second);
                // Closes /m before /o is opened.
                releaseBuffers();
                openResource("/o");
                loadBlock(0, 23180);
                closeResource();

                loadTeamEntry(0, rec);
                loadTeamEntry(1, team2);
                // Compares side 0's first kit block, at record byte 1, with each of side 1's two
                // blocks byte by byte, summing RandomSource.weight of each difference.
                int off0 = rec + 1;
                int off1 = team2 + 1;
                int off2 = off1 + 33;
                int diffA = 0;
                int diffB = 0;
                for (int i = 0; 33 != i; i++)
                {
                    int s = loadBuffer[off0 + i] & 0xff;
                    diffA += RandomSource.weight(s - (loadBuffer[off1 + i] & 0xff));
                    diffB += RandomSource.weight(s - (loadBuffer[off2 + i] & 0xff));
                }
                // Use the other kit when it is closer to the home kit.
                if (diffB < 0x840 && diffB < diffA) awayKit = 0;
                releaseBuffers();

                loadBadges();

                // A 17 x 11 badge cut from row teamSlots[0][1] of the sheet, nine pixels per row.
                homeBadge = makeTeamImage(badgeAtlas, teamSlots[0][1], 17, 11, 9);
                settings[5] = RandomSource.nextInt(5);
            }
            else
            {
                loadBadges();
            }
            awayBadge = makeTeamImage(badgeAtlas, teamSlots[1][1], 17, 11, 9);
            // badgeAtlas is only needed to cut the two icons, so it is dropped here.
            badgeAtlas = null;

            // squad was null on entry; loadSquad fills both squads.
            loadSquad();
        }
    }
    /**
     * Builds four kit card images per side from two PNG templates in /q. Both teams' 66 kit bytes
     * are read from /o, lower offset first: side 0's into scratch bytes 0-65 and side 1's into
     * 66-131. When both sides are the same team, the bytes are read once and copied.
     */
    public static final void loadCards()
    {
        openResource("/o");
        homeKits = new Image[4];
        awayKits = new Image[4];
        scratchBuffer = new byte[132];
        int a = teamSlots[0][0] + 1, b = teamSlots[1][0] + 1;

        if (a >= b)
        {

            System.arraycopy(readBytes(b, 66), 0, scratchBuffer, 66, 66);
            if (b == a)
            {

                System.arraycopy(scratchBuffer, 66, scratchBuffer, 0, 66);

            }
            else
            {

                System.arraycopy(readBytes(a, 66), 0, scratchBuffer, 0, 66);
            }

        }
        else
        {

            System.arraycopy(readBytes(a, 66), 0, scratchBuffer, 0, 66);
            System.arraycopy(readBytes(b, 66), 0, scratchBuffer, 66, 66);

        }
        closeResource();

        // The first template, 632 bytes, takes 33-byte palettes at byte 56 for cards 0 and 1. The
        // second, 222 bytes right after it, takes the first 27 bytes of the same blocks at byte 50
        // for cards 2 and 3.
        openResource("/q");
        loadBlock(0, 632);
        homeKits[0] = imageRow(56, 0, 33);
        homeKits[1] = imageRow(56, 33, 33);
        awayKits[0] = imageRow(56, 66, 33);
        awayKits[1] = imageRow(56, 99, 33);
        loadBlock(632, 222);
        homeKits[2] = imageRow(50, 0, 27);
        homeKits[3] = imageRow(50, 33, 27);
        awayKits[2] = imageRow(50, 66, 27);
        awayKits[3] = imageRow(50, 99, 27);
        releaseBuffers();
        System.gc();
    }
    public static final void releaseMenu()
    {
        // Drops the menu images and lists, so the next menu needs loadMenuData again.
        menuBg = null;
        listImage = null;
        demoBanner = null;
        statsImage = null;
        leagueLogos = null;
        trophyImage = null;
        homeKits = null;
        awayKits = null;
        menuItems = null;
        leagueTeams = null;
        teamNames = null;
        licenseLines = null;
        creditLines = null;
    }
    public static final void releaseBackground()
    {
        barImage = null;
        iconSel = null;
        flagImage = null;
        homeFormation = null;
        awayFormation = null;
    }
    public static final void releaseMatch()
    {
        // Clears Match's table and every formation array, including the background images through
        // releaseBackground.
        Match.clearTable(true);
        formationSpots = null;
        formationVariants = null;
        formationNumbers = null;
        releaseBackground();
        System.gc();
    }
    public static final void reloadImages(boolean full)
    {
        // Resets the match, forgets both squads, reloads the menu data and, when full, the
        // formations and background.
        Match.resetMatch();
        squad = null;
        loadMenuData();
        if (full) loadBackground(true);
        System.gc();
    }
    public static final void updateSelection(boolean fire)
    {
        // Acts on the highlighted menu entry. The flag word of each menuEntries triple packs
        // several fields: value 2 makes confirm act like back, bits 0-1 equal to 1 mark an option
        // that cycles, bits 2-3 choose what a confirm stores, bits 4-10 hold the next state or the
        // option count, bits 11-14 hold the target index, and 0x8000 marks a disabled entry.
        if (selectAction == 1)
        {
            GameScreen.setNextState(-1);
            return;
        }
        if (cursor >= itemCount) return;
        // For example, entry 2's flags of 2424 give next state (2424 >> 4) & 127 = 23. Since flags
        // & 12 is 8, they also set seasonMode to (2424 >> 11) & 15 = 1.
        short flags = menuEntries[menuItems[cursor] * 3 + 2];
        if (selectAction == 0)
        {

            if ((flags & 2) != 0)
            {
                selectAction = 1;
                GameScreen.setNextState(-1);
            }
            else
            {
                GameScreen.setNextState((flags >> 4) & 127);
            }

            // Bits 2-3 of the flags choose what a confirm stores: 4 puts the cursor into settings
            // at the index in bits 11-14, 8 makes those bits the seasonMode, and 12 makes them the
            // difficulty.
            switch (flags & 12)
            {
                case 0x04:
                    settings[(flags >> 11) & 15] = cursor;
                    break;
                case 0x08:
                    seasonMode = (flags >> 11) & 15;
                    break;
                case 0x0c:
                    difficulty = (flags >> 11) & 15;
                    break;
                default:
                    break;
            }
        }
        else if ((keyHistory[4] & 0x8203) != 0)
        {
            // 0x8203 covers keys -1, -2, 2 and 8, and of these -2 and 8 (0x8002) move forward. The
            // loop wraps and steps past disabled entries, so at least one entry must be enabled.
            do
            {
                if ((keyHistory[4] & 0x8002) != 0)
                {
                    cursor = (cursor + 1) % itemCount;
                }
                else
                {
                    cursor--;
                    if (cursor < 0) cursor = itemCount - 1;
                }
            }
            while ((menuEntries[menuItems[cursor] * 3 + 2] & 0x8000) != 0);
            // With more than seven items the window follows the cursor. In a list of 10, moving to
            // item 8 from scrollTop 0 gives scrollTop 2 and scrollEnd 9.
            if (itemCount > 7)
            {
                if (cursor < scrollTop)
                {
                    scrollTop = cursor;
                }
                else if (cursor >= scrollEnd)
                {
                    scrollTop = cursor - 7 + 1;
                }
                scrollEnd = scrollTop + 7;
            }
        }
        else if ((flags & 3) == 1
                && (keyHistory[4] & 0x280c) != 0)
        {
            // Option entries cycle settings[bits 11-14] through the count in bits 4-10 on keys -3,
            // -4, 4 and 6 (0x280c). -4 and 6 (0x2008) count up, and both directions wrap.
            int optionCount = (flags >> 4) & 127;
            int optionIdx = (flags >> 11) & 15;
            int selected = settings[optionIdx];
            if ((keyHistory[4] & 0x2008) != 0)
            {
                selected = (selected + 1) % optionCount;
            }
            else
            {
                selected--;
                if (selected < 0) selected = optionCount - 1;
            }
            settings[optionIdx] = selected;
            // Option 2 is music: 0 plays sound 0 and any other value pauses it.
            if (optionIdx == 2)
            {
                if (selected == 0) App.playSound(0);
                else App.pauseMusic();
            }
        }

        if (fire)
        {
            // On fire, option entries hide the confirm label, while every other entry shows label
            // 235.
            if ((menuEntries[menuItems[cursor] * 3 + 2] & 3) != 1)
            {
                confirmLabel = 235;
                return;
            }
            confirmLabel = -1;
        }
    }
    public static final void drawRoundTable(int rows, int y)
    {
        // Draws rows table rows starting at scrollTop. A header shows the day number and seven
        // column labels 20 px apart from x 36, then each position gets a 24 px row with its
        // number, team icon, name and seven standings values. In mode 7 the number cycles 1 to 4,
        // because each group has four teams.
        ScreenRenderer.drawItemRow(0, 0, y, 176, 13, false);
        drawGlyphs(new StringBuffer().append("Day ").append(String.valueOf(roundIndex + 1)).toString(), 2, y + 8, Graphics.VCENTER | Graphics.LEFT);
        int xpos = 36;
        for (int i = 0; i < 7; i++) {
            drawGlyphs(stringTable[dayLabelIds[i]], xpos + 10, y + 8, Graphics.VCENTER | Graphics.HCENTER);
            if ((i & 1) != 0) {
                graphics.setColor(0x777777);
            } else {
                graphics.setColor(0xcccccc);
            }

            xpos += 20;
        }
        int rowY = y + 18;

        for (int i = 0; i < rows; i++) {
            int row = scrollTop + i;
            String dayOrPos;
            if (seasonMode == 7) dayOrPos = String.valueOf(((scrollTop + i) & 3) + 1);
            else dayOrPos = String.valueOf(scrollTop + i + 1);
            drawGlyphs(new StringBuffer().append(dayOrPos).append('.').toString(), 14, rowY + 15, Graphics.BOTTOM | Graphics.RIGHT);
            ScreenRenderer.drawIconFrame(15, rowY + 2, teamIndex[rankOrder[row] * 3 + 1], 0);
            drawGlyphs(teamNames[rankOrder[row]], 23, rowY + 15, Graphics.TOP | Graphics.HCENTER);
            // Team 0's row gets the stripe, and 24 matches the row height.
            if (rankOrder[row] == 0) drawTiled(graphics, rowStripe, 31, rowY, 24);
            int statX = 36;
            // Seven columns from standings: points, won, drawn, lost, goals for, against,
            // difference.
            for (int col = 0; col < 7; col++) {
                if (rankOrder[row] == 0) {
                    if ((col & 1) != 0) {
                        graphics.setColor(0x7799aa);
                    } else {
                        graphics.setColor(0x99ddee);
                    }

                    graphics.setColor(0x222222);
                }

                // rankOrder[row] << 3 is that team's first standings short, and col picks one of
                // its eight.
                drawGlyphs(String.valueOf(standings[(rankOrder[row] << 3) + col]), statX + 10, rowY + 12, Graphics.VCENTER | Graphics.HCENTER);
                statX += 20;
            }

            graphics.setColor(0x222222);
            rowY += 24;
        }

    }

    /**
     * Labels are indexes into stringTable, and a label of -1 is not drawn.
     */
    public static final void drawSoftLabels()
    {
        if (redrawFlags != 0)
        {
            // backLabel is drawn bottom-right and confirmLabel bottom-left.
            if (backLabel != -1) drawShadowText(stringTable[backLabel], 171, 214, Graphics.BOTTOM | Graphics.RIGHT);
            if (confirmLabel != -1) drawShadowText(stringTable[confirmLabel], 5, 214, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    public static final void checkSoftKeys()
    {
        // 0x1030 is fire, the 32 soft key and NUM5, and confirms while confirmLabel shows. 0x40
        // backs out while backLabel shows.
        if (confirmLabel != -1 && (keyHistory[4] & 0x1030) != 0)
            selectAction = 0;

        // Both checks can fire in the same frame, and back is checked last, so back wins when both
        // labels show.
        if (backLabel != -1 && (keyHistory[4] & 0x40) != 0)
            selectAction = 1;
    }
    // Maps a single position bit to its string id.
    public static final int bitToCode(int bitMask)
    {
        // Any other value, including combined bits or 0, gives 0.
        if (1 == bitMask) return 250;
        if (2 == bitMask) return 247;
        if (4 == bitMask) return 252;
        if (8 == bitMask) return 249;
        if (16 == bitMask) return 253;
        if (32 == bitMask) return 251;
        if (128 == bitMask) return 254;
        if (64 == bitMask) return 248;
        return 0;
    }

    public static final int bitToIndex(int bits)
    {

        // The groups match applyPlayerRecords: 0x01, 0x06, 0x38, 0xC0. The first matching group wins,
        // and 0 gives 0.
        if ((bits & 0x01) != 0) return 0;
        if ((bits & 0x06) != 0) return 1;
        if ((bits & 0x38) != 0) return 2;
        if ((bits & 0xC0) != 0) return 3;
        return 0;
    }

    public static final void swapPlayers(int a, int b)
    {
        // Keeps each Item's index equal to its slot in squad.
        Item tmp = squad[a];
        // The two entries swap their index fields before trading places in the array.
        tmp.index = b;
        squad[b].index = a;
        squad[a] = squad[b];
        squad[b] = tmp;
    }

    /**
     * Loads the trophy picture for the current competition from /k and sets titleId, with a
     * different title depending on gameStarted. When gameStarted, the matching mask is ORed into
     * unlockBits. Masks and byte ranges agree with imageRanges: difficulty 2 outside modes 6 and 8
     * uses mask 0x04 and range 5232, 852. Outside modes 6 and 8, any other difficulty loads
     * nothing and adds no bit.
     */
    public static final void loadTrophyImage(boolean gameStarted) {
        int
                mask = 0;
        openResource("/k");

        if (seasonMode == 6)
        {
            if (difficulty == 1)
            {
                trophyImage = loadImage(4261, 971);
                if (gameStarted) titleId = 69;
                else titleId = 231;
                mask = 16;
            }
            else
            {
                trophyImage = loadImage(3023, 1238);
                if (gameStarted) titleId = 62;
                else titleId = 58;
                mask = 32;
            }
        }
        else if (seasonMode == 8)
        {
            // After a division change, a picture is loaded only in the second division, with no
            // mask, and titleId keeps its value.
            if (divisionChanged)
            {

                if (!topDivision)
                {
                    trophyImage = loadImage(13528, 893);
                }
            }
            else
            {
                if (difficulty == 1)
                {
                    trophyImage = loadImage(11734, 957);
                    mask = 0x40;
                    if (gameStarted) titleId = 68;
                    else titleId = 286;
                }
                else
                {
                    trophyImage = loadImage(12691, 837);
                    mask = 0x80;
                    if (gameStarted) titleId = 67;
                    else titleId = 284;
                }
            }
        }
        else
        {
            switch (difficulty)
            {
                case 1:
                    trophyImage = loadImage(6728, 719); if (gameStarted) titleId = 66; else titleId = 82; mask = 0x01; break;
                case 2:
                    trophyImage = loadImage(5232, 852); if (gameStarted) titleId = 63; else titleId = 78; mask = 0x04; break;
                case 3:
                    trophyImage = loadImage(6084, 644); if (gameStarted) titleId = 64; else titleId = 79; mask = 0x08; break;
                case 4:
                    trophyImage = loadImage(7447, 1088); if (gameStarted) titleId = 65; else titleId = 81; mask = 0x02; break;
                default:
                    break;
            }
        }

        if (gameStarted) unlockBits |= mask;
        releaseBuffers();
    }
    public static final void setCompetitionScreen()
    {
        switch (seasonMode)
        {
            case 6:
                titleId = 122;
                break;
            case 7:
                titleId = 121;
                break;
            case 8:
                titleId = 123;
                break;
            default:
                titleId = 224;
                break;
        }
    }
    public static final int difficultyIndex()
    {
        // Maps difficulty 1, 2 and 3 to 2, 0 and 1. Anything else, including -1, gives 3.
        switch (difficulty)
        {
            case 1:
                return 2;
            case 2:
                return 0;
            case 3:
                return 1;
            default:
                return 3;
        }
    }
    public static final Image loadTeamImage(int slot, int src)
    {
        // Copies entry src of leagueTeams and its two names into side slot, then cuts that team's
        // badge. loadTeamGroup must have run and badgeAtlas must be loaded.
        teamSlots[slot] = new int[5];
        for (int i = 0; i < 5; i++)
            teamSlots[slot][i] = leagueTeams[src * 5 + i];
        teamNameTable[slot << 1] = teamNames[src << 1];
        teamNameTable[(slot << 1) + 1] =
                teamNames[(src << 1) + 1];
        return makeTeamImage(badgeAtlas, teamSlots[slot][1], 17, 11, 9);
    }
    public static final Image makeTeamImage(
            Image img,
            int row,
            int w,
            int h,
            int rowHeight)
    {
        // Returns a w x h mutable image that holds one row of a sprite sheet inside a one-pixel
        // grey border. 17 x 11 with rowHeight 9 leaves 15 x 9 inside the border.
        Image out = Image.createImage(w, h);
        Graphics g = out.getGraphics();

        // Shifts the sheet up by row * rowHeight so that row sits at (1,1) inside a 1 px grey frame.
        // Row 3 with rowHeight 9 draws the sheet at y -26.
        g.drawImage(img, 1, 1 + row * -rowHeight,
                Graphics.TOP | Graphics.LEFT);

        g.setColor(0x777777);

        g.drawRect(0, 0, w - 1, h - 1);
        return out;
    }

    public static final void loadFormations()
    {
        // Reads /r: ten rows of three bytes plus a count byte each, 40 bytes in all, then 32 bytes
        // per formation. With the 808-byte block, the counts can total at most (808 - 40) / 32 =
        // 24 formations.
        openResource("/r");
        loadBlock(0, 808);
        closeResource();
        byte carry = 0;

        formationVariants = new byte[20];
        formationNumbers = new byte[30];
        int pos = 0;
        int toggle = 0;
        int row = 0;
        // Alternates between three bit bytes and one weight byte per row.
        while (row < 10)
        {
            if (toggle == 0)
            {
                int off = row * 3;

                formationNumbers[off++] = loadBuffer[pos++];
                formationNumbers[off++] = loadBuffer[pos++];
                formationNumbers[off] = loadBuffer[pos++];
                toggle = 1;
                continue;
            }
            // formationVariants[0..9] are per-row counts and [10..19] their running totals. Counts 3, 2
            // give totals 0, 3, 5.
            formationVariants[row] = loadBuffer[pos++];

            formationVariants[row + 10] = carry;
            carry += formationVariants[row];
            row++;
            toggle = 0;
        }

        int total;
        // formationSpots holds 32 bytes per formation.
        formationSpots = new byte[total = carry << 5];

        // The formation bytes are copied from right after the 40-byte head.
        int wi = 0;
        while (total != wi)
        {
            formationSpots[wi++] = loadBuffer[pos++];
        }
        releaseBuffers();
    }

    public static final int formationOf(int bits)
    {
        // With bit 0x1000, bits 8-11 pick a row and bits 6-7 an entry; without it, bits 2-5 and
        // bits 0-1. The entry is added to that row's running total. Row 1, entry 3 with counts
        // 3, 2 gives 6.
        if ((bits & 0x1000) != 0)
            return formationVariants[((bits >> 8)
                    & 15) + 10]
                    + ((bits >> 6) & 3);
        else
            return formationVariants[((bits >> 2)
                    & 15) + 10]
                    + (bits & 3);
    }
    public static final int[] buildFormation(int side)
    {
        // Builds a side's 33-int layout from its formation bits. Each formation has 32 bytes, and
        // its ten rows use 30 of them. Coordinates are scaled with rounding, x * 37 / 128 and y *
        // 24 / 128, so a byte of 100 gives x 29 and y 19. The third byte is a bit number turned
        // into a mask.
        int[] spots = new int[33];
        int formation = formationOf(teamSlots[side][2]);
        int pos = 0;
        // A header of -34, 0, 1, then ten rows of (x, y, bit mask) from that formation.
        spots[pos++] = -34;
        spots[pos++] = 0;
        spots[pos++] = 1;
        int p = formation << 5;
        for (int r = 1; r < 11; r++)
        {
            spots[pos++] = formationSpots[p++] * 37 + 64 >> 7;
            spots[pos++] = formationSpots[p++] * 24 + 64 >> 7;
            spots[pos++] = 1 << formationSpots[p++];
        }
        return spots;
    }
    public static final void layoutText(
            int dummy,
            int firstId,
            int centerX,
            int width,
            int maxRows,
            boolean multiLine)
    {

        // Lays out box 0 for string firstId, or for maxRows consecutive strings with 24 px between
        // them. centerX is the box's top and width is its height limit. Text that fits is centred
        // in its own height (multiLine) or in the full limit. Text that does not fit starts one
        // pixel below the top, and scrollText moves it. padY becomes the x position, 88 centred or
        // 10 left-aligned for ids 186 and 189, and padX the matching horizontal anchor.
        textLayout[0] = firstId;
        textLayout[4] = textSpan(stringTable[firstId]);
        textLayout[5] = centerX + 1;
        int padX;
        int padY;
        if (firstId != 186 && firstId != 189)
        {
            padX = 1;
            padY = 88;
        }
        else
        {
            padX = 4;
            padY = 10;
        }
        if (maxRows > 1)
        {
            textLayout[1] = padY;
            for (int l = 1; l < maxRows; l++)
            {
                textLayout[4] += 24
                        + textSpan(stringTable[firstId + l]);
            }
            if (textLayout[4] > width)
            {
                blockHeight = width;
                textLayout[2] = textLayout[5] + 1;
            }
            else
            {
                if (multiLine) blockHeight = textLayout[4] + 26;
                else blockHeight = width;
                textLayout[2] = textLayout[5]
                        + ((blockHeight - textLayout[4]) >> 1);
            }
            // 0x10 is TOP, so the y above is the top of the first line.
            textLayout[3] = 0x10 | padX;
        }
        else
        {
            textLayout[1] = padY;
            if (textLayout[4] > width)
            {
                blockHeight = width;
                textLayout[2] = textLayout[5] + 1;
                // 17 is TOP | HCENTER, for text taller than the box.
                textLayout[3] = 17;
            }
            else
            {
                // A two-line string at fontHeight 10 spans 32, so multiLine gives blockHeight 58
                // and y = top + 29 under VCENTER.
                if (multiLine) blockHeight = textLayout[4] + 26;
                else blockHeight = width;
                textLayout[2] = centerX + (blockHeight >> 1);
                // 2 is VCENTER, so y is the middle of the block.
                textLayout[3] = 2 | padX;
            }
        }
        // The clip height is one pixel less than the block.
        textLayout[6] = blockHeight - 1;
        screenTimer = 45;
    }

    public static final void scrollText(int n)
    {
        // Moves an overlong box 0 upward once the 45-frame wait is over, by one pixel on even
        // paint counts. When the bottom of the text passes the clip top, it restarts at the clip
        // bottom. Text that fits is never moved.
        if (textLayout[4] > textLayout[6])
        {

            if (screenTimer == 0)
            {
                int t = textLayout[2];
                if (paintCount % 2 == 0) t--;
                if (t + textLayout[4] < (textLayout[5] + 1)) t = textLayout[5] + textLayout[6];
                textLayout[2] = t;
                return;
            }
            screenTimer--;
        }
    }
    public static final void createSquad()
    {
        // Loads both squads and both formations, so teamSlots must be set for both sides.
        loadSquad();
        homeFormation = buildFormation(0);
        awayFormation = buildFormation(1);
        System.gc();
    }

    public static final void loadUnlockImage()
    {
        openResource("/k");
        // Shows the trophy for unlockIndex when its unlockBits bit is set, and otherwise the image
        // at 14421.
        if ((unlockBits & (1 << unlockIndex)) != 0)
        {
            trophyImage = loadImage(imageRanges[unlockIndex][0], imageRanges[unlockIndex][1]);
        }
        else
        {
            trophyImage = loadImage(14421, 212);
        }
        releaseBuffers();
    }
    public static final void buildIndex(byte[] table, int offset, int length)
    {
        // Turns a block of codes into a reverse map where table[code] is the code's position and
        // -1 means absent. Block bytes 65 and 66 give table[65] = 0 and table[66] = 1, and a
        // repeated code keeps its last position. The block stays in loadBuffer.
        loadBlock(offset, length);
        for (int i = 0; i < table.length; i++) table[i] = -1;
        for (int i = 0; i < length; i++)
        {
            table[loadBuffer[i] & 0xff] = (byte) i;
        }
    }
    public static final void setFont(GlyphRenderer renderer, byte[] charMapIn)
    {
        fontRenderer = renderer;
        charMap = charMapIn;
        // fontHeight is taken from the renderer when the font is selected, so text heights follow
        // the current font.
        fontHeight = renderer.glyphHeight(0, 0);
    }

    public static final int charWidth(char c)
    {
        return fontRenderer.glyphWidth(0, charMap[c]);
    }

    public static final int textWidth(String s)
    {
        // Sums glyph widths from the current font, with 4 for a space or '|', and uses the glyph
        // mapped for code 90 when a character has none. It then subtracts one pixel per gap,
        // because drawGlyphs overlaps neighbours by one: widths 6 and 7 give 12. Null and empty
        // strings give 0.
        if (s == null) return 0;
        int len = s.length();
        if (len == 0) return 0;
        char[] chars = new char[len];
        s.getChars(0, len, chars, 0);
        int width = 0;
        for (int i = len; i-- > 0;)
        {
            char c;
            if ((c = chars[i]) == ' ' || c == '|') width += 4;
            else
            {
                byte id = charMap[c];
                if (id == -1) id = charMap[90];
                width += fontRenderer.glyphWidth(0, id);
            }
        }
        return width
                - (len - 1);
    }

    public static final String[] loadStrings(char prefix, int count)
    {
        // Reads count strings from resource '/' + prefix. Any read failure, including too few
        // strings, returns null instead of a partial array, and the stream is closed either way.
        String[] out = new String[count];
        DataInputStream input = new DataInputStream(App.instance.getClass().getResourceAsStream(new StringBuffer().append('/').append(String.valueOf(prefix)).toString()));


        for (int i = 0; i < count;)
        {
            try
            {
                out[i] = input.readUTF();
                i++;
            }
            catch (Throwable e)
            {
                out = null;
                break;
            }

        }
        try
        {
            input.close();
        }
        catch (Throwable e)
        {
        }
        return out;
    }
    private static int countParts(String s, char sep)
    {
        // Counts the '|'-separated parts: 'a|b|c' gives 3 and an empty string gives 1.
        int parts = 0, pos = 0;
        do
        {
            pos = s.indexOf('|', pos);
            parts++;
            if (pos != -1) pos++;
        }while (pos != -1);
        return parts;
    }
    public static final int textSpan(String s)
    {
        // The height of s in the shadow-text layout: lines of fontHeight with 12 px between them,
        // so 2 lines at fontHeight 10 give 32.
        return countParts(s, '|') * (fontHeight + 12) - 12;
    }
    public static final void drawBoxText()
    {
        // Draws box 0 as layoutText set it up, clipped to that box.
        drawWrappedText(stringTable[textLayout[0]], '|',
                textLayout[1], textLayout[2], textLayout[3], 0);
    }
    public static final void drawWrappedText
     (String s,
            char sep,
            int centerX,
            int y,
            int align,
            int box) {
        // Draws '|'-separated lines with drawShadowText, 12 px apart. The vertical part of align
        // moves the whole block and the horizontal part goes to each line. box -1 clips to the
        // whole screen; any other box clips to that textLayout box's top and height. Lines wholly
        // above the clip are skipped, and the loop stops once y passes the bottom.
        int numLines = countParts(s, '|');
        int len = s.length();
        int start = 0;
        // VCENTER or BASELINE centres the block on y; BOTTOM puts its bottom at y.
        if ((align & (Graphics.VCENTER | Graphics.BASELINE)) != 0) {
            y -= (numLines * fontHeight + (numLines - 1) * 12) >> 1;
        } else if ((align & Graphics.BOTTOM) != 0) {
            y -= numLines * fontHeight + (numLines - 1) * 12;
        }

        // Clears the vertical bits and keeps LEFT, HCENTER or RIGHT.
        int hAlign = align ^ (align & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER));
        int clipTop;
        int clipHeight;
        if (box == -1) {
            clipTop = 0;
            clipHeight = 220;
        } else {
            int base = box * 7;
            clipTop = textLayout[base + 5];
            clipHeight = textLayout[base + 6];
        }
        graphics.setClip(0, clipTop, 176, clipHeight);

        int end;
        for (; start < len && y < clipTop + clipHeight; start = end + 1, y += fontHeight + 12) {
            if ((end = s.indexOf('|', start)) == -1) {
                end = len;
            }
            if (y + fontHeight >= clipTop) {
                drawShadowText(s.substring(start, end), centerX, y, hAlign | Graphics.TOP);
            }
        }

        // The clip is restored to the full screen for later drawing.
        graphics.setClip(0, 0, 176, 220);
    }
    public static final void drawShadowText
     (String s,
            int destX,
            int destY,
            int align) {
        // Draws text in the small system font, first in black one pixel down and right, then in
        // light grey, both 8 px lower than asked. VCENTER becomes BASELINE, because drawString
        // does not accept VCENTER as an anchor.
        int anchor;
        int alignment;
        if ((align & (Graphics.VCENTER | Graphics.BASELINE)) != 0) {
            anchor = Graphics.BASELINE;
        } else if ((align & Graphics.BOTTOM) != 0) {
            anchor = Graphics.BOTTOM;
        } else {
            anchor = Graphics.TOP;
        }
        if ((align & Graphics.HCENTER) != 0) {
            alignment = anchor | Graphics.HCENTER;
        } else if ((align & Graphics.RIGHT) != 0) {
            alignment = anchor | Graphics.RIGHT;
        } else {
            alignment = anchor | Graphics.LEFT;
        }
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(0x000000);
        graphics.drawString(s, destX + 1, destY + 1 + 8, alignment);
        graphics.setColor(0xeeeeee);
        graphics.drawString(s, destX, destY + 8, alignment);
    }

    public static final void drawGlyphs(String s, int x, int y, int align)
    {
        // Draws s with the bitmap font. A first pass records each character's frame and width, so
        // the total width is known before horizontal alignment. Each glyph then advances by its
        // width - 1, so 'AB' with widths 6 and 7 is 12 wide, and HCENTER at 88 starts it at 82.
        int len = s.length(), totalWidth = 0;
        char[] chars = new char[len];
        int[][] glyphWidths = new int[len][2];
        s.getChars(0, len, chars, 0);
        int i;
        for (i = 0; i < len; i++)
        {
            if (chars[i] != ' ' && chars[i] != '|')
            {
                byte id = charMap[chars[i] & 255];
                if (id == -1) id = charMap[90];
                glyphWidths[i][0] = id;
                glyphWidths[i][1] = fontRenderer.glyphWidth(0, id);
                totalWidth += glyphWidths[i][1];
            }
            else
            {
                glyphWidths[i][0] = -1;
                glyphWidths[i][1] = 4;
                totalWidth += 4;
            }
        }
        totalWidth -= (len - 1);
        // Vertically, VCENTER or BASELINE centres and BOTTOM lifts by the height; horizontally,
        // HCENTER shifts by half the width and RIGHT by all of it.
        if ((align & (Graphics.VCENTER | Graphics.BASELINE)) != 0) y -= fontHeight >> 1;
        else if ((align & Graphics.BOTTOM) != 0) y -= fontHeight;
        if ((align & Graphics.HCENTER) != 0) x -= totalWidth >> 1;
        else if ((align & Graphics.RIGHT) != 0) x -= totalWidth;
        for (i = 0; i < len; i++)
        {
            if (glyphWidths[i][0] != -1)
            {
                // Select the glyph frame before drawing it.
                fontRenderer.frame = glyphWidths[i][0];
                // dataOffset moves 4 * frameSize entries per frame from baseOffset.
                fontRenderer.dataOffset = fontRenderer.baseOffset + fontRenderer.frame * (4 * fontRenderer.frameSize);
                fontRenderer.drawGlyph(x, y, 0, false);
            }
            x += (glyphWidths[i][1] - 1);
        }
    }

    public static final void drawWrappedGlyphs
     (String s,
            char sep,
            int centerX,
            int y,
            int align,
            int unused) {
        int numLines = countParts(s, '|');
        int len = s.length();
        int i = 0;
        if ((align & (Graphics.VCENTER | Graphics.BASELINE)) != 0) {
            y -= (numLines * fontHeight + ((numLines - 1) << 2)) >> 1;
        } else if ((align & Graphics.BOTTOM) != 0) {
            y -= numLines * fontHeight + ((numLines - 1) << 2);
        }
        int hAlign = align ^ (align & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER));
        graphics.setClip(0, 0, 176, 220);
        int end;
        for (; i < len && y < 220; i = end + 1, y += fontHeight + 4) {
            if ((end = s.indexOf('|', i)) == -1) {
                end = len;
            }
            if (y + fontHeight >= 0) {
                drawGlyphs(s.substring(i, end), centerX, y, hAlign | Graphics.TOP);
            }
        }
        graphics.setClip(0, 0, 176, 220);
    }

    public static final int narrowSpan(String s)
    {
        // The height of s with drawWrappedGlyphs' 4 px line gap.
        return countParts(s, '|') * (fontHeight + 4) - 4;
    }
    public static final void loadSettings()
    {
    byte[] data;

        // A different application version discards the stored scores and saves.
        if (midlet.getAppProperty("MIDlet-Version").hashCode()
                != (((data = loadRecord("cnf"))[0] & 255) << 24)
                        + ((data[1] & 255) << 16) + ((data[2] & 255) << 8)
                + (data[3] & 255))
        {
            // On a mismatch the score stores are deleted, and deleteCompetition(true) removes
            // every competition and then saves cnf with the current MIDlet-Version hash, so the
            // next start matches. The in-memory settings keep their defaults.
            challengeSaved = 0;
            String name = "fgc";
            try { RecordStore.deleteRecordStore(name); }
            catch (Throwable e) { }
            String name2 = "fkc";
            try { RecordStore.deleteRecordStore(name2); }
            catch (Throwable e) { }
            deleteCompetition(true);
            return;
        }

        storedMode = data[4];
        // Byte 6 packs settings[3] in bit 1, settings[1] in bits 2-3 and settings[0] in bits 4-5.
        settings[3] = (data[6] >> 1) & 1;
        settings[1] = (data[6] >> 2) & 3;
        settings[0] = (data[6] >> 4) & 3;
        tutorialShown = data[7];
        flagBits = data[8] & 255;
        saveFlags = data[9];
        cupLength = ((data[10] & 255) << 8) + (data[11] & 255);
        lgLength = ((data[12] & 255) << 8) + (data[13] & 255);
        mlLength = ((data[14] & 255) << 8) + (data[15] & 255);
        unlockBits = (short) (((data[16] & 255) << 8)
                + (data[17] & 255));
        challengeSaved = data[18];
        // Outside demo mode, the stored flags reapply their menu changes at startup.
        if (!demoMode)
        {
            if ((flagBits & 1) != 0) ScreenRenderer.setItemTarget(13, 4);
            if ((flagBits & 2) != 0)
            {
                ScreenRenderer.setItemLocked(72, false);
                ScreenRenderer.setItemLocked(76, false);
            }
        }
    }
    private static byte[] packSettings()
    {
        // Writes the 19-byte cnf layout that loadSettings reads, starting with the MIDlet-Version
        // property's hash in big-endian order. settings 0 = 1, 1 = 2 and 3 = 1 pack into byte 6 as
        // 2 + 8 + 16 = 26.
        int ver = midlet.getAppProperty("MIDlet-Version").hashCode();
        byte[] data = new byte[19];
        data[0] = (byte) (ver >> 24);
        data[1] = (byte) (ver >> 16);
        data[2] = (byte) (ver >> 8);
        data[3] = (byte) ver;
        data[4] = storedMode;
        data[6] = (byte) ((settings[3] << 1)
                + (settings[1] << 2) + (settings[0] << 4));
        data[7] = tutorialShown;
        data[8] = (byte) flagBits;
        data[9] = saveFlags;
        data[10] = (byte) (cupLength >> 8);
        data[11] = (byte) cupLength;
        data[12] = (byte) (lgLength >> 8);
        data[13] = (byte) lgLength;
        data[14] = (byte) (mlLength >> 8);
        data[15] = (byte) mlLength;
        data[16] = (byte) (unlockBits >> 8);
        data[17] = (byte) unlockBits;
        data[18] = challengeSaved;
        return data;
    }
    public static final void saveSettings()
    {
        saveRecord("cnf", packSettings(), 19);
    }

    private static byte[] packScores(boolean timeAttack)
    {
        // Five 5-byte rows: rank, 16-bit team record offset, and a 16-bit score from bestTimes
        // (fgc) or bestScores (fkc).
        byte[] data = new byte[25];
        // Picks five random positions in team group 0. Each draw matches exactly one position, so
        // picks always gets five entries, in league order rather than draw order, and a repeated
        // draw picks the same team twice.
        openResource("/m");
        loadBlock(1290, 911);
        closeResource();
        leagueSize = loadBuffer[dataOffsets[0]] & 0xff;
        int pos = dataOffsets[0] + 1;
        openResource("/o");
        loadScratch(0, 23180);
        closeResource();
        int[] picks = new int[5];
        int[] skipIdx = new int[5];
        int si, di, i;
        for (i = 0; i < 5; i++)
        {
            skipIdx[i] = RandomSource.nextInt(leagueSize);
        }
        di = 0;
        for (i = 0; i < leagueSize; i++)
        {
            for (si = 0; si < 5; si++)
            {
                if (skipIdx[si] == i)
                {
                    picks[di++] = (loadBuffer[pos + i * 2] & 0xff) << 8
                            | loadBuffer[pos + i * 2 + 1] & 0xff;
                }
            }
        }
        releaseBuffers();
        for (di = 0, i = 0; i < 5; i++)
        {
            data[di] = (byte) i;
            data[di + 1] = (byte) (picks[i] >> 8);
            data[di + 2] = (byte) picks[i];
            if (timeAttack)
            {
                data[di + 3] = (byte) (bestTimes[i] >> 8);
                data[di + 4] = (byte) bestTimes[i];
            }
            else
            {
                data[di + 3] = (byte) (bestScores[i] >> 8);
                data[di + 4] = (byte) bestScores[i];
            }
            di += 5;
        }
        return data;
    }

    public static final void loadScores(boolean timeAttack)
    {
        byte[] data;
        if (timeAttack) data = loadRecord("fgc");
        else data = loadRecord("fkc");
        // Unpacks five 5-byte rows into scoreTable. The rank byte is read signed and the two
        // 16-bit fields unsigned.
        scoreTable = new int[15];
        int si = 0;
        for (int i = 0; i < 25; i += 5)
        {
            scoreTable[si] = data[i];
            scoreTable[si + 1] = (((data[i + 1] & 0xff) << 8) + (data[i + 2] & 0xff));
            scoreTable[si + 2] = (((data[i + 3] & 0xff) << 8) + (data[i + 4] & 0xff));
            si += 3;
        }
    }
    public static final void releaseScores()
    {
        scoreTable = null;
    }
    public static final void resetScores()
    {
        // Replaces both score stores with fresh random defaults.
        challengeSaved = 0;
        saveRecord("fgc", packScores(true), 25);
        saveRecord("fkc", packScores(false), 25);
    }
    public static final void initCompetition()
    {
        int size;
        int statSize;
        // Sizes the competition tables from seasonMode, difficulty and roundIndex. In mode 7,
        // difficulty 3 is 16 teams over four knockout rounds; difficulty 4 has 16 teams and six
        // rounds, and the rest 32 teams and seven rounds, with group rounds first. Mode 8 is a
        // 16-team league of 15 rounds, and any other mode a 32-team league of 31 rounds. Table
        // stages keep 8 shorts per team and knockout stages 2.
        eliminated = false;
        matchCount = 0;
        if (seasonMode == 7)
        {
            int shift;
            if (difficulty != 3)
            {
                if (difficulty == 4)
                {
                    size = 16;
                    maxRound = 6;
                    stageCount = 2;
                }
                else
                {
                    size = 32;
                    maxRound = 7;
                    stageCount = 3;
                }
                // After round 3 the groups are over: half the teams remain, with two shorts each.
                // Difficulty 1 in round 5 therefore gets 16 teams and 32 shorts.
                if (roundIndex > 3)
                {
                    shift = 1;
                    size >>= 1;
                    groupStage = false;
                    settings[4] = 0;
                }
                else
                {
                    shift = 3;
                    groupStage = true;
                    rankOrder = new byte[size];
                    for (int i = size; i-- > 0;) { rankOrder[i] = (byte) i; }
                    settings[4] = 1;
                }
            }
            else
            {
                shift = 1;
                size = 16;
                maxRound = 4;
                stageCount = 3;
                groupStage = false;
                settings[4] = 0;
            }
            statSize = size << shift;
        }
        else
        {
            if (seasonMode == 8)
            {
                size = 16;
                statSize = 128;
                maxRound = 15;
                topDivision = false;
                otherDivision = new int[16];
                rankOrder = new byte[16];
                for (int i = 16; i-- > 0;) { rankOrder[i] = (byte) i; }
                divisionChanged = false;
            }
            else
            {
                size = 32;
                statSize = 256;
                maxRound = 31;
                rankOrder = new byte[32];
                for (int i = 32; i-- > 0;) { rankOrder[i] = (byte) i; }
            }
            groupStage = false;
            stageCount = 0;
            settings[4] = 1;
        }
        // teamIndex holds three ints per team, and teamCount follows size.
        teamIndex = new int[size * 3];
        standings = new short[statSize];
        teamCount = size;
    }

    public static final void releaseCompetition()
    {
        // The team count goes with the tables, so no later loadTeamNames reads a dropped index.
        teamCount = 0;
        teamIndex = null;
        standings = null;
        rankOrder = null;
        otherDivision = null;
        playerRecords = null;
    }
    public static final void pickOpponents()
    {
        int type, pos, count;
        int[] list;
        // Fills teamIndex slots 1 to teamCount - 1 with opponents, so slot 0 must already hold the
        // player's team. The list comes from group 6 for difficulty 2 or 3, group 8 for difficulty
        // 4, and group 0 otherwise. With settings[6] at 0, the whole group is a pool to draw from
        // at random. Otherwise ids are read in order, skipping team 0's, into the field and, in
        // mode 8, into otherDivision first.
        openResource("/m");
        loadBlock(1290, 911);
        closeResource();
        if (difficulty != 2 && difficulty != 3)
        {
            if (difficulty == 4) type = 8;
            else type = 0;
        }
        else type = 6;
        pos = dataOffsets[type] + 1;
        if (settings[6] == 0)
        {
            list = new int[count = loadBuffer[dataOffsets[type]] & 0xff];
            for (int i = 0; i < count; i++)
            {
                list[i] = ((loadBuffer[pos++] & 0xff) << 8)
                        | (loadBuffer[pos++] & 0xff);
            }
            // Mode 8 also draws teamCount reserve teams into otherDivision, marking used entries -1.
            if (seasonMode == 8)
            {
                // otherDivision is filled before the field, so no team can end up in both.
                for (int i = teamCount; i-- > 0;)
                {
                    int rnd, val;
                    do
                    {
                        rnd = RandomSource.nextInt(count);
                    }while ((val = list[rnd]) == -1 || val == teamIndex[0]);
                    otherDivision[i] = val;
                    list[rnd] = -1;
                }
            }
        }
        else
        {
            int available = loadBuffer[dataOffsets[type]] & 0xff;
            int size;
            if (seasonMode == 8) size = teamCount << 1;
            else size = teamCount;
            list = new int[count = teamCount - 1];
            // When the group has more teams than needed and is not group 6, reading starts past
            // the group's own list, at the ids that follow it.
            if (available > size && type != 6)
            {
                pos += (available << 1);
            }
            for (int i = 0; i < size - 1; i++)
            {
                int id;
                while ((id = ((loadBuffer[pos++] & 0xff) << 8) | (loadBuffer[pos++] & 0xff)) == teamIndex[0])
                {
                }
                // In mode 8 the first teamCount ids go to otherDivision and the rest, teamCount -
                // 1 of them, to the field.
                if (seasonMode != 8) list[i] = id;
                else if (i < teamCount) otherDivision[i] = id;
                else list[i - teamCount] = id;
            }
        }
        openResource("/o");
        loadBlock(0, 23180);
        closeResource();
        // Fills teams 1..teamCount-1 at random, never with team 0's id, and used entries become
        // -1. The list must hold enough other ids for the retry loop to end, and teamNames must
        // already have teamCount entries.
        for (int i = teamCount; i-- > 1;)
        {
            int rnd;
            int val;
            do
            {
                rnd = RandomSource.nextInt(count);
            }while ((val = list[rnd]) == -1 || val == teamIndex[0]);
            // Stores the record offset, the icon byte and the three rating bytes from 113-115.
            teamIndex[i * 3] = val;
            teamIndex[i * 3 + 1] = loadBuffer[val] & 0xff;
            teamIndex[i * 3 + 2] = ((loadBuffer[val + 113] & 0xff) << 16)
                    | ((loadBuffer[val + 113 + 1] & 0xff) << 8)
                    | (loadBuffer[val + 113 + 2] & 0xff);
            // teamNames gets each team's second name, from readTeamName.
            teamNames[i] = readTeamName(val);
            list[rnd] = -1;
        }
        releaseBuffers();
    }
    public static final int competitionLeague()
    {
        // Returns the team group for difficulty 1 (0) and difficulty 4 (8), and -1 for any other.
        switch (difficulty)
        {
            case 1: return 0;
            case 4: return 8;
            default: return -1;
        }
    }
    private static String readTeamName(int offset)
    {
        // Skips the first of the two length-prefixed names at byte 149 and returns the second, or
        // null if decoding fails.
        try
        {
            offset += 149;
            int next = offset + (((loadBuffer[offset] & 255) << 8
                    | loadBuffer[offset + 1] & 255) + 2);
            int len = ((loadBuffer[next] & 255) << 8
                    | loadBuffer[next + 1] & 255) + 2;
            return DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(loadBuffer, next, len)));
        }
        catch (Throwable e)
        {
            return null;
        }
    }
    public static final void loadTeamNames()
    {
        // teamIndex must hold teamCount record offsets first.
        openResource("/o");
        loadBlock(0, 23180);
        closeResource();
        teamNames = new String[teamCount];
        for (int i = 0; i < teamCount; i++)
        {
            teamNames[i] = readTeamName(teamIndex[i * 3]);
        }
        releaseBuffers();
    }

    // Returns both scores followed by the goals per scoring slot of each side.
    private static int[] simulateMatch(int t1, int t2)
    {
        // A side's strength is the sum of its five 4-bit rating fields times 1024, so ratings
        // 0x33333 give 15 and 15360. A draw gets half the combined strength as its weight. The
        // exception is outside modes 6 and 8 when difficulty is 3 or roundIndex is at least 3:
        // there the draw weight is 0 and the match cannot end level.
        int r1 = teamIndex[t1 * 3 + 2];
        int r2 = teamIndex[t2 * 3 + 2];
        int s1 = 0, s2 = 0;
        for (int i = 0; i < 5; i++)
        {
            s1 += ((r1 >> (i << 2)) & 0xf);
            s2 += ((r2 >> (i << 2)) & 0xf);
        }
        int p1 = (s1 << 10), p2 = (s2 << 10);
        int bonus;
        // One match in six may add up to two extra goals for the winner.
        if (RandomSource.nextInt(6) == 5) bonus = RandomSource.nextInt(3);
        else bonus = 0;
        int drawWeight;
        if (seasonMode != 6 && seasonMode != 8 &&
                (difficulty == 3 || roundIndex >= 3))
        {
            drawWeight = 0;
        }
        else
        {
            drawWeight = (p1 + p2) >> 1;
        }
        int gs1, gs2;
        int winFlag;
        // The loser scores 0 or 1 and the winner at least one more, so a loser with 1 and no bonus
        // leaves the winner on 2 or 3.
        if ((winFlag = RandomSource.nextInt(p1 + p2 + drawWeight)) < p1)
        {
            gs1 = (gs2 = RandomSource.nextInt(2)) + 1 + RandomSource.nextInt(3 - gs2 + bonus);
        }
        else if (winFlag < p1 + p2)
        {
            gs2 = (gs1 = RandomSource.nextInt(2)) + 1 + RandomSource.nextInt(3 - gs1 + bonus);
        }
        else
        {
            // A draw is 0-0 or 1-1.
            gs2 = gs1 = RandomSource.nextInt(2);
        }
        int[] result = new int[8];
        result[0] = gs1;
        result[1] = gs2;
        // Each goal goes at random to one of three scoring slots per side: result entries 2-4 for
        // the first team and 5-7 for the second.
        if (gs1 != 0)
        {
            while (gs1-- > 0) result[2 + RandomSource.nextInt(3)]++;
        }
        if (gs2 != 0)
        {
            for (int i = gs2; i-- > 0;) result[5 + RandomSource.nextInt(3)]++;
        }
        return result;
    }

    // Orders teams start..end-1 by points, goal difference, then goals scored.
    private static void rankRange(int start, int end)
    {
        // A selection sort over the range. Each pass picks the best team not yet chosen, tracked
        // as bit j of done, and writes it at the next position. A team with 10 points and
        // difference 5 ranks above one with 10 points and difference 3, and teams equal on all
        // three keys keep the lower index first. Team indices must stay below 32 for the mask.
        int done = 0;
        for (int i = start; end != i; i++)
        {
            short bestPoints, bestGoalDiff, bestGoalFor;
            bestPoints = -1;
            bestGoalDiff = -128;
            bestGoalFor = -1;
            int bestIdx = -1;
            for (int j = start; end != j; j++)
            {
                if ((done & 1 << j) != 0) continue;
                int off = j << 3;
                short p = standings[off], gd =
                        standings[off + 6], gf = standings[off + 4];
                if (p > bestPoints)
                {
                    bestPoints = p;
                    bestGoalDiff = gd;
                    bestGoalFor = gf;
                    bestIdx = j;
                }
                else if (p == bestPoints)
                {
                    bestPoints = p;
                    if (gd > bestGoalDiff)
                    {
                        bestGoalDiff = gd;
                        bestGoalFor = gf;
                        bestIdx = j;
                    }
                    else if (gd == bestGoalDiff)
                    {
                        bestGoalDiff = gd;
                        if (gf > bestGoalFor)
                        {
                            bestGoalFor = gf;
                            bestPoints = p;
                            bestIdx = j;
                        }
                    }
                }
            }
            rankOrder[i] = (byte) bestIdx;
            done |= 1 << bestIdx;
        }
    }

    public static final void playLeagueRound()
    {
        // Fixture 0 is always team 0's, the played match. Arguments are standings offsets, team
        // index times 8.
        applyResult(0, fixtures[1] << 3, (short) Match.scores[0], (short) Match.scores[1]);
        // The played match is recorded before the simulated fixtures add their scorers. The loop
        // then simulates every other fixture, re-ranks the table or each four-team group, and
        // advances roundIndex unless team 0 is out.
        recordMatchEvents();
        for (int i = 1; matchCount != i; i++)
        {
            byte home = fixtures[i << 1];
            byte away = fixtures[(i << 1) + 1];
            int[] result = simulateMatch(home, away);
            applyResult(home << 3, away << 3, (short) result[0], (short) result[1]);
            addScorers(result, home, away);
        }
        if (!groupStage)
        {
            rankRange(0, teamCount);
        }
        else
        {
            int groups = teamCount >> 2;
            for (int g = 0; groups != g; g++)
            {
                int start = g << 2;
                rankRange(start, start + 4);
            }
            // After the third group round, team 0 outside the top two of group 0 sets eliminated,
            // which holds roundIndex.
            if (roundIndex == 2 && rankOrder[0] != 0 && rankOrder[1] != 0)
            {
                eliminated = true;
            }
        }
        if (!eliminated)
        {
            roundIndex++;
        }
        sortPlayerRecords();
        prunePlayerRecords(false);
    }

    private static void applyResult(int s1, int s2, short gs1, short gs2)
    {
        // Adds one result to two teams' eight-short rows, where s1 and s2 are team * 8. A 2-1
        // gives s1 three points, a win and a difference of +1, and gives s2 a loss and -1. Short 7
        // keeps this match's goals.
        standings[s1 + 7] = gs1;
        standings[s2 + 7] = gs2;
        standings[s1 + 4] += gs1;
        standings[s1 + 5] += gs2;
        standings[s1 + 6] += gs1;
        standings[s1 + 6] -= gs2;
        standings[s2 + 4] += gs2;
        standings[s2 + 5] += gs1;
        standings[s2 + 6] += gs2;
        standings[s2 + 6] -= gs1;
        if (gs1 > gs2)
        {
            standings[s1 + 1]++;
            standings[s1] += 3;
            standings[s2 + 3]++;
        }
        else if (gs2 > gs1)
        {
            standings[s2 + 1]++;
            standings[s2] += 3;
            standings[s1 + 3]++;
        }
        else
        {
            standings[s2 + 2]++;
            standings[s2]++;
            standings[s1 + 2]++;
            standings[s1]++;
        }
    }

    public static final void saveCompetition()
    {
        int recordCount;
        if (playerRecords == null) recordCount = 0;
        else recordCount = playerRecords.length;
        // The common part is two header bytes, two bytes per team id, one record count byte and
        // four bytes per record. A 32-team league with no records needs 2 + 64 + 1 = 67, plus 6 per
        // team, giving 259.
        int base = 2 + (teamCount << 1) + 1 + (recordCount << 2);
        // Packs the competition into cup, lg or ml according to seasonMode, in the order
        // loadCompetition reads it: two header bytes, mode 7's group flag, the team ids,
        // mode-specific data, then the player records. It also updates the stored length and
        // saveFlags and saves cnf, so loadRecord can size its buffer next time.
        int size;
        int flag;
        String name;
        if (seasonMode == 7)
        {
            if (groupStage) size = base + (1 + teamCount * 6);
            else size = base + (1 + teamCount);
            flag = 2;
            name = "cup";
        }
        else if (seasonMode == 6)
        {
            size = base + teamCount * 6;
            flag = 1;
            name = "lg";
        }
        else
        {
            // Mode 8 adds two bytes per otherDivision entry, six stat bytes per team and the topDivision
            // byte.
            size = base + ((teamCount << 3) + 1);
            flag = 4;
            name = "ml";
        }
        byte[] data = new byte[size];
        int pos = 0;
        // Difficulty goes in the high nibble and settings[1] in the low nibble.
        data[pos++] = (byte) (((difficulty & 0xf) << 4) + settings[1]);
        data[pos++] = (byte) roundIndex;
        if (seasonMode == 7)
        {
            if (groupStage) data[pos++] = 15;
            else data[pos++] = 0;
        }
        for (int i = 0; teamCount != i; i++)
        {
            data[pos++] = (byte) (teamIndex[i * 3] >> 8);
            data[pos++] = (byte) teamIndex[i * 3];
        }
        int end;
        if (seasonMode == 7)
        {
            if (groupStage)
            {
                end = packStandings(data, pos);
            }
            else
            {
                for (int i = 0; teamCount != i; i++)
                {
                    // Knockout stages keep only each team's win count.
                    data[pos++] = (byte) standings[i << 1];
                }
                end = pos;
            }
            cupLength = size;
        }
        else if (seasonMode == 6)
        {
            end = packStandings(data, pos);
            lgLength = size;
        }
        else
        {
            for (int i = 0; teamCount != i; i++)
            {
                data[pos++] = (byte) (otherDivision[i] >> 8);
                data[pos++] = (byte) otherDivision[i];
            }
            if (topDivision) data[pos++] = 15;
            else data[pos++] = 0;
            end = packStandings(data, pos);
            mlLength = size;
        }
        // The record count is stored in a single byte.
        data[end++] = (byte) recordCount;
        for (int i = 0; recordCount != i; i++)
        {
            data[end++] = (byte) (playerRecords[i] >> 24);
            data[end++] = (byte) (playerRecords[i] >> 16);
            data[end++] = (byte) (playerRecords[i] >> 8);
            data[end++] = (byte) playerRecords[i];
        }
        saveFlags |= flag;
        saveRecord(name, data, size);
        saveSettings();
    }

    public static final void deleteCompetition(boolean all)
    {
        // Deletes the current mode's record, or all three when all is true, clears their saveFlags
        // bits and lengths, and saves cnf.
        if (seasonMode == 7 || all)
        {
            saveFlags &= ~2;
            cupLength = 0;
            String name = "cup";
            try { RecordStore.deleteRecordStore(name); }
            catch (Throwable e) { }
        }
        if (seasonMode == 6 || all)
        {
            saveFlags &= ~1;
            lgLength = 0;
            String name = "lg";
            try { RecordStore.deleteRecordStore(name); }
            catch (Throwable e) { }
        }
        if (seasonMode == 8 || all)
        {
            saveFlags &= ~4;
            mlLength = 0;
            String name = "ml";
            try { RecordStore.deleteRecordStore(name); }
            catch (Throwable e) { }
        }
        saveSettings();
    }

    public static final void loadCompetitionHeader()
    {
        byte[] data;
        if (seasonMode == 7) data = loadRecord("cup");
        else if (seasonMode == 6) data = loadRecord("lg");
        else data = loadRecord("ml");
        // Reads only the saved difficulty, settings[1] and round for a summary, and picks a title
        // string id from the mode and saved difficulty. Mode 7 also restores groupStage.
        savedDifficulty = (byte) ((data[0] & 0xf0) >> 4);
        savedLevel = data[0] & 0xf;
        roundIndex = data[1] & 0xff;
        if (seasonMode == 7)
        {
            groupStage = data[2] == 15;
            switch (savedDifficulty)
            {
                case 1:
                    savedTrophyId = 82;
                    return;
                case 2:
                    savedTrophyId = 78;
                    return;
                case 3:
                    savedTrophyId = 79;
                    return;
                default:
                    savedTrophyId = 81;
                    return;
            }
        }
        if (savedDifficulty == 1)
        {
            if (seasonMode == 6)
            {
                savedTrophyId = 231;
                return;
            }
            savedTrophyId = 286;
            return;
        }
        if (seasonMode == 6)
        {
            savedTrophyId = 54;
            return;
        }
        savedTrophyId = 284;
    }

    public static final void loadCompetition()
    {
        // Restores a saved competition. It reads the header, sizes the tables through
        // initCompetition, and takes the team ids with their icons, ratings and names from /o. It
        // then sets side 0 of teamSlots, reads the stats and player records, and rebuilds
        // rankOrder where a table is in use.
        int pos = 0;
        byte[] data;
        if (seasonMode == 7) data = loadRecord("cup");
        else if (seasonMode == 6) data = loadRecord("lg");
        else data = loadRecord("ml");
        difficulty = (data[0] & 0xf0) >> 4;
        pos++;
        settings[1] = data[0] & 0xf;
        pos++;
        roundIndex = data[1] & 0xff;
        // initCompetition must run after difficulty and roundIndex are read, since cup sizes
        // depend on both. The groupStage it sets is then replaced by the saved flag.
        initCompetition();
        if (seasonMode == 7)
        {
            pos++;
            groupStage = data[2] == 15;
        }
        openResource("/o");
        loadBlock(0, 23180);
        closeResource();
        teamNames = new String[teamCount];
        for (int i = 0; teamCount != i; i++)
        {
            int id = (data[pos++] & 0xff) << 8 | data[pos++] & 0xff;
            teamIndex[i * 3] = id;
            teamIndex[i * 3 + 1] = loadBuffer[id] & 0xff;
            teamIndex[i * 3 + 2] = (loadBuffer[id + 113] & 0xff) << 16 | (loadBuffer[id + 113 + 1] & 0xff) << 8
                    | loadBuffer[id + 113 + 2] & 0xff;
            teamNames[i] = readTeamName(id);
        }
        // Side 0 of teamSlots becomes team 0 while /o is still loaded.
        loadTeamEntry(0, teamIndex[0]);
        releaseBuffers();
        readStats:
        {
            if (seasonMode == 7)
            {
                if (!groupStage)
                {
                    for (int i = 0; teamCount != i; i++)
                    {
                        standings[i << 1] = (short) (data[pos++] & 0xff);
                    }
                    break readStats;
                }
            }
            else if (seasonMode != 6)
            {
                for (int i = 0; teamCount != i; i++)
                {
                    otherDivision[i] = (data[pos++] & 0xff) << 8 | data[pos++] & 0xff;
                }
                if (data[pos++] == 15)
                {
                    topDivision = true;
                }
            }
            // Lost, points and difference are rebuilt: in round 10, with 5 won and 3 drawn, a team
            // has 2 lost and 18 points.
            for (int i = 0; teamCount != i; i++)
            {
                short won = (short) (data[pos++] & 0xff);
                short drawn = (short) (data[pos++] & 0xff);
                short goalsFor = (short) ((data[pos++] & 0xff) << 8 | data[pos++] & 0xff);
                short goalsAgainst = (short) ((data[pos++] & 0xff) << 8 | data[pos++] & 0xff);
                int off = i << 3;
                standings[off + 1] = won;
                standings[off + 2] = drawn;
                standings[off + 4] = goalsFor;
                standings[off + 5] = goalsAgainst;
                standings[off + 3] = (short) (roundIndex - won - drawn);
                standings[off] = (short) (won * 3 + drawn);
                standings[off + 6] = (short) (goalsFor - goalsAgainst);
            }
        }
        int recordCount;
        // A count of zero leaves playerRecords as it was.
        if ((recordCount = data[pos++] & 0xff) != 0)
        {
            playerRecords = new int[recordCount];
            for (int i = 0; recordCount != i; i++)
            {
                playerRecords[i] = (data[pos++] & 0xff) << 24 | (data[pos++] & 0xff) << 16 | (data[pos++] & 0xff) << 8 | data[pos++] & 0xff;
            }
        }
        if (seasonMode == 7 && groupStage)
        {
            int groups = teamCount >> 2;
            for (int g = 0; groups != g; g++)
            {
                int start = g << 2;
                rankRange(start, start + 4);
            }
            return;
        }
        if (seasonMode == 6 || seasonMode == 8)
        {
            rankRange(0, teamCount);
        }
    }

    public static final void drawPanel(int x, int y, int anchor)
    {
        // Draws a 176 x 108 dark panel with lighter lines on every second row and 2 px light edges
        // at top and bottom. The anchor bits follow Graphics: RIGHT (8) moves x left by 176 and
        // HCENTER (1) by 88; BOTTOM (0x20) moves y up by 108 and VCENTER (2) by 54.
        if ((anchor & 8) != 0)
        {
            x -= 176;
        }
        else if ((anchor & 1) != 0)
        {
            x -= 88;
        }
        if ((anchor & 0x20) != 0)
        {
            y -= 108;
        }
        else if ((anchor & 2) != 0)
        {
            y -= 54;
        }
        graphics.setColor(0x222222);
        graphics.fillRect(x, y, 176, 108);
        graphics.setColor(0x444444);
        for (int i = 0; i < 106; i += 2)
        {
            graphics.fillRect(x, y + i, 176, 1);
        }
        graphics.setColor(0xddcccc);
        graphics.fillRect(x, y, 176, 2);
        graphics.fillRect(x, y + 108 - 2, 176, 2);
    }

    public static final byte[] buildPairs(int count)
    {
        // Builds group-stage fixtures, where count is the number of matches. Each block of four
        // teams plays the same two pairings, offset by 4 per block. The pairings come from
        // buildFixtures(2): round 0 gives 0-3 and 1-2, round 1 gives 0-1 and 2-3, and round 2
        // gives 0-2 and 3-1, so three rounds cover every pair. A count of 16 covers teams 0 to 31.
        int half = count >> 1;
        byte[] out = new byte[count << 1];
        System.arraycopy(buildFixtures(2), 0, out, 0, 4);
        for (int i = 1; half != i; i++)
        {
            for (int k = 0; 4 != k; k++)
            {
                out[(i << 2) + k] = (byte) (out[k] + (i << 2));
            }
        }
        return out;
    }

    public static final int initCupRound()
    {
        // Sets matchCount for the round and returns the block size that collectQualified uses, or
        // -1 during the groups. In knockouts there are 2^(maxRound - roundIndex - 1) matches, and
        // a block spans 2^(knockout rounds played + 1) teams. Difficulty 1 in round 4 of 7 gives 4
        // matches and blocks of 4.
        if (groupStage)
        {
            matchCount = teamCount >> 1;
            return -1;
        }
        int remaining = maxRound - roundIndex - 1;
        int groupSize;
        if (difficulty == 3)
        {
            // The addition binds first: 1 << (roundIndex + 1).
            groupSize = 1 << roundIndex + 1;
        }
        else
        {
            groupSize = 1 << roundIndex - 3 + 1;
        }
        matchCount = (byte) (1 << remaining);
        return groupSize;
    }

    public static final byte[] collectQualified(int groupSize)
    {
        int size;
        // out holds matchCount * 2 teams. With blocks of 4 and one win needed, each block yields
        // the one team that won its last tie.
        byte[] out = new byte[size = matchCount << 1];
        int wins;
        if (difficulty != 3)
        {
            wins = roundIndex - 3;
        }
        else
        {
            wins = roundIndex;
        }
        int base = 0;
        int count = 0;
        // From each block of groupSize adjacent teams, takes those whose win count equals the
        // knockout rounds played (at least that many under eliminated). It continues until
        // matchCount*2 teams are found.
        while (size != count)
        {
            for (int i = 0; groupSize != i; i++)
            {
                int team = base + i;
                if (!eliminated && standings[team << 1] == wins || eliminated && standings[team << 1] >= wins)
                {
                    out[count] = (byte) team;
                    count++;
                }
            }
            base += groupSize;
        }
        return out;
    }

    // Reorders the group winners and runners-up into the knockout draw.
    public static final boolean startKnockout()
    {
        // Returns false and changes nothing when team 0 is not in the top two of group 0.
        // Otherwise each run of eight ranked positions, two groups, gives two ties: each group's
        // winner against the other's runner-up, one tie in each half of the draw. side is 1 when
        // team 0 was runner-up, which swaps the roles so that team 0 lands in order[0]. Team data
        // is then rebuilt in the new order with two standings shorts per team.
        int side;
        if (rankOrder[0] == 0)
        {
            side = 0;
        }
        else
        {
            if (rankOrder[1] != 0)
            {
                return false;
            }
            side = 1;
        }
        settings[4] = 0;
        int size;
        int[] order = new int[size = teamCount >> 1];
        int k = 0;
        for (int g = 0; g < teamCount; g += 8)
        {
            order[k] = rankOrder[g + side];
            order[k + 1] = rankOrder[g + 5 - side];
            order[k + (size >> 1)] = rankOrder[g + 1 - side];
            order[k + (size >> 1) + 1] = rankOrder[g + 4 + side];
            k += 2;
        }
        String[] names = new String[size];
        int[] index = new int[size * 3];
        int p = 0;
        for (int i = 0; i < size; i++)
        {
            int team = order[i];
            names[i] = teamNames[team];
            int t = team * 3;
            index[p++] = teamIndex[t];
            index[p++] = teamIndex[t + 1];
            index[p++] = teamIndex[t + 2];
        }
        teamNames = names;
        teamIndex = index;
        teamCount = size;
        standings = new short[size << 1];
        groupStage = false;
        return true;
    }

    public static final void playCupRound()
    {
        // Team 0's knockout stats are standings[0] and [1]; its opponent is fixtures[1].
        standings[1] = (short) Match.scores[0];
        // The winner gains a win at standings[team * 2], and each side's goals go to the short
        // after it.
        standings[(fixtures[1] << 1) + 1] = (short) Match.scores[1];
        // resultFlags bit 0 means the opponent went through; eliminated then holds roundIndex.
        if ((Match.resultFlags & 1) == 0)
        {
            standings[0]++;
        }
        else
        {
            standings[fixtures[1] << 1]++;
            eliminated = true;
        }
        recordMatchEvents();
        for (int i = 1; matchCount != i; i++)
        {
            byte home = fixtures[i << 1];
            byte away = fixtures[(i << 1) + 1];
            int[] result = simulateMatch(home, away);
            standings[(home << 1) + 1] = (short) result[0];
            standings[(away << 1) + 1] = (short) result[1];
            if (result[0] > result[1])
            {
                standings[home << 1]++;
            }
            else
            {
                standings[away << 1]++;
            }
            addScorers(result, home, away);
        }
        if (!eliminated)
        {
            roundIndex++;
        }
        sortPlayerRecords();
        prunePlayerRecords(false);
    }

    /**
     * Traces a team's progress in red. For each win up to depth it draws a 7 px step, then turns
     * up or down by step toward its next tie and doubles step; bit i of the team index chooses up
     * when set. Wins beyond depth draw a 29 px line.
     */
    private static void drawBracketLine(int x, int y, int step, int team, int depth, boolean mirrored)
    {
        short wins;
        if ((wins = standings[team << 1]) > 0)
        {
            graphics.setColor(0xff0000);
            for (int i = 0; i < wins; i++)
            {
                if (i >= depth)
                {
                    if (!mirrored)
                    {
                        graphics.fillRect(x, y, 29, 1);
                    }
                    else
                    {
                        graphics.fillRect(x - 29, y, 29, 1);
                    }
                }
                else
                {
                    if (mirrored)
                    {
                        x -= 7;
                    }
                    graphics.fillRect(x, y, 7, 1);
                    if (!mirrored)
                    {
                        x += 7;
                    }
                    if ((team & 1 << i) != 0)
                    {
                        graphics.drawLine(x, y, x, y - step);
                        y -= step;
                    }
                    else
                    {
                        graphics.drawLine(x, y, x, y + step);
                        y += step;
                    }
                    step <<= 1;
                }
            }
        }
    }

    public static final void drawBracket(int x, int y, int team, int depth, int maxDepth, boolean mirrored)
    {
        // Draws one half of the knockout tree recursively. Each level spans 96 >> depth pixels
        // (96, 48, 24 and so on) with 7 px ticks at both ends. At maxDepth it draws the two teams'
        // win lines, boxes and icons. The mirrored half adds 1 << maxDepth to the team index, so
        // it shows the teams from there up.
        int span = 96 >> depth;
        int top = y - (span >> 1);
        int bottom = y + (span >> 1);
        graphics.setColor(0x666666);
        graphics.drawLine(x, top, x, bottom);
        if (!mirrored)
        {
            x -= 7;
        }
        graphics.fillRect(x, top, 7, 1);
        graphics.fillRect(x, bottom, 7, 1);
        if (mirrored)
        {
            x += 7;
        }
        int child = team << 1;
        if (++depth >= maxDepth)
        {
            if (mirrored)
            {
                child += 1 << maxDepth;
            }
            drawBracketLine(x, top, span >> 1, child, maxDepth, mirrored);
            drawBracketLine(x, bottom, span >> 1, child + 1, maxDepth, mirrored);
            if (!mirrored)
            {
                x -= 19;
            }
            int topBox = top - 6;
            int bottomBox = bottom - 6;
            graphics.setColor(0xeeeeee);
            graphics.drawRect(x, topBox, 18, 12);
            graphics.drawRect(x, bottomBox, 18, 12);
            ScreenRenderer.drawIconFrame(x + 1, topBox + 1, teamIndex[child * 3 + 1], 0);
            ScreenRenderer.drawIconFrame(x + 1, bottomBox + 1, teamIndex[(child + 1) * 3 + 1], 0);
            return;
        }
        drawBracket(x, top, child, depth, maxDepth, mirrored);
        drawBracket(x, bottom, child + 1, depth, maxDepth, mirrored);
    }

    public static final void setMatchCount()
    {
        // Mode 6 has 32 teams and so plays 16 matches a round; the other modes play 8.
        if (seasonMode == 6)
        {
            matchCount = 16;
            return;
        }
        matchCount = 8;
    }

    // Round-robin pairing for the current round.
    public static final byte[] buildFixtures(int count)
    {
        // Uses the circle method: team 0 stays first and the others, 1 to 2*count - 1, rotate by
        // roundIndex, filling first[] upward and second[] downward so that first[k] meets
        // second[k]. With count 2 in round 0 this gives 0-3 and 1-2, and with count 16 it gives
        // 0-31, 1-30 and so on up to 15-16.
        int size = count << 1;
        byte[] first = new byte[count];
        byte[] second = new byte[count];
        byte[] out = new byte[size];
        byte next = (byte) (roundIndex + 1);
        first[0] = 0;
        for (int i = 1; i < count; i++)
        {
            first[i] = next++;
            if (next == size)
            {
                next = 1;
            }
        }
        int i = count;
        while (i-- > 0)
        {
            second[i] = next++;
            if (next == size)
            {
                next = 1;
            }
        }
        for (int k = 0; k < count; k++)
        {
            int p = k << 1;
            out[p] = first[k];
            out[p + 1] = second[k];
        }
        return out;
    }

    private static int packStandings(byte[] data, int pos)
    {
        // Saves six bytes per team: won, drawn, and goals for and against as 16-bit values.
        // loadCompetition derives the other stats.
        for (int i = 0; teamCount != i; i++)
        {
            int si = i << 3;
            data[pos++] = (byte) standings[si + 1];
            data[pos++] = (byte) standings[si + 2];
            short p = standings[si + 4];
            data[pos++] = (byte) (p >> 8);
            data[pos++] = (byte) p;
            short q = standings[si + 5];
            data[pos++] = (byte) (q >> 8);
            data[pos++] = (byte) q;
        }
        return pos;
    }

    public static final void swapDivisions()
    {
        // Nothing changes in the top division while team 0 leads.
        if (topDivision && 0 == rankOrder[0])
        {
            return;
        }
        int first;
        // first is 14, the bottom two places, in the top division, and 0, the top two places, in
        // the second division.
        if (topDivision)
        {
            first = 14;
        }
        else
        {
            first = 0;
        }
        // If team 0 is one of the two at rankOrder[first], every other slot is exchanged with its
        // otherDivision entry and topDivision flips; otherwise only those two slots are. The old id goes
        // into otherDivision so it can be exchanged back.
        byte teamA = rankOrder[first];
        byte teamB = rankOrder[first + 1];
        int swap;
        if ((swap = 0 != teamA && 0 != teamB ? 0 : 1) != 0)
        {
            topDivision = !topDivision;
        }
        openResource("/o");
        loadBlock(0, 23180);
        closeResource();
        int pos = 0;
        for (int i = 0; i < teamCount; i++)
        {
            int previous = teamIndex[pos];
            // swap is XORed with membership, so with swap 1 the two listed slots, team 0's among
            // them, stay and the other 14 change.
            if ((swap ^ (teamA != i && teamB != i ? 0 : 1)) != 0)
            {
                int id = otherDivision[i];
                teamIndex[pos++] = id;
                teamIndex[pos++] = loadBuffer[id] & 0xff;
                teamIndex[pos++] = (loadBuffer[id + 113] & 0xff) << 16 | (loadBuffer[id + 113 + 1] & 0xff) << 8 | loadBuffer[id + 113 + 2] & 0xff;
                teamNames[i] = readTeamName(id);
                otherDivision[i] = previous;
            }
            else
            {
                pos += 3;
            }
            // rankOrder returns to identity for the new round robin, and stats (16 x 8 shorts) and
            // player records restart.
            rankOrder[i] = (byte) i;
        }
        releaseBuffers();
        // The new season starts from round 0 with an empty table.
        roundIndex = 0;
        standings = new short[128];
        playerRecords = null;
    }

    private static void applyPlayerRecords()
    {
        // Needs squad loaded and teamIndex set. It copies the saved statuses for the player's own
        // team into squad and then replaces unavailable starters.
        if (playerRecords != null)
        {
            int team = teamIndex[0];
            int i = playerRecords.length;
            while (i-- > 0)
            {
                int key;
                byte flags;
                // Only entries for the player's team (teamIndex[0]) with nonzero status apply. The
                // slot id finds the matching player among the first 16.
                if (((key = playerRecords[i]) & 0xffff0) >> 4 == team
                        && (flags = (byte) ((key & 0x700000) >> 20)) != 0)
                {
                    // Bits 0-3 of the record are the slot id, matched against each of side 0's
                    // players.
                    int slot = key & 15;
                    int k = 16;
                    while (k-- > 0)
                    {
                        Item member = squad[k];
                        if (slot == member.slotId)
                        {
                            member.flags = flags;
                            // Status with bit 2 set, or with both low bits set, marks the player as
                            // placed. The loop below treats a placed player as unavailable.
                            if ((flags & 4) != 4 && (flags & 3) != 3)
                            {
                                break;
                            }
                            member.placed = true;
                            break;
                        }
                    }
                }
            }
        }
        // formationOf(0) reads formationVariants[10], which loadFormations always sets to 0, so start is 0.
        int formation = formationOf(0);
        int start = formation << 5;
        // Replaces unavailable starters with a fitting substitute.
        for (int i = 0; i < 11; i++)
        {
            // Starters are squad entries 0-10 and substitutes 11-15. A placed starter swaps with the
            // first free substitute that fits, trying in turn: the exact position bit (1 for player
            // 0, else the third byte of formation row i-1), then its group 0x06, 0x38 or 0xc0,
            // then anyone.
            if (squad[i].placed)
            {
                int m = 0;
                for (int pass = 0; pass < 3; pass++)
                {
                    if (pass == 0)
                    {
                        if (i == 0) m = 1;
                        else m = 1 << formationSpots[start + i * 3 - 1];
                    }
                    else if (pass == 1)
                    {
                        if ((m & 0xc0) != 0) m = 0xc0;
                        else if ((m & 0x38) != 0) m = 0x38;
                        else m = 0x6;
                    }
                    else m = -1;
                    for (int j = 11; j < 16; j++)
                    {
                        Item member;
                        if (!(member = squad[j]).placed && (member.mask & m) != 0)
                        {
                            swapPlayers(i, j);
                            pass = 3;
                            break;
                        }
                    }
                }
            }
        }
    }

    public static final void prunePlayerRecords(boolean saving)
    {
        // Compacts playerRecords. When saving, it first clears each status that has neither bit 2
        // nor both low bits set. It then removes every record with nothing above bit 19, meaning
        // no status and no goals: 0x00812345, with one goal, stays, while 0x00012345 goes.
        if (playerRecords == null) return;
        int len = playerRecords.length, opt = 0;
        for (int i = 0; i < len; i++)
        {
            int key = playerRecords[i];
            byte flags;
            if (saving && ((flags = (byte) ((key & 0x700000) >> 20)) & 4) != 4 && (flags & 3) != 3)
            {
                key &= ~0x700000;
            }
            if ((key & ~0xfffff) != 0)
            {
                playerRecords[opt++] = key;
            }
        }
        int[] list = new int[opt];
        System.arraycopy(playerRecords, 0, list, 0, opt);
        playerRecords = list;
    }
    private static void recordMatchEvents()
    {
        // Writes the played match into playerRecords: a status for each of side 0's 16 players who
        // has flags, and one goal (1 << 23) for each entry of Match.goalScorers, keyed by team
        // record offset and slot id.
        int team1 = teamSlots[0][0];
        int team2 = teamSlots[1][0];
        int goals;
        if (Match.goalScorers[0] != null)
            goals = Match.scores[0] + Match.scores[1];
        else goals = 0;
        // The first 16 passes cover the player's 16 squad, then there is one pass per goal in
        // Match.goalScorers. goals is 0 when there is no slot list.
        for (int i = 0; (goals + 16) != i; i++)
        {
            int key;
            int bits;
            if (i < 16)
            {
                int flags;
                if ((flags = squad[i].flags) == 0) continue;
                key = (team1 << 4) + squad[i].slotId;
                int status;
                // A status that already has bit 2 or both low bits becomes 0. Otherwise 0x10 gives
                // 4; if not, bit 0 also sets bit 1, and bit 3 keeps bit 0 while its absence clears
                // it. Flags 1 give status 2, and flags 9 give 11, which is stored as 3 once bits 3
                // and 4 are masked off.
                if ((flags & 4) != 4 && (flags & 3) != 3)
                {
                    if ((flags & 0x10) != 0) status = 4;
                    else
                    {
                        if ((flags & 1) != 0) flags |= 2;
                        if ((flags & 8) != 0) status = flags | 1;
                        else status = flags & ~1;
                    }
                }
                else status = 0;
                bits = (status & ~0x18) << 20;
            }
            else
            {
                Item slot;
                if ((slot = Match.goalScorers[i - 16]).side == 0)
                {
                    key = (team1 << 4) + slot.slotId;
                }
                else key = (team2 << 4) + slot.slotId;
                bits = 0x00800000;
            }
            if (playerRecords != null)
            {
                int len;
                int k = len = playerRecords.length;
                while (k-- > 0)
                {
                    int id = playerRecords[k] & 0xfffff;
                    if (id != key) continue;
                    if (i < 16)
                    {
                        // A squad entry replaces the record's status bits, while a goal adds to
                        // its count.
                        playerRecords[k] &= ~0x700000;
                        playerRecords[k] |= bits;
                    }
                    else
                        playerRecords[k] += bits;
                    break;
                }
                // No record matched, so a new one is appended.
                if (k < 0)
                {
                    int[] list = playerRecords;
                    playerRecords = new int[len + 1];
                    System.arraycopy(list, 0, playerRecords, 0, len);
                    playerRecords[len] = bits | key;
                }
                continue;
            }
            playerRecords = new int[1];
            playerRecords[0] = bits | key;
        }
    }
    private static void addScorers(
            int[] result,
            int t1,
            int t2)
    {
        // Skips a 0-0. Otherwise, for each of the six scoring slots that has goals, it adds goals
        // << 23 to the matching record or appends a new one, and nb tracks the array length as it
        // grows.
        if (result[0] == 0 && result[1] == 0) return;
        int nb;
        if (playerRecords == null) nb = 0;
        else nb = playerRecords.length;
        int t1id = teamIndex[t1 * 3], t2id =
                teamIndex[t2 * 3];
        for (int i = 0; i < 6; i++)
        {
            int goals;
            if ((goals = result[i + 2]) != 0)
            {
                int key;
                // Player records pack bits 0-3 slot id, 4-19 team record offset, 20-22 status and
                // 23-31 goal count. The three scoring slots map to slot ids 10, 9 and 8.
                if (i < 3) key = (t1id << 4) + 10 - i;
                else key = (t2id << 4) + 10 - (i - 3);
                int k;
                for (k = 0; k < nb; k++)
                {
                    int bkey = playerRecords[k] & 0xfffff;
                    if (bkey == key)
                    {
                        // The goal count lives in bits 23-31, so two goals add 2 << 23.
                        playerRecords[k] += goals << 23;
                        break;
                    }
                }
                if (k == nb)
                {
                    int[] old = playerRecords;
                    nb++;
                    playerRecords = new int[nb];
                    if (k != 0)
                        System.arraycopy(old, 0, playerRecords, 0, k);
                    playerRecords[k] = key | goals << 23;
                }
            }
        }
    }

    private static void sortPlayerRecords()
    {
        // Orders the records by goals, bits 23-31, highest first. Each pass swaps the smallest
        // remaining count to the end, so goals 1, 3, 2 end as 3, 2, 1.
        if (playerRecords == null) return;
        int nb = playerRecords.length;
        while (nb-- > 1)
        {
            int m = playerRecords[nb] >>> 23;
            int t1 = nb;
            while (t1-- > 0)
            {
                int b = playerRecords[t1] >>> 23;
                if (m > b)
                {
                    m = b;
                    int v = playerRecords[nb];
                    playerRecords[nb] = playerRecords[t1];
                    playerRecords[t1] = v;
                }
            }
        }
    }

    public static final void setMessage(String msg, int type)
    {
        // Kinds 1 and 2 last 36 frames, kind 3 lasts 81, and any other kind 36 + fps, which is 54
        // at 18 fps.
        messageText = msg;
        messageKind = type;
        switch (type)
        {
            case 1:
            case 2:
                pendingFrames = 36;
                return;
            case 3:
                pendingFrames = 81;
                return;
            default:
                pendingFrames = 36 + fps;
                return;
        }
    }
    public static final void showMessage(int dummy, boolean paused)
    {

        // Draws the message band for this frame and counts pendingFrames down, except while both
        // paused and Match.paused are true. show shifts kind 3's timing by 36, so its band appears
        // only from 72 frames down. The band grows over its first 4 frames and shrinks over its
        // last 4: kind 1 at 34 frames is (36 - 34) * 21 / 4 = 10 px high.
        if (0 == pendingFrames) { return; }

        int show;
        if (messageKind == 3) show = 36;
        else show = 0;

        if ((pendingFrames - show) <= 36)
        {
            int h;

            switch (messageKind)
            {
                case 1: h = 21; break;
                case 3: h = 26; break;
                default: h = 17; break;
            }

            // Grow the band while opening and shrink it while closing.
            if ((pendingFrames - show) >= 32)
            {
                h = (36 - pendingFrames + show) * h / 4;
            }
            else if (4 >= pendingFrames)
            {
                h = pendingFrames * h / 4;
            }
            int y1 = 110 - (h >> 1);
            int y2 = y1 + h;

            if (
                4 < pendingFrames &&
                (pendingFrames - show) < 32
            ) {

                // The stripes slide in over 5 frames at 128 * n / 5 px wide, stay at 128, then
                // shrink from frame 9 to frame 5.
                int w;

                if ((pendingFrames - show) >= 27)
                {
                    w = ((32 - pendingFrames + show) << 7) / 5;
                }
                else if (9 < pendingFrames)
                {
                    w = 128;
                }
                else
                {
                    w = ((pendingFrames - 4) << 7) / 5;
                }
                graphics.setColor(0xcccccc);
                graphics.fillRect(176 - w, y1 - 1, w    , 1);
                graphics.fillRect(176 - w + 2, y1 - 3, w, 1);
                graphics.fillRect(0           , y2    , w, 1);
                graphics.fillRect(0           , y2 + 2, w - 2, 1);

                graphics.setColor(0xffffff);
                graphics.fillRect(176 - w + 1, y1 - 2, w, 1);
                graphics.fillRect(0           , y2 + 1, w - 1, 1);

                // The content shows once the stripes are full and until they start to close.
                if (9 < pendingFrames
                    && (pendingFrames - show) < 27
                )
                {
                    switch (messageKind)
                    {

                        case 1:
                            setFont(fontLarge, largeCharMap);
                            drawShadowText("G O A L !", 88, 110, Graphics.VCENTER | Graphics.HCENTER);
                            setFont(fontSmall, smallCharMap);
                            break;

                        case 3:
                        {
                            // Kind 3 puts side 0's badge and name in the upper half and side 1's,
                            // right-aligned, in the lower half.
                            int goalRowY = y1 + (fontHeight | 1);
                            int timeRowY = y2 - 1 - fontHeight;
                            graphics.drawImage(homeBadge, 15, goalRowY, Graphics.VCENTER | Graphics.HCENTER);
                            graphics.drawImage(awayBadge, 161, timeRowY, Graphics.VCENTER | Graphics.HCENTER);
                            drawGlyphs(teamNameTable[0], 30, goalRowY, Graphics.VCENTER | Graphics.LEFT);
                            drawGlyphs(teamNameTable[2], 146, timeRowY, Graphics.VCENTER | Graphics.RIGHT);
                            break;
                        }

                        case 4:
                            // Kind 4 draws a small box in Match.colorsMarker with a black outline.
                            graphics.setColor(Match.colorsMarker);
                            graphics.fillRect(84, 104, 8, 12);
                            graphics.setColor(0x000000);
                            graphics.drawRect(83, 103, 9, 13);
                            break;

                        default:
                            setFont(fontLarge, largeCharMap);
                            drawShadowText(messageText, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
                            setFont(fontSmall, smallCharMap);
                            break;
                    }
                }
            }
        }
        if (!paused || !Match.paused) pendingFrames--;
    }
    public static final void loadMatchGraphics()
    {
        // Loads the match graphics. It reads the sheet after the badges in /n, then from /o each
        // side's chosen 33-byte kit block and 45 bytes of side 0's record into scratchBuffer, then
        // player frames from /q, whose palettes come from the kit blocks. The first nine bytes of
        // each kit block go to SharedBuffer.data.
        openResource("/n");
        matchImage = loadImage(5643, 2728);
        Match.releaseData();
        releaseBuffers();
        openResource("/o");
        byte[] data = new byte[66];
        int off0, v2;
        off0 = teamSlots[0][0] + 1 + homeKit * 33;
        v2 = teamSlots[1][0] + 1 + awayKit * 33;
        // The stream only moves forward, so read the lower offset first.
        if (teamSlots[0][0] == teamSlots[1][0])
        {
            if (off0 >= v2)
            {

                System.arraycopy(readBytes(v2, 33), 0, data, 33, 33);

                if (off0 == v2)
                {

                    System.arraycopy(data, 33, data, 0, 33);

                }
                else
                {

                    System.arraycopy(readBytes(off0, 33), 0, data, 0, 33);
                }
            }
            else
            {

                System.arraycopy(readBytes(off0, 33), 0, data, 0, 33);

                System.arraycopy(readBytes(v2, 33), 0, data, 33, 33);

            }
            // Reads bytes 67-111 of side 0's record. This read comes after the kit blocks at bytes
            // 1-66 of the same record.
            loadScratch(teamSlots[0][0] + 67, 45);
        }
        else if (teamSlots[0][0] > teamSlots[1][0])
        {

            System.arraycopy(readBytes(v2, 33), 0, data, 33, 33);
            System.arraycopy(readBytes(off0, 33), 0, data, 0, 33);
            loadScratch(teamSlots[0][0] + 67, 45);
        }
        else
        {

            System.arraycopy(readBytes(off0, 33), 0, data, 0, 33);
            loadScratch(teamSlots[0][0] + 67, 45);
            System.arraycopy(readBytes(v2, 33), 0, data, 33, 33);
        }
        closeResource();
        openResource("/q");
        System.arraycopy(data, 0, SharedBuffer.data, 0, 9);
        System.arraycopy(data, 33, SharedBuffer.data, 9, 9);
        scratchBuffer = data;
        // Starts after the two card templates at bytes 0-853. 854 + 30995 = 31849, so the frame
        // data read next follows without a skip.
        loadBlock(854, 30995);
        Match.playerFrames[0] = Match.loadImageRow(47, 0, 33, 36);
        Match.playerFrames[1] = Match.loadImageRow(47, 33, 33, 36);
        Match.playerFrameData[0] = GameCanvas.readBytes(31849, 318);
        Match.playerFrameData[1] =
                Match.playerFrameData[0];
        releaseBuffers();
    }
    public static final void loadMatchFrames()
    {

        (Match.ballFrames = new Image[1][])[0] = Match.loadFrameSet(1622, 4643);
        // Reads ball, marker and extra player frames from whatever stream is already open, in
        // contiguous ranges from 1622 up to 15239; it opens nothing itself.
        Match.ballFrameData = GameCanvas.readBytes(6265, 88);
        (Match.markerFrames = new Image[3][])[2] = Match.loadFrameSet(6353, 2091);
        loadScratch(8444, 6);
        Match.markerFrames[1] = Match.loadImageRow(44, 0, 3, 6);
        Match.markerFrames[0] = Match.loadImageRow(44, 3, 3, 6);
        Match.markerFrameData = GameCanvas.readBytes(8450, 40);
        // playerFrames and playerFrameData are replaced here, so this must run before
        // loadMatchGraphics fills slots 0 and 1.
        Match.playerFrames = new Image[3][];
        Match.playerFrameData = new byte[3][];
        Match.playerFrames[2] = Match.loadFrameSet(8490, 6661);
        Match.playerFrameData[2] = GameCanvas.readBytes(15151, 88);
    }

    public static final void loadSprites()
    {
        openResource("/v");
        // Loads all 22 Match sprites from /v, from index 21 down to 0, then releases the buffers.
        int i = 22;
        do
        {
            i--;
            Match.sprites[i].load(i);
        } while (0 != i);
        releaseBuffers();
    }
    public final void run()
    {
        // Runs through callSerially after each paint. It releases overdue soft keys and asks for
        // the next repaint, then yields until 1000 / fps ms after the previous frame time, which
        // is 55 ms at 18 fps. nextFrameMs ends as the time the wait finished.
        long now = System.currentTimeMillis();
        // Soft keys get a release event 250 ms after being pressed.
        if (fireAtMs > 0 && now >= fireAtMs)
        {
            keyReleased(-6);
            fireAtMs = 0;
        }
        if (fire2AtMs > 0 && now >= fire2AtMs)
        {
            keyReleased(-7);
            fire2AtMs = 0;
        }
        this.repaint();
        long target = nextFrameMs + (1000 / fps);
        do
        {
            Thread.yield();
        }while ((nextFrameMs = System.currentTimeMillis()) < target);
    }
    public final void paint(Graphics g)
    {
        // Stores g for all the static drawing helpers, which draw only during
        // GameScreen.updateState. Queuing run from here keeps one frame in flight at a time.
        graphics = g;
        paintCount++;
        GameScreen.updateState();

        App.display.callSerially(this);
    }
    public final void hideNotify()
    {
        // Pauses music when the canvas is hidden, and also pauses a match running in state 58.
        App.pauseMusic();
        if (currentState == 58) Match.paused = true;
    }
    public final void showNotify()
    {
        // Resumes music, clears keyState so that no key counts as held on return, and forces an
        // immediate repaint.
        App.resumeMusic();
        keyState = 0;
        this.repaint();
        this.serviceRepaints();
    }
}
