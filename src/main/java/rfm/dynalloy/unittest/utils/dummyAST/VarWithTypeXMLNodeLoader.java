/*
 * Builds a typed expected variable from a Var node. The Name attribute is required, while Type is
 * optional: a missing Type leaves the type null, which later skips the type comparison.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import org.w3c.dom.Node;

import rfm.dynalloy.unittest.utils.TestReporter;

public class VarWithTypeXMLNodeLoader implements XMLNodeLoader<DummyBasicVar> {

	@Override
	public DummyVarWithType load(Node node, TestReporter reporter)
			 {
		String name = node.getAttributes().getNamedItem("Name").getNodeValue();
		Node typeNode = node.getAttributes().getNamedItem("Type");
		String type = typeNode==null? null: typeNode.getNodeValue(); 
		DummyVarWithType dummyVar = new DummyVarWithType(name, type);
		dummyVar.setReporter(reporter);
		return dummyVar;
	}

}
