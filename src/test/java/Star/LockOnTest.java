/*
 * Checks the lock-on laser with autofire off: holding 0 locks four of six enemies placed around
 * the ship, and releasing it fires lasers that destroy those four and score. A second volley whose
 * target is cleared while the laser flies adds nothing.
 */
package Star;

import java.util.Arrays;

import org.junit.Test;

import static Star.Emulator.*;
import static org.junit.Assert.*;

public class LockOnTest {

    @Test
    public void holdingZeroLocksUpToFourNearTargetsAndReleasingItFiresLasersThatScore() {
        play();
        key('*');
        waitFor(() -> !(boolean) get("autoFire"), 2000);
        int x = GameCanvas.ftX, score = GameCanvas.score;
        enemy(6, 8, x - 16, 30);
        enemy(5, 6, x - 8, 40);
        enemy(4, 6, x, 30);
        enemy(3, 6, x + 8, 40);
        enemy(2, 6, x + 16, 30);
        enemy(1, 6, x + 30, 40);

        canvas.keyPressed('0');
        // Every homD entry at 22 marks all four locks as set; homTG is sorted because only which
        // slots were locked matters, not their order.
        waitFor(() -> Arrays.stream(GameCanvas.homD).allMatch(d -> d == 22), 2000);
        int[] targets = GameCanvas.homTG.clone();
        Arrays.sort(targets);
        assertArrayEquals(new int[] { 3, 4, 5, 6 }, targets);
        canvas.keyReleased('0');
        waitFor(() -> GameCanvas.tekiK[6] <= 0 && GameCanvas.tekiK[5] <= 0 && GameCanvas.tekiK[4] <= 0
                && GameCanvas.tekiK[3] <= 0, 3000);
        // Slot 6 holds type 8 and slots 3 to 5 type 6: 30 + 3 × 20 = 90 more points, while slots 1
        // and 2 stay alive.
        assertEquals(score + 30 + 20 * 3, GameCanvas.score);
        assertEquals(6, GameCanvas.tekiK[2]);
        assertEquals(6, GameCanvas.tekiK[1]);

        // A laser whose target leaves the screen before it arrives scores nothing where the target stood.
        waitFor(() -> Arrays.stream(GameCanvas.homD).allMatch(d -> d == -1), 3000);
        canvas.keyPressed('0');
        waitFor(() -> Arrays.stream(GameCanvas.homD).anyMatch(d -> d == 22), 2000);
        canvas.keyReleased('0');
        // A homD value from 0 to 15 shows a laser in flight; clearing slot 2 then removes its
        // target before it lands.
        waitFor(() -> Arrays.stream(GameCanvas.homD).anyMatch(d -> d >= 0 && d < 16), 2000);
        GameCanvas.tekiK[2] = 0;
        waitFor(() -> Arrays.stream(GameCanvas.homD).allMatch(d -> d == -1), 3000);
        assertEquals(score + 30 + 20 * 3, GameCanvas.score);
    }
}
