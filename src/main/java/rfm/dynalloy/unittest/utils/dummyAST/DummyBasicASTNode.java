/*
 * Base for the expected-structure nodes. It holds a label and an optional reporter, and forwards
 * messages and indent-level changes to that reporter. Messages are dropped when no reporter is set
 * or while recording is off, but level changes are forwarded regardless of recording.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import rfm.dynalloy.unittest.utils.TestReporter;

public class DummyBasicASTNode {

	protected String label;
	protected boolean recording;
	protected TestReporter reporter;

	public DummyBasicASTNode() {
		recording = true;
	}

	/**
	 * Keeps the text after the last slash, so "a/b/c" gives "c" and a name without slashes is
	 * returned whole.
	 */
	protected String cleanName(String originalName) {
		String[] segments = originalName.split("/");
		return segments[segments.length - 1];
	}

	public void setReporter(TestReporter rep) {
		reporter = rep;
	}

	public TestReporter getReporter() {
		return reporter;
	}

	protected void report(String msg) {
		if(reporter != null && recording) {
			reporter.pushMessage(this.getClass(), msg, null);
		}
	}

	protected void report(String msg, Exception exc) {
		if(reporter != null && recording) {
			reporter.pushMessage(this.getClass(), msg, exc);
		}
	}

	protected void incLevel() {
		if(reporter != null) {
			reporter.incLevel();
		}
	}

	protected void decLevel() {
		if(reporter != null) {
			reporter.decLevel();
		}
	}

	protected void stopRecording() {
		recording = false;
	}

	protected void startRecording() {
		recording = true;
	}
}
