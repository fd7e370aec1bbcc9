/*
 * Drives the hash and star keys on the map: hash spends a bag item to raise HP only when HP is
 * below the maximum, and star steps a shortcut index whose item hash then uses.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuickBarTest {
    @Test
    public void hashUsesAPotionOnlyBelowFullHpAndStarMovesToTheReturnScroll() {
        Phone.startToTitle();
        Phone.startNewGame();
        byte[] bag = Hero.bytes("columnSource");
        bag[0] = 1;
        GameCanvas.player.hp = 50;
        Phone.key('#');
        Phone.waitUntil(() -> GameCanvas.player.hp == 80, 3000);
        assertEquals(0, bag[0]);
        // HP comes back by one every 101 frames
        Phone.waitUntil(() -> GameCanvas.player.hp == 81, 15000);
        // At full HP the same hash key must leave the potion in the bag.
        bag[0] = 1;
        GameCanvas.player.hp = GameCanvas.player.maxHp;
        Phone.key('#');
        assertEquals(1, bag[0]);

        Phone.walkTo(462, 130);
        Phone.waitUntil(() -> GameCanvas.mode == 6 && GameCanvas.charSlots[2].value == 1, 10000);
        bag[1] = 4;
        Phone.key('*');
        Phone.key('*');
        assertEquals((byte) 2, Hero.get("shortcutIndex"));
        // the HUD highlights the third of the four frames, counted from the right
        assertEquals((byte) 1, Hero.get("cooldown"));
        Phone.key('#');
        Phone.waitUntil(() -> GameCanvas.mode == 6 && GameCanvas.charSlots[2].value == 0, 10000);
        assertEquals(0, bag[1]);
        // The used item takes the hero back to x 128, with the scene value returning to 0.
        assertEquals(8 * 16, GameCanvas.player.posX);
    }
}
