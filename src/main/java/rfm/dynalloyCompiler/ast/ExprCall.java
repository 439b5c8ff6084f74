/*
 * Records a call by linking a Func to its arguments. make copies the argument list into a
 * ConstList before calling the private constructor.
 */
package rfm.dynalloyCompiler.ast;

import java.util.List;

import rfm.dynalloy.ConstList;
import rfm.dynalloy.Err;
import rfm.dynalloy.Pos;

/** A call of a pred or fun. */
public final class ExprCall extends Expr {

    public final Func fun;
    public final ConstList<Expr> args;

    private ExprCall(Pos pos, Pos closingBracket, Func fun, ConstList<Expr> args) {
        super(pos, closingBracket, 0, null);
        this.fun = fun;
        this.args = args;
    }

    public static Expr make(Pos pos, Pos closingBracket, Func fun, List<? extends Expr> args) {
        return new ExprCall(pos, closingBracket, fun, ConstList.<Expr>make(args));
    }

    @Override
    public <T> T accept(VisitReturn<T> visitor) throws Err {
        return visitor.visit(this);
    }

    @Override
    public List<? extends Browsable> getSubnodes() {
        // Only the arguments are browsable children; the called Func is not listed here.
        return args;
    }

    @Override
    public String toString() {
        // Prints the Func's label directly followed by the argument list's own text.
        return fun.label + args;
    }
}
