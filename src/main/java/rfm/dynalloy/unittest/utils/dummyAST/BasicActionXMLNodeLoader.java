/*
 * Builds a DummyBasicAction from an XML element holding a Name attribute and optional
 * Precondition, Postcondition and Parameters children. Each condition is parsed by
 * BasicPrePostConditionXMLNodeLoader, and each parameter is parsed as a typed variable. When
 * saveAction is set, the finished action is stored in the static XMLNodeReferenceManager under its
 * id attribute, which lets ActionRef elements elsewhere resolve to this same instance.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicActionXMLNodeLoader 
	implements XMLNodeLoader<DummyBasicAction>{

	/**
	 * Chosen once at construction. The no-argument constructor leaves it false, and
	 * reference-resolving callers pass true.
	 */
	protected boolean saveAction;
	
	public BasicActionXMLNodeLoader() {
		this.saveAction = false;
	}
	
	public BasicActionXMLNodeLoader(boolean saveAction) {
		this.saveAction = saveAction;
	}
	
	@Override
	public DummyBasicAction load(Node node, TestReporter reporter) 
		throws SAXException 
	{
		String name = node.getAttributes().getNamedItem("Name").getNodeValue();
		String actionID = null;
		// The id attribute is only read, and therefore only required, when saving; otherwise
		// actionID stays null and nothing is registered.
		if (saveAction) actionID = node.getAttributes().getNamedItem("id").getNodeValue();
		
		DummyBasicExpression precondition = null;
		DummyBasicExpression postcondition = null;
		List<DummyBasicVar> params = null;
		
		List<String> innerElements = Arrays.asList
				("Precondition", "Postcondition", "Parameters");
		
		XMLOptionalElementsSequence oes = 
				new XMLOptionalElementsSequence(innerElements, node);
		
		if(oes.exist("Precondition")) {
			Node preconditionNode = oes.get("Precondition");
			// Both conditions use the pre/post-condition subclass, held through the
			// BasicExpressionXMLNodeLoader type, unlike assert conditions, which use the base
			// expression loader.
			BasicExpressionXMLNodeLoader expressionLoader = new BasicPrePostConditionXMLNodeLoader();
			precondition = expressionLoader.load(preconditionNode, reporter);
		}
		
		if(oes.exist("Postcondition")) {
			Node postconditionNode = oes.get("Postcondition");
			BasicExpressionXMLNodeLoader expressionLoader = new BasicPrePostConditionXMLNodeLoader();
			postcondition = expressionLoader.load(postconditionNode, reporter);
		}
		
		if(oes.exist("Parameters")) {
			Node parametersNode = oes.get("Parameters");
			params = new LinkedList<DummyBasicVar>();
			NodeList parametersListNode = parametersNode.getChildNodes();
			// Action parameters carry types, so VarWithTypeXMLNodeLoader is used here, whereas
			// call sites read plain variables with BasicVarXMLNodeLoader.
			VarWithTypeXMLNodeLoader varLoader = new VarWithTypeXMLNodeLoader();
			XMLNodeListLoader<DummyBasicVar> listLoader = new XMLNodeListLoader<DummyBasicVar>();
			listLoader.load(parametersListNode, params, "Var", varLoader, reporter);
		}
		
		DummyBasicAction dummyAction = new DummyBasicAction
				(name, precondition, postcondition, params);
		dummyAction.setReporter(reporter);
		// Registration comes after the reporter is set, so a later lookup returns a fully built
		// action.
		if (actionID != null) {
			XMLNodeReferenceManager.saveAction(dummyAction, actionID);
		}
		return dummyAction;
	}
}
