import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The match engine: its results, its set-up steps, its frame loaders and the live match (play,
// AI, goals, periods, shoot-out, replay, drawing) in every mode.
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
    public static Image[][] ballFrames;
    public static Image[][] markerFrames;
    public static Image[][] playerFrames;
    public static byte[] ballFrameData;
    public static byte[] markerFrameData;
    public static byte[][] playerFrameData;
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
        playerFrames[0] = null;
        playerFrames[1] = null;
        playerFrameData[0] = null;
        playerFrameData[1] = null;
        System.gc();
    }

    // A menu opens over the live match; the match state stays.
    public static final void resetRound()
    {
    }

    // Back to the live match from a menu: forget keys held in the menu, take the formations
    // again and bind the actors whose slot now holds another player (a line-up swap); a pending
    // kick-off is placed on the new spots.
    public static final void clearTable(boolean all)
    {
        GameCanvas.clearPressed();
        if (players == null || sprites[0] == null) return;
        initFormations();
        for (int i = 0; i < 22; i++)
        {
            Item it = players[i < 11 ? i : i + 5];
            if (sprites[i].item == it) continue;
            sprites[i].item = it;
            sprites[i].active = !it.placed;
            if (owner == i && it.placed) owner = -1;
        }
        if (matchState == 16) kickOffPositions(kickOffSide);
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
        playerFrames = null;
        ballFrames = null;
        markerFrames = null;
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

    // ---- the live match ----

    // The pitch in pixels: x along it from -240 to 240, y across it from -160 to 160; a goal
    // mouth is 22 either side of the middle. Positions are kept in sixteenths of a pixel.
    private static final int LENGTH = 240;
    private static final int WIDTH = 160;
    private static final int MOUTH = 22;
    private static final int BOX = 70;
    private static final int BOX_WIDTH = 90;
    // matchState values besides -1, 0 and 16.
    private static final int BREAK = 2;
    private static final int OVER = 3;
    private static final int SHOOTOUT = 4;
    private static final int RESTART = 5;
    // A challenge stage or the time attack is over: its result screen follows.
    private static final int ENDING = 6;
    // Back from a challenge stage result: the next stage starts.
    private static final int STAGE_DONE = 7;
    // A challenge stage lasts 20 seconds, the time attack 2 minutes.
    private static final int STAGE_FRAMES = 360;
    private static final int ATTACK_FRAMES = 2160;
    // Frames of play kept for the replay.
    private static final int REPLAY_FRAMES = 54;

    // The ball: position, velocity, the actor that has it (-1 none), the last to touch it and
    // the actor that just kicked it, which cannot take it back for kickTimer frames.
    private static int ballX;
    private static int ballY;
    private static int ballVX;
    private static int ballVY;
    private static int owner = -1;
    private static int lastTouch = -1;
    private static int kicker = -1;
    private static int kickTimer;
    // Set while a shot is travelling: the keeper it beat cannot save it again.
    private static boolean shot;
    private static int beatenKeeper = -1;
    // The actor the user steers (0..10), the fire key held for that many frames.
    private static int controlled;
    private static int charge;
    private static boolean fireWasHeld;
    // Frames played in this period, the period length, the side kicking off and a state timer.
    private static int clock;
    private static int periodFrames;
    private static int kickOffSide;
    private static int timer;
    private static int camX;
    private static int camY;
    // Each actor's formation spot: x towards the opponent and y, in pixels.
    public static int[] spotX = new int[22];
    private static int[] spotY = new int[22];
    // The replay: per frame the ball and 22 actors as (x, y) pixel pairs, in a ring.
    private static int replayHead;
    private static int replayPos;
    // Where the challenge player started the stage.
    private static int stageStart;
    // The frame counter when the time attack started.
    private static int startFrame;
    // The shoot-out: kicks taken, the taker's aim and the keeper's dive (-1, 0, 1).
    private static int kicks;
    private static int aim;
    private static int dive;

    // The direction side s attacks along x in the current period.
    private static int attack(int s)
    {
        return (s == 0) == ((period & 1) == 0) ? 1 : -1;
    }

    // Octagonal distance, close to the real one.
    private static int dist(int dx, int dy)
    {
        dx = Math.abs(dx);
        dy = Math.abs(dy);
        return dx > dy ? dx + (dy >> 1) : dy + (dx >> 1);
    }

    private static int clamp(int v, int lo, int hi)
    {
        return v < lo ? lo : v > hi ? hi : v;
    }

    // Moves an actor towards a point at the given speed, and faces it that way.
    private static void moveTo(Actor a, int tx, int ty, int speed)
    {
        int dx = tx - a.x, dy = ty - a.y;
        int d = dist(dx, dy);
        if (d < 16) return;
        if (d <= speed)
        {
            a.x = tx;
            a.y = ty;
        }
        else
        {
            a.x += dx * speed / d;
            a.y += dy * speed / d;
        }
        int fx = dx * 4 > d ? 1 : dx * 4 < -d ? -1 : 0;
        int fy = dy * 4 > d ? 1 : dy * 4 < -d ? -1 : 0;
        if (fx != 0 || fy != 0) a.facing = fx + 1 + (fy + 1) * 3;
        a.step++;
    }

    // An actor's speed per frame in sixteenths of a pixel, from its speed stat and, for the
    // opponent, the difficulty.
    private static int speed(Actor a)
    {
        int s = 18 + (a.item != null ? a.item.stats[0] : 8);
        if (a.side == 1) s = s * (13 + 2 * GameCanvas.settings[1]) / 16;
        return s;
    }

    private static int facingX(Actor a)
    {
        return a.facing % 3 - 1;
    }

    private static int facingY(Actor a)
    {
        return a.facing / 3 - 1;
    }

    // Kicks the ball from actor k towards a point at the given speed.
    private static void kick(int k, int tx, int ty, int speed)
    {
        int dx = tx - ballX, dy = ty - ballY;
        int d = dist(dx, dy);
        if (d == 0) d = 1;
        ballVX = dx * speed / d;
        ballVY = dy * speed / d;
        owner = -1;
        kicker = k;
        lastTouch = k;
        kickTimer = 8;
        shot = false;
        beatenKeeper = -1;
    }

    private static void shoot(int k, int power)
    {
        Actor a = sprites[k];
        int dir = attack(a.side);
        int error = (20 - power) * (RandomSource.nextInt(9) - 4) / 2;
        int ty = clamp(ballY / 3 + facingY(a) * 12 * 16, -18 * 16, 18 * 16) + error * 16;
        kick(k, dir * LENGTH * 16, ty, 64 + power * 5);
        shot = true;
        matchStats[3 + a.side]++;
        if (Math.abs(ty) < MOUTH * 16) matchStats[6 + a.side]++;
    }

    // Passes to the team-mate best placed in the facing direction, or plays the ball ahead.
    private static void pass(int k)
    {
        Actor a = sprites[k];
        int fx = facingX(a), fy = facingY(a);
        if (fx == 0 && fy == 0) fx = attack(a.side);
        int best = -1, bestScore = 0;
        for (int i = a.side * 11; i < a.side * 11 + 11; i++)
        {
            Actor m = sprites[i];
            if (i == k || !m.active) continue;
            int dx = (m.x - a.x) >> 4, dy = (m.y - a.y) >> 4;
            int d = dist(dx, dy);
            int along = dx * fx + dy * fy;
            if (d > 170 || along * 2 < d) continue;
            int score = 400 - d + along / 2;
            if (best < 0 || score > bestScore)
            {
                best = i;
                bestScore = score;
            }
        }
        if (best >= 0) kick(k, sprites[best].x, sprites[best].y, 64);
        else kick(k, a.x + fx * 60 * 16, a.y + fy * 60 * 16, 48);
    }

    // The outfield actor of side s nearest the ball, -1 when side s has none on the pitch.
    private static int nearest(int s)
    {
        int best = -1, bestD = 0;
        for (int i = s * 11; i < s * 11 + 11; i++)
        {
            Actor a = sprites[i];
            if (!a.active || a.keeper) continue;
            int d = dist(a.x - ballX, a.y - ballY);
            if (best < 0 || d < bestD)
            {
                best = i;
                bestD = d;
            }
        }
        return best;
    }

    // Places both teams for a kick-off by side s, in their own halves.
    private static void kickOffPositions(int s)
    {
        for (int i = 0; i < 22; i++)
        {
            Actor a = sprites[i];
            int dir = attack(a.side);
            a.x = dir * (spotX[i] - 40) * LENGTH / 80 * 16;
            a.y = spotY[i] * 16;
            a.facing = dir > 0 ? 5 : 3;
            a.busy = 0;
        }
        ballX = 0;
        ballY = 0;
        ballVX = 0;
        ballVY = 0;
        int taker = s * 11 + 10;
        while (!sprites[taker].active) taker--;
        sprites[taker].x = -attack(s) * 4 * 16;
        sprites[taker].y = 0;
        owner = taker;
        lastTouch = taker;
        kickOffSide = s;
        matchState = 16;
        timer = 0;
        shot = false;
    }

    // Binds the actors to the squads: 0..10 squad entries 0..10, 11..21 entries 16..26.
    public static final void bindActors()
    {
        for (int i = 0; i < 22; i++)
        {
            Actor a = sprites[i];
            a.item = players[i < 11 ? i : i + 5];
            a.side = i / 11;
            a.keeper = i % 11 == 0;
            a.active = !a.item.placed;
        }
    }

    // Applies a substitution queued on screen 40 (or made by the challenge): the player coming
    // on takes the slot of the player going off.
    public static final void applySubstitution(Item off)
    {
        Item on = off.swapPartner;
        GameCanvas.swapPlayers(off.index, on.index);
        off.swapState = 2;
        on.swapState = 1;
        off.swapPartner = null;
        on.swapPartner = null;
        bindActors();
    }

    // Binds the squads to the match: side 0 is squad entries 0..15, side 1 entries 16..31.
    public static final void loadPlayers()
    {
        players = GameCanvas.squad;
        for (int i = 0; i < 32; i++)
        {
            players[i].side = i >> 4;
            players[i].swapState = 0;
            players[i].swapPartner = null;
        }
        activePlayer = players[controlledSlot];
        GameCanvas.pairCount = 0;
    }

    // Creates the 22 actors and binds them to their players.
    public static final void loadSprites()
    {
        for (int i = 0; i < 22; i++)
        {
            if (sprites[i] == null) sprites[i] = new Actor();
        }
        bindActors();
    }

    public static final void loadPitch()
    {
        camX = 0;
        camY = 0;
    }

    public static final void loadBall()
    {
        owner = -1;
        ballX = 0;
        ballY = 0;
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

    // The formation spots of both sides, from the formations chosen for them.
    public static final void initFormations()
    {
        if (GameCanvas.formationSpots == null) GameCanvas.loadFormations();
        for (int s = 0; s < 2; s++)
        {
            int[] spots = GameCanvas.buildFormation(s);
            for (int r = 0; r < 11; r++)
            {
                spotX[s * 11 + r] = spots[r * 3];
                spotY[s * 11 + r] = spots[r * 3 + 1] * WIDTH / 26;
            }
        }
    }

    public static final void initAi()
    {
        controlled = controlledSlot;
    }

    public static final void initCamera()
    {
        camX = 0;
        camY = 0;
    }

    // The kick-off banner with both badges and names; a challenge stage has no kick-off.
    public static final void initHud()
    {
        colorsMarker = colors[0];
        if (GameCanvas.seasonMode != 3) GameCanvas.setMessage(null, 3);
    }

    // 0: a normal match from kick-off, or a shoot-out only in mode 5. 3: a walkover lost 0-3
    // with no play.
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
        clock = 0;
        periodFrames = (GameCanvas.settings[0] == 0 ? 3 : GameCanvas.settings[0] == 1 ? 5 : 10) * 60 * 18 / 2;
        GameCanvas.linkTitle = 2;
        if (sprites[0] == null) return;
        kickOffPositions(0);
        startFrame = GameCanvas.paintCount;
        if (GameCanvas.seasonMode == 5) startShootOut();
        else if (GameCanvas.seasonMode == 3) stageSetup();
        else if (GameCanvas.seasonMode == 2) drillSetup();
    }

    // Training: both keepers play when the auto keeper is on, and settings[8] opponents.
    private static void drillSetup()
    {
        bindActors();
        for (int i = 0; i < 22; i++)
        {
            Actor a = sprites[i];
            if (a.keeper) a.active &= GameCanvas.settings[7] == 0;
            else if (i > 11) a.active &= i - 11 <= GameCanvas.settings[8];
        }
    }

    // A challenge stage: the user's one player on the ball against the keeper and one more
    // defender every third stage, starting further out each stage. A goal scores 1500 and 3 a
    // frame left; a stage lost scores 2 a pixel gained towards the goal.
    private static void stageSetup()
    {
        period = 0;
        kickOffPositions(0);
        bindActors();
        int defenders = stage / 3;
        for (int i = 0; i < 22; i++)
        {
            Actor a = sprites[i];
            a.active &= i == controlledSlot || i == 11 || (i > 11 && i <= 11 + defenders);
            if (i > 11)
            {
                a.x = (150 + (i - 12) % 3 * 25) * 16;
                a.y = ((i - 12) * 37 % 90 - 45) * 16;
            }
        }
        Actor me = sprites[controlledSlot];
        me.x = (60 - stage * 12) * 16;
        me.y = (stage % 3 - 1) * 50 * 16;
        me.facing = 5;
        stageStart = me.x;
        ballX = me.x;
        ballY = me.y;
        owner = controlledSlot;
        lastTouch = owner;
        controlled = controlledSlot;
        matchState = 0;
        timer = 0;
        stagePoints = 0;
    }

    // The tutorial becomes a real match (full), or a training drill starts again.
    public static final void restartMatch(boolean full, boolean drill)
    {
        if (full)
        {
            resetMatch(false);
            bindActors();
            setMatchType(0);
        }
        else
        {
            kickOffPositions(0);
            drillSetup();
        }
    }

    // Leaving the period break: the next half starts with a kick-off by the other side.
    public static final void resumePlay(boolean next)
    {
        clock = 0;
        kickOffPositions(1 - kickOffSide);
    }

    // Entering the challenge stage result: the stage's points count to the total.
    public static final void resetPractice()
    {
        totalPoints += stagePoints;
    }

    // Leaving the pause menu for the replay: plays back what the buffer holds.
    public static final void setPaused(boolean p)
    {
        paused = p;
        if (replayLength > 0 && replay != null)
        {
            replayPos = 0;
            celebrating = true;
        }
    }

    // One frame of the match (state 58 only).
    public static final void updateMatch()
    {
        int[] keys = GameCanvas.keyHistory;
        if (paused)
        {
            if (keys[4] != 0) paused = false;
            return;
        }
        if (celebrating || matchState == OVER || matchState == BREAK) return;
        if (matchState == ENDING)
        {
            // Once the celebration is over, the challenge stage or the time attack ends.
            matchState = GameCanvas.seasonMode == 3 ? STAGE_DONE : OVER;
            GameScreen.setNextState(GameCanvas.seasonMode == 3 ? 65 : 66);
            return;
        }
        if (matchState == STAGE_DONE)
        {
            stage++;
            stageSetup();
        }
        if (matchPeriod == 11)
        {
            // The controlled player was changed: the stage starts again around the new one.
            matchPeriod = 0;
            halfCount++;
            stageSetup();
        }
        if ((keys[4] & 0x60) != 0)
        {
            pauseRequested = true;
            return;
        }
        for (int i = 0; i < 11; i++)
        {
            Item it = players[i];
            if (it.swapState == 2 && it.swapPartner != null) applySubstitution(it);
        }
        timer++;
        if (matchState == SHOOTOUT)
        {
            updateShootOut(keys);
        }
        else if (matchState == 16)
        {
            // The kick-off: the user plays it with fire, the opponent after a moment.
            userMove(keys, false);
            if (timer > 18 && (kickOffSide == 1 ? timer > 30 : (keys[4] & 0x1010) != 0 || timer > 90))
            {
                pass(owner);
                matchState = 0;
            }
        }
        else if (matchState == RESTART)
        {
            if (timer > 12) matchState = 0;
        }
        else
        {
            clock++;
            userMove(keys, true);
            runAi();
            moveBall();
            if (owner >= 0) matchStats[sprites[owner].side]++;
            modeRules();
        }
        if (!celebrating && matchState != SHOOTOUT) record();
        camX += (ballX - camX) >> 2;
        camY += (ballY - camY) >> 2;
    }

    // How each mode ends: training never does, a challenge stage fails when the ball is lost or
    // out or the time is up, the time attack ends at its time limit, the rest at full time.
    private static void modeRules()
    {
        int mode = GameCanvas.seasonMode;
        if (matchState == ENDING || mode == 2) return;
        if (mode == 3)
        {
            if (timer > STAGE_FRAMES || matchState == RESTART || owner >= 11)
            {
                stagePoints = clamp((sprites[controlledSlot].x - stageStart) >> 3, 0, 999);
                matchState = ENDING;
            }
        }
        else if (mode == 4)
        {
            if (GameCanvas.paintCount - startFrame > ATTACK_FRAMES) matchState = ENDING;
        }
        else if (clock >= periodFrames && matchState == 0) endPeriod();
    }

    // The user's player: moves with the arrows and 2 4 6 8, passes with a tap of fire and
    // shoots when fire is held and let go; without the ball, fire tackles.
    private static void userMove(int[] keys, boolean play)
    {
        if (GameCanvas.seasonMode != 3)
        {
            int near = owner >= 0 && owner < 11 ? owner : nearest(0);
            if (near >= 0 && (owner >= 0 && owner < 11 || (keys[4] & 0x20080) != 0
                    || GameCanvas.paintCount % 6 == 0)) controlled = near;
            controlledSlot = controlled;
        }
        else controlled = controlledSlot;
        activePlayer = players[controlled];
        Actor a = sprites[controlled];
        if (!a.active) return;
        int held = keys[0];
        int dx = ((held & 0x2008) != 0 ? 1 : 0) - ((held & 0x0804) != 0 ? 1 : 0);
        int dxUp = ((held & 0x0201) != 0 ? 1 : 0) - ((held & 0x8002) != 0 ? 1 : 0);
        if (play && (dx != 0 || dxUp != 0))
        {
            moveTo(a, a.x + dxUp * 64 * 16, a.y + dx * 64 * 16, speed(a));
        }
        boolean fire = (held & 0x1010) != 0;
        if (!play) return;
        if (owner == controlled)
        {
            if (fire) charge++;
            else if (fireWasHeld)
            {
                if (charge < 6) pass(controlled);
                else shoot(controlled, charge > 20 ? 20 : charge);
                charge = 0;
            }
        }
        else
        {
            charge = 0;
            if ((keys[4] & 0x1010) != 0 && owner >= 11) tackle(controlled);
        }
        fireWasHeld = fire && owner == controlled;
    }

    // A tackle on the ball carrier: wins the ball, or fouls and may be booked.
    private static void tackle(int k)
    {
        Actor a = sprites[k], b = sprites[owner];
        if (dist(a.x - b.x, a.y - b.y) > 14 * 16) return;
        int roll = RandomSource.nextInt(100);
        if (roll < 15 + GameCanvas.settings[1] * 3)
        {
            matchStats[9 + a.side]++;
            b.busy = 9;
            if (roll < 4) book(a, roll == 0);
            restart(b.side, ballX, ballY, owner);
        }
        else if (roll < 70 + (a.item.stats[4] - b.item.stats[4]) * 2)
        {
            owner = k;
            lastTouch = k;
            b.busy = 12;
        }
        else a.busy = 9;
    }

    // A yellow card, or red when straight or the second yellow: the player leaves the pitch.
    private static void book(Actor a, boolean red)
    {
        Item it = a.item;
        matchStats[15 + a.side]++;
        if (red || (it.flags & 8) != 0)
        {
            it.flags |= 16;
            it.placed = true;
            a.active = false;
            if (owner == index(a)) owner = -1;
        }
        else it.flags |= 8;
    }

    private static int index(Actor a)
    {
        for (int i = 0; i < 22; i++) if (sprites[i] == a) return i;
        return -1;
    }

    // Play resumes with side s on the ball at (x, y), taken by actor k or the nearest one.
    private static void restart(int s, int x, int y, int k)
    {
        ballX = x;
        ballY = y;
        ballVX = 0;
        ballVY = 0;
        if (k < 0 || sprites[k].side != s || !sprites[k].active) k = nearest(s);
        // A training drill may have nobody on the other side.
        if (k < 0) k = nearest(1 - s);
        sprites[k].x = x;
        sprites[k].y = y;
        owner = k;
        lastTouch = k;
        shot = false;
        matchState = RESTART;
        timer = 0;
    }

    // The other 21 players: the nearest of each side goes for the ball, the carrier runs at
    // goal, passes or shoots, keepers guard their goals and the rest keep their shape.
    private static void runAi()
    {
        int chase0 = nearest(0), chase1 = nearest(1);
        for (int i = 0; i < 22; i++)
        {
            Actor a = sprites[i];
            if (!a.active || i == controlled) continue;
            if (a.busy > 0)
            {
                a.busy--;
                continue;
            }
            int dir = attack(a.side);
            if (a.keeper)
            {
                keeper(i, a, dir);
                continue;
            }
            if (owner == i)
            {
                carry(i, a, dir);
                continue;
            }
            if (i == chase0 || i == chase1)
            {
                moveTo(a, ballX, ballY, speed(a));
                if (owner >= 0 && sprites[owner].side != a.side && dist(a.x - ballX, a.y - ballY) < 10 * 16
                        && RandomSource.nextInt(100) < (a.side == 1 ? 3 + 2 * GameCanvas.settings[1] : 4))
                {
                    tackle(i);
                }
                continue;
            }
            int tx = (dir * spotX[i] * 200 / 37 * 16 + ballX) / 2;
            int ty = (spotY[i] * 16 * 3 + ballY) / 4;
            moveTo(a, clamp(tx, -230 * 16, 230 * 16), ty, speed(a) * 3 / 4);
        }
    }

    private static void keeper(int i, Actor a, int dir)
    {
        int lineX = -dir * (LENGTH - 6) * 16;
        if (owner == i)
        {
            // Holds the ball a moment, then plays it to the nearest team-mate.
            if (++a.step > 24)
            {
                a.facing = dir > 0 ? 5 : 3;
                pass(i);
                a.step = 0;
            }
            return;
        }
        moveTo(a, lineX, clamp(ballY / 3, -18 * 16, 18 * 16), speed(a));
        // Comes off the line for a loose ball in the box.
        if (owner < 0 && Math.abs(ballX - lineX) < BOX * 16 && Math.abs(ballY) < BOX_WIDTH * 16 && !shot)
        {
            moveTo(a, ballX, ballY, speed(a));
        }
    }

    private static void carry(int i, Actor a, int dir)
    {
        int goalX = dir * LENGTH * 16;
        int toGoal = Math.abs(goalX - a.x) >> 4;
        if (toGoal < 100 && Math.abs(a.y) < 90 * 16 && RandomSource.nextInt(6) == 0)
        {
            a.facing = dir > 0 ? 5 : 3;
            shoot(i, 8 + RandomSource.nextInt(10));
            return;
        }
        int opp = nearest(1 - a.side);
        if (opp >= 0 && dist(sprites[opp].x - a.x, sprites[opp].y - a.y) < 16 * 16 && RandomSource.nextInt(10) == 0)
        {
            a.facing = dir > 0 ? 5 : 3;
            pass(i);
            return;
        }
        moveTo(a, goalX, a.y * 7 / 8, speed(a) * 7 / 8);
    }

    // Moves the loose ball, and finds who takes it, a goal or the ball going out.
    private static void moveBall()
    {
        if (kickTimer > 0) kickTimer--;
        if (owner >= 0)
        {
            Actor a = sprites[owner];
            lastTouch = owner;
            ballX = a.x + facingX(a) * 5 * 16;
            ballY = a.y + facingY(a) * 5 * 16;
            return;
        }
        ballX += ballVX;
        ballY += ballVY;
        ballVX = ballVX * 15 / 16;
        ballVY = ballVY * 15 / 16;
        if (Math.abs(ballX) > LENGTH * 16)
        {
            int end = ballX > 0 ? 1 : -1;
            if (Math.abs(ballY) < MOUTH * 16)
            {
                goal(attack(0) == end ? 0 : 1);
                return;
            }
            int defender = attack(0) == -end ? 0 : 1;
            if (lastTouch >= 0 && sprites[lastTouch].side == defender)
            {
                matchStats[12 + 1 - defender]++;
                restart(1 - defender, end * (LENGTH - 4) * 16, (ballY > 0 ? 1 : -1) * (WIDTH - 4) * 16, -1);
            }
            else restart(defender, end * (LENGTH - 10) * 16, 0, defender * 11);
            return;
        }
        if (Math.abs(ballY) > WIDTH * 16)
        {
            int s = lastTouch >= 0 ? 1 - sprites[lastTouch].side : 0;
            restart(s, ballX, (ballY > 0 ? 1 : -1) * (WIDTH - 4) * 16, -1);
            return;
        }
        int speed = dist(ballVX, ballVY);
        if (speed < 8) shot = false;
        for (int i = 0; i < 22; i++)
        {
            Actor a = sprites[i];
            if (!a.active || a.busy > 0 || (i == kicker && kickTimer > 0) || i == beatenKeeper) continue;
            int reach = a.keeper ? 12 : 6;
            if (dist(a.x - ballX, a.y - ballY) > reach * 16) continue;
            if (a.keeper && shot)
            {
                // A keeper stops a shot on his goal by his keeping stat, less for a hard shot.
                if (RandomSource.nextInt(100) > 40 + a.item.stats[5] * 3 - (speed - 64) / 2)
                {
                    beatenKeeper = i;
                    continue;
                }
            }
            else if (!a.keeper && speed > 90 && RandomSource.nextInt(3) != 0) continue;
            owner = i;
            lastTouch = i;
            shot = false;
            a.step = 0;
            return;
        }
    }

    // Side s scores: the scorer is the last to touch the ball, which may be an own goal.
    private static void goal(int s)
    {
        int k = scores[0] + scores[1];
        if (k >= goalScorers.length)
        {
            Item[] more = new Item[k * 2];
            System.arraycopy(goalScorers, 0, more, 0, k);
            goalScorers = more;
            byte[] events = new byte[k * 4];
            System.arraycopy(goalEvents, 0, events, 0, k * 2);
            goalEvents = events;
        }
        scores[s]++;
        goalScorers[k] = sprites[lastTouch >= 0 ? lastTouch : s * 11 + 10].item;
        goalEvents[k * 2] = (byte) minute();
        goalEvents[k * 2 + 1] = (byte) s;
        GameCanvas.setMessage(null, 1);
        celebrating = true;
        replayPos = 0;
        int mode = GameCanvas.seasonMode;
        if (mode == 3 && s == 0)
        {
            // The stage is won: points for the goal and the time left.
            stagePoints = 1500 + (STAGE_FRAMES - timer) * 3;
            level++;
            matchState = ENDING;
        }
        else if (mode == 4 && s == 0)
        {
            timeScore = (GameCanvas.paintCount - startFrame) * 10 / 18;
            matchState = ENDING;
        }
        else if (mode == 2) restartMatch(false, true);
        else kickOffPositions(1 - s);
    }

    private static int minute()
    {
        return 1 + clock * 45 / periodFrames + 45 * (period & 1);
    }

    // The end of a half: the break, full time, or a shoot-out for a drawn knock-out tie.
    private static void endPeriod()
    {
        if (period == 0)
        {
            period = 1;
            matchState = BREAK;
            GameScreen.setNextState(43);
            return;
        }
        if (scores[0] == scores[1] && ((GameCanvas.seasonMode == 7 && !GameCanvas.groupStage)
                || GameCanvas.settings[4] == 0))
        {
            startShootOut();
            return;
        }
        finish(scores[1] > scores[0], scores[0] == scores[1]);
    }

    // Full time: bit 0 when side 1 goes through, bit 1 when the draw stands.
    private static void finish(boolean lost, boolean draw)
    {
        resultFlags = (lost ? 1 : 0) | (draw ? 2 : 0);
        matchState = OVER;
        GameScreen.setNextState(44);
    }

    private static void startShootOut()
    {
        matchState = SHOOTOUT;
        period = 4;
        kicks = 0;
        timer = 0;
        aim = 0;
        dive = 0;
        shootOutPositions();
    }

    // The taker of the next kick on the spot, the other keeper on the line, the ball on the spot.
    private static void shootOutPositions()
    {
        int s = kicks & 1;
        for (int i = 0; i < 22; i++)
        {
            Actor a = sprites[i];
            a.x = (a.side == 0 ? -1 : 1) * (30 + i % 11 * 6) * 16;
            a.y = (WIDTH - 30) * 16;
        }
        Actor taker = sprites[s * 11 + 10 - (kicks >> 1) % 10];
        Actor keeper = sprites[(1 - s) * 11];
        ballX = (LENGTH - 44) * 16;
        ballY = 0;
        taker.x = ballX - 8 * 16;
        taker.y = 0;
        taker.facing = 5;
        keeper.x = (LENGTH - 4) * 16;
        keeper.y = 0;
        owner = -1;
        ballVX = 0;
        ballVY = 0;
    }

    // One kick each in turn, five each and then sudden death. The user aims with left or right
    // when shooting, and dives with left or right when the opponent shoots; fire or a wait plays
    // the kick.
    private static void updateShootOut(int[] keys)
    {
        int s = kicks & 1;
        int held = keys[0];
        int side = ((held & 0x2008) != 0 ? 1 : 0) - ((held & 0x0804) != 0 ? 1 : 0);
        if (timer < 100)
        {
            if (s == 0) aim = side;
            else dive = side;
            if (timer > 12 && ((keys[4] & 0x1010) != 0 || timer > 90))
            {
                if (s == 0) dive = RandomSource.nextInt(3) - 1;
                else aim = RandomSource.nextInt(3) - 1;
                boolean saved = aim == dive && RandomSource.nextInt(100) < 75;
                boolean missed = !saved && RandomSource.nextInt(100) < (s == 1 ? 14 - 3 * GameCanvas.settings[1] : 8);
                ballVX = 96;
                ballVY = aim * (missed ? 40 : 20);
                sprites[(1 - s) * 11].y = dive * 16 * 16;
                if (!saved && !missed) scores[(kicks < 10 ? 2 : 4) + s]++;
                timer = 100;
            }
            return;
        }
        if (ballX < (LENGTH - 4) * 16)
        {
            ballX += ballVX;
            ballY += ballVY;
        }
        if (timer < 130) return;
        kicks++;
        int a = scores[2] + scores[4], b = scores[3] + scores[5];
        int leftA = kicks < 10 ? 5 - (kicks + 1) / 2 : 0, leftB = kicks < 10 ? 5 - kicks / 2 : 0;
        boolean decided = kicks <= 10 ? a + leftA < b || b + leftB < a : (kicks & 1) == 0 && a != b;
        if (decided)
        {
            period = kicks <= 10 ? 4 : 5;
            finish(b > a, false);
            return;
        }
        timer = 0;
        shootOutPositions();
    }

    // Keeps this frame's positions in the replay ring.
    private static void record()
    {
        if (replay == null) replay = new short[REPLAY_FRAMES * 46];
        int at = replayHead * 46;
        replay[at] = (short) (ballX >> 4);
        replay[at + 1] = (short) (ballY >> 4);
        for (int i = 0; i < 22; i++)
        {
            replay[at + 2 + i * 2] = (short) (sprites[i].active ? sprites[i].x >> 4 : -999);
            replay[at + 3 + i * 2] = (short) (sprites[i].y >> 4);
        }
        replayHead = (replayHead + 1) % REPLAY_FRAMES;
        if (replayLength < REPLAY_FRAMES) replayLength++;
    }

    // Draws the match: pitch, players, ball, marker, score and clock, and the banners. In state
    // 59 it plays the replay, one frame a call, until it ends or a key is pressed; over menus it
    // only draws.
    public static final void renderPitch()
    {
        Graphics g = GameCanvas.graphics;
        g.setClip(0, 0, 176, 220);
        int state = GameCanvas.currentState;
        int[] xs = new int[23], ys = new int[23];
        boolean live = true;
        if (celebrating && state == 59 && replay != null && replayLength > 0)
        {
            int at = ((replayHead - replayLength + replayPos + REPLAY_FRAMES) % REPLAY_FRAMES) * 46;
            for (int i = 0; i < 23; i++)
            {
                xs[i] = replay[at + i * 2];
                ys[i] = replay[at + i * 2 + 1];
            }
            live = false;
            if (++replayPos >= replayLength || (replayPos > 4 && GameCanvas.keyHistory[4] != 0))
            {
                celebrating = false;
            }
        }
        else
        {
            xs[0] = ballX >> 4;
            ys[0] = ballY >> 4;
            for (int i = 0; i < 22; i++)
            {
                xs[i + 1] = sprites[i] != null && sprites[i].active ? sprites[i].x >> 4 : -999;
                ys[i + 1] = sprites[i] != null ? sprites[i].y >> 4 : 0;
            }
            if (celebrating && state == 59) celebrating = false;
        }
        int cx = live ? camX >> 4 : xs[0], cy = live ? camY >> 4 : ys[0];
        cx = clamp(cx, -LENGTH + 90, LENGTH - 90);
        cy = clamp(cy, -WIDTH + 70, WIDTH - 70);
        drawPitch(g, cx, cy);
        // Players from the far end of the screen to the near one.
        for (int row = -LENGTH - 20; row <= LENGTH + 20; row += 8)
        {
            for (int i = 0; i < 22; i++)
            {
                if (xs[i + 1] == -999 || xs[i + 1] < row || xs[i + 1] >= row + 8) continue;
                drawActor(g, i, 88 + ys[i + 1] - cy, 117 - (xs[i + 1] - cx), live && i == controlled);
            }
        }
        int bx = 88 + ys[0] - cy, by = 117 - (xs[0] - cx);
        if (ballFrames != null && ballFrames[0] != null && ballFrames[0].length > 1)
        {
            g.drawImage(ballFrames[0][1], bx, by + 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(ballFrames[0][0], bx, by, Graphics.VCENTER | Graphics.HCENTER);
        }
        drawHud(g);
        if (state == 58 || state == 59) GameCanvas.showMessage(0, true);
        g.setClip(0, 0, 176, 220);
    }

    // The two grass colours of each stadium (settings[5]).
    private static final int[] GRASS = {
            0x2a7a2a, 0x318531, 0x1f6b3a, 0x287a44, 0x4a7d23, 0x55892b, 0x2e6e5e, 0x367a68, 0x5c7a32, 0x66853a};

    private static void drawPitch(Graphics g, int cx, int cy)
    {
        // Screen x = 88 + y - cy, screen y = 117 - (x - cx).
        int ox = 88 - cy, oy = 117 + cx;
        for (int x = -LENGTH - 40; x < LENGTH + 40; x += 40)
        {
            g.setColor(GRASS[GameCanvas.settings[5] * 2 + ((x + 400) / 40 & 1)]);
            g.fillRect(0, oy - x - 40, 176, 40);
        }
        g.setColor(0xffffff);
        g.drawRect(ox - WIDTH, oy - LENGTH, WIDTH * 2, LENGTH * 2);
        g.drawLine(ox - WIDTH, oy, ox + WIDTH, oy);
        g.drawArc(ox - 40, oy - 40, 80, 80, 0, 360);
        g.drawRect(ox - BOX_WIDTH, oy - LENGTH, BOX_WIDTH * 2, BOX);
        g.drawRect(ox - BOX_WIDTH, oy + LENGTH - BOX, BOX_WIDTH * 2, BOX);
        g.drawRect(ox - MOUTH, oy - LENGTH - 10, MOUTH * 2, 10);
        g.drawRect(ox - MOUTH, oy + LENGTH, MOUTH * 2, 10);
    }

    private static void drawActor(Graphics g, int i, int sx, int sy, boolean marked)
    {
        Actor a = sprites[i];
        Image im = null;
        if (playerFrames != null)
        {
            Image[] set = a.keeper ? playerFrames[2] : playerFrames[a.side];
            if (set != null) im = set[a.keeper ? a.side % set.length : (a.step >> 2) % 3];
        }
        if (im != null) g.drawImage(im, sx, sy, Graphics.BOTTOM | Graphics.HCENTER);
        else
        {
            g.setColor(colors[a.side * 2]);
            g.fillRect(sx - 3, sy - 11, 7, 11);
        }
        // With Markers On (settings[3] 0): the ball carrier's marker, and the user's player's above it.
        if (GameCanvas.settings[3] == 0 && markerFrames != null)
        {
            if (i == owner) g.drawImage(markerFrames[1][0], sx, sy - 14, Graphics.BOTTOM | Graphics.HCENTER);
            if (marked) g.drawImage(markerFrames[0][0], sx, sy - (i == owner ? 19 : 14), Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    // The top bar: short names, the score and the minute (or the shoot-out score).
    private static void drawHud(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 12);
        String[] names = GameCanvas.teamNameTable;
        String score = matchState == SHOOTOUT || period > 3
                ? (scores[2] + scores[4]) + " - " + (scores[3] + scores[5])
                : scores[0] + " - " + scores[1];
        GameCanvas.drawGlyphs(names[1] + "  " + score + "  " + names[3], 3, 2, Graphics.TOP | Graphics.LEFT);
        String time = GameCanvas.seasonMode == 4 ? formatTime((GameCanvas.paintCount - startFrame) * 10 / 18)
                : GameCanvas.seasonMode == 3 ? (stage + 1) + "/" + stageCount : minute() + "'";
        if (matchState != SHOOTOUT && period < 4 && GameCanvas.seasonMode != 2) GameCanvas.drawGlyphs(time, 173, 2, Graphics.TOP | Graphics.RIGHT);
        // Interrupted by the phone (hideNotify): play waits for a key.
        if (paused) GameCanvas.drawShadowText(GameCanvas.stringTable[242], 88, 100, Graphics.TOP | Graphics.HCENTER);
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

    // The ball carrier's marker in the Help legend.
    public static final void drawBallIcon(int x, int y)
    {
        drawPlayerIcon(x, y, 1);
    }

    // A pitch marker in the Help legend: kind 0 the user's player (cyan, markerFrames[0]), 1 the
    // ball carrier (yellow, markerFrames[1]); the colours at /v 8444, a triangle 7 wide pointing
    // down.
    public static final void drawPlayerIcon(int x, int y, int kind)
    {
        GameCanvas.graphics.setColor(kind == 0 ? 0x00eeff : 0xffee00);
        for (int k = 0; k < 4; k++) GameCanvas.graphics.fillRect(x + k, y + k, 7 - 2 * k, 1);
    }
}
