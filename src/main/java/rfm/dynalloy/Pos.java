package rfm.dynalloy;

/** A span in a source file: from column x of line y to column x2 of line y2 (1-based). */
public final class Pos {
    public static final Pos UNKNOWN = new Pos("", 1, 1);

    public final String filename;
    public final int x, y, x2, y2;

    public Pos(String filename, int x, int y, int x2, int y2) {
        this.filename = filename == null ? "" : filename;
        this.x = x;
        this.y = y;
        this.x2 = x2;
        this.y2 = y2;
    }

    public Pos(String filename, int x, int y) {
        this(filename, x, y, x, y);
    }

    /** The smallest span that covers both; an unknown or null side gives the other. */
    public Pos merge(Pos that) {
        if (that == null || that == UNKNOWN || that == this) return this;
        if (this == UNKNOWN) return that;
        boolean thisFirst = y < that.y || (y == that.y && x <= that.x);
        boolean thisLast = y2 > that.y2 || (y2 == that.y2 && x2 >= that.x2);
        return new Pos(filename, thisFirst ? x : that.x, thisFirst ? y : that.y,
                thisLast ? x2 : that.x2, thisLast ? y2 : that.y2);
    }

    @Override
    public String toString() {
        return "line " + y + ", column " + x;
    }
}
