/*
 * Loads the modules a model opens, then resolves names and sets types across every reachable
 * module, by walking each expression and rebuilding it with the types filled in. loadOpens must
 * run first so that each open links to its module, since every lookup follows those links.
 * resolveAll then works in phases: sig parents, subset types, field bounds, func signatures, then
 * func bodies, facts, assertions and dynamic parts, then commands, and finally a typecheck. The
 * phases share mutable state: the current module, a stack of bound variables pushed and popped by
 * marks, and the sig whose facts or fields are being resolved.
 */
package rfm.dynalloyCompiler.parser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rfm.dynalloy.A4Reporter;
import rfm.dynalloy.Err;
import rfm.dynalloy.ErrorSyntax;
import rfm.dynalloy.ErrorType;
import rfm.dynalloy.Pair;
import rfm.dynalloy.Pos;
import rfm.dynalloy.Util;
import rfm.dynalloyCompiler.ast.Command;
import rfm.dynalloyCompiler.ast.CommandScope;
import rfm.dynalloyCompiler.ast.Decl;
import rfm.dynalloyCompiler.ast.DynAction;
import rfm.dynalloyCompiler.ast.DynAssert;
import rfm.dynalloyCompiler.ast.DynProgram;
import rfm.dynalloyCompiler.ast.DynStatementAssign;
import rfm.dynalloyCompiler.ast.DynStatementAssume;
import rfm.dynalloyCompiler.ast.DynStatementConditional;
import rfm.dynalloyCompiler.ast.DynStatementWhile;
import rfm.dynalloyCompiler.ast.DynVisitReturn;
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
import rfm.dynalloyCompiler.ast.Func;
import rfm.dynalloyCompiler.ast.Sig;
import rfm.dynalloyCompiler.ast.Sig.Field;
import rfm.dynalloyCompiler.ast.Sig.PrimSig;
import rfm.dynalloyCompiler.ast.Sig.SubsetSig;
import rfm.dynalloyCompiler.ast.Type;
import rfm.dynalloyCompiler.ast.VisitReturn;
import rfm.dynalloyCompiler.translator.TranslateAlloyToKodkod;

/**
 * Loads the modules a model opens, and resolves the names of every reachable module: each name
 * becomes the variable, field, sig or call it denotes, and every resolved expression gets its type.
 */
final class CompResolver extends VisitReturn<Expr> {

    /**
     * This is the type of every arithmetic, cardinality, cast and sum result.
     */
    private static final Type INT = Sig.SIGINT.type;

    /** The builtin arithmetic functions, called as fun/add[a, b]. */
    private static final Map<String, ExprBinary.Op> ARITHMETIC = new LinkedHashMap<String, ExprBinary.Op>();
    static {
        // The keys are the full names as written, so fun/add[a, b] becomes the binary IPLUS of a
        // and b.
        ARITHMETIC.put("fun/add", ExprBinary.Op.IPLUS);
        ARITHMETIC.put("fun/sub", ExprBinary.Op.IMINUS);
        ARITHMETIC.put("fun/mul", ExprBinary.Op.MUL);
        ARITHMETIC.put("fun/div", ExprBinary.Op.DIV);
        ARITHMETIC.put("fun/rem", ExprBinary.Op.REM);
    }

    /**
     * The root's globals and commands are the ones consulted; module changes as each module is
     * resolved.
     */
    private final CompModule root;

    /** The module whose names are being resolved. */
    private CompModule module;

    /** The bound variables in scope, innermost last. */
    private final List<ExprVar> env = new ArrayList<ExprVar>();

    /** In a sig's facts and field bounds, the sig and its "this". */
    private Sig thisSig;
    /**
     * This is typed with the sig's type, and is non-null only while that sig's fields or facts are
     * being resolved.
     */
    private ExprVar thisVar;

    CompResolver(CompModule root) {
        this.root = root;
        // Resolution starts in the root, which is what resolveExpression relies on.
        this.module = root;
    }

    // ------------------------------------------------------------------
    // Opens

    /**
     * Parses every module that top opens, directly or not; all gets every module, opened ones first.
     * The parameters of top, which no open binds, become sigs of top.
     */
    static void loadOpens(CompModule top, String rootDir, List<CompModule> all) throws Err {
        // The root's parameters become parentless sigs of the root. This happens before the opens
        // are loaded, so that an open's arguments can name them through paramSigs.
        for (ExprVar p : top.params) top.paramSigs.put(p.label, top.addSig(p.pos, p.label, null, null, null, null, null, null, null, null, null, null));
        loadOpens(top, rootDir, all, new LinkedHashMap<String, CompModule>());
    }

