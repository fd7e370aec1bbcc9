import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A file that holds several images: PNG files written one after another. Image i is the i-th PNG
 * of the file; a file with one PNG holds just image 0.
 */
final class ImageSlicer {
    private final byte[] data;
    private final int[] starts = new int[64];
    private final int[] lengths = new int[64];
    private int count;

    ImageSlicer(int kind, InputStream in, int screenWidth, int screenHeight) throws IOException {
        if (in == null) {
            throw new IOException("no image file");
        }
        this.data = Dialog.readAll(in);
        // Each PNG is its 8-byte signature, then chunks (length, type, data, CRC) up to IEND.
        int pos = 0;
        while (pos + 8 < this.data.length && this.count < this.starts.length) {
            int start = pos;
            pos += 8;
            boolean end = false;
            while (!end && pos + 8 <= this.data.length) {
                int length = readInt(pos);
                end = this.data[pos + 4] == 'I' && this.data[pos + 5] == 'E' && this.data[pos + 6] == 'N' && this.data[pos + 7] == 'D';
                pos += 12 + length;
            }
            this.starts[this.count] = start;
            this.lengths[this.count++] = pos - start;
        }
    }

    private int readInt(int pos) {
        return ((this.data[pos] & 255) << 24) | ((this.data[pos + 1] & 255) << 16) | ((this.data[pos + 2] & 255) << 8) | (this.data[pos + 3] & 255);
    }

    // Image i of the file, or null when the file holds fewer images.
    Image getImage(int i) {
        if (i >= this.count) {
            return null;
        }
        return Image.createImage(this.data, this.starts[i], this.lengths[i]);
    }
}
