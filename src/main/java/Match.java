import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The match engine: its results, its set-up steps and its frame loaders.
public final class Match {
    // [0]/[1] goals of side 0 (the user) and side 1; [2..5] the shoot-out line.
    public static int[] scores = new int[6];
    // One scorer per goal in order, null after the last.
    public static Item[] goalScorers = new Item[32];
    // (minute, credited side) per goal; minute 128 and up is stoppage time.
    public static byte[] goalEvents = new byte[64];
    // Bit 0: side 1 goes through; bit 1: the draw stands.
    public static int resultFlags;
    // Six rows of (home, away, label text id): possession, shots, on target, fouls, corners,
    // cards.
    public static int[] matchStats = {
            0, 0, 196, 0, 0, 197, 0, 0, 198, 0, 0, 199, 0, 0, 200, 0, 0, 201};
    // 0..3 halves and extra time, 4 shoot-out decided in five kicks, 5 after sudden death.
    public static int period;
    // -1 no match, 0 ball in play, 16 kick-off pending; other values are stoppages.
    public static int matchState = -1;
    public static int matchPeriod;
    public static int eventFlags;
    // Controlled-player changes made in a challenge.
    public static int halfCount;
    public static boolean pauseRequested;
    public static boolean celebrating;
    public static boolean substitutionMade;
    public static boolean paused;
    public static short[] replay;
    public static int replayLength;
    // Challenge (mode 3) and time attack (mode 4).
    public static int stage;
    public static int stageCount = 10;
    public static int stagePoints;
    public static int level = 1;
    public static int totalPoints;
    // Time to score in tenths of a second.
    public static int timeScore;
    // The squad on the pitch and the player the user controls.
    public static Item[] players;
    public static Item activePlayer;
    public static int controlledSlot;
    // Frame sets and data that GameCanvas loads for the match.
    public static int[] colors = new int[4];
    public static int colorsMarker;
    public static Image[][] frames;
    public static Image[][] fontsB;
    public static Image[][] panels;
    public static byte[] bannerB;
    public static byte[] bannerC;
    public static byte[][] panelData;
    public static Actor[] sprites = new Actor[22];
    public static Image cardIcons;

    // Reads len bytes of the open pack at off as big-endian shorts.
    public static final short[] readOffsets(int off, int len)
    {
        byte[] data = GameCanvas.readBytes(off, len);
        short[] out = new short[len >> 1];
        for (int i = 0; i < out.length; i++)
        {
            out[i] = (short) ((data[i << 1] & 0xff) << 8 | data[(i << 1) + 1] & 0xff);
        }
        return out;
    }

    // Reads a block of PNGs stored back to back and decodes each; the block stays in
    // GameCanvas.loadBuffer for loadImageRow.
    public static final Image[] loadFrameSet(int off, int len)
    {
        GameCanvas.loadBlock(off, len);
        int count = 0;
        for (int p = 0; p < len; p = pngEnd(p)) count++;
        Image[] out = new Image[count];
        for (int p = 0, i = 0; i < count; i++)
        {
            int end = pngEnd(p);
            out[i] = GameCanvas.createImageFromBuffer(p, end - p);
            p = end;
        }
        return out;
    }

    // Offset just past the IEND chunk of the PNG that starts at p in loadBuffer.
    private static int pngEnd(int p)
    {
        byte[] b = GameCanvas.loadBuffer;
        p += 8;
        while (true)
        {
            int length = (b[p] & 0xff) << 24 | (b[p + 1] & 0xff) << 16 | (b[p + 2] & 0xff) << 8 | b[p + 3] & 0xff;
            boolean end = b[p + 4] == 'I' && b[p + 5] == 'E' && b[p + 6] == 'N' && b[p + 7] == 'D';
            p += length + 12;
            if (end) return p;
        }
    }

    // Patches len colour bytes of scratchBuffer at src into the palette of each of the first
    // count PNGs in loadBuffer (at dest within each), rewrites the palette CRC and decodes them.
    public static final Image[] loadImageRow(int dest, int src, int len, int count)
    {
        byte[] b = GameCanvas.loadBuffer;
        if (GameCanvas.crcTable == null)
        {
            int[] table = new int[256];
            for (int n = 0; n < 256; n++)
            {
                int c = n;
                for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? 0xedb88320 ^ c >>> 1 : c >>> 1;
                table[n] = c;
            }
            GameCanvas.crcTable = table;
        }
        Image[] out = new Image[count];
        for (int p = 0, i = 0; i < count; i++)
        {
            System.arraycopy(GameCanvas.scratchBuffer, src, b, p + dest, len);
            int end = p + dest + len;
            int crc = -1;
            for (int k = p + 37; k < end; k++)
            {
                crc = GameCanvas.crcTable[(crc ^ b[k]) & 0xff] ^ crc >>> 8;
            }
            crc = ~crc;
            b[end] = (byte) (crc >> 24);
            b[end + 1] = (byte) (crc >> 16);
            b[end + 2] = (byte) (crc >> 8);
            b[end + 3] = (byte) crc;
            int next = pngEnd(p);
            out[i] = GameCanvas.createImageFromBuffer(p, next - p);
            p = next;
        }
        return out;
    }

