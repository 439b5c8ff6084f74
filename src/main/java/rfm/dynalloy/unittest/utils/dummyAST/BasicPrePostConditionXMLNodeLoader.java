/*
 * Loads the expression of a pre- or postcondition, finding it the same way as the parent loader
 * but allowing fewer kinds of inner element. Var and Constant are rejected outright, and a Call is
 * rejected when it is a function call. ComplexExpression and Quantifier are built exactly as in
 * the parent. Each rejection is a SAXException, so a bad condition stops loading instead of
 * returning null.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicPrePostConditionXMLNodeLoader extends BasicExpressionXMLNodeLoader{

	@Override
	public DummyBasicExpression load(Node inNode, TestReporter reporter) throws SAXException {
		DummyBasicExpression dummyExpression = null;
		Node firstChild = inNode.getFirstChild();
		// As in the parent, Expression must be the second child of inNode; when it is missing or
		// misnamed the method returns null, not an exception.
		Node expression = firstChild==null ? null : firstChild.getNextSibling();
		if(expression!=null && expression.getNodeName().compareTo("Expression")==0){
			Node specificExpression = expression.getFirstChild();
			if(specificExpression!=null && !nodeNameCorrespondToSubExpression(specificExpression.getNodeName()))
				specificExpression = specificExpression.getNextSibling();
			if(specificExpression != null){
				switch(specificExpression.getNodeName()){
				case "Call":
					BasicCallXMLNodeLoader callLoader=new BasicCallXMLNodeLoader();
					dummyExpression=callLoader.load(specificExpression, reporter);
					// Only a DummyBasicCall whose isFunctionCall is true is rejected; any other
					// result of the call loader passes through unchanged.
					if(dummyExpression instanceof DummyBasicCall)
						if(((DummyBasicCall) dummyExpression).isFunctionCall())
							throw new SAXException("Can't use a function call in a pre/post condition");
						
					break;
				case "Var":
					throw new SAXException("Can't use vars in a pre/post condition");
				case "Constant":
					throw new SAXException("Can't use constants in a pre/post condition");
				// Complex expressions are not checked here, so their sub-parts follow whatever
				// rules BasicComplexExpressionXMLNodeLoader applies.
				case "ComplexExpression":
					BasicComplexExpressionXMLNodeLoader complexExpressionLoader = new BasicComplexExpressionXMLNodeLoader();
					dummyExpression=complexExpressionLoader.load(specificExpression, reporter);
					break;
				case "Quantifier":
					String op = specificExpression.getAttributes().getNamedItem("Op").getNodeValue();
					DummyBasicQuantifierExpression.QuantifierOperator quantifierOp = DummyBasicQuantifierExpression.QuantifierOperator.valueOf(op.toUpperCase());
					// Left null when the quantifier has no Parameters element.
					List<DummyBasicVar> parameters = null;
					List<String> optionalElements = Arrays.asList("Parameters");
					XMLOptionalElementsSequence oes = new XMLOptionalElementsSequence(optionalElements, specificExpression);
					if(oes.exist("Parameters")){
						Node parametersNode = oes.get("Parameters");
						parameters = new LinkedList<DummyBasicVar>();
						NodeList parametersListNode = parametersNode.getChildNodes();
						VarWithTypeXMLNodeLoader parameterLoader = new VarWithTypeXMLNodeLoader();
						XMLNodeListLoader<DummyBasicVar> listLoader = new XMLNodeListLoader<DummyBasicVar>();
						listLoader.load(parametersListNode, parameters, "Var", parameterLoader, reporter);
					}
					dummyExpression=new DummyBasicQuantifierExpression(quantifierOp, parameters);
					break;										
				default:
					throw new SAXException("unknown expression "+specificExpression.getNodeName());
				}				
				dummyExpression.setReporter(reporter);
			}
		}
		return dummyExpression;
	}

}
