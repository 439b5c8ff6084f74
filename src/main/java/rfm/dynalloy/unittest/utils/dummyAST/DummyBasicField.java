package rfm.dynalloy.unittest.utils.dummyAST;

import rfm.dynalloyCompiler.ast.Sig;

/**
 * Expected field of a signature; only its name is compared.
 */
public class DummyBasicField extends DummyBasicASTNode {

	public DummyBasicField(String label) {
		this.label = label;
	}

	public boolean validate(Sig.Field fieldToValidate) {
		incLevel();
		boolean validate = true;
		// The actual field label is cleaned before comparing; the expected label is used as given.
		if(cleanName(fieldToValidate.label).compareTo(label)!=0){
			report("expected field named "+label+" but got "+ fieldToValidate.label +" instead");
			validate = false;
		}
		decLevel();
		return validate;
	}
}
