import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private Image[] images;
    private static byte statusFlag;
    private Image arrowIcon;
    private RecordStore recordStore;
    private static boolean paused;
    private static boolean running;
    private static Graphics bufferGraphics;
    private static String hintText;
    private static String statusText;
    private static String itemStatUpMsg;
    private static String bagFullMsg;
    private static String[] labels;
    private static String[] messages;
    private static String[] names;
    private static String[] bonusLabels;
    private static String[] gaugeNames;
    public static String[] helpLines;
    private static String[][] itemTable;
    private static byte[][] cardStats;
    private static String[][] dialogTable;
    private static int[][] effectTable;
    private static byte accessoryType;
    public static byte mode;
    private boolean leftHeld;
    private boolean downPressed;
    private boolean leftPressed;
    private boolean downHeld;
    private boolean attackPressed;
    private boolean battleMode;
    private static Font smallFont;
    public static int lineHeight;
    public static int screenWidth;
    public static int screenHeight;
    private Image[] gaugeImages;
    private byte animPhase;
    private int animFrame;
    private static String[] dialogBlock;
    private static int goldCount;
    private static int dialogWidth;
    private static int dialogHeight;
    private byte cursorIndex2;
    private boolean confirmed;
    private static byte[] bagSlots;
    private static byte[] armBytes;
    private static byte[] armorSlots;
    private static byte[] bagGrid;
    private static byte[] equipQueue;
    private static int cursorX;
    private static int cursor;
    private static int offset;
    private static int battleCount;
    private static int cursorIndex;
    private static int selectedIndex;
    private static int armState;
    private static int cursorRow;
    private static int coinState;
    private static int rightRow;
    private int textY = 0;
    private byte colorIndex;
    private byte[] colorCycle;
    private boolean fading;

    private void showItemInfo(int option) {
        animFrame = 0;
        selectedIndex = 0;
        textY = 0;
        // The current mode is saved in accessoryType before this method overwrites it with the
        // info-dialog mode.
        accessoryType = mode;
        int index = 0;
        // Slot arrays hold one-based item numbers, so each lookup subtracts 1 to get the table
        // row. A stored 3 selects row 2.
        if (option == 0) {
            if (cursorX < 4) {
                index = bagSlots[cursorX]-1;
            } else {
                index = armBytes[cursor - offset]-1;

            }
            mode = 18;
        } else if (option == 1) {
            // Three slots per page: the page start battleCount * 3 is taken off the cursor. With
            // cursorIndex 7 and battleCount 2 the slot is 1.
            index = armorSlots[cursorIndex - battleCount * 3]-1;
            mode = 20;
        } else if (option == 2) {
            // Two slots per row: cursorRow << 1 is the row's first slot. With armState 7 and
            // cursorRow 3 the slot is 1.
            index = armorSlots[armState - (cursorRow << 1)]-1;
            mode = 24;
        } else if (option == 3) {
            index = bagGrid[coinState - (rightRow << 1)]-1;
            mode = 25;
        } else if (option == 4) {
            index = armBytes[armState - (cursorRow << 1)]-1;
            mode = 24;
        } else if (option == 5) {
            index = bagGrid[coinState - (rightRow << 1)]-1;
            mode = 25;
        } else if (option ==6 ){
            index = armBytes[coinState - (rightRow << 1)]-1;
            mode = 33;
        } else if (option ==7 ){
            index = equipQueue[armState - (cursorRow << 1)]-1;
            mode = 34;
        }else if (option==8){
            index = cursorIndex;
            mode = 4;
        }
        int price;
        String text;
        // Options 0, 4 and 5 read itemTable and cardStats. Options 1 to 3 read dialogTable and
        // effectTable. Options 6 and 7 reuse the cardStats layout at full price. Option 8 uses the
        // inline skill table with levelConfig.
        if (option == 0 || option == 4 || option == 5) {
            price = cardStats[index][5];
            if (option == 4) {
                // Option 4 shows half the listed price, rounded down: 25 becomes 12.
                price >>= 1;
            }
            // The fourth bonus is printed without a leading "+", unlike the others. Every dialog
            // is wrapped at a width of 100.
            dialogBlock = splitLines(new StringBuffer().append(names[0]).append("\uff1a").append(itemTable[index][2]).append("\n").append(names[1]).append("\uff1a").append(itemTable[index][3]).append("\n").append(bonusLabels[0]).append("\uff1a").append("+").append(cardStats[index][1]).append("\n").append(bonusLabels[1]).append("\uff1a").append("+").append(cardStats[index][2]).append("\n").append(bonusLabels[2]).append("\uff1a").append("+").append(cardStats[index][3]).append("\n").append(bonusLabels[3]).append("\uff1a").append(cardStats[index][4]).append("\n").append(bonusLabels[4]).append("\uff1a").append("+").append(cardStats[index][6]).append("\n").append("价格").append("\uff1a").append(price).append("金币").toString(), 100);
        } else if (option > 0 && option <= 3) {
            price = effectTable[index][5];
            if (option == 2) {
                // Option 2 halves the effect price, the same as option 4 does for cards.
                price /= 2;
            }
            text = "";
            // Only effect kinds 0 and 1 add a gauge line. Any other kind leaves text empty, so
            // only the name, description and price appear.
            if (effectTable[index][0] == 0) {
                text = new StringBuffer().append(gaugeNames[0]).append("\uff1a").append("+").append(effectTable[index][1]).append("\n").toString();
            } else if (effectTable[index][0] == 1) {
                text = new StringBuffer().append(gaugeNames[1]).append("\uff1a").append("+").append(effectTable[index][4]).append("\n").toString();
            }
            dialogBlock = splitLines(new StringBuffer().append(names[0]).append("\uff1a").append(dialogTable[index][1]).append("\n").append(names[1]).append("\uff1a").append(dialogTable[index][2]).append("\n").append(text).append("价格").append("\uff1a").append(price).append("金币").toString(), 100);
        } else if (option==6||option==7){
            // Options 6 and 7 show the undiscounted cardStats price.
            byte cost = cardStats[index][5];
            dialogBlock = splitLines(new StringBuffer().append(names[0]).append("\uff1a").append(itemTable[index][2]).append("\n").append(names[1]).append("\uff1a").append(itemTable[index][3]).append("\n").append(bonusLabels[0]).append("\uff1a").append("+").append(cardStats[index][1]).append("\n").append(bonusLabels[1]).append("\uff1a").append("+").append(cardStats[index][2]).append("\n").append(bonusLabels[2]).append("\uff1a").append("+").append(cardStats[index][3]).append("\n").append(bonusLabels[3]).append("\uff1a").append(cardStats[index][4]).append("\n").append(bonusLabels[4]).append("\uff1a").append("+").append(cardStats[index][6]).append("\n").append("价格").append("\uff1a").append(cost).append("金币").toString(),100);
        }else if (option==8){
            String[][] table = {{"0", " ", "", ""}, {"1", " ", "", ""}, {"2", " ", "", ""}, {"3", "冰冽晶", "冰系魔法 ", "引海底海眼中万年水冰晶攻击敌人，寒气逼人。"}, {"4", "圣天晶", "冰系魔法", "以九天之上寒气所化冰晶攻击敌人，威力无边."}, {"5", "玄武冻息", "冰系魔法", "玄武本守护极北之地的守护神兽，引万年冻土之息攻击，万物冻结"}, {"6", "天雷鸣", "电系魔法", "天界神雷，发动时雷声如同怪兽哀鸣，威力巨大"}, {"7", "雷电怒涛", "电系魔法", "引数道神雷，连续攻击如惊海怒涛般汹涌而来."}, {"8", "白虎怒吼", "电系魔法", "白虎本守护极西之地的守护神兽，引天地雷电之力攻击，万里焦土"}, {"9", "三昧火", "火系魔法", "火力纯正，能融化世间万物，威力惊人。"}, {"10", "红莲火", "火系魔法", "火耀星君手中法宝红莲发出，比三昧真火威力更胜一筹"}, {"11", "朱雀羽焰", "火系魔法", "朱雀本守护极南之地的守护神兽，所发出的火元力更能毁天灭地，."}, {"12", "九天冰雷", "冰电系魔法", "同时释放玄武之冻息与白虎之怒吼，以冰电之元力攻击."}, {"13", "苍穹电火 ", "电火系魔法", "同时释放白虎之怒吼与朱雀之羽焰，以或火电之元力攻击."}, {"14", "四海冰火 ", "冰火系魔法", "同时释放玄武之冻息与朱雀之羽焰，以冰火之元力攻击."}, {"15", "混沌万元", "终极魔法", "盘古开天后由混沌之气结合冰、火、电三种元力，威力能从创天地"}};
            String[] statNames = {"攻击力", "攻击范围", "消耗魔法", "需天赋点"};
            dialogBlock = splitLines(new StringBuffer().append(names[0]).append("\uff1a").append(table[index][2]).append("\n").append(names[1]).append("\uff1a").append(table[index][3]).append("\n").append(statNames[0]).append("\uff1a").append("+").append(levelConfig[index][1]).append("\n").append(statNames[1]).append("\uff1a").append("+").append(levelConfig[index][2]).append("\n").append(statNames[2]).append("\uff1a").append("+").append(levelConfig[index][3]).append("\n").append(statNames[3]).append("\uff1a").append(levelConfig[index][4]).append("\n").toString(), 100);
        }

        // Row 7 overrides whatever block was built above for every option except 8, which sets
        // mode 4. It shows only the itemTable name, description and price.
        if(index == 7 && mode!=4){
            byte cost = cardStats[index][5];
            dialogBlock = splitLines(new StringBuffer().append(names[0]).append("\uff1a").append(itemTable[index][2]).append("\n").append(names[1]).append("\uff1a").append(itemTable[index][3]).append("\n").append("价格").append("\uff1a").append(cost).append("金币").toString(),100);
        }

        // The value in cardStats column 6 sets cursorIndex2: 0, 1 and 2 give 1, 2 and 3. Any other
        // value leaves cursorIndex2 as it was. This read runs for every option, including those
        // built from effectTable or the skill table.
        if (cardStats[index][6] == 0) {
            cursorIndex2 = 1;
        } else if (cardStats[index][6] == 1) {
            cursorIndex2 = 2;
        } else if (cardStats[index][6] == 2) {
            cursorIndex2 = 3;
        }

        // Row 7 always forces cursorIndex2 to 4, after the column-6 mapping.
        if (index == 7){
            cursorIndex2 = 4;
        }
        // The info dialog has a fixed width, whatever the wrapped text measures.
        dialogWidth = 124;
        dialogHeight = goldCount + lineHeight + 8;
    }

    private void changeStage(int i) {
        // Each code sets its own mode and sizes the popup to its message. Codes not listed here,
        // such as 5 and 6, change nothing.
        if (i == -1) {
            animFrame = 0;
            dialogBlock = splitLines(helpTexts[2], screenWidth - 20);
            // The division runs first, so the result is a multiple of 3: a 322-pixel-high screen
            // gives 80 * 3 = 240.
            textY = screenHeight / 4 * 3;
            mode = 30;
            return;
        }
        if (i == 0) {
            animFrame = 0;
            // The defeat popup has extra room: 44 pixels wider and 48 taller than the single-line
            // popups.
            dialogWidth = smallFont.stringWidth("饮恨.....") + 44;
            dialogHeight = lineHeight + 48;
            mode = 13;
            return;
        }
        if (i == 1) {
            // Single-line popups are the message width plus 4 pixels, and one line plus 8 pixels
            // high.
            dialogWidth = smallFont.stringWidth("金钱不够！") + 4;
            dialogHeight = lineHeight + 8;
            mode = 26;
            return;
        }
        if (i == 2) {
            dialogWidth = smallFont.stringWidth("等级不够！") + 4;
            dialogHeight = lineHeight + 8;
            mode = 27;
            return;
        }
        if (i == 3) {
            dialogWidth = smallFont.stringWidth("箱子已满！") + 4;
            dialogHeight = lineHeight + 8;
            mode = 28;
            return;
        }
        if (i == 4) {
            dialogWidth = smallFont.stringWidth("正在保存数据...") + 4;
            dialogHeight = lineHeight + 8;
            mode = 29;
            return;
        }
        if (i == 7) {
            dialogWidth = smallFont.stringWidth(bagFullMsg) + 4;
            dialogHeight = lineHeight + 8;
            mode = 35;
            return;
        }
        if(i==8){
            dialogWidth = smallFont.stringWidth(hintText) + 4;
            dialogHeight = lineHeight + 8;
            mode = 32;
            return;
        }
        if (i==9){
            dialogWidth = smallFont.stringWidth(statusText)+4;
            dialogHeight = lineHeight + 8;
            mode = 36;
            return;
        }
        if (i==10){
            dialogWidth = smallFont.stringWidth(itemStatUpMsg)+4;
            dialogHeight = lineHeight + 8;
            mode = 37;
            return;
        }
        if (i==11){
            dialogWidth = smallFont.stringWidth("天赋点数不足")+4;
            dialogHeight = lineHeight + 8;
            mode = 5;
            return;
        }
        if (i==12){
            dialogWidth = smallFont.stringWidth("已经具有此天赋")+4;
            dialogHeight = lineHeight + 8;
            mode = 12;
            return;
        }
        if (i==13){
            dialogWidth = smallFont.stringWidth("未具有前一等级天赋")+4;
            dialogHeight = lineHeight + 8;
            mode = 14;
            return;
        }
        if (i==14){
            dialogWidth = smallFont.stringWidth("赋予此天赋成功!")+4;
            dialogHeight = lineHeight + 8;
            mode = 7;
            return;
        }
        if (i==15){
            dialogWidth = smallFont.stringWidth("导入快捷栏成功!")+4;
            dialogHeight = lineHeight + 8;
            mode = 10;
            return;
        }
        if (i==16){
            dialogWidth = smallFont.stringWidth("还未具有此天赋")+4;
            dialogHeight = lineHeight + 8;
            mode = 41;
            return;
        }
        if (i==17){
            dialogWidth = smallFont.stringWidth("宝石不能装备")+4;
            dialogHeight = lineHeight + 8;
            mode = 45;
            return;
        }
        if (i==18){
            dialogWidth = smallFont.stringWidth("保存成功")+4;
            dialogHeight = lineHeight + 8;
            mode = 55;
            return;
        }
    }

    // The glyph strip holds the digits 0-9 followed by '/' and '%'; each character is clipped out of it.
    private static void drawDigits(Graphics graphics, String digits, Image digitImage, int x, int y, int spacing) {
        int height = digitImage.getHeight();
        for (int index = 0; index < digits.length(); index++) {
            int digit;
            if (digits.charAt(index) == '/') {
                digit = 10;
            } else if (digits.charAt(index) == '%') {
                digit = 11;
            } else {
                // Only '0'-'9', '/' and '%' map to glyph cells. Any other character gives an
                // offset outside the strip.
                digit = digits.charAt(index) - 48;
            }
            // The clip is left on the last cell when the method returns, so callers must reset it
            // before drawing anything else.
            graphics.setClip(x + index * spacing, y, spacing, height);
            // The strip is shifted left by digit cells so the wanted glyph lands inside the clip.
            // With spacing 8, a '3' at position 0 draws the strip at x - 24.
            graphics.drawImage(digitImage, x + (index - digit) * spacing, y, 0);
        }
    }

    private void resetState2() {
        mode = 15;
        animFrame = 0;
    }

    private void loadSkillImages() {
        gaugeImages = new Image[2];
        for (int i = 0; i < gaugeImages.length; i++) {
            // Loads /pskill0.png and /pskill1.png, one image per gauge.
            gaugeImages[i] = loadImage(new StringBuffer().append("/pskill").append(i).append(".png").toString());
        }
        animPhase = 0;
    }

    protected final void keyReleased(int keyCode) {
        // The key code is passed to getDamage before every press and hold flag is cleared, so any
        // release resets all directions and attack.
        getDamage(keyCode);
        confirmed = false;
        attackPressed = false;
        downHeld = false;
        leftPressed = false;
        leftHeld = false;
        downPressed = false;
        battleMode = false;
        // A release once animPhase has reached 10 calls addEffect with the current colour-cycle
        // entry minus 4 and starts fading. A shorter hold only resets the counter.
        if (animPhase >= 10) {
            addEffect(colorCycle[colorIndex] - 4);
            animPhase = 0;
            fading = true;
            return;
        }
        animPhase = 0;
    }
}
