/*
 * Entry point that, on first start, shows a GameCanvas and runs it on its own thread; later
 * starts, pauses and destroys do nothing.
 */
package Star;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Star_2  extends MIDlet {
    static MIDlet App;
    static boolean Started = false;

    public void startApp() {
        // Started is never reset, so resuming after a pause keeps the existing canvas and thread
        // instead of creating another.
        if (! Started)  {
            App = this;
            GameCanvas screen = new GameCanvas();
            Display.getDisplay(this).setCurrent(screen);
            // GameCanvas is used as a Runnable here.
            new Thread(screen).start();
            Started = true;
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
