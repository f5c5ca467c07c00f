// Stand-in for the host program's configuration API, which no registry serves: the member that IPFTest calls.
package com.norbevia.cclcfgapi;

import org.dom4j.Element;

/**
 * The host's configuration store.
 */
public interface ICCLConfiguration
{
	/**
	 * Returns the value element of the named parameter.
	 * 
	 * @param name
	 *            The parameter's name.
	 * @param decrypt
	 *            Whether encrypted values are to be decrypted.
	 * @return The value element, or <code>null</code> if there is no such parameter.
	 */
	Element getValueElement(String name, boolean decrypt) throws CCLConfigurationException;
}
