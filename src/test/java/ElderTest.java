import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ElderTest {
    @Test
    public void theVillageElderThanksWithAHundredGoldOnceTheFirstBossFalls() {
        Phone.startSaved(0, 0, 23 * 16, 24 * 16, new byte[5], new byte[5], new byte[12]);
        Phone.talk();
        assertEquals(500, GameCanvas.player.cooldown);
        GameCanvas.flags[0] = 1;
        Phone.talk();
        assertEquals(600, GameCanvas.player.cooldown);
        assertEquals(2, GameCanvas.charSlots[0].value);
        Phone.talk();
        assertEquals(600, GameCanvas.player.cooldown);
    }
}
