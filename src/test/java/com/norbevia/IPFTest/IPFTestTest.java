/*
 * Checks how IPFTest turns a configuration into tasks without touching a database. TestHost writes
 * a temporary XML configuration, initialize reads its appenders, and getTasks hands out the tasks
 * that were built. terminate then clears them. Expected texts come from the logtest resource
 * bundle, so the assertions follow its keys rather than fixed strings. Each test gets a fresh
 * IPFTest and TestHost, because JUnit creates a new instance for every test method. Recorded
 * messages are compared in order.
 */
package com.norbevia.IPFTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norbevia.crconfig.ICnfgTask;

import java.util.Arrays;
import java.util.ResourceBundle;

import org.junit.Test;

public class IPFTestTest
{
	private final TestHost m_host = new TestHost();
	private final IPFTest m_test = new IPFTest();
	/**
	 * Supplies the IPFTEST_ keys for labels, descriptions and messages 00 to 06.
	 */
	private final ResourceBundle m_messages = ResourceBundle.getBundle("logtest");

	private static String appender(String name, String type, String... params)
	{
		return TestHost.appender("ipf_database", name, type, params);
	}

	@Test
	public void initializeMakesATaskWithTheVendorUrlForEachDatabaseType() throws Exception
	{
		// There are eight appenders, but only seven URLs are expected: the one of class ipf_file
		// yields no task. The type decides the URL form; for example, db2 without a server gives
		// jdbc:db2:ipf.
		assertTrue(m_test.initialize(TestHost.config("IPF",
			appender("ms", "microsoft", "server", "dbhost:1433", "name", "ipf", "user", "sa"),
			appender("mswin", "microsoftwinauth", "server", "dbhost:1433", "name", "ipf"),
			appender("ora", "oracle", "server", "dbhost:1521", "servicename", "ipf", "user", "scott"),
			appender("oraadv", "oracleadvanced", "specifier", "//dbhost:1521/ipf", "user", "scott"),
			TestHost.appender("ipf_file", "file", "derby", "server", "dbhost:1527", "name", "ipf"),
			appender("db2", "db2", "name", "ipf", "user", "db2admin"),
			appender("syb", "sybase", "server", "dbhost:5000", "name", "ipf", "user", "sa"),
			appender("derby", "derby", "server", "dbhost:1527", "name", "ipf")), m_host));

		ICnfgTask[] tasks = m_test.getTasks(null, m_host);
		String[] urls = new String[tasks.length];
		String[] descriptions = new String[tasks.length];
		for (int i = 0; i < tasks.length; i++) {
			// The tasks are cast to IPFDbConnTask to read the URL and credentials that ICnfgTask
			// does not expose.
			urls[i] = ((IPFDbConnTask) tasks[i]).getDBURL();
			descriptions[i] = tasks[i].getDescription();
			assertEquals(m_messages.getString("IPFTEST_Label"), tasks[i].getLabel());
			assertTrue(tasks[i].isMandatory());
			assertNull(tasks[i].getPrompts());
		}
		assertArrayEquals(new String[] {
			"jdbc:sqlserver://dbhost:1433;databaseName=ipf",
			"jdbc:sqlserver://dbhost:1433;databaseName=ipf;integratedSecurity=true",
			"jdbc:oracle:thin:@//dbhost:1521/ipf",
			"jdbc:oracle:thin:@//dbhost:1521/ipf",
			"jdbc:db2:ipf",
			"jdbc:sybase:Tds:dbhost:5000/ipf",
			"jdbc:derby://dbhost:1527/ipf" }, urls);
		// Both Microsoft types share one description, and so do both Oracle types.
		String ms = m_messages.getString("IPFTEST_Descr_MSSQL");
		String ora = m_messages.getString("IPFTEST_Descr_ORA");
		assertArrayEquals(new String[] { ms, ms, ora, ora, m_messages.getString("IPFTEST_Descr_DB2"),
			m_messages.getString("IPFTEST_Descr_SYB"), m_messages.getString("IPFTEST_Descr_DERBY") }, descriptions);
		assertEquals("sa", ((IPFDbConnTask) tasks[0]).getDBUser());
		// pw is the password TestHost writes for every user parameter.
		assertEquals("pw", ((IPFDbConnTask) tasks[0]).getDBPassword());
		assertTrue(m_host.m_messages.isEmpty());
	}

	@Test
	public void getTasksSelectsTheAppenderOfAPathAndNoneAfterTerminate() throws Exception
	{
		assertTrue(m_test.initialize(TestHost.config("IPF",
			appender("first", "derby", "server", "dbhost:1527", "name", "one"),
			appender("second", "derby", "server", "dbhost:1527", "name", "two")), m_host));

		// The last path segment picks an appender by name. The parent path gives all of them, and
		// an unknown name gives an empty array rather than null.
		ICnfgTask[] one = m_test.getTasks("Local/Logging/IPF/second", m_host);
		assertEquals(1, one.length);
		assertEquals("jdbc:derby://dbhost:1527/two", ((IPFDbConnTask) one[0]).getDBURL());
		assertEquals(2, m_test.getTasks("Local/Logging/IPF", m_host).length);
		assertEquals(0, m_test.getTasks("Local/Logging/IPF/third", m_host).length);

		// After terminate, getTasks returns null and one informational IPFTEST_01 message is
		// recorded.
		m_test.terminate(m_host);
		assertNull(m_test.getTasks(null, m_host));
		assertEquals(Arrays.asList("information: " + m_messages.getString("IPFTEST_01")), m_host.m_messages);
	}

	@Test
	public void initializeReportsAMissingConfigurationTypeOrServer() throws Exception
	{
		// There is no parameter named IPF, so initialize fails with the error IPFTEST_00 and
		// builds no tasks.
		assertFalse(m_test.initialize(TestHost.config("NotIPF"), m_host));
		assertNull(m_test.getTasks(null, m_host));
		m_test.terminate(m_host);
		assertEquals(Arrays.asList("error: " + m_messages.getString("IPFTEST_00"),
			"information: " + m_messages.getString("IPFTEST_01")), m_host.m_messages);

		m_host.m_messages.clear();
		// initialize still returns true when every appender is rejected. The unknown type mysql
		// gets warning IPFTEST_02 with the type appended, and microsoft without a server gets
		// IPFTEST_04. With no tasks left, getTasks returns null.
		assertTrue(m_test.initialize(TestHost.config("IPF",
			appender("mysql", "mysql", "server", "dbhost:3306", "name", "ipf"),
			appender("ms", "microsoft", "name", "ipf", "user", "sa")), m_host));
		assertEquals(Arrays.asList("warning: " + m_messages.getString("IPFTEST_02") + "mysql",
			"warning: " + m_messages.getString("IPFTEST_04")), m_host.m_messages);
		assertNull(m_test.getTasks(null, m_host));
	}

	@Test
	public void getErrMsgGivesTheMessagesZeroToSix() throws Exception
	{
		// Valid indices run from 0 to 6; -1 and 7 give null.
		m_test.initialize(TestHost.config("IPF"), m_host);
		assertEquals(m_messages.getString("IPFTEST_00"), m_test.getErrMsg(0));
		assertEquals(m_messages.getString("IPFTEST_06"), m_test.getErrMsg(6));
		assertNull(m_test.getErrMsg(-1));
		assertNull(m_test.getErrMsg(7));
	}
}
