/*
 * Represents quantifiers, sums and comprehensions, each as an Op, its declarations and a body.
 * Op.make copies the declarations into a ConstList. count sums the bound names in the same way as
 * DynAction and Func.
 */
package rfm.dynalloyCompiler.ast;

import java.util.List;

import rfm.dynalloy.ConstList;
import rfm.dynalloy.Err;
import rfm.dynalloy.Pos;
import rfm.dynalloy.Util;

/** A quantified formula, a sum or a set comprehension. */
public final class ExprQt extends Expr {

    public enum Op {
        ALL("all"), NO("no"), LONE("lone"), ONE("one"), SOME("some"), SUM("sum"), COMPREHENSION("comprehension");

        private final String label;

        Op(String label) {
            this.label = label;
        }

        public Expr make(Pos pos, Pos closingBracket, List<Decl> decls, Expr sub) {
            return new ExprQt(pos, closingBracket, this, ConstList.make(decls), sub);
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public final Op op;
    public final ConstList<Decl> decls;
    public final Expr sub;

    private ExprQt(Pos pos, Pos closingBracket, Op op, ConstList<Decl> decls, Expr sub) {
        super(pos, closingBracket, 0, null);
        this.op = op;
        this.decls = decls;
        this.sub = sub;
    }

    /** The number of variables bound here. */
    public int count() {
        // Each declaration adds all its names: "all a, b: A, c: B | ..." binds 3.
        int n = 0;
        for (Decl d : decls) n += d.names.size();
        return n;
    }

    @Override
    public <T> T accept(VisitReturn<T> visitor) throws Err {
        return visitor.visit(this);
    }

    @Override
    public List<? extends Browsable> getSubnodes() {
        // Only the body is listed as a child; the declarations and their bounds are not browsable
        // from here.
        return Util.asList(sub);
    }

    @Override
    public String toString() {
        // The declaration list prints with its own list text between the operator and the bar.
        return "(" + op + " " + decls + " | " + sub + ")";
    }
}
