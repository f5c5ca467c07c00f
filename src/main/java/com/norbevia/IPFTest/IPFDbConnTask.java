package com.norbevia.IPFTest;

import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;
import com.norbevia.crconfig.ICnfgTaskPrompt;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.helpers.LogLog;

/**
 * This class implements the ICnfgTask interface. It is returned by the IPFTest class when asked for the <code>Test</code>s to run .
 * 
 * @see ICnfgTask
 * @see IPFTest
 *  
 */
public class IPFDbConnTask implements ICnfgTask 
{
	// holds connection string user password dbname used for db connection
	private String m_dbUser = "";
	private String m_dbPassword = "";
	private String m_dbName = "";
	private String m_dbDriver = "";
	boolean m_driverLoaded = false;
	private int m_dbType = 0;
	private String m_dbURL = "";
	//specific instance db name
	private String m_dbInstanceName = "";
	
	//used to hold db connection
	protected Connection m_dbConn = null;
    
	public String getDBUser()
	{ return m_dbUser; }
	public String getDBPassword()
	{ return m_dbPassword; }
	public String getDBName()
	{ return m_dbName; }
	public String getDBInstanceName()
	{ return m_dbInstanceName; }
	public String getDBDriver()
	{ return m_dbDriver; }	
	public int getDBType()
	{ return m_dbType; }
	public String getDBURL()
	{ return m_dbURL; }
	
	protected void setDBUser(String dbUser)
	{ m_dbUser = dbUser; }
	protected void setDBPassword(String dbPwd)
	{ m_dbPassword = dbPwd; }
	protected void setDBName(String dbName)
	{ m_dbName = dbName; }
	protected void setDBInstanceName(String dbInstance)
	{ m_dbInstanceName = dbInstance; }
	protected void setDBDriver(String dbDriver)
	{ m_dbDriver = dbDriver; }	
	protected void setDBType(int dbType)
	{ m_dbType = dbType; }
	protected void setDBURL(String dbURL)
	{ m_dbURL = dbURL; }
	
	/**
	 * Gets the user-friendly name of the <code>IPFDbConnTask</code>.
	 * 
	 * @return The <code>Test</code> name.
	 * @see ICnfgTask#getLabel()
	 */
	public String getLabel()
	{
		return IPFTest.m_taskLabel;
	}

	/**
	 * Gets the description of the <code>IPFDbConnTask</code>.
	 * 
	 * @return The <code>IPFDbConnTask</code> description.
	 * @see ICnfgTask#getDescription()
	 */
	public String getDescription()
	{
		if ((2==m_dbType) || (7==m_dbType)) { //MSSQL
			return IPFTest.m_taskDscr[0];
		} 
		else if ((1==m_dbType)||(4==m_dbType)) { //ORACLE and ORACLEADVANCED
			return IPFTest.m_taskDscr[2];
		} 
		else if ((3==m_dbType)) { //DB2
			return IPFTest.m_taskDscr[1];
		} 
		else if ((5==m_dbType)) { //SYBASE
			return IPFTest.m_taskDscr[3];
		} 
		else if ((6==m_dbType)) { //DERBY
			return IPFTest.m_taskDscr[4];
		} 
		return null;		
	}

	/**
	 * Determines whether the <code>IPFDbConnTask</code> represented by this
	 * object is mandatory.
	 * 
	 * @return Always <code>true</code>.
	 * @see ICnfgTask#isMandatory()
	 */
	public boolean isMandatory()
	{
		return true;
	}

	/**
	 * Gets the prompts associated with the <code>IPFDbConnTask</code> object
	 * represented by this object.
	 * 
	 * @return Always <code>null</code>.
	 * @see ICnfgTask#getPrompts()
	 */
	public ICnfgTaskPrompt[] getPrompts()
	{
		return null;
	}

