package Star;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import static Star.Emulator.*;
import static org.junit.Assert.*;

public class HelpAboutTest {

    /** Whether a line of text drawn at y lights the middle of the screen. */
    private static boolean litAround(int y) {
        // Scans one row, x 30 to 97, halfway down a line drawn at y, for any pixel that is not
        // black.
        return count(30, y + 1 + GameCanvas.fontheight / 2, 68, 1, p -> p != 0) > 0;
    }

    @Test
    public void helpAndAboutOpenFromTheMenuAndTheLeftSoftKeyGoesBack() {
        toMenu();
        // Lines of text stand fontheight + 2 apart.
        int lines = GameCanvas.fontheight + 2;
        // RIGHT from item 0 selects Help, 1. Pressing it again selects About, 2.
        key(gameKey(Canvas.RIGHT));
        waitFor(() -> (int) get("selectmenu") == 1, 2000);
        key(-6);
        sleep(3000); // reading it, while the game waits for the key
        assertTrue(shows("玩家要驾驶万能战机用", 4, 3 + lines, Graphics.TOP | Graphics.LEFT));
        assertTrue("title", litAround(3));
        key(-6);
        // The title's blue at 64, 15 shows the menu has been drawn again.
        waitFor(() -> (int) get("mode") == 1 && pixel(64, 15) == 0x2878ff, 2000);

        key(gameKey(Canvas.RIGHT));
        waitFor(() -> (int) get("selectmenu") == 2, 2000);
        key(-6);
        // With the emulator's 14 px font the second (c) line falls at y 128, below the screen.
        waitFor(() -> shows("版本：1.0.0", 8, 3, Graphics.TOP | Graphics.LEFT) && litAround(lines * 7), 2000);
        key(-6);
        waitFor(() -> (int) get("mode") == 1 && pixel(64, 15) == 0x2878ff, 2000);
    }
}
