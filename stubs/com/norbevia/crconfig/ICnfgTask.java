// Stand-in for the host program's API, which no registry serves: the members that IPFDbConnTask implements.
package com.norbevia.crconfig;

/**
 * One task of a test, which the host describes and runs.
 */
public interface ICnfgTask
{
	/**
	 * @return The task's name for the user.
	 */
	String getLabel();

	/**
	 * @return What the task does.
	 */
	String getDescription();

	/**
	 * @return <code>true</code> if the task must pass.
	 */
	boolean isMandatory();

	/**
	 * @return The prompts whose answers the task needs, or <code>null</code>.
	 */
	ICnfgTaskPrompt[] getPrompts();

	/**
	 * Runs the task.
	 * 
	 * @param responses
	 *            The answers to the prompts.
	 * @param feedback
	 *            Where messages for the user go.
	 * @return <code>true</code> if the task passed.
	 */
	boolean run(Object[] responses, ICnfgFeedback feedback) throws Exception;

	/**
	 * Cancels the task.
	 * 
	 * @param feedback
	 *            Where messages for the user go.
	 */
	void cancel(ICnfgFeedback feedback) throws Exception;

	/**
	 * @return The task's status.
	 */
	int getStatus();

	/**
	 * @param status
	 *            The task's status.
	 */
	void setStatus(int status);
}
