/*
 * Booting to the title must end in mode 2 with soundOn left at 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void bootAnswersBothSoundQuestionsAndReachesTheTitleMenu() {
        Phone.startToTitle();
        assertEquals(2, GameCanvas.mode);
        assertEquals(0, GameCanvas.soundOn);
    }
}
