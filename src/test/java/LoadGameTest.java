import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoadGameTest {
    @Test
    public void loadIsOfferedWithASaveAndRestoresIt() {
        Phone.startSaved(1, 0, 160, 192, new byte[5], new byte[5], new byte[12]);
        assertEquals(1, GameCanvas.charSlots[2].value);
        assertEquals(160, GameCanvas.player.posX);
        assertEquals(192, GameCanvas.player.posY);
        assertEquals(500, GameCanvas.player.cooldown);
    }
}
