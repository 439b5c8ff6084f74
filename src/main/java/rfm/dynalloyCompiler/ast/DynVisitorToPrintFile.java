package rfm.dynalloyCompiler.ast;

import rfm.dynalloy.Err;

public class DynVisitorToPrintFile extends VisitReturn<String>{
	
	/**
	 * Static, so it is shared by every instance. Sig sets it before each fact, and ExprBinary and
	 * ExprList clear it after use.
	 */
	private static Boolean inFact = false;
	/**
	 * Returns a String object containing what an Alloy Sig would in visible Alloy code. eg: "Q"
	 * @param s The string to be cleaned. eg: "this/Q"
	 */
	private String cleanReference(String s){ 
		// With no '/', lastIndexOf gives -1, aux becomes 0 and the whole string comes back;
		// "this/Q" gives "Q".
		int aux = s.lastIndexOf("/");
		aux++;
		return s.substring(aux);
	}

	/**
	 * Returns a String object containing what a field Sig would in visible Alloy code. eg: "S"
	 * @param declName The string to be cleaned. eg: "this/System.teps:this/S"
	 */
	private String cleanField(String declName){
		// Returns the text after the last ':'; with no colon the whole string comes back.
		int aux = declName.lastIndexOf(":");
		aux++;
		return declName.substring(aux);
	}
	
	/**
	 * Returns a String object containing what an PredCall would in visible Dynalloy code. eg: "TakeTurns"
	 * @param s The string to be cleaned. eg: "${1}/TakeTurns"
	 */
	public static String cleanDynName(String s){
		// Removes every '$'; "${1}/TakeTurns" becomes "{1}/TakeTurns". Other characters are kept.
		String result = s;
		boolean condition= (s.indexOf('$') != -1);
		while(condition){
			int position = result.indexOf('$');
			result = result.substring(0,position) + result.substring(position + 1, result.length());
			condition= (result.indexOf('$') != -1);
		}
	
		return result;
	}

	
	@Override
	public String visit(Sig x) throws Err {
		String alloyCode = new String();
		alloyCode += "\n";
		if(x.isAbstract != null) alloyCode += "abstract ";
		if(x.isPrivate != null) alloyCode += "private ";
		alloyCode += "sig " + cleanReference(x.toString()) + " {\n";
		for(Decl d : x.getFieldDecls()){
 			alloyCode += "\t";
			if(d.disjoint != null) alloyCode += "disj ";
			for(ExprHasName s : d.names){
				// Each name loses its first character, and its last character is then replaced by
				// a comma, so names in one declaration come out comma separated.
				alloyCode += cleanField(s.toString()).substring(1);
				alloyCode = alloyCode.substring(0, alloyCode.length()-1) + ",";
			}
			// The trailing comma after the last name becomes ": " before the field type.
			alloyCode = alloyCode.substring(0, alloyCode.length()-1) + ": ";
			alloyCode += d.expr.accept(this) + ",\n";
		}
		// With fields, the final ",\n" is cut before closing. Without fields, the newline after
		// '{' is cut, giving "sig Q {}".
		if (!x.getFieldDecls().isEmpty()) alloyCode = alloyCode.substring(0,alloyCode.length() - 2) + "\n}\n";
		else alloyCode = alloyCode.substring(0,alloyCode.length() - 1) + "}\n";
		
		if(x.getFacts().size() != 0){
			// The last newline is dropped so the fact block opens straight after the closing
			// brace, as "}{".
			alloyCode = alloyCode.substring(0,alloyCode.length() - 1) + "{\n";
			for(Expr e : x.getFacts()){
				// Set before every fact because printing an ExprBinary or ExprList clears it.
				inFact = true;
				alloyCode += e.accept(this);
			}
			alloyCode += "\n}\n";
		}
		inFact = false;
		
		return alloyCode;
	}
	
