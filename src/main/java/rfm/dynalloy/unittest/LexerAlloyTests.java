/*
 * Runs two lexer checks against each of two small Alloy files: lexing must end as expected, and
 * the token stream must match a list of expected symbols. The empty file expects no tokens and the
 * other expects exactly one PRE symbol.
 */
package rfm.dynalloy.unittest;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import java_cup.runtime.Symbol;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import rfm.dynalloy.unittest.utils.LexerTestingRequest;
import rfm.dynalloy.unittest.utils.LexerTestingTools;
import rfm.dynalloyCompiler.parser.CompSym;

@RunWith(Parameterized.class)
public class LexerAlloyTests {
	private LexerTestingRequest req;

	public LexerAlloyTests(LexerTestingRequest req) {
		this.req = req;
	}

	@BeforeClass
	public static void init() {
		// Turns on verbose output in LexerTestingTools for this class, while the parser test
		// classes turn it off.
		LexerTestingTools.setVerbose(true);
	}

	@Parameterized.Parameters
	public static Collection<Object[]> firstValues() {
		String filename_1 = "src/test/resources/alloySpecs/emptyAlloy.als";
		List<Symbol> expectedSymbols_1 = new LinkedList<Symbol>();
		LexerTestingRequest req_1 = new LexerTestingRequest(filename_1, expectedSymbols_1, true);

		String filename_2 = "src/test/resources/alloySpecs/justPreAlloy.als";
		List<Symbol> expectedSymbols_2 = new LinkedList<Symbol>();
		// The single expected token is given by its symbol id.
		expectedSymbols_2.add(new Symbol(CompSym.PRE));
		LexerTestingRequest req_2 = new LexerTestingRequest(filename_2, expectedSymbols_2, true);

		// Each row holds one request, matching the single-argument constructor.
		return Arrays.asList(new Object[][] { { req_1 }, { req_2 } });
	}

	@org.junit.Test
	public void testParsedAsExpected() {
		Assert.assertTrue(LexerTestingTools.testLexerEndsAsExpected(req));
	}

	@org.junit.Test
	public void testExpectedTokens() {
		Assert.assertTrue(LexerTestingTools.testExpectedSymbols(req));
	}
}
