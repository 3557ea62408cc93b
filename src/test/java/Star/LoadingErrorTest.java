/*
 * Renames /37.png away before the game starts, checks that the failed load leads to mode 6 and the
 * error text, and renames it back in finally even when a wait times out.
 */
package Star;

import java.io.File;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import static Star.Emulator.*;

public class LoadingErrorTest {

    @Test
    public void aMissingImageLeadsToTheErrorScreen() {
        File image = hide("/37.png");
        try {
            start();
            waitFor(() -> (int) get("mode") == 6, 15000);
            waitFor(() -> shows("内部错误.", 10, 10 + GameCanvas.fontheight, Graphics.LEFT | Graphics.BOTTOM), 8000);
        } finally {
            restore(image);
        }
    }
}
