import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroTalentsTest {
    static void expect(int popup) {
        assertEquals(popup, GameCanvas.mode);
        Phone.key(-5);
        assertEquals(39, GameCanvas.mode);
    }

    @Test
    public void learnedSkillGoesOnTheQuickBarAndItsCastCostsMpAndHurts() {
        Hero.newGame();
        Actor hero = GameCanvas.player;
        Hero.open(3);
        assertEquals(39, GameCanvas.mode);
        Hero.keys(-5, -5);
        expect(7);
        assertEquals(2, hero.talentPoints);
        Hero.keys(-5, -5);
        expect(12);
        Hero.keys(-1, -1, -5, -5);
        expect(14);
        Hero.keys(-2, -5, -5);
        expect(7);
        assertEquals(0, hero.talentPoints);
        Hero.keys(-1, -5, -5);
        expect(5);
        Hero.keys(-5, -4, -5);
        expect(41);
        Hero.keys(-2, -5, -4, -5);
        expect(10);
        assertEquals(5, ((byte[]) Hero.get("shortcutCodes"))[3]);
        Hero.close();
        Hero.keys('*', '*', '*');
        Hero.exitEast(28);
        Hero.exitEast(18);
        Actor enemy = Phone.actor(20);
        Phone.press('#');
        Phone.waitUntil(() -> (Byte) Hero.get("animPhase") >= 10, 5000);
        // skill 4 facing down-right: its second and third parts land on the enemy
        hero.posX = enemy.posX - 54;
        hero.posY = enemy.posY - 4;
        Phone.release('#');
        Actor target = enemy;
        Phone.waitUntil(() -> target.hp < 40, 3000);
        assertEquals(10, hero.mp, 1);
        // the parts go on to kill it, and the kill counts once: its exp (1 to 10), no level-up
        Phone.waitUntil(() -> target.finished, 5000);
        assertTrue(hero.effectTimer <= 10);
        assertEquals(10, hero.mp, 1);
        Phone.key('#');
        // short of MP: no charge starts
        assertEquals(false, Hero.get("attackPressed"));
        assertEquals(10, hero.mp, 1);
    }

    @Test
    public void ultimateSkillNeedsTheTopOfAllThreeLines() {
        Hero.newGame();
        GameCanvas.player.talentPoints = 19;
        Hero.open(3);
        // the lightning line 6-8 and the fire line 9-11, not the ice line 3-5
        Hero.keys(-4, -5, -5, -5, -1, -5, -5, -5, -1, -5, -5, -5, -4, -2, -2);
        Hero.keys(-5, -5, -5, -1, -5, -5, -5, -1, -5, -5, -5, -1, -1, -5, -5);
        expect(14);
        assertEquals(7, GameCanvas.player.talentPoints);
        Hero.close();
    }
}
