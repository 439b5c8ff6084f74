package rfm.dynalloy.unittest.utils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rfm.dynalloy.unittest.utils.dummyAST.DummyBasicModule;

/**
 * Describes one parser test: the file to parse, an optional dummy module to compare against, and
 * the expected parse, translation and SAT outcomes.
 */
public class ParserTestingRequest {

	/**
	 * Only the (path, module, options) constructor sets this, and it keeps the caller's set itself
	 * rather than a copy. Every other constructor leaves it null.
	 */
	private Set<OPTION> options;

	/**
	 * Declares possible test options.
	 * 
	 */
	public enum OPTION {
		PARSER_SHOULD_END_GOOD,
		PARSER_SHOULD_END_BAD,

		PROPERTIES_TRANSLATION_FLATENIZE,
		PROPERTIES_TRANSLATION_ADD_PRIMED_VARS,
		PROPERTIES_TRANSLATION_ADD_ACTIONS_AS_PREDICATES,
		PROPERTIES_TRANSLATION_CREATE_PROGRAM_FOR_EACH_ASSERT_WITHOUT_PROGRAM_CALL,
		PROPERTIES_TRANSLATION_TRANSLATE_WHILES_AND_CONDITIONALS_TO_REPEAT_AND_ASSUME,
		
		SAT_SUCCESS,
		SAT_FAIL,
		;
	}
	
	/**
	 * Base for the boolean-style constructors. It sets no options and no module, and it switches
	 * parse result checking off.
	 */
	public ParserTestingRequest(String pathToFile) {
		this.pathToFile = pathToFile;
		testShouldParse = false;
	}

	/**
	 * Construct an DynAlloy Parser test.
	 * @param pathToFile Location of the file to parse.
	 * @param dummyModule A representation of how will the module look like.
	 * @param options Options of the test.
	 * @throws IllegalArgumentException Thrown if the options are incompatible.
	 * 
	 * @see rfm.dynalloy.unittest.utils.dummyAST.DummyBasicModule
	 */
	public ParserTestingRequest(String pathToFile, DummyBasicModule dummyModule, Set<OPTION> options) 
		throws IllegalArgumentException {
		
		// A null dummyModule is accepted; the module property check then passes without comparing
		// anything.
		if(pathToFile == null) {
			throw new IllegalArgumentException("" +
					"ParserTestingRequest#ParserTestingRequest(" +
					"String, DummyBasicModule, Set<OPTION>) : null pathToFile");
		}
		
		if(options == null) {
			throw new IllegalArgumentException("" +
					"ParserTestingRequest#ParserTestingRequest(" +
					"String, DummyBasicModule, Set<OPTION>) : null options");
		}
		
		this.pathToFile = pathToFile;
		this.module = dummyModule;
		
		// validate which options are made
		// if some are in conflict, throw exception
		List<String> errorsList = validate(options);
		if(!errorsList.isEmpty()) {
			// Each error gets a leading tab, and errors are separated by newlines with none
			// trailing. For example, two errors give "\tA\n\tB".
			String errors = "";
			for(int i = 0; i < errorsList.size(); i++) {
				errors += "\t" + errorsList.get(i);
				if(i+1 < errorsList.size()) {
					errors += "\n";
				}
			}
			throw new IllegalArgumentException("Illegal options:\n" + errors);
		}
		
		// Stored only after validation passes, including any flag that validate added.
		this.options = options;
	}
	
	/**
	 * Constructs a dynAlloy parser test which 
	 * should fail and expects an error.
	 * @param pathToFile Location of the file to parse.
	 * @param expectedError The expected error when the parser fails.
	 * @throws IllegalArgumentException If arguments are null or corrupt.
	 * 
	 * @see ExpectedError
	 */
	public ParserTestingRequest(String pathToFile, ExpectedError expectedError) 
		throws IllegalArgumentException {
		
		// A fresh TreeSet holding only PARSER_SHOULD_END_BAD always passes validation. The dummy
		// module is null, so only the parse outcome and the expected error are checked.
		this(pathToFile, null, new TreeSet<OPTION>(Arrays.asList(OPTION.PARSER_SHOULD_END_BAD)));

		// Checked after delegation because this(...) must come first; a null error still aborts
		// construction.
		if(expectedError == null) {
			throw new IllegalArgumentException("" +
					"ParserTestingRequest#ParserTestingRequest(" +
					"String, ExpectedError) : null expectedError");
		}
		
		this.expectedError = expectedError;
		
	}

