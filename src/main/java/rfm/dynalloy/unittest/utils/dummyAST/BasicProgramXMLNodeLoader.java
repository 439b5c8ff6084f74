/*
 * Builds a dummy program from its Name attribute, an optional list of typed parameters and an
 * optional statement block loaded by BasicBlockXMLNodeLoader. When saveProgram is true, the
 * element's id attribute is read and the finished program is registered in
 * XMLNodeReferenceManager. BasicProgramCallXMLNodeLoader later resolves a ProgramRef to this
 * object through that registration.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicProgramXMLNodeLoader implements XMLNodeLoader<DummyBasicDynProgram>{

	/**
	 * False by default; when true, the id attribute is required.
	 */
	protected boolean saveProgram;
	
	public BasicProgramXMLNodeLoader(){
		this.saveProgram = false;
	}
	
	public BasicProgramXMLNodeLoader(boolean saveProgram) {
		this.saveProgram = saveProgram;
	}
	
	@Override
	public DummyBasicDynProgram load(Node inNode, TestReporter reporter) throws SAXException {
		DummyBasicDynProgram dummyProgram = null;
		String name = inNode.getAttributes().getNamedItem("Name").getNodeValue();
		String programID = null;
		if(saveProgram)
			programID = inNode.getAttributes().getNamedItem("id").getNodeValue();
		List<DummyBasicVar> parameters = null;
		// Stays null when there is no DynStatementBlock child.
		DummyBasicDynStatementBlock block = null;
		List<String> innerElements = Arrays.asList("Parameters", "DynStatementBlock");
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence(innerElements, inNode);
		if(oes.exist("Parameters")){
			Node parametersNode = oes.get("Parameters");
			parameters = new LinkedList<DummyBasicVar>();
			NodeList parametersListNode = parametersNode.getChildNodes();
			VarWithTypeXMLNodeLoader varLoader = new VarWithTypeXMLNodeLoader();
			XMLNodeListLoader<DummyBasicVar> listLoader = new XMLNodeListLoader<DummyBasicVar>();
			listLoader.load(parametersListNode, parameters, "Var", varLoader, reporter);
		}
		if(oes.exist("DynStatementBlock")){
			Node blockNode = oes.get("DynStatementBlock");
			BasicBlockXMLNodeLoader blockLoader = new BasicBlockXMLNodeLoader();			
			block=blockLoader.load(blockNode, reporter);
		}
		dummyProgram = new DummyBasicDynProgram(name, parameters, block);
		dummyProgram.setReporter(reporter);
		// Registration happens only after the parameters and block are fully loaded, so anything
		// looked up while loading the block cannot yet find this program by its id.
		if(programID != null)
			XMLNodeReferenceManager.saveProgram(dummyProgram, programID);
		return dummyProgram;
	}

}
