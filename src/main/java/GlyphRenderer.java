import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// A bitmap font. Each frame (glyph) is a 4-byte record in the frame table: u16 first column,
// u8 width (the advance plus one), u8 y offset. The offsets of a set are its columns: word 0
// is the column count, then one bit mask per column, bit 0 on top. glyphData[set] holds the
// line height at byte 0 and the ink colour (RGB) at bytes 2..4.
public final class GlyphRenderer {
    public int frame;
    public int dataOffset;
    public int baseOffset;
    public int frameSize = 1;
    public byte[][] glyphData;
    private byte[] frames;
    private short[][] columns;
    private Image[] images;

    public GlyphRenderer(int sets, byte[] frameTable, Image[] prebuilt)
    {
        frames = frameTable;
        glyphData = new byte[sets][];
        columns = new short[sets][];
        images = prebuilt != null ? prebuilt : new Image[sets];
    }

    public final void setOffsets(int set, short[] offsets)
    {
        columns[set] = offsets;
    }

    // Renders the columns of a set into one strip image, with a dark shadow 1 px right and
    // down of each ink pixel.
    public final void build(int set)
    {
        short[] cols = columns[set];
        int count = cols[0] & 0xffff;
        int height = glyphHeight(set, 0);
        byte[] data = glyphData[set];
        int ink = 0xff000000 | (data[2] & 0xff) << 16 | (data[3] & 0xff) << 8 | data[4] & 0xff;
        int[] rgb = new int[count * height];
        for (int c = 0; c < count; c++)
        {
            int bits = cols[c + 1] & 0xffff;
            for (int r = 0; r < height && r < 16; r++)
            {
                if ((bits >> r & 1) == 0) continue;
                rgb[r * count + c] = ink;
                if (c + 1 < count && r + 1 < height && rgb[(r + 1) * count + c + 1] == 0)
                {
                    rgb[(r + 1) * count + c + 1] = 0xff000000;
                }
            }
        }
        images[set] = Image.createRGBImage(rgb, count, height, true);
    }

    public final int glyphWidth(int set, int frame)
    {
        int at = baseOffset + frame * 4 * frameSize;
        if (frame < 0 || at + 3 >= frames.length) return 4;
        return frames[at + 2] & 0xff;
    }

    public final int glyphHeight(int set, int frame)
    {
        return glyphData[set][0] & 0xff;
    }

    // Draws the frame selected by dataOffset with its top-left corner at x, y.
    public final void drawGlyph(int x, int y, int set, boolean flip)
    {
        if (dataOffset < 0 || dataOffset + 3 >= frames.length || images[set] == null) return;
        int first = (frames[dataOffset] & 0xff) << 8 | frames[dataOffset + 1] & 0xff;
        int width = (frames[dataOffset + 2] & 0xff) - 1;
        Image strip = images[set];
        if (width <= 0 || first + width > strip.getWidth()) return;
        GameCanvas.graphics.drawRegion(strip, first, 0, width, strip.getHeight(),
                flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y + (frames[dataOffset + 3] & 0xff),
                Graphics.TOP | Graphics.LEFT);
    }
}