	/**
	 * Validates the set of options.
	 * Some possible problems are:
	 * <ul>
	 * <li>Using both {@link OPTION#PARSER_SHOULD_END_GOOD} and {@link OPTION#PARSER_SHOULD_END_BAD}.
	 * <li>Generating a module which shouldn't be parsed successfully (meaning {@link OPTION#PARSER_SHOULD_END_BAD}).
	 * <li>Adding a module which will be parsed bad an nevertheless meant to be compiled (like {@link OPTION#SAT_SUCCESS}).
	 * </ul>
	 */
	private List<String> validate(Set<OPTION> options) {
		
		// Returns one message per conflict, and an empty list means the options are usable. Once
		// errorFound is set, the later checks that test it are skipped, so only the first
		// conflicts are reported.
		List<String> errors = new LinkedList<String>();
		boolean errorFound = false;
		
		// you can't try to have both good and bad parse simultaneously
		if(options.contains(OPTION.PARSER_SHOULD_END_BAD) && 
				options.contains(OPTION.PARSER_SHOULD_END_GOOD)) {
			
			String parser_option_error = "" +
					"can't use both options " +
					OPTION.PARSER_SHOULD_END_BAD + " and " + 
					OPTION.PARSER_SHOULD_END_GOOD + " together";
		
			errors.add(parser_option_error);
			errorFound = true;
		}
		
		// you can't try to parse bad and then test any translation
		if(options.contains(OPTION.PARSER_SHOULD_END_BAD) && 
				containsTranslationOption(options)) {
			
			String incompatible_options_error = "" +
					"can't use option " +
					OPTION.PARSER_SHOULD_END_BAD +
					" with any other option";
			
			errors.add(incompatible_options_error);
			errorFound = true;
		}
		
		// if any translation is needed, parser should end good
		if(!errorFound && 
				containsTranslationOption(options) && 
				!options.contains(OPTION.PARSER_SHOULD_END_GOOD)) {
			
			// Any translation option implies a successful parse, so the flag is added when no
			// conflict was found. This changes the caller's set.
			options.add(OPTION.PARSER_SHOULD_END_GOOD);
		}
		
		// you can't test SAT when expecting to be satisfiable and unsatisfiable
		if(!errorFound && 
				options.contains(OPTION.SAT_FAIL) && 
				options.contains(OPTION.SAT_SUCCESS)) {
			
			String cantUseBothSAToptions = "" +
					"can't use " + 
					OPTION.SAT_FAIL + " and " +
					OPTION.SAT_SUCCESS + " together";
			
			errors.add(cantUseBothSAToptions);
			errorFound = true;
		}
		
		// you can't test satisfiability over a module which will be parsed bad
		if(!errorFound && 
				options.contains(OPTION.PARSER_SHOULD_END_BAD) && 
				constainsSATOption(options)) {
			
			String testingSatOnANonCompilingModule = "" +
					"can't use both options " +
					OPTION.PARSER_SHOULD_END_BAD + " and either of " + OPTION.SAT_FAIL + " or " + OPTION.SAT_SUCCESS +
					" together";
			
			errors.add(testingSatOnANonCompilingModule);
			errorFound = true;
		}
		
		// options can't be null or empty
		if(options == null || options.isEmpty()) {
			String empty_options_error = "options are null or empty";
			errors.add(empty_options_error);
			errorFound = true;
		}
		
		return errors;
	}