    private static void loadOpens(CompModule m, String rootDir, List<CompModule> all, Map<String, CompModule> loaded) throws Err {
        // Each argument of an open is looked up as a sig in the opening module, before the opened
        // module is parsed.
        for (CompModule.Open o : m.opens) {
            List<Sig> args = new ArrayList<Sig>();
            String file = findFile(rootDir, o.filename, o.pos);
            StringBuilder key = new StringBuilder(file);
            for (String a : o.args) {
                Sig s = findSig(m, a);
                if (s == null) throw new ErrorType(o.pos, "The name \"" + a + "\" cannot be found.");
                args.add(s);
                // The key is the file path plus the identity of each argument sig. Opening the
                // same file with the same sigs reuses one module, and opening it with different
                // sigs loads a separate copy.
                key.append(' ').append(System.identityHashCode(s));
            }
            CompModule c = loaded.get(key.toString());
            if (c == null) {
                c = new CompModule(file);
                // The alias is set before parsing, because addSig and addFunc qualify labels with
                // it as they go.
                c.alias = o.alias;
                CompParser.parseFile(c, file);
                // The opened module's header must declare exactly as many parameters as the open
                // supplies.
                if (c.params.size() != args.size())
                    throw new ErrorSyntax(o.pos, "You supplied " + args.size() + " arguments to the open statement, but the imported module requires " + c.params.size() + " arguments.");
                // Parameters are bound to the argument sigs by position.
                for (int i = 0; i < args.size(); i++) c.paramSigs.put(c.params.get(i).label, args.get(i));
                // The module is registered before its own opens are loaded, so a cycle that leads
                // back to the same key reuses it instead of parsing again.
                loaded.put(key.toString(), c);
                loadOpens(c, rootDir, all, loaded);
            }
            o.module = c;
        }
        // A module is added after everything it opens, so all lists opened modules first and the
        // top module last.
        all.add(m);
    }

    /** The library's models copied to files so far, by module name, so that each is copied once. */
    private static final Map<String, String> EXTRACTED = new LinkedHashMap<String, String>();

    /** name.dals or name.als in the root folder, else util/... from the library's models. */
    private static String findFile(String rootDir, String name, Pos pos) throws Err {
        // A file in the root folder wins, and ".dals" is tried before ".als".
        for (String ext : new String[] { ".dals", ".als" }) {
            File f = new File(rootDir, name + ext);
            if (f.isFile()) return f.getPath();
        }
        // A library model already copied out is reused under the same path.
        if (EXTRACTED.containsKey(name)) return EXTRACTED.get(name);
        if (name.startsWith("util/")) {
            // Only names beginning "util/" are looked for among the classpath models.
            try (InputStream in = CompResolver.class.getClassLoader().getResourceAsStream("models/" + name + ".als")) {
                if (in != null) {
                    // The resource is copied into a fresh temporary folder, keeping its "util/..."
                    // subpath.
                    File dir = Files.createTempDirectory("models").toFile();
                    File f = new File(dir, name + ".als");
                    f.getParentFile().mkdirs();
                    // Deleted at exit in the reverse order of these calls: the file, then its folders.
                    dir.deleteOnExit();
                    f.getParentFile().deleteOnExit();
                    f.deleteOnExit();
                    // REPLACE_EXISTING lets the copy overwrite a file already at that path.
                    Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    EXTRACTED.put(name, f.getPath());
                    return f.getPath();
                }
            } catch (IOException e) {
                // A read failure is reported at the open's position.
                throw new ErrorSyntax(pos, "The module \"" + name + "\" cannot be read: " + e.getMessage());
            }
        }
        // Reached when no local file matches and no library model exists for the name.
        throw new ErrorSyntax(pos, "The module \"" + name + "\" cannot be found.");
    }

    // ------------------------------------------------------------------
    // Lookups

