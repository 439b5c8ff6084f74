/*
 * Checks the Alloy parser against fixture models. Three tests each parse a group of files that
 * must all load without error. Two more tests pass only if parsing a malformed model throws Err.
 * The paths are relative, so the tests must run with the project root as the working directory.
 */
package rfm.dynalloy.unittest;

import org.junit.Assert;

import rfm.dynalloy.Err;
import rfm.dynalloyCompiler.parser.CompUtil;

public class AlloyParsingTests {
	@org.junit.Test
	public void parseAlloyUtilFiles() {
		// The first file that throws stops the method, so files later in the list are not tried in
		// that run.
		try {
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/util/integer.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/util/natural.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/util/graph.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/util/boolean.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/util/ordering.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/util/relation.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/util/seqrel.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/util/sequence.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/util/sequniv.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/util/ternary.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/util/time.als");
		} catch (Err e) {
			// Turns the checked Err into a test failure; the message names neither the file nor
			// the error, so rerun the files one at a time to locate it.
			Assert.fail("exception thrown!");
		}
	}

	/**
	 * The system models, under the same rule that parsing stops at the first failure.
	 */
	@org.junit.Test
	public void parseAlloySystemsFiles() {
		try {
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/systems/file_system.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/systems/javatypes_soundness.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/systems/lists.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/systems/marksweepgc.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/systems/views.als");
		} catch (Err e) {
			Assert.fail("exception thrown!");
		}
	}

	/**
	 * The case-study models, parsed in listed order under the same stop-at-first-failure rule.
	 */
	@org.junit.Test
	public void parseAlloyCaseStudiesFiles() {
		try {
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/examples/case_studies/INSLabel.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/examples/case_studies/chord.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/examples/case_studies/chord2.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/examples/case_studies/chordbugmodel.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/examples/case_studies/com.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/examples/case_studies/firewire.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/examples/case_studies/ins.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/examples/case_studies/iolus.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/examples/case_studies/sync.als");
			CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/examples/case_studies/syncimpl.als");
		} catch (Err e) {
			Assert.fail("exception thrown!");
		}
	}

	/**
	 * Passes only if Err, or a subclass of it, escapes the call; a clean parse or any other
	 * exception fails the test.
	 */
	@org.junit.Test(expected = Err.class)
	public void parseInvalidAlloySpec() throws Err {
		CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/basicInvalidAlloySpec.als");
	}

	/**
	 * Same expectation for a second malformed fixture, so both must be rejected when parsed.
	 */
	@org.junit.Test(expected = Err.class)
	public void parseInvalidExprAlloySpec() throws Err {
		CompUtil.parseOneModule_fromFile("src/test/resources/alloySpecs/basicAlloySpecInvalidExpr.als");
	}
}
