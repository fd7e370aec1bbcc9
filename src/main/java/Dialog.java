import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A resource pack: the files of one folder of the jar, opened by the folder's path ("/co",
 * "/cctv1.tv", "/3" for scene 3). An entry is named by its path inside the folder ("/start.s").
 */
final class Dialog {
    private final String path;

    Dialog(String path) {
        this.path = path;
    }

    // 0 when the pack holds the entry, -1 when it does not.
    int findEntry(String name) {
        InputStream in = getClass().getResourceAsStream(this.path + name);
        if (in == null) {
            return -1;
        }
        try {
            in.close();
        } catch (IOException e) {
        }
        return 0;
    }

    // The entry's bytes, or null when the pack does not hold it.
    byte[] loadBytes(String name) {
        InputStream in = getClass().getResourceAsStream(this.path + name);
        if (in == null) {
            return null;
        }
        try {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    // Reads the stream to its end and closes it.
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // The entry as UTF-8 text, or null when the pack does not hold it.
    String loadText(String name) {
        byte[] data = loadBytes(name);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return new String(data);
        }
    }

    Image getImage(String name) {
        try {
            return Image.createImage(this.path + name);
        } catch (IOException e) {
            return null;
        }
    }

    // The entries are read when asked for, so there is nothing to load ahead.
    void load() {
    }

    // Names the file being loaded; the pack keeps no loading display.
    void setMessage(String name) {
    }
}
