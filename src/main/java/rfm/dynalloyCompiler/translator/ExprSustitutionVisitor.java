/*
 * Each visit rebuilds its node from the visited children, and leaves (constants, sigs and fields)
 * come back unchanged. Variables are swapped only in visit(ExprVar), which consults the bound set
 * that the let and quantifier visits fill and empty around their bodies. The visitor keeps that
 * set between calls, so one instance should not be reused concurrently.
 */
package rfm.dynalloyCompiler.translator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rfm.dynalloy.Err;
import rfm.dynalloy.Pair;
import rfm.dynalloyCompiler.ast.Decl;
import rfm.dynalloyCompiler.ast.Expr;
import rfm.dynalloyCompiler.ast.ExprBadJoin;
import rfm.dynalloyCompiler.ast.ExprBinary;
import rfm.dynalloyCompiler.ast.ExprCall;
import rfm.dynalloyCompiler.ast.ExprConstant;
import rfm.dynalloyCompiler.ast.ExprHasName;
import rfm.dynalloyCompiler.ast.ExprITE;
import rfm.dynalloyCompiler.ast.ExprLet;
import rfm.dynalloyCompiler.ast.ExprList;
import rfm.dynalloyCompiler.ast.ExprQt;
import rfm.dynalloyCompiler.ast.ExprUnary;
import rfm.dynalloyCompiler.ast.ExprVar;
import rfm.dynalloyCompiler.ast.Sig;
import rfm.dynalloyCompiler.ast.VisitReturn;

/**
 * Rebuilds an expression with each variable replaced as the pairs say (a by b, matched by label). A
 * variable bound again by an inner quantifier or let is left alone inside it.
 */
public class ExprSustitutionVisitor extends VisitReturn<Expr> {

    /**
     * Pairs of (replaced, replacement); if several pairs share a label, the first the set's
     * iterator yields wins.
     */
    private final Set<Pair<ExprVar, ExprVar>> substitutions;

    /** Labels bound by the quantifiers and lets being visited. */
    private final Set<String> bound = new HashSet<String>();

    public ExprSustitutionVisitor(Set<Pair<ExprVar, ExprVar>> substitutions) {
        this.substitutions = substitutions;
    }

    @Override
    public Expr visit(ExprBadJoin x) throws Err {
        return ExprBadJoin.make(x.pos, x.closingBracket, x.left.accept(this), x.right.accept(this));
    }

    @Override
    public Expr visit(ExprBinary x) throws Err {
        return x.op.make(x.pos, x.closingBracket, x.left.accept(this), x.right.accept(this));
    }

    @Override
    public Expr visit(ExprList x) throws Err {
        return ExprList.make(x.pos, x.closingBracket, x.op, visitAll(x.args));
    }

    @Override
    public Expr visit(ExprCall x) throws Err {
        return ExprCall.make(x.pos, x.closingBracket, x.fun, visitAll(x.args));
    }

    @Override
    public Expr visit(ExprConstant x) throws Err {
        return x;
    }

    @Override
    public Expr visit(ExprITE x) throws Err {
        return ExprITE.make(x.pos, x.cond.accept(this), x.left.accept(this), x.right.accept(this));
    }

    @Override
    public Expr visit(ExprLet x) throws Err {
        Expr expr = x.expr.accept(this);
        // The value is visited before the label is bound, since a let variable is not in scope in
        // its own value. added is false when an outer binder already holds the label, so only a
        // fresh binding is removed afterwards; with "all x | let x = … | …" removing
        // unconditionally would unbind the outer x.
        boolean added = bound.add(x.var.label);
        Expr sub = x.sub.accept(this);
        if (added) bound.remove(x.var.label);
        return ExprLet.make(x.pos, x.var, expr, sub);
    }

    @Override
    public Expr visit(ExprQt x) throws Err {
        List<Decl> decls = new ArrayList<Decl>();
        List<String> added = new ArrayList<String>();
        for (Decl d : x.decls) {
            // A decl's bound is visited before its own names are bound, but after earlier decls'
            // names: in "all a: A, b: a.r" the a in a.r is left alone.
            decls.add(new Decl(d.isPrivate, d.disjoint, d.disjoint2, d.names, d.expr.accept(this)));
            for (ExprHasName n : d.names) if (bound.add(n.label)) added.add(n.label);
        }
        Expr sub = x.sub.accept(this);
        // Removes only the labels this quantifier newly bound, keeping those of enclosing binders.
        bound.removeAll(added);
        return x.op.make(x.pos, x.closingBracket, decls, sub);
    }

    @Override
    public Expr visit(ExprUnary x) throws Err {
        return x.op.make(x.pos, x.sub.accept(this));
    }

    @Override
    public Expr visit(ExprVar x) throws Err {
        // Shadowed names are checked first so an inner binder's variable is never replaced.
        if (bound.contains(x.label)) return x;
        // The replacement is returned as that same object.
        for (Pair<ExprVar, ExprVar> s : substitutions) if (s.a.label.equals(x.label)) return s.b;
        return x;
    }

    @Override
    public Expr visit(Sig x) throws Err {
        return x;
    }

    @Override
    public Expr visit(Sig.Field x) throws Err {
        return x;
    }

    /**
     * Visits the arguments in order, keeping their positions.
     */
    private List<Expr> visitAll(List<Expr> args) throws Err {
        List<Expr> ans = new ArrayList<Expr>(args.size());
        for (Expr e : args) ans.add(e.accept(this));
        return ans;
    }
}
