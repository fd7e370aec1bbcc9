import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void startGameShowsTheIntroPagesThenPlacesTheHeroOnSceneZero() {
        Phone.startToTitle();
        Phone.key(-5);
        assertEquals(-2, GameCanvas.mode);
        Phone.key(-7);
        assertEquals(-3, GameCanvas.mode);
        Phone.key(-7);
        Phone.waitUntil(() -> GameCanvas.mode == 6 || GameCanvas.mode == 8, 20000);
        assertEquals(0, GameCanvas.charSlots[2].value);
        assertNotNull(GameCanvas.player);
        assertEquals(8 * 16, GameCanvas.player.posX);
        assertEquals(18 * 16, GameCanvas.player.posY);
    }
}
