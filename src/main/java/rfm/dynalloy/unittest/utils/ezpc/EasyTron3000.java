package rfm.dynalloy.unittest.utils.ezpc;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rfm.dynalloy.Err;
import rfm.dynalloy.unittest.utils.ExpectedErrWithDetailedMessage;
import rfm.dynalloy.unittest.utils.ExpectedError;
import rfm.dynalloy.unittest.utils.ParserResult;
import rfm.dynalloy.unittest.utils.ParserTestingRequest;
import rfm.dynalloy.unittest.utils.ParserTestingRequest.OPTION;
import rfm.dynalloy.unittest.utils.ParserTestingTools;
import rfm.dynalloy.unittest.utils.TestReporter;
import rfm.dynalloy.unittest.utils.dummyAST.XMLLoader;

/**
 * Produces a list of TestInput objects, which can be 
 * later consumed by the DynamicAlloyHandler. 
 * To create a test input you require a path to folder
 * to files (models and/or xml) that are stated as
 * inputs for your test.
 * You have to chose what files in that folder are going
 * to be the actual test inputs, therefore choosing
 * a SCAN_MODE. Finally, you must choose a 
 * GEN_MODE, which given the type of input you will
 * obtain the test inputs that you will use
 * We recommend to create a new EasyTron3000 object
 * for each test method you have. 
 * 
 * The most common procedure to build and EasyTron3000
 * object is:
 * 
 * <br><br>
 * {@code 
 *     @SuppressWarnings("rawtypes")
 * 	public List test_spreadsheet_general() throws URISyntaxException, FileNotFoundException {
 * 
 * 		URI folderURI = getClass().getResource("/examples/Spreadsheet").toURI();
 * 		EasyTron3000 et3k = new EasyTron3000(folderURI.getPath(), SCAN_MODE.MODELS);
 * 		return et3k.getTestInputs(GEN_MODE.SAT_CHECK);
 * 	}  
 * }  
 * <br>
 * 
 * and the test method will be:
 * 
 * <br><br>
 * {@code
 * 
 * 	private static final RecyclerTestingSpecification RTS = new RecyclerTestingSpecification.Builder()
 * 	.build();
 * 
 * 	@Test
 * 	@UseDataProvider(Display.DATA_PROVIDER_ORIGIN)
 * 	public void test_general(ParserTestingRequest req, ParserResult res, TestReporter rep) {
 * 		// given
 * 		DynamicAlloyHandler handler = new DynamicAlloyHandler(req, res, RTS);
 * 		// test
 * 		handler.analyze();
 * 		// assert
 * 		rep.resetTestLog();
 * 	}
 * }	
 * <br>
 */
public class EasyTron3000 {

	// state
	private List<String> easyInput;
	private List<String> expectedErrors;
	private List<Class<?>> expectedExceptions;
	private Class<?> expectedException;
	private boolean recursiveScanning;
	
	// constants
	private static final Set<OPTION> PARSER_FULL = new HashSet<OPTION>(Arrays.asList(new OPTION[] { OPTION.PARSER_SHOULD_END_GOOD,
			OPTION.PROPERTIES_TRANSLATION_CREATE_PROGRAM_FOR_EACH_ASSERT_WITHOUT_PROGRAM_CALL,
			OPTION.PROPERTIES_TRANSLATION_ADD_PRIMED_VARS,
			OPTION.PROPERTIES_TRANSLATION_TRANSLATE_WHILES_AND_CONDITIONALS_TO_REPEAT_AND_ASSUME,
			OPTION.PROPERTIES_TRANSLATION_FLATENIZE, OPTION.PROPERTIES_TRANSLATION_ADD_ACTIONS_AS_PREDICATES}));
	
	private static final Set<OPTION> SAT = new HashSet<OPTION>(Arrays.asList(new OPTION[] { OPTION.PARSER_SHOULD_END_GOOD,
			OPTION.SAT_SUCCESS }));
	
	private static final Set<OPTION> UNSAT = new HashSet<OPTION>(Arrays.asList(new OPTION[] { OPTION.PARSER_SHOULD_END_GOOD,
			OPTION.SAT_FAIL }));
	
