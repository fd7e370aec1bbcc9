import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroEquipmentTest {
    static Object look() {
        return Hero.get(Actor.class, GameCanvas.player, "bodyImage");
    }

    @Test
    public void equipSwapAndUnequipMoveTheItemAndItsBonuses() {
        Hero.newGame();
        byte[] slots = Hero.bytes("bagSlots");
        byte[] bag = Hero.bytes("bagItems");
        Object look = look();
        Hero.open(1);
        assertEquals(17, GameCanvas.mode);
        // the weapon slot holds item 5 (attack 10): off into the first free bag cell
        Hero.keys(-2, -5, -5);
        assertEquals(0, slots[1]);
        assertEquals(5, bag[12]);
        assertEquals(10, GameCanvas.player.attack);
        // bag cell 0 holds weapon 4 (attack 20): into the empty slot, and the hero looks other
        Hero.keys(-2, -2, -2, -5, -5);
        assertEquals(4, slots[1]);
        assertEquals(0, bag[0]);
        assertEquals(30, GameCanvas.player.attack);
        assertNotSame(look, look());
        // bag cell 1 holds weapon 6 (attack 30): it swaps with weapon 4
        Hero.keys(-4, -5, -5);
        assertEquals(6, slots[1]);
        assertEquals(4, bag[1]);
        assertEquals(40, GameCanvas.player.attack);
        // bag cell 4 holds a gem
        Hero.keys(-4, -4, -4, -5, -5);
        assertEquals(45, GameCanvas.mode);
        Phone.key(-5);
        assertEquals(17, GameCanvas.mode);
        Hero.close();
    }

    @Test
    public void reopenedWindowUsesTheBagCellItShows() {
        Hero.newGame();
        Hero.open(4);
        Hero.close();
        Hero.open(1);
        Hero.keys(-2, -2, -2, -2);
        for (int i = 0; i < 35; i++) {
            Phone.key(-4);
        }
        Hero.close();
        byte[] slots = Hero.bytes("bagSlots");
        byte[] bag = Hero.bytes("bagItems");
        byte weapon = bag[1];
        byte old = slots[1];
        Hero.open(1);
        Hero.keys(-2, -2, -2, -2, -4, -5, -5);
        assertEquals(weapon, slots[1]);
        assertEquals(old, bag[1]);
        Hero.close();
    }

    @Test
    public void unequipIntoAFullBagSaysTheBoxIsFull() {
        Hero.newGame();
        byte[] bag = Hero.bytes("bagItems");
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == 0) {
                bag[i] = 8;
            }
        }
        byte weapon = Hero.bytes("bagSlots")[1];
        Hero.open(1);
        Hero.keys(-2, -5, -5);
        assertEquals(28, GameCanvas.mode);
        assertEquals(weapon, Hero.bytes("bagSlots")[1]);
        Phone.key(-5);
        assertEquals(17, GameCanvas.mode);
        Hero.close();
    }
}
