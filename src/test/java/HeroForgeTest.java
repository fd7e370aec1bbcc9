import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HeroForgeTest {
    @Test
    public void gemUpgradesTheItemByChanceAndTheItemsComeBack() {
        Hero.newGame();
        byte[] bag = Hero.bytes("bagItems");
        byte[] slots = Hero.bytes("discardCards");
        byte[] weapon = ((byte[][]) Hero.get("equipmentStats"))[3];
        Hero.open(4);
        assertEquals(31, GameCanvas.mode);
        // bag cell 0, weapon 4, into the first slot; compose with the second slot empty
        Hero.keys(-4, -4, -5, -5);
        assertEquals(4, slots[0]);
        assertEquals(0, bag[0]);
        Hero.keys(-3, -2, -3, -5);
        assertEquals(32, GameCanvas.mode);
        // bag cell 4, a gem, into the second slot; compose
        Hero.keys(-5, -4, -4, -2, -5, -5);
        assertEquals(8, slots[1]);
        Hero.keys(-3, -3, -5);
        if (GameCanvas.mode == 37) {
            assertArrayEquals(new byte[] {1, 0, 25, 0, 0, 25, 1}, weapon);
        } else {
            assertEquals(36, GameCanvas.mode);
            assertArrayEquals(new byte[] {1, 0, 20, 0, 0, 15, 0}, weapon);
        }
        assertArrayEquals(new byte[] {4, 0, 0, 0}, slots);
        // the return cell gives the weapon back to the first free cell
        Hero.keys(-5, -4, -5);
        assertEquals(31, GameCanvas.mode);
        assertEquals(4, bag[0]);
        assertEquals(0, slots[0]);
        // bag cell 2, helmet 1, into a slot and out again
        Hero.keys(-4, -5, -5);
        assertEquals(1, slots[0]);
        assertEquals(0, bag[2]);
        Hero.keys(-3, -1, -3, -5, -5);
        assertEquals(0, slots[0]);
        assertEquals(1, bag[2]);
        // weapon 4 into a slot, then F2
        Hero.keys(-4, -4, -5, -5);
        assertEquals(4, slots[0]);
        Hero.close();
        assertEquals(4, bag[0]);
        assertEquals(0, slots[0]);
    }
}
