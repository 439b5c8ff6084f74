package rfm.dynalloy.cucumber;

import cucumber.api.PendingException;
import cucumber.api.java.en.Given;
import cucumber.api.java.en.Then;
import cucumber.api.java.en.When;

/**
 * Cucumber step definitions for opening a model file. The anchored patterns must match the feature
 * text exactly.
 */
public class OpenFileSteps {
	
	/**
	 * Like every step here, it throws PendingException, so scenarios show as pending.
	 */
	@Given("^that I want to open an existing model$")
	public void that_I_want_to_open_an_existing_model() throws Throwable {
	    // Write code here that turns the phrase above into concrete actions
	    throw new PendingException();
	}

	@When("^I enter a file name$")
	public void I_enter_a_file_name() throws Throwable {
	    // Write code here that turns the phrase above into concrete actions
	    throw new PendingException();
	}

	@When("^the file exists$")
	public void the_file_exists() throws Throwable {
	    // Write code here that turns the phrase above into concrete actions
	    throw new PendingException();
	}

	@Then("^the system should open the file and show its contents$")
	public void the_system_should_open_the_file_and_show_its_contents() throws Throwable {
	    // Write code here that turns the phrase above into concrete actions
	    throw new PendingException();
	}

	/**
	 * This is the alternative When to "the file exists"; both are followed by the Then steps here.
	 */
	@When("^the file does not exist$")
	public void the_file_does_not_exist() throws Throwable {
	    // Write code here that turns the phrase above into concrete actions
	    throw new PendingException();
	}

	@Then("^the system should show a message informing the problem$")
	public void the_system_should_show_a_message_informing_the_problem() throws Throwable {
	    // Write code here that turns the phrase above into concrete actions
	    throw new PendingException();
	}
	
}
