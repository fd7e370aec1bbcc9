import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The title entries that come back to the title, each test starting and ending there. */
public class TitleMenuTest {
    @BeforeClass
    public static void boot() {
        Phone.startToTitle();
    }

    /** Reads a private field of the running GameCanvas (or a static one). */
    static Object field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(ARPGMIDlet.gameCanvas);
    }

    /**
     * Holds a key until the game shows that it took it. The game drops a press that is released
     * before its thread gets to it, which a busy machine can delay past Phone.key's hold.
     */
    static void keyUntil(int code, Callable<Boolean> taken) throws Exception {
        Phone.press(code);
        try {
            Phone.waitUntil(taken, 5000);
        } finally {
            Phone.release(code);
            Thread.sleep(Phone.GAP_MS);
        }
    }

    /** Moves the title cursor right, as a player does, until it stands on the entry. */
    static void moveTo(int entry) throws Exception {
        assertEquals(2, GameCanvas.mode);
        for (int i = 0; i < 14 && (Integer) field("exp") != entry; i++) {
            Phone.key(-4);
        }
        assertEquals(entry, field("exp"));
    }

    /** Selects the title entry, which leads to the mode. */
    static void choose(int entry, int mode) throws Exception {
        moveTo(entry);
        keyUntil(-5, () -> GameCanvas.mode == mode);
    }

    static boolean musicPlaying() throws Exception {
        Player p = (Player) field("musicPlayer");
        return p != null && p.getState() == Player.STARTED;
    }

    @Test
    public void soundSwitchesTheMusicOnAndOffThenGoesBack() throws Exception {
        choose(3, 109);
        keyUntil(-5, () -> GameCanvas.gameFlag == 1 && musicPlaying());
        keyUntil(-5, () -> GameCanvas.gameFlag == 0 && field("musicPlayer") == null);
        keyUntil(-7, () -> GameCanvas.mode == 2);
    }

    /** The page holds helpTexts[n] whole, in lines that fit the screen. */
    static void assertShows(int n) throws Exception {
        String[] lines = (String[]) field("dialogBlock");
        assertEquals(((String[]) field("helpTexts"))[n].replace("\n", ""), String.join("", lines));
        for (String line : lines) {
            assertTrue(line, GameCanvas.font.stringWidth(line) <= GameCanvas.screenWidth);
        }
    }

    @Test
    public void helpShowsTheHelpTextAndUpScrollsItThenGoesBack() throws Exception {
        choose(4, 3);
        assertShows(0);
        // up lowers the text 10 px a frame until its top passes y 40; this text is shorter than
        // half the screen, so down (which stops once the text's bottom is above mid-screen) has
        // nothing to scroll
        int top = (Integer) field("scrollY");
        Phone.press(-1);
        Phone.waitUntil(() -> (Integer) field("scrollY") >= 40, 5000);
        Thread.sleep(400);
        Phone.release(-1);
        Thread.sleep(Phone.GAP_MS);
        int lowered = (Integer) field("scrollY");
        assertTrue(top + " -> " + lowered, top < 40 && lowered < 50);
        keyUntil(-7, () -> GameCanvas.mode == 2);
    }

    @Test
    public void aboutShowsTheAboutTextThenGoesBack() throws Exception {
        choose(5, 44);
        assertShows(1);
        keyUntil(-7, () -> GameCanvas.mode == 2);
    }

    @Test
    public void loadIsSkippedWithoutASave() throws Exception {
        moveTo(0);
        keyUntil(-4, () -> (Integer) field("exp") != 0);
        assertEquals(2, field("exp"));
        keyUntil(-3, () -> (Integer) field("exp") != 2);
        assertEquals(0, field("exp"));
    }

    @Test
    public void hidingTheCanvasPausesAndStopsTheMusicUntilF2() throws Exception {
        choose(3, 109);
        keyUntil(-5, TitleMenuTest::musicPlaying);
        // a call comes in: the phone shows its own screen over the game
        Display display = Display.getDisplay(ARPGMIDlet.midlet);
        display.setCurrent(new Form("call"));
        Phone.waitUntil(() -> GameCanvas.mode == 110, 3000);
        assertNull(field("musicPlayer"));
        display.setCurrent(ARPGMIDlet.gameCanvas);
        Phone.waitUntil(() -> Phone.current() == ARPGMIDlet.gameCanvas, 3000);
        keyUntil(-7, () -> GameCanvas.mode != 110);
        assertEquals(109, GameCanvas.mode);
        Phone.waitUntil(TitleMenuTest::musicPlaying, 5000);
        keyUntil(-5, () -> GameCanvas.gameFlag == 0);
        keyUntil(-7, () -> GameCanvas.mode == 2);
    }
}