	/**
	 * Processes the <code>IPFDbConnTask</code> represented by this object by
	 * opening and closing a connection to the configured database.
	 * 
	 * @param responses
	 *            Not applicable.
	 * @param feedback
	 *            The <code>ICnfgFeedback</code> interface.
	 * @return The <code>IPFDbConnTask</code> processing result.
	 * @see ICnfgTask
	 */
	public boolean run(Object[] responses, ICnfgFeedback feedback) throws Exception
	{
		//don't check if no database connection string
		if (m_dbURL.length()==0) {
			throw new Exception("IPFDbConnTask: URL not set");
		} else if ( (m_dbUser.length()==0) && (m_dbType!=7) && (m_dbType!=6)) {
			throw new Exception(IPFTest.m_testErrMsgString[6] + m_dbURL);
		} else if (m_dbType==0) {
			throw new Exception("IPFDbConnTask: Database type not set");
		}				
		
		try {
			getConnection();
		} catch (Exception e) {
			feedback.showError(IPFTest.m_testErrMsgString[6] + m_dbURL);
			if (null != e.getMessage() && e.getMessage().toLowerCase().startsWith("no suitable driver")) {
				throw new Exception(IPFTest.m_testErrMsgString[2] + m_dbURL);
			} else {
				return false;
			}
		}
		
		//finished setting and got connection
		if (null == m_dbConn) {
			feedback.showError(IPFTest.m_testErrMsgString[6] + m_dbURL);
			return false;
		} else {
			closeConnection();
			return true;
		}
	}

	/**
	 * Does nothing.
	 * 
	 * @param feedback
	 *            The <code>ICnfgFeedback</code> delegate service.
	 * @see ICnfgTask
	 */
	public void cancel(ICnfgFeedback feedback) throws Exception
	{
	}

	/**
	 * Returns a value indicating the status of the object. Not currently in use.
	 * 
	 * @return Always <code>0</code>.
	 * @see ICnfgTask
	 */
	public int getStatus()
	{
		return 0;
	}

	/**
	 * Sets the <code>status</code> value for the object. Not currently in
	 * use.
	 * 
	 * @param status
	 *            The <code>status</code> value.
	 * @see ICnfgTask
	 */
	public void setStatus(int status)
	{
	}
	/**
	 * method used to establish connection for database
	 */
	private Connection getConnection() throws SQLException {
		
		if (m_driverLoaded == false) {
			setDriver(m_dbDriver);
		}
		
		//Open up the connection to the specified database...
		if (null == m_dbConn) {
			if ( (null != m_dbUser) && (m_dbUser.length() > 0) ) {
		    	m_dbConn = DriverManager.getConnection(m_dbURL, m_dbUser, m_dbPassword);
			} else {
				// assume Windows Authentication
				m_dbConn = DriverManager.getConnection(m_dbURL);						
			}
		}
		
		if ( null==m_dbConn ) {
			return m_dbConn;
		}
		
		//if SYBASE, we need to see if we're in the right db
		if ((5==m_dbType) ) { 
			if ( m_dbConn.getCatalog().compareTo(m_dbName) != 0) {
				//not the right db
	    		try {
	    			closeConnection();
	    		} catch(Exception e) {
	    			//we tried
	    		}
				m_dbConn = null;
			}  
		}
    			
	     return m_dbConn;	    
	}
	
	
	//method used to create and drop simple table for testing purpose
	private void createTestTable() throws SQLException {
		final String COGCMA_TABLE_DDL = "create table COGIPF_TESTTABLE ("+ 
			"\tCOGIPF_TESTCOLUMN int NULL)";
		final String COGCMA_TABLE_DROP = "drop table COGIPF_TESTTABLE";
		
		Statement stmt = m_dbConn.createStatement();
		
	     //we create a dummy table and drop it
		stmt.executeUpdate(COGCMA_TABLE_DDL);
		stmt.executeUpdate(COGCMA_TABLE_DROP);
	}

	/**
	 * Loads the JDBC driver class.
	 */
	private void setDriver(String driver) {
		try {
			Class.forName(driver);
			m_driverLoaded = true;
		} catch (java.lang.Exception e) {
			LogLog.error("IPFDbConnTask: Failed to load driver " + driver, e);
		}
	}
	/**
	 * close the database connection.
	 *
	 */
	private void closeConnection() throws Exception {
		try {
			if (m_dbConn != null && !m_dbConn.isClosed()) {
				m_dbConn.close();
				m_dbConn=null;
			}
		} catch (SQLException e) {
			LogLog.error("IPFDbConnTask: Error closing connection ", e);
			throw e;
		}
	}
	
}
