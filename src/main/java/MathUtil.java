// Small integer helpers.
public final class MathUtil {
    public static final int max(int a, int b)
    {
        return a > b ? a : b;
    }
}
