// Loading step 16: nothing to prefetch; the replay buffer is allocated by the match itself.
public final class Preload {
    public Preload()
    {
    }
}
