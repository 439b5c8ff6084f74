/*
 * Creates a skip statement node, which holds no data, so nothing inside the XML element is read
 * and only the reporter is attached.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import org.w3c.dom.Node;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicSkipXMLNodeLoader implements XMLNodeLoader<DummyBasicDynStatementSkip> {

	@Override
	public DummyBasicDynStatementSkip load(Node node, TestReporter reporter) {
		DummyBasicDynStatementSkip dummySkip = new DummyBasicDynStatementSkip();
		dummySkip.setReporter(reporter);
		return dummySkip;
	}
}
