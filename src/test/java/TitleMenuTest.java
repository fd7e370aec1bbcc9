import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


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

    /** Moves the title cursor right, as a player does, until it stands on the entry. */
    static void moveTo(int entry) throws Exception {
        assertEquals(2, GameCanvas.mode);
        for (int i = 0; i < 14 && (Integer) Hero.get("menuRow") != entry; i++) {
            Phone.key(-4);
        }
        assertEquals(entry, Hero.get("menuRow"));
    }

    /** Selects the title entry, which leads to the mode. */
    static void choose(int entry, int mode) throws Exception {
        moveTo(entry);
        Phone.keyUntil(-5, () -> GameCanvas.mode == mode);
    }

    static boolean musicPlaying() throws Exception {
        Player p = (Player) Hero.get("musicPlayer");
        return p != null && p.getState() == Player.STARTED;
    }

    @Test
    public void soundSwitchesTheMusicOnAndOffThenGoesBack() throws Exception {
        choose(3, 109);
        Phone.keyUntil(-5, () -> GameCanvas.soundOn == 1 && musicPlaying());
        Phone.keyUntil(-5, () -> GameCanvas.soundOn == 0 && Hero.get("musicPlayer") == null);
        Phone.keyUntil(-7, () -> GameCanvas.mode == 2);
    }

    /** The page holds helpTexts[n] whole, in lines that fit the screen. */
    static void assertShows(int n) throws Exception {
        String[] lines = (String[]) Hero.get("dialogBlock");
        assertEquals(((String[]) Hero.get("helpTexts"))[n].replace("\n", ""), String.join("", lines));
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
        int top = (Integer) Hero.get("scrollY");
        Phone.press(-1);
        Phone.waitUntil(() -> (Integer) Hero.get("scrollY") >= 40, 5000);
        Thread.sleep(400);
        Phone.release(-1);
        Thread.sleep(Phone.GAP_MS);
        int lowered = (Integer) Hero.get("scrollY");
        assertTrue(top + " -> " + lowered, top < 40 && lowered < 50);
        Phone.keyUntil(-7, () -> GameCanvas.mode == 2);
    }

    @Test
    public void aboutShowsTheAboutTextThenGoesBack() throws Exception {
        choose(5, 44);
        assertShows(1);
        Phone.keyUntil(-7, () -> GameCanvas.mode == 2);
    }

    @Test
    public void loadIsSkippedWithoutASave() throws Exception {
        moveTo(0);
        Phone.keyUntil(-4, () -> (Integer) Hero.get("menuRow") != 0);
        assertEquals(2, Hero.get("menuRow"));
        Phone.keyUntil(-3, () -> (Integer) Hero.get("menuRow") != 2);
        assertEquals(0, Hero.get("menuRow"));
    }

    @Test
    public void hidingTheCanvasPausesAndStopsTheMusicUntilF2() throws Exception {
        choose(3, 109);
        Phone.keyUntil(-5, TitleMenuTest::musicPlaying);
        // a call comes in: the phone shows its own screen over the game
        Display display = Display.getDisplay(ARPGMIDlet.midlet);
        display.setCurrent(new Form("call"));
        Phone.waitUntil(() -> GameCanvas.mode == 110, 3000);
        assertNull(Hero.get("musicPlayer"));
        display.setCurrent(ARPGMIDlet.gameCanvas);
        Phone.waitUntil(() -> Phone.current() == ARPGMIDlet.gameCanvas, 3000);
        Phone.keyUntil(-7, () -> GameCanvas.mode != 110);
        assertEquals(109, GameCanvas.mode);
        Phone.waitUntil(TitleMenuTest::musicPlaying, 5000);
        Phone.keyUntil(-5, () -> GameCanvas.soundOn == 0);
        Phone.keyUntil(-7, () -> GameCanvas.mode == 2);
    }
}
