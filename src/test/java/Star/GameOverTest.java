/*
 * Checks the game over path: with no life left a crash shows the loss text, reaches mode 5, saves
 * the score as the high score in record 1 of the "star" store and asks whether to restart. Key 1
 * restarts at the same stage with score 0 and 2 lives; key 9 goes back to the menu.
 */
package Star;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static Star.Emulator.*;
import static org.junit.Assert.*;

public class GameOverTest {

    /**
     * An enemy of type 6 on the ship's own position makes the crash certain; mode 3 marks it.
     */
    private static void crash() {
        enemy(6, 6, GameCanvas.ftX, 108);
        waitFor(() -> (int) get("mode") == 3, 2000);
    }

    @Test
    public void withNoLifeLeftTheHighScoreIsSavedAndTheContinueScreenTakesOneOrNine() throws Exception {
        play();
        GameCanvas.life = 0;
        GameCanvas.score = 300;
        crash();
        int score = GameCanvas.score;
        waitFor(() -> shows("您输啦！", 64, 45, Graphics.HCENTER | Graphics.TOP), 5000);
        waitFor(() -> (int) get("mode") == 5, 10000);
        assertEquals(score, get("highScore"));
        RecordStore store = RecordStore.openRecordStore("star", false);
        // The score is stored low byte first, so 300 would be 0x2C then 0x01.
        assertArrayEquals(new byte[] { (byte) score, (byte) (score >> 8) }, store.getRecord(1));
        store.closeRecordStore();
        waitFor(() -> shows("是否重新开始？", 64, 60, Graphics.HCENTER | Graphics.TOP), 2000);

        set("stage", 2);
        key('1');
        waitFor(() -> (int) get("mode") == 999, 2000);
        assertEquals(0, GameCanvas.score);
        assertEquals(2, GameCanvas.life);
        assertEquals(2, get("stage"));

        waitFor(() -> (int) get("mode") == 0, 5000);
        GameCanvas.life = 0;
        crash();
        waitFor(() -> (int) get("mode") == 5, 10000);
        key('9');
        waitFor(() -> (int) get("mode") == 1, 2000);
    }
}
