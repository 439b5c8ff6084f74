/*
 * Holds the outcome of one parse: file path, resulting module, the Err thrown, and a success flag.
 * All values come from the constructor, and only the module can be replaced later, through a
 * protected setter.
 */
package rfm.dynalloy.unittest.utils;

import rfm.dynalloy.Err;
import rfm.dynalloyCompiler.parser.CompModule;

public class ParserResult {
	
	private boolean parsed = false;
	private CompModule module = null;
	private String path = null;
	private Err parsingException = null;
	
	public ParserResult(String path, CompModule module ,Err exception, boolean parsed) {
		this.parsed = parsed;
		this.module = module;
		this.path = path;
		this.parsingException = exception;
	}
	
	public boolean parsedSuccessfully() { return parsed; }
	public String pathToFile() { return path; }
	public CompModule module(){ return module; }
	protected void setModule(CompModule module) { this.module = module; }
	public Err parserException(){ return parsingException;}
	

}
