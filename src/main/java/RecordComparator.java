/**
 * Orders buddies by status rank, then distance, then name, all ascending.
 */
public final class RecordComparator
    implements ObjectComparator {

    public final int compare(final Object o1, final Object o2) {
        final int rc;
        final Buddy spvo1 = (Buddy)o1;
        final Buddy spvo2 = (Buddy)o2;

        String s1 = spvo1.name;
        String s2 = spvo2.name;
        if (spvo1.getStatusRank() < spvo2.getStatusRank()) {
            rc = -1;
        } else if (spvo1.getStatusRank() > spvo2.getStatusRank()) {
            rc = 1;
        } else if (spvo1.distance < spvo2.distance) {
            rc = -1;
        } else if (spvo1.distance > spvo2.distance) {
            rc =  1;
        } else {
            // Names must not be null here, as String.compareTo would throw.
            final int diff = s1.compareTo(s2);
            rc = diff;
        }
        return rc;
    }
}
