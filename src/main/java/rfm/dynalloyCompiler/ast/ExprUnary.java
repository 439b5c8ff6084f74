/*
 * Applies one prefix operator to a subexpression. Op.make marks multiplicity prefixes with mult 1,
 * and the type stays null until resolution.
 */
package rfm.dynalloyCompiler.ast;

import java.util.List;

import rfm.dynalloy.Err;
import rfm.dynalloy.Pos;
import rfm.dynalloy.Util;

/** A unary operator applied to an expression. */
public final class ExprUnary extends Expr {

    public enum Op {
        SOMEOF("some of"), LONEOF("lone of"), ONEOF("one of"), SETOF("set of"), EXACTLYOF("exactly of"),
        NOT("!"), NO("no"), SOME("some"), LONE("lone"), ONE("one"), TRANSPOSE("~"), RCLOSURE("*"),
        CLOSURE("^"), CARDINALITY("#"), CAST2INT("int"), CAST2SIGINT("Int"), NOOP("NOOP");

        private final String label;

        Op(String label) {
            this.label = label;
        }

        /** A multiplicity prefix (some, lone, one, set, exactly) makes a multiplicity expression. */
        public Expr make(Pos pos, Expr sub) {
            // Only the five "of" operators set mult to 1: SETOF gives 1, while the quantifier-like
            // SOME, which shares the keyword, gives 0.
            int mult = (this == SOMEOF || this == LONEOF || this == ONEOF || this == SETOF || this == EXACTLYOF) ? 1 : 0;
            return new ExprUnary(pos, this, sub, mult);
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public final Op op;
    public final Expr sub;

    private ExprUnary(Pos pos, Op op, Expr sub, int mult) {
        super(pos, null, mult, null);
        this.op = op;
        this.sub = sub;
    }

    @Override
    public Pos span() {
        // The span starts at the operator's own position and extends to the end of the operand.
        return pos.merge(sub.span());
    }

    @Override
    public <T> T accept(VisitReturn<T> visitor) throws Err {
        return visitor.visit(this);
    }

    @Override
    public List<? extends Browsable> getSubnodes() {
        return Util.asList(sub);
    }

    @Override
    public String toString() {
        // NOOP is transparent when printed: NOOP over a prints "a", while NOT over a prints "(!
        // a)".
        return op == Op.NOOP ? sub.toString() : "(" + op + " " + sub + ")";
    }
}
