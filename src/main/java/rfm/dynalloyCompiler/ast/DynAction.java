/*
 * Holds one action as its parameter declarations, a precondition and a postcondition. The
 * constructor rejects a precondition for which SearchVarPrimedExprVisitor reports any variables,
 * throwing ErrorSyntax with a per-variable message. count, countNonPrimed and params all walk
 * decls in declaration order, so they always agree on the parameter list. The setters and the
 * mutable decls let later passes rewrite the action in place. toPred then turns the current state
 * into a pred that records this action as its source.
 */
package rfm.dynalloyCompiler.ast;

import java.util.ArrayList;
import java.util.List;

import rfm.dynalloy.ConstList;
import rfm.dynalloy.Err;
import rfm.dynalloy.ErrorSyntax;
import rfm.dynalloy.Pos;

/** An action: a precondition over its parameters and a postcondition that may name them primed. */
public final class DynAction extends Browsable {

    public final Pos pos;

    /** "this/" followed by the name. */
    public final String label;

    /** The parameters, primed ones included once they are added. */
    public ConstList<Decl> decls;

    private Expr precondition;
    private Expr poscondition;

    /** The precondition may not name a primed variable. */
    public DynAction(Pos pos, String label, List<Decl> decls, Expr precondition, Expr poscondition) throws Err {
        this.pos = pos == null ? Pos.UNKNOWN : pos;
        this.label = label;
        this.decls = ConstList.make(decls);
        // The check comes after label is set because reportPrimedVarError reads label to name the
        // action in the message.
        List<ExprVar> primedVars = precondition.accept(new SearchVarPrimedExprVisitor());
        if (!primedVars.isEmpty()) throw new ErrorSyntax(precondition.pos, reportPrimedVarError(primedVars));
        this.precondition = precondition;
        this.poscondition = poscondition;
    }

    /** The number of parameters. */
    public int count() {
        // Sums the names of every declaration: decls "a, b: A" and "c: B" give 3.
        int n = 0;
        for (Decl d : decls) n += d.names.size();
        return n;
    }

    /** The number of parameters that are not primed. */
    public int countNonPrimed() {
        int n = 0;
        // A parameter counts as primed only when its label ends in a quote, so parameters x and x'
        // give 1.
        for (ExprVar v : params()) if (!v.IsPrimed()) n++;
        return n;
    }

    /** The parameters, in order. */
    public List<ExprVar> params() {
        // The list is sized with count() up front; the cast requires every declared name to be an
        // ExprVar.
        List<ExprVar> list = new ArrayList<ExprVar>(count());
        for (Decl d : decls) for (ExprHasName n : d.names) list.add((ExprVar) n);
        return list;
    }

    public Expr getPrecondition() {
        return precondition;
    }

    public void setPrecondition(Expr precondition) {
        this.precondition = precondition;
    }

    public Expr getPoscondition() {
        return poscondition;
    }

    public void setPoscondition(Expr poscondition) {
        this.poscondition = poscondition;
    }

    /** The pred "label[params] { pre and post }". */
    public Func toPred() throws Err {
        // The pred body is the conjunction of the current precondition and postcondition, so any
        // setter calls must happen before this. A null return type makes the Func a pred, and it
        // keeps this action while its program is null.
        Expr body = ExprBinary.Op.AND.make(pos, pos, precondition, poscondition);
        return new Func(pos, null, label, decls, null, body, this, null);
    }

    @Override
    public Pos pos() {
        return pos;
    }

    @Override
    public String toString() {
        return "Action " + label;
    }

    @Override
    public String getHTML() {
        return "<b>Action</b> " + label;
    }

    @Override
    public List<? extends Browsable> getSubnodes() {
        List<Browsable> ans = new ArrayList<Browsable>();
        // One node per parameter in params() order, then the two conditions.
        for (ExprVar v : params()) ans.add(make(v.pos, v.pos, "<b>parameter</b> " + v.label + " <i>" + v.type + "</i>", v));
        ans.add(make(pos, pos, "<b>precondition</b>", precondition));
        ans.add(make(pos, pos, "<b>poscondition</b>", poscondition));
        return ans;
    }

    private String reportPrimedVarError(List<ExprVar> primedVars) {
        StringBuilder sb = new StringBuilder();
        // Drops everything up to the first slash, so "this/inc" prints as "inc"; with no slash,
        // indexOf gives -1 and the whole label is kept.
        sb.append("Error in Action: " + label.substring(label.indexOf('/') + 1) + " at precondition declaration.\n");
        sb.append("It can't refer primed variables.\n");
        sb.append("Use primed variables in the folowing " + (primedVars.size() > 1 ? "cases:" : "case:") + "\n");
        // Pos.y is printed as the line and Pos.x as the column of each offending variable.
        for (ExprVar v : primedVars) sb.append("\t line " + v.pos.y + ", column " + v.pos.x + ": " + v.label + "\n");
        return sb.toString();
    }
}
