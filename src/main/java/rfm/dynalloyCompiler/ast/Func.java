package rfm.dynalloyCompiler.ast;

import java.util.ArrayList;
import java.util.List;

import rfm.dynalloy.ConstList;
import rfm.dynalloy.Pos;

/** A pred (no return type) or a fun. */
public final class Func extends Browsable {

    public final Pos pos;

    /** Non-null when the pred or fun is private. */
    public final Pos isPrivate;

    public final String label;

    /** The parameters; replaced by their resolved form when the module is resolved. */
    public ConstList<Decl> decls;

    /** The return type of a fun, null for a pred; replaced by its resolved form when the module is resolved. */
    public Expr returnDecl;

    public final boolean isPred;

    /** The action this pred stands for, if any. */
    public final DynAction action;

    /** The program this pred stands for, if any. */
    public final DynProgram program;

    private Expr body;

    public Func(Pos pos, Pos isPrivate, String label, List<Decl> decls, Expr returnDecl, Expr body, DynAction action, DynProgram program) {
        this.pos = pos == null ? Pos.UNKNOWN : pos;
        this.isPrivate = isPrivate;
        this.label = label;
        this.decls = ConstList.make(decls);
        this.returnDecl = returnDecl;
        this.isPred = returnDecl == null;
        this.body = body == null ? ExprConstant.TRUE : body;
        this.action = action;
        this.program = program;
    }

    /** The number of parameters. */
    public int count() {
        int n = 0;
        for (Decl d : decls) n += d.names.size();
        return n;
    }

    /** The parameters, in order. */
    public List<ExprVar> params() {
        List<ExprVar> list = new ArrayList<ExprVar>(count());
        for (Decl d : decls) for (ExprHasName n : d.names) list.add((ExprVar) n);
        return list;
    }

    public Expr getBody() {
        return body;
    }

    public void setBody(Expr body) {
        this.body = body;
    }

    @Override
    public Pos pos() {
        return pos;
    }

    @Override
    public String toString() {
        return (isPred ? "pred " : "fun ") + label;
    }

    @Override
    public String getHTML() {
        return "<b>" + (isPred ? "pred" : "fun") + "</b> " + label;
    }

    @Override
    public List<? extends Browsable> getSubnodes() {
        List<Browsable> ans = new ArrayList<Browsable>();
        for (ExprVar v : params()) ans.add(make(v.pos, v.pos, "<b>parameter</b> " + v.label + " <i>" + v.type + "</i>", v));
        if (returnDecl != null) ans.add(make(returnDecl.span(), returnDecl.span(), "<b>return type</b>", returnDecl));
        ans.add(make(body.span(), body.span(), "<b>body</b>", body));
        return ans;
    }
}
