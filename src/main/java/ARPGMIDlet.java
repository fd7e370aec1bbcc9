import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: it shows LogoScreen, which hands the display on to a new
 * GameCanvas.
 */
public final class ARPGMIDlet extends MIDlet {
    static ARPGMIDlet midlet;
    static GameCanvas gameCanvas;
    static Thread loaderThread;

    protected void startApp() {
        midlet = this;
        // startApp runs again when the phone resumes the MIDlet: the game then carries on
        if (gameCanvas != null) {
            Display.getDisplay(this).setCurrent(gameCanvas);
        } else {
            Display.getDisplay(this).setCurrent(new LogoScreen());
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    static void quit() {
        midlet.notifyDestroyed();
    }

    // Shows the game canvas again.
    static void nextScreen() {
        Display.getDisplay(midlet).setCurrent(gameCanvas);
    }
}
