import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** F1 on the map opens the system menu; its items come back to it or to the map. */
public class SystemMenuTest {
    @Test
    public void soundHelpAndTheQuitQuestionComeBackToTheMenuAndItsFirstItemToTheMap() {
        Phone.startToTitle();
        Phone.key(-5);
        Phone.key(-7);
        Phone.key(-7);
        ShopTest.readCaptionsUntil(6);
        Phone.key(-6);
        assertEquals(11, GameCanvas.mode);
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5); // 声音
        assertEquals(109, GameCanvas.mode);
        Phone.key(-7);
        assertEquals(11, GameCanvas.mode);
        Phone.key(-2);
        Phone.key(-5); // 游戏帮助
        assertEquals(3, GameCanvas.mode);
        Phone.key(-7);
        assertEquals(11, GameCanvas.mode);
        Phone.key(-2);
        Phone.key(-5); // 退出游戏
        assertEquals(107, GameCanvas.mode);
        Phone.key(-7);
        assertEquals(11, GameCanvas.mode);
        Phone.key(-2);
        Phone.key(-5); // 返回游戏, the selection wraps round
        assertEquals(6, GameCanvas.mode);
    }
}
