/*
 * Loading a save taken with flags[3] already set must restore the quest name, the flags array as
 * given and the twelve room bytes unchanged.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryLoadTest {
    @Test
    public void aSaveAfterTheThirdBossRestoresQuestFiveWithItsFlagsAndRooms() {
        byte[] rooms = {1, 0, 1, 1, 1, 1, 1, 0, 1, 0, 1, 1};
        Phone.startSaved(12, 0, 128, 160, new byte[] {1, 1, 1, 1, 0}, new byte[] {1, 1, 10, 1, 0}, rooms);
        assertEquals("逐鹿中原", Hero.get("taskName"));
        assertArrayEquals(new byte[] {1, 1, 1, 1, 0}, GameCanvas.flags);
        assertArrayEquals(rooms, Hero.bytes("imageBuffer"));
    }
}
