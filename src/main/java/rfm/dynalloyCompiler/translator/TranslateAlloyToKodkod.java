package rfm.dynalloyCompiler.translator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import edu.mit.csail.sdg.alloy4.ErrorWarning;
import edu.mit.csail.sdg.alloy4.JoinableList;
import edu.mit.csail.sdg.ast.Attr.AttrType;
import edu.mit.csail.sdg.ast.Sig.Field;
import kodkod.engine.satlab.SATFactory;
import rfm.dynalloy.A4Reporter;
import rfm.dynalloy.Err;
import rfm.dynalloy.ErrorSyntax;
import rfm.dynalloy.ErrorType;
import rfm.dynalloy.Pos;
import rfm.dynalloyCompiler.ast.Command;
import rfm.dynalloyCompiler.ast.CommandScope;
import rfm.dynalloyCompiler.ast.Decl;
import rfm.dynalloyCompiler.ast.Expr;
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
import rfm.dynalloyCompiler.ast.Func;
import rfm.dynalloyCompiler.ast.Sig;
import rfm.dynalloyCompiler.ast.VisitReturn;

/**
 * Solves a resolved command with the analysis library (Alloy 6.2.0 with SAT4J). Our sigs, fields, funcs
 * and formulas are converted into the library's AST, whose classes have the same simple names as ours;
 * they are written here with the prefix {@code edu.mit.csail.sdg}. One instance converts one command, or
 * all that typecheck checks.
 */
public final class TranslateAlloyToKodkod extends VisitReturn<edu.mit.csail.sdg.ast.Expr> {

    /** Our user sigs and the library's sigs they became, in creation order (parents first). */
    private final Map<Sig, edu.mit.csail.sdg.ast.Sig> sigs = new LinkedHashMap<Sig, edu.mit.csail.sdg.ast.Sig>();

    /** Our user sigs in creation order; the first {@code finished} have their fields and facts. */
    private final List<Sig> order = new ArrayList<Sig>();
    private int finished;

    /** The sigs whose fields are converted or being converted. */
    private final Set<Sig> sigsWithFields = new HashSet<Sig>();

    private final Map<Sig.Field, Field> fields = new HashMap<Sig.Field, Field>();

    /** Our funcs and the library's funcs they became, in creation order. */
    private final Map<Func, edu.mit.csail.sdg.ast.Func> funcs = new LinkedHashMap<Func, edu.mit.csail.sdg.ast.Func>();

    /** Funcs created whose bodies are not converted yet. */
    private final Deque<Func> pending = new ArrayDeque<Func>();

    /** The variables in scope, innermost last: our name (null for an implicit "this") and the library's variable. */
    private final List<ExprHasName> scopeNames = new ArrayList<ExprHasName>();
    private final List<edu.mit.csail.sdg.ast.ExprVar> scopeVars = new ArrayList<edu.mit.csail.sdg.ast.ExprVar>();

    private TranslateAlloyToKodkod() {}

    /**
     * Solves the command: a run is satisfiable when it has an instance, a check when it has a counterexample.
     * @param rep may be null; it gets each distinct warning of the library's once, unless it got them
     *        while the command was parsed
     * @param sigs every user sig, subsigs included (others are converted when met, but a sig left out of
     *        the list and never named loses its atoms)
     */
    public static A4Solution execute_command(A4Reporter rep, Iterable<Sig> sigs, Command cmd, A4Options opt) throws Err {
        try {
            TranslateAlloyToKodkod t = new TranslateAlloyToKodkod();
            edu.mit.csail.sdg.ast.Command c = t.convert(sigs, cmd);
            if (rep != null && rep != cmd.reportedTo) {
                Set<ErrorWarning> warnings = new LinkedHashSet<ErrorWarning>();
                t.resolve(List.of(c.formula), warnings);
                report(warnings, rep);
            }
            edu.mit.csail.sdg.translator.A4Options o = new edu.mit.csail.sdg.translator.A4Options();
            o.solver = SATFactory.get("sat4j"); // the only choice of A4Options.SatSolver
            return new A4Solution(edu.mit.csail.sdg.translator.TranslateAlloyToKodkod.execute_command(
                    edu.mit.csail.sdg.alloy4.A4Reporter.NOP, new ArrayList<edu.mit.csail.sdg.ast.Sig>(t.sigs.values()), c, o));
        } catch (edu.mit.csail.sdg.alloy4.Err e) {
            throw convert(e);
        }
    }

