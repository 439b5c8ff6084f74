/*
 * Extends the predicate check with expected parameters. validateInnerStructureInfo compares
 * count() with the number of expected parameters. If they are equal, it walks params(), looking
 * each one up by its cleaned label and validating it. It stops with a report at the first missing
 * or failing parameter. toString renders the predicate with its parameters.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rfm.dynalloyCompiler.ast.ExprVar;
import rfm.dynalloyCompiler.ast.Func;

public class DummyPredWithParams extends DummyBasicPred {

	/**
	 * Null skips all parameter checks. The keys are the raw labels given at construction, while
	 * lookups use cleaned parsed labels.
	 */
	protected Map<String, DummyBasicVar> parameters;

	public DummyPredWithParams(String label, List<DummyBasicVar> params) {
		super(label);
		this.parameters = params == null ? null
				: new HashMap<String, DummyBasicVar>();
		if (this.parameters != null) {
			for (DummyBasicVar dv : params) {
				this.parameters.put(dv.label, dv);
			}
		}
	}

	@Override
	protected boolean validateInnerStructureInfo(Func predToValidate) {
		incLevel();
		boolean validate = true;
		if (parameters != null) {
			int expectedParameters = parameters.size();
			int obtainedParameters = predToValidate.count();
			// A count mismatch sets validate to false and goes to the else branch, which reports
			// both numbers; no names are compared in that case.
			validate = expectedParameters == obtainedParameters;
			if (validate) {
				for (ExprVar paramToValidate : predToValidate.params()) {
					// Parsed labels are cleaned before the lookup, unlike the function version, so
					// a parameter matches only if its cleaned label equals the raw expected key.
					String paramsName = cleanName(paramToValidate.label);
					if (!parameters.containsKey(paramsName)) {
						validate = false;
						report("missing parameter " + paramsName);
						break;
					} else {
						DummyBasicVar dummyVar = parameters.get(paramsName);
						incLevel();
						validate = dummyVar.validate(paramToValidate);
						decLevel();
						// A failing parameter also gets this extra report naming it, then the loop
						// stops; later parameters go unchecked.
						if (!validate) {
							report("failed to validate parameter "
									+ paramsName);
							break;
						}
					}
				}
			} else {
				report("expected " + expectedParameters
						+ " parameters, but got " + obtainedParameters
						+ " instead");
			}
		}
		decLevel();
		return validate;
	}

	@Override
	public String toString() {
		// super.toString supplies "pred name", so the result looks like "pred p(var x, var y)", in
		// HashMap order, or "pred p(<NO PARAMS DEFINED>)" when parameters is null.
		String funAsString = super.toString();
		funAsString += "(";
		if (parameters != null) {
			Iterator<DummyBasicVar> varsIt = parameters.values().iterator();
			while (varsIt.hasNext()) {
				DummyBasicVar var = varsIt.next();
				funAsString += var.toString();
				if (varsIt.hasNext()) {
					funAsString += ", ";
				}
			}
		} else {
			funAsString += "<NO PARAMS DEFINED>";
		}
		funAsString += ")";
		return funAsString;
	}
	
	
	

}
