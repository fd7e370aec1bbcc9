import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Final Canvas that also implements Runnable, so it must supply both paint(Graphics) and run().
 * Most fields below are static: they are shared by every instance and keep their values from one
 * GameCanvas to the next unless code resets them explicitly.
 */
public final class GameCanvas extends Canvas
implements Runnable {
    private Image[] frameImages;            // 画像
    private static Image background;        // 画像
    private Image[] iconImages;             // 画像配列
    private Image mapImage2;                // 地图图片
    private Image arrowImage2;              // 箭头图像
    /**
     * Held in a byte, so every state code stored here must stay within -128..127. The same limit
     * applies to menuState, mode and direction.
     */
    private static byte gameState;          // 游戏状态
    private Image arrowIcon;                // 图像
    private Image cursorImage2;             // 游标图片
    private RecordStore recordStore;        // 存档记录
    /**
     * The explicit zero applies only when the class is loaded; because the field is static,
     * creating another canvas does not restart the count.
     */
    private static int tickCount = 0;       // 计数
    private static boolean paused;
    private static Player musicPlayer;      // 音乐播放
    public static boolean hasSave;          // 存档存在？
    private static boolean running;
    private static int level;
    private static byte menuState;
    private static Image backImage;         // 背景图片
    private static Image overlayImage;      // 覆盖图像
    private static Graphics screenGraphics; // 屏幕绘图
    private static Graphics bufferGraphics; // 缓冲绘图
    private static String taskHint;         // 任务描述
    private static String dialogText;       // 显示文字
    private static String taskName;         // 任务名称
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
    private static String statusText; // 状态
    private static String itemStatUpMsg; // 道具状态提升
    private static String bagFullMsg; // 背包满了
    private static String importOptions[];
    private static String descriptionList[]; // 物品描述
    private static String equipSlotNames[]; // 装备部位
    private static String labels[];             // 标签数组
    private static String buyOptions[];
    private static String skillNames[]; // 技能名称
    private static String questNames[]; // 任务名称
    private static String mapNames[]; // 地图名称
    private static String messages[]; // 消息
    private static String names[];               // 名称
    private static String bonusLabels[];         // 加成名称
    private static String gaugeNames[];
    public static String helpLines[];
    public static String effectNames[]; // 效果名
    private static String itemTable[][]; // 物品表
    private static byte rewardIndexes[];
    private static byte dropIndexes[];
    private static byte cardStats[][];
    /**
     * Sixteen rows of five bytes. Every value must be a constant within -128..127, or the
     * initializer will not compile; the largest here is 80. From row 3 on, the first column equals
     * the row index (row 3 holds 3, row 15 holds 15), while rows 0 to 2 hold 0. The last four
     * columns repeat in groups of three. Rows 3, 6 and 9 hold 10, 10, 20, 1; rows 4, 7 and 10 hold
     * 15, 12, 30, 2; rows 5, 8 and 11 hold 18, 15, 40, 3. Rows 12 to 14 all hold 20, 20, 50, 5,
     * and row 15 is the highest at 30, 30, 80, 7. Unlike the tables around it, this one is an
     * instance field, so each GameCanvas builds its own copy.
     */
    private byte warLevels[][] ={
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

    private static String dialogTable[][];   // 文字表
    private static int effectTable[][];   // 效果表
    private static byte focusPane;
    private static byte actionType; // 主角行动类型
    private static byte accessoryType;
    public static byte mode; // 游戏模式


    private String serverUrl = "http://portal.example/gamecms/go/jpgd";
    private Image buttonImage;               // 按键图片
    private static int lineCount;        // 行数
    private int scrollOffset = 0;
    private boolean leftHeld;
    private boolean downPressed;
    private boolean leftPressed;
    private boolean downHeld;
    private boolean dialogOpen;
    private boolean attackPressed;
    private boolean battleMode;
    private static Font smallFont;	// 字体
    /**
     * Static final with no initializer, so it must be assigned exactly once in a static
     * initializer; the class does not compile otherwise. Because it is public, other classes read
     * this same Font object.
     */
    public static final Font font;	// 字体
    public static int lineHeight;
    private Thread gameThread;           // 线程
    private static int frameDelay;
    static Dialog dialog;
    static Dialog activeDialog;
    public static int screenWidth;		// 屏幕宽度
    public static int screenHeight;	// 屏幕高度
    static Random random;								     // 随机数
    private static Image[] buttonImages;
    private Image bridgeImage;
    private Image bannerImage;
    private Image bubbleImage;
    private Image slotIcon;
    private Image fogImage;
    private Image backgroundImage;

    private Image animationSheet;
    private Image[] gaugeImages;
    private byte animPhase;
    static Image[] chestImages;

    static Image swordImage;
    static Image shieldImage;
    static Image potionImage;
    static Image coinImage;
    static Image keyImage;
    static Image gemImage;
    static Image scrollImage;
    static Image bootImage;


    private static Image[] effectImages;                     // 画像配列
    private static Image emptyImage;
    private static Image titleImage;
    private static Image[] barImages;
    private static Image hudImage;
    private static Image[] loadingImages;
    private static Image[] cursorFrames;
    private static Image cursorFrameImage;
    private static Image birdImage;
    private static Image[] iconFrames;
    static Image blueEffect;
    static Image dungeonImage;
    static Image forestImage;
    private static Image barCap;
    private static Image inventoryImage;
    private static Image[] buttonImages2;
    private static Image cursorImage;
    private static Image armImage;
    private static Image moneyImage;
    private static Image boardImageAlt;
    private static Image[] attackFrames;
    private static Image[] boardImages;
    static Image deathFrames;
    private static Image[] boxProcessImages;
    static Image splashImage;
    static Image titleBgImage;
    static Image creditsImage;
    static Image[] digitImages;
    static Image[] letterImages;
    static Image[] arrowImages;
    static Image[] numberImages;
    static Image[] emojiImages;
    static Image[] fontImages;
    static Image[] weatherImages;
    static Image[] lightImages;
    static Image[] waterImages;
    static byte gameFlag;
    private byte[][] collisionMap;
    private byte[][] collisionData;
    public static byte lineSpacing;
    public static byte[] soundData;
    private Image mapImage;
    static Actor player;          // 主角
    private static int actorCount;
    private static int effectCount;
    private static Actor[] actors;
    private static EffectAnimation[] effects;

    private int offsetX;
    private int offsetY2;
    int mapCols;                            // 地图宽度
    int mapRows;                            // 地图高度
    private int tileWidth;
    private int tileHeight;
    private int colsOnScreen;
    private int height;
    private static byte direction;          // 方向
    private boolean blockedFlag;
    private boolean attackMode;
    private int dataPos;
    private int lastTileKey;
    private int actorSeq;

    private int animFrame;
    private int exp= 0;
    private static String[] dialogBlock;
    private static int goldCount;
    private static int dialogWidth, dialogHeight;
    private byte cursorIndex2;
    private int loadIndex;
    private boolean confirmed;
    private int lastKeyCode;
    private int lastTileX;
    private int lastTileY;
    private boolean hasSave2;
    /**
     * Like the other static byte arrays, this is shared by all instances. Any change made through
     * one canvas is seen by every other.
     */
    private static byte keyCodes[];
    private static byte configBytes[];
    private MenuPanel dialogPanel;
    private MenuPanel infoPanel;
    private static MenuPanel battleMenu;
    private static MenuPanel cursor2;
    private MenuPanel banner;
    private MenuPanel rankPanel;
    private MenuPanel dialogPanel2;
    private MenuPanel flashSprite;
    private MenuPanel boardSprite;
    private MenuPanel overlayPanel;
    private MenuPanel bottomMenu;
    private static byte[][] levelData;
    private static byte[] levelIndexes;
    private static byte bagSlots[];
    private static byte[] armBytes;
    private static byte[] bagItems;
    private static byte[] armorSlots;
    private static byte[] columnSource;
    private static byte[] bagGrid;
    private static byte[] equipQueue;
    private static byte[] discardCards;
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
    /**
     * These instance flags start out true on every new canvas, while the static state above keeps
     * whatever it held before.
     */
    private boolean firstRun = true;
    private int transitionTimer = 0;
    private int offsetY = -4;
    private static int frameReady;
    private boolean keyEnabled = true;
    private boolean extraOptionEnabled = false;
    public static int delay;
    private static String[] logLines;
    private static int elapsed;
    private static int linePos;
    public static GameState[] charSlots;
    private static int menuIndex; // 选单索引
    private static int menuCount;
    private boolean drawEnabled = true;
    private String[] labelNames;
    private int[] labelAddrs;

    private static byte colorMode;
    private static String messageText;
    static byte musicVolume;
    private byte cooldown;
    private byte colorIndex;
    private byte[] colorCycle;
    private byte[] mapBuffer;
    private static byte[] equipRequired;
    static int comboCount;
    static boolean busy;
    private int animTick;
    public static byte fadeLevel;
    private boolean fading;
    static byte flags[];
    private static byte[] counters;
    private static byte[] imageBuffer;
    private Image[] frameImages2;					// 画像
    private int exitAction = 0;
    private int animX;
    private int animY;
    private Image[] cardImages;					// 画像
    private Image backgroundImage2;					// 画像
    private int arrowFrame;
    private int cardY;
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
}
