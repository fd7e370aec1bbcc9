import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas
    extends Canvas implements Runnable {

  private Image[] frameImages;
  private Image[] iconImages;
  
  private static byte subMode;

  private RecordStore rStore;

  // record id of the saved game inside "HWRMS"
  private static int recordId = 0;
  
  private static Player mp3Player;
  
  private static boolean run;
  
  private static byte menuState;

  private static Image backImage, foreImage;
  
  private static Graphics g;
  
  private static String textHint, textState, str5, str3;
  
  private static String[] menuStr;
  
  private static String[] menuOption;
  private static String[] optionTexts;
  
  private static String[] infoTexts;

  public static byte mode;
  
  public static final Font font;
  
  
  public static int screenWidth, screenHeight;

  // frame image used for the corners of dialog panels
  private static Image listImage;

  static Hero player;

  private static int dialogWidth;
  private static int dialogHeight;

  private static byte[] bagSlots;
  private static byte[] bagItems;
  private static byte[] columnSource;

  public static Slot[] charSlots;

  private static byte[] equipRequired;
  static byte[] flags;
  private static byte[] counters;
  private static byte[] imageBuffer;

  private void drawHud2(Graphics g) {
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
      g.drawString(str3, screenWidth >> 1, dialogY + 8, 17);
      return;
    }

    if (mode == 36) {
      g.drawString(textState, screenWidth >> 1, dialogY + 8, 17);
      return;
    }
  
    
    if (mode == 37) {
      g.drawString(str5, screenWidth >> 1, dialogY + 8, 17);
      return;
    }

    if (mode == 32) {
      g.drawString(textHint, screenWidth >> 1, dialogY + 8, 17);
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

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);

        // The order of these writes is the record layout, so reading a save back must follow the
        // same sequence.
        o.writeInt(charSlots[2].value);
        o.writeInt(charSlots[3].value);

        o.writeInt(player.level);
        o.writeInt(player.exp);
        o.writeInt(player.hp);
        o.writeInt(player.mp);
        o.writeInt(player.gold);
        o.writeInt(player.strength);
        o.writeInt(player.agility);
        o.writeInt(player.intellect);
        o.writeInt(player.stamina);
        o.writeInt(player.attack);
        o.writeInt(player.defense);
        o.writeInt(player.talentPoints);

        // Each array is written as an int length followed by its bytes, so arrays may change size
        // between saves.
        o.writeInt(bagSlots.length);
        for (i = 0; i < bagSlots.length; i++) {
          o.writeByte(bagSlots[i]);
        }
        o.writeInt(bagItems.length);
        for (i = 0; i < bagItems.length; i++) {
          o.writeByte(bagItems[i]);
        }

        o.writeInt(columnSource.length);
        for (i = 0; i < columnSource.length; i++) {
          o.writeByte(columnSource[i]);
        }
        o.writeInt(equipRequired.length);
        for (i = 0; i < equipRequired.length; i++) {
          o.writeByte(equipRequired[i]);
        }

        o.writeInt(flags.length);
        for (i = 0; i < flags.length; i++) {
          o.writeByte(flags[i]);
        }

        o.writeInt(counters.length);
        for (i = 0; i < counters.length; i++) {
          o.writeByte(counters[i]);
        }
        o.writeInt(imageBuffer.length);
        for (i = 0; i < imageBuffer.length; i++) {
          o.writeByte(imageBuffer[i]);
        }

        this.rStore = RecordStore.openRecordStore("HWRMS", true);

        byte[] arrayb = b.toByteArray();
        if (this.rStore.getNumRecords() == 0) {
          recordId = this.rStore.addRecord(arrayb, 0, arrayb.length);
        } else {
          this.rStore.setRecord(recordId, arrayb, 0, arrayb.length);
        }
        this.rStore.closeRecordStore();

        o.close();
        b.close();
      } catch (Exception e) {
        // The store may be null or already closed here, so any error from closing is ignored.
        try {
          this.rStore.closeRecordStore();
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

    Image image = this.listImage;
    int w_ = w;
    int y_ = y;
    int x_ = x;
    Graphics g_ = g;
    GameCanvas v = this;

    g_.setFont(font);

    g_.setColor(206, 177, 105);
    
    // Each fill is inset further, giving rings at 1, 2, 3 and 5 pixels from the edge.
    g_.fillRect(x_ + 1, y_ + 1, w_ - 2, h - 2);
    g_.setColor(0x301815);
    g_.fillRect(x_ + 2, y_ + 2, w_ - 4, h - 4);
    g_.setColor(0x837B76);
    g_.fillRect(x_ + 3, y_ + 3, w_ - 6, h - 6);
    g_.setColor(0x2B2015);
    g_.fillRect(x_ + 5, y_ + 5, w_ - 10, h - 10);

    // one corner image, transformed for each of the four corners
    g.drawImage(image, x, y, 0);

    drawImageRegion(g, image, x + w, y, 24);

    // Transform 6 is TRANS_ROT270 and anchor 36 is BOTTOM | LEFT, so the bottom-left corner is
    // pinned to y + h.
    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 6, x, y + h, 36);

    drawImageRegionFlipped(g, image, x + w, y + h, 40);
  }

}
