package rfm.dynalloyCompiler.translator;

/** The outcome of solving a command: an instance, or none. */
public final class A4Solution {
    public boolean satisfiable() {
        throw new UnsupportedOperationException();
    }
}
