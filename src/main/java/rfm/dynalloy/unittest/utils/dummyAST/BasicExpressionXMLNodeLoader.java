/*
 * Turns an XML element holding an Expression child into a dummy expression object, choosing what
 * to build by the name of the Expression's inner element. Call, Var and ComplexExpression are
 * handed to their own loaders, while Constant and Quantifier are built here from attributes and an
 * optional Parameters list. The reporter is attached to the result. Null is returned when no
 * Expression element or inner element is found.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.utils.TestReporter;

public class BasicExpressionXMLNodeLoader implements XMLNodeLoader<DummyBasicExpression>{

	@Override
	public DummyBasicExpression load(Node inNode, TestReporter reporter) throws SAXException {
		DummyBasicExpression dummyExpression = null;
		Node firstChild = inNode.getFirstChild();
		// The first child is skipped, so Expression must be the second child node; in indented XML
		// the first child is the whitespace text before it.
		Node expression = firstChild==null ? null : firstChild.getNextSibling();
		if(expression!=null && expression.getNodeName().compareTo("Expression")==0){
			Node specificExpression = expression.getFirstChild();
			// Only one step forward is taken: if the next sibling also has an unknown name the
			// switch throws, and if there is none the method returns null.
			if(specificExpression!=null && !nodeNameCorrespondToSubExpression(specificExpression.getNodeName()))
				specificExpression = specificExpression.getNextSibling();
			if(specificExpression != null){
				switch(specificExpression.getNodeName()){
				case "Call":
					BasicCallXMLNodeLoader callLoader=new BasicCallXMLNodeLoader();
					dummyExpression=callLoader.load(specificExpression, reporter);
					break;
				case "Var":
					BasicVarXMLNodeLoader varLoader=new BasicVarXMLNodeLoader();
					dummyExpression=varLoader.load(specificExpression, reporter);
					break;
				case "Constant":
					String type = specificExpression.getAttributes().getNamedItem("Type").getNodeValue();
					// The Type attribute is required; its value is upper-cased and must then match
					// a constant name exactly, or valueOf throws IllegalArgumentException.
					DummyBasicExpression.Type constantType = DummyBasicExpression.Type.valueOf(type.toUpperCase());
					Node valueNode = specificExpression.getAttributes().getNamedItem("Value");
					String constantValue = valueNode==null ? null : valueNode.getNodeValue();
					dummyExpression=new DummyBasicConstantExpression(constantType, constantValue);
					break;
				case "ComplexExpression":
					BasicComplexExpressionXMLNodeLoader complexExpressionLoader = new BasicComplexExpressionXMLNodeLoader();
					dummyExpression=complexExpressionLoader.load(specificExpression, reporter);
					break;
				case "Quantifier":
					String op = specificExpression.getAttributes().getNamedItem("Op").getNodeValue();
					DummyBasicQuantifierExpression.QuantifierOperator quantifierOp = DummyBasicQuantifierExpression.QuantifierOperator.valueOf(op.toUpperCase());
					// Stays null, not an empty list, when the quantifier has no Parameters
					// element.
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

	/**
	 * Names the five inner elements the switch in load handles; the pre/post condition subclass
	 * also uses it to decide whether to skip a leading node.
	 */
	protected boolean nodeNameCorrespondToSubExpression(
			String nodeName) {
		switch(nodeName){
		case "Call":
		case "Var":
		case "Constant":
		case "Quantifier":
		case "ComplexExpression":
			return true;
		}
		return false;
	}

}
