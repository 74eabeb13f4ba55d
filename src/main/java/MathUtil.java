/**
 * Rounds a float to the nearest int, halves away from zero.
 */
public final class MathUtil {
	private MathUtil() {}
	public static int roundToInt(float d) {
		return (d < 0) ? (int)(d - 0.5) : (int)(d + 0.5);
	}
}
