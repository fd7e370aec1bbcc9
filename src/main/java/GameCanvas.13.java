import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    private Image[] frameImages;
    private Image[] iconImages;
    private static byte gameState;
    private RecordStore rms;
    private static boolean paused;
    private static boolean running;
    private static byte menuState;
    private static Graphics bufferGraphics;
    private static String currentMessage;
    private static String[] equipSlotNames;
    private static String[] labels;
    private static String[] statusText;
    private static String[] messages;
    private static String[] names;
    private static byte focusPane;
    private static byte actionType;
    public static byte mode;
    private static Font smallFont;
    public static final Font font;
    public static int lineHeight;
    public static int screenWidth;
    public static int screenHeight;
    private static Image[] buttonImages;
    private Image slotIcon;
    private Image fogImage;
    private static Image[] barImages;
    private static Image barCap;
    private static Image inventoryImage;
    private static Image[] buttonImages2;
    private static Image cursorImage;
    private static Image armImage;
    private static Image moneyImage;
    private static Image boardImageAlt;
    private static Image[] attackFrames;
    private static Image[] boxProcessImages;
    static Actor player;
    private int animFrame;
    private static String[] dialogBlock;
    private static byte[] bagSlots;
    private static byte[] armBytes;
    private static byte[] bagItems;
    private static byte[] armorSlots;
    private static byte[] bagGrid;
    private static byte[] equipQueue;
    private static int cursorX;
    private static int cursor;
    private static int offset;
    private static int battleCount;
    private static int cursorIndex;
    private static int armState;
    private static int cursorRow;
    private static int coinState;
    private static int rightRow;
    private static byte[] equipRequired;
    private Image arrowImage;

    /**
     * Fills the window at (i, j), w by h, draws its panel, then draws the content for the current
     * mode. Item grids place buttons relative to i and j, while scroll thumbs, hints and bars use
     * screen coordinates.
     */
    public final void drawWindow(Graphics graphics, int i, int j, int w, int h) {
        int k = 0x2b2015;
        graphics.setColor(k);
        graphics.fillRect(i, j, w, h);
        drawPanel(graphics, i, j, w, h);
        graphics.setFont(font);

        switch (mode) {
            case 4:
            case 5:
            case 7:
            case 10:
            case 12:
            case 14:
            case 39:
            case 41: {
                int lX[] = {-50, -50, -50, 46, 46, 46, 79, 79, 79, 112, 112, 112, 46, 79, 112, 46};
                int lY[] = {0, 0, 0, 174, 139, 105, 158, 122, 87, 140, 104, 68, 70, 51, 32, 20};
                // The connecting lines use fixed screen coordinates, not i and j, so the clip is
                // opened to the full screen first.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xd3d2d1);
                graphics.drawLine(58, 44, 58, 174);
                graphics.drawLine(91, 75, 91, 158);
                graphics.drawLine(123, 56, 123, 140);
                graphics.drawLine(59, 46, 112, 46);
                graphics.drawLine(59, 61, 79, 61);
                graphics.drawLine(92, 80, 112, 80);
                graphics.drawLine(59, 101, 79, 101);
                for (int u = 0; u < lX.length; u++) {
                    int x1 = i + lX[u];
                    int y1 = j + lY[u];
                    graphics.setClip(x1, y1, 24, 24);
                    graphics.drawImage(buttonImages2[0], x1, y1, 0x0);
                    x1 = x1 + 3;
                    y1 = y1 + 3;
                    graphics.setClip(x1, y1, 18, 18);
                    // slotIcon is a sheet of 18x18 cells, four per row. Shifting the image by the
                    // cell's column and row inside an 18x18 clip shows one cell. Entry 5 sits at
                    // column 1, row 1, so the sheet is drawn 18 px left and 18 px up.
                    graphics.drawImage(slotIcon, x1 - 18 * (u % 4), y1 - 18 * (u / 4), 0x0);
                    // A slot whose equipRequired entry is zero or less is covered with fogImage.
                    // equipRequired needs an entry for each of the 16 positions.
                    if (equipRequired[u] <= 0) {
                        graphics.drawImage(fogImage, x1, y1, 0x0);
                    }
                }
                int subX = 0;
                int subY = 0;
                // The cursor loop starts at 3, so the first three entries, placed 50 px left of
                // the window, are never cursor targets.
                for (int m = 3; m < lX.length; m++) {
                    if (cursorIndex == m) {
                        subX = subX + lX[m] + 12;
                        subY = subY + lY[m] + 12;
                        // The cursor bobs by one pixel. animFrame / 2 % 2 is 0 for frames 0 and 1,
                        // and 1 for frames 2 and 3. The clip grows by the same amount so the
                        // shifted image is not cut off.
                        graphics.setClip(subX, subY, cursorImage.getWidth() + animFrame / 2 % 2, cursorImage.getHeight() + animFrame / 2 % 2);
                        graphics.drawImage(cursorImage, subX + animFrame / 2 % 2, subY + animFrame / 2 % 2, 0x0);
                    }
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                String strHint = "可用天赋点数" + player.jumpHeight;
                // The hint starts eight full-width character widths in from the right edge,
                // whatever its length.
                graphics.drawString(strHint, screenWidth - 8 * font.charWidth('中'), screenHeight - lineHeight - 6, 0x0);
                break;
            }
            case 16: {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // The digit strip holds 11 equal cells; w1 is the width of one, passed to
                // drawDigits.
                int w1 = inventoryImage.getWidth() / 11;
                int txtX = i + 92;
                int txtY = j + (screenHeight - 107) / 2 + 7;
                int i2 = txtY - 2;
                int strWidth = smallFont.stringWidth("金币");
                graphics.setColor(0xff00);

                String[] sResource = {"金币", "等级", "经验", "生命", "魔法", "攻击", "防御", "天赋"};
                for (int u = 0; u < sResource.length; u++) {
                    graphics.drawImage(arrowImage, screenWidth - arrowImage.getWidth() - 9, i2 + u * 19 + lineHeight - 3, 0x0);
                    // Each label is two characters, so the width of the first stands for all. Rows
                    // are 19 px apart to match the drawDigits rows below.
                    graphics.drawString(sResource[u], txtX - strWidth - 25, i2 + u * 19, 0x0);
                }
                drawDigits(graphics, "" + player.cooldown, inventoryImage, txtX + 15, txtY, w1);
                drawDigits(graphics, "" + player.loopCount, inventoryImage, txtX + 15, txtY + 19, w1);
                drawDigits(graphics, "" + player.effectTimer, inventoryImage, txtX + 15, txtY + 38, w1);
                drawDigits(graphics, "" + player.attackPower + "/" + player.attackRange, inventoryImage, txtX + 15, txtY + 57, w1);
                drawDigits(graphics, "" + player.armor + "/" + player.moveSpeed, inventoryImage, txtX + 15, txtY + 76, w1);
                drawDigits(graphics, "" + player.knockDelay, inventoryImage, txtX + 15, txtY + 95, w1);
                drawDigits(graphics, "" + player.knockDistance, inventoryImage, txtX + 15, txtY + 114, w1);
                drawDigits(graphics, "" + player.jumpHeight, inventoryImage, txtX + 15, txtY + 133, w1);
                // The bar length scales the ratio to 33 px: 40 of 80 gives 1320 / 80 = 16.
                // attackRange and moveSpeed must be nonzero, or the integer division throws
                // ArithmeticException.
                graphics.setClip(7 + barCap.getWidth(), screenHeight - 20 - 268, player.attackPower * 33 / player.attackRange, 5);
                graphics.drawImage(barImages[0], 7 + barCap.getWidth(), screenHeight - 20 - 268, 0x0);
                graphics.setClip(7 + barCap.getWidth(), screenHeight - 20 + 5 - 268, player.armor * 33 / player.moveSpeed, 5);
                graphics.drawImage(barImages[0], 7 + barCap.getWidth(), screenHeight - 20 - 268, 0x0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(barCap, 8, 20, 0x0);
            }
            break;
            case 17:
            case 18:
            case 27:
            case 45: {
                int lX[] = {108, 68, 108, 148, 77, 106, 135};
                int lY[] = {25, 48, 107, 48, 145, 145, 145};
                graphics.setClip(i, j, screenWidth, screenHeight);
                // Anchor 0x10 | 0x1 is TOP | HCENTER; an anchor of 0 is treated as TOP | LEFT.
                graphics.drawImage(attackFrames[animFrame % 2], screenWidth >> 1, j + 40, (0x10 | 0x1));
                int imgCol = boardImageAlt.getWidth() / 18;
                for (int u = 0; u < lX.length; u++) {
                    int x1 = i + lX[u];
                    int y1 = j + lY[u];
                    // Entries 0 to 3 are the bagSlots buttons; entries 4 to 6 show the armBytes
                    // row.
                    int index = u < 4 ? 0 : 1;
                    if (index == 0 && u != cursorX) {
                        graphics.setClip(x1, y1, buttonImages2[0].getWidth(), buttonImages2[0].getWidth());
                        graphics.drawImage(buttonImages2[0], x1, y1, 0x0);
                        if (cursorX != 4) {
                            graphics.setClip(i + lX[4], j + lY[4], buttonImages2[0].getWidth(), buttonImages2[0].getWidth());
                            graphics.drawImage(buttonImages2[0], i + lX[4], j + lY[4], 0x0);
                            graphics.setClip(i + lX[5], j + lY[5], buttonImages2[0].getWidth(), buttonImages2[0].getWidth());
                            graphics.drawImage(buttonImages2[0], i + lX[5], j + lY[5], 0x0);
                            graphics.setClip(i + lX[6], j + lY[6], buttonImages2[0].getWidth(), buttonImages2[0].getWidth());
                            graphics.drawImage(buttonImages2[0], i + lX[6], j + lY[6], 0x0);
                        }
                    }
                    // The lower row shows three entries starting at offset. cursor - offset is the
                    // visible position 0 to 2, so the highlighted button is u = 4 + that, and its
                    // plain frame is skipped.
                    if (index == 1 && u != 4 + (cursor - offset)) {
                        graphics.setClip(x1, y1, buttonImages2[0].getWidth(), buttonImages2[0].getWidth());
                        graphics.drawImage(buttonImages2[0], x1, y1, 0x0);
                    }
                    if ((u < 4 && bagSlots[u] > 0) || (u >= 4 && armBytes[u - 4] > 0)) {
                        byte tmp = u < 4 && bagSlots[u] > 0 ? bagSlots[u] : armBytes[u - 4];
                        int sx = x1 + (buttonImages2[0].getWidth() - 18) / 2;
                        int sy = y1 + (buttonImages2[0].getHeight() - 18) / 2;
                        graphics.setClip(sx, sy, 18, 18);
                        // Item ids start at 1 and 0 means empty, so id tmp maps to sheet cell tmp
                        // - 1. With a 90 px wide sheet imgCol is 5, and id 7 shows column 1 of row
                        // 1.
                        graphics.drawImage(boardImageAlt, sx - 18 * ((tmp - 1) % imgCol), sy - 18 * ((tmp - 1) / imgCol), 0x0);
                    }
                }

                for (int u = 0; u < lX.length; u++) { //光标
                    int x1 = i + lX[u];
                    int y1 = j + lY[u];
                    if (mode == 17) {
                        if (cursorX < 4 && u == cursorX) {
                            if (bagSlots[u] > 0) {
                                graphics.setClip(x1 - 1, y1 - 1, buttonImages2[1].getWidth(), buttonImages2[1].getHeight());
                                // Highlight frames are buttonImages2[1] to [6], cycled by
                                // animFrame % 6 + 1, so the array needs at least seven images.
                                // They are drawn one pixel up and left of the slot.
                                graphics.drawImage(buttonImages2[animFrame % 6 + 1], x1 - 1, y1 - 1, 0x0);
                            } else {
                                graphics.setClip(x1, y1, buttonImages2[0].getWidth(), buttonImages2[0].getHeight());
                                graphics.drawImage(buttonImages2[0], x1, y1, 0x0);
                            }
                            graphics.setClip(x1 + buttonImages2[0].getWidth() / 2 + (animFrame / 2) % 2, y1 + buttonImages2[0].getHeight() / 2 + (animFrame / 2) % 2, buttonImages2[0].getWidth(), buttonImages2[0].getHeight());
                            graphics.drawImage(cursorImage, x1 + buttonImages2[0].getWidth() / 2 + (animFrame / 2) % 2, y1 + buttonImages2[0].getHeight() / 2 + (animFrame / 2) % 2, 0x0);
                        }
                        if (cursorX >= 4 && u == 4 + (cursor - offset)) {
                            if (bagItems[cursor] > 0) {
                                graphics.setClip(x1 - 1, y1 - 1, buttonImages2[1].getWidth(), buttonImages2[1].getHeight());
                                graphics.drawImage(buttonImages2[animFrame % 6 + 1], x1 - 1, y1 - 1, 0x0);
                            } else {
                                graphics.setClip(x1, y1, buttonImages2[0].getWidth(), buttonImages2[0].getHeight());
                                graphics.drawImage(buttonImages2[0], x1, y1, 0x0);
                            }
                            graphics.setClip(x1 + buttonImages2[0].getWidth() / 2 + (animFrame / 2) % 2, y1 + buttonImages2[0].getHeight() / 2 + (animFrame / 2) % 2, buttonImages2[0].getWidth(), buttonImages2[0].getHeight());
                            graphics.drawImage(cursorImage, x1 + buttonImages2[0].getWidth() / 2 + (animFrame / 2) % 2, y1 + buttonImages2[0].getHeight() / 2 + (animFrame / 2) % 2, 0x0);
                        }
                    }
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(boxProcessImages[0], screenWidth >> 1, screenHeight - 30, (0x10 | 0x1));
                // The thumb sits 12 px right of the track's left edge and moves one pixel per
                // cursor step.
                graphics.drawImage(boxProcessImages[1], ((screenWidth - boxProcessImages[0].getWidth()) >> 1) + 12 + cursor, screenHeight - 30, 0x0);
                graphics.setClip(i + 72 + 32, j + 55, 50, 30);
                // The index is clamped to the last name, so every cursorX past the end shows the
                // last entry.
                drawLabel(graphics, equipSlotNames[cursorX > (equipSlotNames.length - 1) ? (equipSlotNames.length - 1) : cursorX], i + 72 + 32, j + 55, 0xff0000, 0xffffff);
            }
            break;
            case 19:
            case 20: {
                String name = labels[3];
                int strWidth = smallFont.stringWidth(name);
                int x4 = i + (screenWidth - strWidth) / 2;
                drawLabel(graphics, name, x4, j + 10, 0xff00, 0xffffff);
                int imgCol = armImage.getWidth() / 18;
                int x0 = 0;
                int y0 = 0;
                graphics.setClip(x0, y0, screenWidth, screenHeight);
                // dw centres the three-column grid within the screen width, measured from i.
                int dw = (screenWidth - buttonImages2[0].getWidth() * 3) / 2;
                for (int u = 0; u < 9; u++) {
                    x0 = i + dw + buttonImages2[0].getWidth() * (u % 3);
                    y0 = j + 60 + (buttonImages2[0].getHeight() * (u / 3));
                    // cursorIndex counts cells across all rows and battleCount is the first
                    // visible row, so subtracting three per row gives the visible cell 0 to 8. The
                    // plain frame is skipped only for an occupied cell, because the highlight
                    // frame replaces it later. An empty cell under the cursor keeps its plain
                    // frame.
                    if (mode == 19 && (cursorIndex - battleCount * 3 == u) && armorSlots[u] > 0) {
                        continue;
                    }
                    graphics.setClip(x0, y0, buttonImages2[0].getWidth(), buttonImages2[0].getHeight());
                    graphics.drawImage(buttonImages2[0], x0, y0, 0x0); //图标框
                }

                for (int u = 0; u < 9; u++) {
                    x0 = i + dw + buttonImages2[0].getWidth() * (u % 3);
                    y0 = j + 60 + (buttonImages2[0].getHeight() * (u / 3));
                    if (armorSlots[u] > 0) {
                        int sx = x0 + (buttonImages2[0].getWidth() - 18) / 2;
                        int sy = y0 + (buttonImages2[0].getHeight() - 18) / 2;
                        graphics.setClip(sx, sy, 18, 18);
                        graphics.drawImage(armImage, sx - 18 * ((armorSlots[u] - 1) % imgCol), sy - 18 * ((armorSlots[u] - 1) / imgCol), 0x0);
                    }
                }

                for (int u = 0; u < 9; u++) { //光标
                    x0 = i + dw + buttonImages2[0].getWidth() * (u % 3);
                    y0 = j + 60 + (buttonImages2[0].getHeight() * (u / 3));
                    if (mode == 19 && cursorIndex - battleCount * 3 == u) {
                        if (armorSlots[u] > 0) {
                            graphics.setClip(x0 - 1, y0 - 1, buttonImages2[1].getWidth(), buttonImages2[1].getHeight());
                            graphics.drawImage(buttonImages2[animFrame % 6 + 1], x0 - 1, y0 - 1, 0x0);
                        }
                        graphics.setClip(x0 + buttonImages2[0].getWidth() / 2 + (animFrame / 2) % 2, y0 + buttonImages2[0].getHeight() / 2 + (animFrame / 2) % 2, buttonImages2[0].getWidth(), buttonImages2[0].getHeight());
                        graphics.drawImage(cursorImage, x0 + buttonImages2[0].getWidth() / 2 + (animFrame / 2) % 2, y0 + buttonImages2[0].getHeight() / 2 + (animFrame / 2) % 2, 0x0);
                    }
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawHudIcon(graphics, boxProcessImages[0], screenWidth - 30 - 28, 60 + 3, 0x11);
                // The scroll thumb moves 4 px per row and steps back 3 px from row 9 on: row 8
                // gives 108, row 9 gives 109.
                drawImageRegionFlipped(graphics, boxProcessImages[1], screenWidth - 30 - 28, 76 + (4 * battleCount) - (battleCount < 9 ? 0 : 3), (0x10 | 0x1));
            }
            break;
            case 21: {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                int lx = 9;
                int ly = 10;
                int lh = 4; //行距
                int color = 0xd8d8d8;
                graphics.setColor(color);
                // Lines are spaced lineHeight plus 4 px.
                for (int i0 = 0; i0 < dialogBlock.length; i0++) {
                    graphics.drawString(dialogBlock[i0], lx, ly + (i0 * (lineHeight + lh)), 0);
                }

            }
            break;
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 28: {
                int imgCol = armImage.getWidth() / 18;
                byte typeTmp = 0;
                int sx = 0;
                int sy = 0;
                // Header band: the label and money row are clipped to the top 60 px of the window.
                graphics.setClip(i, j, screenWidth, 60);
                // Only actionType 23 picks labels[1]; every other value keeps typeTmp at 0 and
                // shows labels[0].
                if (actionType == 22) {
                    typeTmp = 0;

                } else if (actionType == 23) {
                    typeTmp = 1;
                }

                String markLabel = labels[typeTmp];
                int imgWidth = smallFont.stringWidth(markLabel);
                int x4 = i + (screenWidth - imgWidth) / 2;
                drawLabel(graphics, markLabel, x4, j + 10, 0xff00, 0xffffff);
                graphics.drawImage(moneyImage, i + 15, j + 40, 0x0);
                // Here the digit cell width is fixed at 7 rather than taken from the strip width.
                drawDigits(graphics, "" + player.cooldown, inventoryImage, i + 15 + moneyImage.getWidth() + 5, j + 42, 7);
                int imgW0 = buttonImages2[0].getWidth();
                int imgH = buttonImages2[0].getHeight();

                for (int i0 = 0; i0 < 6; i0++) {
                    // Left pane: two columns by three rows of buttons at i + 10. armState - 2 *
                    // cursorRow is the visible cell index.
                    sx = i + 10 + imgW0 * (i0 % 2);
                    sy = j + 60 + (imgH * (i0 / 2));
                    if (actionType == 22) {
                        // The empty branch leaves out the plain frame only where the focused
                        // cursor sits on an occupied slot. The highlight frame drawn in the cursor
                        // loop replaces it.
                        if ((i0 == (armState - (cursorRow << 1)) && armorSlots[i0] > 0 && focusPane == 0)) { //光标
                        } else {
                            graphics.setClip(sx, sy, imgW0, imgH);
                            graphics.drawImage(buttonImages2[0], sx, sy, 0x0);
                        }
                        // typeTmp is reused as the item id for this cell. For an actionType other
                        // than 22 or 23 it stays 0 and no icon is drawn.
                        typeTmp = armorSlots[i0];
                    } else if (actionType == 23) {
                        if ((i0 == (armState - (cursorRow << 1)) && armBytes[i0] > 0 && focusPane == 0)) {
                        } else {
                            graphics.setClip(sx, sy, imgW0, imgH);
                            graphics.drawImage(buttonImages2[0], sx, sy, 0x0);
                        }
                        typeTmp = armBytes[i0];
                    }

                    if (typeTmp > 0) {
                        int sx0 = sx + (imgW0 - 18) / 2;
                        int sy0 = sy + (imgH - 18) / 2;
                        graphics.setClip(sx0, sy0, 18, 18);
                        graphics.drawImage(armImage, sx0 - 18 * ((typeTmp - 1) % imgCol), sy0 - 18 * ((typeTmp - 1) / imgCol), 0x0);
                    }
                }

                for (int i0 = 0; i0 < 6; i0++) { //光标
                    sx = i + 10 + imgW0 * (i0 % 2);
                    sy = j + 60 + (imgH * (i0 / 2));
                    if ((mode == 22 || mode == 23) && focusPane == 0 && (armState - (cursorRow << 1)) == i0) { //光标

                        if (actionType == 22) {
                            if (armorSlots[i0] > 0) {
                                graphics.setClip(sx - 1, sy - 1, buttonImages2[1].getWidth(), buttonImages2[1].getHeight());
                                graphics.drawImage(buttonImages2[animFrame % 6 + 1], sx - 1, sy - 1, 0x0);
                            }
                        } else if (actionType == 23) {
                            if (armBytes[i0] > 0) {
                                graphics.setClip(sx - 1, sy - 1, buttonImages2[1].getWidth(), buttonImages2[1].getHeight());
                                graphics.drawImage(buttonImages2[animFrame % 6 + 1], sx - 1, sy - 1, 0x0);
                            }
                        }

                        graphics.setClip(sx + buttonImages2[0].getWidth() / 2 + (animFrame / 2) % 2, sy + buttonImages2[0].getHeight() / 2 + (animFrame / 2) % 2, buttonImages2[0].getWidth(), buttonImages2[0].getHeight());
                        graphics.drawImage(cursorImage, sx + buttonImages2[0].getWidth() / 2 + (animFrame / 2) % 2, sy + buttonImages2[0].getHeight() / 2 + (animFrame / 2) % 2, 0x0);
                    }
                }
                for (int i0 = 0; i0 < 6; i0++) {
                    sx = i + 100 + imgW0 * (i0 % 2);
                    sy = j + 60 + (imgH * (i0 / 2));
                    // Same rule for the right pane. The trailing semicolon is an empty branch, so
                    // the plain frame is skipped only for the focused, occupied cell.
                    if (i0 == (coinState - (rightRow << 1)) && bagGrid[i0] > 0 && focusPane == 1);
                    else {
                        graphics.setClip(sx, sy, imgW0, imgH);
                        graphics.drawImage(buttonImages2[0], sx, sy, 0x0);
                    }
                    if (bagGrid[i0] > 0) {
                        int sx0 = sx + (imgW0 - 18) / 2;
                        int sy0 = sy + (imgH - 18) / 2;
                        graphics.setClip(sx0, sy0, 18, 18);
                        graphics.drawImage(armImage, sx0 - 18 * ((bagGrid[i0] - 1) % imgCol), sy0 - 18 * ((bagGrid[i0] - 1) / imgCol), 0x0);
                    }
                }

                for (int i0 = 0; i0 < 6; i0++) { //光标
                    sx = i + 100 + imgW0 * (i0 % 2);
                    sy = j + 60 + (imgH * (i0 / 2));
                    if ((mode == 22 || mode == 23) && focusPane == 1 && (coinState - (rightRow << 1)) == i0) { //光标
                        if (bagGrid[i0] > 0) {
                            graphics.setClip(sx - 1, sy - 1, buttonImages2[1].getWidth(), buttonImages2[1].getHeight());
                            graphics.drawImage(buttonImages2[animFrame % 6 + 1], sx - 1, sy - 1, 0x0);
                        }
                        graphics.setClip(sx + buttonImages2[0].getWidth() / 2 + (animFrame / 2) % 2, sy + buttonImages2[0].getHeight() / 2 + (animFrame / 2) % 2, buttonImages2[0].getWidth(), buttonImages2[0].getHeight());
                        graphics.drawImage(cursorImage, sx + buttonImages2[0].getWidth() / 2 + (animFrame / 2) % 2, sy + buttonImages2[0].getHeight() / 2 + (animFrame / 2) % 2, 0x0);
                    }
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawHudIcon(graphics, boxProcessImages[0], (screenWidth >> 1) - 30, 60 + 3, 0x11);
                drawHudIcon(graphics, boxProcessImages[0], screenWidth - 20, 60 + 3, 0x11);
                // Thumbs move 2 px per row, with an extra 2 px once the row reaches 15: row 14
                // gives 104, row 15 gives 108.
                drawImageRegionFlipped(graphics, boxProcessImages[1], (screenWidth >> 1) - 30, 76 + (2 * cursorRow) + (cursorRow < 15 ? 0 : 2), (0x10 | 0x1));
                drawImageRegionFlipped(graphics, boxProcessImages[1], screenWidth - 20, 76 + (2 * rightRow) + (rightRow < 15 ? 0 : 2), (0x10 | 0x1));
            }
            break;
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37: {
                int imgCol = armImage.getWidth() / 18;
                int sx = 0;
                int sy = 0;
                graphics.setClip(i, j, screenWidth, 60);
                String markLabel = labels[2];
                int imgWidth = smallFont.stringWidth(markLabel);
                int x4 = i + (screenWidth - imgWidth) / 2;
                drawLabel(graphics, markLabel, x4, j + 10, 0xff00, 0xffffff);
                int imgW = buttonImages2[0].getWidth();
                int imgH = buttonImages2[0].getHeight();
                graphics.drawImage(moneyImage, i + 15, j + 40, 0x0);
                drawDigits(graphics, "" + player.cooldown, inventoryImage, i + 15 + moneyImage.getWidth() + 5, j + 42, 7);

                for (int i0 = 0; i0 < 4; i0++) {
                    sx = i + 10 + imgW * (i0 % 2);
                    sy = j + 60 + (imgH * (i0 / 2));
                    graphics.setClip(sx, sy, imgW, imgH);
                    // Only the top row gets a plain frame; the second row is covered by the button
                    // bar drawn below.
                    if (i0 < 2) {
                        graphics.drawImage(buttonImages2[0], sx, sy, 0x0);
                    }
                    byte typeTmp;
                    if ((typeTmp = equipQueue[i0]) > 0) {
                        int sx0 = sx + (imgW - 18) / 2;
                        int sy0 = sy + (imgH - 18) / 2;
                        graphics.setClip(sx0, sy0, 18, 18);
                        graphics.drawImage(armImage, sx0 - 18 * ((typeTmp - 1) % imgCol), sy0 - 18 * ((typeTmp - 1) / imgCol), 0x0);
                    }
                }
                // The bar image over the second row depends on armState: 2 picks buttonImages[1],
                // 3 picks [2], and anything else or right-pane focus picks [0]. It is drawn after
                // the icons, so it covers whatever sits in that row.
                if (focusPane == 0) {
                    if (armState == 2) {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(buttonImages[1], i + 10, j + 60 + imgH, 0x0);
                    } else if (armState == 3) {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(buttonImages[2], i + 10, j + 60 + imgH, 0x0);
                    } else {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(buttonImages[0], i + 10, j + 60 + imgH, 0x0);
                    }
                } else {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(buttonImages[0], i + 10, j + 60 + imgH, 0x0);
                }

                for (int i0 = 0; i0 < 4; i0++) { //光标
                    sx = i + 10 + imgW * (i0 % 2);
                    sy = j + 60 + (imgH * (i0 / 2));
                    if (mode == 31 && focusPane == 0 && (armState - (cursorRow << 1)) == i0) { //光标
                        graphics.setClip(sx + buttonImages2[0].getWidth() / 2 + (animFrame / 2) % 2, sy + buttonImages2[0].getHeight() / 2 + (animFrame / 2) % 2, buttonImages2[0].getWidth(), buttonImages2[0].getHeight());
                        graphics.drawImage(cursorImage, sx + buttonImages2[0].getWidth() / 2 + (animFrame / 2) % 2, sy + buttonImages2[0].getHeight() / 2 + (animFrame / 2) % 2, 0x0);
                    }
                }

                for (int i0 = 0; i0 < 6; i0++) {
                    sx = i + 100 + imgW * (i0 % 2);
                    sy = j + 60 + (imgH * (i0 / 2));
                    graphics.setClip(sx, sy, imgW, imgH);
                    graphics.drawImage(buttonImages2[0], sx, sy, 0x0);
                    if (armBytes[i0] > 0) {
                        int sx0 = sx + (imgW - 18) / 2;
                        int sy0 = sy + (imgH - 18) / 2;
                        graphics.setClip(sx0, sy0, 18, 18);
                        graphics.drawImage(armImage, sx0 - 18 * ((armBytes[i0] - 1) % imgCol), sy0 - 18 * ((armBytes[i0] - 1) / imgCol), 0x0);
                    }
                }

                for (int i0 = 0; i0 < 6; i0++) { //光标
                    sx = i + 100 + imgW * (i0 % 2);
                    sy = j + 60 + (imgH * (i0 / 2));
                    if (mode == 31 && focusPane == 1 && (coinState - (rightRow << 1)) == i0) { //光标
                        graphics.setClip(sx + buttonImages2[0].getWidth() / 2 + (animFrame / 2) % 2, sy + buttonImages2[0].getHeight() / 2 + (animFrame / 2) % 2, buttonImages2[0].getWidth(), buttonImages2[0].getHeight());
                        graphics.drawImage(cursorImage, sx + buttonImages2[0].getWidth() / 2 + (animFrame / 2) % 2, sy + buttonImages2[0].getHeight() / 2 + (animFrame / 2) % 2, 0x0);
                    }
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawHudIcon(graphics, boxProcessImages[0], screenWidth - 20 - 28, 60 + 3, 0x11);
                drawImageRegionFlipped(graphics, boxProcessImages[1], screenWidth - 20 - 28, 76 + (2 * rightRow) + (rightRow < 15 ? 0 : 2), (0x10 | 0x1));
            }

            break;
        }

    }
}
