/**
 * Accumulates the smallest box that covers a series of rectangles, each given by its corner and
 * size. The extremes start at opposite integer limits, so the first include sets all four; reset
 * returns to that empty state, and the getters report 0 while a side is unset.
 */
public final class BoundingBox {
    private int minX = Integer.MAX_VALUE;
    private int minY = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE;
    private int maxY = Integer.MIN_VALUE;
    public boolean hasPoints;

    public final void reset() {
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        maxY = Integer.MIN_VALUE;
        hasPoints = false;
    }

    /**
     * Example: including (10,20,5,5) and then (0,30,4,4) gives minX 0, minY 20, maxX 15 and maxY
     * 34, so the width is 15 and the height is 14.
     */
    public final void include(final int x, final int y, final int w, final int h) {
        if (x < this.minX) {
            this.minX = x;
        }
        if (y < this.minY) {
            this.minY = y;
        }
        if (x + w > this.maxX) {
            this.maxX = x + w;
        }
        if (y + h > this.maxY) {
            this.maxY = y + h;
        }

        hasPoints = true;
    }

    public final int getMinX() {
        return (this.minX == Integer.MAX_VALUE) ? 0 : this.minX;
    }

    public final int getMinY() {
        return (this.minY == Integer.MAX_VALUE) ? 0 : this.minY;
    }

    public final int getWidth() {
        // The minimum and maximum are set in the same include call, so a set maxX always has a
        // real minX to subtract.
        return (this.maxX == Integer.MIN_VALUE) ? 0 : this.maxX - this.minX;
    }

    public final int getHeight() {
        return (this.maxY == Integer.MIN_VALUE) ? 0 : this.maxY - this.minY;
    }
}
