package rfm.dynalloyCompiler.translator;

/** Options for solving a command. */
public final class A4Options {

    /** The SAT solvers that can be chosen; SAT4J is the library's pure Java "sat4j". */
    public enum SatSolver { SAT4J }

    /** The SAT solver to use. */
    public SatSolver solver = SatSolver.SAT4J;
}
