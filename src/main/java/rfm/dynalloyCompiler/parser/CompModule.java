/*
 * Collects what the parser reads from one module file (header, parameters, opens, sigs, preds and
 * funs, facts, assertions, commands, and the dynamic actions, programs and assertCorrectness
 * blocks) into ordered lists and maps. Sig and func labels are qualified with the module's alias
 * at the moment they are added, so the alias must be set before parsing. Each open's module link
 * stays null until the resolver loads it, and every "reachable" query walks those links. After
 * resolution, the dynamic-part methods rewrite these same collections: they name programs for
 * assertions, add primed parameters to actions, and register the preds and assertions made for
 * programs.
 */
package rfm.dynalloyCompiler.parser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import rfm.dynalloy.A4Reporter;
import rfm.dynalloy.ConstList;
import rfm.dynalloy.Err;
import rfm.dynalloy.ErrorSyntax;
import rfm.dynalloy.JoinableList;
import rfm.dynalloy.Listener;
import rfm.dynalloy.Pair;
import rfm.dynalloy.Pos;
import rfm.dynalloy.SafeList;
import rfm.dynalloyCompiler.ast.Browsable;
import rfm.dynalloyCompiler.ast.Command;
import rfm.dynalloyCompiler.ast.CommandScope;
import rfm.dynalloyCompiler.ast.Decl;
import rfm.dynalloyCompiler.ast.DynAction;
import rfm.dynalloyCompiler.ast.DynAssert;
import rfm.dynalloyCompiler.ast.DynCommandScope;
import rfm.dynalloyCompiler.ast.DynProgram;
import rfm.dynalloyCompiler.ast.DynStatementBlock;
import rfm.dynalloyCompiler.ast.DynStatementActionCall;
import rfm.dynalloyCompiler.ast.DynStatementAssign;
import rfm.dynalloyCompiler.ast.DynStatementAssume;
import rfm.dynalloyCompiler.ast.DynStatementChoice;
import rfm.dynalloyCompiler.ast.DynStatementConditional;
import rfm.dynalloyCompiler.ast.DynStatementRepeat;
import rfm.dynalloyCompiler.ast.DynStatementSequential;
import rfm.dynalloyCompiler.ast.DynStatementSkip;
import rfm.dynalloyCompiler.ast.DynStatementWhile;
import rfm.dynalloyCompiler.ast.DynStatementProgramCall;
import rfm.dynalloyCompiler.ast.DynVisitReturn;
import rfm.dynalloyCompiler.ast.Expr;
import rfm.dynalloyCompiler.ast.ExprConstant;
import rfm.dynalloyCompiler.ast.ExprHasName;
import rfm.dynalloyCompiler.ast.ExprList;
import rfm.dynalloyCompiler.ast.ExprVar;
import rfm.dynalloyCompiler.ast.Func;
import rfm.dynalloyCompiler.ast.Module;
import rfm.dynalloyCompiler.ast.Sig;
import rfm.dynalloyCompiler.ast.Sig.PrimSig;
import rfm.dynalloyCompiler.ast.Sig.SubsetSig;

/** One module of a model: what its file declares, and the modules it opens. */
public final class CompModule implements Module {

    /** An "open" of another module. */
    static final class Open {
        /**
         * The position of the open statement; the resolver reports a wrong argument count or an
         * unknown argument here.
         */
        final Pos pos;
        /**
         * Non-null only when the open was marked private.
         */
        final Pos isPrivate;
        final String filename;
        final List<String> args;
        final String alias;
        /**
         * Null until CompResolver.loadOpens attaches the parsed module; every walk over opens
         * skips a null link.
         */
        CompModule module;

        Open(Pos pos, Pos isPrivate, String filename, List<String> args, String alias) {
            this.pos = pos;
            this.isPrivate = isPrivate;
            this.filename = filename;
            this.args = args;
            this.alias = alias;
        }
    }

    /** The file this module was read from. */
    public String path;

    /** The module's name as its header gives it, or "unknown". */
    String moduleName = "unknown";

    /** How the opening module qualifies this module's names: "this" for the root. */
    String alias = "this";

    /** The module parameters, in order, with whether each is "exactly". */
    final List<ExprVar> params = new ArrayList<ExprVar>();
    /**
     * Kept in step with params: index i of both lists describes the same parameter.
     */
    final List<Boolean> exactParams = new ArrayList<Boolean>();

