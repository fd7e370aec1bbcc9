import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
  private Image[] menuIcons;
  private static Image splashImage;
  private Image[] iconImages;
  private Image arrowImage;
  private Image frameImage;
  private static byte gameState;
  private Image mapImage2;
  private RecordStore recordStore;
  private static int counter = 0;
  private static boolean paused;
  private static Player musicPlayer;
  public static boolean active;
  private static boolean running;
  private static int level;
  private static byte subState;
  private static Graphics bufferGraphics;
  private static Graphics screenGraphics;
  private static String taskHint;
  private static String dialogText;
  private static String taskName;
  private static String statusText;
  private static String[] messages;
  private static String[] itemNames;
  private static String[] itemDescriptions;
  public static String[] helpLines;
  public static String[] tipLines;
  private static String[][] textTable;
  private static byte focusPane;
  private static byte exchangeMode;
  private static byte actionType;
  public static byte mode;
  private String serverUrl = "http://portal.example/go/game";
  private Image buttonImage;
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
  private Image cursorImage2;
  private Image backgroundImage;
  private Image animationSheet;
  static Image bootImage;
  private static Image titleImage;
  private static Image[] cursorFrames;
  private static Image armImage;
  private static Image moneyImage;
  private static Image[] boardImages;
  static byte gameFlag;
  static Actor player;
  private int exp = 0;
  private static String[] dialogBlock;
  private static int dialogWidth;
  private static int dialogHeight;
  private boolean confirmed;
  private int lastKeyCode;
  private MenuPanel dialogPanel;
  private MenuPanel infoPanel;
  private static MenuPanel bottomMenu;
  private MenuPanel battleMenu;
  private MenuPanel cursor2;
  private MenuPanel banner;
  private MenuPanel rankPanel;
  private MenuPanel dialogPanel2;
  private MenuPanel flashSprite;
  private MenuPanel boardSprite;
  private static byte[] bagSlots;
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
  private static int cursorIndex2;
  private static int selectedIndex;
  private static int armState;
  private static int cursorRow;
  private static int coinState;
  private static int rightRow;
  private int pageIndex = 0;
  private boolean extraOptionEnabled = false;
  public static GameState[] charSlots;
  private byte cooldown;
  private byte colorIndex;
  private byte[] colorCycle;
  public static byte fadeLevel;
  private int tickCount = 0;
  private Image[] cardImages;
  public static int dialogIndex;
  private int cellSize = 8;
  private int gridSize = 8;

  private void handleKey() {
    // Runs only when confirmed is set, and confirmed is cleared at the end of this method, so each
    // key is acted on once. mode selects the screen. actionType holds the mode to go back to for
    // screens that several callers share.
    if (!confirmed) return;

    switch (mode) {
      case -3:
        if (lastKeyCode == -7) {
          actionType = 2;
          switchScreen(false);
          cardImages[1] = null;
          cardImages[0] = null;
        } else if (lastKeyCode == -2 || lastKeyCode == '8') {
          downPressed = true;
        }
        break;

      case -2:
        if (lastKeyCode == -7) {
          initStage((byte) 1);
        } else if (lastKeyCode == -2 || lastKeyCode == '8') {
          downPressed = true;
        }
        break;

      case 2:
        switch (mapKey(lastKeyCode)) {
          case -5:
            switch (exp) {
              case 0:
                titleImage = null;
                dialogIndex = 0;
                initStage((byte) 0);
                break;
              case 1:
                if (extraOptionEnabled) {
                  titleImage = null;
                  actionType = 2;
                  dialogIndex = 2;
                  switchScreen(true);
                }
                break;
              case 2:
                // The exception is swallowed, so the app exits whether or not platformRequest
                // succeeds.
                try {
                  ((MIDlet) ARPGMIDlet.instance).platformRequest(serverUrl);
                } catch (Exception e) { }
                ((MIDlet) ARPGMIDlet.instance).notifyDestroyed();
                break;
              case 3:
                titleImage = null;
                actionType = 2;
                mode = 109;
                break;
              case 4:
                titleImage = null;
                // Help text is wrapped to screenWidth - 20. Page modes 3 and 44 differ only in
                // where back leads.
                dialogBlock = splitLines(helpTexts[0], (screenWidth - 20));
                pageIndex = 3;
                actionType = 2;
                mode = 3;
                break;
              case 5:
                titleImage = null;
                dialogBlock = splitLines(helpTexts[1], (screenWidth - 20));
                pageIndex = 3;
                actionType = 2;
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
            if (++exp > menuItems.length - 1 ) exp = 0;
            if (!extraOptionEnabled && exp == 1) exp++;
            break;
          case -3:
            // Backward wrap with the same skip. For example, going back from 2 lands on 0.
            if (--exp < 0) exp = menuItems.length - 1;
            if (exp == 1 && !extraOptionEnabled) exp--;
            break;
          default:
            break;
        }
        break;

      case 3:
      case 44:
        // Page 44 always goes back to the title (2). Page 3 goes back to actionType, which callers
        // set to 2 or 11.
        if (lastKeyCode == -7) {
          System.gc();
          if (mode == 44) {
            mode = 2;
          } else if (actionType != 11) {
            mode = actionType;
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
            exp = 0;
            // The in-game menu returns to whichever map mode opened it: 47 if actionType says so,
            // otherwise 6.
            if (actionType != 47) mode = 6;
            else mode = 47;
            break;
          case -5:
            switch (exp) {
              case 0:
                exp = 0;
                if (actionType != 47) mode = 6;
                else mode = 47;
                break;
              case 1:
                changeStage(4);
                break;
              case 2:
                actionType = 11;
                mode = 109;
                break;
              case 3:
                dialogBlock = splitLines(helpTexts[0], (screenWidth - 20));
                pageIndex = 3;
                actionType = 11;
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
            if (++exp > messages.length - 1 ) exp = 0;
            break;
          case -1:
            if (--exp < 0) exp = messages.length - 1;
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
        // These info screens wait for -5 and then return to actionType.
        if (lastKeyCode == -5) mode = actionType;
        break;
      case 6:
        switch (lastKeyCode) {
          case -7:
            // bootImage is static, so it is loaded once and reused each time the battle menu is
            // rebuilt.
            if (bootImage == null) {
              bootImage = loadImage("/boxindex.png");
            }
            // A fresh panel is built each time, and its position depends on cursorFrames[0], so
            // cursorFrames must already be loaded.
            battleMenu = new MenuPanel(cursorFrames, null, 0,
                screenHeight + cursorFrames[0].getHeight(), 0,
                screenHeight - cursorFrames[0].getHeight(), 0, -5, 20, (byte) 1);
            resetState2();
            break;
          case -6:
            // The five menu icons are reloaded every time this menu opens.
            menuIcons = new Image[5];
            menuIcons[0] = loadImage("/m7.png");
            menuIcons[1] = loadImage("/m10.png");
            menuIcons[2] = loadImage("/m3.png");
            menuIcons[3] = loadImage("/m4.png");
            menuIcons[4] = loadImage("/m9.png");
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
            exp = 0;
            mode = 11;
            break;
          case -5:
          case 53:
            // Scene triggers come first for each chapter. A true result consumes the key and
            // battleMode is left alone. In chapter 1, running also blocks the key.
            if (charSlots[2].chapter == 0) {
              if (checkSceneTrigger(5, 2, 15)
                  || checkSceneTrigger(5, 23, 24)
              ) break;
            } else if (charSlots[2].chapter == 1) {
              if (checkSceneTrigger(5, 3, 6)
                  || running) break;
            } else if (charSlots[2].chapter == 2) {
              if (checkSceneTrigger(6, 6, 7)) break;
            } else if (charSlots[2].chapter == 7) {
              if (checkSceneTrigger(6, 7, 2)) break;
            } else if (charSlots[2].chapter == 8) {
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
            // colorCycle[colorIndex] picks what '#' uses. Type 1 takes the first columnSource
            // value from 1 to 3 while attackPower < attackRange. Type 2 takes the first value
            // above 4 while armor < moveSpeed. Type 3 takes the first value equal to 4 with no
            // cap. Only the first match is consumed: its slot is zeroed and the column reloads
            // from 0. For example, {0,5,2} under type 1 calls applyEffect(1) and clears index 2.
            if (colorCycle[colorIndex] == 1) {
              boolean used = false;
              if (player.attackPower < player.attackRange) {
                for (int i = 0; i < columnSource.length; i++) {
                  if (columnSource[i] > 0 && columnSource[i] < 4) {
                    applyEffect(columnSource[i] - 1);
                    columnSource[i] = 0;
                    loadColumn(0);
                    used = true;
                    break;
                  }
                }
                // When nothing matched, message 1 is shown, and each type sets its own fadeLevel.
                if (!used) {
                  fadeLevel = 2;
                  setMessage(1);
                }
              } else {
                setMessage(2);
              }
            } else if (colorCycle[colorIndex] == 2) {
              boolean used = false;
              if (player.armor < player.moveSpeed) {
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
                  fadeLevel = 5;
                  setMessage(1);
                }
              } else {
                setMessage(3);
              }
            } else if (colorCycle[colorIndex] == 3) {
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
                fadeLevel = 8;
                setMessage(1);
              }
            } else if (colorCycle[colorIndex] > 3) {
              // Value 3 is handled above, so this branch covers 4 and up. The levelConfig row is
              // value - 4, so 5 reads row 1, column 3.
              if (player.armor >= levelConfig[colorCycle[colorIndex] - 4][3]) {
                loadSkillImages();
                attackPressed = true;
              } else {
                fadeLevel = 9;
                setMessage(4);
              }
            }
            break;
          case '*':
            // '*' steps colorIndex through 0 to 6 and then wraps to 0 with loadMap(0). Index 3
            // loads map 1, 4 loads 2, and 5 loads 3. Index 6 loads map 2 and sets cooldown to 3.
            // Below index 3 only the cooldown counts down, never under 0.
            if (colorIndex < 3) {
              if (cooldown > 0) {
                cooldown--;
              }
            } else {
              if (colorIndex == 6) {
                cooldown = 3;
                loadMap(colorIndex - 4);
              } else {
                loadMap(colorIndex - 2);
              }
            }
            if (colorIndex < 6) {
              colorIndex++;
            } else {
              colorIndex = 0;
              loadMap(0);
            }
            break;
          case '0':
            // '0' saves the current mode in actionType for mode 40 to return to. Its two images
            // load on first use and are released when mode 40 closes.
            if (backgroundImage == null) {
              backgroundImage = loadImage("/wm.png");
            }
            if (animationSheet == null) {
              animationSheet = loadImage("/point.png");
            }
            actionType = mode;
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
                cursor2 = new MenuPanel(boardImages, null, 0, -screenHeight, 0,
                    0, 0, 8, 20, (byte) 2);
                battleMenu.handleKey(-6);
                // resultCode and mode receive the same submenu mode.
                battleMenu.resultCode = mode = 16;
                break;
              case 1:
                cursorX = 0;
                loadRow(0);
                banner = new MenuPanel(boardImages, null, 0, -screenHeight, 0, 0,
                    0, 8, 20, (byte) 2);
                battleMenu.handleKey(-6);
                battleMenu.resultCode = mode = 17;
                break;
              case 2:
                // The 3×3 window starts at the first row with an empty nine-slot armorSlots
                // buffer.
                battleCount = 0;
                cursorIndex2 = 0;
                armorSlots = new byte[9];
                loadColumn(0);
                armImage = loadImage("/arm.png");
                rankPanel = new MenuPanel(boardImages, null, 0, -screenHeight, 0,
                    0, 0, 8, 20, (byte) 2);
                battleMenu.handleKey(-6);
                battleMenu.resultCode = mode = 19;
                break;
              case 3:
                // 3 is the first cell that mode 39's jump tables use.
                cursorIndex2 = 3;
                if (cursorImage2 == null) {
                  cursorImage2 = loadImage("/mask.png");
                }
                infoPanel = new MenuPanel(boardImages, null, 0, -screenHeight, 0, 0,
                    0, 8, 20, (byte) 2);
                battleMenu.handleKey(-6);
                battleMenu.resultCode = mode = 39;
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
                battleMenu.resultCode = mode = 21;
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
          if (bootImage == null) {
            bootImage = loadImage("/boxindex.png");
          }
          battleMenu = new MenuPanel(cursorFrames, null, 0,
              screenHeight + cursorFrames[0].getHeight(), 0,
              screenHeight - cursorFrames[0].getHeight(), 0, -5, 20, (byte) 1);
          resetState2();
          // Every return to mode 15 rebuilds the battle menu, sends -6 to the submenu and sets its
          // resultCode to 15. Modes 17, 19, 39, 31 and 21 also restore selectedIndex to their
          // entry (1, 2, 3, 4, 5). This path leaves selectedIndex unchanged.
          cursor2.handleKey(-6);
          cursor2.resultCode = 15;
        }
        break;
      case 17:
        // lastKeyCode is overwritten with the mapped code, so every later check in this case sees
        // the mapped value.
        lastKeyCode = mapKey(lastKeyCode);
        if (lastKeyCode == -7) {
          if (bootImage == null) {
            bootImage = loadImage("/boxindex.png");
          }
          battleMenu = new MenuPanel(cursorFrames, null, 0,
              screenHeight + cursorFrames[0].getHeight(), 0,
              screenHeight - cursorFrames[0].getHeight(), 0, -5, 20, (byte) 1);
          resetState2();
          banner.handleKey(-6);
          banner.resultCode = 15;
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
          if (bootImage == null) {
            bootImage = loadImage("/boxindex.png");
          }
          battleMenu = new MenuPanel(cursorFrames, null, 0,
              screenHeight + cursorFrames[0].getHeight(), 0,
              screenHeight - cursorFrames[0].getHeight(), 0, -5, 20, (byte) 1);
          resetState2();
          rankPanel.handleKey(-6);
          rankPanel.resultCode = 15;
          battleMenu.selectedIndex = 2;
        } else if (lastKeyCode == -1) {
          // The grid has three cells per row. Up and down move a whole row (±3), and a move off
          // the grid is undone. battleCount is the first of three visible rows, and
          // loadColumn(battleCount*3) refills the nine-slot armorSlots window.
          if ((cursorIndex2 -= 3) < 0) {
            cursorIndex2 += 3;
          }
          if (cursorIndex2 / 3 < battleCount) {
            if (--battleCount < 0) battleCount = 0;
            loadColumn(battleCount * 3);
          }
        } else if (lastKeyCode == -2) {
          if ((cursorIndex2 += 3) > columnSource.length - 1) {
            cursorIndex2 -= 3;
          }
          if (cursorIndex2 / 3 - battleCount > 2) {
            // The last row is (length-1)/3. With 36 entries that is row 11.
            if (++battleCount > (columnSource.length - 1) / 3) {
              battleCount = (columnSource.length - 1) / 3;
            }
            loadColumn(battleCount * 3);
          }
        } else if (lastKeyCode == -3) {
          // Left and right stay inside the row because cursorIndex2/3*3 is the row start. For
          // example, from 7 the cursor ranges over 6 to 8.
          if (cursorIndex2 > cursorIndex2 / 3 * 3) {
            cursorIndex2--;
          }
        } else if (lastKeyCode == -4) {
          if (cursorIndex2 < cursorIndex2 / 3 * 3 + 2) {
            cursorIndex2++;
          }
        } else if (lastKeyCode == -5) {
          // This is the window index. For example, cursorIndex2 10 with battleCount 2 reads
          // armorSlots[4].
          if (armorSlots[cursorIndex2 - battleCount * 3] > 0) {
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
          if (bootImage == null) {
            bootImage = loadImage("/boxindex.png");
          }
          battleMenu = new MenuPanel(cursorFrames, null, 0,
              screenHeight + cursorFrames[0].getHeight(), 0,
              screenHeight - cursorFrames[0].getHeight(), 0, -5, 20, (byte) 1);
          resetState2();
          flashSprite.handleKey(-6);
          flashSprite.resultCode = 15;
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
            dialogPanel2.handleKey(-6);
            break;
          case -5:
            if (focusPane == 0) {
              if (exchangeMode == 22) {
                // sel<<1 turns a buffer index into a window index. For example, cursorP 7 with sel
                // 2 reads slot 3.
                if (armorSlots[cursorP - (sel << 1)] > 0) {
                  showItemInfo(2);
                }
              } else if (exchangeMode == 23) {
                if (armBytes[cursorP - (sel << 1)] > 0) {
                  showItemInfo(4);
                }
              }
            } else if (focusPane == 1) {
              if (bagGrid[cursorP - (sel << 1)] > 0) {
                if (exchangeMode == 22) {
                  showItemInfo(3);
                } else if (exchangeMode == 23) {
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
          mode = actionType;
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
        int cursorP2, sel2;
        if (focusPane == 0) {
          cursorP2 = armState;
          sel2 = cursorRow;
        } else {
          cursorP2 = coinState;
          sel2 = rightRow;
        }
        index = cursorP2;
        // The left pane here is a fixed 2×2 block, cells 0 to 3, and cursorRow stays 0. Cells 2
        // and 3 act as commands. The right pane scrolls like modes 22 and 23 but always reloads
        // with loadRow.
        switch (lastKeyCode) {
          case -7:
            if (bootImage == null) {
              bootImage = loadImage("/boxindex.png");
            }
            battleMenu = new MenuPanel(cursorFrames, null, 0, screenHeight + cursorFrames[0].getHeight(), 0,
                screenHeight - cursorFrames[0].getHeight(), 0, -5, 20, (byte) 1);
            resetState2();
            boardSprite.handleKey(-6);
            boardSprite.resultCode = 15;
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
              // The index needs no window offset because sel2 is 0 in the left pane.
              if (equipQueue[cursorP2 - (sel2 << 1)] > 0) {
                showItemInfo(7);
              }
              // Cell 3 returns the queued items the same way the exit path does. Cell 2 calls
              // resolveTurn.
              if (cursorP2 == 3) {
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
              } else if (cursorP2 == 2) {
                resolveTurn();
              }
            } else if (focusPane == 1) {
              if (armBytes[cursorP2 - (sel2 << 1)] > 0) {
                showItemInfo(6);
              }
            }
            break;
          case -4:
            if (cursorP2 < (index / 2 << 1) + 2) {
              cursorP2++;
            }
            if (focusPane == 0) {
              if (cursorP2 < (index / 2 << 1) + 2) {
                armState = cursorP2;
                cursorRow = sel2;
              } else {
                armState = (index / 2 << 1) + 1;
                cursorRow = sel2;
                coinState = (rightRow << 1) + (armState / 2 - cursorRow << 1);
                focusPane = 1;
              }
            } else {
              if (cursorP2 >= (index / 2 << 1) + 2) {
                cursorP2 = (index / 2 << 1) + 1;
              }
              coinState = cursorP2;
              rightRow = sel2;
            }
            break;
          case -3:
            if (cursorP2 >= index / 2 << 1) {
              cursorP2--;
            }
            if (focusPane == 1) {
              if (cursorP2 < index / 2 << 1) {
                coinState = index / 2 << 1;
                rightRow = sel2;
                armState = (cursorRow << 1) + (coinState / 2 - rightRow << 1) + 1;
                // Crossing back from the right pane is capped at cell 3, the last cell of the 2×2
                // block.
                if (armState > 3) armState = 3;
                focusPane = 0;
              } else {
                coinState = cursorP2;
                rightRow = sel2;
              }
            } else {
              if (cursorP2 < index / 2 << 1) {
                cursorP2 = index / 2 << 1;
              }
              armState = cursorP2;
              cursorRow = sel2;
            }
            break;
          case -2:
            if (focusPane == 0) {
              cursorP2 += 2;
              // In the left pane, up and down only switch between rows 0 and 1.
              if (cursorP2 > 3) {
                cursorP2 -= 2;
              }
              armState = cursorP2;
              cursorRow = 0;
            } else if (focusPane == 1) {
              cursorP2 += 2;
              if (cursorP2 > columnSource.length - 1) {
                cursorP2 -= 2;
              }
              if (cursorP2 / 2 - sel2 > 2) {
                sel2++;
                if (sel2 > (columnSource.length - 1) / 2 - 2) {
                  sel2 = (columnSource.length - 1) / 2 - 2;
                }
                loadRow(sel2 << 1);
              }
              coinState = cursorP2;
              rightRow = sel2;
            }
            break;
          case -1:
            if (focusPane == 0) {
              cursorP2 -= 2;
              if (cursorP2 < 0) {
                cursorP2 += 2;
              }
              armState = cursorP2;
              cursorRow = 0;
            } else if (focusPane == 1) {
              cursorP2 -= 2;
              if (cursorP2 < 0) {
                cursorP2 += 2;
              }
              if (cursorP2 / 2 < sel2) {
                if (--sel2 < 0) sel2 = 0;
                loadRow(sel2 << 1);
              }
              coinState = cursorP2;
              rightRow = sel2;
            }
            break;
          default:
            break;
        }
        break;
      case 33:
      case 34:
        if (lastKeyCode == -7) {
          mode = actionType;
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
            if (bootImage == null) {
              bootImage = loadImage("/boxindex.png");
            }
            battleMenu = new MenuPanel(cursorFrames, null, 0,
                screenHeight + cursorFrames[0].getHeight(), 0,
                screenHeight - cursorFrames[0].getHeight(), 0, -5, 20, (byte) 1);
            resetState2();
            infoPanel.handleKey(-6);
            infoPanel.resultCode = 15;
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
            if (cursorIndex2 < 9) {
              cursorIndex2 += 3;
            } else if (cursorIndex2 == 9) {
              cursorIndex2 = 3;
            } else if (cursorIndex2 == 10) {
              cursorIndex2 = 4;
            } else if (cursorIndex2 == 11) {
              cursorIndex2 = 5;
            } else if (cursorIndex2 < 14) {
              cursorIndex2++;
            } else if (cursorIndex2 == 14) {
              cursorIndex2 = 12;
            } else if (cursorIndex2 == 15) {
              cursorIndex2 = 14;
            }
            break;
          case -3:
            if (cursorIndex2 == 3) {
              cursorIndex2 = 9;
            } else if (cursorIndex2 == 4) {
              cursorIndex2 = 10;
            } else if (cursorIndex2 == 5) {
              cursorIndex2 = 11;
            } else if (cursorIndex2 < 12) {
              cursorIndex2 -= 3;
            } else if (cursorIndex2 == 12) {
              cursorIndex2 = 14;
            } else if (cursorIndex2 < 15) {
              cursorIndex2--;
            } else if (cursorIndex2 == 15) {
              cursorIndex2 = 14;
            }
            break;
          case -2:
            if (cursorIndex2 == 3) {
              cursorIndex2 = 15;
            } else if (cursorIndex2 < 6) {
              cursorIndex2--;
            } else if (cursorIndex2 == 6) {
              cursorIndex2 = 13;
            } else if (cursorIndex2 < 9) {
              cursorIndex2--;
            } else if (cursorIndex2 == 9) {
              cursorIndex2 = 14;
            } else if (cursorIndex2 < 12) {
              cursorIndex2--;
            } else if (cursorIndex2 == 12) {
              cursorIndex2 = 5;
            } else if (cursorIndex2 == 13) {
              cursorIndex2 = 8;
            } else if (cursorIndex2 == 14) {
              cursorIndex2 = 11;
            } else if (cursorIndex2 == 15) {
              cursorIndex2 = 12;
            }
            break;
          case -1:
            if (cursorIndex2 < 5) {
              cursorIndex2++;
            } else if (cursorIndex2 == 5) {
              cursorIndex2 = 12;
            } else if (cursorIndex2 < 8) {
              cursorIndex2++;
            } else if (cursorIndex2 == 8) {
              cursorIndex2 = 13;
            } else if (cursorIndex2 < 11) {
              cursorIndex2++;
            } else if (cursorIndex2 == 11) {
              cursorIndex2 = 14;
            } else if (cursorIndex2 <= 14) {
              cursorIndex2 = 15;
            } else if (cursorIndex2 == 15) {
              cursorIndex2 = 3;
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
          if (animationSheet != null) {
            animationSheet = null;
          }
          cellSize = 8;
          gridSize = 8;
          mode = actionType;
        }
        break;
      case 47:
        switch (lastKeyCode) {
          case -7:
            if (bootImage == null) {
              bootImage = loadImage("/boxindex.png");
            }
            battleMenu = new MenuPanel(cursorFrames, null, 0,
                screenHeight + cursorFrames[0].getHeight(), 0,
                screenHeight - cursorFrames[0].getHeight(), 0, -5, 20, (byte) 1);
            resetState2();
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
            exp = 0;
            // actionType 47 makes mode 11 return here instead of to mode 6.
            actionType = 47;
            mode = 11;
            break;
          case -5:
          case 53:
            if (charSlots[2].chapter == 0) {
              if (checkSceneTrigger(5, 2, 15)
                  || checkSceneTrigger(5, 23, 24)
              ) break;
            } else if (charSlots[2].chapter == 1) {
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
            } else if (charSlots[2].chapter == 2) {
              if (checkSceneTrigger(6, 6, 7)) break;
            } else if (charSlots[2].chapter == 7) {
              if (checkSceneTrigger(6, 7, 2)) break;
            } else if (charSlots[2].chapter == 8) {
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
            if (colorCycle[colorIndex] == 1) {
              boolean used = false;
              if (player.attackPower < player.attackRange) {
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
                  fadeLevel = 2;
                  setMessage(1);
                }
              } else {
                setMessage(2);
              }
            } else if (colorCycle[colorIndex] == 2) {
              boolean used = false;
              if (player.armor < player.moveSpeed) {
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
                  fadeLevel = 5;
                  setMessage(1);
                }
              } else {
                setMessage(3);
              }
            } else if (colorCycle[colorIndex] == 3) {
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
                fadeLevel = 8;
                setMessage(1);
              }
            } else if (colorCycle[colorIndex] > 3) {
              if (player.armor >= levelConfig[colorCycle[colorIndex] - 4][3]) {
                loadSkillImages();
                attackPressed = true;
              } else {
                fadeLevel = 9;
                setMessage(4);
              }
            }
            break;
          case '*':
            if (colorIndex < 3) {
              if (cooldown > 0) {
                cooldown--;
              }
            } else {
              if (colorIndex == 6) {
                cooldown = 3;
                loadMap(colorIndex - 4);
              } else {
                loadMap(colorIndex - 2);
              }
            }
            if (colorIndex < 6) {
              colorIndex++;
            } else {
              colorIndex = 0;
              loadMap(0);
            }
            break;
          case '0':
            if (backgroundImage == null) {
              backgroundImage = loadImage("/wm.png");
            }
            if (animationSheet == null) {
              animationSheet = loadImage("/point.png");
            }
            actionType = mode;
            mode = 40;
            break;
          default:
            break;
        }
        break;
      case 50:
        // Confirming sets gameFlag 1 and loads assets. Back sets 0 and skips loadAssets.
        if (mapKey(lastKeyCode) == -5) {
          gameFlag = 1;
          mapImage2 = null;
          loadResources();
          loadAssets();
        } else if (lastKeyCode == -7) {
          gameFlag = 0;
          mapImage2 = null;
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
          mode = 2;
        }
        break;
      case 102:
        if (mapKey(lastKeyCode) == -5) {
          // tickCount is set before the request. Back alone exits without the request.
          tickCount = 2;
          try {
            ((MIDlet) ARPGMIDlet.instance).platformRequest(serverUrl);
          } catch (Exception e) {
          }
          ((MIDlet) ARPGMIDlet.instance).notifyDestroyed();
        }
        if (mapKey(lastKeyCode) == -7) ((MIDlet) ARPGMIDlet.instance).notifyDestroyed();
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
          mode = 2;
        } else if (mapKey(lastKeyCode) == -7) {
          // The level is cleared and music stopped before quitting.
          clearLevel(true);
          stopMusic();
          ARPGMIDlet.quit();
        }
        break;
      case 109:
        if (lastKeyCode == -7) {
          // Back returns to the caller: actionType 1 reloads resources, 2 goes to the title and 11
          // to the in-game menu. Any other value leaves mode unchanged.
          if (actionType == 1) {
            loadResources();
          } else if (actionType == 2) {
            mode = 2;
          } else {
            if (actionType == 11) mode = 11;
          }
        } else {
          if (mapKey(lastKeyCode) == -5) {
            // gameFlag flips between 0 and 1. 0 goes with stopMusic and 1 with loadAssets.
            gameFlag = (byte) (1 - gameFlag);
            if (gameFlag == 0) {
              stopMusic();
            } else if (gameFlag == 1) {
              loadAssets();
            }
          }
        }
        break;
      case 110:
        if (lastKeyCode == -7) {
          // Goes back to the mode held in gameState.
          mode = gameState;
          loadAssets();
        }
        break;
      default:
        break;
    }

    // Clears the flag, so the next key has to be confirmed again.
    confirmed = false;
  }
}
