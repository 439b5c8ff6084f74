/*
 * Builds a dummy predicate from its Name attribute. When constructed with true, it also registers
 * the predicate in XMLNodeReferenceManager under the element's id attribute.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import org.w3c.dom.Node;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicPredicateXMLNodeLoader implements XMLNodeLoader<DummyBasicPred>{

	/**
	 * False by default; when true, every loaded element must carry an id attribute, or reading it
	 * fails.
	 */
	protected boolean savePredicate;
	
	public BasicPredicateXMLNodeLoader(){
		super();
		this.savePredicate = false;
	}
	
	public BasicPredicateXMLNodeLoader(boolean savePredicate) {
		super();
		this.savePredicate = savePredicate;
	}
	
	@Override
	public DummyBasicPred load(Node inNode, TestReporter reporter) {
		String name=inNode.getAttributes().getNamedItem("Name").getNodeValue();
		String predicateID = null;
		if(savePredicate)
			predicateID=inNode.getAttributes().getNamedItem("id").getNodeValue();
		DummyBasicPred dummyPred=new DummyBasicPred(name);
		dummyPred.setReporter(reporter);
		if(predicateID!=null)
			XMLNodeReferenceManager.savePredicate(dummyPred, predicateID);
		return dummyPred;
	}

}
