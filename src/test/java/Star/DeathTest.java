/*
 * Checks that a ship hit first by an enemy bullet, then by a homing shot, loses a life each time
 * and passes through mode 3 to the mode 999 restart, which puts ftY at 160 or less once the boss
 * has appeared.
 */
package Star;

import org.junit.Test;

import static Star.Emulator.*;
import static org.junit.Assert.*;

public class DeathTest {

    @Test
    public void aHitTakesALifeAndRestartsTheStageNearTheBossOnceItHadAppeared() {
        play();
        GameCanvas.ftY = -20;
        waitFor(() -> GameCanvas.bossHP != 99, 2000);
        // An enemy bullet on the ship.
        GameCanvas.balTX[0] = GameCanvas.ftX;
        GameCanvas.balTD[0] = 8;
        GameCanvas.balTY[0] = 108;
        waitFor(() -> (int) get("mode") == 3, 2000);
        waitFor(() -> (int) get("mode") == 999, 10000);
        // Play starts with 2 lives, so the bullet leaves 1 and the homing shot 0.
        assertEquals(1, GameCanvas.life);
        assertTrue(GameCanvas.ftY <= 160);

        // An enemy homing shot on the ship.
        waitFor(() -> (int) get("mode") == 0, 5000);
        GameCanvas.homTX[0] = GameCanvas.ftX;
        GameCanvas.homTY[0] = 104;
        GameCanvas.homTD = 8;
        waitFor(() -> (int) get("mode") == 3, 2000);
        waitFor(() -> (int) get("mode") == 999, 10000);
        assertEquals(0, GameCanvas.life);
    }
}