    /**
     * Converts the sigs and each command as execute_command does, and every given pred, fun and fact or
     * assertion formula, once and without solving; throws the first error the library finds in a formula,
     * in a sig fact or in the body of a pred or fun, and else hands each distinct warning to rep once (and
     * marks the commands, whose warnings execute_command then does not repeat to rep).
     */
    public static void typecheck(Iterable<Sig> sigs, Iterable<Command> cmds, Iterable<Func> funcs, Iterable<Expr> formulas, A4Reporter rep) throws Err {
        try {
            TranslateAlloyToKodkod t = new TranslateAlloyToKodkod();
            for (Sig s : sigs) t.sig(s);
            t.finishSigs();
            List<edu.mit.csail.sdg.ast.Expr> all = new ArrayList<edu.mit.csail.sdg.ast.Expr>();
            for (Command cmd : cmds) {
                all.add(t.convert(sigs, cmd).formula);
                cmd.reportedTo = rep;
            }
            for (Func f : funcs) t.func(f);
            all.addAll(t.all(formulas));
            while (!t.pending.isEmpty()) t.body(t.pending.poll());
            t.finishSigs();
            for (edu.mit.csail.sdg.ast.Sig s : t.sigs.values()) for (edu.mit.csail.sdg.ast.Expr f : s.getFacts()) all.add(f);
            Set<ErrorWarning> warnings = new LinkedHashSet<ErrorWarning>();
            t.resolve(all, warnings);
            report(warnings, rep);
        } catch (edu.mit.csail.sdg.alloy4.Err e) {
            throw convert(e);
        }
    }

    /** Resolves the formulas and the bodies of the funcs converted so far, collecting the library's warnings; throws its first error. */
    private void resolve(List<edu.mit.csail.sdg.ast.Expr> formulas, Set<ErrorWarning> warnings) throws edu.mit.csail.sdg.alloy4.Err {
        List<JoinableList<edu.mit.csail.sdg.alloy4.Err>> errors = new ArrayList<JoinableList<edu.mit.csail.sdg.alloy4.Err>>();
        for (edu.mit.csail.sdg.ast.Expr f : formulas) errors.add(f.resolve_as_formula(warnings).errors);
        for (edu.mit.csail.sdg.ast.Func f : funcs.values())
            errors.add((f.isPred ? f.getBody().resolve_as_formula(warnings) : f.getBody().resolve(f.returnDecl.type(), warnings)).errors);
        for (JoinableList<edu.mit.csail.sdg.alloy4.Err> e : errors) if (!e.isEmpty()) throw e.get(0);
    }

    /** Hands each of the library's warnings to rep (which may be null) as ours. */
    private static void report(Set<ErrorWarning> warnings, A4Reporter rep) {
        if (rep != null) for (ErrorWarning w : warnings) rep.warning(new rfm.dynalloy.ErrorWarning(pos(w.pos), w.msg));
    }

    // ------------------------------------------------------------------
    // Positions and errors

    /** Our position as the library's; null stays null. */
    private static edu.mit.csail.sdg.alloy4.Pos pos(Pos p) {
        if (p == null) return null;
        if (p == Pos.UNKNOWN) return edu.mit.csail.sdg.alloy4.Pos.UNKNOWN;
        return new edu.mit.csail.sdg.alloy4.Pos(p.filename, p.x, p.y, p.x2, p.y2);
    }

    /** The library's position as ours. */
    private static Pos pos(edu.mit.csail.sdg.alloy4.Pos p) {
        if (p == null || p.equals(edu.mit.csail.sdg.alloy4.Pos.UNKNOWN)) return Pos.UNKNOWN;
        return new Pos(p.filename, p.x, p.y, p.x2, p.y2);
    }

    /** The library's error as ours: ErrorSyntax stays so, every other kind becomes ErrorType. */
    private static Err convert(edu.mit.csail.sdg.alloy4.Err e) {
        Err ans = e instanceof edu.mit.csail.sdg.alloy4.ErrorSyntax ? new ErrorSyntax(pos(e.pos), e.msg) : new ErrorType(pos(e.pos), e.msg);
        ans.initCause(e);
        return ans;
    }

    // ------------------------------------------------------------------
    // Sigs, fields, facts, funcs and the command

