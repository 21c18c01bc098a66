/*
 * Saves two blocks of subclass data to device record stores. saveMain and saveAux let the subclass
 * write into an in-memory data stream, then writeRecord stores the bytes as the single record of
 * store "a" or "b". readRecord returns the bytes of a store's first record, or null. Failures
 * never propagate; they come back only as false or null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public abstract class SaveableState extends TextFormatter {
    /**
     * While this is false, both save methods return false without writing anything.
     */
    public boolean saveEnabled;

    protected SaveableState() {
    }

    public final boolean saveMain(int slot) {
        boolean ok = false;
        if (!saveEnabled) {
            return false;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);
        try {
            try {
                writeMainData(out);
                out.flush();
                // ok stays false when writeMainData throws, since writeRecord is then never
                // reached.
                ok = writeRecord(stream.toByteArray(), "a");
            } finally {
                out.close();
            }
        } catch (Exception ignored) {
        }
        return ok;
    }

    public final boolean saveAux(int slot) {
        boolean ok = false;
        if (!saveEnabled) {
            return false;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);
        try {
            try {
                writeAuxData(out);
                out.flush();
                ok = writeRecord(stream.toByteArray(), "b");
            } finally {
                out.close();
            }
        } catch (Exception ignored) {
        }
        return ok;
    }

    public abstract void readMainData(DataInputStream in) throws java.io.IOException;

    public abstract void writeMainData(DataOutputStream out) throws java.io.IOException;

    public abstract void readAuxData(DataInputStream in) throws java.io.IOException;

    public abstract void writeAuxData(DataOutputStream out) throws java.io.IOException;

    private static boolean writeRecord(byte[] data, String name) {
        boolean ok = true;
        try {
            try {
                // Deleting the store first means it is normally recreated empty, so the data goes
                // in through addRecord as record 1; setRecord on record 1 runs only if the delete
                // failed and records remain.
                RecordStore.deleteRecordStore(name);
            } catch (Exception ignored) {
            }
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ignored) {
            ok = false;
        }
        return ok;
    }

    public static byte[] readRecord(String name) {
        byte[] record;
        try {
            // Opens without creating, so a missing store yields null, like any other error.
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                record = store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ignored) {
            record = null;
        }
        return record;
    }
}
