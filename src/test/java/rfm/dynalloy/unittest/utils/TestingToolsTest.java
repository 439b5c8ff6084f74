/*
 * Runs ParserTestingTools checks and LexerAuxTestingClass on small spec files. Each parser test
 * parses once and passes the same ParserResult to each check, so a check's verdict depends on what
 * the request expects as well as on the parse.
 */
package rfm.dynalloy.unittest.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

import rfm.dynalloy.unittest.utils.ParserTestingRequest.OPTION;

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

    @Test
    public void recordedParseExpectationIsChecked() {
        // The false argument sets an expected outcome that the successful parse of the empty spec
        // does not meet, so the check fails while parsedSuccessfully stays true.
        ParserTestingRequest req = new ParserTestingRequest(EMPTY, false);
        ParserResult pres = ParserTestingTools.runParser(req);
        assertTrue(pres.parsedSuccessfully());
        assertFalse(ParserTestingTools.testParserEndsAsExpected(req, pres));

        ParserTestingRequest withOptions = new ParserTestingRequest(EMPTY, null,
                new TreeSet<OPTION>(Arrays.asList(OPTION.PARSER_SHOULD_END_GOOD)));
        // The expectation recorded here also differs from the result, so the reused pres is
        // rejected again.
        withOptions.testParserSuccess(true, false);
        assertFalse(ParserTestingTools.testParserEndsAsExpected(withOptions, pres));
    }

    @Test
    public void lexerErrorTextEndsAtTheErrorOnOneLine() {
        LexerAuxTestingClass lexer = new LexerAuxTestingClass("src/test/resources/alloySpecs/tooLargeNumberAlloy.als");
        assertFalse(lexer.parseFile());
        assertEquals("99999999999", lexer.getLastParsedString());
    }
}