    /** Converts the sigs (with their fields and facts), the command and every func it reaches. */
    private edu.mit.csail.sdg.ast.Command convert(Iterable<Sig> given, Command cmd) throws Err {
        for (Sig s : given) sig(s);
        finishSigs();
        List<edu.mit.csail.sdg.ast.CommandScope> scopes = new ArrayList<edu.mit.csail.sdg.ast.CommandScope>();
        for (CommandScope cs : cmd.scopes) {
            if (cs.sig == null) throw new ErrorType(cs.pos, "The name \"" + cs.sigRef.label + "\" cannot be found.");
            scopes.add(new edu.mit.csail.sdg.ast.CommandScope(pos(cs.pos), pos(cs.sigRef == null ? cs.pos : cs.sigRef.pos),
                    sig(cs.sig), cs.isExact, cs.startingScope, cs.startingScope, 1));
        }
        List<edu.mit.csail.sdg.ast.Sig> exact = new ArrayList<edu.mit.csail.sdg.ast.Sig>();
        for (Sig s : cmd.additionalExactSigs) exact.add(sig(s));
        edu.mit.csail.sdg.ast.Expr formula = cmd.formula.accept(this);
        while (!pending.isEmpty()) body(pending.poll());
        finishSigs();
        return new edu.mit.csail.sdg.ast.Command(pos(cmd.pos), null, cmd.label, cmd.check, cmd.overall, cmd.bitwidth,
                cmd.maxseq, -1, -1, cmd.expects, scopes, exact, null, formula, null);
    }

    /** The library's sig for ours, created (parents first) the first time. */
    private edu.mit.csail.sdg.ast.Sig sig(Sig s) throws Err {
        if (s == Sig.UNIV) return edu.mit.csail.sdg.ast.Sig.UNIV;
        if (s == Sig.SIGINT) return edu.mit.csail.sdg.ast.Sig.SIGINT;
        if (s == Sig.SEQIDX) return edu.mit.csail.sdg.ast.Sig.SEQIDX;
        if (s == Sig.STRING) return edu.mit.csail.sdg.ast.Sig.STRING;
        if (s == Sig.NONE) return edu.mit.csail.sdg.ast.Sig.NONE;
        edu.mit.csail.sdg.ast.Sig ans = sigs.get(s);
        if (ans != null) return ans;
        edu.mit.csail.sdg.ast.Attr one = AttrType.ONE.makenull(pos(s.isOne)), lone = AttrType.LONE.makenull(pos(s.isLone)),
                some = AttrType.SOME.makenull(pos(s.isSome));
        if (s instanceof Sig.PrimSig) {
            Sig.PrimSig p = (Sig.PrimSig) s;
            edu.mit.csail.sdg.ast.Sig parent = p.parentRef == null ? null : sig(p.parent);
            ans = new edu.mit.csail.sdg.ast.Sig.PrimSig(pos(s.pos), s.label, p.parentRef == null ? null : pos(p.parentRef.pos),
                    (edu.mit.csail.sdg.ast.Sig.PrimSig) parent, AttrType.ABSTRACT.makenull(pos(s.isAbstract)), one, lone, some);
        } else {
            Sig.SubsetSig sub = (Sig.SubsetSig) s;
            List<edu.mit.csail.sdg.ast.Sig> parents = new ArrayList<edu.mit.csail.sdg.ast.Sig>();
            for (Sig p : sub.parents) parents.add(sig(p));
            List<edu.mit.csail.sdg.alloy4.Pos> refs = null;
            if (sub.parentRefs.size() == parents.size()) {
                refs = new ArrayList<edu.mit.csail.sdg.alloy4.Pos>();
                for (ExprVar r : sub.parentRefs) refs.add(pos(r.pos));
            }
            ans = new edu.mit.csail.sdg.ast.Sig.SubsetSig(pos(s.pos), s.label, refs, parents,
                    AttrType.EXACT.makenull(pos(sub.exact)), one, lone, some);
        }
        sigs.put(s, ans);
        order.add(s);
        return ans;
    }

    /** Gives every sig created so far, and those they bring in, its fields and facts. */
    private void finishSigs() throws Err {
        while (finished < order.size()) {
            Sig s = order.get(finished++);
            fields(s);
            facts(s);
        }
    }

