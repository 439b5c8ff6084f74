/*
 * Describes an expected call to a function or predicate, with its name and argument variables. It
 * checks a compiled ExprCall through the validateBasicInfo and validateInnerStructureInfo hooks.
 * The basic check confirms the node is a call, compares the called name after path cleaning, and
 * checks the function or predicate kind. The inner check then validates the callee and the
 * arguments. The class also renders itself as text and lists its arguments as variables.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rfm.dynalloy.ConstList;
import rfm.dynalloyCompiler.ast.Expr;
import rfm.dynalloyCompiler.ast.ExprCall;
import rfm.dynalloyCompiler.ast.ExprVar;

public class DummyBasicCall extends DummyBasicExpression {

	/**
	 * Keyed by label, so argument order is not checked and arguments with the same label collapse
	 * into one entry.
	 */
	protected Map<String, DummyBasicVar> parameters;
	protected DummyBasicFun function;
	protected DummyBasicPred predicate;

	/**
	 * Each constructor sets only one of function and predicate. The kind checks below look only at
	 * whether function is null.
	 */
	public DummyBasicCall(String name, DummyBasicFun function, List<DummyBasicVar> parameters) {
		this.label = name;
		this.function = function;
		this.parameters = (parameters == null) ? null : new HashMap<String, DummyBasicVar>();
		if(this.parameters != null) {
			for(DummyBasicVar dv : parameters) {
				this.parameters.put(dv.label, dv);
			}
		}
	}

	public DummyBasicCall(String name, DummyBasicPred predicate, List<DummyBasicVar> parameters) {
		this.label = name;
		this.predicate = predicate;
		this.parameters = (parameters == null) ? null : new HashMap<String, DummyBasicVar>();
		if(this.parameters != null) {
			for(DummyBasicVar dv : parameters) {
				this.parameters.put(dv.label, dv);
			}
		}
	}

	@Override
	protected boolean validateBasicInfo(Expr expressionToValidate) {
		incLevel();

		if(expressionToValidate instanceof ExprCall) {
			ExprCall callToValidate = (ExprCall) expressionToValidate;

			String expectedName = this.label;
			String obtainedName = cleanName(callToValidate.fun.label);

			if(expectedName.compareTo(obtainedName) == 0) {
				boolean expectedIsFunction = (this.function != null);
				boolean obtainedIsFunction = !(callToValidate.fun.isPred);

				// For example, an expected function call checked against a callee whose isPred is
				// true reports that a function was expected but a predicate was found.
				if(expectedIsFunction == obtainedIsFunction) {
					decLevel();
					return true;
				} else {
					report(new StringBuilder()
						.append("expecting a ").append(expectedIsFunction ? "function" : "predicate")
						.append(" but got a ").append(obtainedIsFunction ? "function" : "predicate")
						.append(" instead").toString());
				}
			} else {
				report(new StringBuilder()
					.append("expected call to ").append(expectedName)
					.append(" but got a call to ").append(obtainedName)
					.append(" instead").toString());
			}
		} else {
			report(new StringBuilder()
				.append("expected a Call Expression (ExprCall) but got ")
				.append(expressionToValidate.getClass().getSimpleName())
				.append(" instead").toString());
		}

		decLevel();

		return false;
	}

	@Override
	protected boolean validateInnerStructureInfo(Expr expressionToValidate) {
		incLevel();
		boolean validate = true;

		// Casts without a check, so this must only be called with an ExprCall, as
		// validateBasicInfo confirms.
		ExprCall callToValidate = (ExprCall) expressionToValidate;
		boolean isFunction = (this.function != null);

		// If the kinds disagree, neither branch runs and validate stays true, leaving that
		// mismatch to validateBasicInfo.
		if(isFunction && !callToValidate.fun.isPred) {
			DummyBasicFun dummyFunction = this.function;
			incLevel();
			validate = dummyFunction.validate(callToValidate.fun);
			decLevel();
			if(!validate) {
				report("failed to validate called function");
			}
		} else if(!isFunction && callToValidate.fun.isPred) {
			DummyBasicPred dummyPredicate = this.predicate;
			incLevel();
			validate = dummyPredicate.validate(callToValidate.fun);
			decLevel();
			if(!validate) {
				report("failed to validate called predicate");
			}
		}
		
		// Arguments are compared only after the callee has passed. A null parameter map skips
		// argument checks entirely.
		if(validate) {
			if(parameters != null) {
				ConstList<Expr> argumentsToValidate = callToValidate.args;
				int expectedParams = parameters.size();
				int obtainedParams = argumentsToValidate.size();
	
				validate = (expectedParams == obtainedParams) ? true : false;
	
				if(validate) {
					// Each argument is matched by its cleaned label. Unlike the action's parameter
					// loop, this one stops at the first failing argument, so only the first
					// problem is reported.
					for(Expr argToValidate : argumentsToValidate) {
						if(argToValidate instanceof ExprVar) {
							ExprVar varToValidate = (ExprVar) argToValidate;
							if(parameters.containsKey(cleanName(varToValidate.label))) {
								DummyBasicVar dummyVar = parameters.get(cleanName(varToValidate.label));
								
								incLevel();
								validate = dummyVar.validate(varToValidate);
								decLevel();
								
								if(!validate) {
									report(new StringBuilder()
										.append("failed to validate variable ")
										.append(dummyVar.label).toString());
									break;
								}
							} else {
								validate = false;
								report(new StringBuilder()
									.append("unexpected variable found ")
									.append(cleanName(varToValidate.label))
									.toString());
								break;
							}
						} else {
							validate = false;
							report(new StringBuilder()
								.append("call arguments must only be variables")
								.append(", found a ")
								.append(argToValidate.getClass().getSimpleName())
								.append(" instead").toString());
							break;
						}
					}
				} else {
					report(new StringBuilder()
						.append("expected ").append(expectedParams)
						.append(" parameters but got ").append(obtainedParams)
						.append(" instead").toString());

				}
			}
		}

		decLevel();
		return validate;
	}

	@Override
	public String getExpression() {
		// Argument names come out in HashMap iteration order, not call order, so a call f with
		// arguments a and b may render as f[a, b] or as f[b, a].
		String res = this.label + "[";
		// A call built without arguments lists none.
		if(parameters == null)
			return res + "]";
		int p = 0;
		for(Map.Entry<String, DummyBasicVar> entry : parameters.entrySet()) {
			res += entry.getKey();
			// p counts the names written so far, so a separator follows every name except the
			// last.
			if(p + 1 < parameters.size()) {
				res += ", ";
			}
			p++;
		}
		res += "]";
		return res;
	}

	@Override
	public List<DummyBasicVar> collectVariables() {
		List<DummyBasicVar> callParameters = new LinkedList<DummyBasicVar>();
		if(parameters != null) {
			for(Map.Entry<String, DummyBasicVar> varEntry : parameters.entrySet()) {
				callParameters.add(varEntry.getValue());
			}
		}
		return callParameters;
		
	}
	
	/**
	 * Tells which constructor shaped the call. This method and isPredicateCall both return false
	 * if the call was built with a null callee.
	 */
	public boolean isFunctionCall() {
		if(function != null) {
			return true;
		}
		return false;
	}
	
	public boolean isPredicateCall() {
		if(predicate != null) {
			return true;
		}
		return false;
	}
}
