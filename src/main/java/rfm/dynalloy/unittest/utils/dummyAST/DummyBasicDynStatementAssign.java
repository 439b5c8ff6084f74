/*
 * Expected form of an assignment statement: a variable and the expression assigned to it. validate
 * accepts only a DynStatementAssign. It checks the target variable and then, if that passed, the
 * expression, reporting the whole assignment when either fails. Both rewrites return this object,
 * as an assignment holds no nested statements.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import rfm.dynalloyCompiler.ast.DynStatement;
import rfm.dynalloyCompiler.ast.DynStatementAssign;
import rfm.dynalloyCompiler.ast.Expr;
import rfm.dynalloyCompiler.ast.ExprVar;

public class DummyBasicDynStatementAssign extends DummyBasicDynStatement{
	protected DummyBasicVar variable;
	protected DummyBasicExpression expression;
	
	public DummyBasicDynStatementAssign(DummyBasicVar variable, DummyBasicExpression expression){
		this.variable=variable;
		this.expression=expression;
	}
	
	public boolean validate(DynStatement statement) {
		if(statement instanceof DynStatementAssign){
			// The cast selects the DynStatementAssign overload rather than recursing into this
			// method.
			return this.validate((DynStatementAssign) statement);
		}
		else{
			report("expected a DynStatementAssign but got "+statement.getClass().getSimpleName()+" instead");
			return false;
		}
	}
	
	protected boolean validate(DynStatementAssign dynAssignmentToValidate){
		// && skips the expression check once the variable has failed.
		boolean validate=validateVariable(dynAssignmentToValidate.getVarName()) && 
						 validateExpression(dynAssignmentToValidate.getExpression());
		if(!validate)
			report("failed to validate DynStatementAssign "+this.variable.label+" = "+this.expression.getExpression());
		return validate;
	}
	
	protected boolean validateVariable(ExprVar variableToValidate){
		incLevel();
		boolean validate = this.variable.validate(variableToValidate);
		if(!validate){
			report("failed to validate variable "+this.variable.label);
		}
		decLevel();
		return validate;
	}
	
	protected boolean validateExpression(Expr expressionToValidate){
		incLevel();
		boolean validate = this.expression.validate(expressionToValidate);
		if(!validate){
			report("failed to validate expression "+this.expression.getExpression());
		}
		decLevel();
		return validate;
	}
	
	public String toString(){
		// Unlike the failure report in validate, which uses the variable's label, this prints the
		// variable through its toString.
		return this.variable+" = "+this.expression.getExpression();
	}

	@Override
	public DummyBasicDynStatement flatenize() {
		return this;
	}

	@Override
	public DummyBasicDynStatement translateToStarAndTestOps() {
		return this;
	}
}
