package rfm.dynalloy.unittest.utils;

import rfm.dynalloy.A4Reporter;
import rfm.dynalloy.Err;
import rfm.dynalloy.ErrorWarning;
import rfm.dynalloyCompiler.ast.Command;
import rfm.dynalloyCompiler.ast.Module;
import rfm.dynalloyCompiler.parser.CompUtil;
import rfm.dynalloyCompiler.translator.A4Options;
import rfm.dynalloyCompiler.translator.A4Solution;
import rfm.dynalloyCompiler.translator.TranslateAlloyToKodkod;

/**
 * Parses a sample specification and executes each of its commands,
 * printing the results.
 */
public class TranslatorRunner {

	/**
	 * Any Err from parsing or from a command ends the run, because main rethrows it.
	 */
	public static void main(String[] args) throws Err {

		// Alloy4 sends diagnostic messages and progress reports to the
		// A4Reporter.
		// By default, the A4Reporter ignores all these events (but you
		// can extend
		// the A4Reporter to display the event for the user)
		A4Reporter rep = new A4Reporter() {
			// For example, here we choose to display each "warning" by
			// printing it to System.out
			@Override
			public void warning(ErrorWarning msg) {
				System.out.print("Relevance Warning:\n"
						+ (msg.toString().trim()) + "\n\n");
				System.out.flush();
			}
		};


		// A relative path, resolved against the current working directory.
		String filename = "src/test/resources/dynAlloySpecs/testactions_1.dals";

		// Parse+typecheck the model
		System.out.println("=========== Parsing+Typechecking "
				+ filename + " =============");
		// Parse and typechecking errors surface here as Err, before any command runs.
		Module world = CompUtil.parseEverything_fromFile(rep,
				null, filename);

		// Alloy4 contains different SAT solvers

		A4Options options = new A4Options();
		options.solver = A4Options.SatSolver.SAT4J;


		// Execute each command
		for (Command command : world.getAllCommands()) {
			// To execute a command, you will need to construct
			// a list of sigs.
			// If you construct it by hand, make sure to include
			// all appended facts!
			// The easiest way is to use the convenience
			// method getAllReachableSigs()
			System.out.println("============ Command " + command
					+ ": ============");
			// Passing rep lets warnings raised during translation print as well, not only those
			// from parsing.
			A4Solution ans = TranslateAlloyToKodkod.execute_command(rep,
					world.getAllReachableSigs(), command, options);
			System.out.println(ans);
			if (ans.satisfiable())
				System.out.println("Satisfiable");
			else
				System.out.println("Not Satisfiable");

		}
	}
}