    /** The sig each parameter stands for: the open's argument, or for the root module a sig of its own. */
    final Map<String, Sig> paramSigs = new LinkedHashMap<String, Sig>();

    /**
     * Opens in the order written; lookups of unqualified names try the opened modules in this
     * order.
     */
    final List<Open> opens = new ArrayList<Open>();
    /**
     * Keyed by the unqualified name, while each Sig's own label carries the alias prefix.
     */
    final Map<String, Sig> sigs = new LinkedHashMap<String, Sig>();
    final List<Func> funcs = new ArrayList<Func>();
    final List<Pair<String, Expr>> facts = new ArrayList<Pair<String, Expr>>();
    final List<Pair<String, Expr>> asserts = new ArrayList<Pair<String, Expr>>();
    final List<Command> commands = new ArrayList<Command>();
    /**
     * One name may carry several actions, as long as their parameter counts differ.
     */
    final Map<String, ArrayList<DynAction>> dynActions = new LinkedHashMap<String, ArrayList<DynAction>>();
    final List<DynProgram> dynPrograms = new ArrayList<DynProgram>();
    final Map<String, DynAssert> dynAsserts = new LinkedHashMap<String, DynAssert>();
    /**
     * The resolver reads these only from the root module, as the last fallback for a name.
     */
    final Map<String, Expr> globals = new LinkedHashMap<String, Expr>();

    public CompModule(String path) {
        // Every collection starts empty, and the alias starts as "this", the root's alias.
        this.path = path;
    }

    // ------------------------------------------------------------------
    // What the parser adds

    /** The "module name[params]" header. */
    public void addModelName(Pos pos, String name) {
        // A file with no header keeps the name "unknown".
        moduleName = name;
    }

    /** One parameter of the module header. */
    public void addModelParam(Pos pos, String name, boolean exact) {
        // The parameter's name and its exactness go to the same index of the two lists.
        params.add(ExprVar.make(pos, name));
        exactParams.add(exact);
    }

    public void addOpen(Pos pos, Pos isPrivate, String filename, List<String> args, String alias) throws Err {
        // With no alias given, the last path segment becomes the alias, e.g. "util/ordering" gives
        // "ordering".
        if (alias == null) alias = filename.substring(filename.lastIndexOf('/') + 1);
        // Reusing an alias is allowed only for an identical open (same file and same arguments),
        // and that duplicate is still recorded.
        for (Open o : opens)
            if (o.alias.equals(alias) && !(o.filename.equals(filename) && o.args.equals(args)))
                throw new ErrorSyntax(pos, "You cannot import two different modules using the same alias.");
        opens.add(new Open(pos, isPrivate, filename, new ArrayList<String>(args), alias));
    }

    /**
     * For example, "A" in the root becomes "this/A", and in a module opened as "o" it becomes
     * "o/A".
     */
    private String qualify(String name) {
        return alias + "/" + name;
    }

    private void checkNewSig(Pos pos, String name) throws Err {
        // Only this module's sigs are checked, so an opened module may declare a sig of the same
        // name.
        if (sigs.containsKey(name)) throw new ErrorSyntax(pos, "\"" + name + "\" is already the name of a sig in this module.");
    }

    /** A sig; extendsRef or inRefs (with equalsPos for "=") names its parents, fields are Decls of ExprVars. */
    public Sig addSig(Pos pos, String name, ExprVar extendsRef, List<ExprVar> inRefs, Pos equalsPos, List<Decl> fields,
            Expr fact, Pos isAbstract, Pos isLone, Pos isOne, Pos isSome, Pos isPrivate) throws Err {
        checkNewSig(pos, name);
        Sig s;
        // A non-empty "in" list makes a subset sig; otherwise the sig is primitive, and extendsRef
        // may be null.
        if (inRefs != null && !inRefs.isEmpty()) {
            if (isAbstract != null) throw new ErrorSyntax(isAbstract, "Subset signature cannot be abstract.");
            s = new SubsetSig(pos, qualify(name), inRefs, equalsPos, isPrivate, isOne, isLone, isSome);
        } else {
            s = new PrimSig(pos, qualify(name), extendsRef, isAbstract, isPrivate, isOne, isLone, isSome);
        }
        // Field bounds are still unresolved expressions here; resolveAll later resolves them and
        // sets each field's type.
        if (fields != null) for (Decl d : fields) s.addFields(d.isPrivate, d.disjoint, d.disjoint2, d.names, d.expr);
        if (fact != null) s.addFact(fact);
        // findSig looks sigs up by this unqualified key.
        sigs.put(name, s);
        return s;
    }

