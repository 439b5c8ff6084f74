/*
 * Applies one Op to a list of argument expressions. make copies the list into a ConstList, so the
 * node's argument list cannot change after creation.
 */
package rfm.dynalloyCompiler.ast;

import java.util.List;

import rfm.dynalloy.ConstList;
import rfm.dynalloy.Err;
import rfm.dynalloy.Pos;

/** A conjunction, disjunction, disj[...] or pred/totalOrder[...] of a list of expressions. */
public final class ExprList extends Expr {

    /**
     * These constants have no labels of their own, so their Java names are what toString prints.
     */
    public enum Op { AND, OR, DISJOINT, TOTALORDER }

    public final Op op;
    public final ConstList<Expr> args;

    private ExprList(Pos pos, Pos closingBracket, Op op, ConstList<Expr> args) {
        super(pos, closingBracket, 0, null);
        this.op = op;
        this.args = args;
    }

    public static Expr make(Pos pos, Pos closingBracket, Op op, List<? extends Expr> args) {
        return new ExprList(pos, closingBracket, op, ConstList.<Expr>make(args));
    }

    @Override
    public <T> T accept(VisitReturn<T> visitor) throws Err {
        return visitor.visit(this);
    }

    @Override
    public List<? extends Browsable> getSubnodes() {
        return args;
    }

    @Override
    public String toString() {
        // Prints the enum name followed by the list, for example AND applied to a and b starts
        // with "AND".
        return op + args.toString();
    }
}