    /** The sig named n in module m: builtins, parameters, its own sigs, then those of the modules it opens. */
    private static Sig findSig(CompModule m, String n) {
        // Builtin names are checked first, so a module sig named, say, "univ" is never found
        // through this lookup.
        if (n.equals("univ")) return Sig.UNIV;
        if (n.equals("Int") || n.equals("int")) return Sig.SIGINT;
        if (n.equals("seq/Int")) return Sig.SEQIDX;
        if (n.equals("String")) return Sig.STRING;
        if (n.equals("none")) return Sig.NONE;
        // A "this/" name looks only at this module's own sigs.
        if (n.startsWith("this/")) return m.sigs.get(n.substring(5));
        // Module parameters shadow the module's own sigs.
        if (m.paramSigs.containsKey(n)) return m.paramSigs.get(n);
        if (m.sigs.containsKey(n)) return m.sigs.get(n);
        // An unqualified name goes to the first opened module that has it, in open order. A
        // qualified name like "o/A" is settled by the first open whose alias is "o": that module's
        // sig "A", else its parameter "A", else null.
        int slash = n.lastIndexOf('/');
        for (CompModule.Open o : m.opens) {
            if (o.module == null) continue;
            if (slash < 0 && o.module.sigs.containsKey(n)) return o.module.sigs.get(n);
            if (slash >= 0 && o.alias.equals(n.substring(0, slash))) {
                String rest = n.substring(slash + 1);
                return o.module.sigs.containsKey(rest) ? o.module.sigs.get(rest) : o.module.paramSigs.get(rest);
            }
        }
        return null;
    }

    /** The modules whose declarations a name n of module m may denote, with n stripped of its qualifier. */
    private static List<Pair<CompModule, String>> scopes(CompModule m, String n) {
        // A bare name searches m and then each directly opened module. "this/x" searches only m.
        // "o/x" searches the opened modules whose alias is "o". Modules opened by opened modules
        // are never searched.
        List<Pair<CompModule, String>> ans = new ArrayList<Pair<CompModule, String>>();
        int slash = n.lastIndexOf('/');
        if (slash < 0) {
            ans.add(new Pair<CompModule, String>(m, n));
            for (CompModule.Open o : m.opens) if (o.module != null) ans.add(new Pair<CompModule, String>(o.module, n));
        } else if (n.startsWith("this/")) {
            ans.add(new Pair<CompModule, String>(m, n.substring(5)));
        } else {
            for (CompModule.Open o : m.opens)
                if (o.module != null && o.alias.equals(n.substring(0, slash))) ans.add(new Pair<CompModule, String>(o.module, n.substring(slash + 1)));
        }
        return ans;
    }

    /** The preds and funs named n, those of m itself first, then those of the modules m opens. */
    private static List<Func> findFuncs(CompModule m, String n) {
        List<Func> ans = new ArrayList<Func>();
        for (Pair<CompModule, String> s : scopes(m, n))
            for (Func f : s.a.funcs)
                if (f.label.substring(f.label.lastIndexOf('/') + 1).equals(s.b)) ans.add(f);
        return ans;
    }

    private static List<Field> findFields(CompModule m, String n) {
        List<Field> ans = new ArrayList<Field>();
        for (Pair<CompModule, String> s : scopes(m, n))
            for (Sig sig : s.a.sigs.values()) for (Field f : sig.getFields()) if (f.label.equals(s.b)) ans.add(f);
        return ans;
    }

    private ExprVar findBound(String n) {
        // The search runs from the end of env, so an inner binding shadows an outer one of the
        // same name.
        for (int i = env.size() - 1; i >= 0; i--) if (env.get(i).label.equals(n)) return env.get(i);
        return null;
    }

    private static boolean declaredIn(Field f, Sig s) {
        // Walks up the extends chain of primitive sigs, so a field of a parent counts as declared
        // in its children. A subset sig matches only its own fields.
        if (f.sig == s) return true;
        return s instanceof PrimSig && ((PrimSig) s).parent != null && declaredIn(f, ((PrimSig) s).parent);
    }

    // ------------------------------------------------------------------
    // Whole modules

