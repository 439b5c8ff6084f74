/*
 * Builds a variable node holding only the element's Name attribute value and attaches the
 * reporter. A missing Name attribute makes getNamedItem return null and the chained call fail.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicVarXMLNodeLoader implements XMLNodeLoader<DummyBasicVar> {

	@Override
	public DummyBasicVar load(Node node, TestReporter reporter) throws SAXException {
		DummyBasicVar dummyVar = null;
		
		String name = node.getAttributes().getNamedItem("Name").getNodeValue();
		dummyVar = new DummyBasicVar(name);
		dummyVar.setReporter(reporter);
		
		return dummyVar;
	}
}
