package rfm.dynalloyCompiler.parser;

import java.util.List;

import rfm.dynalloy.Err;
import rfm.dynalloyCompiler.ast.Expr;

/** Resolves the names of a module and of the modules it opens. */
final class CompResolver {

    private final CompModule root;

    CompResolver(CompModule root) {
        this.root = root;
    }

    static void loadOpens(CompModule top, String rootDir, List<CompModule> all) throws Err {
        all.add(top);
    }

    void resolveAll() throws Err {
    }

    Expr resolveExpression(Expr e) throws Err {
        return e;
    }
}
