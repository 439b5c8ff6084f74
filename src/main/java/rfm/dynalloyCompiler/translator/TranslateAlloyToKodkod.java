package rfm.dynalloyCompiler.translator;

import rfm.dynalloy.A4Reporter;
import rfm.dynalloy.Err;
import rfm.dynalloyCompiler.ast.Command;
import rfm.dynalloyCompiler.ast.Sig;

/** Solves a resolved command with the analysis library. */
public final class TranslateAlloyToKodkod {
    public static A4Solution execute_command(A4Reporter rep, Iterable<Sig> sigs, Command cmd, A4Options opt) throws Err {
        throw new UnsupportedOperationException();
    }
}
