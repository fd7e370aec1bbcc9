import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private Image[] frameImages;
    private static Image background;
    private Image[] iconImages;
    private Image mapImage2;
    private static byte gameState;
    private RecordStore recordStore;
    private static int tickCount = 0;
    private static boolean running;
    private static int level;
    private static String[] labels;
    private static String[] messages;
    private static String[] names;
    public static String[] helpLines;
    private static byte[][] cardStats;
    private static byte accessoryType;
    public static byte mode;
    public static final Font font;
    public static int screenWidth;
    public static int screenHeight;
    static Random random;
    private static Image birdImage;
    private static Image barCap;
    private static Image armImage;
    private static Image boardImageAlt;
    private static Image[] boardImages;
    static Actor player;
    private MenuPanel dialogPanel;
    private MenuPanel battleMenu;
    private MenuPanel boardSprite;
    private static byte[][] levelData;
    private static byte[] levelIndexes;
    private static byte[] armBytes;
    private static byte[] bagItems;
    private static byte[] armorSlots;
    private static byte[] columnSource;
    private static byte[] bagGrid;
    private static byte[] equipQueue;
    private static byte[] discardCards;
    private static int armState;
    private static int cursorRow;
    private static int coinState;
    private static int rightRow;
    public static int delay;
    private byte[] colorCycle;
    private byte[] mapBuffer;

    /**
     * Spawns an effect animation near the player. Ids below 100 read a levelConfig row: column 1
     * is passed to the animation, and column 3 is taken from player.armor. Ids 101 and 102 reload
     * bird0.png at fixed positions and cost no armor.
     */
    private void addEffect(int effectId) {
        byte b = 0;
        if (effectId < 100) {
            b = GameCanvas.levelConfig[effectId][1];
        }
        // The effect is placed relative to the player according to the player's facing state
        switch (effectId) {
            // Player states 5 to 8 each pick their own offset. Any other state adds no animation,
            // but an id below 100 still deducts armor.
            case 0:
                if (GameCanvas.player.state == 7) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX - 20, GameCanvas.player.posY - 35, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 6) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX + 15, GameCanvas.player.posY - 50, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 5) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX - 35, GameCanvas.player.posY - 60, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 8) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX + 20, GameCanvas.player.posY - 30, b, effectId, 0));
                }
                break;
            case 1:
                if (GameCanvas.player.state == 7) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX - 20, GameCanvas.player.posY, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 6) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX + 50, GameCanvas.player.posY - 30, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 5) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX - 30, GameCanvas.player.posY - 30, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 8) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX + 40, GameCanvas.player.posY, b, effectId, 0));
                }
                break;
            case 2:
            case 8:
            case 11:
                if (GameCanvas.player.state == 7) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX - 50, GameCanvas.player.posY - 60, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 6) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX + 20, GameCanvas.player.posY - 90, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 5) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX - 60, GameCanvas.player.posY - 90, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 8) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX + 36, GameCanvas.player.posY - 71, b, effectId, 0));
                }
                break;
            // Same offsets as case 0.
            case 3:
            case 4:
            case 5:
                if (GameCanvas.player.state == 7) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX - 20, GameCanvas.player.posY - 35, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 6) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX + 15, GameCanvas.player.posY - 50, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 5) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX - 35, GameCanvas.player.posY - 60, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 8) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX + 20, GameCanvas.player.posY - 30, b, effectId, 0));
                }
                break;
            case 6:
                if (GameCanvas.player.state == 7) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX - 20, GameCanvas.player.posY, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 6) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX + 50, GameCanvas.player.posY - 40, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 5) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX - 40, GameCanvas.player.posY - 50, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 8) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX + 50, GameCanvas.player.posY, b, effectId, 0));
                }
                break;
            case 7:
                // Case 0's offsets shifted 20 pixels lower.
                if (GameCanvas.player.state == 7) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX - 20, GameCanvas.player.posY - 35 + 20, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 6) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX + 15, GameCanvas.player.posY - 50 + 20, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 5) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX - 35, GameCanvas.player.posY - 60 + 20, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 8) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX + 20, GameCanvas.player.posY - 30 + 20, b, effectId, 0));
                }
                break;
            case 9:
            case 10:
            case 12:
                if (GameCanvas.player.state == 7) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX - 20, GameCanvas.player.posY - 70, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 6) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX, GameCanvas.player.posY - 100, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 5) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX - 30, GameCanvas.player.posY - 100, b, effectId, 0));
                    break;
                }
                if (GameCanvas.player.state == 8) {
                    this.addEntry(new EffectAnimation(GameCanvas.birdImage, GameCanvas.player.posX + 40, GameCanvas.player.posY - 70, b, effectId, 0));
                }
                break;
            case 101:
                GameCanvas.birdImage = loadImage("/bird0.png");
                this.addEntry(new EffectAnimation(GameCanvas.birdImage, 384, 272, 0, effectId, 0));
                break;
            case 102:
                GameCanvas.birdImage = loadImage("/bird0.png");
                this.addEntry(new EffectAnimation(GameCanvas.birdImage, 32, 320, 0, effectId, 0));
                break;
            default:
                break;
        }
        // Armor is charged after placement and even when no animation was added.
        if (effectId < 100) {
            GameCanvas.player.armor -= GameCanvas.levelConfig[effectId][3];
        }
    }

    /**
     * Shows s as a wrapped dialog. Lines are split at screenWidth - 45. A nonzero iconId loads
     * "/<iconId>.png" (12 gives "/12.png"), and 0 falls back to barCap.
     */
    private void showMessage(final String s, final int iconId) {
        this.dialogPanel = new MenuPanel(null, splitLines(s, GameCanvas.screenWidth - 45), -GameCanvas.screenWidth, GameCanvas.screenHeight, 0, GameCanvas.screenHeight, 0, 0, 20, (byte)0);
        if (iconId != 0) {
            this.dialogPanel.cornerIcon = loadImage("/" + iconId + ".png");
        }
        else {
            this.dialogPanel.cornerIcon = GameCanvas.barCap;
        }
        this.dialogPanel.selectedIndex = 0;
        // Mode 8 with delay 4 is set after the panel is fully built.
        GameCanvas.mode = 8;
        final int n = 4;
        GameCanvas.delay = n;
    }

    /**
     * Resets the board counters and the first row, window and level slice for a new game.
     * battleMenu must already exist.
     */
    private void initGame() {
        GameCanvas.cursorRow = 0;
        GameCanvas.armState = 0;
        GameCanvas.rightRow = 0;
        GameCanvas.coinState = 0;
        // Six bytes, so loadRow(0) copies bagItems[0..5]; bagItems needs at least 6 entries.
        GameCanvas.armBytes = new byte[6];
        loadRow(0);
        fillLevelBuffer(0);
        GameCanvas.armImage = GameCanvas.boardImageAlt;
        this.boardSprite = new MenuPanel(GameCanvas.boardImages, null, 0, -GameCanvas.screenHeight, 0, 0, 0, 8, 20, (byte)2);
        this.boardSprite.moveDirs(-6);
        // mode and battleMenu.resultCode both end up as 31.
        this.battleMenu.resultCode = (GameCanvas.mode = 31);
    }

    /**
     * Copies a window of armBytes.length bytes starting at bagStart. For example, loadRow(6) with
     * 6 slots copies bagItems[6..11]. A window that runs past the source end throws
     * ArrayIndexOutOfBoundsException. The same rule holds for the three copies below.
     */
    private static void loadRow(final int bagStart) {
        for (int i = 0; i < GameCanvas.armBytes.length; ++i) {
            GameCanvas.armBytes[i] = GameCanvas.bagItems[bagStart + i];
        }
    }

    private static void loadColumn(final int n) {
        for (int i = 0; i < GameCanvas.armorSlots.length; ++i) {
            GameCanvas.armorSlots[i] = GameCanvas.columnSource[n + i];
        }
    }

    private static void loadSelection(final int bagStart) {
        for (int i = 0; i < GameCanvas.equipQueue.length; ++i) {
            GameCanvas.equipQueue[i] = GameCanvas.discardCards[bagStart + i];
        }
    }

    private void loadMap(final int mapRow) {
        for (int i = 0; i < this.mapBuffer.length; ++i) {
            this.mapBuffer[i] = this.colorCycle[mapRow + i];
        }
    }

    /**
     * Fills bagGrid from levelIndexes starting at n. Each value is stored plus 1, so 0 can mark
     * slots past the end. For example, n = 3 with 5 indexes and 4 slots gives index 3 + 1, index 4
     * + 1, 0, 0. A stored 127 wraps to -128.
     */
    private static void fillDecodeBuffer(final int n) {
        for (int i = 0; i < GameCanvas.bagGrid.length; ++i) {
            if (i + n < GameCanvas.levelIndexes.length) {
                GameCanvas.bagGrid[i] = (byte)(GameCanvas.levelIndexes[i + n] + 1);
            }
            else {
                GameCanvas.bagGrid[i] = 0;
            }
        }
    }

    /**
     * Same padding rule as fillDecodeBuffer, read from levelData.
     */
    private static void fillLevelBuffer(final int n) {
        int n2 = 0;
        // Row 1 is used from the sixth loop on (loopCount 6 and up). Earlier loops use row 0.
        if (GameCanvas.player.loopCount > 5) {
            n2 = 1;
        }
        for (int i = 0; i < GameCanvas.bagGrid.length; ++i) {
            if (i + n < GameCanvas.levelData[n2].length) {
                GameCanvas.bagGrid[i] = (byte)(GameCanvas.levelData[n2][i + n] + 1);
            }
            else {
                GameCanvas.bagGrid[i] = 0;
            }
        }
    }

    /**
     * Resolves the two equip slots. Card ids are 1-based (0 means an empty slot), so each id minus
     * 1 indexes cardStats. Column 6 of a card row is its upgrade count, and column 0 picks which
     * stats grow. If either slot is empty, or neither holds card 8, the result is stage 8.
     */
    private void resolveTurn() {
        int index = 0;
        if (GameCanvas.equipQueue[0] != 0 && GameCanvas.equipQueue[1] != 0) {
            if (GameCanvas.equipQueue[0] == 8 || GameCanvas.equipQueue[1] == 8) {
                // Two 8 cards consume nothing: the result is stage 9 and the slots are kept.
                if (GameCanvas.equipQueue[0] == 8 && GameCanvas.equipQueue[1] == 8) {
                    this.changeStage(9);
                    GameCanvas.accessoryType = 31;
                    return;
                }
                // index is the slot holding the 8 card. The other slot, 1 - index, is the card
                // being upgraded.
                for (int i = 0; i < 2; ++i) {
                    if (GameCanvas.equipQueue[i] == 8) {
                        index = i;
                        break;
                    }
                }
                if (GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6] == 0) {
                    // The two randomInt calls are independent draws. The first passes 5 of 10
                    // values and the second passes 4 of 10 (0, 3, 6, 9), so this first upgrade
                    // succeeds 70% of the time.
                    if (randomInt(10) % 2 == 0 || randomInt(10) % 3 == 0) {
                        // Types 0 and 3 raise the same stats and differ only in column 5 (+10
                        // versus +20). A type outside 0..3 changes no stats, not even the count,
                        // yet still reports stage 10. Stats are bytes, so repeated gains wrap past
                        // 127.
                        if (GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][0] == 0) {
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][1] += 3;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][3] += 3;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][5] += 10;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][0] == 1) {
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][2] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][5] += 10;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][0] == 2) {
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][1] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][3] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][5] += 20;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][0] == 3) {
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][1] += 3;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][3] += 3;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][5] += 20;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        // The 8 card is used up on success and failure alike. Only slot index is
                        // cleared, so equipQueue[1 - index] stays valid for the lookups that
                        // follow.
                        GameCanvas.equipQueue[index] = 0;
                        GameCanvas.discardCards[index] = 0;
                        this.changeStage(10);
                        return;
                    }
                    // A failure at count 0 costs only the 8 card. The count is not lowered, unlike
                    // the later levels.
                    GameCanvas.equipQueue[index] = 0;
                    GameCanvas.discardCards[index] = 0;
                    this.changeStage(9);
                }
                else if (GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6] == 1) {
                    // The second upgrade has a 50% chance. On failure the count drops back to 0.
                    if (randomInt(10) % 2 == 0) {
                        if (GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][0] == 0) {
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][1] += 3;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][3] += 3;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][5] += 10;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][0] == 1) {
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][2] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][5] += 10;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][0] == 2) {
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][1] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][3] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][5] += 20;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][0] == 3) {
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][1] += 3;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][3] += 3;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][5] += 20;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        GameCanvas.equipQueue[index] = 0;
                        GameCanvas.discardCards[index] = 0;
                        this.changeStage(10);
                        return;
                    }
                    GameCanvas.equipQueue[index] = 0;
                    GameCanvas.discardCards[index] = 0;
                    // This must run after the clear above but reads slot 1 - index, which that
                    // clear leaves untouched.
                    GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6]--;
                    this.changeStage(9);
                }
                else if (GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6] == 2) {
                    // The third upgrade has a 40% chance (0, 3, 6 or 9 out of 10).
                    if (randomInt(10) % 3 == 0) {
                        if (GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][0] == 0) {
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][1] += 3;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][3] += 3;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][5] += 10;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][0] == 1) {
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][2] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][5] += 10;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][0] == 2) {
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][1] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][3] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][5] += 20;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][0] == 3) {
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][1] += 3;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][3] += 3;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][5] += 20;
                            GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        GameCanvas.equipQueue[index] = 0;
                        GameCanvas.discardCards[index] = 0;
                        this.changeStage(10);
                        return;
                    }
                    GameCanvas.equipQueue[index] = 0;
                    GameCanvas.discardCards[index] = 0;
                    GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6]--;
                    this.changeStage(9);
                }
                else {
                    GameCanvas.equipQueue[index] = 0;
                    GameCanvas.discardCards[index] = 0;
                    GameCanvas.cardStats[GameCanvas.equipQueue[1 - index] - 1][6]--;
                    this.changeStage(9);
                }
            }
            else {
                this.changeStage(8);
                GameCanvas.accessoryType = 31;
            }
        }
        else {
            this.changeStage(8);
            GameCanvas.accessoryType = 31;
        }
    }

    /**
     * Returns a random value below n in magnitude. For positive n, ">>> 1" clears the sign bit
     * first, so the result always falls in 0..n-1. For example, nextInt() = -7 becomes 2147483644,
     * and % 10 gives 4.
     */
    private static int randomInt(final int n) {
        int nextInt;
        if (n > 0) {
            nextInt = (GameCanvas.random.nextInt() >>> 1) % n;
        }
        else {
            // For n <= 0 the raw value is used, so the result takes the sign of nextInt() and lies
            // between -(|n|-1) and |n|-1. n == 0 throws ArithmeticException.
            nextInt = GameCanvas.random.nextInt() % -n;
        }
        return nextInt;
    }
}
