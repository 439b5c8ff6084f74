/*
 * Builds an expected function from an XML node. It reads the Name attribute, reads the id
 * attribute only when saveFunction is set, and reads an optional Parameters child whose Var
 * children are loaded as typed variables. Without a Parameters element it returns a plain
 * DummyBasicFun, which checks only kind and name. With one it returns DummyFunWithParams, which
 * also checks parameters. The result gets the reporter and, when an id was read, is registered
 * under it.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class FunctionWithParamsXMLNodeLoader implements
		XMLNodeLoader<DummyBasicFun> {

	/**
	 * When true, the node must carry an id attribute, since getNamedItem("id") is dereferenced
	 * directly.
	 */
	protected boolean saveFunction;

	public FunctionWithParamsXMLNodeLoader() {
		this.saveFunction = false;
	}

	public FunctionWithParamsXMLNodeLoader(boolean saveFunction) {
		this.saveFunction = saveFunction;
	}

	@Override
	public DummyBasicFun load(Node node, TestReporter reporter)
			throws SAXException {
		String name = node.getAttributes().getNamedItem("Name").getNodeValue();
		String functionID = null;
		if (saveFunction) {
			functionID = node.getAttributes().getNamedItem("id")
					.getNodeValue();
		}
		List<DummyBasicVar> params = null;
		List<String> innerElements = Arrays.asList("Parameters");
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence(
				innerElements, node);
		if (oes.exist("Parameters")) {
			Node parametersNode = oes.get("Parameters");
			params = new LinkedList<DummyBasicVar>();
			NodeList parametersListNode = parametersNode.getChildNodes();
			XMLNodeLoader<DummyBasicVar> varLoader = new VarWithTypeXMLNodeLoader();
			XMLNodeListLoader<DummyBasicVar> listLoader = new XMLNodeListLoader<DummyBasicVar>();
			listLoader.load(parametersListNode, params, "Var", varLoader,
					reporter);
		}
		// A present but empty Parameters element still gives a non-null list, so
		// DummyFunWithParams is chosen and the function is then expected to declare zero
		// parameters.
		DummyBasicFun dummyFun = params == null ? new DummyBasicFun(name)
				: new DummyFunWithParams(name, params);
		dummyFun.setReporter(reporter);
		if (functionID != null) {
			XMLNodeReferenceManager.saveFunction(dummyFun, functionID);
		}
		return dummyFun;
	}

}
