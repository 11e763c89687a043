import java.util.Random;

// Random numbers for the game.
public final class RandomSource {
    private static Random random = new Random();

    // Uniform in [0, n); 0 when n is 0 or less.
    public static final int nextInt(int n)
    {
        if (n <= 0) return 0;
        return (random.nextInt() >>> 1) % n;
    }

    // The distance that a difference of two kit colour bytes adds to a clash total.
    public static final int weight(int d)
    {
        return d < 0 ? -d : d;
    }
}
