/*
 * Checks that starting a game loads map 1 into spawnTable, rowIndex and tileRows, then shows the
 * stage banner and reaches play.
 */
package Star;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import static Star.Emulator.*;
import static org.junit.Assert.*;

public class StageStartTest {

    @Test
    public void theStageMapLoadsAndTheIntroLeadsIntoPlay() throws Exception {
        toMenu();
        key(-6);
        waitFor(() -> (int) get("mode") == 999, 5000);
        byte[] map = map(1);
        // A map opens with a two-byte big-endian count n, then n spawn bytes, n row index bytes
        // and a row count byte; the last tile row is the file's final 10 bytes.
        int n = (map[0] & 0xff) * 256 + (map[1] & 0xff);
        assertArrayEquals(Arrays.copyOfRange(map, 2, 2 + n), (byte[]) get("spawnTable"));
        assertArrayEquals(Arrays.copyOfRange(map, 2 + n, 2 + 2 * n), (byte[]) get("rowIndex"));
        byte[][] rows = (byte[][]) get("tileRows");
        assertEquals(map[2 + 2 * n], rows.length);
        assertArrayEquals(Arrays.copyOfRange(map, map.length - 10, map.length), rows[rows.length - 1]);
        waitFor(() -> shows("第 1 关", (128 - 42) / 2, 43, Graphics.LEFT | Graphics.BOTTOM), 3000);
        waitFor(() -> (int) get("mode") == 0, 3000);
    }
}
