package Star;

import java.util.Arrays;

import org.junit.Test;

import static Star.Emulator.*;
import static org.junit.Assert.*;

public class EnemiesTest {

    /**
     * Gives the first slot from `from` to `to`, both included, holding that type, or -1.
     */
    private static int slotOf(int type, int from, int to) {
        for (int i = from; i <= to; i++) {
            if (GameCanvas.tekiK[i] == type) return i;
        }
        return -1;
    }

    @Test
    public void spawnEntriesBringEnemiesThatMoveTheirWayAndFireAtTheShipFromStageOne() {
        play();
        byte[] spawns = (byte[]) get("spawnTable");
        // Type 4, column 0, rises from below the screen in an air slot.
        Arrays.fill(spawns, (byte) 40);
        waitFor(() -> slotOf(4, 0, 6) >= 0, 3000);
        // Cleared again at once so that only one enemy of each kind comes.
        Arrays.fill(spawns, (byte) 0);
        frames(1);
        int rising = slotOf(4, 0, 6), y = GameCanvas.tekiY[rising];
        // Column 0 puts the enemy at x 6.
        assertEquals(6, GameCanvas.tekiX[rising]);
        assertTrue(y > 128);
        frames(2);
        assertTrue(GameCanvas.tekiY[rising] < y && GameCanvas.tekiK[rising] == 4);

        // Type 7, column 3, comes down with the terrain in a ground slot and follows the ship.
        Arrays.fill(spawns, (byte) 73);
        waitFor(() -> slotOf(7, 7, 9) >= 0, 3000);
        Arrays.fill(spawns, (byte) 0);
        frames(1);
        int ground = slotOf(7, 7, 9), x = GameCanvas.tekiX[ground];
        y = GameCanvas.tekiY[ground];
        frames(2);
        // Ground enemies move with the terrain, 4 px a frame, so two frames add 8.
        assertEquals(y + 8, GameCanvas.tekiY[ground]);
        assertTrue(GameCanvas.tekiX[ground] > x);

        // Stage 0 never fires; stage 75 (a stage 1 map) fires almost every frame, aimed at the ship.
        enemy(6, 6, GameCanvas.ftX - 40, 30);
        frames(10);
        // A y of 0 or less marks a free bullet slot.
        assertTrue(Arrays.stream(GameCanvas.balTY).allMatch(b -> b <= 0));
        set("stage", 75);
        waitFor(() -> GameCanvas.balTY[7] > 0, 2000);
        assertEquals(6, GameCanvas.balTD[7]);
    }
}