    /** "enum name { a, b }": an abstract sig with one "one sig" child for each value. */
    public void addEnum(Pos pos, Pos isPrivate, String name, List<ExprVar> atoms) throws Err {
        // The enum's own position is passed as isAbstract, which makes it abstract.
        addSig(pos, name, null, null, null, null, null, pos, null, null, null, isPrivate);
        // Each value extends the enum through an unqualified reference, and its position is passed
        // as isOne.
        for (ExprVar a : atoms) addSig(a.pos, a.label, ExprVar.make(pos, name), null, null, null, null, null, null, a.pos, null, isPrivate);
    }

    public void addFact(Pos pos, String name, Expr body) {
        // Numbering counts named facts too, so an unnamed fact added after two others becomes
        // "fact$3".
        facts.add(new Pair<String, Expr>(name == null ? "fact$" + (facts.size() + 1) : name, body));
    }

    /** A pred (returnType null) or a fun. */
    public Func addFunc(Pos pos, Pos isPrivate, String name, List<Decl> decls, Expr returnType, Expr body) {
        // The qualified label is what findFuncs later strips back to its last segment to match a
        // name.
        Func f = new Func(pos, isPrivate, qualify(name), decls, returnType, body, null, null);
        funcs.add(f);
        return f;
    }

    /** An assertion; an unnamed one is named check$N. Returns the name. */
    public String addAssertion(Pos pos, String name, Expr body) {
        // N counts every assertion so far, e.g. the third assertion, if unnamed, is "check$3".
        if (name == null) name = "check$" + (asserts.size() + 1);
        asserts.add(new Pair<String, Expr>(name, body));
        return name;
    }

    /**
     * A command that runs or checks the named target, or the given block (added as a pred run$N or
     * an assertion check$N).
     */
    public void addCommand(Pos pos, String label, boolean check, ExprVar target, Expr block, int overall, int bitwidth,
            int maxseq, int expects, List<CommandScope> scopes, List<DynCommandScope> dynScopes,
            DynCommandScope defaultDynScope) {
        // An inline block gets a name of its own. A check block becomes an assertion "check$N",
        // and a run block becomes a pred "run$N", where N is the command count before this one is
        // added, e.g. "run$3" after two commands.
        if (target == null) {
            String name = check ? addAssertion(pos, null, block) : "run$" + (commands.size() + 1);
            if (!check) addFunc(pos, null, name, null, null, block);
            target = ExprVar.make(pos, name);
        }
        // The target name is stored as the command's formula; resolveCommand later finds it there
        // as an ExprVar.
        commands.add(new Command(pos, label == null ? target.label : label, check, overall, bitwidth, maxseq, expects,
                scopes, dynScopes, defaultDynScope, target, null));
    }

    public void addDynAction(Pos pos, String name, List<Decl> decls, Expr pre, Expr post) throws Err {
        // The label always takes the prefix "this/", whatever this module's alias is.
        DynAction a = new DynAction(pos, "this/" + name, decls, pre, post);
        ArrayList<DynAction> same = dynActions.get(name);
        if (same == null) dynActions.put(name, same = new ArrayList<DynAction>());
        // Actions may be overloaded by parameter count only. A second action with the same name
        // and count is rejected, and the message gives both positions (y is the line, x the
        // column).
        for (DynAction b : same)
            if (b.count() == a.count())
                throw new ErrorSyntax(pos, "There are two action with the same name and the same amount of params. Action "
                        + name + " at: line " + b.pos.y + ",column " + b.pos.x + " line " + pos.y + ",column " + pos.x);
        same.add(a);
    }

