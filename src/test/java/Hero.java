import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Steps of the hero menu's tests: a new game, the menu bar, the village shop, scene exits. */
public class Hero {
    static boolean started;

    /** Starts a new game once per JVM and pages through the opening lines to the map (mode 6). */
    static void newGame() {
        if (started) {
            return;
        }
        Phone.startToTitle();
        Phone.startNewGame();
        started = true;
    }

    /** F2 on the map, then opens the bar's entry (0 status .. 5 quest) once the bar stands still. */
    static void open(int entry) {
        Phone.key(-7);
        Phone.waitUntil(() -> GameCanvas.mode == 15 && ((MenuPanel) get("battleMenu")).done, 5000);
        for (int i = 0; i < entry; i++) {
            Phone.key(-4);
        }
        Phone.key(-5);
    }

    /** F2 from a window to the bar, F2 again to the map. */
    static void close() {
        Phone.key(-7);
        Phone.waitUntil(() -> GameCanvas.mode == 15 && ((MenuPanel) get("battleMenu")).done, 5000);
        Phone.key(-7);
        Phone.waitUntil(() -> GameCanvas.mode == 6, 5000);
    }

    static void keys(int... codes) {
        for (int code : codes) {
            Phone.key(code);
        }
    }

    /** Talks to the village chief (scene 0, spot (2,15) facing up-left) until his shop opens. */
    static void shop() {
        Phone.key(-1);
        GameCanvas.player.posX = 2 * 16 + 8;
        GameCanvas.player.posY = 15 * 16 + 8;
        for (int i = 0; i < 12 && GameCanvas.mode != 22; i++) {
            Phone.key(-5);
        }
        Phone.waitUntil(() -> GameCanvas.mode == 22, 3000);
        keys(-4, -4);
    }

    /** Walks right into the exit at the east edge (column col + 1) and waits for the next scene. */
    static void exitEast(int col) {
        int scene = GameCanvas.charSlots[2].value;
        GameCanvas.player.posX = col * 16;
        GameCanvas.player.posY = 10 * 16;
        Phone.key(-4);
        Phone.waitUntil(() -> GameCanvas.charSlots[2].value == scene + 1 && GameCanvas.mode == 6, 10000);
    }

    /** A GameCanvas field that the test cannot reach by name. */
    static Object get(String name) {
        return get(GameCanvas.class, ARPGMIDlet.gameCanvas, name);
    }

    static Object get(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(Modifier.isStatic(field.getModifiers()) ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static byte[] bytes(String name) {
        return (byte[]) get(name);
    }
}
