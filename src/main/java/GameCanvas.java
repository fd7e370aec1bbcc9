import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Final Canvas that also implements Runnable, so it must supply both paint(Graphics) and run().
 * Most fields below are static: they are shared by every instance and keep their values from one
 * GameCanvas to the next unless code resets them explicitly.
 */
public final class GameCanvas extends Canvas implements Runnable {
    // 画像
    private Image[] menuIconImages;
    // 画像
    private static Image background;
    // 画像配列
    private Image[] iconImages;
    // 地图图片
    private Image yesImage;
    // 箭头图像
    private Image arrowImage2;
    /**
     * Held in a byte, so every state code stored here must stay within -128..127. The same limit
     * applies to menuState, mode and direction.
     */
    // 游戏状态
    private static byte pausedMode;
    // 图像
    private Image arrowIcon;
    private Image cursorImage2;             // 游标图片
    // 数据存储块
    // 存档记录
    private RecordStore recordStore;
    /**
     * The explicit zero applies only when the class is loaded; because the field is static,
     * creating another canvas does not restart the count.
     */
    // record id of the saved game inside "HWRMS"
    // 计数
    private static int saveRecordId = 0;
    private static boolean paused;
    // 音乐播放
    private static Player musicPlayer;
    // 存档存在？
    public static boolean swordFlash;
    private static boolean running;
    private static int level;
    private static byte menuState;
    // 背景图片
    private static Image backImage;
    // 覆盖图像
    private static Image overlayImage;
    // 屏幕绘图
    private static Graphics backGraphics;
    // 缓冲绘图
    private static Graphics bufferGraphics;
    // 任务描述
    private static String taskHint;
    // 显示文字
    private static String dialogText;
    // 任务名称
    private static String taskName;
    /**
     * Three entries in this order: controls help, contact details, then the ending text. Line
     * breaks are written into the strings as \n.
     */
    private static String helpTexts[]={        // 帮助、关于及结局文字
                                       "【方向键及2、4、6、8 键】: 控制主角不同方向行走\n【左软键】：确定。游戏中调用主角相关菜单\n【右软键】：取消。游戏中调用系统菜单\n【中键和5键】：确定。攻击。NPC对话。\n【0 键】:游戏中调用世界地图\n【* 键】：游戏中选择当前快捷方式\n【# 键】：游戏中使用当前快捷功能",
                                       "开发商：示例游戏工作室\n客服邮箱：support@studio.example\n客服电话：000-00000000\n",
                                       "蚩尤历尽千辛万苦,终于收复九黎村,挫败黄帝军,解救苗家族人于水火之中.四千年以后的今天,苗族人民始终供奉蚩尤--他们伟大的祖先。感谢您参与本游戏!"
    };
    /**
     * Seven entries. Inserting or removing one shifts the index of every later item, so anything
     * that refers to an item by position must be updated at the same time.
     */
    private static String menuItems[]={          // 菜单数组
                                       "开始游戏s", "读取进度", "更多游戏g", "声音：m", "游戏帮助h",
                                       "关于游戏a", "退出游戏e"
    };
    private static String hintText; // 提示内容
    // 状态
    private static String statusText;
    private static String itemStatUpMsg; // 道具状态提升
    private static String bagFullMsg; // 背包满了
    private static String[] importOptions;
    // 物品描述
    private static String[] descriptionList;
    // 装备部位
    private static String[] equipSlotNames;
    // 标签数组
    private static String[] labels;
    private static String[] buyOptions;
    // 技能名称
    private static String[] skillNames;
    // 任务名称
    private static String[] questNames;
    // 地图名称
    private static String[] mapNames;
    // 消息
    private static String[] messages;
    // 名称
    private static String[] names;
    // 加成名称
    private static String[] bonusLabels;
    private static String gaugeNames[];
    public static String[] spriteNameTable;
    public static String spriteFiles[]; // 效果名
    // 物品表
    private static String[][] itemTable;
    private static byte rewardIndexes[];
    private static byte dropIndexes[];
    private static byte[][] equipmentStats;
    /**
     * Sixteen rows of five bytes. Every value must be a constant within -128..127, or the
     * initializer will not compile; the largest here is 80. From row 3 on, the first column equals
     * the row index (row 3 holds 3, row 15 holds 15), while rows 0 to 2 hold 0. The last four
     * columns repeat in groups of three. Rows 3, 6 and 9 hold 10, 10, 20, 1; rows 4, 7 and 10 hold
     * 15, 12, 30, 2; rows 5, 8 and 11 hold 18, 15, 40, 3. Rows 12 to 14 all hold 20, 20, 50, 5,
     * and row 15 is the highest at 30, 30, 80, 7. Unlike the tables around it, this one is an
     * instance field, so each GameCanvas builds its own copy.
     */
    private static byte levelConfig[][] ={
                                  {
                                      0, 3, 0, 20, 5
                                  }, {
                                  0, 10, 0, 20, 10
                              }, {
                                      0, 20, 0, 20, 20
                                  }, {
                                      3, 10, 10, 20, 1}, {
                                      4, 15, 12, 30, 2}, {
                                      5, 18, 15, 40, 3}, {
                                      6, 10, 10, 20, 1}, {
                                      7, 15, 12, 30, 2}, {
                                      8, 18, 15, 40, 3}, {
                                      9, 10, 10, 20, 1}, {
                                      10, 15, 12, 30, 2}, {
                                      11, 18, 15, 40, 3}, {
                                      12, 20, 20, 50, 5}, {
                                      13, 20, 20, 50, 5}, {
                                      14, 20, 20, 50, 5}, {
                                      15, 30, 30, 80, 7}
    };

    // 文字表
    private static String[][] consumableTable;
    // 效果表
    private static int[][] effectTable;
    private static byte focusPane;
    // 主角行动类型
    private static byte actionType;
    private static byte returnMode;
    /**
     * Selects which screen paint draws. Negative values are the ending sequences; 100 and above
     * are the exit, pause and sound prompts.
     */
    // 游戏模式
    public static byte mode;


    private String serverUrl = "http://portal.example/gamecms/go/jpgd";
    // 按键图片
    private Image buttonImage;
    // 行数
    private static int wrapLineCount;
    private int scrollOffset = 0;
    private boolean leftHeld;
    private boolean downPressed;
    private boolean leftPressed;
    private boolean downHeld;
    private boolean dialogOpen;
    private boolean attackPressed;
    private boolean battleMode;
    // 字体
    private static Font smallFont;
    /**
     * Static final with no initializer, so it must be assigned exactly once in a static
     * initializer; the class does not compile otherwise. Because it is public, other classes read
     * this same Font object.
     */
    // assigned in the static initializer
    // 字体
    public static final Font font;
    public static int lineHeight;
    private Thread gameThread;           // 线程
    private static int frameDelay;
    static Dialog dialog;
    static Dialog activeDialog;
    // 屏幕的宽度高度
    // 屏幕宽度
    public static int screenWidth;
    // 屏幕高度
    public static int screenHeight;
    // 随机数
    static Random random;
    private static Image[] buttonImages;
    private Image bridgeImage;
    private Image rainImage;
    private Image bubbleImage;
    // 各种各种的图片对象
    private Image slotIcon;
    private Image fogImage;
    private Image backgroundImage;

    private Image markerImage;
    private Image[] chargeBar;
    private byte animPhase;
    static Image[] burstImages;

    static Image swordImage;
    static Image shieldImage;
    static Image potionImage;
    static Image coinImage;
    static Image keyImage;
    static Image gemImage;
    static Image scrollImage;
    static Image selectBoxImage;


    // 画像配列
    private static Image effectImages[];
    private static Image logoImage;
    private static Image titleImage;
    private static Image[] barImages;
    private static Image hudImage;
    private static Image[] loadingImages;
    private static Image[] cursorFrames;
    private static Image cursorFrameImage;
    private static Image birdImage;
    private static Image[] magicImages;
    static Image blueEffect;
    static Image redEffect;
    static Image levelUpEffect;
    private static Image barCap;
    private static Image digitStripImage;
    private static Image[] slotBoxImages;
    private static Image cursorImage;
    private static Image armImage;
    private static Image moneyImage;
    private static Image boardImageAlt;
    private static Image[] rsImages;
    private static Image[] boardImages;
    static Image captionBarImage;
    private static Image[] boxProcessImages;
    static Image splashImage;
    static Image titleBgImage;
    static Image creditsImage;
    static Image[] npc0Frames;
    static Image[] npc1Frames;
    static Image[] npc2Frames;
    static Image[] npc3Frames;
    static Image[] npc4Frames;
    static Image[] npc5Frames;
    static Image[] npc6Frames;
    static Image[] npc7Frames;
    static Image[] npc8Frames;
    static byte soundOn;
    // Imagen que se usa en los calculos a crear backImage
    /**
     * Both tile layers are indexed [column][row]. The absolute value of an entry is the tile id,
     * where 0 means empty and ids start at 1, counting across mapImage row by row.
     */
    private byte[][] collisionMap;
    /**
     * This is the upper tile layer. It follows the same id rules and is drawn over collisionMap in
     * the same cell.
     */
    private byte[][] collisionData;
    public static byte spriteRecordSize;
    public static byte[] spriteData;
    private Image mapImage;
    // player and the other actors
    // 主角
    static Actor player;
    private static int actorCount;
    private static int effectCount;
    private static Actor[] actors;
    private static EffectAnimation[] effects;

    /**
     * offsetX and offsetY are pixel offsets. Negating one and shifting right by 4 gives the first
     * visible tile: offsetX = -40 gives column 2, and offsetX = 20 gives column -2, because >>
     * rounds toward negative infinity.
     */
    private int offsetX;
    private int offsetY;
    // 地图宽度
    int mapCols;
    // 地图高度
    int mapRows;
    private int tileWidth;
    private int tileHeight;
    /**
     * colsOnScreen and rowsOnScreen are visible tile counts. One extra column and row are always drawn
     * so that partly visible tiles are covered.
     */
    private int colsOnScreen;
    private int rowsOnScreen;
    private static byte direction;          // 方向
    private boolean blockedFlag;
    private boolean attackMode;
    private int dataPos;
    private int lastTileKey;
    private int actorSeq;

    private int animFrame;
    /**
     * Selected row for the title menu and the state-11 menu.
     */
    private int menuRow = 0;
    private static String[] dialogBlock;
    private static int textAreaHeight;
    private static int dialogWidth, dialogHeight;
    private byte itemColorIndex;
    private int loadIndex;
    private boolean confirmed;
    private int lastKeyCode;
    /**
     * This is the tile origin that backImage currently holds. The incremental path compares the
     * new origin against it to decide which way to shift.
     */
    private int lastTileX;
    private int lastTileY;
    /**
     * When set, the next redraw rebuilds backImage from scratch and then clears this flag.
     */
    private boolean needsFullRedraw;
    /**
     * Like the other static byte arrays, this is shared by all instances. Any change made through
     * one canvas is seen by every other.
     */
    private static byte keyCodes[];
    private static byte configBytes[];
    private MenuPanel dialogPanel;
    private MenuPanel infoPanel;
    private MenuPanel battleMenu;
    private MenuPanel statusPanel;
    private MenuPanel banner;
    private MenuPanel rankPanel;
    private MenuPanel shopPanel;
    private MenuPanel flashSprite;
    private MenuPanel boardSprite;
    private static MenuPanel overlayPanel;
    // 消息提示框
    private static MenuPanel bottomMenu;
    private static byte[][] levelData;
    private static byte[] levelIndexes;
    /** equipped item per slot type */
    private static byte[] bagSlots;
    /** visible page of the backpack */
    private static byte[] armBytes;
    private static byte[] bagItems;
    /** visible page of the consumables */
    private static byte[] armorSlots;
    private static byte[] columnSource;
    private static byte[] bagGrid;
    /** visible page of the storage */
    private static byte[] equipQueue;
    private static byte[] discardCards;
    private static int cursorX;
    private static int cursor;
    private static int offset;
    private static int battleCount;
    private static int gridCursor;
    private static int selectedIndex;
    private static int armState;
    private static int cursorRow;
    private static int coinState;
    private static int rightRow;
    /**
     * These instance flags start out true on every new canvas, while the static state above keeps
     * whatever it held before.
     */
    private boolean firstRun = true;
    private int scrollY = 0;
    private int scrollStep = -4;
    /**
     * Cleared after every frame. The loop spins until it becomes non-zero again before starting
     * the next frame.
     */
    private static int frameReady;
    private boolean keyEnabled = true;
    private boolean extraOptionEnabled = false;
    public static int delay;
    private static String[] logLines;
    private static int logCount;
    private static int logPos;
    // 操作说明提示框
    public static GameState[] charSlots;
    private static int menuIndex; // 选单索引
    private static int menuCount;
    private boolean drawEnabled = true;
    private String[] labelNames;
    private int[] labelAddrs;

    private static byte colorMode;
    private static String messageText;
    static byte labelsLeft;
    private byte cooldown;
    private byte shortcutIndex;
    private byte[] shortcutCodes;
    private byte[] quickBarSlots;
    /** 1 when the skill at that index is unlocked */
    private static byte[] skillUnlocked;
    /**
     * comboCount counts hits landed within the timing window tracked by animTick. Past 7, the
     * finisher plays.
     */
    static int comboCount;
    /**
     * While busy is set, enemies neither move nor strike and no melee strikes are resolved.
     */
    static boolean busy;
    private int animTick;
    public static byte noticeCode;
    private boolean fading;
    /**
     * Story kill flags. Each one is set once, when its target is first killed at the matching
     * stage.
     */
    static byte[] flags;
    private static byte[] counters;
    private static byte[] imageBuffer;
    private Image[] sceneryImages;					// 画像
    private int exitAction = 0;
    private int fadeBarWidth;
    private int revealBarWidth;
    // 画像
    private Image[] cardImages;
    // 画像
    private Image hintImage;
    private int hintTick;
    private int cardY;
    /**
     * Starts at -176, so on scene 13 the bubble holds frame 0 for 178 paints before the
     * three-paint cycle begins.
     */
    private int pulseX = -176;

    private Image skillEffect;
    public static int dialogIndex;
    private int cellSize = 8;
    private int gridSize = 8;
    private int gridOffsetX = 0;
    private int gridOffsetY = 0;
    private int bobIndex;
    private int messageDelay = 50;
    private Image arrowImage;
    private Image noImage;
    private Image soundImage;
    private static boolean statusFlag;
    private static int count;
    private static Graphics sharedGraphics;
    // frame image used for the corners of dialog panels
    private static Image listImage;
    private static byte capacity;
    private static byte[] idTable;
    private static byte[] negativeIds;
    private static byte messageCount;
    private static String currentMessage;
    private byte option;
    private int pauseLock = 0;

	private static byte pendingKey;

	public static final byte MODE_MENU = 2;

	public static final byte MODE_INTRO = -2;
	public static final byte MODE_INTRO_PAGE2 = -3;
    private Image tileImages[];
    private Image borderImage;
    private static boolean noSave;
    private static Graphics screenGraphics;
    private Image menuImage;
    private Image roleImage;
    private Image boardImage;
    /**
     * Restarted at 50 when the splash image loads on frame 170.
     */
    private int logoTick = 50;
    private static String[] pendingScript;
  private Image frameImage;
  private static int counter = 0;
  public static boolean active;
  private static byte subState;
  private static String[] itemNames;
  private static String[] itemDescriptions;
  public static String[] tipLines;
  private static String[][] textTable;
    private Image[] images;
    private static byte modeFlag;
    private Image titleFrameImage;
    private static boolean musicEnabled;
    private static boolean musicPlaying;
    private static Image mapLayerImage;
    private static Graphics mapGraphics;
    private static String pendingText;
    private static String[] wrappedLines;
    static boolean blackout;
    private Image eskillImage;
    private int waveIndex;

    private static byte screenState;

    private static boolean logicFlag;
    private static Graphics g;
    private static String extraText;

    public static String[] helpmessage;
    private int markerTick;
	private static String titleText;
	private static String infoText;
	private static String[] textLines;
	private static int state;
  
  private static String[] menuStr;
  
  private static String[] menuOption;
  private static String[] optionTexts;
  
  private static String[] infoTexts;
	private static byte stage;
	private static String AdventureStr;
	private static String[] logs;
	private static String[] eventRecords;
	private static String[] handRecords;
	private static String[] ComboRecords;

    static {
        String[] composeOptions = {"\u5408\u6210", "\u53d6\u6d88"};
        hintText = "\u7269\u54c1\u4e0d\u8db3";
        statusText = "\u7269\u54c1\u65e0\u53d8\u5316";
        itemStatUpMsg = "\u7269\u54c1\u5c5e\u6027\u589e\u52a0";
        bagFullMsg = "\u7269\u54c1\u5df2\u6ee1";
        importOptions = new String[]{"\u5bfc\u5165", "\u53d6\u6d88"};
        descriptionList = new String[]{"\u79fb\u51fa", "\u53d6\u6d88"};
        equipSlotNames = new String[]{"\u5934\u76d4", "\u6b66\u5668", "\u80f8\u7532", "\u9996\u9970", "\u88c5\u5907"};
        labels = new String[]{"\u7269\u54c1\u5e97\u94fa", "\u88c5\u5907\u5e97\u94fa", "\u7269\u54c1\u5408\u6210",
                "\u4f7f\u7528\u9053\u5177", "\u5f53\u524d\u4efb\u52a1"};
        buyOptions = new String[]{"\u4e70\u8fdb", "\u53d6\u6d88"};
        skillNames = new String[]{"\u5356\u51fa", "\u53d6\u6d88"};
        questNames = new String[]{"\u4f7f\u7528", "\u53d6\u6d88"};
        mapNames = new String[]{"\u5378\u4e0b", "\u53d6\u6d88"};
        messages = new String[]{"\u8fd4\u56de\u6e38\u620f", "\u4fdd\u5b58\u6e38\u620f", "\u58f0\u97f3\uff1a",
                "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"};
        String[] soundLabels = {"\u5173", "\u5f00"};
        names = new String[]{"\u5c5e\u6027", "\u8bf4\u660e"};
        bonusLabels = new String[]{"\u751f\u547d", "\u653b\u51fb", "\u9632\u5fa1", "\u5e78\u8fd0", "\u7b49\u7ea7"};
        gaugeNames = new String[]{"\u8840", "\u5185\u529b"};
        itemTable = new String[][]{{"0", "\u9738\u738b\u76d4 ", "\u5934\u76d4",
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
        rewardIndexes = new byte[]{0, 1, 3, 8, 9, 8, 13};
        dropIndexes = new byte[]{0, 1, 2, 3, 4, 5, 6};
        // Sixteen rows of seven values, one row per equipmentInfo entry. The first column groups
        // rows 0–2, 3–7, 8–12 and 13–15. Values must fit a signed byte, and 127 is already the
        // largest used.
        equipmentStats = new byte[][]{{0, 3, 0, 8, 5, 10, 0}, {0, 10, 0, 12, 10, 30, 0}, {0, 20, 0, 16, 20, 80, 0},
                {1, 0, 20, 0, 0, 15, 0}, {1, 0, 10, 0, 0, 30, 0}, {1, 0, 30, 0, 0, 50, 0}, {1, 0, 60, 0, 0, 80, 0},
                {1, 0, 100, 0, 0, 120, 0}, {2, 5, 0, 20, 5, 10, 0}, {2, 15, 0, 25, 8, 20, 0}, {2, 30, 0, 30, 10, 40, 0},
                {2, 60, 0, 35, 20, 80, 0}, {2, 100, 0, 40, 40, 127, 0}, {3, 8, 0, 20, 5, 20, 0},
                {3, 15, 0, 20, 10, 50, 0}, {3, 30, 0, 20, 25, 90, 0}};
        consumableTable = new String[][]{{"\u8865\u8840\u4e39", "\u4f7f\u7528\u7269\u54c1",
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
        effectTable = new int[][]{{0, 30, 0, 0, 0, 10}, {0, 60, 0, 0, 0, 20}, {0, 100, 0, 0, 0, 30}, {3, 0, 0, 0, 0, 20},
                {1, 0, 0, 0, 20, 15}, {1, 0, 0, 0, 30, 20}, {1, 0, 0, 0, 60, 30}};
        // Font.getFont(FACE_PROPORTIONAL, STYLE_PLAIN, SIZE_SMALL). gameFont below uses the same
        // arguments.
        smallFont = Font.getFont(64, 0, 8);
        font = Font.getFont(64, 0, 8);
        lineHeight = font.getHeight();
        font.charWidth('\u4e2d');
        random = new Random();
        soundOn = 0;
        spriteRecordSize = 28;
        // Fixed pools of 60 actors and 90 map objects. No more than that can exist at once.
        actors = new Actor[60];
        effects = new EffectAnimation[90];
        capacity = 20;
        // Room for five text lines plus 26 pixels. For example, a 16-pixel font gives 106.
        textAreaHeight = lineHeight * 5 + 26;
        idTable = new byte[]{1, 6, 2, 5, 20, 22, 21};
        negativeIds = new byte[]{-1, -2, -3, -4, -5, -6, -7};
        levelData = new byte[][]{{0, 1, 2, 5, 6, 7, 10, 13, 14}, {2, 3, 4, 7, 8, 9, 11, 12, 14, 15}};
        levelIndexes = new byte[]{0, 1, 2, 3, 4, 5, 6};
        equipQueue = new byte[4];
        discardCards = new byte[4];
        frameReady = 0;
        logLines = new String[100];
        charSlots = new GameState[5];
        messageCount = 0;
        currentMessage = "";
        flags = new byte[5];
        counters = new byte[5];
        imageBuffer = new byte[12];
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
        g.setClip(0, 0, width, height - font.getHeight() - 5);
        for (int i = 0; i < lines.length; i++) {
            // Anchor 17 is HCENTER | TOP. The first line's top sits 20 pixels above mid-height,
            // which is y = 140 on a 320-pixel screen.
            g.drawString(lines[i], width >> 1, (height >> 1) - 20 + i * font.getHeight(), 17);
        }
        // Restores the full clip so later drawing is not cut off.
        g.setClip(0, 0, width, height);
    }

    public GameCanvas() {
        setFullScreenMode(true);
        if (font.charWidth('\u4e2d') != 0) {
            font.charWidth('\u4e2d');
        }
        // The logical screen is fixed at 240 by 320 and is not read from getWidth or getHeight.
        screenWidth = 240;
        screenHeight = 320;
        option = 3;
        dialogText = "\u3010\u5f53\u524d\u4efb\u52a1\u3011";
        taskName = "\u7d2b\u971e\u5c71\u89e3\u5492";
        taskHint = "\n\u3010\u4efb\u52a1\u63d0\u793a\u3011\u65cf\u957f\u662f\u6751\u4e2d\u6700\u6709\u5a01\u671b\u7684\u4eba\u3002\u4ed6\u4f1a\u544a\u8bc9\u60a8\u5177\u4f53\u60c5\u51b5\u7684\u3002\u54e6\uff0c\u7d2b\u971e\u5c71\u5728\u4e1c\u5317\u65b9\u5411\u3002\u63090\u952e\u53ef\u4ee5\u770b\u5230\u4e16\u754c\u5730\u56fe";
        bagSlots = new byte[4];
        // These two are parallel arrays of 36 slots, where index i holds one item id and its
        // count. Counts are bytes, so they cannot exceed 127.
        bagItems = new byte[36];
        columnSource = new byte[36];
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
                            screenWidth, screenHeight).getImage(0);
                } catch (IOException e) {
                }
            }
        }

        // Assigned after the loop, which skipped indices 4 and 5, so both entries share the frame
        // 3 image.
        magicImages[4] = magicImages[3];
        magicImages[5] = magicImages[3];
        if (redEffect == null) {
            redEffect = loadImage("/ered.png");
        }

        if (blueEffect == null) {
            blueEffect = loadImage("/eblue.png");
        }

        if (levelUpEffect == null) {
            levelUpEffect = loadImage("/elev.png");
        }

        boardImages = new Image[2];
        for (int i = 0; i < boardImages.length; i++) {
            boardImages[i] = loadImage("/k" + i + ".png");
        }

        cursorFrames = new Image[1];
        try {
            cursorFrames[0] = new ImageSlicer(1, getClass().getResourceAsStream("/gm.png"), screenWidth, screenHeight).getImage(0);
        } catch (IOException e) {
        }

        if (cursorImage == null) {
            cursorImage = loadImage("/rb.png");
        }

        rsImages = new Image[2];
        int frame = 0;
        // frame is declared outside the loop and both slices share one try. An IOException leaves
        // the remaining rsImages entries and equipImage null.
        try {
            for (; frame < rsImages.length; frame++) {
                rsImages[frame] = new ImageSlicer(1, getClass().getResourceAsStream("/rs.png"), screenWidth, screenHeight).getImage(frame);
            }
            boardImageAlt = new ImageSlicer(1, getClass().getResourceAsStream("/eq.png"), screenWidth, screenHeight).getImage(0);
        } catch (IOException e) {
        }

        boxProcessImages = new Image[2];
        for (int i = 0; i < boxProcessImages.length; i++) {
            boxProcessImages[i] = loadImage("/boxprocess" + i + ".png");
        }

        if (selectBoxImage == null) {
            selectBoxImage = loadImage("/boxindex.png");
        }

        buttonImages = new Image[3];
        for (int i = 0; i < buttonImages.length; i++) {
            buttonImages[i] = loadImage("/s" + i + ".png");
        }

        loadMusic();
        titleImage = loadImage("/title.png");
        if (yesImage == null) {
            yesImage = loadImage("/yes.png");
        }

        if (noImage == null) {
            noImage = loadImage("/no.png");
        }

        background = loadImage("/red0.png");
        logoImage = null;
        returnMode = 1;
        initData();
        playMusic();

        // The pools are static, so clearing them makes a new canvas start with no actors or map
        // objects from an earlier instance.
        for (int i = 0; i < actors.length; i++) {
            actors[i] = null;
        }

        for (int i = 0; i < effects.length; i++) {
            effects[i] = null;
        }

        frameDelay = 40;
        // Started last, after all images, tables and music are set up, so run never sees a partly
        // built canvas.
        gameThread = new Thread(this);
        gameThread.start();
    }

    // The boot timeline starts: run and paint show the splash, then ask about sound (mode 50).
    private void initData() {
        mode = 1;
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
        if (mode != 110 && mode != 102 && mode != 100 && pauseLock == 0) {
            stopMusic();
            // Saved before mode changes, so resuming can return to the interrupted state.
            pausedMode = mode;
            mode = 110;
            frameReady = 1;
        }

        // Runs even when no pause happens, so the last pressed key is reported released once the
        // canvas is hidden.
        keyReleased(lastKeyCode);
    }

	private void initStage(byte which)
	{
		// The second page keeps the first page's picture, which paint still draws while it fades.
		if (cardImages == null) {
			cardImages = new Image[2];
		}
		if (which == 0) {
			cardImages[0] = GameCanvas
					.loadImage("/jq0.png");
			dialogBlock = wrapText(
					"蚩尤是炎帝的孙子。蚩尤一身武艺，有八十一个兄弟，都是能说人话的野兽，一个个铜头铁额，用石头铁块当饭吃。",
					screenWidth - 10, font, '\n');
			mode = MODE_INTRO;
		} else {
			cardImages[1] = GameCanvas
					.loadImage("/jq1.png");
			dialogBlock = wrapText(
					"蚩尤原来与世无争，后来黄帝欺压九黎族民，忍无可忍之下蚩尤决意反抗，但族内意见不合，惟有统一九黎才能与黄帝抗衡。蚩尤于是通过自己的努力，统一九黎成为九黎之君，联合风伯、雨师和夸父等部族的人，与黄帝背水一战",
					screenWidth - 10, font, '\n');
			mode = MODE_INTRO_PAGE2;
		}
		frameDelay = 50;
		scrollY = screenHeight;
		animFrame = 0;

		revealBarWidth = fadeBarWidth = 16;
	}

	private void loadSprites() {
		// The sprite count is a big-endian 16-bit value taken from the first two bytes.
		spriteNameTable = new String[(spriteData = dialog.loadBytes("/spr.spr"))[0] << 8
				| spriteData[1] & 0xff];
		spriteFiles = new String[spriteNameTable.length];
		String s = "/spr.sps";
		String str = null;
		if (dialog != null)
			str = dialog.loadText(s);
		if (str == null)
			str = activeDialog.loadText(s);

		// entries are separated by '|' and alternate between name and image file
		int i = 0;
		int j = 0, m;
		// Even-numbered fields are names and odd-numbered fields are image files. Text after the last
		// '|' is ignored. More than twice the count of fields overflows the arrays.
		for (m = 0; m < str.length(); m++) {
			if (str.charAt(m) == '|') {
				if (j % 2 == 0)
					spriteNameTable[j / 2] = new String(str
							.substring(i, m));
				else {
					spriteFiles[j / 2] = new String(str.substring(i, m));
				}
				i = m + 1;
				j++;
			}
		}
	}

	public static void playSound(int id){
		// Only ids 1 to 5 change the task. Any other id leaves taskName and taskHint as they were.
		switch(id){
		case 1:
			taskName = "紫霞山解咒";
			taskHint= "\n【任务提示】"
						+"族长是村中最有威望的人。他会告诉您具体情况的。"
						+"哦，紫霞山在东北方向。"
						+"按0键可以看到世界地图";
		break;
		case 2:
			taskName = "收复九黎村";
			taskHint= "\n【任务提示】"
				+"族长正为失地九黎村苦恼不已。"
				+"九黎族在西边。"
				+"按0键可以看到世界地图";
		break;
		case 3:
			taskName = "拯救九兄弟";
			taskHint= "\n【任务提示】"
				+"族长已经为您的拯救行动做好了详细的计划。"
				+"地下牢房在东边，分为两层。"
				+"按0键可以看到世界地图";
		break;
		case 4:
			taskName = "击退旱魃";
			taskHint= "\n【任务提示】"
				+"族长有好消息告诉您。"
				+"黄河渡口在南边。"
				+"按0键可以看到世界地图";
		break;
		case 5:
			taskName = "逐鹿中原";
			taskHint= "\n【任务提示】"
				+"逐鹿在东南方向。"
				+"按0键可以看到世界地图";
		break;
		}
	}

	private static Image loadImage(String s) {
		// Returns null on failure, so callers must allow for a missing image.
		Image image = null;
		try {
			image = Image.createImage(s);
		} catch (Exception ex) {
			System.out.println("Not find Image " + s);
		}
		return image;
	}

	private void loadResources() {
		animFrame = 0;

		logoImage = null;
		iconImages = new Image[7];
		for (int i = 0; i < iconImages.length; i++) {
			iconImages[i] = loadImage("/m" + i + ".png");
		}
		if (titleImage == null)
		{
			titleImage = loadImage("/title.png");
		}

		hintTick = 0;
		hintImage = loadImage("/j.png");
		titleFrameImage = loadImage("/plate.png");
		try {
			RecordStore localRecordStore;
			// The store is created if absent. Any existing record enables the extra option. On an
			// exception, the flag keeps its previous value.
			localRecordStore = RecordStore.openRecordStore("HWRMS", true);
			if (localRecordStore.getNumRecords() > 0) {
				extraOptionEnabled = true;
				System.out.println("haveRecord");
			} else {
				extraOptionEnabled = false;
				System.out.println("NORecord");
			}
			localRecordStore.closeRecordStore();
		} catch (Exception localException) {
		}

		menuRow = 0;
		mode = MODE_MENU;
	}

	private static int getIndex(String name) {
		for (int i = 0; i < menuCount; i++) {
			// Names are compared case-insensitively, and the first match is returned.
			if (charSlots[i].name.toLowerCase().toString().compareTo(name.toLowerCase()) == 0) {
				return i;
			}
		}
		return -1;
	}

	private boolean evaluateComparison(String condition) {
		// Operators are tried in this order, and the first one present wins. "!" means !=, "]"
		// means >=, and "[" means <=. For example, "gold]10" is gold >= 10. A condition with no
		// operator is false.
		String[] operators = { "<", "=", ">", "!", "]", "[" };
		int opIndex = -1;
		int pos = -1;
		for (int i = 0; i < operators.length; i++) {
			pos = condition.indexOf(operators[i]);
			if (pos >= 0) {
				opIndex = i;
				break;
			}
		}
		if (pos == -1) {
			return false;
		}
		String leftOperand = condition.substring(0, pos);
		int left = getVariableValue(leftOperand);
		String rightOperand = condition.substring(pos + 1, condition.length());
		int right = getVariableValue(rightOperand);
		if (getIndex(rightOperand) < 0) {
			right = Integer.valueOf(rightOperand).intValue();
		}
		switch (opIndex) {
		case 0:
			if (left < right) {
				return true;
			}
			return false;
		case 1:
			if (left == right) {
				return true;
			}
			return false;
		case 2:
			if (left > right) {
				return true;
			}
			return false;
		case 3:
			if (left != right) {
				return true;
			}
			return false;
		case 4:
			if (left >= right) {
				return true;
			}
			return false;
		case 5:
			if (left <= right) {
				return true;
			}
			return false;
		}
		return true;
	}

	private boolean evaluateExpression(String exp) {
		String[] operators = { "&&", "||" };
		int pos = -1;
		int opIndex = -1;
		for (int i = 0; i < operators.length; i++) {
			pos = exp.indexOf(operators[i]);
			if (pos >= 0) {
				opIndex = i;
				break;
			}
		}
		if (opIndex >= 0) {
			// This expects a space before the operator, because pos - 1 drops one character. For
			// example, "a>1 && b<2" splits into "a>1" and "b<2". Only one "&&" or "||" is handled,
			// and "&&" is checked first.
			String leftExp = exp.substring(0, pos - 1).trim();
			String rightExp = exp.substring(pos + 2, exp.length()).trim();
			if (opIndex == 0) {
				if ((evaluateComparison(leftExp)) && (evaluateComparison(rightExp))) {
					return true;
				}
				return false;
			}
			if ((evaluateComparison(leftExp)) || (evaluateComparison(rightExp))) {
				return true;
			}
			return false;
		}
		return evaluateComparison(exp);
	}

	private static int parseDirection(String direction) {
		// Any unrecognised direction yields 7, the same as "d_l".
		int result = 7;
		if (direction.compareTo("u_l") == 0)
			result = 5;
		else if (direction.compareTo("u_r") == 0)
			result = 6;
		else if (direction.compareTo("d_l") == 0)
			result = 7;
		else if (direction.compareTo("d_r") == 0)
			result = 8;
		return result;
	}

	private static int getVariableValue(String varName) {
		for (int i = 0; i < menuCount; i++) {
			if (charSlots[i].name.toLowerCase().compareTo(varName.toLowerCase()) == 0) {
				return charSlots[i].value;
			}
		}
		return -1;
	}

	private static String getArgument(String cmd, int argIndex) {
		// The first character is the command code, so it is dropped. The trailing comma added
		// below closes the last field, so getToken can find its end.
		String paramString = new String(cmd.substring(1, cmd.length()).trim());
		if (paramString.length() <= 0)
			return null;
		paramString = paramString + ",";
		return getToken(paramString, argIndex, ",");
	}

	private int getIntArgument(String cmd, int argIndex) {
		String varName = getArgument(cmd, argIndex).trim();
		if (getIndex(varName) >= 0) {
			return getVariableValue(varName);
		}
		// Integer.valueOf throws if the trimmed field is not a plain integer.
		return Integer.valueOf(varName).intValue();
	}

