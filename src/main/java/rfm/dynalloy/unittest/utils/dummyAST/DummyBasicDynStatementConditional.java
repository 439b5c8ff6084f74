/*
 * Expected if statement, checked against a compiled DynStatementConditional. validate first
 * requires that class, then checks the condition, the then block and the else block in that order,
 * each between incLevel and decLevel, and stops at the first failure. flatenize and
 * translateToStarAndTestOps never change this node. They build new expected trees and give every
 * new node this node's reporter, so the new nodes report through the same reporter.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;

import rfm.dynalloyCompiler.ast.DynStatement;
import rfm.dynalloyCompiler.ast.DynStatementBlock;
import rfm.dynalloyCompiler.ast.DynStatementConditional;
import rfm.dynalloyCompiler.ast.Expr;

/**
 * Expected if statement: a condition, a then block and an optional else block. A missing else
 * block is expected as a block holding a skip, as DynStatementConditional.setElseBlock builds it.
 */
public class DummyBasicDynStatementConditional extends DummyBasicDynStatement{
	protected DummyBasicExpression condition;
	protected DummyBasicDynStatementBlock thenBlock;
	/**
	 * Null means the if has no else; toString then leaves out the else part.
	 */
	protected DummyBasicDynStatementBlock elseBlock;

	public DummyBasicDynStatementConditional(DummyBasicExpression condition, DummyBasicDynStatementBlock thenBlock, DummyBasicDynStatementBlock elseBlock){
		this.condition=condition;
		this.thenBlock=thenBlock;
		this.elseBlock=elseBlock;
	}

	@Override
	public boolean validate(DynStatement statement) {
		if(statement instanceof DynStatementConditional){
			return this.validate((DynStatementConditional) statement);
		}
		else{
			report("expected a DynStatementConditional but got "+statement.getClass().getSimpleName()+" instead");
			return false;
		}
	}

	protected boolean validate(DynStatementConditional dynConditionalToValidate){
		// && stops at the first failing part: condition, then block, else block.
		boolean validate = validateCondition(dynConditionalToValidate.getCondition()) &&
						   validateBlock(thenBlock, dynConditionalToValidate.getThenBlock()) &&
						   validateBlock(getElseBlockOrSkip(), dynConditionalToValidate.getElseBlock());
		// This report comes after the one made by the failing part, so the log reads from the
		// innermost mismatch outward.
		if(!validate)
			report("failed to validate DynStatementConditional "+this.toString());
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

	protected boolean validateBlock(DummyBasicDynStatementBlock dummyBlock, DynStatementBlock blockToValidate){
		incLevel();
		boolean validate = dummyBlock.validate(blockToValidate);
		if(!validate){
			report("failed to validate block "+dummyBlock.toString());
		}
		decLevel();
		return validate;
	}

	protected DummyBasicDynStatementBlock getElseBlockOrSkip(){
		if(elseBlock!=null)
			return elseBlock;
		// A new skip block is built on each call and given the same reporter, so no node is shared
		// between comparisons.
		DummyBasicDynStatementSkip skip = new DummyBasicDynStatementSkip();
		skip.setReporter(reporter);
		DummyBasicDynStatementBlock skipBlock = new DummyBasicDynStatementBlock(skip);
		skipBlock.setReporter(reporter);
		return skipBlock;
	}

	@Override
	public String toString(){
		return "if ["+this.condition.getExpression()+"] "+this.thenBlock.toString()+
				(elseBlock==null ? "" : " else "+this.elseBlock.toString());
	}

	@Override
	public DummyBasicDynStatement flatenize() {
		// Only the blocks are flattened and the condition node is shared with this one. A null
		// else stays null, so the flattened node still expects {skip}.
		DummyBasicDynStatementConditional flattened = new DummyBasicDynStatementConditional(condition,
				(DummyBasicDynStatementBlock) thenBlock.flatenize(),
				(elseBlock==null) ? null : (DummyBasicDynStatementBlock) elseBlock.flatenize());
		flattened.setReporter(reporter);
		return flattened;
	}

	/**
	 * Mirrors DynStatementConditional.toCoreStatement: if [c] {t} else {e} becomes
	 * (([c]? ; {t'}) + ([!c]? ; {e'})), where a missing else is {skip}. The negated condition is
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

		// Each side is a sequence of exactly two statements with the assume first. Sequences are
		// compared by position, so the compiled side must keep this order.
		DummyBasicDynStatements thenSide = new DummyBasicDynStatements(DummyBasicDynStatements.Operator.SEQUENTIAL,
				Arrays.asList(conditionAssume, thenBlock.translateToStarAndTestOps()));
		thenSide.setReporter(reporter);
		DummyBasicDynStatements elseSide = new DummyBasicDynStatements(DummyBasicDynStatements.Operator.SEQUENTIAL,
				Arrays.asList(negatedConditionAssume, getElseBlockOrSkip().translateToStarAndTestOps()));
		elseSide.setReporter(reporter);

		// The choice lists the then side before the else side. A choice is also compared by
		// position, so swapped branches in the compiled tree fail.
		DummyBasicDynStatements choice = new DummyBasicDynStatements(DummyBasicDynStatements.Operator.CHOICE,
				Arrays.asList(thenSide, elseSide));
		choice.setReporter(reporter);
		return choice;
	}
}