    public void addDynProgram(Pos pos, String name, List<Decl> decls, List<Decl> vars, DynStatementBlock body) throws Err {
        // A linear scan keeps program names unique within this module.
        for (DynProgram p : dynPrograms)
            if (p.label.equals(name)) throw new ErrorSyntax(pos, "'" + name + "' is already the name of a program in this module.");
        dynPrograms.add(new DynProgram(pos, name, decls, vars, body));
    }

    public void addDynAssert(Pos pos, String name, List<Decl> decls, Expr pre, DynStatementBlock body, Expr post) throws Err {
        // Assertion names are unique per module, since the map is keyed by name.
        if (dynAsserts.containsKey(name)) throw new ErrorSyntax(pos, "'" + name + "' is already the name of an assertCorrectness in this module.");
        dynAsserts.put(name, new DynAssert(pos, name, decls, pre, post, body));
    }

    // ------------------------------------------------------------------
    // The Module interface

    @Override
    public String getModelName() {
        return moduleName;
    }

    @Override
    public String path() {
        return path;
    }

    /** This module first, then every module it opens, directly or not, each once. */
    @Override
    public SafeList<CompModule> getAllReachableModules() {
        // A breadth-first walk from this module. The seen list compares modules as objects, so a
        // cycle of opens ends, and one module reached by two paths is listed once.
        SafeList<CompModule> ans = new SafeList<CompModule>();
        List<CompModule> seen = new ArrayList<CompModule>();
        List<CompModule> todo = new ArrayList<CompModule>();
        todo.add(this);
        while (!todo.isEmpty()) {
            CompModule m = todo.remove(0);
            if (seen.contains(m)) continue;
            seen.add(m);
            ans.add(m);
            // An open whose module is not loaded yet contributes nothing, so before loadOpens only
            // this module is returned.
            for (Open o : m.opens) if (o.module != null) todo.add(o.module);
        }
        return ans;
    }

    @Override
    public List<String> getAllReachableModulesFilenames() {
        List<String> ans = new ArrayList<String>();
        // Two loads of one file with different arguments are distinct modules with the same path;
        // the path is listed once.
        for (CompModule m : getAllReachableModules()) if (!ans.contains(m.path)) ans.add(m.path);
        return ans;
    }

    @Override
    public ConstList<Sig> getAllReachableSigs() {
        List<Sig> ans = new ArrayList<Sig>();
        // A sig appears once, in the order of first reaching it.
        for (CompModule m : getAllReachableModules()) for (Sig s : m.sigs.values()) if (!ans.contains(s)) ans.add(s);
        return ConstList.make(ans);
    }

    @Override
    public SafeList<Sig> getAllSigs() {
        // Only this module's own sigs, without those of the modules it opens.
        return new SafeList<Sig>(sigs.values());
    }

    @Override
    public SafeList<Func> getAllFunc() {
        return new SafeList<Func>(funcs);
    }

    @Override
    public ConstList<Pair<String, Expr>> getAllAssertions() {
        return ConstList.make(asserts);
    }

    @Override
    public SafeList<Pair<String, Expr>> getAllFacts() {
        return new SafeList<Pair<String, Expr>>(facts);
    }

    /** The conjunction of the facts of every reachable module. */
    @Override
    public Expr getAllReachableFacts() {
        List<Expr> ans = new ArrayList<Expr>();
        for (CompModule m : getAllReachableModules()) for (Pair<String, Expr> f : m.facts) ans.add(f.b);
        // With no facts the result is the constant TRUE, and with one fact it is that fact itself.
        // With three facts across two modules it is one AND list of all three, with unknown
        // positions.
        if (ans.isEmpty()) return ExprConstant.TRUE;
        return ans.size() == 1 ? ans.get(0) : ExprList.make(Pos.UNKNOWN, Pos.UNKNOWN, ExprList.Op.AND, ans);
    }

    @Override
    public ConstList<Command> getAllCommands() {
        return ConstList.make(commands);
    }

    @Override
    public void addGlobal(String name, Expr expr) {
        // resolveName falls back to these globals when no other meaning of a name is found.
        globals.put(name, expr);
    }