	// returns the itemPos-th (1-based) field of input, fields separated by delimiter
	private static String getToken(String input, int itemPos, String delimiter) {
		// Returns the itemPos-th field, counting from 1. For example, "a,b,c," with itemPos 2
		// gives "b": start is 2, just after the first comma, and end is 3, at the second comma. If
		// there are fewer than itemPos-1 delimiters, start stays -1 and substring throws.
		int start = 0;
		int end = input.length();
		if (itemPos != 1) {
			int pos = 0;
			start = -1;
			for (int cnt = 1; (pos = input.indexOf(delimiter, pos)) != -1; cnt++) {
				pos += delimiter.length();
				if (cnt + 1 == itemPos) {
					start = pos;
					break;
				}
			}
		}
		int pos = 0;
		for (int cnt = 1; (pos = input.indexOf(delimiter, pos)) != -1; cnt++) {
			if (cnt == itemPos) {
				end = pos;
				break;
			}
			pos += delimiter.length();
		}
		return new String(input.substring(start, end));
	}

	private void advanceScript() {
		// Scripts run only while delay is 3, which loadScript sets. A '1' line loads a new script,
		// and clearScript resets logPos to 0, so logPos must not be incremented after it.
		if (delay == 3) {
			if (logPos < logCount) {
				if (logLines[logPos].charAt(0) == '1') {
					executeCommand(logLines[logPos]);
					return;
				}
				executeCommand(logLines[logPos]);
				logPos++;
			} else {
				clearScript();
				delay = 5;
			}
		}
	}

	private void executeCommand(String command) {
		// label lines end with ':'
		if (command.charAt(command.length() - 1) == ':') {
			return;
		}

		// the first character selects the script command
		switch (command.charAt(0)) {
		case '0':
			playSound(getIntArgument(command, 1));
			break;
		case '1':
		{
			String scriptName = getArgument(command, 1);
			loadScript(dialog, scriptName);
		}
			break;
		case '2':
			showDialog(getArgument(command, 1));
			break;
		case '3': // load a map
		{
			String mapFile = getArgument(command, 1);
			String dialogName = getArgument(command, 2);
			offsetX = 0;
			offsetY = 0;
			needsFullRedraw = true;
			clearSprites();
			clearBoard();
			// Actor sequence numbers restart at 0 for each map.
			actorSeq = 0;
			
			// The player is created once and kept across maps. It is always added to actors before
			// any '4' actors.
			if (player == null) {
				player = new Actor(0, 0);
				player.faction = 1;
				actors[actorCount++] = player;
				player.reset();

				player.setStage(	bagSlots[1]	);
				player.animRow = 0;
			} else {
				actors[actorCount++] = player;
			}
			dataPos = 0;
			loadMapDialog(dialogName);
			byte[] data = dialog.loadBytes(mapFile);
			// Map file layout: cols, rows, tile width and tile height as signed bytes. Then come
			// two bytes per cell, with rows outer and columns inner, although the arrays are
			// indexed [x][y].
			mapCols = data[dataPos++];
			mapRows = data[dataPos++];
			tileWidth = data[dataPos++];
			tileHeight = data[dataPos++];
			collisionMap = new byte[mapCols][mapRows];
			collisionData = new byte[mapCols][mapRows];
			for (int y = 0; y < mapRows; y++) {
				for (int x = 0; x < mapCols; x++) {
					collisionMap[x][y] = data[dataPos++];
					collisionData[x][y] = data[dataPos++];
				}
			}
			
			byte labelCount = data[dataPos++];
			labelNames = new String[labelCount];
			labelAddrs = new int[labelCount];
			for (int i = 0; i < labelCount; i++) {
				// Each label has a big-endian 16-bit script address, a one-byte name length and
				// then the name bytes.
				int scriptAddr = data[dataPos++] << 8 | data[dataPos++] & 0xFF;
				byte nameLength = data[dataPos++];
				labelAddrs[i] = scriptAddr;
				labelNames[i] = new String(data, dataPos, nameLength);
				dataPos += nameLength;
			}
			
			// One extra column covers a partly scrolled tile. For example, 176/16 = 11 gives 12
			// columns. A tile wider than the screen gives 0.
			if (screenWidth / tileWidth == 0) {
				colsOnScreen = screenWidth / tileWidth;
			} else {
				colsOnScreen = screenWidth / tileWidth + 1;
			}
			if (screenHeight / tileHeight == 0) {
				rowsOnScreen = screenHeight / tileHeight;
			} else {
				rowsOnScreen = screenHeight / tileHeight + 1;
			}
			if (backImage == null) {
				// The shift binds looser than +, so this is (colsOnScreen+1)*16. For example,
				// 13*16 = 208. The buffers are created only once, so later maps reuse the first
				// map's sizes.
				backImage = Image.createImage(
						colsOnScreen + 1 << 4,
						rowsOnScreen + 1 << 4);
			}
			if (overlayImage == null) {
				overlayImage = Image.createImage(
						colsOnScreen + 1 << 4,
						tileHeight);
			}
			backGraphics = backImage.getGraphics();
			bufferGraphics = overlayImage.getGraphics();
			
			mapImage.getWidth();
			mapImage.getHeight();
		}			
			break;
		case '4': // add an actor
		{
			int id = getIntArgument(command, 1);
			int state = parseDirection(getArgument(command, 2).toLowerCase());
			int x = getIntArgument(command, 3);
			int y = getIntArgument(command, 4);
			getArgument(command, 5);
			getArgument(command, 6);
			actorSeq++;
			Actor localSprite;
			(localSprite = new Actor(id, actorSeq)).setState(state);
			// Arguments 3 and 4 are tile coordinates, converted here to pixels. Arguments 5 and 6
			// are read but not used.
			localSprite.posX = (x * tileWidth);
			localSprite.posY = (y * tileHeight);
			actors[actorCount] = localSprite;
			actorCount++;
			if (localSprite.kind == 19) {
				// This depends on the variable declared fourth by '?' being in slot 3.
				localSprite.animState = imageBuffer[charSlots[3].value];
			}
			break;
		}
		case '5':
			player.setState(parseDirection(getArgument(command, 1).toLowerCase()));
			break;
		case '6':
		{
			int id = getIntArgument(command, 1);
			Actor actor = findSpriteById(id);
			String direction = getArgument(command, 2);
			actor.state = ((byte) parseDirection(direction.toLowerCase()));
		}
			break;
		case '7':
			loadLevelImages();
			break;
		case '8':
		{
			int targetX = getIntArgument(command, 1);
			int targetY = getIntArgument(command, 2);
			centerView(targetX, targetY);
		}
			break;
		case '9':
		{
			getArgument(command, 1);
			String message = getArgument(command, 2);
			int duration = getIntArgument(command, 3);
			showMessage(message, duration);
		}
			break;
		case ':': // assignment: var = a, or var = a op b
		{
			String[] operators = { "+", "-", "*", "/", "%" };
			String cmdBody = command.substring(1, command.length());
			String varName = getToken(cmdBody, 1, "=");
			int varPos = getIndex(varName.trim());
			
			int equalPos = cmdBody.indexOf('=');
			// Operators are looked for after the value's first character, so the minus sign of a
			// negative literal such as "-1" is not taken as an operator.
			int valuePos = equalPos + 1;
			while (valuePos < cmdBody.length() && cmdBody.charAt(valuePos) == ' ')
				valuePos++;
			int opPos = 0;
			int opIndex = -1;
			for (int i = 0; i < operators.length; i++) {
				opPos = cmdBody.indexOf(operators[i], valuePos + 1);
				if (opPos >= 0) {
					opIndex = i;
					break;
				}
			}
			if (opIndex >= 0) {
				int result = 0;
				String varLeft = cmdBody.substring(equalPos + 1, opPos)
						.trim();
				String varRight = cmdBody.substring(opPos + 1, cmdBody.length())
						.trim();
				int left = getVariableValue(varLeft);
				// getVariableValue returns -1 both for an unknown name and for a variable holding
				// -1, so only an operand that names no variable is parsed as an integer literal.
				if (getIndex(varLeft) < 0) {
					left = Integer.valueOf(varLeft).intValue();
				}
				int right = getVariableValue(varRight);
				if (getIndex(varRight) < 0) {
					right = Integer.valueOf(varRight).intValue();
				}
				switch (opIndex) {
				case 0:
					result = left + right;
					break;
				case 1:
					result = left - right;
					break;
				case 2:
					result = left * right;
					break;
				case 3:
					// Division or modulo by zero leaves result at 0, and that 0 is still stored.
					if (right != 0) {
						result = left / right;
					} else
						System.out.println("cmd error!");
					break;
				case 4:
					if (right != 0) {
						result = left % right;
					} else {
						System.out.println("cmd error!");
					}
					break;
				}
				charSlots[varPos].value = result;
			} else {
				String rightVar = cmdBody.substring(equalPos + 1, cmdBody
						.length()).trim();
				if (getIndex(rightVar) >= 0)
					charSlots[varPos].value = getVariableValue(rightVar);
				else {
					int value = Integer.valueOf(rightVar).intValue();
					
					charSlots[varPos].value = value;
				}
			}
		}
			break;
		// The scan starts at the ';' line and stops on the first "<" line. advanceScript then
		// steps past that line. Blocks do not nest, because the first "<" ends the skip. With no
		// "<" left, logPos reaches logCount and the script ends.
		case ';': // on a false condition skip ahead to the next "<" line
			if (!evaluateExpression(getArgument(command, 1))) {
				for (int i = logPos; (i < logCount)
						&& (logLines[i].compareTo("<") != 0); i++) {
					logPos += 1;
				}
			}
			break;
		case '<':
			break;
		case '=':
			jumpToLabel(getArgument(command, 1));
			break;
		case '>':
			delay = 5;
			clearScript();
			break;
		case '?': // declare a script variable
		{
			String varName = getArgument(command, 1);
			int initialValue = getIntArgument(command, 2);
			GameState state;
			(state = new GameState()).name = varName;
			(state).value = initialValue;
			// Duplicate names are appended. getIndex and getVariableValue always find the first
			// one.
			charSlots[menuIndex++] = state;
			menuCount++;
		}
			break;
		case 'C':
			setMessage(getIntArgument(command, 1));
			break;
		case 'H':
		{
			int modeValue = getIntArgument(command, 1);
			mode = ((byte) modeValue);
		}
			break;
		case 'I':
		{
			int shopStatus = getIntArgument(command, 1);
			focusPane = 0;
			cursorRow = 0;
			armState = 0;
			rightRow = 0;
			coinState = 0;
			if (shopStatus == 0) {
				armorSlots = new byte[6];
				loadColumn(0);
				fillDecodeBuffer(0);
				armImage = GameCanvas.loadImage("/arm.png"); 
				mode = (actionType = 22);
			} else {
				armBytes = new byte[6];
				loadRow(0);
				fillLevelBuffer(0);
				armImage = boardImageAlt;

				mode = (actionType = 23);
			}
			moneyImage = GameCanvas.loadImage("/money.png");
			shopPanel = new MenuPanel(boardImages, null, 0,  -screenHeight, 0, 0, 0, 8, 20, (byte) 2);
			shopPanel.handleKey(-6);
		}
			break;
		}
	}

	private static void clearScript() {
		for (int i = 0; i < logCount; i++)
			logLines[i] = null;
		logPos = 0;
		logCount = 0;
	}

	private boolean loadScript(Dialog dialog, String file) {
		if( (file!=null  ) && ( file.trim().length() > 0)){
		// If the entry is not found, the script is read from activeDialog instead.
		if (dialog.findEntry(file) < 0) {
			dialog = activeDialog;
		}
		
		// The appended '\r' lets the last line be collected. Each later slice starts with the
		// previous '\r', which trim removes along with any '\n'.
		String scriptData = dialog.loadText(file) + '\r';
		int pos = 0;
		clearScript();
		for (int i = 0; i < scriptData.length(); i++) {
			if (scriptData.charAt(i) == '\r') {
				String cmd = new String(scriptData.substring(pos, i).trim());
				pos = i;
				if (cmd.trim().length() > 0) {
					logLines[logCount++] = cmd;
				}
			}
		}
		delay = 3;
		return true;
		}
		// For a null or blank name, the current script is left untouched.
		return false;
	}

	private static void jumpToLabel(String label) {
		for (int i = 0; i < logCount; i++) {
			// Matching is case-insensitive on the whole "label:" line. An unknown label leaves
			// logPos unchanged. advanceScript then moves one line on, so execution resumes after
			// the label.
			if (logLines[i].toLowerCase().compareTo(label.toLowerCase() + ":") == 0) {
				logPos = i;
				break;
			}
		}
	}

