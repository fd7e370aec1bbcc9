import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** Script lines of the kinds the scene scripts hold, run one at a time as the game runs them. */
public class ScriptTest {
    static Object call(String method, String line) throws Exception {
        Method m = GameCanvas.class.getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        return m.invoke(ARPGMIDlet.gameCanvas, line);
    }

    @Test
    public void variablesTakeAndCompareNegativeNumbers() throws Exception {
        Phone.startToTitle();
        Phone.startNewGame();
        call("executeCommand", ":room=-1");
        assertEquals(-1, GameCanvas.charSlots[3].value);
        assertTrue((Boolean) call("evaluateExpression", "scene!room"));
        call("executeCommand", ":room=room*3");
        assertEquals(-3, GameCanvas.charSlots[3].value);
    }
}
