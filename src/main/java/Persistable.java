/**
 * Marker for objects that can write themselves to a stream and read themselves back.
 * Widget does it with load/save and ColorValue with readFrom/writeTo; nothing calls them
 * through this interface, so it declares no methods.
 */
public interface Persistable {
}