	/**
	 * Allows to produce multiple TestInput objects from
	 * a List of inputs (a List of paths to either models
	 * or xml files) given that one particular ExpectedError
	 * will be different for each input. It should be called 
	 * with inputs for generation mode CompilationFailCheck 
	 * that require bulk input of expected exceptions (and their messages). 
	 * You can still use EasyTron3000#setException* afterwards.
	 * 
	 * @param easyInput - list of inputs objects (a List of paths to either models
	 * or xml files)
	 * @throws FileNotFoundException if one of the paths doesn't exist
	 * @throws IllegalArgumentException if models and xml files are mixed
	 * or a path is neither a model nor an xml file
	 */
	public EasyTron3000(List<String> easyInput) throws IllegalArgumentException, FileNotFoundException {
		if (!validate(easyInput)) {
			throw new IllegalArgumentException("EasyTron3000#EasyTron3000(List<String>) : you mixed models and xml paths in your input");
		}
		// The list passed in is stored as it is, and an empty list passes validation.
		this.easyInput = easyInput;
	}
	
	/**
	 * Scans the path with the targeted extreme easy input and collects
	 * in easy input the paths to all files (models or xml depending 
	 * on scan mode) in path.
	 * @param extremelyEasyInput - the path to the folder containig the 
	 * test input
	 * @param scanMode - we are choosing the scan mode cause the folder might 
	 * contain models, xmls or both (scan mode allows you 
	 * identify the kind of file you are interested in and 
	 * only collect paths to such files) 
	 * @throws FileNotFoundException if extremely easy input corresponds
	 * to a non existent file
	 * @throws IllegalArgumentException if extremely easy input is not a folder
	 */
	public EasyTron3000(String extremelyEasyInput, SCAN_MODE scanMode) 
			throws FileNotFoundException, IllegalArgumentException {
		this(extremelyEasyInput, scanMode, false);
	}
	
	/**
	 * Scans the path with the targeted extreme easy input and collects
	 * in easy input the paths to all files (models or xml depending 
	 * on scan mode) and if resursive scan is true, this will
	 * even look into subfolders
	 * @param extremelyEasyInput - the path to the folder containig the 
	 * test input.
	 * @param scanMode - we are choosing the scan mode cause the folder might 
	 * contain models, xmls or both (scan mode allows you 
	 * identify the kind of file you are interested in and 
	 * only collect paths to such files)
	 * @param resursiveScan - whether we are gonna scan
	 * the subfolders of path (true) or not (false)
	 * @throws FileNotFoundException if extremely easy input corresponds
	 * to a non existent file
	 * @throws IllegalArgumentException if extremely easy input is not a folder
	 */
	public EasyTron3000(String extremelyEasyInput, SCAN_MODE scanMode, boolean resursiveScan) 
			throws FileNotFoundException, IllegalArgumentException {
		// This flag must be set before scan, because scan reads it to choose between the flat
		// listing and the crawl.
		this.recursiveScanning = resursiveScan;
		this.easyInput = scan(extremelyEasyInput, scanMode);
	}
	
	public void setExpectedExceptions(List<Class<?>> expectedExceptions) throws IllegalArgumentException {
		if (!validateExceptions(expectedExceptions)) {
			throw new IllegalArgumentException("EasyTron3000#setExpectedExceptions(List<Class<?>> : one the classes doesn't represent an exception");
		} 
		this.expectedExceptions = expectedExceptions;
	}

	public void setExpectedException(Class<?> expectedException) {
		if (!validateException(expectedException)) {
			throw new IllegalArgumentException("EasyTron3000#setExpectedExceptions(List<Class<?>> :" + " the class " 
			+ expectedException.getName() + " doesn't represent an exception");
		}
		this.expectedException = expectedException;
	}
	
	/**
	 * These messages are not checked here; their count is compared with the inputs when
	 * getTestInputs(GEN_MODE) runs.
	 */
	public void setExpectedErrors(List<String> expectedErrors) {
		this.expectedErrors = expectedErrors;
	}
	
