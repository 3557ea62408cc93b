/*
 * Checks that the canvas is 128 by 128, that three splash images follow each other with each of
 * the first two held for most of a second, and that pausing and restarting the MIDlet keeps the
 * same canvas.
 */
package Star;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import static Star.Emulator.*;
import static org.junit.Assert.*;

public class StartTest {

    @Test
    public void startShowsTheCanvasFullScreenOnceThenThreeOneSecondSplashes() {
        GameCanvas canvas = start();
        assertEquals(128, canvas.getWidth());
        assertEquals(128, canvas.getHeight());
        // cmcc lies at y 22-37, mbox at y 29-44, magus2 at the bottom left.
        waitFor(() -> pixel(64, 24) == 0x808080, 2000);
        long cmcc = System.currentTimeMillis();
        waitFor(() -> pixel(64, 24) == 0 && pixel(64, 40) == 0x808080, 2000);
        long mbox = System.currentTimeMillis();
        waitFor(() -> pixel(4, 112) == 0x808080, 2000);
        long magus = System.currentTimeMillis();
        assertTrue(mbox - cmcc > 700 && magus - mbox > 900);

        // Calling startApp after notifyPaused must show the existing canvas, not make a second
        // one.
        Star_2.App.notifyPaused();
        ((Star_2) Star_2.App).startApp();
        assertSame(canvas, Display.getDisplay(Star_2.App).getCurrent());
        toMenu();
    }
}
