/*
 * Represents constants as an Op tag plus two payload fields: num is meaningful for NUMBER and
 * string for STRING. Each make overload fills one payload and leaves the other at 0 or null.
 */
package rfm.dynalloyCompiler.ast;

import rfm.dynalloy.Err;
import rfm.dynalloy.Pos;

/** A constant: true, false, iden, none, a number or a string. */
public final class ExprConstant extends Expr {

    public enum Op {
        TRUE("true"), FALSE("false"), IDEN("iden"), MIN("fun/min"), MAX("fun/max"), NEXT("fun/next"),
        EMPTYNESS("none"), STRING("string"), NUMBER("number");

        private final String label;

        Op(String label) {
            this.label = label;
        }

        public Expr make(Pos pos, int num) {
            return new ExprConstant(pos, this, num, null);
        }

        public Expr make(Pos pos, String string) {
            return new ExprConstant(pos, this, 0, string);
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Shared instances with no source position; the null position becomes Pos.UNKNOWN in Expr, and
     * Func falls back to TRUE when given no body.
     */
    public static final Expr TRUE = Op.TRUE.make(null, 0);
    public static final Expr EMPTYNESS = Op.EMPTYNESS.make(null, 0);

    public final Op op;
    public final int num;
    public final String string;

    private ExprConstant(Pos pos, Op op, int num, String string) {
        super(pos, null, 0, null);
        this.op = op;
        this.num = num;
        this.string = string;
    }

    @Override
    public <T> T accept(VisitReturn<T> visitor) throws Err {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        // NUMBER prints its value, for example 7 as "7", and STRING prints the raw string without
        // added quotes. Every other op prints its label, for example IDEN as "iden".
        if (op == Op.NUMBER) return Integer.toString(num);
        if (op == Op.STRING) return string;
        return op.toString();
    }
}
