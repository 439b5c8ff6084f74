/*
 * Extends the exception-class check by also requiring the Err message to match an expected text,
 * ignoring spaces, tabs, newlines and backspaces. The message comparison runs only after the
 * inherited class check passes. A mismatch is pushed to the reporter.
 */
package rfm.dynalloy.unittest.utils;

import rfm.dynalloy.Err;

public class ExpectedErrWithDetailedMessage extends ExpectedError{
	
	private String expectedMessage;

	public ExpectedErrWithDetailedMessage(String expectedMessage , TestReporter reporter){
		// Non-exact matching here accepts Err or any of its subclasses.
		super(Err.class , false, reporter);
		this.expectedMessage = expectedMessage;
	}
	
	public ExpectedErrWithDetailedMessage(String expectedMessage ,Class<?> expectedException , TestReporter reporter) throws IllegalArgumentException{
		super(expectedException , true, reporter);
		// This check comes after super because super must be the first statement; super has
		// already rejected classes that are not Exceptions.
		if(!Err.class.isAssignableFrom(expectedException))
			throw new IllegalArgumentException("ExpectedErrWithDetailedMessage#ExpectedErrWithDetailedMessage(String, Class<?>, TestReporter) : expectedException is not a subclass of Err");
		this.expectedMessage = expectedMessage;
	}	
	
	public ExpectedErrWithDetailedMessage(String expectedMessage,Class<?> expectedException ,TestReporter reporter , boolean exactMatch) throws IllegalArgumentException{
		super(expectedException , exactMatch, reporter);
		if(!Err.class.isAssignableFrom(expectedException))
			throw new IllegalArgumentException("ExpectedErrWithDetailedMessage#ExpectedErrWithDetailedMessage(String, Class<?>, TestReporter, boolean) : expectedException is not a subclass of Err");
		this.expectedMessage = expectedMessage;
	}
	
	@Override
	public boolean validate(Exception exception){
		if(super.validate(exception)){
			//the expected class is Err or a subclass of it, so "exception" can safely be cast to Err
			Err exceptionAsErr = (Err) exception;
			// Whitespace is stripped from both sides before comparing, so "bad  token\n" equals
			// "badtoken".
			boolean validated = exceptionAsErr.getMessage().replaceAll("[ \t\n\b]","").compareTo(expectedMessage.replaceAll("[ \t\n\b]","")) == 0;
			if(!validated) report("\nwas expecting message :\n\t"+expectedMessage+"\nbut got this message instead\n\t"+exceptionAsErr.getMessage());
			return validated;
		}else{
			return false;
		}
	}
	
}
