import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeathTest {
    @Test
    public void aHeroBelowZeroHpGetsTheDefeatBoxThenTheTitle() {
        Phone.startSaved(2, 0, 160, 200, new byte[5], new byte[5], new byte[12]);
        GameCanvas.player.hp = 1;
        Actor foe = Phone.actor(20);
        for (int i = 0; i < 20 && GameCanvas.mode == 6; i++) {
            Phone.walkTo(foe.posX + 8, foe.posY - 4);
        }
        assertEquals(13, GameCanvas.mode);
        Phone.waitUntil(() -> GameCanvas.mode == 2, 10000);
    }
}
