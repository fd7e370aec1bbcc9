/*
 * Shows a start-up sequence on a full-screen canvas: a brand logo for two seconds, then a prompt
 * asking whether to enable sound, then a scripted logo animation, and finally hands the display to
 * a new GameCanvas. One thread, started by the constructor, drives every phase through run by
 * repainting and sleeping. paint reads the static flags showingSplash, askingSound and animating
 * to pick what to draw. keyPressed, called directly or through pointerPressed, clears askingSound
 * to end the prompt loop. Images and the MIDI player are loaded before the thread starts and are
 * released in run's finally block.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class LogoScreen extends Canvas implements Runnable {
    /**
     * Fixed 240x320 layout area set in the constructor; paint clips to it and pointerPressed's hit
     * boxes use the same size, while screenWidth and screenHeight come from the device.
     */
    private int gameWidth;
    private int gameHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * The phase flags and currentFrame are static and the constructor never resets them, so a
     * later LogoScreen starts from the values the previous one left, e.g. with showingSplash
     * already false.
     */
    private static boolean soundEnabled = false;
    private static boolean showingSplash = true;
    private static boolean askingSound = true;
    private static boolean animating = true;
    private Image brandLogo;
    /**
     * Key codes treated as the left and right soft keys; pointerPressed passes them to keyPressed
     * for touch input.
     */
    private int leftSoftKey = -6;
    private int rightSoftKey = -7;
    private volatile Thread animationThread;
    /**
     * End time of the previous animation frame; it stays 0 until the first frame finishes, so the
     * top-up sleep is skipped once.
     */
    private long lastFrameTime = 0;
    /**
     * Minimum spacing in ms between animation frames, and the delay used by most script rows.
     */
    private static int frameDelay = 40;
    private Image logo51Image = null;
    private Image logo52Image = null;
    private Player midiPlayer;
    private Image backgroundImage = null;
    private Image[] logoImages;
    /**
     * Index of the script row that both run and paintAnimation read.
     */
    private static int currentFrame = 0;
    /**
     * X centres of the three animation columns in the 176x208 animation space; images are centred
     * on these.
     */
    private int[] columnX = new int[]{35, 88, 140};
    /**
     * Added to 100 to give a column's vertical centre, so offset 16 puts an image at y 116 and -3
     * puts it at 97.
     */
    private int[] yOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
    /**
     * Used as the y value of image-5 cells to pick a variant in paintAnimation: 18, 15 and -2 each
     * select a drawing and 0 draws nothing.
     */
    private int[] symbolIds = new int[]{18, 15, -2, 0};
    // Each row holds three (image index, y offset) pairs, one per column, followed by the frame delay in ms.
    // An image index of -1 leaves the column empty.
    private int[][] animationScript = new int[][]{
            {2, this.yOffsets[6], 0, this.yOffsets[6], 1, this.yOffsets[6], 500},
            {2, this.yOffsets[2], 0, this.yOffsets[2], 1, this.yOffsets[2], frameDelay},
            {2, this.yOffsets[1], 0, this.yOffsets[1], 1, this.yOffsets[1], frameDelay},
            {2, this.yOffsets[0], 0, this.yOffsets[0], 1, this.yOffsets[0], frameDelay, 2},
            {-1, this.symbolIds[0], -1, this.symbolIds[0], -1, this.symbolIds[0], frameDelay},
            {-1, this.symbolIds[0], 5, this.symbolIds[0], -1, this.symbolIds[0], frameDelay},
            {-1, this.symbolIds[0], 5, this.symbolIds[1], -1, this.symbolIds[0], frameDelay},
            {-1, this.symbolIds[0], 5, this.symbolIds[2], -1, this.symbolIds[0], frameDelay},
            {-1, this.symbolIds[0], 5, this.symbolIds[3], -1, this.symbolIds[0], frameDelay},
            {-1, this.symbolIds[0], 5, this.symbolIds[0], -1, this.symbolIds[0], frameDelay},
            {-1, this.symbolIds[0], 5, this.symbolIds[1], 5, this.symbolIds[0], frameDelay, 1},
            {-1, this.symbolIds[0], 5, this.symbolIds[2], 5, this.symbolIds[1], frameDelay},
            {5, this.symbolIds[0], 5, this.symbolIds[3], 5, this.symbolIds[2], frameDelay},
            {5, this.symbolIds[1], 5, this.symbolIds[0], 5, this.symbolIds[3], frameDelay},
            {5, this.symbolIds[2], 5, this.symbolIds[1], 5, this.symbolIds[0], frameDelay},
            {5, this.symbolIds[3], 5, this.symbolIds[2], 5, this.symbolIds[1], frameDelay},
            {5, this.symbolIds[0], 5, this.symbolIds[3], 5, this.symbolIds[2], frameDelay},
            {5, this.symbolIds[1], 5, this.symbolIds[0], 5, this.symbolIds[3], frameDelay},
            {5, this.symbolIds[2], 2, this.yOffsets[0], 5, this.symbolIds[0], frameDelay},
            {5, this.symbolIds[3], 2, this.yOffsets[1], 5, this.symbolIds[1], frameDelay},
            {5, this.symbolIds[0], 2, this.yOffsets[2], 5, this.symbolIds[2], frameDelay},
            {5, this.symbolIds[1], 2, this.yOffsets[3], 5, this.symbolIds[3], frameDelay},
            {5, this.symbolIds[2], 2, this.yOffsets[4], 5, this.symbolIds[0], frameDelay},
            {5, this.symbolIds[3], 2, this.yOffsets[5], 5, this.symbolIds[1], frameDelay},
            {3, this.yOffsets[0], 2, this.yOffsets[6], 5, this.symbolIds[2], frameDelay},
            {3, this.yOffsets[1], 2, this.yOffsets[6], 5, this.symbolIds[3], frameDelay},
            {3, this.yOffsets[2], 2, this.yOffsets[6], 5, this.symbolIds[0], frameDelay},
            {3, this.yOffsets[3], 2, this.yOffsets[6], 5, this.symbolIds[1], frameDelay},
            {3, this.yOffsets[4], 2, this.yOffsets[6], 5, this.symbolIds[2], frameDelay},
            {3, this.yOffsets[5], 2, this.yOffsets[6], 5, this.symbolIds[3], frameDelay},
            {4, this.yOffsets[0], 2, this.yOffsets[6], 3, this.yOffsets[6], frameDelay},
            {4, this.yOffsets[1], 2, this.yOffsets[6], 3, this.yOffsets[6], frameDelay},
            {4, this.yOffsets[2], 2, this.yOffsets[6], 3, this.yOffsets[6], frameDelay},
            {4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000},
    };

    /**
     * Sizes are read after switching to full-screen mode so they cover the whole display. Images
     * and sound load before the thread starts because run repaints at once.
     */
    public LogoScreen() {
        int[] spareOffsets = new int[]{16, 12, 2, -8, -12};
        this.setFullScreenMode(true);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.gameWidth = 240;
        this.gameHeight = 320;
        this.initImages();
        this.loadSound();
        this.animationThread = new Thread(this);
        this.animationThread.start();
    }

    /**
     * Maps taps in the bottom 40 pixels of the 240x320 area to the soft keys: x from 1 to 39 acts
     * as the left key and 201 to 239 as the right. The bounds are strict, so taps exactly on the
     * edges are ignored.
     */
    public final void pointerPressed(int x, int y) {
        if (x > 0 && x < 40 && y > 280 && y < 320) {
            this.keyPressed(this.leftSoftKey);
        }

        if (x > 200 && x < 240 && y > 280 && y < 320) {
            this.keyPressed(this.rightSoftKey);
        }

    }

    /**
     * Only reacts while the sound prompt is up; presses during the splash or after a choice are
     * ignored, so the choice is made once.
     */
    public final void keyPressed(int keyCode) {
        if (!showingSplash && askingSound) {
            // The left soft key or code 21 of either sign turns sound on and records 1 in
            // GameCanvas.soundOn; the right soft key or 22 of either sign below records 0.
            if (keyCode == this.leftSoftKey || keyCode == -21 || keyCode == 21) {
                soundEnabled = true;
                animating = true;
                askingSound = false;
                GameCanvas.soundOn = 1;
            }

            // Choosing no leaves animating untouched; it is still true from its initialiser, so
            // the animation plays either way, only without music.
            if (keyCode == this.rightSoftKey || keyCode == -22 || keyCode == 22) {
                askingSound = false;
                GameCanvas.soundOn = 0;
            }
        }

    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * Fills the whole device screen black, then clips to the 240x320 area so all later drawing
     * stays inside it.
     */
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setClip(0, 0, this.gameWidth, this.gameHeight);
        if (showingSplash) {
            g.setColor(0);
            g.fillRect(0, 0, this.gameWidth, this.gameHeight);
            if (!askingSound) {
                // The shift binds after the subtraction, so this is (gameHeight - logoHeight) / 2,
                // which centres the logo vertically; e.g. a 100-pixel logo gets its top at 110.
                // Anchor 17 is horizontal centre plus top.
                g.drawImage(this.brandLogo, this.gameWidth >> 1, this.gameHeight - this.brandLogo.getHeight() >> 1, 17);
            } else {
                // While the prompt is pending, the logo's bottom sits 56 pixels above the bottom
                // edge, which leaves room for the prompt text drawn at that height.
                g.drawImage(this.brandLogo, this.gameWidth >> 1, this.gameHeight - 56 - this.brandLogo.getHeight(), 17);
            }

        } else {
            if (askingSound) {
                g.setColor(0);
                g.fillRect(0, 0, this.gameWidth, this.gameHeight);
                g.drawImage(this.brandLogo, this.gameWidth >> 1, this.gameHeight - 56 - this.brandLogo.getHeight(), 17);
                // White text: the question is centred just under the logo, and the two answers sit
                // in the bottom-left and bottom-right corners (anchors 36 and 40, bottom plus left
                // or right) above the soft keys.
                g.setColor(16777215);
                g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u6548", this.gameWidth >> 1, this.gameHeight - 56, 17);
                g.drawString("\u662f", 2, this.gameHeight - 2, 36);
                g.drawString("\u5426", this.gameWidth - 2, this.gameHeight - 2, 40);
            } else {
                if (animating) {
                    g.setColor(0);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    // The animation is laid out for a 176x208 area centred on the screen.
                    g.translate(this.screenWidth - 176 >> 1, this.screenHeight - 208 >> 1);
                    this.paintAnimation(g);
                    // Undoes the translation so the origin is restored.
                    g.translate(-(this.screenWidth - 176) >> 1, -(this.screenHeight - 208) >> 1);
                } else {
                    // After the animation ends, a black area is shown until the game canvas takes
                    // over.
                    g.setColor(0);
                    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                }

            }
        }
    }

    /**
     * Only clears the reference; it neither interrupts nor joins the thread, and it is called from
     * run's own finally block.
     */
    private synchronized void stopThread() {
        if (this.animationThread != null) {
            this.animationThread = null;
        }

    }

    /**
     * Runs the three phases in order. Each pass repaints and waits for the paint with
     * serviceRepaints before sleeping, so every frame is drawn before the script moves on.
     */
    public final void run() {
        try {
            if (showingSplash) {
                this.repaint();
                this.serviceRepaints();
                Thread.sleep(2000L);
                // Cleared after the 2-second hold, so keyPressed starts accepting the sound
                // choice.
                showingSplash = false;
            }

            // Polls every 200 ms until keyPressed clears askingSound.
            while (askingSound) {
                this.repaint();
                this.serviceRepaints();
                Thread.sleep(200L);
            }

            while (animating) {
                // The sound choice is applied once, on the first frame, so the music starts with
                // the animation.
                if (currentFrame == 0) {
                    this.applySoundChoice();
                }

                this.repaint();
                this.serviceRepaints();
                // Sleeps the row's own delay from index 6: 500 ms for the first row, 1000 for the
                // last, and frameDelay otherwise.
                Thread.sleep(this.animationScript[currentFrame][6]);
                ++currentFrame;
                // Tops up the wait so that at least frameDelay ms pass between the ends of two
                // frames.
                if (this.lastFrameTime != 0L) {
                    long elapsed = System.currentTimeMillis() - this.lastFrameTime;
                    if (elapsed < frameDelay) {
                        Thread.sleep(frameDelay - elapsed);
                    }
                }

                this.lastFrameTime = System.currentTimeMillis();
                // After the last row, clearing animating ends the loop.
                if (currentFrame >= this.animationScript.length) {
                    animating = false;
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            // Whether the sequence finished or failed, resources are released, a new GameCanvas
            // replaces this screen, and ARPGMIDlet's loader thread reference is cleared.
            this.stopThread();
            this.freeImages();
            ARPGMIDlet.gameCanvas = new GameCanvas();
            Display.getDisplay(ARPGMIDlet.midlet).setCurrent(ARPGMIDlet.gameCanvas);
            ARPGMIDlet.loaderThread = null;
        }

    }

    /**
     * Loads the brand logo, the background, logo0 to logo5 and the two image-5 variants. The first
     * load that fails prints a message and leaves that image and every later one null.
     */
    private void initImages() {
        try {
            this.brandLogo = Image.createImage("/logo/we.png");
            this.backgroundImage = Image.createImage("/logo/bg.png");
            this.logoImages = new Image[6];

            int i;
            for (i = 0; i < 6; ++i) {
                this.logoImages[i] = Image.createImage("/logo/logo" + i + ".png");
            }

            this.logo51Image = Image.createImage("/logo/logo51.png");
            this.logo52Image = Image.createImage("/logo/logo52.png");
            return;
        } catch (Exception e) {
            System.out.println("there is a error when init");
            return;
        }
    }

    /**
     * Creates and realizes a MIDI player from the bundled resource and sets its volume to 60 on
     * VolumeControl's 0 to 100 scale when that control exists. The player is only started later,
     * by applySoundChoice. Any failure is swallowed.
     */
    private void loadSound() {
        try {
            this.midiPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/logo/sound1.mid"), "audio/midi");
            this.midiPlayer.realize();
            VolumeControl volume = null;
            volume = (VolumeControl) this.midiPlayer.getControl("VolumeControl");
            if (volume != null) {
                volume.setLevel(60);
            }

        } catch (Exception e) {
        }
    }

    // Starts the music if sound was chosen, otherwise releases the player.
    private void applySoundChoice() {
        // Called once, on the first animation frame; exceptions from the player are ignored so the
        // animation goes on.
        try {
            if (soundEnabled) {
                if (this.midiPlayer != null) {
                    this.midiPlayer.start();
                }
            } else {
                this.midiPlayer.close();
                this.midiPlayer = null;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Draws the current script row over the background: each column whose image index is not -1 is
     * drawn at its column x.
     */
    private void paintAnimation(Graphics g) {
        g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(this.backgroundImage, 0, 0, 0);

        for (int column = 0; column < 3; ++column) {
            // column << 1 is the column's image index in the row, and the element after it is the
            // column's y value.
            if (this.animationScript[currentFrame][column << 1] != -1) {
                int drawX = this.columnX[column];
                // Images 3 and 4 always use the left and right column x, whatever column holds
                // them; e.g. in a row {4, 16, 2, 2, 3, 2, ...} image 4 in column 0 is drawn at x
                // 140 and image 3 in column 2 at x 35.
                if (this.animationScript[currentFrame][column << 1] == 3) {
                    drawX = this.columnX[0];
                } else if (this.animationScript[currentFrame][column << 1] == 4) {
                    drawX = this.columnX[2];
                }

                int[] shiftX;
                if (this.animationScript[currentFrame][column << 1] == 5) {
                    // Image 5 switches between its variants depending on the row's second value.
                    shiftX = new int[]{0, -1, -1};
                    // A value of 18 draws logo51 top-anchored at y 73, and -2 draws logo52 at y
                    // 72; both are nudged one pixel left in the middle and right columns. A value
                    // of 15 draws logoImages[5] centred at y 100, and 0 matches nothing.
                    if (this.animationScript[currentFrame][(column << 1) + 1] == this.symbolIds[0]) {
                        g.drawImage(this.logo51Image, drawX + shiftX[column], 73, 17);
                    } else if (this.animationScript[currentFrame][(column << 1) + 1] == this.symbolIds[1]) {
                        g.drawImage(this.logoImages[this.animationScript[currentFrame][column << 1]], drawX, 100, 3);
                    } else if (this.animationScript[currentFrame][(column << 1) + 1] == this.symbolIds[2]) {
                        g.drawImage(this.logo52Image, drawX + shiftX[column], 72, 17);
                    }
                } else {
                    // Other images are centred on the column x at 100 plus the row's y value;
                    // anchor 3 is horizontal plus vertical centre.
                    g.drawImage(this.logoImages[this.animationScript[currentFrame][column << 1]], drawX, this.animationScript[currentFrame][(column << 1) + 1] + 100, 3);
                }
            }
        }

    }

    /**
     * Drops the image references and closes the player, which also stops any music still playing
     * before the game canvas appears.
     */
    private void freeImages() {
        this.brandLogo = null;
        this.backgroundImage = null;
        this.logoImages = null;
        this.logo51Image = null;
        this.logo52Image = null;
        if (this.midiPlayer != null) {
            this.midiPlayer.close();
            this.midiPlayer = null;
        }

    }


}