    /**
     * Resolves every reachable module, then type-checks the root's commands and every pred, fun, fact
     * and assertion of the modules; rep gets the warnings.
     */
    void resolveAll(A4Reporter rep) throws Err {
        // The modules come in breadth-first reachable order, the root first.
        List<CompModule> modules = new ArrayList<CompModule>();
        for (CompModule m : root.getAllReachableModules()) modules.add(m);
        for (CompModule m : modules) {
            module = m;
            for (Sig s : m.sigs.values()) {
                // Only primitive sigs have an extends reference. It must name another primitive
                // sig, and it is resolved in the sig's own module.
                if (s instanceof PrimSig && ((PrimSig) s).parentRef != null) {
                    Sig p = sigNamed(((PrimSig) s).parentRef);
                    if (!(p instanceof PrimSig)) throw new ErrorType(((PrimSig) s).parentRef.pos, "Sig " + s + " cannot extend the subset sig " + p + ".");
                    ((PrimSig) s).parent = (PrimSig) p;
                }
                // A subset sig's parents may be sigs of any kind.
                if (s instanceof SubsetSig) for (ExprVar r : ((SubsetSig) s).parentRefs) ((SubsetSig) s).parents.add(sigNamed(r));
            }
        }
        // This waits until every parent link is set, since subsetType follows those links
        // recursively, even across modules.
        for (CompModule m : modules) for (Sig s : m.sigs.values()) subsetType(s);
        for (CompModule m : modules) {
            module = m;
            for (Sig s : m.sigs.values()) {
                // Field bounds are resolved with this sig's "this" in scope.
                enterSig(s);
                for (int i = 0; i < s.getFieldDecls().size(); i++) {
                    Decl d = s.getFieldDecls().get(i);
                    Expr bound = d.expr.accept(this);
                    s.setFieldBound(i, bound);
                    // A field's type is its sig's type times its bound's type, e.g. sig A { f: B }
                    // gives f the type {this/A->this/B}.
                    for (ExprHasName f : d.names) f.type = s.type.product(bound.type);
                }
                // The sig context is cleared so it cannot leak into the next sig or into later
                // phases.
                thisSig = null;
                thisVar = null;
            }
        }
        for (CompModule m : modules) {
            module = m;
            for (Func f : m.funcs) {
                // Every func's parameter and return types are set here, before any body is
                // resolved, because call and fits read those types when another body calls the
                // func.
                int mark = env.size();
                f.decls = rfm.dynalloy.ConstList.make(resolveDecls(f.decls));
                if (f.returnDecl != null) f.returnDecl = f.returnDecl.accept(this);
                unbind(mark);
            }
        }
        for (CompModule m : modules) {
            module = m;
            for (Func f : m.funcs) {
                // params() now carries the types set in the earlier phase.
                int mark = bind(f.params());
                f.setBody(f.getBody().accept(this));
                unbind(mark);
            }
            for (Sig s : m.sigs.values()) {
                enterSig(s);
                List<Expr> facts = new ArrayList<Expr>();
                // A sig's facts are resolved with "this" and that sig's bare fields available.
                for (Expr e : s.getFacts()) facts.add(e.accept(this));
                s.setFacts(facts);
                thisSig = null;
                thisVar = null;
            }
            // Module facts and assertions are replaced in place, each keeping its name.
            resolvePairs(m.facts);
            resolvePairs(m.asserts);
            for (List<DynAction> as : m.dynActions.values())
                for (DynAction a : as) {
                    // An action's parameters are bound for both its precondition and its
                    // postcondition.
                    int mark = bind(a.params());
                    a.setPrecondition(a.getPrecondition().accept(this));
                    a.setPoscondition(a.getPoscondition().accept(this));
                    unbind(mark);
                }
            for (DynProgram p : m.dynPrograms) {
                // Program parameters and local variables stay bound while the statements are
                // resolved; their names get their types in place.
                int mark = env.size();
                resolveDecls(p.decls);
                resolveDecls(p.vars);
                resolveStatements(p);
                unbind(mark);
            }
            for (DynAssert a : m.dynAsserts.values()) {
                int mark = env.size();
                resolveDecls(a.decls);
                a.setPrecondition(a.getPrecondition().accept(this));
                // After the precondition, a primed copy "x'" of each parameter "x", with the same
                // type, is bound for the postcondition only.
                for (ExprVar v : a.params()) env.add(ExprVar.make(v.pos, v.label + "'", v.type));
                a.setPoscondition(a.getPoscondition().accept(this));
                unbind(mark);
            }
        }
        for (CompModule m : modules) {
            module = m;
            // Commands come last, so the funcs and assertions they wrap are already resolved.
            for (int i = 0; i < m.commands.size(); i++) m.setCommand(i, resolveCommand(m.commands.get(i)));
        }
        module = root;
        List<Func> funcs = new ArrayList<Func>();
        List<Expr> formulas = new ArrayList<Expr>();
        for (CompModule m : modules) {
            funcs.addAll(m.funcs);
            for (Pair<String, Expr> f : m.facts) formulas.add(f.b);
            for (Pair<String, Expr> a : m.asserts) formulas.add(a.b);
        }
        // The typecheck sees all reachable sigs, the root's commands, and every func, fact and
        // assertion of every reachable module.
        TranslateAlloyToKodkod.typecheck(root.getAllReachableSigs(), root.commands, funcs, formulas, rep);
    }

    /** Resolves an expression of the root module, with its globals. */
    Expr resolveExpression(Expr e) throws Err {
        // Names are resolved in the root module, with no bound variables unless the expression
        // binds its own.
        return e.accept(this);
    }

