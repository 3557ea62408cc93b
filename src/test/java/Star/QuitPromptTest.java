/*
 * Checks that -6 in play sets ending and freezes the game under the quit question with red answer
 * text, that 9 clears ending and play goes on, and that 1 returns to the menu.
 */
package Star;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import static Star.Emulator.*;
import static org.junit.Assert.*;

public class QuitPromptTest {

    @Test
    public void theLeftSoftKeyInPlayAsksToQuitOneGoesToTheMenuNineBackToPlay() {
        play();
        key(-6);
        waitFor(() -> (boolean) get("ending"), 2000);
        frozen();
        assertTrue(shows("返回主菜单吗？", 64, 65, Graphics.HCENTER | Graphics.TOP));
        // "按1键：是" and "按9键：否", red in a yellow outline.
        assertTrue(count(30, 85, 68, 30, Emulator::reddish) > 0);
        key('9');
        waitFor(() -> !(boolean) get("ending"), 2000);
        frames(2);

        key(-6);
        waitFor(() -> (boolean) get("ending"), 2000);
        key('1');
        waitFor(() -> (int) get("mode") == 1, 2000);
    }
}
