// An example of the host program's part, which no registry serves: it loads IPFTest with the
// configuration from an XML file, runs its tasks and prints what they report.
package com.norbevia.crconfig;

import com.norbevia.IPFTest.IPFTest;
import com.norbevia.cclcfgapi.XmlConfiguration;

import java.io.File;

/**
 * Runs the IPF database connection test as the host does.
 * Arguments: the configuration XML file, then optionally the path of one appender
 * such as <code>Local/Logging/IPF/name</code>.
 */
public class ExampleHost implements ICnfgFeedback
{
	/**
	 * @param args
	 *            The configuration file and an optional path.
	 */
	public static void main(String[] args)
	{
		ExampleHost feedback = new ExampleHost();
		IPFTest test = new IPFTest();
		if (!test.initialize(new XmlConfiguration(new File(args[0])), feedback)) {
			System.out.println("initialize: false");
			return;
		}
		ICnfgTask[] tasks = test.getTasks(args.length > 1 ? args[1] : null, feedback);
		for (int i = 0; null != tasks && i < tasks.length; i++) {
			System.out.println(tasks[i].getLabel() + ": " + tasks[i].getDescription());
			try {
				System.out.println(tasks[i].run(null, feedback));
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		test.terminate(feedback);
	}

	/** {@inheritDoc} */
	public void showInformational(String message)
	{
		System.out.println("information: " + message);
	}

	/** {@inheritDoc} */
	public void showWarning(String message)
	{
		System.out.println("warning: " + message);
	}

	/** {@inheritDoc} */
	public void showError(String message)
	{
		System.out.println("error: " + message);
	}
}
