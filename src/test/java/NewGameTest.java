import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void startGameShowsTheIntroPagesThenPlacesTheHeroOnSceneZero() throws Exception {
        Phone.startToTitle();
        Phone.key(-5);
        assertEquals(-2, GameCanvas.mode);
        assertTextScrollsUpFasterWhileDownIsHeld();
        Phone.key(-7);
        assertEquals(-3, GameCanvas.mode);
        assertTextScrollsUpFasterWhileDownIsHeld();
        Phone.key(-7);
        Phone.waitUntil(() -> GameCanvas.mode == 6 || GameCanvas.mode == 8, 20000);
        assertEquals(0, GameCanvas.charSlots[2].value);
        assertNotNull(GameCanvas.player);
        assertEquals(8 * 16, GameCanvas.player.posX);
        assertEquals(18 * 16, GameCanvas.player.posY);
    }

    static int field(String name) throws Exception {
        return (Integer) Hero.get(name);
    }

    /** Pixels the intro text rises per game frame over ms. */
    static double rise(long ms) throws Exception {
        int y = field("scrollY"), frame = field("animFrame");
        Thread.sleep(ms);
        return (y - field("scrollY")) / (double) (field("animFrame") - frame);
    }

    /** Once the bars open, the text rises on its own, and faster while down is held. */
    static void assertTextScrollsUpFasterWhileDownIsHeld() throws Exception {
        Phone.waitUntil(() -> field("scrollY") < GameCanvas.screenHeight, 5000);
        double alone = rise(500);
        Phone.press(-2);
        Phone.waitUntil(() -> (Boolean) Hero.get("downPressed"), 3000);
        double held = rise(500);
        Phone.release(-2);
        Thread.sleep(Phone.GAP_MS);
        assertTrue("rises " + alone + " px a frame", alone > 0.5);
        assertTrue("rises " + held + " px a frame with down held", held > 2 * alone);
    }
}
