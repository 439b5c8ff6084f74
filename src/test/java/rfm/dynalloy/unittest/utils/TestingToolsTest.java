package rfm.dynalloy.unittest.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Runs the harness's own checks on small inputs, the way a test class of the harness does. */
public class TestingToolsTest {

    private static final String EMPTY = "src/test/resources/alloySpecs/emptyAlloy.als";

    @Test
    public void requestWithoutOptionsGoesThroughParseAndSatChecks() {
        ParserTestingRequest req = new ParserTestingRequest(EMPTY);
        ParserResult pres = ParserTestingTools.runParser(req);
        assertTrue(ParserTestingTools.testParserEndsAsExpected(req, pres));
        assertTrue(ParserTestingTools.testSAT(req, pres));
    }
}
