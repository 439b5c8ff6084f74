/*
 * Expected repeat whose only check, once the statement class matches, is its body block one level
 * deeper. flatenize and translateToStarAndTestOps rebuild it around the transformed body with the
 * same reporter and leave it a repeat. A repeat is also the form that DummyBasicDynStatementWhile
 * translates into.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import rfm.dynalloyCompiler.ast.DynStatement;
import rfm.dynalloyCompiler.ast.DynStatementRepeat;

/**
 * Expected repeat, matched against DynStatementRepeat by its body block.
 */
public class DummyBasicDynStatementRepeat extends DummyBasicDynStatement{
	protected DummyBasicDynStatementBlock body;

	public DummyBasicDynStatementRepeat(DummyBasicDynStatementBlock body){
		this.body=body;
	}

	@Override
	public boolean validate(DynStatement statement) {
		if(statement instanceof DynStatementRepeat){
			return this.validate((DynStatementRepeat) statement);
		}
		else{
			report("expected a DynStatementRepeat but got "+statement.getClass().getSimpleName()+" instead");
			return false;
		}
	}

	protected boolean validate(DynStatementRepeat dynRepeatToValidate){
		incLevel();
		boolean validate = this.body.validate(dynRepeatToValidate.getBody());
		// The level is restored before this node's own failure report, so that report sits at this
		// node's level, after the body's report.
		decLevel();
		if(!validate)
			report("failed to validate repeat "+this.toString());
		return validate;
	}

	@Override
	public String toString(){
		return "repeat "+this.body.toString();
	}

	/**
	 * A block's flatenize and translateToStarAndTestOps always return a block, so the casts hold.
	 */
	@Override
	public DummyBasicDynStatement flatenize() {
		DummyBasicDynStatementRepeat flattened = new DummyBasicDynStatementRepeat((DummyBasicDynStatementBlock) this.body.flatenize());
		flattened.setReporter(reporter);
		return flattened;
	}

	@Override
	public DummyBasicDynStatement translateToStarAndTestOps() {
		// Translation keeps the repeat itself and only translates the body.
		DummyBasicDynStatementRepeat translated = new DummyBasicDynStatementRepeat((DummyBasicDynStatementBlock) this.body.translateToStarAndTestOps());
		translated.setReporter(reporter);
		return translated;
	}
}
