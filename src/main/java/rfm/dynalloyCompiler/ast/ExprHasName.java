package rfm.dynalloyCompiler.ast;

import rfm.dynalloy.Pos;

/** An expression that is a name: a variable, a sig or a field. */
public abstract class ExprHasName extends Expr {

    public final String label;

    ExprHasName(Pos pos, String label, Type type) {
        super(pos, null, 0, type);
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
