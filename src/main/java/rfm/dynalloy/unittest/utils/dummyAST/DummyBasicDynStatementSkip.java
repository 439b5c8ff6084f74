/*
 * Expected skip: passes for any DynStatementSkip and holds no parts, so flattening and translation
 * return the same node.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import rfm.dynalloyCompiler.ast.DynStatement;
import rfm.dynalloyCompiler.ast.DynStatementSkip;

/**
 * Expected skip; only the statement kind is compared.
 */
public class DummyBasicDynStatementSkip extends DummyBasicDynStatement{

	public DummyBasicDynStatementSkip(){
	}

	@Override
	public boolean validate(DynStatement statement) {
		if(statement instanceof DynStatementSkip)
			return true;
		report("expected a DynStatementSkip but got "+statement.getClass().getSimpleName()+" instead");
		return false;
	}

	@Override
	public String toString(){
		return "skip";
	}

	@Override
	public DummyBasicDynStatement flatenize() {
		// Returning this works because the node has no children and no fields to transform.
		return this;
	}

	@Override
	public DummyBasicDynStatement translateToStarAndTestOps() {
		return this;
	}
}
