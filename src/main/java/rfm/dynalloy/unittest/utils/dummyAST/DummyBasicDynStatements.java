/*
 * Expected sequence or choice. validate requires the compiled class that matches the operator,
 * then validateStatements compares the counts and then each statement by position. flatenize
 * removes nesting of the same operator, and translateToStarAndTestOps translates each statement in
 * place. Both return new nodes with this node's reporter, and both return this node unchanged when
 * the list is null.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.util.LinkedList;
import java.util.List;

import rfm.dynalloyCompiler.ast.DynStatement;
import rfm.dynalloyCompiler.ast.DynStatementChoice;
import rfm.dynalloyCompiler.ast.DynStatementSequential;

/**
 * Expected sequence or choice of statements, matched against DynStatementSequential or
 * DynStatementChoice. A null statement list turns off the check of the statements.
 */
public class DummyBasicDynStatements extends DummyBasicDynStatement{

	public static enum Operator {SEQUENTIAL, CHOICE};

	protected Operator operator;
	/**
	 * Null accepts any statement list of the matching class; toString then shows (???).
	 */
	protected List<DummyBasicDynStatement> statements;

	public DummyBasicDynStatements(Operator operator, List<DummyBasicDynStatement> statements){
		this.operator=operator;
		this.statements=statements;
	}

	@Override
	public boolean validate(DynStatement statement) {
		if(operator==Operator.SEQUENTIAL && statement instanceof DynStatementSequential){
			return this.validateStatements(((DynStatementSequential) statement).getStatements());
		}
		else if(operator==Operator.CHOICE && statement instanceof DynStatementChoice){
			return this.validateStatements(((DynStatementChoice) statement).getStatements());
		}
		else{
			report("expected a "+expectedClassName()+" but got "+statement.getClass().getSimpleName()+" instead");
			return false;
		}
	}

	/**
	 * Counts must match, then statement i is checked against statement i. The first failing
	 * statement ends the check.
	 */
	protected boolean validateStatements(List<DynStatement> statementsToValidate){
		// The whole list is checked one level deeper than this node, and each statement one level
		// deeper again.
		incLevel();
		boolean validate=true;
		if(this.statements!=null){
			int expectedStatements=this.statements.size();
			int obtainedStatements=statementsToValidate.size();
			// With different counts no statement is compared; 3 expected against 2 gives the
			// report "expected 3 statements but got 2 instead".
			validate=(expectedStatements==obtainedStatements);
			if(validate){
				int index=0;
				for(DummyBasicDynStatement dummyStatement : this.statements){
					incLevel();
					// The index runs alongside the loop, so expected statement i is compared with
					// compiled statement i.
					validate=dummyStatement.validate(statementsToValidate.get(index));
					decLevel();
					if(!validate){
						report("failed to validate statement ("+index+") "+dummyStatement.toString());
						break;
					}
					index++;
				}
			}else{
				report("expected "+expectedStatements+" statements but got "+obtainedStatements+" instead");
			}
		}
		decLevel();
		// A null list leaves validate true, so nothing is reported.
		if(!validate)
			report("failed to validate "+expectedClassName()+" "+this.toString());
		return validate;
	}

	protected String expectedClassName(){
		// Any operator other than SEQUENTIAL is named as a choice.
		return (operator==Operator.SEQUENTIAL)?"DynStatementSequential":"DynStatementChoice";
	}

	@Override
	public String toString(){
		String res="(";
		if(this.statements!=null){
			// For statements a and b this gives (a ; b) for a sequence and (a + b) for a choice.
			String separator=(operator==Operator.SEQUENTIAL)?" ; ":" + ";
			for(int index=0; index<this.statements.size(); index++){
				res+=this.statements.get(index).toString();
				if(index+1 < this.statements.size()){
					res+=separator;
				}
			}
		}else{
			res+="???";
		}
		res+=")";
		return res;
	}

	/**
	 * Flattens each statement, then splices in the statements of any child with the same operator:
	 * a sequence inside a sequence, or a choice inside a choice. Blocks are kept.
	 */
	@Override
	public DummyBasicDynStatement flatenize() {
		if(this.statements==null)
			return this;
		List<DummyBasicDynStatement> flatStatements = new LinkedList<DummyBasicDynStatement>();
		for(DummyBasicDynStatement statement : this.statements){
			DummyBasicDynStatement flatStatement = statement.flatenize();
			// Children are flattened first, so deeper nesting collapses too: in (a ; (b ; (c ;
			// d))) the child becomes (b ; c ; d), then the whole becomes (a ; b ; c ; d). A choice
			// inside a sequence, or a child with a null list, stays whole.
			if(flatStatement instanceof DummyBasicDynStatements
					&& ((DummyBasicDynStatements) flatStatement).operator==this.operator
					&& ((DummyBasicDynStatements) flatStatement).statements!=null){
				flatStatements.addAll(((DummyBasicDynStatements) flatStatement).statements);
			}else{
				flatStatements.add(flatStatement);
			}
		}
		DummyBasicDynStatements flattened = new DummyBasicDynStatements(this.operator, flatStatements);
		flattened.setReporter(reporter);
		return flattened;
	}

	@Override
	public DummyBasicDynStatement translateToStarAndTestOps() {
		if(this.statements==null)
			return this;
		List<DummyBasicDynStatement> translatedStatements = new LinkedList<DummyBasicDynStatement>();
		for(DummyBasicDynStatement statement : this.statements){
			// No splicing happens here, so a translated while, itself a sequence, stays nested
			// inside an enclosing sequence.
			translatedStatements.add(statement.translateToStarAndTestOps());
		}
		DummyBasicDynStatements translated = new DummyBasicDynStatements(this.operator, translatedStatements);
		translated.setReporter(reporter);
		return translated;
	}
}
