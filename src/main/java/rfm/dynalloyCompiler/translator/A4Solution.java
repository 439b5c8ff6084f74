package rfm.dynalloyCompiler.translator;

/** The outcome of solving a command: an instance, or none. */
public final class A4Solution {

    /** The library's solution this one wraps. */
    private final edu.mit.csail.sdg.translator.A4Solution solution;

    A4Solution(edu.mit.csail.sdg.translator.A4Solution solution) {
        this.solution = solution;
    }

    /** True when an instance was found; for a check, that instance is a counterexample. */
    public boolean satisfiable() {
        return solution.satisfiable();
    }

    /** The instance as the library prints it, or "---OUTCOME---\nUnsatisfiable.\n". */
    @Override
    public String toString() {
        return solution.toString();
    }
}
