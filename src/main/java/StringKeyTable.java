/**
 * Adapts KeyTable to IndexedName values: parse wraps each string in a new IndexedName, toText
 * encodes one back and returns null for any other object, and matches counts two IndexedName
 * objects equal when their index fields match, whatever else they hold, and gives false when
 * either argument is not one.
 */
public final class StringKeyTable extends KeyTable {
    public StringKeyTable(int capacity, String prefix) {
        super(capacity, prefix);
    } //constructor

    public final Object parse(String given) {
        Object result;
        result = new IndexedName(given);
        return result;
    } //parse

    public final String toText(Object probe) {
        String result = null;

        if (probe instanceof IndexedName) {
            result = ((IndexedName) probe).encode();
        } //if
        return result;
    } //toText

    public final boolean matches(Object testerA, Object testerB) {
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
    } //matches

} //class StringKeyTable
