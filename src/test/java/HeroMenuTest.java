import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HeroMenuTest {
    @Test
    public void statusOpensAgainAfterItWasClosed() {
        Hero.newGame();
        Hero.open(0);
        assertEquals(16, GameCanvas.mode);
        Phone.key(-7);
        assertEquals(15, GameCanvas.mode);
        Phone.waitUntil(() -> ((MenuPanel) Hero.get("battleMenu")).done, 5000);
        Phone.key(-5);
        assertEquals(16, GameCanvas.mode);
        // the window is painted with the hero's numbers, else the game stops before this F2
        Hero.close();
    }

    @Test
    public void currentQuestShowsItsTitleAndHint() {
        Hero.newGame();
        Hero.open(5);
        assertEquals(21, GameCanvas.mode);
        String text = String.join("", (String[]) Hero.get("dialogBlock"));
        assertTrue(text, text.startsWith("【当前任务】紫霞山解咒【任务提示】族长是村中最有威望的人。"));
        Hero.close();
    }
}
