/*
 * Builds a DummyBasicDynStatementAssume from an XML element whose only optional child, Expression,
 * is parsed by BasicExpressionXMLNodeLoader. Without that child the assume holds a null
 * expression.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicAssumeXMLNodeLoader 
	implements XMLNodeLoader<DummyBasicDynStatementAssume>{


	@Override
	public DummyBasicDynStatementAssume load(Node node, TestReporter reporter) 
			throws SAXException {
		DummyBasicDynStatementAssume dummyAssume = null;
		DummyBasicExpression expression = null;
		
		// A one-element sequence still goes through XMLOptionalElementsSequence, so lookup by name
		// works the same way as in the loaders with several children.
		List<String> innerElements = Arrays.asList("Expression");
		
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence
				(innerElements, node);
		
		if (oes.exist("Expression")) {
			Node expressionNode = oes.get("Expression");
			BasicExpressionXMLNodeLoader expressionLoader 
				= new BasicExpressionXMLNodeLoader();
			expression = expressionLoader.load(expressionNode, reporter);
		}
		
		// The reporter is attached after construction, as in every other loader here.
		dummyAssume = new DummyBasicDynStatementAssume(expression);
		dummyAssume.setReporter(reporter);
		
		return dummyAssume;
	}

}
