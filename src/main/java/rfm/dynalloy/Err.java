package rfm.dynalloy;

/** An error found in a model; getMessage() is the bare message, toString() adds kind and position. */
public abstract class Err extends Exception {
    private static final long serialVersionUID = 1L;

    public final Pos pos;
    public final String msg;

    protected Err(Pos pos, String msg) {
        super(msg);
        this.pos = pos == null ? Pos.UNKNOWN : pos;
        this.msg = msg == null ? "" : msg;
    }

    /** The kind of error, as shown by toString(). */
    protected abstract String kind();

    @Override
    public String getMessage() {
        return msg;
    }

    @Override
    public String toString() {
        if (pos == Pos.UNKNOWN) return kind() + ":\n" + msg;
        return kind() + " in " + pos.filename + " at line " + pos.y + " column " + pos.x + ":\n" + msg;
    }
}
