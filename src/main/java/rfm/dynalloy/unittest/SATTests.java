/*
 * Runs parameterized tests over the DynAlloy models in the compilingSAT fixtures folder, built by
 * EasyTron3000 for SAT checking. Each model must parse as expected, and ParserTestingTools.testSAT
 * must return true for it. printReport groups the two checks for each input.
 */
package rfm.dynalloy.unittest;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import rfm.dynalloy.unittest.utils.ParserTestingTools;
import rfm.dynalloy.unittest.utils.ezpc.EasyTron3000;
import rfm.dynalloy.unittest.utils.ezpc.TestInput;

@RunWith(Parameterized.class)
public class SATTests {
	private TestInput testInput;
	/**
	 * Not initialised here, so they start at the Java defaults false and 0; init sets them again
	 * before each class run.
	 */
	private static boolean showReport;
	private static int testsRunned;
	private final static int TOTAL_TESTS = 2;

	public SATTests(TestInput testInput) {
		this.testInput = testInput;
	}

	@BeforeClass
	public static void init() {
		ParserTestingTools.setVerbose(false);
		testsRunned = 0;
		showReport = false;
	}

	@Parameterized.Parameters
	public static Collection<Object[]> firstValues() throws FileNotFoundException, IllegalArgumentException {
		EasyTron3000 easyTests = new EasyTron3000("src/test/resources/dynAlloySpecs/compilingSAT/",
				EasyTron3000.SCAN_MODE.MODELS, true);
		List<TestInput> inputs = easyTests.getTestInputs(EasyTron3000.GEN_MODE.SAT_CHECK);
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

	@org.junit.Test
	public void testSAT() {
		boolean satExpected = ParserTestingTools.testSAT(testInput.getTestingRequest(), testInput.getParserResult());
		printReport(satExpected);
		Assert.assertTrue(satExpected);
	}

	private String reporterReport() {
		if (testInput.getTestReporter() != null) {
			return testInput.getTestReporter().report();
		} else {
			return "";
		}
	}

	private void printReport(boolean testPassed) {
		testsRunned++;
		// If one check fails and the other passes, in either order, showReport stays true; on the
		// second call testsRunned reaches 2, so the report prints once and both values reset.
		showReport |= !testPassed;
		if (testsRunned == SATTests.TOTAL_TESTS) {
			if (showReport) {
				System.out.println(reporterReport());
			}
			testsRunned = 0;
			showReport = false;
		}
	}
}
