/*
 * Shrinks an animated GIF to fit a maximum width and height. resizeGif loads every input byte and
 * parses the header to pick one output size. For each frame it decodes, scales and hands the
 * bitmap to writeFrame, which maps pixels through paletteIndex and compresses them with writeLzw.
 * BlockWriter packs the codes into length-prefixed sub-blocks. writeHeader runs first and the 0x3B
 * trailer last, and both streams are closed even when an exception is thrown.
 */
package gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Scales an animated GIF down to fit a box, keeping its frames, their delays and endless looping.
 * Frames are decoded with Glide's GIF decoder and written again as GIF89a with one shared
 * 252-colour palette (6 red, 7 green and 6 blue levels) and index 255 as the transparent colour.
 */
public final class GifResizer {
    /**
     * This palette index lies past the 252 real colours, and every frame's control block declares
     * it transparent.
     */
    private static final int TRANSPARENT = 255;

    private GifResizer() {
    }

    /**
     * Reads the GIF from in and writes the scaled copy to out; both streams are closed. A GIF that
     * already fits is written again at its own size.
     */
    public static void resizeGif(InputStream in, OutputStream out, int maxWidth, int maxHeight) throws IOException {
        try {
            byte[] data = readAll(in);
            GifHeader header = new GifHeaderParser().setData(data).parseHeader();
            // A parse failure or a GIF with no frames is reported as an IOException, and both
            // streams are still closed.
            if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
                throw new IOException("not a readable GIF");
            }
            StandardGifDecoder decoder = new StandardGifDecoder(new SimpleBitmapProvider(), header, ByteBuffer.wrap(data));
            // Scale is capped at 1, so images are never enlarged; for example, 400x200 into a
            // 100x100 box gives min(0.25, 0.5) = 0.25, hence 100x50.
            float scale = Math.min(1f, Math.min(maxWidth / (float) header.getWidth(), maxHeight / (float) header.getHeight()));
            // Rounding can reach 0 for tiny scales or a zero limit, so each side is kept at least
            // 1 pixel.
            int width = Math.max(1, Math.round(header.getWidth() * scale));
            int height = Math.max(1, Math.round(header.getHeight() * scale));

            writeHeader(out, width, height);
            for (int i = 0; i < decoder.getFrameCount(); i++) {
                // advance comes before getNextFrame so that the decoder points at frame i when it
                // renders it.
                decoder.advance();
                Bitmap frame = decoder.getNextFrame();
                if (frame == null) {
                    throw new IOException("cannot decode frame " + i);
                }
                Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                writeFrame(out, scaled, decoder.getDelay(decoder.getCurrentFrameIndex()));
                // Only a scaled copy that is a separate object is recycled; when the result is the
                // decoder's own frame it is left to the decoder.
                if (scaled != frame) {
                    scaled.recycle();
                }
            }
            out.write(0x3B);
            decoder.clear();
        } finally {
            in.close();
            out.close();
        }
    }

    private static void writeHeader(OutputStream out, int width, int height) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        // The packed field sets the global table flag, 8-bit colour resolution and size code 7,
        // which means 2^(7+1) = 256 entries.
        out.write(0xF7); // global colour table of 256 entries
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            if (i < 252) {
                // Index i splits into red i/42 (0..5), green (i/6)%7 (0..6) and blue i%6 (0..5),
                // each stretched to 0..255; for example, 57 gives 51, 85, 153.
                out.write((i / 42) * 255 / 5);
                out.write(((i / 6) % 7) * 255 / 6);
                out.write((i % 6) * 255 / 5);
            } else {
                out.write(0);
                out.write(0);
                out.write(0);
            }
        }
        // Netscape extension: loop forever
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // A 3-byte sub-block follows: id 1, then loop count 0 as a little-endian short meaning
        // loop forever, then the block terminator.
        out.write(new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
    }

    private static void writeFrame(OutputStream out, Bitmap frame, int delayMillis) throws IOException {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] indexed = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            indexed[i] = (byte) paletteIndex(pixels[i]);
        }
        // Graphic control extension: restore to background, transparent index, delay in 1/100 s
        out.write(new byte[]{0x21, (byte) 0xF9, 0x04, (byte) ((2 << 2) | 1)});
        // The delay is stored in hundredths of a second, so 105 ms becomes round(10.5) = 11.
        writeShort(out, Math.round(delayMillis / 10f));
        out.write(TRANSPARENT);
        out.write(0);
        // Image descriptor covering the whole screen, no local colour table
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(0);
        writeLzw(out, indexed);
    }

    private static int paletteIndex(int argb) {
        // Pixels less than half opaque become fully transparent, since GIF has no partial alpha.
        if ((argb >>> 24) < 0x80) {
            return TRANSPARENT;
        }
        // Adding 127 before dividing by 255 rounds each channel to its nearest level; for example,
        // 0xFF336699 gives 382/255 = 1, 739/255 = 2 and 892/255 = 3, so the index is 42 + 12 + 3 =
        // 57.
        int r = ((argb >> 16) & 0xFF) * 5 + 127;
        int g = ((argb >> 8) & 0xFF) * 6 + 127;
        int b = (argb & 0xFF) * 5 + 127;
        return (r / 255) * 42 + (g / 255) * 6 + (b / 255);
    }

    /** GIF LZW with 8-bit symbols, variable code width up to 12 bits. */
    private static void writeLzw(OutputStream out, byte[] symbols) throws IOException {
        // With 8-bit symbols the clear code is 256 and the end code is 257, new codes start at
        // 258, and the first codes are 9 bits wide.
        final int minCodeSize = 8;
        final int clear = 1 << minCodeSize;
        final int end = clear + 1;
        out.write(minCodeSize);
        BlockWriter writer = new BlockWriter(out);
        Map<Integer, Integer> table = new HashMap<>();
        int nextCode = end + 1;
        int codeSize = minCodeSize + 1;
        writer.write(clear, codeSize);
        if (symbols.length > 0) {
            int prefix = symbols[0] & 0xFF;
            for (int i = 1; i < symbols.length; i++) {
                int symbol = symbols[i] & 0xFF;
                // The key packs the prefix code, which stays below 4096, above the 8-bit symbol,
                // so each prefix-plus-symbol pair maps to its own int.
                int key = (prefix << 8) | symbol;
                Integer code = table.get(key);
                if (code != null) {
                    prefix = code;
                    continue;
                }
                writer.write(prefix, codeSize);
                if (nextCode < 4096) {
                    table.put(key, nextCode++);
                    // The width grows once a code beyond the current range exists: assigning 512
                    // leaves nextCode at 513 > 512, so codes go from 9 to 10 bits.
                    if (nextCode > (1 << codeSize) && codeSize < 12) {
                        codeSize++;
                    }
                } else {
                    // With all 4096 codes used, a clear code at the current width makes the
                    // decoder restart its table, and the encoder resets to match.
                    writer.write(clear, codeSize);
                    table.clear();
                    nextCode = end + 1;
                    codeSize = minCodeSize + 1;
                }
                prefix = symbol;
            }
            writer.write(prefix, codeSize);
            // The decoder widens its codes once it has assigned the last code of the current width.
            if (nextCode >= (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
        }
        // An empty symbol array yields just the clear and end codes.
        writer.write(end, codeSize);
        writer.finish();
        out.write(0);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Packs codes least significant bit first into data sub-blocks of at most 255 bytes. */
    private static final class BlockWriter {
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int blockSize;
        private int bits;
        private int bitCount;

        BlockWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int size) throws IOException {
            // Codes are packed least significant bit first above the pending bits; bitCount stays
            // below 8 between calls and codes are at most 12 bits, so bits needs at most 20 bits.
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                put(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        void finish() throws IOException {
            // The last partial byte is padded with zero high bits.
            if (bitCount > 0) {
                put(bits & 0xFF);
                bits = 0;
                bitCount = 0;
            }
            flushBlock();
        }

        private void put(int b) throws IOException {
            block[blockSize++] = (byte) b;
            if (blockSize == block.length) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (blockSize > 0) {
                out.write(blockSize);
                out.write(block, 0, blockSize);
                blockSize = 0;
            }
        }
    }

    /**
     * A new bitmap or array is allocated for every request; released arrays are simply dropped for
     * garbage collection, while bitmaps are recycled.
     */
    private static final class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
            bitmap.recycle();
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
