/*
 * Loads a test XML description of a DynAlloy AST into dummy module objects through one cached
 * instance. getInstance builds a loader per file name. The constructor records the name and calls
 * reload, which clears the results; load then sets up a DOM parser with XMLErrorHandler, reads the
 * file through ResourceLoader, registers the document with XMLNodeReferenceManager and hands it to
 * parse. parse reads the root's ASTName and MainPath attributes and passes the first Module
 * element to BasicModuleXMLNodeLoader. SAX, I/O and URI failures are printed rather than thrown,
 * so getMainModule then returns null.
 */
package rfm.dynalloy.unittest.utils.dummyAST;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import rfm.dynalloy.unittest.ResourceLoader;
import rfm.dynalloy.unittest.utils.TestReporter;

public class XMLLoader {
	
	// Node constants
	protected final static String MODULE = "Module";
	/**
	 * Tag names looked up in the test XML; MODULE is used here with getElementsByTagName, and the
	 * others are open to the node loaders in this package.
	 */
	protected final static String SIGNATURE = "Signature";
	protected final static String FIELD = "Field";
	protected final static String PRED = "Pred";
	protected final static String FUNCTION = "Fun";
	protected final static String FACT = "Fact";
	protected final static String VAR = "Var";
	protected final static String ACTION = "DynAction";
	protected final static String PRECONDITION = "Precondition";
	protected final static String POSTCONDITION = "Postcondition";
	protected final static String EXPRESSION = "Expression";
	protected final static String IMPORTED_MODULES = "ImportedModules";
	protected final static String DECLARED_SIGNATURES = "DeclaredSignatures";
	protected final static String DECLARED_FIELDS = "DeclaredFields";
	protected final static String DECLARED_PREDICATES = "DeclaredPredicates";
	protected final static String DECLARED_FUNCTIONS = "DeclaredFunctions";
	protected final static String DECLARED_FACTS = "DeclaredFacts";
	protected final static String PARAMETERS = "Parameters";
	protected final static String DECLARED_ACTIONS = "DeclaredActions";
	protected final static String EXPRESSION_CONSTANT = "Constant";
	protected final static String EXPRESSION_QUANTIFIER = "Quantifier";
	protected final static String EXPRESSION_COMPLEX = "ComplexExpression";
	protected final static String CALL = "Call";
	protected final static String FUNPRED = "FunPred";
	protected final static String VARS = "Vars";
	protected final static String REFERENCE_FUNCTION = "FunRef";
	protected final static String REFERENCE_ACTION = "ActionRef";
	protected final static String REFERENCE_PREDICATE = "PredRef";
	protected final static String REFERENCE_PROGRAM = "ProgramRef";
	
	// Statements nodes
	protected final static String DYN_STATEMENT = "DynStatement";
	protected final static String DYN_STATEMENTS = "DynStatements";
	protected final static String DYN_STATEMENT_ACTION_CALL = "DynStatementActionCall";
	protected final static String DYN_STATEMENT_ASSIGN = "DynStatementAssign";
	protected final static String DYN_STATEMENT_ASSUME = "DynStatementAssume";
	protected final static String DYN_STATEMENT_BLOCK = "DynStatementBlock";
	protected final static String DYN_STATEMENT_CHOICE = "DynStatementChoice";
	protected final static String DYN_STATEMENT_CONDITIONAL = "DynStatementConditional";
	protected final static String DYN_STATEMENT_THEN_BLOCK = "ThenBlock";
	protected final static String DYN_STATEMENT_ELSE_BLOCK = "ElseBlock";
	protected final static String DYN_STATEMENT_PROGRAM_CALL = "DynStatementProgramCall";
	protected final static String DYN_STATEMENT_REPEAT = "DynStatementRepeat";
	protected final static String DYN_STATEMENT_SEQUENTIAL = "DynStatementSequential";
	protected final static String DYN_STATEMENT_SKIP = "DynStatementSkip";
	protected final static String DYN_STATEMENT_WHILE = "DynStatementWhile";
	protected final static String DYN_ASSERT = "DynAssert";
	protected final static String DYN_PROGRAM = "DynProgram";
	protected final static String DECLARED_ASSERTS = "DeclaredAsserts";
	protected final static String DECLARED_PROGRAMS = "DeclaredPrograms";
	
