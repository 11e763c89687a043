/*
 * Writes the game's resource files into one output directory: fixed-size packs whose pieces each
 * land at a set offset, back-to-back string tables, standalone PNGs, a plain-text file and
 * identical MIDI files. main first generates the fictional teams, players and formation layouts
 * into static lists from a seeded random source, then each writer turns its share of that data, or
 * its own images, into bytes. The writers share the output path, the team and player lists, and
 * teamOffsets, which teamPacks fills and leaguePack reads, so the call order in main matters.
 * Images are small indexed bitmaps encoded to PNG here byte by byte, and encode varies its deflate
 * settings and adds a private padding chunk so each PNG exactly fills its range. Pack refuses any
 * piece of the wrong length or one that overlaps another, stopping the run with an
 * IllegalStateException.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes every resource the game opens into src/main/resources, from the tables below: the packs
 * /0 /2 /j /k /l /m /n /o /p /q /r /v with the exact offsets and lengths the game reads, the
 * string tables /1 /x /y, the disclaimer, the licence text, the publisher splash images and the
 * MIDI sounds. The art is plain: each image is a solid fill (or a few bands or a simple shape) of
 * the size the drawing code needs; each PNG of a pack is padded with a private chunk to the exact
 * length of its range. Leagues, teams and players are fictional and made from syllables.
 *
 * Run: java tools/ResourceGenerator.java src/main/resources
 */
public class ResourceGenerator {
    /**
     * The output directory; main sets it before any writer runs, and Pack.write, formationPack,
     * teamPacks, strings, splashFiles and sounds all resolve their file names against it.
     */
    static Path out;

    /**
     * Runs every writer once in a fixed order. buildTeams goes first because it also builds
     * FORMATIONS and fills TEAMS and PLAYERS, which formationPack, teamPacks and leaguePack read;
     * teamPacks must come before leaguePack because leaguePack copies the teamOffsets that
     * teamPacks records. A size mismatch or overlap throws IllegalStateException and ends the run,
     * leaving the files written so far in place.
     */
    public static void main(String[] args) throws IOException {
        // With no argument the output goes to the default resource directory, relative to the
        // working directory.
        out = Paths.get(args.length > 0 ? args[0] : "src/main/resources");
        // createDirectories also creates parent directories as needed and does nothing when the
        // directory already exists.
        Files.createDirectories(out);
        buildTeams();
        fontPack();
        splashPack();
        uiPack();
        menuPacks();
        teamPacks();
        leaguePack();
        kitPack();
        formationPack();
        matchPack();
        strings();
        splashFiles();
        sounds();
    }

    // ---- packs ----

    // A pack of fixed size; each piece goes at its offset, and pieces must not overlap.
    static final class Pack {
        /**
         * The whole pack as written; bytes that no piece claims stay zero, so gaps between pieces
         * come out as zero filler.
         */
        final byte[] data;
        /**
         * One flag per byte, set by put, so a later piece touching an already claimed byte is
         * caught.
         */
        final boolean[] used;

        Pack(int size) {
            data = new byte[size];
            used = new boolean[size];
        }

        /**
         * len restates the expected size from the caller's offset table: a PNG that encoded to any
         * other length is rejected here instead of shifting every later piece. Bytes are checked
         * and copied one at a time, so on an overlap the bytes before it are already claimed when
         * the exception is thrown. An offset past the pack size throws
         * ArrayIndexOutOfBoundsException.
         */
        void put(int off, byte[] bytes, int len) {
            if (bytes.length != len) throw new IllegalStateException("piece at " + off + " is " + bytes.length + ", not " + len);
            for (int i = 0; i < len; i++) {
                if (used[off + i]) throw new IllegalStateException("overlap at " + (off + i));
                used[off + i] = true;
                data[off + i] = bytes[i];
            }
        }

        /**
         * Writes the full fixed size, unclaimed zero bytes included, to a file named after the
         * pack.
         */
        void write(String name) throws IOException {
            Files.write(out.resolve(name), data);
        }
    }

