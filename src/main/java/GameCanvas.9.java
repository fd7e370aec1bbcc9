import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Single canvas for every screen. paint dispatches on gameState, and many states load their images
 * on first use and keep them in fields.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private Image[] menuImages;
    private static Image background;
    private Image[] titleMenuImages;
    private Image mapImage2;
    private Image noImage;
    private static byte modeFlag;
    private Image titleFrameImage;
    private Image soundImage;
    private RecordStore recordStore;
    private static boolean musicEnabled;
    private static Player musicPlayer;
    private static boolean musicPlaying;
    private static Image backImage;
    private static Image mapLayerImage;
    private static Graphics mapGraphics;
    private static String pendingText;
    private static String[] wrappedLines;
    public static String[] textTable;
    private static byte accessoryType;
    /**
     * Selects which screen paint draws. Negative values are the ending sequences; 100 and above
     * are the exit, pause and sound prompts.
     */
    public static byte gameState;
    private Image buttonImage;
    private boolean upHeld;
    private boolean downHeld;
    public static final Font font;
    public static int lineHeight;
    public static int screenWidth;
    public static int screenHeight;
    private Image bridgeImage;
    private Image bannerImage;
    private Image bubbleImage;
    private byte skillTimer;
    static Image[] chestImages;
    private static Image logoImage;
    private static Image titleImage;
    private static Image miniMapImage;
    private static Image[] loadingImages;
    private static Image cursorImage;
    static byte gameFlag;
    static Actor player;
    private static int actorCount;
    private static int effectCount;
    private static Actor[] actors;
    private static Effect[] effects;
    private int offsetX;
    private int offsetY2;
    int mapCols;
    int mapRows;
    private int tileWidth;
    private int tileHeight;
    private int frameCount;
    /**
     * Selected row for the title menu and the state-11 menu.
     */
    private int exp = 0;
    private static String[] displayLines;
    private static int dialogWidth;
    private static int dialogHeight;
    private int loadProgress;
    private Panel dialogPanel;
    private Panel menuPanel;
    private static Panel overlayPanel;
    private static Panel bottomMenu;
    private Panel infoPanel;
    private Panel cursor2;
    private Panel banner;
    private Panel rankPanel;
    private Panel dialogPanel2;
    private Panel flashSprite;
    private Panel boardSprite;
    private static byte[] stageBytes;
    private static byte[] itemBytes;
    private static byte[] itemStates;
    private static byte[] equipBytes;
    private static byte[] equipStates;
    private int scrollY = 0;
    private static int canPaintFlag;
    public static CharSlot[] charSlots;
    private static String messageText;
    private byte dispto;
    private byte[] effectImage;
    static boolean blackout;
    private boolean bTransition0;
    private int fadeBarWidth;
    private int revealBarWidth;
    private Image[] endingImages;
    private Image hintImage;
    private int hintTick;
    /**
     * Starts at -176, so on scene 13 the bubble holds frame 0 for 178 paints before the
     * three-paint cycle begins.
     */
    private int pulseX = -176;
    private Image eskillImage;
    private int waveIndex;
    /**
     * Incremented before use, so the first logo paint already uses the 5/10 amplitude. After 49
     * wave paints logoTick reaches 100 and the logo is drawn still.
     */
    private int logoTick = 50;

    /**
     * Draws one frame for the current gameState. Several states also advance their animation
     * counters here, so timing depends on how often repaint runs.
     */
    protected final void paint(Graphics g) {
        g.setFont(font);
        switch(gameState) {
            case -3:
                // 黑条收拢后显示第二张图，再展开并向上滚动文字
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // Ending, step one: black bars every 16 px grow 1 px per paint over
                // endingImages[0]. At width 16 they join into solid black.
                if (fadeBarWidth < 16) {
                    fadeBarWidth++;
                    g.drawImage(endingImages[0], 0, 40, 0);
                    for (int i = 0; i < screenWidth / 16; ++i) {
                        g.fillRect(i << 4, 0, fadeBarWidth, screenHeight);
                    }
                }
                else {
                    // Step two shows endingImages[1] while revealBarWidth shrinks 1 px per paint.
                    // Text starts only once it reaches 0.
                    g.drawImage(endingImages[1], 0, 40, 0);
                    if (revealBarWidth > 0) {
                        revealBarWidth--;
                    }
                    else {
                        revealBarWidth = 0;
                        if (downHeld) {
                            scrollY -= 3;
                        }
                        // The clip starts below the picture, so scrolled text never draws over it.
                        g.setClip(0, 40 + endingImages[1].getHeight(), screenWidth, screenHeight);
                        // scrollY + lineHeight * lines is the y just below the last line. When
                        // that rises above y 30, the text restarts at three quarters of the screen
                        // height. Example: 10 lines of 16 px restart once scrollY drops below
                        // -130.
                        if (scrollY + lineHeight * displayLines.length < 30) {
                            scrollY = screenHeight / 4 * 3;
                        }
                        g.setColor(16777215);
                        for (int i = 0; i < displayLines.length; ++i) {
                            g.drawString(displayLines[i], screenWidth >> 1, scrollY + i * lineHeight, 17);
                        }
                        // Automatic scrolling runs only while frameCount is below (lines + 3) *
                        // lineHeight. Holding down still moves the text 3 px per paint.
                        if (frameCount < (displayLines.length + 3) * lineHeight) {
                            scrollY--;
                        }
                    }
                    g.setColor(0);
                    for (int i = 0; i < screenWidth / 16; ++i) {
                        g.fillRect(i << 4, 0, revealBarWidth, screenHeight);
                    }
                }
                if (noImage == null) {
                    noImage = loadImage("/no.png");
                }
                // Anchor 40 pins no.png to the bottom-right corner.
                g.drawImage(noImage, screenWidth, screenHeight, 40);
                break;
            case -2:
                // 黑条展开后文字向上滚动
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(endingImages[0], 0, 40, 0);
                // Variant that starts with the bars drawn: fadeBarWidth shrinks to 0 before the
                // text scroll begins.
                if (fadeBarWidth > 0) {
                    fadeBarWidth--;
                }
                else {
                    fadeBarWidth = 0;
                    if (downHeld) {
                        scrollY -= 3;
                    }
                    g.setClip(0, 40 + endingImages[0].getHeight(), screenWidth, screenHeight);
                    if (scrollY + lineHeight * displayLines.length < 30) {
                        scrollY = screenHeight / 4 * 3;
                    }
                    g.setColor(16777215);
                    for (int i = 0; i < displayLines.length; ++i) {
                        g.drawString(displayLines[i], screenWidth >> 1, scrollY + i * lineHeight, 17);
                    }
                    if (frameCount < (displayLines.length + 3) * lineHeight) {
                        scrollY--;
                    }
                }
                g.setColor(0);
                for (int i = 0; i < screenWidth / 16; ++i) {
                    g.fillRect(i << 4, 0, fadeBarWidth, screenHeight);
                }
                if (noImage == null) {
                    noImage = loadImage("/no.png");
                }
                g.drawImage(noImage, screenWidth, screenHeight, 40);
                break;
            case 1:
                if (logoImage != null) {
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    Image image = logoImage;
                    logoTick++;
                    if (image != null) {
                        int width = image.getWidth();
                        int height = image.getHeight();
                        int scaleNum = 0;
                        int scaleDen = 0;
                        // Triangle wave of 32 steps from -16 up to 16 and back; waveIndex % 32
                        // walks it. The offset is wave * scaleNum / scaleDen in integer math, e.g.
                        // 16 * 6 / 10 = 9 px.
                        int[] wave = {-16, -14, -12, -10, -8, -6, -4, -2, 0, 2, 4, 6, 8, 10, 12, 14, 16, 14, 12, 10, 8, 6,
                                4, 2, 0, -2, -4, -6, -8, -10, -12, -14};
                        // 波动幅度随时间逐渐减小
                        if (logoTick < 10) {
                            scaleNum = 10;
                            scaleDen = 10;
                        } else if (logoTick < 20) {
                            scaleNum = 9;
                            scaleDen = 10;
                        } else if (logoTick < 30) {
                            scaleNum = 8;
                            scaleDen = 10;
                        } else if (logoTick < 40) {
                            scaleNum = 7;
                            scaleDen = 10;
                        } else if (logoTick < 50) {
                            scaleNum = 6;
                            scaleDen = 10;
                        } else if (logoTick < 60) {
                            scaleNum = 5;
                            scaleDen = 10;
                        } else if (logoTick < 70) {
                            scaleNum = 4;
                            scaleDen = 10;
                        } else if (logoTick < 80) {
                            scaleNum = 3;
                            scaleDen = 10;
                        } else if (logoTick < 90) {
                            scaleNum = 2;
                            scaleDen = 10;
                        } else if (logoTick < 100) {
                            scaleNum = 1;
                            scaleDen = 10;
                        }
                        // The branches above cover every logoTick below 100, so scaleDen is never
                        // 0 when the wave branch divides by it.
                        if (logoTick < 100) {
                            // 按竖条逐列偏移绘制
                            for (int x = 0; x < width && image != null; x += 5) {
                                g.setClip(screenWidth / 2 - width / 2 + x, 0, 4, screenHeight);
                                g.drawImage(image, screenWidth / 2 - width / 2 + wave[waveIndex % 32] * scaleNum / scaleDen,
                                        screenHeight / 2 - height / 2 + wave[waveIndex % 32] * scaleNum / scaleDen, 20);
                                waveIndex++;
                            }
                        } else {
                            g.setClip(0, 0, screenWidth, screenHeight);
                            // Shift binds looser than minus, so this is (screenHeight - height) >>
                            // 1, which centers the logo vertically. Anchor 17 (HCENTER|TOP)
                            // centers it horizontally.
                            g.drawImage(image, screenWidth >> 1, screenHeight - height >> 1, 17);
                        }
                    }
                }
                break;
            case 2:
                // The title screen drops the shared background. States 3, 44, 11, 109 and 110
                // reload /red0.png whenever they find it null.
                if (background != null) {
                    background = null;
                }
                if (titleImage == null) {
                    titleImage = loadImage("/title.png");
                }
                g.drawImage(titleImage, 0, 0, 0);
                g.drawImage(titleFrameImage, screenWidth >> 1, screenHeight - 30, 24);
                drawSpecialImage(g, titleFrameImage, screenWidth >> 1, screenHeight - 30, 0);
                // exp indexes titleMenuImages directly, so it must stay within that array's bounds
                // here.
                g.drawImage(titleMenuImages[exp], screenWidth >> 1, screenHeight - 30, 17);
                g.setClip(50, 0, 15, screenHeight);
                hintTick++;
                // hintImage is a strip of 15-px frames. With the clip fixed at x 50, drawing at
                // 50, 35 and 20 shows frames 0, 1 and 2. hintTick cycles through 0..14, five
                // paints per frame.
                if (hintTick < 5) {
                    g.drawImage(hintImage, 50, screenHeight - 40, 0);
                }
                else if (hintTick < 10) {
                    g.drawImage(hintImage, 35, screenHeight - 40, 0);
                }
                else if (hintTick < 15) {
                    g.drawImage(hintImage, 20, screenHeight - 40, 0);
                }
                else {
                    hintTick = 0;
                    g.drawImage(hintImage, 50, screenHeight - 40, 0);
                }
                // Same strip through a 15-px clip ending 50 px from the right edge. When hintTick
                // hits 15 the left block has already reset it to 0, so both sides show frame 0 on
                // that paint.
                g.setClip(screenWidth - 50 - 15, 0, 15, screenHeight);
                if (hintTick < 5) {
                    g.drawImage(hintImage, screenWidth - 50 - 15, screenHeight - 40, 0);
                }
                else if (hintTick < 10) {
                    g.drawImage(hintImage, screenWidth - 50 - 30, screenHeight - 40, 0);
                }
                else if (hintTick < 15) {
                    g.drawImage(hintImage, screenWidth - 50 - 45, screenHeight - 40, 0);
                }
                else {
                    hintTick = 0;
                    g.drawImage(hintImage, screenWidth - 50 - 15, screenHeight - 40, 0);
                }
                break;
            case 3:
            case 44:
                g.setFont(font);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (background == null) {
                    background = loadImage("/red0.png");
                }
                g.drawImage(background, 0, 0, 0);
                g.setColor(-1);
                for (int i = 0; i < displayLines.length; ++i) {
                    g.drawString(displayLines[i], screenWidth >> 1, scrollY + i * lineHeight, 17);
                }
                if (noImage == null) {
                    noImage = loadImage("/no.png");
                }
                g.drawImage(noImage, screenWidth, screenHeight, 40);
                // Only state 3 reacts to keys; state 44 shows the same text fixed. Down moves 10
                // px per paint while the text's bottom is below mid-screen. Up stops once scrollY
                // reaches 40. Down is checked first, so holding both keys only scrolls down.
                if (downHeld && gameState == 3) {
                    if (scrollY > -(displayLines.length * lineHeight) + screenHeight / 2) {
                        scrollY -= 10;
                    }
                    break;
                }
                if (upHeld && gameState == 3 && scrollY < 40) {
                    scrollY += 10;
                    break;
                }
                break;
            case 4:
            case 5:
            case 7:
            case 10:
            case 12:
            case 14:
            case 39:
            case 41:
                // Panels update inside paint, so their animation advances once per repaint.
                if (menuPanel != null) {
                    menuPanel.update();
                    menuPanel.paint(g);
                }
                if (gameState == 4) {
                    drawTextBox(g, displayLines, (screenWidth - dialogWidth) >> 1, (screenHeight - dialogHeight) >> 1, dialogWidth, dialogHeight);
                }
                if ((gameState == 5 || gameState == 7 || gameState == 10 || gameState == 12 || gameState == 14 || gameState == 41)) {
                    mapEmpty(g);
                }
                break;
            case 6:
            case 8:
            case 11:
            case 13:
            case 15:
            case 29:
            case 30:
            case 47:
            case 55:
                {
                    // 地图及角色绘制
                    redraw();
                    // Snaps the back buffer to the 16-px tile grid. (-offsetX >> 4 << 4) rounds
                    // -offsetX down to a multiple of 16, so borderLeft always lies in -15..0.
                    // Example: offsetX -37 gives 32, so the buffer is drawn at -5. Offset 5 gives
                    // -16, because the arithmetic shift floors, so it is drawn at -11.
                    int borderLeft = this.offsetX + (-this.offsetX >> 4 << 4);
                    // Same 16-px snap for the vertical offset.
                    int borderUp = this.offsetY2 + (-this.offsetY2 >> 4 << 4);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(backImage, borderLeft, borderUp, 0);
                    // charSlots[2].value picks extra scenery. In scene 13, 40 bannerImage copies
                    // land on new random spots every paint. Scene 14 places bridgeImage three
                    // times at fixed map positions.
                    if (charSlots[2].value == 13) {
                        g.drawImage(bridgeImage, this.offsetX + 144 + 2, this.offsetY2 + 320, 0);
                        Graphics g6 = g;
                        g6.setClip(0, 0, screenWidth, screenHeight);
                        for (int i = 0; i < 40; ++i) {
                            g6.drawImage(bannerImage, randomInt(screenWidth), randomInt(screenHeight), 0);
                        }
                        if (charSlots[2].value == 13) {
                            randomInt(5);
                            randomInt(3);
                            // The clip is half the bubble width, so bubbleImage holds two frames
                            // side by side. Drawing at x or x minus half the width selects frame 0
                            // or frame 1.
                            g6.setClip(this.offsetX + 48, this.offsetY2 + 16, bubbleImage.getWidth() >> 1, bubbleImage.getHeight());
                            // After the first reset the cycle is frame 0, frame 1, then one paint
                            // with no bubble when pulseX reaches 3 and is reset.
                            if (pulseX < 2) {
                                g6.drawImage(bubbleImage, this.offsetX + 48, this.offsetY2 + 16, 0);
                            } else if (pulseX < 3) {
                                g6.drawImage(bubbleImage, this.offsetX + 48 - (bubbleImage.getWidth() >> 1), this.offsetY2 + 16, 0);
                            } else {
                                pulseX = 0;
                            }
                            pulseX++;
                        }
                    } else if (charSlots[2].value == 14) {
                        g.drawImage(bridgeImage, this.offsetX + 288, this.offsetY2 + 64, 0);
                        g.drawImage(bridgeImage, this.offsetX + 560, this.offsetY2 + 192 + 4, 0);
                        drawSpecialImage(g, bridgeImage, this.offsetX + 208, this.offsetY2 + 400, 0);
                    }

                    // Covers the map and scenery but leaves the bottom 29 px. Actors, effects and
                    // the HUD are painted afterwards and stay visible.
                    if (blackout) {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight - 29);
                    }
                    // These locals shadow the offset fields with the same values. The skill
                    // overlay uses the locals; actors and effects use this.offsetX and
                    // this.offsetY2.
                    int offsetX = this.offsetX;
                    int offsetY = this.offsetY2;
                    Graphics g7 = g;
                    int offsetX2 = offsetX;
                    int offsetY2 = offsetY;
                    if (skillTimer > 0) {
                        if (eskillImage == null) {
                            eskillImage = loadImage("/eskill.png");
                        }
                        if (player.state == 5) {
                            // eskillImage also holds two frames side by side. The clip is one
                            // frame wide and frameCount % 2 shifts the draw by half the width to
                            // alternate them. Each player.state (5, 7, 8, 6) uses its own offset
                            // from the sprite.
                            g7.setClip(offsetX2 + player.posX + 2, player.posY + 31 + offsetY2,
                                    eskillImage.getWidth() >> 1, eskillImage.getHeight());
                            g7.drawImage(eskillImage, offsetX2 + player.posX + 2 - frameCount % 2 * (eskillImage.getWidth() >> 1), offsetY2 + player.posY + 31, 0);
                        } else if (player.state == 7) {
                            g7.setClip(offsetX2 + player.posX + 5, player.posY + 26 + offsetY2,
                                    eskillImage.getWidth() >> 1, eskillImage.getHeight());
                            g7.drawImage(eskillImage, offsetX2 + player.posX + 5 - frameCount % 2 * (eskillImage.getWidth() >> 1), offsetY2 + player.posY + 26, 0);
                        } else if(player.state == 8) {
                            g7.setClip(offsetX2 + player.posX - 15, player.posY + 23 + offsetY2, eskillImage.getWidth() >> 1, eskillImage.getHeight());
                            g7.drawImage(eskillImage, offsetX2 + player.posX - 15 - frameCount % 2 * (eskillImage.getWidth() >> 1), offsetY2 + player.posY + 23, 0);
                        } else if(player.state == 6) {
                            g7.setClip(offsetX2 + player.posX - 11, player.posY + 34 + offsetY2, eskillImage.getWidth() >> 1, eskillImage.getHeight());
                            g7.drawImage(eskillImage, offsetX2 + player.posX - 11 - frameCount % 2 * (eskillImage.getWidth() >> 1), offsetY2 + player.posY + 34, 0);
                        }
                        // While skillTimer is 1..9, a 126x122 burst plays chestImages 0, 1, 2, 1,
                        // 2, 3. Frame 0 lasts one paint and the others two each. Tick 12 resets to
                        // 0 and draws nothing that paint. animationTick advances once per paint,
                        // so the speed follows the repaint rate.
                        if(skillTimer < 10) {
                            if(player.state == 5) {
                                g7.setClip(offsetX2 + player.posX + 28 - 63, offsetY2 + 6 + player.posY - 61, 126, 122);
                                player.animationTick++;
                                if(player.animationTick < 2) {
                                    g7.drawImage(chestImages[0], offsetX2 + player.posX + 28 - 63, offsetY2 + 6 + player.posY - 61, 0);
                                } else if(player.animationTick < 4) {
                                    g7.drawImage(chestImages[1], offsetX2 + player.posX + 28 - 63 + 7, offsetY2 + 6 + player.posY - 61 + 12, 0);
                                } else if(player.animationTick < 6) {
                                    g7.drawImage(chestImages[2], offsetX2 + player.posX + 28 - 63 + 49, offsetY2 + 6 + player.posY - 61 + 29, 0);
                                } else if(player.animationTick < 8) {
                                    g7.drawImage(chestImages[1], offsetX2 + player.posX + 28 - 63 + 7, offsetY2 + 6 + player.posY - 61 + 12, 0);
                                } else if(player.animationTick < 10) {
                                    g7.drawImage(chestImages[2], offsetX2 + player.posX + 28 - 63 + 49, offsetY2 + 6 + player.posY - 61 + 29, 0);
                                } else if(player.animationTick < 12) {
                                    g7.drawImage(chestImages[3], offsetX2 + player.posX + 28 - 63 + 41, offsetY2 + 6 + player.posY - 61 + 28, 0);
                                } else {
                                    player.animationTick = 0;
                                }
                            } else if(player.state == 7) {
                                g7.setClip(offsetX2 + player.posX + 28 - 63, offsetY2 + player.posY - 61, 126, 122);
                                player.animationTick++;
                                if(player.animationTick < 2) {
                                    g7.drawImage(chestImages[0], offsetX2 + player.posX + 28 - 63, offsetY2 + player.posY - 61, 0);
                                } else if(player.animationTick < 4) {
                                    g7.drawImage(chestImages[1], offsetX2 + player.posX + 28 - 63 + 7, offsetY2 + player.posY - 61 + 12, 0);
                                } else if(player.animationTick < 6) {
                                    g7.drawImage(chestImages[2], offsetX2 + player.posX + 28 - 63 + 49, offsetY2 + player.posY - 61 + 29, 0);
                                } else if(player.animationTick < 8) {
                                    g7.drawImage(chestImages[1], offsetX2 + player.posX + 28 - 63 + 7, offsetY2 + player.posY - 61 + 12, 0);
                                } else if(player.animationTick < 10) {
                                    g7.drawImage(chestImages[2], offsetX2 + player.posX + 28 - 63 + 49, offsetY2 + player.posY - 61 + 29, 0);
                                } else if(player.animationTick < 12) {
                                    g7.drawImage(chestImages[3], offsetX2 + player.posX + 28 - 63 + 41, offsetY2 + player.posY - 61 + 28, 0);
                                } else {
                                    player.animationTick = 0;
                                }
                            } else if(player.state == 8) {
                                g7.setClip(offsetX2 + player.posX - 20 - 63, offsetY2 + player.posY - 61, 126, 122);
                                player.animationTick++;
                                if(player.animationTick < 2) {
                                    g7.drawImage(chestImages[0], offsetX2 + player.posX - 20 - 63, offsetY2 + player.posY - 61, 0);
                                } else if(player.animationTick < 4) {
                                    g7.drawImage(chestImages[1], offsetX2 + player.posX - 20 - 63 + 7, offsetY2 + player.posY - 61 + 12, 0);
                                } else if(player.animationTick < 6) {
                                    g7.drawImage(chestImages[2], offsetX2 + player.posX - 20 - 63 + 49, offsetY2 + player.posY - 61 + 29, 0);
                                } else if(player.animationTick < 8) {
                                    g7.drawImage(chestImages[1], offsetX2 + player.posX - 20 - 63 + 7, offsetY2 + player.posY - 61 + 12, 0);
                                } else if(player.animationTick < 10) {
                                    g7.drawImage(chestImages[2], offsetX2 + player.posX - 20 - 63 + 49, offsetY2 + player.posY - 61 + 29, 0);
                                } else if(player.animationTick < 12) {
                                    g7.drawImage(chestImages[3], offsetX2 + player.posX - 20 - 63 + 41, offsetY2 + player.posY - 61 + 28, 0);
                                } else {
                                    player.animationTick = 0;
                                }
                            } else if(player.state == 6) {
                                // This state draws its images 3 px lower than the clip top, unlike
                                // the other three.
                                g7.setClip(offsetX2 + player.posX - 23 - 63, offsetY2 + 6 + player.posY
                                        - 61, 126, 122);
                                player.animationTick++;
                                if(player.animationTick < 2) {
                                    g7.drawImage(chestImages[0], offsetX2 + player.posX - 23 - 63,
                                            offsetY2 + 9 + player.posY - 61, 0);
                                } else if(player.animationTick < 4) {
                                    g7.drawImage(chestImages[1], offsetX2 + player.posX - 23 - 63 + 7,
                                            offsetY2 + 9 + player.posY - 61 + 12, 0);
                                } else if(player.animationTick < 6) {
                                    g7.drawImage(chestImages[2], offsetX2 + player.posX - 23 - 63 + 49,
                                            offsetY2 + 9 + player.posY - 61 + 29, 0);
                                } else if(player.animationTick < 8) {
                                    g7.drawImage(chestImages[1], offsetX2 + player.posX - 23 - 63 + 7,
                                            offsetY2 + 9 + player.posY - 61 + 12, 0);
                                } else if(player.animationTick < 10) {
                                    g7.drawImage(chestImages[2], offsetX2 + player.posX - 23 - 63 + 49,
                                            offsetY2 + 9 + player.posY - 61 + 29, 0);
                                } else if(player.animationTick < 12) {
                                    g7.drawImage(chestImages[3], offsetX2 + player.posX - 23 - 63 + 41,
                                            offsetY2 + 9 + player.posY - 61 + 28, 0);
                                } else {
                                    player.animationTick = 0;
                                }
                            }
                        }
                    }

                    // 按纵向深度排序后绘制可见角色
                    int[] arr = new int[actorCount];
                    int[] arr2 = new int[actorCount];

                    int num5 = 0;
                    for (int j = 0; j < arr2.length; j++) {
                        if (isInRange(actors[j])) {
                            arr2[num5] = actors[j].posY + actors[j].depthOffset;
                            arr[num5] = j;
                            num5++;
                        }
                    }

                    // Exchange sort, O(n^2), with no swap on equal keys. Keys and actor indices
                    // are swapped together so arr stays aligned with arr2.
                    for (int j = 0; j < num5; j++) {
                        for (int l = j + 1; l < num5; l++) {
                            if (arr2[j] > arr2[l]) {
                                int num6 = arr2[j];
                                arr2[j] = arr2[l];
                                arr2[l] = num6;

                                int num7 = arr[j];
                                arr[j] = arr[l];
                                arr[l] = num7;
                            }
                        }
                    }

                    for (int j = 0; j < num5; j++) {
                        Actor baseActor = actors[arr[j]];
                        baseActor.paint(g, this.offsetX, this.offsetY2);
                    }

                    // Effects are painted after every actor, in array order. Null slots below
                    // effectCount are skipped.
                    for (int j = 0; j < effectCount; j++) {
                        if (effects[j] != null) {
                            effects[j].paint(g, this.offsetX, this.offsetY2);
                        }
                    }

                    if (charSlots[2].value == 0) {
                        drawExtraHud(g);
                    }

                    g.setColor(0);

                    Graphics g8 = g;
                    if (messageText != null) {
                        // The message is limited to the top 50 px and drawn in green.
                        g8.setClip(0, 0, screenWidth, 50);
                        drawText(g8, messageText, 4, 4, 0, 65280);
                    }

                    drawHud(g);

                    // 小地图及玩家位置
                    Graphics g9 = g;
                    GameCanvas canvas = this;

                    int num14 = canvas.mapCols * canvas.tileWidth;
                    int num15 = canvas.mapRows * canvas.tileHeight;

                    g9.setClip(screenWidth - miniMapImage.getWidth(), 4, miniMapImage.getWidth(), miniMapImage.getHeight());
                    g9.drawImage(miniMapImage, screenWidth - miniMapImage.getWidth(), 4, 0);

                    g9.setColor(65280);
                    Actor player1 = player;

                    // Scales the player position into a 20-px minimap. Example: 40 columns of 16
                    // px make 640 px, so posX 320 gives 10. mapCols, mapRows, tileWidth and
                    // tileHeight must be non-zero here. The dot is placed 7 px in from the
                    // minimap's left and 10 px down from the screen top.
                    int num16 = 20 * player1.posX / num14;
                    int num17 = 20 * player1.posY / num15;
                    g9.fillRect((screenWidth - miniMapImage.getWidth()) + 7 + num16, num17 + 10, 1, 1);
                    if(overlayPanel!=null){
                        overlayPanel.update();
                        overlayPanel.paint(g);
                    }
                    if(bottomMenu!=null){
                        bottomMenu.update();
                        bottomMenu.paint(g);
                    }

                    if(gameState==11){
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.setColor(-1);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        if(background==null){
                            background=loadImage("/red0.png");
                        }
                        g.drawImage(background, 0, 0, 0);
                        for(int i=0;i<menuImages.length;i++){
                            g.drawImage(menuImages[i],screenWidth>>1,70+i*21,17);
                            // The cursor sits 35 px right of center on row exp and shifts 1 px
                            // every two frameCount steps.
                            if(i==exp){
                                g.drawImage(cursorImage, screenWidth/2+35+frameCount/2%2, 70+i*21, 0);
                            }
                        }
                    }else if(gameState==13){
                        // Once frameCount reaches 30, the stage, item and equipment arrays are
                        // replaced with new zero-filled ones before charge(true) and pointer().
                        // The break then skips drawLayer, the flash and the rest of this frame.
                        if(frameCount>=30){
                            stageBytes = new byte[4];
                            itemBytes = new byte[36];
                            itemStates = new byte[36];
                            equipBytes = new byte[4];
                            equipStates = new byte[4];
                            charge(true);
                            pointer();
                            break;
                        }
                        drawFrame(g,(screenWidth-dialogWidth)/2,(screenHeight-dialogHeight)/2,dialogWidth,dialogHeight);
                        g.setColor(14211288);
                        g.setClip((screenWidth-dialogWidth)/2,(screenHeight-dialogHeight)/2,dialogWidth,dialogHeight);
                        g.drawString(gameState==13 ? "饮恨....." : "任务完成！", screenWidth>>1, (screenHeight>>1)-lineHeight, 17);
                    }else if(gameState==30){
                        // Same reset for state 30 once frameCount reaches 100. Until then a
                        // full-screen text box covers the map.
                        if(frameCount>=100){
                            stageBytes = new byte[4];
                            itemBytes = new byte[36];
                            itemStates = new byte[36];
                            equipBytes = new byte[4];
                            equipStates = new byte[4];
                            charge(true);
                            pointer();
                            break;
                        }
                        g.setFont(font);
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        drawTextBox(g, displayLines, 0, 0, screenWidth, screenHeight);
                    }else if (gameState==15){
                        if(infoPanel!=null){
                            infoPanel.update();
                            infoPanel.paint(g);
                        }
                    }else if(gameState==8){
                        if(dialogPanel!=null){
                            dialogPanel.update();
                            dialogPanel.paint(g);
                        }
                    }
                    drawLayer(g, 1);
                    g.setColor(0x0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    // 过渡闪屏
                    if(bTransition0){
                        bTransition0=false;
                        if(effectImage[dispto]-4<3){
                            g.setColor(0xFFFF);
                        }else if(effectImage[dispto]-4<6){
                            g.setColor(0xFFFFFF);
                        }else if(effectImage[dispto]-4<9){
                            g.setColor(255, 0, 0);
                        }else if(effectImage[dispto]-4<13){
                            g.setColor(0xFFFFFF);
                        }
                        // Leaves the bottom 30 px uncovered.
                        g.fillRect(0, 0, screenWidth, screenHeight-30);
                    }
                    if(gameState==29||gameState==55){
                        mapEmpty(g);
                    }
                    break;
                }
            case 9:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(loadingImages[0], screenWidth >> 1, screenHeight >> 1, 3);
                // Clip width is (imageWidth * loadProgress * 2) / 50, so the bar covers the whole
                // image at loadProgress 25. Example: width 100 and progress 10 give 40 px. Only
                // the part of loadingImages[1] inside this clip shows over loadingImages[0].
                g.setClip((screenWidth - loadingImages[0].getWidth()) / 2, 0, (loadingImages[0].getWidth() * loadProgress << 1) / 50, screenHeight);
                g.drawImage(loadingImages[1], screenWidth >> 1, screenHeight >> 1, 3);
                break;
            case 16:
                if (cursor2 != null) {
                    cursor2.update();
                    cursor2.paint(g);
                }
                break;
            case 17:
            case 18:
            case 27:
            case 45:
                if(banner!=null){
                    banner.update();
                    banner.paint(g);
                }

                if (gameState == 18) {
                    drawTextBox(g, displayLines, (screenWidth - dialogWidth) >> 1, (screenHeight - dialogHeight) >> 1, dialogWidth, dialogHeight);
                }

                if (gameState == 27 || gameState == 45) {
                    mapEmpty(g);
                }
                break;
            case 19:
            case 20:
                if(rankPanel!=null){
                    rankPanel.update();
                    rankPanel.paint(g);
                }
                if(gameState==20){
                    drawTextBox(g, displayLines, (screenWidth - dialogWidth) >> 1, (screenHeight - dialogHeight) >> 1, dialogWidth, dialogHeight);
                }
                break;
            case 21:
                if(flashSprite!=null){
                    flashSprite.update();
                    flashSprite.paint(g);
                }
                break;
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 28:
                if(dialogPanel2!=null){
                    dialogPanel2.update();
                    dialogPanel2.paint(g);
                }
                if (gameState == 24 || gameState == 25) {
                    drawTextBox(g, displayLines, (screenWidth - dialogWidth) >> 1, (screenHeight - dialogHeight) >> 1, dialogWidth, dialogHeight);
                }

                if (gameState == 26 || gameState == 28) {
                    mapEmpty(g);
                }
                break;
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                if(boardSprite!=null){
                    boardSprite.update();
                    boardSprite.paint(g);
                }

                if (gameState == 33 || gameState == 34) {
                    drawTextBox(g, displayLines, (screenWidth - dialogWidth) >> 1, (screenHeight - dialogHeight) >> 1, dialogWidth, dialogHeight);
                }

                if (gameState == 35 || gameState == 36 || gameState == 37 || gameState == 32) {
                    mapEmpty(g);
                }
                break;
            case 40:
                drawCharacter(g);
                break;
            case 42:
                drawLayer(g, 0);
                break;
            case 43:
                drawLayer(g, 1);
                break;
            case 46:
                if(loadProgress<=50){
                    g.drawImage(null, 0, 0, 0);
                }
                break;
            case 50:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(soundImage, screenWidth >> 1, screenHeight - soundImage.getHeight() >> 1, 17);
                g.setColor(0xFFFFFF);
                g.drawString("需要开启声音？", screenWidth >> 1, (screenHeight - soundImage.getHeight() >> 1) + soundImage.getHeight() + 10,17);
                g.drawString("是", 0, screenHeight, 36);
                g.drawString("否", screenWidth, screenHeight, 40);
                break;
            case 100:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if(buttonImage==null){
                    // A missing or unreadable exit.png is ignored. buttonImage stays null, the
                    // dialog draws without it, and the load is retried on every paint.
                    try{
                        buttonImage = Image.createImage("/logo/exit.png");
                    }catch(Exception e1){
                    }
                }
                if(buttonImage!=null){
                    g.drawImage(buttonImage, screenWidth>>1, screenHeight-buttonImage.getHeight()>>1, 17);
                }
                g.setColor(-1);
                drawCenteredLines(g, screenWidth, screenHeight,wrapText("您确定要访问游戏频道\n并退出游戏吗?",screenWidth -20, font, '\n'));
                // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, placing the soft-key labels in
                // the lower corners.
                g.drawString("确定", 2, screenHeight-2, 36);
                g.drawString("返回", screenWidth-2, screenHeight-2, 40);
                break;
            case 101:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(-1);
                g.drawString("是否退出？",screenWidth >> 1, screenHeight >> 1,17);
                g.drawString("是", 2, screenHeight-2, 36);
                g.drawString("否", screenWidth-2, screenHeight-2, 40);
                break;
            case 102:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if(buttonImage==null){
                    try{
                        buttonImage = Image.createImage("/logo/exit.png");
                    }catch(Exception e1){
                    }
                }
                if(buttonImage!=null){
                    g.drawImage(buttonImage, screenWidth>>1, screenHeight-buttonImage.getHeight()>>1, 17);
                }
                g.setColor(-1);
                drawCenteredLines(g, screenWidth, screenHeight,wrapText("更多精彩游戏\n尽在游戏频道\nwap.portal.example",screenWidth -20, font, '\n'));
                g.drawString("确定", 2, screenHeight-2, 36);
                g.drawString("退出", screenWidth-2, screenHeight-2, 40);
                break;
            case 103:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(-1);
                g.drawString("是否返回主菜单？",screenWidth >> 1, screenHeight >> 1,17);
                g.drawString("是", 2, screenHeight-2, 36);
                g.drawString("否", screenWidth-2, screenHeight-2, 40);
                break;
            case 104:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if(buttonImage==null){
                    try{
                        buttonImage = Image.createImage("/logo/exit.png");
                    }catch(Exception e1){
                    }
                }
                if(buttonImage!=null){
                    g.drawImage(buttonImage, screenWidth>>1, screenHeight-buttonImage.getHeight()>>1, 17);
                }
                g.setColor(-1);
                drawCenteredLines(g, screenWidth, screenHeight,wrapText("更多精彩游戏\n尽在游戏频道\nwap.portal.example",screenWidth -20, font, '\n'));
                g.drawString("确定", 2, screenHeight-2, 36);
                g.drawString("退出", screenWidth-2, screenHeight-2, 40);
                break;
            case 107:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(-1);
                g.drawString("是否返回主菜单？",screenWidth >> 1, screenHeight >> 1,17);
                g.drawString("是", 2, screenHeight-2, 36);
                g.drawString("否", screenWidth-2, screenHeight-2, 40);
                break;
            case 108:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(-1);
                g.drawString("确定退出游戏？", screenWidth >> 1, screenHeight >> 1,17);
                // The left label is 否 and the right 是 here, the reverse of the other confirm
                // screens.
                g.drawString("否", 2, screenHeight-2, 36);
                g.drawString("是", screenWidth-2, screenHeight-2, 40);
                break;
            case 109:
                if(background==null){
                    background=loadImage("/red0.png");
                }
                if(mapImage2==null){
                    mapImage2=loadImage("/yes.png");
                }
                if(noImage==null){
                    noImage = loadImage("/no.png");
                }
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(background,0, 0, 0);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(soundImage, screenWidth >> 1, screenHeight - soundImage.getHeight() >> 1, 17);
                g.setColor(0xFFFFFF);
                // accessoryType 1 asks a yes/no question. Any other value shows the settings
                // screen, whose left label is 开启 when gameFlag is 0 and 关闭 otherwise.
                if(accessoryType==1){
                    g.drawString("需要开启声音？", screenWidth >> 1, (screenHeight - soundImage.getHeight() >> 1) + soundImage.getHeight() + 10,17);
                    g.drawString("是", 0, screenHeight, 36);
                    g.drawString("否", screenWidth, screenHeight, 40);
                }else{
                    g.drawString("声音设置",screenWidth >> 1, (screenHeight - soundImage.getHeight() >> 1) + soundImage.getHeight() + 10,17);
                    if(gameFlag==0){
                        g.drawString("开启", 0, screenHeight, 36);
                   }else{
                        g.drawString("关闭", 0, screenHeight, 36);
                   }
                    g.drawString("返回", screenWidth, screenHeight, 40);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                break;
            case 110:
                if(background==null){
                    background=loadImage("/red0.png");
                }
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(background,0, 0, 0);
                g.setColor(0xFFFFFF);
                g.drawString("游戏暂停，", screenWidth >> 1, screenHeight >> 1,17);
                g.drawString("请按右软键返回。",screenWidth >> 1, screenHeight / 2 + 30,17);
                g.drawString("返回", screenWidth-2, screenHeight-2, 40);
                break;
            default:
                break;
        }
        // Set at the end of every paint, including frames where states 13 and 30 break out early.
        canPaintFlag = 1;
    }
}
