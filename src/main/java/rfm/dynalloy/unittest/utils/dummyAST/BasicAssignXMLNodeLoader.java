/*
 * Builds a DummyBasicDynStatementAssign from an XML element's optional Var child, the assignment
 * target read as an untyped variable, and its optional Expression child, the value read by
 * BasicExpressionXMLNodeLoader. A missing child yields a null target or value in the statement,
 * and the reporter is attached before the statement is returned.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicAssignXMLNodeLoader 
	implements XMLNodeLoader<DummyBasicDynStatementAssign>{

	@Override
	public DummyBasicDynStatementAssign load(Node node, TestReporter reporter) 
			throws SAXException {
		DummyBasicDynStatementAssign dummyAssign = null;
		
		DummyBasicVar var = null;
		DummyBasicExpression expression = null;
		
		List<String> innerElements = Arrays.asList("Var", "Expression");
		
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence
				(innerElements, node);
		
		// The target is a variable reference rather than a declaration, so the untyped
		// BasicVarXMLNodeLoader is used.
		if (oes.exist("Var")) {
			Node varNode = oes.get("Var");
			BasicVarXMLNodeLoader varLoader = new BasicVarXMLNodeLoader();
			var = varLoader.load(varNode, reporter);
		}
		
		if (oes.exist("Expression")) {
			Node expressionNode = oes.get("Expression");
			BasicExpressionXMLNodeLoader expressionLoader 
				= new BasicExpressionXMLNodeLoader();
			expression = expressionLoader.load(expressionNode, reporter);
		}
		
		// The constructor receives whichever parts were found, and either argument may be null.
		dummyAssign = new DummyBasicDynStatementAssign(var, expression);
		dummyAssign.setReporter(reporter);
		
		return dummyAssign;
	}
	
}
