/*
 * Manual entry point that loads a named XML fixture through XMLLoader and fetches the main
 * module's reporter, discarding it.
 */
package rfm.dynalloy.unittest;

import rfm.dynalloy.unittest.utils.dummyAST.DummyBasicModule;
import rfm.dynalloy.unittest.utils.dummyAST.XMLLoader;

public class Test {
	public static void main(String[] args) {
		XMLLoader xmlLoader = XMLLoader.getInstance("chordModulesSigsFieldsPredsFuncsParamsFactsActions.xml");

		DummyBasicModule mainModule = xmlLoader.getMainModule();
		mainModule.getReporter();
	}
}
