package rfm.dynalloyCompiler.parser;

import rfm.dynalloy.Err;
import rfm.dynalloyCompiler.ast.Expr;

/** PLACEHOLDER until the CUP grammar generates the real CompParser. */
class CompParser {
    static void parseFile(CompModule module, String filename) throws Err {
        throw new UnsupportedOperationException();
    }

    static Expr parseExpression(String text, String filename) throws Err {
        throw new UnsupportedOperationException();
    }
}
