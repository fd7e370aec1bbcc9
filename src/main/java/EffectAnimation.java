/*
 * Plays short sprite-strip effects. The constructor picks a layout of one to four sprite parts
 * around a point for a numeric effect type, and paint both draws the current step and advances a
 * private tick counter. Each cell of the one-row image is shown by clipping to a cell-sized box at
 * a part's position and drawing the whole strip shifted left by the cell index times frameWidth.
 * For most types paint follows a fixed per-type schedule in which later parts start one or two
 * ticks after earlier ones and each part steps through cells 0, 1 and 2, sometimes holding a cell
 * for two ticks, after which nothing is drawn. Types 101 and 102 instead draw every visible part
 * at its own position, showing cell 0 while inactive or cycling cells while active.
 * GameCanvas.player.state is consulted only while constructing, so the layout reflects the state
 * at that moment.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An effect is built once and then painted repeatedly; since paint advances the tick, the effect
 * moves one step per paint call, and nothing here resets the tick to replay it.
 */
public final class EffectAnimation {
    /**
     * Sprite positions for this effect, one to four entries depending on type; paint reads each
     * part's x, y and hidden flag. For a state-dependent layout and a player state other than 5,
     * 6, 7 or 8, the entries are left null.
     */
    SpritePart[] parts;
    /**
     * Source strip holding frameCount equal cells side by side; paint draws the whole strip and
     * lets the clip cut out one cell.
     */
    Image image = null;
    boolean finished = false;
    /**
     * Width of one cell, the image width divided by frameCount; it is both the clip width and the
     * step by which the strip is shifted to pick a cell.
     */
    int frameWidth;
    /**
     * The full image height, since the strip has a single row of cells.
     */
    int frameHeight;
    int power;
    /**
     * Effect type chosen by the caller; it selects the part layout and frameCount in the
     * constructor and the drawing schedule in paint.
     */
    int type;
    /**
     * Tick counter, 0 at construction and raised by one at the end of every paint call; each paint
     * branch maps its value to which parts show which cell.
     */
    private int frame;
    /**
     * Number of cells in the strip, 3 or 4 after a recognized type; it stays 0 for any other type,
     * and the width division in the constructor then throws.
     */
    private int frameCount;
    /**
     * Anchor point given to the constructor; the parts are laid out as offsets from it, and paint
     * uses the parts' coordinates rather than this point.
     */
    int x;
    int y;
    int ownerSlot;
    /**
     * True for every type except 101 and 102, which start false; paint consults it only for types
     * 101 and above, where false freezes each part on cell 0.
     */
    boolean active;

