/*
 * Runs one parameterized case per DynAlloy model in the non-compiling fixtures folder, each
 * expected to fail with Err. EasyTron3000 scans the folder and builds a TestInput per model
 * holding the request and the parser result. The single test asks ParserTestingTools whether
 * parsing ended as expected, and printReport prints the input's report when that check fails.
 */
package rfm.dynalloy.unittest;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import rfm.dynalloy.Err;
import rfm.dynalloy.unittest.utils.ParserTestingTools;
import rfm.dynalloy.unittest.utils.ezpc.EasyTron3000;
import rfm.dynalloy.unittest.utils.ezpc.TestInput;

@RunWith(Parameterized.class)
public class FailToCompileTests {
	private TestInput testInput;
	private static boolean showReport = false;
	/**
	 * Static state shared across all instances; printReport counts the checks run for the current
	 * input.
	 */
	private static int testsRunned = 0;
	private static final int TOTAL_TESTS = 1;

	public FailToCompileTests(TestInput testInput) {
		this.testInput = testInput;
	}

	/**
	 * Resets the shared counters before this class runs, so state left by an earlier run in the
	 * same JVM does not shift the count.
	 */
	@BeforeClass
	public static void init() {
		ParserTestingTools.setVerbose(false);
		testsRunned = 0;
		showReport = false;
	}

	@Parameterized.Parameters
	public static Iterable<? extends Object> firstValues() throws FileNotFoundException, IllegalArgumentException {
		EasyTron3000 easyTests = new EasyTron3000("src/test/resources/dynAlloySpecs/nonCompiling/",
				EasyTron3000.SCAN_MODE.MODELS, true);
		easyTests.setExpectedException(Err.class);
		// Messages the compiler is expected to produce for these fixtures, given to EasyTron3000
		// along with the expected exception type.
		easyTests.setExpectedErrors(Arrays.asList(
				new String[] { "There are 3 possible tokens that can appear here: NAME seq this",
						"There are 1 possible tokens that can appear here: pre",
						"There are 1 possible tokens that can appear here: post",
						"The symbol ' is not allowed in parameters names.",
						"Error in Action: a at precondition declaration. It can't refer primed variables. Use primed variables in the folowing case: line 2, column 2: x'",
						"There are two action with the same name and the same amount of params. Action Dec at: line 3,column 1 line 8,column 1",
						"There are 3 possible tokens that can appear here: NAME seq this",
						"The symbol ' is not allowed in parameters names.",
						"The symbol ' is not allowed in local variables names.",
						"'p1' is already the name of a program in this module." }));

		List<TestInput> inputs = easyTests.getTestInputs(EasyTron3000.GEN_MODE.COMPILATION_FAIL_CHECK);
		// Wraps each input as a one-element row, the shape the Parameterized runner passes to the
		// constructor.
		Object[][] values = new Object[inputs.size()][1];
		int i = 0;
		for (TestInput t : inputs) {
			values[i][0] = t;
			i++;
		}
		return Arrays.asList(values);
	}

	@org.junit.Test
	public void testParserEndsAsExpected() {
		boolean endsAsExpected = ParserTestingTools.testParserEndsAsExpected(testInput.getTestingRequest(),
				testInput.getParserResult());
		printReport(endsAsExpected);
		Assert.assertTrue(endsAsExpected);
	}

	private String reporterReport() {
		// An input without a reporter yields an empty string, so only a blank line is printed.
		if (testInput.getTestReporter() != null) {
			return testInput.getTestReporter().report();
		} else {
			return "";
		}
	}

	private void printReport(boolean testPassed) {
		// With one test method, every call completes a group, so the report prints exactly when
		// this input's check failed.
		testsRunned++;
		showReport = !testPassed;
		if (testsRunned == FailToCompileTests.TOTAL_TESTS) {
			if (showReport) {
				System.out.println(reporterReport());
			}
			testsRunned = 0;
			showReport = false;
		}
	}
}
