/*
 * Checks that while sprites load the bar at y 106 is blue on the left and red on the right until
 * blue fills it, and that all 40 sprites exist once the menu shows.
 */
package Star;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static Star.Emulator.*;
import static org.junit.Assert.*;

public class LoadingTest {

    @Test
    public void theSpritesLoadUnderAGrowingBar() {
        start();
        waitFor(() -> pixel(16, 106) == 0x0080ff && pixel(110, 106) == 0xff0000, 6000);
        waitFor(() -> pixel(110, 106) == 0x0080ff, 10000);
        toMenu();
        assertEquals(40, get("load_count"));
        for (Image sprite : (Image[]) get("sprites")) {
            assertNotNull(sprite);
        }
    }
}
