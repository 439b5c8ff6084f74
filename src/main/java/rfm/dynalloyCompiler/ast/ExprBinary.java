/*
 * Represents a binary operator node whose private constructor is reached only through Op.make.
 * Op.make decides from the operator's position in the enum whether the node is a multiplicity
 * expression. The type starts null and is filled in by resolution.
 */
package rfm.dynalloyCompiler.ast;

import java.util.List;

import rfm.dynalloy.Err;
import rfm.dynalloy.Pos;
import rfm.dynalloy.Util;

/** A binary operator applied to two expressions. */
public final class ExprBinary extends Expr {

    public enum Op {
        ARROW("->"), ANY_ARROW_SOME("->some"), ANY_ARROW_ONE("->one"), ANY_ARROW_LONE("->lone"),
        SOME_ARROW_ANY("some->"), SOME_ARROW_SOME("some->some"), SOME_ARROW_ONE("some->one"), SOME_ARROW_LONE("some->lone"),
        ONE_ARROW_ANY("one->"), ONE_ARROW_SOME("one->some"), ONE_ARROW_ONE("one->one"), ONE_ARROW_LONE("one->lone"),
        LONE_ARROW_ANY("lone->"), LONE_ARROW_SOME("lone->some"), LONE_ARROW_ONE("lone->one"), LONE_ARROW_LONE("lone->lone"),
        ISSEQ_ARROW_LONE("->lone"), JOIN("."), DOMAIN("<:"), RANGE(":>"), INTERSECT("&"), PLUSPLUS("++"), PLUS("+"),
        IPLUS("@+"), MINUS("-"), IMINUS("@-"), MUL("*"), DIV("/"), REM("%"), EQUALS("="), NOT_EQUALS("!="),
        IMPLIES("=>"), LT("<"), LTE("<="), GT(">"), GTE(">="), NOT_LT("!<"), NOT_LTE("!<="), NOT_GT("!>"),
        NOT_GTE("!>="), SHL("<<"), SHA(">>"), SHR(">>>"), IN("in"), NOT_IN("!in"), AND("&&"), OR("||"), IFF("<=>");

        private final String label;

        Op(String label) {
            this.label = label;
        }

        /** Arrows with a multiplicity make a multiplicity expression. */
        public Expr make(Pos pos, Pos closingBracket, Expr left, Expr right) {
            // This depends on the enum's declaration order: every constant from ANY_ARROW_SOME
            // through ISSEQ_ARROW_LONE is an arrow with a multiplicity, so plain ARROW gets mult 0
            // while ONE_ARROW_ONE gets 1. Reordering the constants changes which nodes count as
            // multiplicity expressions.
            boolean multArrow = compareTo(ANY_ARROW_SOME) >= 0 && compareTo(ISSEQ_ARROW_LONE) <= 0;
            return new ExprBinary(pos, closingBracket, this, left, right, multArrow ? 1 : 0);
        }

        /** True for the arrow operators, with or without multiplicities. */
        public boolean isArrow() {
            // Also relies on order: the 17 constants up to ISSEQ_ARROW_LONE count as arrows, so
            // ARROW returns true and JOIN returns false.
            return compareTo(ISSEQ_ARROW_LONE) <= 0;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public final Op op;
    public final Expr left;
    public final Expr right;

    private ExprBinary(Pos pos, Pos closingBracket, Op op, Expr left, Expr right, int mult) {
        super(pos, closingBracket, mult, null);
        this.op = op;
        this.left = left;
        this.right = right;
    }

    @Override
    public Pos span() {
        // The span covers both operands, from the start of left to the end of right.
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
        // Each node is parenthesized so nesting stays visible: a.b + c prints as "((a . b) + c)".
        return "(" + left + " " + op + " " + right + ")";
    }
}
