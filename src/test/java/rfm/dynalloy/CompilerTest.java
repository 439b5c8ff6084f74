/*
 * Compiles small DynAlloy models the way a user does, through CompUtil, and checks the results:
 * the parsed statement kinds, the preds and commands the translation produces, error kinds and
 * their line and column, reporter warnings, printed text that reads back, and the solver outcome
 * of each command. Model text is written into a per-test temporary folder and parsed from there.
 * compile always writes model.dals, and compileError expects compilation to throw. Most tests
 * build a fresh module, either from inline text or from the shared ITEMS model.
 */
package rfm.dynalloy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rfm.dynalloy.unittest.utils.TranslatorRunner;
import rfm.dynalloyCompiler.ast.Command;
import rfm.dynalloyCompiler.ast.DynProgram;
import rfm.dynalloyCompiler.ast.DynStatementAssign;
import rfm.dynalloyCompiler.ast.DynStatementSequential;
import rfm.dynalloyCompiler.ast.DynVisitorToPrintFile;
import rfm.dynalloyCompiler.ast.Expr;
import rfm.dynalloyCompiler.ast.ExprVar;
import rfm.dynalloyCompiler.ast.Func;
import rfm.dynalloyCompiler.ast.Sig;
import rfm.dynalloyCompiler.parser.CompModule;
import rfm.dynalloyCompiler.parser.CompUtil;
import rfm.dynalloyCompiler.translator.A4Options;
import rfm.dynalloyCompiler.translator.TranslateAlloyToKodkod;
import rfm.dynalloyCompiler.translator.TranslateDynAlloyToAlloyTestAccess;

/** Compiles small models the way a user does, through CompUtil, and checks what comes out. */
public class CompilerTest {

    /**
     * Shared model with two overloads of add, distinguished only by arity, and a while loop in
     * fill that calls the one-argument add. twice calls fill twice. The tests rely on the run
     * command being index 0 and the check command being index 1.
     */
    private static final String ITEMS = "module items\nsig Item { next: lone Item }\n"
            + "action add[s: set Item, i: Item] { pre { i !in s } post { s' = s + i } }\n"
            + "action add[s: set Item] { pre { some Item - s } post { some i: Item - s | s' = s + i } }\n"
            + "program fill[s: set Item] { while [some Item - s] { add[s] } }\n"
            + "program twice[s: set Item] { call fill[s] ; call fill[s] }\n"
            + "assertCorrectness fillFills[s: set Item] { pre { } program { call fill[s] } post { s' = Item } }\n"
            + "run twice for 3 lurs 2\ncheck fillFills for 3\n";

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the fixed file names used
     * by compile do not leak between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Writes text as UTF-8 under the temporary root and returns its path. A name may contain
     * directories, as "lib/items.dals" does.
     */
    private String write(String name, String text) throws Exception {
        File f = new File(dir.getRoot(), name);
        // Needed for nested names. For a plain name the parent is the root, which already exists.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getPath();
    }

    private CompModule compile(String text) throws Exception {
        // Files.write truncates by default, so a second compile in the same test replaces the
        // earlier model.dals.
        return CompUtil.parseEverything_fromFile(null, null, write("model.dals", text));
    }

    /**
     * Returns the Err thrown while compiling. Any other exception propagates to the test.
     */
    private Err compileError(String text) throws Exception {
        try {
            compile(text);
        } catch (Err e) {
            return e;
        }
        // fail throws, so the return below is reached only to satisfy the compiler.
        fail("the model compiled");
        return null;
    }

    /**
     * String.matches needs the whole label to match, so "fill\\$DYN\\d+" accepts fill$DYN followed
     * by digits and nothing else. The first match in getAllFunc order wins.
     */
    private static Func func(CompModule m, String regex) {
        for (Func f : m.getAllFunc()) if (f.label.matches(regex)) return f;
        fail("no pred or fun " + regex + " in " + m.getAllFunc());
        return null;
    }

