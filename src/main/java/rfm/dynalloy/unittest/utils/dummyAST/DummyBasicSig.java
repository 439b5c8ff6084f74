/*
 * Checks a parsed Sig against an expected signature made of a name and an optional set of expected
 * fields. validate checks the cleaned label first and, only if it matches, validates the declared
 * fields. For that, the parsed and expected field counts must be equal, and each parsed field must
 * be found by its label and pass its own validate. The field loop stops at the first missing or
 * failing field.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rfm.dynalloy.SafeList;
import rfm.dynalloy.unittest.utils.TestReporter;
import rfm.dynalloyCompiler.ast.Sig;

public class DummyBasicSig extends DummyBasicASTNode {
	
	/**
	 * Keyed by raw field label without cleanName. Null means the declared fields are not checked.
	 * Duplicate labels keep the last field given.
	 */
	protected Map<String, DummyBasicField> fields;

	public DummyBasicSig(String label, List<DummyBasicField> fields) {
		this.label = label;
		if(fields!=null){
			this.fields = new HashMap<String, DummyBasicField>();
			for(DummyBasicField f: fields){
				this.fields.put(f.label, f);
			}
		}
	}
	
	public DummyBasicSig(String label){
		this(label,null);
	}

	/**
	 * This only sets the signature's own reporter. It does not pass the reporter on to the
	 * DummyBasicField entries.
	 */
	@Override
	public void setReporter(TestReporter rep) {
		reporter = rep;
	}

	public boolean validate(Sig sigToValidate) {
		boolean validate = validateBasicInfo(sigToValidate);
		validate = validate && validateInnerStructureInfo(sigToValidate);
		if(!validate){
			report("failed to validate signature "+sigToValidate.label);
		}
		return validate;
	}

	protected boolean validateBasicInfo(Sig sigToValidate) {
		incLevel();
		boolean validate = true;
		if(cleanName(sigToValidate.label).compareTo(label)!=0){
			report("expected sig named "+label+" but got "+ sigToValidate.label  +" instead");
			validate = false;
		}
		decLevel();
		return validate;
	}

	protected boolean validateInnerStructureInfo(Sig sigToValidate) {
		boolean validated = true;
		incLevel();
		validated = validateDeclaredFields(sigToValidate.getFields());
		if(!validated){
			report("failed to validate declared fields for signature "+label);
		}
		decLevel();
		return validated;
	}

	protected boolean validateDeclaredFields(SafeList<Sig.Field> fields) {
		boolean validated = true;
		incLevel();
		if(this.fields!=null){
			// Checking the count first means that, once every parsed label is found in the map, no
			// expected field can be left unmatched, unless parsed labels repeat.
			if(fields.size()!=this.fields.size()){
				int expectedFields = this.fields.size();
				int declaredFields = fields.size();
				report("signature "+label+" is expected to have "+expectedFields+" fields, but have "+declaredFields);
				validated = false;
			}
		}
		if(validated){
			if(this.fields!=null){
				// The lookup uses the parsed field's raw label, not cleanName, unlike the
				// signature name check. The break exits on the first missing or failing field, so
				// fields after it are neither checked nor reported.
				for(Sig.Field f: fields){
					DummyBasicField dummyField = this.fields.get(f.label);
					if(dummyField==null){
						report("missign field "+f.label);
						validated=false;
					}
					if(!validated)
						break;
					incLevel();
					validated = dummyField.validate(f);
					decLevel();
					if(!validated)
						break;
				}
			}
		}
		
		decLevel();
		return validated;
	}

}
