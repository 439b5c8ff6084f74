/*
 * Builds a DummyBasicDynStatementActionCall from an XML element by reading its Name attribute,
 * then its optional Parameters and ActionRef children, which XMLOptionalElementsSequence locates.
 * Each parameter becomes a DummyBasicVar through BasicVarXMLNodeLoader. The ActionRef's ref
 * attribute is resolved through the static XMLNodeReferenceManager: an action already saved under
 * that id is reused, and otherwise the referenced element is loaded on demand. Any missing child
 * leaves its field null in the result.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicActionCallXMLNodeLoader 
	implements XMLNodeLoader<DummyBasicDynStatementActionCall>{

	@Override
	public DummyBasicDynStatementActionCall load(Node node,
			TestReporter reporter) throws SAXException {
		DummyBasicDynStatementActionCall dummyActionCall = null;
	
		// Name is required: getNamedItem returns null when the attribute is absent, and the
		// chained getNodeValue then throws a NullPointerException instead of a SAXException.
		String name = node.getAttributes().getNamedItem("Name").getNodeValue();
		
		// Both stay null, not empty, when their element is absent, so the built call can tell "no
		// Parameters element" apart from "Parameters with no Var children".
		List<DummyBasicVar> parameters = null;
		DummyBasicAction action = null;
		
		List<String> optionalElements = Arrays.asList("ActionRef", "Parameters");
		
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence
				(optionalElements, node);
		
		if (oes.exist("Parameters")) {
			Node parametersNode = oes.get("Parameters");
			parameters = new LinkedList<DummyBasicVar>();
			NodeList parametersListNode = parametersNode.getChildNodes();
			BasicVarXMLNodeLoader varLoader = new BasicVarXMLNodeLoader();
			XMLNodeListLoader<DummyBasicVar> listLoader = 
					new XMLNodeListLoader<DummyBasicVar>();
			listLoader.load(parametersListNode, 
					parameters, "Var", varLoader, reporter);
		}
		
		if (oes.exist("ActionRef")) {
			Node actionRefNode = oes.get("ActionRef");
			String actionRef = actionRefNode.getAttributes().
					getNamedItem("ref").getNodeValue();
			
			// Checking the cache first means every ActionRef to the same id shares one
			// DummyBasicAction instance.
			if (XMLNodeReferenceManager.getActionWithID(actionRef) != null) {
				action = XMLNodeReferenceManager.getActionWithID(actionRef);
			} else {
				Node actionNode = XMLNodeReferenceManager.getNodeFromID(actionRef);
				// Passing true makes the loaded action register itself under its id, so later
				// references to it hit the cache above instead of reloading it.
				BasicActionXMLNodeLoader actionLoader = new BasicActionXMLNodeLoader(true);
				action = actionLoader.load(actionNode, reporter);
			}
			
		}
		
		dummyActionCall = new DummyBasicDynStatementActionCall(name, parameters, action);
		dummyActionCall.setReporter(reporter);
		
		return dummyActionCall;
	}
}
