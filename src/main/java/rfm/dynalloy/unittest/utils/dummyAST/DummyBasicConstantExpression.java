/*
 * Describes an expected constant by a Type and its value kept as text, and checks a real
 * ExprConstant against it in two stages. validateBasicInfo first compares the constant's op name
 * with the expected type's name. validateInnerStructureInfo then compares the value. Numbers
 * become decimal strings on both sides, so the value check is a plain string comparison. A
 * constant contributes no variables.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.LinkedList;
import java.util.List;

import rfm.dynalloyCompiler.ast.Expr;
import rfm.dynalloyCompiler.ast.ExprConstant;

public class DummyBasicConstantExpression extends DummyBasicExpression{
	private Type constantType;
	private String value;
	
	public DummyBasicConstantExpression(Type constantType, String stringValue){
		this.constantType=constantType;
		this.value=stringValue;
	}
	public DummyBasicConstantExpression(Type constantType, int intValue){
		this.constantType=constantType;
		// Stored as text, e.g. 42 becomes "42", so it can match Integer.toString of the AST's num
		// field in validateInnerStructureInfo.
		this.value=Integer.toString(intValue);
	}
	
	@Override
	protected boolean validateBasicInfo(Expr expressionToValidate) {
		boolean validate=true;
		incLevel();
		if(expressionToValidate instanceof ExprConstant){
			ExprConstant constantExpression = (ExprConstant) expressionToValidate;
			// Types match by name only: the op's name must equal the Type's name exactly, e.g.
			// NUMBER against NUMBER.
			if(constantExpression.op.name().compareTo(constantType.name())!=0){
				report("Constant expression expected to be of type "+constantType.name()+" but got "+constantExpression.op.name()+" type instead");
				validate=false;
			}
		} 
		else{
			report("expected a Constant Expression (ExprConstant) but got "+ 
					expressionToValidate.getClass().getSimpleName() +" instead");
			validate=false;
		}
		decLevel();
		return validate;
	}

	@Override
	protected boolean validateInnerStructureInfo(Expr expressionToValidate) {
		boolean validate=true;
		incLevel();
		// Assumes the expression is an ExprConstant, as validateBasicInfo checks; any other Expr
		// makes this cast throw ClassCastException.
		ExprConstant constantExpression = (ExprConstant) expressionToValidate;
		String constantValue=null;
		String type=null;
			if(constantExpression.op.name().compareTo(Type.STRING.name())==0){ 
				constantValue = constantExpression.string;
				type=Type.STRING.name();
			}
			else if(constantExpression.op.name().compareTo(Type.NUMBER.name())==0){
				constantValue = Integer.toString(constantExpression.num);
				type=Type.NUMBER.name();
			}
			// Ops other than STRING and NUMBER leave constantValue null, so their value is not
			// compared and this stage passes.
			if(constantValue!=null){
				if(constantValue.compareTo(value)!=0){
					report("constant expected to be a "+type+" with value "+value+" but has value "+constantValue+" instead");
					validate = false;
				}
			}
		decLevel();
		return validate;
	}

	@Override
	public String getExpression() {
		// Used in the failure messages of the statements that hold this expression.
		return constantType.toString()+" "+value;
	}

	@Override
	public List<DummyBasicVar> collectVariables() {
		return new LinkedList<DummyBasicVar>();
	}
}