    /** Adds the fields of a sig to its library sig; "this" in their bounds is the library sig's own variable. */
    private void fields(Sig s) throws Err {
        if (!sigsWithFields.add(s)) return;
        edu.mit.csail.sdg.ast.Sig ls = sig(s);
        int mark = bind(null, (edu.mit.csail.sdg.ast.ExprVar) ls.decl.get());
        for (Decl d : s.getFieldDecls()) {
            List<edu.mit.csail.sdg.ast.ExprVar> names = new ArrayList<edu.mit.csail.sdg.ast.ExprVar>();
            for (ExprHasName n : d.names) names.add(edu.mit.csail.sdg.ast.ExprVar.make(pos(n.pos), n.label));
            Field[] fs = ls.addTrickyField(pos(d.names.get(0).pos), pos(d.isPrivate), pos(d.disjoint), pos(d.disjoint2),
                    null, null, names, d.expr.accept(this));
            for (int i = 0; i < fs.length; i++) fields.put((Sig.Field) d.names.get(i), fs[i]);
        }
        unbind(mark);
    }

    /** Adds each fact f of a sig S to its library sig as "all this: S | f". */
    private void facts(Sig s) throws Err {
        edu.mit.csail.sdg.ast.Sig ls = sig(s);
        for (Expr f : s.getFacts()) {
            edu.mit.csail.sdg.ast.ExprVar self = edu.mit.csail.sdg.ast.ExprVar.make(pos(f.pos), "this", ls.type());
            int mark = bind(null, self);
            edu.mit.csail.sdg.ast.Expr body = f.accept(this);
            unbind(mark);
            edu.mit.csail.sdg.ast.Decl d = new edu.mit.csail.sdg.ast.Decl(null, null, null, null, List.of(self), ls.oneOf());
            ls.addFact(edu.mit.csail.sdg.ast.ExprQt.Op.ALL.make(pos(f.pos), null, List.of(d), body));
        }
    }

    /** The library's func for ours, created once with a placeholder body; the real body is set later by body(). */
    private edu.mit.csail.sdg.ast.Func func(Func f) throws Err {
        edu.mit.csail.sdg.ast.Func ans = funcs.get(f);
        if (ans != null) return ans;
        int mark = scopeVars.size();
        List<edu.mit.csail.sdg.ast.Decl> decls = decls(f.decls);
        edu.mit.csail.sdg.ast.Expr ret = f.returnDecl == null ? null : f.returnDecl.accept(this);
        unbind(mark);
        ans = new edu.mit.csail.sdg.ast.Func(pos(f.pos), pos(f.isPrivate), f.label, decls, ret, edu.mit.csail.sdg.ast.ExprConstant.TRUE);
        funcs.put(f, ans);
        pending.add(f);
        return ans;
    }

    /** Converts the body of a func, with its parameters in scope, and sets it on the library's func. */
    private void body(Func f) throws Err {
        edu.mit.csail.sdg.ast.Func lf = funcs.get(f);
        int mark = scopeVars.size();
        List<ExprVar> params = f.params();
        for (int i = 0; i < params.size(); i++) bind(params.get(i), lf.get(i));
        edu.mit.csail.sdg.ast.Expr body = f.getBody().accept(this);
        unbind(mark);
        lf.setBody(body);
    }

    /** Converts declarations in order, binding each name (typed as its bound) before the next bound. */
    private List<edu.mit.csail.sdg.ast.Decl> decls(List<Decl> decls) throws Err {
        List<edu.mit.csail.sdg.ast.Decl> ans = new ArrayList<edu.mit.csail.sdg.ast.Decl>();
        for (Decl d : decls) {
            edu.mit.csail.sdg.ast.Expr bound = d.expr.accept(this);
            List<edu.mit.csail.sdg.ast.ExprVar> names = new ArrayList<edu.mit.csail.sdg.ast.ExprVar>();
            for (ExprHasName n : d.names) {
                edu.mit.csail.sdg.ast.ExprVar v = edu.mit.csail.sdg.ast.ExprVar.make(pos(n.pos), n.label, bound.type());
                names.add(v);
                bind(n, v);
            }
            ans.add(new edu.mit.csail.sdg.ast.Decl(pos(d.isPrivate), pos(d.disjoint), pos(d.disjoint2), null, names, bound));
        }
        return ans;
    }

    /** Puts a variable in scope; returns the mark to give unbind(). */
    private int bind(ExprHasName ours, edu.mit.csail.sdg.ast.ExprVar lib) {
        scopeNames.add(ours);
        scopeVars.add(lib);
        return scopeVars.size() - 1;
    }

    /** Takes out of scope every variable bound since the mark. */
    private void unbind(int mark) {
        while (scopeVars.size() > mark) {
            scopeNames.remove(scopeNames.size() - 1);
            scopeVars.remove(scopeVars.size() - 1);
        }
    }

