/*
 * Hides map resource 1 once the menu shows, so that starting a game cannot load it; checks for
 * mode 6 and the error text, and renames the file back in finally.
 */
package Star;

import java.io.File;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import static Star.Emulator.*;

public class MapErrorTest {

    @Test
    public void aMissingMapLeadsToTheErrorScreen() {
        toMenu();
        File map = hide("1");
        try {
            key(-6);
            waitFor(() -> (int) get("mode") == 6, 3000);
            waitFor(() -> shows("内部错误.", 10, 10 + GameCanvas.fontheight, Graphics.LEFT | Graphics.BOTTOM), 2000);
        } finally {
            restore(map);
        }
    }
}
