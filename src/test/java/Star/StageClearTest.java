/*
 * Checks that bringing the boss to 1 HP at stage 3 ends the stage in mode 4 with boss points and
 * the clear text, and that key 5 starts stage 4 with map 5's spawn table and bossHP back at 99.
 */
package Star;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import static Star.Emulator.*;
import static org.junit.Assert.*;

public class StageClearTest {

    @Test
    public void killingTheBossScoresClearsTheStageAndLoadsTheNextMap() throws Exception {
        play();
        GameCanvas.ftY = -20;
        waitFor(() -> GameCanvas.tekiK[0] == 100, 2000);
        set("stage", 3);
        int score = GameCanvas.score;
        GameCanvas.bossHP = 1;
        waitFor(() -> (int) get("mode") == 4, 5000);
        // At stage 3 the boss gives 100 × 4 = 400 points.
        assertEquals(score + 100 * 4, GameCanvas.score);
        waitFor(() -> shows("关卡清除", 64, 45, Graphics.HCENTER | Graphics.TOP), 5000);
        key('5');
        waitFor(() -> (int) get("mode") == 999, 2000);
        assertEquals(4, get("stage"));
        byte[] map = map(5);
        assertArrayEquals(Arrays.copyOfRange(map, 2, 2 + map[1]), (byte[]) get("spawnTable"));
        assertEquals(99, GameCanvas.bossHP);
    }
}
