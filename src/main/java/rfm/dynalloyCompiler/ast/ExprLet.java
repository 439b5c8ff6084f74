/*
 * Binds one variable to an expression inside a body, built only through make. The type stays null
 * until resolution.
 */
package rfm.dynalloyCompiler.ast;

import java.util.List;

import rfm.dynalloy.Err;
import rfm.dynalloy.Pos;
import rfm.dynalloy.Util;

/** "let var = expr | sub". */
public final class ExprLet extends Expr {

    public final ExprVar var;
    public final Expr expr, sub;

    private ExprLet(Pos pos, ExprVar var, Expr expr, Expr sub) {
        super(pos, null, 0, null);
        this.var = var;
        this.expr = expr;
        this.sub = sub;
    }

    public static Expr make(Pos pos, ExprVar var, Expr expr, Expr sub) {
        return new ExprLet(pos, var, expr, sub);
    }

    @Override
    public <T> T accept(VisitReturn<T> visitor) throws Err {
        return visitor.visit(this);
    }

    @Override
    public List<? extends Browsable> getSubnodes() {
        // The bound variable itself is listed as a child, ahead of its value and the body.
        return Util.asList(var, expr, sub);
    }

    @Override
    public String toString() {
        // Parenthesized so that a let nested in a larger expression prints unambiguously.
        return "(let " + var + " = " + expr + " | " + sub + ")";
    }
}
