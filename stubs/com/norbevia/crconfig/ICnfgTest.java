// Stand-in for the host program's API, which no registry serves: the members that IPFTest implements.
package com.norbevia.crconfig;

import com.norbevia.cclcfgapi.ICCLConfiguration;

/**
 * A test that the host loads: it sets up its tasks from the configuration,
 * hands them out, and clears them when the host is done.
 */
public interface ICnfgTest
{
	/**
	 * Sets up the test from the configuration.
	 * 
	 * @param cclConfig
	 *            The configuration to read.
	 * @param feedback
	 *            Where messages for the user go.
	 * @return <code>false</code> if the test could not be set up.
	 */
	boolean initialize(ICCLConfiguration cclConfig, ICnfgFeedback feedback);

	/**
	 * Returns the tasks for the given configuration path.
	 * 
	 * @param sPath
	 *            The configuration path, or <code>null</code> for all tasks.
	 * @param feedback
	 *            Where messages for the user go.
	 * @return The tasks to run, or <code>null</code> when there are none.
	 */
	ICnfgTask[] getTasks(String sPath, ICnfgFeedback feedback);

	/**
	 * Ends the test.
	 * 
	 * @param feedback
	 *            Where messages for the user go.
	 */
	void terminate(ICnfgFeedback feedback);
}
