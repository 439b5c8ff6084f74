package rfm.dynalloy.unittest.utils.dummyAST;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

/**
 * Loads an element from the AST structure into the a test AST structure.
 * Uses the specified node loader to load the node, and logs all the status
 * into the specified reporter
 *
 * @param <T> a generic class that extends DummyBasicASTNode
 */
public interface XMLNodeLoader<T extends DummyBasicASTNode> {
	/**
	 * Builds one test AST node from nodeElement. Throwing SAXException aborts the loading of the
	 * enclosing element.
	 */
	public T load(Node nodeElement, TestReporter reporter) throws SAXException;
}