    @Test
    public void parsesEveryStatementKindIntoTheProgramBody() throws Exception {
        // Only parses, without translating, so the program bodies are still DynAlloy statement
        // objects.
        CompModule m = CompUtil.parseOneModule_fromFile(write("p.dals", "sig A {}\naction go[a: A] { pre { some a } post { a' = a } }\n"
                + "program q[a: A] { skip }\n"
                + "program p[a: A] var [b: A] { b := a ; [some a]? ; { skip + go[a] } ; if [no a] { skip } else { skip } ; "
                + "while [some a] { go[a] } ; repeat { skip } ; call q[a] }\n"
                + "run p for 3 lurs 2 but exactly 1 p\nnamed: run q for 3\n"));
        // Index 1 is p because q is declared before it.
        DynProgram p = m.getAllDynProgram().get(1);
        List<String> kinds = new ArrayList<String>();
        // The program body wraps a sequential statement. Its children's simple class names are
        // recorded in source order, one per statement of p.
        for (Object s : ((DynStatementSequential) p.getBody().getBody()).getStatements()) kinds.add(s.getClass().getSimpleName());
        assertEquals("[DynStatementAssign, DynStatementAssume, DynStatementBlock, DynStatementConditional, DynStatementWhile, "
                + "DynStatementRepeat, DynStatementProgramCall]", kinds.toString());
        Command c = m.getAllCommands().get(0);
        // The default loop scope comes from "lurs 2", and the exact flag comes from "but exactly 1
        // p".
        assertEquals(2, c.defaultDynScope.scope);
        assertTrue(c.dynScopes.get(0).isExact);
        // The "named:" prefix becomes the second command's label.
        assertEquals("named", m.getAllCommands().get(1).label);
    }

    @Test
    public void translatesActionsProgramsAndAssertionsIntoPredsAndCommands() throws Exception {
        CompModule m = compile(ITEMS);
        List<String> params = new ArrayList<String>();
        // Both overloads translate to this/add. The two-argument one gains a primed copy of s,
        // giving s, i, s' (count 3), while the one-argument one has only s, s'. The count
        // therefore selects it.
        for (Func f : m.getAllFunc()) if (f.label.equals("this/add") && f.count() == 3) for (ExprVar v : f.params()) params.add(v.label + ":" + v.type);
        assertEquals("[s:{this/Item}, i:{this/Item}, s':{this/Item}]", params.toString());
        // twice's translated pred must call fill's translated pred.
        assertTrue(func(m, "twice\\$DYN\\d+").getBody().toString().contains("fill$DYN"));
        Command run = m.getAllCommands().get(0), check = m.getAllCommands().get(1);
        // previousFormula keeps the program or assertion name, while formula holds the translated
        // boolean.
        assertEquals("twice", ((ExprVar) run.previousFormula).label);
        assertEquals("fillFills", ((ExprVar) check.previousFormula).label);
        assertTrue(m.getAllAssertions().toString().contains("(fillFills$DYN"));
        assertEquals("PrimitiveBoolean", run.formula.type().toString());
    }

    @Test
    public void overloadedActionsAreCalledByArity() throws Exception {
        String body = func(compile(ITEMS), "fill\\$DYN\\d+").getBody().toString();
        // Inside fill, add[s] must become a two-argument call on indexed copies of s, matching the
        // one-argument overload. (?s) lets .* span newlines in the printed body.
        assertTrue(body, body.matches("(?s).*this/add\\[s_\\d+, s_\\d+\\].*"));
    }

    @Test
    public void aPrimedVariableInAProgramConditionIsRejected() throws Exception {
        // A program condition may not mention a primed variable. The message names the program and
        // the primed variable.
        Err e = compileError("sig A {}\nprogram p[a: A] { if [a' = a] { skip } }\nrun p for 2\n");
        assertTrue(e.msg, e.msg.contains("Error in Program: p at body declaration.") && e.msg.contains(": a'"));
    }

    @Test
    public void anAssignmentChecksTypesByValue() throws Exception {
        // a := b + b keeps type A and passes. a := c assigns a B to an A, which checkAssign
        // rejects.
        CompModule m = compile("sig A {} sig B {}\nprogram p[a, b: A, c: B] { a := b + b ; a := c }\nrun p for 2\n");
        List<?> assigns = ((DynStatementSequential) m.getAllDynProgram().get(0).getBody().getBody()).getStatements();
        ((DynStatementAssign) assigns.get(0)).checkAssign();
        try {
            ((DynStatementAssign) assigns.get(1)).checkAssign();
            fail("an A was assigned a B");
        } catch (ErrorType e) {
            assertEquals("Type assignment inconsistent.", e.msg);
        }
    }