	public final void run()
    {
        // The game loop has no exit condition. Each pass advances the script, reads keys, updates
        // the current mode, then paces itself.
        do
        {
            long frameStart = System.currentTimeMillis();
            animFrame++;
            advanceScript();
            handleKey();
            if(mode == 9)
            {
                loadIndex++;
            } else
            if(mode == 46)
            {
                loadIndex++;
                // loadIndex is bumped past 50 straight away, so nextScreen runs only once even
                // though mode 46 keeps counting.
                if(loadIndex == 50)
                {
                    loadIndex++;
                    ARPGMIDlet.nextScreen();
                }
            } else
            if(mode == 1)
            {
                if(animFrame != 4 && animFrame != 5)
                {
                    // Boot timeline: at frame 170 the splash image loads and the music timer
                    // restarts at 50. After frame 250 the game switches to mode 50 with an 80 ms
                    // frame time.
                    if(animFrame == 170)
                    {
                        logoImage = loadImage("/sp.png");
                        logoTick = 50;
                    } else
                    if(animFrame > 250)
                    {
                        frameDelay = 80;
                        mode = 50;
                    }
                }
            } else
            if(mode == 6 || mode == 47)
            {
                // Each pair of held and pressed flags maps to one of the four diagonal facings, 5
                // to 8.
                if(leftHeld && leftPressed)
                    moveHero(5);
                else
                if(leftHeld && downHeld)
                    moveHero(6);
                else
                if(downPressed && leftPressed)
                    moveHero(7);
                else
                if(downPressed && downHeld)
                    moveHero(8);
                else
                if(attackPressed)
                {
                    // The attack row is chosen from the facing so the swing faces the way the hero
                    // is looking.
                    player.setAnimState((byte)4);
                    if(player.state == 5)
                    {
                        player.animRow = 9;
                        player.frameStep = 0;
                        player.frameTick = 0;
                    } else
                    if(player.state == 6)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 19;
                    } else
                    if(player.state == 7)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 4;
                    } else
                    if(player.state == 8)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 14;
                    }
                    player.animationDone = false;
                } else
                if(battleMode && player.animState != 2 && player.animState != 3)
                {
                    player.setAnimState((byte)2);
                    if(player.state == 5)
                    {
                        player.animRow = 7;
                        player.frameStep = 0;
                        player.frameTick = 0;
                    } else
                    if(player.state == 6)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 17;
                    } else
                    if(player.state == 7)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 2;
                    } else
                    if(player.state == 8)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 12;
                    }
                    player.animationDone = false;
                } else
                if(comboCount > 7 && player.animationDone)
                {
                    if(player.state == 5)
                    {
                        player.animRow = 8;
                        player.frameStep = 0;
                        player.frameTick = 0;
                    } else
                    if(player.state == 6)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 18;
                    } else
                    if(player.state == 7)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 3;
                    } else
                    if(player.state == 8)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 13;
                    }
                    player.animationDone = false;
                    busy = true;
                    player.animationTick = 0;
                    comboCount = 0;
                } else
                if(player.animationDone)
                {
                    // Idle rows sit at the base of each facing's block of five rows: facing 7
                    // starts at 0, 5 at 5, 8 at 10 and 6 at 15. Attack is base + 4, the battleMode
                    // pose is base + 2 and the finisher is base + 3. For example, facing 6 attacks
                    // on row 19.
                    switch(player.state)
                    {
                    case  5:
                        player.animRow = 5;
                        break;
                    case  6:
                        player.animRow = 15;
                        break;
                    case  7:
                        player.animRow = 0;
                        break;
                    case  8:
                        player.animRow = 10;
                        break;
                    }
                    player.frameStep = 0;
                    player.frameTick = 0;
                    player.setAnimState((byte)0);
                    player.animationDone = false;
                }
                for(int i = 0; i < actorCount; i++)
                    if(!actors[i].finished && isInRange(actors[i]))
                    {
                        // enemies hit by flying effect parts; a dying one (animState 6) is passed
                        // over, as a swing passes it over, so its death is counted once
                        if(actors[i].kind >= 20 && actors[i].animState != 6)
                        {
                            for(int effectIndex = 0; effectIndex < effectCount; effectIndex++)
                                if(effects[effectIndex] != null)
                                {
                                    EffectAnimation effect = effects[effectIndex];
                                    Actor actor = actors[i];
                                    if(effect.finished);
                                    else
                                    {
                                        for(int partIndex = 0; partIndex < effect.parts.length; partIndex++)
                                        {
                                            int partX = effect.parts[partIndex].x;
                                            int partY = effect.parts[partIndex].y;
                                            // Skips the actor when the effect's ownerSlot equals the
                                            // actor's slot. It also skips when none of five probe
                                            // points of the part's frame fall inside the actor:
                                            // top middle, left middle, right middle, bottom middle
                                            // and centre.
                                            if(effect.ownerSlot == actor.slot || !actor.containsPoint(partX + effect.frameWidth / 2, partY) && !actor.containsPoint(partX, partY + effect.frameHeight / 2) && !actor.containsPoint(partX + effect.frameWidth, partY + effect.frameHeight / 2) && !actor.containsPoint(partX + effect.frameWidth / 2, partY + effect.frameHeight) && !actor.containsPoint(partX + effect.frameWidth / 2, partY + effect.frameHeight / 2))
                                                continue;
                                            effect.parts[partIndex].hidden = true;
                                            if(actor.kind >= 20)
                                            {
                                                int damage;
                                                // The effect's power minus the target's
                                                // defense is the damage; at zero or below,
                                                // (random.nextInt() >>> 1) % 10 + 10 is used
                                                // instead. The unsigned shift keeps the remainder in
                                                // 0..9, so the fallback is always 10 to 19. For
                                                // example, power 30 against defense 12 deals
                                                // 18, while power 12 against 30 deals 10 to 19.
                                                if((damage = effect.power - actor.defense) <= 0)
                                                    damage = (random.nextInt() >>> 1) % 10 + 10;
                                                actor.hp -= damage;
                                                // Knockback only applies while the actor lies
                                                // strictly inside the map with a one-tile margin:
                                                // mapCols << 4 is mapCols * 16, less 16. With 20
                                                // columns, the right edge must stay below 304.
                                                if(actor.posX > 0 && actor.posX + actor.frameWidth < (ARPGMIDlet.gameCanvas.mapCols << 4) - 16 && actor.posY > 0 && actor.posY + actor.frameHeight < (ARPGMIDlet.gameCanvas.mapRows << 4) - 16)
                                                {
                                                    actor.posX += effect.parts[partIndex].stepX;
                                                    actor.posY += effect.parts[partIndex].stepY;
                                                    // If the pushed position is not walkable, the push
                                                    // is undone. The damage still stands.
                                                    if(!ARPGMIDlet.gameCanvas.canMoveSprite(actor))
                                                    {
                                                        actor.posX -= effect.parts[partIndex].stepX;
                                                        actor.posY -= effect.parts[partIndex].stepY;
                                                    }
                                                }
                                                if(actor.hp < 0)
                                                {
                                                    actor.hp = 0;
                                                    actor.setAnimState((byte)6);
                                                    ARPGMIDlet.gameCanvas.onActorDeath(actor);
                                                    // Each story kill fires once, because its flag is
                                                    // set before the message. A later kill of the same
                                                    // kind under the same flags is ignored. Each rule
                                                    // also needs the right charSlots[2].value.
                                                    if(actor.kind == 22 && flags[0] == 0 && charSlots[2].value == 4)
                                                    {
                                                        flags[0] = 1;
                                                        setMessage(7);
                                                        break;
                                                    }
                                                    if(actor.kind == 25 && flags[0] == 1 && flags[1] == 0 && charSlots[2].value == 11)
                                                    {
                                                        flags[1] = 1;
                                                        setMessage(9);
                                                        break;
                                                    }
                                                    if(actor.kind == 26 && flags[2] == 1 && flags[3] == 0 && charSlots[2].value == 12)
                                                    {
                                                        flags[3] = 1;
                                                        setMessage(11);
                                                        playSound(5);
                                                    }
                                                    if(actor.kind == 28)
                                                    {
                                                        changeStage(-1);
                                                    }
                                                    break;
                                                }
                                                actor.flashTimer = 0;
                                                // The reaction pose depends on the effect type.
                                                // Types 6 to 8 and 10 give animState 4; 0 to 2 and
                                                // 11 give 1; 3 to 5, 9 and 12 give 3.
                                                if(effect.type > 5 && effect.type < 9 || effect.type == 10)
                                                    actor.setAnimState((byte)4);
                                                else
                                                if(effect.type >= 0 && effect.type < 3 || effect.type == 11)
                                                    actor.setAnimState((byte)1);
                                                else
                                                if(effect.type > 2 && effect.type < 6 || effect.type == 9)
                                                    actor.setAnimState((byte)3);
                                                else
                                                if(effect.type == 12)
                                                {
                                                    actor.setAnimState((byte)3);
                                                }
                                            }
                                            // Stops after the first part that hits, so one effect
                                            // damages a given actor at most once per frame.
                                            break;
                                        }

                                    }
                                }

                        }
                        // enemies turn toward, chase or attack the player
                        if(actors[i].kind >= 20 && animFrame % 2 == 0)
                        {
                            Actor enemy;
                            enemy = actors[i];
                            if(!enemy.finished && enemy.visible && !busy)
                            {
                                int tileDistX = Math.abs(enemy.posX - player.posX) / tileWidth;
                                int tileDistY = Math.abs(enemy.posY - player.posY) / tileHeight;
                                // This turns toward the player on a 2:1 diagonal grid. Facing 5 is
                                // up-left, 6 up-right, 7 down-left and 8 down-right. For the first
                                // 10 of every 20 frames, horizontal closeness within 2 tiles is
                                // checked first; for the other 10, vertical closeness is. Actors
                                // in animState 2 or 5 keep their facing.
                                for(int turnPass = 0; turnPass < 2; turnPass++)
                                {
                                    if(enemy.animState == 2 || enemy.animState == 5)
                                        continue;
                                    if(animFrame % 20 < 10)
                                    {
                                        if(tileDistX <= 2 && tileDistX >= 0)
                                        {
                                            if(enemy.posX > player.posX)
                                            {
                                                enemy.setState(7);
                                                continue;
                                            }
                                            if(enemy.posX < player.posX)
                                                enemy.setState(6);
                                        } else
                                        if(tileDistX == 0 && tileDistY <= 2 && tileDistY >= 0)
                                        {
                                            if(enemy.posY > player.posY)
                                            {
                                                enemy.setState(5);
                                                continue;
                                            }
                                            if(enemy.posY < player.posY)
                                                enemy.setState(8);
                                        }
                                        continue;
                                    }
                                    if(tileDistY <= 2 && tileDistY >= 0)
                                    {
                                        if(enemy.posY > player.posY)
                                        {
                                            enemy.setState(5);
                                            continue;
                                        }
                                        if(enemy.posY < player.posY)
                                            enemy.setState(8);
                                        continue;
                                    }
                                    if(tileDistY == 0 && tileDistX <= 2 && tileDistX >= 0)
                                        if(enemy.posX > player.posX)
                                            enemy.setState(7);
                                        else
                                        if(enemy.posX < player.posX)
                                            enemy.setState(6);
                                }

                                // When the step ahead is blocked, blockedFlag picks between
                                // turning to the opposite facing and striking the player. A strike
                                // needs attackMode set, the actor's flashTimer at zero or below,
                                // and busy clear.
                                if(!canMoveSprite(enemy))
                                {
                                    int reversedState = 5;
                                    if(this.blockedFlag)
                                    {
                                        switch(enemy.state)
                                        {
                                        case 5:
                                            reversedState = 8;
                                            break;

                                        case 6:
                                            reversedState = 7;
                                            break;

                                        case 7:
                                            reversedState = 6;
                                            break;

                                        case 8:
                                            reversedState = 5;
                                            break;
                                        }
                                        switch(reversedState)
                                        {
                                        case 5:
                                            enemy.setState(5);
                                            break;

                                        case 6:
                                            enemy.setState(6);
                                            break;

                                        case 7:
                                            enemy.setState(7);
                                            break;

                                        case 8:
                                            enemy.setState(8);
                                            break;
                                        }
                                    } else
                                    if(attackMode && enemy.flashTimer <= 0 && !busy)
                                    {
                                        enemy.setAnimState((byte)2);
                                        if(!swordFlash)
                                        {
                                            // The player's hp is tested before this
                                            // strike subtracts from it. A hit that drives it below
                                            // zero therefore only leads to changeStage(0) on the
                                            // next enemy strike.
                                            if(player.hp < 0)
                                            {
                                                player.hp = 0;
                                                changeStage(0);
                                            } else
                                            {
                                                // The player is staggered for 7 frames and loses any
                                                // combo. animRow 20 to 23 holds the hit pose for
                                                // facings 7, 5, 8 and 6 in that order.
                                                player.flashTimer = 7;
                                                comboCount = 0;
                                                animPhase = 0;
                                                switch(player.state)
                                                {
                                                case 5:
                                                    player.animRow = 21;
                                                    break;

                                                case 6:
                                                    player.animRow = 23;
                                                    break;

                                                case 7:
                                                    player.animRow = 20;
                                                    break;

                                                case 8:
                                                    player.animRow = 22;
                                                    break;
                                                }
                                                player.frameStep = 0;
                                                player.frameTick = 0;
                                                player.animationDone = false;
                                                int damage;
                                                if((damage = enemy.attack - player.defense) <= 0)
                                                    damage = randomInt(10) + 10;
                                                player.hp -= damage;
                                            }
                                        }
                                    }
                                } else
                                {
                                    if(enemy != null && enemy.animState != 6 && enemy.animState != 4 && enemy.animState != 1 && enemy.animState != 3)
                                    {
                                        enemy.frameIndex++;
                                        if(enemy.active && enemy.animState != 2 && enemy.animState != 5)
                                            switch(enemy.state)
                                            {
                                            // A step is 2 * stepSize horizontally and stepSize
                                            // vertically, keeping movement on the same 2:1
                                            // diagonals as the facings. Stunned, hit, dying or
                                            // attacking actors do not advance.
                                            case 5:
                                                enemy.posY -= enemy.stepSize;
                                                enemy.posX -= 2 * enemy.stepSize;
                                                break;

                                            case 6:
                                                enemy.posX += 2 * enemy.stepSize;
                                                enemy.posY -= enemy.stepSize;
                                                break;

                                            case 7:
                                                enemy.posX -= 2 * enemy.stepSize;
                                                enemy.posY += enemy.stepSize;
                                                break;

                                            case 8:
                                                enemy.posY += enemy.stepSize;
                                                enemy.posX += 2 * enemy.stepSize;
                                                break;
                                            }
                                    }
                                }
                            }
                        }
                        // melee strike of the attacking actor against the others in front of it
                        Actor attacker = actors[i];
                        // Only kind 0 in animState 2 actually strikes. Kinds 0 and 20 and up are
                        // the only valid targets.
                        if((attacker.kind <= 0 || attacker.kind >= 20) && !attacker.finished && !busy)
                        {
                            int hit = 0;
                            if(attacker.kind == 0 && attacker.animState == 2)
                            {
                                for(int targetIndex = 0; targetIndex < actorCount; targetIndex++)
                                {
                                    if(actors[targetIndex] != attacker && actors[targetIndex].animState != 6 && isInRange(actors[targetIndex]))
                                    {
                                        switch(attacker.state)
                                        {
                                        case 5:
                                        case 8:
                                            // An upward strike probes points 25 px to the left of
                                            // and 3 px above the attacker. It also needs the
                                            // target's hit box right edge within 10 px of the
                                            // attacker's hit box left edge.
                                            if(attacker.state == 5)
                                            {
                                                if(Math.abs(actors[targetIndex].posX + actors[targetIndex].hitOffsetX + actors[targetIndex].hitWidth - (attacker.posX + attacker.hitOffsetX)) < 10
                                                        && (actors[targetIndex].containsPoint(attacker.posX - 25, attacker.posY - 3)
                                                        || actors[targetIndex].containsPoint(attacker.posX - 25 + attacker.frameWidth, attacker.posY - 3)
                                                        || actors[targetIndex].containsPoint(attacker.posX - 25 + attacker.frameWidth / 2, attacker.posY - 3)
                                                        || actors[targetIndex].containsPoint(attacker.posX - 25 + attacker.frameWidth / 2, attacker.posY + attacker.frameHeight / 3 - 3))
                                                        && (actors[targetIndex].kind == 0 || actors[targetIndex].kind >= 20))
                                                {
                                                    int damage;
                                                    // This uses the same damage rule as effect hits:
                                                    // the attacker's attack minus the target's defense, or
                                                    // 10 to 19 when that is not positive. For example,
                                                    // attack 25 against defense 20 deals 5.
                                                    if((damage = attacker.attack - actors[targetIndex].defense) <= 0)
                                                        damage = (random.nextInt() >>> 1) % 10 + 10;
                                                    actors[targetIndex].hp -= damage;
                                                    hit = 1;
                                                }
                                                break;
                                            }
                                            // A downward strike probes 3 px below the attacker's
                                            // frame. The hit boxes must also line up horizontally,
                                            // within 8 px on the right edge or 5 px on the left.
                                            if(Math.abs(attacker.posX + attacker.hitOffsetX + attacker.hitWidth - actors[targetIndex].posX - actors[targetIndex].hitOffsetX) >= 8
                                                    && Math.abs(attacker.posX + attacker.hitOffsetX - actors[targetIndex].posX - actors[targetIndex].hitOffsetX) >= 5
                                                    || !actors[targetIndex].containsPoint(attacker.posX, attacker.posY + attacker.frameHeight + 3)
                                                    && !actors[targetIndex].containsPoint(attacker.posX + attacker.frameWidth, attacker.posY + 3 + attacker.frameHeight)
                                                    && !actors[targetIndex].containsPoint(attacker.posX + attacker.frameWidth / 2, attacker.posY + attacker.frameHeight + 3)
                                                    && !actors[targetIndex].containsPoint(attacker.posX + attacker.frameWidth / 2, attacker.posY + (attacker.frameHeight << 1) / 3 + 3)
                                                    || actors[targetIndex].kind != 0 && actors[targetIndex].kind < 20)
                                            {
                                                break;
                                            }
                                            int damage;
                                            if((damage = attacker.attack - actors[targetIndex].defense) <= 0)
                                                damage = (random.nextInt() >>> 1) % 10 + 10;
                                            actors[targetIndex].hp -= damage;
                                            hit = 1;
                                            break;

                                        case 6:
                                        case 7:
                                            if(attacker.state == 7)
                                            {
                                                // A leftward strike probes 10 px left of the
                                                // attacker. The vertical tolerance is 14 px when the
                                                // attacker's hit box is above the target's and 7 px
                                                // when it is below.
                                                if((attacker.hitOffsetY + attacker.posY < actors[targetIndex].posY + actors[targetIndex].hitOffsetY
                                                        && Math.abs(attacker.hitOffsetY + attacker.posY - actors[targetIndex].posY - actors[targetIndex].hitOffsetY) < 14
                                                        || attacker.hitOffsetY + attacker.posY > actors[targetIndex].posY + actors[targetIndex].hitOffsetY
                                                        && Math.abs(attacker.hitOffsetY + attacker.posY - actors[targetIndex].posY - actors[targetIndex].hitOffsetY) < 7)
                                                        && (actors[targetIndex].containsPoint(attacker.posX - 10, attacker.posY)
                                                        || actors[targetIndex].containsPoint(attacker.posX - 10, attacker.posY + attacker.frameHeight / 2)
                                                        || actors[targetIndex].containsPoint(attacker.posX - 10, attacker.posY + attacker.frameHeight))
                                                        && (actors[targetIndex].kind == 0 || actors[targetIndex].kind >= 20))
                                                {
                                                    int sideDamage;
                                                    if((sideDamage = attacker.attack - actors[targetIndex].defense) <= 0)
                                                        sideDamage = (random.nextInt() >>> 1) % 10 + 10;
                                                    actors[targetIndex].hp -= sideDamage;
                                                    hit = 1;
                                                }
                                                break;
                                            }
                                            // A rightward strike probes 10 px past the attacker's
                                            // right edge, with a 14 px vertical tolerance either
                                            // way.
                                            if((attacker.hitOffsetY + attacker.posY <= actors[targetIndex].posY + actors[targetIndex].hitOffsetY
                                                    && Math.abs(attacker.hitOffsetY + attacker.posY - actors[targetIndex].posY - actors[targetIndex].hitOffsetY) < 14
                                                    || attacker.hitOffsetY + attacker.posY > actors[targetIndex].posY + actors[targetIndex].hitOffsetY
                                                    && Math.abs(attacker.hitOffsetY + attacker.posY - actors[targetIndex].posY - actors[targetIndex].hitOffsetY) < 14)
                                                    && (actors[targetIndex].containsPoint(attacker.posX + attacker.frameWidth + 10, attacker.posY)
                                                    || actors[targetIndex].containsPoint(attacker.posX + attacker.frameWidth + 10, attacker.posY + attacker.frameHeight / 2)
                                                    || actors[targetIndex].containsPoint(attacker.posX + attacker.frameWidth + 10, attacker.posY + attacker.frameHeight))
                                                    && (actors[targetIndex].kind == 0 || actors[targetIndex].kind >= 20))
                                            {
                                                int sideDamage;
                                                if((sideDamage = attacker.attack - actors[targetIndex].defense) <= 0)
                                                    sideDamage = (random.nextInt() >>> 1) % 10 + 10;
                                                actors[targetIndex].hp -= sideDamage;
                                                hit = 1;
                                            }
                                            break;

                                        default:
                                            break;
                                        }
                                        // Every branch below ends with a break out of the target
                                        // loop, so an attacker damages at most one target per
                                        // frame.
                                        if(hit != 0)
                                        {
                                            // The shove only applies to a target that survived and
                                            // stays inside the map minus one tile on each side.
                                            // The shove is 2 px along the facing axis and 1 px
                                            // across it, matching the 2:1 walking steps.
                                            if(actors[targetIndex].hp > 0 && actors[targetIndex].posX > 0
                                                    && actors[targetIndex].posX + actors[targetIndex].frameWidth < mapCols * tileWidth - tileWidth
                                                    && actors[targetIndex].posY > 0
                                                    && actors[targetIndex].posY + actors[targetIndex].frameHeight < mapRows * tileHeight - tileHeight)
                                            {
                                                int oldTargetX = actors[targetIndex].posX;
                                                int oldTargetY = actors[targetIndex].posY;
                                                int oldAttackerX = attacker.posX;
                                                int oldAttackerY = attacker.posY;
                                                switch(attacker.state)
                                                {
                                                case 1:
                                                case 5:
                                                    actors[targetIndex].posY -= 2;
                                                    actors[targetIndex].posX--;
                                                    break;

                                                case 2:
                                                case 8:
                                                    actors[targetIndex].posY += 2;
                                                    actors[targetIndex].posX++;
                                                    break;

                                                case 3:
                                                case 7:
                                                    actors[targetIndex].posX -= 2;
                                                    actors[targetIndex].posY++;
                                                    break;

                                                case 4:
                                                case 6:
                                                    actors[targetIndex].posX += 2;
                                                    actors[targetIndex].posY--;
                                                    break;

                                                default:
                                                    break;
                                                }
                                                // Target and attacker are each put back on their own
                                                // if their new position fails canMoveSprite.
                                                if(!canMoveSprite(actors[targetIndex]))
                                                {
                                                    actors[targetIndex].posX = oldTargetX;
                                                    actors[targetIndex].posY = oldTargetY;
                                                }
                                                if(!canMoveSprite(attacker))
                                                {
                                                    attacker.posX = oldAttackerX;
                                                    attacker.posY = oldAttackerY;
                                                }
                                            }
                                            if(actors[targetIndex].hp < 0)
                                            {
                                                actors[targetIndex].hp = 0;
                                                actors[targetIndex].setAnimState((byte)6);
                                                onActorDeath(actors[targetIndex]);
                                                if(actors[targetIndex].kind == 22 && flags[0] == 0 && charSlots[2].value == 4)
                                                {
                                                    flags[0] = 1;
                                                    setMessage(7);
                                                    break;
                                                }
                                                if(actors[targetIndex].kind == 25 && flags[0] == 1 && flags[1] == 0 && charSlots[2].value == 11)
                                                {
                                                    flags[1] = 1;
                                                    setMessage(9);
                                                    break;
                                                }
                                                if(actors[targetIndex].kind == 26 && flags[2] == 1 && flags[3] == 0 && charSlots[2].value == 12)
                                                {
                                                    flags[3] = 1;
                                                    System.out.println("shasi");
                                                    setMessage(11);
                                                    playSound(5);
                                                    break;
                                                }
                                                if(actors[targetIndex].kind == 28)
                                                {
                                                    changeStage(-1);
                                                }
                                                break;
                                            }
                                            // The hit flash lasts 7 paints. A non-player target also
                                            // switches to animState 5 when randomInt(10) returns
                                            // 7. The chase logic skips actors in that state.
                                            actors[targetIndex].flashTimer = 7;
                                            if(actors[targetIndex] != player && randomInt(10) == 7)
                                            {
                                                actors[targetIndex].setAnimState((byte)5);
                                            }
                                            comboCount++;
                                            animTick = comboCount * 37;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                // A finished effect is cleared from its slot one frame after it finished, so the draw
                // code can still see it on the frame it stopped.
                for(int j = 0; j < effectCount; j++)
                    if(effects[j] != null)
                        if(effects[j].finished)
                        {
                            effects[j] = null;
                        } else
                        {
                            if(effects[j].active)
                            {
                                EffectAnimation effect = effects[j];
                                int liveParts = 0;
                                for(int partIndex = 0; partIndex < effect.parts.length; partIndex++)
                                    if(!effect.parts[partIndex].hidden)
                                    {
                                        effect.parts[partIndex].x += effect.parts[partIndex].stepX;
                                        effect.parts[partIndex].y += effect.parts[partIndex].stepY;
                                        // A part finishes once its age passes lifeSpan. It still
                                        // moves on that last frame.
                                        if(++effect.parts[partIndex].age > effect.parts[partIndex].lifeSpan)
                                            effect.parts[partIndex].hidden = true;
                                        liveParts++;
                                    }

                                // When no live part is left, the effect finishes and drops its
                                // image. System.gc is requested so the image memory can be
                                // reclaimed on a small heap.
                                if(liveParts == 0)
                                {
                                    effect.finished = true;
                                    effect.image = null;
                                    effect.finished = true;
                                    System.gc();
                                }
                            }
                            // Effects of type 101 and up stay inert until the player's hit box
                            // origin comes within 30 px horizontally and 40 px vertically of them.
                            // From then on they animate.
                            if(effects[j].type >= 101 && Math.abs(effects[j].x - player.posX - player.hitOffsetX) < 30 && Math.abs(effects[j].y - player.posY - player.hitOffsetY) < 40)
                                effects[j].active = true;
                        }

                animTick++;
                // A hit sets animTick to comboCount * 37, and this check resets the combo once
                // animTick passes (comboCount + 1) * 37. That leaves about 38 frames to land the
                // next hit. For example, with comboCount 3, animTick starts at 111 and the combo
                // resets after it passes 148.
                if(animTick > (comboCount + 1) * 37)
                {
                    animTick = 0;
                    comboCount = 0;
                }
                // Every 101 frames, hp regains 1 up to maxHp and mp regains 1
                // up to maxMp. At the 80 ms frame delay set after boot, that is about every 8
                // s.
                if(animFrame % 101 == 0)
                {
                    if(player.hp < player.maxHp)
                        player.hp++;
                    if(player.mp < player.maxMp)
                        player.mp++;
                }
                if(mode == 47)
                {
                    level++;
                    // In mode 47, a new help message appears every 11 frames, but only after the
                    // previous one was dismissed. menuState cycles through 0 to 10.
                    if(level % 11 == 0 && bottomMenu.dismissed)
                    {
                        setHelpMessage(menuState);
                        if(menuState < 10)
                            menuState++;
                        else
                            menuState = 0;
                    }
                }
                // The opening lines are shown only while charSlots[2].value is 0, picked by
                // dialogIndex.
                if(charSlots[2].value == 0)
                    if(dialogIndex == 0)
                        showMessage("\u6211\u4e43\u4e07\u9b54\u4e4b\u738b--\u86a9\u5c24\u5927\u5e1d\u3002\u6211\u5c06\u4e3a\u6211\u7684\u90e8\u65cf\u800c\u6218\uff01", 0);
                    else
                        if(dialogIndex == 1)
                        showMessage("\u54a6\uff1f\u6211\u600e\u4e48\u542c\u5230\u6709\u555c\u6ce3\u58f0\uff1f\u83ab\u975e\u6211\u65c1\u8fb9\u7684\u8001\u5976\u5976\u9047\u5230\u56f0\u96be\u4e86\uff1f\u8ba9\u6211\u8fc7\u53bb\u770b\u770b\u3002", 0);

            }
            // release panels that have been dismissed
            if(mode == 6)
            {
                if(battleMenu != null && battleMenu.dismissed)
                {
                    battleMenu = null;
                    selectBoxImage = null;
                }
                if(dialogPanel != null && dialogPanel.dismissed)
                {
                    dialogPanel = null;
                    effectImages = null;
                }
                if(shopPanel != null && shopPanel.dismissed)
                {
                    shopPanel = null;
                    actionType = 0;
                    armImage = null;
                    moneyImage = null;
                }
            } else
            if(mode == 15)
            {
                if(statusPanel != null && statusPanel.dismissed)
                {
                    statusPanel = null;
                    arrowImage = null;
                }
                if(banner != null && banner.dismissed)
                    banner = null;
                if(rankPanel != null && rankPanel.dismissed)
                {
                    rankPanel = null;
                    armImage = null;
                }
                if(boardSprite != null && boardSprite.dismissed)
                {
                    boardSprite = null;
                    armImage = null;
                    moneyImage = null;
                }
                if(flashSprite != null && flashSprite.dismissed)
                    flashSprite = null;
                if(infoPanel != null && infoPanel.dismissed)
                {
                    fogImage = null;
                    infoPanel = null;
                }
                if(infoPanel != null && infoPanel.dismissed)
                    infoPanel = null;
            }
            // After requesting a repaint, the loop waits until frameReady becomes non-zero. It
            // then yields until frameDelay ms have passed since the frame began. A frame therefore
            // takes at least frameDelay ms, and longer if the work overruns.
            this.repaint();
            for(; frameReady == 0; Thread.yield());
            frameReady = 0;
            while(System.currentTimeMillis() - frameStart < frameDelay)
                Thread.yield();
        } while(true);
    }

    private static void drawOutlinedText(final Graphics surface, final String text, final int x, final int y, final int outlineColor, final int fillColor) {
        // The outline is drawn one pixel left, right, up and down, then the fill is drawn last so
        // it covers the centre. Anchor 0 means top left.
        surface.setColor(outlineColor);
        surface.drawString(text, x - 1, y, 0);
        surface.drawString(text, x + 1, y, 0);
        surface.drawString(text, x, y - 1, 0);
        surface.drawString(text, x, y + 1, 0);
        surface.setColor(fillColor);
        surface.drawString(text, x, y, 0);
    }

    private static String[] splitLines(final String text, final int maxWidth) {
        int readPos = 0;
        int currentWidth = 0;
        final Vector lines = new Vector();
        // The appended newline makes the loop flush the last line. Empty text gives one empty
        // line.
        final String terminatedText = new StringBuffer().append(text).append('\n').toString();
        for(int i = 0; i < terminatedText.length(); ++i) {
            currentWidth += smallFont.charWidth(terminatedText.charAt(i));
            // A width break cuts before the character that reached maxWidth, so that character
            // starts the next line. A newline break drops the newline itself.
            if(currentWidth >= maxWidth || terminatedText.charAt(i) == '\n') {
                lines.addElement(new String(terminatedText.substring(readPos, i)));
                readPos = i;
                if(terminatedText.charAt(i) == '\n') {
                    // Skips the newline so it is not copied into the next line.
                    ++readPos;
                }
                currentWidth = 0;
            }
        }
        final String[] lineArray = new String[lines.size()];
        for(int j = 0; j < lines.size(); ++j) {
            lineArray[j] = (String)lines.elementAt(j);
        }
        return lineArray;
    }

    private void loadData() {
        final byte[] savedData = new byte[4];
        for(int i = 0; i < 4; ++i) {
            savedData[i] = 0;
        }
        try {
            recordStore = RecordStore.openRecordStore("HWRMS", true);
            // The next id minus one is taken as the id of the newest record.
            saveRecordId = recordStore.getNextRecordID();
            if(saveRecordId > 0) {
                --saveRecordId;
            }
            if(recordStore.getNumRecords() == 0) {
                // With an empty store, four zero bytes are written and nothing is read, so every
                // restored field keeps its current value.
                saveRecordId = recordStore.addRecord(savedData, 0, savedData.length);
            }
            else {
                final byte[] b = recordStore.getRecord(saveRecordId);
                final ByteArrayInputStream bb = new ByteArrayInputStream(b);
                final DataInputStream dis = new DataInputStream(bb);
                charSlots[2].value = dis.readInt();
                charSlots[3].value = dis.readInt();
                player.posX = dis.readInt();
                player.posY = dis.readInt();
                player.cooldown = dis.readInt();
                player.level = dis.readInt();
                player.effectTimer = dis.readInt();
                player.hp = dis.readInt();
                player.maxHp = dis.readInt();
                player.mp = dis.readInt();
                player.maxMp = dis.readInt();
                player.attack = dis.readInt();
                player.defense = dis.readInt();
                player.talentPoints = dis.readInt();
                // Each array is stored as an int length followed by that many bytes. The read
                // order must match the writer exactly. The target array must already exist and be
                // at least len long.
                int len = dis.readInt();
                for(int i = 0; i < len; ++i) {
                    bagSlots[i] = dis.readByte();
                }
                len = dis.readInt();
                for(int i = 0; i < len; ++i) {
                    bagItems[i] = dis.readByte();
                }
                len = dis.readInt();
                for(int i = 0; i < len; ++i) {
                    columnSource[i] = dis.readByte();
                }
                len = dis.readInt();
                for(int i = 0; i < len; ++i) {
                    skillUnlocked[i] = dis.readByte();
                }
                len = dis.readInt();
                for(int i = 0; i < len; ++i) {
                    flags[i] = dis.readByte();
                }
                len = dis.readInt();
                for(int i = 0; i < len; ++i) {
                    counters[i] = dis.readByte();
                }
                len = dis.readInt();
                for(int i = 0; i < len; ++i) {
                    imageBuffer[i] = dis.readByte();
                }
                dis.close();
                bb.close();
            }
            recordStore.closeRecordStore();
        }
        catch(Exception e) {
            try {
                recordStore.closeRecordStore();
            }
            catch(Exception ex) {}
            System.out.println("DataLoad() exception");
        }
    }

    private void switchScreen(final boolean restore) {
        int i = 0;
        running = false;
        bottomMenu = null;
        clearScript();
        delay = 5;
        menuIndex = 0;
        menuCount = 0;
        charSlots = new GameState[5];
        noticeCode = 0;
        shortcutCodes = new byte[7];
        // The HUD counts its frames from the right: the first of the four shown slots is frame 3.
        cooldown = 3;
        quickBarSlots = new byte[4];
        skillUnlocked = new byte[16];
        quickBarSlots[0] = shortcutCodes[0] = 1;
        quickBarSlots[1] = shortcutCodes[1] = 2;
        quickBarSlots[2] = shortcutCodes[2] = 3;
        loadingImages = new Image[2];
        for(i = 0; i < loadingImages.length; ++i) {
            loadingImages[i] = loadImage(new StringBuffer().append("/loading").append(i).append(".png").toString());
        }
        digitStripImage = loadImage("/number.png");
        showMessage("");
        pendingScript = null;
        dialog = new Dialog("/cctv1.tv");
        barImages = new Image[1];
        ImageSlicer slicer = null;
        try {
            slicer = new ImageSlicer(1, this.getClass().getResourceAsStream("/common.png"), screenWidth, screenHeight);
        }
        catch(IOException e) {}
        burstImages = new Image[4];
        for(i = 0; i < burstImages.length; ++i) {
            // Tile indexes of common.png are fixed, 0 to 15. Reordering the sheet changes every
            // image below.
            burstImages[i] = slicer.getImage(i);
        }
        gemImage = slicer.getImage(4);
        coinImage = slicer.getImage(5);
        keyImage = slicer.getImage(6);
        shieldImage = slicer.getImage(7);
        potionImage = slicer.getImage(8);
        scrollImage = slicer.getImage(9);
        swordImage = slicer.getImage(10);
        barCap = slicer.getImage(11);
        barImages[0] = slicer.getImage(12);
        captionBarImage = slicer.getImage(13);
        hudImage = slicer.getImage(14);
        slotIcon = slicer.getImage(15);
        slotBoxImages = new Image[7];
        for(i = 0; i < slotBoxImages.length; ++i) {
            slotBoxImages[i] = dialog.getImage(new StringBuffer().append("/box").append(i).append(".png").toString());
        }
        loadSprites();
        dialog.load();
        activeDialog = new Dialog("/co");
        offsetY = 0;
        offsetX = 0;
        // The player survives restarts. Only a newly created player gets faction 1 and reset();
        // a kept one is just re-registered as the first actor.
        if(player == null) {
            player = new Actor(0, 0);
            player.faction = 1;
            actors[actorCount++] = player;
            player.reset();
            player.animRow = 0;
        }
        else {
            actors[actorCount++] = player;
        }
        if(drawEnabled) {
            loadScript(activeDialog, "/var.s");
            // Replays the script elapsed steps so its position matches the previous run.
            for(i = 0; i < logCount; ++i) {
                advanceScript();
            }
        }
        if(!restore) {
            flags = new byte[5];
            counters = new byte[5];
            imageBuffer = new byte[12];
            playSound(1);
            bagSlots = new byte[4];
            bagItems = new byte[36];
            bagItems[1] = 6;
            bagItems[0] = 4;
            bagItems[2] = 1;
            bagItems[3] = 2;
            bagItems[4] = 8;
            bagItems[5] = 8;
            bagItems[6] = 8;
            bagItems[7] = 8;
            bagItems[8] = 8;
            bagItems[9] = 9;
            bagItems[10] = 10;
            bagItems[11] = 11;
            bagSlots[1] = 5;
            player.setStage(bagSlots[1]);
            columnSource = new byte[36];
            if(returnMode != 47) {
                loadScript(activeDialog, "/start.s");
            }
            else {
                loadScript(activeDialog, "/help.s");
                lastTileX = 80;
                lastTileY = 128;
                running = true;
                setHelpMessage(0);
            }
        }
        else {
            flags = new byte[5];
            counters = new byte[5];
            imageBuffer = new byte[12];
            loadData();
            // Uses the bagSlots[1] just restored, not the default of 5 set for a new game.
            player.setStage(bagSlots[1]);
            paused = true;
            lastTileX = player.posX;
            lastTileY = player.posY;
            if(counters[0] == 0) {
                playSound(1);
            }
            else if(flags[3] == 1) {
                playSound(5);
            }
            else if(flags[2] == 1) {
                playSound(4);
            }
            else if(flags[1] == 1) {
                playSound(3);
            }
            else if(counters[1] == 0 || flags[0] == 1) {
                playSound(2);
            }
            // Must run after loadData. For a saved value of 3 the new dialog path is "/3".
            switchDialog(new StringBuffer().append("/").append(charSlots[2].value).toString());
            loadScript(dialog, "/0.s");
        }
        // These three arrays are allocated once per canvas and keep their contents across later
        // restarts.
        if(firstRun) {
            armBytes = new byte[3];
            armorSlots = new byte[9];
            bagGrid = new byte[6];
            firstRun = false;
        }
        dialogOpen = false;
    }

    private static void clearSprites() {
        for(int i = 0; i < actorCount; ++i) {
            actors[i] = null;
        }
        if(npc0Frames != null) {
            npc0Frames = null;
        }
        if(npc1Frames != null) {
            npc1Frames = null;
        }
        if(npc2Frames != null) {
            npc2Frames = null;
        }
        if(npc3Frames != null) {
            npc3Frames = null;
        }
        if(npc4Frames != null) {
            npc4Frames = null;
        }
        if(npc5Frames != null) {
            npc5Frames = null;
        }
        if(npc6Frames != null) {
            npc6Frames = null;
        }
        if(npc7Frames != null) {
            npc7Frames = null;
        }
        if(npc8Frames != null) {
            npc8Frames = null;
        }
        if(splashImage != null) {
            splashImage = null;
        }
        if(titleBgImage != null) {
            titleBgImage = null;
        }
        if(creditsImage != null) {
            creditsImage = null;
        }
        // Resetting the count makes the next actor registration start at index 0.
        actorCount = 0;
    }

    private void switchDialog(final String newDialogPath) {
        clearSprites();
        clearEffects();
        dialog = new Dialog(newDialogPath);
    }

    // Opens the pack that holds the map file and the scene's scripts.
    private void loadMapDialog(final String path) {
        dialog = new Dialog(path);
    }

    // Clears the effects of the map left behind; the tileset stays for the next map.
    private void clearBoard() {
        for(int i = 0; i < effectCount; ++i) {
            effects[i] = null;
        }
        effectCount = 0;
    }

    private void clearEffects() {
        clearBoard();
        // Clearing the cached map image forces showDialog to reload it.
        mapImage = null;
    }

    private void showDialog(final String imagePath) {
        // The three named images are loaded only when no map image is cached. Any other path
        // always replaces the cached one with tile 0 of its sheet.
        if(imagePath.compareTo("/map0.png") == 0) {
            if(mapImage == null) {
                mapImage = loadImage(imagePath);
            }
        }
        else if(imagePath.compareTo("/1.png") == 0) {
            if(mapImage == null) {
                mapImage = dialog.getImage(imagePath);
            }
        }
        else if(imagePath.compareTo("/2.png") == 0) {
            if(mapImage == null) {
                mapImage = dialog.getImage(imagePath);
            }
        }
        else {
            try {
                final ImageSlicer slicer = new ImageSlicer(1, this.getClass().getResourceAsStream(imagePath), screenWidth, screenHeight);
                mapImage = slicer.getImage(0);
            }
            catch(IOException ex) {}
        }
    }

    /**
     * Keypad digits 2, 8, 4, 6 and 5 fold onto the same values as -1, -2, -3, -4 and -5, and -6
     * also becomes -5. Codes not listed also yield -1, the same value as -1 and 50.
     */
    public static int mapKey(final int keyCode) {
        int key = -1;
        switch(keyCode) {
            case -7:
                key = -7;
                break;
            case -6:
            case -5:
            case 53:
                key = -5;
                break;
            case -4:
            case 54:
                key = -4;
                break;
            case -3:
            case 52:
                key = -3;
                break;
            case -2:
            case 56:
                key = -2;
                break;
            case -1:
            case 50:
                key = -1;
                break;
        }
        return key;
    }

    private int getDamage(final int keyCode) {
        int attack;
        // Starts from the absolute code, so -50 and 50 are treated alike. The result is also left
        // in cardY.
        attack = (cardY = Math.abs(keyCode));
        try {
            // getGameAction can throw for codes the device does not know. The catch then leaves
            // the absolute code in place.
            switch(this.getGameAction(keyCode)) {
                case 1: {
                    cardY = -1;
                    break;
                }
                case 2: {
                    cardY = -3;
                    break;
                }
                case 6: {
                    cardY = -2;
                    break;
                }
                case 5: {
                    cardY = -4;
                    break;
                }
            }
        }
        catch (final Exception ex) {
        }
        // Folds the absolute value of -5, -6 and -7, and their alternates, back onto negative soft
        // and select codes.
        switch (cardY) {
            case 5:
            case 8:
            case 20: {
                cardY = -5;
                break;
            }
            case 6:
            case 21: {
                cardY = -6;
                break;
            }
            case 7:
            case 22: {
                cardY = -7;
                break;
            }
        }
        // Letter keys of QWERTY handsets are mapped onto keypad key codes
        switch (attack) {
            case 35:
            case 106: {
                cardY = 35;
                break;
            }
            case 42:
            case 117: {
                cardY = 42;
                break;
            }
            case 48:
            case 109: {
                cardY = 48;
                break;
            }
            case 49:
            case 114: {
                cardY = 49;
                break;
            }
            case 50:
            case 116: {
                cardY = 50;
                break;
            }
            case 51:
            case 121: {
                cardY = 51;
                break;
            }
            case 52:
            case 102: {
                cardY = 52;
                break;
            }
            case 53:
            case 103: {
                cardY = 53;
                break;
            }
            case 54:
            case 104: {
                cardY = 54;
                break;
            }
            case 55:
            case 118: {
                cardY = 55;
                break;
            }
            case 56:
            case 98: {
                cardY = 56;
                break;
            }
            case 57:
            case 110: {
                cardY = 57;
                break;
            }
        }
        return cardY;
    }

    public final void keyPressed(final int keyCode) {
        final int key = this.getDamage(keyCode);
        // Keys are dropped while a dialog is open, while busy, or while an attack is pressed. Only
        // the latest accepted key is kept.
        if(!dialogOpen && !busy && !attackPressed) {
            confirmed = true;
            lastKeyCode = key;
            // -11 is treated the same as -7.
            if(key == -7 || key == -11) {
                lastKeyCode = -7;
            }
        }
    }

  private void handleKey() {
    // Runs only when confirmed is set, and confirmed is cleared at the end of this method, so each
    // key is acted on once. mode selects the screen. returnMode holds the mode to go back to for
    // screens that several callers share.
    if (!confirmed) return;

    switch (mode) {
      case MODE_INTRO_PAGE2:
        if (lastKeyCode == -7) {
          returnMode = 2;
          switchScreen(false);
          cardImages[1] = null;
          cardImages[0] = null;
        } else if (lastKeyCode == -2 || lastKeyCode == '8') {
          downPressed = true;
        }
        break;

      case MODE_INTRO:
        if (lastKeyCode == -7) {
          initStage((byte) 1);
        } else if (lastKeyCode == -2 || lastKeyCode == '8') {
          downPressed = true;
        }
        break;

      case MODE_MENU:
        switch (mapKey(lastKeyCode)) {
          case -5:
            switch (menuRow) {
              case 0:
                titleImage = null;
                dialogIndex = 0;
                initStage((byte) 0);
                break;
              case 1:
                if (extraOptionEnabled) {
                  titleImage = null;
                  returnMode = 2;
                  dialogIndex = 2;
                  switchScreen(true);
                }
                break;
              case 2:
                // The exception is swallowed, so the app exits whether or not platformRequest
                // succeeds.
                try {
                  ARPGMIDlet.midlet.platformRequest(serverUrl);
                } catch (Exception e) { }
                ARPGMIDlet.midlet.notifyDestroyed();
                break;
              case 3:
                titleImage = null;
                returnMode = 2;
                mode = 109;
                break;
              case 4:
                titleImage = null;
                // Help text is wrapped to screenWidth - 20. Page modes 3 and 44 differ only in
                // where back leads.
                dialogBlock = splitLines(helpTexts[0], (screenWidth - 20));
                scrollY = 3;
                returnMode = 2;
                mode = 3;
                break;
              case 5:
                titleImage = null;
                dialogBlock = splitLines(helpTexts[1], (screenWidth - 20));
                scrollY = 3;
                returnMode = 2;
                mode = 44;
                break;
              case 6:
                mode = 101;
                break;
              default:
                break;
            }
            break;
          case -4:
            // Forward wrap that skips entry 1 while extraOptionEnabled is false. For example,
            // going forward from 0 lands on 2.
            if (++menuRow > menuItems.length - 1 ) menuRow = 0;
            if (!extraOptionEnabled && menuRow == 1) menuRow++;
            break;
          case -3:
            // Backward wrap with the same skip. For example, going back from 2 lands on 0.
            if (--menuRow < 0) menuRow = menuItems.length - 1;
            if (menuRow == 1 && !extraOptionEnabled) menuRow--;
            break;
          default:
            break;
        }
        break;

      case 3:
      case 44:
        // Page 44 always goes back to the title (2). Page 3 goes back to returnMode, which callers
        // set to 2 or 11.
        if (lastKeyCode == -7) {
          System.gc();
          if (mode == 44) {
            mode = MODE_MENU;
          } else if (returnMode != 11) {
            mode = returnMode;
          } else {
            mode = 11;
          }
        } else if (lastKeyCode == -2 || lastKeyCode == '8') {
          downPressed = true;
        } else if (lastKeyCode == -1 || lastKeyCode == '2') {
          leftHeld = true;
        }
        break;
      case 4:
        if (lastKeyCode == -7) {
          mode = 39;
        } else if (lastKeyCode == -3) {
          // Three choices that wrap over 0 to 2. Modes 18, 20, 24, 25, 33 and 34 use only 0 and 1.
          if (selectedIndex == 0) selectedIndex = 2;
          else selectedIndex--;
        } else if (lastKeyCode == -4) {
          if (selectedIndex == 2) selectedIndex = 0;
          else selectedIndex++;
        } else if (lastKeyCode == -5 || lastKeyCode == '5' || lastKeyCode == -6) {
          updateState();
        }
        break;
      case 11:
        switch (mapKey(lastKeyCode)) {
          case -7:
            menuRow = 0;
            // The in-game menu returns to whichever map mode opened it: 47 if returnMode says so,
            // otherwise 6.
            if (returnMode != 47) mode = 6;
            else mode = 47;
            break;
          case -5:
            switch (menuRow) {
              case 0:
                menuRow = 0;
                if (returnMode != 47) mode = 6;
                else mode = 47;
                break;
              case 1:
                changeStage(4);
                break;
              case 2:
                returnMode = 11;
                mode = 109;
                break;
              case 3:
                dialogBlock = splitLines(helpTexts[0], (screenWidth - 20));
                scrollY = 3;
                returnMode = 11;
                mode = 3;
                break;
              case 4:
                mode = 107;
                break;
              default:
                break;
            }
            break;
          case -2:
            // The selection wraps over messages in both directions.
            if (++menuRow > messages.length - 1 ) menuRow = 0;
            break;
          case -1:
            if (--menuRow < 0) menuRow = messages.length - 1;
            break;
          default:
            break;
        }
        break;
      case 5:
      case 7:
      case 10:
      case 12:
      case 14:
      case 26:
      case 27:
      case 28:
      case 32:
      case 35:
      case 36:
      case 37:
      case 41:
      case 45:
        // These info screens wait for -5 and then return to returnMode.
        if (lastKeyCode == -5) mode = returnMode;
        break;
      case 6:
        switch (lastKeyCode) {
          case -7:
            // selectBoxImage is static, so it is loaded once and reused each time the battle menu is
            // rebuilt.
            if (selectBoxImage == null) {
              selectBoxImage = loadImage("/boxindex.png");
            }
            // A fresh panel is built each time, and its position depends on cursorFrames[0], so
            // cursorFrames must already be loaded.
            battleMenu = new MenuPanel(cursorFrames, null, 0,
                screenHeight + cursorFrames[0].getHeight(), 0,
                screenHeight - cursorFrames[0].getHeight(), 0, -5, 20, (byte) 1);
            showGameMenu();
            break;
          case -6:
            // The five menu icons are reloaded every time this menu opens.
            menuIconImages = new Image[5];
            menuIconImages[0] = loadImage("/m7.png");
            menuIconImages[1] = loadImage("/m10.png");
            menuIconImages[2] = loadImage("/m3.png");
            menuIconImages[3] = loadImage("/m4.png");
            menuIconImages[4] = loadImage("/m9.png");
            // size the in-game menu to its widest entry
            dialogWidth = smallFont.stringWidth(messages[0]);
            for (int i = 0; i < messages.length; i++) {
              if (smallFont.stringWidth(messages[i]) > dialogWidth) {
                dialogWidth = smallFont.stringWidth(messages[i]);
              }
            }
            // The padding is 18 wide and 20 high. For example, a widest entry of 60 px with
            // lineHeight 14 and five messages gives 78 by 90.
            dialogWidth += 18;
            dialogHeight = lineHeight * messages.length + 20;
            menuRow = 0;
            mode = 11;
            break;
          case -5:
          case 53:
            // Scene triggers come first for each chapter. A true result consumes the key and
            // battleMode is left alone. In chapter 1, running also blocks the key.
            if (charSlots[2].value == 0) {
              if (checkSceneTrigger(5, 2, 15)
                  || checkSceneTrigger(5, 23, 24)
              ) break;
            } else if (charSlots[2].value == 1) {
              if (checkSceneTrigger(5, 3, 6)
                  || running) break;
            } else if (charSlots[2].value == 2) {
              if (checkSceneTrigger(6, 6, 7)) break;
            } else if (charSlots[2].value == 7) {
              if (checkSceneTrigger(6, 7, 2)) break;
            } else if (charSlots[2].value == 8) {
              if (checkSceneTrigger(6, 2, 3)) break;
            }
            battleMode = true;
            break;

          // Each of the four key pairs sets a different pair of the four flags, so the flags alone
          // tell which key was pressed.
          case -4:
          case '6':
            leftHeld = true;
            downHeld = true;
            break;
          case -3:
          case '4':
            downPressed = true;
            leftPressed = true;
            break;
          case -2:
          case '8':
            downPressed = true;
            downHeld = true;
            break;
          case -1:
          case '2':
            leftHeld = true;
            leftPressed = true;
            break;
          case '#':
            // shortcutCodes[shortcutIndex] picks what '#' uses. Type 1 takes the first columnSource
            // value from 1 to 3 while hp < maxHp. Type 2 takes the first value
            // above 4 while mp < maxMp. Type 3 takes the first value equal to 4 with no
            // cap. Only the first match is consumed: its slot is zeroed and the column reloads
            // from 0. For example, {0,5,2} under type 1 calls applyEffect(1) and clears index 2.
            if (shortcutCodes[shortcutIndex] == 1) {
              boolean used = false;
              if (player.hp < player.maxHp) {
                for (int i = 0; i < columnSource.length; i++) {
                  if (columnSource[i] > 0 && columnSource[i] < 4) {
                    applyEffect(columnSource[i] - 1);
                    columnSource[i] = 0;
                    loadColumn(0);
                    used = true;
                    break;
                  }
                }
                // When nothing matched, message 1 is shown, and each type sets its own noticeCode.
                if (!used) {
                  noticeCode = 2;
                  setMessage(1);
                }
              } else {
                setMessage(2);
              }
            } else if (shortcutCodes[shortcutIndex] == 2) {
              boolean used = false;
              if (player.mp < player.maxMp) {
                for (int i = 0; i < columnSource.length; i++) {
                  if (columnSource[i] > 4) {
                    applyEffect(columnSource[i] - 1);
                    columnSource[i] = 0;
                    loadColumn(0);
                    used = true;
                    break;
                  }
                }
                if (!used) {
                  noticeCode = 5;
                  setMessage(1);
                }
              } else {
                setMessage(3);
              }
            } else if (shortcutCodes[shortcutIndex] == 3) {
              boolean used = false;
              for (int i = 0; i < columnSource.length; i++) {
                if (columnSource[i] == 4) {
                  applyEffect(columnSource[i] - 1);
                  columnSource[i] = 0;
                  loadColumn(0);
                  used = true;
                  break;
                }
              }
              if (!used) {
                noticeCode = 8;
                setMessage(1);
              }
            } else if (shortcutCodes[shortcutIndex] > 3) {
              // Value 3 is handled above, so this branch covers 4 and up. The levelConfig row is
              // value - 1, the skill's own row, so 5 reads row 4, column 3.
              if (player.mp >= levelConfig[shortcutCodes[shortcutIndex] - 1][3]) {
                loadSkillImages();
                attackPressed = true;
              } else {
                noticeCode = 9;
                setMessage(4);
              }
            }
            break;
          case '*':
            // '*' steps shortcutIndex through 0 to 6 and then wraps to 0 with loadMap(0). Index 3
            // loads map 1, 4 loads 2, and 5 loads 3. Index 6 loads map 2 and sets cooldown to 3.
            // Below index 3 only the cooldown counts down, never under 0.
            if (shortcutIndex < 3) {
              if (cooldown > 0) {
                cooldown--;
              }
            } else {
              if (shortcutIndex == 6) {
                cooldown = 3;
                loadMap(shortcutIndex - 4);
              } else {
                loadMap(shortcutIndex - 2);
              }
            }
            if (shortcutIndex < 6) {
              shortcutIndex++;
            } else {
              shortcutIndex = 0;
              loadMap(0);
            }
            break;
          case '0':
            // '0' saves the current mode in returnMode for mode 40 to return to. Its two images
            // load on first use and are released when mode 40 closes.
            if (backgroundImage == null) {
              backgroundImage = loadImage("/wm.png");
            }
            if (markerImage == null) {
              markerImage = loadImage("/point.png");
            }
            returnMode = mode;
            mode = 40;
            break;
          default:
            break;
        }
        break;
      case 8:
        dialogPanel.handleKey(lastKeyCode);
        System.out.println("ffffff");
        break;
      case 15:
        // The raw key goes to the menu first, and then the mapped key decides the action.
        battleMenu.handleKey(lastKeyCode);
        switch (mapKey(lastKeyCode)) {
          case -7:
            battleMenu.handleKey(-6);
            // Back leaves the menu only while running. Otherwise mode stays 15.
            if (running) mode = 47;
            break;
          case -5:
            switch (battleMenu.selectedIndex) {
              case 0:
                statusPanel = new MenuPanel(boardImages, null, 0, -screenHeight, 0,
                    0, 0, 8, 20, (byte) 2);
                battleMenu.handleKey(-6);
                // exitMode and mode receive the same submenu mode.
                battleMenu.exitMode = mode = 16;
                break;
              case 1:
                cursorX = 0;
                cursor = offset = 0;
                armBytes = new byte[3];
                loadRow(0);
                banner = new MenuPanel(boardImages, null, 0, -screenHeight, 0, 0,
                    0, 8, 20, (byte) 2);
                battleMenu.handleKey(-6);
                battleMenu.exitMode = mode = 17;
                break;
              case 2:
                // The 3×3 window starts at the first row with an empty nine-slot armorSlots
                // buffer.
                battleCount = 0;
                gridCursor = 0;
                armorSlots = new byte[9];
                loadColumn(0);
                armImage = loadImage("/arm.png");
                rankPanel = new MenuPanel(boardImages, null, 0, -screenHeight, 0,
                    0, 0, 8, 20, (byte) 2);
                battleMenu.handleKey(-6);
                battleMenu.exitMode = mode = 19;
                break;
              case 3:
                // 3 is the first cell that mode 39's jump tables use.
                gridCursor = 3;
                if (fogImage == null) {
                  fogImage = loadImage("/mask.png");
                }
                infoPanel = new MenuPanel(boardImages, null, 0, -screenHeight, 0, 0,
                    0, 8, 20, (byte) 2);
                battleMenu.handleKey(-6);
                battleMenu.exitMode = mode = 39;
                break;
              case 4:
                battleMenu.handleKey(-6);
                moneyImage = loadImage("/money.png");
                initGame();
                break;
              case 5:
                dialogBlock = splitLines(dialogText + taskName + taskHint,
                    (screenWidth - 30));
                flashSprite = new MenuPanel(boardImages, null, 0, -screenHeight, 0,
                    0, 0, 8, 20, (byte) 2);
                battleMenu.handleKey(-6);
                battleMenu.exitMode = mode = 21;
                break;
              default:
                break;
            }
            break;
          default:
            break;
        }
        break;
      case 16:
        if (lastKeyCode == -7) {
          if (selectBoxImage == null) {
            selectBoxImage = loadImage("/boxindex.png");
          }
          battleMenu = new MenuPanel(cursorFrames, null, 0,
              screenHeight + cursorFrames[0].getHeight(), 0,
              screenHeight - cursorFrames[0].getHeight(), 0, -5, 20, (byte) 1);
          showGameMenu();
          // Every return to mode 15 rebuilds the battle menu, sends -6 to the submenu and sets its
          // exitMode to 15. Modes 17, 19, 39, 31 and 21 also restore selectedIndex to their
          // entry (1, 2, 3, 4, 5). This path leaves selectedIndex unchanged.
          statusPanel.handleKey(-6);
          statusPanel.exitMode = 15;
        }
        break;
      case 17:
        // lastKeyCode is overwritten with the mapped code, so every later check in this case sees
        // the mapped value.
        lastKeyCode = mapKey(lastKeyCode);
        if (lastKeyCode == -7) {
          if (selectBoxImage == null) {
            selectBoxImage = loadImage("/boxindex.png");
          }
          battleMenu = new MenuPanel(cursorFrames, null, 0,
              screenHeight + cursorFrames[0].getHeight(), 0,
              screenHeight - cursorFrames[0].getHeight(), 0, -5, 20, (byte) 1);
          showGameMenu();
          banner.handleKey(-6);
          banner.exitMode = 15;
          battleMenu.selectedIndex = 1;
        } else if (lastKeyCode == -1) {
          // cursorX 0 to 3 address the four bagSlots, and 4 means the list. In the list, cursor (0
          // to 35) and offset pick the entry. -1 from the list returns to slot 3.
          if (cursorX < 4) {
            if (--cursorX < 0) cursorX = 0;
          } else {
            cursorX = 3;
          }
        } else if (lastKeyCode == -2) {
          // -2 from slot 3 steps into the list as cursorX 4.
          if (cursorX < 4) {
            cursorX++;
          }
        } else if (lastKeyCode == -3) {
          if (cursorX < 4) {
            if (--cursorX < 0) cursorX = 0;
          } else {
            if (--cursor < 0) cursor = 0;
            // When the cursor moves above the window, offset is pulled back to follow it.
            if (cursor < offset) {
              if (--offset < 0) offset = 0;
              loadRow(offset);
            }
          }
        } else if (lastKeyCode == -4) {
          if (cursorX < 4) {
            if (cursorX < 4) ++cursorX;
          } else {
            // The list has 36 entries, so cursor is capped at 35. Three rows are visible, and
            // offset advances once cursor - offset exceeds 2, capped at 33 (36 - 3). For example,
            // cursor 3 with offset 0 gives offset 1 and loadRow(1).
            if (++cursor > 35) cursor = 35;
            if (cursor - offset > 2) {
              if (++offset > 33) offset = 33;
              loadRow(offset);
            }
          }
        }
        else if (lastKeyCode == -5) {
          boolean hasItem = false;
          if (cursorX < 4) {
            if (bagSlots[cursorX] > 0) {
              hasItem = true;
            }
          } else {
            // armBytes holds only the visible window, so it is indexed by cursor - offset (0 to
            // 2).
            if (armBytes[cursor - offset] > 0) {
              hasItem = true;
            }
          }
          if (hasItem) {
            showItemInfo(0);
            mode = 18;
          }
        }
        break;
      case 18:
        if (lastKeyCode == -7) {
          mode = 17;
        } else if (lastKeyCode == -3) {
          selectedIndex = 0;
        } else if (lastKeyCode == -4) {
          selectedIndex = 1;
        } else if (lastKeyCode == -5 || lastKeyCode == '5' || lastKeyCode == -6) {
          updateState();
        }
        break;
      case 19:
        lastKeyCode = mapKey(lastKeyCode);
        if (lastKeyCode == -7) {
          if (selectBoxImage == null) {
            selectBoxImage = loadImage("/boxindex.png");
          }
          battleMenu = new MenuPanel(cursorFrames, null, 0,
              screenHeight + cursorFrames[0].getHeight(), 0,
              screenHeight - cursorFrames[0].getHeight(), 0, -5, 20, (byte) 1);
          showGameMenu();
          rankPanel.handleKey(-6);
          rankPanel.exitMode = 15;
          battleMenu.selectedIndex = 2;
        } else if (lastKeyCode == -1) {
          // The grid has three cells per row. Up and down move a whole row (±3), and a move off
          // the grid is undone. battleCount is the first of three visible rows, and
          // loadColumn(battleCount*3) refills the nine-slot armorSlots window.
          if ((gridCursor -= 3) < 0) {
            gridCursor += 3;
          }
          if (gridCursor / 3 < battleCount) {
            if (--battleCount < 0) battleCount = 0;
            loadColumn(battleCount * 3);
          }
        } else if (lastKeyCode == -2) {
          if ((gridCursor += 3) > columnSource.length - 1) {
            gridCursor -= 3;
          }
          if (gridCursor / 3 - battleCount > 2) {
            // The last row is (length-1)/3. With 36 entries that is row 11.
            if (++battleCount > (columnSource.length - 1) / 3) {
              battleCount = (columnSource.length - 1) / 3;
            }
            loadColumn(battleCount * 3);
          }
        } else if (lastKeyCode == -3) {
          // Left and right stay inside the row because gridCursor/3*3 is the row start. For
          // example, from 7 the cursor ranges over 6 to 8.
          if (gridCursor > gridCursor / 3 * 3) {
            gridCursor--;
          }
        } else if (lastKeyCode == -4) {
          if (gridCursor < gridCursor / 3 * 3 + 2) {
            gridCursor++;
          }
        } else if (lastKeyCode == -5) {
          // This is the window index. For example, gridCursor 10 with battleCount 2 reads
          // armorSlots[4].
          if (armorSlots[gridCursor - battleCount * 3] > 0) {
            showItemInfo(1);
            mode = 20;
          }
        }
        break;
      case 20:
        if (lastKeyCode == -7) {
          mode = 19;
        } else if (lastKeyCode == -3) {
          selectedIndex = 0;
        } else if (lastKeyCode == -4) {
          selectedIndex = 1;
        } else if (lastKeyCode == -5 || lastKeyCode == '5' || lastKeyCode == -6) {
          updateState();
        }
        break;
      case 21:
        if (lastKeyCode == -7) {
          if (selectBoxImage == null) {
            selectBoxImage = loadImage("/boxindex.png");
          }
          battleMenu = new MenuPanel(cursorFrames, null, 0,
              screenHeight + cursorFrames[0].getHeight(), 0,
              screenHeight - cursorFrames[0].getHeight(), 0, -5, 20, (byte) 1);
          showGameMenu();
          flashSprite.handleKey(-6);
          flashSprite.exitMode = 15;
          battleMenu.selectedIndex = 5;
        }
        break;
      case 22:
      case 23:
        lastKeyCode = mapKey(lastKeyCode);
        int cursorP, sel;
        // Each pane is two cells wide. Cell index is row*2+col, and (index/2)<<1 is the first cell
        // of the cursor's row. The left pane keeps armState/cursorRow and the right pane keeps
        // coinState/rightRow. sel is the first visible row of the focused pane.
        if (focusPane == 0) {
          cursorP = armState;
          sel = cursorRow;
        } else {
          cursorP = coinState;
          sel = rightRow;
        }
        int index = cursorP;
        switch (lastKeyCode) {
          case -7:
            shopPanel.handleKey(-6);
            break;
          case -5:
            if (focusPane == 0) {
              if (actionType == 22) {
                // sel<<1 turns a buffer index into a window index. For example, cursorP 7 with sel
                // 2 reads slot 3.
                if (armorSlots[cursorP - (sel << 1)] > 0) {
                  showItemInfo(2);
                }
              } else if (actionType == 23) {
                if (armBytes[cursorP - (sel << 1)] > 0) {
                  showItemInfo(4);
                }
              }
            } else if (focusPane == 1) {
              if (bagGrid[cursorP - (sel << 1)] > 0) {
                if (actionType == 22) {
                  showItemInfo(3);
                } else if (actionType == 23) {
                  showItemInfo(5);
                }
              }
            }
            break;
          case -4:
            // Going right from the second column of the left pane moves focus to the right pane on
            // the same visible row: coinState = rightRow*2 + (armState/2 - cursorRow)*2. For
            // example, armState 5, cursorRow 1 and rightRow 3 give 8. Inside the right pane the
            // cursor is held to the second column.
            if (cursorP < (index / 2 << 1) + 2) {
              cursorP++;
            }
            if (focusPane == 0) {
              if (cursorP < (index / 2 << 1) + 2) {
                armState = cursorP;
                cursorRow = sel;
              } else {
                armState = (index / 2 << 1) + 1;
                cursorRow = sel;
                coinState = (rightRow << 1) + (armState / 2 - cursorRow << 1);
                focusPane = 1;
              }
            } else {
              if (cursorP >= (index / 2 << 1) + 2) {
                cursorP = (index / 2 << 1) + 1;
              }
              coinState = cursorP;
              rightRow = sel;
            }
            break;
          case -3:
            // This test always holds because cursorP is never below its row start. Going left from
            // the first column of the right pane returns focus to the second column of the left
            // pane: armState = cursorRow*2 + (coinState/2 - rightRow)*2 + 1.
            if (cursorP >= index / 2 << 1) {
              cursorP--;
            }
            if (focusPane == 1) {
              if (cursorP < index / 2 << 1) {
                coinState = index / 2 << 1;
                rightRow = sel;
                armState = (cursorRow << 1) + (coinState / 2 - rightRow << 1) + 1;
                focusPane = 0;
              } else {
                coinState = cursorP;
                rightRow = sel;
              }
            } else {
              if (cursorP < index / 2 << 1) {
                cursorP = index / 2 << 1;
              }
              armState = cursorP;
              cursorRow = sel;
            }
            break;
          case -2:
            // Moves down one row (+2) and undoes the move past the last entry. The window scrolls
            // when the cursor row is more than 2 below sel. sel is capped at (length-1)/2 - 2,
            // which is 15 for 36 entries. The focused pane's buffer is then reloaded: loadRow or
            // loadColumn on the left, fillLevelBuffer or fillDecodeBuffer on the right, chosen by
            // whether mode is 23.
            cursorP += 2;
            if (cursorP > columnSource.length - 1) {
              cursorP -= 2;
            }
            if (cursorP / 2 - sel > 2) {
              sel++;
              if (sel > (columnSource.length - 1) / 2 - 2) {
                sel = (columnSource.length - 1) / 2 - 2;
              }
              if (focusPane == 0) {
                if (mode == 23) {
                  loadRow(sel << 1);
                } else {
                  loadColumn(sel << 1);
                }
              } else {
                if (mode == 23) {
                  fillLevelBuffer(sel << 1);
                } else {
                  fillDecodeBuffer(sel << 1);
                }
              }
            }
            if (focusPane == 0) {
              armState = cursorP;
              cursorRow = sel;
            } else {
              coinState = cursorP;
              rightRow = sel;
            }
            break;
          case -1:
            // Mirrors the downward move. The window scrolls back once the cursor row goes above
            // sel, and sel never goes below 0.
            cursorP -= 2;
            if (cursorP < 0) {
              cursorP += 2;
            }
            if (cursorP / 2 < sel) {
              if (--sel < 0) sel = 0;
              if (focusPane == 0) {
                if (mode == 23) {
                  loadRow(sel << 1);
                } else {
                  loadColumn(sel << 1);
                }
              } else {
                if (mode == 23) {
                  fillLevelBuffer(sel << 1);
                } else {
                  fillDecodeBuffer(sel << 1);
                }
              }
            }
            if (focusPane == 0) {
              armState = cursorP;
              cursorRow = sel;
            } else {
              coinState = cursorP;
              rightRow = sel;
            }
            break;
          default:
            break;
        }
        break;
      case 24:
      case 25:
        if (lastKeyCode == -7) {
          mode = returnMode;
        } else if (lastKeyCode == -3) {
          selectedIndex = 0;
        } else if (lastKeyCode == -4) {
          selectedIndex = 1;
        } else if (lastKeyCode == -5 || lastKeyCode == '5' || lastKeyCode == -6) {
          updateState();
        }
        break;
      case 31:
        lastKeyCode = mapKey(lastKeyCode);
        int paneCursor, paneTopRow;
        if (focusPane == 0) {
          paneCursor = armState;
          paneTopRow = cursorRow;
        } else {
          paneCursor = coinState;
          paneTopRow = rightRow;
        }
        index = paneCursor;
        // The left pane here is a fixed 2×2 block, cells 0 to 3, and cursorRow stays 0. Cells 2
        // and 3 act as commands. The right pane scrolls like modes 22 and 23 but always reloads
        // with loadRow.
        switch (lastKeyCode) {
          case -7:
            if (selectBoxImage == null) {
              selectBoxImage = loadImage("/boxindex.png");
            }
            battleMenu = new MenuPanel(cursorFrames, null, 0, screenHeight + cursorFrames[0].getHeight(), 0,
                screenHeight - cursorFrames[0].getHeight(), 0, -5, 20, (byte) 1);
            showGameMenu();
            boardSprite.handleKey(-6);
            boardSprite.exitMode = 15;
            battleMenu.selectedIndex = 4;
            // move the queued items back into free bag slots
            boolean returned = false;
            // Only the first two queue entries are returned. Each goes into the first empty
            // bagItems slot, and its discardCards entry is cleared with it. If the bag has no
            // empty slot, the item stays queued.
            for (int i = 0; i < 2; i++) {
              if (equipQueue[i] > 0) {
                for (int bagSlotIndex = 0; bagSlotIndex < bagItems.length; bagSlotIndex++) {
                  if (bagItems[bagSlotIndex] == 0) {
                    bagItems[bagSlotIndex] = equipQueue[i];
                    discardCards[i] = 0;
                    equipQueue[i] = 0;
                    returned = true;
                    break;
                  }
                }
              }
              // Once a move has happened, loadRow runs again on every later pass of this loop.
              if (returned) {
                loadRow(rightRow << 1);
              }
            }
            break;
          case -5:
            if (focusPane == 0) {
              // The index needs no window offset because paneTopRow is 0 in the left pane.
              if (equipQueue[paneCursor - (paneTopRow << 1)] > 0) {
                showItemInfo(7);
              }
              // Cell 3 returns the queued items the same way the exit path does. Cell 2 calls
              // resolveTurn.
              if (paneCursor == 3) {
                boolean moved = false;
                for (int i = 0; i < 2; i++) {
                  if (equipQueue[i] > 0) {
                    for (int bagSlotIndex = 0; bagSlotIndex < bagItems.length; bagSlotIndex++) {
                      if (bagItems[bagSlotIndex] == 0) {
                        bagItems[bagSlotIndex] = equipQueue[i];
                        discardCards[i] = 0;
                        equipQueue[i] = 0;
                        moved = true;
                        break;
                      }
                    }
                  }
                  if (moved) {
                    loadRow(rightRow << 1);
                  }
                }
              } else if (paneCursor == 2) {
                resolveTurn();
              }
            } else if (focusPane == 1) {
              if (armBytes[paneCursor - (paneTopRow << 1)] > 0) {
                showItemInfo(6);
              }
            }
            break;
          case -4:
            if (paneCursor < (index / 2 << 1) + 2) {
              paneCursor++;
            }
            if (focusPane == 0) {
              if (paneCursor < (index / 2 << 1) + 2) {
                armState = paneCursor;
                cursorRow = paneTopRow;
              } else {
                armState = (index / 2 << 1) + 1;
                cursorRow = paneTopRow;
                coinState = (rightRow << 1) + (armState / 2 - cursorRow << 1);
                focusPane = 1;
              }
            } else {
              if (paneCursor >= (index / 2 << 1) + 2) {
                paneCursor = (index / 2 << 1) + 1;
              }
              coinState = paneCursor;
              rightRow = paneTopRow;
            }
            break;
          case -3:
            if (paneCursor >= index / 2 << 1) {
              paneCursor--;
            }
            if (focusPane == 1) {
              if (paneCursor < index / 2 << 1) {
                coinState = index / 2 << 1;
                rightRow = paneTopRow;
                armState = (cursorRow << 1) + (coinState / 2 - rightRow << 1) + 1;
                // Crossing back from the right pane is capped at cell 3, the last cell of the 2×2
                // block.
                if (armState > 3) armState = 3;
                focusPane = 0;
              } else {
                coinState = paneCursor;
                rightRow = paneTopRow;
              }
            } else {
              if (paneCursor < index / 2 << 1) {
                paneCursor = index / 2 << 1;
              }
              armState = paneCursor;
              cursorRow = paneTopRow;
            }
            break;
          case -2:
            if (focusPane == 0) {
              paneCursor += 2;
              // In the left pane, up and down only switch between rows 0 and 1.
              if (paneCursor > 3) {
                paneCursor -= 2;
              }
              armState = paneCursor;
              cursorRow = 0;
            } else if (focusPane == 1) {
              paneCursor += 2;
              if (paneCursor > columnSource.length - 1) {
                paneCursor -= 2;
              }
              if (paneCursor / 2 - paneTopRow > 2) {
                paneTopRow++;
                if (paneTopRow > (columnSource.length - 1) / 2 - 2) {
                  paneTopRow = (columnSource.length - 1) / 2 - 2;
                }
                loadRow(paneTopRow << 1);
              }
              coinState = paneCursor;
              rightRow = paneTopRow;
            }
            break;
          case -1:
            if (focusPane == 0) {
              paneCursor -= 2;
              if (paneCursor < 0) {
                paneCursor += 2;
              }
              armState = paneCursor;
              cursorRow = 0;
            } else if (focusPane == 1) {
              paneCursor -= 2;
              if (paneCursor < 0) {
                paneCursor += 2;
              }
              if (paneCursor / 2 < paneTopRow) {
                if (--paneTopRow < 0) paneTopRow = 0;
                loadRow(paneTopRow << 1);
              }
              coinState = paneCursor;
              rightRow = paneTopRow;
            }
            break;
          default:
            break;
        }
        break;
      case 33:
      case 34:
        if (lastKeyCode == -7) {
          mode = returnMode;
        } else if (lastKeyCode == -3) {
          selectedIndex = 0;
        } else if (lastKeyCode == -4) {
          selectedIndex = 1;
        } else if (lastKeyCode == -5 || lastKeyCode == '5' || lastKeyCode == -6) {
          updateState();
        }
        break;
      case 39:
        lastKeyCode = mapKey(lastKeyCode);
        switch (lastKeyCode) {
          case -7:
            if (selectBoxImage == null) {
              selectBoxImage = loadImage("/boxindex.png");
            }
            battleMenu = new MenuPanel(cursorFrames, null, 0,
                screenHeight + cursorFrames[0].getHeight(), 0,
                screenHeight - cursorFrames[0].getHeight(), 0, -5, 20, (byte) 1);
            showGameMenu();
            infoPanel.handleKey(-6);
            infoPanel.exitMode = 15;
            battleMenu.selectedIndex = 3;
            break;
          case -5:
            showItemInfo(8);
            break;
          case -4:
            // This screen moves through fixed jump tables over cells 3 to 15. Cells 3 to 11 form
            // three columns (3–5, 6–8, 9–11). -4 and -3 step ±3 between columns and wrap (9→3,
            // 3→9). -2 and -1 step down and up by one inside a column. Cells 12–14 form a row that
            // wraps (14→12, 12→14) and joins the column ends 5, 8 and 11. Cell 15 links to 3 and
            // to 12–14.
            if (gridCursor < 9) {
              gridCursor += 3;
            } else if (gridCursor == 9) {
              gridCursor = 3;
            } else if (gridCursor == 10) {
              gridCursor = 4;
            } else if (gridCursor == 11) {
              gridCursor = 5;
            } else if (gridCursor < 14) {
              gridCursor++;
            } else if (gridCursor == 14) {
              gridCursor = 12;
            } else if (gridCursor == 15) {
              gridCursor = 14;
            }
            break;
          case -3:
            if (gridCursor == 3) {
              gridCursor = 9;
            } else if (gridCursor == 4) {
              gridCursor = 10;
            } else if (gridCursor == 5) {
              gridCursor = 11;
            } else if (gridCursor < 12) {
              gridCursor -= 3;
            } else if (gridCursor == 12) {
              gridCursor = 14;
            } else if (gridCursor < 15) {
              gridCursor--;
            } else if (gridCursor == 15) {
              gridCursor = 14;
            }
            break;
          case -2:
            if (gridCursor == 3) {
              gridCursor = 15;
            } else if (gridCursor < 6) {
              gridCursor--;
            } else if (gridCursor == 6) {
              gridCursor = 13;
            } else if (gridCursor < 9) {
              gridCursor--;
            } else if (gridCursor == 9) {
              gridCursor = 14;
            } else if (gridCursor < 12) {
              gridCursor--;
            } else if (gridCursor == 12) {
              gridCursor = 5;
            } else if (gridCursor == 13) {
              gridCursor = 8;
            } else if (gridCursor == 14) {
              gridCursor = 11;
            } else if (gridCursor == 15) {
              gridCursor = 12;
            }
            break;
          case -1:
            if (gridCursor < 5) {
              gridCursor++;
            } else if (gridCursor == 5) {
              gridCursor = 12;
            } else if (gridCursor < 8) {
              gridCursor++;
            } else if (gridCursor == 8) {
              gridCursor = 13;
            } else if (gridCursor < 11) {
              gridCursor++;
            } else if (gridCursor == 11) {
              gridCursor = 14;
            } else if (gridCursor <= 14) {
              gridCursor = 15;
            } else if (gridCursor == 15) {
              gridCursor = 3;
            }
            break;
          default:
            break;
        }
        break;
      case 40:
        // Any of these three keys closes the view, frees both images, resets cellSize and gridSize
        // to 8, and returns to the saved mode.
        if (lastKeyCode == -7 || lastKeyCode == '0' || lastKeyCode == -6) {
          if (backgroundImage != null) {
            backgroundImage = null;
          }
          if (markerImage != null) {
            markerImage = null;
          }
          cellSize = 8;
          gridSize = 8;
          mode = returnMode;
        }
        break;
      case 47:
        switch (lastKeyCode) {
          case -7:
            if (selectBoxImage == null) {
              selectBoxImage = loadImage("/boxindex.png");
            }
            battleMenu = new MenuPanel(cursorFrames, null, 0,
                screenHeight + cursorFrames[0].getHeight(), 0,
                screenHeight - cursorFrames[0].getHeight(), 0, -5, 20, (byte) 1);
            showGameMenu();
            break;
          case -6:
            // size the in-game menu to its widest entry
            dialogWidth = smallFont.stringWidth(messages[0]);
            for (int i = 0; i < messages.length; i++) {
              if (smallFont.stringWidth(messages[i]) > dialogWidth) {
                dialogWidth = smallFont.stringWidth(messages[i]);
              }
            }
            dialogWidth += 18;
            dialogHeight = lineHeight * messages.length + 20;
            menuRow = 0;
            // returnMode 47 makes mode 11 return here instead of to mode 6.
            returnMode = 47;
            mode = 11;
            break;
          case -5:
          case 53:
            if (charSlots[2].value == 0) {
              if (checkSceneTrigger(5, 2, 15)
                  || checkSceneTrigger(5, 23, 24)
              ) break;
            } else if (charSlots[2].value == 1) {
              // In chapter 1, an open bottomMenu takes the key and no battle starts. Once it is
              // dismissed or absent, battleMode is set.
              if (bottomMenu != null) {
                if (!bottomMenu.dismissed) {
                  bottomMenu.done = true;
                  bottomMenu.handleKey(-5);
                  break;
                } else {
                  battleMode = true;
                }
              } else {
                battleMode = true;
              }
            } else if (charSlots[2].value == 2) {
              if (checkSceneTrigger(6, 6, 7)) break;
            } else if (charSlots[2].value == 7) {
              if (checkSceneTrigger(6, 7, 2)) break;
            } else if (charSlots[2].value == 8) {
              if (checkSceneTrigger(6, 2, 3)) break;
            }
            battleMode = true;
            break;

          case -4:
          case '6':
            leftHeld = true;
            downHeld = true;
            break;
          case -3:
          case '4':
            downPressed = true;
            leftPressed = true;
            break;
          case -2:
          case '8':
            downPressed = true;
            downHeld = true;
            break;
          case -1:
          case '2':
            leftHeld = true;
            leftPressed = true;
            break;
          case '#':
            if (shortcutCodes[shortcutIndex] == 1) {
              boolean used = false;
              if (player.hp < player.maxHp) {
                for (int i = 0; i < columnSource.length; i++) {
                  if (columnSource[i] > 0 && columnSource[i] < 4) {
                    applyEffect(columnSource[i] - 1);
                    columnSource[i] = 0;
                    loadColumn(0);
                    used = true;
                    break;
                  }
                }
                if (!used) {
                  noticeCode = 2;
                  setMessage(1);
                }
              } else {
                setMessage(2);
              }
            } else if (shortcutCodes[shortcutIndex] == 2) {
              boolean used = false;
              if (player.mp < player.maxMp) {
                for (int i = 0; i < columnSource.length; i++) {
                  if (columnSource[i] > 4) {
                    applyEffect(columnSource[i] - 1);
                    columnSource[i] = 0;
                    loadColumn(0);
                    used = true;
                    break;
                  }
                }
                if (!used) {
                  noticeCode = 5;
                  setMessage(1);
                }
              } else {
                setMessage(3);
              }
            } else if (shortcutCodes[shortcutIndex] == 3) {
              boolean used = false;
              for (int i = 0; i < columnSource.length; i++) {
                if (columnSource[i] == 4) {
                  applyEffect(columnSource[i] - 1);
                  columnSource[i] = 0;
                  loadColumn(0);
                  used = true;
                  break;
                }
              }
              if (!used) {
                noticeCode = 8;
                setMessage(1);
              }
            } else if (shortcutCodes[shortcutIndex] > 3) {
              if (player.mp >= levelConfig[shortcutCodes[shortcutIndex] - 4][3]) {
                loadSkillImages();
                attackPressed = true;
              } else {
                noticeCode = 9;
                setMessage(4);
              }
            }
            break;
          case '*':
            if (shortcutIndex < 3) {
              if (cooldown > 0) {
                cooldown--;
              }
            } else {
              if (shortcutIndex == 6) {
                cooldown = 3;
                loadMap(shortcutIndex - 4);
              } else {
                loadMap(shortcutIndex - 2);
              }
            }
            if (shortcutIndex < 6) {
              shortcutIndex++;
            } else {
              shortcutIndex = 0;
              loadMap(0);
            }
            break;
          case '0':
            if (backgroundImage == null) {
              backgroundImage = loadImage("/wm.png");
            }
            if (markerImage == null) {
              markerImage = loadImage("/point.png");
            }
            returnMode = mode;
            mode = 40;
            break;
          default:
            break;
        }
        break;
      case 50:
        // Confirming sets soundOn 1 and loads assets. Back sets 0 and skips loadAssets.
        if (mapKey(lastKeyCode) == -5) {
          soundOn = 1;
          yesImage = null;
          loadResources();
          playMusic();
        } else if (lastKeyCode == -7) {
          soundOn = 0;
          yesImage = null;
          loadResources();
        }
        break;
      case 55:
        if (lastKeyCode == -6 || lastKeyCode == -5) mode = 6;
        break;
      case 101:
        if (mapKey(lastKeyCode) == -5) mode = 102;
        if (mapKey(lastKeyCode) == -7) {
          buttonImage = null;
          mode = MODE_MENU;
        }
        break;
      case 102:
        if (mapKey(lastKeyCode) == -5) {
          // saveRecordId is set before the request. Back alone exits without the request.
          exitAction = 2;
          try {
            ARPGMIDlet.midlet.platformRequest(serverUrl);
          } catch (Exception e) {
          }
          ARPGMIDlet.midlet.notifyDestroyed();
        }
        if (mapKey(lastKeyCode) == -7) ARPGMIDlet.midlet.notifyDestroyed();
        break;
      case 103:
        if (mapKey(lastKeyCode) == -7) mode = 11;
        if (mapKey(lastKeyCode) == -5) {
          // Resets for a new game with buffers of 4, 36, 36, 4 and 4 entries. These sizes match
          // the bounds used above: list cursor up to 35, and equipQueue and discardCards up to
          // index 3.
          bagSlots = new byte[4];
          bagItems = new byte[36];
          columnSource = new byte[36];
          equipQueue = new byte[4];
          discardCards = new byte[4];
          clearLevel(true);
          loadResources();
        }
        break;
      case 107:
        if (mapKey(lastKeyCode) == -5) {
          bagSlots = new byte[4];
          bagItems = new byte[36];
          columnSource = new byte[36];
          equipQueue = new byte[4];
          discardCards = new byte[4];
          clearLevel(true);
          loadResources();
        } else if (mapKey(lastKeyCode) == -7) {
          mode = 11;
        }
        break;
      case 108:
        if (mapKey(lastKeyCode) == -5) {
          mode = MODE_MENU;
        } else if (mapKey(lastKeyCode) == -7) {
          // The level is cleared and music stopped before quitting.
          clearLevel(true);
          stopMusic();
          ARPGMIDlet.quit();
        }
        break;
      case 109:
        if (lastKeyCode == -7) {
          // Back returns to the caller: returnMode 1 reloads resources, 2 goes to the title and 11
          // to the in-game menu. Any other value leaves mode unchanged.
          if (returnMode == 1) {
            loadResources();
          } else if (returnMode == 2) {
            mode = MODE_MENU;
          } else {
            if (returnMode == 11) mode = 11;
          }
        } else {
          if (mapKey(lastKeyCode) == -5) {
            // soundOn flips between 0 and 1. 0 goes with stopMusic and 1 with loadAssets.
            soundOn = (byte) (1 - soundOn);
            if (soundOn == 0) {
              stopMusic();
            } else if (soundOn == 1) {
              playMusic();
            }
          }
        }
        break;
      case 110:
        if (lastKeyCode == -7) {
          // Goes back to the mode held in pausedMode.
          mode = pausedMode;
          playMusic();
        }
        break;
      default:
        break;
    }

    // Clears the flag, so the next key has to be confirmed again.
    confirmed = false;
  }

    private void showItemInfo(int option) {
        animFrame = 0;
        selectedIndex = 0;
        scrollY = 0;
        // The current mode is saved in returnMode before this method overwrites it with the
        // info-dialog mode.
        returnMode = mode;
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
            // gridCursor 7 and battleCount 2 the slot is 1.
            index = armorSlots[gridCursor - battleCount * 3]-1;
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
            index = gridCursor;
            mode = 4;
        }
        int price;
        String text;
        // Options 0, 4 and 5 read itemTable and equipmentStats. Options 1 to 3 read consumableTable and
        // effectTable. Options 6 and 7 reuse the equipmentStats layout at full price. Option 8 uses the
        // inline skill table with levelConfig.
        if (option == 0 || option == 4 || option == 5) {
            price = equipmentStats[index][5];
            if (option == 4) {
                // Option 4 shows half the listed price, rounded down: 25 becomes 12.
                price >>= 1;
            }
            // The fourth bonus is printed without a leading "+", unlike the others. Every dialog
            // is wrapped at a width of 100.
            dialogBlock = splitLines(new StringBuffer().append(names[0]).append("\uff1a").append(itemTable[index][2]).append("\n").append(names[1]).append("\uff1a").append(itemTable[index][3]).append("\n").append(bonusLabels[0]).append("\uff1a").append("+").append(equipmentStats[index][1]).append("\n").append(bonusLabels[1]).append("\uff1a").append("+").append(equipmentStats[index][2]).append("\n").append(bonusLabels[2]).append("\uff1a").append("+").append(equipmentStats[index][3]).append("\n").append(bonusLabels[3]).append("\uff1a").append(equipmentStats[index][4]).append("\n").append(bonusLabels[4]).append("\uff1a").append("+").append(equipmentStats[index][6]).append("\n").append("价格").append("\uff1a").append(price).append("金币").toString(), 100);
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
            dialogBlock = splitLines(new StringBuffer().append(names[0]).append("\uff1a").append(consumableTable[index][1]).append("\n").append(names[1]).append("\uff1a").append(consumableTable[index][2]).append("\n").append(text).append("价格").append("\uff1a").append(price).append("金币").toString(), 100);
        } else if (option==6||option==7){
            // Options 6 and 7 show the undiscounted equipmentStats price.
            byte cost = equipmentStats[index][5];
            dialogBlock = splitLines(new StringBuffer().append(names[0]).append("\uff1a").append(itemTable[index][2]).append("\n").append(names[1]).append("\uff1a").append(itemTable[index][3]).append("\n").append(bonusLabels[0]).append("\uff1a").append("+").append(equipmentStats[index][1]).append("\n").append(bonusLabels[1]).append("\uff1a").append("+").append(equipmentStats[index][2]).append("\n").append(bonusLabels[2]).append("\uff1a").append("+").append(equipmentStats[index][3]).append("\n").append(bonusLabels[3]).append("\uff1a").append(equipmentStats[index][4]).append("\n").append(bonusLabels[4]).append("\uff1a").append("+").append(equipmentStats[index][6]).append("\n").append("价格").append("\uff1a").append(cost).append("金币").toString(),100);
        }else if (option==8){
            String[][] table = {{"0", " ", "", ""}, {"1", " ", "", ""}, {"2", " ", "", ""}, {"3", "冰冽晶", "冰系魔法 ", "引海底海眼中万年水冰晶攻击敌人，寒气逼人。"}, {"4", "圣天晶", "冰系魔法", "以九天之上寒气所化冰晶攻击敌人，威力无边."}, {"5", "玄武冻息", "冰系魔法", "玄武本守护极北之地的守护神兽，引万年冻土之息攻击，万物冻结"}, {"6", "天雷鸣", "电系魔法", "天界神雷，发动时雷声如同怪兽哀鸣，威力巨大"}, {"7", "雷电怒涛", "电系魔法", "引数道神雷，连续攻击如惊海怒涛般汹涌而来."}, {"8", "白虎怒吼", "电系魔法", "白虎本守护极西之地的守护神兽，引天地雷电之力攻击，万里焦土"}, {"9", "三昧火", "火系魔法", "火力纯正，能融化世间万物，威力惊人。"}, {"10", "红莲火", "火系魔法", "火耀星君手中法宝红莲发出，比三昧真火威力更胜一筹"}, {"11", "朱雀羽焰", "火系魔法", "朱雀本守护极南之地的守护神兽，所发出的火元力更能毁天灭地，."}, {"12", "九天冰雷", "冰电系魔法", "同时释放玄武之冻息与白虎之怒吼，以冰电之元力攻击."}, {"13", "苍穹电火 ", "电火系魔法", "同时释放白虎之怒吼与朱雀之羽焰，以或火电之元力攻击."}, {"14", "四海冰火 ", "冰火系魔法", "同时释放玄武之冻息与朱雀之羽焰，以冰火之元力攻击."}, {"15", "混沌万元", "终极魔法", "盘古开天后由混沌之气结合冰、火、电三种元力，威力能从创天地"}};
            String[] statNames = {"攻击力", "攻击范围", "消耗魔法", "需天赋点"};
            dialogBlock = splitLines(new StringBuffer().append(names[0]).append("\uff1a").append(table[index][2]).append("\n").append(names[1]).append("\uff1a").append(table[index][3]).append("\n").append(statNames[0]).append("\uff1a").append("+").append(levelConfig[index][1]).append("\n").append(statNames[1]).append("\uff1a").append("+").append(levelConfig[index][2]).append("\n").append(statNames[2]).append("\uff1a").append("+").append(levelConfig[index][3]).append("\n").append(statNames[3]).append("\uff1a").append(levelConfig[index][4]).append("\n").toString(), 100);
        }

        // Row 7 overrides whatever block was built above for every option except 8, which sets
        // mode 4. It shows only the itemTable name, description and price.
        if(index == 7 && mode!=4){
            byte cost = equipmentStats[index][5];
            dialogBlock = splitLines(new StringBuffer().append(names[0]).append("\uff1a").append(itemTable[index][2]).append("\n").append(names[1]).append("\uff1a").append(itemTable[index][3]).append("\n").append("价格").append("\uff1a").append(cost).append("金币").toString(),100);
        }

        // The value in equipmentStats column 6 sets itemColorIndex: 0, 1 and 2 give 1, 2 and 3. Any other
        // value leaves itemColorIndex as it was. This read runs for every option, including those
        // built from effectTable or the skill table.
        if (equipmentStats[index][6] == 0) {
            itemColorIndex = 1;
        } else if (equipmentStats[index][6] == 1) {
            itemColorIndex = 2;
        } else if (equipmentStats[index][6] == 2) {
            itemColorIndex = 3;
        }

        // Row 7 always forces itemColorIndex to 4, after the column-6 mapping.
        if (index == 7){
            itemColorIndex = 4;
        }
        // The info dialog has a fixed width, whatever the wrapped text measures.
        dialogWidth = 124;
        dialogHeight = textAreaHeight + lineHeight + 8;
    }

    private void changeStage(int i) {
        // Each code sets its own mode and sizes the popup to its message. Codes not listed here,
        // such as 5 and 6, change nothing.
        if (i == -1) {
            animFrame = 0;
            dialogBlock = splitLines(helpTexts[2], screenWidth - 20);
            // The division runs first, so the result is a multiple of 3: a 322-pixel-high screen
            // gives 80 * 3 = 240.
            scrollY = screenHeight / 4 * 3;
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

    private void showGameMenu() {
        mode = 15;
        animFrame = 0;
    }

    private void loadSkillImages() {
        chargeBar = new Image[2];
        for (int i = 0; i < chargeBar.length; i++) {
            // Loads /pskill0.png and /pskill1.png, one image per gauge.
            chargeBar[i] = loadImage(new StringBuffer().append("/pskill").append(i).append(".png").toString());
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
            addEffect(shortcutCodes[shortcutIndex] - 4);
            animPhase = 0;
            fading = true;
            return;
        }
        animPhase = 0;
    }

    // Repaints both map layers into backImage: fully when needsFullRedraw is set, otherwise by shifting
    // what is already drawn and filling in the newly exposed column and/or row of tiles.
    private void redraw() {

        // Full rebuild: clear to black, then draw every cell in the visible range from both
        // layers.
        if (needsFullRedraw) {

            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, backImage.getWidth(), backImage.getHeight());
            // Tile positions come from 16-pixel steps (<< 4 and >> 4), while clips use tileWidth
            // and tileHeight. These only line up when tiles are 16x16.
            int downX = -offsetX >> 4;
            int downY = (-offsetY >> 4);

            int numTilesW = downX + colsOnScreen + 1;
            int numTilesH = downY + rowsOnScreen + 1;

            // This is the number of tiles in one row of mapImage. For example, a 128-pixel-wide
            // atlas gives 8.
            int numTilesPerLine = mapImage.getWidth() >> 4;

            int finalY;

            for (int row = downY; row < numTilesH; row++) {
                finalY = (row - downY) << 4;
                // Rows and columns outside the map are skipped and stay black from the fill above.
                if (row >= 0 && row < mapRows) {
                    for (int col = downX; col < numTilesW; col++) {
                        if (col >= 0 && col < mapCols) {
                            int tyId = Math.abs(collisionMap[col][row]);
                            int finalX = (col - downX) << 4;
                            // The clip limits drawing to one cell, so drawing the whole atlas at
                            // an offset shows only the chosen tile.
                            backGraphics.setClip(finalX, finalY, tileWidth, tileHeight);
                            if (tyId != 0) {
                                // Example with 8 tiles per line: id 11 gives tmp 10, which is
                                // atlas column 2 and row 1. The atlas is then drawn at finalX -
                                // 32, finalY - 16.
                                int tmp = tyId - 1;
                                backGraphics.drawImage(mapImage, finalX - ((tmp % numTilesPerLine) << 4), finalY - ((tmp / numTilesPerLine) << 4), 0);
                            }

                            // The second layer is drawn after the first, with no clear in between,
                            // so it appears on top.
                            if ((tyId = Math.abs(collisionData[col][row])) != 0) {
                                int tmp = tyId - 1;
                                backGraphics.drawImage(mapImage, finalX - ((tmp % numTilesPerLine) << 4), finalY - ((tmp / numTilesPerLine) << 4), 0);
                            }

                        } // if 2
                    } // for col
                } // if 1
            } // for row

            // Record the origin so the next call can tell how far the view has moved.
            lastTileX = downX;
            lastTileY = downY;

            // Reset the clip so later drawing is not confined to the last tile cell.
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            needsFullRedraw = false;

        } else {
            int downX = -offsetX >> 4;
            int downY = (-offsetY >> 4);

            int numTilesW = colsOnScreen + 1;
            int numTilesH = rowsOnScreen + 1;
            int bx, by;
            int act;		// tile id actual
            int finalX;
            int finalY;

            // If the tile origin has not changed, backImage is left untouched.
            if (lastTileX != downX || lastTileY != downY) {
                int totalTilesW = numTilesW - 1;
                int totalTilesH = numTilesH - 1;
                int tilesPerLine = mapImage.getWidth() >> 4;

                // Open the clip to the whole image, because an earlier call leaves it on a single
                // tile cell, which would cut the shift copy down to that cell.
                backGraphics.setClip(0, 0, backImage.getWidth(), backImage.getHeight());

                // Diagonal move. Each branch shifts the content by exactly one tile on both axes,
                // then fills in one new column and one new row.
                if (lastTileX != downX && lastTileY != downY) {
                    backGraphics.setColor(0);
                    bufferGraphics.setColor(0);
                    if (lastTileX > downX && lastTileY > downY) {
                        // Rows are copied bottom-up, moving each row down one tile. This way each
                        // row is read before the row above it is written over it. overlayImage
                        // holds the row in between, so reading and writing do not happen in the
                        // same image.
                        for (int y = this.rowsOnScreen - 1; y >= 0; y--) {
                            bufferGraphics.fillRect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());
                            bufferGraphics.drawImage(backImage, 0, -y * tileHeight, 0);
                            backGraphics.drawImage(overlayImage, tileWidth, (y + 1) * tileHeight, 0);
                        }
                        // The view moved left, so the new column downX goes at x = 0.
                        if (downX >= 0 && downX < mapCols) {
                            for (int row = downY; row < downY + numTilesH; row++) {
                                if (row >= 0 && row < mapRows) {
                                    finalY = (row - downY) << 4;
                                    backGraphics.setClip(0, finalY, tileWidth, tileHeight);
                                    // Clear the cell to black first, so transparent tile pixels do
                                    // not show what the shift left there.
                                    backGraphics.fillRect(0, finalY, tileWidth, tileHeight);

                                    if ((act = Math.abs(collisionMap[downX][row])) != 0) {
                                        backGraphics.drawImage(mapImage, -(((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[downX][row])) != 0) {
                                        backGraphics.drawImage(mapImage, -(((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }

                        if (downY >= 0 && downY < mapRows) {
                            // This starts at downX + 1 because the column loop above has already
                            // drawn the corner cell.
                            for (int col = downX + 1; col < downX + numTilesW; col++) {
                                if (col >= 0 && col < mapCols) {
                                    finalX = (col - downX) << 4;
                                    backGraphics.setClip(finalX, 0, tileWidth, tileHeight);
                                    backGraphics.fillRect(finalX, 0, tileWidth, tileHeight);

                                    if ((act = Math.abs(collisionMap[col][downY])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), -(((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[col][downY])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), -(((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }
                    } else if (lastTileX < downX && lastTileY > downY) {
                        // The view moved right and up. Content shifts one tile left and one tile
                        // down, again copied bottom-up through overlayImage.
                        for (int y = this.rowsOnScreen - 1; y >= 0; y--) {
                            bufferGraphics.fillRect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());
                            bufferGraphics.drawImage(backImage, -tileWidth, -y * tileHeight, 0);
                            backGraphics.drawImage(overlayImage, 0, (y + 1) * tileHeight, 0);
                        }

                        if (downX + totalTilesW >= 0 && downX + totalTilesW < mapCols) {
                            // This starts at downY + 1 because the row loop below redraws the
                            // corner cell.
                            for (int row = downY + 1; row < downY + numTilesH; row++) {
                                if (row >= 0 && row < mapRows) {
                                    // The new column lands at the right edge: x = colsOnScreen *
                                    // 16.
                                    finalX = (downX + totalTilesW - downX) << 4;
                                    finalY = (row - downY) << 4;
                                    backGraphics.setClip(finalX, finalY, tileWidth, tileHeight);
                                    backGraphics.fillRect(finalX, finalY, tileWidth, tileHeight);

                                    if ((act = Math.abs(collisionMap[downX + totalTilesW][row])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[downX + totalTilesW][row])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }
                        if (downY >= 0 && downY < mapRows) {
                            for (int col = downX; col < downX + numTilesW; col++) {
                                if (col >= 0 && col < mapCols) {
                                    finalX = (col - downX) << 4;
                                    backGraphics.setClip(finalX, 0, tileWidth, tileHeight);
                                    backGraphics.fillRect(finalX, 0, tileWidth, tileHeight);

                                    if ((act = Math.abs(collisionMap[col][downY])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), -(((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[col][downY])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), -(((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }
                    } else if (lastTileX > downX && lastTileY < downY) {
                        // The view moved left and down. Content shifts right and up with a single
                        // copyArea, which, unlike drawing backImage onto itself, allows the overlap.
                        backGraphics.copyArea(0, tileHeight, backImage.getWidth() - tileWidth, backImage.getHeight() - tileHeight, tileWidth, 0, Graphics.TOP | Graphics.LEFT);

                        if (downX >= 0 && downX < mapCols) {
                            for (int row = downY; row < downY + numTilesH; row++) {
                                if (row >= 0 && row < mapRows) {
                                    finalY = (row - downY) << 4;
                                    backGraphics.setClip(0, finalY, tileWidth, tileHeight);
                                    backGraphics.fillRect(0, finalY, tileWidth, tileHeight);

                                    if ((act = Math.abs(collisionMap[downX][row])) != 0) {
                                        backGraphics.drawImage(mapImage, -(((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[downX][row])) != 0) {
                                        backGraphics.drawImage(mapImage, -(((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }
                        // The new bottom row sits at y = rowsOnScreen * 16.
                        if ((downY + totalTilesH) >= 0 && (downY + totalTilesH) < mapRows) {
                            for (int col = downX + 1; col < downX + numTilesW; col++) {
                                if (col >= 0 && col < mapCols) {
                                    finalX = (col - downX) << 4;
                                    finalY = ((downY + totalTilesH) - downY) << 4;
                                    backGraphics.setClip(finalX, finalY, tileWidth, tileHeight);
                                    backGraphics.fillRect(finalX, finalY, tileWidth, tileHeight);

                                    if ((act = Math.abs(collisionMap[col][downY + totalTilesH])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[col][downY + totalTilesH])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }
                    } else if (lastTileX < downX && lastTileY < downY) {
                        // The view moved right and down. Content shifts left and up with a single
                        // copyArea.
                        backGraphics.copyArea(tileWidth, tileHeight, backImage.getWidth() - tileWidth, backImage.getHeight() - tileHeight, 0, 0, Graphics.TOP | Graphics.LEFT);

                        if (downX + totalTilesW >= 0 && downX + totalTilesW < mapCols) {
                            for (int row = downY; row < downY + numTilesH; row++) {
                                if (row >= 0 && row < mapRows) {
                                    finalX = (downX + totalTilesW - downX) << 4;
                                    finalY = (row - downY) << 4;
                                    backGraphics.setClip(finalX, finalY, tileWidth, tileHeight);
                                    backGraphics.fillRect(finalX, finalY, tileWidth, tileHeight);

                                    if ((act = Math.abs(collisionMap[downX + totalTilesW][row])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[downX + totalTilesW][row])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }
                        if ((downY + totalTilesH) >= 0 && (downY + totalTilesH) < mapRows) {
                            // This stops before the last column, which the column loop above has
                            // already drawn, corner included.
                            for (int col = downX; col < downX + totalTilesW; col++) {
                                if (col >= 0 && col < mapCols) {
                                    finalX = (col - downX) << 4;
                                    finalY = ((downY + totalTilesH) - downY) << 4;
                                    backGraphics.setClip(finalX, finalY, tileWidth, tileHeight);
                                    backGraphics.fillRect(finalX, finalY, tileWidth, tileHeight);

                                    if ((act = Math.abs(collisionMap[col][downY + totalTilesH])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[col][downY + totalTilesH])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }
                    }

                    lastTileX = downX;
                    lastTileY = downY;

                } else {
                    // Only one axis moved, so the other origin coordinate already matches.
                    if (lastTileX < downX) {

                        // Each row is copied one tile to the left through overlayImage. Rows keep
                        // their own y, so no row overwrites another before it is read.
                        for (int y = rowsOnScreen; y >= 0; y--) {
                            act = y * tileWidth;
                            bx = -tileWidth;
                            by = -act;

                            bufferGraphics.fillRect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());

                            bufferGraphics.drawImage(backImage, bx, by, 0);
                            backGraphics.drawImage(overlayImage, 0, act, 0);
                        }

                        // The newly exposed column is downX + colsOnScreen, drawn at x =
                        // colsOnScreen * 16.
                        if (downX + totalTilesW >= 0 && downX + totalTilesW < mapCols) {
                            for (int row = downY; row < downY + numTilesH; row++) {
                                if (row >= 0 && row < mapRows) {
                                    act = Math.abs(collisionMap[downX + totalTilesW][row]);
                                    finalY = (row - downY) << 4;

                                    backGraphics.setClip(((downX + totalTilesW) - downX) << 4, finalY, tileWidth, tileHeight);
                                    backGraphics.fillRect(((downX + totalTilesW) - downX) << 4, finalY, tileWidth, tileHeight);

                                    if (act != 0) {
                                        backGraphics.drawImage(mapImage, (((downX + totalTilesW) - downX) << 4) - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }

                                    if ((act = Math.abs(collisionData[downX + totalTilesW][row])) != 0) {
                                        backGraphics.drawImage(mapImage, (((downX + totalTilesW) - downX) << 4) - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }

                        // Only the X origin changed, so only X is updated.
                        lastTileX = downX;
                    } else if (lastTileX > downX) {

                        // Each row is copied one tile to the right through overlayImage.
                        for (int y = rowsOnScreen; y >= 0; y--) {
                            bufferGraphics.fillRect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());

                            bufferGraphics.drawImage(backImage, 0, -(y << 4), 0);
                            backGraphics.drawImage(overlayImage, tileWidth, y << 4, 0);
                        }

                        // The newly exposed column is downX, drawn at x = 0.
                        if (downX >= 0 && downX < mapCols) {
                            for (int row = downY; row < downY + numTilesH; row++) {
                                if (row >= 0 && row < mapRows) {
                                    act = Math.abs(collisionMap[downX][row]);
                                    finalY = (row - downY) << 4;

                                    backGraphics.setClip(0, finalY, tileWidth, tileHeight);
                                    backGraphics.fillRect(0, finalY, tileWidth, tileHeight);

                                    if (act != 0) {
                                        backGraphics.drawImage(mapImage, -(((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[downX][row])) != 0) {
                                        backGraphics.drawImage(mapImage, -(((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }

                        lastTileX = downX;
                    } else if (lastTileY < downY) {

                        // Moving up means copying rows top-down: row y goes to y - 1 before row y
                        // itself is overwritten by row y + 1.
                        for (int y = 1; y <= rowsOnScreen; y++) {
                            by = -y * tileHeight;

                            bufferGraphics.fillRect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());

                            bufferGraphics.drawImage(backImage, 0, by, 0);
                            backGraphics.drawImage(overlayImage, 0, (y - 1) * tileHeight, 0);
                        }

                        // The newly exposed row is downY + rowsOnScreen, drawn at y = rowsOnScreen * 16.
                        if (downY + totalTilesH >= 0 && downY + totalTilesH < mapRows) {
                            for (int col = downX; col < downX + numTilesW; col++) {
                                if (col >= 0 && col < mapCols) {
                                    act = Math.abs(collisionMap[col][downY + totalTilesH]);
                                    finalY = ((downY + totalTilesH) - downY) << 4;

                                    backGraphics.setClip(((col) - downX) << 4, finalY, tileWidth, tileHeight);
                                    backGraphics.fillRect(((col) - downX) << 4, finalY, tileWidth, tileHeight);

                                    if (act != 0) {
                                        backGraphics.drawImage(mapImage, (((col) - downX) << 4) - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }

                                    if ((act = Math.abs(collisionData[col][downY + totalTilesH])) != 0) {
                                        backGraphics.drawImage(mapImage, (((col) - downX) << 4) - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }

                        // Only the Y origin changed.
                        lastTileY = downY;
                    } else if (lastTileY > downY) {

                        // Moving down means copying rows bottom-up, each to y + 1, so no row is
                        // overwritten before it is read.
                        for (int y = rowsOnScreen; y >= 0; y--) {
                            by = -(y << 4);

                            bufferGraphics.fillRect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());

                            bufferGraphics.drawImage(backImage, 0, by, 0);
                            backGraphics.drawImage(overlayImage, 0, (y + 1) << 4, 0);
                        }

                        // The newly exposed row is downY, drawn at y = 0.
                        if (downY >= 0 && downY < mapRows) {
                            for (int col = downX; col < downX + numTilesW; col++) {
                                if (col >= 0 && col < mapCols) {
                                    act = Math.abs(collisionMap[col][downY]);

                                    backGraphics.setClip(((col) - downX) << 4, 0, tileWidth, tileHeight);
                                    backGraphics.fillRect(((col) - downX) << 4, 0, tileWidth, tileHeight);

                                    if (act != 0) {
                                        backGraphics.drawImage(mapImage, (((col) - downX) << 4) - (((act - 1) % tilesPerLine) << 4), -(((act - 1) / tilesPerLine) << 4), 0);
                                    }

                                    if ((act = Math.abs(collisionData[col][downY])) != 0) {
                                        backGraphics.drawImage(mapImage, (((col) - downX) << 4) - (((act - 1) % tilesPerLine) << 4), -(((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }

                        lastTileY = downY;
                    }
                }

            }
        }
    }

    /**
     * Draws one frame for the current mode. Several states also advance their animation
     * counters here, so timing depends on how often repaint runs.
     */
    protected final void paint(Graphics g) {
        String[] displayLines = dialogBlock;
        int frameCount = animFrame;
        byte[] effectImage = shortcutCodes;
        byte dispto = shortcutIndex;
        g.setFont(font);
        switch(mode) {
            case MODE_INTRO_PAGE2:
                // 黑条收拢后显示第二张图，再展开并向上滚动文字
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // Ending, step one: black bars every 16 px grow 1 px per paint over
                // endingImages[0]. At width 16 they join into solid black.
                if (fadeBarWidth < 16) {
                    fadeBarWidth++;
                    g.drawImage(cardImages[0], 0, 40, 0);
                    for (int i = 0; i < screenWidth / 16; ++i) {
                        g.fillRect(i << 4, 0, fadeBarWidth, screenHeight);
                    }
                }
                else {
                    // Step two shows endingImages[1] while revealBarWidth shrinks 1 px per paint.
                    // Text starts only once it reaches 0.
                    g.drawImage(cardImages[1], 0, 40, 0);
                    if (revealBarWidth > 0) {
                        revealBarWidth--;
                    }
                    else {
                        revealBarWidth = 0;
                        if (downPressed) {
                            scrollY -= 3;
                        }
                        // The clip starts below the picture, so scrolled text never draws over it.
                        g.setClip(0, 40 + cardImages[1].getHeight(), screenWidth, screenHeight);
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
            case MODE_INTRO:
                // 黑条展开后文字向上滚动
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(cardImages[0], 0, 40, 0);
                // Variant that starts with the bars drawn: fadeBarWidth shrinks to 0 before the
                // text scroll begins.
                if (fadeBarWidth > 0) {
                    fadeBarWidth--;
                }
                else {
                    fadeBarWidth = 0;
                    if (downPressed) {
                        scrollY -= 3;
                    }
                    g.setClip(0, 40 + cardImages[0].getHeight(), screenWidth, screenHeight);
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
                    logoTick++;
                    if (logoImage != null) {
                        int width = logoImage.getWidth();
                        int height = logoImage.getHeight();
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
                            for (int x = 0; x < width && logoImage != null; x += 5) {
                                g.setClip(screenWidth / 2 - width / 2 + x, 0, 4, screenHeight);
                                g.drawImage(logoImage, screenWidth / 2 - width / 2 + wave[waveIndex % 32] * scaleNum / scaleDen,
                                        screenHeight / 2 - height / 2 + wave[waveIndex % 32] * scaleNum / scaleDen, 20);
                                waveIndex++;
                            }
                        } else {
                            g.setClip(0, 0, screenWidth, screenHeight);
                            // Shift binds looser than minus, so this is (screenHeight - height) >>
                            // 1, which centers the logo vertically. Anchor 17 (HCENTER|TOP)
                            // centers it horizontally.
                            g.drawImage(logoImage, screenWidth >> 1, screenHeight - height >> 1, 17);
                        }
                    }
                }
                break;
            case MODE_MENU:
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
                drawImageRegion(g, titleFrameImage, screenWidth >> 1, screenHeight - 30, 0);
                // menuRow indexes titleMenuImages directly, so it must stay within that array's bounds
                // here.
                g.drawImage(iconImages[menuRow], screenWidth >> 1, screenHeight - 30, 17);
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
                if (downPressed && mode == 3) {
                    if (scrollY > -(displayLines.length * lineHeight) + screenHeight / 2) {
                        scrollY -= 10;
                    }
                    break;
                }
                if (leftHeld && mode == 3 && scrollY < 40) {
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
                if (infoPanel != null) {
                    infoPanel.update();
                    infoPanel.paint(g);
                }
                if (mode == 4) {
                    drawPanel(g, displayLines, (screenWidth - dialogWidth) >> 1, (screenHeight - dialogHeight) >> 1, dialogWidth, dialogHeight);
                }
                if ((mode == 5 || mode == 7 || mode == 10 || mode == 12 || mode == 14 || mode == 41)) {
                    drawNoticeBox(g);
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
                    int borderUp = this.offsetY + (-this.offsetY >> 4 << 4);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(backImage, borderLeft, borderUp, 0);
                    // charSlots[2].value picks extra scenery. In scene 13, 40 rainImage copies
                    // land on new random spots every paint. Scene 14 places bridgeImage three
                    // times at fixed map positions.
                    if (charSlots[2].value == 13) {
                        g.drawImage(bridgeImage, this.offsetX + 144 + 2, this.offsetY + 320, 0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        for (int i = 0; i < 40; ++i) {
                            g.drawImage(rainImage, randomInt(screenWidth), randomInt(screenHeight), 0);
                        }
                        if (charSlots[2].value == 13) {
                            randomInt(5);
                            randomInt(3);
                            // The clip is half the bubble width, so bubbleImage holds two frames
                            // side by side. Drawing at x or x minus half the width selects frame 0
                            // or frame 1.
                            g.setClip(this.offsetX + 48, this.offsetY + 16, bubbleImage.getWidth() >> 1, bubbleImage.getHeight());
                            // After the first reset the cycle is frame 0, frame 1, then one paint
                            // with no bubble when pulseX reaches 3 and is reset.
                            if (pulseX < 2) {
                                g.drawImage(bubbleImage, this.offsetX + 48, this.offsetY + 16, 0);
                            } else if (pulseX < 3) {
                                g.drawImage(bubbleImage, this.offsetX + 48 - (bubbleImage.getWidth() >> 1), this.offsetY + 16, 0);
                            } else {
                                pulseX = 0;
                            }
                            pulseX++;
                        }
                    } else if (charSlots[2].value == 14) {
                        g.drawImage(bridgeImage, this.offsetX + 288, this.offsetY + 64, 0);
                        g.drawImage(bridgeImage, this.offsetX + 560, this.offsetY + 192 + 4, 0);
                        drawImageRegion(g, bridgeImage, this.offsetX + 208, this.offsetY + 400, 0);
                    }

                    // Covers the map and scenery but leaves the bottom 29 px. Actors, effects and
                    // the HUD are painted afterwards and stay visible.
                    if (blackout) {
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight - 29);
                    }
                    if (animPhase > 0) {
                        if (eskillImage == null) {
                            eskillImage = loadImage("/eskill.png");
                        }
                        if (player.state == 5) {
                            // eskillImage also holds two frames side by side. The clip is one
                            // frame wide and frameCount % 2 shifts the draw by half the width to
                            // alternate them. Each player.state (5, 7, 8, 6) uses its own offset
                            // from the sprite.
                            g.setClip(offsetX + player.posX + 2, player.posY + 31 + offsetY,
                                    eskillImage.getWidth() >> 1, eskillImage.getHeight());
                            g.drawImage(eskillImage, offsetX + player.posX + 2 - frameCount % 2 * (eskillImage.getWidth() >> 1), offsetY + player.posY + 31, 0);
                        } else if (player.state == 7) {
                            g.setClip(offsetX + player.posX + 5, player.posY + 26 + offsetY,
                                    eskillImage.getWidth() >> 1, eskillImage.getHeight());
                            g.drawImage(eskillImage, offsetX + player.posX + 5 - frameCount % 2 * (eskillImage.getWidth() >> 1), offsetY + player.posY + 26, 0);
                        } else if(player.state == 8) {
                            g.setClip(offsetX + player.posX - 15, player.posY + 23 + offsetY, eskillImage.getWidth() >> 1, eskillImage.getHeight());
                            g.drawImage(eskillImage, offsetX + player.posX - 15 - frameCount % 2 * (eskillImage.getWidth() >> 1), offsetY + player.posY + 23, 0);
                        } else if(player.state == 6) {
                            g.setClip(offsetX + player.posX - 11, player.posY + 34 + offsetY, eskillImage.getWidth() >> 1, eskillImage.getHeight());
                            g.drawImage(eskillImage, offsetX + player.posX - 11 - frameCount % 2 * (eskillImage.getWidth() >> 1), offsetY + player.posY + 34, 0);
                        }
                        // While skillTimer is 1..9, a 126x122 burst plays burstImages 0, 1, 2, 1,
                        // 2, 3. Frame 0 lasts one paint and the others two each. Tick 12 resets to
                        // 0 and draws nothing that paint. animationTick advances once per paint,
                        // so the speed follows the repaint rate.
                        if(animPhase < 10) {
                            if(player.state == 5) {
                                g.setClip(offsetX + player.posX + 28 - 63, offsetY + 6 + player.posY - 61, 126, 122);
                                player.animationTick++;
                                if(player.animationTick < 2) {
                                    g.drawImage(burstImages[0], offsetX + player.posX + 28 - 63, offsetY + 6 + player.posY - 61, 0);
                                } else if(player.animationTick < 4) {
                                    g.drawImage(burstImages[1], offsetX + player.posX + 28 - 63 + 7, offsetY + 6 + player.posY - 61 + 12, 0);
                                } else if(player.animationTick < 6) {
                                    g.drawImage(burstImages[2], offsetX + player.posX + 28 - 63 + 49, offsetY + 6 + player.posY - 61 + 29, 0);
                                } else if(player.animationTick < 8) {
                                    g.drawImage(burstImages[1], offsetX + player.posX + 28 - 63 + 7, offsetY + 6 + player.posY - 61 + 12, 0);
                                } else if(player.animationTick < 10) {
                                    g.drawImage(burstImages[2], offsetX + player.posX + 28 - 63 + 49, offsetY + 6 + player.posY - 61 + 29, 0);
                                } else if(player.animationTick < 12) {
                                    g.drawImage(burstImages[3], offsetX + player.posX + 28 - 63 + 41, offsetY + 6 + player.posY - 61 + 28, 0);
                                } else {
                                    player.animationTick = 0;
                                }
                            } else if(player.state == 7) {
                                g.setClip(offsetX + player.posX + 28 - 63, offsetY + player.posY - 61, 126, 122);
                                player.animationTick++;
                                if(player.animationTick < 2) {
                                    g.drawImage(burstImages[0], offsetX + player.posX + 28 - 63, offsetY + player.posY - 61, 0);
                                } else if(player.animationTick < 4) {
                                    g.drawImage(burstImages[1], offsetX + player.posX + 28 - 63 + 7, offsetY + player.posY - 61 + 12, 0);
                                } else if(player.animationTick < 6) {
                                    g.drawImage(burstImages[2], offsetX + player.posX + 28 - 63 + 49, offsetY + player.posY - 61 + 29, 0);
                                } else if(player.animationTick < 8) {
                                    g.drawImage(burstImages[1], offsetX + player.posX + 28 - 63 + 7, offsetY + player.posY - 61 + 12, 0);
                                } else if(player.animationTick < 10) {
                                    g.drawImage(burstImages[2], offsetX + player.posX + 28 - 63 + 49, offsetY + player.posY - 61 + 29, 0);
                                } else if(player.animationTick < 12) {
                                    g.drawImage(burstImages[3], offsetX + player.posX + 28 - 63 + 41, offsetY + player.posY - 61 + 28, 0);
                                } else {
                                    player.animationTick = 0;
                                }
                            } else if(player.state == 8) {
                                g.setClip(offsetX + player.posX - 20 - 63, offsetY + player.posY - 61, 126, 122);
                                player.animationTick++;
                                if(player.animationTick < 2) {
                                    g.drawImage(burstImages[0], offsetX + player.posX - 20 - 63, offsetY + player.posY - 61, 0);
                                } else if(player.animationTick < 4) {
                                    g.drawImage(burstImages[1], offsetX + player.posX - 20 - 63 + 7, offsetY + player.posY - 61 + 12, 0);
                                } else if(player.animationTick < 6) {
                                    g.drawImage(burstImages[2], offsetX + player.posX - 20 - 63 + 49, offsetY + player.posY - 61 + 29, 0);
                                } else if(player.animationTick < 8) {
                                    g.drawImage(burstImages[1], offsetX + player.posX - 20 - 63 + 7, offsetY + player.posY - 61 + 12, 0);
                                } else if(player.animationTick < 10) {
                                    g.drawImage(burstImages[2], offsetX + player.posX - 20 - 63 + 49, offsetY + player.posY - 61 + 29, 0);
                                } else if(player.animationTick < 12) {
                                    g.drawImage(burstImages[3], offsetX + player.posX - 20 - 63 + 41, offsetY + player.posY - 61 + 28, 0);
                                } else {
                                    player.animationTick = 0;
                                }
                            } else if(player.state == 6) {
                                // This state draws its images 3 px lower than the clip top, unlike
                                // the other three.
                                g.setClip(offsetX + player.posX - 23 - 63, offsetY + 6 + player.posY
                                        - 61, 126, 122);
                                player.animationTick++;
                                if(player.animationTick < 2) {
                                    g.drawImage(burstImages[0], offsetX + player.posX - 23 - 63,
                                            offsetY + 9 + player.posY - 61, 0);
                                } else if(player.animationTick < 4) {
                                    g.drawImage(burstImages[1], offsetX + player.posX - 23 - 63 + 7,
                                            offsetY + 9 + player.posY - 61 + 12, 0);
                                } else if(player.animationTick < 6) {
                                    g.drawImage(burstImages[2], offsetX + player.posX - 23 - 63 + 49,
                                            offsetY + 9 + player.posY - 61 + 29, 0);
                                } else if(player.animationTick < 8) {
                                    g.drawImage(burstImages[1], offsetX + player.posX - 23 - 63 + 7,
                                            offsetY + 9 + player.posY - 61 + 12, 0);
                                } else if(player.animationTick < 10) {
                                    g.drawImage(burstImages[2], offsetX + player.posX - 23 - 63 + 49,
                                            offsetY + 9 + player.posY - 61 + 29, 0);
                                } else if(player.animationTick < 12) {
                                    g.drawImage(burstImages[3], offsetX + player.posX - 23 - 63 + 41,
                                            offsetY + 9 + player.posY - 61 + 28, 0);
                                } else {
                                    player.animationTick = 0;
                                }
                            }
                        }
                    }

                    // 按纵向深度排序后绘制可见角色
                    int[] actorOrder = new int[actorCount];
                    int[] depthKeys = new int[actorCount];

                    int visibleCount = 0;
                    for (int j = 0; j < depthKeys.length; j++) {
                        if (isInRange(actors[j])) {
                            depthKeys[visibleCount] = actors[j].posY + actors[j].depthOffset;
                            actorOrder[visibleCount] = j;
                            visibleCount++;
                        }
                    }

                    // Exchange sort, O(n^2), with no swap on equal keys. Keys and actor indices
                    // are swapped together so actorOrder stays aligned with depthKeys.
                    for (int j = 0; j < visibleCount; j++) {
                        for (int l = j + 1; l < visibleCount; l++) {
                            if (depthKeys[j] > depthKeys[l]) {
                                int swapKey = depthKeys[j];
                                depthKeys[j] = depthKeys[l];
                                depthKeys[l] = swapKey;

                                int swapIndex = actorOrder[j];
                                actorOrder[j] = actorOrder[l];
                                actorOrder[l] = swapIndex;
                            }
                        }
                    }

                    for (int j = 0; j < visibleCount; j++) {
                        Actor baseActor = actors[actorOrder[j]];
                        baseActor.paint(g, this.offsetX, this.offsetY);
                    }

                    // Effects are painted after every actor, in array order. Null slots below
                    // effectCount are skipped.
                    for (int j = 0; j < effectCount; j++) {
                        if (effects[j] != null) {
                            effects[j].paint(g, this.offsetX, this.offsetY);
                        }
                    }

                    if (charSlots[2].value == 0) {
                        drawScenery(g);
                    }

                    g.setColor(0);

                    if (messageText != null) {
                        // The message is limited to the top 50 px and drawn in green.
                        g.setClip(0, 0, screenWidth, 50);
                        drawOutlinedText(g, messageText, 4, 4, 0, 65280);
                    }

                    drawHud(g);

                    // 小地图及玩家位置
                    int mapPixelWidth = mapCols * tileWidth;
                    int mapPixelHeight = mapRows * tileHeight;

                    g.setClip(screenWidth - hudImage.getWidth(), 4, hudImage.getWidth(), hudImage.getHeight());
                    g.drawImage(hudImage, screenWidth - hudImage.getWidth(), 4, 0);

                    g.setColor(65280);

                    // Scales the player position into a 20-px minimap. Example: 40 columns of 16
                    // px make 640 px, so posX 320 gives 10. mapCols, mapRows, tileWidth and
                    // tileHeight must be non-zero here. The dot is placed 7 px in from the
                    // minimap's left and 10 px down from the screen top.
                    int dotX = 20 * player.posX / mapPixelWidth;
                    int dotY = 20 * player.posY / mapPixelHeight;
                    g.fillRect((screenWidth - hudImage.getWidth()) + 7 + dotX, dotY + 10, 1, 1);
                    if(overlayPanel!=null){
                        overlayPanel.update();
                        overlayPanel.paint(g);
                    }
                    if(bottomMenu!=null){
                        bottomMenu.update();
                        bottomMenu.paint(g);
                    }

                    if(mode==11){
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.setColor(-1);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        if(background==null){
                            background=loadImage("/red0.png");
                        }
                        g.drawImage(background, 0, 0, 0);
                        for(int i=0;i<menuIconImages.length;i++){
                            g.drawImage(menuIconImages[i],screenWidth>>1,70+i*21,17);
                            // The cursor sits 35 px right of center on row menuRow and shifts 1 px
                            // every two frameCount steps.
                            if(i==menuRow){
                                g.drawImage(cursorImage, screenWidth/2+35+frameCount/2%2, 70+i*21, 0);
                            }
                        }
                    }else if(mode==13){
                        // Once frameCount reaches 30, the stage, item and equipment arrays are
                        // replaced with new zero-filled ones before clearLevel(true) and loadResources().
                        // The break then skips drawLayer, the flash and the rest of this frame.
                        if(frameCount>=30){
                            bagSlots = new byte[4];
                            bagItems = new byte[36];
                            columnSource = new byte[36];
                            equipQueue = new byte[4];
                            discardCards = new byte[4];
                            clearLevel(true);
                            loadResources();
                            break;
                        }
                        drawPanel(g,(screenWidth-dialogWidth)/2,(screenHeight-dialogHeight)/2,dialogWidth,dialogHeight);
                        g.setColor(14211288);
                        g.setClip((screenWidth-dialogWidth)/2,(screenHeight-dialogHeight)/2,dialogWidth,dialogHeight);
                        g.drawString(mode==13 ? "饮恨....." : "任务完成！", screenWidth>>1, (screenHeight>>1)-lineHeight, 17);
                    }else if(mode==30){
                        // Same reset for state 30 once frameCount reaches 100. Until then a
                        // full-screen text box covers the map.
                        if(frameCount>=100){
                            bagSlots = new byte[4];
                            bagItems = new byte[36];
                            columnSource = new byte[36];
                            equipQueue = new byte[4];
                            discardCards = new byte[4];
                            clearLevel(true);
                            loadResources();
                            break;
                        }
                        g.setFont(font);
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        drawPanel(g, displayLines, 0, 0, screenWidth, screenHeight);
                    }else if (mode==15){
                        if(battleMenu!=null){
                            battleMenu.update();
                            battleMenu.paint(g);
                        }
                    }else if(mode==8){
                        if(dialogPanel!=null){
                            dialogPanel.update();
                            dialogPanel.paint(g);
                        }
                    }
                    drawTransition(g, 1);
                    g.setColor(0x0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    // 过渡闪屏
                    if(fading){
                        fading=false;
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
                    if(mode==29||mode==55){
                        drawNoticeBox(g);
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
                g.setClip((screenWidth - loadingImages[0].getWidth()) / 2, 0, (loadingImages[0].getWidth() * loadIndex << 1) / 50, screenHeight);
                g.drawImage(loadingImages[1], screenWidth >> 1, screenHeight >> 1, 3);
                break;
            case 16:
                if (statusPanel != null) {
                    statusPanel.update();
                    statusPanel.paint(g);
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

                if (mode == 18) {
                    drawPanel(g, displayLines, (screenWidth - dialogWidth) >> 1, (screenHeight - dialogHeight) >> 1, dialogWidth, dialogHeight);
                }

                if (mode == 27 || mode == 45) {
                    drawNoticeBox(g);
                }
                break;
            case 19:
            case 20:
                if(rankPanel!=null){
                    rankPanel.update();
                    rankPanel.paint(g);
                }
                if(mode==20){
                    drawPanel(g, displayLines, (screenWidth - dialogWidth) >> 1, (screenHeight - dialogHeight) >> 1, dialogWidth, dialogHeight);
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
                if(shopPanel!=null){
                    shopPanel.update();
                    shopPanel.paint(g);
                }
                if (mode == 24 || mode == 25) {
                    drawPanel(g, displayLines, (screenWidth - dialogWidth) >> 1, (screenHeight - dialogHeight) >> 1, dialogWidth, dialogHeight);
                }

                if (mode == 26 || mode == 28) {
                    drawNoticeBox(g);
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

                if (mode == 33 || mode == 34) {
                    drawPanel(g, displayLines, (screenWidth - dialogWidth) >> 1, (screenHeight - dialogHeight) >> 1, dialogWidth, dialogHeight);
                }

                if (mode == 35 || mode == 36 || mode == 37 || mode == 32) {
                    drawNoticeBox(g);
                }
                break;
            case 40:
                drawCharacter(g);
                break;
            case 42:
                drawTransition(g, 0);
                break;
            case 43:
                drawTransition(g, 1);
                break;
            case 46:
                if(loadIndex<=50){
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
                    }catch(Exception e){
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
                    }catch(Exception e){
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
                    }catch(Exception e){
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
                if(yesImage==null){
                    yesImage=loadImage("/yes.png");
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
                // returnMode 1 asks a yes/no question. Any other value shows the settings
                // screen, whose left label is 开启 when soundOn is 0 and 关闭 otherwise.
                if(returnMode==1){
                    g.drawString("需要开启声音？", screenWidth >> 1, (screenHeight - soundImage.getHeight() >> 1) + soundImage.getHeight() + 10,17);
                    g.drawString("是", 0, screenHeight, 36);
                    g.drawString("否", screenWidth, screenHeight, 40);
                }else{
                    g.drawString("声音设置",screenWidth >> 1, (screenHeight - soundImage.getHeight() >> 1) + soundImage.getHeight() + 10,17);
                    if(soundOn==0){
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
        frameReady = 1;
    }

    // 根据主角脚下的纵坐标决定哪些前景遮挡物需要绘制
    private void drawScenery(Graphics graphics) {
        // The foreground pieces scroll with the map.
        // The clip is reset to the whole screen so a narrower clip left by earlier drawing cannot
        // cut the foreground tiles.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Tiles are drawn after the hero and only while his foot line is above a tile's threshold,
        // so the tile covers him when he walks behind it. Most thresholds sit 12 to 16 pixels
        // below the tile's top, e.g. the tile at offsetY + 240 covers him only while footY < 256.
        int footY = player.posY + player.hitHeight;
        if (footY < 256) {
            graphics.drawImage(sceneryImages[0], offsetX + 96, offsetY + 240, 0);
            graphics.drawImage(sceneryImages[1], offsetX + 96, offsetY + 256, 0);
        }
        if (footY < 244) {
            graphics.drawImage(sceneryImages[2], offsetX + 112, offsetY + 240, 0);
        }
        if (footY < 240) {
            graphics.drawImage(sceneryImages[0], offsetX + 128, offsetY + 224, 0);
        }
        if (footY < 228) {
            graphics.drawImage(sceneryImages[2], offsetX + 144, offsetY + 224, 0);
        }
        if (footY < 224) {
            graphics.drawImage(sceneryImages[0], offsetX + 160, offsetY + 208, 0);
        }
        if (footY < 212) {
            graphics.drawImage(sceneryImages[2], offsetX + 176, offsetY + 208, 0);
        }
        if (footY < 208) {
            graphics.drawImage(sceneryImages[0], offsetX + 192, offsetY + 192, 0);
        }
        if (footY < 196) {
            graphics.drawImage(sceneryImages[2], offsetX + 208, offsetY + 192, 0);
        }
        if (footY < 288) {
            graphics.drawImage(sceneryImages[0], offsetX + 32, offsetY + 272, 0);
        }
        if (footY < 276) {
            graphics.drawImage(sceneryImages[2], offsetX + 48, offsetY + 272, 0);
        }
        if (footY < 320) {
            graphics.drawImage(sceneryImages[0], offsetX + 208, offsetY + 304, 0);
        }
        if (footY < 308) {
            graphics.drawImage(sceneryImages[2], offsetX + 224, offsetY + 304, 0);
        }
        if (footY < 304) {
            graphics.drawImage(sceneryImages[0], offsetX + 240, offsetY + 288, 0);
        }
        if (footY < 292) {
            graphics.drawImage(sceneryImages[2], offsetX + 256, offsetY + 288, 0);
        }
        if (footY < 288) {
            graphics.drawImage(sceneryImages[0], offsetX + 272, offsetY + 272, 0);
        }
        if (footY < 276) {
            graphics.drawImage(sceneryImages[2], offsetX + 288, offsetY + 272, 0);
        }
        if (footY < 272) {
            graphics.drawImage(sceneryImages[0], offsetX + 304, offsetY + 256, 0);
        }
        if (footY < 260) {
            graphics.drawImage(sceneryImages[2], offsetX + 320, offsetY + 256, 0);
        }
        if (footY < 272) {
            graphics.drawImage(sceneryImages[3], offsetX + 112, offsetY + 256, 0);
        }
        if (footY < 282) {
            graphics.drawImage(sceneryImages[1], offsetX + 128, offsetY + 272, 0);
        }
        if (footY < 288) {
            graphics.drawImage(sceneryImages[3], offsetX + 144, offsetY + 272, 0);
        }
        if (footY < 218) {
            graphics.drawImage(sceneryImages[1], offsetX + 304, offsetY + 208, 0);
        }
        if (footY < 224) {
            graphics.drawImage(sceneryImages[3], offsetX + 320, offsetY + 208, 0);
        }
        if (footY < 234) {
            graphics.drawImage(sceneryImages[1], offsetX + 336, offsetY + 224, 0);
        }
        if (footY < 240) {
            graphics.drawImage(sceneryImages[3], offsetX + 352, offsetY + 224, 0);
        }
        if (footY < 256) {
            graphics.drawImage(sceneryImages[0], offsetX + 336, offsetY + 240, 0);
        }
        if (footY < 244) {
            graphics.drawImage(sceneryImages[2], offsetX + 352, offsetY + 240, 0);
        }
        if (footY < 224) {
            graphics.drawImage(sceneryImages[0], offsetX + 432, offsetY + 208, 0);
            graphics.drawImage(sceneryImages[1], offsetX + 432, offsetY + 224, 0);
        }
        // These tiles have no threshold and always cover the hero, wherever he stands.
        graphics.drawImage(sceneryImages[2], offsetX + 448, offsetY + 208, 0);
        graphics.drawImage(sceneryImages[0], offsetX + 464, offsetY + 192, 0);
        if (footY < 304) {
            graphics.drawImage(sceneryImages[0], offsetX + 416, offsetY + 288, 0);
            graphics.drawImage(sceneryImages[1], offsetX + 416, offsetY + 304, 0);
        }
        graphics.drawImage(sceneryImages[2], offsetX + 432, offsetY + 288, 0);
        graphics.drawImage(sceneryImages[0], offsetX + 448, offsetY + 272, 0);
        graphics.drawImage(sceneryImages[2], offsetX + 464, offsetY + 272, 0);
        if (footY < 170) {
            graphics.drawImage(sceneryImages[4], offsetX + 160, offsetY + 160, 0);
        }
        if (footY < 197) {
            graphics.drawImage(sceneryImages[5], offsetX + 48, offsetY + 192, 0);
        }
        if (footY < 352) {
            graphics.drawImage(sceneryImages[6], offsetX + 32, offsetY + 304, 0);
        }
        if (footY < 224) {
            graphics.drawImage(sceneryImages[6], offsetX + 256, offsetY + 176, 0);
        }
        if (footY < 112) {
            graphics.drawImage(sceneryImages[6], offsetX + 208, offsetY + 64, 0);
        }
        if (footY < 144) {
            graphics.drawImage(sceneryImages[6], offsetX + 208, offsetY + 96, 0);
        }
        if (footY < 96) {
            graphics.drawImage(sceneryImages[6], offsetX + 336, offsetY + 48, 0);
        }
        if (footY < 112) {
            graphics.drawImage(sceneryImages[6], offsetX + 80, offsetY + 64, 0);
        }
        if (footY < 352) {
            graphics.drawImage(sceneryImages[6], offsetX - 16, offsetY + 304, 0);
        }
        if (footY < 400) {
            graphics.drawImage(sceneryImages[7], offsetX + 272, offsetY + 368, 0);
        }
        if (footY < 384) {
            graphics.drawImage(sceneryImages[7], offsetX + 304, offsetY + 352, 0);
        }
        if (footY < 448) {
            graphics.drawImage(sceneryImages[7], offsetX + 368, offsetY + 416, 0);
        }
        if (footY < 160) {
            graphics.drawImage(sceneryImages[7], offsetX + 432, offsetY + 128, 0);
        }
        if (footY < 128) {
            graphics.drawImage(sceneryImages[7], offsetX + 368, offsetY + 96, 0);
        }
        if (footY < 160) {
            graphics.drawImage(sceneryImages[7], offsetX + 240, offsetY + 128, 0);
        }
        if (footY < 192) {
            graphics.drawImage(sceneryImages[7], offsetX + 272, offsetY + 160, 0);
        }
        if (footY < 224) {
            graphics.drawImage(sceneryImages[7], offsetX + 224, offsetY + 192, 0);
        }
        if (footY < 128) {
            graphics.drawImage(sceneryImages[7], offsetX + 48, offsetY + 96, 0);
        }
        if (footY < 144) {
            graphics.drawImage(sceneryImages[7], offsetX + 64, offsetY + 112, 0);
        }
        if (footY < 378) {
            graphics.drawImage(sceneryImages[4], offsetX + 224, offsetY + 368, 0);
        }
        // The bottom row of tiles is always drawn on top, whatever footY is.
        graphics.drawImage(sceneryImages[7], offsetX + 176, offsetY + 400, 0);
        graphics.drawImage(sceneryImages[7], offsetX + 48, offsetY + 432, 0);
        graphics.drawImage(sceneryImages[7], offsetX + 96, offsetY + 448, 0);
        graphics.drawImage(sceneryImages[6], offsetX + 112, offsetY + 400, 0);
        graphics.drawImage(sceneryImages[8], offsetX + 144, offsetY + 448, 0);
        graphics.drawImage(sceneryImages[8], offsetX + 208, offsetY + 416, 0);
        graphics.drawImage(sceneryImages[9], offsetX + 224, offsetY + 416, 0);
        graphics.drawImage(sceneryImages[9], offsetX + 256, offsetY + 416, 0);
        graphics.drawImage(sceneryImages[9], offsetX + 288, offsetY + 416, 0);
    }

    // 游戏UI总显示
    private void drawHud(Graphics graphics) {
        // 状态血蓝槽的底
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the HUD stays pinned to the bottom
        // edge for any screen height.
        graphics.drawImage(hudImage, 0, screenHeight, 36);
        graphics.drawImage(barCap, 7, screenHeight, 36);
        // HP值显示
        graphics.setClip(7 + barCap.getWidth(),
                screenHeight - 20, player.hp * 33
                        / player.maxHp, 5);
        graphics.drawImage(barImages[0], 7 + barCap.getWidth(), screenHeight - 20, 0);
        // MP值显示
        graphics.setClip(7 + barCap.getWidth(),
                screenHeight - 20 + 5,
                player.mp * 33 / player.maxMp, 5);
        graphics.drawImage(barImages[0], 7 + barCap.getWidth(), screenHeight - 20, 0);
        // A quickBarSlots value of 0 or less leaves the slot empty; a value n of 1 or more picks icon
        // n - 1 from the sheet.
        for (int slot = 0; slot < quickBarSlots.length; slot++) {
            if (quickBarSlots[slot] <= 0)
                continue;
            // Slot 0 sits furthest left and slot 3 nearest the right edge: x = screenWidth - 4 - frameWidth
            // * (4 - slot).
            graphics.setClip(screenWidth - 4 - slotBoxImages[1].getWidth() * (4 - slot),
                    screenHeight - slotBoxImages[1].getHeight() + 5, 18, 18);
            // The sheet holds 4 icons of 18 pixels per row. Shifting the sheet by column (n - 1) %
            // 4 and row (n - 1) / 4 puts that icon in the 18x18 clip, e.g. n = 6 shifts it 18 left
            // and 18 up.
            graphics.drawImage(slotIcon, (screenWidth - 4 - slotBoxImages[1].getWidth() * (4 - slot))
                    - 18 * ((quickBarSlots[slot] - 1) % 4),
                    (screenHeight - slotBoxImages[1].getHeight() + 5) - 18
                            * ((quickBarSlots[slot] - 1) / 4), 0);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        // 魔法充能动画的执行
        if (attackPressed && player.animState == 4 && animTick % 2 == 0) {
            animPhase++;
        }
        if (animPhase > 0) {
            // (screenWidth - 83) >> 1 centres the 83-pixel charge bar, e.g. screenWidth = 176 gives 46.
            graphics.drawImage(
                    chargeBar[0],
                    screenWidth - 83 >> 1,
                    (screenHeight - hudImage.getHeight())
                            - chargeBar[0].getHeight(),
                    0);
            drawImageRegion(graphics, chargeBar[0], (screenWidth - 83 >> 1) + 69,
                    (screenHeight - hudImage.getHeight()) - chargeBar[0].getHeight(), 0);
            // Once full, all 11 segments are drawn only on even ticks, so the full bar blinks.
            if (animPhase >= 10) {
                for (int seg = 0; seg < 11; seg++) {
                    if (animTick % 2 != 0)
                        continue;
                    graphics.drawImage(
                            chargeBar[1],
                            (screenWidth - 83 >> 1) + seg
                                    * chargeBar[1].getWidth()
                                    + chargeBar[0].getWidth(),
                            (screenHeight - hudImage.getHeight())
                                    - chargeBar[1].getHeight()
                                    - 1, 0);
                }

            } else {
                // Below full, one segment is drawn per charge level.
                for (int seg = 0; seg < animPhase; seg++) {
                    graphics.drawImage(
                            chargeBar[1],
                            (screenWidth - 83 >> 1) + seg
                                    * chargeBar[1].getWidth()
                                    + chargeBar[0].getWidth(),
                            (screenHeight - hudImage.getHeight())
                                    - chargeBar[1].getHeight()
                                    - 1, 0);
                }

            }
            // The skill image is chosen once, as the charge passes level 7. Shortcut codes 4 to 16
            // pick skillImages[code - 4], and any other code leaves currentSkillImage as it was.
            if (animPhase == 7) {
                switch (shortcutCodes[shortcutIndex] - 4) {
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
                        birdImage = magicImages[shortcutCodes[shortcutIndex] - 4];
                        break;

                    case 3:
                    case 4:
                    case 5:
                        birdImage = magicImages[shortcutCodes[shortcutIndex] - 4];
                        break;

                    default:
                        break;
                }
            }
            // The level is capped at 10 so it never overflows the byte while charging goes on.
            if (animPhase >= 10) {
                animPhase = 10;
            }
        }
        // Here slot 0 is the rightmost frame, with its right edge at screenWidth - 7. The slot equal to
        // cooldown cycles through frames 1 to 6 with animTick, which a hit just after a finisher
        // leaves below zero for a while.
        for (int slot = 0; slot < 4; slot++) {
            if (cooldown == slot) {
                graphics.drawImage(slotBoxImages[Math.abs(animTick) % 6 + 1],
                        screenWidth - 7 - slotBoxImages[1].getWidth() * slot,
                        screenHeight, 40);
            } else {
                graphics.drawImage(slotBoxImages[1], screenWidth - 7
                        - slotBoxImages[1].getWidth() * slot, screenHeight, 40);
            }

        }

    }

    // 绘制大地图背景和当前位置的闪烁标记
    private void drawCharacter(Graphics g) {
        // This local w shadows the screen width and holds the width of one marker frame. The
        // marker image is a strip of 3 frames.
        int w = markerImage.getWidth() / 3;
        g.drawImage(backgroundImage, 0, 0, 0);
        // XX and YY are indexed by lstStates[2].value, which must be 0 to 14.
        int[] XX = {104, 104, 104, 101, 156, 145, 188, 188, 188, 188, 82,
                37, 127, 76, 168};
        int[] YY = {104, 104, 104, 72, 33, 134, 134, 134, 134, 134, 137,
                148, 176, 220, 258};
        // The marker steps frames every 4 calls: ticks 1-3 show frame 0, 4-7 frame 1 and 8-11
        // frame 2. Tick 12 shows frame 0 and resets, giving a 12-call cycle.
        markerTick++;
        if (charSlots[2].value != 13) {
            g.setClip(XX[charSlots[2].value],
                    YY[charSlots[2].value], markerImage.getWidth() / 3, markerImage.getHeight());
            if (markerTick < 4) {
                g.drawImage(markerImage, XX[charSlots[2].value],
                        YY[charSlots[2].value], 0);
            } else if (markerTick < 8) {
                // Drawing the strip shifted left by w times n shows frame n through the one-frame
                // clip.
                g.drawImage(markerImage, XX[charSlots[2].value] - w
                        * 1, YY[charSlots[2].value], 0);
            } else if (markerTick < 12) {
                g.drawImage(markerImage, XX[charSlots[2].value] - w
                        * 2, YY[charSlots[2].value], 0);
            } else {
                markerTick = 0;
                g.drawImage(markerImage, XX[charSlots[2].value],
                        YY[charSlots[2].value], 0);
            }
        } else if (player.posY + player.hitHeight < 345) {
            g.setClip(XX[charSlots[2].value],
                    YY[charSlots[2].value], markerImage.getWidth() / 3, markerImage.getHeight());
            if (markerTick < 4) {
                g.drawImage(markerImage, XX[charSlots[2].value],
                        YY[charSlots[2].value], 0);
            } else if (markerTick < 8) {
                g.drawImage(markerImage, XX[charSlots[2].value] - w
                        * 1, YY[charSlots[2].value], 0);
            } else if (markerTick < 12) {
                g.drawImage(markerImage, XX[charSlots[2].value] - w
                        * 2, YY[charSlots[2].value], 0);
            } else {
                markerTick = 0;
                g.drawImage(markerImage, XX[charSlots[2].value],
                        YY[charSlots[2].value], 0);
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
                if (flags[2] == 0) {
                    text = (new StringBuffer(
                            "\u5DF2\u7ECF\u89E3\u6551\u4E86")).append(counters[2]).append(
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
                text = (new StringBuffer(String.valueOf(dialogText))).append(taskName)
                        .toString();
                break;

            case 102:
                taskName = "\u6536\u590D\u4E5D\u9ECE\u65CF";
                text = (new StringBuffer(String.valueOf(dialogText))).append(taskName)
                        .toString();
                break;

            case 103:
                taskName = "\u62EF\u6551\u4E5D\u5144\u5F1F";
                text = (new StringBuffer(String.valueOf(dialogText))).append(taskName)
                        .toString();
                break;

            case 104:
                taskName = "\u51FB\u9000\u65F1\u9B43";
                text = (new StringBuffer(String.valueOf(dialogText))).append(taskName)
                        .toString();
                break;

            case 105:
                taskName = "\u9010\u9E7F\u4E2D\u539F";
                text = (new StringBuffer(String.valueOf(dialogText))).append(taskName)
                        .toString();
                break;

            case 1000:
                // Case 1000 shows the hero's own label as the message.
                text = player.label;
                break;
        }
        // The text is wrapped to 50 pixels less than the screen width before the panel is built.
        overlayPanel = new MenuPanel(null, splitLines(
                text, screenWidth - 50), 0, -30, 10, 0, 0, 1, 30, (byte) 3);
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
        bottomMenu = new MenuPanel(null, splitLines(
                text, screenWidth - 60), -(screenWidth - 50), 5, 0, 5, 1, 0, 30, (byte) 3);
    }

	// Entering a tile bound to a script loads it; otherwise each movement direction is tried in turn.
	private void moveHero(int dir) {
		player.setState(dir);
		int tileX = (player.posX + player.hitOffsetX + player.hitWidth / 2) / tileWidth;
		int tileY = (player.posY + player.hitOffsetY + player.hitHeight / 2) / tileHeight;
		// Row-major tile index from the hitbox centre; labelAddrs holds values in the same form.
		int tileID = mapCols * tileY + tileX;
		int hitTrigger = -1;

		for (int idx = 0; idx < this.labelAddrs.length; ++idx) {
			if (tileID == this.labelAddrs[idx] && this.labelNames[idx] != null) {
				hitTrigger = idx;
				break;
			}
		}

		// A script fires once per tile entered, so lastTileKey is updated on this path too, and it
		// needs delay 5 and no running script.
		if (hitTrigger != -1 && lastTileKey != tileID && delay == 5 && !running) {
			lastTileKey = tileID;
			mode = 42;
			loadingImages = new Image[2];
			for (int k = 0; k < loadingImages.length; k++) {
				loadingImages[k] = loadImage("/loading" + k + ".png");
			}
			loadIndex = 0;

			this.loadScript(dialog, "/" + this.labelNames[hitTrigger]);
			delay = 3;
			return;
		} else {
			lastTileKey = tileID;
			byte savedState = player.state;
			// Diagonal codes overwrite moveDirs[0] and moveDirs[1] before scrollView reads
			// moveDirs[i], so a diagonal at index 0 or 1 is never passed to scrollView itself.
			for (int i = 0; i < player.moveDirs.length; ++i) {
				// moveDirs uses the opposite numbering to setState: 1 tests state 2, 3 tests 4, 5
				// tests 8 and 6 tests 7.
				switch (player.moveDirs[i]) {
					case 1:
						player.setState(2);
						break;
					case 2:
						player.setState(1);
						break;
					case 3:
						player.setState(4);
						break;
					case 4:
						player.setState(3);
						break;
					case 5:
						player.setState(8);
						player.moveDirs[0] = 2;
						player.moveDirs[1] = 4;
						break;
					case 6:
						player.setState(7);
						player.moveDirs[0] = 2;
						player.moveDirs[1] = 3;
						break;
					case 7:
						player.setState(6);
						player.moveDirs[0] = 1;
						player.moveDirs[1] = 4;
						break;
					case 8:
						player.setState(5);
						player.moveDirs[0] = 1;
						player.moveDirs[1] = 3;
				}

				if (this.canMoveSprite(player)) {
					this.scrollView(player.moveDirs[i]);
				}
			}

			// Probing changes the player's state, so the facing set at the top is restored here.
			player.setState(savedState);
		}
	}


	private boolean checkSceneTrigger(int dir, int col, int row) {
		int tileX = player.posX / tileWidth;
		if (tileX != col) {
			return false;
		} else {
			int tileY = player.posY / tileHeight;
			if (tileY != row) {
				return false;
			} else if (player.state != dir) {
				return false;
			} else {
				if (charSlots[2].value == 0) {
					if (tileX >= 23) {
						if (flags[0] == 1) {
							if (charSlots[0].value != 2) {
								this.loadScript(dialog, "/dia4.s");
								delay = 3;
								player.cooldown += 100;
							} else {
								this.loadScript(dialog, "/dia3.s");
								delay = 3;
							}

							return true;
						} else {
							this.loadScript(dialog, "/dia2.s");
							delay = 3;
							return true;
						}
					} else if (charSlots[1].value == 0) {
						this.loadScript(dialog, "/dia.s");
						delay = 3;
						return true;
					} else if (charSlots[1].value == 1) {
						this.loadScript(dialog, "/dia1.s");
						delay = 3;
						return true;
					}
				} else if (charSlots[2].value == 1) {
					if (flags[0] == 0) {
						this.loadScript(dialog, "/dia.s");
						delay = 3;
						return true;
					} else if (flags[1] == 0) {
						counters[0] = 1;
						// Each counter gates its sound so it plays only on the first visit.
						if (counters[1] == 0) {
							counters[1] = 1;
							playSound(2);
						}

						this.loadScript(dialog, "/dia1.s");
						delay = 3;
						return true;
					} else if (flags[1] == 1 && flags[2] == 0) {
						if (counters[2] == 0) {
							counters[2] = 1;
							playSound(3);
						}

						this.loadScript(dialog, "/dia2.s");
						delay = 3;
						return true;
					} else if (flags[3] == 0) {
						if (counters[3] == 0) {
							counters[3] = 1;
							playSound(4);
						}

						this.loadScript(dialog, "/dia3.s");
						delay = 3;
						return true;
					} else if (flags[4] == 0) {
					}
				} else if (charSlots[2].value == 2) {
					this.loadScript(dialog, "/dia.s");
					delay = 3;
					return true;
				} else if (charSlots[2].value == 7 || charSlots[2].value == 8) {
					// Slot values 1, 7 and 9 still return true here, but nothing changes.
					if (charSlots[3].value != 1 && charSlots[3].value != 7 && charSlots[3].value != 9) {
						for (int idx = 0; idx < actorCount; ++idx) {
							if (actors[idx].kind == 19 && actors[idx].animState == 0) {
								actors[idx].animState = 1;
								// The flag is tested before the increment and counting stops once
								// it is set, so it rises on the first hit made with the counter
								// already at 9 or more.
								if (counters[2] > 8) {
									flags[2] = 1;
								}

								// charSlots[3].value indexes imageBuffer, so it must stay below
								// that array's length.
								imageBuffer[charSlots[3].value] = 1;
								setMessage(10);
								if (flags[2] == 0) {
									counters[2]++;
								}
								break;
							}
						}

						return true;
					}

					return true;
				}

				return false;
			}
		}
	}


	// Checks whether the actor can take its next step without hitting a blocked tile or a nearby actor.
	public final boolean canMoveSprite(Actor actor) {
		blockedFlag = false;
		attackMode = false;
		int newRight = actor.posX + actor.hitOffsetX;
		int newBottom = actor.posY + actor.hitOffsetY;
		int nextX = actor.posX;
		int nextY = actor.posY;
		switch (actor.state) {
			case 1:
				newBottom -= actor.stepSize;
				nextY -= actor.stepSize;
				break;
			case 2:
				newBottom += actor.stepSize;
				nextY += actor.stepSize;
				break;
			case 3:
				newRight -= 2 * actor.stepSize;
				nextX -= 2 * actor.stepSize;
				break;
			case 4:
				newRight += 2 * actor.stepSize;
				nextX += 2 * actor.stepSize;
				break;
			case 5:
				newBottom -= actor.stepSize;
				nextY -= actor.stepSize;
				newRight -= 2 * actor.stepSize;
				nextX -= 2 * actor.stepSize;
				break;
			case 6:
				newBottom -= actor.stepSize;
				nextY -= actor.stepSize;
				newRight += 2 * actor.stepSize;
				nextX += 2 * actor.stepSize;
				break;
			case 7:
				newRight -= 2 * actor.stepSize;
				nextX -= 2 * actor.stepSize;
				newBottom += actor.stepSize;
				nextY += actor.stepSize;
				break;
			case 8:
				newBottom += actor.stepSize;
				nextY += actor.stepSize;
				newRight += 2 * actor.stepSize;
				nextX += 2 * actor.stepSize;
		}

		// Horizontal steps are twice the vertical ones, so a sideways move tests 2 * stepSize
		// while up and down test stepSize. Leaving the map on any side is refused without setting
		// blockedFlag, which is raised only for a blocked tile.
		if (nextX >= 0 && nextY >= 0 && nextX + actor.frameWidth < mapCols * tileWidth && nextY + actor.frameHeight < mapRows * tileHeight) {
			// The nine probes are the hitbox corners, edge midpoints and centre; any one on an
			// unwalkable cell stops the move.
			if (!this.isWalkable((newRight + actor.hitWidth / 2) / tileWidth,
					newBottom / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else if (!this.isWalkable((newRight + actor.hitWidth / 2) / tileWidth,
					(newBottom + actor.hitHeight) / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else if (!this.isWalkable(newRight / tileWidth, (newBottom + actor.hitHeight / 2) / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else if (!this.isWalkable((newRight + actor.hitWidth) / tileWidth,
					(newBottom + actor.hitHeight / 2) / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else if (!this.isWalkable(newRight / tileWidth, newBottom / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else if (!this.isWalkable((newRight + actor.hitWidth) / tileWidth, newBottom / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else if (!this.isWalkable((newRight + actor.hitWidth) / tileWidth,
					(newBottom + actor.hitHeight) / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else if (!this.isWalkable(newRight / tileWidth, (newBottom + actor.hitHeight) / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else if (!this.isWalkable((newRight + actor.hitWidth / 2) / tileWidth,
					(newBottom + actor.hitHeight / 2) / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else {
				boolean noCollision = true;

				for (int j = 0; j < actorCount; ++j) {
					// Only actors on screen, not in animState 6, in another slot and fewer than 6
					// tiles away on both axes can block the step.
					if (this.isInRange(actors[j]) && actors[j].animState != 6) {
						int dx = Math.abs(actors[j].posX - actor.posX) / tileWidth;
						int dy = Math.abs(actors[j].posY - actor.posY) / tileHeight;
						if (actors[j].slot != actor.slot && dx < 6 && dy < 6) {
							if (actors[j].hitTest(newRight, newBottom)) {
								noCollision = false;
							} else if (actors[j].hitTest(newRight + actor.hitWidth, newBottom)) {
								noCollision = false;
							} else if (actors[j].hitTest(newRight, newBottom + actor.hitHeight)) {
								noCollision = false;
							} else if (actors[j].hitTest(newRight + actor.hitWidth, newBottom + actor.hitHeight)) {
								noCollision = false;
							} else if (actors[j].hitTest(newRight + actor.hitWidth / 2, newBottom + actor.hitHeight / 2)) {
								noCollision = false;
							}

							if (!noCollision) {
								// attackMode is raised only when the blocker is actors[0], the
								// mover's faction is not 1 and its hp is positive.
								if ((actor.faction != 1 || actors[j].hp <= 0)
										&& actor.faction != 1 && j == 0 && actor.hp > 0) {
									this.attackMode = true;
								}

								return false;
							}
						}
					}
				}

				return true;
			}
		} else {
			return false;
		}
	}


	private boolean isWalkable(final int cellX, final int cellY) {
		// Cells outside the map count as blocked; both grids are indexed [column][row].
		if (cellX >= 0 && cellX < mapCols && cellY >= 0 && cellY < mapRows && collisionMap[cellX][cellY] > 0 && collisionData[cellX][cellY] >= 0) {
			return true;
		}

		return false;
	}


	private boolean isInRange(Actor actor) {
		if (actor != null && !actor.finished) {
			// The offsets are scroll positions at or below zero, so their absolute values give the
			// view's top-left in map pixels.
			return actor.posX + actor.frameWidth > Math.abs(offsetX) && actor.posY + actor.frameHeight > Math.abs(offsetY) && actor.posX < Math.abs(offsetX) + screenWidth && actor.posY < Math.abs(offsetY) + screenHeight;
		} else {
			return false;
		}
	}


	private static Actor findSpriteById(int id) {
		// Negative ids never match, so the scan is skipped.
		if (id < 0) {
			return null;
		} else {
			for (int i = 0; i < actorCount; ++i) {
				if (actors[i].slot == id) {
					return actors[i];
				}
			}

			return null;
		}
	}


	private void scrollView(int direction) {
		final int centerX = player.tiltX + player.frameWidth / 2;
		final int centerY = player.tiltY + player.frameHeight / 2;
		final int halfScreenW = screenWidth >> 1;
		final int halfScreenH = screenHeight >> 1;
		boolean shouldScroll = true;

		switch (direction) {
			case 1:
				shouldScroll = centerY >= halfScreenH;
				break;
			case 2:
				shouldScroll = centerY <= halfScreenH;
				break;
			case 3:
				shouldScroll = centerX >= halfScreenW;
				break;
			case 4:
				shouldScroll = centerX <= halfScreenW;
				break;
		}

		// When the player's centre is on the wrong side of the screen middle, or the map edge is
		// reached, the sprite moves on screen instead of the view.
		if (shouldScroll) {
			final int step = player.stepSize;
			boolean viewScrolled;

			switch (direction) {
				case 1:
					// Same as offsetY > screenHeight - mapRows * tileHeight. With a 320px screen
					// and 40 rows of 16px the view stops near -320.
					if (offsetY - step > screenHeight - mapRows * tileHeight - step) {
						offsetY -= step;
						viewScrolled = true;
					} else {
						viewScrolled = false;
					}
					break;
				case 2:
					if (offsetY < 0) {
						offsetY += step;
						viewScrolled = true;
					} else {
						viewScrolled = false;
					}
					break;
				case 3:
					if (offsetX - step * 2 > screenWidth - mapCols * tileWidth - step * 2) {
						offsetX -= step * 2;
						viewScrolled = true;
					} else {
						viewScrolled = false;
					}
					break;
				case 4:
					if (offsetX < 0) {
						offsetX += step * 2;
						viewScrolled = true;
					} else {
						viewScrolled = false;
					}
					break;
				default:
					viewScrolled = true;
					break;
			}

			if (viewScrolled) {
				player.nudge(direction);
			} else {
				player.step(direction, 0, 0, screenWidth, screenHeight);
			}
		} else {
			player.step(direction, 0, 0, screenWidth, screenHeight);
		}
	}


	private void centerView(int colOffset, int rowOffset) {
		offsetY = 0;
		offsetX = 0;
		player.reset();

		// Replays scroll steps from the origin. With colOffset 10, tileWidth 16 and stepSize 4
		// this is 160px in 8px steps, 20 calls.
		for (int i = 0; i < colOffset * tileWidth; i += 2 * player.stepSize) {
			this.scrollView(3);
		}

		for (int i = 0; i < rowOffset * tileHeight; i += player.stepSize) {
			this.scrollView(1);
		}

	}

	private void clearLevel(boolean keepHero) {
		// Afterwards the player and both collision grids are null, so movement and collision
		// checks must wait for the next level load.
		player = null;

		int i;
		for (i = 0; i < actorCount; ++i) {
			actors[i] = null;
		}

		for (i = 0; i < effectCount; ++i) {
			effects[i] = null;
		}

		actorCount = 0;
		effectCount = 0;
		mapImage = null;
		barImages = null;
		backImage = null;
		overlayImage = null;
		effectImages = null;
		selectBoxImage = null;
		clearSprites();
		if (this.bridgeImage != null) {
			this.bridgeImage = null;
		}

		if (this.rainImage != null) {
			this.rainImage = null;
		}

		if (this.bubbleImage != null) {
			this.bubbleImage = null;
		}

		if (this.sceneryImages != null) {
			this.sceneryImages = null;
		}

		this.collisionData = null;
		this.collisionMap = null;
		activeDialog = null;
		this.loadIndex = 0;
	}

	private void showMessage(String text) {
		dialogOpen = true;
		animFrame = 0;
		messageDelay = 80;
		messageText = text;
		// Mode 9 shows messageText; messageDelay is raised to 80 from its default of 50.
		mode = 9;
	}

	private void loadLevelImages() {
		if (charSlots[2].value >= 13) {
			if (bridgeImage == null) {
				bridgeImage = loadImage("/bridge.png");
			}

			if (rainImage == null) {
				rainImage = loadImage("/rain.png");
			}

			if (bubbleImage == null) {
				bubbleImage = loadImage("/water.png");
			}
		}

		// These frames and effects are reloaded on every call for this slot value, unlike the
		// three images above, which load only if absent.
		if (charSlots[2].value == 0) {
			sceneryImages = new Image[10];

			for (int i = 0; i < sceneryImages.length; ++i) {
				sceneryImages[i] = loadImage("/1_" + i + ".png");
			}

			addEffect(101);
			addEffect(102);
		}

		loadingImages = null;
		activeDialog = null;
		dialogOpen = false;
		loadIndex = 0;

		// returnMode is cleared before the 47 test, so a restore through paused or
		// returnMode 3 always ends in mode 6.
		if (paused || returnMode == 3) {
			centerView(lastTileX / tileWidth, lastTileY / tileHeight);
			paused = false;
			returnMode = 0;
		}

		if (returnMode == 47) {
			mode = 47;
		} else {
			mode = 6;
			player.frameStep = 0;
			player.frameTick = 0;
			player.setAnimState((byte) 0);
			player.animationDone = true;
		}
	}


	// Graphics helpers drawing a whole image with a fixed transform.
	private static void drawImageRegion(Graphics g, Image image,
										int x, int y, int anchor) {
		// Mirrored left to right.
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
	}

	private static void drawImageRegionFlipped(Graphics g, Image image, int x,
											   int y, int anchor) {
		g
				.drawRegion(image, 0, 0, image.getWidth(),
						image.getHeight(), Sprite.TRANS_ROT180, x, y, anchor);
	}

	// Always drawn at y = 63, anchored top-centre.
	private static void drawHudIcon(Graphics g, Image image, int x,
									int y, int anchor) {
		// The y and anchor arguments are ignored; the 90 degree turn swaps the image's width and
		// height on screen.
		g.drawRegion(image, 0, 0, image.getWidth(),
				image.getHeight(), Sprite.TRANS_ROT90, x, 63,
				Graphics.TOP | Graphics.HCENTER);
	}

	// Grid wipe over a 15x20 block of 16px cells: x == 0 grows the cells, x == 1 shrinks them.
	private void drawTransition(Graphics g, int x) {
		int row = 0;
		g.setColor(0);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		int col;
		for (col = 0; col < 15; ++col) {
			for (row = 0; row < 20; ++row) {
				// The grid spans 15 x 16 = 240 by 20 x 16 = 320 pixels whatever the screen size.
				// Drawing runs before the update, so each frame shows the previous step.
				g.fillRect(this.cellSize + (col << 4), this.gridSize + (row << 4), this.gridOffsetX, this.gridOffsetY);
			}
		}

		// From the defaults, two calls reach size 16 and inset -1, fully covering each cell;
		// shrinking back then takes three calls, 16 to 10, 4 and 0.
		if (x == 0) {
			for (col = 0; col < 6; ++col) {
				if (this.cellSize >= 0) {
					--this.cellSize;
				}

				if (this.gridOffsetX < 16) {
					++this.gridOffsetX;
				}

				if (this.gridSize >= 0) {
					--this.gridSize;
				}

				if (this.gridOffsetY < 16) {
					++this.gridOffsetY;
				}
			}
		} else if (x == 1) {
			for (col = 0; col < 6; ++col) {
				if (this.cellSize < 8) {
					++this.cellSize;
				}

				if (this.gridOffsetX > 0) {
					--this.gridOffsetX;
				}

				if (this.gridSize < 8) {
					++this.gridSize;
				}

				if (this.gridOffsetY > 0) {
					--this.gridOffsetY;
				}
			}
		}

	}

  private void drawNoticeBox(Graphics g) {
    g.setFont(font);

    // The whole difference is halved because >> binds looser than -, so the panel, which is
    // dialogWidth + 20 wide, is centred. For example, a width of 240 with dialogWidth 160 gives
    // (240 - 160 - 20) / 2 = 30.
    int dialogX = (this.screenWidth - dialogWidth - 20 >> 1);
    int dialogY = (this.screenHeight - dialogHeight - 10 >> 1);
    drawPanel(g, dialogX, dialogY, dialogWidth + 20, dialogHeight + 10);

    g.setColor(0xD8D8D8);
    g.setClip(dialogX + 4, dialogY + 4, dialogWidth + 20, dialogHeight + 10);

    if (mode == 26) {
      // Anchor 17 is TOP | HCENTER, so each message is centred on the screen's middle column.
      g.drawString("金钱不够！", screenWidth >> 1, dialogY + 8, 17);
      return;
    } else if (mode == 27) {
      g.drawString("等级不够！", screenWidth >> 1, dialogY + 8, 17);
      return;
    }
    
    if (mode == 45) {
      g.drawString("宝石不能装备", screenWidth >> 1, dialogY + 8, 17);

      return;
    }
    
    if (mode == 28) {
      g.drawString("箱子已满！", screenWidth >> 1, dialogY + 8, 17);
      return;
    }
    
    if (mode == 35) {
      g.drawString(bagFullMsg, screenWidth >> 1, dialogY + 8, 17);
      return;
    }

    if (mode == 36) {
      g.drawString(statusText, screenWidth >> 1, dialogY + 8, 17);
      return;
    }
  
    
    if (mode == 37) {
      g.drawString(itemStatUpMsg, screenWidth >> 1, dialogY + 8, 17);
      return;
    }

    if (mode == 32) {
      g.drawString(hintText, screenWidth >> 1, dialogY + 8, 17);
      return;
    }
    if (mode == 5) {
      g.drawString("天赋点数不足", screenWidth >> 1, dialogY + 8, 17);
      return;
    }
    if (mode == 7) {
      g.drawString("赋予此天赋成功!", screenWidth >> 1, dialogY + 8, 17);
      return;
    }
    if (mode == 10) {
      g.drawString("导入快捷栏成功!", screenWidth >> 1, dialogY + 8, 17);
      return;
    }
    if (mode == 12) {
      g.drawString("已经具有此天赋", screenWidth >> 1, dialogY + 8, 17);
      return;
    }
    if (mode == 14) {
      g.drawString("未具有前一等级天赋", screenWidth >> 1, dialogY + 8, 17);
      return;
    }
    if (mode == 41) {
      g.drawString("还未具有此天赋", screenWidth >> 1, dialogY + 8, 17);
      return;
    }

    // Mode 29 saves from inside this draw call, so the frame does not finish until the record is
    // written or the write fails.
    if (mode == 29) {
      // The clip is widened back to the full screen before the progress text is drawn.
      g.setClip(0, 0, screenWidth, screenHeight);
      g.drawString("正在保存数据...", dialogX + 4, dialogY + 4, 0);
      try {
        // Dropping the store first lets the reopen below start empty, so the addRecord branch
        // stores the id. If the delete fails, the record at the old recordId is overwritten
        // instead.
        RecordStore.deleteRecordStore("HWRMS");
      } catch (RecordStoreException e) {
        System.out.println("delete RMS failure");
      }

      // serialize the game state and write it as a single record
      try {
        int i = 0;

        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytesOut);

        // The order of these writes is the record layout, so reading a save back must follow the
        // same sequence.
        out.writeInt(charSlots[2].value);
        out.writeInt(charSlots[3].value);

        out.writeInt(player.posX);
        out.writeInt(player.posY);
        out.writeInt(player.cooldown);
        out.writeInt(player.level);
        out.writeInt(player.effectTimer);
        out.writeInt(player.hp);
        out.writeInt(player.maxHp);
        out.writeInt(player.mp);
        out.writeInt(player.maxMp);
        out.writeInt(player.attack);
        out.writeInt(player.defense);
        out.writeInt(player.talentPoints);

        // Each array is written as an int length followed by its bytes, so arrays may change size
        // between saves.
        out.writeInt(bagSlots.length);
        for (i = 0; i < bagSlots.length; i++) {
          out.writeByte(bagSlots[i]);
        }
        out.writeInt(bagItems.length);
        for (i = 0; i < bagItems.length; i++) {
          out.writeByte(bagItems[i]);
        }

        out.writeInt(columnSource.length);
        for (i = 0; i < columnSource.length; i++) {
          out.writeByte(columnSource[i]);
        }
        out.writeInt(skillUnlocked.length);
        for (i = 0; i < skillUnlocked.length; i++) {
          out.writeByte(skillUnlocked[i]);
        }

        out.writeInt(flags.length);
        for (i = 0; i < flags.length; i++) {
          out.writeByte(flags[i]);
        }

        out.writeInt(counters.length);
        for (i = 0; i < counters.length; i++) {
          out.writeByte(counters[i]);
        }
        out.writeInt(imageBuffer.length);
        for (i = 0; i < imageBuffer.length; i++) {
          out.writeByte(imageBuffer[i]);
        }

        this.recordStore = RecordStore.openRecordStore("HWRMS", true);

        byte[] record = bytesOut.toByteArray();
        if (this.recordStore.getNumRecords() == 0) {
          saveRecordId = this.recordStore.addRecord(record, 0, record.length);
        } else {
          this.recordStore.setRecord(saveRecordId, record, 0, record.length);
        }
        this.recordStore.closeRecordStore();

        out.close();
        bytesOut.close();
      } catch (Exception e) {
        // The store may be null or already closed here, so any error from closing is ignored.
        try {
          this.recordStore.closeRecordStore();
        } catch (Exception e2) {}
        System.out.println("DataSave() exception");
      }
      changeStage(18);
      return;
    }

    // This is the only message that does not return early, because it is the last case.
    if (mode == 55) {
      g.drawString("保存成功", screenWidth >> 1, dialogY + 8, 17);
    }
  }

  public final void drawPanel(Graphics g, int x, int y, int w, int h) {
    // The corner image is loaded once, on first use, and kept for later panels.
    if (this.listImage == null)
      this.listImage = loadImage("/list.png");
    
    g.setClip(x, y, w, h);

    g.setFont(font);

    g.setColor(206, 177, 105);
    
    // Each fill is inset further, giving rings at 1, 2, 3 and 5 pixels from the edge.
    g.fillRect(x + 1, y + 1, w - 2, h - 2);
    g.setColor(0x301815);
    g.fillRect(x + 2, y + 2, w - 4, h - 4);
    g.setColor(0x837B76);
    g.fillRect(x + 3, y + 3, w - 6, h - 6);
    g.setColor(0x2B2015);
    g.fillRect(x + 5, y + 5, w - 10, h - 10);

    // one corner image, transformed for each of the four corners
    g.drawImage(listImage, x, y, 0);

    drawImageRegion(g, listImage, x + w, y, 24);

    // Transform 6 is TRANS_ROT270 and anchor 36 is BOTTOM | LEFT, so the bottom-left corner is
    // pinned to y + h.
    g.drawRegion(listImage, 0, 0, listImage.getWidth(), listImage.getHeight(), 6, x, y + h, 36);

    drawImageRegionFlipped(g, listImage, x + w, y + h, 40);
  }

    /**
     * Fills the window at (i, j), w by h, draws its panel, then draws the content for the current
     * mode. Item grids place buttons relative to i and j, while scroll thumbs, hints and bars use
     * screen coordinates.
     */
    public final void drawWindow(Graphics graphics, int i, int j, int w, int h) {
        graphics.setColor(0x2b2015);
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
                    graphics.drawImage(slotBoxImages[0], x1, y1, 0x0);
                    x1 = x1 + 3;
                    y1 = y1 + 3;
                    graphics.setClip(x1, y1, 18, 18);
                    // slotIcon is a sheet of 18x18 cells, four per row. Shifting the image by the
                    // cell's column and row inside an 18x18 clip shows one cell. Entry 5 sits at
                    // column 1, row 1, so the sheet is drawn 18 px left and 18 px up.
                    graphics.drawImage(slotIcon, x1 - 18 * (u % 4), y1 - 18 * (u / 4), 0x0);
                    // A slot whose equipRequired entry is zero or less is covered with fogImage.
                    // equipRequired needs an entry for each of the 16 positions.
                    if (skillUnlocked[u] <= 0) {
                        graphics.drawImage(fogImage, x1, y1, 0x0);
                    }
                }
                int subX = 0;
                int subY = 0;
                // The cursor loop starts at 3, so the first three entries, placed 50 px left of
                // the window, are never cursor targets.
                for (int m = 3; m < lX.length; m++) {
                    if (gridCursor == m) {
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
                String strHint = "可用天赋点数" + player.talentPoints;
                // The hint starts eight full-width character widths in from the right edge,
                // whatever its length.
                graphics.drawString(strHint, screenWidth - 8 * font.charWidth('中'), screenHeight - lineHeight - 6, 0x0);
                break;
            }
            case 16: {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // The digit strip holds 11 equal cells; w1 is the width of one, passed to
                // drawDigits.
                int digitWidth = digitStripImage.getWidth() / 11;
                int txtX = i + 92;
                int txtY = j + (screenHeight - 107) / 2 + 7;
                int labelY = txtY - 2;
                int strWidth = smallFont.stringWidth("金币");
                graphics.setColor(0xff00);

                String[] sResource = {"金币", "等级", "经验", "生命", "魔法", "攻击", "防御", "天赋"};
                for (int u = 0; u < sResource.length; u++) {
                    graphics.drawImage(arrowImage, screenWidth - arrowImage.getWidth() - 9, labelY + u * 19 + lineHeight - 3, 0x0);
                    // Each label is two characters, so the width of the first stands for all. Rows
                    // are 19 px apart to match the drawDigits rows below.
                    graphics.drawString(sResource[u], txtX - strWidth - 25, labelY + u * 19, 0x0);
                }
                drawDigits(graphics, "" + player.cooldown, digitStripImage, txtX + 15, txtY, digitWidth);
                drawDigits(graphics, "" + player.level, digitStripImage, txtX + 15, txtY + 19, digitWidth);
                drawDigits(graphics, "" + player.effectTimer, digitStripImage, txtX + 15, txtY + 38, digitWidth);
                drawDigits(graphics, "" + player.hp + "/" + player.maxHp, digitStripImage, txtX + 15, txtY + 57, digitWidth);
                drawDigits(graphics, "" + player.mp + "/" + player.maxMp, digitStripImage, txtX + 15, txtY + 76, digitWidth);
                drawDigits(graphics, "" + player.attack, digitStripImage, txtX + 15, txtY + 95, digitWidth);
                drawDigits(graphics, "" + player.defense, digitStripImage, txtX + 15, txtY + 114, digitWidth);
                drawDigits(graphics, "" + player.talentPoints, digitStripImage, txtX + 15, txtY + 133, digitWidth);
                // The bar length scales the ratio to 33 px: 40 of 80 gives 1320 / 80 = 16.
                // maxHp and maxMp must be nonzero, or the integer division throws
                // ArithmeticException.
                graphics.setClip(7 + barCap.getWidth(), screenHeight - 20 - 268, player.hp * 33 / player.maxHp, 5);
                graphics.drawImage(barImages[0], 7 + barCap.getWidth(), screenHeight - 20 - 268, 0x0);
                graphics.setClip(7 + barCap.getWidth(), screenHeight - 20 + 5 - 268, player.mp * 33 / player.maxMp, 5);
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
                graphics.drawImage(rsImages[animFrame % 2], screenWidth >> 1, j + 40, (0x10 | 0x1));
                int imgCol = boardImageAlt.getWidth() / 18;
                for (int u = 0; u < lX.length; u++) {
                    int x1 = i + lX[u];
                    int y1 = j + lY[u];
                    // Entries 0 to 3 are the bagSlots buttons; entries 4 to 6 show the armBytes
                    // row.
                    int index = u < 4 ? 0 : 1;
                    if (index == 0 && u != cursorX) {
                        graphics.setClip(x1, y1, slotBoxImages[0].getWidth(), slotBoxImages[0].getWidth());
                        graphics.drawImage(slotBoxImages[0], x1, y1, 0x0);
                        if (cursorX != 4) {
                            graphics.setClip(i + lX[4], j + lY[4], slotBoxImages[0].getWidth(), slotBoxImages[0].getWidth());
                            graphics.drawImage(slotBoxImages[0], i + lX[4], j + lY[4], 0x0);
                            graphics.setClip(i + lX[5], j + lY[5], slotBoxImages[0].getWidth(), slotBoxImages[0].getWidth());
                            graphics.drawImage(slotBoxImages[0], i + lX[5], j + lY[5], 0x0);
                            graphics.setClip(i + lX[6], j + lY[6], slotBoxImages[0].getWidth(), slotBoxImages[0].getWidth());
                            graphics.drawImage(slotBoxImages[0], i + lX[6], j + lY[6], 0x0);
                        }
                    }
                    // The lower row shows three entries starting at offset. cursor - offset is the
                    // visible position 0 to 2, so the highlighted button is u = 4 + that, and its
                    // plain frame is skipped.
                    if (index == 1 && u != 4 + (cursor - offset)) {
                        graphics.setClip(x1, y1, slotBoxImages[0].getWidth(), slotBoxImages[0].getWidth());
                        graphics.drawImage(slotBoxImages[0], x1, y1, 0x0);
                    }
                    if ((u < 4 && bagSlots[u] > 0) || (u >= 4 && armBytes[u - 4] > 0)) {
                        byte tmp = u < 4 && bagSlots[u] > 0 ? bagSlots[u] : armBytes[u - 4];
                        int sx = x1 + (slotBoxImages[0].getWidth() - 18) / 2;
                        int sy = y1 + (slotBoxImages[0].getHeight() - 18) / 2;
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
                                graphics.setClip(x1 - 1, y1 - 1, slotBoxImages[1].getWidth(), slotBoxImages[1].getHeight());
                                // Highlight frames are slotBoxImages[1] to [6], cycled by
                                // animFrame % 6 + 1, so the array needs at least seven images.
                                // They are drawn one pixel up and left of the slot.
                                graphics.drawImage(slotBoxImages[animFrame % 6 + 1], x1 - 1, y1 - 1, 0x0);
                            } else {
                                graphics.setClip(x1, y1, slotBoxImages[0].getWidth(), slotBoxImages[0].getHeight());
                                graphics.drawImage(slotBoxImages[0], x1, y1, 0x0);
                            }
                            graphics.setClip(x1 + slotBoxImages[0].getWidth() / 2 + (animFrame / 2) % 2, y1 + slotBoxImages[0].getHeight() / 2 + (animFrame / 2) % 2, slotBoxImages[0].getWidth(), slotBoxImages[0].getHeight());
                            graphics.drawImage(cursorImage, x1 + slotBoxImages[0].getWidth() / 2 + (animFrame / 2) % 2, y1 + slotBoxImages[0].getHeight() / 2 + (animFrame / 2) % 2, 0x0);
                        }
                        if (cursorX >= 4 && u == 4 + (cursor - offset)) {
                            if (bagItems[cursor] > 0) {
                                graphics.setClip(x1 - 1, y1 - 1, slotBoxImages[1].getWidth(), slotBoxImages[1].getHeight());
                                graphics.drawImage(slotBoxImages[animFrame % 6 + 1], x1 - 1, y1 - 1, 0x0);
                            } else {
                                graphics.setClip(x1, y1, slotBoxImages[0].getWidth(), slotBoxImages[0].getHeight());
                                graphics.drawImage(slotBoxImages[0], x1, y1, 0x0);
                            }
                            graphics.setClip(x1 + slotBoxImages[0].getWidth() / 2 + (animFrame / 2) % 2, y1 + slotBoxImages[0].getHeight() / 2 + (animFrame / 2) % 2, slotBoxImages[0].getWidth(), slotBoxImages[0].getHeight());
                            graphics.drawImage(cursorImage, x1 + slotBoxImages[0].getWidth() / 2 + (animFrame / 2) % 2, y1 + slotBoxImages[0].getHeight() / 2 + (animFrame / 2) % 2, 0x0);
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
                drawOutlinedText(graphics, equipSlotNames[cursorX > (equipSlotNames.length - 1) ? (equipSlotNames.length - 1) : cursorX], i + 72 + 32, j + 55, 0xff0000, 0xffffff);
            }
            break;
            case 19:
            case 20: {
                String name = labels[3];
                int strWidth = smallFont.stringWidth(name);
                int titleX = i + (screenWidth - strWidth) / 2;
                drawOutlinedText(graphics, name, titleX, j + 10, 0xff00, 0xffffff);
                int imgCol = armImage.getWidth() / 18;
                int x0 = 0;
                int y0 = 0;
                graphics.setClip(x0, y0, screenWidth, screenHeight);
                // dw centres the three-column grid within the screen width, measured from i.
                int dw = (screenWidth - slotBoxImages[0].getWidth() * 3) / 2;
                for (int u = 0; u < 9; u++) {
                    x0 = i + dw + slotBoxImages[0].getWidth() * (u % 3);
                    y0 = j + 60 + (slotBoxImages[0].getHeight() * (u / 3));
                    // gridCursor counts cells across all rows and battleCount is the first
                    // visible row, so subtracting three per row gives the visible cell 0 to 8. The
                    // plain frame is skipped only for an occupied cell, because the highlight
                    // frame replaces it later. An empty cell under the cursor keeps its plain
                    // frame.
                    if (mode == 19 && (gridCursor - battleCount * 3 == u) && armorSlots[u] > 0) {
                        continue;
                    }
                    graphics.setClip(x0, y0, slotBoxImages[0].getWidth(), slotBoxImages[0].getHeight());
                    graphics.drawImage(slotBoxImages[0], x0, y0, 0x0); //图标框
                }

                for (int u = 0; u < 9; u++) {
                    x0 = i + dw + slotBoxImages[0].getWidth() * (u % 3);
                    y0 = j + 60 + (slotBoxImages[0].getHeight() * (u / 3));
                    if (armorSlots[u] > 0) {
                        int sx = x0 + (slotBoxImages[0].getWidth() - 18) / 2;
                        int sy = y0 + (slotBoxImages[0].getHeight() - 18) / 2;
                        graphics.setClip(sx, sy, 18, 18);
                        graphics.drawImage(armImage, sx - 18 * ((armorSlots[u] - 1) % imgCol), sy - 18 * ((armorSlots[u] - 1) / imgCol), 0x0);
                    }
                }

                for (int u = 0; u < 9; u++) { //光标
                    x0 = i + dw + slotBoxImages[0].getWidth() * (u % 3);
                    y0 = j + 60 + (slotBoxImages[0].getHeight() * (u / 3));
                    if (mode == 19 && gridCursor - battleCount * 3 == u) {
                        if (armorSlots[u] > 0) {
                            graphics.setClip(x0 - 1, y0 - 1, slotBoxImages[1].getWidth(), slotBoxImages[1].getHeight());
                            graphics.drawImage(slotBoxImages[animFrame % 6 + 1], x0 - 1, y0 - 1, 0x0);
                        }
                        graphics.setClip(x0 + slotBoxImages[0].getWidth() / 2 + (animFrame / 2) % 2, y0 + slotBoxImages[0].getHeight() / 2 + (animFrame / 2) % 2, slotBoxImages[0].getWidth(), slotBoxImages[0].getHeight());
                        graphics.drawImage(cursorImage, x0 + slotBoxImages[0].getWidth() / 2 + (animFrame / 2) % 2, y0 + slotBoxImages[0].getHeight() / 2 + (animFrame / 2) % 2, 0x0);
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
                int titleX = i + (screenWidth - imgWidth) / 2;
                drawOutlinedText(graphics, markLabel, titleX, j + 10, 0xff00, 0xffffff);
                graphics.drawImage(moneyImage, i + 15, j + 40, 0x0);
                // Here the digit cell width is fixed at 7 rather than taken from the strip width.
                drawDigits(graphics, "" + player.cooldown, digitStripImage, i + 15 + moneyImage.getWidth() + 5, j + 42, 7);
                int imgW = slotBoxImages[0].getWidth();
                int imgH = slotBoxImages[0].getHeight();

                for (int i0 = 0; i0 < 6; i0++) {
                    // Left pane: two columns by three rows of buttons at i + 10. armState - 2 *
                    // cursorRow is the visible cell index.
                    sx = i + 10 + imgW * (i0 % 2);
                    sy = j + 60 + (imgH * (i0 / 2));
                    if (actionType == 22) {
                        // The empty branch leaves out the plain frame only where the focused
                        // cursor sits on an occupied slot. The highlight frame drawn in the cursor
                        // loop replaces it.
                        if ((i0 == (armState - (cursorRow << 1)) && armorSlots[i0] > 0 && focusPane == 0)) { //光标
                        } else {
                            graphics.setClip(sx, sy, imgW, imgH);
                            graphics.drawImage(slotBoxImages[0], sx, sy, 0x0);
                        }
                        // typeTmp is reused as the item id for this cell. For an actionType other
                        // than 22 or 23 it stays 0 and no icon is drawn.
                        typeTmp = armorSlots[i0];
                    } else if (actionType == 23) {
                        if ((i0 == (armState - (cursorRow << 1)) && armBytes[i0] > 0 && focusPane == 0)) {
                        } else {
                            graphics.setClip(sx, sy, imgW, imgH);
                            graphics.drawImage(slotBoxImages[0], sx, sy, 0x0);
                        }
                        typeTmp = armBytes[i0];
                    }

                    if (typeTmp > 0) {
                        int sx0 = sx + (imgW - 18) / 2;
                        int sy0 = sy + (imgH - 18) / 2;
                        graphics.setClip(sx0, sy0, 18, 18);
                        graphics.drawImage(armImage, sx0 - 18 * ((typeTmp - 1) % imgCol), sy0 - 18 * ((typeTmp - 1) / imgCol), 0x0);
                    }
                }

                for (int i0 = 0; i0 < 6; i0++) { //光标
                    sx = i + 10 + imgW * (i0 % 2);
                    sy = j + 60 + (imgH * (i0 / 2));
                    if ((mode == 22 || mode == 23) && focusPane == 0 && (armState - (cursorRow << 1)) == i0) { //光标

                        if (actionType == 22) {
                            if (armorSlots[i0] > 0) {
                                graphics.setClip(sx - 1, sy - 1, slotBoxImages[1].getWidth(), slotBoxImages[1].getHeight());
                                graphics.drawImage(slotBoxImages[animFrame % 6 + 1], sx - 1, sy - 1, 0x0);
                            }
                        } else if (actionType == 23) {
                            if (armBytes[i0] > 0) {
                                graphics.setClip(sx - 1, sy - 1, slotBoxImages[1].getWidth(), slotBoxImages[1].getHeight());
                                graphics.drawImage(slotBoxImages[animFrame % 6 + 1], sx - 1, sy - 1, 0x0);
                            }
                        }

                        graphics.setClip(sx + slotBoxImages[0].getWidth() / 2 + (animFrame / 2) % 2, sy + slotBoxImages[0].getHeight() / 2 + (animFrame / 2) % 2, slotBoxImages[0].getWidth(), slotBoxImages[0].getHeight());
                        graphics.drawImage(cursorImage, sx + slotBoxImages[0].getWidth() / 2 + (animFrame / 2) % 2, sy + slotBoxImages[0].getHeight() / 2 + (animFrame / 2) % 2, 0x0);
                    }
                }
                for (int i0 = 0; i0 < 6; i0++) {
                    sx = i + 100 + imgW * (i0 % 2);
                    sy = j + 60 + (imgH * (i0 / 2));
                    // Same rule for the right pane. The trailing semicolon is an empty branch, so
                    // the plain frame is skipped only for the focused, occupied cell.
                    if (i0 == (coinState - (rightRow << 1)) && bagGrid[i0] > 0 && focusPane == 1);
                    else {
                        graphics.setClip(sx, sy, imgW, imgH);
                        graphics.drawImage(slotBoxImages[0], sx, sy, 0x0);
                    }
                    if (bagGrid[i0] > 0) {
                        int sx0 = sx + (imgW - 18) / 2;
                        int sy0 = sy + (imgH - 18) / 2;
                        graphics.setClip(sx0, sy0, 18, 18);
                        graphics.drawImage(armImage, sx0 - 18 * ((bagGrid[i0] - 1) % imgCol), sy0 - 18 * ((bagGrid[i0] - 1) / imgCol), 0x0);
                    }
                }

                for (int i0 = 0; i0 < 6; i0++) { //光标
                    sx = i + 100 + imgW * (i0 % 2);
                    sy = j + 60 + (imgH * (i0 / 2));
                    if ((mode == 22 || mode == 23) && focusPane == 1 && (coinState - (rightRow << 1)) == i0) { //光标
                        if (bagGrid[i0] > 0) {
                            graphics.setClip(sx - 1, sy - 1, slotBoxImages[1].getWidth(), slotBoxImages[1].getHeight());
                            graphics.drawImage(slotBoxImages[animFrame % 6 + 1], sx - 1, sy - 1, 0x0);
                        }
                        graphics.setClip(sx + slotBoxImages[0].getWidth() / 2 + (animFrame / 2) % 2, sy + slotBoxImages[0].getHeight() / 2 + (animFrame / 2) % 2, slotBoxImages[0].getWidth(), slotBoxImages[0].getHeight());
                        graphics.drawImage(cursorImage, sx + slotBoxImages[0].getWidth() / 2 + (animFrame / 2) % 2, sy + slotBoxImages[0].getHeight() / 2 + (animFrame / 2) % 2, 0x0);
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
                int titleX = i + (screenWidth - imgWidth) / 2;
                drawOutlinedText(graphics, markLabel, titleX, j + 10, 0xff00, 0xffffff);
                int imgW = slotBoxImages[0].getWidth();
                int imgH = slotBoxImages[0].getHeight();
                graphics.drawImage(moneyImage, i + 15, j + 40, 0x0);
                drawDigits(graphics, "" + player.cooldown, digitStripImage, i + 15 + moneyImage.getWidth() + 5, j + 42, 7);

                for (int i0 = 0; i0 < 4; i0++) {
                    sx = i + 10 + imgW * (i0 % 2);
                    sy = j + 60 + (imgH * (i0 / 2));
                    graphics.setClip(sx, sy, imgW, imgH);
                    // Only the top row gets a plain frame; the second row is covered by the button
                    // bar drawn below.
                    if (i0 < 2) {
                        graphics.drawImage(slotBoxImages[0], sx, sy, 0x0);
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
                        graphics.setClip(sx + slotBoxImages[0].getWidth() / 2 + (animFrame / 2) % 2, sy + slotBoxImages[0].getHeight() / 2 + (animFrame / 2) % 2, slotBoxImages[0].getWidth(), slotBoxImages[0].getHeight());
                        graphics.drawImage(cursorImage, sx + slotBoxImages[0].getWidth() / 2 + (animFrame / 2) % 2, sy + slotBoxImages[0].getHeight() / 2 + (animFrame / 2) % 2, 0x0);
                    }
                }

                for (int i0 = 0; i0 < 6; i0++) {
                    sx = i + 100 + imgW * (i0 % 2);
                    sy = j + 60 + (imgH * (i0 / 2));
                    graphics.setClip(sx, sy, imgW, imgH);
                    graphics.drawImage(slotBoxImages[0], sx, sy, 0x0);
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
                        graphics.setClip(sx + slotBoxImages[0].getWidth() / 2 + (animFrame / 2) % 2, sy + slotBoxImages[0].getHeight() / 2 + (animFrame / 2) % 2, slotBoxImages[0].getWidth(), slotBoxImages[0].getHeight());
                        graphics.drawImage(cursorImage, sx + slotBoxImages[0].getWidth() / 2 + (animFrame / 2) % 2, sy + slotBoxImages[0].getHeight() / 2 + (animFrame / 2) % 2, 0x0);
                    }
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawHudIcon(graphics, boxProcessImages[0], screenWidth - 20 - 28, 60 + 3, 0x11);
                drawImageRegionFlipped(graphics, boxProcessImages[1], screenWidth - 20 - 28, 76 + (2 * rightRow) + (rightRow < 15 ? 0 : 2), (0x10 | 0x1));
            }

            break;
        }

    }

   // Big-endian int from the first four bytes.
   public static int readInt(byte[] b) {
      // Only the low three bytes are masked; b[0] keeps its sign so that after the 24-bit shift it
      // forms the sign of the result. The array needs at least four bytes.
      return b[0] << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | b[3] & 0xFF;
   }

   /**
    * Draws a framed text panel. For item and skill modes it also draws the selected entry's icon,
    * name and option row. The caller's colour is restored on return.
    */
   private void drawPanel(Graphics graphics, String[] lines, int x, int y, int w, int h) {
      drawPanel(graphics, x, y, w, h);
      int oldColor = graphics.getColor();
      graphics.setColor(14211288);
      if (mode == 3 || mode == 44 || mode == 30) {
         graphics.setClip(x, y + 5, w, h - 10);
         // Each draw in these modes scrolls up one pixel, but only while the lines are taller than
         // the space left. The undo below stops it at the first position where the text would fit.
         if ((lineHeight + 1) * lines.length > screenHeight - this.scrollY) {
            --this.scrollY;
            if ((lineHeight + 1) * lines.length <= screenHeight - this.scrollY) {
               ++this.scrollY;
            }
         }

         for (int i = 0; i < lines.length; ++i) {
            graphics.drawString(lines[i], x + 10, y + this.scrollY + i * lineHeight, 0);
         }
      } else {
         // The text area starts 26 pixels below the panel top, under the title and icon row.
         graphics.setClip(x + 2, y + 26, w - 4, textAreaHeight - 26);
         // Scroll the text upward every other frame and stop at the end.
         if (this.animFrame % 2 == 0) {
            // scrollStep is -4, so the text moves up 4 pixels every other frame. It stops at the
            // text-area height when the whole block fits, otherwise at the block's full height.
            // The step that crosses the limit is undone.
            this.scrollY += this.scrollStep;
            if (dialogBlock.length * lineHeight <= textAreaHeight - 26) {
               if (this.scrollY < -(textAreaHeight - 26)) {
                  this.scrollY -= this.scrollStep;
               }
            } else if (this.scrollY < -dialogBlock.length * lineHeight) {
               this.scrollY -= this.scrollStep;
            }
         }

         if (this.itemColorIndex == 1) {
            graphics.setColor(16777215);
         } else if (this.itemColorIndex == 2) {
            graphics.setColor(12583167);
         } else if (this.itemColorIndex == 3) {
            graphics.setColor(16776192);
         } else if (this.itemColorIndex == 4) {
            graphics.setColor(14877821);
         }

         if (mode == 4) {
            graphics.setColor(14612482);
         }

         for (int i = 0; i < lines.length; ++i) {
            // Lines start textAreaHeight below the panel top and scroll into the clipped area from the
            // bottom.
            graphics.drawString(lines[i], x + 5, y + textAreaHeight + this.scrollY + i * lineHeight, 0);
         }
      }

      if (mode == 34 || mode == 33 || mode == 18 || mode == 20 || mode == 24 || mode == 25 || mode == 4) {
         // Clips to the 18x18 icon box, so only one cell of the icon sheet shows.
         graphics.setClip(x + 11, y + 7, 18, 18);
         graphics.setColor(16776960);
         graphics.setColor(255);
      }

      int iconIndex = 0;
      switch (mode) {
         case 4: {
            String[][] skillTable = new String[][]{{"0", " ", "", ""}, {"1", " ", "", ""}, {"2", " ", "", ""}, {"3", "冰冽晶", "冰系魔法 ", "引海底海眼中万年水冰晶攻击敌人，寒气逼人。"}, {"4", "圣天晶", "冰系魔法", "以九天之上寒气所化冰晶攻击敌人，威力无边."}, {"5", "玄武之冻息", "冰系魔法", "玄武本守护极北之地的守护神兽，引万年冻土之息攻击，万物冻结"}, {"6", "天雷鸣", "电系魔法", "天界神雷，发动时雷声如同怪兽哀鸣，威力巨大"}, {"7", "雷电怒涛", "电系魔法", "引数道神雷，连续攻击如惊海怒涛般汹涌而来."}, {"8", "白虎之怒吼", "电系魔法", "白虎本守护极西之地的守护神兽，引天地雷电之力攻击，万里焦土"}, {"9", "三昧火", "火系魔法", "火力纯正，能融化世间万物，威力惊人。"}, {"10", "红莲火", "火系魔法", "火耀星君手中法宝红莲发出，比三昧真火威力更胜一筹"}, {"11", "朱雀之羽焰", "火系魔法", "朱雀本守护极南之地的守护神兽，所发出的火元力更能毁天灭地，."}, {"12", "九天冰雷怒", "冰电系魔法", "同时释放玄武之冻息与白虎之怒吼，以冰电之元力攻击."}, {"13", "苍穹电火窟 ", "电火系魔法", "同时释放白虎之怒吼与朱雀之羽焰，以或火电之元力攻击."}, {"14", "四海冰火界 ", "冰火系魔法", "同时释放玄武之冻息与朱雀之羽焰，以冰火之元力攻击."}, {"15", "混沌万元灵", "终极魔法", "盘古开天后由混沌之气结合冰、火、电三种元力，威力能从创天地"}};
            int skill = gridCursor;
            // The icon sheet has four 18x18 icons per row.
            graphics.drawImage(this.slotIcon, x + 11 - skill % 4 * 18, y - skill / 4 * 18 + 7, 0);
            graphics.setClip(x, y, w, h);
            graphics.setColor(167638);
            graphics.drawString(skillTable[skill][1], screenWidth >> 1, y + 4, 17);
            String[] options = new String[]{"赋予", "使用", "取消"};

            for (int i = 0; i < options.length; ++i) {
               graphics.setColor(65280);
               int shake = 0;
               if (selectedIndex == i) {
                  graphics.setColor(16711680);
                  // Alternates between 0 and 1 every two frames, so the selected option shakes by
                  // one pixel.
                  shake = this.animFrame / 2 % 2;
               }

               // This is the only case that halves the spacing, spreading three options across the
               // panel.
               graphics.drawString(options[i], x + 5 + i * (w - smallFont.stringWidth(options[i]) - 5) / 2 + shake, y + h - lineHeight - 4, 0);
            }
            break;
         }
         case 18: {
            // The number of 18-pixel icons per row comes from the image width.
            int columns = boardImageAlt.getWidth() / 18;
            int index;
            if (cursorX < 4) {
               // The first four cursor positions read bagSlots, later ones read armBytes shifted
               // by the scroll offset. Stored ids are one-based, so an empty 0 entry becomes -1.
               index = bagSlots[cursorX] - 1;
            } else {
               index = armBytes[cursor - offset] - 1;
            }

            graphics.drawImage(boardImageAlt, x + 11 - index % columns * 18, y - index / columns * 18 + 7, 0);
            graphics.setClip(x, y, w, h);
            if (this.itemColorIndex == 1) {
               graphics.setColor(16777215);
            } else if (this.itemColorIndex == 2) {
               graphics.setColor(12583167);
            } else if (this.itemColorIndex == 3) {
               graphics.setColor(16776192);
            } else if (this.itemColorIndex == 4) {
               graphics.setColor(14877821);
            }

            graphics.drawString(itemTable[index][1], screenWidth >> 1, y + 4, 17);
            String[] options = mapNames;
            if (cursorX >= 4) {
               options = questNames;
            }

            for (int i = 0; i < options.length; ++i) {
               graphics.setColor(16776960);
               int shake = 0;
               if (selectedIndex == i) {
                  graphics.setColor(16711680);
                  shake = this.animFrame / 2 % 2;
               }

               // Item index 7 gets no option row.
               if (index != 7) {
                  graphics.drawString(options[i], x + 5 + i * (w - smallFont.stringWidth(options[i]) - 5) + shake, y + h - lineHeight - 4, 0);
               }
            }
            break;
         }
         case 20: {
            int columns = armImage.getWidth() / 18;
            // Three entries per visible row, so scrolled rows are removed as battleCount*3.
            int index = armorSlots[gridCursor - battleCount * 3] - 1;
            graphics.drawImage(armImage, x + 11 - index % columns * 18, y - index / columns * 18 + 7, 0);
            graphics.setClip(x, y, w, h);
            if (this.itemColorIndex == 1) {
               graphics.setColor(16777215);
            } else if (this.itemColorIndex == 2) {
               graphics.setColor(12583167);
            } else if (this.itemColorIndex == 3) {
               graphics.setColor(16776192);
            } else if (this.itemColorIndex == 4) {
               graphics.setColor(14877821);
            }

            graphics.drawString(consumableTable[index][0], screenWidth >> 1, y + 4, 17);

            for (int i = 0; i < questNames.length; ++i) {
               graphics.setColor(16776960);
               int shake = 0;
               if (selectedIndex == i) {
                  graphics.setColor(16711680);
                  shake = this.animFrame / 2 % 2;
               }

               graphics.drawString(questNames[i], x + 5 + i * (w - smallFont.stringWidth(questNames[i]) - 5) + shake, y + h - lineHeight - 4, 0);
            }
            break;
         }
         case 24:
         case 25: {
            int columns = armImage.getWidth() / 18;
            if (mode == 24) {
               if (actionType == 22) {
                  // Two entries per visible row. For example, armState 5 with cursorRow 2 selects
                  // entry 1.
                  iconIndex = armorSlots[armState - (cursorRow << 1)] - 1;
               } else if (actionType == 23) {
                  iconIndex = armBytes[armState - (cursorRow << 1)] - 1;
               }
            } else if (mode == 25) {
               iconIndex = bagGrid[coinState - (rightRow << 1)] - 1;
            }

            graphics.drawImage(armImage, x + 11 - iconIndex % columns * 18, y - iconIndex / columns * 18 + 7, 0);
            graphics.setClip(x, y, w, h);
            if (this.itemColorIndex == 1) {
               graphics.setColor(16777215);
            } else if (this.itemColorIndex == 2) {
               graphics.setColor(12583167);
            } else if (this.itemColorIndex == 3) {
               graphics.setColor(16776192);
            } else if (this.itemColorIndex == 4) {
               graphics.setColor(14877821);
            }

            // When actionType is neither 22 nor 23 the title stays empty. In mode 24 iconIndex
            // then stays 0.
            String title = "";
            if (actionType == 22) {
               title = consumableTable[iconIndex][0];
            } else if (actionType == 23) {
               title = itemTable[iconIndex][1];
            }

            graphics.drawString(title, screenWidth >> 1, y + 4, 17);
            String[] options = skillNames;
            if (mode == 25) {
               options = buyOptions;
            }

            for (int i = 0; i < options.length; ++i) {
               graphics.setColor(16776960);
               int shake = 0;
               if (selectedIndex == i) {
                  graphics.setColor(16711680);
                  shake = this.animFrame / 2 % 2;
               }

               graphics.drawString(options[i], x + 5 + i * (w - smallFont.stringWidth(options[i]) - 5) + shake, y + h - lineHeight - 4, 0);
            }
            break;
         }
         case 33:
         case 34: {
            int columns = armImage.getWidth() / 18;
            if (mode == 34) {
               iconIndex = equipQueue[armState - (cursorRow << 1)] - 1;
            } else if (mode == 33) {
               iconIndex = armBytes[coinState - (rightRow << 1)] - 1;
            }

            graphics.drawImage(armImage, x + 11 - iconIndex % columns * 18, y - iconIndex / columns * 18 + 7, 0);
            graphics.setClip(x, y, w, h);
            if (this.itemColorIndex == 1) {
               graphics.setColor(16777215);
            } else if (this.itemColorIndex == 2) {
               graphics.setColor(12583167);
            } else if (this.itemColorIndex == 3) {
               graphics.setColor(16776192);
            } else if (this.itemColorIndex == 4) {
               graphics.setColor(14877821);
            }

            graphics.drawString(itemTable[iconIndex][1], screenWidth >> 1, y + 4, 17);
            String[] options = importOptions;
            if (mode == 34) {
               options = descriptionList;
            }

            for (int i = 0; i < options.length; ++i) {
               graphics.setColor(16776960);
               int shake = 0;
               if (selectedIndex == i) {
                  graphics.setColor(16711680);
                  shake = this.animFrame / 2 % 2;
               }

               graphics.drawString(options[i], x + 5 + i * (w - smallFont.stringWidth(options[i]) - 5) + shake, y + h - lineHeight - 4, 0);
            }
            break;
         }
         default:
            break;
      }

      graphics.setColor(oldColor);
   }

   /**
    * Grants experience and a random reward for a defeated actor, then checks at most one level-up
    * per call.
    */
   public final void onActorDeath(Actor actor) {
      player.effectTimer += (actor.attack >> 3) + randomInt(10);
      int roll;
      // A roll of 0 gives gold, 1 gives a card from dropIndexes, 2 gives a card from
      // rewardIndexes, and 3 or 4 give nothing.
      if ((roll = Math.abs(random.nextInt()) % 5) == 0) {
         int gold = actor.attack / 10 + randomInt(3);
         player.cooldown += gold;
         player.label = new StringBuffer().append("得到金币 ").append(gold).toString();
         setMessage(1000);
      } else if (roll == 1) {
         int index = Math.abs(random.nextInt()) % dropIndexes.length;
         // Card ids are stored one-based, so the table index gets +1. A false return shows the
         // failure message.
         if (addRowCard((byte)(dropIndexes[index] + 1))) {
            player.label = new StringBuffer().append("得到").append(consumableTable[dropIndexes[index]][0]).toString();
         } else {
            player.label = "箱子已满！";
         }

         setMessage(1000);
      } else if (roll == 2) {
         int index = Math.abs(random.nextInt()) % rewardIndexes.length;
         if (this.addReserveCard((byte)(rewardIndexes[index] + 1))) {
            player.label = new StringBuffer().append("得到").append(itemTable[rewardIndexes[index]][1]).toString();
         } else {
            player.label = "箱子已满！";
         }
         setMessage(1000);
      }

      boolean levelledUp = false;
      int oldLevel = player.level;
      int currentLevel;
      // Experience needed for the next level.
      int nextExp = (currentLevel = player.level) <= 10 ? (currentLevel < 3 ? currentLevel * 30 : currentLevel * 40) : (currentLevel <= 100 ? currentLevel * 40 + currentLevel * 40 * (currentLevel - currentLevel / 10 * 10) / 100 : currentLevel * 40);
      boolean reached;
      if (player.effectTimer < nextExp) {
         reached = false;
      } else {
         ++player.level;
         // Stat gains depend on the level before the increment. HP and MP cap at 200, power at 150
         // and agility at 100, and both pools are refilled to the new maxima.
         if (oldLevel <= 100) {
            player.maxHp += 5;
            player.maxMp += 5;
            ++player.talentPoints;
            ++player.attack;
            ++player.defense;
            if (player.maxHp > 200) {
               player.maxHp = 200;
            }

            if (player.maxMp > 200) {
               player.maxMp = 200;
            }

            if (player.attack > 150) {
               player.attack = 150;
            }

            if (player.defense > 100) {
               player.defense = 100;
            }

            player.hp = player.maxHp;
            player.mp = player.maxMp;
         }

         reached = true;
      }

      if (reached) {
         levelledUp = true;
         noticeCode = 10;
         // A level-up starts the fade at 10 and sets the player's state to 7.
         setMessage(5);
      }

      if (levelledUp) {
         player.state = 7;
      }

   }

   // Reuses the first free slot, otherwise appends at the end.
   private static void addEntry(EffectAnimation effect) {
      boolean placed = false;

      for (int i = 0; i < effectCount; ++i) {
         if (effects[i] == null) {
            effects[i] = effect;
            placed = true;
            break;
         }
      }

      if (!placed) {
         effects[effectCount] = effect;
         ++effectCount;
      }

   }

    /**
     * Spawns an effect animation near the player. Ids below 100 read a levelConfig row: column 1
     * is passed to the animation, and column 3 is taken from player.mp. Ids 101 and 102 reload
     * bird0.png at fixed positions and cost no mp.
     */
    private void addEffect(int effectId) {
        byte b = 0;
        if (effectId < 100) {
            b = GameCanvas.levelConfig[effectId + 3][1];
        }
        // The effect is placed relative to the player according to the player's facing state
        switch (effectId) {
            // Player states 5 to 8 each pick their own offset. Any other state adds no animation,
            // but an id below 100 still deducts mp.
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
            GameCanvas.player.mp -= GameCanvas.levelConfig[effectId + 3][3];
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
        GameCanvas.delay = 4;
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
        this.boardSprite.handleKey(-6);
        // mode and battleMenu.exitMode both end up as 31.
        this.battleMenu.exitMode = (GameCanvas.mode = 31);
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
        for (int i = 0; i < this.quickBarSlots.length; ++i) {
            this.quickBarSlots[i] = this.shortcutCodes[mapRow + i];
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
        int dataRow = 0;
        // Row 1 is used from level 6 on. Earlier levels use row 0.
        if (GameCanvas.player.level > 5) {
            dataRow = 1;
        }
        for (int i = 0; i < GameCanvas.bagGrid.length; ++i) {
            if (i + n < GameCanvas.levelData[dataRow].length) {
                GameCanvas.bagGrid[i] = (byte)(GameCanvas.levelData[dataRow][i + n] + 1);
            }
            else {
                GameCanvas.bagGrid[i] = 0;
            }
        }
    }

    /**
     * Resolves the two equip slots. Card ids are 1-based (0 means an empty slot), so each id minus
     * 1 indexes equipmentStats. Column 6 of a card row is its upgrade count, and column 0 picks which
     * stats grow. If either slot is empty, or neither holds card 8, the result is stage 8.
     */
    private void resolveTurn() {
        int index = 0;
        if (GameCanvas.equipQueue[0] != 0 && GameCanvas.equipQueue[1] != 0) {
            if (GameCanvas.equipQueue[0] == 8 || GameCanvas.equipQueue[1] == 8) {
                // Two 8 cards consume nothing: the result is stage 9 and the slots are kept.
                if (GameCanvas.equipQueue[0] == 8 && GameCanvas.equipQueue[1] == 8) {
                    this.changeStage(9);
                    GameCanvas.returnMode = 31;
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
                if (GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6] == 0) {
                    // The two randomInt calls are independent draws. The first passes 5 of 10
                    // values and the second passes 4 of 10 (0, 3, 6, 9), so this first upgrade
                    // succeeds 70% of the time.
                    if (randomInt(10) % 2 == 0 || randomInt(10) % 3 == 0) {
                        // Types 0 and 3 raise the same stats and differ only in column 5 (+10
                        // versus +20). A type outside 0..3 changes no stats, not even the count,
                        // yet still reports stage 10. Stats are bytes, so repeated gains wrap past
                        // 127.
                        if (GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][0] == 0) {
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][1] += 3;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][3] += 3;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][5] += 10;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][0] == 1) {
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][2] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][5] += 10;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][0] == 2) {
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][1] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][3] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][5] += 20;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][0] == 3) {
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][1] += 3;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][3] += 3;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][5] += 20;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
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
                else if (GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6] == 1) {
                    // The second upgrade has a 50% chance. On failure the count drops back to 0.
                    if (randomInt(10) % 2 == 0) {
                        if (GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][0] == 0) {
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][1] += 3;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][3] += 3;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][5] += 10;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][0] == 1) {
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][2] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][5] += 10;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][0] == 2) {
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][1] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][3] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][5] += 20;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][0] == 3) {
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][1] += 3;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][3] += 3;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][5] += 20;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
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
                    GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6]--;
                    this.changeStage(9);
                }
                else if (GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6] == 2) {
                    // The third upgrade has a 40% chance (0, 3, 6 or 9 out of 10).
                    if (randomInt(10) % 3 == 0) {
                        if (GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][0] == 0) {
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][1] += 3;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][3] += 3;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][5] += 10;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][0] == 1) {
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][2] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][5] += 10;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][0] == 2) {
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][1] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][3] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][5] += 20;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        else if (GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][0] == 3) {
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][1] += 3;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][3] += 3;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][4] += 5;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][5] += 20;
                            GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6]++;
                        }
                        GameCanvas.equipQueue[index] = 0;
                        GameCanvas.discardCards[index] = 0;
                        this.changeStage(10);
                        return;
                    }
                    GameCanvas.equipQueue[index] = 0;
                    GameCanvas.discardCards[index] = 0;
                    GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6]--;
                    this.changeStage(9);
                }
                else {
                    GameCanvas.equipQueue[index] = 0;
                    GameCanvas.discardCards[index] = 0;
                    GameCanvas.equipmentStats[GameCanvas.equipQueue[1 - index] - 1][6]--;
                    this.changeStage(9);
                }
            }
            else {
                this.changeStage(8);
                GameCanvas.returnMode = 31;
            }
        }
        else {
            this.changeStage(8);
            GameCanvas.returnMode = 31;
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


	/**
	 * Applies the choice confirmed in the current menu mode; most branches end by setting mode
	 * back to a list mode or by calling changeStage with a message code.
	 */
	private void updateState() {
		// The windows' names for the bag, its views, the cursors and the tables.
		byte[] equipped = bagSlots;
		byte[] backpackView = armBytes;
		byte[] backpack = bagItems;
		byte[] consumableView = armorSlots;
		byte[] consumables = columnSource;
		byte[] shopItems = bagGrid;
		byte[] storageView = equipQueue;
		byte[] storage = discardCards;
		byte[][] cpkType = equipmentStats;
		int[][] buffType = effectTable;
		byte[] skillSlots = shortcutCodes;
		int equipCursor = cursorX;
		int backpackCursor = cursor;
		int backpackOffset = offset;
		int consumablePage = battleCount;
		int left = gridCursor;
		int confirmChoice = selectedIndex;
		int selectedIndex = armState;
		int listOffset = cursorRow;
		int objectId = coinState;
		int itemOffset = rightRow;
		byte shopMode = actionType;
		byte previousMode = returnMode;
		switch (mode) {
		case 4: {
			if (confirmChoice == 0) {
				// the first skill of each row only needs the cost, the others also need the one before
				if (left < 6) {
					if (left == 3) {
						if (skillUnlocked[left] == 1) {
							changeStage(12);
						} else if (player.talentPoints >= levelConfig[left][4]) {
							skillUnlocked[left] = 1;
							player.talentPoints -= levelConfig[left][4];
							changeStage(14);
							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					} else if (skillUnlocked[left] == 1) {
						changeStage(12);
					} else if (skillUnlocked[left - 1] != 0) {
						if (player.talentPoints >= levelConfig[left][4]) {
							skillUnlocked[left] = 1;
							player.talentPoints -= levelConfig[left][4];
							changeStage(14);
							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					} else {
						changeStage(13);
					}
				} else if (left < 9) {
					if (left == 6) {
						if (skillUnlocked[left] == 1) {
							changeStage(12);
						} else if (player.talentPoints >= levelConfig[left][4]) {
							skillUnlocked[left] = 1;
							player.talentPoints -= levelConfig[left][4];
							changeStage(14);
							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					} else if (skillUnlocked[left] == 1) {
						changeStage(12);
					} else if (skillUnlocked[left - 1] != 0) {
						if (player.talentPoints >= levelConfig[left][4]) {
							skillUnlocked[left] = 1;
							player.talentPoints -= levelConfig[left][4];
							changeStage(14);
							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					} else {
						changeStage(13);
					}
				} else if (left < 12) {
					if (left == 9) {
						if (skillUnlocked[left] == 1) {
							changeStage(12);
						} else if (player.talentPoints >= levelConfig[left][4]) {
							skillUnlocked[left] = 1;
							player.talentPoints -= levelConfig[left][4];
							changeStage(14);
							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					} else if (skillUnlocked[left] == 1) {
						changeStage(12);
					} else if (skillUnlocked[left - 1] == 0) {
						changeStage(13);
					} else {
						if (player.talentPoints >= levelConfig[left][4]) {
							skillUnlocked[left] = 1;
							player.talentPoints -= levelConfig[left][4];
							changeStage(14);
							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					}
				}

				else if (left == 12) {
					if (skillUnlocked[left] == 1) {
						changeStage(12);
					} else if ((skillUnlocked[5] == 0)
							|| (skillUnlocked[8] == 0)) {
						changeStage(13);
					} else {
						if (player.talentPoints >= levelConfig[
								left][4]) {
							skillUnlocked[left] = 1;
							player.talentPoints -= levelConfig[left][4];
							changeStage(14);

							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					}
				} else if (left == 13) {
					if (skillUnlocked[left] == 1) {
						changeStage(12);
					} else if ((skillUnlocked[11] == 0)
							|| (skillUnlocked[8] == 0)) {
						changeStage(13);
					} else {
						if (player.talentPoints >= levelConfig[
								left][4]) {
							skillUnlocked[left] = 1;
							player.talentPoints -= levelConfig[left][4];
							changeStage(14);

							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					}
				} else if (left == 14) {
					if (skillUnlocked[left] == 1) {
						changeStage(12);
					} else if ((skillUnlocked[11] == 0) || (skillUnlocked[5] == 0)) {
						changeStage(13);
					} else {
						if (player.talentPoints >= levelConfig[
								left][4]) {
							skillUnlocked[left] = 1;
							player.talentPoints -= levelConfig[left][4];
							changeStage(14);

							mode = 7;
						} else {
							changeStage(11);
							mode = 5;
						}
					}
				} else if (left == 15) {
					if (skillUnlocked[left] == 1) {
						changeStage(12);
					} else {
						if ((skillUnlocked[11] == 0)
								|| (skillUnlocked[8] == 0)
								|| (skillUnlocked[5] == 0)) {
							changeStage(13);
						} else {
							if (player.talentPoints >= levelConfig[left][4]) {
								skillUnlocked[left] = 1;
								player.talentPoints -= levelConfig[left][4];
								changeStage(14);
								mode = 7;
							} else {
								changeStage(11);
								mode = 5;
							}
						}
					}
				}

				return;
			}
			if (confirmChoice == 1) {
				if (skillUnlocked[left] > 0) {
					// put the skill into the first free slot from index 3, else overwrite slot 3
					byte count = 0;
					for (int i = 3; i < skillSlots.length; i++) {
						if (skillSlots[i] == 0) {
							// Slots hold the skill index plus one, because 0 marks a free slot.
							skillSlots[i] = ((byte) (left + 1));
							loadMap(0);
							shortcutIndex = 0;
							cooldown = 3;
							count = 1;
							break;
						}
					}
					if (count == 0) {
						skillSlots[3] = ((byte) (left + 1));
						loadMap(0);
						shortcutIndex = 0;
						cooldown = 3;
					}
					changeStage(15);
					return;
				}
				changeStage(16);
				return;
			}
			mode = 39;
			return;
		}
		case 18:
			if (confirmChoice == 0) {
				boolean isReport = false;
				if (equipCursor < 4) {
					// take the equipped item off into the backpack
					int i = equipCursor;
					boolean moved = false;

					for (int j = 0; j < backpack.length; j++) {
						if (backpack[j] == 0) {
							backpack[j] = equipped[i];
							moved = true;
							break;
						}
					}

					if (moved) {
						// Bonuses are removed while the slot still holds the item id, because
						// useItem needs it.
						useItem(equipped[i] - 1, -1);
						equipped[i] = 0;
						loadRow(backpackOffset);
						isReport = true;
					} else {
						isReport = false;
						changeStage(3);
						return;
					}
				} else if (backpackView[backpackCursor - backpackOffset] - 1 != 7) {
					// equip the selected backpack item, swapping out what is in its slot
					int i = backpackCursor - backpackOffset;
					byte slotType = cpkType[backpackView[i] - 1][0];

					// Column 6 of cpkType is the level required to equip, and column 0 is the slot
					// type it goes to.
					if (player.level >= cpkType[backpackView[i] - 1][6]) {
						if (equipped[slotType] == 0) {
							equipped[slotType] = backpackView[i];
							backpack[backpackCursor] = 0;

							useItem(equipped[slotType] - 1, 1);
						} else {
							byte j = equipped[slotType];
							// The old item's bonuses are taken off before the new item's are
							// added, so the totals never count both.
							useItem(equipped[slotType] - 1, -1);
							equipped[slotType] = backpackView[i];
							backpack[backpackCursor] = j;

							useItem(equipped[slotType] - 1, 1);
						}
						// Slot type 1 also changes how the player is drawn.
						if (slotType == 1) {
							player.setStage(equipped[slotType]);
						}

						loadRow(backpackOffset);
						isReport = true;
					} else {
						isReport = false;
					}
				}
				if (!isReport) {
					if (backpackView[backpackCursor - backpackOffset] - 1 == 7) {
						changeStage(17);
					} else {
						changeStage(2);
					}
				} else {
					mode = 17;
				}
				System.out.println("ffff");

				return;
			}
			mode = 17;
			return;

		case 20: {
			if (confirmChoice == 0) {
				// Consumables are shown three per page. With consumablePage 2 and left 7, the view
				// index is 1.
				applyEffect(consumableView[left - consumablePage * 3] - 1);
				consumables[left] = 0;
				loadColumn(consumablePage * 3);
			}
			mode = 19;
			return;
		}
		case 24: {
			// sell for half the price
			if (confirmChoice == 0) {
				if (shopMode == 22) {
					// Integer division: an item priced 15 sells for 7.
					player.cooldown += buffType[consumables[selectedIndex] - 1][5] / 2;
					consumables[selectedIndex] = 0;
					loadColumn(listOffset << 1);
				} else if (shopMode == 23) {
					player.cooldown += cpkType[backpack[selectedIndex] - 1][5] / 2;
					backpack[selectedIndex] = 0;
					loadRow(listOffset << 1);
				}
			}
			mode = previousMode;
			return;
		}
		case 25: {
			// buy: 1 means not enough money, 2 means no free place
			if (confirmChoice == 0) {
				int result = 0;
				// Only the first free cell is tried. If money is short there, nothing is bought,
				// and found still stops the "no room" message.
				boolean found = false;
				if (shopMode == 22) {
					for (int i = 0; i < consumables.length; i++) {
						if (consumables[i] == 0) {
							// The visible shop list starts at itemOffset * 2. With objectId 5 and
							// itemOffset 2, the item is shopItems[1].
							if (player.cooldown >= buffType[shopItems[objectId - (itemOffset << 1)] - 1][5]) {
								consumables[i] = shopItems[objectId - (itemOffset << 1)];
								player.cooldown -= buffType[shopItems[objectId - (itemOffset << 1)] - 1][5];
							} else {
								result = 1;
							}
							found = true;
							break;
						}
					}
					if (found) {
						loadColumn(listOffset << 1);
					} else {
						result = 2;
					}
				} else if (shopMode == 23) {
					for (int i = 0; i < backpack.length; i++) {
						if (backpack[i] == 0) {
							if (player.cooldown >= cpkType[shopItems[objectId - (itemOffset << 1)] - 1][5]) {
								backpack[i] = shopItems[objectId - (itemOffset << 1)];
								player.cooldown -= cpkType[shopItems[objectId - (itemOffset << 1)] - 1][5];
							} else {
								result = 1;
							}
							found = true;
							break;
						}
					}
					if (found) {
						loadRow(listOffset << 1);
					} else {
						result = 2;
					}
				}
				if (result == 1) {
					changeStage(1);
					return;
				}
				if (result == 2) {
					changeStage(3);
					return;
				}
				mode = previousMode;
				return;
			}
			mode = previousMode;
			return;
		}
		case 33: {
			// move the selected backpack item into the storage
			if (confirmChoice == 0) {
				int result = 0;
				boolean isReport = false;
				// The last two storage cells are never filled by this move.
				for (int i = 0; i < storage.length - 2; i++) {
					if (storage[i] == 0) {
						storage[i] = backpackView[objectId - (itemOffset << 1)];
						backpackView[objectId - (itemOffset << 1)] = 0;
						backpack[objectId] = 0;
						isReport = true;
						break;
					}
				}
				if (isReport) {
					loadSelection(listOffset << 1);
				} else {
					result = 7;
				}

				if (result == 7) {
					changeStage(7);
					return;
				}
				mode = previousMode;
				return;
			}
			mode = previousMode;
			return;
		}
		case 34: {
			// move the selected storage item back into the backpack
			if (confirmChoice == 0) {
				int result = 0;
				boolean isReport = false;
				for (int i = 0; i < backpack.length; i++) {
					if (backpack[i] == 0) {
						backpack[i] = storageView[selectedIndex];
						storage[selectedIndex] = 0;
						loadSelection(listOffset << 1);
						isReport = true;
						break;
					}
				}
				if (isReport) {
					loadRow(itemOffset << 1);
				} else {
					result = 7;
				}

				if (result == 7) {
					changeStage(7);
					return;
				}
				mode = previousMode;
				return;
			}
			mode = previousMode;
			break;
		}
		default:
			break;
		}
	}

	// adds (altitude 1) or removes (altitude -1) the stat bonuses of an item
	private static void useItem(int order, int altitude) {
		switch (equipmentStats[order][0]) {
		// Slot types 0, 2 and 3 use columns 1, 3 and 4; slot type 1 only uses column 2.
		case 0:
		case 2:
		case 3: {
			player.maxHp += altitude * equipmentStats[order][1];
			player.defense += altitude * equipmentStats[order][3];
			player.jumpSpeed += altitude * equipmentStats[order][4];
			return;
		}
		case 1: {
			player.attack += altitude * equipmentStats[order][2];
			break;
		}
		default:
			break;
		}

	}

	/**
	 * The parameter is a 0-based index into buffType. Column 0 picks the effect.
	 */
	private void applyEffect(int altitude) {
		switch (effectTable[altitude][0]) {
		case 0: {
			int damage = effectTable[altitude][1];
			// noticeCode 1 reports a normal gain and 3 reports that hp hit its cap of
			// maxHp.
			noticeCode = 1;
			player.hp += damage;
			if (player.hp >= player.maxHp) {
				player.hp = player.maxHp;
				noticeCode = 3;
			}
			return;
		}
		case 1: {
			int defense = effectTable[altitude][4];
			// noticeCode 4 reports a normal gain and 6 reports that mp hit its cap of maxMp.
			noticeCode = 4;
			player.mp += defense;
			if (player.mp > player.maxMp) {
				player.mp = player.maxMp;
				noticeCode = 6;
			}
			return;
		}
		case 3: {
			loadingImages = new Image[2];
			for (int j = 0; j < loadingImages.length; j++) {
				loadingImages[j] = loadImage("/loading" + j + ".png");
			}

			this.loadIndex = 0;
			delay = 3;

			switchDialog("/0");

			loadScript(dialog, "/1.s");
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Returns false and stores nothing when every consumable cell is taken.
	 */
	private static boolean addRowCard(byte id) {
		for (int i = 0; i < columnSource.length; i++) {
			if (columnSource[i] == 0) {
				columnSource[i] = id;
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false and stores nothing when the backpack is full.
	 */
	private static boolean addReserveCard(byte id) {
		for (int i = 0; i < bagItems.length; i++) {
			if (bagItems[i] == 0) {
				bagItems[i] = id;
				return true;
			}
		}
		return false;
	}
}
