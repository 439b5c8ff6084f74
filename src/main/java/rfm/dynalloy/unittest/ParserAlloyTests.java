/*
 * Runs parameterized tests over the XML AST fixtures. EasyTron3000 scans the folder in XML mode
 * and yields one TestInput per fixture. Each input is checked twice: once that parsing ended as
 * expected, and once that the generated module has the expected properties. After both checks for
 * an input have run, its report is printed if either failed.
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
public class ParserAlloyTests {
	private TestInput testInput;
	private static boolean showReport = false;
	private static int testsRunned = 0;
	private static final int TOTAL_TESTS = 2;

	public ParserAlloyTests(TestInput testInput) {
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
		EasyTron3000 easyTests = new EasyTron3000("src/test/resources/dynAlloySpecs/astXML/",
				EasyTron3000.SCAN_MODE.XML);
		List<TestInput> inputs = easyTests.getTestInputs(EasyTron3000.GEN_MODE.AST_CHECK);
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
	public void testGeneratedModuleProperties() {
		boolean modulePropertiesMet = ParserTestingTools.testGeneratedModuleProperties(testInput.getTestingRequest(),
				testInput.getParserResult());
		printReport(modulePropertiesMet);
		Assert.assertTrue(modulePropertiesMet);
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
		// OR-ing keeps an earlier failure visible: if the first check fails and the second passes,
		// showReport stays true and the report prints once both are done.
		showReport |= !testPassed;
		if (testsRunned == ParserAlloyTests.TOTAL_TESTS) {
			if (showReport) {
				System.out.println(reporterReport());
			}
			// Reset so the next input starts a fresh group.
			testsRunned = 0;
			showReport = false;
		}
	}
}
