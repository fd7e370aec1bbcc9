/*
 * Builds and draws one on-screen entity. The constructor reads a fixed-size stat record from the
 * shared GameCanvas.spriteData table and loads images by kind, caching several of them in static
 * GameCanvas fields so later actors of the same kind reuse them. Kind 0 is drawn from
 * AnimationData sequences over a body image that setStage can swap; the other kinds draw cells cut
 * from strip images by clipping. Each paint call both draws and advances per-actor counters, and
 * it also reads and writes shared GameCanvas flags such as busy, swordFlash, noticeCode and
 * comboCount, so effect timing is counted in paint calls. setState sets the state code, moveDirs
 * and animRow; step and nudge move the actor; hitTest and containsPoint test points against its
 * hit box or drawn cell.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor {
    /**
     * Selects the record in spriteData, the image source in the constructor and the drawing branch
     * in paint; fixed for the actor's lifetime.
     */
    int kind;
    int slot;
    int faction;
    int hp;
    int maxHp;
    int mp;
    int maxMp;
    int talentPoints;
    int jumpSpeed;
    /**
     * Grid size of the sprite sheet, taken from the record and used to divide the image into
     * cells. paint uses frameRows for the row and frameCols for the column; setAnimState
     * overwrites frameCols with 2 or 3 when it enters animState 0.
     */
    private int frameRows;
    private int frameCols;
    /**
     * Pixels per vertical move in step and nudge; horizontal moves use twice this. Kind 0 forces
     * it to 2 in the constructor and in setStage.
     */
    int stepSize;
    int attack;
    int defense;
    /**
     * Kind 0 starts at 100 and every other kind at 0. For kinds 20 and up, paint uses it to count
     * the paints of animStates 1, 3 and 4, and resets it to 0 when the state returns to 0.
     */
    int cooldown;
    int level;
    /**
     * Counts the paints of animState 6 for kinds 20 and up; reaching its limit sets finished.
     */
    int effectTimer;
    // The foot line below posY, by which the map sorts actors front to back.
    int depthOffset;
    int animationTick;
    /**
     * Added to posX/posY and to the hit-box offsets on every accepted setAnimState call; entering
     * animState 0 first flips their sign.
     */
    private int velocityX;
    private int velocityY;
    private int hitVelocityX;
    private int hitVelocityY;
    private String spritePath;
    boolean active;
    /**
     * For kinds 20 and up it picks the branch in paint. For kinds 1-5 and 7-10 it also indexes
     * frames, so it must stay within the length of that array.
     */
    public byte animState = 0;
    /**
     * subFrame counts paints and rolls over into frameCounter; frameCounter % frameCols picks the
     * column for kinds 3-5 and 8-10. setAnimState compares the two to decide whether it may switch
     * states.
     */
    private int frameCounter;
    private int subFrame;
    /**
     * Countdown for the sword strip drawn over kind 0 and over kinds 20 and up; one step per
     * paint.
     */
    int flashTimer;
    /**
     * Tick counter shared by kind 0's burst effect and by its noticeCode overlay; each of these
     * resets it to 0 when it finishes.
     */
    private int effectFrame;
    /**
     * Countdown for kind 0's levelUpEffect overlay. It chooses the strip cell as |shakeTimer - 7|
     * and drops by one per paint.
     */
    int shakeTimer;
    String label = "";
    /**
     * The two direction codes for the current state, in the 1-4 numbering that step and nudge use;
     * setState fills them only for states 5-8.
     */
    byte[] moveDirs = new byte[2];
    /**
     * Offsets bounded by step's limits (tiltX in 0..maxX, tiltY in 0..maxY). step moves them
     * together with posX/posY, but nudge moves only the position.
     */
    int tiltX;
    int tiltY;
    int posX;
    int posY;
    /**
     * setState stores 1-8 here. paint uses (state - 5) % frameRows as the sheet row, and for kind
     * 0 it uses state to place the burst and level-up overlays.
     */
    byte state;
    private Image[] frames;
    /**
     * Size of one drawn cell. It sets the clip in paint and the box in containsPoint, and
     * setAnimState recomputes it for kinds other than 0.
     */
    int frameWidth;
    int frameHeight;
    /**
     * Hit box relative to posX/posY, used by hitTest and depthOffset; setAnimState shifts the
     * offsets by the hit velocity.
     */
    int hitOffsetX;
    int hitOffsetY;
    int hitWidth;
    int hitHeight;
    /**
     * Set by kind 0's paint each time a sequence wraps back to step 0; nothing in this class
     * clears it.
     */
    boolean animationDone;
    int frameIndex;
    /**
     * Byte index into GameCanvas.spriteData; only the constructor's readShort calls move it.
     */
    private int dataCursor;
    /**
     * Once true, paint returns at once, so the actor draws nothing and none of its paint counters
     * advance.
     */
    boolean finished;
    boolean visible = true;
    private Image bodyImage;
    /**
     * For kind 0 it is the current step within animation.sequences[animRow]. For kinds 20 and up
     * it counts paints of animStates 0 and 2.
     */
    int frameStep;
    int frameTick;
    /**
     * Row of animation.sequences that kind 0 plays; setState sets it to 6, 16, 1 or 11, and
     * setStage sets it to 0.
     */
    int animRow;
    /**
     * Frame sequences for kind 0 only; the constructor and setStage load it from a .dat resource.
     */
    private AnimationData animation;

    /**
     * Reads the stat record for kind id, loads the images for that kind, fixes the cell size and
     * then calls reset. slot is stored but not read anywhere in this class.
     */
    public Actor(int id, int slot) {
        this.slot = slot;
        this.kind = id;
        // Each kind owns a record of GameCanvas.spriteRecordSize bytes after a 2-byte header. For example,
        // with lineSpacing 28, kind 3 starts at byte 86. Each read below advances the cursor by
        // two bytes, so their order is the record layout: 14 values, 28 bytes.
        this.dataCursor = 2 + (id * GameCanvas.spriteRecordSize);
        // The first value of the record is read only to move the cursor past it; it is not kept.
        readShort();
        this.faction = readShort();
        this.hp = readShort();
        // maxHp, maxMp and jumpSpeed start as copies of hp, mp and
        // talentPoints, because the record has no separate values for them.
        this.maxHp = this.hp;
        this.mp = readShort();
        this.maxMp = this.mp;
        this.talentPoints = readShort();
        this.jumpSpeed = this.talentPoints;
        // Kind 0 alone starts with a non-zero cooldown.
        if (this.kind == 0) {
            this.cooldown = 100;
        }
        this.frameRows = readShort();
        this.frameCols = readShort();
        this.stepSize = readShort();
        this.attack = readShort();
        this.defense = readShort();
        this.hitOffsetX = readShort();
        this.hitOffsetY = readShort();
        this.hitWidth = readShort();
        this.hitHeight = readShort();
        // The foot line is the bottom edge of the hit box. For example, hitOffsetY 20 with
        // hitHeight 10 gives 30.
        this.depthOffset = this.hitOffsetY + this.hitHeight;
        // spriteFiles is indexed by kind and gives a name without an extension; ".png" is appended
        // when the image is loaded.
        this.spritePath = "/" + GameCanvas.spriteFiles[id];
        this.finished = false;
        // When a dialog is open, it shows the image file being loaded.
        if (GameCanvas.activeDialog != null) {
            GameCanvas.activeDialog.setMessage(this.spritePath + ".png");
        }
        // Picks the image source by kind. Kinds 1, 2, 15 and 20-28 cache their images in static
        // GameCanvas fields, so only the first actor of each kind loads them. Kinds 3-11 and 19
        // load their own copy each time.
        switch (this.kind) {
            case 0:
                this.animation = new AnimationData();
                // Kind 0 loads the same data and body image as setStage(4).
                this.animation.load(new DataInputStream(getClass().getResourceAsStream("/zy.dat")));
                try {
                    this.bodyImage = new ImageSlicer(1, getClass().getResourceAsStream("/man0.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
                } catch (IOException e) {
                }
                this.level = 1;
                this.stepSize = 2;
                this.animRow = 0;
                this.frameTick = 0;
                this.frameStep = 0;
                this.frameWidth = 25;
                this.frameHeight = 38;
                break;
            case 1:
                this.frames = new Image[1];
                if (GameCanvas.titleBgImage == null) {
                    try {
                        GameCanvas.titleBgImage = new ImageSlicer(1, getClass().getResourceAsStream(this.spritePath + ".png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
                    } catch (IOException e) {
                    }
                }
                this.frames[0] = GameCanvas.titleBgImage;
                break;
            case 2:
                this.frames = new Image[1];
                if (GameCanvas.creditsImage == null) {
                    try {
                        GameCanvas.creditsImage = new ImageSlicer(1, getClass().getResourceAsStream(this.spritePath + ".png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
                    } catch (IOException e) {
                    }
                }
                this.frames[0] = GameCanvas.creditsImage;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 19:
                // Both the try and the catch end in break, so none of these kinds falls through
                // into case 15.
                this.frames = new Image[1];
                try {
                    this.frames[0] = new ImageSlicer(1, getClass().getResourceAsStream(this.spritePath + ".png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
                    break;
                } catch (IOException e) {
                    break;
                }
            // Kind 15 loads from a fixed resource name instead of spritePath.
            case 15:
                this.frames = new Image[1];
                if (GameCanvas.splashImage == null) {
                    try {
                        GameCanvas.splashImage = new ImageSlicer(1, getClass().getResourceAsStream("/zhuzi.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
                    } catch (IOException e) {
                    }
                }
                this.frames[0] = GameCanvas.splashImage;
                break;
            // Kinds 20-28 follow one pattern: cells 0 and 1 of npc0.png through npc8.png become
            // frames[0] and frames[1], cached in the matching npcNFrames array.
            case 20:
                this.frames = new Image[2];
                // The cache array is created before its images are loaded, so later actors of this
                // kind take whatever these two loads stored.
                if (GameCanvas.npc0Frames == null) {
                    GameCanvas.npc0Frames = new Image[2];
                    try {
                        GameCanvas.npc0Frames[0] = new ImageSlicer(1, getClass().getResourceAsStream("/npc0.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
                        GameCanvas.npc0Frames[1] = new ImageSlicer(1, getClass().getResourceAsStream("/npc0.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(1);
                    } catch (IOException e) {
                    }
                }
                this.frames[0] = GameCanvas.npc0Frames[0];
                this.frames[1] = GameCanvas.npc0Frames[1];
                break;
            case 21:
                this.frames = new Image[2];
                if (GameCanvas.npc1Frames == null) {
                    GameCanvas.npc1Frames = new Image[2];
                    try {
                        GameCanvas.npc1Frames[0] = new ImageSlicer(1, getClass().getResourceAsStream("/npc1.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
                        GameCanvas.npc1Frames[1] = new ImageSlicer(1, getClass().getResourceAsStream("/npc1.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(1);
                    } catch (IOException e) {
                    }
                }
                this.frames[0] = GameCanvas.npc1Frames[0];
                this.frames[1] = GameCanvas.npc1Frames[1];
                break;
            case 22:
                this.frames = new Image[2];
                if (GameCanvas.npc2Frames == null) {
                    GameCanvas.npc2Frames = new Image[2];
                    try {
                        GameCanvas.npc2Frames[0] = new ImageSlicer(1, getClass().getResourceAsStream("/npc2.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
                        GameCanvas.npc2Frames[1] = new ImageSlicer(1, getClass().getResourceAsStream("/npc2.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(1);
                    } catch (IOException e) {
                    }
                }
                this.frames[0] = GameCanvas.npc2Frames[0];
                this.frames[1] = GameCanvas.npc2Frames[1];
                break;
            case 23:
                this.frames = new Image[2];
                if (GameCanvas.npc3Frames == null) {
                    GameCanvas.npc3Frames = new Image[2];
                    try {
                        GameCanvas.npc3Frames[0] = new ImageSlicer(1, getClass().getResourceAsStream("/npc3.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
                        GameCanvas.npc3Frames[1] = new ImageSlicer(1, getClass().getResourceAsStream("/npc3.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(1);
                    } catch (IOException e) {
                    }
                }
                this.frames[0] = GameCanvas.npc3Frames[0];
                this.frames[1] = GameCanvas.npc3Frames[1];
                break;
            case 24:
                this.frames = new Image[2];
                if (GameCanvas.npc4Frames == null) {
                    GameCanvas.npc4Frames = new Image[2];
                    try {
                        GameCanvas.npc4Frames[0] = new ImageSlicer(1, getClass().getResourceAsStream("/npc4.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
                        GameCanvas.npc4Frames[1] = new ImageSlicer(1, getClass().getResourceAsStream("/npc4.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(1);
                    } catch (IOException e) {
                    }
                }
                this.frames[0] = GameCanvas.npc4Frames[0];
                this.frames[1] = GameCanvas.npc4Frames[1];
                break;
            case 25:
                this.frames = new Image[2];
                if (GameCanvas.npc5Frames == null) {
                    GameCanvas.npc5Frames = new Image[2];
                    try {
                        GameCanvas.npc5Frames[0] = new ImageSlicer(1, getClass().getResourceAsStream("/npc5.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
                        GameCanvas.npc5Frames[1] = new ImageSlicer(1, getClass().getResourceAsStream("/npc5.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(1);
                    } catch (IOException e) {
                    }
                }
                this.frames[0] = GameCanvas.npc5Frames[0];
                this.frames[1] = GameCanvas.npc5Frames[1];
                break;
            case 26:
                this.frames = new Image[2];
                if (GameCanvas.npc6Frames == null) {
                    GameCanvas.npc6Frames = new Image[2];
                    try {
                        GameCanvas.npc6Frames[0] = new ImageSlicer(1, getClass().getResourceAsStream("/npc6.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
                        GameCanvas.npc6Frames[1] = new ImageSlicer(1, getClass().getResourceAsStream("/npc6.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(1);
                    } catch (IOException e) {
                    }
                }
                this.frames[0] = GameCanvas.npc6Frames[0];
                this.frames[1] = GameCanvas.npc6Frames[1];
                break;
            case 27:
                this.frames = new Image[2];
                if (GameCanvas.npc7Frames == null) {
                    GameCanvas.npc7Frames = new Image[2];
                    try {
                        GameCanvas.npc7Frames[0] = new ImageSlicer(1, getClass().getResourceAsStream("/npc7.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
                        GameCanvas.npc7Frames[1] = new ImageSlicer(1, getClass().getResourceAsStream("/npc7.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(1);
                    } catch (IOException e) {
                    }
                }
                this.frames[0] = GameCanvas.npc7Frames[0];
                this.frames[1] = GameCanvas.npc7Frames[1];
                break;
            case 28:
                this.frames = new Image[2];
                if (GameCanvas.npc8Frames == null) {
                    GameCanvas.npc8Frames = new Image[2];
                    try {
                        GameCanvas.npc8Frames[0] = new ImageSlicer(1, getClass().getResourceAsStream("/npc8.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
                        GameCanvas.npc8Frames[1] = new ImageSlicer(1, getClass().getResourceAsStream("/npc8.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(1);
                    } catch (IOException e) {
                    }
                }
                this.frames[0] = GameCanvas.npc8Frames[0];
                this.frames[1] = GameCanvas.npc8Frames[1];
                break;
        }
        // Kind 0 uses a fixed 17x38 cell and kind 6 a 1x1 cell. Any other kind divides its first
        // image by the record's grid; for example, a 96x64 image with frameCols 3 and frameRows 2
        // gives 32x32 cells.
        if (this.kind == 0) {
            this.frameWidth = 17;
            this.frameHeight = 38;
        } else if (this.kind == 6) {
            this.frameWidth = 1;
            this.frameHeight = 1;
        } else {
            this.frameWidth = this.frames[0].getWidth() / this.frameCols;
            this.frameHeight = this.frames[0].getHeight() / this.frameRows;
        }
        // Puts the new actor at the origin in state 5 with animState 0.
        reset();
    }

    /**
     * Swaps kind 0's animation data and body image by stage: 4 loads zy.dat and man0.png, 5 loads
     * zy1.dat and man1.png, 6 loads zy2.dat and man2.png. Any other value changes nothing. Each
     * swap restarts playback at step 0 of row 0 and sets stepSize back to 2.
     */
    public final void setStage(byte stage) {
        if (stage == 4) {
            InputStream in = getClass().getResourceAsStream("/zy.dat");
            DataInputStream stream = new DataInputStream(in);
            this.animation = new AnimationData();
            this.animation.load(stream);
            try {
                this.bodyImage = new ImageSlicer(1, getClass().getResourceAsStream("/man0.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
            } catch (IOException e) {
            }
            this.stepSize = 2;
            this.animRow = 0;
            this.frameTick = 0;
            this.frameStep = 0;
            // The previous AnimationData and body image are no longer referenced here, so a
            // collection is requested right after the swap.
            System.gc();
        } else if (stage == 5) {
            InputStream in = getClass().getResourceAsStream("/zy1.dat");
            DataInputStream stream = new DataInputStream(in);
            this.animation = new AnimationData();
            this.animation.load(stream);
            try {
                this.bodyImage = new ImageSlicer(1, getClass().getResourceAsStream("/man1.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
            } catch (IOException e) {
            }
            System.gc();
            this.stepSize = 2;
            this.animRow = 0;
            this.frameTick = 0;
            this.frameStep = 0;
        } else if (stage == 6) {
            InputStream in = getClass().getResourceAsStream("/zy2.dat");
            DataInputStream stream = new DataInputStream(in);
            this.animation = new AnimationData();
            this.animation.load(stream);
            try {
                this.bodyImage = new ImageSlicer(1, getClass().getResourceAsStream("/man2.png"), GameCanvas.screenWidth, GameCanvas.screenHeight).getImage(0);
            } catch (IOException e) {
            }
            System.gc();
            this.stepSize = 2;
            this.animRow = 0;
            this.frameTick = 0;
            this.frameStep = 0;
        }
    }

    // Reads the next big-endian unsigned 16-bit value from the shared data table.
    private int readShort() {
        int hi = GameCanvas.spriteData[this.dataCursor];
        this.dataCursor++;
        int lo = GameCanvas.spriteData[this.dataCursor];
        this.dataCursor++;
        // Masking each part with 255 keeps it in 0-255 even if the stored element is negative. For
        // example, bytes 0x01 and 0xF4 give 256 + 244 = 500.
        return ((hi & 255) << 8) | (lo & 255);
    }

    /**
     * Sets animState directly, without setAnimState's guard, velocities or size changes. Stats
     * such as hp are left as they are.
     */
    public final void reset() {
        this.tiltY = 0;
        this.tiltX = 0;
        this.posY = 0;
        this.posX = 0;
        // setState(5) also sets moveDirs to {2, 4} and animRow to 6.
        setState(5);
        this.animState = 0;
        this.active = true;
    }

    /**
     * Draws at (originX + posX, originY + posY). Each branch sets its own clip and leaves it in
     * place afterwards, except the scroll overlay, which sets a fixed 0,0,176,208 clip.
     */
    public final void paint(Graphics g, int originX, int originY) {
        if (this.finished) {
            return;
        }
        int drawX = originX + this.posX;
        int drawY = originY + this.posY;
        if (this.kind == 0) {
            // This 28x28 clip bounds both the sword strip and the body frame drawn below.
            g.setClip(drawX, drawY, 28, 28);
            // The sword strip has two halves. While the timer is still above 3 after the
            // decrement, the left half shows; for the last ticks the image shifts left by half its
            // width. The shared GameCanvas.swordFlash flag stays true only during the first part, which
            // makes the body draw twice on even ticks below.
            if (this.flashTimer > 0) {
                GameCanvas.swordFlash = true;
                this.flashTimer--;
                if (this.flashTimer > 3) {
                    g.drawImage(GameCanvas.swordImage, drawX, drawY, 0);
                } else {
                    g.drawImage(GameCanvas.swordImage, drawX - (GameCanvas.swordImage.getWidth() / 2), drawY, 0);
                    GameCanvas.swordFlash = false;
                }
            }
            // Each sequence row stores pairs of (frame id, hold), so frameStep << 1 reads the
            // frame id of the current step. For example, step 3 reads entries 6 and 7. The body is
            // drawn frameHeight below drawY.
            this.animation.drawFrame(g, this.bodyImage, drawX, this.frameHeight + drawY, this.animation.sequences[this.animRow][this.frameStep << 1], 1);
            if (GameCanvas.swordFlash && this.flashTimer % 2 == 0) {
                this.animation.drawFrame(g, this.bodyImage, drawX, this.frameHeight + drawY, this.animation.sequences[this.animRow][this.frameStep << 1], 1);
            }
            if (!GameCanvas.busy) {
                // A hold of h keeps a frame for h + 1 paints; a hold of 2 shows it for 3. Steps
                // only advance while GameCanvas.busy is false. While it is set, the burst below plays
                // and the body stays on its current frame. animationDone is set on each wrap and
                // is not cleared here.
                if (this.frameTick < this.animation.sequences[this.animRow][(this.frameStep << 1) + 1]) {
                    this.frameTick++;
                } else {
                    this.frameTick = 0;
                    this.frameStep++;
                    if (this.frameStep >= this.animation.sequenceLengths[this.animRow]) {
                        this.frameStep = 0;
                        this.animationDone = true;
                    }
                }
            } else if (this.state == 5) {
                // The 126x122 box is centred on a point that depends on state, here (+28, +6) from
                // drawX/drawY. Image 0 shows for one paint, then images 1, 2, 1, 2 and 3 for two
                // paints each. The twelfth paint ends the effect: it clears GameCanvas.busy, resets
                // effectFrame and sets GameCanvas.comboCount to -8, after which the body animation
                // resumes.
                g.setClip((drawX + 28) - 63, (drawY + 6) - 61, 126, 122);
                this.effectFrame++;
                if (this.effectFrame < 2) {
                    g.drawImage(GameCanvas.burstImages[0], (drawX + 28) - 63, (drawY + 6) - 61, 0);
                } else if (this.effectFrame < 4) {
                    // Images 1, 2 and 3 sit at fixed offsets inside the box: (+7, +12), (+49, +29)
                    // and (+41, +28) from its top-left corner.
                    g.drawImage(GameCanvas.burstImages[1], ((drawX + 28) - 63) + 7, ((drawY + 6) - 61) + 12, 0);
                } else if (this.effectFrame < 6) {
                    g.drawImage(GameCanvas.burstImages[2], ((drawX + 28) - 63) + 49, ((drawY + 6) - 61) + 29, 0);
                } else if (this.effectFrame < 8) {
                    g.drawImage(GameCanvas.burstImages[1], ((drawX + 28) - 63) + 7, ((drawY + 6) - 61) + 12, 0);
                } else if (this.effectFrame < 10) {
                    g.drawImage(GameCanvas.burstImages[2], ((drawX + 28) - 63) + 49, ((drawY + 6) - 61) + 29, 0);
                } else if (this.effectFrame < 12) {
                    g.drawImage(GameCanvas.burstImages[3], ((drawX + 28) - 63) + 41, ((drawY + 6) - 61) + 28, 0);
                } else {
                    GameCanvas.busy = false;
                    this.effectFrame = 0;
                    GameCanvas.comboCount = -8;
                }
            } else if (this.state == 7) {
                g.setClip((drawX + 28) - 63, drawY - 61, 126, 122);
                this.effectFrame++;
                if (this.effectFrame < 2) {
                    g.drawImage(GameCanvas.burstImages[0], (drawX + 28) - 63, drawY - 61, 0);
                } else if (this.effectFrame < 4) {
                    g.drawImage(GameCanvas.burstImages[1], ((drawX + 28) - 63) + 7, (drawY - 61) + 12, 0);
                } else if (this.effectFrame < 6) {
                    g.drawImage(GameCanvas.burstImages[2], ((drawX + 28) - 63) + 49, (drawY - 61) + 29, 0);
                } else if (this.effectFrame < 8) {
                    g.drawImage(GameCanvas.burstImages[1], ((drawX + 28) - 63) + 7, (drawY - 61) + 12, 0);
                } else if (this.effectFrame < 10) {
                    g.drawImage(GameCanvas.burstImages[2], ((drawX + 28) - 63) + 49, (drawY - 61) + 29, 0);
                } else if (this.effectFrame < 12) {
                    g.drawImage(GameCanvas.burstImages[3], ((drawX + 28) - 63) + 41, (drawY - 61) + 28, 0);
                } else {
                    GameCanvas.busy = false;
                    this.effectFrame = 0;
                    GameCanvas.comboCount = -8;
                }
            } else if (this.state == 8) {
                g.setClip((drawX - 20) - 63, drawY - 61, 126, 122);
                this.effectFrame++;
                if (this.effectFrame < 2) {
                    g.drawImage(GameCanvas.burstImages[0], (drawX - 20) - 63, drawY - 61, 0);
                } else if (this.effectFrame < 4) {
                    g.drawImage(GameCanvas.burstImages[1], ((drawX - 20) - 63) + 7, (drawY - 61) + 12, 0);
                } else if (this.effectFrame < 6) {
                    g.drawImage(GameCanvas.burstImages[2], ((drawX - 20) - 63) + 49, (drawY - 61) + 29, 0);
                } else if (this.effectFrame < 8) {
                    g.drawImage(GameCanvas.burstImages[1], ((drawX - 20) - 63) + 7, (drawY - 61) + 12, 0);
                } else if (this.effectFrame < 10) {
                    g.drawImage(GameCanvas.burstImages[2], ((drawX - 20) - 63) + 49, (drawY - 61) + 29, 0);
                } else if (this.effectFrame < 12) {
                    g.drawImage(GameCanvas.burstImages[3], ((drawX - 20) - 63) + 41, (drawY - 61) + 28, 0);
                } else {
                    GameCanvas.busy = false;
                    this.effectFrame = 0;
                    GameCanvas.comboCount = -8;
                }
            } else if (this.state == 6) {
                g.setClip((drawX - 23) - 63, (drawY + 6) - 61, 126, 122);
                this.effectFrame++;
                if (this.effectFrame < 2) {
                    g.drawImage(GameCanvas.burstImages[0], (drawX - 23) - 63, (drawY + 9) - 61, 0);
                } else if (this.effectFrame < 4) {
                    g.drawImage(GameCanvas.burstImages[1], ((drawX - 23) - 63) + 7, ((drawY + 9) - 61) + 12, 0);
                } else if (this.effectFrame < 6) {
                    g.drawImage(GameCanvas.burstImages[2], ((drawX - 23) - 63) + 49, ((drawY + 9) - 61) + 29, 0);
                } else if (this.effectFrame < 8) {
                    g.drawImage(GameCanvas.burstImages[1], ((drawX - 23) - 63) + 7, ((drawY + 9) - 61) + 12, 0);
                } else if (this.effectFrame < 10) {
                    g.drawImage(GameCanvas.burstImages[2], ((drawX - 23) - 63) + 49, ((drawY + 9) - 61) + 29, 0);
                } else if (this.effectFrame < 12) {
                    g.drawImage(GameCanvas.burstImages[3], ((drawX - 23) - 63) + 41, ((drawY + 9) - 61) + 28, 0);
                } else {
                    GameCanvas.busy = false;
                    this.effectFrame = 0;
                    GameCanvas.comboCount = -8;
                }
            }
            // effectFrame is shared with the burst above, so if both run in the same paint it
            // advances twice. Each cell is a third of the image wide and shows for one paint; a
            // 75-wide strip shifts by 0, 25 and 50. The fourth paint draws nothing and sets
            // GameCanvas.noticeCode back to 0.
            if (GameCanvas.noticeCode == 1) {
                // The 25x33 clip shows one cell of the strip at a time.
                g.setClip(drawX, drawY, 25, 33);
                this.effectFrame++;
                if (this.effectFrame < 2) {
                    g.drawImage(GameCanvas.redEffect, drawX, drawY, 0);
                } else if (this.effectFrame < 3) {
                    g.drawImage(GameCanvas.redEffect, drawX - (GameCanvas.redEffect.getWidth() / 3), drawY, 0);
                } else if (this.effectFrame < 4) {
                    g.drawImage(GameCanvas.redEffect, (drawX - (GameCanvas.redEffect.getWidth() / 3)) - (GameCanvas.redEffect.getWidth() / 3), drawY, 0);
                } else {
                    this.effectFrame = 0;
                    GameCanvas.noticeCode = 0;
                }
            } else if (GameCanvas.noticeCode == 4) {
                // Same three-cell timing, using GameCanvas.blueEffect.
                g.setClip(drawX, drawY, 25, 33);
                this.effectFrame++;
                if (this.effectFrame < 2) {
                    g.drawImage(GameCanvas.blueEffect, drawX, drawY, 0);
                } else if (this.effectFrame < 3) {
                    g.drawImage(GameCanvas.blueEffect, drawX - (GameCanvas.blueEffect.getWidth() / 3), drawY, 0);
                } else if (this.effectFrame < 4) {
                    g.drawImage(GameCanvas.blueEffect, (drawX - (GameCanvas.blueEffect.getWidth() / 3)) - (GameCanvas.blueEffect.getWidth() / 3), drawY, 0);
                } else {
                    this.effectFrame = 0;
                    GameCanvas.noticeCode = 0;
                }
            }
            // The cell index is |shakeTimer - 7| and each cell is 25 wide. A timer counting down
            // from 14 shows cells 7, 6, ..., 0 (at 7) and then 1 to 6, so the strip plays inward
            // and back out. Each facing state 5-8 has its own anchor offset; states 1-4 draw
            // nothing but still count down.
            if (this.shakeTimer > 0) {
                if (this.state == 5) {
                    g.setClip(drawX + 2, (drawY + 31) - this.frameHeight, 25, 37);
                    g.drawImage(GameCanvas.levelUpEffect, ((drawX + 2) - (Math.abs(this.shakeTimer - 7) * 25)) - 0, ((drawY + 31) - this.frameHeight) - 0, 0);
                } else if (this.state == 7) {
                    g.setClip(drawX + 5, (drawY + 26) - this.frameHeight, 25, 37);
                    g.drawImage(GameCanvas.levelUpEffect, ((drawX + 5) - (Math.abs(this.shakeTimer - 7) * 25)) - 0, ((drawY + 26) - this.frameHeight) - 0, 0);
                } else if (this.state == 8) {
                    g.setClip(drawX - 15, (drawY + 23) - this.frameHeight, 25, 37);
                    g.drawImage(GameCanvas.levelUpEffect, (((drawX - 15) - (Math.abs(this.shakeTimer - 7) * 25)) - 0) - 0, ((drawY + 23) - this.frameHeight) - 0, 0);
                } else if (this.state == 6) {
                    g.setClip(drawX - 11, (drawY + 34) - this.frameHeight, 25, 37);
                    g.drawImage(GameCanvas.levelUpEffect, (((drawX - 11) - (Math.abs(this.shakeTimer - 7) * 25)) - 0) - 0, ((drawY + 34) - this.frameHeight) - 0, 0);
                }
                // A timer of 1 is set to 0 and then decremented, so it ends at -1. The > 0 test
                // stops the effect in either case.
                if (this.shakeTimer == 1) {
                    this.shakeTimer = 0;
                }
                this.shakeTimer--;
            }
        } else if (this.kind == 1 || this.kind == 2 || this.kind == 7) {
            g.setClip(drawX, drawY, this.frameWidth, this.frameHeight);
            g.drawImage(this.frames[this.animState], (drawX - ((this.frameIndex % this.frameCols) * this.frameWidth)) - 0, (drawY - (((this.state - 5) % this.frameRows) * this.frameHeight)) - 0, 0);
        } else if (this.kind == 3 || this.kind == 4 || this.kind == 5 || this.kind == 8) {
            g.setClip(drawX, drawY, this.frameWidth, this.frameHeight);
            g.drawImage(this.frames[this.animState], (drawX - ((this.frameCounter % this.frameCols) * this.frameWidth)) - 0, (drawY - (((this.state - 5) % this.frameRows) * this.frameHeight)) - 0, 0);
            this.subFrame++;
            if (this.subFrame > 8) {
                this.subFrame = 0;
                this.frameCounter++;
            }
        } else if (this.kind == 6) {
            g.setClip(drawX, drawY, 62, 90);
            g.drawImage(this.frames[0], drawX - 0, drawY - 0, 0);
        } else if (this.kind == 9 || this.kind == 10) {
            g.setClip(drawX, drawY, this.frameWidth, this.frameHeight);
            g.drawImage(this.frames[this.animState], (drawX - ((this.frameCounter % this.frameCols) * this.frameWidth)) - 0, (drawY - (((this.state - 5) % this.frameRows) * this.frameHeight)) - 0, 0);
            this.subFrame++;
            if (this.subFrame > 2) {
                this.subFrame = 0;
                this.frameCounter++;
            }
        } else if (this.kind == 11 || this.kind == 15) {
            g.setClip(drawX, drawY, this.frameWidth, this.frameHeight);
            g.drawImage(this.frames[0], drawX - 0, drawY - 0, 0);
        } else if (this.kind == 19) {
            g.setClip(drawX, drawY, this.frameWidth, this.frameHeight);
            g.drawImage(this.frames[0], (drawX - ((this.animState % 2) * this.frameWidth)) - 0, drawY - 0, 0);
        } else if (this.kind >= 20) {
            g.setClip(drawX, drawY, this.frameWidth, this.frameHeight);
            if (this.flashTimer > 0) {
                this.flashTimer--;
                if (this.flashTimer > 3) {
                    g.drawImage(GameCanvas.swordImage, drawX, drawY, 0);
                } else {
                    g.drawImage(GameCanvas.swordImage, drawX - (GameCanvas.swordImage.getWidth() / 2), drawY, 0);
                }
            }
            this.frameCounter++;
            // frameStep runs 1 to 12 in a 12-paint cycle. Column 0 shows on steps 12, 1 and 2,
            // column 1 on 3-5, column 0 on 6-8 and column 2 on 9-11. Step 12 resets the counter to
            // 0.
            if (this.animState == 0) {
                this.frameStep++;
                if (this.frameStep < 3) {
                    g.drawImage(this.frames[this.animState], (drawX - 0) - 0, (drawY - (((this.state - 5) % this.frameRows) * this.frameHeight)) - 0, 0);
                } else if (this.frameStep < 6) {
                    g.drawImage(this.frames[this.animState], ((drawX - this.frameWidth) - 0) - 0, (drawY - (((this.state - 5) % this.frameRows) * this.frameHeight)) - 0, 0);
                } else if (this.frameStep < 9) {
                    g.drawImage(this.frames[this.animState], (drawX - 0) - 0, (drawY - (((this.state - 5) % this.frameRows) * this.frameHeight)) - 0, 0);
                } else if (this.frameStep < 12) {
                    g.drawImage(this.frames[this.animState], ((drawX - (2 * this.frameWidth)) - 0) - 0, (drawY - (((this.state - 5) % this.frameRows) * this.frameHeight)) - 0, 0);
                } else {
                    g.drawImage(this.frames[this.animState], (drawX - 0) - 0, (drawY - (((this.state - 5) % this.frameRows) * this.frameHeight)) - 0, 0);
                    this.frameStep = 0;
                }
            } else if (this.animState == 2) {
                this.frameStep++;
                if (this.frameStep < 6) {
                    g.drawImage(this.frames[1], (drawX - 0) - 0, (drawY - (((this.state - 5) % this.frameRows) * this.frameHeight)) - 0, 0);
                } else if (this.frameStep < 12) {
                    g.drawImage(this.frames[1], ((drawX - this.frameWidth) - 0) - 0, (drawY - (((this.state - 5) % this.frameRows) * this.frameHeight)) - 0, 0);
                } else {
                    g.drawImage(this.frames[1], ((drawX - this.frameWidth) - 0) - 0, (drawY - (((this.state - 5) % this.frameRows) * this.frameHeight)) - 0, 0);
                    setAnimState((byte) 0);
                    this.frameStep = 0;
                }
            } else if (this.animState == 5) {
                this.frameTick++;
                if (this.frameTick < 40) {
                    g.drawImage(this.frames[0], (drawX - 0) - 0, (drawY - (((this.state - 5) % this.frameRows) * this.frameHeight)) - 0, 0);
                    g.setClip((drawX - 0) - 2, (drawY - 0) - 2, GameCanvas.scrollImage.getWidth() / 3, GameCanvas.scrollImage.getHeight());
                    g.drawImage(GameCanvas.scrollImage, (((drawX - 0) - (((this.frameTick % 3) * GameCanvas.scrollImage.getWidth()) / 3)) - 0) - 2, (drawY - 0) - 2, 0);
                    g.setClip(0, 0, 176, 208);
                } else {
                    g.drawImage(this.frames[0], (drawX - 0) - 0, (drawY - (((this.state - 5) % this.frameRows) * this.frameHeight)) - 0, 0);
                    setAnimState((byte) 0);
                    this.frameTick = 0;
                }
            } else if (this.animState == 4) {
                if (this.kind == 20) {
                    return;
                }
                this.cooldown++;
                if (this.cooldown >= 10) {
                    setAnimState((byte) 0);
                    this.cooldown = 0;
                } else if (this.cooldown % 2 == 0) {
                    g.setClip(drawX, drawY, GameCanvas.gemImage.getWidth(), GameCanvas.gemImage.getHeight());
                    g.drawImage(GameCanvas.gemImage, drawX, drawY, 0);
                }
            } else if (this.animState == 1) {
                this.cooldown++;
                if (this.cooldown < 20) {
                    g.setClip(drawX, drawY, GameCanvas.keyImage.getWidth(), GameCanvas.keyImage.getHeight());
                    g.drawImage(GameCanvas.keyImage, drawX, drawY, 0);
                } else {
                    setAnimState((byte) 0);
                    this.cooldown = 0;
                }
            } else if (this.animState == 3) {
                if (this.kind == 20) {
                    return;
                }
                this.cooldown++;
                if (this.cooldown >= 10) {
                    setAnimState((byte) 0);
                    this.cooldown = 0;
                } else if (this.cooldown % 2 == 0) {
                    g.setClip(drawX, drawY, GameCanvas.coinImage.getWidth(), GameCanvas.coinImage.getHeight());
                    g.drawImage(GameCanvas.coinImage, drawX, drawY, 0);
                }
            } else if (this.animState == 6) {
                // Kind 20 plays four potionImage cells, each a quarter of its width: ticks 1-2
                // show cell 0, 3-5 cell 1, 6-8 cell 2 and 9-11 cell 3. Tick 12 sets finished, so
                // the actor stops drawing.
                if (this.kind == 20) {
                    this.effectTimer++;
                    if (this.effectTimer < 3) {
                        g.drawImage(GameCanvas.potionImage, drawX, drawY, 0);
                    } else if (this.effectTimer < 6) {
                        g.drawImage(GameCanvas.potionImage, drawX - (GameCanvas.potionImage.getWidth() / 4), drawY, 0);
                    } else if (this.effectTimer < 9) {
                        g.drawImage(GameCanvas.potionImage, drawX - ((2 * GameCanvas.potionImage.getWidth()) / 4), drawY, 0);
                    } else if (this.effectTimer < 12) {
                        g.drawImage(GameCanvas.potionImage, drawX - ((3 * GameCanvas.potionImage.getWidth()) / 4), drawY, 0);
                    } else {
                        this.effectTimer = 0;
                        this.finished = true;
                    }
                } else {
                    // Six shieldImage cells, each a sixth of its width. Ticks 1-4 show cell 0, 5-7
                    // cell 1, 8-11 cell 2, 12-13 cell 3, 14-15 cell 4 and 16-57 cell 5. Ticks
                    // 58-67 show cell 5 only on multiples of three (60, 63, 66), and tick 68 sets
                    // finished.
                    this.effectTimer++;
                    if (this.effectTimer < 5) {
                        g.drawImage(GameCanvas.shieldImage, drawX, drawY, 0);
                    } else if (this.effectTimer < 8) {
                        g.drawImage(GameCanvas.shieldImage, drawX - (GameCanvas.shieldImage.getWidth() / 6), drawY, 0);
                    } else if (this.effectTimer < 12) {
                        g.drawImage(GameCanvas.shieldImage, drawX - ((2 * GameCanvas.shieldImage.getWidth()) / 6), drawY, 0);
                    } else if (this.effectTimer < 14) {
                        g.drawImage(GameCanvas.shieldImage, drawX - ((3 * GameCanvas.shieldImage.getWidth()) / 6), drawY, 0);
                    } else if (this.effectTimer < 16) {
                        g.drawImage(GameCanvas.shieldImage, drawX - ((4 * GameCanvas.shieldImage.getWidth()) / 6), drawY, 0);
                    } else if (this.effectTimer < 58) {
                        g.drawImage(GameCanvas.shieldImage, drawX - ((5 * GameCanvas.shieldImage.getWidth()) / 6), drawY, 0);
                    } else if (this.effectTimer >= 68) {
                        this.effectTimer = 0;
                        this.finished = true;
                    } else if (this.effectTimer % 3 == 0) {
                        g.drawImage(GameCanvas.shieldImage, drawX - ((5 * GameCanvas.shieldImage.getWidth()) / 6), drawY, 0);
                    }
                }
            }
        }
    }

    /**
     * For every kind except 0, the change is ignored while frameCounter <= subFrame. Both start at
     * 0, so only kinds whose paint branch advances frameCounter can pass the guard. An accepted
     * call also applies the velocities and, for kinds other than 0, recomputes the cell size.
     */
    public final void setAnimState(byte newState) {
        if (this.frameCounter <= this.subFrame && this.kind != 0) {
            return;
        }
        this.animState = newState;
        switch (this.animState) {
            // Entering state 0 restarts the counters, flips the sign of all four velocities and
            // resets the column count: 3 for kind 8, 2 for the others.
            case 0:
                this.subFrame = 0;
                this.frameCounter = 0;
                this.velocityX = -this.velocityX;
                this.velocityY = -this.velocityY;
                this.hitVelocityX = -this.hitVelocityX;
                this.hitVelocityY = -this.hitVelocityY;
                if (this.kind == 8) {
                    this.frameIndex = 0;
                    this.frameCols = 3;
                    break;
                } else {
                    this.frameIndex = 0;
                    this.frameCols = 2;
                    break;
                }
            // For kinds 20 and up, subFrame becomes 2, so later changes are refused until paint
            // has pushed frameCounter above 2.
            case 2:
                if (this.kind >= 20) {
                    this.frameIndex = 0;
                    this.frameCols = 2;
                    this.subFrame = this.frameCols;
                    break;
                }
                break;
        }
        // Runs for every accepted state, including states the switch does not list.
        this.posX += this.velocityX;
        this.posY += this.velocityY;
        this.hitOffsetX += this.hitVelocityX;
        this.hitOffsetY += this.hitVelocityY;
        // The cell size depends on the new state. State 2 uses half the width and a quarter of the
        // height of frames[1], state 6 uses a sixth of shieldImage, and any other state uses
        // thirds by quarters of frames[0]; for example, a 96x128 frames[0] gives 32x32.
        if (this.kind != 0) {
            if (this.animState == 2) {
                this.frameWidth = this.frames[1].getWidth() >> 1;
                this.frameHeight = this.frames[1].getHeight() >> 2;
            } else if (this.animState == 6) {
                this.frameWidth = GameCanvas.shieldImage.getWidth() / 6;
                this.frameHeight = GameCanvas.shieldImage.getHeight();
            } else {
                this.frameWidth = this.frames[0].getWidth() / 3;
                this.frameHeight = this.frames[0].getHeight() >> 2;
            }
        }
    }

    /**
     * Directions 1 and 2 move tiltY by stepSize, and 3 and 4 move tiltX by twice that; then nudge
     * moves the position by the same amount. The limit is checked before the move, so tiltY 9 with
     * maxY 10 and stepSize 2 ends at 11. mapW and mapH are not read, and codes outside 1-4 do
     * nothing.
     */
    public final void step(int direction, int mapW, int mapH, int maxX, int maxY) {
        switch (direction) {
            case 1:
                if (this.tiltY >= maxY) {
                    return;
                }
                this.tiltY += this.stepSize;
                nudge(direction);
                return;
            case 2:
                if (this.tiltY <= 0) {
                    return;
                }
                this.tiltY -= this.stepSize;
                nudge(direction);
                return;
            case 3:
                if (this.tiltX >= maxX) {
                    return;
                }
                this.tiltX += 2 * this.stepSize;
                nudge(direction);
                return;
            case 4:
                if (this.tiltX <= 0) {
                    return;
                }
                this.tiltX -= 2 * this.stepSize;
                nudge(direction);
                return;
            default:
                return;
        }
    }

    /**
     * Moves the position in the same units as step but checks no limits and leaves tiltX/tiltY
     * unchanged.
     */
    public final void nudge(int direction) {
        switch (direction) {
            case 1:
                this.posY += this.stepSize;
                return;
            case 2:
                this.posY -= this.stepSize;
                return;
            case 3:
                this.posX += 2 * this.stepSize;
                return;
            case 4:
                this.posX -= 2 * this.stepSize;
                return;
            default:
                return;
        }
    }

    /**
     * All four edges are inclusive, so the box spans hitWidth + 1 pixels. For example, posX 10,
     * hitOffsetX 2 and hitWidth 5 accept px from 12 to 17.
     */
    public final boolean hitTest(int px, int py) {
        return px >= this.posX + this.hitOffsetX && py >= this.posY + this.hitOffsetY && px <= (this.posX + this.hitOffsetX) + this.hitWidth && py <= (this.posY + this.hitOffsetY) + this.hitHeight;
    }

    /**
     * Tests the drawn cell at posX/posY, inclusive on all edges like hitTest.
     */
    public final boolean containsPoint(int px, int py) {
        return px >= this.posX && py >= this.posY && px <= this.posX + this.frameWidth && py <= this.posY + this.frameHeight;
    }

    /**
     * States 1-4 only set the code and keep the previous moveDirs and animRow. States 5-8 also set
     * both of them. Any other value leaves everything unchanged.
     */
    public final void setState(int state) {
        switch (state) {
            case 1:
                this.state = 1;
                return;
            case 2:
                this.state = 2;
                return;
            case 3:
                this.state = 3;
                return;
            case 4:
                this.state = 4;
                return;
            case 5:
                this.state = 5;
                this.moveDirs[0] = 2;
                this.moveDirs[1] = 4;
                this.animRow = 6;
                return;
            case 6:
                this.state = 6;
                this.moveDirs[0] = 2;
                this.moveDirs[1] = 3;
                this.animRow = 16;
                return;
            case 7:
                this.state = 7;
                this.moveDirs[0] = 1;
                this.moveDirs[1] = 4;
                this.animRow = 1;
                return;
            case 8:
                this.state = 8;
                this.moveDirs[0] = 1;
                this.moveDirs[1] = 3;
                this.animRow = 11;
                return;
            default:
                return;
        }
    }
}
