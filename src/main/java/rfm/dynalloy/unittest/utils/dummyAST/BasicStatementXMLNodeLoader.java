/*
 * Dispatches a DynStatement XML element to the loader for its concrete statement kind, chosen by
 * the element name of the wrapped child. It returns that loader's node with the reporter attached.
 * An unknown element name raises a SAXException, and an element without a second child node yields
 * null. The sequential loader calls back into this loader for each inner statement, so nested
 * sequences are loaded recursively.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicStatementXMLNodeLoader implements XMLNodeLoader<DummyBasicDynStatement> {

	@Override
	public DummyBasicDynStatement load(Node node, TestReporter reporter) throws SAXException {
		DummyBasicDynStatement dummyStatement = null;

		Node firstChild = node.getFirstChild();
		// The statement is taken from the second child node, as when indentation whitespace forms
		// a leading text node. If the first or second child is missing, the result stays null.
		Node statement = (firstChild == null) ? null : firstChild.getNextSibling();
		if(statement != null) {
			// Names are matched exactly, including case, since a String switch compares with
			// equals.
			switch(statement.getNodeName()) {
			case "DynStatementAssign": {
				BasicAssignXMLNodeLoader assignLoader = new BasicAssignXMLNodeLoader();
				dummyStatement = assignLoader.load(statement, reporter);
				break;
			}
			case "DynStatementAssume": {
				BasicAssumeXMLNodeLoader assumeLoader = new BasicAssumeXMLNodeLoader();
				dummyStatement = assumeLoader.load(statement, reporter);
				break;
			}
			case "DynStatementBlock": {
				BasicBlockXMLNodeLoader blockLoader = new BasicBlockXMLNodeLoader();
				dummyStatement = blockLoader.load(statement, reporter);
				break;
			}
			case "DynStatementChoice": {
				BasicChoiceXMLNodeLoader choiceLoader = new BasicChoiceXMLNodeLoader();
				dummyStatement = choiceLoader.load(statement, reporter);
				break;
			}
			case "DynStatementConditional": {
				BasicConditionalXMLNodeLoader conditionalLoader = new BasicConditionalXMLNodeLoader();
				dummyStatement = conditionalLoader.load(statement, reporter);
				break;
			}
			case "DynStatementSequential": {
				BasicSequentialXMLNodeLoader sequentialLoader = new BasicSequentialXMLNodeLoader();
				dummyStatement = sequentialLoader.load(statement, reporter);
				break;
			}
			case "DynStatementWhile": {
				BasicWhileXMLNodeLoader whileLoader = new BasicWhileXMLNodeLoader();
				dummyStatement = whileLoader.load(statement, reporter);
				break;
			}
			case "DynStatementSkip": {
				BasicSkipXMLNodeLoader skipLoader = new BasicSkipXMLNodeLoader();
				dummyStatement = skipLoader.load(statement, reporter);
				break;
			}
			case "DynStatementActionCall": {
				BasicActionCallXMLNodeLoader actionCallLoader = new BasicActionCallXMLNodeLoader();
				dummyStatement = actionCallLoader.load(statement, reporter);
				break;
			}
			case "DynStatementProgramCall": {
				BasicProgramCallXMLNodeLoader programCallLoader = new BasicProgramCallXMLNodeLoader();
				dummyStatement = programCallLoader.load(statement, reporter);
				break;
			}
			case "DynStatementRepeat": {
				BasicRepeatXMLNodeLoader repeatLoader = new BasicRepeatXMLNodeLoader();
				dummyStatement = repeatLoader.load(statement, reporter);
				break;
			}			
			// Any name not listed ends loading with this exception, including the #text or
			// #comment name of a text or comment node that sits in the second position.
			default:
				throw new SAXException("unknown statement " + statement.getNodeName());
			}
			
			// Reached only after a case assigned dummyStatement, because the default throws. The
			// shown loaders already set the reporter, so this repeats it for whichever node was
			// dispatched.
			dummyStatement.setReporter(reporter);
		}
		
		return dummyStatement;
	}
}
