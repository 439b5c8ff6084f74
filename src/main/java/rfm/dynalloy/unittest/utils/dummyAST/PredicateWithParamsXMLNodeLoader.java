/*
 * Builds an expected predicate from an XML node. It reads the Name attribute, reads the id
 * attribute only when savePredicate is set, and reads an optional Parameters child whose Var
 * children are loaded as typed variables. Unlike the function loader, it always returns
 * DummyPredWithParams. The result gets the reporter and, when an id was read, is registered under
 * it.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class PredicateWithParamsXMLNodeLoader implements
		XMLNodeLoader<DummyBasicPred> {

	/**
	 * When true, the node must carry an id attribute, because its value is read without a null
	 * check.
	 */
	protected boolean savePredicate;

	public PredicateWithParamsXMLNodeLoader() {
		this.savePredicate = false;
	}

	public PredicateWithParamsXMLNodeLoader(boolean savePredicate) {
		this.savePredicate = savePredicate;
	}

	@Override
	public DummyPredWithParams load(Node node, TestReporter reporter)
			throws SAXException {
		String name = node.getAttributes().getNamedItem("Name").getNodeValue();
		String predicateID = null;
		if (savePredicate) {
			predicateID = node.getAttributes().getNamedItem("id")
					.getNodeValue();
		}
		List<DummyBasicVar> parameters = null;
		List<String> innerElements = Arrays.asList("Parameters");
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence(
				innerElements, node);
		if (oes.exist("Parameters")) {
			Node parametersNode = oes.get("Parameters");
			parameters = new LinkedList<DummyBasicVar>();
			NodeList parametersListNode = parametersNode.getChildNodes();
			XMLNodeLoader<DummyBasicVar> varLoader = new VarWithTypeXMLNodeLoader();
			XMLNodeListLoader<DummyBasicVar> listLoader = new XMLNodeListLoader<DummyBasicVar>();
			listLoader.load(parametersListNode, parameters, "Var", varLoader,
					reporter);
		}
		// A null parameter list is allowed here, and makes the predicate's inner check pass
		// without comparing parameters; an empty list instead requires zero parameters.
		DummyPredWithParams dummyPred = new DummyPredWithParams(name,parameters);
		dummyPred.setReporter(reporter);
		if (predicateID != null) {
			XMLNodeReferenceManager.savePredicate(dummyPred, predicateID);
		}
		return dummyPred;
	}

}
