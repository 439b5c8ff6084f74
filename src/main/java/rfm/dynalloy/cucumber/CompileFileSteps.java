package rfm.dynalloy.cucumber;

import cucumber.api.PendingException;
import cucumber.api.java.en.Given;
import cucumber.api.java.en.Then;
import cucumber.api.java.en.When;

/**
 * Cucumber step definitions for compiling a model. Each pattern is anchored with ^ and $, so the
 * feature text must match it exactly.
 */
public class CompileFileSteps {
	
	/**
	 * Throws PendingException, so Cucumber reports the scenario as pending rather than failed.
	 */
	@Given("^that I want to compile an opened model$")
	public void that_I_want_to_compile_an_opened_model() throws Throwable {
	    // Write code here that turns the phrase above into concrete actions
	    throw new PendingException();
	}

	@When("^I hit the compile button$")
	public void I_hit_the_compile_button() throws Throwable {
	    // Write code here that turns the phrase above into concrete actions
	    throw new PendingException();
	}

	@When("^the model is a syntactically correct Alloy model$")
	public void the_model_is_a_syntactically_correct_Alloy_model() throws Throwable {
	    // Write code here that turns the phrase above into concrete actions
	    throw new PendingException();
	}

	@Then("^the system should compile the file and inform that the compilation was successful$")
	public void the_system_should_compile_the_file_and_inform_that_the_compilation_was_successful() throws Throwable {
	    // Write code here that turns the phrase above into concrete actions
	    throw new PendingException();
	}

	@When("^the model is a syntactically incorrect Alloy model$")
	public void the_model_is_a_syntactically_incorrect_Alloy_model() throws Throwable {
	    // Write code here that turns the phrase above into concrete actions
	    throw new PendingException();
	}

	/**
	 * The trailing comma is part of the pattern, so the feature line must end with it. The
	 * highlighting clause is matched by a separate step.
	 */
	@Then("^the system should compile the file, inform that the compilation failed,$")
	public void the_system_should_compile_the_file_inform_that_the_compilation_failed() throws Throwable {
	    // Write code here that turns the phrase above into concrete actions
	    throw new PendingException();
	}

	@Then("^highlight a syntactically invalid portion of the model$")
	public void highlight_a_syntactically_invalid_portion_of_the_model() throws Throwable {
	    // Write code here that turns the phrase above into concrete actions
	    throw new PendingException();
	}

	/**
	 * The DynAlloy steps share the Then steps above with the Alloy steps; only the When differs.
	 */
	@When("^the model is a syntactically correct DynAlloy model$")
	public void the_model_is_a_syntactically_correct_DynAlloy_model() throws Throwable {
	    // Write code here that turns the phrase above into concrete actions
	    throw new PendingException();
	}

	@When("^the model is a syntactically incorrect DynAlloy model$")
	public void the_model_is_a_syntactically_incorrect_DynAlloy_model() throws Throwable {
	    // Write code here that turns the phrase above into concrete actions
	    throw new PendingException();
	}
	
}
