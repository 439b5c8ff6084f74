package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * If there are sequences where it is possible for one to ommit specific elements,
 * but for later elements to exist even if the first are not provided (but always in some order),
 * then you can use this class
 */
public class XMLOptionalElementsSequence {

	private Map<String, Node> optionalElements;
	private List<String> posibleElements;
	private Node node;
	
	/**
	 * Creates a new optional elements sequence loader for specific elements and a node
	 * 
	 * @param posibleElements a list of possible elements
	 * @param node the node
	 */
	public XMLOptionalElementsSequence(List<String> posibleElements, Node node) {
		this.posibleElements = posibleElements;
		optionalElements = new HashMap<>();
		
		this.node = node;
		scanElements();
	}
	
	// Scans through each element and fill possible elements
	private void scanElements() {
		// Children are taken as alternating whitespace text and elements. The scan starts at the
		// second child and advances two siblings at a time. For example, [text, A, text, B, text]
		// visits A, then B.
		Node firstChild = node.getFirstChild();
		Node currentNode = (firstChild == null) ? null : firstChild.getNextSibling();
		int currentElementIdx = 0;
		boolean scan = currentNode != null;
		
		// Go through each expected element
		while (scan) {
			// Expected names are walked once, in order. A name that does not match the current
			// node counts as omitted, and the same node is tried against the next name. An element
			// out of order is never recorded.
			String currentElement = posibleElements.get(currentElementIdx);
			
			if (currentNode == null) scan = false;
			else if (currentNode.getNodeName().compareTo(currentElement) == 0) {
				Node nilAttributeNode = currentNode.getAttributes().getNamedItem(XMLLoader.NIL);
				// xsi:nil="true" (any letter case) counts as absent, but the element is still
				// consumed.
				boolean isNil = nilAttributeNode != null && Boolean.valueOf(nilAttributeNode.getNodeValue());
				
				if (!isNil) optionalElements.put(currentElement, currentNode);
				
				// A last child with no text after it ends the scan.
				Node nextSibling = currentNode.getNextSibling();
				currentNode = (nextSibling == null) ? null : nextSibling.getNextSibling();
			}
				
			if (currentElementIdx < posibleElements.size() - 1) currentElementIdx += 1;
			else scan = false;
		}
	}
	
	/**
	 * Returns a bool indicating if an element exist or not
	 * 
	 * @param element the element name
	 * @return bool indicating if the element was provided or not
	 */
	public boolean exist(String element) {
		return optionalElements.containsKey(element);
	}
	
	/**
	 * Returns the node of the element if called is found
	 * 
	 * @param element the element name
	 * @return the node if exist, else null
	 */
	public Node get(String element) {
		return optionalElements.get(element);
	}
}
