/*
 * Wraps the optional DynStatementBlock child of a repeat element in a dummy repeat statement,
 * loading the block with BasicBlockXMLNodeLoader and attaching the reporter.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicRepeatXMLNodeLoader implements XMLNodeLoader<DummyBasicDynStatementRepeat> {

	@Override
	public DummyBasicDynStatementRepeat load(Node inNode, TestReporter reporter) throws SAXException {
		DummyBasicDynStatementRepeat dummyRepeat = null;
		// Passed to the repeat as null when the element has no DynStatementBlock child.
		DummyBasicDynStatementBlock block = null;
		List<String> innerElements = Arrays.asList("DynStatementBlock");
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence(innerElements, inNode);
		if(oes.exist("DynStatementBlock")){
			Node blockNode = oes.get("DynStatementBlock");
			BasicBlockXMLNodeLoader blockLoader = new BasicBlockXMLNodeLoader();			
			block=blockLoader.load(blockNode, reporter);
		}
		dummyRepeat = new DummyBasicDynStatementRepeat(block);
		dummyRepeat.setReporter(reporter);
		return dummyRepeat;
	}
}
