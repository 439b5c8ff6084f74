/*
 * Holds one generated test case: the parser request, the result of running it, and the reporter
 * that logged the run, which are returned together and never reassigned.
 */
package rfm.dynalloy.unittest.utils.ezpc;

import rfm.dynalloy.unittest.utils.ParserResult;
import rfm.dynalloy.unittest.utils.ParserTestingRequest;
import rfm.dynalloy.unittest.utils.TestReporter;

public class TestInput {

	private ParserTestingRequest req;
	private ParserResult res;
	private TestReporter reporter;
	
	/**
	 * Stores the three references as given, without copying or checking them.
	 */
	public TestInput(ParserTestingRequest req, ParserResult res, TestReporter rep) {
		this.req = req;
		this.res = res; 
		this.reporter = rep;
	}
	public ParserTestingRequest getTestingRequest() {return this.req;}
	public ParserResult getParserResult() {return this.res;}
	public TestReporter getTestReporter() {return this.reporter;}
}