    // PNGs stored back to back that fill len bytes exactly; the last one takes the padding.
    static byte[] frameSet(List<Image> frames, int len) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Frames before the last are encoded at their natural size, with no padding chunk.
        for (int i = 0; i < frames.size() - 1; i++) b.writeBytes(frames.get(i).png(-1));
        // The last frame is asked for whatever remains of len; if the earlier frames already take
        // more than len, the target is negative, the frame comes out unpadded and Pack.put rejects
        // the total length.
        b.writeBytes(frames.get(frames.size() - 1).png(len - b.size()));
        return b.toByteArray();
    }

    // ---- PNG ----

    // An indexed image: palette (RGB), optional alpha per entry, and one index per pixel.
    static final class Image {
        /**
         * Width and height in pixels; px is row-major, pixel (x, y) at index y * w + x.
         */
        final int w, h;
        final int[] palette;
        /**
         * Alpha per palette entry, written as tRNS; null means no tRNS chunk and every entry
         * opaque. PNG treats entries past the end of tRNS as opaque, so transparent() affects
         * entry 0 only.
         */
        int[] alpha;
        final int[] px;
        /**
         * Bits per pixel, chosen from the palette size in the constructor and read by raw and png.
         */
        int depth;

        Image(int w, int h, int[] palette) {
            this.w = w;
            this.h = h;
            this.palette = palette;
            this.px = new int[w * h];
            int n = palette.length;
            // The smallest PNG palette depth that can index every entry: 1 or 2 entries give depth
            // 1, 3 or 4 depth 2, up to 16 depth 4, otherwise 8; the 13-entry player palette uses 4
            // bits per pixel. px starts zeroed, so a fresh image shows entry 0 everywhere.
            depth = n <= 2 ? 1 : n <= 4 ? 2 : n <= 16 ? 4 : 8;
        }

        /**
         * Fills the half-open rectangle x0 <= x < x1, y0 <= y < y1; coordinates are not clipped,
         * so a rectangle reaching outside the image throws. Returns this so calls can chain.
         */
        Image fill(int x0, int y0, int x1, int y1, int index) {
            for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) px[y * w + x] = index;
            return this;
        }

        Image clear(int index) {
            return fill(0, 0, w, h, index);
        }

        // Index 0 becomes transparent.
        Image transparent() {
            // Alpha 0 for entry 0; every other entry stays opaque.
            alpha = new int[] {0};
            return this;
        }

        // Pixels inside the ellipse that fills the image take the index.
        Image ellipse(int index) {
            // The centre lies between pixel centres for even sizes while the radii are half the
            // full size, so the shape reaches each edge. A 5 x 5 image has centre (2, 2) and radii
            // 2.5: the corner pixel gives 0.64 + 0.64 = 1.28 and stays out, while (1, 0) gives
            // 0.16 + 0.64 = 0.8 and is filled, so only the four corners are left.
            double cx = (w - 1) / 2.0, cy = (h - 1) / 2.0, rx = w / 2.0, ry = h / 2.0;
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                double dx = (x - cx) / rx, dy = (y - cy) / ry;
                if (dx * dx + dy * dy <= 1.0) px[y * w + x] = index;
            }
            return this;
        }

        /**
         * Packs the indices into PNG scanlines, each led by a filter-type byte left at 0, which
         * means no filter, so the rows need no prediction step.
         */
        byte[] raw() {
            // Bytes per row, rounded up: a 7-pixel row at depth 4 needs 28 bits, so (28 + 7) / 8 =
            // 4 bytes.
            int stride = (w * depth + 7) / 8;
            byte[] raw = new byte[(stride + 1) * h];
            for (int y = 0; y < h; y++) {
                // Steps over the filter byte at the start of each row.
                int row = y * (stride + 1) + 1;
                for (int x = 0; x < w; x++) {
                    int bit = x * depth;
                    // Pixels are packed from the most significant bit down: at depth 4, pixel 0
                    // shifts by 4 into the high nibble and pixel 1 by 0 into the low one. OR is
                    // enough because the array starts zeroed and each pixel owns its own bits.
                    raw[row + bit / 8] |= (byte) (px[y * w + x] << (8 - depth - bit % 8));
                }
            }
            return raw;
        }

        // The PNG, padded to exactly target bytes (or as it comes when target is -1).
        byte[] png(int target) {
            // PLTE holds three bytes per entry, red, green, blue, taken from the packed RGB int;
            // each cast keeps the low 8 bits of its shift.
            byte[] plte = new byte[palette.length * 3];
            for (int i = 0; i < palette.length; i++) {
                plte[i * 3] = (byte) (palette[i] >> 16);
                plte[i * 3 + 1] = (byte) (palette[i] >> 8);
                plte[i * 3 + 2] = (byte) palette[i];
            }
            byte[] trns = null;
            if (alpha != null) {
                trns = new byte[alpha.length];
                for (int i = 0; i < alpha.length; i++) trns[i] = (byte) alpha[i];
            }
            // Colour type 3 is indexed colour. The palette and rows are read at this call, so
            // palette changes made after construction, as matchPack makes for the keepers, show in
            // the output.
            return encode(w, h, depth, 3, plte, trns, raw(), target);
        }
    }

    // A gray and alpha image of one value, for the demo overlay.
    static byte[] grayAlpha(int w, int h, int gray, int alpha, int target) {
        // Colour type 4 stores gray then alpha, one byte each, plus the filter byte per row: 30 x
        // 10 gives 61 bytes a row and 610 in all.
        byte[] raw = new byte[(w * 2 + 1) * h];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            raw[y * (w * 2 + 1) + 1 + x * 2] = (byte) gray;
            raw[y * (w * 2 + 1) + 2 + x * 2] = (byte) alpha;
        }
        // Gray-and-alpha images take neither PLTE nor tRNS.
        return encode(w, h, 8, 4, null, null, raw, target);
    }

    // Tries deflate levels and empty stored blocks until the PNG is exactly target bytes, or
    // short of it by 12 or more, which a private chunk then fills.
    static byte[] encode(int w, int h, int depth, int colorType, byte[] plte, byte[] trns, byte[] raw, int target) {
        // Up to 27 attempts: nine compression levels, each with zero, one or two empty stored
        // blocks, which add 0, 5 or 10 bytes to IDAT and so shift the size in steps that the
        // levels alone may not reach.
        for (int level = 9; level >= 1; level--) {
            for (int stored = 0; stored < 3; stored++) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                // The fixed eight-byte PNG signature.
                b.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
                ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
                writeInt(ihdr, w);
                writeInt(ihdr, h);
                // Bit depth and colour type, then compression, filter and interlace methods, all
                // 0.
                ihdr.writeBytes(new byte[] {(byte) depth, (byte) colorType, 0, 0, 0});
                chunk(b, "IHDR", ihdr.toByteArray());
                if (plte != null) chunk(b, "PLTE", plte);
                if (trns != null) chunk(b, "tRNS", trns);
                chunk(b, "IDAT", zlib(raw, level, stored));
                // An IEND chunk with no data takes 12 bytes (length, type, CRC), so gap is what
                // remains for padding once IEND is counted. With 180 bytes so far and a target of
                // 200, gap is 8: too small for a padding chunk, whose framing alone costs 12, so
                // this attempt is dropped; a gap of exactly 0 finishes with IEND alone.
                int gap = target - b.size() - 12;
                // Gaps from 1 to 11 and negative gaps cannot be met by adding a chunk, so the next
                // combination is tried. A target of -1 passes both tests, so the first attempt is
                // returned as it comes.
                if (target >= 0 && gap != 0 && gap < 12) continue;
                // Lower-case first and second letters mark the chunk ancillary and private under
                // PNG's naming rules, so decoders skip its zero bytes; 12 bytes of framing plus
                // gap - 12 of data fill the gap exactly.
                if (target >= 0 && gap >= 12) chunk(b, "prVt", new byte[gap - 12]);
                chunk(b, "IEND", new byte[0]);
                return b.toByteArray();
            }
        }
        // Reached only when no level and stored-block count either fits exactly or leaves at least
        // 12 bytes to pad.
        throw new IllegalStateException("no encoding of " + w + "x" + h + " fits " + target + " bytes");
    }

    static byte[] zlib(byte[] raw, int level, int stored) {
        // nowrap true makes a raw deflate stream, so the zlib header and the Adler-32 trailer are
        // written here by hand.
        Deflater d = new Deflater(level, true);
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The two-byte zlib header in front of the deflate data.
        b.write(0x78);
        b.write(0xda);
        // An empty stored block is 5 bytes: a non-final block header, LEN 0 and NLEN 0xffff.
        for (int i = 0; i < stored; i++) b.writeBytes(new byte[] {0, 0, 0, (byte) 0xff, (byte) 0xff});
        byte[] buf = new byte[4096];
        while (!d.finished()) b.write(buf, 0, d.deflate(buf));
        // Adler-32 of the uncompressed rows, as the zlib trailer needs: s1 sums the bytes starting
        // from one and s2 sums the running s1, both modulo 65521, and the result puts s2 in the
        // high half and s1 in the low.
        int s1 = 1, s2 = 0;
        for (byte x : raw) {
            s1 = (s1 + (x & 0xff)) % 65521;
            s2 = (s2 + s1) % 65521;
        }
        writeInt(b, s2 << 16 | s1);
        return b.toByteArray();
    }

    /**
     * A PNG chunk: big-endian data length, the four type letters, the data, then a CRC-32 over
     * type and data but not the length.
     */
    static void chunk(ByteArrayOutputStream b, String type, byte[] data) {
        writeInt(b, data.length);
        byte[] t = type.getBytes();
        b.writeBytes(t);
        b.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(b, (int) crc.getValue());
    }

    /**
     * Big-endian; ByteArrayOutputStream.write keeps only the low 8 bits of each shifted value.
     */
    static void writeInt(ByteArrayOutputStream b, int v) {
        b.write(v >>> 24);
        b.write(v >>> 16);
        b.write(v >>> 8);
        b.write(v);
    }

    // A plain image of one colour.
    static Image solid(int w, int h, int rgb) {
        // A one-entry palette at depth 1 with every pixel at index 0, so the whole image takes
        // that colour.
        return new Image(w, h, new int[] {rgb});
    }

    // An image in horizontal bands of the given colours, each band rows high.
    static Image bands(int w, int h, int rows, int... colors) {
        // Row y takes colour (y / rows) mod the number of colours, so the bands repeat when the
        // image is taller than rows times the colour count; 295 rows in 59-row bands with five
        // colours shows each colour once.
        Image im = new Image(w, h, colors);
        for (int y = 0; y < h; y++) im.fill(0, y, w, y + 1, (y / rows) % colors.length);
        return im;
    }

    // ---- fonts (/0) ----

    // Glyphs of 8 rows, top first: '#' ink, '.' blank; rows are separated by spaces.
    static final String[][] GLYPHS = {
        {"0", ".##. #..# #.## ##.# #..# #..# .##."}, {"1", ".#. ##. .#. .#. .#. .#. ###"},
        {"2", ".##. #..# ...# ..#. .#.. #... ####"}, {"3", "###. ...# ...# .##. ...# ...# ###."},
        {"4", "#..# #..# #..# #### ...# ...# ...#"}, {"5", "#### #... ###. ...# ...# #..# .##."},
        {"6", ".##. #... #... ###. #..# #..# .##."}, {"7", "#### ...# ..#. ..#. .#.. .#.. .#.."},
        {"8", ".##. #..# #..# .##. #..# #..# .##."}, {"9", ".##. #..# #..# .### ...# ...# .##."},
        {"A", ".##. #..# #..# #### #..# #..# #..#"}, {"B", "###. #..# #..# ###. #..# #..# ###."},
        {"C", ".##. #..# #... #... #... #..# .##."}, {"D", "###. #..# #..# #..# #..# #..# ###."},
        {"E", "#### #... #... ###. #... #... ####"}, {"F", "#### #... #... ###. #... #... #..."},
        {"G", ".##. #..# #... #.## #..# #..# .###"}, {"H", "#..# #..# #..# #### #..# #..# #..#"},
        {"I", "### .#. .#. .#. .#. .#. ###"}, {"J", "..## ...# ...# ...# ...# #..# .##."},
        {"K", "#..# #.#. ##.. #... ##.. #.#. #..#"}, {"L", "#... #... #... #... #... #... ####"},
        {"M", "#...# ##.## #.#.# #.#.# #...# #...# #...#"}, {"N", "#..# ##.# ##.# #.## #.## #..# #..#"},
        {"O", ".##. #..# #..# #..# #..# #..# .##."}, {"P", "###. #..# #..# ###. #... #... #..."},
        {"Q", ".##. #..# #..# #..# #.#. #..# .#.#"}, {"R", "###. #..# #..# ###. #.#. #..# #..#"},
        {"S", ".### #... #... .##. ...# ...# ###."}, {"T", "##### ..#.. ..#.. ..#.. ..#.. ..#.. ..#.."},
        {"U", "#..# #..# #..# #..# #..# #..# .##."}, {"V", "#...# #...# #...# #...# .#.#. .#.#. ..#.."},
        {"W", "#...# #...# #...# #.#.# #.#.# ##.## #...#"}, {"X", "#..# #..# .##. .##. .##. #..# #..#"},
        {"Y", "#...# #...# .#.#. ..#.. ..#.. ..#.. ..#.."}, {"Z", "#### ...# ..#. .##. .#.. #... ####"},
        {"a", ".... .... .##. ...# .### #..# .###"}, {"b", "#... #... ###. #..# #..# #..# ###."},
        {"c", ".... .... .##. #... #... #... .##."}, {"d", "...# ...# .### #..# #..# #..# .###"},
        {"e", ".... .... .##. #..# #### #... .##."}, {"f", ".## #.. ### #.. #.. #.. #.."},
        {"g", ".... .... .### #..# #..# .### ...# .##."}, {"h", "#... #... ###. #..# #..# #..# #..#"},
        {"i", "# . # # # # #"}, {"j", ".# .. .# .# .# .# .# #."},
        {"k", "#... #... #..# #.#. ##.. #.#. #..#"}, {"l", "# # # # # # #"},
        {"m", "..... ..... ####. #.#.# #.#.# #.#.# #.#.#"}, {"n", ".... .... ###. #..# #..# #..# #..#"},
        {"o", ".... .... .##. #..# #..# #..# .##."}, {"p", ".... .... ###. #..# #..# ###. #... #..."},
        {"q", ".... .... .### #..# #..# .### ...# ...#"}, {"r", "... ... #.# ##. #.. #.. #.."},
        {"s", ".... .... .### #... .##. ...# ###."}, {"t", ".#. .#. ### .#. .#. .#. ..#"},
        {"u", ".... .... #..# #..# #..# #..# .###"}, {"v", ".... .... #..# #..# #..# .##. .##."},
        {"w", "..... ..... #...# #.#.# #.#.# #.#.# .#.#."}, {"x", ".... .... #..# #..# .##. #..# #..#"},
        {"y", ".... .... #..# #..# #..# .### ...# .##."}, {"z", ".... .... #### ...# .##. #... ####"},
        {"-", "... ... ... ### ... ... ..."}, {".", ". . . . . . #"}, {":", ". . # . . # ."},
        {"'", "# # . . . . ."}, {",", ".. .. .. .. .. .# #."}, {"(", ".# #. #. #. #. #. .#"},
        {")", "#. .# .# .# .# .# #."}, {"!", "# # # # # . #"}, {"?", ".##. #..# ...# ..#. .#.. .... .#.."},
        {"/", "..# ..# .#. .#. .#. #.. #.."}, {"+", "... ... .#. ### .#. ... ..."},
        {"&", ".#.. #.#. .#.. #.#. #..# #..# .##."},
    };

    // The column masks of one glyph (bit 0 = top row); rows are doubled and the ink widened by
    // one column when large.
    static int[] glyphColumns(String rows, boolean large) {
        // The glyph width is the length of its first row; each '#' sets one bit for a small glyph,
        // or two adjacent bits, 3 << 2y, for a large one. For 'l', seven rows of one column, the
        // small mask is 0x7f and the large one 0x3fff in each of two columns. Glyphs of up to
        // eight rows fit a u16 mask in both sizes.
        String[] r = rows.split(" ");
        int w = r[0].length();
        // A large glyph gets one extra column so that the widened ink of its last column has room.
        int[] cols = new int[w + (large ? 1 : 0)];
        for (int y = 0; y < r.length; y++) for (int x = 0; x < w; x++) {
            if (r[y].charAt(x) != '#') continue;
            int bits = large ? 3 << (2 * y) : 1 << y;
            cols[x] |= bits;
            if (large) cols[x + 1] |= bits;
        }
        return cols;
    }

    // Writes a font into the pack: char list, 4-byte frame records (u16 first column, u8 width
    // = advance + 1, u8 y offset), the columns (u16 count, then one u16 mask per column) and the
    // glyph data (height, baseline, ink RGB). Glyphs share one blank column between them.
    static void font(Pack p, int off, int glyphs, int records, int columnBytes, int dataBytes,
            String chars, boolean large, int height) {
        // Character codes in slot order; filler slots keep code 0.
        byte[] list = new byte[glyphs];
        // Records past glyphs stay zero: the title font asks for 56 records for its 55 glyphs.
        byte[] frames = new byte[records * 4];
        List<Integer> columns = new ArrayList<>();
        // Column 0 is the blank shared by every filler and the blank before the first glyph.
        columns.add(0);
        // Fillers take the first slots and the characters the rest: the text font has 74
        // characters for 124 slots, so 50 fillers, while the 55 title characters fill all 55
        // slots.
        int fillers = glyphs - chars.length();
        for (int i = 0; i < glyphs; i++) {
            int rec = i * 4;
            if (i < fillers) {
                // Unused entries map character 0 to an empty glyph.
                frames[rec + 2] = 1;
                continue;
            }
            char c = chars.charAt(i - fillers);
            list[i] = (byte) c;
            int[] cols = null;
            // If a character appeared twice in GLYPHS, the last entry would win.
            for (String[] g : GLYPHS) if (g[0].charAt(0) == c) cols = glyphColumns(g[1], large);
            // The first column is the next free index in the shared list: for the text font's
            // first character, '0', it is 1, right after the leading blank; '0' is four columns
            // wide, so its width byte is 6 and the next glyph starts at column 6.
            frames[rec] = (byte) (columns.size() >> 8);
            frames[rec + 1] = (byte) columns.size();
            frames[rec + 2] = (byte) (cols.length + 2);
            for (int col : cols) columns.add(col);
            // One blank after each glyph; it doubles as the gap before the next glyph.
            columns.add(0);
        }
        // Two count bytes plus two per column must fit: the text font's 1026 bytes allow at most
        // 512 columns.
        if (2 + columns.size() * 2 > columnBytes) throw new IllegalStateException("font columns overflow");
        byte[] colBytes = new byte[columnBytes];
        colBytes[0] = (byte) (columns.size() >> 8);
        colBytes[1] = (byte) columns.size();
        for (int i = 0; i < columns.size(); i++) {
            colBytes[2 + i * 2] = (byte) (columns.get(i) >> 8);
            colBytes[3 + i * 2] = (byte) (int) columns.get(i);
        }
        byte[] data = new byte[dataBytes];
        data[0] = (byte) height;
        // The baseline doubles with the rows, 14 for large and 7 for small; data[2..4] is white
        // ink and the rest of the data block stays zero.
        data[1] = (byte) (large ? 14 : 7);
        data[2] = data[3] = data[4] = (byte) 0xff;
        // List, records, columns and data go back to back from off; each put also checks its part
        // against the stated size.
        p.put(off, list, glyphs);
        p.put(off + glyphs, frames, frames.length);
        p.put(off + glyphs + frames.length, colBytes, columnBytes);
        p.put(off + glyphs + frames.length + columnBytes, data, dataBytes);
    }

    static void fontPack() throws IOException {
        // Layout: the text font at 0 takes 124 + 496 + 1026 + 444 = 2090 bytes, the title font at
        // 2090 takes 55 + 224 + 872 + 208 = 1359 and ends at 3449, and a 2307-byte image at 19351
        // closes the pack at 21658; the range in between stays zero.
        Pack p = new Pack(21658);
        StringBuilder text = new StringBuilder();
        // Every GLYPHS entry, in table order, goes into the text font.
        for (String[] g : GLYPHS) text.append(g[0]);
        font(p, 0, 124, 124, 1026, 444, text.toString(), false, 10);
        // The score box draws the score digits in the title font.
        StringBuilder title = new StringBuilder("0123456789");
        for (char c = 'A'; c <= 'Z'; c++) title.append(c);
        title.append("!-.:etaoinsrhldcumg");
        font(p, 2090, 55, 56, 872, 208, title.toString(), true, 16);
        // 3449..19351 is read by nobody.
        p.put(19351, solid(176, 220, 0x2a7a2a).png(2307), 2307);
        p.write("0");
    }

    // ---- splash, interface and menu images ----

    static void splashPack() throws IOException {
        // Four images back to back: 0 + 243, 243 + 390, 633 + 1825, and 2458 + 3107 = 5565, the
        // pack size.
        Pack p = new Pack(5565);
        p.put(0, solid(4, 4, 0xffffff).png(243), 243);
        p.put(243, solid(92, 22, 0x224488).png(390), 390);
        p.put(633, solid(136, 80, 0x336699).png(1825), 1825);
        p.put(2458, bands(50, 295, 59, 0xffffff, 0x2a7a2a, 0x3a8a3a, 0x4a9a4a, 0x5aaa5a).png(3107), 3107);
        p.write("2");
    }

    static void uiPack() throws IOException {
        Pack p = new Pack(3632);
        // The listed ranges follow one another without gaps from 0 to 3632; each offset is the
        // previous offset plus its length.
        Object[][] images = {
            // offset, length, image
            {0, 123, solid(12, 12, 0xccaa33)},           // cornerImage: band corners
            {123, 145, solid(15, 19, 0x335577)},         // frameImage: header capsule end
            {268, 205, new Image(37, 37, new int[] {0, 0x446688}).transparent().ellipse(1)}, // radar
            {473, 154, solid(38, 25, 0x2a7a2a)},         // iconGridSheet: quarter pitch
            {627, 196, solid(31, 31, 0x444444)},         // buttonImage: comparison background
            {823, 140, solid(9, 8, 0xffffff)},           // topImage
            {963, 170, solid(9, 8, 0xffffff)},           // bottomImage: scroll arrow
            {1133, 140, solid(6, 6, 0xffcc00)},          // leftImage: selection marker
            {1273, 169, solid(6, 6, 0xffcc00)},          // rightImage
            {1442, 145, solid(8, 8, 0x33cc33)},          // checkImage
            {1587, 153, solid(12, 12, 0xffffff)},        // loadingIcon
            {1740, 168, solid(176, 2, 0x335577)},        // headerBar
            {1908, 166, solid(17, 17, 0x556677)},        // capLeftRed
            {2074, 164, solid(17, 17, 0x775555)},        // capLeftDark
            {2238, 163, solid(17, 17, 0x445566)},        // capLeftLight
            {2401, 119, solid(176, 2, 0x557799)},        // rowStripe: row stripe
            {2520, 169, solid(74, 2, 0x335577)},         // sideHeaderBar
            {2689, 121, solid(176, 2, 0xdd0011)},        // tabImage: cursor band
            {2810, 164, solid(74, 2, 0xdd0011)},         // selectionBar
            {2974, 169, solid(13, 17, 0x556677)},        // capRightRed
            {3143, 156, solid(13, 17, 0x775555)},        // capRightDark
            {3299, 155, solid(13, 17, 0x445566)},        // capRightLight
            {3454, 178, bands(8, 15, 5, 0xffdd00, 0xdd0000, 0xffffff)}, // cardIcons: yellow, red, injury
        };
        // Each image is padded to its listed length, so Pack.put also checks that the table's
        // lengths agree with its offsets.
        for (Object[] im : images) {
            int off = (Integer) im[0], len = (Integer) im[1];
            p.put(off, ((Image) im[2]).png(len), len);
        }
        p.write("j");
    }

    static void menuPacks() throws IOException {
        Pack k = new Pack(14633);
        // The nine trophies straddle two other pieces: they run from 3023 to 8535, the 2006- and
        // 1193-byte images sit at 8535 and 10541, and the trophies resume from 11734 to 14421, so
        // every byte up to 14633 is claimed.
        k.put(0, bands(57, 170, 34, 0x2a7a2a, 0x7a7a2a, 0x2a2a7a, 0x7a2a2a, 0x2a7a7a).png(2750), 2750);
        k.put(2750, solid(16, 16, 0x666666).png(184), 184);
        // A 30 x 10 image of one mid gray at half alpha.
        k.put(2934, grayAlpha(30, 10, 0x80, 0x80, 89), 89);
        // The trophies, each a plain gold picture; the last one is the locked placeholder.
        int[][] trophies = {{3023, 1238}, {4261, 971}, {5232, 852}, {6084, 644}, {6728, 719},
            {7447, 1088}, {11734, 957}, {12691, 837}, {13528, 893}};
        // Only the piece at 13528 takes the darker colour.
        for (int[] t : trophies) k.put(t[0], solid(64, 96, t[0] == 13528 ? 0x886644 : 0xddaa22).png(t[1]), t[1]);
        k.put(8535, bands(40, 220, 55, 0xddaa22, 0xcccccc, 0xcc8844, 0x88aadd).png(2006), 2006);
        k.put(10541, solid(69, 140, 0x3366aa).png(1193), 1193);
        k.put(14421, solid(64, 96, 0x555555).png(212), 212);
        k.write("k");
        // Pack l claims bytes 0 to 457 and 657 to 828; bytes 457 to 657 stay zero.
        Pack l = new Pack(828);
        l.put(0, solid(16, 16, 0x223344).png(130), 130);
        l.put(130, solid(74, 2, 0x557799).png(149), 149);
        // Five 7x7 icons side by side: goalkeeper, defence, midfield, attack, blink.
        Image icons = new Image(35, 7, new int[] {0xffdd00, 0x3366ff, 0x33cc33, 0xff3333, 0xffffff});
        // Square i covers columns 7i to 7i + 6 in palette entry i.
        for (int i = 0; i < 5; i++) icons.fill(i * 7, 0, i * 7 + 7, 7, i);
        l.put(279, icons.png(178), 178);
        l.put(657, solid(16, 16, 0x223344).png(171), 171);
        l.write("l");
    }

    // ---- formations (/r) ----

    // Ten shapes: the three numbers shown, the variant count and the lines from the back, each
    // line as (x, player count). Variants move the lines a little.
    static final int[][] SHAPES = {
        {4, 4, 2, 3}, {4, 3, 3, 3}, {3, 5, 2, 2}, {4, 5, 1, 2}, {5, 3, 2, 2},
        {4, 2, 4, 2}, {3, 4, 3, 2}, {5, 4, 1, 3}, {4, 4, 2, 3}, {3, 6, 1, 2}};
    // Per formation variant: 10 (x, y, position bit), x from -37 to 36 towards the opponent.
    static final List<int[]> FORMATIONS = new ArrayList<>();

    /**
     * Builds one 30-int record per variant, row by row, so a shape's variants are consecutive and
     * its first record sits at the sum of the variant counts of the rows before it; 24 records in
     * all. Spots go line by line from the back, top to bottom within a line, in the order a team's
     * ten outfield slots use them.
     */
    static void buildFormations() {
        for (int row = 0; row < SHAPES.length; row++) {
            for (int v = 0; v < SHAPES[row][3]; v++) {
                int[] f = new int[30];
                int n = 0;
                // Variants push the three lines forward: variant 0 puts them at -24, -6 and 14,
                // variant 1 at -22, -3 and 17.
                int[] lineX = {-24 + v * 2, -6 + v * 3, 14 + v * 3};
                for (int line = 0; line < 3; line++) {
                    // The three counts of every shape add up to 10.
                    int count = SHAPES[row][line];
                    for (int i = 0; i < count; i++) {
                        // Players spread over 40 units with integer division: a line of four sits
                        // at -15, -5, 5 and 15, a line of six runs from -17 to 16.
                        int y = -20 + (40 * (2 * i + 1)) / (2 * count);
                        // Only the two ends of a line of four or more count as wide.
                        boolean wide = count >= 4 && (i == 0 || i == count - 1);
                        // True only for the middle player of an odd count.
                        boolean centre = 2 * i + 1 == count;
                        int x = lineX[line], bit;
                        // In the back line the wide ends take bit 2 and the rest bit 1.
                        if (line == 0) bit = wide ? 2 : 1;
                        else if (line == 1) {
                            // In midfield the middle of an odd line of three or more takes bit 3,
                            // everyone else bit 4.
                            bit = centre && count >= 3 ? 3 : 4;
                            // The diamond: holding and attacking midfielders ahead of each other.
                            if (row == 8) {
                                // In row 8, player 1 drops back 8 and player 2 moves up 10, both
                                // onto y 0, with bits 3 and 5; players 0 and 3 keep their place
                                // and bit 4.
                                x += i == 0 || i == 3 ? 0 : (i == 1 ? -8 : 10);
                                y = i == 1 || i == 2 ? 0 : y;
                                bit = i == 1 ? 3 : i == 2 ? 5 : 4;
                            }
                        } else bit = count >= 3 && !centre ? 6 : 7;
                        f[n * 3] = x;
                        f[n * 3 + 1] = y;
                        f[n * 3 + 2] = bit;
                        n++;
                    }
                }
                FORMATIONS.add(f);
            }
        }
    }

    static void formationPack() throws IOException {
        // 40 header bytes, four per shape, then 32 bytes per variant record: 40 + 24 x 32 = 808.
        // Each record fills 30 bytes; its last two stay zero.
        byte[] d = new byte[808];
        for (int row = 0; row < 10; row++) {
            // Per row: the three line counts, then the variant count.
            for (int i = 0; i < 3; i++) d[row * 4 + i] = (byte) SHAPES[row][i];
            d[row * 4 + 3] = (byte) SHAPES[row][3];
        }
        for (int k = 0; k < FORMATIONS.size(); k++) {
            int[] f = FORMATIONS.get(k);
            for (int i = 0; i < 10; i++) {
                // The game scales x by 37/128 and y by 24/128.
                d[40 + k * 32 + i * 3] = (byte) Math.round(f[i * 3] * 128.0 / 37);
                d[40 + k * 32 + i * 3 + 1] = (byte) Math.round(f[i * 3 + 1] * 128.0 / 24);
                d[40 + k * 32 + i * 3 + 2] = (byte) f[i * 3 + 2];
            }
        }
        Files.write(out.resolve("r"), d);
    }

    // ---- teams and players (/m /n /o /p) ----

    // The 13 kit colour pairs (shirt, shorts) of the table at /v 15239.
    static final int[][] KIT_COLORS = {
        {0xcc2222, 0xffffff}, {0x2244cc, 0xffffff}, {0xf0f0f0, 0x222222}, {0xeecc22, 0x2244aa},
        {0x229944, 0xffffff}, {0x222222, 0xdddddd}, {0xee7722, 0x222222}, {0x66bbee, 0x223366},
        {0x772299, 0xffffff}, {0x882233, 0xdddddd}, {0x888888, 0x222222}, {0xee88aa, 0xffffff},
        {0x229999, 0xffffff}};
    /**
     * Every syllable has three letters, so a capitalised two-syllable stem is always six letters,
     * and the team code can read its characters 0, 3 and 5.
     */
    static final String[] SYLLABLES = {"bra", "dor", "ven", "kal", "mir", "tor", "sel", "gan", "lor",
        "wen", "fal", "ber", "nov", "ros", "tam", "vel", "hal", "dun", "mar", "kes", "lin", "ost",
        "ran", "zel", "pol", "cor", "den", "fen", "gar", "jor"};
    /**
     * Club names end in one of these, nation names in one of NATION_ENDS.
     */
    static final String[] TOWN_ENDS = {"by", "ford", "ham", "holm", "wick", "dale", "mere", "stad"};
    static final String[] NATION_ENDS = {"ia", "ovia", "ania", "eria", "estan", "ador"};
    static final String[] INITIALS = {"A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M",
        "N", "P", "R", "S", "T", "V"};

    /**
     * One generated side: home and away index KIT_COLORS and differ, formationRow and variant pick
     * a FORMATIONS record, strength drives the player stats and team ratings, and players holds
     * indices into PLAYERS for squad slots 0 to 15.
     */
    static final class Team {
        String name, code;
        int home, away, formationRow, variant, strength;
        int[] players = new int[16];
    }

    /**
     * All 112 teams in generation order: clubs 0 to 79 in blocks of 16, then nations 80 to 111; a
     * team's index is also its icon row in /o and its band in the badge atlas.
     */
    static final List<Team> TEAMS = new ArrayList<>();
    // Player records: name, position bit, stats (six nibbles), number.
    static final List<Object[]> PLAYERS = new ArrayList<>();

    /**
     * Upper-cases the first character only.
     */
    static String cap(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // 80 clubs in five leagues of 16, then 32 nations; names and players are made up.
    static void buildTeams() {
        // FORMATIONS must exist before any team looks up its spots.
        buildFormations();
        // A fixed seed makes every run produce the same names, kits and stats, so the output only
        // changes when the code does.
        Random r = new Random(2026);
        // Names and three-letter codes are each kept unique across all 112 teams; a clash on
        // either redraws both.
        java.util.Set<String> names = new java.util.HashSet<>();
        java.util.Set<String> codes = new java.util.HashSet<>();
        for (int t = 0; t < 112; t++) {
            Team team = new Team();
            String name, code;
            do {
                String stem = cap(SYLLABLES[r.nextInt(SYLLABLES.length)]) + SYLLABLES[r.nextInt(SYLLABLES.length)];
                name = t < 80 ? stem + TOWN_ENDS[r.nextInt(TOWN_ENDS.length)]
                        : stem + NATION_ENDS[r.nextInt(NATION_ENDS.length)];
                // Characters 0, 3 and 5 are the first syllable's initial and the second syllable's
                // first and third letters: a stem giving Bradorby yields BDR.
                code = ("" + name.charAt(0) + name.charAt(3) + name.charAt(5)).toUpperCase();
            } while (name.length() > 12 || !names.add(name) || !codes.add(code));
            team.name = name;
            team.code = code;
            // The home kit comes from the first eight of the 13 colour pairs.
            team.home = r.nextInt(8);
            // Away is redrawn until it differs from home.
            do team.away = r.nextInt(8); while (team.away == team.home);
            // Teams draw only formation rows 0 to 7.
            team.formationRow = r.nextInt(8);
            team.variant = r.nextInt(SHAPES[team.formationRow][3]);
            // League A and the nations are the strongest, league F the weakest.
            int league = t < 80 ? t / 16 : 0;
            // Clubs 0 to 15 and all nations get 12 to 14, each later block of 16 two less, down to
            // 4 to 6 for clubs 64 to 79.
            team.strength = 12 - league * 2 + r.nextInt(3);
            int formation = 0;
            // Skips the records of earlier rows: row 2, variant 1 is record 3 + 3 + 1 = 7.
            for (int row = 0; row < team.formationRow; row++) formation += SHAPES[row][3];
            int[] f = FORMATIONS.get(formation + team.variant);
            int[] benchBits = {0, 1, 4, 3, 7};
            for (int s = 0; s < 16; s++) {
                // Slot 0 is the keeper with bit 0, slots 1 to 10 take the formation's spot bits in
                // order, and slots 11 to 15 the bench bits.
                int bit = s == 0 ? 0 : s <= 10 ? f[(s - 1) * 3 + 2] : benchBits[s - 11];
                String player;
                do {
                    player = INITIALS[r.nextInt(INITIALS.length)] + ". "
                            + cap(SYLLABLES[r.nextInt(SYLLABLES.length)]) + SYLLABLES[r.nextInt(SYLLABLES.length)];
                } while (player.length() > 10);
                int[] stats = new int[6];
                for (int k = 0; k < 6; k++) {
                    // Each stat is strength - 3 plus 0 to 4, two lower on the bench, clamped to
                    // 1..15 so it fits a nibble: a strength-12 starter gets 9 to 13.
                    stats[k] = Math.max(1, Math.min(15, team.strength - 3 + r.nextInt(5) - (s > 10 ? 2 : 0)));
                }
                // stats[5] is keeping: high for goalkeepers only.
                stats[5] = bit == 0 ? Math.min(15, team.strength + 2) : 2;
                // The player's index in PLAYERS, which teamPacks later turns into a byte offset in
                // /p.
                team.players[s] = PLAYERS.size();
                // Shirt numbers run 1 to 16 with the slot.
                PLAYERS.add(new Object[] {player, bit, stats, s + 1});
            }
            TEAMS.add(team);
        }
    }

    /**
     * writeUTF gives a two-byte big-endian length, then modified UTF-8; the stream is in memory,
     * so the checked exception is only rethrown unchecked.
     */
    static byte[] utf(String s) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            new DataOutputStream(b).writeUTF(s);
            return b.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Byte offset of each team record in /o, filled by teamPacks and read by leaguePack; they stay
     * below the 23180-byte file, so two bytes hold each.
     */
    static int[] teamOffsets = new int[112];

    static void teamPacks() throws IOException {
        // /p: per player u24 stats, position byte, number, name.
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        int[] playerOffsets = new int[PLAYERS.size()];
        for (int i = 0; i < PLAYERS.size(); i++) {
            Object[] pl = PLAYERS.get(i);
            // Offsets go into /o as two bytes, so /p must stay under 65536 bytes, which its
            // 32694-byte limit assures.
            playerOffsets[i] = p.size();
            int[] stats = (int[]) pl[2];
            int v = 0;
            // Stat k takes nibble k, stat 0 lowest: stats 9, 10, 11, 12, 13, 2 pack to 0x2dcba9,
            // written as 2d cb a9.
            for (int k = 0; k < 6; k++) v |= stats[k] << (4 * k);
            p.write(v >> 16);
            p.write(v >> 8);
            p.write(v);
            // Position bit in the high nibble of its byte.
            p.write((Integer) pl[1] << 4);
            p.write((Integer) pl[3]);
            // A nine-character name makes the record 3 + 1 + 1 + 2 + 9 = 16 bytes.
            p.writeBytes(utf((String) pl[0]));
        }
        // /p has a fixed size: the records are copied to the front and the rest stays zero; more
        // data than fits stops the run.
        byte[] pd = new byte[32694];
        if (p.size() > pd.length) throw new IllegalStateException("/p overflow " + p.size());
        System.arraycopy(p.toByteArray(), 0, pd, 0, p.size());
        Files.write(out.resolve("p"), pd);
        // /o: per team icon row, two kit blocks, 45 unused bytes, formation, ratings, the 16
        // player offsets, kit colour choice, full and short name.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int t = 0; t < TEAMS.size(); t++) {
            Team team = TEAMS.get(t);
            // Each record has 1 + 66 + 45 + 1 + 3 + 32 + 1 = 149 fixed bytes, then the two
            // length-prefixed names.
            teamOffsets[t] = o.size();
            // One byte, enough for the team indices 0 to 111.
            o.write(t);
            for (int kit : new int[] {team.home, team.away}) {
                for (int c = 0; c < 11; c++) {
                    // Each kit block is 11 RGB triples: entries 2 and 3 take the shorts colour and
                    // the other nine the shirt colour.
                    int rgb = KIT_COLORS[kit][c == 2 || c == 3 ? 1 : 0];
                    o.write(rgb >> 16);
                    o.write(rgb >> 8);
                    o.write(rgb);
                }
            }
            o.writeBytes(new byte[45]);
            // Row in the high bits, variant in the low two, the form r << 2 | v.
            o.write(team.formationRow << 2 | team.variant);
            int ratings = 0;
            // Five nibbles of strength - 1 and strength in turn, clamped to 3..15: strength 4
            // gives 3, 4, 3, 4, 3.
            for (int k = 0; k < 5; k++) ratings |= Math.max(3, Math.min(15, team.strength + (k % 2) - 1)) << (4 * k);
            o.write(ratings >> 16);
            o.write(ratings >> 8);
            o.write(ratings);
            for (int s = 0; s < 16; s++) {
                // Each of the 16 slots stores its player's u16 offset in /p.
                int off = playerOffsets[team.players[s]];
                o.write(off >> 8);
                o.write(off);
            }
            // Away kit in the high nibble, home in the low; both are below 8.
            o.write(team.away << 4 | team.home);
            o.writeBytes(utf(team.name));
            o.writeBytes(utf(team.code));
        }
        byte[] od = new byte[23180];
        if (o.size() > od.length) throw new IllegalStateException("/o overflow " + o.size());
        System.arraycopy(o.toByteArray(), 0, od, 0, o.size());
        Files.write(out.resolve("o"), od);
        // /n: the badge atlas (a 9-px band per team: shirt over shorts colour) and the pitch.
        Pack n = new Pack(8371);
        // Entry 2k is kit k's shirt and 2k + 1 its shorts, 26 entries, so the atlas is written at
        // 8 bits per pixel.
        int[] palette = new int[KIT_COLORS.length * 2];
        for (int i = 0; i < KIT_COLORS.length; i++) {
            palette[i * 2] = KIT_COLORS[i][0];
            palette[i * 2 + 1] = KIT_COLORS[i][1];
        }
        // One 15 x 9 band per team, team t at rows 9t to 9t + 8, 1008 rows in all.
        Image badges = new Image(15, 9 * 112, palette);
        for (int t = 0; t < 112; t++) {
            // The top five rows take the home shirt colour, the four below the home shorts.
            badges.fill(0, t * 9, 15, t * 9 + 5, TEAMS.get(t).home * 2);
            badges.fill(0, t * 9 + 5, 15, t * 9 + 9, TEAMS.get(t).home * 2 + 1);
        }
        n.put(0, badges.png(5643), 5643);
        // The pitch image follows the atlas: 5643 + 2728 = 8371, the pack size.
        n.put(5643, solid(176, 208, 0x2a7a2a).png(2728), 2728);
        n.write("n");
    }

    static void leaguePack() throws IOException {
        // Lists: 0 League A (32 clubs, the first five hold the default records), 1..5 leagues of
        // 16, 6 the 32 nations, 7 the opponent of the challenge and time attack (a league F club),
        // 8 a 16-team cup,
        // 9 and 10 the demo leagues.
        List<int[]> lists = new ArrayList<>();
        int[] a = new int[32];
        // Interleaves the five club blocks: k = 0 gives club 0, k = 1 club 16, k = 4 club 64, k =
        // 5 club 1 and k = 31 club 22, so the list takes seven clubs from each of the first two
        // blocks and six from the others.
        for (int k = 0; k < 32; k++) a[k] = (k % 5) * 16 + k / 5;
        lists.add(a);
        for (int lg = 0; lg < 5; lg++) {
            int[] l = new int[16];
            for (int k = 0; k < 16; k++) l[k] = lg * 16 + k;
            lists.add(l);
        }
        int[] nations = new int[32];
        for (int k = 0; k < 32; k++) nations[k] = 80 + k;
        lists.add(nations);
        lists.add(new int[] {79});
        // The first 16 entries of list 0.
        lists.add(java.util.Arrays.copyOf(a, 16));
        lists.add(new int[] {0, 1, 2, 3, 4, 5, 6, 7});
        lists.add(new int[] {0, 1});
        // The lists point at the team records that teamPacks placed in /o.
        byte[] head = new byte[1290];
        byte[] block = new byte[911];
        int at = 0;
        // Each list in block is a count byte, then u16 team offsets: list 0 takes 1 + 32 x 2 = 65
        // bytes and list 7 takes 3. The eleven lists use 353 of block's 911 bytes; the rest stays
        // zero.
        for (int i = 0; i < lists.size(); i++) {
            head[i * 2] = (byte) (at >> 8);
            head[i * 2 + 1] = (byte) at;
            int[] l = lists.get(i);
            block[at++] = (byte) l.length;
            for (int t : l) {
                block[at++] = (byte) (teamOffsets[t] >> 8);
                block[at++] = (byte) teamOffsets[t];
            }
        }
        // 192 rows in 32-row bands give six bands, one per colour.
        byte[] logos = bands(30, 192, 32, 0x2a7a2a, 0x2244cc, 0xcc2222, 0xeecc22, 0x772299, 0x229999).png(1268);
        System.arraycopy(logos, 0, head, 22, 1268);
        // The offsets in head count from the start of block, which sits at 1290 in /m.
        Pack m = new Pack(2201);
        m.put(0, head, 1290);
        m.put(1290, block, 911);
        m.write("m");
    }

    // ---- kits and match frames (/q /v) ----

    static final int GREY = 0x808080;

    // An indexed image with n palette entries, all grey but entry 0 (transparent when asked).
    static Image paletteImage(int w, int h, int n) {
        // Entry 0 is left at 0, black, which transparent() hides; every other entry starts grey.
        int[] pal = new int[n];
        for (int i = 1; i < n; i++) pal[i] = GREY;
        return new Image(w, h, pal);
    }

    // A player of 7x12: head (entry 1), shirt (2), shorts (4) and socks (5); the legs step with
    // the frame.
    static Image player(int frame, int n, int skin) {
        // Pixels never filled keep index 0 and so come out transparent.
        Image im = paletteImage(7, 12, n).transparent();
        im.palette[1] = skin;
        // Head: columns 2 to 4 of rows 0 to 2.
        im.fill(2, 0, 5, 3, 1);
        // Body rows 3 to 7 over columns 1 to 5, with arms in columns 0 and 6 for rows 3 to 5, all
        // in shirt entry 2.
        im.fill(1, 3, 6, 8, 2);
        im.fill(0, 3, 1, 6, 2);
        im.fill(6, 3, 7, 6, 2);
        // Shorts on rows 8 and 9; entry 3 is never drawn.
        im.fill(1, 8, 6, 10, 4);
        // Frame mod 3 picks the stride: step 0 puts the legs at columns 1-2 and 4-5, step 1 moves
        // the left leg to 0-1, step 2 moves the right leg to 5-6.
        int step = frame % 3;
        im.fill(step == 1 ? 0 : 1, 10, step == 1 ? 2 : 3, 12, 5);
        im.fill(step == 2 ? 5 : 4, 10, step == 2 ? 7 : 6, 12, 5);
        return im;
    }

    static void kitPack() throws IOException {
        // Pieces: 0 + 632, 632 + 222, 854 + 30995 = 31849, and 31849 + 318 = 32167, the pack size.
        Pack q = new Pack(32167);
        // The kit strip (16 entries, 5..15 patched) and the kit preview (12 entries, 3..11).
        q.put(0, paletteImage(18, 168, 16).clear(5).png(632), 632);
        q.put(632, paletteImage(15, 22, 12).clear(3).png(222), 222);
        // 36 player frames with 13 entries, 2..12 patched with the kit.
        List<Image> frames = new ArrayList<>();
        // Frames 0 to 35 cycle through the three leg steps twelve times.
        for (int f = 0; f < 36; f++) frames.add(player(f, 13, 0xe0b090));
        q.put(854, frameSet(frames, 30995), 30995);
        // 31849..32167: animation table of the player frames, step -> frame.
        byte[] anim = new byte[318];
        // The first four steps map to frames 0, 1, 2, 1; the remaining 314 bytes stay zero.
        for (int i = 0; i < 4; i++) anim[i] = (byte) (i == 3 ? 1 : i);
        q.put(31849, anim, 318);
        q.write("q");
    }

    static void matchPack() throws IOException {
        // Every byte from 0 to 15317 is claimed, zero arrays included, so a wrongly sized piece
        // shows up as an overlap or a length error.
        Pack v = new Pack(15317);
        // 0..1622 is read by nobody.
        v.put(0, new byte[1622], 1622);
        List<Image> ball = new ArrayList<>();
        // A 5 x 5 ellipse with transparent corners, then a dark green 5 x 3 one.
        ball.add(new Image(5, 5, new int[] {0, 0xffffff}).transparent().ellipse(1));
        ball.add(new Image(5, 3, new int[] {0, 0x1a4a1a}).transparent().ellipse(1));
        v.put(1622, frameSet(ball, 4643), 4643);
        // Zero bytes claimed between the ball frames and the marker frames.
        v.put(6265, new byte[88], 88);
        // Six marker frames, 2 entries, entry 1 patched with the marker colours at 8444.
        List<Image> markers = new ArrayList<>();
        for (int f = 0; f < 6; f++) {
            Image m = new Image(7, 4, new int[] {0, GREY}).transparent();
            // Row y spans columns y to 6 - y: seven pixels on top, narrowing to one at row 3, a
            // downward-pointing triangle.
            for (int y = 0; y < 4; y++) m.fill(y, y, 7 - y, y + 1, 1);
            markers.add(m);
        }
        v.put(6353, frameSet(markers, 2091), 2091);
        v.put(8444, new byte[] {(byte) 0xff, (byte) 0xee, 0x00, 0x00, (byte) 0xee, (byte) 0xff}, 6);
        v.put(8450, new byte[40], 40);
        // Goalkeepers of side 0 and side 1, in fixed colours.
        List<Image> keepers = new ArrayList<>();
        int[][] keeperColors = {{0x22aa22, 0x111111}, {0xff8800, 0x111111}};
        for (int[] c : keeperColors) {
            // The palette is patched after the image is built; png() reads it at encode time, so
            // the keepers come out in these colours. Shirt and socks share the first colour, the
            // shorts take the second.
            Image k = player(0, 6, 0xe0b090);
            k.palette[2] = c[0];
            k.palette[4] = c[1];
            k.palette[5] = c[0];
            keepers.add(k);
        }
        // 8490 + 6661 = 15151, followed by 88 zero bytes up to 15239.
        v.put(8490, frameSet(keepers, 6661), 6661);
        v.put(15151, new byte[88], 88);
        // 13 kits x 2 colours x 3 bytes = 78: shirt RGB, then shorts RGB, per kit, in KIT_COLORS
        // order.
        byte[] table = new byte[78];
        for (int i = 0; i < 13; i++) for (int j = 0; j < 2; j++) {
            int rgb = KIT_COLORS[i][j];
            table[i * 6 + j * 3] = (byte) (rgb >> 16);
            table[i * 6 + j * 3 + 1] = (byte) (rgb >> 8);
            table[i * 6 + j * 3 + 2] = (byte) rgb;
        }
        v.put(15239, table, 78);
        v.write("v");
    }

    // ---- texts ----

    // The 340 texts of /1 by id; '|' breaks lines, '*' marks the parts of 100 and 262.
    static final String[] TEXTS = {
        /*   0 */ "About",
        /*   1 */ "Back",
        /*   2 */ "Half Time",
        /*   3 */ "UNLOCKED",
        /*   4 */ "New unlocks:",
        /*   5 */ "Time Attack unlocked",
        /*   6 */ "Legend level unlocked",
        /*   7 */ "Build",
        /*   8 */ "Mini Games",
        /*   9 */ "You did not score.|Try again!",
        /*  10 */ "Best Times",
        /*  11 */ "NO GOALS",
        /*  12 */ "Stage",
        /*  13 */ "-",
        /*  14 */ "Continue Challenge",
        /*  15 */ "Stage Result",
        /*  16 */ "Difficulty",
        /*  17 */ "Easy",
        /*  18 */ "Normal",
        /*  19 */ "Hard",
        /*  20 */ "Legend",
        /*  21 */ "-",
        /*  22 */ "Quit the challenge?|Your progress stays saved.",
        /*  23 */ "-",
        /*  24 */ "New record!",
        /*  25 */ "pts",
        /*  26 */ "High Score",
        /*  27 */ "Back to the main menu?|Unsaved challenge progress|will be lost.",
        /*  28 */ "Save & Quit",
        /*  29 */ "High Scores",
        /*  30 */ "Points",
        /*  31 */ "-",
        /*  32 */ "Stage points",
        /*  33 */ "Total",
        /*  34 */ "Level",
        /*  35 */ "-",
        /*  36 */ "Start a new challenge.|Saved progress will be lost.",
        /*  37 */ "-",
        /*  38 */ "-",
        /*  39 */ "New Challenge",
        /*  40 */ "Restart",
        /*  41 */ "Restart from the start?|Progress will be lost.",
        /*  42 */ "Restart",
        /*  43 */ "Continue",
        /*  44 */ "-",
        /*  45 */ "You",
        /*  46 */ "Formation",
        /*  47 */ "Line-up",
        /*  48 */ "Speed",
        /*  49 */ "Shooting",
        /*  50 */ "Keeping",
        /*  51 */ "Passing",
        /*  52 */ "Defence",
        /*  53 */ "Stamina",
        /*  54 */ "International",
        /*  55 */ "League B",
        /*  56 */ "League C",
        /*  57 */ "League D",
        /*  58 */ "Nations League",
        /*  59 */ "League F",
        /*  60 */ "League E",
        /*  61 */ "Career",
        /*  62 */ "Nations League Trophy",
        /*  63 */ "World Cup Trophy",
        /*  64 */ "Nations Cup Trophy",
        /*  65 */ "Super Cup Trophy",
        /*  66 */ "Club Cup Trophy",
        /*  67 */ "Masters Trophy",
        /*  68 */ "Club Masters Trophy",
        /*  69 */ "Club League Trophy",
        /*  70 */ "Champions of the|top division!",
        /*  71 */ "Promoted to the|top division!",
        /*  72 */ "Season over.",
        /*  73 */ "CONGRATULATIONS",
        /*  74 */ "How to Play",
        /*  75 */ "-",
        /*  76 */ "-",
        /*  77 */ "Licences",
        /*  78 */ "World Cup",
        /*  79 */ "Nations Cup",
        /*  80 */ "Cup Draw",
        /*  81 */ "Super Cup",
        /*  82 */ "Club Cup",
        /*  83 */ "Cup Summary",
        /*  84 */ "All saved data|has been deleted.",
        /*  85 */ "Saving...",
        /*  86 */ "-",
        /*  87 */ "-",
        /*  88 */ "Default",
        /*  89 */ "Demo version.|Buy the full game|to play this mode.",
        /*  90 */ "Details",
        /*  91 */ "Difficulty",
        /*  92 */ "Easy",
        /*  93 */ "Normal",
        /*  94 */ "Hard",
        /*  95 */ "Legend",
        /*  96 */ "Division",
        /*  97 */ "-",
        /*  98 */ "Reset Data",
        /*  99 */ "Exit",
        /* 100 */ "Exit the game?*|The match will be lost.*|Season progress is saved.",
        /* 101 */ "Penalties",
        /* 102 */ "Team Setup",
        /* 103 */ "Classic and|balanced.",
        /* 104 */ "Three|forwards.",
        /* 105 */ "Three at|the back.",
        /* 106 */ "Lone|striker.",
        /* 107 */ "Five|defenders.",
        /* 108 */ "All-out|attack.",
        /* 109 */ "Attacking|wingers.",
        /* 110 */ "Park the|bus.",
        /* 111 */ "Narrow|diamond.",
        /* 112 */ "Packed|midfield.",
        /* 113 */ "-",
        /* 114 */ "-",
        /* 115 */ "DEMO",
        /* 116 */ "Trophy Room",
        /* 117 */ "Match Length",
        /* 118 */ "Game Modes",
        /* 119 */ "Quick Match",
        /* 120 */ "Friendly",
        /* 121 */ "Cup",
        /* 122 */ "League",
        /* 123 */ "Masters",
        /* 124 */ "Practice",
        /* 125 */ "Challenge",
        /* 126 */ "Shoot-out",
        /* 127 */ "Time Attack",
        /* 128 */ "Match Setup",
        /* 129 */ "Get more games|from our website?",
        /* 130 */ "More Games",
        /* 131 */ "Visit our website|for more games.",
        /* 132 */ "Website",
        /* 133 */ "Open the website?",
        /* 134 */ "-",
        /* 135 */ "Goals",
        /* 136 */ "-",
        /* 137 */ "Group",
        /* 138 */ "-",
        /* 139 */ "Help",
        /* 140 */ "Pick a shape that suits|your squad. Fouls bring|yellow and red cards; a|banned player misses the|next match.",
        /* 141 */ "Team Setup, Formation:|pick one of ten shapes|and its variant with|left and right.",
        /* 142 */ "Challenge points and Time|Attack times enter the|records when they beat|the fifth entry.",
        /* 143 */ "Without the ball press 5|near an opponent to tackle.|A late tackle is a foul|and may bring a card.",
        /* 144 */ "The keeper moves by|himself. He dives for|shots on target and|throws the ball out.",
        /* 145 */ "Lead one player through|ten stages. Score to earn|points; the total enters|the high scores.",
        /* 146 */ "League, Cup and Masters|run over many match days.|Progress is saved after|each match.",
        /* 147 */ "2 4 6 8 or arrows: move.|5 or fire: pass, shoot,|tackle. Hold to shoot|harder. 0: switch player.|Soft keys: pause.",
        /* 148 */ "After a goal the team|that conceded kicks off.|A shot wide of the posts|gives a goal kick.",
        /* 149 */ "Seasons save after every|match day. A challenge|saves with Save & Quit|in the pause menu.",
        /* 150 */ "Face the goal, hold 5,|then let go. The longer|you hold, the harder|the shot.",
        /* 151 */ "Pause, Team Setup,|Line-up: pick a player,|then his substitute. Up|to three per match.",
        /* 152 */ "Tap 5 with the ball to|pass to the team-mate|you face.",
        /* 153 */ "Tired or banned players|can be swapped in the|line-up before a match.",
        /* 154 */ "Line-up: pick two players|to swap them. The bench|sits below the line.",
        /* 155 */ "Cups start with groups|of four; the top two go|on to knock-out rounds.|Draws go to penalties.",
        /* 156 */ "Controls",
        /* 157 */ "Passing",
        /* 158 */ "Shooting",
        /* 159 */ "Tackling",
        /* 160 */ "Goalkeeper",
        /* 161 */ "Set Pieces",
        /* 162 */ "Tactics",
        /* 163 */ "Line-up",
        /* 164 */ "Formation",
        /* 165 */ "Substitutes",
        /* 166 */ "Cards",
        /* 167 */ "Injuries",
        /* 168 */ "Seasons",
        /* 169 */ "Cups",
        /* 170 */ "Challenge",
        /* 171 */ "Records",
        /* 172 */ "Saving",
        /* 173 */ "Play one match|against a random|team.",
        /* 174 */ "Choose both teams,|kits and formation,|then play one match.",
        /* 175 */ "Lead a team through|groups and knock-out|rounds to the final.",
        /* 176 */ "Play a full season|and finish on top|of the table.",
        /* 177 */ "Two divisions: win|promotion, then the|title.",
        /* 178 */ "Train with your team.|No clock. A goal|restarts the drill.",
        /* 179 */ "One player,|ten stages.",
        /* 180 */ "Score in each stage|to earn points.",
        /* 181 */ "A penalty shoot-out:|five kicks each, then|sudden death.",
        /* 182 */ "Score as fast|as you can.",
        /* 183 */ "Your time enters the|best times table.",
        /* 184 */ "Auto Keeper",
        /* 185 */ "2 4 6 8: move|5: pass / shoot|0: switch player",
        /* 186 */ "Yellow card",
        /* 187 */ "Red card",
        /* 188 */ "Injury",
        /* 189 */ "Markers on the pitch:",
        /* 190 */ "Ball carrier",
        /* 191 */ "Your player",
        /* 192 */ "Keys",
        /* 193 */ "Cards",
        /* 194 */ "Markers",
        /* 195 */ "Game Info",
        /* 196 */ "Possession",
        /* 197 */ "Shots",
        /* 198 */ "On Target",
        /* 199 */ "Fouls",
        /* 200 */ "Corners",
        /* 201 */ "Cards",
        /* 202 */ "-",
        /* 203 */ "-",
        /* 204 */ "-",
        /* 205 */ "On",
        /* 206 */ "Off",
        /* 207 */ "Yes",
        /* 208 */ "No",
        /* 209 */ "Season Summary",
        /* 210 */ "Table",
        /* 211 */ "D",
        /* 212 */ "GA",
        /* 213 */ "GD",
        /* 214 */ "GF",
        /* 215 */ "L",
        /* 216 */ "Pts",
        /* 217 */ "W",
        /* 218 */ "Continue",
        /* 219 */ "Loading...",
        /* 220 */ "Extras",
        /* 221 */ "Main Menu",
        /* 222 */ "Statistics",
        /* 223 */ "Fixtures",
        /* 224 */ "Full Time",
        /* 225 */ "Pre-Match",
        /* 226 */ "3 Minutes",
        /* 227 */ "5 Minutes",
        /* 228 */ "10 Minutes",
        /* 229 */ "League A",
        /* 230 */ "Club",
        /* 231 */ "Club League",
        /* 232 */ "Start a new season.|Saved progress will be lost.",
        /* 233 */ "New Cup",
        /* 234 */ "New Season",
        /* 235 */ "Select",
        /* 236 */ "Fixtures",
        /* 237 */ "Next Season",
        /* 238 */ "-",
        /* 239 */ "-",
        /* 240 */ "CPU Level",
        /* 241 */ "Options",
        /* 242 */ "Paused",
        /* 243 */ "-",
        /* 244 */ "pens",
        /* 245 */ "Kick Off",
        /* 246 */ "New Match",
        /* 247 */ "CB",
        /* 248 */ "WG",
        /* 249 */ "DM",
        /* 250 */ "GK",
        /* 251 */ "AM",
        /* 252 */ "FB",
        /* 253 */ "CM",
        /* 254 */ "CF",
        /* 255 */ "Play Again",
        /* 256 */ "Press any key",
        /* 257 */ "Replay",
        /* 258 */ "-",
        /* 259 */ "Delete all saved|games and records?",
        /* 260 */ "Resume",
        /* 261 */ "Resume Practice",
        /* 262 */ "Quit to the main menu?*|The match will be lost.*|Season progress is saved.",
        /* 263 */ "Top Scorers",
        /* 264 */ "Choose Cup",
        /* 265 */ "Choose Player",
        /* 266 */ "Your Club",
        /* 267 */ "Opponent",
        /* 268 */ "Choose Team",
        /* 269 */ "Kits",
        /* 270 */ "-",
        /* 271 */ "-",
        /* 272 */ "Skip",
        /* 273 */ "End Tutorial",
        /* 274 */ "Sound",
        /* 275 */ "Stadium",
        /* 276 */ "Arena",
        /* 277 */ "Park",
        /* 278 */ "Dome",
        /* 279 */ "Harbour",
        /* 280 */ "Valley",
        /* 281 */ "-",
        /* 282 */ "-",
        /* 283 */ "-",
        /* 284 */ "Masters Cup",
        /* 285 */ "Masters Cup Trophy",
        /* 286 */ "Club Masters",
        /* 287 */ "Club Masters Trophy",
        /* 288 */ "Home",
        /* 289 */ "Away",
        /* 290 */ "Opponents",
        /* 291 */ "New Teams",
        /* 292 */ "Random",
        /* 293 */ "Fixed",
        /* 294 */ "-",
        /* 295 */ "-",
        /* 296 */ "-",
        /* 297 */ "-",
        /* 298 */ "-",
        /* 299 */ "Tutorial",
        /* 300 */ "-",
        /* 301 */ "-",
        /* 302 */ "-",
        /* 303 */ "-",
        /* 304 */ "-",
        /* 305 */ "-",
        /* 306 */ "-",
        /* 307 */ "-",
        /* 308 */ "-",
        /* 309 */ "-",
        /* 310 */ "-",
        /* 311 */ "-",
        /* 312 */ "-",
        /* 313 */ "-",
        /* 314 */ "-",
        /* 315 */ "-",
        /* 316 */ "-",
        /* 317 */ "Play the tutorial|first?",
        /* 318 */ "Try Again",
        /* 319 */ "Choose kits",
        /* 320 */ "Version",
        /* 321 */ "Camera",
        /* 322 */ "Near",
        /* 323 */ "Normal",
        /* 324 */ "Far",
        /* 325 */ "YOUR TIME",
        /* 326 */ "Licence 1",
        /* 327 */ "Licence 2",
        /* 328 */ "Licence 3",
        /* 329 */ "Licence 4",
        /* 330 */ "Licence 5",
        /* 331 */ "Licence 6",
        /* 332 */ "Licence 7",
        /* 333 */ "Licence 8",
        /* 334 */ "Licence 9",
        /* 335 */ "Licence 10",
        /* 336 */ "Licence 11",
        /* 337 */ "Licence 12",
        /* 338 */ "Licence 13",
        /* 339 */ "Licence 14",
    };

    // Licence lines of the credits, paired with the headings 326..339.
    static final String[] LICENCES = {
        "Bitmap fonts: own work", "Graphics: own work", "Sounds: own work",
        "Team and player names|are fictional", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-"};

    /**
     * /1 and the two credit tables are writeUTF strings back to back with no count in front, so
     * each text's position in its array is its id; only indices 18 to 20 of /y carry text.
     */
    static void strings() throws IOException {
        writeStrings("1", TEXTS, 340);
        writeStrings("x", LICENCES, 14);
        String[] credits = new String[34];
        java.util.Arrays.fill(credits, "-");
        credits[18] = "Programming:|The Developers";
        credits[19] = "Graphics:|Placeholder Art";
        credits[20] = "Sound:|Placeholder Tunes";
        writeStrings("y", credits, 34);
        // Plain ASCII with newlines, not length-prefixed like the tables.
        Files.write(out.resolve("disclaimer"),
                "This game is a test build.\nAll teams and players are fictional.\n".getBytes("US-ASCII"));
        // One writeUTF string whose lines are joined by '|'; each empty part yields two '|' in a
        // row, a blank line. The file name is used as it stands.
        Files.write(out.resolve("lincese_D508"), utf(String.join("|",
                "Football", "", "A game for MIDP 2.0 phones.", "", "All leagues, teams and",
                "players in this game are", "fictional. Any likeness to", "real clubs or people is",
                "chance.", "", "Fonts, art and sounds are", "placeholders made for", "this build.", "",
                "Thank you for playing!")));
    }

    static void writeStrings(String name, String[] texts, int count) throws IOException {
        // The count catches a table that gained or lost an entry, which would shift every later
        // id; /1 must hold exactly 340.
        if (texts.length != count) throw new IllegalStateException(name + " needs " + count + " texts");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (String s : texts) b.writeBytes(utf(s));
        Files.write(out.resolve(name), b.toByteArray());
    }

    // ---- publisher splash and sounds ----

    static void splashFiles() throws IOException {
        // LinkedHashMap keeps insertion order, so the files are written in the order listed.
        Map<String, Image> files = new LinkedHashMap<>();
        files.put("gplus_bg.png", solid(176, 208, 0x112244));
        // Six round logos whose colour steps by 0x181000: red and green rise by 0x18 and 0x10 each
        // time without carrying, reaching 0xabb6cc at i = 5.
        for (int i = 0; i < 6; i++) files.put("gplus_logo" + i + ".png", new Image(48, 48, new int[] {0, 0x3366cc + i * 0x181000}).transparent().ellipse(1));
        files.put("gplus_trans1.png", solid(50, 44, 0x6688cc));
        files.put("gplus_trans2.png", solid(50, 44, 0x88aadd));
        files.put("gplus_gameTitle.png", solid(160, 60, 0x2a7a2a));
        files.put("gplus_gameGrade.png", solid(60, 40, 0xffffff));
        files.put("gplus_soundAsk.png", solid(176, 24, 0x333333));
        // Written unpadded, since png(-1) returns the first encoding.
        for (Map.Entry<String, Image> e : files.entrySet()) Files.write(out.resolve(e.getKey()), e.getValue().png(-1));
    }

    // Silent format-0 MIDI files: a tempo, a rest of one beat and the end of the track.
    static void sounds() throws IOException {
        // Delta 0 and the tempo meta event, then a 0x60 delta before the end-of-track meta event.
        byte[] track = {0x00, (byte) 0xff, 0x51, 0x03, 0x07, (byte) 0xa1, 0x20,
            0x60, (byte) 0xff, 0x2f, 0x00};
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes("MThd".getBytes());
        writeInt(b, 6);
        // Format 0, one track and a division of 96 ticks per quarter note, so the 0x60 delta, 96
        // ticks, is one beat.
        b.writeBytes(new byte[] {0, 0, 0, 1, 0, 96});
        b.writeBytes("MTrk".getBytes());
        // The track length counts only the event bytes that follow.
        writeInt(b, track.length);
        b.writeBytes(track);
        // The same bytes go to sound0.mid through sound9.mid.
        for (int i = 0; i < 10; i++) Files.write(out.resolve("sound" + i + ".mid"), b.toByteArray());
    }
}
