/**
 * A growable list of objects (commands, items, strings, rows...), like a small Vector.
 * <p>
 * {@link #items} is the backing array and {@link #size} the number of elements in use. Slots
 * from {@code size} on are always null, so a reader of the raw array may stop at the first null.
 * Lookups ({@link #contains}, {@link #indexOf}, {@link #remove}) compare with equals().
 */
public class CommandGroup {

    /** Backing array; slots at and after {@link #size} are null. */
    public Object[] items;

    /** Number of elements in use. */
    public int size;

    /**
     * Creates an empty group with room for 10 elements.
     */
    public CommandGroup() {
        this(10);
    }

    /**
     * Creates an empty group with the given initial capacity (at least 1).
     */
    public CommandGroup(int capacity) {
        items = new Object[capacity > 0 ? capacity : 1];
    }

    /**
     * Appends an element, growing the array when it is full.
     */
    public void add(Object element) {
        if (size == items.length) {
            Object[] grown = new Object[items.length * 2];
            System.arraycopy(items, 0, grown, 0, size);
            items = grown;
        }
        items[size++] = element;
    }

    /**
     * Returns true when an element equal to the given one is in the group.
     */
    public boolean contains(Object element) {
        return indexOf(element) >= 0;
    }

    /**
     * Copies the elements into the given array, which must hold at least {@link #size} slots.
     */
    public void copyTo(Object[] target) {
        System.arraycopy(items, 0, target, 0, size);
    }

    /**
     * Returns the element at the given position.
     *
     * @throws ArrayIndexOutOfBoundsException
     *             when the position is not below {@link #size}
     */
    public Object get(int index) {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return items[index];
    }

    /**
     * Returns the position of the first element equal to the given one, or -1.
     */
    public int indexOf(Object element) {
        for (int i = 0; i < size; i++) {
            Object o = items[i];
            if (o == element || (element != null && element.equals(o))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the first element equal to the given one; later elements move up.
     */
    public void remove(Object element) {
        int index = indexOf(element);
        if (index >= 0) {
            removeAt(index);
        }
    }

    /**
     * Removes the element at the given position; later elements move up.
     */
    public void removeAt(int index) {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        items[--size] = null;
    }

    /**
     * Truncates the group to the given size, or extends it with null elements.
     */
    public void setSize(int newSize) {
        if (newSize < 0) {
            throw new ArrayIndexOutOfBoundsException(newSize);
        }
        if (newSize > items.length) {
            Object[] grown = new Object[newSize];
            System.arraycopy(items, 0, grown, 0, size);
            items = grown;
        }
        for (int i = newSize; i < size; i++) {
            items[i] = null;
        }
        size = newSize;
    }

    /**
     * Copies the elements into the given array and returns it. Callers pass an array of exactly
     * {@link #size} slots of the element type (for example {@code new String[group.size]}); a
     * shorter array gets only the first elements.
     */
    public Object[] toArray(Object[] target) {
        System.arraycopy(items, 0, target, 0, Math.min(size, target.length));
        return target;
    }
}