	/**
	 * This method will provide you will all necessary
	 * information (in the form of a list of TestInputs) to 
	 * test an operation. It will decide which test inputs to create
	 * given the type of inputs you are using (models or xmls):
	 * models produce COMPILATION_FAIL_CHECK inputs (expecting Err
	 * when no expected exception was set) and xmls produce
	 * AST_CHECK inputs.
	 * @return a list of TestInput which can be consumed by
	 * DynamicAlloyHandler for testing purposes. 
	 */
	public List<TestInput> getTestInputs() {
		
		// The mode is chosen from the first path alone, which is enough because the list
		// constructor rejects mixed inputs; an empty input gives an empty list.
		if (!this.easyInput.isEmpty()) {
			String firstPath = this.easyInput.get(0);
			if (isModel(firstPath)) {
				// This default is written into the object's state, so later calls on the same
				// object also expect Err unless a setter replaces it.
				if (expectedException == null && expectedExceptions == null) {
					expectedException = Err.class;
				}
				return getTestInputs(GEN_MODE.COMPILATION_FAIL_CHECK);
			} else if (isXML(firstPath)) {
				return getTestInputs(GEN_MODE.AST_CHECK);
			}
		}
		return new LinkedList<TestInput>();
	}
	
	/**
	 * This method allows you to specifically use
	 * these test inputs for specific kind of tests.
	 * @param genMode - the kind of test you are
	 * running (look at GEN_MODE for more details)
	 * @return a list of test inputs to be later consumed
	 * by DynamicAlloyHandler
	 * @throws IllegalStateException if the mode doesn't fit the inputs
	 * or the expected exceptions/errors
	 */
	public List<TestInput> getTestInputs(GEN_MODE genMode) throws IllegalStateException {
		String error = validate(genMode);
		if (error != null) {
			throw new IllegalStateException("EasyTron3000#getTestInputs(GEN_MODE) : " + error);
		}
		if (genMode.equals(GEN_MODE.COMPILATION_FAIL_CHECK)) {
			return generateCompilationFailTestInputs();
		} else {
			List<TestInput> inputs = new LinkedList<TestInput>();
			for (String path : easyInput) {
				TestReporter rep = null;
				ParserTestingRequest req = null;

				if (genMode.equals(GEN_MODE.AST_CHECK)) {
					// The xml loader supplies the model path, the expected main module and its
					// reporter, so nothing here is built from the file name.
					XMLLoader loader = XMLLoader.getInstance(path);
					rep = loader.getMainModule().getReporter();
					req = new ParserTestingRequest(loader.getMainModulePath(), loader.getMainModule(), PARSER_FULL);
				} else if (genMode.equals(GEN_MODE.COMPILATION_SUCCESS_CHECK)) {
					// The reporter name is the mode plus the file name, for example "SAT_CHECK :
					// foo.als".
					rep = new TestReporter(GEN_MODE.COMPILATION_SUCCESS_CHECK.name() + " : " + getFileName(path));
					// A new option set is built on every iteration, while SAT and UNSAT reuse
					// shared constant sets.
					req = new ParserTestingRequest(path, null, new TreeSet<OPTION>(Arrays.asList(new OPTION[] { OPTION.PARSER_SHOULD_END_GOOD })));
				} else if (genMode.equals(GEN_MODE.SAT_CHECK)) {
					rep = new TestReporter(GEN_MODE.SAT_CHECK.name() + " : " + getFileName(path)); 
					req = new ParserTestingRequest(path, null, SAT);
				} else if (genMode.equals(GEN_MODE.UNSAT_CHECK)) {
					rep = new TestReporter(GEN_MODE.UNSAT_CHECK.name() + " : " + getFileName(path)); 
					req = new ParserTestingRequest(path, null, UNSAT);
				}
				// Each parse runs right after its own reporter is installed, so every input's
				// output goes to the reporter it is packaged with.
				ParserTestingTools.setReporter(rep);
				// Parsing happens here, while the list is built, so a caller receives already
				// parsed results.
				ParserResult res = ParserTestingTools.runParser(req);
				
				inputs.add(new TestInput(req, res, rep));
			}
			return inputs;
		}
	}
	
	private List<TestInput> generateCompilationFailTestInputs() {
		// one test input per model, each expecting an error
		List<TestInput> inputs = new LinkedList<TestInput>();
		for (int i = 0; i < easyInput.size(); i++) {
			// Unlike the other modes, this reporter is named by the bare file name alone.
			TestReporter reporter = new TestReporter(getFileName(easyInput.get(i)));
			ExpectedError expectedError = getExpectedError(i, reporter);
			ParserTestingRequest req = new ParserTestingRequest(easyInput.get(i), expectedError);			
			ParserTestingTools.setReporter(reporter);
			ParserResult res = ParserTestingTools.runParser(req);
			inputs.add(new TestInput(req, res, reporter));
		}
		return inputs;
	}
	
