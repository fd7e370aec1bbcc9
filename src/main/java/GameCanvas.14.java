import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
   private Image[] frameImages;
   private static Image background;
   private Image[] iconImages;
   private Image arrowImage2;
   private static byte gameState;
   private Image arrowIcon;
   private RecordStore recordStore;
   private static boolean running;
   private static int level;
   private static byte menuState;
   private static Graphics screenGraphics;
   private static Graphics bufferGraphics;
   private static String statusText;
   private static String[] importOptions;
   private static String[] buyOptions;
   private static String[] mapNames;
   private static String[] labels;
   private static String[] descriptionList;
   private static String[] questNames;
   private static String[] skillNames;
   private static String[] messages;
   private static String[] names;
   private static String[] bonusLabels;
   private static String[][] itemTable;
   private static byte[] rewardIndexes;
   private static byte[] dropIndexes;
   private static String[][] dialogTable;
   private static byte actionType;
   public static byte mode;
   private static Font smallFont;
   public static int lineHeight;
   public static int screenWidth;
   public static int screenHeight;
   static Random random;
   private Image slotIcon;
   private static Image armImage;
   private static Image boardImageAlt;
   static Actor player;
   private static int effectCount;
   private static EffectAnimation[] effects;
   private int animFrame;
   private static String[] dialogBlock;
   private static int goldCount;
   private byte cursorIndex2;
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
   private int scrollY = 0;
   private int offsetY = -4;
   public static byte fadeLevel;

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
      drawFrame(graphics, x, y, w, h);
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
         // In this branch goldCount is the text-area height. The area starts 26 pixels below the
         // panel top, under the title and icon row.
         graphics.setClip(x + 2, y + 26, w - 4, goldCount - 26);
         // Scroll the text upward every other frame and stop at the end.
         if (this.animFrame % 2 == 0) {
            // offsetY is -4, so the text moves up 4 pixels every other frame. It stops at the
            // text-area height when the whole block fits, otherwise at the block's full height.
            // The step that crosses the limit is undone.
            this.scrollY += this.offsetY;
            if (dialogBlock.length * lineHeight <= goldCount - 26) {
               if (this.scrollY < -(goldCount - 26)) {
                  this.scrollY -= this.offsetY;
               }
            } else if (this.scrollY < -dialogBlock.length * lineHeight) {
               this.scrollY -= this.offsetY;
            }
         }

         if (this.cursorIndex2 == 1) {
            graphics.setColor(16777215);
         } else if (this.cursorIndex2 == 2) {
            graphics.setColor(12583167);
         } else if (this.cursorIndex2 == 3) {
            graphics.setColor(16776192);
         } else if (this.cursorIndex2 == 4) {
            graphics.setColor(14877821);
         }

         if (mode == 4) {
            graphics.setColor(14612482);
         }

         for (int i = 0; i < lines.length; ++i) {
            // Lines start goldCount below the panel top and scroll into the clipped area from the
            // bottom.
            graphics.drawString(lines[i], x + 5, y + goldCount + this.scrollY + i * lineHeight, 0);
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
            int skill = cursorIndex;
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
            if (this.cursorIndex2 == 1) {
               graphics.setColor(16777215);
            } else if (this.cursorIndex2 == 2) {
               graphics.setColor(12583167);
            } else if (this.cursorIndex2 == 3) {
               graphics.setColor(16776192);
            } else if (this.cursorIndex2 == 4) {
               graphics.setColor(14877821);
            }

            graphics.drawString(itemTable[index][1], screenWidth >> 1, y + 4, 17);
            String[] options = skillNames;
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
            int index = armorSlots[cursorIndex - battleCount * 3] - 1;
            graphics.drawImage(armImage, x + 11 - index % columns * 18, y - index / columns * 18 + 7, 0);
            graphics.setClip(x, y, w, h);
            if (this.cursorIndex2 == 1) {
               graphics.setColor(16777215);
            } else if (this.cursorIndex2 == 2) {
               graphics.setColor(12583167);
            } else if (this.cursorIndex2 == 3) {
               graphics.setColor(16776192);
            } else if (this.cursorIndex2 == 4) {
               graphics.setColor(14877821);
            }

            graphics.drawString(dialogTable[index][0], screenWidth >> 1, y + 4, 17);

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
            if (this.cursorIndex2 == 1) {
               graphics.setColor(16777215);
            } else if (this.cursorIndex2 == 2) {
               graphics.setColor(12583167);
            } else if (this.cursorIndex2 == 3) {
               graphics.setColor(16776192);
            } else if (this.cursorIndex2 == 4) {
               graphics.setColor(14877821);
            }

            // When actionType is neither 22 nor 23 the title stays empty. In mode 24 iconIndex
            // then stays 0.
            String title = "";
            if (actionType == 22) {
               title = dialogTable[iconIndex][0];
            } else if (actionType == 23) {
               title = itemTable[iconIndex][1];
            }

            graphics.drawString(title, screenWidth >> 1, y + 4, 17);
            String[] options = descriptionList;
            if (mode == 25) {
               options = labels;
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
            if (this.cursorIndex2 == 1) {
               graphics.setColor(16777215);
            } else if (this.cursorIndex2 == 2) {
               graphics.setColor(12583167);
            } else if (this.cursorIndex2 == 3) {
               graphics.setColor(16776192);
            } else if (this.cursorIndex2 == 4) {
               graphics.setColor(14877821);
            }

            graphics.drawString(itemTable[iconIndex][1], screenWidth >> 1, y + 4, 17);
            String[] options = importOptions;
            if (mode == 34) {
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
      player.exp += (actor.power >> 3) + randomInt(10);
      int roll;
      // A roll of 0 gives gold, 1 gives a card from dropIndexes, 2 gives a card from
      // rewardIndexes, and 3 or 4 give nothing.
      if ((roll = Math.abs(random.nextInt()) % 5) == 0) {
         player.gold += actor.power / 10 + randomInt(3);
         player.message = new StringBuffer().append("得到金币 ").append(actor.power / 10).toString();
         setMessage(1000);
      } else if (roll == 1) {
         int index = Math.abs(random.nextInt()) % dropIndexes.length;
         // Card ids are stored one-based, so the table index gets +1. A false return shows the
         // failure message.
         if (addRowCard((byte)(dropIndexes[index] + 1))) {
            player.message = new StringBuffer().append("得到").append(dialogTable[dropIndexes[index]][0]).toString();
         } else {
            player.message = "箱子已满！";
         }

         setMessage(1000);
      } else if (roll == 2) {
         int index = Math.abs(random.nextInt()) % rewardIndexes.length;
         this.addReserveCard((byte)(rewardIndexes[index] + 1));
         player.message = new StringBuffer().append("得到").append(itemTable[rewardIndexes[index]][1]).toString();
         setMessage(1000);
      }

      boolean levelledUp = false;
      int oldLevel = player.level;
      int currentLevel;
      // Experience needed for the next level.
      player.nextExp = (currentLevel = player.level) <= 10 ? (currentLevel < 3 ? currentLevel * 30 : currentLevel * 40) : (currentLevel <= 100 ? player.exp + player.exp * (currentLevel - currentLevel / 10 * 10) / 100 : player.exp);
      boolean reached;
      if (player.exp < player.nextExp) {
         reached = false;
      } else {
         ++player.level;
         // Stat gains depend on the level before the increment. HP and MP cap at 200, power at 150
         // and agility at 100, and both pools are refilled to the new maxima.
         if (oldLevel <= 100) {
            player.maxHp += 5;
            player.maxMp += 5;
            ++player.strength;
            ++player.power;
            ++player.agility;
            if (player.maxHp > 200) {
               player.maxHp = 200;
            }

            if (player.maxMp > 200) {
               player.maxMp = 200;
            }

            if (player.power > 150) {
               player.power = 150;
            }

            if (player.agility > 100) {
               player.agility = 100;
            }

            player.hp = player.maxHp;
            player.mp = player.maxMp;
         }

         reached = true;
      }

      if (reached) {
         levelledUp = true;
         fadeLevel = 10;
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
}
