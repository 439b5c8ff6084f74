/*
 * Handles SAX parser problems by severity: warnings are printed to the given writer and parsing
 * goes on, while errors and fatal errors are rethrown as SAXException, which stops the parse. Each
 * message states its severity, system id and line.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.io.PrintWriter;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLErrorHandler implements ErrorHandler {
	
	private PrintWriter out;

	public XMLErrorHandler(PrintWriter out) {
		this.out = out;
	}

	private String getParseExceptionInfo(SAXParseException spe) {
		String systemId = spe.getSystemId();
		// When no system id is known, the text null is printed instead, e.g. URI=null Line=7:
		// message.
		if (systemId == null) {
			systemId = "null";
		}
		return "URI=" + systemId + " Line=" + spe.getLineNumber() + ": " + spe.getMessage();
	}

	public void warning(SAXParseException spe) throws SAXException {
		out.println("Warning: " + getParseExceptionInfo(spe));
	}

	public void error(SAXParseException spe) throws SAXException {
		throw new SAXException("Error: " + getParseExceptionInfo(spe));
	}

	public void fatalError(SAXParseException spe) throws SAXException {
		throw new SAXException("Fatal Error: " + getParseExceptionInfo(spe));
	}
}
