/*
 * Walks the hero to tile (2,15), turns it to state 5 and talks; the talk sets the second character
 * slot to 1 before map mode 6 returns.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TalkTest {
    @Test
    public void selectAtTheChiefsSpotShowsHisCaptionsThenTheScriptGoesOn() {
        Phone.startToTitle();
        Phone.startNewGame();
        Phone.walkTo(40, 248);
        GameCanvas.player.setState(5);
        assertEquals(2, GameCanvas.player.posX / 16);
        assertEquals(15, GameCanvas.player.posY / 16);
        Phone.talk();
        assertEquals(1, GameCanvas.charSlots[1].value);
        Phone.waitUntil(() -> GameCanvas.mode == 6, 5000);
    }
}
