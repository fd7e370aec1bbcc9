import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that also runs as its own thread. Most state is static, so it is shared by
 * every instance.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private static Image bg;
    private Image yesImage;
    private Image noImage;
    private static byte pausedState;
    private Image arrowImage;
    private Image soundImage;
    private RecordStore recordStore;
    private static boolean statusFlag;
    private static Player musicPlayer;
    private static int count;
    private static Graphics sharedGraphics;
    private static String taskHint;
    private static String currentTaskTitle;
    private static String taskName;
    private static String itemsLackingText;
    private static String itemUnchangedText;
    private static String itemStatUpText;
    private static String itemsFullText;
    private static String[] importOptions;
    private static String[] removeOptions;
    private static String[] equipSlotNames;
    private static String[] shopMenuNames;
    private static String[] buyOptions;
    private static String[] sellOptions;
    private static String[] useOptions;
    private static String[] unequipOptions;
    private static String[] pauseMenuItems;
    private static String[] infoTabs;
    private static String[] statNames;
    private static String[] hpMpNames;
    private static String[][] equipmentInfo;
    private static byte[] shopEquipmentIds;
    private static byte[] shopItemIds;
    private static byte[][] equipmentStats;
    private static String[][] itemInfo;
    private static int[][] itemEffects;
    private static byte initStage;
    public static byte gameState;
    private static int wrapLineCount;
    private static Font altFont;
    public static final Font gameFont;
    public static int fontHeight;
    private Thread gameThread;
    private static int frameDelay;
    public static int screenWidth;
    public static int screenHeight;
    static Random random;
    private static Image[] sImages;
    private static Image logoImage;
    private static Image titleImage;
    private static Image[] gmImages;
    private static Image listImage;
    private static Image[] magicImages;
    static Image blueBarImage;
    static Image redBarImage;
    static Image levelImage;
    private static Image boxIndexImage;
    private static Image equipImage;
    private static Image[] rsImages;
    private static Image[] keyImages;
    private static Image[] boxProcessImages;
    static byte soundOn;
    public static byte sizeUnit;
    private static Actor[] actors;
    private static MapObject[] mapObjects;
    private static byte capacity;
    private static int dialogHeight;
    private int lastKey;
    private static byte[] idTable;
    private static byte[] negativeIds;
    private static byte[][] shopLists;
    private static byte[] itemOrder;
    private static byte[] equippedItems;
    private static byte[] inventoryIds;
    private static byte[] inventoryCounts;
    private static byte[] equipBonus;
    private static byte[] equipBase;
    private static int resumeFlag;
    private static String[] messageLog;
    public static GameState[] stateSlots;
    private static byte messageCount;
    private static String currentMessage;
    private byte option;
    static byte[] questFlags;
    private static byte[] skillLevels;
    private static byte[] eventFlags;
    private int pauseLock = 0;
    private Image rbImage;

    static {
        String[] composeOptions = {"\u5408\u6210", "\u53d6\u6d88"};
        itemsLackingText = "\u7269\u54c1\u4e0d\u8db3";
        itemUnchangedText = "\u7269\u54c1\u65e0\u53d8\u5316";
        itemStatUpText = "\u7269\u54c1\u5c5e\u6027\u589e\u52a0";
        itemsFullText = "\u7269\u54c1\u5df2\u6ee1";
        importOptions = new String[]{"\u5bfc\u5165", "\u53d6\u6d88"};
        removeOptions = new String[]{"\u79fb\u51fa", "\u53d6\u6d88"};
        equipSlotNames = new String[]{"\u5934\u76d4", "\u6b66\u5668", "\u80f8\u7532", "\u9996\u9970", "\u88c5\u5907"};
        shopMenuNames = new String[]{"\u7269\u54c1\u5e97\u94fa", "\u88c5\u5907\u5e97\u94fa", "\u7269\u54c1\u5408\u6210",
                "\u4f7f\u7528\u9053\u5177", "\u5f53\u524d\u4efb\u52a1"};
        buyOptions = new String[]{"\u4e70\u8fdb", "\u53d6\u6d88"};
        sellOptions = new String[]{"\u5356\u51fa", "\u53d6\u6d88"};
        useOptions = new String[]{"\u4f7f\u7528", "\u53d6\u6d88"};
        unequipOptions = new String[]{"\u5378\u4e0b", "\u53d6\u6d88"};
        pauseMenuItems = new String[]{"\u8fd4\u56de\u6e38\u620f", "\u4fdd\u5b58\u6e38\u620f", "\u58f0\u97f3\uff1a",
                "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"};
        String[] soundLabels = {"\u5173", "\u5f00"};
        infoTabs = new String[]{"\u5c5e\u6027", "\u8bf4\u660e"};
        statNames = new String[]{"\u751f\u547d", "\u653b\u51fb", "\u9632\u5fa1", "\u5e78\u8fd0", "\u7b49\u7ea7"};
        hpMpNames = new String[]{"\u8840", "\u5185\u529b"};
        equipmentInfo = new String[][]{{"0", "\u9738\u738b\u76d4 ", "\u5934\u76d4",
                "\u897f\u57df\u7279\u4ea7\u7684\u4e91\u77f3\u548c\u953b\u94a2\u6253\u9020\u6210\u7684\u5934\u76d4\u3002"},
                {"1", "\u76d8\u53e4\u76d4 ", "\u5934\u76d4",
                "\u7531\u5343\u5e74\u86df\u9f99\u5934\u4e0a\u7684\u89d2\u78e8\u5236\u800c\u6210\uff0c\u9047\u706b\u4e0d\u4fb5\uff0c\u5165\u6c34\u4e0d\u6c89\u3002"},
                {"2", "\u6076\u7075\u76d4 ", "\u5934\u76d4",
                "\u6740\u6c14\u5341\u5206\u91cd\u7684\u5934\u76d4\uff0c\u5e26\u6709\u6076\u7075\u7684\u6028\u6c14\u3002"},
                {"3", "\u7384\u5bd2\u5251", "\u6b66\u5668 ",
                "\u7528\u6df1\u6d77\u6d77\u773c\u4e2d\u4e07\u5e74\u6c34\u7cbe\u5143\u70bc\u9020\u800c\u6210\uff0c\u5bd2\u6c14\u903c\u4eba\uff0c\u6709\u9ebb\u75f9\u4f5c\u7528"},
                {"4", "\u76d8\u53e4\u65a7", "\u6b66\u5668",
                "\u7528\u7a00\u6709\u7684\u4e4c\u91d1\u6240\u94f8\u9020\u7684\uff0c\u65a7\u8eab\u6f06\u9ed1\u5149\u4eae\uff0c\u949d\u800c\u65e0\u950b\uff0c\u7075\u529b\u50ac\u52a8\uff0c\u5a01\u529b\u65e0\u8fb9."},
                {"5", "\u65ad\u5929\u5200", "\u6b66\u5668",
                "\u4e5d\u9897\u5929\u5916\u98de\u77f3\uff0c\u5760\u843d\u5165\u5730\u540e\u4e3a\u4eba\u6240\u5bfb\u83b7\u3002\u94f8\u6210\u5b9d\u5200\u5a01\u529b\u60ca\u4eba\uff0c\u5168\u529b\u4f7f\u7528\u5200\u5149\u8fd1\u767e\u4ed7\u6545\u540d\u65ad\u5929"},
                {"6", "\u8865\u5929\u6676\u77f3", "\u5b9d\u77f3",
                "\u5973\u5a32\u7528\u4e94\u8272\u5929\u77f3\u8865\u5929\uff0c\u8fd0\u9001\u8fc7\u7a0b\u6389\u843d\u4eba\u95f4\uff0c\u953b\u9020\u6b66\u5668\u7684\u5929\u4e0a\u6781\u54c1\u3002"},
                {"7", "\u4e0a\u53e4\u4e4b\u77f3", "\u5b9d\u77f3",
                "\u7531\u4e0a\u53e4\u795e\u9b54\u5927\u6218\uff0c\u7ad9\u6b7b\u7684\u8089\u8eab\u7ecf\u8fc7\u4e07\u5e74\u6f14\u5316.\u953b\u9020\u6b66\u5668\u7684\u5929\u4e0a\u6781\u54c1."},
                {"8", "\u8d64\u5b50\u91d1\u7532", "\u80f8\u7532",
                "\u4e13\u95e8\u7814\u7a76\u7684\u6218\u6597\u7528\u76d4\u7532\uff0c\u9632\u5fa1\u529b\u666e\u901a\uff0c\u7a7f\u7740\u7075\u6d3b\uff0c\u662f\u4e13\u95e8\u4f9b\u519b\u961f\u7684\u5c06\u9886\u4f7f\u7528\u7684\u76d4\u7532\u6700\u666e\u901a\u7684\u9632\u5177"},
                {"9", "\u5929\u7f61\u5b9d\u7532", "\u80f8\u7532",
                "\u7531\u5929\u754c36\u5929\u7f61\u661f\u661f\u7a7f\u7740\u6218\u6597\u662f\u94e0\u7532\uff0c\u90fd\u5177\u6709\u7075\u6027\uff0c\u6d41\u843d\u5230\u4eba\u95f4\u540e\uff0c\u5931\u53bb\u4e86\u90e8\u5206\u7684\u5c5e\u6027."},
                {"10", "\u9b54\u795e\u94e0\u7532", "\u80f8\u7532",
                "\u7531\u5929\u4e0a\u768472\u661f\u541b\u5408\u7406\u6253\u9020\uff0c\u76d4\u7532\u5185\u6709\u9632\u5fa1\u7ed3\u754c\uff0c\u9632\u5fa1\u529b\u6781\u5f3a"},
                {"11", "\u7d2b\u6708\u91d1\u7532", "\u80f8\u7532",
                "\u9632\u5fa1\u529b\u6781\u9ad8\uff0c\u636e\u4f20\u8bf4\u8fd8\u6709\u63d0\u5347\u4f7f\u7528\u4eba\u6218\u6597\u529b\u7684\u6548\u679c\uff0c\u662f\u7d2b\u5fbd\u5929\u541b\u66fe\u7ecf\u4f7f\u7528\u8fc7\u7684\u76d4\u7532."},
                {"12", "\u5929\u65e5\u5723\u7532", "\u80f8\u7532",
                "\u5168\u8eab\u753133\u4e2a\u9632\u5fa1\u7ed3\u754c\uff0c66\u4e2a\u653b\u51fb\u6cd5\u529b\u7ed3\u754c\uff0c\u7528\u91d1\u4e4c\u7684\u7fbd\u6bdb\u505a\u6210\u7684\u94e0\u7532."},
                {"13", "\u661f\u8fb0\u6307\u73af ", "\u9996\u9970",
                "\u5982\u661f\u8fb0\u5728\u9ed1\u591c\u4e2d\u95ea\u4eae\uff0c\u4f7f\u4eba\u7cbe\u795e\u500d\u589e."},
                {"14", "\u767d\u7389\u6212\u6307 ", "\u9996\u9970",
                "\u7531\u5343\u5e74\u767d\u7389\u52a0\u5de5\u800c\u6210\uff0c\u6709\u7075\u6c14."},
                {"15", "\u739b\u7459\u6212\u6307 ", "\u9996\u9970",
                "\u76d8\u53e4\u5f00\u5929\u540e\u7531\u6df7\u6c8c\u4e4b\u6c14\u5b9e\u4f53\u5316\u540e\u6253\u9020\u7684\u6212\u6307."}};
        // Values must stay below 16, the number of equipmentInfo and equipmentStats rows. Id 8 is
        // listed twice.
        shopEquipmentIds = new byte[]{0, 1, 3, 8, 9, 8, 13};
        shopItemIds = new byte[]{0, 1, 2, 3, 4, 5, 6};
        // Sixteen rows of seven values, one row per equipmentInfo entry. The first column groups
        // rows 0–2, 3–7, 8–12 and 13–15. Values must fit a signed byte, and 127 is already the
        // largest used.
        equipmentStats = new byte[][]{{0, 3, 0, 8, 5, 10, 0}, {0, 10, 0, 12, 10, 30, 0}, {0, 20, 0, 16, 20, 80, 0},
                {1, 0, 20, 0, 0, 15, 0}, {1, 0, 10, 0, 0, 30, 0}, {1, 0, 30, 0, 0, 50, 0}, {1, 0, 60, 0, 0, 80, 0},
                {1, 0, 100, 0, 0, 120, 0}, {2, 5, 0, 20, 5, 10, 0}, {2, 15, 0, 25, 8, 20, 0}, {2, 30, 0, 30, 10, 40, 0},
                {2, 60, 0, 35, 20, 80, 0}, {2, 100, 0, 40, 40, 127, 0}, {3, 8, 0, 20, 5, 20, 0},
                {3, 15, 0, 20, 10, 50, 0}, {3, 30, 0, 20, 25, 90, 0}};
        itemInfo = new String[][]{{"\u8865\u8840\u4e39", "\u4f7f\u7528\u7269\u54c1",
                "\u7528\u7075\u829d\uff0c\u82b1\u9732\u6c34\u7b49\u5236\u4f5c\u800c\u6210\uff0c\u80fd\u8fc5\u901f\u6062\u590d\u8840\u6c14"},
                {"\u8fd8\u9b42\u4e39", "\u4f7f\u7528\u7269\u54c1",
                "\u5c06\u9e7f\u8338\uff0c\u4eba\u53c2\u7b49\u73cd\u8d35\u7269\u54c1\u6df7\u5408\uff0c\u518d\u52a0\u4ee5\u7075\u829d\uff0c\u9732\u6c34\u5236\u4f5c\u6210\u7684\u73cd\u8d35\u836f\u6750\uff0c\u8fc5\u901f\u6062\u590d\u8840\u6c14\uff0c\u6548\u679c\u6bd4\u5c0f\u8840\u74f6\u66f4\u52a0\u660e\u663e\u3002"},
                {"\u56de\u5929\u4e39", "\u4f7f\u7528\u7269\u54c1",
                "\u7528\u5343\u5e74\u4eba\u53c2\uff0c\u5343\u5e74\u7075\u829d\uff0c\u87d2\u86c7\u8840\uff0c\u96ea\u86e4\u6df7\u5408\u5170\u82b1\u6668\u9732\u5236\u4f5c\u800c\u6210\u7684\u5f3a\u529b\u6062\u590d\u836f\u6c34\uff0c\u7ec3\u5236\u6781\u4e3a\u4e0d\u6613\uff0c\u662f\u5c11\u89c1\u7684\u5b9d\u7269\u3002"},
                {"\u56de\u7a0b\u5377", "\u4f7f\u7528\u7269\u54c1",
                "\u592a\u4e0a\u8001\u541b\u70bc\u7089\u4e4b\u7cbe\u54c1\uff0c\u5728\u4efb\u4f55\u5730\u65b9\u4f7f\u7528\u5747\u53ef\u77ac\u95f4\u8fd4\u56de\u662d\u9732\u6751\u3002"},
                {"\u5524\u7075\u4e39", "\u4f7f\u7528\u7269\u54c1",
                "\u56de\u590d\u4f53\u529b\uff0c\u4f7f\u4eba\u7cbe\u795e\u723d\uff0c\u53d1\u6325\u66f4\u5927\u7684\u5a01\u529b\u3002"},
                {"\u5170\u82b1\u4e39", "\u4f7f\u7528\u7269\u54c1",
                "\u53ef\u4ee5\u8fc5\u901f\u6062\u590d\u4f53\u6c14\uff0c\u6548\u679c\u6bd4\u4e2d\u74f6\u66f4\u597d\u3002"},
                {"\u8865\u5929\u4e39", "\u4f7f\u7528\u7269\u54c1",
                "\u96ea\u5170\u4e2d\u63d0\u7ec3\u7684\u6781\u54c1\uff0c\u662f\u836f\u4e2d\u738b\u540e\uff0c\u662f\u767e\u5e74\u4e00\u5f97\u7684\u5b9d\u836f\u3002"}};
        // Seven rows, matching the seven itemInfo entries and the ids 0–6 in shopItemIds and
        // itemOrder.
        itemEffects = new int[][]{{0, 30, 0, 0, 0, 10}, {0, 60, 0, 0, 0, 20}, {0, 100, 0, 0, 0, 30}, {3, 0, 0, 0, 0, 20},
                {1, 0, 0, 0, 20, 15}, {1, 0, 0, 0, 30, 20}, {1, 0, 0, 0, 60, 30}};
        // Font.getFont(FACE_PROPORTIONAL, STYLE_PLAIN, SIZE_SMALL). gameFont below uses the same
        // arguments.
        altFont = Font.getFont(64, 0, 8);
        gameFont = Font.getFont(64, 0, 8);
        fontHeight = gameFont.getHeight();
        gameFont.charWidth('\u4e2d');
        random = new Random();
        soundOn = 0;
        sizeUnit = 28;
        // Fixed pools of 60 actors and 90 map objects. No more than that can exist at once.
        actors = new Actor[60];
        mapObjects = new MapObject[90];
        capacity = 20;
        // Room for five text lines plus 26 pixels. For example, a 16-pixel font gives 106.
        dialogHeight = fontHeight * 5 + 26;
        idTable = new byte[]{1, 6, 2, 5, 20, 22, 21};
        negativeIds = new byte[]{-1, -2, -3, -4, -5, -6, -7};
        shopLists = new byte[][]{{0, 1, 2, 5, 6, 7, 10, 13, 14}, {2, 3, 4, 7, 8, 9, 11, 12, 14, 15, 16}};
        itemOrder = new byte[]{0, 1, 2, 3, 4, 5, 6};
        equipBonus = new byte[4];
        equipBase = new byte[4];
        resumeFlag = 0;
        messageLog = new String[100];
        stateSlots = new GameState[5];
        messageCount = 0;
        currentMessage = "";
        questFlags = new byte[5];
        skillLevels = new byte[5];
        eventFlags = new byte[12];
    }

    // Splits text into lines no wider than width, breaking at '\n' as well
    private static String[] wrapText(String text, int width, Font font, char separator) {
        // Reset on every call, so wrapLineCount describes only the last wrapped text. An empty
        // text returns a zero-length array and leaves the count at 0.
        wrapLineCount = 0;
        Vector lines = new Vector();
        int pos = 0;
        int length = text.length();
        while (pos < length) {
            wrapLineCount++;
            // A '\n' at the start of a line yields an empty line, so "\n\nab" gives "", "", "ab"
            // and wrapLineCount 3.
            if (text.charAt(pos) == '\n') {
                lines.addElement("");
                pos++;
                continue;
            }
            int broken = 0;
            // Only characters before the end of text are examined. When pos is the last index the
            // loop body never runs and that single character becomes the final line through the
            // broken == 0 path.
            for (int len = 1; pos + len < length; len++) {
                if (text.charAt(pos + len) == '\n') {
                    lines.addElement(text.substring(pos, pos + len));
                    // Skips the '\n' itself, so it never appears in a line. A text ending in
                    // "ab\n" yields "ab" and no trailing empty line, because pos then equals
                    // length.
                    pos += len + 1;
                    broken = 1;
                    break;
                }
                // Measures len + 1 characters, so a line is cut just before the first character
                // that would make it wider than width. Since len starts at 1, every line keeps at
                // least one character even when that character alone is wider than width, so pos
                // always advances and the loop ends.
                if (font.charsWidth(text.toCharArray(), pos, len + 1) > width) {
                    lines.addElement(text.substring(pos, pos + len));
                    pos += len;
                    broken = 1;
                    break;
                }
            }
            // No break means the rest of the text fits, so it is emitted whole as the last line.
            if (broken == 0) {
                lines.addElement(text.substring(pos));
                break;
            }
        }
        int size;
        String[] result = new String[size = lines.size()];
        for (int i = 0; i < size; i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }

    private void drawCenteredLines(Graphics g, int width, int height, String[] lines) {
        // The clip leaves off the bottom fontHeight + 5 pixels, so lines that run long are hidden
        // there instead of being drawn over that strip.
        g.setClip(0, 0, width, height - gameFont.getHeight() - 5);
        for (int i = 0; i < lines.length; i++) {
            // Anchor 17 is HCENTER | TOP. The first line's top sits 20 pixels above mid-height,
            // which is y = 140 on a 320-pixel screen.
            g.drawString(lines[i], width >> 1, (height >> 1) - 20 + i * gameFont.getHeight(), 17);
        }
        // Restores the full clip so later drawing is not cut off.
        g.setClip(0, 0, width, height);
    }

    public GameCanvas() {
        setFullScreenMode(true);
        if (gameFont.charWidth('\u4e2d') != 0) {
            gameFont.charWidth('\u4e2d');
        }
        // The logical screen is fixed at 240 by 320 and is not read from getWidth or getHeight.
        screenWidth = 240;
        screenHeight = 320;
        option = 3;
        currentTaskTitle = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
        taskName = "\u7d2b\u971e\u5c71\u89e3\u5492";
        taskHint = "\n\u3010\u4efb\u52a1\u63d0\u793a\u3011\u65cf\u957f\u662f\u6751\u4e2d\u6700\u6709\u5a01\u671b\u7684\u4eba\u3002\u4ed6\u4f1a\u544a\u8bc9\u60a8\u5177\u4f53\u60c5\u51b5\u7684\u3002\u54e6\uff0c\u7d2b\u971e\u5c71\u5728\u4e1c\u5317\u65b9\u5411\u3002\u63090\u952e\u53ef\u4ee5\u770b\u5230\u4e16\u754c\u5730\u56fe";
        equippedItems = new byte[4];
        // These two are parallel arrays of 36 slots, where index i holds one item id and its
        // count. Counts are bytes, so they cannot exceed 127.
        inventoryIds = new byte[36];
        inventoryCounts = new byte[36];
        soundImage = loadImage("/sound.png");
        logoImage = loadImage("/logo.png");
        listImage = loadImage("/list.png");
        if (arrowImage == null) {
            arrowImage = loadImage("/arr.png");
        }

        magicImages = new Image[13];
        for (int i = 0; i < magicImages.length; i++) {
            // frames 4 and 5 reuse frame 3
            if (i < 4 || i > 5) {
                try {
                    // A failed load leaves this entry null instead of aborting the constructor.
                    magicImages[i] = new ImageSlicer(1, getClass().getResourceAsStream("/mag" + i + ".png"),
                            screenWidth, screenHeight).slice(0);
                } catch (IOException e) {
                }
            }
        }

        // Assigned after the loop, which skipped indices 4 and 5, so both entries share the frame
        // 3 image.
        magicImages[4] = magicImages[3];
        magicImages[5] = magicImages[3];
        if (redBarImage == null) {
            redBarImage = loadImage("/ered.png");
        }

        if (blueBarImage == null) {
            blueBarImage = loadImage("/eblue.png");
        }

        if (levelImage == null) {
            levelImage = loadImage("/elev.png");
        }

        keyImages = new Image[2];
        for (int i = 0; i < keyImages.length; i++) {
            keyImages[i] = loadImage("/k" + i + ".png");
        }

        gmImages = new Image[1];
        try {
            gmImages[0] = new ImageSlicer(1, getClass().getResourceAsStream("/gm.png"), screenWidth, screenHeight).slice(0);
        } catch (IOException e) {
        }

        if (rbImage == null) {
            rbImage = loadImage("/rb.png");
        }

        rsImages = new Image[2];
        int frame = 0;
        // frame is declared outside the loop and both slices share one try. An IOException leaves
        // the remaining rsImages entries and equipImage null.
        try {
            for (; frame < rsImages.length; frame++) {
                rsImages[frame] = new ImageSlicer(1, getClass().getResourceAsStream("/rs.png"), screenWidth, screenHeight).slice(frame);
            }
            equipImage = new ImageSlicer(1, getClass().getResourceAsStream("/eq.png"), screenWidth, screenHeight).slice(0);
        } catch (IOException e) {
        }

        boxProcessImages = new Image[2];
        for (int i = 0; i < boxProcessImages.length; i++) {
            boxProcessImages[i] = loadImage("/boxprocess" + i + ".png");
        }

        if (boxIndexImage == null) {
            boxIndexImage = loadImage("/boxindex.png");
        }

        sImages = new Image[3];
        for (int i = 0; i < sImages.length; i++) {
            sImages[i] = loadImage("/s" + i + ".png");
        }

        loadMusic();
        titleImage = loadImage("/title.png");
        if (yesImage == null) {
            yesImage = loadImage("/yes.png");
        }

        if (noImage == null) {
            noImage = loadImage("/no.png");
        }

        bg = loadImage("/red0.png");
        logoImage = null;
        initStage = 1;
        initData();
        playMusic();

        // The pools are static, so clearing them makes a new canvas start with no actors or map
        // objects from an earlier instance.
        for (int i = 0; i < actors.length; i++) {
            actors[i] = null;
        }

        for (int i = 0; i < mapObjects.length; i++) {
            mapObjects[i] = null;
        }

        frameDelay = 40;
        // Started last, after all images, tables and music are set up, so run never sees a partly
        // built canvas.
        gameThread = new Thread(this);
        gameThread.start();
    }

    private void loadMusic() {
        // Cleared first so a failed creation leaves the player null rather than a previous closed
        // one.
        musicPlayer = null;

        try {
            // The path has no leading '/', so Class.getResourceAsStream resolves it relative to
            // this class's package.
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("0.mid"), "audio/midi");
            musicPlayer.realize();
        } catch (Exception e) {
        }

        try {
            // -1 loops the track indefinitely. This has its own try so that a null player from a
            // failed creation only skips this step.
            musicPlayer.setLoopCount(-1);
        } catch (Exception e) {
        }

    }

    private void playMusic() {
        if (soundOn == 1) {
            // stopMusic closes the player and clears the reference, so loadMusic below builds a
            // new player and playback starts again from the beginning.
            stopMusic();
            if (musicPlayer == null) {
                loadMusic();
            }

            try {
                musicPlayer.start();
            } catch (Exception e) {
            }
        }

    }

    /**
     * With no player, close throws NullPointerException, which is caught, so this is harmless to
     * call at any time.
     */
    private static void stopMusic() {
        try {
            musicPlayer.close();
            musicPlayer = null;
        } catch (Exception e) {
        }

    }

    protected final void showNotify() {
    }

    protected final void hideNotify() {
        // enter the pause state unless already paused or in a state that must not be interrupted
        if (gameState != 110 && gameState != 102 && gameState != 100 && pauseLock == 0) {
            stopMusic();
            // Saved before gameState changes, so resuming can return to the interrupted state.
            pausedState = gameState;
            gameState = 110;
            resumeFlag = 1;
        }

        // Runs even when no pause happens, so the last pressed key is reported released once the
        // canvas is hidden.
        keyReleased(lastKey);
    }

}
