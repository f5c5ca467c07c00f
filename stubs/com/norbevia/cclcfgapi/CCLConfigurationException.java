// Stand-in for the host program's configuration API, which no registry serves.
package com.norbevia.cclcfgapi;

/**
 * Thrown when the configuration can't be read.
 */
public class CCLConfigurationException extends Exception
{
	/**
	 * @param errorCode
	 *            The error's code.
	 */
	public CCLConfigurationException(int errorCode)
	{
		super("configuration error " + errorCode);
	}
}
