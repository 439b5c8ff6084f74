/*
 * Builds a dummy function from only the element's required Name attribute, ignoring any children,
 * and attaches the reporter.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import org.w3c.dom.Node;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicFunctionXMLNodeLoader implements XMLNodeLoader<DummyBasicFun> {

	@Override
	public DummyBasicFun load(Node inNode, TestReporter reporter) {
		String name=inNode.getAttributes().getNamedItem("Name").getNodeValue();
		DummyBasicFun dummyFun=new DummyBasicFun(name);
		dummyFun.setReporter(reporter);
		return dummyFun;
	}

}
