/*
 * Starts from given saved flags and counters, presses select until a room byte becomes 1, then
 * checks the actor state, quest flag and counter that follow.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RescueTest {
    @Test
    public void theNinthBrotherFreedFromHisChestCompletesTheRescue() {
        Phone.startSaved(7, 3, 7 * 16, 2 * 16, new byte[] {1, 1, 0, 0, 0}, new byte[] {1, 1, 9, 0, 0}, new byte[12]);
        GameCanvas.player.setState(6);
        Phone.keyUntil(-5, () -> Hero.bytes("imageBuffer")[3] == 1);
        assertEquals(1, Phone.actor(19).animState);
        assertEquals(1, GameCanvas.flags[2]);
        assertEquals(9, Hero.bytes("counters")[2]);
    }
}
