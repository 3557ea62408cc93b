/*
 * Puts one three-byte record into the "star" store before the game opens it, and checks that the
 * game rebuilds the store as two records, a zero high score and a start count of 1.
 */
package Star;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static Star.Emulator.*;
import static org.junit.Assert.*;

public class SaveDataTest {

    @Test
    public void aStoreOfAnotherLayoutIsRebuiltAndTheStartCounted() throws Exception {
        start();
        // The game opens the store after its three seconds of splash screens.
        RecordStore store = RecordStore.openRecordStore("star", true);
        store.addRecord(new byte[] { 1, 2, 3 }, 0, 3);
        store.closeRecordStore();
        toMenu();

        store = RecordStore.openRecordStore("star", false);
        assertEquals(2, store.getNumRecords());
        assertArrayEquals(new byte[] { 0, 0 }, store.getRecord(1));
        assertArrayEquals(new byte[] { 1 }, store.getRecord(2));
        store.closeRecordStore();
        assertEquals(0, get("highScore"));
    }
}
