/*
 * Checks that each arrow key and the 2 key move the hero diagonally, comparing only the signs of
 * the position change on each axis.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WalkTest {
    /**
     * Any step length passes, but a blocked axis gives a sign of 0 and so fails the expected
     * direction.
     */
    private static void step(int code, int dx, int dy) {
        int x = GameCanvas.player.posX;
        int y = GameCanvas.player.posY;
        Phone.key(code);
        assertEquals("x after key " + code, Integer.signum(dx), Integer.signum(GameCanvas.player.posX - x));
        assertEquals("y after key " + code, Integer.signum(dy), Integer.signum(GameCanvas.player.posY - y));
    }

    @Test
    public void arrowKeysWalkTheHeroOnTheDiagonals() {
        Phone.startToTitle();
        Phone.startNewGame();
        step(-1, -1, -1);
        step(-4, 1, -1);
        step(-3, -1, 1);
        step(-2, 1, 1);
        step('2', -1, -1);
    }
}
