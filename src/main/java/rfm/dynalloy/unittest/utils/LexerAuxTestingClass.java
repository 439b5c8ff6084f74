package rfm.dynalloy.unittest.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import java_cup.runtime.Symbol;

import rfm.dynalloy.Err;
import rfm.dynalloy.Pos;
import rfm.dynalloyCompiler.parser.CompLexer;
import rfm.dynalloyCompiler.parser.CompSym;

/**
 * Runs the CompLexer over one file and records the tokens it reads and where an Err stopped it.
 * One parse is allowed per init or reset.
 */
public class LexerAuxTestingClass {
	private String filename;
	private CompLexer lexer;
	private List<Symbol> parsedTokens;
	private Pos errorPos;
	private String lastTextParsed;
	private boolean parsed;

	/**
	 * Builds a LexerAuxTestingClass instance
	 * 
	 * @param fileToParse
	 *            the file to be parsed, preferable to receive an absolute path to the file
	 * @throws IllegalArgumentException if the argument is NULL or the file can't be open to be read from
	 */
	public LexerAuxTestingClass(String fileToParse) throws IllegalArgumentException {
		if (fileToParse == null) {
			throw new IllegalArgumentException("fileToParse argument is NULL");
		}
		init(fileToParse);
	}

	/**
	 * this method is called from both the constructor of the class and the reset method
	 * @param fileToParse
	 * @throws IllegalArgumentException
	 */
	private void init(String fileToParse) throws IllegalArgumentException{
		//when you reset the lexer, these guys need to be reseted too
		errorPos = null;
		lastTextParsed = null;
		parsed = false;
		
		filename = fileToParse;
		File file = new File(filename);
		// Checked up front so that a missing or unreadable file comes out as
		// IllegalArgumentException from the constructor.
		if (!file.exists() || !file.canRead()) {
			throw new IllegalArgumentException((file.exists()) ? fileToParse
					+ " can't be open to read" : fileToParse
					+ " doesn't exist");
		}
		try {
			lexer = new CompLexer(new FileInputStream(file));
			parsedTokens = new LinkedList<Symbol>();
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * parses the file being tested, it can only be called once unless you call reset first
	 * @return true if the file was completely parsed successfully
	 * @throws IllegalStateException if this method has already been called on this instance of the testing class
	 */
	public boolean parseFile() throws IllegalStateException{
		if(parsed){throw new IllegalStateException("parseFile has already been called, use the reset method before calling this method again");}
		
		
		boolean res = true;
		try {
			Symbol parsedSymbol = null;
			// Symbol 0 is CUP's end-of-input symbol. It ends the loop and is never added to the
			// list.
			while( ( (parsedSymbol = lexer.next_token()).sym != CompSym.EOF) ){
				parsedTokens.add(parsedSymbol);
			}
		} catch (IOException e) {
			e.printStackTrace();
			res = false;
		} catch (Err e) {
			e.printStackTrace();
			// Only an Err carries a position. After an IOException, errorPos stays null.
			errorPos = e.pos;
			res = false;
		}finally{
			// Set in finally so that even a failed run blocks a second parse and allows
			// getErrorPos.
			parsed = true;
			
			try {
				// The stream is closed whatever the outcome. A close failure turns the result
				// false even when every token was read.
				lexer.yyclose();
			} catch (IOException e) {
				e.printStackTrace();
				res = false;
			}
		}

		return res;
		
	}
	
	/**
	 * returns the list of all tokens parsed until either the end of file has been reached or an exception is thrown
	 * @return a list of all tokens parsed
	 */
	public List<Symbol> getParsedTokens(){ return Collections.unmodifiableList(parsedTokens);}
	/**
	 * 
	 * @return
	 * the last parsed string if exception Err was thrown 
	 * otherwise returns NULL
	 */
	public String getLastParsedString(){
		// No position, or Pos.UNKNOWN, gives null. A text found here is cached until init clears
		// it.
		if(errorPos == null || errorPos==Pos.UNKNOWN){
			return null;
		}else{
			if(lastTextParsed!=null){
				return lastTextParsed;
			}else{
				lastTextParsed = getTextAtPositionFromFile();
				return lastTextParsed;
			}
		}

	}
	
	/**
	 * returns the position where the Err exception was thrown
	 * NULL otherwise
	 * @return
	 * the error position where the Err exception was thrown or NULL otherwise
	 */
	public Pos getErrorPos()throws IllegalStateException{
		if(parsed){
			return errorPos;
		}else{
			throw new IllegalStateException("Can't call this method before calling parse method");
		}
	}
	
	
	/**
	 * resets the lexer to the same state when constructed, in order to be parsed again
	 */
	public void reset(){
		try {
			// The old stream is closed before init opens a new one on the same file.
			lexer.yyclose();
			init(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void close(){
		try {
			lexer.yyclose();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Marks the instance as parsed, so parseFile throws after close until reset.
		parsed = true;
	}
	
	/**
	 * tries to retrieve the last string parsed from the file in case 
	 * the lexer broke at it, it can only be called after the file has been parsed
	 * @return
	 * the last parsed string
	 */
	private String getTextAtPositionFromFile(){
		// Stays empty if the file can't be read.
		String lastTextParsed="";
		BufferedReader r = null ;
		File file = new File(filename);
		try {
			r = new BufferedReader(new FileReader(file));
			// Pos lines and columns are 1-based, so y-1 lines are skipped and the first line is cut
			// at x-1, and at x2 too when the error ends on that line.
			for(int i=0; i<(errorPos.y-1);i++){
				r.readLine();
			}
			//now we are at the first line that we need to read
			int linesToRead = errorPos.y2 - errorPos.y;
			String currentLine;
			currentLine = r.readLine();
			lastTextParsed +=currentLine.substring(errorPos.x-1, linesToRead == 0 ? errorPos.x2 : currentLine.length());
			linesToRead--;
			while(linesToRead >=0){
				currentLine = r.readLine();
				
				if(linesToRead > 0){
					lastTextParsed +="\n"+currentLine;
				}else{
					//last line to read
					lastTextParsed +="\n"+currentLine.substring(0, errorPos.x2);
				}
				linesToRead--;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(r!=null){
				try {
					r.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
		}
		return lastTextParsed;
	}
}