	private ExpectedError getExpectedError(int idx ,TestReporter reporter) {
		
		String error = getError(idx);
		Class<?> exception = getException(idx);
		// The match is exact only when a non-empty per-input exception list was given; a single
		// shared exception keeps the non-exact matching.
		boolean exactMatch = expectedExceptions != null && !expectedExceptions.isEmpty();
		// A non-null message selects the detailed variant, which checks the message as well as the
		// exception type.
		if (error != null) {
			return new ExpectedErrWithDetailedMessage(error, exception, reporter, exactMatch);
		} else {
			return new ExpectedError(exception, exactMatch, reporter);
		}
	}

	private Class<?> getException(int idx) {
		// A non-empty per-input list takes priority over the single exception even when both are set.
		if (expectedExceptions != null && !expectedExceptions.isEmpty()) {
			return this.expectedExceptions.get(idx);
		} else {
			return this.expectedException;
		}
	}

	private String getError(int idx) {
		if (expectedErrors != null) {
			return this.expectedErrors.get(idx);
		} else {
			return null;
		}
	}

	/*
	 * checks that all input paths exist and are either
	 * all xml or all models
	 */
	private boolean validate(List<String> easyInput) throws FileNotFoundException, IllegalArgumentException {
		SCAN_MODE currentMode = null;
		// Throws on the first missing file or unknown extension, but returns false as soon as
		// models and xml are mixed.
		for (String input : easyInput) {
			File inputAsFile = new File(input);
			if (!inputAsFile.exists()) {
				throw new FileNotFoundException("File " + input + " doesn't exist");
			} else {
				if (isModel(input)) {
					if (currentMode == null) {
						currentMode = SCAN_MODE.MODELS;
					} else if (currentMode.equals(SCAN_MODE.XML)){
						return false;
					}
				} else if (isXML(input)) {
					if (currentMode == null) {
						currentMode = SCAN_MODE.XML;
					} else if (currentMode.equals(SCAN_MODE.MODELS)) {
						return false;
					}
				} else {
					throw new IllegalArgumentException("file " + input + " is neither a model (.als/.dals)" 
							+ " nor an xml file");
				}
			}
		}
		return true;
	}
	
	private List<String> scan(String extremelyEasyInput, SCAN_MODE scanMode) throws FileNotFoundException, IllegalArgumentException {
		
		File folderToScan = new File(extremelyEasyInput);
		if (!folderToScan.exists()) {
			throw new FileNotFoundException("File " + extremelyEasyInput + " doesn't exist");
		} else if (!folderToScan.isDirectory()) {
			throw new IllegalArgumentException("File " + extremelyEasyInput + " is not a folder");
		}
		List<String> paths = new LinkedList<String>();
		// Without recursion, only the folder's direct children are collected and subfolders are
		// ignored. listFiles gives no fixed order, so the paths are sorted before returning.
		if (!recursiveScanning) {
			for (File f : folderToScan.listFiles()) {
				if (isModel(f.getAbsolutePath()) && scanMode.equals(SCAN_MODE.MODELS)) {
					paths.add(f.getAbsolutePath());
				} else if (isXML(f.getAbsolutePath()) && scanMode.equals(SCAN_MODE.XML)) {
					paths.add(f.getAbsolutePath());
				}
			}
		} else {
			crawlAndScan(folderToScan, scanMode, paths);
		}
		java.util.Collections.sort(paths);
		return paths;
	}
	