    @Test
    public void callingProgramsInACycleIsAnError() throws Exception {
        // p and q call each other, while r calls itself. Only the run command differs, and each
        // case yields its own message.
        String model = "sig A {}\nprogram p[a: A] { call q[a] }\nprogram q[a: A] { call p[a] }\nprogram r[a: A] { call r[a] }\n";
        Err cycle = compileError(model + "run p for 2\n");
        assertTrue(cycle.msg, cycle.msg.contains("Your program p have a cycle in invocation"));
        Err self = compileError(model + "run r for 2\n");
        assertTrue(self.msg, self.msg.contains("Recursive invocation: Program r calls itself"));
    }

    @Test
    public void anUnknownNameIsATypeErrorAtItsPosition() throws Exception {
        Err e = compileError("sig A {}\nfact { some A\n  and no B }\n");
        assertTrue(e instanceof ErrorType);
        assertEquals("The name \"B\" cannot be found.", e.msg);
        assertEquals(3, e.pos.y);
        assertEquals(10, e.pos.x);
    }

    @Test
    public void aMissingOpenedModuleFailsAtTheOpen() throws Exception {
        // No lib/absent exists in the temporary folder, so the failure is a syntax error on the
        // open line.
        Err e = compileError("open lib/absent\nsig A {}\n");
        assertTrue(e instanceof ErrorSyntax);
        assertEquals(1, e.pos.y);
    }

    @Test
    public void anArityMismatchIsATypeErrorAtTheExpression() throws Exception {
        Err e = compileError("sig Node { edges: set Node }\nrun { Node in edges } for 3\n");
        assertTrue(e instanceof ErrorType);
        assertEquals(2, e.pos.y);
        assertEquals(12, e.pos.x);
    }

    @Test
    public void aFieldNameSharedBySigsIsChosenByTheOperandType() throws Exception {
        // Both sigs declare f. The operand decides which one a join uses, and B's appended fact
        // reads f as a join on an implicit this restricted to B.
        CompModule m = compile("sig A { f: set A }\nsig B { f: set B } { some f }\nrun { some A.f } for 2\n");
        assertEquals("{this/A}", m.parseOneExpressionFromString("A.f").type().toString());
        assertEquals("{this/B}", m.parseOneExpressionFromString("B.f").type().toString());
        assertEquals("(this . field (this/B <: f))", ((rfm.dynalloyCompiler.ast.ExprUnary) m.getAllSigs().get(1).getFacts().get(0)).sub.toString());
    }

    @Test
    public void callsMustMatchTheirActionsAndLoopScopesTheirPrograms() throws Exception {
        String model = "sig A {}\naction go[a: A] { pre { some a } post { a' = a } }\n";
        Err arity = compileError(model + "program p[a: A] { go[a, a] }\nrun p for 2\n");
        assertTrue(arity.msg, arity.msg.startsWith("Name cannot be resolved; incorrect action call"));
        // The "but 2 q" part of a lurs scope must name a program, and q is not one.
        Err lurs = compileError(model + "program p[a: A] { go[a] }\nrun p for 2 lurs 1 but 2 q\n");
        assertEquals("The name \"q\" in the lurs scope is not a program.", lurs.msg);
    }

    @Test
    public void anExactlyModuleParameterMakesItsSigExact() throws Exception {
        // Opening util/ordering with S makes S exact in every command, which is recorded as
        // additionalExactSigs.
        CompModule m = compile("open util/ordering[S]\nsig S {}\nrun { some first } for 3\n");
        assertEquals("[this/S]", m.getAllCommands().get(0).additionalExactSigs.toString());
    }

    /** Whether each command of m has an instance. */
    private static String outcomes(CompModule m) throws Err {
        List<Boolean> ans = new ArrayList<Boolean>();
        // Runs each command with default options and no reporter, collecting satisfiable() in
        // command order.
        for (Command c : m.getAllCommands()) ans.add(TranslateAlloyToKodkod.execute_command(null, m.getAllReachableSigs(), c, new A4Options()).satisfiable());
        return ans.toString();
    }

    @Test
    public void utilIntegerCompilesWithInfixArithmeticAndCasts() throws Exception {
        CompModule m = compile("open util/integer\nsig A { n: Int, s: set A }\n"
                + "run { some x: A | x.n.plus[1] = 7 and int x.n = 6 and Int[#x.s] = 1 and (x.n fun/sub 1) = minus[x.n, 1] } for 3\n"
                + "run { some x: A | int[x.n] != x.n } for 3\n");
        // The first run finds an instance and the second has none, so each of the integer forms
        // above must type-check and evaluate.
        assertEquals("[true, false]", outcomes(m));
        // These paths are relative, so they only resolve when the working directory is the project
        // root. The two library specs only need to parse without throwing.
        CompUtil.parseEverything_fromFile(null, null, "src/test/resources/alloySpecs/util/seqrel.als");
        CompUtil.parseEverything_fromFile(null, null, "src/test/resources/alloySpecs/examples/case_studies/ins.als");
    }

