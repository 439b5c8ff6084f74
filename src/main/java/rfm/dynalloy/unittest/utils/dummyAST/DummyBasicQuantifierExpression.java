/*
 * Describes an expected quantifier expression, made of an operator and a set of bound variables,
 * and checks a parsed ExprQt against it. validateBasicInfo confirms the node is an ExprQt whose
 * operator has the same name. validateInnerStructureInfo casts to ExprQt without checking, so it
 * must only be reached after the basic check has accepted the node. It then matches every declared
 * name against the expected variables. getExpression and collectVariables expose the same
 * variables for printing and gathering.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rfm.dynalloy.ConstList;
import rfm.dynalloyCompiler.ast.Decl;
import rfm.dynalloyCompiler.ast.Expr;
import rfm.dynalloyCompiler.ast.ExprHasName;
import rfm.dynalloyCompiler.ast.ExprQt;
import rfm.dynalloyCompiler.ast.ExprVar;

public class DummyBasicQuantifierExpression extends DummyBasicExpression {
 
	/**
	 * The constants are matched against the parsed operator through name(), so each must be
	 * spelled exactly like the corresponding operator constant of ExprQt.
	 */
	protected static enum QuantifierOperator {ALL, NO, LONE, ONE, SOME, SUM, COMPREHENSION};
	
	private QuantifierOperator op;
	/**
	 * Null means bound variables are not checked at all. Otherwise the keys are cleaned names, so
	 * two expected variables with the same cleaned name collapse into the last one given.
	 */
	private Map<String,DummyBasicVar> parameters;
	
	public DummyBasicQuantifierExpression(QuantifierOperator op, List<DummyBasicVar> parameters){
		this.op = op;
		this.parameters = parameters==null?null:new HashMap<String, DummyBasicVar>();
		if(this.parameters!=null){
			for(DummyBasicVar dv: parameters){
				this.parameters.put(cleanName(dv.label), dv);
			}
		}
	}

	@Override
	protected boolean validateBasicInfo(Expr expressionToValidate) {
		boolean validate = true;
		incLevel();
		if(expressionToValidate instanceof ExprQt){
			ExprQt quantifierExpression = (ExprQt)expressionToValidate;
			// The two enum types differ, so the operators are compared by name string; for example
			// ALL matches only an operator whose name() is "ALL".
			if(quantifierExpression.op.name().compareTo(op.name())!=0){
				report("Quantifier expression "+op.name()+" operator expected but got "+quantifierExpression.op.name()+" instead");
				validate = false;
			}
		}else{
			report("expected a Quantifier Expression (ExprQt) but got "+expressionToValidate.getClass().getSimpleName()+" instead");
			validate = false;
		}
		decLevel();
		return validate;
	}

	@Override
	protected boolean validateInnerStructureInfo(Expr expressionToValidate) {
		boolean validate = true;
		incLevel();
		ExprQt quantifierExpression = (ExprQt) expressionToValidate;
		
		if(parameters!=null){
			// The count must match before any names are compared. After that only membership is
			// checked, not order: with expected {x, y}, a quantifier declaring "y, x" passes as
			// long as each variable also validates.
			int expectedParameters = parameters.size();
			int expressionParameters = quantifierExpression.count();
			if(expectedParameters==expressionParameters){
				ConstList<Decl> params = quantifierExpression.decls;
				for(Decl p:params){
					ConstList<? extends ExprHasName> vars = p.names;
					for(ExprHasName var: vars){
						if(var instanceof ExprVar){
							ExprVar varToCheck = (ExprVar) var;
							DummyBasicVar dummyVar = parameters.get(cleanName(var.label));
							if(dummyVar!=null){
								incLevel();
								// The &= keeps looping after a failing variable, so every mismatch
								// in the declarations is reported rather than only the first.
								validate &= dummyVar.validate(varToCheck);
								decLevel();
							}else{
								report("missing variable "+ cleanName(var.label));
								validate = false;
							}
						}else{
							report("variable "+var.label+" is expected to be of type ExprVar but is of type "+var.getClass().getSimpleName()+" instead");
							validate = false;
						}
					}
				}
			}else{
				report("expected "+expectedParameters+" but got "+expressionParameters+" instead");
				validate = false;
			}
		}
	
		decLevel();
		return validate;

	}

	@Override
	public String getExpression() {
		String exprAsString ="";
		exprAsString+=op.toString()+" ";
		// A quantifier built without parameters lists none, here and in collectVariables.
		if(parameters==null)
			return exprAsString.trim();
		// Parameters come from a HashMap, so their order in the string is unspecified. For
		// example, ALL with x and y gives "ALL x y" or "ALL y x".
		for(Map.Entry<String, DummyBasicVar> entry : parameters.entrySet()){
			exprAsString+= entry.getKey()+" ";
		}
		return exprAsString.trim();
	}
	
	@Override
	public List<DummyBasicVar> collectVariables() {
		List<DummyBasicVar> vars = new LinkedList<DummyBasicVar>();
		if(parameters==null)
			return vars;
		// Only the bound variables are returned, since no body expression is stored. A quantifier
		// built with null parameters yields an empty list.
		for (Map.Entry<String, DummyBasicVar> varEntry : parameters
				.entrySet()) {
			vars.add(varEntry.getValue());
		}
		return vars;
	}
	
	
}
