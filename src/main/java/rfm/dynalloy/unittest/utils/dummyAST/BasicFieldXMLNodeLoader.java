/*
 * Builds a dummy field from the element's required Name attribute and attaches the reporter,
 * without looking at any child nodes.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import org.w3c.dom.Node;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicFieldXMLNodeLoader implements XMLNodeLoader<DummyBasicField>{

	@Override
	public DummyBasicField load(Node inNode, TestReporter reporter) {
		String name=inNode.getAttributes().getNamedItem("Name").getNodeValue();
		DummyBasicField dummyField=new DummyBasicField(name);
		dummyField.setReporter(reporter);
		return dummyField;
	}

}
