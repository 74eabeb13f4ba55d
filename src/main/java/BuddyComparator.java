/**
 * Orders buddies by status rank and then by distance, both ascending, returning -1 or 1. Remaining
 * ties fall back to the names' string comparison, whose raw difference is returned.
 */
public final class BuddyComparator
    implements ObjectComparator {

    public final int compare(final Object o1, final Object o2) {
        final int rc;
        final Buddy first = (Buddy)o1;
        final Buddy second = (Buddy)o2;

        String s1 = first.name;
        String s2 = second.name;
        if (first.getStatusRank() < second.getStatusRank()) {
            rc = -1;
        } else if (first.getStatusRank() > second.getStatusRank()) {
            rc = 1;
        } else if (first.distance < second.distance) {
            rc = -1;
        } else if (first.distance > second.distance) {
            rc =  1;
        } else {
            final int diff = s1.compareTo(s2);
            rc = diff;
        }
        return rc;
    }
}
