package rfm.dynalloy.unittest.utils.dummyAST;

import rfm.dynalloyCompiler.ast.DynStatement;

/**
 * Expected statement node. Both transforms return the expected node after that rewrite.
 */
public abstract class DummyBasicDynStatement extends DummyBasicASTNode{
	public abstract boolean validate(DynStatement statement);
	public abstract DummyBasicDynStatement flatenize();
	public abstract DummyBasicDynStatement translateToStarAndTestOps();
}
