import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shops, opened by the script command I and worked with keys. */
public class ShopTest {
    @BeforeClass
    public static void newGame() {
        Phone.startToTitle();
        Phone.key(-5);
        Phone.key(-7);
        Phone.key(-7);
        readCaptionsUntil(6);
    }

    /** Pages the captions (select) until the game shows the mode and no script runs. */
    static void readCaptionsUntil(final int mode) {
        Phone.waitUntil(() -> {
            if (GameCanvas.mode == 8) {
                Phone.key(-5);
            }
            return GameCanvas.mode == mode && GameCanvas.delay == 5;
        }, 20000);
    }

    static byte[] bytes(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return (byte[]) f.get(null);
    }

    @Test
    public void theChiefSellsAPotionForTenAndTakesItBackForFive() throws Exception {
        // setup: the hero stands on the chief's talk spot (2,15), facing up-left
        GameCanvas.player.posX = 2 * 16 + 4;
        GameCanvas.player.posY = 15 * 16 + 2;
        GameCanvas.player.state = 5;
        Phone.key(-5); // the first talk: a welcome
        readCaptionsUntil(6);
        Phone.key(-5); // every later talk: the item shop
        readCaptionsUntil(22);
        int gold = GameCanvas.player.cooldown;
        byte[] goods = bytes("columnSource");

        Phone.key(-4);
        Phone.key(-4); // the stock's first item, 10 gold
        Phone.key(-5);
        assertEquals(25, GameCanvas.mode);
        Phone.key(-5);
        assertEquals(22, GameCanvas.mode);
        assertEquals(gold - 10, GameCanvas.player.cooldown);
        assertEquals(1, goods[0]);

        Phone.key(-3);
        Phone.key(-3); // the hero's first cell
        Phone.key(-5);
        assertEquals(24, GameCanvas.mode);
        Phone.key(-5);
        assertEquals(gold - 5, GameCanvas.player.cooldown);
        assertEquals(0, goods[0]);

        Phone.key(-7);
        Phone.waitUntil(() -> GameCanvas.mode == 6, 3000);
    }

    @Test
    public void theBlacksmithsListForLevelSixEndsWithTheEquipmentTable() throws Exception {
        // setup: a level-6 hero talks to the blacksmith of scene 2 (its dia.s runs "I 1")
        GameCanvas.player.level = 6;
        Method load = GameCanvas.class.getDeclaredMethod("loadScript", Dialog.class, String.class);
        load.setAccessible(true);
        load.invoke(ARPGMIDlet.gameCanvas, new Dialog("/2"), "/dia.s");
        readCaptionsUntil(23);

        Phone.key(-4);
        Phone.key(-4);
        for (int row = 0; row < 5; row++) {
            Phone.key(-2);
        }
        // the first cell of the sixth row, past the last of the ten items: nothing to show
        Phone.key(-5);
        assertEquals(23, GameCanvas.mode);
        Phone.key(-7);
        Phone.waitUntil(() -> GameCanvas.mode == 6, 3000);
    }
}
