import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    private static byte screenState;

    // 数据存储块
    private RecordStore recordStore;

    private static int counter = 0;

    private static boolean logicFlag;
    private static Graphics g;

    private static String str;
    private static String taskName;
    private static String extraText;

    public static String[] helpmessage;
    private boolean charging;

    // 屏幕的宽度高度
    public static int w;
    public static int h;

    // 各种各种的图片对象
    private Image skillIcons;
    private Image mapImage;
    private Image markerImage;
    private Image[] chargeBar;
    private byte chargeLevel;
    private static Image[] barImages;
    private static Image currentSkillImage;
    private static Image[] skillImages;
    private static Image statusFrame;
    private static Image[] slotFrames;
    static Image hudPanel;
    static Actor mainRole;
    private int bgX;
    private int bgY;
    private int animTick;
    private int markerTick;

    private static MenuPanel messagePanel;   // 消息提示框
    private static MenuPanel helpPanel;      // 操作说明提示框
    public static GameState[] lstStates;

    private byte cooldown;
    private byte shortcutIndex;
    private byte[] shortcuts;
    private byte[] slotItems;
    static byte[] questFlags;
    private static byte[] questProgress;
    private Image[] sceneryTiles;

    // 根据主角脚下的纵坐标决定哪些前景遮挡物需要绘制
    private void drawScenery(Graphics graphics) {
        // The clip is reset to the whole screen so a narrower clip left by earlier drawing cannot
        // cut the foreground tiles.
        graphics.setClip(0, 0, w, h);
        // Tiles are drawn after the hero and only while his foot line is above a tile's threshold,
        // so the tile covers him when he walks behind it. Most thresholds sit 12 to 16 pixels
        // below the tile's top, e.g. the tile at bgY + 240 covers him only while footY < 256.
        int footY = mainRole.posY + mainRole.hitHeight;
        if (footY < 256) {
            graphics.drawImage(sceneryTiles[0], bgX + 96, bgY + 240, 0);
            graphics.drawImage(sceneryTiles[1], bgX + 96, bgY + 256, 0);
        }
        if (footY < 244) {
            graphics.drawImage(sceneryTiles[2], bgX + 112, bgY + 240, 0);
        }
        if (footY < 240) {
            graphics.drawImage(sceneryTiles[0], bgX + 128, bgY + 224, 0);
        }
        if (footY < 228) {
            graphics.drawImage(sceneryTiles[2], bgX + 144, bgY + 224, 0);
        }
        if (footY < 224) {
            graphics.drawImage(sceneryTiles[0], bgX + 160, bgY + 208, 0);
        }
        if (footY < 212) {
            graphics.drawImage(sceneryTiles[2], bgX + 176, bgY + 208, 0);
        }
        if (footY < 208) {
            graphics.drawImage(sceneryTiles[0], bgX + 192, bgY + 192, 0);
        }
        if (footY < 196) {
            graphics.drawImage(sceneryTiles[2], bgX + 208, bgY + 192, 0);
        }
        if (footY < 288) {
            graphics.drawImage(sceneryTiles[0], bgX + 32, bgY + 272, 0);
        }
        if (footY < 276) {
            graphics.drawImage(sceneryTiles[2], bgX + 48, bgY + 272, 0);
        }
        if (footY < 320) {
            graphics.drawImage(sceneryTiles[0], bgX + 208, bgY + 304, 0);
        }
        if (footY < 308) {
            graphics.drawImage(sceneryTiles[2], bgX + 224, bgY + 304, 0);
        }
        if (footY < 304) {
            graphics.drawImage(sceneryTiles[0], bgX + 240, bgY + 288, 0);
        }
        if (footY < 292) {
            graphics.drawImage(sceneryTiles[2], bgX + 256, bgY + 288, 0);
        }
        if (footY < 288) {
            graphics.drawImage(sceneryTiles[0], bgX + 272, bgY + 272, 0);
        }
        if (footY < 276) {
            graphics.drawImage(sceneryTiles[2], bgX + 288, bgY + 272, 0);
        }
        if (footY < 272) {
            graphics.drawImage(sceneryTiles[0], bgX + 304, bgY + 256, 0);
        }
        if (footY < 260) {
            graphics.drawImage(sceneryTiles[2], bgX + 320, bgY + 256, 0);
        }
        if (footY < 272) {
            graphics.drawImage(sceneryTiles[3], bgX + 112, bgY + 256, 0);
        }
        if (footY < 282) {
            graphics.drawImage(sceneryTiles[1], bgX + 128, bgY + 272, 0);
        }
        if (footY < 288) {
            graphics.drawImage(sceneryTiles[3], bgX + 144, bgY + 272, 0);
        }
        if (footY < 218) {
            graphics.drawImage(sceneryTiles[1], bgX + 304, bgY + 208, 0);
        }
        if (footY < 224) {
            graphics.drawImage(sceneryTiles[3], bgX + 320, bgY + 208, 0);
        }
        if (footY < 234) {
            graphics.drawImage(sceneryTiles[1], bgX + 336, bgY + 224, 0);
        }
        if (footY < 240) {
            graphics.drawImage(sceneryTiles[3], bgX + 352, bgY + 224, 0);
        }
        if (footY < 256) {
            graphics.drawImage(sceneryTiles[0], bgX + 336, bgY + 240, 0);
        }
        if (footY < 244) {
            graphics.drawImage(sceneryTiles[2], bgX + 352, bgY + 240, 0);
        }
        if (footY < 224) {
            graphics.drawImage(sceneryTiles[0], bgX + 432, bgY + 208, 0);
            graphics.drawImage(sceneryTiles[1], bgX + 432, bgY + 224, 0);
        }
        // These tiles have no threshold and always cover the hero, wherever he stands.
        graphics.drawImage(sceneryTiles[2], bgX + 448, bgY + 208, 0);
        graphics.drawImage(sceneryTiles[0], bgX + 464, bgY + 192, 0);
        if (footY < 304) {
            graphics.drawImage(sceneryTiles[0], bgX + 416, bgY + 288, 0);
            graphics.drawImage(sceneryTiles[1], bgX + 416, bgY + 304, 0);
        }
        graphics.drawImage(sceneryTiles[2], bgX + 432, bgY + 288, 0);
        graphics.drawImage(sceneryTiles[0], bgX + 448, bgY + 272, 0);
        graphics.drawImage(sceneryTiles[2], bgX + 464, bgY + 272, 0);
        if (footY < 170) {
            graphics.drawImage(sceneryTiles[4], bgX + 160, bgY + 160, 0);
        }
        if (footY < 197) {
            graphics.drawImage(sceneryTiles[5], bgX + 48, bgY + 192, 0);
        }
        if (footY < 352) {
            graphics.drawImage(sceneryTiles[6], bgX + 32, bgY + 304, 0);
        }
        if (footY < 224) {
            graphics.drawImage(sceneryTiles[6], bgX + 256, bgY + 176, 0);
        }
        if (footY < 112) {
            graphics.drawImage(sceneryTiles[6], bgX + 208, bgY + 64, 0);
        }
        if (footY < 144) {
            graphics.drawImage(sceneryTiles[6], bgX + 208, bgY + 96, 0);
        }
        if (footY < 96) {
            graphics.drawImage(sceneryTiles[6], bgX + 336, bgY + 48, 0);
        }
        if (footY < 112) {
            graphics.drawImage(sceneryTiles[6], bgX + 80, bgY + 64, 0);
        }
        if (footY < 352) {
            graphics.drawImage(sceneryTiles[6], bgX - 16, bgY + 304, 0);
        }
        if (footY < 400) {
            graphics.drawImage(sceneryTiles[7], bgX + 272, bgY + 368, 0);
        }
        if (footY < 384) {
            graphics.drawImage(sceneryTiles[7], bgX + 304, bgY + 352, 0);
        }
        if (footY < 448) {
            graphics.drawImage(sceneryTiles[7], bgX + 368, bgY + 416, 0);
        }
        if (footY < 160) {
            graphics.drawImage(sceneryTiles[7], bgX + 432, bgY + 128, 0);
        }
        if (footY < 128) {
            graphics.drawImage(sceneryTiles[7], bgX + 368, bgY + 96, 0);
        }
        if (footY < 160) {
            graphics.drawImage(sceneryTiles[7], bgX + 240, bgY + 128, 0);
        }
        if (footY < 192) {
            graphics.drawImage(sceneryTiles[7], bgX + 272, bgY + 160, 0);
        }
        if (footY < 224) {
            graphics.drawImage(sceneryTiles[7], bgX + 224, bgY + 192, 0);
        }
        if (footY < 128) {
            graphics.drawImage(sceneryTiles[7], bgX + 48, bgY + 96, 0);
        }
        if (footY < 144) {
            graphics.drawImage(sceneryTiles[7], bgX + 64, bgY + 112, 0);
        }
        if (footY < 378) {
            graphics.drawImage(sceneryTiles[4], bgX + 224, bgY + 368, 0);
        }
        // The bottom row of tiles is always drawn on top, whatever footY is.
        graphics.drawImage(sceneryTiles[7], bgX + 176, bgY + 400, 0);
        graphics.drawImage(sceneryTiles[7], bgX + 48, bgY + 432, 0);
        graphics.drawImage(sceneryTiles[7], bgX + 96, bgY + 448, 0);
        graphics.drawImage(sceneryTiles[6], bgX + 112, bgY + 400, 0);
        graphics.drawImage(sceneryTiles[8], bgX + 144, bgY + 448, 0);
        graphics.drawImage(sceneryTiles[8], bgX + 208, bgY + 416, 0);
        graphics.drawImage(sceneryTiles[9], bgX + 224, bgY + 416, 0);
        graphics.drawImage(sceneryTiles[9], bgX + 256, bgY + 416, 0);
        graphics.drawImage(sceneryTiles[9], bgX + 288, bgY + 416, 0);
    }

    // 游戏UI总显示
    private void drawHud(Graphics graphics) {
        // 状态血蓝槽的底
        graphics.setClip(0, 0, w, h);
        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the HUD stays pinned to the bottom
        // edge for any screen height.
        graphics.drawImage(hudPanel, 0, h, 36);
        graphics.drawImage(statusFrame, 7, h, 36);
        // HP值显示
        graphics.setClip(7 + statusFrame.getWidth(),
                h - 20, mainRole.attackPower * 33
                        / mainRole.attackRange, 5);
        graphics.drawImage(barImages[0], 7 + statusFrame.getWidth(), h - 20, 0);
        // MP值显示
        graphics.setClip(7 + statusFrame.getWidth(),
                h - 20 + 5,
                mainRole.armor * 33 / mainRole.moveSpeed, 5);
        graphics.drawImage(barImages[0], 7 + statusFrame.getWidth(), h - 20, 0);
        // A slotItems value of 0 or less leaves the slot empty; a value n of 1 or more picks icon
        // n - 1 from the sheet.
        for (int slot = 0; slot < slotItems.length; slot++) {
            if (slotItems[slot] <= 0)
                continue;
            // Slot 0 sits furthest left and slot 3 nearest the right edge: x = w - 4 - frameWidth
            // * (4 - slot).
            graphics.setClip(w - 4 - slotFrames[1].getWidth() * (4 - slot),
                    h - slotFrames[1].getHeight() + 5, 18, 18);
            // The sheet holds 4 icons of 18 pixels per row. Shifting the sheet by column (n - 1) %
            // 4 and row (n - 1) / 4 puts that icon in the 18x18 clip, e.g. n = 6 shifts it 18 left
            // and 18 up.
            graphics.drawImage(skillIcons, (w - 4 - slotFrames[1].getWidth() * (4 - slot))
                    - 18 * ((slotItems[slot] - 1) % 4),
                    (h - slotFrames[1].getHeight() + 5) - 18
                            * ((slotItems[slot] - 1) / 4), 0);
        }

        graphics.setClip(0, 0, w, h);
        // 魔法充能动画的执行
        if (charging && mainRole.animState == 4 && animTick % 2 == 0) {
            chargeLevel++;
        }
        if (chargeLevel > 0) {
            // (w - 83) >> 1 centres the 83-pixel charge bar, e.g. w = 176 gives 46.
            graphics.drawImage(
                    chargeBar[0],
                    w - 83 >> 1,
                    (h - hudPanel.getHeight())
                            - chargeBar[0].getHeight(),
                    0);
            drawImageRegion(graphics, chargeBar[0], (w - 83 >> 1) + 69,
                    (h - hudPanel.getHeight()) - chargeBar[0].getHeight(), 0);
            // Once full, all 11 segments are drawn only on even ticks, so the full bar blinks.
            if (chargeLevel >= 10) {
                for (int seg = 0; seg < 11; seg++) {
                    if (animTick % 2 != 0)
                        continue;
                    graphics.drawImage(
                            chargeBar[1],
                            (w - 83 >> 1) + seg
                                    * chargeBar[1].getWidth()
                                    + chargeBar[0].getWidth(),
                            (h - hudPanel.getHeight())
                                    - chargeBar[1].getHeight()
                                    - 1, 0);
                }

            } else {
                // Below full, one segment is drawn per charge level.
                for (int seg = 0; seg < chargeLevel; seg++) {
                    graphics.drawImage(
                            chargeBar[1],
                            (w - 83 >> 1) + seg
                                    * chargeBar[1].getWidth()
                                    + chargeBar[0].getWidth(),
                            (h - hudPanel.getHeight())
                                    - chargeBar[1].getHeight()
                                    - 1, 0);
                }

            }
            // The skill image is chosen once, as the charge passes level 7. Shortcut codes 4 to 16
            // pick skillImages[code - 4], and any other code leaves currentSkillImage as it was.
            if (chargeLevel == 7) {
                switch (shortcuts[shortcutIndex] - 4) {
                    case 0:
                    case 1:
                    case 2:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        currentSkillImage = skillImages[shortcuts[shortcutIndex] - 4];
                        break;

                    case 3:
                    case 4:
                    case 5:
                        currentSkillImage = skillImages[shortcuts[shortcutIndex] - 4];
                        break;

                    default:
                        break;
                }
            }
            // The level is capped at 10 so it never overflows the byte while charging goes on.
            if (chargeLevel >= 10) {
                chargeLevel = 10;
            }
        }
        // Here slot 0 is the rightmost frame, with its right edge at w - 7. The slot equal to
        // cooldown cycles through frames 1 to 6 with animTick.
        for (int slot = 0; slot < 4; slot++) {
            if (cooldown == slot) {
                graphics.drawImage(slotFrames[animTick % 6 + 1],
                        w - 7 - slotFrames[1].getWidth() * slot,
                        h, 40);
            } else {
                graphics.drawImage(slotFrames[1], w - 7
                        - slotFrames[1].getWidth() * slot, h, 40);
            }

        }

    }

    // 绘制大地图背景和当前位置的闪烁标记
    private void drawCharacter(Graphics g) {
        // This local w shadows the screen width and holds the width of one marker frame. The
        // marker image is a strip of 3 frames.
        int w = markerImage.getWidth() / 3;
        g.drawImage(mapImage, 0, 0, 0);
        // XX and YY are indexed by lstStates[2].spriteIndex, which must be 0 to 14.
        int[] XX = {104, 104, 104, 101, 156, 145, 188, 188, 188, 188, 82,
                37, 127, 76, 168};
        int[] YY = {104, 104, 104, 72, 33, 134, 134, 134, 134, 134, 137,
                148, 176, 220, 258};
        // The marker steps frames every 4 calls: ticks 1-3 show frame 0, 4-7 frame 1 and 8-11
        // frame 2. Tick 12 shows frame 0 and resets, giving a 12-call cycle.
        markerTick++;
        if (lstStates[2].spriteIndex != 13) {
            g.setClip(XX[lstStates[2].spriteIndex],
                    YY[lstStates[2].spriteIndex], markerImage.getWidth() / 3, markerImage.getHeight());
            if (markerTick < 4) {
                g.drawImage(markerImage, XX[lstStates[2].spriteIndex],
                        YY[lstStates[2].spriteIndex], 0);
            } else if (markerTick < 8) {
                // Drawing the strip shifted left by w times n shows frame n through the one-frame
                // clip.
                g.drawImage(markerImage, XX[lstStates[2].spriteIndex] - w
                        * 1, YY[lstStates[2].spriteIndex], 0);
            } else if (markerTick < 12) {
                g.drawImage(markerImage, XX[lstStates[2].spriteIndex] - w
                        * 2, YY[lstStates[2].spriteIndex], 0);
            } else {
                markerTick = 0;
                g.drawImage(markerImage, XX[lstStates[2].spriteIndex],
                        YY[lstStates[2].spriteIndex], 0);
            }
        } else if (mainRole.posY + mainRole.hitHeight < 345) {
            g.setClip(XX[lstStates[2].spriteIndex],
                    YY[lstStates[2].spriteIndex], markerImage.getWidth() / 3, markerImage.getHeight());
            if (markerTick < 4) {
                g.drawImage(markerImage, XX[lstStates[2].spriteIndex],
                        YY[lstStates[2].spriteIndex], 0);
            } else if (markerTick < 8) {
                g.drawImage(markerImage, XX[lstStates[2].spriteIndex] - w
                        * 1, YY[lstStates[2].spriteIndex], 0);
            } else if (markerTick < 12) {
                g.drawImage(markerImage, XX[lstStates[2].spriteIndex] - w
                        * 2, YY[lstStates[2].spriteIndex], 0);
            } else {
                markerTick = 0;
                g.drawImage(markerImage, XX[lstStates[2].spriteIndex],
                        YY[lstStates[2].spriteIndex], 0);
            }
        } else {
            g.setClip(80, 179, w, markerImage.getHeight());
            if (markerTick < 4) {
                g.drawImage(markerImage, 80, 179, 0);
            } else if (markerTick < 8) {
                g.drawImage(markerImage, 80 - w * 1, 179, 0);
            } else if (markerTick < 12) {
                g.drawImage(markerImage, 80 - w * 2, 179, 0);
            } else {
                g.drawImage(markerImage, 80, 179, 0);
                markerTick = 0;
            }
        }
    }

    // 按编号生成提示消息并弹出提示框
    public static void setMessage(int messageId) {
        // An unknown id still builds a panel with empty text, which replaces the message shown
        // before.
        String text = "";
        switch (messageId) {
            default:
                break;

            case 1:
                text = "\u6CA1\u6709\u5E93\u5B58\u4E86";
                break;

            case 2:
                text = "\u751F\u547D\u503C\u5DF2\u6EE1";
                break;

            case 3:
                text = "\u6CD5\u529B\u503C\u5DF2\u6EE1";
                break;

            case 4:
                text = "\u6CD5\u529B\u503C\u4E0D\u8DB3";
                break;

            case 5:
                text = "\u606d\u559c\u86a9\u5c24\u5347\u7ea7";
                break;

            case 6:
                text = "\u57CE\u91CC\u7684\u8001\u5976\u5976\u9700\u8981\u4F60\u5E2E\u52A9";
                break;

            case 7:
                text = "\u5492\u8BED\u5DF2\u7ECF\u89E3\u9664\u3002\u8D76\u7D27\u628A\u8FD9\u4E2A\u597D\u6D88\u606F\u544A\u8BC9\u662D\u9732\u6751\u7684\u8001\u5976\u5976\u5427";
                break;

            case 8:
                text = "获得 100 金钱";
                break;

            case 9:
                text = "\u5171\u5DE5\u5DF2\u88AB\u964D\u4F0F\uFF0c\u4E5D\u9ECE\u6751\u9886\u5730\u6536\u590D";
                break;

            case 10:
                // Case 10 shows a running count from questProgress[2] until questFlags[2] becomes
                // nonzero, then a fixed text.
                if (questFlags[2] == 0) {
                    text = (new StringBuffer(
                            "\u5DF2\u7ECF\u89E3\u6551\u4E86")).append(questProgress[2]).append(
                            "\u4E2A\u5144\u5F1F").toString();
                } else {
                    text = "\u89E3\u6551\u4EFB\u52A1\u5DF2\u7ECF\u5B8C\u6210!\u548C\u65CF\u957F\u4F1A\u5408\u5427";
                }
                break;

            case 11:
                text = "\u65F1\u9B43\u5DF2\u88AB\u964D\u670D\uFF0C\u6325\u519B\u5357\u4E0B\u6E21\u9EC4\u6CB3";
                break;

            case 12:
                text = "\u9700\u8981\u6536\u590D\u4E5D\u9ECE\u6751\u5931\u5730\u540E\u624D\u80FD\u8FDB\u5165\u5730\u4E0B\u56DA\u57CE";
                break;

            case 13:
                text = "\u9700\u8981\u6551\u52A9\u60A8\u7684\u4E5D\u4E2A\u5144\u5F1F\u624D\u80FD\u8FDB\u5165\u987F\u4E18";
                break;

            case 14:
                text = "\u9700\u8981\u6218\u8D25\u65F1\u9B43";
                break;

            case 101:
                taskName = "\u7D2B\u971E\u5C71\u89E3\u5492";
                // Cases 101 to 105 store the task title in taskName and prefix it with str. If str
                // is null, String.valueOf makes the text start with "null".
                text = (new StringBuffer(String.valueOf(str))).append(taskName)
                        .toString();
                break;

            case 102:
                taskName = "\u6536\u590D\u4E5D\u9ECE\u65CF";
                text = (new StringBuffer(String.valueOf(str))).append(taskName)
                        .toString();
                break;

            case 103:
                taskName = "\u62EF\u6551\u4E5D\u5144\u5F1F";
                text = (new StringBuffer(String.valueOf(str))).append(taskName)
                        .toString();
                break;

            case 104:
                taskName = "\u51FB\u9000\u65F1\u9B43";
                text = (new StringBuffer(String.valueOf(str))).append(taskName)
                        .toString();
                break;

            case 105:
                taskName = "\u9010\u9E7F\u4E2D\u539F";
                text = (new StringBuffer(String.valueOf(str))).append(taskName)
                        .toString();
                break;

            case 1000:
                // Case 1000 shows the hero's own label as the message.
                text = mainRole.label;
                break;
        }
        // The text is wrapped to 50 pixels less than the screen width before the panel is built.
        messagePanel = new MenuPanel(null, wrapLines(
                text, w - 50), 0, -30, 10, 0, 0, 1, 30, (byte) 3);
    }

    // 按编号生成按键操作说明并弹出提示框
    private static void setHelpMessage(int messageId) {
        // An unknown id gives a help panel with empty text.
        String text = "";
        switch (messageId) {
            case 0:
                text = "\u3010\u5DE6\u8F6F\u952E\u3011\uFF1A\u786E\u5B9A\u3002\u6E38\u620F\u4E2D\u8C03\u7528\u4E3B\u89D2\u76F8\u5173\u83DC\u5355";
                break;

            case 3:
                text = "\u30100 \u952E\u3011:\u6E38\u620F\u4E2D\u8C03\u7528\u4E16\u754C\u5730\u56FE";
                break;

            case 1:
                text = "\u3010\u53F3\u8F6F\u952E\u3011\uFF1A\u53D6\u6D88\u3002\u6E38\u620F\u4E2D\u8C03\u7528\u7CFB\u7EDF\u83DC\u5355";
                break;

            case 4:
                text = "\u3010* \u952E\u3011\uFF1A\u6E38\u620F\u4E2D\u9009\u62E9\u5F53\u524D\u5FEB\u6377\u65B9\u5F0F";
                break;

            case 2:
                text = "\u3010\u4E2D\u952E\u548C5\u952E\u3011\uFF1A\u786E\u5B9A\u3002\u653B\u51FB\u3002NPC\u5BF9\u8BDD\u3002";
                break;

            case 5:
                text = "\u3010# \u952E\u3011\uFF1A\u6E38\u620F\u4E2D\u4F7F\u7528\u5F53\u524D\u5FEB\u6377\u529F\u80FD";
                break;

            case 6:
                text = "\u8FDB\u5165\u6280\u80FD\u83DC\u5355\uFF0C5\u6216\u786E\u8BA4\u952E\u53EF\u4EE5\u5B66\u4E60\u6280\u80FD\uFF0C\u628A\u6280\u80FD\u79FB\u52A8\u5230\u5FEB\u6377\u680F\u4E2D\u4F7F\u7528";
                break;

            case 7:
                text = "\u957F\u6309#\u952E\u53EF\u4EE5\u91CA\u653E\u5F53\u524D\u5FEB\u6377\u680F\u9009\u4E2D\u7684\u9B54\u6CD5";
                break;

            case 8:
                text = "\u4E3B\u89D2\u5C5E\u6027\uFF0C\u9053\u5177\uFF0C\u4EFB\u52A1\u63D0\u793A\u90FD\u53EF\u4EE5\u6309\u5DE6\u8F6F\u952E\uFF0C\u901A\u8FC7\u4E3B\u89D2\u76F8\u5173\u83DC\u5355\u8FDB\u5165";
                break;

            case 9:
                text = "\u4E3B\u89D2\u6280\u80FD\uFF0C\u7269\u54C1\u5408\u6210\u90FD\u53EF\u4EE5\u6309\u5DE6\u8F6F\u952E\uFF0C\u901A\u8FC7\u4E3B\u89D2\u76F8\u5173\u83DC\u5355\u8FDB\u5165";
                break;

            case 10:
                text = "\u5728\u8D2D\u4E70\uFF0C\u5408\u6210\uFF0C\u6280\u80FD\u7CFB\u7EDF\u83DC\u5355\u4E2D\uFF0C\u6309\u786E\u8BA4\u952E\u53EF\u4EE5\u770B\u5230\u76F8\u5E94\u7684\u4FE1\u606F";
                break;
        }
        // Help text wraps 10 pixels narrower than messages, to w - 60.
        helpPanel = new MenuPanel(null, wrapLines(
                text, w - 60), -(w - 50), 5, 0, 5, 1, 0, 30, (byte) 3);
    }

}