    @Test
    public void aNameInSeveralOpenedModulesIsChosenByTheArgumentTypes() throws Exception {
        // add and inc exist in both opened modules. Natural arguments select util/natural's
        // versions and int literals select util/integer's, giving true then false.
        CompModule m = compile("open util/integer\nopen util/natural\nrun { some n: Natural | add[One, One] = n and n != One and add[1, 1] = 2 } for 4\n"
                + "run { some n: Natural | inc[n] = Zero } for 4\n");
        assertEquals("[true, false]", outcomes(m));
    }

    @Test
    public void eachWarningReachesTheReporterOnce() throws Exception {
        final List<String> warnings = new ArrayList<String>();
        // Records each warning as line:column plus the first line of its message.
        A4Reporter rep = new A4Reporter() {
            @Override
            public void warning(ErrorWarning w) {
                warnings.add(w.pos.y + ":" + w.pos.x + " " + w.msg.split("\n")[0]);
            }
        };
        CompModule m = CompUtil.parseEverything_fromFile(rep, null, write("warn.dals", "module warn\nsig A { f: lone B }\nsig B {}\n"
                + "pred disjointMeet { some A & B }\naction go[a: A] { pre { some a } post { a' = a } }\n"
                + "program p[a: A] var [b: A] { b := a ; go[a] }\nrun disjointMeet for 2\nrun p for 2\nrun p for 3\n"));
        assertEquals("[4:28 & is irrelevant because the two subexpressions are always disjoint., 6:22 This variable is unused.]", warnings.toString());
        // Executing an already typechecked command adds no warning, so the count stays 2.
        TranslateAlloyToKodkod.execute_command(rep, m.getAllReachableSigs(), m.getAllCommands().get(0), new A4Options());
        assertEquals(2, warnings.size());
        // Swapping in the pred body as the command formula makes execution re-check it, which
        // appends the & warning as the third entry.
        TranslateAlloyToKodkod.execute_command(rep, m.getAllReachableSigs(), m.getAllCommands().get(0).change(func(m, "this/disjointMeet").getBody()), new A4Options());
        assertEquals("4:28 & is irrelevant because the two subexpressions are always disjoint.", warnings.get(2));
    }

    @Test
    public void typeErrorsNoCommandReachesFailTheParse() throws Exception {
        String sig = "module t\nsig A { f: A }\n";
        String[] models = { sig + "pred p[x: A] { x.f + f = x }\n", sig + "pred p[x: A] { x.f + f = x }\nrun { some A } for 2\n",
                sig + "fact { A.f + f = A }\n", sig + "assert a { A.f + f = A }\n", sig + "fun g[x: A]: A { x.f + f }\n",
                "module t\nsig A {}\naction act[x: A] { pre { x + (x->x) = x } post { x' = x } }\n" };
        // Expected columns of the +. For "pred p[x: A] { x.f + f = x }" the + is character 20, and
        // for "fact { A.f + f = A }" it is character 12.
        int[] columns = { 20, 20, 12, 16, 22, 28 };
        for (int i = 0; i < models.length; i++) {
            Err e = compileError(models[i]);
            assertTrue(e.msg, e instanceof ErrorType && e.msg.startsWith("+ can be used only between 2 expressions of the same arity"));
            assertEquals(models[i], 3, e.pos.y);
            assertEquals(models[i], columns[i], e.pos.x);
        }
    }

