package rfm.dynalloyCompiler.ast;

import java.util.List;

import rfm.dynalloy.ConstList;
import rfm.dynalloy.Pos;

/** A declaration "[disj] a, b: [disj] expr" of variables, parameters or fields. */
public final class Decl {

    /** Non-null when the declaration is private. */
    public final Pos isPrivate;

    /** Non-null when the names are declared disjoint. */
    public final Pos disjoint;

    /** Non-null when the bound is declared disjoint. */
    public final Pos disjoint2;

    public final ConstList<ExprHasName> names;

    /** The bound. */
    public final Expr expr;

    public Decl(Pos isPrivate, Pos disjoint, Pos disjoint2, List<? extends ExprHasName> names, Expr expr) {
        this.isPrivate = isPrivate;
        this.disjoint = disjoint;
        this.disjoint2 = disjoint2;
        this.names = ConstList.<ExprHasName>make(names);
        this.expr = expr;
    }

    @Override
    public String toString() {
        return names + ": " + expr;
    }
}
