/*
 * Base for the expected-statement classes. Each subclass checks a real DynStatement of its own
 * kind and returns itself, or a rewritten copy, from flatenize and translateToStarAndTestOps. It
 * also supplies the positional argument check used by call statements.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.List;

import rfm.dynalloyCompiler.ast.DynStatement;
import rfm.dynalloyCompiler.ast.ExprVar;

public abstract class DummyBasicDynStatement extends DummyBasicASTNode{
	public abstract boolean validate(DynStatement statement);
	public abstract DummyBasicDynStatement flatenize();
	public abstract DummyBasicDynStatement translateToStarAndTestOps();

	/**
	 * Checks a call's arguments against the expected ones, as action and program calls do. A null
	 * expected list turns the check off.
	 */
	protected boolean validateArguments(List<DummyBasicVar> arguments, List<ExprVar> argumentsToValidate){
		incLevel();
		boolean validate=true;
		if(arguments!=null){
			int dummyArguments=arguments.size();
			// argumentsToValidate must be non-null whenever arguments is non-null.
			int argumentsToCheck = argumentsToValidate.size();
			// Arguments are matched by position, not by label. The sizes must agree, then the i-th
			// expected var checks the i-th real one, stopping at the first mismatch. For example,
			// 2 expected against 3 given reports "expected 2 arguments, but got 3 instead".
			validate=(dummyArguments==argumentsToCheck);
			if(validate){
				int index=0;
				for(DummyBasicVar arg : arguments){
					validate=arg.validate(argumentsToValidate.get(index));
					if(!validate){
						report("failed to validate argument ("+index+") "+arg.label);
						break;
					}
					index++;
				}
			}else{
				report("expected "+dummyArguments+" arguments, but got "+argumentsToCheck+" instead");
			}
		}
		decLevel();
		return validate;
	}
}
