/*
 * Builds a DummyBasicComplexExpression that records only the variables an expression uses, read
 * from an optional Vars child as untyped variable references. The expression's own structure is
 * not parsed. When Vars is absent, the list passed to the constructor is null rather than empty.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicComplexExpressionXMLNodeLoader 
	implements XMLNodeLoader<DummyBasicComplexExpression>{

	@Override
	public DummyBasicComplexExpression load(Node node, TestReporter reporter) 
			throws SAXException {
		List<DummyBasicVar> variablesUsed = null;
		List<String> innerElements = Arrays.asList
				("Vars");
		
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence(innerElements, node);
		
		if (oes.exist("Vars")) {
			Node parametersNode = oes.get("Vars");
			// The list loader fills this list in place, adding one DummyBasicVar per Var element
			// it accepts, so the order follows the XML order in which it reads them.
			variablesUsed = new LinkedList<DummyBasicVar>();
			NodeList parametersListNode = parametersNode.getChildNodes();
			BasicVarXMLNodeLoader varLoader = new BasicVarXMLNodeLoader();
			XMLNodeListLoader<DummyBasicVar> listLoader = new XMLNodeListLoader<DummyBasicVar>();
			listLoader.load(parametersListNode, variablesUsed, "Var", varLoader, reporter);
		}
		
		// Unlike the statement loaders, the result is built in one step, with the reporter set
		// right after.
		DummyBasicComplexExpression dummyComplexExpression = new 
				DummyBasicComplexExpression(variablesUsed);
		dummyComplexExpression.setReporter(reporter);
		return dummyComplexExpression;
	}
	
}
