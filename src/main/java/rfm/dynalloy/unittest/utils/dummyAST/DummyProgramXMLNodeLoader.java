/*
 * Loader for program nodes that ignores both its node and its reporter and always returns null.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import org.w3c.dom.Node;

import rfm.dynalloy.unittest.utils.TestReporter;

public class DummyProgramXMLNodeLoader implements XMLNodeLoader<DummyBasicDynProgram> {

	@Override
	public DummyBasicDynProgram load(Node node, TestReporter reporter)
			 {
		return null;
	}

}
