// Lookup tables of the match engine.
public final class Tables {
    // sin of 64 steps per turn, scaled by 256.
    public static int[] sin;

    // Builds the tables once.
    public static final void load()
    {
        if (sin != null) return;
        sin = new int[64];
        for (int i = 0; i < 64; i++)
        {
            sin[i] = (int) Math.floor(Math.sin(i * Math.PI / 32) * 256 + 0.5);
        }
    }

    public static final int cos(int a)
    {
        return sin[(a + 16) & 63];
    }
}
