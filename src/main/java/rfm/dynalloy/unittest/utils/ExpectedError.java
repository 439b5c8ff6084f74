/*
 * Checks a thrown exception against an expected class, either by exact class name or by
 * assignability. Any mismatch is passed to an optional reporter.
 */
package rfm.dynalloy.unittest.utils;

public class ExpectedError {
	
	private Class<?> exceptionExpected;
	private TestReporter reporter;
	private boolean exactMatch;
	
	public ExpectedError(Class<?> exceptionExpected , boolean useExactMatch , TestReporter reporter) throws IllegalArgumentException{
		// Rejects classes that are not exceptions at construction, so validate only ever compares
		// exception types.
		if(!Exception.class.isAssignableFrom(exceptionExpected))
			throw new IllegalArgumentException("The class is not an Exception");
		this.reporter = reporter;
		this.exceptionExpected = exceptionExpected;
		exactMatch = useExactMatch;
	}
	
	public boolean validate(Exception exception){
		Class<?> exceptionsClass = exception.getClass();
		boolean validated; 
		
		if(exactMatch){
			// Exact matching compares class names, so a subclass of the expected class fails.
			validated = exceptionExpected.getName().compareTo(exceptionsClass.getName()) == 0;
		}else{
			validated = exceptionExpected.isAssignableFrom(exceptionsClass);
		}
		
		if(!validated && exactMatch){
			report("expecting exception "+exceptionExpected.getName()+" but got "+exception.getClass().getName()+" instead");
		}else
			if(!validated)
				report("expected exception is not a subclass of "+exceptionExpected.getName());
		
		return validated;
	}
	
	protected void report(String msg){
		// With no reporter the message is dropped; the runtime class is passed, so subclass
		// reports carry the subclass.
		if(reporter!=null)
			reporter.pushMessage(this.getClass() , msg , null);
	}

}
