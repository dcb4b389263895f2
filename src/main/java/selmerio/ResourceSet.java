/*
 * Stores the menu's three setting bytes (difficulty, firepower, then sound) in record 1 of a named
 * store. It also supplies the static readRecord and writeRecord that Deck and PaySender use for
 * their single records. Each helper opens the store, creating it if needed, and closes it in
 * finally, so no store stays open between calls.
 */
package selmerio;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the three settings (difficulty, firepower and sound) in one record of its record store. A
 * store that cannot be opened or created raises the menu's low-storage notice.
 */
public class ResourceSet {

    final String storeName;

    public ResourceSet(String storeName, GameScreen2 menu) {
        this.storeName = storeName;
        try {
            byte[] data = readRecord(storeName);
            if (data != null) {
                // The byte order 0, 1, 2 matches what save writes; an empty store leaves the
                // menu's values as they were.
                menu.difficulty = data[0];
                menu.firepower = data[1];
                menu.sound = data[2];
            }
        } catch (RecordStoreException e) {
            // Only a failed read raises lowStorage; save just prints its failures.
            menu.lowStorage = true;
        }
    }

    void save(GameScreen2 menu) {
        try {
            writeRecord(storeName, new byte[] {menu.difficulty, menu.firepower, menu.sound});
        } catch (RecordStoreException e) {
            System.out.println("save settings: " + e);
        }
    }

    /**
     * Returns record 1 of the named store, creating the store if missing, or null while it is
     * empty.
     */
    static byte[] readRecord(String name) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            // getNumRecords guards the empty case; record IDs in a new store start at 1, so the
            // first record added is record 1.
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
        } finally {
            store.closeRecordStore();
        }
    }

    static void writeRecord(String name, byte[] data) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            // Once record 1 exists it is overwritten, so the store never holds more than one
            // record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }
}