    @Override
    public JFrame showAsTree(Listener parent) {
        // The tree shows the sigs, funcs, facts, assertions and commands, then the actions,
        // programs and assertCorrectness blocks, in that order.
        List<Browsable> nodes = new ArrayList<Browsable>();
        for (Sig s : sigs.values()) nodes.add(s);
        nodes.addAll(funcs);
        for (Pair<String, Expr> f : facts) nodes.add(Browsable.make(f.b.span(), f.b.span(), "<b>fact</b> " + f.a, f.b));
        for (Pair<String, Expr> a : asserts) nodes.add(Browsable.make(a.b.span(), a.b.span(), "<b>assert</b> " + a.a, a.b));
        for (Command c : commands) nodes.add(Browsable.make(c.pos, c.pos, "<b>" + c + "</b>", c.formula));
        for (List<DynAction> as : dynActions.values()) nodes.addAll(as);
        nodes.addAll(dynPrograms);
        nodes.addAll(dynAsserts.values());
        return Browsable.showAsTree("<b>module</b> " + moduleName, nodes);
    }

    @Override
    public Expr parseOneExpressionFromString(String expressionString) throws Err, FileNotFoundException, IOException {
        // The string is parsed with this module's path for its positions, then resolved by a new
        // resolver rooted at this module, starting with no bound variables.
        Expr e = CompParser.parseExpression(expressionString, path);
        return new CompResolver(this).resolveExpression(e);
    }

    // ------------------------------------------------------------------
    // The dynamic part

    public Map<String, ArrayList<DynAction>> getDynActions() {
        // The live map is returned, so changes through it change this module.
        return dynActions;
    }

    public Map<String, DynAssert> getDynAsserts() {
        return dynAsserts;
    }

    public List<DynProgram> getAllDynProgram() {
        return dynPrograms;
    }

    public DynAssert getDynAssert(String name) {
        return dynAsserts.get(name);
    }

    public DynProgram getDynProgram(String name) {
        // Returns the first program with that label, or null if there is none.
        for (DynProgram p : dynPrograms) if (p.label.equals(name)) return p;
        return null;
    }

    public Iterable<DynAction> getAllReachableDynAction() {
        List<DynAction> ans = new ArrayList<DynAction>();
        // Actions follow the order of getAllReachableModules, this module's first.
        for (CompModule m : getAllReachableModules()) for (List<DynAction> as : m.dynActions.values()) ans.addAll(as);
        return ans;
    }

    public Iterable<DynProgram> getAllReachableDynProgram() {
        List<DynProgram> ans = new ArrayList<DynProgram>();
        for (CompModule m : getAllReachableModules()) ans.addAll(m.dynPrograms);
        return ans;
    }

    /**
     * Each assertCorrectness gets a program with its label, parameters and body block; a body that is
     * not a single program call is replaced by a call of that program.
     */
    public JoinableList<Err> makeNamedProgramForAllDynAssertProgram(A4Reporter rep, JoinableList<Err> errors) throws Err {
        // Each assertCorrectness gets a program with the same label that holds its original block;
        // the final true argument marks it as made this way. If that block is more than one
        // program call, the assertion's body is replaced by a block that only calls the new
        // program, keeping the block's position, weight and errors. The errors list is returned
        // unchanged.
        for (DynAssert a : dynAsserts.values()) {
            DynStatementBlock body = a.getBody();
            DynProgram p = new DynProgram(a.pos, a.label, a.decls, null, body, true);
            dynPrograms.add(p);
            if (!(body.getBody() instanceof DynStatementProgramCall))
                a.setBody(new DynStatementBlock(body.pos, body.closingBracket, p.makeCall(), body.weight, body.errors));
        }
        return errors;
    }

