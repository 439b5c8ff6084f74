/*
 * Holds the expected shape of a DynAssert (name, pre- and postcondition, parameters and body) and
 * checks a parsed assert against it. validate runs the name, precondition, postcondition,
 * parameter and body checks in that order. Each step brackets its reports with incLevel and
 * decLevel. flatenize and translateWhilesAndConditionalsToStarAndTestOp build a new expected
 * assert with the same name, conditions and parameters and a body rewritten by the block's
 * matching method.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rfm.dynalloyCompiler.ast.DynAssert;
import rfm.dynalloyCompiler.ast.DynStatementBlock;
import rfm.dynalloyCompiler.ast.Expr;
import rfm.dynalloyCompiler.ast.ExprVar;

public class DummyBasicDynAssert extends DummyBasicASTNode{
	/**
	 * Keyed by the label as given, while lookups use the cleaned label of the real parameter; null
	 * switches the parameter check off.
	 */
	protected Map<String, DummyBasicVar> params;
	protected DummyBasicExpression precondition;
	protected DummyBasicExpression postcondition;
	protected DummyBasicDynStatementBlock body;
	
	public DummyBasicDynAssert(String name, 
			DummyBasicExpression precondition, 
			DummyBasicExpression postcondition, 
			List<DummyBasicVar> parameters, 
			DummyBasicDynStatementBlock body){
		this.label=name;
		this.precondition=precondition;
		this.postcondition=postcondition;
		// A null list leaves the map null, which validateParameters and getParametersList both
		// treat as "no expectation".
		this.params = (parameters==null)?null:new HashMap<String, DummyBasicVar>();
		if(this.params!=null){
			for(DummyBasicVar dv : parameters) params.put(dv.label ,dv);
		}
		this.body=body;
	}
	
	public boolean validate(DynAssert assertToValidate){
		// Short-circuit &&: after the first failing check the later ones do not run, so only that
		// check's reports come before the summary line.
		boolean validate = 
				validateName(assertToValidate.label) &&
				validateCondition(assertToValidate.getPrecondition(),true) &&
				validateCondition(assertToValidate.getPoscondition(),false) &&
				validateParameters(assertToValidate.params()) &&
				validateBody(assertToValidate.getBody());
		if(!validate){
			report("failed to validate assert "+this.label);
		}
		return validate;
	}
	protected boolean validateName(String nameToValidate){
		incLevel();
		// The real label goes through cleanName before comparison, while this.label is used as
		// given, so expected names must be written in the cleaned form.
		boolean validate = this.label.compareTo(cleanName(nameToValidate))==0;
		if(!validate)
			report("expected name was "+this.label+" but got "+cleanName(nameToValidate)+" instead");
		decLevel();
		return validate;
	}
	protected boolean validateCondition(Expr conditionToValidate, boolean isPre){
		incLevel();
		// The expression for the chosen side must be non-null, since validate is called on it
		// directly.
		DummyBasicExpression dummyCondition = (isPre)?this.precondition:this.postcondition;
		boolean validate=dummyCondition.validate(conditionToValidate);
		if(!validate){
			report("failed to validate "+
				(isPre?"precondition":"postcondition")+
				" "+dummyCondition.getExpression());
		}
		decLevel();
		return validate;
	}
	protected boolean validateParameters(List<ExprVar> paramsToValidate){
		incLevel();
		boolean validate=true;
		if(this.params!=null){
			// Iterates over the real parameters only, looking each up by cleaned label; the sizes
			// of the two lists are not compared here.
			for(ExprVar paramToValidate : paramsToValidate){
				incLevel();
				if(this.params.containsKey(cleanName(paramToValidate.label))){
					DummyBasicVar dummyVar= this.params.get(cleanName(paramToValidate.label));
					// The loop stops at the first parameter that is unexpected or fails its own
					// check.
					validate = dummyVar.validate(paramToValidate);
					if(!validate){
						report("failed to validate param "+dummyVar.label);
						break;
					}
				}
				else{
					validate=false;
					report("unexpected parameter "+cleanName(paramToValidate.label));
					break;
				}
				decLevel();
			}
		}
		decLevel();
		return validate;
	}
	protected boolean validateBody(DynStatementBlock bodyToValidate){
		incLevel();
		// body must be non-null, since its validate is called directly.
		boolean validate = this.body.validate(bodyToValidate);
		if(!validate){
			report("failed to validate body "+body.toString());
		}
		decLevel();
		return validate;
	}
	protected List<DummyBasicVar> getParametersList(){
		// Returns null when params is null, so the copy built by flatenize keeps the parameter
		// check off; otherwise the values in map order.
		List<DummyBasicVar> parametersList = (params==null)?null:new LinkedList<DummyBasicVar>();
		if(params!=null){
			Iterator<Map.Entry<String, DummyBasicVar>> it= params.entrySet().iterator();
			while (it.hasNext()){
				Map.Entry<String,DummyBasicVar> entry =it.next();
				parametersList.add(entry.getValue());
			}
			return parametersList;
		}
		return parametersList;
	}
	
	/**
	 * Conditions and parameter objects are shared with this instance, not copied; only the body is
	 * rebuilt. The cast holds because a block's flatenize always ends in a new
	 * DummyBasicDynStatementBlock.
	 */
	public DummyBasicDynAssert flatenize(){
		return new DummyBasicDynAssert(label, precondition, postcondition,
				getParametersList(), 
				(DummyBasicDynStatementBlock)body.flatenize());
	}
	/**
	 * The cast holds because a block's translateToStarAndTestOps always returns a new
	 * DummyBasicDynStatementBlock.
	 */
	public DummyBasicDynAssert translateWhilesAndConditionalsToStarAndTestOp(){
		return new DummyBasicDynAssert(label, precondition, postcondition,
				getParametersList(), 
				(DummyBasicDynStatementBlock)body.translateToStarAndTestOps());
	}
}
