import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {
    @Test
    public void swingsHurtTheEnemyWhoStrikesBackAndItsDeathBringsExpAndALevel() {
        Phone.startToTitle();
        Phone.startNewGame();
        Phone.walkTo(462, 130);
        Phone.waitUntil(() -> GameCanvas.mode == 6 && GameCanvas.charSlots[2].value == 1, 10000);
        Phone.walkTo(302, 130);
        Phone.waitUntil(() -> GameCanvas.mode == 6 && GameCanvas.charSlots[2].value == 2, 10000);
        Actor hero = GameCanvas.player;
        Actor foe = Phone.actor(20);
        hero.effectTimer = 29;
        // an enemy strikes when it walks into the hero, so he holds his swing until it has
        for (int i = 0; i < 80 && hero.hp == 100; i++) {
            Phone.stepToward(foe);
        }
        assertTrue("the enemy struck the hero", hero.hp < 100);
        for (int i = 0; i < 80 && foe.hp == 40; i++) {
            Phone.fightStep(foe);
        }
        // each hit of a swing takes the hero's attack (20) less the enemy's defence (2); a kill
        // clamps hp at 0, and the death pose may come a few frames later
        if (foe.hp > 0) {
            assertEquals(0, (40 - foe.hp) % (20 - 2));
        }
        for (int i = 0; i < 80 && foe.animState != 6; i++) {
            Phone.fightStep(foe);
        }
        assertEquals(6, foe.animState);
        assertEquals(2, hero.level);
        assertEquals(105, hero.maxHp);
        assertEquals(45, hero.maxMp);
        assertEquals(21, hero.attack);
        // past level 10 the need is level * 40 and (level % 10) per cent of that: 444 at level 11
        hero.level = 11;
        hero.effectTimer = 444;
        Hero.exitEast(18);
        Phone.defeat(20);
        assertEquals(12, hero.level);
    }
}
