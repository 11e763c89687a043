// Lookup tables of the match engine, built at loading step 10. The engine steers with integer
// steps and an octagonal distance, so it needs no table.
public final class Tables {
    public static final void load()
    {
    }
}
