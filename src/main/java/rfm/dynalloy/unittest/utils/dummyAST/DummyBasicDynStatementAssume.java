/*
 * Expected form of an assume statement, holding only the condition expression. validate accepts
 * only a DynStatementAssume and checks its condition against the expected expression. On failure
 * it adds one report for the expression and another for the assume. Both rewrites return this
 * object unchanged.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import rfm.dynalloyCompiler.ast.DynStatement;
import rfm.dynalloyCompiler.ast.DynStatementAssume;
import rfm.dynalloyCompiler.ast.Expr;

public class DummyBasicDynStatementAssume extends DummyBasicDynStatement{
	protected DummyBasicExpression expression;
	
	public DummyBasicDynStatementAssume(DummyBasicExpression expression){
		this.expression=expression;
	}
	
	@Override
	public boolean validate(DynStatement statement) {
		if(statement instanceof DynStatementAssume)
			return this.validate((DynStatementAssume) statement);
		else{
			report("expected a DynStatementAssume but got "+statement.getClass().getSimpleName()+" instead");
			return false;
		}
	}

	protected boolean validate(DynStatementAssume dynAssumeToValidate){
		boolean validate = this.validateExpression(dynAssumeToValidate.getCondition());
		if(!validate)
			report("failed tu validate Assume "+this.expression.getExpression());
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
		// For example, with a DummyBasicComplexExpression inside this prints "Assume [Complex
		// Expression]".
		return "Assume ["+this.expression.getExpression()+"]";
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