    /**
     * Adds to each action, as extra parameters, the primed variables x' of its postcondition whose x
     * is a parameter, declared with x's bound. Modules in visited are skipped; opened ones are done too.
     */
    public JoinableList<Err> addPrimedVarsToDynActionsDecl(A4Reporter rep, JoinableList<Err> errors, ArrayList<CompModule> visited) throws Err {
        // The visited list stops a module from being handled twice when it is reached by several
        // opens or by a cycle.
        if (visited.contains(this)) return errors;
        visited.add(this);
        for (List<DynAction> as : dynActions.values())
            for (DynAction a : as) {
                List<Decl> decls = new ArrayList<Decl>(a.decls);
                List<String> names = new ArrayList<String>();
                for (ExprVar v : a.params()) names.add(v.label);
                // For each primed variable in the postcondition, e.g. "x'", the base is the label
                // without its last character, "x". It is skipped if "x'" is already a parameter or
                // "x" is not one. Otherwise a declaration of "x'" with x's bound is added, and the
                // name is recorded so that a repeated "x'" is added only once.
                for (ExprVar v : a.getPoscondition().accept(new rfm.dynalloyCompiler.ast.SearchVarPrimedExprVisitor())) {
                    String base = v.label.substring(0, v.label.length() - 1);
                    if (names.contains(v.label) || !names.contains(base)) continue;
                    names.add(v.label);
                    for (Decl d : a.decls)
                        for (ExprHasName n : d.names)
                            if (n.label.equals(base))
                                decls.add(new Decl(d.isPrivate, null, null, java.util.Collections.singletonList(ExprVar.make(v.pos, v.label)), d.expr));
                }
                // The new declarations replace the action's own, so later calls of params()
                // include the primed ones.
                a.decls = ConstList.make(decls);
            }
        // The opened modules are done too, sharing the same visited list and errors.
        for (Open o : opens) if (o.module != null) errors = o.module.addPrimedVarsToDynActionsDecl(rep, errors, visited);
        return errors;
    }

    /** Makes every statement of every program know its program. */
    public void SetDynStatementProgramReference() throws Err {
        // Each statement of each program body gets its program, and calling the default visit
        // afterwards continues the walk into nested statements.
        for (final DynProgram p : dynPrograms) {
            p.getBody().accept(new DynVisitReturn<Object>() {
                @Override public Object visit(DynStatementActionCall x) throws Err { x.setProgramOwner(p); return super.visit(x); }
                @Override public Object visit(DynStatementAssign x) throws Err { x.setProgramOwner(p); return super.visit(x); }
                @Override public Object visit(DynStatementAssume x) throws Err { x.setProgramOwner(p); return super.visit(x); }
                @Override public Object visit(DynStatementBlock x) throws Err { x.setProgramOwner(p); return super.visit(x); }
                @Override public Object visit(DynStatementChoice x) throws Err { x.setProgramOwner(p); return super.visit(x); }
                @Override public Object visit(DynStatementConditional x) throws Err { x.setProgramOwner(p); return super.visit(x); }
                @Override public Object visit(DynStatementProgramCall x) throws Err { x.setProgramOwner(p); return super.visit(x); }
                @Override public Object visit(DynStatementRepeat x) throws Err { x.setProgramOwner(p); return super.visit(x); }
                @Override public Object visit(DynStatementSequential x) throws Err { x.setProgramOwner(p); return super.visit(x); }
                @Override public Object visit(DynStatementSkip x) throws Err { x.setProgramOwner(p); return super.visit(x); }
                @Override public Object visit(DynStatementWhile x) throws Err { x.setProgramOwner(p); return super.visit(x); }
            });
        }
    }

    public void linkDynactionToPred(DynAction action, Func pred, A4Reporter rep, JoinableList<Err> errors) throws Err {
        // The pred joins this module's funcs, so it is listed by getAllFunc.
        funcs.add(pred);
    }

    /** A copy of pred under label becomes p's pred for cmd, and a pred of this module. */
    public JoinableList<Err> linkDynProgramToPred(DynProgram p, String label, Func pred, Command cmd, A4Reporter rep, JoinableList<Err> errors) {
        // The copy keeps the pred's position, declarations, body and action, but takes the given
        // label and records p as its program.
        Func copy = new Func(pred.pos, pred.isPrivate, label, pred.decls, pred.returnDecl, pred.getBody(), pred.action, p);
        // The copy is recorded on the program per command, so one program may have a different
        // pred for each command.
        p.setEqPred(cmd, copy);
        funcs.add(copy);
        return new JoinableList<Err>();
    }

    public void linkDynAssertToAssert(DynAssert a, String label, Command cmd, Expr expr, A4Reporter rep, JoinableList<Err> errors) {
        // The expression is recorded on the assertion for this command, and also added as an
        // ordinary assertion under label.
        a.setEqExpr(cmd, expr);
        asserts.add(new Pair<String, Expr>(label, expr));
    }

    public void setCommand(int i, Command c) {
        // resolveAll uses this to swap each command for its resolved version in place.
        commands.set(i, c);
    }
}
