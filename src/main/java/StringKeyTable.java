public final class StringKeyTable extends KeyTable {
    public StringKeyTable(int capacity, String prefix) {
        super(capacity, prefix);
    } //constructor

    /**
     * Each key is an IndexedName built from the given string.
     */
    public final Object createKey(String given) {
        Object result;
        result = new IndexedName(given);
        return result;
    } //createKey

    /**
     * Returns null for anything that is not an IndexedName.
     */
    public final String keyOf(Object probe) {
        String result = null;

        if (probe instanceof IndexedName) {
            result = ((IndexedName) probe).encode();
        } //if
        return result;
    } //keyOf

    /**
     * Keys match on index alone; false if either side is not an IndexedName.
     */
    public final boolean sameKey(Object testerA, Object testerB) {
        boolean result = false;
        IndexedName a, b;
        if (testerA instanceof IndexedName) {
            a = (IndexedName) testerA;
            if (testerB instanceof IndexedName) {
                b = (IndexedName) testerB;
                result = a.index == b.index;
            } //if
        } //if
        return result;
    } //sameKey

} //class StringKeyTable
