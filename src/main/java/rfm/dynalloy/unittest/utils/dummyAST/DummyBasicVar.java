/*
 * Describes an expected variable and matches a parsed ExprVar whose label is exactly equal,
 * because cleanName is overridden to return its input unchanged. The Expr overloads reject any
 * node that is not an ExprVar and otherwise dispatch to the ExprVar overloads, which subclasses
 * such as typed variables extend. getExpression and collectVariables let the variable act as a
 * leaf expression.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.Arrays;
import java.util.List;

import rfm.dynalloyCompiler.ast.Expr;
import rfm.dynalloyCompiler.ast.ExprVar;

public class DummyBasicVar extends DummyBasicExpression {

	public DummyBasicVar(String label) {
		this.label = label;
	}
	
	protected boolean validateBasicInfo(ExprVar varToValidate) {
		boolean validate = true;
		// validate is always true here, so the label comparison always runs.
		if(validate){
			if(cleanName(varToValidate.label).compareTo(label)!=0){
				report("expected variable named "+label+" but got "+ varToValidate.label  +" instead");
				validate = false;
			}
		}
		return validate;
	}

	/**
	 * This is an identity function, so variable labels are compared verbatim, with none of the
	 * cleaning applied to function, predicate or signature names.
	 */
	@Override
	protected String cleanName(String originalName) {
		return originalName;
	}

	/**
	 * This is the hook for typed subclasses; a plain variable has no inner structure, so any
	 * ExprVar passes.
	 */
	protected boolean validateInnerStructureInfo(ExprVar varToValidate) {
		return true;
	}

	@Override
	protected boolean validateBasicInfo(Expr expressionToValidate) {
		incLevel();
		// A node that is not an ExprVar is reported and rejected here. The inner-structure
		// overload below casts without checking, so it must only be reached after this returns
		// true.
		if(expressionToValidate instanceof ExprVar){
			boolean validate = validateBasicInfo((ExprVar)expressionToValidate);
			decLevel();
			return validate;
		}else{
			report("Expected and expression of type ExprVar but got an expression of type "+expressionToValidate.getClass().getSimpleName()+" instead");
		}
		decLevel();
		return false;
	}

	@Override
	protected boolean validateInnerStructureInfo(Expr expressionToValidate) {
		return validateInnerStructureInfo((ExprVar)expressionToValidate);
	}

	@Override
	public String getExpression() {
		return label;
	}


	@Override
	public List<DummyBasicVar> collectVariables() {
		// Returns a fixed-size, single-element list holding this variable.
		return Arrays.asList(this);
	}
	
	@Override
	public DummyBasicVar clone(){
		return new DummyBasicVar(label);
	}
	
	@Override
	public String toString(){
		return "var "+getExpression();
	}

}