    private Sig sigNamed(ExprVar ref) throws Err {
        Sig s = findSig(module, ref.label);
        if (s == null) throw new ErrorType(ref.pos, "The name \"" + ref.label + "\" cannot be found.");
        return s;
    }

    /** A subset sig's type is the union of its parents' types. */
    private static Type subsetType(Sig s) {
        // The result is computed once and stored on the sig. It starts empty and adds each
        // parent's type, e.g. "sig S in A + B" gets {this/A, this/B}.
        if (s.type == null) {
            Type t = Type.EMPTY;
            for (Sig p : ((SubsetSig) s).parents) t = t.union(subsetType(p));
            s.type = t;
        }
        return s.type;
    }

    private void enterSig(Sig s) {
        thisSig = s;
        // A fresh "this" variable is made for each sig entered, typed with that sig's type.
        thisVar = ExprVar.make(s.pos, "this", s.type);
    }

    private void resolvePairs(List<Pair<String, Expr>> list) throws Err {
        // Each pair is replaced by a new one with the same name and the resolved body.
        for (int i = 0; i < list.size(); i++) list.set(i, new Pair<String, Expr>(list.get(i).a, list.get(i).b.accept(this)));
    }

    /** Resolves each bound and binds its names, with their types, for what follows. */
    private List<Decl> resolveDecls(List<Decl> decls) throws Err {
        List<Decl> ans = new ArrayList<Decl>();
        for (Decl d : decls) {
            // Each bound is resolved before its own names are bound, so it can use names of
            // earlier declarations but not its own, e.g. "all a: A, b: a.f".
            Expr bound = d.expr.accept(this);
            for (ExprHasName n : d.names) {
                n.type = bound.type;
                // The names stay bound for the caller, which must pop them back to its mark.
                env.add((ExprVar) n);
            }
            ans.add(new Decl(d.isPrivate, d.disjoint, d.disjoint2, d.names, bound));
        }
        return ans;
    }

    /**
     * bind returns the old size of env, and unbind pops back to that size; every bind is paired
     * with an unbind at the same mark.
     */
    private int bind(List<ExprVar> vars) {
        int mark = env.size();
        env.addAll(vars);
        return mark;
    }

    private void unbind(int mark) {
        while (env.size() > mark) env.remove(env.size() - 1);
    }

    /** Resolves the conditions and assigned expressions of a program's statements. */
    private void resolveStatements(DynProgram p) throws Err {
        // Only conditions and assignments hold expressions. Assume and assignment stop the walk,
        // while conditional and while statements go on into their nested statements.
        p.getBody().accept(new DynVisitReturn<Object>() {
            @Override
            public Object visit(DynStatementAssume x) throws Err {
                x.setCondition(x.getCondition().accept(CompResolver.this));
                return null;
            }

            @Override
            public Object visit(DynStatementAssign x) throws Err {
                // The assigned name must resolve to a bound variable, because the result is cast
                // to ExprVar.
                x.setVarName((ExprVar) x.getVarName().accept(CompResolver.this));
                x.setExpression(x.getExpression().accept(CompResolver.this));
                return null;
            }

            @Override
            public Object visit(DynStatementConditional x) throws Err {
                x.setCondition(x.getCondition().accept(CompResolver.this));
                return super.visit(x);
            }

            @Override
            public Object visit(DynStatementWhile x) throws Err {
                x.setCondition(x.getCondition().accept(CompResolver.this));
                return super.visit(x);
            }
        });
    }

