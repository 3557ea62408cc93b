/*
 * Moves the menu left from its first item to item 3, picks it with -6, and checks that Done is set
 * and the emulator no longer runs Star_2.App.
 */
package Star;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static Star.Emulator.*;

public class ExitTest {

    @Test
    public void exitEndsTheLoopAndDestroysTheMidlet() {
        toMenu();
        key(gameKey(Canvas.LEFT));
        waitFor(() -> (int) get("selectmenu") == 3, 2000);
        key(-6);
        waitFor(() -> GameCanvas.Done && MIDletBridge.getCurrentMIDlet() != Star_2.App, 3000);
    }
}
