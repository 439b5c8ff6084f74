/*
 * Builds a DummyBasicDynAssert from an XML element with a required Name attribute and optional
 * Precondition, Postcondition, Parameters and DynStatementBlock children. Conditions go through
 * the plain BasicExpressionXMLNodeLoader, parameters are read as typed variables, and the body is
 * handed to BasicBlockXMLNodeLoader, which recurses into statements. Each absent child is passed
 * to the constructor as null, and the reporter is attached before the assert is returned.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicAssertXMLNodeLoader 
	implements XMLNodeLoader<DummyBasicDynAssert>{

	@Override
	public DummyBasicDynAssert load(Node node, TestReporter reporter) 
			throws SAXException {
		DummyBasicDynAssert dummyAssert = null;
		
		String name = node.getAttributes().getNamedItem("Name").getNodeValue();
		DummyBasicExpression precondition = null;
		DummyBasicExpression postcondition = null;
		List<DummyBasicVar> parameters = null;
		DummyBasicDynStatementBlock block = null;
		
		List<String> innerElements = Arrays.asList
				("Precondition", "Postcondition", "Parameters", "DynStatementBlock");
		
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence(innerElements, node);
		
		// Unlike BasicActionXMLNodeLoader, conditions here use the base expression loader rather
		// than the pre/post-condition subclass.
		if (oes.exist("Precondition")) {
			Node preconditionNode = oes.get("Precondition");
			BasicExpressionXMLNodeLoader preconditionLoader = 
					new BasicExpressionXMLNodeLoader();
			precondition = preconditionLoader.load(preconditionNode, reporter);
		}
		
		if (oes.exist("Postcondition")) {
			Node postconditionNode = oes.get("Postcondition");
			BasicExpressionXMLNodeLoader postconditionLoader = 
					new BasicExpressionXMLNodeLoader();
			postcondition = postconditionLoader.load(postconditionNode, reporter);
		}
		
		if (oes.exist("Parameters")) {
			Node parametersNode = oes.get("Parameters");
			parameters = new LinkedList<DummyBasicVar>();
			NodeList parametersListNode = parametersNode.getChildNodes();
			// Assert parameters are declarations, so they are read with their types, as action
			// parameters are.
			VarWithTypeXMLNodeLoader varLoader = new VarWithTypeXMLNodeLoader();
			XMLNodeListLoader<DummyBasicVar> listLoader = 
					new XMLNodeListLoader<DummyBasicVar>();
			listLoader.load(parametersListNode, parameters, "Var", varLoader, reporter);
		}
		
		// The block loader reads at most one DynStatement, so an assert body is a single
		// statement, which may itself be a composite such as a choice.
		if (oes.exist("DynStatementBlock")) {
			Node blockNode = oes.get("DynStatementBlock");
			BasicBlockXMLNodeLoader blockLoader = new BasicBlockXMLNodeLoader();
			block = blockLoader.load(blockNode, reporter);
		}
		
		dummyAssert = new DummyBasicDynAssert(name, precondition, postcondition, 
				parameters, block);
		dummyAssert.setReporter(reporter);
		
		return dummyAssert;
	}

}
