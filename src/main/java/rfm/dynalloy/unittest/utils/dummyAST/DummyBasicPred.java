/*
 * Checks a parsed Func against an expected predicate, mirroring the function checker with the
 * isPred test inverted. validate runs the kind and name check first, and reaches
 * validateInnerStructureInfo only when that passes. Any failure adds a summary report. The inner
 * step accepts anything here; subclasses with parameters override it.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import rfm.dynalloyCompiler.ast.Func;

public class DummyBasicPred extends DummyBasicASTNode {

	public DummyBasicPred(String label) {
		this.label = label;
	}

	public boolean validate(Func funcToValidate) {
		boolean validate = validateBasicInfo(funcToValidate);
		validate = validate && validateInnerStructureInfo(funcToValidate);
		if(!validate){
			report("failed to validate pred "+funcToValidate.label);
		}
		return validate;
	}

	protected boolean validateBasicInfo(Func funcToValidate) {
		incLevel();
		boolean validate = true;
		// The kind is checked before the name, so a function is rejected without comparing labels
		// and yields a single message.
		if(!funcToValidate.isPred){
			report("expected a predicate but got a function instead");
			validate = false;
		}
		if(validate){
			if(cleanName(funcToValidate.label).compareTo(label)!=0){
				report("expected pred's named "+label+" but got "+ funcToValidate.label   +" instead");
				validate = false;
			}
		}
		decLevel();
		return validate;
	}

	protected boolean validateInnerStructureInfo(Func predToValidate) {
		// por default nada para ser validado
		return true;
	}
	
	@Override
	public String toString(){
		return "pred "+label;
	}

	
}
