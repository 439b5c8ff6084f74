package rfm.dynalloy.unittest.utils.dummyAST;

import rfm.dynalloy.Pair;
import rfm.dynalloyCompiler.ast.Expr;

/**
 * Expected fact; only its name is compared, the fact's formula is not checked.
 */
public class DummyBasicFact extends DummyBasicASTNode {

	public DummyBasicFact(String label) {
		this.label = label;
	}

	/**
	 * The pair's first element is the fact name, cleaned before comparing.
	 */
	public boolean validate(Pair<String,Expr> factToValidate) {
		incLevel();
		boolean validate = true;
		if(cleanName(factToValidate.a).compareTo(label)!=0){
			report("expected fact named "+label+" but got "+ factToValidate.a +" instead");
			validate = false;
		}
		decLevel();
		return validate;
	}
}
