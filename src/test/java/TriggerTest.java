/*
 * Walking a new game's hero to (462,130) must load scene 1 in map mode and place the hero at tile
 * (2,8).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TriggerTest {
    @Test
    public void walkingThroughTheVillagesEastDoorLoadsSceneOne() {
        Phone.startToTitle();
        Phone.startNewGame();
        Phone.walkTo(462, 130);
        Phone.waitUntil(() -> GameCanvas.mode == 6 && GameCanvas.charSlots[2].value == 1, 10000);
        assertEquals(2 * 16, GameCanvas.player.posX);
        assertEquals(8 * 16, GameCanvas.player.posY);
    }
}
