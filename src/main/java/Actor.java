// One of the 22 players on the pitch (Match.sprites): 0..10 side 0, 11..21 side 1.
public final class Actor {
    public int side;
    public boolean keeper;
    // The squad player it stands for.
    public Item item;
    // Position in sixteenths of a pixel.
    public int x;
    public int y;
    // Facing as (along + 1) + 3 * (across + 1), and the animation step.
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
