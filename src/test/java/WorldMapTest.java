/*
 * The 0 key toggles between map mode 6 and world-map mode 40, and back (-7) also leaves mode 40,
 * all without changing scene value 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WorldMapTest {
    @Test
    public void zeroOpensTheWorldMapAndClosesIt() {
        Phone.startToTitle();
        Phone.startNewGame();
        Phone.keyUntil('0', () -> GameCanvas.mode == 40);
        Phone.keyUntil('0', () -> GameCanvas.mode == 6);
        Phone.keyUntil('0', () -> GameCanvas.mode == 40);
        Phone.keyUntil(-7, () -> GameCanvas.mode == 6);
        assertEquals(0, GameCanvas.charSlots[2].value);
    }
}
