/*
 * Animates a panel that slides onto the screen, then settles or holds, then slides back out. It
 * draws one of four layouts chosen by type: a caption bar showing one dialogue line at a time, a
 * six-slot selector over a frame image, a window, or a panel listing all labels. The constructor
 * picks the axis and sense of motion from the signs of the two speeds. Each update moves the panel
 * by its speed while the speed grows by the acceleration. handleKey reverses the motion or
 * advances labels and selection. State is shared with GameCanvas through its static fields
 * labelsLeft, mode, dialogIndex and delay.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPanel {
    private int x;
    private int y;
    private int scrollOffset;
    /**
     * How far past the screen edge a vertical exit ends, and the panel height for type 3.
     */
    private int extent;
    /**
     * Copied from GameCanvas.lineHeight when the class is initialised, so later changes to
     * lineHeight do not reach these two values.
     */
    private static int lineSpacing = GameCanvas.lineHeight;
    private static int scrollLimit = 2 * lineSpacing;
    /**
     * The y at which an entering vertical panel stops.
     */
    private int targetY;
    private Image[] frames;
    public Image cornerIcon;
    private String[] labels;
    /**
     * Counts updates while holding or settled; it drives the hold timeouts and the selector's
     * one-pixel shift.
     */
    private int frameCount;
    private int speedX;
    private int speedY;
    private int accelX;
    private int accelY;
    private byte type = 0;
    private static byte MODE_IDLE = 0;
    private static byte MODE_ACTIVE = 1;
    private byte mode = MODE_IDLE;
    /**
     * Current motion: -1 or 1 moves along y, -2 or 2 along x, and 0 means settled. direction keeps
     * the entry sense, and reversing sets state to -direction.
     */
    private byte state = -1;
    private byte direction;
    /**
     * Set when a settled panel has nothing left to show; handleKey then accepts -5 to start the
     * exit.
     */
    public boolean done;
    /**
     * Once true, update, handleKey and paint all do nothing.
     */
    public boolean dismissed;
    /**
     * Written to GameCanvas.mode when a non-type-3 vertical panel finishes leaving; it is 6 unless
     * a caller changes it.
     */
    public byte exitMode;
    /**
     * Slot 0 to 5 of the type 1 selector; type 0 uses it as a paint counter for the icon flash.
     */
    public int selectedIndex;

    /**
     * A negative speedY moves up with acceleration -3 and a positive one moves down with 25. A
     * non-zero speedX overrides the axis with acceleration -20 or 20. With both speeds zero, state
     * stays -1.
     */
    MenuPanel(Image[] frames, String[] labels, int x, int y, int menuItemX, int targetY, int speedX, int speedY, int extent, byte type) {
        this.done = this.dismissed = false;
        this.exitMode = 6;
        // state still holds its initial -1 here, so direction starts at -1.
        this.direction = this.state;
        this.frames = frames;
        this.labels = labels;
        if (this.labels != null) {
            // GameCanvas.labelsLeft serves as the count of labels still to show; paint shows
            // labels[length - count], so display starts at labels[0].
            GameCanvas.labelsLeft = (byte) this.labels.length;
        }

        this.x = x;
        this.y = y;
        this.targetY = targetY;
        this.speedX = speedX;
        this.speedY = speedY;
        this.extent = extent;
        this.type = type;
        if (this.speedY < 0) {
            this.accelY = -3;
        } else if (this.speedY > 0) {
            this.accelY = 25;
            this.state = 1;
            this.direction = 1;
        }

        // Type 3 uses an acceleration of 1 in place of the 25 or -3 chosen above, and grows its
        // extent to fit the labels; e.g. 3 labels with a line height of 20 give 15 + 60 = 75.
        if (this.type == 3) {
            this.accelY = 1;
            if (GameCanvas.labelsLeft > 1) {
                this.extent = 15 + (GameCanvas.labelsLeft) * GameCanvas.lineHeight;
            }
        }

        if (this.speedX < 0) {
            this.accelX = -20;
            this.state = -2;
            this.direction = -2;
        } else if (this.speedX > 0) {
            this.accelX = 20;
            this.state = 2;
            this.direction = 2;
        }

    }

    public final void update() {
        if (!this.dismissed) {
            switch(this.state) {
                case -2:
                case 2:
                    // Moving left: either a panel that entered leftward or one reversed after its
                    // hold. It is dismissed once x passes -(screenWidth - 50) and is parked at
                    // -130; GameCanvas.mode is not changed on this path.
                    if (this.state == -2) {
                        this.x += this.speedX;
                        this.speedX += this.accelX;
                        if (this.x < -(GameCanvas.screenWidth - 50)) {
                            this.x = -130;
                            this.dismissed = true;
                        }
                    } else if (this.state == this.direction) {
                        // Entering rightward: the panel keeps accelerating and stops moving once x
                        // is -50 or more.
                        if (this.x < -50) {
                            this.x += this.speedX;
                            this.speedX += this.accelX;
                            return;
                        }

                        // Hold in place for a while, then slide back out as type 3 does vertically.
                        ++this.frameCount;
                        // After 45 updates of holding, both speeds are zeroed and the
                        // accelerations negated, so the panel starts from rest and accelerates
                        // back the other way; e.g. 20 becomes -20.
                        if (this.frameCount >= 45) {
                            this.state = (byte) (-this.direction);
                            this.speedX = this.speedY = 0;
                            this.accelX = -this.accelX;
                            this.accelY = -this.accelY;
                        }
                    }
                    break;
                case -1:
                case 1:
                    // In non-type-3 vertical motion, the entering leg clamps at targetY and
                    // settles in state 0. The leaving leg ends extent pixels beyond the far edge,
                    // dismisses the panel and sets GameCanvas.mode to exitMode.
                    if (this.type != 3) {
                        this.y += this.speedY;
                        this.speedY += this.accelY;
                        // A panel that entered upward (direction -1) leaves downward past
                        // screenHeight + extent; one that entered downward leaves upward past
                        // -extent.
                        if (this.direction == -1) {
                            if (this.state == this.direction) {
                                if (this.y < this.targetY) {
                                    this.y = this.targetY;
                                    this.state = 0;
                                }
                            } else if (this.y > GameCanvas.screenHeight + this.extent) {
                                this.y = GameCanvas.screenHeight + this.extent;
                                this.dismissed = true;
                                GameCanvas.mode = this.exitMode;
                            }
                        } else if (this.state == this.direction) {
                            if (this.y > this.targetY) {
                                this.y = this.targetY;
                                this.state = 0;
                            }
                        } else if (this.y < -this.extent) {
                            this.y = -this.extent;
                            this.dismissed = true;
                            GameCanvas.mode = this.exitMode;
                        }
                    } else if (this.state == -1) {
                        this.y += this.speedY;
                        this.speedY += this.accelY;
                        if (this.y < -this.extent) {
                            this.y = -this.extent;
                            this.dismissed = true;
                        }
                    } else if (this.state == this.direction) {
                        if (this.y < this.targetY) {
                            this.y += this.speedY;
                            this.speedY += this.accelY;
                            return;
                        }

                        // Hold in place for a while, then slide back out.
                        ++this.frameCount;
                        if (this.frameCount >= 15) {
                            this.state = (byte) (-this.direction);
                            this.speedX = this.speedY = 0;
                            this.accelX = -this.accelX;
                            this.accelY = -this.accelY;
                        }
                    }
                    break;
                // Settled: with no labels the panel is done at once and waits for -5 in handleKey.
                case 0:
                    ++this.frameCount;
                    if (this.labels == null) {
                        this.done = true;
                        return;
                    }

                    // Label scrolling is switched off.
                    boolean scrollEnabled = false;
                    // When enabled, labels move up 2 pixels per update. Past scrollLimit, a list
                    // taller than scrollLimit clamps at its full height, while a shorter one steps
                    // back 2 so the offset stops moving. In MODE_ACTIVE the panel is then marked
                    // done.
                    if (scrollEnabled) {
                        --this.scrollOffset;
                        --this.scrollOffset;
                        if (-this.scrollOffset > scrollLimit) {
                            if (this.labels.length * lineSpacing >= scrollLimit) {
                                if (-this.scrollOffset > this.labels.length * lineSpacing) {
                                    this.scrollOffset = -this.labels.length * lineSpacing;
                                    if (this.mode == MODE_ACTIVE) {
                                        this.done = true;
                                    }
                                }
                            } else {
                                if (this.mode == MODE_ACTIVE) {
                                    this.done = true;
                                }

                                this.scrollOffset += 2;
                            }
                        }
                    }
            }

        }
    }

    /**
     * Keys are first turned into game codes by GameCanvas.mapKey. A done panel treats -5 as the
     * signal to leave and reverses its motion the same way the hold timeout does.
     */
    public final void handleKey(int keyCode) {
        if (!this.dismissed) {
            int key;
            if (this.done) {
                key = GameCanvas.mapKey(keyCode);
                if (key == -5) {
                    this.done = false;
                    this.state = (byte) (-this.direction);
                    this.speedX = this.speedY = 0;
                    this.accelX = -this.accelX;
                    this.accelY = -this.accelY;
                }

                // While done, the type 1 selector moves with -4 and -3, wrapping from 5 to 0 and
                // from 0 to 5.
                if (this.type == 1) {
                    switch(GameCanvas.mapKey(keyCode)) {
                        case -4:
                            ++this.selectedIndex;
                            if (this.selectedIndex > 5) {
                                this.selectedIndex = 0;
                            }
                            break;
                        case -3:
                            --this.selectedIndex;
                            if (this.selectedIndex < 0) {
                                this.selectedIndex = 5;
                            }
                    }
                }
            }

            // Type 0 advances the dialogue on -5 whether or not the panel is done. With 3 labels,
            // labelsLeft goes 3, 2, 1, showing labels[0], [1] and [2], and the next press runs the
            // end-of-dialogue step below.
            if (this.type == 0) {
                switch(GameCanvas.mapKey(keyCode)) {
                    case -5:
                        if (GameCanvas.labelsLeft > 1) {
                            --GameCanvas.labelsLeft;
                            return;
                        }

                        // At the last label the count stays 1, GameCanvas.delay becomes 3, and
                        // dialogIndex steps from 0 to 1 or from 1 to 2 with GameCanvas.mode set to
                        // 6. At 2 or more, only the count and delay change.
                        GameCanvas.labelsLeft = 1;
                        GameCanvas.delay = 3;
                        System.out.println("-000");
                        if (GameCanvas.dialogIndex == 0) {
                            GameCanvas.dialogIndex = 1;
                            GameCanvas.mode = 6;
                            return;
                        }

                        if (GameCanvas.dialogIndex == 1) {
                            GameCanvas.dialogIndex = 2;
                            GameCanvas.mode = 6;
                        }
                }
            }

        }
    }

    /**
     * The clip is reset to the full screen first because type 1 narrows it.
     */
    public final void paint(Graphics g) {
        if (!this.dismissed) {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            switch(this.type) {
                case 0:
                    // Anchor 36 is bottom plus left, so the caption bar sits on the bottom edge;
                    // the corner icon is 4 pixels in from the right and 2 up from the bottom.
                    g.drawImage(GameCanvas.captionBarImage, 0, GameCanvas.screenHeight, 36);
                    g.drawImage(this.cornerIcon, GameCanvas.screenWidth - this.cornerIcon.getWidth() - 4, GameCanvas.screenHeight - this.cornerIcon.getHeight() - 2, 0);
                    // Flash the corner icon a few times after the panel appears.
                    ++this.selectedIndex;
                    // The counter is 1 on the first paint, so the white disc covers the icon on
                    // the 2nd and 4th paints only.
                    if (this.selectedIndex < 5 && this.selectedIndex % 2 == 0) {
                        g.setColor(255, 255, 255);
                        g.fillArc(GameCanvas.screenWidth - this.cornerIcon.getWidth() - 4, GameCanvas.screenHeight - this.cornerIcon.getHeight() - 2, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 0, 360);
                    }

                    g.setColor(255, 255, 255);
                    g.setColor(255, 255, 255);
                    // Shows labels[length - labelsLeft] just above the bottom edge, at x 6.
                    g.drawString(this.labels[this.labels.length - (GameCanvas.labelsLeft)], 6, GameCanvas.screenHeight - GameCanvas.font.getHeight() - 4, 0);
                    break;
                case 1:
                    // Clips to the frame image, so highlights reaching past it are cut off.
                    g.setClip(this.x, this.y, this.frames[0].getWidth(), this.frames[0].getHeight());
                    g.drawImage(this.frames[0], this.x, this.y, 0);

                    for(int slot = 0; slot < 6; ++slot) {
                        // Slots are 38 pixels apart starting 25 right of x, plus a 0 or 1 pixel
                        // shift that flips every two counts of frameCount; e.g. slot 2 is at x +
                        // 101 or x + 102.
                        int slotX = this.x + slot * 38 + this.frameCount / 2 % 2 + 25;
                        if (slot == this.selectedIndex) {
                            g.drawImage(GameCanvas.selectBoxImage, slotX, this.y + 10, 0);
                        }
                    }
                    break;
                case 2:
                    ARPGMIDlet.gameCanvas.drawWindow(g, this.x, this.y, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    break;
                case 3:
                    // In GameCanvas mode 47 the panel background is drawn 20 pixels further left.
                    if (GameCanvas.mode == 47) {
                        ARPGMIDlet.gameCanvas.drawPanel(g, this.x - 20, this.y - 5, GameCanvas.screenWidth, this.extent);
                    } else {
                        ARPGMIDlet.gameCanvas.drawPanel(g, this.x, this.y - 5, GameCanvas.screenWidth, this.extent);
                    }

                    g.setColor(16777215);

                    // Labels are drawn at a fixed x of 6, one line height apart, starting at y.
                    for(int row = 0; row < this.labels.length; ++row) {
                        g.drawString(this.labels[row], 6, this.y + row * GameCanvas.lineHeight, 0);
                    }
            }

        }
    }
}
