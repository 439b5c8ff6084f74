package rfm.dynalloy.unittest.utils;

import java.util.List;

import java_cup.runtime.Symbol;

import rfm.dynalloy.Pos;

public class LexerTestingRequest {
	
	
	/**
	 * Package-private so that LexerTestingTools reads these fields directly.
	 */
	List<Symbol> expectedTokens;
	boolean shouldParse;
	/**
	 * When false, testLexerEndsAsExpected passes without running the lexer. Only constructors that
	 * take a shouldParse value set it to true.
	 */
	boolean testShouldParse; //uninitialized

	Pos expectedErrorPos;
	String filename;
	
	/**
	 * private because it doesn't makes any sense
	 * to use this constructor in any test
	 * so you can't use it
	 * @param filename
	 */
	private LexerTestingRequest(String filename){
		// expectedTokens and expectedErrorPos stay null unless a public constructor sets them.
		expectedTokens = null;
		shouldParse = false;
		expectedErrorPos = null;
		this.filename = filename;
	}
	
	/**
	 * Creates an Expected Token
	 * @param filename
	 * the file to be parsed
	 */
	public LexerTestingRequest(String filename , List<Symbol> expectedTokens){
		this(filename);
		this.expectedTokens = expectedTokens; 
		testShouldParse = false;
	}
	
	/**
	 * Creates an Expected tokens and expected boolean for shouldParse method
	 * @param filename
	 * @param expectedTokens
	 * @param shouldParse
	 */
	public LexerTestingRequest(String filename , List<Symbol> expectedTokens,boolean shouldParse){
		this(filename , expectedTokens);
		testShouldParse = true;
		this.shouldParse = shouldParse; 
	}
	
	/**
	 * Test if this file should parsed completely or not
	 * @param filename
	 */
	public LexerTestingRequest(String filename , boolean shouldParse){
		this(filename);
		testShouldParse = true;
		this.shouldParse = shouldParse;
	}
	
	/**
	 * Tests if an Err exception is thrown
	 * @param filename
	 */
	public LexerTestingRequest(String filename , Pos expectedErrorPos){
		// Expecting an error position implies the lexer is expected to fail.
		this(filename , false);
		this.expectedErrorPos = expectedErrorPos;
		
	}

}
