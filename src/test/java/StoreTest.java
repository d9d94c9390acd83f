/*
 * Checks the saved-game storage built on MIDP record stores. A first start must leave one all-zero
 * record in "games", and a save slot's fields must survive writeTo and readFrom at a byte offset.
 * PersistentBuffer must keep a single record per store and report failure when nothing was saved
 * there.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import moon.utils.PersistentBuffer;

/**
 * The record store needs MicroEmulator's, so the game is started first.
 */
public class StoreTest {

    @Test
    public void theFirstStartWritesFourUnusedSlots() throws Exception {
        Game game = GameDriver.start();
        RecordStore store = RecordStore.openRecordStore("games", false);
        assertEquals(1, store.getNumRecords());
        byte[] data = store.enumerateRecords(null, null, false).nextRecord();
        store.closeRecordStore();
        // Four 13-byte slots, all zero; with no slot in use, hasSave stays false.
        assertArrayEquals(new byte[4 * 13], data);
        assertFalse(game.hasSave);
    }

    @Test
    public void slotRoundTrip() {
        SaveSlot slot = new SaveSlot(null);
        slot.setUsed(true);
        slot.gender = 1;
        slot.selectedCol = 6;
        slot.selectedRow = 5;
        slot.nameLetters = new int[] {1, 2, 3, 4, 5, 6, 7, 28};
        slot.matchIndex = 3;
        byte[] data = new byte[2 * 13];
        // Offset 13 places the slot second in a two-slot buffer, so its bytes start at index 13,
        // not 0.
        slot.writeTo(data, 13);

        SaveSlot read = new SaveSlot(null);
        read.readFrom(data, 13);
        assertTrue(read.isUsed());
        assertEquals(1, read.gender);
        assertEquals(6, read.selectedCol);
        assertEquals(5, read.selectedRow);
        assertArrayEquals(slot.nameLetters, read.nameLetters);
        assertEquals(3, read.matchIndex);

        // Overwriting the slot's first byte with 2 turns the read-back used flag off, which shows
        // that byte holds the flag and that the offset was honoured.
        data[13] = 2;
        read.readFrom(data, 13);
        assertFalse(read.isUsed());
    }

    @Test
    public void saveKeepsOnlyTheLatestRecord() throws Exception {
        GameDriver.start();
        PersistentBuffer buffer = new PersistentBuffer("latest");
        buffer.setSize(2);
        buffer.getData()[0] = 5;
        buffer.save();
        buffer.getData()[0] = 9;
        // The second save replaces the first record rather than adding one, so the store holds one
        // record carrying the later byte 9.
        buffer.save();

        RecordStore store = RecordStore.openRecordStore("latest", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        PersistentBuffer loaded = new PersistentBuffer("latest");
        assertTrue(loaded.load());
        // setSize(2) gave two bytes; the untouched second byte stays 0.
        assertArrayEquals(new byte[] {9, 0}, loaded.getData());
    }

    @Test
    public void loadOfAnEmptyStoreFails() {
        GameDriver.start();
        // Nothing was ever saved under this store name, so load returns false.
        assertFalse(new PersistentBuffer("empty").load());
    }
}
