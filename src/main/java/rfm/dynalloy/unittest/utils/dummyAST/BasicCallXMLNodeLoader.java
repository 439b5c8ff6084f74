/*
 * Builds a DummyBasicCall from an XML element with a required Name attribute, an optional FunPred
 * child naming a FunRef or PredRef target, and optional Vars arguments. The ref is resolved
 * through the static XMLNodeReferenceManager, reusing a cached function or predicate or loading
 * the referenced element with a saving loader. The returned call wraps whichever target was found;
 * when neither was found, the method returns null instead of a call.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicCallXMLNodeLoader 
	implements XMLNodeLoader<DummyBasicCall>{

	@Override
	public DummyBasicCall load(Node node, TestReporter reporter) 
			throws SAXException {
		String name = node.getAttributes().getNamedItem("Name").getNodeValue();
		
		DummyBasicCall dummyCall = null;
		DummyBasicFun function = null;
		DummyBasicPred predicate = null;
		// Stays null when there is no Vars element, and is passed to the constructor that way.
		List<DummyBasicVar> args = null;
		
		List<String> innerElements = Arrays.asList("FunPred", "Vars");
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence
				(innerElements, node);
		
		if (oes.exist("FunPred")) {
			Node funpredNode = oes.get("FunPred");
			// The reference element is taken as the second child node of FunPred, for example one
			// that follows a whitespace text node. With zero children or just one, the lookup
			// gives null and no target is resolved.
			Node firstChild = funpredNode.getFirstChild();
			Node functionOrPredicateReferenceNode = firstChild == null ? null
											: firstChild.getNextSibling();
			
			if (functionOrPredicateReferenceNode == null) {
				//Both function and predicate are null.
			} else {
				// The ref attribute is read before the element name is checked, so any element in
				// that position must carry ref, even one that matches neither case.
				String functionOrPredicateReference = functionOrPredicateReferenceNode.
						getAttributes().getNamedItem("ref").getNodeValue();
				//Just one of them should be different from null.
				switch (functionOrPredicateReferenceNode.getNodeName()) {
				// A cache miss loads the function with saving enabled, so later FunRef elements
				// with the same id get this same instance.
				case "FunRef":
					if (XMLNodeReferenceManager.getFunctionWithID(functionOrPredicateReference) != null) {
						function = XMLNodeReferenceManager.getFunctionWithID(functionOrPredicateReference);
					} else {
						Node functionNode = XMLNodeReferenceManager.getNodeFromID(functionOrPredicateReference);
						FunctionWithParamsXMLNodeLoader functionLoader = new FunctionWithParamsXMLNodeLoader(true);
						function = functionLoader.load(functionNode, reporter);
					}
					break;
				// Mirrors the FunRef case for predicates. Any other element name falls through the
				// switch and leaves both targets null.
				case "PredRef":
					if (XMLNodeReferenceManager.getPredicateWithID(functionOrPredicateReference) != null) {
						predicate = XMLNodeReferenceManager.getPredicateWithID(functionOrPredicateReference);
					} else {
						Node predicateNode = XMLNodeReferenceManager.getNodeFromID(functionOrPredicateReference);
						BasicPredicateXMLNodeLoader predicateLoader = new BasicPredicateXMLNodeLoader(true);
						predicate = predicateLoader.load(predicateNode, reporter);
					}
					break;
				}
			}
		}
		
		if (oes.exist("Vars")) {
			Node parametersNode = oes.get("Vars");
			args = new LinkedList<DummyBasicVar>();
			NodeList parametersListNode = parametersNode.getChildNodes();
			// Arguments are variable references, so they are read untyped.
			BasicVarXMLNodeLoader varLoader = new BasicVarXMLNodeLoader();
			XMLNodeListLoader<DummyBasicVar> listLoader = 
					new XMLNodeListLoader<DummyBasicVar>();
			listLoader.load(parametersListNode, args, "Var", varLoader, reporter);
		}
		
		// If both were somehow set, the function would win, and if neither was set, dummyCall
		// stays null and no reporter is attached.
		if (function != null) {
			dummyCall = new DummyBasicCall(name, function, args);
			dummyCall.setReporter(reporter);
		}
		else if (predicate != null) {
			dummyCall = new DummyBasicCall(name, predicate, args);
			dummyCall.setReporter(reporter);
		}
		
		return dummyCall;
		
	}
}
