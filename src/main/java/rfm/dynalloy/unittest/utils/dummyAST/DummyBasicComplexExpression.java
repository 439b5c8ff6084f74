/*
 * Stands in for an expected expression of any kind other than a variable, a call, a constant or a
 * quantified expression. It accepts every other Expr subclass without looking inside it. The
 * variables given to the constructor are kept by label and handed back by collectVariables.
 * Nothing here checks them against the real expression.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rfm.dynalloyCompiler.ast.Expr;
import rfm.dynalloyCompiler.ast.ExprCall;
import rfm.dynalloyCompiler.ast.ExprConstant;
import rfm.dynalloyCompiler.ast.ExprQt;
import rfm.dynalloyCompiler.ast.ExprVar;

public class DummyBasicComplexExpression extends DummyBasicExpression{
	/**
	 * Keyed by label, so two variables with the same label keep only the last one given; null when
	 * the constructor got no list.
	 */
	protected Map<String, DummyBasicVar> usedVariables;
	
	public DummyBasicComplexExpression(){
		this.usedVariables= null;
	}
	public DummyBasicComplexExpression(List<DummyBasicVar> usedVariables){
		// A null list leaves the map null rather than empty; collectVariables returns an empty
		// list in both cases.
		this.usedVariables=(usedVariables==null)?null:new HashMap<String, DummyBasicVar>();
		if(this.usedVariables!=null){ 
			for(DummyBasicVar dv : usedVariables) this.usedVariables.put(dv.label ,dv);
		}
	}
	protected boolean validateBasicInfo(Expr expressionToValidate){
		incLevel();
		boolean validate=true;
		// Each listed AST kind counts as a simple expression and is rejected; any other Expr
		// subclass passes.
		if (expressionToValidate instanceof ExprVar) 			{validate=false;} 
		else if (expressionToValidate instanceof ExprCall) 		{validate=false;} 
		else if (expressionToValidate instanceof ExprConstant) 	{validate=false;} 
		else if (expressionToValidate instanceof ExprQt) 		{validate=false;}
		if(!validate)
		report("expecting a complex expression but got a "+
				expressionToValidate.getClass().getSimpleName()+" instead");
		decLevel();
		return validate;
	}
	/**
	 * No inner check: any expression that passed validateBasicInfo is accepted as it is.
	 */
	protected boolean validateInnerStructureInfo(Expr expressionToValidate){
		return true;
	}
	public String getExpression() {
		return "Complex Expression";
	}
	/**
	 * Returns a fresh list in the map's iteration order, which for a HashMap need not match the
	 * constructor's order; empty when no variables were given.
	 */
	public List<DummyBasicVar> collectVariables() {
		List<DummyBasicVar> vars= new LinkedList<DummyBasicVar>();
		if(usedVariables!=null){
			Iterator<Map.Entry<String, DummyBasicVar>> it= usedVariables.entrySet().iterator();
			while (it.hasNext()){
				Map.Entry<String,DummyBasicVar> varEntry =it.next();
				vars.add(varEntry.getValue());
			}
			return vars;
		}
		return vars;
	}
}
