/*
 * Expected form of an action call statement: its action name, its arguments in order and the
 * action it resolves to. validate first checks the statement kind, then the name, then the
 * positional arguments through the inherited validateArguments, and then the called action. It
 * stops at the first failure. validateAction also requires the action's count() to equal the
 * number of expected arguments. Neither rewrite changes a call, so both return the same object.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.List;

import rfm.dynalloyCompiler.ast.DynAction;
import rfm.dynalloyCompiler.ast.DynStatement;
import rfm.dynalloyCompiler.ast.DynStatementActionCall;

public class DummyBasicDynStatementActionCall extends  DummyBasicDynStatement{
	/**
	 * Ordered, unlike the maps kept by the assert and program classes; null turns off the argument
	 * and count checks.
	 */
	protected List<DummyBasicVar> arguments;
	protected DummyBasicAction action;
	
	public DummyBasicDynStatementActionCall(String label, List<DummyBasicVar> arguments, DummyBasicAction action){
		this.label=label;
		this.arguments=arguments;
		this.action=action;
	}
	
	public boolean validate(DynStatement statement){
		if(statement instanceof DynStatementActionCall){
			// The cast selects the DynStatementActionCall overload; without it, the call would
			// resolve back to this method.
			return this.validate((DynStatementActionCall) statement);
		}
		else{
			report("expected a DynStatementActionCall but got "+statement.getClass().getSimpleName()+" instead");
			return false;
		}
	}
	
	protected boolean validate(DynStatementActionCall dynActionCallToValidate){
		boolean validate = 
				validateLabel(dynActionCallToValidate.getActionName()) &&
				validateArguments(arguments, dynActionCallToValidate.params()) &&
				validateAction(dynActionCallToValidate.getAction());
		if(!validate)
			report("failed to validate DynStatementActionCall "+this.label);
		return validate;
	}
	
	protected boolean validateLabel(String label){
		incLevel();
		// Compared as given: unlike names in the assert and program classes, the action name is
		// not passed through cleanName.
		boolean validate = this.label.compareTo(label)==0;
		if(!validate){
			report("expected DynStatementActionCall label : "+this.label+" but got "+label+" instead");
		}
		decLevel();
		return validate;
	}
	
	protected boolean validateAction(DynAction actionToValidate){
		incLevel();
		boolean validate = this.action.validate(actionToValidate);
		if(!validate){
			report("failed to validate action "+this.action.label);
		}else{
			// The count check runs only after the action itself validated; e.g. count() returning
			// 2 against 3 expected arguments fails.
			int actionParameters = actionToValidate.count();
			// A null arguments list turns this check off, as it does in validateArguments.
			int actionArguments = this.arguments==null ? actionParameters : this.arguments.size();
			validate = (actionParameters==actionArguments);
			if(!validate){
				report("action have "+actionParameters+" but it's being called with "+
						actionArguments+" arguments");
			}
		}
		decLevel();
		return validate;
	}
	
	@Override
	public String toString(){
		// Builds e.g. "f(a, b)" from the cleaned argument labels, or "f(???)" when no argument
		// list was given.
		String res = this.label+"(";
		if(this.arguments != null){
			for(int index=0; index<this.arguments.size(); index++){
				res+=cleanName(this.arguments.get(index).label);
				if(index+1 < this.arguments.size()){
					res+=", ";
				}
			}
		}else{
			res+="???";
		}
		res+=")";
		return res;
	}
	@Override
	public DummyBasicDynStatement flatenize() {
		// A call holds no nested statements, so it is already flat.
		return this;
	}
	@Override
	public DummyBasicDynStatement translateToStarAndTestOps() {
		return this;
	}
	
	
	
}
