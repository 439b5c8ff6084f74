package rfm.dynalloy;

/** Receives progress messages from the compiler and the analyzer; this one ignores them. */
public class A4Reporter {
    public static final A4Reporter NOP = new A4Reporter();

    /** A warning about the model. */
    public void warning(ErrorWarning msg) {}
}
