/*
 * Checks that key -7 pauses play, freezing the tick under the pause text, and resumes it, and that
 * showing another screen pauses the game, which stays frozen after the canvas returns until -7 is
 * pressed.
 */
package Star;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import static Star.Emulator.*;
import static org.junit.Assert.*;

public class PauseTest {

    @Test
    public void theRightSoftKeyTogglesThePauseAndHidingTheScreenPauses() {
        play();
        key(-7);
        waitFor(() -> (boolean) get("paused"), 2000);
        frozen();
        assertTrue(shows("游戏暂停中", (128 - 60) / 2, 75, Graphics.LEFT | Graphics.BOTTOM));
        key(-7);
        waitFor(() -> !(boolean) get("paused"), 2000);
        frames(2);

        Display display = Display.getDisplay(Star_2.App);
        display.setCurrent(new Form("other"));
        waitFor(() -> (boolean) get("paused"), 2000);
        display.setCurrent(canvas);
        frozen();
        key(-7);
        frames(2);
    }
}
