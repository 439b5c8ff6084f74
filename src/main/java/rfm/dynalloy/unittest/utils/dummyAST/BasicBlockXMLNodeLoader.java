/*
 * Builds a DummyBasicDynStatementBlock from an XML element that wraps at most one DynStatement
 * child, which BasicStatementXMLNodeLoader parses. This is the recursion point that conditionals
 * and asserts use for their bodies. An element without a DynStatement gives a block holding null.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicBlockXMLNodeLoader 
	implements XMLNodeLoader<DummyBasicDynStatementBlock>{

	@Override
	public DummyBasicDynStatementBlock load(Node node, TestReporter reporter) 
			throws SAXException {
		DummyBasicDynStatementBlock dummyBlock = null;
		DummyBasicDynStatement statement = null;
		
		List<String> innerElements = Arrays.asList
				("DynStatement");
		
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence(innerElements, node);
		
		// Only a single statement is read; sequencing or choice among several statements has to be
		// expressed by that one statement.
		if (oes.exist("DynStatement")) {
			Node statementNode = oes.get("DynStatement");
			BasicStatementXMLNodeLoader statementLoader = new BasicStatementXMLNodeLoader();
			statement = statementLoader.load(statementNode, reporter);
		}
		
		dummyBlock = new DummyBasicDynStatementBlock(statement);
		dummyBlock.setReporter(reporter);
		
		return dummyBlock;
	}
}
