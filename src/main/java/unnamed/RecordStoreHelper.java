package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Wrapper for accessing record store. The only aim of this wrapper is making open/count/add
 * operations easier, without distracting handling exceptions. Failures are reported as false or -1,
 * so the caller still decides what to do when loading/saving data fails.
 */
public final class RecordStoreHelper {

    /**
     * Only one store can be open through this helper at a time; null means none is open.
     */
    private static RecordStore recordStore;

    private RecordStoreHelper() {
    }

    /**
     * Opens a given record store. If store does not exist,
     * creates it only when createIfNecessary is set to true.
     * Fails if another store is already open.
     *
     * @param recordStoreName   a name of a record store that should be opened
     * @param createIfNecessary whether a missing store should be created
     * @return true on successfully opening store, false on failure
     */
    public static boolean open(String recordStoreName, boolean createIfNecessary) {
        // Refuses a second open rather than leaking the store already held, so callers must
        // close() between uses.
        if (recordStore != null) {
            return false;
        }
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, createIfNecessary);
            return true;
        } catch (RecordStoreException e) {
            // Keeps the "null means closed" rule even if the assignment was never reached.
            recordStore = null;
            return false;
        }
    }

    /**
     * Closes a current record store and forgets it.
     */
    public static void close() {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException e) {
            }
            // Cleared even when closing threw, so a later open() is never blocked by a store that
            // failed to close.
            recordStore = null;
        }
    }

    public static int getRecordCount() {
        int result;
        // Stays -1 when no store is open, which callers cannot confuse with an empty store's 0.
        result = -1;
        if (recordStore != null) {
            try {
                result = recordStore.getNumRecords();
            } catch (RecordStoreNotOpenException e) {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Adds new record to database.
     *
     * @param recelem stream whose bytes form the new record
     * @return ID of added record. In case of any failure returns -1;
     */
    public static int addRecord(ByteArrayOutputStream recelem) {
        if (recordStore != null) {
            try {
                byte[] recdata = recelem.toByteArray();
                return recordStore.addRecord(recdata, 0, recdata.length);
            } catch (Exception e) {
                // Any failure, including a full store, falls through to the -1 result.
                e.toString();
            }
        }
        return -1;
    }
}