	@Override
	public String visit(ExprBinary x) throws Err {
		String alloyCode = new String();
		
		if(x.left instanceof ExprBinary){
			if (pongoParentesis(x.op,((ExprBinary) x.left).op)){ 
				alloyCode += "(" + x.left.accept(this) + ")";  
			}
			else{ 
				alloyCode += x.left.accept(this);
			}
		}
		else{ 		//x.left es un ExprUnary u otra expr
			if(x.left instanceof ExprUnary){ 
				if(pongoParentesis(x.op,((ExprUnary) x.left).op)){
					alloyCode += "(" + x.left.accept(this) + ")";
				}
				else{ 
					alloyCode += x.left.accept(this);
				}
			}else{ 
				alloyCode += x.left.accept(this);
			}		
		}
		
		boolean joinOperator; //Para controlar los parentesis excesivos con el operador join
		joinOperator = (x.op == ExprBinary.Op.JOIN);
		
		// A conjunction whose right operand is "true" prints as its left side alone.
		if(x.op != ExprBinary.Op.AND || !x.right.toString().equals("true")){
			if(joinOperator){
				alloyCode += x.op.toString();
			}
			else{
				if(x.op.equals(ExprBinary.Op.ISSEQ_ARROW_LONE)){
					// For this operator the last three characters already written are cut and "seq
					// " is appended; the right side follows with no operator between.
					alloyCode = alloyCode.substring(0, alloyCode.length()-3);
					alloyCode += "seq ";
				}else{
					alloyCode += " " + x.op.toString() + " ";
				}
			}
	
			if(x.right instanceof ExprBinary){
				if(pongoParentesis(x.op, ((ExprBinary) x.right).op)){
					alloyCode += "(" + x.right.accept(this) + ")"; 
				}
				else{ 
					alloyCode += x.right.accept(this);
				}
			}
			else{
				if(x.right instanceof ExprUnary){ 
					if(pongoParentesis(x.op,((ExprUnary) x.right).op)){
						alloyCode += "(" + x.right.accept(this) + ")";
					}
					else{ 
						alloyCode += x.right.accept(this);
					}
				}else{ 
					alloyCode += x.right.accept(this);
				}
			}
		}
		
		// Inside a fact only the right operand is kept and the left text is discarded. The flag is
		// then cleared, so only the first binary reached in a fact is printed this way.
		if(inFact){
			alloyCode = "";
			alloyCode += x.right.accept(this);
		}
		inFact = false;
		return alloyCode;	
	}
	
	/**
	 * Lower level means tighter binding. Operators not listed get -10.
	 */
	private int precedenceLevel(ExprUnary.Op operator){
		boolean condition;
		condition= operator.equals(ExprUnary.Op.TRANSPOSE);
		condition|= (operator.equals(ExprUnary.Op.CLOSURE));
		condition|= (operator.equals(ExprUnary.Op.RCLOSURE));
		
		if(condition) return 1;
		if(operator.equals(ExprUnary.Op.CARDINALITY)) return 7;
		condition= operator.equals(ExprUnary.Op.NO);
		condition|= operator.equals(ExprUnary.Op.SOME);
		condition|= operator.equals(ExprUnary.Op.LONE);
		condition|= operator.equals(ExprUnary.Op.ONE);
		condition|= operator.equals(ExprUnary.Op.SETOF);
		
		if(condition) return 9;
		// NO already returned 9 above, so only NOT reaches 10.
		if(operator.equals(ExprUnary.Op.NOT) || operator.equals(ExprUnary.Op.NO)) return 10; 
		return -10;
	}

	private int precedenceLevel(ExprBinary.Op operator){
		
		if (operator.equals(ExprBinary.Op.JOIN)) return 2;
		if(operator.equals( ExprBinary.Op.DOMAIN) || (operator.equals(ExprBinary.Op.RANGE))) return 3;
		if (operator.equals(ExprBinary.Op.ARROW)) return 4;
		if (operator.equals(ExprBinary.Op.INTERSECT)) return 5;
		if (operator.equals(ExprBinary.Op.PLUSPLUS)) return 6;
		if (operator.equals(ExprBinary.Op.PLUS) || (operator.equals(ExprBinary.Op.MINUS))) return 8; 
		
		boolean condition = operator.equals(ExprBinary.Op.EQUALS);
		condition|=	operator.equals(ExprBinary.Op.IN);
		condition|=	operator.equals(ExprBinary.Op.LT) || operator.equals(ExprBinary.Op.LTE);
		condition|= operator.equals(ExprBinary.Op.GT) || operator.equals(ExprBinary.Op.GTE);
		
	    if (condition) return 11;
		if (operator.equals(ExprBinary.Op.AND)) return 12;
		if (operator.equals(ExprBinary.Op.IMPLIES)) return 13;
		if (operator.equals(ExprBinary.Op.IFF)) return 14;
		if (operator.equals(ExprBinary.Op.OR)) return 15;
		
		return -10;
	}
	
