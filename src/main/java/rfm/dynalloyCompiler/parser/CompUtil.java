package rfm.dynalloyCompiler.parser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rfm.dynalloy.A4Reporter;
import rfm.dynalloy.Err;
import rfm.dynalloy.JoinableList;
import rfm.dynalloyCompiler.translator.TranslateDynAlloyToAlloy;

/** Reads models from files. */
public final class CompUtil {

    private CompUtil() {}

    /** Parses one file, without following its opens. */
    public static CompModule parseOneModule_fromFile(String filename) throws Err {
        CompModule m = new CompModule(filename);
        CompParser.parseFile(m, filename);
        return m;
    }

    /**
     * Parses the file and every module it opens, compiles their dynamic parts, resolves every name
     * and type-checks every command; returns the root module. loaded is not used.
     */
    public static CompModule parseEverything_fromFile(A4Reporter rep, Map<String, String> loaded, String filename) throws Err {
        if (rep == null) rep = A4Reporter.NOP;
        String root = new File(filename).getAbsoluteFile().getParent();
        CompModule top = parseOneModule_fromFile(filename);
        List<CompModule> all = new ArrayList<CompModule>();
        CompResolver.loadOpens(top, root, all);
        for (CompModule m : all) {
            JoinableList<Err> errors = new JoinableList<Err>();
            errors = TranslateDynAlloyToAlloy.preProcessing(m, rep, errors);
            errors = TranslateDynAlloyToAlloy.translateAll(m, rep, errors);
            for (Err e : errors) throw e;
        }
        new CompResolver(top).resolveAll(rep);
        return top;
    }
}
