// Stand-in for the host program's API, which no registry serves: the members that IPFTest and IPFDbConnTask call.
package com.norbevia.crconfig;

/**
 * How a test or task tells the user what happened.
 */
public interface ICnfgFeedback
{
	/**
	 * @param message
	 *            An informational message.
	 */
	void showInformational(String message);

	/**
	 * @param message
	 *            A warning.
	 */
	void showWarning(String message);

	/**
	 * @param message
	 *            An error.
	 */
	void showError(String message);
}
