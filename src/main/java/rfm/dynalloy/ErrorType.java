/*
 * Marks an Err as a name or type error: Err's toString puts "Type error" before the position and
 * message.
 */
package rfm.dynalloy;

/** A name or type error. */
public final class ErrorType extends Err {
    private static final long serialVersionUID = 1L;

    public ErrorType(Pos pos, String msg) {
        super(pos, msg);
    }

    @Override
    protected String kind() {
        return "Type error";
    }
}