	/**
	 * Indica si debo poner parentesis en el Alloy equivalente... @soon se refiere a la Op que sube. Fijarse si sube por der. o Izq.
	 * @param father Operador padre
	 * @param soon expr unaria que pretende subir o expr que pretende subir
	 * @return true si es necesaro agregar parentesis a la expr que subira, false si no
	 */
	private boolean pongoParentesis(ExprBinary.Op father, ExprUnary.Op soon){
		 
		int fatherValue = 0;
		int soonValue = 0;
		 
		fatherValue= precedenceLevel(father);
		soonValue = precedenceLevel(soon);
		
		// Parentheses are added only when the child binds strictly looser; equal levels print
		// bare. A parent at -10 therefore parenthesizes any listed child.
		if(fatherValue < soonValue) return true;
	
		return false;
	
	}

	/**
	 * Indica si debo poner parentesis en el Alloy equivalente... @soon se refiere a la Op que sube. Fijarse si sube por der. o Izq.
	 * @param father Operador padre
	 * @param soon expr unaria que pretende subir o expr que pretende subir
	 * @return true si es necesaro agregar parentesis a la expr que subira, false si no
	 */
	private boolean pongoParentesis(ExprBinary.Op father, ExprBinary.Op soon){
		
		 int fatherValue = 0;
		 int soonValue = 0;
		 //caso base
		if(soon == null || father == null) return false;
		 
		fatherValue= precedenceLevel(father);
		soonValue = precedenceLevel(soon);
		
		// A child at the parent's level is parenthesized too, on either side, e.g. "a.(b.c)" and
		// "a - (b - c)".
		if (fatherValue <= soonValue) return true;
		else return false;
	}
	
	@Override
	public String visit(ExprList x) throws Err {
		String alloyCode = "(";
			
		if(inFact){
			for(Expr e : x.args){
				alloyCode += e.accept(this);
				
				// Separators are " and " or " or ", and ", " between the arguments of disj and
				// pred/totalOrder.
				if(x.op == ExprList.Op.AND) alloyCode += " and ";
				else{		
					if(x.op == ExprList.Op.OR) alloyCode += " or "; //TODO NO SIMPLIFICO PARENTESIS.. puede mejorarse la visualizacion?
					else alloyCode += ", ";
					}			
				// Restored after each argument so every argument is printed in fact mode, even
				// though nested nodes clear the flag.
				inFact = true;
			}
		}
		else{
			for(Expr e : x.args){
				alloyCode += e.accept(this);
				
				if(x.op == ExprList.Op.AND) alloyCode += " and ";
				else{		
					if(x.op == ExprList.Op.OR) alloyCode += " or "; //TODO NO SIMPLIFICO PARENTESIS.. puede mejorarse la visualizacion?
					else alloyCode += ", ";
					}
			}
		}
		
		// Only four of the five characters of " and " are cut, and three of the four in " or ", so
		// the output reads "(a and b )". disj and pred/totalOrder print as calls: "(disj[a, b])".
		if(x.op == ExprList.Op.AND) alloyCode = alloyCode.substring(0,alloyCode.length() - 4);
		else{ 
			if(x.op == ExprList.Op.OR) alloyCode = alloyCode.substring(0,alloyCode.length() - 3);
			else alloyCode = "(" + (x.op == ExprList.Op.DISJOINT ? "disj[" : "pred/totalOrder[") + alloyCode.substring(1, alloyCode.length() - 2) + "]";
			}
		inFact = false;
		
		alloyCode += ")";
		return alloyCode;
	}
	
	@Override
	public String visit(ExprCall x) throws Err {
		
		String alloyCode = new String();
		
		// The path before the last '/' and every '$' are removed. A call with no arguments still
		// prints "[]".
		alloyCode= cleanDynName(cleanReference(x.fun.label));

		if (!x.args.isEmpty()){
			alloyCode += "[";
			for(Expr e : x.args) alloyCode += e.accept(this) + ", ";
			// Drops the trailing ", " before the closing bracket.
			alloyCode = alloyCode.substring(0, alloyCode.length()-2) + "]";
		}
		else alloyCode += "[]";

		
		return alloyCode;
	}
	
	@Override
	public String visit(ExprConstant x) throws Err {
		return x.toString();
	}
	
