import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroItemsTest {
    @Test
    public void potionsFillUpToTheMaximumAndTheScrollGoesHome() {
        Hero.newGame();
        // the chief's shop: two HP potions (+30), the return scroll, an MP potion (+20)
        Hero.shop();
        Hero.keys(-5, -5, -5, -5, -2, -4, -5, -5, -2, -3, -5, -5, -7);
        Phone.waitUntil(() -> GameCanvas.mode == 6, 5000);
        Hero.exitEast(28);
        Actor hero = GameCanvas.player;
        hero.hp = 50;
        hero.mp = 5;
        Hero.open(2);
        assertEquals(19, GameCanvas.mode);
        Hero.keys(-5, -5);
        assertEquals(80, hero.hp, 1);
        Hero.keys(-4, -5, -5);
        assertEquals(hero.maxHp, hero.hp);
        Hero.keys(-2, -3, -5, -5);
        assertEquals(25, hero.mp, 1);
        Hero.keys(-1, -4, -4, -5, -5);
        Phone.waitUntil(() -> GameCanvas.mode == 6, 10000);
        assertEquals(0, GameCanvas.charSlots[2].value);
        assertEquals(128, hero.posX);
        assertEquals(288, hero.posY);
        assertEquals(0, Hero.bytes("columnSource")[2]);
    }

    @Test
    public void usingAnItemOnALaterPageKeepsThatPageShown() {
        Hero.newGame();
        Hero.shop();
        Hero.keys(-5, -5, -5, -5, -5, -5, -5, -5, -7);
        Phone.waitUntil(() -> GameCanvas.mode == 6, 5000);
        Hero.open(2);
        // row 3 scrolls the grid one row down; back up to cell 3, the fourth potion
        Hero.keys(-2, -2, -2, -1, -1, -5, -5);
        assertEquals(0, Hero.bytes("columnSource")[3]);
        // cell 3 is empty now: select opens nothing
        Phone.key(-5);
        assertEquals(19, GameCanvas.mode);
        Hero.close();
    }
}
