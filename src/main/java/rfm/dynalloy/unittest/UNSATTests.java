/*
 * Feeds every model found under the compilingUNSAT specs folder to JUnit as one parameter set, and
 * runs two parser checks on each. firstValues builds the list of TestInput objects, and JUnit
 * creates one instance per input and runs both test methods on it. Each test reports its outcome
 * through printReport, which uses static fields shared by all instances. It counts the tests run
 * for the current input and prints that input's reporter output once both have run and at least
 * one has failed. This relies on both methods of one instance running before the next instance
 * starts.
 */
package rfm.dynalloy.unittest;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import rfm.dynalloy.unittest.utils.ParserTestingTools;
import rfm.dynalloy.unittest.utils.ezpc.EasyTron3000;
import rfm.dynalloy.unittest.utils.ezpc.TestInput;

@RunWith(Parameterized.class)
public class UNSATTests {
	
	
	private TestInput testInput;
	private static boolean showReport = false;
	private static int testsRunned=0;
	private static final int TOTAL_TESTS  = 2; //number of test methods in this class
	
	
	public UNSATTests(TestInput testInput){
		this.testInput = testInput;
	}
	
	@BeforeClass 
    public static void init(){
		ParserTestingTools.setVerbose(false);
		// Static fields keep their values across test classes in the same JVM, so they are cleared
		// before the first input.
		testsRunned = 0;
		showReport = false;
	}
	
	@Parameterized.Parameters
	public static Collection<Object[]> firstValues() throws FileNotFoundException, IllegalArgumentException {
		EasyTron3000 easyTests = new EasyTron3000("src/test/resources/dynAlloySpecs/compilingUNSAT/",EasyTron3000.SCAN_MODE.MODELS, true);
		List<TestInput> inputs = easyTests.getTestInputs(EasyTron3000.GEN_MODE.UNSAT_CHECK);
		// Each row has exactly one element, matching the single-argument constructor.
		Object[][] values = new Object[inputs.size()][1];
		
		int i=0;
		for(TestInput t : inputs){
			values[i][0]=t;
			i++;
		}
		
		return Arrays.asList(values);
	}
	
	
	@Test
	public void testParserEndsAsExpected(){
		boolean endsAsExpected = ParserTestingTools.testParserEndsAsExpected(testInput.getTestingRequest() , testInput.getParserResult());
		// The report is recorded before the assertion, because a failing assertTrue throws and
		// would skip the count.
		printReport(endsAsExpected);
		Assert.assertTrue(endsAsExpected);
	}
	
	@Test
	public void testSAT(){
		boolean satExpected = ParserTestingTools.testSAT(testInput.getTestingRequest() , testInput.getParserResult());
		printReport(satExpected);
		Assert.assertTrue(satExpected);
	}
	
	
	private String reporterReport(){
		if(testInput.getTestReporter()!=null){
			return testInput.getTestReporter().report();
		}else{
			return "";
		}
	}
	
	private void printReport(boolean testPassed){
		testsRunned++;
		// The OR accumulates over both tests, so one failure is enough to print the report.
		showReport |= !testPassed;
		if(testsRunned == TOTAL_TESTS){
			//this is the last test ;
			if(showReport){
				System.out.println(reporterReport());
			}
			// The counter restarts at zero so the next input's pair of tests is counted on its
			// own.
			testsRunned = 0;
			showReport = false; //cuz its static
		}
	}
	
}
