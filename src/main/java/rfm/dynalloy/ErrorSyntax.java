/*
 * Marks an Err as a syntax error: Err's toString puts "Syntax error" before the position and
 * message.
 */
package rfm.dynalloy;

/** A syntax error. */
public final class ErrorSyntax extends Err {
    private static final long serialVersionUID = 1L;

    public ErrorSyntax(Pos pos, String msg) {
        super(pos, msg);
    }

    @Override
    protected String kind() {
        return "Syntax error";
    }
}