    /**
     * "run p" becomes "facts and some params | p[params]", "check a" becomes "facts and not a"; the
     * scopes get their sigs, and "exactly" module parameters their exact scope.
     */
    private Command resolveCommand(Command cmd) throws Err {
        // A command whose formula is already something other than a name was resolved before and
        // is returned unchanged.
        if (!(cmd.formula instanceof ExprVar)) return cmd;
        ExprVar target = (ExprVar) cmd.formula;
        Expr body = null;
        if (cmd.check) {
            // A check negates the assertion of this module with that name; if several match, the
            // last one wins.
            for (Pair<String, Expr> a : module.asserts) if (a.a.equals(target.label)) body = typed(a.b.not(), Type.FORMULA);
        } else {
            // A run takes the first pred or fun found, searching this module before the ones it
            // opens.
            List<Func> fs = findFuncs(module, target.label);
            if (!fs.isEmpty()) {
                Func f = fs.get(0);
                List<Decl> decls = new ArrayList<Decl>();
                List<ExprVar> args = new ArrayList<ExprVar>();
                for (Decl d : f.decls) {
                    List<ExprVar> names = new ArrayList<ExprVar>();
                    // Fresh variables copy the parameter names and types, and serve as both the
                    // quantified variables and the call arguments.
                    for (ExprHasName n : d.names) names.add(ExprVar.make(n.pos, n.label, n.type));
                    args.addAll(names);
                    decls.add(new Decl(d.isPrivate, d.disjoint, d.disjoint2, names, d.expr));
                }
                body = call(target.pos, null, f, args);
                // A fun becomes "some f[...]", so the command is a formula either way.
                if (!f.isPred) body = typed(ExprUnary.Op.SOME.make(target.pos, body), Type.FORMULA);
                // For example, "run p" with "pred p[x: A]" becomes "facts and some x: A | p[x]".
                if (!decls.isEmpty()) body = typed(ExprQt.Op.SOME.make(target.pos, null, decls, body), Type.FORMULA);
            }
        }
        if (body == null) throw new ErrorType(target.pos, "The name \"" + target.label + "\" cannot be found.");
        // The facts come from every module reachable from the command's module.
        Expr facts = typed(module.getAllReachableFacts(), Type.FORMULA);
        Command ans = cmd.change(typed(ExprBinary.Op.AND.make(cmd.pos, null, facts, body), Type.FORMULA));
        // Each scope's sig is looked up by name in the command's module.
        for (CommandScope s : cmd.scopes) s.sig = sigNamed(s.sigRef);
        // Every parameter declared "exactly" in any reachable module adds its bound sig to the
        // command's exact sigs.
        for (CompModule m : module.getAllReachableModules())
            for (int i = 0; i < m.params.size(); i++)
                if (m.exactParams.get(i)) ans.additionalExactSigs.add(m.paramSigs.get(m.params.get(i).label));
        return ans;
    }

    private static Expr typed(Expr e, Type t) {
        // A null type is stored as EMPTY, so every typed expression has a non-null type.
        e.type = t == null ? Type.EMPTY : t;
        return e;
    }

    // ------------------------------------------------------------------
    // Expressions

    /** A name: a bound variable, a field (this.field in a sig's facts), a sig, a call without arguments, or a global. */
    private Expr resolveName(ExprVar x, Type leftType) throws Err {
        // The order of lookup is: bound variable, "this", field, sig, pred or fun with no
        // parameters, root global; anything else is an error.
        ExprVar v = findBound(x.label);
        if (v != null) return v;
        if (x.label.equals("this") && thisVar != null) return thisVar;
        // A leading "@" stops the implicit "this." join on a field.
        boolean at = x.label.startsWith("@");
        String n = at ? x.label.substring(1) : x.label;
        List<Field> fields = findFields(module, n);
        if (!fields.isEmpty()) {
            Field chosen = fields.get(0);
            // Later passes override earlier ones. A field declared in the current sig's hierarchy
            // beats the first match, and a field whose type joins with the left side beats both;
            // for example, in x.f with two sigs declaring f, the f whose first column meets x's
            // type wins.
            for (Field f : fields) if (thisSig != null && declaredIn(f, thisSig)) chosen = f;
            if (leftType != null) for (Field f : fields) if (!leftType.join(f.type).products().isEmpty()) chosen = f;
            // Inside a sig's fields or facts, a bare field f of that sig or its parents becomes
            // this.f.
            if (!at && thisSig != null && declaredIn(chosen, thisSig))
                return typed(ExprBinary.Op.JOIN.make(x.pos, null, thisVar, chosen), thisVar.type.join(chosen.type));
            return chosen;
        }
        Sig s = findSig(module, n);
        // A sig is wrapped in a NOOP unary that carries the sig's type.
        if (s != null) return typed(ExprUnary.Op.NOOP.make(x.pos, s), s.type);
        // Only a pred or fun with no parameters can be named without brackets.
        for (Func f : findFuncs(module, n)) if (f.count() == 0) return call(x.pos, null, f, new ArrayList<Expr>());
        Expr g = root.globals.get(n);
        if (g != null) return g;
        throw new ErrorType(x.pos, "The name \"" + x.label + "\" cannot be found.");
    }

    private static Expr call(Pos pos, Pos closingBracket, Func f, List<? extends Expr> args) {
        // A pred's call is a formula, and a fun's call has the type of its return bound.
        return typed(ExprCall.make(pos, closingBracket, f, args), f.isPred ? Type.FORMULA : f.returnDecl.type);
    }

