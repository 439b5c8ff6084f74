/*
 * Each test passes one fixture name to validates, which loads the fixture through XMLLoader,
 * builds a request from its module path and expected module, parses, and checks the generated
 * module's properties against the expected tree. The report method reads the text of the reporter
 * held by the loaded module, so it shows a failure's message only when called after validates on
 * the same fixture, as the overload test does.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rfm.dynalloy.unittest.utils.ParserTestingRequest;
import rfm.dynalloy.unittest.utils.ParserTestingTools;

/**
 * Checks models against expected trees loaded from XML, the way ParserAlloyTests does. The fixtures
 * sit in a folder of their own, which ParserAlloyTests does not scan, and each is loaded once:
 * XMLLoader caches the last file and the check changes the tree it holds.
 */
public class DummyASTTest {

    private static final String FIXTURES = "src/test/resources/dynAlloySpecs/astXML/dummyAST/";

    /**
     * Returns the whole report text; callers look for one message in it with contains, so other
     * messages in the report do not change the outcome.
     */
    private static String report(String fixture) {
        return XMLLoader.getInstance(FIXTURES + fixture).getMainModule().getReporter().report();
    }

    private static boolean validates(String fixture) {
        XMLLoader loader = XMLLoader.getInstance(FIXTURES + fixture);
        ParserTestingRequest req = new ParserTestingRequest(loader.getMainModulePath(), loader.getMainModule());
        // The reporter is set before the check runs so that this run's messages go to the module
        // whose reporter the report method reads.
        ParserTestingTools.setReporter(loader.getMainModule().getReporter());
        return ParserTestingTools.testGeneratedModuleProperties(req, ParserTestingTools.runParser(req));
    }

    @Test
    public void actionCallWithoutParametersChecksOnlyTheAction() {
        assertTrue(validates("actionCallWithoutParameters.xml"));
    }

    @Test
    public void actionOverloadThatFailsFailsTheModule() {
        // Expected false: one failing overload is enough to fail the module, even when the other
        // overloads match.
        assertFalse(validates("actionOverloads.xml"));
    }

    @Test
    public void overloadThatNoCandidateMatchesIsReported() {
        assertFalse(validates("overloadedPredicates.xml"));
        assertTrue(report("overloadedPredicates.xml").contains("no predicate matches the signature of linked"));
        assertFalse(validates("overloadedFunctions.xml"));
        assertTrue(report("overloadedFunctions.xml").contains("no function matches the signature of succ"));
    }

    @Test
    public void callWithoutVarsThatFailsIsReportedAsAFailure() {
        assertFalse(validates("callWithoutVars.xml"));
    }

    @Test
    public void whileOverQuantifierWithoutParametersIsChecked() {
        assertTrue(validates("quantifierWithoutParameters.xml"));
    }

    @Test
    public void fixtureWithADoctypeAndACommentBeforeItsRootLoads() {
        assertTrue(validates("commentBeforeRoot.xml"));
    }

    @Test
    public void wrongFactFailsTheModule() {
        assertFalse(validates("wrongFact.xml"));
    }

    @Test
    public void unexpectedAssertParameterFailsTheAssert() {
        assertFalse(validates("assertParameters.xml"));
    }

    @Test
    public void programReferenceToAnotherProgramFailsTheCall() {
        assertFalse(validates("programRefToOther.xml"));
    }

    @Test
    public void programReferenceToALoopIsCheckedInCoreForm() {
        assertTrue(validates("programRefToLoop.xml"));
    }
}
