/*
 * Describes a variable with an optional expected type. The name check is inherited, and
 * validateInnerStructureInfo compares the parsed variable's type string with the translated
 * expected type. A null type skips that comparison. getExpression and toString prefix the type,
 * giving for example "var int x".
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import rfm.dynalloyCompiler.ast.ExprVar;
import rfm.dynalloyCompiler.ast.Type;

public class DummyVarWithType extends DummyBasicVar {

	protected String type;

	public DummyVarWithType(String label, String type) {
		super(label);
		this.type = type;
	}

	@Override
	protected boolean validateInnerStructureInfo(ExprVar varToValidate) {
		incLevel();
		boolean validate = true;
		if (type != null) {
			rfm.dynalloyCompiler.ast.Type varType = varToValidate.type();
			// The comparison is a plain string comparison with Type.toString(). For example, an
			// expected "set Node" becomes "{Node}" and must equal the parsed type's string
			// exactly.
			validate = varType.toString().compareTo(translateType(type)) == 0;
			if (!validate) {
				report("expected type for variable " + label + " was " + type
						+ " but got " + varType.toString() + " instead");
			}
		}
		decLevel();
		return validate;
	}

	@Override
	public String getExpression() {
		return type + " " + label;
	}

	@Override
	public DummyVarWithType clone() {
		return new DummyVarWithType(label, type);
	}

	@Override
	public String toString() {
		return "var " + getExpression();
	}

	/**
	 * Any type beginning with "set" or "univ" loses that prefix and is wrapped in braces, so "univ
	 * Foo" becomes "{Foo}". Anything else is returned unchanged.
	 */
	protected String translateType(String original) {
		if (original.startsWith("set")) { // this is a set, must be like {type}
			return "{" + original.substring(3).trim() + "}";
		}
		if (original.startsWith("univ")) { // drops the univ prefix and wraps
											// the rest in braces
			return "{" + original.substring(4).trim() + "}";
		}
		return original;
	}
}
