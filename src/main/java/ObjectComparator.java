/**
 * Contract for comparing two objects, returning an int that orders them.
 */
public interface ObjectComparator {
	public abstract int compare(Object object1, Object object2);
}