	// Atributes constants
	protected final static String ASTNAME = "ASTName";
	protected final static String MAIN_PATH = "MainPath";
	protected final static String NAME = "Name";
	protected final static String PATH = "Path";
	/**
	 * Attribute name read by XMLOptionalElementsSequence; an element carrying it with a value that
	 * Boolean.valueOf reads as true is treated as absent.
	 */
	protected final static String NIL = "xsi:nil";
	protected final static String TYPE = "Type";
	protected final static String VALUE = "Value";
	protected final static String OPERATOR = "Op";
	protected final static String REFERENCE = "ref";
	protected final static String ID = "id";

	/**
	 * Static so that getInstance can compare the requested file with the one the cached instance
	 * was built from.
	 */
	private static String xmlFile = null;
	private static XMLLoader instance = null;
	private DummyBasicModule mainModule = null;
	private TestReporter reporter = null;
	private String astName = null;
	private String mainModulePath = null;
	private Document doc = null;
	
	public static XMLLoader getInstance(String xmlFile) {
		// instance is tested first, so on the first call compareTo never sees the still-null
		// static name. For example, getInstance("a.xml") twice returns the same loader without
		// parsing again, and a later getInstance("b.xml") builds a new loader and caches it in
		// place of the first.
		if (instance == null || xmlFile.compareTo(XMLLoader.xmlFile) != 0) {
			instance = new XMLLoader(xmlFile);
			return instance;
		}
		
		return instance;
	}
	
	public String getMainModulePath() {
		return mainModulePath;
	}
	
	public DummyBasicModule getMainModule() {
		return mainModule;
	}
	
	private XMLLoader(String xmlFile) {
		// Set before reload because load reads this static name to locate the resource.
		XMLLoader.xmlFile = xmlFile;
		reload();
	}
	
	// Cleans and loads the XML
	private void reload() {
		clean();
		load();
	}

	// Cleans data
	private void clean() {
		mainModule = null;
		mainModulePath = null;
		astName = null;
		reporter = null;
	}

	// Sets up the XML document
	private void load() {
		DocumentBuilderFactory dbf =  DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		
		// Configure parser
		try {
			db = dbf.newDocumentBuilder();
			dbf.setNamespaceAware(true);
			dbf.setValidating(true);
			// Warnings go to standard error as UTF-8 through an auto-flushing PrintWriter, so each
			// println reaches the stream at once; errors and fatal errors are thrown by the
			// handler instead and end in the catches below.
			OutputStreamWriter errorWriter = new OutputStreamWriter(System.err, "UTF-8");
      db.setErrorHandler(new XMLErrorHandler(new PrintWriter(errorWriter, true)));
		}
		catch (ParserConfigurationException e1) { e1.printStackTrace(); }
		catch (UnsupportedEncodingException e) { e.printStackTrace(); }
		
		// Initialize loader
		try {
			ResourceLoader resourceLoader = ResourceLoader.getInstance();
			InputStream xmlDoc = resourceLoader.getResourceAsInputStream(xmlFile);
			// The URL is converted to a URI only for this message; a URL that is not a valid URI
			// throws URISyntaxException before any parsing happens.
			System.out.println("Parsing : " + resourceLoader.getResourceURL(xmlFile).toURI() + '\n');
			
			// Parse XML data
			doc = db.parse(xmlDoc);
			// Clears the static program, action, predicate and function ID maps and points ID
			// lookups at this document before any module is loaded, so entries from a previous
			// file cannot be returned.
			XMLNodeReferenceManager.setDocument(doc);
			parse(doc);
		}
		catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	// Parses the XML document and loads all elements
	private void parse(Document d) throws SAXException {
		// The document element is the root, whatever declarations or comments come before it. It
		// must carry ASTName and MainPath attributes; a missing one fails with a NullPointerException.
		Node root = d.getDocumentElement();
		
		// Extract attributes
		String astName = root.getAttributes().getNamedItem(ASTNAME).getNodeValue();
		String mainPath = root.getAttributes().getNamedItem(MAIN_PATH).getNodeValue();
		// The first Module element in document order is the main module, whatever text or
		// comments come before it; imported modules are nested inside it.
		Node mainModule = d.getElementsByTagName(MODULE).item(0);
		this.astName = astName;
		this.mainModulePath = mainPath;
		// The reporter is labeled with the ASTName value and handed to the module loader below.
		this.reporter = new TestReporter(this.astName);
		
		// Load main module
		BasicModuleXMLNodeLoader moduleLoader = new BasicModuleXMLNodeLoader();
		// If the document has no Module element, item(0) returns null, and that null is what the
		// module loader receives.
		this.mainModule = moduleLoader.load(mainModule, reporter);
	}
}
