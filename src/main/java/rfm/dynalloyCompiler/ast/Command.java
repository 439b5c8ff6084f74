package rfm.dynalloyCompiler.ast;

import java.util.ArrayList;
import java.util.List;

import rfm.dynalloy.A4Reporter;
import rfm.dynalloy.ConstList;
import rfm.dynalloy.ErrorSyntax;
import rfm.dynalloy.Pos;
import rfm.dynalloyCompiler.parser.CompModule;

/** A run or check command. */
public final class Command {

    public final Pos pos;

    public final String label;

    public final boolean check;

    /** The scope of every sig not named in scopes; -1 for the default. */
    public final int overall;

    /** The bitwidth of Int; -1 for the default. */
    public final int bitwidth;

    /** The longest sequence; -1 for the default. */
    public final int maxseq;

    /** The expected outcome (0 or 1); -1 when not given. */
    public final int expects;

    public final ConstList<CommandScope> scopes;

    /** The loop-unroll scopes of named programs. */
    public final ConstList<DynCommandScope> dynScopes;

    /** The loop-unroll scope of every other program. */
    public final DynCommandScope defaultDynScope;

    /** Until resolution, the name of what is run or checked; after it, the formula to solve. */
    public final Expr formula;

    /** Sigs whose scope is exact in this command besides those in scopes (from "exactly" module parameters). */
    public final List<Sig> additionalExactSigs = new ArrayList<Sig>();

    /** The formula that changeAndRemember replaced, or null. */
    public final Expr previousFormula;

    /** The reporter that got this command's warnings while parsing; execute_command does not repeat them to it. */
    public A4Reporter reportedTo;

    public Command(Pos pos, String label, boolean check, int overall, int bitwidth, int maxseq, int expects,
            List<CommandScope> scopes, List<DynCommandScope> dynScopes, DynCommandScope defaultDynScope, Expr formula,
            Expr previousFormula) {
        this.pos = pos == null ? Pos.UNKNOWN : pos;
        this.label = label;
        this.check = check;
        this.overall = overall;
        this.bitwidth = bitwidth;
        this.maxseq = maxseq;
        this.expects = expects;
        this.scopes = ConstList.make(scopes);
        this.dynScopes = ConstList.make(dynScopes);
        this.defaultDynScope = defaultDynScope == null ? new DynCommandScope(3) : defaultDynScope;
        this.formula = formula;
        this.previousFormula = previousFormula;
    }

    /** A copy of this command with another formula, remembering the formula it replaces. */
    public Command changeAndRemember(Expr newFormula) {
        return new Command(pos, label, check, overall, bitwidth, maxseq, expects, scopes, dynScopes, defaultDynScope,
                newFormula, formula);
    }

    /** A copy of this command with another formula. */
    public Command change(Expr newFormula) {
        Command c = new Command(pos, label, check, overall, bitwidth, maxseq, expects, scopes, dynScopes, defaultDynScope,
                newFormula, previousFormula);
        c.additionalExactSigs.addAll(additionalExactSigs);
        return c;
    }

    /** The loop-unroll scope named after the program, else the default one. */
    public DynCommandScope getDynScope(DynProgram p) {
        for (DynCommandScope s : dynScopes) if (s.dynProgramName.equals(p.label)) return s;
        return defaultDynScope;
    }

    /** Links every loop-unroll scope to the program it names; a name that is no program is an error. */
    public void checkLurs(CompModule root) throws ErrorSyntax {
        for (DynCommandScope s : dynScopes) {
            for (DynProgram p : root.getAllReachableDynProgram()) if (p.label.equals(s.dynProgramName)) s.dynProgram = p;
            if (s.dynProgram == null)
                throw new ErrorSyntax(s.pos, "The name \"" + s.dynProgramName + "\" in the lurs scope is not a program.");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(check ? "Check " : "Run ").append(label);
        if (overall >= 0) sb.append(" for ").append(overall);
        String sep = overall >= 0 ? " but " : " for ";
        for (CommandScope s : scopes) {
            sb.append(sep).append(s);
            sep = ", ";
        }
        if (bitwidth >= 0) sb.append(sep).append(bitwidth).append(" int");
        sb.append(" lurs ").append(defaultDynScope.scope);
        sep = " but ";
        for (DynCommandScope s : dynScopes) {
            sb.append(sep).append(s);
            sep = ", ";
        }
        if (expects >= 0) sb.append(" expect ").append(expects);
        return sb.toString();
    }
}
