/*
 * Represents a conditional expression whose three parts are fixed at creation through make. The
 * type stays null until resolution.
 */
package rfm.dynalloyCompiler.ast;

import java.util.List;

import rfm.dynalloy.Err;
import rfm.dynalloy.Pos;
import rfm.dynalloy.Util;

/** "cond => left else right". */
public final class ExprITE extends Expr {

    public final Expr cond, left, right;

    private ExprITE(Pos pos, Expr cond, Expr left, Expr right) {
        super(pos, null, 0, null);
        this.cond = cond;
        this.left = left;
        this.right = right;
    }

    public static Expr make(Pos pos, Expr cond, Expr left, Expr right) {
        return new ExprITE(pos, cond, left, right);
    }

    @Override
    public <T> T accept(VisitReturn<T> visitor) throws Err {
        return visitor.visit(this);
    }

    @Override
    public List<? extends Browsable> getSubnodes() {
        // Children are listed in source order: condition, then branch, then alternative.
        return Util.asList(cond, left, right);
    }

    @Override
    public String toString() {
        // Prints with the same "=>" and "else" keywords as the source form.
        return "(" + cond + " => " + left + " else " + right + ")";
    }
}
