/*
 * Expected form of a statement block wrapping exactly one statement, which validate checks against
 * the real block's body. flatenize collapses nested blocks into one. translateToStarAndTestOps
 * rewraps whatever the inner statement rewrites to.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import rfm.dynalloyCompiler.ast.DynStatement;
import rfm.dynalloyCompiler.ast.DynStatementBlock;

public class DummyBasicDynStatementBlock extends DummyBasicDynStatement{
	protected DummyBasicDynStatement statement;
	
	public DummyBasicDynStatementBlock(DummyBasicDynStatement statement){
		this.statement=statement;
	}

	@Override
	public boolean validate(DynStatement statement) {
		if(statement instanceof DynStatementBlock){
			// The cast selects the DynStatementBlock overload rather than recursing into this
			// method.
			return this.validate((DynStatementBlock) statement);
		}
		else{
			report("expected a DynStatementBlock but got "+statement.getClass().getSimpleName()+" instead");
			return false;
		}
	}
	protected boolean validate(DynStatementBlock dynBlockToValidate){
		 boolean validate = this.validateStatement(dynBlockToValidate.getBody());
		 if(!validate)
			 report("failed to validate block "+this.toString());
		 return validate;
	}
	protected boolean validateStatement(DynStatement statement){
		incLevel();
		// this.statement must be non-null; it is the only thing a block checks.
		boolean validate = this.statement.validate(statement);
		if(!validate){
			report("failed to validate block statement "+this.statement.toString());
		}
		decLevel();
		return validate;
	}
	public String toString(){
		return "{\n\t"+this.statement.toString()+"\n}";
	}
	@Override
	public DummyBasicDynStatement flatenize() {
		// Nested blocks collapse: { { s } } returns the inner block's flatenize, which builds {
		// s.flatenize() }. Any depth of nesting therefore ends as a single new block, which is why
		// callers can cast the result to a block.
		if(statement instanceof DummyBasicDynStatementBlock)
			return statement.flatenize();
		else
			return new DummyBasicDynStatementBlock(statement.flatenize());
	}
	@Override
	public DummyBasicDynStatement translateToStarAndTestOps() {
		// Always a new block, even when the inner statement comes back unchanged, so the result is
		// always a DummyBasicDynStatementBlock.
		return new DummyBasicDynStatementBlock(statement.translateToStarAndTestOps());
	}

	
}
