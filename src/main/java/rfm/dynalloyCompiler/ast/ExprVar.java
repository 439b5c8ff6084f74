package rfm.dynalloyCompiler.ast;

import rfm.dynalloy.Err;
import rfm.dynalloy.Pos;

/** A name: before resolution any name, after it a bound variable. */
public final class ExprVar extends ExprHasName {

    /** For a versioned variable such as x_1, the variable x it stands for. */
    private ExprVar origVar;

    private ExprVar(Pos pos, String label, Type type) {
        super(pos, label, type);
    }

    public static ExprVar make(Pos pos, String label) {
        return new ExprVar(pos, label, null);
    }

    public static ExprVar make(Pos pos, String label, Type type) {
        return new ExprVar(pos, label, type);
    }

    /** The same name with a prime: x gives x'. */
    public static ExprVar makePrimed(ExprVar var) {
        return new ExprVar(var.pos, var.label + "'", var.type);
    }

    public boolean IsPrimed() {
        return label.endsWith("'");
    }

    public void setOrigVar(ExprVar var) {
        origVar = var;
    }

    @Override
    public <T> T accept(VisitReturn<T> visitor) throws Err {
        return visitor.visit(this);
    }
}
