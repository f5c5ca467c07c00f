/*
 * Starts a Derby network server on a free loopback port once for the whole class, then runs
 * IPFDbConnTask instances against it. Each test builds a configuration with one ipf_database
 * appender through TestHost, initializes IPFTest with it and runs the first task. It then compares
 * the result and the host's recorded messages with getErrMsg texts followed by the JDBC URL. The
 * server is shut down after the last test.
 */
package com.norbevia.IPFTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norbevia.crconfig.ICnfgTask;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.DriverManager;
import java.util.Arrays;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the tasks that IPFTest makes against a Derby network server on a loopback port.
 */
public class IPFDbConnTaskTest
{
	private static NetworkServerControl s_server;
	private static String s_serverHost;

	private final TestHost m_host = new TestHost();
	private final IPFTest m_test = new IPFTest();

	@BeforeClass
	public static void startDerby() throws Exception
	{
		// Set before the server starts, so Derby keeps its files under target/derby-test.
		System.setProperty("derby.system.home", "target/derby-test");
		int port;
		// Port 0 lets the system pick a free port; the socket is closed before Derby binds that
		// port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		s_serverHost = "localhost:" + port;
		s_server = new NetworkServerControl(InetAddress.getLoopbackAddress(), port);
		s_server.start(null);
		// start returns before the server accepts connections, so this pings up to 51 times, 100
		// ms apart (about 5 seconds). It rethrows the last failure.
		for (int i = 0; ; i++) {
			try {
				s_server.ping();
				break;
			} catch (Exception e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		// Creates the in-memory database in this JVM, where the server also runs, so the network
		// URL memory:ipfdb finds it.
		DriverManager.getConnection("jdbc:derby:memory:ipfdb;create=true").close();
	}

	@AfterClass
	public static void stopDerby() throws Exception
	{
		s_server.shutdown();
	}

	/**
	 * Each call initializes IPFTest again with a single appender, so element 0 is that appender's
	 * task.
	 */
	private ICnfgTask task(String type, String... params) throws Exception
	{
		assertTrue(m_test.initialize(TestHost.config("IPF", TestHost.appender("ipf_database", "log", type, params)), m_host));
		return m_test.getTasks(null, m_host)[0];
	}

	@Test
	public void derbyTaskConnectsToAnExistingDatabase() throws Exception
	{
		assertTrue(task("derby", "server", s_serverHost, "name", "memory:ipfdb").run(null, m_host));
		assertTrue(m_host.m_messages.isEmpty());
	}

	@Test
	public void derbyTaskReportsADatabaseThatDoesNotExist() throws Exception
	{
		String url = "jdbc:derby://" + s_serverHost + "/memory:nodb";
		assertFalse(task("derby", "server", s_serverHost, "name", "memory:nodb").run(null, m_host));
		// The only message expected is an error: getErrMsg(6) followed by the URL that was tried.
		assertEquals(Arrays.asList("error: " + m_test.getErrMsg(6) + url), m_host.m_messages);
	}

	@Test
	public void runThrowsOnAMissingDriverOrUser() throws Exception
	{
		String url = "jdbc:sqlserver://" + s_serverHost + ";databaseName=ipf";
		try {
			// A microsoft task with a user is expected to throw, not return false, and its message
			// is getErrMsg(2) plus the URL.
			task("microsoft", "server", s_serverHost, "name", "ipf", "user", "sa").run(null, m_host);
			fail("no driver for " + url);
		} catch (Exception e) {
			assertEquals(m_test.getErrMsg(2) + url, e.getMessage());
		}
		try {
			// A db2 task with no user throws getErrMsg(6) plus a URL that includes the server.
			task("db2", "server", s_serverHost, "name", "ipf").run(null, m_host);
			fail("no user");
		} catch (Exception e) {
			assertEquals(m_test.getErrMsg(6) + "jdbc:db2://" + s_serverHost + "/ipf", e.getMessage());
		}
	}
}
