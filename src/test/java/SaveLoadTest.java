import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** The system menu saves to HWRMS; 读取进度 on the title reads it back after a restart. */
public class SaveLoadTest {
    static final String[] STATS = {"cooldown", "level", "effectTimer", "hp", "maxHp",
        "mp", "maxMp", "attack", "defense", "talentPoints"};
    static final int[] SAVED = {501, 7, 303, 404, 404, 55, 55, 77, 33, 9};

    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void readingTheSaveAfterARestartRestoresTheHero() throws Exception {
        Phone.startToTitle();
        Phone.key(-5);
        Phone.key(-7);
        Phone.key(-7);
        ShopTest.readCaptionsUntil(6);
        // setup: the hero has reached scene 2, stands on its tile (6,7), with these stats and
        // one more item in the bag
        GameCanvas.charSlots[2].value = 2;
        GameCanvas.player.posX = 6 * 16 + 4;
        GameCanvas.player.posY = 7 * 16 + 2;
        for (int i = 0; i < STATS.length; i++) {
            field(Actor.class, STATS[i]).setInt(GameCanvas.player, SAVED[i]);
        }
        ShopTest.bytes("bagItems")[20] = 3;

        Phone.key(-6);
        Phone.key(-2);
        Phone.key(-5); // 保存游戏
        Phone.waitUntil(() -> GameCanvas.mode == 55, 3000);
        Phone.key(-5);
        assertEquals(6, GameCanvas.mode);
        GameCanvas.player.attack = 1;
        Phone.key(-6);
        Phone.key(-1);
        Phone.key(-5); // 退出游戏
        assertEquals(107, GameCanvas.mode);
        Phone.key(-5);
        Phone.waitUntil(() -> GameCanvas.mode == 2, 3000);

        // the MIDlet starts again; the old game loop has no exit of its own, so it is stopped
        ((Thread) field(GameCanvas.class, "gameThread").get(ARPGMIDlet.gameCanvas)).stop();
        ARPGMIDlet.gameCanvas = null;
        Phone.startToTitle();
        Phone.key(-4);
        Phone.key(-5); // 读取进度
        Phone.waitUntil(() -> GameCanvas.mode == 6, 10000);

        assertEquals(2, GameCanvas.charSlots[2].value);
        assertEquals(6, GameCanvas.player.posX / 16);
        assertEquals(7, GameCanvas.player.posY / 16);
        for (int i = 0; i < STATS.length; i++) {
            assertEquals(STATS[i], SAVED[i], field(Actor.class, STATS[i]).getInt(GameCanvas.player));
        }
        assertEquals(3, ShopTest.bytes("bagItems")[20]);
    }
}
