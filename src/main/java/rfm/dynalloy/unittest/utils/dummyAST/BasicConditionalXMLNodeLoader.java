/*
 * Builds a DummyBasicDynStatementConditional from an XML element with optional Expression,
 * ThenBlock and ElseBlock children. The guard is parsed by BasicExpressionXMLNodeLoader, and both
 * branches are parsed by BasicBlockXMLNodeLoader, so each branch holds at most one statement. Any
 * missing child, such as an absent ElseBlock, is passed to the constructor as null.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicConditionalXMLNodeLoader 
	implements XMLNodeLoader<DummyBasicDynStatementConditional>{

	@Override
	public DummyBasicDynStatementConditional load(Node node, TestReporter reporter) 
			throws SAXException {
		DummyBasicDynStatementConditional dummyConditional = null;
		DummyBasicExpression expression = null;
		DummyBasicDynStatementBlock thenBlock = null;
		DummyBasicDynStatementBlock elseBlock = null;
		
		List<String> innerElements = Arrays.asList
				("Expression", "ThenBlock", "ElseBlock");
		
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence(innerElements, node);
		
		if (oes.exist("Expression")) {
			Node expressionNode = oes.get("Expression");
			BasicExpressionXMLNodeLoader expressionLoader = new BasicExpressionXMLNodeLoader();
			expression = expressionLoader.load(expressionNode, reporter);
		}
		
		// ThenBlock and ElseBlock elements have the same layout as a DynStatementBlock, which lets
		// the block loader be reused for both.
		if(oes.exist("ThenBlock")) {
			Node thenBlockNode = oes.get("ThenBlock");
			BasicBlockXMLNodeLoader blockLoader = new BasicBlockXMLNodeLoader();
			thenBlock = blockLoader.load(thenBlockNode, reporter);
		}
		
		// A new loader is built for each branch, but the block loader keeps no state, so sharing
		// one would behave the same.
		if(oes.exist("ElseBlock")) {
			Node elseBlockNode = oes.get("ElseBlock");
			BasicBlockXMLNodeLoader blockLoader = new BasicBlockXMLNodeLoader();
			elseBlock = blockLoader.load(elseBlockNode, reporter);
		}
		
		
		// The arguments are in the order guard, then branch, else branch, and any of them may be
		// null.
		dummyConditional = new DummyBasicDynStatementConditional(expression, thenBlock, elseBlock);
		dummyConditional.setReporter(reporter);
		
		return dummyConditional;
	}

	
}
