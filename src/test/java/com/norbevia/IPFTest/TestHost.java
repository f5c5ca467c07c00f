package com.norbevia.IPFTest;

import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.cclcfgapi.XmlConfiguration;
import com.norbevia.crconfig.ICnfgFeedback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part in the tests: writes configurations and records the feedback.
 */
class TestHost implements ICnfgFeedback
{
	final List<String> m_messages = new ArrayList<String>();

	public void showInformational(String message)
	{
		m_messages.add("information: " + message);
	}

	public void showWarning(String message)
	{
		m_messages.add("warning: " + message);
	}

	public void showError(String message)
	{
		m_messages.add("error: " + message);
	}

	/**
	 * An appender instance of that class, holding a database instance of that type
	 * with parameters given as name, value pairs; a user's value is its user name.
	 */
	static String appender(String appenderClass, String name, String type, String... params)
	{
		StringBuilder xml = new StringBuilder("<crn:instance class='" + appenderClass + "' name='" + name
			+ "'><crn:instances><crn:instance class='" + type + "'>");
		for (int i = 0; i < params.length; i += 2) {
			String value = params[i].equals("user")
				? "<credential><username>" + params[i + 1] + "</username><password>pw</password></credential>"
				: params[i + 1];
			xml.append("<crn:parameter name='" + params[i] + "'><crn:value>" + value + "</crn:value></crn:parameter>");
		}
		return xml.append("</crn:instance></crn:instances></crn:instance>").toString();
	}

	/**
	 * A configuration file whose parameter of that name holds the appenders.
	 */
	static ICCLConfiguration config(String parameterName, String... appenders) throws IOException
	{
		File file = File.createTempFile("ipf", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), ("<crn:parameters xmlns:crn='http://developer.norbevia.com/schemas/crconfig/1/'>"
			+ "<crn:parameter name='" + parameterName + "'><crn:value><crn:instances name='appender'>"
			+ String.join("", appenders) + "</crn:instances></crn:value></crn:parameter></crn:parameters>").getBytes("UTF-8"));
		return new XmlConfiguration(file);
	}
}
