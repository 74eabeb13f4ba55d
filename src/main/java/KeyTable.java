import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * A persistent list of keyed elements, newest first, kept in an RMS record store named by the
 * constructor. Subclasses convert elements to and from text and decide which two elements are
 * the same (parse, toText and matches).
 */
public class KeyTable {

    /** Set when the elements differ from what is saved. */
    public boolean changed;

    /** The elements, newest first. */
    protected final Vector items;

    /** Most elements kept; adding more drops the oldest. */
    protected final int capacity;

    /** Name of the record store, or null for a table that is not saved. */
    protected final String storeName;

    /** The record last read or written, to notice elements edited in place. */
    private byte[] lastWritten;

    /**
     * Creates the table and loads it from its record store at once.
     *
     * @param capacity  most elements kept (at least 1)
     * @param storeName record store name
     */
    public KeyTable(int capacity, String storeName) {
        this.capacity = capacity > 0 ? capacity : 1;
        this.storeName = storeName;
        this.items = new Vector(this.capacity);
        load();
    }

    // ------------------------------------------------------------------------

    /**
     * Adds an element as the newest; see {@link #insert}.
     */
    public void addItem(Object item) {
        insert(item);
    }

    /**
     * Puts an element first. Older elements that match it are dropped (matches(item, older) may
     * copy data into the new element), and the oldest go when the table is over capacity.
     */
    public final synchronized void insert(Object item) {
        if (item == null) {
            return;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            Object older = items.elementAt(i);
            if (older == item || matches(item, older)) {
                items.removeElementAt(i);
            }
        }
        items.insertElementAt(item, 0);
        while (items.size() > capacity) {
            items.removeElementAt(items.size() - 1);
        }
        changed = true;
    }

    /**
     * @return the element at a position (0 = newest)
     */
    public synchronized Object get(int index) {
        return items.elementAt(index);
    }

    /**
     * Removes the element at a position.
     */
    public synchronized void remove(int index) {
        items.removeElementAt(index);
        changed = true;
    }

    /**
     * @return position of the element (the same object), or -1
     */
    public synchronized int indexOf(Object item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) == item) {
                return i;
            }
        }
        return -1;
    }

    public synchronized int size() {
        return items.size();
    }

    // ------------------------------------------------------------------------

    /** Converts saved text back to an element; null skips it. */
    public Object parse(String s) {
        return s;
    }

    /** Converts an element to the text that is saved; null skips it. */
    public String toText(Object o) {
        return String.valueOf(o);
    }

    /** Whether a new element replaces an older one. */
    public boolean matches(Object a, Object b) {
        return a.equals(b);
    }

    // ------------------------------------------------------------------------

    /**
     * Writes the table to its record store if it has changed, or if an element was edited in
     * place so that its text differs from what was written. It stays marked changed when the
     * write fails, so a later save tries again.
     */
    public synchronized void save() {
        if (storeName == null) {
            return;
        }
        RecordStore store = null;
        try {
            byte[] record = encode();
            if (!changed && sameBytes(record, lastWritten)) {
                return;
            }
            store = RecordStore.openRecordStore(storeName, true);
            int id = firstRecordId(store);
            if (id < 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(id, record, 0, record.length);
            }
            lastWritten = record;
            changed = false;
        } catch (Exception e) {
            // not saved: changed stays set
        } finally {
            closeQuietly(store);
        }
    }

    /** The record as written: the count, then the text of each element. */
    private byte[] encode() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Vector texts = new Vector(items.size());
        for (int i = 0; i < items.size(); i++) {
            String text = toText(items.elementAt(i));
            if (text != null) {
                texts.addElement(text);
            }
        }
        out.writeInt(texts.size());
        for (int i = 0; i < texts.size(); i++) {
            out.writeUTF((String) texts.elementAt(i));
        }
        out.flush();
        return bytes.toByteArray();
    }

    private static boolean sameBytes(byte[] a, byte[] b) {
        if (a == null || b == null || a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the elements by those saved in the record store. Runs from the constructor, so it
     * only parses: it must not rely on subclass fields.
     */
    private void load() {
        if (storeName == null) {
            return;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            int id = firstRecordId(store);
            if (id >= 0) {
                lastWritten = store.getRecord(id);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(lastWritten));
                int count = in.readInt();
                for (int i = 0; i < count && items.size() < capacity; i++) {
                    Object item = parseQuietly(in.readUTF());
                    if (item != null) {
                        items.addElement(item);
                    }
                }
            }
        } catch (Exception e) {
            // no store yet (or unreadable): start empty
        } finally {
            closeQuietly(store);
        }
        changed = false;
    }

    private Object parseQuietly(String text) {
        try {
            return parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int firstRecordId(RecordStore store) throws Exception {
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        try {
            return records.hasNextElement() ? records.nextRecordId() : -1;
        } finally {
            records.destroy();
        }
    }

    private static void closeQuietly(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                // already closed
            }
        }
    }
}
