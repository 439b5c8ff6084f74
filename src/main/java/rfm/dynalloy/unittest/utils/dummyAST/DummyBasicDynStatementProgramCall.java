package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.List;

import rfm.dynalloyCompiler.ast.DynProgram;
import rfm.dynalloyCompiler.ast.DynStatement;
import rfm.dynalloyCompiler.ast.DynStatementProgramCall;

/**
 * Expected program call. The name is compared raw, without cleanName; arguments are compared by
 * position, then the called program when one is expected.
 */
public class DummyBasicDynStatementProgramCall extends DummyBasicDynStatement{
	protected List<DummyBasicVar> arguments;
	protected DummyBasicDynProgram program;

	/**
	 * A null program turns off the check of the called program, and null arguments the check of
	 * the arguments.
	 */
	public DummyBasicDynStatementProgramCall(String label, DummyBasicDynProgram program, List<DummyBasicVar> arguments){
		this.label=label;
		this.program=program;
		this.arguments=arguments;
	}

	@Override
	public boolean validate(DynStatement statement){
		if(statement instanceof DynStatementProgramCall){
			return this.validate((DynStatementProgramCall) statement);
		}
		else{
			report("expected a DynStatementProgramCall but got "+statement.getClass().getSimpleName()+" instead");
			return false;
		}
	}

	protected boolean validate(DynStatementProgramCall dynProgramCallToValidate){
		// && stops at the first failing part.
		boolean validate =
				validateLabel(dynProgramCallToValidate.getProgramName()) &&
				validateArguments(arguments, dynProgramCallToValidate.params()) &&
				validateProgram(dynProgramCallToValidate.getProgram());
		if(!validate)
			report("failed to validate DynStatementProgramCall "+this.label);
		return validate;
	}

	protected boolean validateLabel(String label){
		incLevel();
		boolean validate = this.label.compareTo(label)==0;
		if(!validate){
			report("expected DynStatementProgramCall label : "+this.label+" but got "+label+" instead");
		}
		decLevel();
		return validate;
	}

	protected boolean validateProgram(DynProgram programToValidate){
		if(this.program==null)
			return true;
		incLevel();
		boolean validate;
		if(programToValidate==null){
			report("the call to "+this.label+" is not resolved to a program");
			validate=false;
		}else{
			validate=this.program.validate(programToValidate);
			if(!validate){
				report("failed to validate program "+this.program.label);
			}
		}
		decLevel();
		return validate;
	}

	@Override
	public String toString(){
		String res="call "+this.label+"[";
		if(this.arguments!=null){
			for(int index=0; index<this.arguments.size(); index++){
				res+=this.arguments.get(index).label;
				if(index+1 < this.arguments.size()){
					res+=", ";
				}
			}
		}else{
			res+="???";
		}
		res+="]";
		return res;
	}

	/**
	 * The called program goes through the same transforms as the module's programs, since the
	 * compiled program it is checked against has been through them too.
	 */
	@Override
	public DummyBasicDynStatement flatenize() {
		DummyBasicDynStatementProgramCall flattened = new DummyBasicDynStatementProgramCall(this.label, this.program==null ? null : this.program.flatenize(), this.arguments);
		flattened.setReporter(reporter);
		return flattened;
	}

	@Override
	public DummyBasicDynStatement translateToStarAndTestOps() {
		DummyBasicDynStatementProgramCall translated = new DummyBasicDynStatementProgramCall(this.label, this.program==null ? null : this.program.translateWhilesAndConditionalsToStarAndTestOp(), this.arguments);
		translated.setReporter(reporter);
		return translated;
	}
}
