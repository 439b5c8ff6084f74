/*
 * Extends the function check with expected parameters. validateInnerStructureInfo first requires
 * the parsed and expected parameter counts to match. It then looks up each actual parameter by raw
 * label and validates it against its expected variable, stopping at the first missing or failing
 * one. toString renders the signature with its parameters.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rfm.dynalloyCompiler.ast.ExprVar;
import rfm.dynalloyCompiler.ast.Func;

public class DummyFunWithParams extends DummyBasicFun {

	/**
	 * Null means parameters are not checked. The keys are raw labels, so duplicate labels keep the
	 * last variable given.
	 */
	protected Map<String,DummyBasicVar> params;
	
	public DummyFunWithParams(String label, List<DummyBasicVar> params) {
		super(label);
		this.params = params==null?null:new HashMap<String, DummyBasicVar>();
		if(this.params!=null){
			for(DummyBasicVar dv: params){
				this.params.put(dv.label, dv);
			}
		}
	}

	@Override
	protected boolean validateInnerStructureInfo(Func funcToValidate) {
		incLevel();
		boolean validated = true;
		List<ExprVar> actualParams = funcToValidate.params();
		if(params!=null && actualParams.size()!=params.size()){
			int expectedParams = params.size();
			int declaredParams = actualParams.size();
			report("function "+label+" is expected to have "+expectedParams+" parameters, but have "+declaredParams);
			validated = false;
		}
		if(validated){
			if(params!=null){
				for(ExprVar p: actualParams){
					// The lookup is by raw label, not cleanName, and order is not checked. With
					// expected {a, b}, actual parameters (b, a) pass if each variable validates.
					DummyBasicVar dummyVar = params.get(p.label);
					if(dummyVar==null){
						report("missign variable "+p.label);
						validated=false;
					}
					if(!validated)
						break;
					incLevel();
					validated = dummyVar.validate(p);
					decLevel();
					if(!validated)
						break;
				}
			}
		}
		decLevel();
		return validated;
	}
	
	@Override
	public String toString(){
		String funAsString = super.toString();
		funAsString+="(";
		if(params!=null){
			// HashMap order means the parameters do not print in construction order. A typical
			// result is "fun f(var int a, var int b)", and null parameters give "fun f(<NO PARAMS
			// DEFINED>)".
			Iterator<DummyBasicVar> varsIt = params.values().iterator();
			while(varsIt.hasNext()){
				DummyBasicVar var = varsIt.next();
				funAsString+=var.toString();
				if(varsIt.hasNext()){
					funAsString+=", ";
				}
			}
		}else{
			funAsString+="<NO PARAMS DEFINED>";
		}
		funAsString+=")";
		return funAsString;
	}

}