    /**
     * Lays out the parts for the given type around (x, y) and derives the cell size from the
     * image. The image must be one horizontal strip of frameCount equal cells. For most types,
     * GameCanvas.player.state is read once here to place the parts.
     */
    public EffectAnimation(Image image, int x, int y, int power, int type, int extra) {
        // The fields are set before the switch because each layout below computes part positions
        // from this.x and this.y.
        this.power = power;
        this.image = image;
        this.x = x;
        this.y = y;
        this.frame = 0;
        this.type = type;
        this.ownerSlot = 0;
        this.active = true;
        // part positions depend on the player's facing direction
        switch(this.type) {
        // Three parts on a diagonal, 20 px apart horizontally and 10 px vertically, with the
        // direction set by the player state: 7 runs down-left, 6 up-right, 5 up-left and 8
        // down-right, since y grows downward on the canvas. For example, with (x, y) = (100, 50)
        // and state 7 the parts sit at (100, 50), (80, 60) and (60, 70).
        case 0:
            this.parts = new SpritePart[3];
            // Only states 5 to 8 fill the array here; for any other state all three entries stay
            // null.
            if (GameCanvas.player.state == 7) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 6);
                this.parts[1] = new SpritePart(this.x - 20, this.y + 10, 0, 0, 6);
                this.parts[2] = new SpritePart(this.x - 40, this.y + 20, 0, 0, 6);
            } else if (GameCanvas.player.state == 6) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 6);
                this.parts[1] = new SpritePart(this.x + 20, this.y - 10, 0, 0, 6);
                this.parts[2] = new SpritePart(this.x + 40, this.y - 20, 0, 0, 6);
            } else if (GameCanvas.player.state == 5) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 6);
                this.parts[1] = new SpritePart(this.x - 20, this.y - 10, 0, 0, 6);
                this.parts[2] = new SpritePart(this.x - 40, this.y - 20, 0, 0, 6);
            } else if (GameCanvas.player.state == 8) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 6);
                this.parts[1] = new SpritePart(this.x + 20, this.y + 10, 0, 0, 6);
                this.parts[2] = new SpritePart(this.x + 40, this.y + 20, 0, 0, 6);
            }

            this.frameCount = 3;
            break;
        // Types 1 and 6 ignore the player state: one part 10 px right of the anchor, one 50 px
        // left on the same row, and two 20 px left of it, one 20 px above and one 10 px below.
        case 1:
            this.parts = new SpritePart[4];
            this.parts[0] = new SpritePart(this.x - 20, this.y - 20, 0, 0, 6);
            this.parts[1] = new SpritePart(this.x + 10, this.y, 0, 0, 6);
            this.parts[2] = new SpritePart(this.x - 20, this.y + 10, 0, 0, 6);
            this.parts[3] = new SpritePart(this.x - 50, this.y, 0, 0, 6);
            this.frameCount = 3;
            break;
        // Types 2, 8 and 11 share one layout in which states 7, 6 and 5 give identical positions:
        // a base part at the anchor and three more 40 to 60 px above it. Every part gets 15 and 9
        // as its last two arguments.
        case 2:
        case 8:
        case 11:
            this.parts = new SpritePart[4];
            if (GameCanvas.player.state == 7) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 15, 9);
                this.parts[1] = new SpritePart(this.x + 20, this.y - 40, 0, 15, 9);
                this.parts[2] = new SpritePart(this.x + 10, this.y - 60, 0, 15, 9);
                this.parts[3] = new SpritePart(this.x, this.y - 50, 0, 15, 9);
            } else if (GameCanvas.player.state == 6) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 15, 9);
                this.parts[1] = new SpritePart(this.x + 20, this.y - 40, 0, 15, 9);
                this.parts[2] = new SpritePart(this.x + 10, this.y - 60, 0, 15, 9);
                this.parts[3] = new SpritePart(this.x, this.y - 50, 0, 15, 9);
            } else if (GameCanvas.player.state == 5) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 15, 9);
                this.parts[1] = new SpritePart(this.x + 20, this.y - 40, 0, 15, 9);
                this.parts[2] = new SpritePart(this.x + 10, this.y - 60, 0, 15, 9);
                this.parts[3] = new SpritePart(this.x, this.y - 50, 0, 15, 9);
            } else if (GameCanvas.player.state == 8) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 15, 9);
                this.parts[1] = new SpritePart(this.x + 20, this.y - 20, 0, 15, 9);
                this.parts[2] = new SpritePart(this.x + 10, this.y - 40, 0, 15, 9);
                this.parts[3] = new SpritePart(this.x, this.y - 30, 0, 15, 9);
            }

            this.frameCount = 3;
            // This gives type 11 four cells and therefore a narrower frameWidth.
            if (this.type == 11) {
                this.frameCount = 4;
            }
            break;
        // All four state branches place the single part at the anchor, so the position is the same
        // for any of states 5 to 8; the checks only decide whether the entry is filled at all.
        case 3:
            this.parts = new SpritePart[1];
            if (GameCanvas.player.state == 7) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 6);
            } else if (GameCanvas.player.state == 6) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 6);
            } else if (GameCanvas.player.state == 5) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 6);
            } else if (GameCanvas.player.state == 8) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 6);
            }

            this.frameCount = 3;
            break;
        // The first two parts of the type 0 diagonal, with the same direction per state.
        case 4:
            this.parts = new SpritePart[2];
            if (GameCanvas.player.state == 7) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 6);
                this.parts[1] = new SpritePart(this.x - 20, this.y + 10, 0, 0, 6);
            } else if (GameCanvas.player.state == 6) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 6);
                this.parts[1] = new SpritePart(this.x + 20, this.y - 10, 0, 0, 6);
            } else if (GameCanvas.player.state == 5) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 6);
                this.parts[1] = new SpritePart(this.x - 20, this.y - 10, 0, 0, 6);
            } else if (GameCanvas.player.state == 8) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 6);
                this.parts[1] = new SpritePart(this.x + 20, this.y + 10, 0, 0, 6);
            }

            System.out.println("dian----2222");
            this.frameCount = 3;
            break;
        // Same positions, constructor arguments, frameCount and paint schedule as type 0; within
        // this class only the type value tells the two apart.
        case 5:
            this.parts = new SpritePart[3];
            if (GameCanvas.player.state == 7) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 6);
                this.parts[1] = new SpritePart(this.x - 20, this.y + 10, 0, 0, 6);
                this.parts[2] = new SpritePart(this.x - 40, this.y + 20, 0, 0, 6);
            } else if (GameCanvas.player.state == 6) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 6);
                this.parts[1] = new SpritePart(this.x + 20, this.y - 10, 0, 0, 6);
                this.parts[2] = new SpritePart(this.x + 40, this.y - 20, 0, 0, 6);
            } else if (GameCanvas.player.state == 5) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 6);
                this.parts[1] = new SpritePart(this.x - 20, this.y - 10, 0, 0, 6);
                this.parts[2] = new SpritePart(this.x - 40, this.y - 20, 0, 0, 6);
            } else if (GameCanvas.player.state == 8) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 6);
                this.parts[1] = new SpritePart(this.x + 20, this.y + 10, 0, 0, 6);
                this.parts[2] = new SpritePart(this.x + 40, this.y + 20, 0, 0, 6);
            }

            this.frameCount = 3;
            break;
        // Same fixed layout as type 1, and paint also treats types 1 and 6 alike.
        case 6:
            this.parts = new SpritePart[4];
            this.parts[0] = new SpritePart(this.x - 20, this.y - 20, 0, 0, 6);
            this.parts[1] = new SpritePart(this.x + 10, this.y, 0, 0, 6);
            this.parts[2] = new SpritePart(this.x - 20, this.y + 10, 0, 0, 6);
            this.parts[3] = new SpritePart(this.x - 50, this.y, 0, 0, 6);
            this.frameCount = 3;
            break;
        // Same diagonal as type 0 but each part gets 9 rather than 6 as the last argument; paint
        // gives this type a longer schedule that runs to tick 6.
        case 7:
            this.parts = new SpritePart[3];
            if (GameCanvas.player.state == 7) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 9);
                this.parts[1] = new SpritePart(this.x - 20, this.y + 10, 0, 0, 9);
                this.parts[2] = new SpritePart(this.x - 40, this.y + 20, 0, 0, 9);
            } else if (GameCanvas.player.state == 6) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 9);
                this.parts[1] = new SpritePart(this.x + 20, this.y - 10, 0, 0, 9);
                this.parts[2] = new SpritePart(this.x + 40, this.y - 20, 0, 0, 9);
            } else if (GameCanvas.player.state == 5) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 9);
                this.parts[1] = new SpritePart(this.x - 20, this.y - 10, 0, 0, 9);
                this.parts[2] = new SpritePart(this.x - 40, this.y - 20, 0, 0, 9);
            } else if (GameCanvas.player.state == 8) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 0, 9);
                this.parts[1] = new SpritePart(this.x + 20, this.y + 10, 0, 0, 9);
                this.parts[2] = new SpritePart(this.x + 40, this.y + 20, 0, 0, 9);
            }

            this.frameCount = 3;
            break;
        // Same offsets as types 2, 8 and 11, but the last argument is 19 for states 7 and 6 and 9
        // for states 5 and 8. All three types here set frameCount to 4, so the strip is cut into
        // four narrower cells.
        case 9:
        case 10:
        case 12:
            this.parts = new SpritePart[4];
            if (GameCanvas.player.state == 7) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 15, 19);
                this.parts[1] = new SpritePart(this.x + 20, this.y - 40, 0, 15, 19);
                this.parts[2] = new SpritePart(this.x + 10, this.y - 60, 0, 15, 19);
                this.parts[3] = new SpritePart(this.x, this.y - 50, 0, 15, 19);
            } else if (GameCanvas.player.state == 6) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 15, 19);
                this.parts[1] = new SpritePart(this.x + 20, this.y - 40, 0, 15, 19);
                this.parts[2] = new SpritePart(this.x + 10, this.y - 60, 0, 15, 19);
                this.parts[3] = new SpritePart(this.x, this.y - 50, 0, 15, 19);
            } else if (GameCanvas.player.state == 5) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 15, 9);
                this.parts[1] = new SpritePart(this.x + 20, this.y - 40, 0, 15, 9);
                this.parts[2] = new SpritePart(this.x + 10, this.y - 60, 0, 15, 9);
                this.parts[3] = new SpritePart(this.x, this.y - 50, 0, 15, 9);
            } else if (GameCanvas.player.state == 8) {
                this.parts[0] = new SpritePart(this.x, this.y, 0, 15, 9);
                this.parts[1] = new SpritePart(this.x + 20, this.y - 20, 0, 15, 9);
                this.parts[2] = new SpritePart(this.x + 10, this.y - 40, 0, 15, 9);
                this.parts[3] = new SpritePart(this.x, this.y - 30, 0, 15, 9);
            }

            this.frameCount = 4;
            break;
        // Three parts in a tight cluster within a few pixels of the anchor, each with nonzero
        // third and fourth arguments and 30 as the last. Active starts false, so paint shows cell
        // 0 for each part until other code sets active.
        case 101:
            this.parts = new SpritePart[3];
            this.parts[0] = new SpritePart(this.x, this.y, 4, -2, 30);
            this.parts[1] = new SpritePart(this.x - 6, this.y - 3, 4, -4, 30);
            this.parts[2] = new SpritePart(this.x + 1, this.y + 4, -5, -4, 30);
            this.frameCount = 3;
            this.active = false;
            break;
        // Like type 101 with a fourth part, and part 2 gets -2 instead of -5 as its third
        // argument.
        case 102:
            this.parts = new SpritePart[4];
            this.parts[0] = new SpritePart(this.x, this.y, 4, -2, 30);
            this.parts[1] = new SpritePart(this.x - 6, this.y - 3, 4, -4, 30);
            this.parts[2] = new SpritePart(this.x + 1, this.y + 4, -2, -4, 30);
            this.parts[3] = new SpritePart(this.x + 2, this.y + 7, 8, 5, 30);
            this.frameCount = 3;
            this.active = false;
        }

        System.out.println("dian----33333");
        // Integer division fixes the cell width, so the strip should be an exact multiple of
        // frameCount: a 96 px strip with frameCount 3 gives 32 px cells, while 97 px also gives 32
        // and its last pixel column is never shown. A type with no case above leaves frameCount at
        // 0 and this line throws ArithmeticException; a null image throws NullPointerException.
        this.frameWidth = this.image.getWidth() / this.frameCount;
        System.out.println("dian----4444");
        this.frameHeight = this.image.getHeight();
        System.out.println("dian----5555");
    }

    /**
     * Draws the effect for the current tick at the parts' positions shifted by (offsetX, offsetY),
     * then advances the tick. Every setClip replaces the Graphics clip and the method never
     * restores it, so once anything is drawn the clip is left as the last cell box, and later
     * drawing on the same Graphics needs its own setClip.
     */
    public final void paint(Graphics graphics, int offsetX, int offsetY) {
        // The hidden test uses parts[index], yet most branches below draw fixed entries parts[0]
        // to parts[3]. The whole group for the tick is therefore drawn once for each non-hidden
        // part, and a hidden part can still appear through another part's pass. Only the branch
        // for types 101 and above draws parts[index] alone. A null entry makes the hidden test
        // throw NullPointerException.
        for(int index = 0; index < this.parts.length; ++index) {
            if (!this.parts[index].hidden) {
                // Types 1, 6, 9, 10 and 12 skip this block and use the shared schedule at the end
                // of the method; all other types are dispatched inside it.
                if (this.type != 6 && this.type != 1 && this.type != 9 && this.type != 10 && this.type != 12) {
                    // Type 0 is a wave of three parts, each starting one tick after the previous
                    // and showing cells 0, 1, 2 on successive ticks; tick 1, for instance, shows
                    // part 0 on cell 1 and part 1 on cell 0. From tick 5 on nothing is drawn.
                    if (this.type == 0) {
                        if (this.frame <= 0) {
                            // The clip is a one-cell box at the part, and the strip's left edge is
                            // placed k cell widths to the left to show cell k. With part 0 at x =
                            // 80, offsetX 0 and 32 px cells, the clip spans 80 to 111; drawing at
                            // 80 shows cell 0, at 48 cell 1 and at 16 cell 2. Anchor 0 places the
                            // image by its top-left corner.
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[0].x + offsetX, this.parts[0].y + offsetY, 0);
                        } else if (this.frame < 2) {
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[0].x + offsetX - this.frameWidth, this.parts[0].y + offsetY, 0);
                            graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[1].x + offsetX, this.parts[1].y + offsetY, 0);
                        } else if (this.frame < 3) {
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            // frameWidth << 1 is two cell widths, which selects cell 2, the last
                            // cell used by this schedule.
                            graphics.drawImage(this.image, this.parts[0].x + offsetX - (this.frameWidth << 1), this.parts[0].y + offsetY, 0);
                            graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[1].x + offsetX - this.frameWidth, this.parts[1].y + offsetY, 0);
                            graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[2].x + offsetX, this.parts[2].y + offsetY, 0);
                        } else if (this.frame < 4) {
                            graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[1].x + offsetX - (this.frameWidth << 1), this.parts[1].y + offsetY, 0);
                            graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[2].x + offsetX - this.frameWidth, this.parts[2].y + offsetY, 0);
                        } else if (this.frame < 5) {
                            graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[2].x + offsetX - (this.frameWidth << 1), this.parts[2].y + offsetY, 0);
                        }
                    } else if (this.type == 3) {
                        if (this.frame <= 0) {
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[0].x + offsetX, this.parts[0].y + offsetY, 0);
                        } else if (this.frame < 2) {
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[0].x + offsetX - this.frameWidth, this.parts[0].y + offsetY, 0);
                        } else if (this.frame < 3) {
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[0].x + offsetX - (this.frameWidth << 1), this.parts[0].y + offsetY, 0);
                        } else if (this.frame >= 4 && this.frame < 5) {
                        }
                    } else if (this.type == 4) {
                        if (this.frame <= 0) {
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[0].x + offsetX, this.parts[0].y + offsetY, 0);
                        } else if (this.frame < 2) {
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[0].x + offsetX - this.frameWidth, this.parts[0].y + offsetY, 0);
                            graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[1].x + offsetX, this.parts[1].y + offsetY, 0);
                        } else if (this.frame < 3) {
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[0].x + offsetX - (this.frameWidth << 1), this.parts[0].y + offsetY, 0);
                            graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[1].x + offsetX - this.frameWidth, this.parts[1].y + offsetY, 0);
                        } else if (this.frame < 4) {
                            graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[1].x + offsetX - (this.frameWidth << 1), this.parts[1].y + offsetY, 0);
                        } else if (this.frame < 5) {
                        }
                    } else if (this.type == 5) {
                        if (this.frame <= 0) {
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[0].x + offsetX, this.parts[0].y + offsetY, 0);
                        } else if (this.frame < 2) {
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[0].x + offsetX - this.frameWidth, this.parts[0].y + offsetY, 0);
                            graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[1].x + offsetX, this.parts[1].y + offsetY, 0);
                        } else if (this.frame < 3) {
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[0].x + offsetX - (this.frameWidth << 1), this.parts[0].y + offsetY, 0);
                            graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[1].x + offsetX - this.frameWidth, this.parts[1].y + offsetY, 0);
                            graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[2].x + offsetX, this.parts[2].y + offsetY, 0);
                        } else if (this.frame < 4) {
                            graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[1].x + offsetX - (this.frameWidth << 1), this.parts[1].y + offsetY, 0);
                            graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[2].x + offsetX - this.frameWidth, this.parts[2].y + offsetY, 0);
                        } else if (this.frame < 5) {
                            graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[2].x + offsetX - (this.frameWidth << 1), this.parts[2].y + offsetY, 0);
                        }
                    } else if (this.type == 7) {
                        if (this.frame <= 0) {
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[0].x + offsetX, this.parts[0].y + offsetY, 0);
                        } else if (this.frame < 2) {
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[0].x + offsetX - this.frameWidth, this.parts[0].y + offsetY, 0);
                            graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[1].x + offsetX, this.parts[1].y + offsetY, 0);
                        } else if (this.frame < 3) {
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[0].x + offsetX - (this.frameWidth << 1), this.parts[0].y + offsetY, 0);
                            graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[1].x + offsetX - this.frameWidth, this.parts[1].y + offsetY, 0);
                            graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[2].x + offsetX, this.parts[2].y + offsetY, 0);
                        } else if (this.frame < 4) {
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[0].x + offsetX - this.frameWidth, this.parts[0].y + offsetY, 0);
                            graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[1].x + offsetX, this.parts[1].y + offsetY, 0);
                            graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[2].x + offsetX - this.frameWidth, this.parts[2].y + offsetY, 0);
                        } else if (this.frame < 5) {
                            graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[0].x + offsetX - (this.frameWidth << 1), this.parts[0].y + offsetY, 0);
                            graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[1].x + offsetX - this.frameWidth, this.parts[1].y + offsetY, 0);
                            graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[2].x + offsetX, this.parts[2].y + offsetY, 0);
                        } else if (this.frame < 6) {
                            graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[1].x + offsetX - (this.frameWidth << 1), this.parts[1].y + offsetY, 0);
                            graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[2].x + offsetX - this.frameWidth, this.parts[2].y + offsetY, 0);
                        } else if (this.frame < 7) {
                            graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                            graphics.drawImage(this.image, this.parts[2].x + offsetX - (this.frameWidth << 1), this.parts[2].y + offsetY, 0);
                        }
                    } else if (this.type != 8 && this.type != 2 && this.type != 11) {
                        if (this.type >= 101) {
                            // The clip box sits at the part's own position, so each visible part
                            // is drawn once per call at its own place.
                            graphics.setClip(this.parts[index].x + offsetX, this.parts[index].y + offsetY, this.frameWidth, this.frameHeight);
                            // Inactive parts show cell 0 only, because the clip cuts off the rest
                            // of the strip. The constructor makes 101 and 102 inactive.
                            if (!this.active) {
                                graphics.drawImage(this.image, this.parts[index].x + offsetX, this.parts[index].y + offsetY, 0);
                            } else {
                                // While active, the cell cycles with the tick as frame %
                                // frameCount. With frameWidth 32 and frameCount 3, tick 7 picks
                                // cell 1, so the strip is drawn 32 px left of the part. frameCount
                                // cannot be zero here, because the constructor would already have
                                // thrown when dividing by it.
                                graphics.drawImage(this.image, this.parts[index].x + offsetX - this.frameWidth * (this.frame % this.frameCount), this.parts[index].y + offsetY, 0);
                            }
                        }
                    } else if (this.frame < 2) {
                        graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                        graphics.drawImage(this.image, this.parts[0].x + offsetX, this.parts[0].y + offsetY, 0);
                    } else if (this.frame < 4) {
                        graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                        graphics.drawImage(this.image, this.parts[0].x + offsetX - this.frameWidth, this.parts[0].y + offsetY, 0);
                        graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                        graphics.drawImage(this.image, this.parts[1].x + offsetX, this.parts[1].y + offsetY, 0);
                    } else if (this.frame < 5) {
                        graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                        graphics.drawImage(this.image, this.parts[0].x + offsetX - (this.frameWidth << 1), this.parts[0].y + offsetY, 0);
                        graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                        graphics.drawImage(this.image, this.parts[1].x + offsetX - this.frameWidth, this.parts[1].y + offsetY, 0);
                        graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                        graphics.drawImage(this.image, this.parts[2].x + offsetX, this.parts[2].y + offsetY, 0);
                    } else if (this.frame < 6) {
                        graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                        graphics.drawImage(this.image, this.parts[1].x + offsetX - this.frameWidth, this.parts[1].y + offsetY, 0);
                        graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                        graphics.drawImage(this.image, this.parts[2].x + offsetX - this.frameWidth, this.parts[2].y + offsetY, 0);
                        graphics.setClip(this.parts[3].x + offsetX, this.parts[3].y + offsetY, this.frameWidth, this.frameHeight);
                        graphics.drawImage(this.image, this.parts[3].x + offsetX, this.parts[3].y + offsetY, 0);
                    } else if (this.frame < 7) {
                        graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                        graphics.drawImage(this.image, this.parts[1].x + offsetX - (this.frameWidth << 1), this.parts[1].y + offsetY, 0);
                        graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                        graphics.drawImage(this.image, this.parts[2].x + offsetX - this.frameWidth, this.parts[2].y + offsetY, 0);
                        graphics.setClip(this.parts[3].x + offsetX, this.parts[3].y + offsetY, this.frameWidth, this.frameHeight);
                        graphics.drawImage(this.image, this.parts[3].x + offsetX - this.frameWidth, this.parts[3].y + offsetY, 0);
                    } else if (this.frame < 8) {
                        graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                        graphics.drawImage(this.image, this.parts[2].x + offsetX - (this.frameWidth << 1), this.parts[2].y + offsetY, 0);
                        graphics.setClip(this.parts[3].x + offsetX, this.parts[3].y + offsetY, this.frameWidth, this.frameHeight);
                        graphics.drawImage(this.image, this.parts[3].x + offsetX - this.frameWidth, this.parts[3].y + offsetY, 0);
                    } else if (this.frame < 9) {
                        graphics.setClip(this.parts[3].x + offsetX, this.parts[3].y + offsetY, this.frameWidth, this.frameHeight);
                        graphics.drawImage(this.image, this.parts[3].x + offsetX - (this.frameWidth << 1), this.parts[3].y + offsetY, 0);
                    }
                } else if (this.frame <= 0) {
                    graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                    graphics.drawImage(this.image, this.parts[0].x + offsetX, this.parts[0].y + offsetY, 0);
                } else if (this.frame < 2) {
                    graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                    graphics.drawImage(this.image, this.parts[0].x + offsetX - this.frameWidth, this.parts[0].y + offsetY, 0);
                    graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                    graphics.drawImage(this.image, this.parts[1].x + offsetX, this.parts[1].y + offsetY, 0);
                } else if (this.frame < 3) {
                    graphics.setClip(this.parts[0].x + offsetX, this.parts[0].y + offsetY, this.frameWidth, this.frameHeight);
                    graphics.drawImage(this.image, this.parts[0].x + offsetX - (this.frameWidth << 1), this.parts[0].y + offsetY, 0);
                    graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                    graphics.drawImage(this.image, this.parts[1].x + offsetX - this.frameWidth, this.parts[1].y + offsetY, 0);
                    graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                    graphics.drawImage(this.image, this.parts[2].x + offsetX, this.parts[2].y + offsetY, 0);
                } else if (this.frame < 4) {
                    graphics.setClip(this.parts[1].x + offsetX, this.parts[1].y + offsetY, this.frameWidth, this.frameHeight);
                    graphics.drawImage(this.image, this.parts[1].x + offsetX - (this.frameWidth << 1), this.parts[1].y + offsetY, 0);
                    graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                    graphics.drawImage(this.image, this.parts[2].x + offsetX - this.frameWidth, this.parts[2].y + offsetY, 0);
                    graphics.setClip(this.parts[3].x + offsetX, this.parts[3].y + offsetY, this.frameWidth, this.frameHeight);
                    graphics.drawImage(this.image, this.parts[3].x + offsetX, this.parts[3].y + offsetY, 0);
                } else if (this.frame < 5) {
                    graphics.setClip(this.parts[2].x + offsetX, this.parts[2].y + offsetY, this.frameWidth, this.frameHeight);
                    graphics.drawImage(this.image, this.parts[2].x + offsetX - (this.frameWidth << 1), this.parts[2].y + offsetY, 0);
                    graphics.setClip(this.parts[3].x + offsetX, this.parts[3].y + offsetY, this.frameWidth, this.frameHeight);
                    graphics.drawImage(this.image, this.parts[3].x + offsetX - this.frameWidth, this.parts[3].y + offsetY, 0);
                } else if (this.frame < 6) {
                    graphics.setClip(this.parts[3].x + offsetX, this.parts[3].y + offsetY, this.frameWidth, this.frameHeight);
                    graphics.drawImage(this.image, this.parts[3].x + offsetX - (this.frameWidth << 1), this.parts[3].y + offsetY, 0);
                }
            }
        }

        // The tick advances after drawing, so the first call shows tick 0, and it advances even on
        // ticks where nothing is drawn or every part is hidden. The per-type schedules stop
        // drawing once past their last tick, while active types 101 and 102 keep cycling through
        // frame % frameCount.
        ++this.frame;
    }
}