	@Override
	public String visit(ExprITE x) throws Err {
		return "((" + x.cond.accept(this) + ") => " + x.left.accept(this) + " else " + x.right.accept(this) +")";
	}
	
	@Override
	public String visit(ExprLet x) throws Err {
		String alloyCode = "let ";
		alloyCode += x.var.accept(this) + "=" + x.expr.accept(this) + " | " + x.sub.accept(this);
		
		
		return alloyCode;
	}
	
	@Override
	public String visit(ExprQt x) throws Err {
		
		String alloyCode = "" + x.op.toString() + " ";
		for(Decl d : x.decls){
			 alloyCode += "\t";
				if(d.disjoint != null) alloyCode += "disj ";
				for(ExprHasName name : d.names){
					alloyCode += name.label + ", ";
				}
				alloyCode = alloyCode.substring(0, alloyCode.length() - 2) ;
				alloyCode += ": "+ d.expr.accept(this)+ ", ";
		}
		// Drops the ", " written after the last declaration.
		alloyCode = alloyCode.substring(0, alloyCode.length() - 2) ;
		alloyCode += " | { " + "\n" + x.sub.accept(this) + "}\n";
		return alloyCode;
	}
	
	@Override
	public String visit(ExprUnary x) throws Err {
		String alloyCode = new String();
		
		// Operators outside the printable set add no text; only their operand is printed.
		if(printableUnaryOp(x.op)) alloyCode += printUnaryOp(x.op);
		/*IF x.sub instanceOf Sig => limpiarNombre(x.sub.toString()) else x.sub.accept(this)*/
		if(x.sub instanceof Sig)alloyCode += cleanReference(x.sub.toString());
		// A binary operand that binds looser than the operator is parenthesized: "not (a and b)".
		else if(x.sub instanceof ExprBinary && printableUnaryOp(x.op) && precedenceLevel(x.op) < precedenceLevel(((ExprBinary) x.sub).op))
			alloyCode += "(" + x.sub.accept(this) + ")";
		else alloyCode += x.sub.accept(this);
		return alloyCode;	
	}
	
	public String printUnaryOp(ExprUnary.Op operator){
		
		if (operator.equals(ExprUnary.Op.LONEOF)) return "lone ";
		if (operator.equals(ExprUnary.Op.ONEOF)) return "one ";
		if (operator.equals(ExprUnary.Op.SETOF)) return "set ";
		if (operator.equals(ExprUnary.Op.SOMEOF)) return "some ";
		if (operator.equals(ExprUnary.Op.EXACTLYOF)) return "exactly ";
		if (operator.equals(ExprUnary.Op.CARDINALITY)) return "#";
		if (operator.equals(ExprUnary.Op.NOT)) return "not ";
		if (operator.equals(ExprUnary.Op.NOOP)) return "";
		// Any other operator prints as its own text followed by a space, e.g. transpose and the
		// closures.
		return operator.toString() + " ";
	}
	
	public boolean printableUnaryOp(ExprUnary.Op operator){ //TODO: CLOSURE SE IMPRIME?
		boolean result; 
		result = operator.equals(ExprUnary.Op.NOT) || operator.equals(ExprUnary.Op.NO);
		result |= operator.equals(ExprUnary.Op.LONEOF) || operator.equals(ExprUnary.Op.ONEOF);
		result |= operator.equals(ExprUnary.Op.EXACTLYOF) || operator.equals(ExprUnary.Op.SOMEOF);
		result |= operator.equals(ExprUnary.Op.SOME) ||  operator.equals(ExprUnary.Op.LONE);
		result |= operator.equals(ExprUnary.Op.ONE) ||  operator.equals(ExprUnary.Op.TRANSPOSE);
		result |= operator.equals(ExprUnary.Op.RCLOSURE) || operator.equals(ExprUnary.Op.CLOSURE);
		result |= operator.equals(ExprUnary.Op.CARDINALITY) || operator.equals(ExprUnary.Op.SETOF);
		
		return result;
	}

	@Override
	public String visit(ExprVar x) throws Err {
		return x.label;
		
	}
	
	@Override
	public String visit(Sig.Field x) throws Err {
		// Same trimming as field names in a sig: the text after the last ':' loses its first and
		// last characters.
		String alloyCode = cleanField(x.toString()).substring(1);
		alloyCode = alloyCode.substring(0, alloyCode.length()-1); //Le saco el ultimo caracter
		return alloyCode;
	}
}
