/*
 * Runs the four listed test classes together as one JUnit suite.
 */
package rfm.dynalloy.unittest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ FailToCompileTests.class, ParserAlloyTests.class, SATTests.class, UNSATTests.class })
public class AllTests {
}
