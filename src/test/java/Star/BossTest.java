/*
 * Checks that pushing the map position past its end brings the boss into slot 0 with 30 plus 10
 * per stage hit points, that one lock-on laser takes 2 of them, and that the boss's laser ends the
 * ship's play.
 */
package Star;

import org.junit.Test;

import static Star.Emulator.*;
import static org.junit.Assert.*;

public class BossTest {

    @Test
    public void afterTheMapLoopsTheBossOfTheStageEntersWithItsHitPointsAndAttacks() {
        play();
        key('*');
        waitFor(() -> !(boolean) get("autoFire"), 2000);
        set("stage", 5);
        GameCanvas.ftY = -20;
        waitFor(() -> GameCanvas.bossHP != 99, 2000);
        // At stage 5 that is 30 + 50 = 80, so one laser leaves 78.
        assertEquals(30 + 10 * 5, GameCanvas.bossHP);
        assertEquals(100, GameCanvas.tekiK[0]);
        assertTrue(GameCanvas.tekiY[0] < 0);
        waitFor(() -> GameCanvas.tekiS[0] >= 1, 3000);

        // A lock-on laser costs the boss 2 HP.
        canvas.keyPressed('0');
        waitFor(() -> GameCanvas.homD[3] == 22, 2000);
        canvas.keyReleased('0');
        waitFor(() -> GameCanvas.bossHP == 78, 3000);

        // Its laser, once wide, destroys the ship below it.
        GameCanvas.tekiS[0] = 74;
        waitFor(() -> (int) get("mode") == 3, 2000);
    }
}
