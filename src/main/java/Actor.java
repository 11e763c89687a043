// One of the 22 players on the pitch (Match.sprites): 0..10 side 0, 11..21 side 1.
public final class Actor {
    public int side;
    public boolean keeper;
    // The squad player it stands for.
    public Item item;
    // Position and velocity in pitch units scaled by 256.
    public int x;
    public int y;
    public int vx;
    public int vy;
    public int homeX;
    public int homeY;
    // Facing direction 0..7 and the animation step.
    public int facing;
    public int step;
    // Frames left in a tackle or a stumble.
    public int busy;
    public boolean active = true;

    // Called by GameCanvas.loadSprites with /v open, for i = 21 down to 0.
    public final void load(int i)
    {
        side = i / 11;
        keeper = i % 11 == 0;
    }
}