    // Drops the kit-coloured player frames before loadMatchGraphics refills them.
    public static final void releaseData()
    {
        panels[0] = null;
        panels[1] = null;
        panelData[0] = null;
        panelData[1] = null;
        System.gc();
    }

    // A menu opens over the live match; the match state stays.
    public static final void resetRound()
    {
    }

    // Back to the live match from a menu: forget keys held in the menu.
    public static final void clearTable(boolean all)
    {
        GameCanvas.clearPressed();
    }

    // The match is over: drop the match objects and keep the results.
    public static final void resetMatch()
    {
        matchState = -1;
        players = null;
        activePlayer = null;
        celebrating = false;
        pauseRequested = false;
        paused = false;
        for (int i = 0; i < sprites.length; i++) sprites[i] = null;
        panels = null;
        frames = null;
        fontsB = null;
        replay = null;
        replayLength = 0;
    }

    // A new match is set up: clear the results of the last one. The challenge stage, level,
    // total and the controlled slot stay.
    public static final void resetMatch(boolean keep)
    {
        for (int i = 0; i < scores.length; i++) scores[i] = 0;
        for (int i = 0; i < goalScorers.length; i++) goalScorers[i] = null;
        for (int i = 0; i < goalEvents.length; i++) goalEvents[i] = 0;
        for (int i = 0; i < matchStats.length; i += 3)
        {
            matchStats[i] = 0;
            matchStats[i + 1] = 0;
        }
        resultFlags = 0;
        period = 0;
        matchPeriod = 0;
        eventFlags = 0;
        halfCount = 0;
        timeScore = 0;
        stagePoints = 0;
        replayLength = 0;
        celebrating = false;
        pauseRequested = false;
        substitutionMade = false;
    }

    // 0: a normal match from kick-off. 3: a walkover lost 0-3 with no play.
    public static final void setMatchType(int type)
    {
        if (type == 3)
        {
            resetMatch(false);
            scores[1] = 3;
            resultFlags = 1;
            return;
        }
        period = 0;
        matchState = 16;
    }

    public static final void restartMatch(boolean full, boolean drill)
    {
    }

    public static final void resumePlay(boolean next)
    {
    }

    // Entering the challenge stage result: the stage's points count to the total.
    public static final void resetPractice()
    {
        totalPoints += stagePoints;
    }

    public static final void setPaused(boolean p)
    {
        paused = p;
    }

    public static final void applySubstitution(Item off)
    {
    }

    public static final void loadPitch()
    {
    }

    // Binds the squads to the match: side 0 is pieces 0..15, side 1 pieces 16..31.
    public static final void loadPlayers()
    {
        players = GameCanvas.pieces;
        for (int i = 0; i < 32; i++)
        {
            players[i].side = i >> 4;
            players[i].swapState = 0;
            players[i].swapPartner = null;
        }
        activePlayer = players[controlledSlot];
        GameCanvas.pairCount = 0;
    }

    // Creates the 22 actors: 0..10 stand for pieces 0..10 and 11..21 for pieces 16..26.
    public static final void loadSprites()
    {
        for (int i = 0; i < 22; i++)
        {
            if (sprites[i] == null) sprites[i] = new Actor();
            sprites[i].item = players[i < 11 ? i : i + 5];
        }
    }

    public static final void loadBall()
    {
    }

    public static final void loadGoals()
    {
    }

    public static final void loadCrowd()
    {
    }

    public static final void loadReferee()
    {
    }

    public static final void loadEffects()
    {
    }

    public static final void loadAnimations()
    {
    }

    public static final void initTactics()
    {
    }

    public static final void initFormations()
    {
    }

    public static final void initAi()
    {
    }

    public static final void initCamera()
    {
    }

    public static final void initHud()
    {
    }

    public static final void updateMatch()
    {
    }

    public static final void renderPitch()
    {
    }

    public static final String currentTimeText()
    {
        return formatTime(timeScore);
    }

    // Tenths of a second as m:ss.t.
    public static final String formatTime(int t)
    {
        int s = t / 10 % 60;
        return new StringBuffer().append(t / 600).append(':').append(s < 10 ? "0" : "")
                .append(s).append('.').append(t % 10).toString();
    }

    // The ball icon of the controls help.
    public static final void drawBallIcon(int x, int y)
    {
        Graphics g = GameCanvas.graphics;
        g.setColor(0xffffff);
        g.fillArc(x, y, 7, 7, 0, 360);
        g.setColor(0x000000);
        g.drawArc(x, y, 7, 7, 0, 360);
    }

    // The marker over the controlled player, a yellow triangle pointing down.
    public static final void drawPlayerIcon(int x, int y, int kind)
    {
        Graphics g = GameCanvas.graphics;
        g.setColor(0xffee00);
        g.fillTriangle(x, y, x + 8, y, x + 4, y + 5);
        g.setColor(0x000000);
        g.drawLine(x, y, x + 4, y + 5);
        g.drawLine(x + 8, y, x + 4, y + 5);
    }
}
