/*
 * Checks that repeated talks with the same flags array advance the quest name: each quest flag set
 * after a talk makes the next talk give the following quest.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuestTest {
    @Test
    public void theEldersOnSceneOneGiveQuestsTwoToFourInOrder() {
        byte[] flags = {1, 0, 0, 0, 0};
        byte[] counters = new byte[5];
        Phone.startSaved(1, 0, 48, 96, flags, counters, new byte[12]);
        Phone.talk();
        assertEquals("收复九黎村", Hero.get("taskName"));
        GameCanvas.flags[1] = 1;
        Phone.talk();
        assertEquals("拯救九兄弟", Hero.get("taskName"));
        GameCanvas.flags[2] = 1;
        Phone.talk();
        assertEquals("击退旱魃", Hero.get("taskName"));
    }
}
