package rfm.dynalloy.unittest.utils;

/**
 * This class just runs a parser test
 * so we can pause the execution and see
 * what is going on 
 *
 */
public class ParserRunner {

	public static void main(String[] args) {
		
		// The path is relative, so run from the project root.
		ParserTestingRequest req  = new ParserTestingRequest("src/test/resources/dynAlloySpecs/examples/case_studies/testactions_1.dals");
		ParserTestingTools.runParser(req);
	}

}
