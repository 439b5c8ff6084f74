package rfm.dynalloyCompiler.ast;

import java.util.List;

import rfm.dynalloy.Err;
import rfm.dynalloy.Pos;
import rfm.dynalloy.Util;

/**
 * An unresolved "left.right" or "right[left]": resolution makes it a join, or a call when right
 * names a pred or fun (a chain f[a, b] is BadJoin(b, BadJoin(a, f))).
 */
public final class ExprBadJoin extends Expr {

    public final Expr left;
    public final Expr right;

    private ExprBadJoin(Pos pos, Pos closingBracket, Expr left, Expr right) {
        super(pos, closingBracket, 0, null);
        this.left = left;
        this.right = right;
    }

    public static Expr make(Pos pos, Pos closingBracket, Expr left, Expr right) {
        return new ExprBadJoin(pos, closingBracket, left, right);
    }

    @Override
    public Pos span() {
        return left.span().merge(right.span());
    }

    @Override
    public <T> T accept(VisitReturn<T> visitor) throws Err {
        return visitor.visit(this);
    }

    @Override
    public List<? extends Browsable> getSubnodes() {
        return Util.asList(left, right);
    }

    @Override
    public String toString() {
        return "(" + left + " . " + right + ")";
    }
}
