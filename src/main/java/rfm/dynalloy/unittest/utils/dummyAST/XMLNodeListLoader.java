package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

/**
 * Loads each node in a list from an XML document. 
 * Only nodes with a specific name will be loaded.
 * 
 * @param <T> a generic class extending DummyBasicASTNode
 */
public class XMLNodeListLoader<T extends DummyBasicASTNode> {

	/**
	 * Goes through each element in the list and loads nodes that match
	 * the name of the provided element, using the specified loader.
	 * 
	 * @param listNode the nodes to load from.
	 * @param list the list where to add each loaded node
	 * @param elemName the element name that is being loaded
	 * @param loader the loader used to load the element
	 * @param reporter the reporter where to log the status of the loading process
	 */
	public void load(NodeList listNode, List<T> list, String elemName, XMLNodeLoader<T> loader, TestReporter reporter) 
	throws SAXException {
		// Load each element in a list
		for (int i = 0; i < listNode.getLength(); i++) {
			
			Node currentNode = listNode.item(i);
			
			// Only nodes whose name matches exactly, case included, are loaded; whitespace text
			// and other elements are skipped. Results are appended in document order after
			// whatever the list already holds.
			if (currentNode.getNodeName().compareTo(elemName) == 0) {
				T element = loader.load(currentNode, reporter);
				list.add(element);
			}
		}
	}
}
