/*
 * Checks play: the ship's ftY drops 4 a frame, left moves it, * stops and # restarts autofire, and
 * bullets destroy a type 6 enemy for 10 points while a type 5 one goes without score; a second
 * test bounds the frame rate.
 */
package Star;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static Star.Emulator.*;
import static org.junit.Assert.*;

public class PlayTest {

    private static boolean bulletsInFlight() {
        return Arrays.stream(GameCanvas.balY).anyMatch(y -> y > 0);
    }

    @Test
    public void theTerrainScrollsTheShipMovesAndAutofireDestroysAirEnemies() {
        play();
        // The terrain is drawn from the map: its olive tiles stand at the screen's edges.
        waitFor(() -> count(0, 0, 128, 128, p -> p == 0x465a3c) > 0, 2000);
        frames(1);
        int y = GameCanvas.ftY;
        frames(2);
        assertEquals(y - 8, GameCanvas.ftY);

        int x = GameCanvas.ftX, left = gameKey(Canvas.LEFT);
        canvas.keyPressed(left);
        frames(3);
        canvas.keyReleased(left);
        // Three frames with left held move the ship at least 12 pixels, 4 or more per frame.
        assertTrue(GameCanvas.ftX <= x - 12);

        waitFor(PlayTest::bulletsInFlight, 2000);
        key('*');
        // Fourteen frames with fire off leave no bullet with balY above 0.
        frames(14);
        assertFalse(bulletsInFlight());
        key('#');
        waitFor(PlayTest::bulletsInFlight, 2000);

        int score = GameCanvas.score;
        enemy(6, 6, GameCanvas.ftX, 40);
        waitFor(() -> GameCanvas.tekiK[6] <= 0, 3000);
        assertEquals(score + 10, GameCanvas.score);
        enemy(5, 5, GameCanvas.ftX, 20);
        waitFor(() -> GameCanvas.tekiK[5] <= 0, 3000);
        assertEquals(score + 10, GameCanvas.score);
    }

    @Test
    public void framesComeAtMostEightASecond() {
        play();
        long start = System.currentTimeMillis();
        int tick = GameCanvas.tick;
        sleep(2000);
        double rate = (GameCanvas.tick - tick) * 1000.0 / (System.currentTimeMillis() - start);
        // The bound of 8.5 leaves room for timer jitter over the two-second sample.
        assertTrue("frames a second: " + rate, rate <= 8.5);
    }
}
