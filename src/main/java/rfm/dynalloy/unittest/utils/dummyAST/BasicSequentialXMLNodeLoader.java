/*
 * Builds a sequential statement group from an XML element. It looks for an optional DynStatements
 * child and loads each of its DynStatement children through the statement loader and the list
 * loader. The result is wrapped with the SEQUENTIAL operator and the reporter is attached. When
 * the DynStatements child is absent, the statement list passed on stays null.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicSequentialXMLNodeLoader implements XMLNodeLoader<DummyBasicDynStatements> {

	@Override
	public DummyBasicDynStatements load(Node node, TestReporter reporter) throws SAXException {
		DummyBasicDynStatements dummySequential = null;
		List<DummyBasicDynStatement> statements = null;
		
		List<String> innerElements = Arrays.asList("DynStatements");
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence(innerElements, node);
		if(oes.exist("DynStatements")) {
			Node statementsNode = oes.get("DynStatements");
			// A present but childless DynStatements element gives an empty list here, unlike the
			// null list of an absent one.
			statements = new LinkedList<DummyBasicDynStatement>();
			
			NodeList statementsListNode = statementsNode.getChildNodes();
			BasicStatementXMLNodeLoader statementLoader = new BasicStatementXMLNodeLoader();
			XMLNodeListLoader<DummyBasicDynStatement> listLoader = new XMLNodeListLoader<DummyBasicDynStatement>();
			listLoader.load(statementsListNode, statements, "DynStatement", statementLoader, reporter);
		}
		
		dummySequential = new DummyBasicDynStatements(DummyBasicDynStatements.Operator.SEQUENTIAL, statements);
		dummySequential.setReporter(reporter);
		
		return dummySequential;
	}
}
