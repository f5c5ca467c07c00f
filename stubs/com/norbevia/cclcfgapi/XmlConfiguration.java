// Stand-in for the host program's configuration store, which no registry serves: it reads the
// configuration from an XML file in the crn namespace. Values are kept in plain text, so there is
// nothing to decrypt.
package com.norbevia.cclcfgapi;

import java.io.File;

import org.apache.log4j.helpers.LogLog;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;

/**
 * A configuration read from an XML file whose root holds
 * <code>crn:parameter name="..."</code> elements, each with a <code>crn:value</code>.
 */
public class XmlConfiguration implements ICCLConfiguration
{
	private static final Namespace m_nsCRN = new Namespace("crn", "http://developer.norbevia.com/schemas/crconfig/1/");

	private final File m_file;

	/**
	 * @param file
	 *            The configuration file, read on each call of <code>getValueElement</code>.
	 */
	public XmlConfiguration(File file)
	{
		m_file = file;
	}

	/**
	 * Returns the <code>crn:value</code> of the parameter of that name.
	 * 
	 * @param name
	 *            The parameter's name.
	 * @param decrypt
	 *            Not used: the values are plain text.
	 * @return The value element, or <code>null</code> if there is no such parameter.
	 * @throws CCLConfigurationException
	 *             if the file can't be read.
	 */
	public Element getValueElement(String name, boolean decrypt) throws CCLConfigurationException
	{
		Element root;
		try {
			root = new SAXReader().read(m_file).getRootElement();
		} catch (DocumentException e) {
			LogLog.error("XmlConfiguration: cannot read " + m_file, e);
			throw new CCLConfigurationException(1);
		}
		for (Element parameter : root.elements(new QName("parameter", m_nsCRN))) {
			if (name.equals(parameter.attributeValue("name"))) {
				return parameter.element(new QName("value", m_nsCRN));
			}
		}
		return null;
	}
}
