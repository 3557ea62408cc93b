/*
 * Checks the main menu and the outlined text routine. The first test waits for the title colour
 * and the high score line, cycles the item with right and left through 0 to 3 and round again, and
 * enters the stage with -6. The second draws text with D_CHARA into an off-screen image at three
 * anchors and checks where its lit pixels land.
 */
package Star;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static Star.Emulator.*;
import static org.junit.Assert.*;

public class MenuTest {

    /** The pixels between the menu's arrows, where the current item stands. */
    private static int[] item() {
        // A 44 by 16 box from x 42, y 104, read row by row from the screen.
        int[] pixels = new int[44 * 16];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixel(42 + i % 44, 104 + i / 44);
        }
        return pixels;
    }

    private static void select(int keyCode, int expected) {
        key(keyCode);
        waitFor(() -> (int) get("selectmenu") == expected, 2000);
    }

    @Test
    public void theMenuShowsTitleHighScoreAndTheItemThatLeftAndRightCycle() {
        toMenu();
        waitFor(() -> pixel(64, 15) == 0x2878ff
                && shows("最高得分 0", (128 - 48 - 6) / 2, 95, Graphics.LEFT | Graphics.BOTTOM), 2000);
        int[][] start = new int[1][];
        // The one-element array lets the lambda keep its last read, so the compare below uses the
        // first item seen drawn, not a blank screen.
        waitFor(() -> java.util.Arrays.stream(start[0] = item()).anyMatch(p -> p != 0), 2000);

        int left = gameKey(Canvas.LEFT), right = gameKey(Canvas.RIGHT);
        select(right, 1);
        // Gives the screen time to repaint the new item before it is read again.
        sleep(300);
        assertFalse(java.util.Arrays.equals(start[0], item()));
        select(right, 2);
        select(right, 3);
        select(right, 0);
        select(left, 3);
        select(left, 2);
        select(left, 1);
        select(left, 0);
        key(-6);
        waitFor(() -> (int) get("mode") == 999, 5000);
    }

    @Test
    public void outlinedTextIsDrawnAtItsAnchor() {
        GameCanvas canvas = start();
        int[] xs = { 10, 64, 118 };
        for (int anchor = 0; anchor <= 2; anchor++) {
            Image image = Image.createImage(128, 128);
            Graphics g = image.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            g.setFont(GameCanvas.font);
            canvas.D_CHARA(g, "NORTHWIND", xs[anchor], 50, anchor, 0xff, 0xff, 0xff, 0xff, 0x00, 0x00);
            int[] rgb = new int[128 * 128];
            image.getRGB(rgb, 0, 128, 0, 0, 128, 128);
            int minX = 128, maxX = -1, minY = 128, red = 0;
            for (int i = 0; i < rgb.length; i++) {
                if ((rgb[i] & 0xffffff) != 0) {
                    minX = Math.min(minX, i % 128);
                    maxX = Math.max(maxX, i % 128);
                    minY = Math.min(minY, i / 128);
                }
                if (reddish(rgb[i])) red++;
            }
            assertTrue("text drawn", red > 0);
            // The top lit row may lie one pixel above y 50 or up to two below it.
            assertTrue(minY >= 49 && minY <= 52);
            // For the centre anchor the middle of the lit span is taken: minX 40 and maxX 87 give
            // (40 + 87 + 1) / 2 = 64.
            int at = anchor == 0 ? minX + 1 : anchor == 1 ? (minX + maxX + 1) / 2 : maxX;
            assertTrue("anchor " + anchor + " at " + at, Math.abs(at - xs[anchor]) <= 2);
        }
    }
}
