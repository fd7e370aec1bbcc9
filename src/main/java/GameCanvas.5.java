import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static byte gameState;
    private RecordStore recordStore;
    private static int tickCount = 0;
    private static boolean paused;
    private static Player musicPlayer;
    private static boolean running;
    private static int level;
    private static byte menuState;
    private static Image backImage;
    private static Image overlayImage;
    private static Graphics bufferGraphics;
    private static String taskName;
    private static String statusText;
    private static String[] labels;
    public static String[] helpLines;
    private static String[][] itemTable;
    private static byte accessoryType;
    private boolean dialogOpen;
    private boolean attackPressed;
    private static Font smallFont;
    static Dialog dialog;
    static Dialog activeDialog;
    public static int screenWidth;
    public static int screenHeight;
    private Image slotIcon;
    static Image[] chestImages;
    static Image swordImage;
    static Image shieldImage;
    static Image potionImage;
    static Image coinImage;
    static Image keyImage;
    static Image gemImage;
    static Image scrollImage;
    private static Image titleImage;
    private static Image[] barImages;
    private static Image hudImage;
    private static Image[] loadingImages;
    private static Image barCap;
    private static Image inventoryImage;
    private static Image[] buttonImages2;
    static Image deathFrames;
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
    private Image mapImage;
    static Actor player;
    private static int actorCount;
    private static int effectCount;
    private static Actor[] actors;
    private static EffectAnimation[] effects;
    private int offsetX;
    private int offsetY2;
    private static String[] pendingScript;
    private boolean confirmed;
    private int lastKeyCode;
    private int lastTileX;
    private int lastTileY;
    private static MenuPanel bottomMenu;
    private static byte[] bagSlots;
    private static byte[] armBytes;
    private static byte[] bagItems;
    private static byte[] armorSlots;
    private static byte[] columnSource;
    private static byte[] bagGrid;
    private boolean firstRun = true;
    public static int delay;
    private static int elapsed;
    public static GameState[] charSlots;
    private static int menuIndex;
    private static int menuCount;
    private boolean drawEnabled = true;
    private byte[] itemSlots;
    private byte[] mapBuffer;
    private static byte[] equipRequired;
    static boolean busy;
    public static byte fadeLevel;
    static byte[] flags;
    private static byte[] counters;
    private static byte[] imageBuffer;
    private int cardY;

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
        final String text2 = new StringBuffer().append(text).append('\n').toString();
        for(int i = 0; i < text2.length(); ++i) {
            currentWidth += smallFont.charWidth(text2.charAt(i));
            // A width break cuts before the character that reached maxWidth, so that character
            // starts the next line. A newline break drops the newline itself.
            if(currentWidth >= maxWidth || text2.charAt(i) == '\n') {
                lines.addElement(new String(text2.substring(readPos, i)));
                readPos = i;
                if(text2.charAt(i) == '\n') {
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
            // Here tickCount holds a record id, not a tick count. The next id minus one is taken
            // as the id of the newest record.
            tickCount = recordStore.getNextRecordID();
            if(tickCount > 0) {
                --tickCount;
            }
            if(recordStore.getNumRecords() == 0) {
                // With an empty store, four zero bytes are written and nothing is read, so every
                // restored field keeps its current value.
                tickCount = recordStore.addRecord(savedData, 0, savedData.length);
            }
            else {
                final byte[] b = recordStore.getRecord(tickCount);
                final ByteArrayInputStream bb = new ByteArrayInputStream(b);
                final DataInputStream dis = new DataInputStream(bb);
                charSlots[2].value = dis.readInt();
                charSlots[3].value = dis.readInt();
                player.posX = dis.readInt();
                player.posY = dis.readInt();
                player.cooldown = dis.readInt();
                player.loopCount = dis.readInt();
                player.effectTimer = dis.readInt();
                player.attackPower = dis.readInt();
                player.attackRange = dis.readInt();
                player.armor = dis.readInt();
                player.moveSpeed = dis.readInt();
                player.knockDelay = dis.readInt();
                player.knockDistance = dis.readInt();
                player.jumpHeight = dis.readInt();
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
                    equipRequired[i] = dis.readByte();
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

    private void initGame(final boolean restore) {
        int i = 0;
        running = false;
        bottomMenu = null;
        clearScript();
        delay = 5;
        menuIndex = 0;
        menuCount = 0;
        charSlots = new GameState[5];
        fadeLevel = 0;
        itemSlots = new byte[7];
        mapBuffer = new byte[4];
        equipRequired = new byte[16];
        mapBuffer[0] = itemSlots[0] = 1;
        mapBuffer[1] = itemSlots[1] = 2;
        mapBuffer[2] = itemSlots[2] = 3;
        loadingImages = new Image[2];
        for(i = 0; i < loadingImages.length; ++i) {
            loadingImages[i] = loadImage(new StringBuffer().append("/loading").append(i).append(".png").toString());
        }
        inventoryImage = loadImage("/number.png");
        showMessage("");
        pendingScript = null;
        dialog = new Dialog("/cctv1.tv");
        barImages = new Image[1];
        ImageSlicer slicer = null;
        try {
            slicer = new ImageSlicer(1, this.getClass().getResourceAsStream("/common.png"), screenWidth, screenHeight);
        }
        catch(IOException e) {}
        chestImages = new Image[4];
        for(i = 0; i < chestImages.length; ++i) {
            // Tile indexes of common.png are fixed, 0 to 15. Reordering the sheet changes every
            // image below.
            chestImages[i] = slicer.getTile(i);
        }
        gemImage = slicer.getTile(4);
        coinImage = slicer.getTile(5);
        keyImage = slicer.getTile(6);
        shieldImage = slicer.getTile(7);
        potionImage = slicer.getTile(8);
        scrollImage = slicer.getTile(9);
        swordImage = slicer.getTile(10);
        barCap = slicer.getTile(11);
        barImages[0] = slicer.getTile(12);
        deathFrames = slicer.getTile(13);
        hudImage = slicer.getTile(14);
        slotIcon = slicer.getTile(15);
        buttonImages2 = new Image[7];
        for(i = 0; i < buttonImages2.length; ++i) {
            buttonImages2[i] = dialog.getImage(new StringBuffer().append("/box").append(i).append(".png").toString());
        }
        loadSprites();
        dialog.load();
        activeDialog = new Dialog("/co");
        offsetY2 = 0;
        offsetX = 0;
        // The player survives restarts. Only a newly created player gets hitPoints 1 and reset();
        // a kept one is just re-registered as the first actor.
        if(player == null) {
            player = new Actor(0, 0);
            player.hitPoints = 1;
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
            for(i = 0; i < elapsed; ++i) {
                advanceScript();
            }
        }
        if(!restore) {
            flags = new byte[5];
            counters = new byte[5];
            imageBuffer = new byte[12];
            initStage(1);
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
            if(accessoryType != 47) {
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
                initStage(1);
            }
            else if(counters[1] == 0 || flags[0] == 1) {
                initStage(2);
            }
            else if(flags[3] == 1) {
                initStage(5);
            }
            else if(flags[2] == 1) {
                initStage(4);
            }
            else if(flags[1] == 1) {
                initStage(3);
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
        if(digitImages != null) {
            digitImages = null;
        }
        if(letterImages != null) {
            letterImages = null;
        }
        if(arrowImages != null) {
            arrowImages = null;
        }
        if(numberImages != null) {
            numberImages = null;
        }
        if(emojiImages != null) {
            emojiImages = null;
        }
        if(fontImages != null) {
            fontImages = null;
        }
        if(weatherImages != null) {
            weatherImages = null;
        }
        if(lightImages != null) {
            lightImages = null;
        }
        if(waterImages != null) {
            waterImages = null;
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

    private void clearEffects() {
        for(int i = 0; i < effectCount; ++i) {
            effects[i] = null;
        }
        effectCount = 0;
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
                mapImage = slicer.getTile(0);
            }
            catch(IOException ex) {}
        }
    }

    /**
     * Keypad digits 2, 8, 4, 6 and 5 fold onto the same values as -1, -2, -3, -4 and -5, and -6
     * also becomes -5. Codes not listed also yield -1, the same value as -1 and 50.
     */
    public static int normalizeKey(final int keyCode) {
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
}
