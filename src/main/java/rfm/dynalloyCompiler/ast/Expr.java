package rfm.dynalloyCompiler.ast;

import java.util.ArrayList;
import java.util.List;

import rfm.dynalloy.Err;
import rfm.dynalloy.Pos;

/** An expression or formula. */
public abstract class Expr extends Browsable {

    /** Where this expression starts. */
    public final Pos pos;

    /** The closing bracket of this expression, if any. */
    public final Pos closingBracket;

    /** Non-zero for a multiplicity expression such as "set A" or "A -> one B". */
    public final int mult;

    /** The type, known once the expression is resolved; null before. */
    public Type type;

    Expr(Pos pos, Pos closingBracket, int mult, Type type) {
        this.pos = pos == null ? Pos.UNKNOWN : pos;
        this.closingBracket = closingBracket == null ? Pos.UNKNOWN : closingBracket;
        this.mult = mult;
        this.type = type;
    }

    public Type type() {
        return type;
    }

    @Override
    public Pos pos() {
        return pos;
    }

    /** The negation of this formula. */
    public Expr not() {
        return ExprUnary.Op.NOT.make(pos, this);
    }

    public abstract <T> T accept(VisitReturn<T> visitor) throws Err;

    @Override
    public String getHTML() {
        return toString() + (type == null ? "" : " <i>" + type + "</i>");
    }

    @Override
    public List<? extends Browsable> getSubnodes() {
        return new ArrayList<Browsable>(0);
    }
}
