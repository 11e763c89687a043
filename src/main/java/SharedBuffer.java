// The first three kit colours of each side: bytes 0..8 team 0, 9..17 team 1.
public final class SharedBuffer {
    public static final byte[] data = new byte[18];
}
