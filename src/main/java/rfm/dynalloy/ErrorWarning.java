package rfm.dynalloy;

/** A warning: something legal but likely wrong. */
public final class ErrorWarning extends Err {
    private static final long serialVersionUID = 1L;

    public ErrorWarning(Pos pos, String msg) {
        super(pos, msg);
    }

    @Override
    protected String kind() {
        return "Warning";
    }
}
