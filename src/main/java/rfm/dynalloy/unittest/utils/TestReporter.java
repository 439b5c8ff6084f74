/*
 * Collects messages newest first, each stamped with the nesting level current when pushed, and
 * renders them as one text report; incLevel and decLevel change only the level given to later
 * messages.
 */
package rfm.dynalloy.unittest.utils;

import java.util.LinkedList;
import java.util.List;

public class TestReporter {
	
	private List<LogMessage> log;
	
	private int level;
	
	private String name;
	
	public TestReporter(String reporterName) {
		init();
		this.name = reporterName;
	}
	
	private void init() {
		this.log = new LinkedList<LogMessage>();
		this.level = 0;
	}
	
	public void clear() {
		init();
	}
	
	public void pushMessage(Class<?> origin, String msg, Exception exc) {
		
		// Inserting at index 0 makes report list messages in reverse push order.
		log.add(0, new LogMessage(origin, msg, exc, level));
	}
	
	public String report() {
		
		String report = "Reporter " + this.name + "\n\n"; 
		
		int i = 0;
		for(LogMessage lmsg : log) {
			report += lmsg.toString();
			report += "\n";
			
			i++;
			
			// A "|" line separates entries; the last gets a blank line instead.
			if(i < log.size()) {
				report += "|\n";
			}
			else {
				report += "\n";
			}
		}
		
		return report;
	}
	
	public void incLevel() {
		this.level++;
	}
	
	public void decLevel() {
		// Keeps the level from going below zero.
		if(this.level > 0) {
			this.level--;
		}
	}
	
}