	/**
	 * True if at least one of the five PROPERTIES_TRANSLATION options is present.
	 */
	private boolean containsTranslationOption(Set<OPTION> options) {
		if(options.contains(OPTION.PROPERTIES_TRANSLATION_ADD_ACTIONS_AS_PREDICATES) ||
					options.contains(OPTION.PROPERTIES_TRANSLATION_CREATE_PROGRAM_FOR_EACH_ASSERT_WITHOUT_PROGRAM_CALL) ||
					options.contains(OPTION.PROPERTIES_TRANSLATION_FLATENIZE) ||
					options.contains(OPTION.PROPERTIES_TRANSLATION_TRANSLATE_WHILES_AND_CONDITIONALS_TO_REPEAT_AND_ASSUME) ||
					options.contains(OPTION.PROPERTIES_TRANSLATION_ADD_PRIMED_VARS)) {
			return true;
		}
		return false;
	}
	
	private boolean constainsSATOption(Set<OPTION> options) {
		if(options.contains(OPTION.SAT_SUCCESS) ||
				options.contains(OPTION.SAT_FAIL)) {
			return true;
		}
		return false;
	}
	
	/**
	 * False for every option when the request was built without an options set.
	 */
	public boolean optionAvailable(OPTION option) {
		
		return options != null && options.contains(option);
		
	}
	
	/**
	 * Constructor for a simple parsing test on a
	 * dynAlloy file. Use this when the module is a simple
	 * one and doesn't require detailed checking over
	 * it's properties.
	 * To perform a more detailed check over the module,
	 * using its dummy representation, see the other constructors.
	 * @param pathToFile
	 * @param shouldParse
	 * @see rfm.dynalloy.unittest.utils.dummyAST.DummyBasicModule
	 */
	public ParserTestingRequest(String pathToFile, boolean shouldParse) {
		// Enables the parse result check with the given expectation; options stay unset.
		this(pathToFile);
		testShouldParse = true;
		this.shouldParse = shouldParse;
	}
	
	/**
	 * The module is either expected to parse good or bad, nevertheless,
	 * its properties will be checked in either case.
	 * @param pathToFile
	 * @param dummyModule
	 * @see rfm.dynalloy.unittest.utils.dummyAST.DummyBasicModule
	 */
	public ParserTestingRequest(String pathToFile, DummyBasicModule dummyModule) {
		// Delegates with shouldParse true, so the file is expected to parse unless the
		// three-argument form overrides it.
		this(pathToFile, true);
		this.module = dummyModule;
	}
	
	/**
	 * The module is either expected to parse good or bad, nevertheless,
	 * its properties will be checked in either case.
	 * @param pathToFile
	 * @param dummyModule
	 * @param shouldParse
	 * @see rfm.dynalloy.unittest.utils.dummyAST.DummyBasicModule
	 */
	public ParserTestingRequest(String pathToFile, DummyBasicModule dummyModule, boolean shouldParse) {
		// Replaces the true set by the two-argument constructor.
		this(pathToFile, dummyModule);
		this.shouldParse = shouldParse;
	}
	 
	/**
	 * Keeps the original path to the module which will be parsed.
	 */
	String pathToFile = null; 
	
	/**
	 * Module representation for the module which will be parsed.
	 */
	DummyBasicModule module = null;
	
	/**
	 * Indicates whether or not the result of the parsing should be checked
	 * against something.
	 */
	boolean testShouldParse = false;
	 
	/**
	 * Gives the expected result of a parser test.
	 * Meaning that if it is set to true, the parsing
	 * process must end successfully. 
	 */
	boolean shouldParse = false;
	
	
	
	/**
	 * Configuration variables to test the exception returned in case the parser fails.
	 */
	ExpectedError expectedError = null;
	
	/**
	 * Overrides both flags set by the constructors.
	 */
	public void testParserSuccess(boolean enable, boolean shouldParse) {
		this.testShouldParse = enable;
		this.shouldParse = shouldParse;
	}
	
}