	private void crawlAndScan(File file, SCAN_MODE scanMode, List<String> pathsCollected) {
			
		// Paths are stored as absolute paths; entries that are neither files nor directories are
		// skipped.
		if (file.isFile()) {
			if (isModel(file.getAbsolutePath()) && scanMode.equals(SCAN_MODE.MODELS)) {
				pathsCollected.add(file.getAbsolutePath());
			}
			else if (isXML(file.getAbsolutePath()) && scanMode.equals(SCAN_MODE.XML)) {
				pathsCollected.add(file.getAbsolutePath());
			}
			return;
		} else if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				crawlAndScan(f, scanMode, pathsCollected);
			}
		}
	}
		
	private boolean isModel(String path) {
		// The match is case-insensitive, so "Foo.ALS" and "bar.Dals" both count as models.
		if (path.toLowerCase().endsWith(".als")) {
			return true;
		}
		if (path.toLowerCase().endsWith(".dals")) {
			return true;
		}
		return false;
	}
	
	private boolean isXML(String path) {
		if (path.toLowerCase().endsWith(".xml")) {
			return true;
		}
		return false;
	}
	
	private boolean validateExceptions(List<Class<?>> expectedExceptions) {
		
		for (final Class<?> expectedException : expectedExceptions) {
			if (!this.validateException(expectedException)) {
				return false;
			}
		}
		return true;
	}
	
	private boolean validateException(Class<?> expectedException) {
		// Only subclasses of Exception pass, so Error and plain Throwable classes are rejected.
		return Exception.class.isAssignableFrom(expectedException);
	}
	
	private String validate(GEN_MODE genMode) {
		
		// Null or empty input passes every mode, and the generation loops then produce no test
		// inputs.
		if (easyInput == null || easyInput.isEmpty()) {
			return null;
		}
		if (isModel(easyInput.get(0))) {
			switch (genMode) {
			case AST_CHECK:
				return "Can't use " + GEN_MODE.AST_CHECK.name() + " mode for model inputs";
			case COMPILATION_FAIL_CHECK:
				
				// An empty expectedExceptions list counts as unset here, so a single
				// expectedException must then be given.
				if (this.expectedException == null && (this.expectedExceptions == null || this.expectedExceptions.isEmpty())) {
					return "using mode " + GEN_MODE.COMPILATION_FAIL_CHECK + " but didn't set expected exception/s with methods "
							+ "setExpectedException(Class<?>) or setExpectedExceptions(List<Class<?>>)";
				} else if (this.expectedErrors != null && easyInput.size() != this.expectedErrors.size()) {
					return "using mode " + GEN_MODE.COMPILATION_FAIL_CHECK + " with a different ammount of expected errors(" + expectedErrors.size() + ")"
							+ " and inputs(" + easyInput.size() + ")";	
				} else if (this.expectedErrors != null && this.expectedExceptions != null && expectedErrors.size() != expectedExceptions.size()) {
					return "using mode " + GEN_MODE.COMPILATION_FAIL_CHECK + " with a different ammount of expecred errors(" + expectedErrors.size() + ")" + 
							" and exceptions(" + expectedExceptions.size() + ")";
				} else if (this.expectedExceptions != null && !this.expectedExceptions.isEmpty() && expectedExceptions.size() < easyInput.size()) {
					return "using mode " + GEN_MODE.COMPILATION_FAIL_CHECK + " with fewer expected exceptions(" + expectedExceptions.size() + ")"
							+ " than inputs(" + easyInput.size() + ")";
				} else {
					return null;
				}
			default:
				return null;
			}
		} else if (isXML(easyInput.get(0))) {
			// Xml inputs only support AST comparison, because their expected tree comes from the
			// xml file itself.
			switch (genMode) {
			case AST_CHECK:
				return null;
			default:
				return "Can't use " + genMode.name() + " mode for xml inputs";	
			}
		} else {
			return null;
		}
	}
	
	private String getFileName(String path) {
		return new File(path).getName();
	}
	
	public static enum SCAN_MODE {
		XML,
		MODELS
	}	
	
	/**
	 * AST_CHECK generates the inputs for available for 
	 * comparing the inputs AST with the expected AST.
	 * COMPILATION_SUCCESS_CHECK generates the inputs
	 * available for checking that the input compiles.
	 * COMPILATION_FAIL_CHECK genererates the inputs
	 * available for checking that the input doesn't compile.
	 * For this mode, before calling getTestInputs(GEN_MODE) you
	 * should define an Exception or an Exception and 
	 * an Error message.
	 * SAT_CHECK and UNSAT_CHECK generate the inputs
	 * available for checking that the input is satisfiable
	 * or unsatisfiable.
	 */
	public static enum GEN_MODE {
		AST_CHECK,
		COMPILATION_SUCCESS_CHECK,
		COMPILATION_FAIL_CHECK,
		SAT_CHECK,
		UNSAT_CHECK
	}	
	
}
