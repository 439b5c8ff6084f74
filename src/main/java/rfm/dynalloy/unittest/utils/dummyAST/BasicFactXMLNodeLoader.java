/*
 * Builds a dummy fact from the element's required Name attribute and attaches the reporter; no
 * child nodes are read.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import org.w3c.dom.Node;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicFactXMLNodeLoader implements XMLNodeLoader<DummyBasicFact>{

	@Override
	public DummyBasicFact load(Node inNode, TestReporter reporter) {
		String name=inNode.getAttributes().getNamedItem("Name").getNodeValue();
		DummyBasicFact dummyFact=new DummyBasicFact(name);
		dummyFact.setReporter(reporter);
		return dummyFact;
	}

}
