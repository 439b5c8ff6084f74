package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Manages ID to node references so that the loading of an element can be reused
 * if required.
 */
public class XMLNodeReferenceManager {
	
	/**
	 * All state is static, so only one document's references are active at a time, shared by every
	 * loader.
	 */
	private static Map<String, DummyBasicDynProgram> programs = new HashMap<>();
	private static Map<String, DummyBasicAction> actions = new HashMap<>();
	private static Map<String, DummyBasicPred> predicates = new HashMap<>();
	private static Map<String, DummyBasicFun> functions = new HashMap<>();
	private static Document doc = null;
	
	/**
	 * Sets the XML document of the manager
	 * 
	 * @param doc the XML document
	 */
	public static void setDocument(Document doc) {
		// IDs identify elements only within one document, so the caches of the previous document
		// are emptied here.
		XMLNodeReferenceManager.doc = doc;
		programs.clear();
		actions.clear();
		predicates.clear();
		functions.clear();
	}
	
	/**
	 * Return an element with the specified ID
	 * 
	 * @param id the Element ID
	 * @return the element
	 */
	public static Element getNodeFromID(String id) {
		// getElementById finds only attributes declared with ID type in the document's DTD or
		// schema. It returns null when nothing matches.
		return doc.getElementById(id);
	}
	
	/**
	 * Returns a program with the specified ID
	 * 
	 * @param id the Element ID
	 * @return the Dynamic Program
	 */
	public static DummyBasicDynProgram getProgramWithID(String id) {
		// Returns null for an ID that has not been saved yet.
		return programs.get(id);
	}
	
	/**
	 * Returns an action with the specified ID
	 * 
	 * @param id the Element ID
	 * @return the Action
	 */
	public static DummyBasicAction getActionWithID(String id) {
		return actions.get(id);
	}
	
	/**
	 * Returns a Predicate with the specified ID
	 * 
	 * @param id the Element ID
	 * @return the Predicate
	 */
	public static DummyBasicPred getPredicateWithID(String id) {
		return predicates.get(id);
	}
	
	/**
	 * Returns a Function with the specified ID
	 * 
	 * @param id the Element ID
	 * @return the Function
	 */
	public static DummyBasicFun getFunctionWithID(String id) {
		return functions.get(id);
	}
	
	/**
	 * Saves a Dynamic Program with the specified ID
	 * 
	 * @param program the Program
	 * @param id the Element ID
	 */
	public static void saveProgram(DummyBasicDynProgram program, String id) {
		// The first save for an ID wins, and later saves for it are ignored. The instance stored
		// first is always the one returned, even if an element is loaded again.
		if (programs.containsKey(id)) {
			return;
		}
		programs.put(id, program);
	}
	
	/**
	 * Saves an Action with the specified ID
	 * 
	 * @param action the Action
	 * @param id the Element ID
	 */
	public static void saveAction(DummyBasicAction action, String id) {
		if (actions.containsKey(id)) {
			return;
		}
		actions.put(id, action);
	}
	
	/**
	 * Saves a Predicate with the specified ID
	 * 
	 * @param predicate the Predicate
	 * @param id the Element ID
	 */
	public static void savePredicate(DummyBasicPred predicate, String id) {
		if (predicates.containsKey(id)) {
			return;
		}
		predicates.put(id, predicate);
	}
	
	/**
	 * Saves a Function with the specified ID
	 * 
	 * @param function the Function
	 * @param id the Element ID
	 */
	public static void saveFunction(DummyBasicFun function, String id) {
		if (functions.containsKey(id)) {
			return;
		}
		functions.put(id, function);
	}
}