    private List<edu.mit.csail.sdg.ast.Expr> all(Iterable<Expr> exprs) throws Err {
        List<edu.mit.csail.sdg.ast.Expr> ans = new ArrayList<edu.mit.csail.sdg.ast.Expr>();
        for (Expr e : exprs) ans.add(e.accept(this));
        return ans;
    }

    // ------------------------------------------------------------------
    // Expressions

    /** A bound variable: the object bound innermost, else (e.g. "this" in a sig fact) the innermost of that name. */
    @Override
    public edu.mit.csail.sdg.ast.Expr visit(ExprVar x) throws Err {
        for (int i = scopeNames.size() - 1; i >= 0; i--) if (scopeNames.get(i) == x) return scopeVars.get(i);
        for (int i = scopeVars.size() - 1; i >= 0; i--) if (scopeVars.get(i).label.equals(x.label)) return scopeVars.get(i);
        throw new ErrorType(x.pos, "The name \"" + x.label + "\" cannot be found.");
    }

    @Override
    public edu.mit.csail.sdg.ast.Expr visit(Sig x) throws Err {
        return sig(x);
    }

    @Override
    public edu.mit.csail.sdg.ast.Expr visit(Sig.Field x) throws Err {
        if (!fields.containsKey(x)) fields(x.sig);
        Field f = fields.get(x);
        if (f == null) throw new ErrorType(x.pos, "The field \"" + x.label + "\" cannot be used before it is declared.");
        return f;
    }

    @Override
    public edu.mit.csail.sdg.ast.Expr visit(ExprConstant x) throws Err {
        edu.mit.csail.sdg.ast.ExprConstant.Op op = edu.mit.csail.sdg.ast.ExprConstant.Op.valueOf(x.op.name());
        return x.op == ExprConstant.Op.STRING ? op.make(pos(x.pos), x.string) : op.make(pos(x.pos), x.num);
    }

    @Override
    public edu.mit.csail.sdg.ast.Expr visit(ExprUnary x) throws Err {
        edu.mit.csail.sdg.ast.Expr sub = x.sub.accept(this);
        if (x.op == ExprUnary.Op.NOOP) return sub;
        return edu.mit.csail.sdg.ast.ExprUnary.Op.valueOf(x.op.name()).make(pos(x.pos), sub);
    }

    @Override
    public edu.mit.csail.sdg.ast.Expr visit(ExprBinary x) throws Err {
        return edu.mit.csail.sdg.ast.ExprBinary.Op.valueOf(x.op.name()).make(pos(x.pos), pos(x.closingBracket),
                x.left.accept(this), x.right.accept(this));
    }

    @Override
    public edu.mit.csail.sdg.ast.Expr visit(ExprList x) throws Err {
        return edu.mit.csail.sdg.ast.ExprList.make(pos(x.pos), pos(x.closingBracket),
                edu.mit.csail.sdg.ast.ExprList.Op.valueOf(x.op.name()), all(x.args));
    }

    @Override
    public edu.mit.csail.sdg.ast.Expr visit(ExprQt x) throws Err {
        int mark = scopeVars.size();
        List<edu.mit.csail.sdg.ast.Decl> decls = decls(x.decls);
        edu.mit.csail.sdg.ast.Expr sub = x.sub.accept(this);
        unbind(mark);
        return edu.mit.csail.sdg.ast.ExprQt.Op.valueOf(x.op.name()).make(pos(x.pos), pos(x.closingBracket), decls, sub);
    }

    @Override
    public edu.mit.csail.sdg.ast.Expr visit(ExprLet x) throws Err {
        edu.mit.csail.sdg.ast.Expr value = x.expr.accept(this);
        edu.mit.csail.sdg.ast.ExprVar v = edu.mit.csail.sdg.ast.ExprVar.make(pos(x.var.pos), x.var.label, value.type());
        int mark = bind(x.var, v);
        edu.mit.csail.sdg.ast.Expr sub = x.sub.accept(this);
        unbind(mark);
        return edu.mit.csail.sdg.ast.ExprLet.make(pos(x.pos), v, value, sub);
    }

    @Override
    public edu.mit.csail.sdg.ast.Expr visit(ExprITE x) throws Err {
        return edu.mit.csail.sdg.ast.ExprITE.make(pos(x.pos), x.cond.accept(this), x.left.accept(this), x.right.accept(this));
    }

    @Override
    public edu.mit.csail.sdg.ast.Expr visit(ExprCall x) throws Err {
        return edu.mit.csail.sdg.ast.ExprCall.make(pos(x.pos), pos(x.closingBracket), func(x.fun), all(x.args), 0);
    }
}
