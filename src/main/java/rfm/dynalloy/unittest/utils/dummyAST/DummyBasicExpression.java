package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.List;

import rfm.dynalloyCompiler.ast.Expr;

/**
 * Expected expression. Subclasses check the kind of the compiled expression in validateBasicInfo
 * and its contents in validateInnerStructureInfo, which runs only after the kind matched.
 */
public abstract class DummyBasicExpression extends DummyBasicASTNode {

	/**
	 * Kinds of constants. The names must equal those of ExprConstant.Op, since constants are
	 * compared by name().
	 */
	public static enum Type {TRUE, FALSE, IDEN, MIN, MAX, NEXT, EMPTYNESS, STRING, NUMBER};

	/**
	 * A missing expression fails. Otherwise the inner structure is checked only when the basic
	 * checks pass, so subclasses may cast there without checking.
	 */
	public boolean validate(Expr expressionToValidate) {
		if(expressionToValidate == null) {
			report("expected an expression but got none");
			return false;
		}
		boolean validate = validateBasicInfo(expressionToValidate);
		validate = validate && validateInnerStructureInfo(expressionToValidate);
		if(!validate) {
			report("failed to validate expression "+expressionToValidate.getClass().getSimpleName()+" "+expressionToValidate);
		}
		return validate;
	}

	protected abstract boolean validateBasicInfo(Expr expressionToValidate);

	protected abstract boolean validateInnerStructureInfo(Expr expressionToValidate);

	public abstract String getExpression();

	/**
	 * The variables the expression uses, as listed in the fixture.
	 */
	public abstract List<DummyBasicVar> collectVariables();
}
