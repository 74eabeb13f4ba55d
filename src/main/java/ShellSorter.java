/**
 * Sorts object arrays in place with a shell sort of two passes, gap 3 and then gap 1. Each pass is
 * an insertion sort over elements that gap apart. The plain sort orders by comparing the objects'
 * toString values, and the comparator overload applies any given order.
 */
public final class ShellSorter implements ObjectComparator {
    private static final ObjectComparator naturalOrder = new ShellSorter();


    private ShellSorter() {}

    public final int compare(Object first, Object second) {
        return first.toString().compareTo(second.toString());
    }


    public static void sort(Object[] items) {
        sortWith(items, naturalOrder);
    }


    public static void sort(Object[] items, ObjectComparator comparator) {
        for (int m = 3; ; m >>= 1) {
            int gap = m;
            for (int i = 0; i < items.length; i++) {
                int n = i;
                Object current = items[i];
                while ((n >= gap) && (comparator.compare(items[(n - gap)], current) > 0)) {
                    items[n] = items[(n - gap)];
                    n -= gap;
                }
                items[n] = current;
            }
            if (gap == 1) {
                return;
            }
        }
    }


    public static void sortWith(Object[] items, ObjectComparator comparator) {
        sort(items, comparator);
    }
}
