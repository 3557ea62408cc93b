/*
 * Writes a high score record and a counter record into the "star" store before the game reads it,
 * then checks the menu's high score and the counter raised by one.
 */
package Star;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static Star.Emulator.*;
import static org.junit.Assert.*;

public class SaveDataKeptTest {

    @Test
    public void everyStartReadsTheHighScoreAndAddsOneToTheCounter() throws Exception {
        start();
        RecordStore store = RecordStore.openRecordStore("star", true);
        // 0x2C, 0x01 is 300 stored low byte first: 44 + 1 × 256.
        store.addRecord(new byte[] { 0x2C, 0x01 }, 0, 2);
        store.addRecord(new byte[] { 5 }, 0, 1);
        store.closeRecordStore();
        toMenu();

        assertEquals(300, get("highScore"));
        waitFor(() -> shows("最高得分 300", (128 - 48 - 6 * 3) / 2, 95, Graphics.LEFT | Graphics.BOTTOM), 2000);
        store = RecordStore.openRecordStore("star", false);
        assertArrayEquals(new byte[] { 6 }, store.getRecord(2));
        store.closeRecordStore();
    }
}
