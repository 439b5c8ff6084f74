/*
 * Builds a while statement from an XML element. Its optional Expression child is loaded as the
 * loop condition and its optional DynStatementBlock child as the body, using the expression and
 * block loaders. Either part that is absent stays null in the resulting node.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicWhileXMLNodeLoader implements XMLNodeLoader<DummyBasicDynStatementWhile> {

	@Override
	public DummyBasicDynStatementWhile load(Node node, TestReporter reporter) throws SAXException {
		DummyBasicDynStatementWhile dummyWhile = null;
		DummyBasicExpression expression = null;
		DummyBasicDynStatementBlock block = null;
		
		List<String> innerElements = Arrays.asList("Expression", "DynStatementBlock");
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence(innerElements, node);
		if(oes.exist("Expression")) {
			Node expressionNode = oes.get("Expression");
			BasicExpressionXMLNodeLoader expressionLoader = new BasicExpressionXMLNodeLoader();
			expression = expressionLoader.load(expressionNode, reporter);
		}

		// Checked independently of the condition, so a body without a condition, or a condition
		// without a body, still produces a node.
		if(oes.exist("DynStatementBlock")) {
			Node blockNode = oes.get("DynStatementBlock");
			BasicBlockXMLNodeLoader blockLoader = new BasicBlockXMLNodeLoader();
			block = blockLoader.load(blockNode, reporter);
		}
		
		dummyWhile = new DummyBasicDynStatementWhile(expression, block);
		dummyWhile.setReporter(reporter);
		
		return dummyWhile;
	}
}
