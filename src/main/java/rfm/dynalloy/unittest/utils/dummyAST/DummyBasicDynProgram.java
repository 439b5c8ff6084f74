/*
 * Holds the expected name, parameters and body of a DynProgram and checks a parsed program against
 * them. validate compares the cleaned name, then the parameters, then the body, and stops at the
 * first failing step. Each step wraps its reports in incLevel and decLevel. flatenize and
 * translateWhilesAndConditionalsToStarAndTestOp return a new expected program with the same name
 * and parameters. Its body is rewritten by the block's method of the same kind.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rfm.dynalloyCompiler.ast.DynProgram;
import rfm.dynalloyCompiler.ast.DynStatementBlock;
import rfm.dynalloyCompiler.ast.ExprVar;

public class DummyBasicDynProgram extends DummyBasicASTNode {
	protected Map<String, DummyBasicVar> parameters;
	protected DummyBasicDynStatementBlock body;
	
	
	public DummyBasicDynProgram(String label,List<DummyBasicVar> parameters, DummyBasicDynStatementBlock body){
		this.label=label;
		// Keyed by label; a null list leaves the map null, which turns the parameter check off.
		this.parameters=(parameters==null)?null:new HashMap<String, DummyBasicVar>();
		if(this.parameters!=null){
			for(DummyBasicVar dv : parameters) this.parameters.put(dv.label ,dv);
		}
		this.body=body;
	}
	
	public boolean validate(DynProgram programToValidate){
		boolean validate=
				validateProgramName(cleanName(programToValidate.label)) &&
				validateParameters(programToValidate.params()) &&
				validateBody(programToValidate.getBody());
		if(!validate){
			report("failed to validate program "+this.label);
		}
		return validate;
	}
	
	protected boolean validateProgramName(String nameToValidate){
		incLevel();
		boolean validate=this.label.compareTo(nameToValidate)==0;
		if(!validate)
			report("expected program name was "+this.label+" but got "+nameToValidate+" instead");
		decLevel();
		return validate;
	}
	protected boolean validateParameters(List<ExprVar> parametersToValidate){
		incLevel();
		boolean validate=true;
		if(this.parameters!=null){
			// Counts are compared before any lookup, so a program with an extra or missing
			// parameter fails at once. For example, 2 expected against 3 given reports "expected 2
			// but got 3 instead".
			int expectedParameters=this.parameters.size();
			int obtainedParameters=parametersToValidate.size();
			validate = (expectedParameters==obtainedParameters);
			if(validate){
				for(ExprVar paramToValidate : parametersToValidate){
					if(this.parameters.containsKey(cleanName(paramToValidate.label))){
						DummyBasicVar dummyVar = this.parameters.get(cleanName(paramToValidate.label));
						incLevel();
						// &= keeps checking the remaining parameters after one fails, so each
						// failing parameter reports. An unknown label instead breaks out at once.
						validate &= dummyVar.validate(paramToValidate);
						decLevel();
					}else{
						validate = false;
						report("missing parameter "+cleanName(paramToValidate.label)+" for action "+this.label);
						break;
					}
				}
				if(!validate){
					report("failed to validate parameters for program "+label);
				}
			}
			else{
				report("expected "+expectedParameters+" but got "+obtainedParameters+" instead");
			}
		}
		decLevel();
		return validate;
	}
	protected boolean validateBody(DynStatementBlock body){
		incLevel();
		// this.body must be non-null, since its validate is called directly.
		boolean validate = this.body.validate(body);
		if(!validate){
			report("failed to validate body for program "+label);
		}
		decLevel();
		return validate;
	}

	protected List<DummyBasicVar> getArgumentsList(){
		// Null when parameters is null, so the rebuilt program keeps the parameter check off;
		// otherwise the values in map order.
		List<DummyBasicVar> argumentsList = (parameters==null)?null:new LinkedList<DummyBasicVar>();
		if(parameters!=null){
			Iterator<Map.Entry<String, DummyBasicVar>> it= parameters.entrySet().iterator();
			while (it.hasNext()){
				Map.Entry<String,DummyBasicVar> entry =it.next();
				argumentsList.add(entry.getValue());
			}
			return argumentsList;
		}
		return argumentsList;
	}
	/**
	 * The cast holds because a block's flatenize always ends in a new DummyBasicDynStatementBlock.
	 */
	public DummyBasicDynProgram flatenize(){
		return new DummyBasicDynProgram(this.label,
				getArgumentsList(),
				(DummyBasicDynStatementBlock)this.body.flatenize());
	}
	public DummyBasicDynProgram translateWhilesAndConditionalsToStarAndTestOp(){
		return new DummyBasicDynProgram(this.label,
				getArgumentsList(),
				(DummyBasicDynStatementBlock)this.body.translateToStarAndTestOps());
	}

}
