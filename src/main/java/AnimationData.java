import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The hero's frame table, read from zy.dat, zy1.dat or zy2.dat. The file is
 * u8 F; F x {s16 sx, s16 sy, u8 w, u8 h, s8 dx, s8 dy}; u8 R; R x {u8 S; S x {u8 frame, u8 hold}}:
 * F frames cut from the body image, then R sequences of (frame, hold) pairs.
 */
final class AnimationData {
    short[][] sequences;
    int[] sequenceLengths;
    private short[][] frames;

    void load(DataInputStream in) {
        try {
            this.frames = new short[in.readUnsignedByte()][];
            for (int i = 0; i < this.frames.length; i++) {
                this.frames[i] = new short[]{in.readShort(), in.readShort(), (short) in.readUnsignedByte(),
                        (short) in.readUnsignedByte(), in.readByte(), in.readByte()};
            }
            this.sequences = new short[in.readUnsignedByte()][];
            this.sequenceLengths = new int[this.sequences.length];
            for (int i = 0; i < this.sequences.length; i++) {
                this.sequenceLengths[i] = in.readUnsignedByte();
                this.sequences[i] = new short[this.sequenceLengths[i] * 2];
                for (int j = 0; j < this.sequences[i].length; j++) {
                    this.sequences[i][j] = (short) in.readUnsignedByte();
                }
            }
            in.close();
        } catch (IOException e) {
        }
    }

    // Draws the frame with its bottom-left corner at (x, bottom), moved by its offset.
    void drawFrame(Graphics g, Image image, int x, int bottom, int frame, int flag) {
        short[] rect = this.frames[frame];
        int left = x + rect[4];
        int top = bottom - rect[3] + rect[5];
        g.setClip(left, top, rect[2], rect[3]);
        g.drawImage(image, left - rect[0], top - rect[1], Graphics.TOP | Graphics.LEFT);
    }
}
