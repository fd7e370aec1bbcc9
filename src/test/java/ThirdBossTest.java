/*
 * Defeating actor 26 from a saved start with flags[3] clear must set that flag and change the
 * quest name.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ThirdBossTest {
    @Test
    public void killingTheBossOfSceneTwelveSetsQuestFive() {
        Phone.startSaved(12, 0, 128, 160, new byte[] {1, 1, 1, 0, 0}, new byte[] {1, 1, 9, 1, 0}, new byte[12]);
        Phone.defeat(26);
        assertEquals(1, GameCanvas.flags[3]);
        assertEquals("逐鹿中原", Hero.get("taskName"));
    }
}
