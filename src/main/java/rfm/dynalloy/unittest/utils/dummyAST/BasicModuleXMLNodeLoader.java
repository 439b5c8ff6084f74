/*
 * Builds a dummy module from a Module element: the required Name attribute, an optional Path
 * attribute and up to eight optional declaration sections. The child nodes of each section that is
 * present go to an XMLNodeListLoader, together with a fresh list to fill, the element name to
 * collect and a loader for that kind of declaration. Imported modules recurse into this same
 * loader. Predicates, functions, actions and programs are loaded with a true flag; for programs
 * this registers each one by its id in XMLNodeReferenceManager, so program calls can find it. The
 * reporter is attached last.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicModuleXMLNodeLoader implements XMLNodeLoader<DummyBasicModule>{

	@Override
	public DummyBasicModule load(Node inNode, TestReporter reporter)throws SAXException  {
		
		String name=inNode.getAttributes().getNamedItem("Name").getNodeValue();
		Node pathNode = inNode.getAttributes().getNamedItem("Path");
		// Path is optional, and a missing attribute leaves it null; Name on the line above is
		// required.
		String path = pathNode==null ? null : pathNode.getNodeValue();

		// Each list stays null, not empty, when its section is absent, so a missing section and an
		// empty one reach DummyBasicModule as different values.
		List<DummyBasicModule> importedModules = null;
		List<DummyBasicSig> declaredSignatures = null;
		List<DummyBasicPred> declaredPredicates = null;
		List<DummyBasicFun> declaredFunctions = null;
		List<DummyBasicFact> declaredFacts = null;
		List<DummyBasicAction> declaredActions = null;
		List<DummyBasicDynProgram> declaredPrograms = null;
		List<DummyBasicDynAssert> declaredAsserts = null;	
		
		// Section names in the order they are given to XMLOptionalElementsSequence, which is built
		// over inNode and queried below with exist and get by these same strings.
		List<String> optionalElements = Arrays.asList("ImportedModules", "DeclaredSignatures", 
				"DeclaredPredicates", "DeclaredFunctions", "DeclaredFacts", "DeclaredActions", "DeclaredPrograms", "DeclaredAsserts");
		XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence(optionalElements, inNode);
		
		if(oes.exist("ImportedModules")){
			Node importedModulesNode = oes.get("ImportedModules");
			importedModules = new LinkedList<DummyBasicModule>();
			NodeList importedModulesListNode = importedModulesNode.getChildNodes();
			// Imported modules are loaded with a new instance of this same class, so nested
			// imports recurse as deep as the XML goes.
			BasicModuleXMLNodeLoader moduleLoader = new BasicModuleXMLNodeLoader();
			XMLNodeListLoader<DummyBasicModule> listLoader = new XMLNodeListLoader<DummyBasicModule>();
			listLoader.load(importedModulesListNode, importedModules, "Module", moduleLoader, reporter);
		}
		if(oes.exist("DeclaredSignatures")){
			Node declaredSignaturesNode = oes.get("DeclaredSignatures");
			declaredSignatures = new LinkedList<DummyBasicSig>();
			NodeList declaredSignaturesListNode = declaredSignaturesNode.getChildNodes();
			BasicSignatureXMLNodeLoader signatureLoader = new BasicSignatureXMLNodeLoader();
			XMLNodeListLoader<DummyBasicSig> listLoader = new XMLNodeListLoader<DummyBasicSig>();
			listLoader.load(declaredSignaturesListNode, declaredSignatures, "Signature", signatureLoader, reporter);
		}
		if(oes.exist("DeclaredPredicates")){
			Node declaredPredicatesNode = oes.get("DeclaredPredicates");
			declaredPredicates = new LinkedList<DummyBasicPred>();
			NodeList declaredPredicatesListNode = declaredPredicatesNode.getChildNodes();
			// Passing true here, as for functions, actions and programs below, asks the loader to
			// save what it builds; for BasicProgramXMLNodeLoader this means every DynProgram
			// element needs an id attribute.
			PredicateWithParamsXMLNodeLoader predicateLoader = new PredicateWithParamsXMLNodeLoader(true);
			XMLNodeListLoader<DummyBasicPred> listLoader = new XMLNodeListLoader<DummyBasicPred>();
			listLoader.load(declaredPredicatesListNode, declaredPredicates, "Pred", predicateLoader, reporter);
		}
		if(oes.exist("DeclaredFunctions")){
			Node declaredFunctionsNode = oes.get("DeclaredFunctions");
			declaredFunctions = new LinkedList<DummyBasicFun>();
			NodeList declaredFunctionsListNode = declaredFunctionsNode.getChildNodes();
			FunctionWithParamsXMLNodeLoader functionLoader = new FunctionWithParamsXMLNodeLoader(true);
			XMLNodeListLoader<DummyBasicFun> listLoader = new XMLNodeListLoader<DummyBasicFun>();
			listLoader.load(declaredFunctionsListNode, declaredFunctions, "Fun", functionLoader, reporter);
		}
		if(oes.exist("DeclaredFacts")){
			Node declaredFactsNode = oes.get("DeclaredFacts");
			declaredFacts = new LinkedList<DummyBasicFact>();
			NodeList declaredFactsListNode = declaredFactsNode.getChildNodes();
			BasicFactXMLNodeLoader factLoader = new BasicFactXMLNodeLoader();
			XMLNodeListLoader<DummyBasicFact> listLoader = new XMLNodeListLoader<DummyBasicFact>();
			listLoader.load(declaredFactsListNode, declaredFacts, "Fact", factLoader, reporter);
		}
		if(oes.exist("DeclaredActions")){
			Node declaredActionsNode = oes.get("DeclaredActions");
			declaredActions = new LinkedList<DummyBasicAction>();
			NodeList declaredActionsListNode = declaredActionsNode.getChildNodes();
			BasicActionXMLNodeLoader actionLoader = new BasicActionXMLNodeLoader(true);
			XMLNodeListLoader<DummyBasicAction> listLoader = new XMLNodeListLoader<DummyBasicAction>();
			// Actions and programs are collected from DynAction and DynProgram elements, not from
			// elements named Action or Program.
			listLoader.load(declaredActionsListNode, declaredActions, "DynAction", actionLoader, reporter);
		}
		if(oes.exist("DeclaredPrograms")){
			Node declaredProgramsNode = oes.get("DeclaredPrograms");
			declaredPrograms = new LinkedList<DummyBasicDynProgram>();
			NodeList declaredProgramsListNode = declaredProgramsNode.getChildNodes();
			BasicProgramXMLNodeLoader programLoader = new BasicProgramXMLNodeLoader(true);
			XMLNodeListLoader<DummyBasicDynProgram> listLoader = new XMLNodeListLoader<DummyBasicDynProgram>();
			listLoader.load(declaredProgramsListNode, declaredPrograms, "DynProgram", programLoader, reporter);
		}
		if(oes.exist("DeclaredAsserts")){
			Node declaredAssertsNode = oes.get("DeclaredAsserts");
			declaredAsserts = new LinkedList<DummyBasicDynAssert>();
			NodeList declaredAssertsListNode = declaredAssertsNode.getChildNodes();
			BasicAssertXMLNodeLoader assertLoader = new BasicAssertXMLNodeLoader();
			XMLNodeListLoader<DummyBasicDynAssert> listLoader = new XMLNodeListLoader<DummyBasicDynAssert>();
			listLoader.load(declaredAssertsListNode, declaredAsserts, "DynAssert", assertLoader, reporter);
		}	
		// Asserts are passed before programs here, the reverse of the section order above, so keep
		// this argument order in step with the DummyBasicModule constructor when editing.
		DummyBasicModule dummyModule = new DummyBasicModule(name, path, importedModules, declaredSignatures, declaredPredicates, declaredFunctions, declaredFacts, declaredActions, declaredAsserts, declaredPrograms);
		dummyModule.setReporter(reporter);	
		return dummyModule;
	}

	
}