    @Test
    public void theRunnerPrintsTheOutcomeOfEveryCommand() throws Exception {
        // System.out is swapped for a buffer and restored in finally, so later tests print
        // normally even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true, "UTF-8"));
        try {
            // Runs the runner with no arguments and captures what it prints.
            TranslatorRunner.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String s = text.toString("UTF-8");
        assertTrue(s, s.contains("\nSatisfiable") && s.contains("Not Satisfiable") && s.contains("Unsatisfiable."));
        // A limit of -1 keeps trailing empty pieces, so pieces minus one is the exact number of
        // occurrences, even when the text ends with the message.
        assertEquals(s, 1, s.split("This variable is unused.", -1).length - 1);
    }

    @Test
    public void expressionsAndGlobalsResolveInTheModule() throws Exception {
        CompModule m = compile(ITEMS);
        Expr e = m.parseOneExpressionFromString("Item.next");
        assertEquals("{this/Item}", e.type().toString());
        // A global added after compiling is visible to later expression parsing in this module.
        m.addGlobal("everything", Sig.UNIV);
        assertEquals("{univ}", m.parseOneExpressionFromString("everything").type().toString());
        try {
            m.parseOneExpressionFromString("Thing");
            fail();
        } catch (ErrorType ex) {
            assertEquals("The name \"Thing\" cannot be found.", ex.msg);
        }
    }

    @Test
    public void theFileListHoldsEveryOpenedModule() throws Exception {
        // The library copy of ITEMS sits under lib/ beside model.dals, where "open lib/items"
        // finds it.
        write("lib/items.dals", ITEMS);
        CompModule m = compile("open lib/items\nopen util/boolean\nrun { some Item } for 2\n");
        List<String> names = new ArrayList<String>();
        // Only file names are compared, because the full paths depend on the temporary folder and
        // the library location.
        for (String f : m.getAllReachableModulesFilenames()) names.add(new File(f).getName());
        // The root file comes first, followed by the opened modules in the order they are opened.
        assertEquals("[model.dals, items.dals, boolean.als]", names.toString());
    }

    @Test
    public void aPrintedSigReadsBack() throws Exception {
        CompModule m = compile("sig A { f: set A, g: lone A, h: A -> A } { some f }\nrun { } for 2\n");
        // Prints the sig back to source text and recompiles it, with a command appended.
        String text = m.getAllSigs().get(0).accept(new DynVisitorToPrintFile());
        CompModule again = compile(text + "run { some A } for 2\n");
        // Strips each printed field "field (this/A <: x)" down to x, so the order and names can be
        // compared.
        assertEquals("[f, g, h]", again.getAllSigs().get(0).getFields().toString().replaceAll("field \\(this/A <: (\\w)\\)", "$1"));
    }

    @Test
    public void aPrintedFormulaKeepsItsGroupingAndOperators() throws Exception {
        CompModule m = compile("sig A {} sig B {}\npred r { (some A or some B) and not (some A and no B) and disj[A, B] and #(A - (B - A)) = 1 }\n"
                + "program p[a: A] { [some a]? }\nassertCorrectness c[a: A] { pre { some a } program { call p[a] } post { } }\n"
                + "run r for 2\ncheck c for 2\n");
        // The printed form keeps every grouping as parentheses and writes or, and and disj as ||,
        // && and a parenthesized disj[...].
        assertEquals("(((some A || some B) && not (some A && no B)) && (disj[A, B])) && #(A - (B - A)) = 1",
                func(m, "this/r").getBody().accept(new DynVisitorToPrintFile()));
        String assertion = m.getAllAssertions().get(0).b.accept(new DynVisitorToPrintFile());
        // The assertion with an empty post prints as an implication ending in true.
        assertTrue(assertion, assertion.endsWith("=> true}\n"));
    }

    @Test
    public void actionsTranslateThroughTheTestAccess() throws Exception {
        CompModule m = compile(ITEMS);
        // Translates only the actions into a fresh error list. An empty result means none of them
        // failed.
        JoinableList<Err> errors = TranslateDynAlloyToAlloyTestAccess.translateDynActions(m, A4Reporter.NOP, new JoinableList<Err>());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void theTreeWindowShowsTheModule() throws Exception {
        // The test is skipped rather than failed when there is no display.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        CompModule m = compile(ITEMS);
        JFrame frame = m.showAsTree(null);
        try {
            // Assumes the window's first component is a scroll pane whose view is the tree.
            JTree tree = (JTree) ((JScrollPane) frame.getContentPane().getComponent(0)).getViewport().getView();
            String all = "";
            // Concatenates the root's children. Their labels contain markup such as "</b>", which
            // the assertion below relies on.
            for (int i = 0; i < tree.getModel().getChildCount(tree.getModel().getRoot()); i++)
                all += tree.getModel().getChild(tree.getModel().getRoot(), i) + "\n";
            assertEquals("module items", frame.getTitle());
            assertTrue(all, all.contains("sig</b> this/Item") && all.contains("Program</b> fill") && all.contains("Action</b> this/add"));
        } finally {
            // Disposed in finally, so the window closes even when an assertion fails.
            frame.dispose();
        }
    }
}
