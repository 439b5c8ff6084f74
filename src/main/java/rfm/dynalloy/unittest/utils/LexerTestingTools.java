/*
 * Static lexer checks, each comparing one LexerTestingRequest with a fresh LexerAuxTestingClass
 * run on the request's file. Each check parses once and compares a different outcome: token kinds,
 * overall success, or where the failure starts. A missing or unreadable file makes the constructor
 * throw IllegalArgumentException, which every check turns into false. The verbose flag is shared
 * by all three checks and only controls printed details.
 */
package rfm.dynalloy.unittest.utils;

import java.util.List;

import java_cup.runtime.Symbol;

import rfm.dynalloy.Pos;

public class LexerTestingTools {

	private static boolean verbose = false;

	/**
	 * enables or disables printing details of failed checks
	 * @param enable
	 */
	public static void setVerbose(boolean enable) {
		verbose = enable;
	}

	public static boolean testExpectedSymbols(LexerTestingRequest req) {
		LexerAuxTestingClass lexer = null;
		try {
			lexer = new LexerAuxTestingClass(req.filename);
			lexer.parseFile();
			List<Symbol> parsedSymbols = lexer.getParsedTokens();

			// Sizes are compared first, so the index loop stays in bounds for both lists.
			if (parsedSymbols.size() == req.expectedTokens.size()) {
				for (int s = 0; s < parsedSymbols.size(); s++) {
					
					Symbol expectedSymbol = req.expectedTokens.get(s);
					Symbol parsedSymbol = parsedSymbols.get(s);

					// Only symbol kinds are compared, not token values or positions; the first
					// differing kind ends the check.
					if (expectedSymbol.sym != parsedSymbol.sym) {
						if (verbose)
							System.out.println("expected symbol : "
									+ expectedSymbol.sym + " | parsed symbol : "
									+ parsedSymbol.sym);
						return false;
					}
				}
				return true;
			} else {
				if (verbose)
					System.out.println("parsed symbols size : "
							+ parsedSymbols.size()
							+ " | expected symbols size : "
							+ req.expectedTokens.size());
				return false;
			}

		} catch (IllegalArgumentException ex) {
			if (verbose) {
				System.out
						.println("error while constructing LexerAuxTestingClass instance\n");
				ex.printStackTrace();
			}
			
			return false;
		}
	}

	/**
	 * Test lexer ends as expected on the given request
	 * @param req
	 * the testing request
	 * @return
	 * true if the lexer ends as expected
	 * false otherwise
	 */
	public static boolean testLexerEndsAsExpected(LexerTestingRequest req) {
		
		// Requests built with only a token list never set testShouldParse, so this check passes
		// them without running the lexer.
		if (!req.testShouldParse) {
			return true;
		}
		
		LexerAuxTestingClass lexer = null;
		boolean result = false;
		
		try {
			lexer = new LexerAuxTestingClass(req.filename);
			boolean parsed = lexer.parseFile();
			// For example, with shouldParse false, a lexer that throws Err returns false from
			// parseFile, and the result is true.
			result = parsed == req.shouldParse;
			
			if(!result && verbose){
				String expected = req.shouldParse?" expected to succeed ":" expected to fail ";
				String but = parsed?" succeeded":" failed";
				System.out.println("lexer "+expected+" but "+but);
			}
			
			return result;
			
		} catch (IllegalArgumentException ex) {
			if (verbose) {
				System.out
						.println("error while constructing LexerAuxTestingClass instance\n");
				ex.printStackTrace();
			}

			return false;
		}
		
	}

	
	/**
	 * test the lexer fails at the same position as expected 
	 * by the testing request
	 * @param req
	 * the testing request
	 * @return
	 * true if the lexer failed at the expected position
	 * false otherwise
	 */
	public static boolean testLexerFailsAtPosition(LexerTestingRequest req) {
		
		LexerAuxTestingClass lexer = null;
		boolean result = false;
		
 		try {
			lexer = new LexerAuxTestingClass(req.filename);
			boolean parsed = lexer.parseFile();
			
			// When the lexer succeeds, result stays false whether or not verbose is set.
			if(parsed && verbose){
				System.out.println("lexer was supposed to fail but it succeeded");
			}else
				if(!parsed){
					
					// Calling getErrorPos is valid here because parseFile has set the parsed flag.
					// The position is null when the failure came from an IOException rather than
					// an Err.
					Pos failedAt = lexer.getErrorPos();
					Pos expectedFailPosition = req.expectedErrorPos;
					
					boolean bothNull 
					=		failedAt==null && expectedFailPosition==null;
					
					boolean bothUnknown 
					= 		failedAt==Pos.UNKNOWN && expectedFailPosition==Pos.UNKNOWN;
					
					// Only the start column x and line y are compared; the end coordinates x2 and
					// y2 are ignored.
					boolean bothStartAtTheSamePoint 
					= 		failedAt != null && expectedFailPosition != null
							&& (failedAt.x == expectedFailPosition.x) && (failedAt.y == expectedFailPosition.y);
					
					result = bothNull || bothUnknown || bothStartAtTheSamePoint;
					
					if(!result && verbose){
						// The messages are checked in this order, so by the coordinate branch
						// neither position is null.
						if((failedAt==null) != (expectedFailPosition==null)){
							System.out.println("one position is null while the other is not null");
						}else
							if((failedAt==Pos.UNKNOWN) != (expectedFailPosition==Pos.UNKNOWN)){
								System.out.println("one position is unknown whilw the other is known");
							}else
								if(!bothStartAtTheSamePoint){			
									String expectedPos = "("+expectedFailPosition.x+", "+expectedFailPosition.y+")"; 
									String failedPos = "("+failedAt.x+", "+failedAt.y+")";
									
									System.out.println("expected pos is "
									+expectedPos+" but lexer failed at "+failedPos);	
										
								}
						
					}
					
				}


		} catch (IllegalArgumentException ex) {
			if (verbose) {
				System.out
						.println("error while constructing LexerAuxTestingClass instance\n");
				ex.printStackTrace();
			}

			return false;
		}
		
		return result;
	}
	

}
