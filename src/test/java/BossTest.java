import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BossTest {
    @Test
    public void killingTheBossOfSceneFourSetsTheFirstQuestFlag() {
        Phone.startSaved(4, 0, 128, 160, new byte[5], new byte[5], new byte[12]);
        Phone.defeat(22);
        assertEquals(1, GameCanvas.flags[0]);
    }
}