    /**
     * A chain f[a, b] (BadJoin(b, BadJoin(a, f))) whose head names a pred or fun is a call of the one
     * whose parameters the arguments' types fit, with as many parameters if it can, joined with the
     * arguments left over; int[e] and Int[e] are casts; anything else is a join.
     */
    @Override
    public Expr visit(ExprBadJoin x) throws Err {
        // The chain is unwound from the outside in: for BadJoin(b, BadJoin(a, f)) the loop
        // collects the arguments [a, b] and leaves f as the head.
        List<Expr> args = new ArrayList<Expr>();
        Expr head = x;
        while (head instanceof ExprBadJoin) {
            args.add(0, ((ExprBadJoin) head).left);
            head = ((ExprBadJoin) head).right;
        }
        // A head that is a bound variable is always a plain join, even if a func has the same
        // name.
        if (head instanceof ExprVar && findBound(((ExprVar) head).label) == null) {
            String n = ((ExprVar) head).label;
            // The arithmetic builtins apply only with exactly two arguments; otherwise the name is
            // looked up as usual.
            if (ARITHMETIC.containsKey(n) && args.size() == 2)
                return typed(ARITHMETIC.get(n).make(x.pos, x.closingBracket, args.get(0).accept(this), args.get(1).accept(this)), INT);
            if ((n.equals("int") || n.equals("Int")) && args.size() == 1)
                return typed((n.equals("int") ? ExprUnary.Op.CAST2INT : ExprUnary.Op.CAST2SIGINT).make(x.pos, args.get(0).accept(this)), INT);
            List<Func> fs = findFuncs(module, n);
            // The chain is a call only if the name is not also a field or a sig.
            if (!fs.isEmpty() && findFields(module, n).isEmpty() && findSig(module, n) == null) {
                List<Expr> resolved = new ArrayList<Expr>();
                for (Expr a : args) resolved.add(a.accept(this));
                Func f = null;
                int best = -1;
                for (Func g : fs) {
                    // A func needing more arguments than given is ranked -1. Otherwise it gets 2
                    // if the arguments fit, plus 1 if the counts match, up to 3. The strict ">"
                    // keeps the earliest of equal ranks; with two arguments, a two-parameter func
                    // that does not fit (rank 1) loses to a one-parameter func that fits (rank 2).
                    int rank = g.count() > args.size() ? -1 : (fits(g, resolved) ? 2 : 0) + (g.count() == args.size() ? 1 : 0);
                    if (rank > best) { f = g; best = rank; }
                }
                // Here every candidate needs more arguments than were given.
                if (f == null)
                    throw new ErrorType(x.span(), "\"" + n + "\" cannot be called with " + args.size() + " argument" + (args.size() == 1 ? "." : "s."));
                Expr ans = call(head.pos, x.closingBracket, f, resolved.subList(0, f.count()));
                // Each leftover argument joins onto the result from the left, so f[a, b] with a
                // one-parameter f becomes b.(f[a]).
                for (Expr a : resolved.subList(f.count(), resolved.size()))
                    ans = typed(ExprBinary.Op.JOIN.make(x.pos, x.closingBracket, a, ans), a.type.join(ans.type));
                return ans;
            }
        }
        // A plain join resolves a right-hand name with the left type, so resolveName can pick the
        // field that joins.
        Expr left = x.left.accept(this);
        Expr right = x.right instanceof ExprVar ? resolveName((ExprVar) x.right, left.type) : x.right.accept(this);
        return typed(ExprBinary.Op.JOIN.make(x.pos, x.closingBracket, left, right), left.type.join(right.type));
    }

    /** Whether each argument meets its parameter's type, and the arguments left over join with f's value. */
    private static boolean fits(Func f, List<Expr> args) {
        List<ExprVar> params = f.params();
        // An argument fits if its type meets its parameter's type column by column.
        for (int i = 0; i < params.size(); i++) if (args.get(i).type.intersect(params.get(i).type).products().isEmpty()) return false;
        Type t = f.isPred ? Type.FORMULA : f.returnDecl.type;
        for (Expr a : args.subList(params.size(), args.size())) t = a.type.join(t);
        // With counts equal, fitting parameters are enough; with leftover arguments, their joins
        // onto the result must also have a non-empty type.
        return args.size() == params.size() || !t.products().isEmpty();
    }

