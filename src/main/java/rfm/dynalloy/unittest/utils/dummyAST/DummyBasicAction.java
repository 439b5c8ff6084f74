/*
 * Describes the action a test expects: its name, an optional precondition and postcondition, and
 * its parameters. It checks a compiled DynAction against this description. validate runs the name
 * check first, and only if that passes does it check the conditions and parameters, reporting a
 * failure line for the action when either check fails. Expected parts left null are skipped rather
 * than compared.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rfm.dynalloy.ConstList;
import rfm.dynalloyCompiler.ast.Decl;
import rfm.dynalloyCompiler.ast.DynAction;
import rfm.dynalloyCompiler.ast.Expr;
import rfm.dynalloyCompiler.ast.ExprHasName;
import rfm.dynalloyCompiler.ast.ExprVar;

public class DummyBasicAction extends DummyBasicASTNode {

	/**
	 * Keyed by each variable's label, so parameter order is not checked. A duplicate label
	 * replaces the earlier entry and lowers the count that is compared later.
	 */
	protected Map<String, DummyBasicVar> params;
	protected DummyBasicExpression precondition;
	protected DummyBasicExpression postcondition;
	
	public DummyBasicAction(String label
			, DummyBasicExpression precondition
			, DummyBasicExpression postcondition
			, List<DummyBasicVar> params) {
		this.label = label;
		this.precondition = precondition;
		this.postcondition = postcondition;
		// A null list keeps params null, which turns parameter checking off. An empty list gives
		// an empty map, which requires the action to have zero parameters.
		this.params = (params == null) ? null : new HashMap<String, DummyBasicVar>();
		if(this.params != null) {
			for(DummyBasicVar dv : params) {
				this.params.put(dv.label, dv);
			}
		}
	}

	public boolean validate(DynAction actionToValidate) {
		boolean validate = true;
		
		if(actionToValidate.label == null || this.label == null) {
			System.out.println("KAKONASAAAA!!!!");
		}
		
		// && short-circuits, so on a name mismatch the inner structure is neither checked nor
		// reported on.
		validate = validateBasicInfo(actionToValidate) && validateInnerStructureInfo(actionToValidate);
		
		if(!validate) {
			report(new StringBuilder()
				.append("failed to validate action ")
				.append(actionToValidate.label).toString());
		}
		
		return validate;
	}

	protected boolean validateBasicInfo(DynAction actionToValidate) {
		incLevel();
		
		boolean validate = true;
		
		// Only the action's label is cut to its last path segment, so an expected label "inc"
		// matches "module/inc".
		if(cleanName(actionToValidate.label).compareTo(label) != 0) {
			report(new StringBuilder()
				.append("expected action named ").append(label)
				.append(" but got ").append(actionToValidate.label)
				.append(" instead").toString());
			 validate = false;
		}
		
		decLevel();
		
		return validate;
	}

	protected boolean validateInnerStructureInfo(DynAction actionToValidate) {
		incLevel();

		boolean validated = true;
		boolean preconditionValidated = true;
		boolean postconditionValidated = true;
		boolean parametersValidated = true;

		if(precondition != null) {
			Expr actionPrecondition = actionToValidate.getPrecondition();
			incLevel();
			preconditionValidated = precondition.validate(actionPrecondition);
			decLevel();
			if(!preconditionValidated) {
				report(new StringBuilder()
					.append("failed to validate precondition for action ")
					.append(label).toString());
			}
		}

		if(postcondition != null) {
			Expr actionPostcondition = actionToValidate.getPoscondition();
			incLevel();
			postconditionValidated = postcondition.validate(actionPostcondition);
			decLevel();
			if(!postconditionValidated) {
				report(new StringBuilder()
					.append("failed to validate postcondition for action ")
					.append(label).toString());
			}
		}
		
		if(this.params != null) {
			int expectedParams = this.params.size();
			int actionParams = actionToValidate.count();

			if(expectedParams == actionParams) {
				ConstList<Decl> params = actionToValidate.decls;
				// Each name of each declaration is looked up by its cleaned label. A name missing
				// from the map, or one that is not an ExprVar, fails the check, but the loop keeps
				// going so that every mismatch is reported.
				for(Decl p : params) {
					ConstList<? extends ExprHasName> vars = p.names;
					for(ExprHasName var : vars) {
						if(var instanceof ExprVar) {
							ExprVar varToCheck = (ExprVar) var;
							DummyBasicVar dummyVar = this.params.get(cleanName(var.label));
							if(dummyVar != null) {
								incLevel();
								// &= keeps one failed parameter from being reset to true by later
								// ones that match.
								parametersValidated &= dummyVar.validate(varToCheck);
								decLevel();
							} else {
								report(new StringBuilder()
									.append("missing variable ")
									.append(cleanName(var.label))
									.toString());
								parametersValidated = false;
							}
						} else {
							report(new StringBuilder()
								.append("variable ").append(var.label)
								.append(" is expected to be of type ExprVar but is of type ")
								.append(var.getClass().getSimpleName())
								.append(" instead").toString());
							parametersValidated = false;
						}
					}
				}
			} else {
				report(new StringBuilder()
					.append("expected ").append(expectedParams)
					.append(" parameters for action ")
					.append(this.label)
					.append(" but got ").append(actionParams)
					.append(" instead").toString());
				parametersValidated = false;
			}
		}
		
		decLevel();
		
		validated = preconditionValidated && postconditionValidated && parametersValidated;
		
		return validated;
	}
	
	/**
	 * Returns the postcondition's variables whose label ends in a prime, such as x', and that are
	 * not keys of params. The lookup uses the full primed label, so a parameter stored as x does
	 * not exclude x'. The postcondition and params must be non-null here.
	 */
	public List<DummyBasicVar> getPosConditionPrimedVars() {
		List<DummyBasicVar> posconditionVariables = postcondition.collectVariables();
		List<DummyBasicVar> posconditionPrimedVariables = new LinkedList<DummyBasicVar>();
		for(DummyBasicVar v : posconditionVariables) {
			if(v.label.endsWith("'")) {
				posconditionPrimedVariables.add(v);
			}
		}
		List<DummyBasicVar> posconditionPrimedVars = new LinkedList<DummyBasicVar>();
		for(DummyBasicVar primedVar : posconditionPrimedVariables) {
			if(!this.params.containsKey(primedVar.label)) {
				posconditionPrimedVars.add(primedVar);
			}
		}
		return posconditionPrimedVars;
	}
}
