/*
 * Builds a signature node from an XML element using its Name attribute. If a DeclaredFields child
 * exists, each of its Field children is loaded with the field loader. An absent DeclaredFields
 * element leaves the signature's field list null, while an empty one gives an empty list.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicSignatureXMLNodeLoader implements XMLNodeLoader<DummyBasicSig> {

	@Override
	public DummyBasicSig load(Node node, TestReporter reporter) throws SAXException {
		// The element must carry a Name attribute, since getNamedItem returns null otherwise and
		// the chained getNodeValue call then fails.
		String name = node.getAttributes().getNamedItem("Name").getNodeValue();
		
		List<DummyBasicField> declaredFields = null;

		List<String> optionalElements = Arrays.asList("DeclaredFields");
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence(optionalElements, node);
		
		if(oes.exist("DeclaredFields")) {
			Node declaredFieldsNode = oes.get("DeclaredFields");
			declaredFields = new LinkedList<DummyBasicField>();
			
			NodeList declaredFieldsListNode = declaredFieldsNode.getChildNodes();
			BasicFieldXMLNodeLoader fieldLoader = new BasicFieldXMLNodeLoader();
			XMLNodeListLoader<DummyBasicField> listLoader = new XMLNodeListLoader<DummyBasicField>();
			listLoader.load(declaredFieldsListNode, declaredFields, "Field", fieldLoader, reporter);
		}
		
		DummyBasicSig dummySignature = new DummyBasicSig(name, declaredFields);
		dummySignature.setReporter(reporter);
		
		return dummySignature;
	}
}