    @Override
    public Expr visit(ExprBinary x) throws Err {
        Expr l = x.left.accept(this), r = x.right.accept(this);
        Type t;
        switch (x.op) {
            // DOMAIN takes the right type, and RANGE and MINUS keep the left. INTERSECT meets the
            // two types, PLUS and PLUSPLUS unite them, integer operators give INT, arrows give the
            // product, and every other operator yields a formula.
            case JOIN: t = l.type.join(r.type); break;
            case DOMAIN: t = r.type; break;
            case RANGE: case MINUS: t = l.type; break;
            case INTERSECT: t = l.type.intersect(r.type); break;
            case PLUS: case PLUSPLUS: t = l.type.union(r.type); break;
            case IPLUS: case IMINUS: case MUL: case DIV: case REM: case SHL: case SHA: case SHR: t = INT; break;
            default: t = x.op.isArrow() ? l.type.product(r.type) : Type.FORMULA;
        }
        return typed(x.op.make(x.pos, x.closingBracket, l, r), t);
    }

    @Override
    public Expr visit(ExprList x) throws Err {
        List<Expr> args = new ArrayList<Expr>();
        for (Expr e : x.args) args.add(e.accept(this));
        // A list expression is always typed as a formula, whatever its operator.
        return typed(ExprList.make(x.pos, x.closingBracket, x.op, args), Type.FORMULA);
    }

    @Override
    public Expr visit(ExprCall x) throws Err {
        List<Expr> args = new ArrayList<Expr>();
        for (Expr e : x.args) args.add(e.accept(this));
        // The call already names its func; only the arguments are resolved again.
        return call(x.pos, x.closingBracket, x.fun, args);
    }

    @Override
    public Expr visit(ExprConstant x) throws Err {
        switch (x.op) {
            case TRUE: case FALSE: return typed(x, Type.FORMULA);
            // iden is univ->univ, and NEXT is Int->Int; the remaining constants, such as numbers,
            // are INT.
            case IDEN: return typed(x, Sig.UNIV.type.product(Sig.UNIV.type));
            case NEXT: return typed(x, INT.product(INT));
            case STRING: return typed(x, Sig.STRING.type);
            case EMPTYNESS: return typed(x, Sig.NONE.type);
            default: return typed(x, INT);
        }
    }

    @Override
    public Expr visit(ExprITE x) throws Err {
        Expr c = x.cond.accept(this), l = x.left.accept(this), r = x.right.accept(this);
        // If the then-branch is a formula the whole expression is a formula; otherwise its type is
        // the union of both branches.
        return typed(ExprITE.make(x.pos, c, l, r), l.type.is_bool ? Type.FORMULA : l.type.union(r.type));
    }

    @Override
    public Expr visit(ExprLet x) throws Err {
        Expr value = x.expr.accept(this);
        // The let variable takes its value's type and is bound only while the body is resolved.
        x.var.type = value.type;
        int mark = bind(Util.asList(x.var));
        Expr sub = x.sub.accept(this);
        unbind(mark);
        return typed(ExprLet.make(x.pos, x.var, value, sub), sub.type);
    }

    @Override
    public Expr visit(ExprQt x) throws Err {
        int mark = env.size();
        // The declared variables stay bound for the body only, and are popped right after.
        List<Decl> decls = resolveDecls(x.decls);
        Expr sub = x.sub.accept(this);
        unbind(mark);
        Type t = Type.FORMULA;
        if (x.op == ExprQt.Op.SUM) t = INT;
        if (x.op == ExprQt.Op.COMPREHENSION) {
            t = null;
            // A comprehension's type is the product of one bound per declared name, e.g. {a: A, b,
            // c: B | ...} gives A->B->B.
            for (Decl d : decls) for (int i = 0; i < d.names.size(); i++) t = t == null ? d.expr.type : t.product(d.expr.type);
        }
        return typed(x.op.make(x.pos, x.closingBracket, decls, sub), t);
    }

    @Override
    public Expr visit(ExprUnary x) throws Err {
        Expr sub = x.sub.accept(this);
        Type t;
        switch (x.op) {
            case NOT: case NO: case SOME: case LONE: case ONE: t = Type.FORMULA; break;
            case TRANSPOSE: t = sub.type.transpose(); break;
            case CARDINALITY: case CAST2INT: case CAST2SIGINT: t = INT; break;
            // Any other unary operator keeps its operand's type.
            default: t = sub.type;
        }
        return typed(x.op.make(x.pos, sub), t);
    }

    @Override
    public Expr visit(ExprVar x) throws Err {
        return resolveName(x, null);
    }

    @Override
    public Expr visit(Sig x) throws Err {
        // Sigs and fields carry their own types already, so they are returned as they are.
        return x;
    }

    @Override
    public Expr visit(Field x) throws Err {
        return x;
    }
}
