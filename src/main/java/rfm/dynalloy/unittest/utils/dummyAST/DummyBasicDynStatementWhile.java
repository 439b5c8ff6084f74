/*
 * Expected while loop, checked against a compiled DynStatementWhile by its condition and then its
 * body, each between incLevel and decLevel. flatenize keeps the condition node and flattens only
 * the body. translateToStarAndTestOps builds new assume, sequence, block and repeat nodes, each
 * given this node's reporter, and leaves this node as it was.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;

import rfm.dynalloyCompiler.ast.DynStatement;
import rfm.dynalloyCompiler.ast.DynStatementBlock;
import rfm.dynalloyCompiler.ast.DynStatementWhile;
import rfm.dynalloyCompiler.ast.Expr;

/**
 * Expected while loop: a condition and a body block.
 */
public class DummyBasicDynStatementWhile extends DummyBasicDynStatement{
	protected DummyBasicExpression condition;
	protected DummyBasicDynStatementBlock body;

	public DummyBasicDynStatementWhile(DummyBasicExpression condition, DummyBasicDynStatementBlock body){
		this.condition=condition;
		this.body=body;
	}

	@Override
	public boolean validate(DynStatement statement) {
		if(statement instanceof DynStatementWhile){
			return this.validate((DynStatementWhile) statement);
		}
		else{
			report("expected a DynStatementWhile but got "+statement.getClass().getSimpleName()+" instead");
			return false;
		}
	}

	protected boolean validate(DynStatementWhile dynWhileToValidate){
		// The body is not checked when the condition fails.
		boolean validate = validateCondition(dynWhileToValidate.getCondition()) &&
						   validateBody(dynWhileToValidate.getBody());
		// This comes after the failing part's own report, and toString shows the whole expected
		// loop.
		if(!validate)
			report("failed to validate DynStatementWhile "+this.toString());
		return validate;
	}

	protected boolean validateCondition(Expr conditionToValidate){
		incLevel();
		boolean validate = this.condition.validate(conditionToValidate);
		if(!validate){
			report("failed to validate condition "+this.condition.getExpression());
		}
		decLevel();
		return validate;
	}

	protected boolean validateBody(DynStatementBlock bodyToValidate){
		incLevel();
		boolean validate = this.body.validate(bodyToValidate);
		if(!validate){
			report("failed to validate body "+this.body.toString());
		}
		decLevel();
		return validate;
	}

	@Override
	public String toString(){
		return "while ["+this.condition.getExpression()+"] "+this.body.toString();
	}

	@Override
	public DummyBasicDynStatement flatenize() {
		// The cast relies on the body's flatenize returning a block.
		DummyBasicDynStatementWhile flattened = new DummyBasicDynStatementWhile(condition, (DummyBasicDynStatementBlock) body.flatenize());
		flattened.setReporter(reporter);
		return flattened;
	}

	/**
	 * Mirrors DynStatementWhile.toCoreStatement: while [c] {b} becomes
	 * (repeat {([c]? ; {b'})} ; [!c]?), where b' is the translated body. The negated condition is
	 * expected as a complex expression over the condition's variables.
	 */
	@Override
	public DummyBasicDynStatement translateToStarAndTestOps() {
		DummyBasicDynStatementAssume conditionAssume = new DummyBasicDynStatementAssume(condition);
		conditionAssume.setReporter(reporter);
		DummyBasicComplexExpression negatedCondition = new DummyBasicComplexExpression(condition.collectVariables());
		negatedCondition.setReporter(reporter);
		DummyBasicDynStatementAssume negatedConditionAssume = new DummyBasicDynStatementAssume(negatedCondition);
		negatedConditionAssume.setReporter(reporter);
		// The body is translated first, so what goes inside the repeat is the already translated
		// form b'.
		DummyBasicDynStatement translatedBody = body.translateToStarAndTestOps();

		DummyBasicDynStatements guardedBody = new DummyBasicDynStatements(DummyBasicDynStatements.Operator.SEQUENTIAL,
				Arrays.asList(conditionAssume, translatedBody));
		guardedBody.setReporter(reporter);
		// The guarded body is wrapped in a block because the repeat's body must be a
		// DummyBasicDynStatementBlock.
		DummyBasicDynStatementBlock guardedBodyBlock = new DummyBasicDynStatementBlock(guardedBody);
		guardedBodyBlock.setReporter(reporter);
		DummyBasicDynStatementRepeat repeat = new DummyBasicDynStatementRepeat(guardedBodyBlock);
		repeat.setReporter(reporter);

		// The loop becomes a two-statement sequence, repeat then negated assume, compared by
		// position. Inside another sequence it stays nested, since translation does not splice.
		DummyBasicDynStatements whileCore = new DummyBasicDynStatements(DummyBasicDynStatements.Operator.SEQUENTIAL,
				Arrays.asList(repeat, negatedConditionAssume));
		whileCore.setReporter(reporter);
		return whileCore;
	}
}
