/*
 * Builds a program-call statement from its Name attribute, an optional Parameters list of plain
 * variables and an optional ProgramRef. The ref is resolved through XMLNodeReferenceManager: a
 * program already registered under that id is reused. Otherwise its element is looked up by id and
 * loaded with saving on, which registers it, so later calls with the same ref share one object.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicProgramCallXMLNodeLoader implements
		XMLNodeLoader<DummyBasicDynStatementProgramCall> {

	@Override
	public DummyBasicDynStatementProgramCall load(Node inNode,
			TestReporter reporter) throws SAXException {
		DummyBasicDynStatementProgramCall dummyProgramCall = null;
		String name = inNode.getAttributes().getNamedItem("Name").getNodeValue();
		List<DummyBasicVar> parameters = null;
		// Stays null when the element has no ProgramRef.
		DummyBasicDynProgram program = null;
		List<String> innerElements = Arrays.asList("Parameters", "ProgramRef");
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence(innerElements, inNode);
		if(oes.exist("Parameters")){
			Node parametersNode = oes.get("Parameters");
			parameters = new LinkedList<DummyBasicVar>();
			NodeList parametersListNode = parametersNode.getChildNodes();
			// Call arguments use BasicVarXMLNodeLoader, unlike program declarations, which load
			// typed parameters with VarWithTypeXMLNodeLoader.
			BasicVarXMLNodeLoader varLoader = new BasicVarXMLNodeLoader();
			XMLNodeListLoader<DummyBasicVar> listLoader = new XMLNodeListLoader<DummyBasicVar>();
			listLoader.load(parametersListNode, parameters, "Var", varLoader, reporter);
		}
		if(oes.exist("ProgramRef")){
			Node programReferenceNode = oes.get("ProgramRef");
			// The ref attribute is required once ProgramRef is present.
			String programReference = programReferenceNode.getAttributes().getNamedItem("ref").getNodeValue();
			if(XMLNodeReferenceManager.getProgramWithID(programReference)!=null)
				program= XMLNodeReferenceManager.getProgramWithID(programReference);
			else{
				// Not loaded yet: load the program from the node its id refers to
				Node programNode = XMLNodeReferenceManager.getNodeFromID(programReference);
				BasicProgramXMLNodeLoader programLoader = new BasicProgramXMLNodeLoader(true);
				program = programLoader.load(programNode, reporter);
			}
		}
		dummyProgramCall = new DummyBasicDynStatementProgramCall(name, program, parameters);
		dummyProgramCall.setReporter(reporter);
		return dummyProgramCall;
	}
}
