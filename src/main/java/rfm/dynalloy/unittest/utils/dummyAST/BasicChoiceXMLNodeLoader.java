/*
 * Builds a DummyBasicDynStatements with the CHOICE operator from an XML element whose optional
 * DynStatements child holds a list of DynStatement elements. XMLNodeListLoader parses each of them
 * with BasicStatementXMLNodeLoader. Without that child, the statement list passed in is null
 * rather than empty.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicChoiceXMLNodeLoader 
	implements XMLNodeLoader<DummyBasicDynStatements>{

	@Override
	public DummyBasicDynStatements load(Node node, TestReporter reporter) 
			throws SAXException {
		DummyBasicDynStatements dummyChoice = null;
		List<DummyBasicDynStatement> statements = null;
		
		List<String> innerElements = Arrays.asList
				("DynStatements");
		
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence(innerElements, node);
		
		if (oes.exist("DynStatements")) {
			Node statementsNode = oes.get("DynStatements");
			// The list is created empty and filled in place by the list loader, which appends the
			// statements it parses.
			statements = new LinkedList<DummyBasicDynStatement>();
			NodeList statementsListNode = statementsNode.getChildNodes();
			BasicStatementXMLNodeLoader statementLoader = new BasicStatementXMLNodeLoader();
			XMLNodeListLoader<DummyBasicDynStatement> listLoader = 
					new XMLNodeListLoader<DummyBasicDynStatement>();
			// The list loader gets the tag name DynStatement together with the statement loader,
			// which can recurse back into this loader for nested choices.
			listLoader.load(statementsListNode, statements, "DynStatement", statementLoader, reporter);
		}
		
		// The operator is fixed to CHOICE here, so this loader only produces choice nodes, even
		// though the type it returns has other uses.
		dummyChoice = new DummyBasicDynStatements
				(DummyBasicDynStatements.Operator.CHOICE, statements);
		dummyChoice.setReporter(reporter);
		
		return dummyChoice;
	}
}
