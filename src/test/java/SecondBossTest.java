/*
 * Defeating actor 25 after a saved start must set quest flag 1, which the start left at 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SecondBossTest {
    @Test
    public void killingTheBossOfSceneElevenSetsTheSecondQuestFlag() {
        Phone.startSaved(11, 0, 128, 160, new byte[] {1, 0, 0, 0, 0}, new byte[] {1, 1, 0, 0, 0}, new byte[12]);
        Phone.defeat(25);
        assertEquals(1, GameCanvas.flags[1]);
    }
}
