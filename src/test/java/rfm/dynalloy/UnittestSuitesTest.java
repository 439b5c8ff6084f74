package rfm.dynalloy;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

import rfm.dynalloy.unittest.AllTests;
import rfm.dynalloy.unittest.AlloyParsingTests;
import rfm.dynalloy.unittest.LexerAlloyTests;

/**
 * Runs the suites of rfm.dynalloy.unittest, each once: XMLLoader caches the last fixture and the
 * harness changes it, so a second run in the same JVM would fail for no fault.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ AllTests.class, LexerAlloyTests.class, AlloyParsingTests.class })
public class UnittestSuitesTest {
}
