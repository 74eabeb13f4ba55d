import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Named values (String, Integer, Boolean or null) kept in one RMS record store, one record per
 * name. Each record holds the name, a type tag and the value.
 */
public class ObjectStore {

    /** Name of the RMS record store. */
    public static final String STORE_NAME = "settings";

    private static final int TYPE_NULL = 0;
    private static final int TYPE_STRING = 1;
    private static final int TYPE_INTEGER = 2;
    private static final int TYPE_BOOLEAN = 3;

    public ObjectStore() {
    }

    /**
     * Reads the value saved under a name.
     *
     * @return the String, Integer or Boolean saved, or null if null was saved
     * @throws IOException if nothing is saved under the name or the store cannot be read
     */
    public Object load(String name) throws IOException {
        synchronized (ObjectStore.class) {
            RecordStore store = open();
            try {
                int id = find(store, name);
                if (id < 0) {
                    throw new IOException("No record " + name);
                }
                DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(store.getRecord(id)));
                in.readUTF();
                int type = in.readByte();
                switch (type) {
                    case TYPE_STRING:
                        return in.readUTF();
                    case TYPE_INTEGER:
                        return new Integer(in.readInt());
                    case TYPE_BOOLEAN:
                        return new Boolean(in.readBoolean());
                    default:
                        return null;
                }
            } catch (RecordStoreException e) {
                throw new IOException("Cannot read " + name + ": " + e.getMessage());
            } finally {
                close(store);
            }
        }
    }

    /**
     * Saves a value under a name, replacing what was saved there before.
     *
     * @param value a String, Integer, Boolean or null
     * @throws IOException for any other type, or if the store cannot be written
     */
    public void save(Object value, String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(name);
        if (value == null) {
            out.writeByte(TYPE_NULL);
        } else if (value instanceof String) {
            out.writeByte(TYPE_STRING);
            out.writeUTF((String) value);
        } else if (value instanceof Integer) {
            out.writeByte(TYPE_INTEGER);
            out.writeInt(((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            out.writeByte(TYPE_BOOLEAN);
            out.writeBoolean(((Boolean) value).booleanValue());
        } else {
            throw new IOException("Cannot store a " + value.getClass().getName());
        }
        out.flush();
        byte[] record = bytes.toByteArray();

        synchronized (ObjectStore.class) {
            RecordStore store = open();
            try {
                int id = find(store, name);
                if (id < 0) {
                    store.addRecord(record, 0, record.length);
                } else {
                    store.setRecord(id, record, 0, record.length);
                }
            } catch (RecordStoreException e) {
                throw new IOException("Cannot write " + name + ": " + e.getMessage());
            } finally {
                close(store);
            }
        }
    }

    // ------------------------------------------------------------------------

    private static RecordStore open() throws IOException {
        try {
            return RecordStore.openRecordStore(STORE_NAME, true);
        } catch (Exception e) {
            // RecordStoreException, or a runtime failure when no device is there
            throw new IOException("Cannot open " + STORE_NAME + ": " + e.getMessage());
        }
    }

    private static void close(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            // already closed
        }
    }

    /** @return the id of the record holding the name, or -1 */
    private static int find(RecordStore store, String name) throws RecordStoreException,
            IOException {
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        try {
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                byte[] data = store.getRecord(id);
                if (data != null && data.length > 2) {
                    String key = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
                    if (key.equals(name)) {
                        return id;
                    }
                }
            }
        } finally {
            records.destroy();
        }
        return -1;
    }
}
