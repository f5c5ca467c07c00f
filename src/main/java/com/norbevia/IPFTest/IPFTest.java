package com.norbevia.IPFTest;

import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;
import com.norbevia.crconfig.ICnfgTest;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.log4j.helpers.LogLog;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 *	Initializes and returns a task that tests the database connection of IPF appender.
 *
 */
public class IPFTest implements ICnfgTest 
{
	final private String IPF_TAG = "IPF";

	protected static boolean m_useCfgapiEncryption = true;

	private final String CRN_INSTANCE_TAG = "instance";
	private final String CRN_INSTANCES_TAG = "instances";
	private final String CRN_PARAMETER_TAG = "parameter";
	private final String CRN_VALUE_TAG = "value";
    
	protected final Namespace nsCRN = new Namespace("crn", "http://developer.norbevia.com/schemas/crconfig/1/");
	protected final QName qnInstances = new QName( CRN_INSTANCES_TAG, nsCRN );
	protected final QName qnInstance = new QName( CRN_INSTANCE_TAG, nsCRN );
	protected final QName qnParameter = new QName( CRN_PARAMETER_TAG, nsCRN );
	protected final QName qnValue = new QName( CRN_VALUE_TAG, nsCRN );

	private final String NAME_ATTR = "name";
	private final String CLASS_ATTR = "class";
	private final String APPENDER_VALUE = "appender";	
	private final String CRN_DBMS_APPENDER_CLASS = "ipf_database";

	private String m_dbErrMessage;
    
	//error messages to be displayed to user
	protected static String[] m_testErrMsgString = null;
	
	//database driver classes and connection strings
	private static Properties m_IPFDBConnProp = null;

	//loading the properties file for each database
	static {
		if ( null == m_IPFDBConnProp ) {
			m_IPFDBConnProp = new Properties();
		}
		//Read resources from the IPFInternal resource bundle
		try {
			ResourceBundle resBund = ResourceBundle.getBundle("com.norbevia.indications.IPFInternal", new Locale("ov", "CA"));
			for (Enumeration e = resBund.getKeys(); e.hasMoreElements();) {
				String parmName = (String) e.nextElement();
				String parmValue = resBund.getString(parmName);
				if (parmName  != null && parmName.length() >= 1) {
					m_IPFDBConnProp.remove(parmName);
					if (parmValue == null) {
						m_IPFDBConnProp.setProperty(parmName, "");
					} else {
						m_IPFDBConnProp.setProperty(parmName, parmValue);
					}	
				}
			}	
		} catch (Exception e) {
			LogLog.warn("LogIPFConfigure - Unknown error during initialization");
		}
	}
	
	//Collection to hold the database connection information for each appender instance.
	private ArrayList m_taskList = new ArrayList();

	//resource file entries
	protected static String m_taskLabel;
	protected static String[] m_taskDscr;

	/**
	 * Initializes the <code>IPFTest</code> object and retrieves the collection
	 * of database connection properties.
	 * 
	 * @param cclConfig
	 *            An <code>ICCLConfiguration</code> implementation
	 * @param feedback
	 *            The <code>ICnfgFeedback</code> implementation
	 * @return <code>false</code> if resources or IPF parameters could not be read.
	 */
	public boolean initialize(ICCLConfiguration cclConfig, ICnfgFeedback feedback)
	{
		List instanceElementList = new LinkedList();

		try {
			initializeResources( cclConfig, feedback );			
			initializeIPFParams( cclConfig, instanceElementList, feedback );				
		} catch (Exception e) {
			return false;
		}

		//we have the crn:instance of IPF
		return parseIPFAppenders( instanceElementList, feedback );
	}

	/**
	 * Retrieves the collection of <code>IPFDbConnTask</code> objects
	 * represented by this object.
	 * 
	 * @param sPath
	 *            The path selecting a single appender instance, or all of them.
	 * @param feedback
	 *            The <code>ICnfgFeedback</code> implementation
	 * @return The array of <code>IPFDbConnTask</code> objects.
	 * @see ICnfgTask
	 * @see ICnfgFeedback
	 */
	public ICnfgTask[] getTasks(String sPath, ICnfgFeedback feedback )
	{
		String dbForTesting = null;
		
		if (m_taskList.isEmpty() ) { 
			feedback.showInformational( m_testErrMsgString[1] );
			return null;
		}
		
		if (null == sPath || sPath.length()==0 || sPath.endsWith("IPF") || -1==sPath.indexOf("IPF") ) {
			//get all appender info
			ICnfgTask[] IPFtasks = new ICnfgTask[m_taskList.size()];
			Iterator it = m_taskList.iterator();
			int i=0;
			while (it.hasNext()) {
				IPFtasks[i++] = (ICnfgTask) it.next();	
			}
			return IPFtasks;
		}
		//else just the one appender
		StringTokenizer st = new StringTokenizer(sPath, "/");
		if (st.countTokens()>=4) {
			//skipping first three tokens
			for (int ii=0; ii<3; ii++) {
				st.nextToken();
			}
		}
		dbForTesting = st.nextToken();
			
		//check if testing instance is in list of current appenders
		Iterator it = m_taskList.iterator();
		ArrayList tmpList = new ArrayList();
		while (it.hasNext()) {
			Object aTask = it.next();
			if (dbForTesting.compareTo(((IPFDbConnTask)aTask).getDBInstanceName())==0) {
				tmpList.add(aTask);
			}		
		}
		int i=0;
		ICnfgTask[] IPFtasks = new ICnfgTask[tmpList.size()];
		Iterator it1 = tmpList.iterator();
		while (it1.hasNext()) {
			IPFtasks[i++] = (ICnfgTask) it1.next();	
		}
		return IPFtasks;
	}

	/**
	 * Clears the collected connection tasks.
	 * 
	 * @param feedback
	 *            The <code>ICnfgFeedback</code> implementation. Not currently
	 *            in use.
	 */
	public void terminate(ICnfgFeedback feedback)
	{
		if(m_taskList.size() != 0) {
			m_taskList.clear();
		}
	}

	/*
	 * Retrieve the static IPF Parameters from CFGapi.
	 */
	private void initializeIPFParams( ICCLConfiguration cclConfig, List instanceElementList, ICnfgFeedback feedback ) throws com.norbevia.cclcfgapi.CCLConfigurationException
	{
		Element configElement;

		try {
			configElement = cclConfig.getValueElement(IPF_TAG, m_useCfgapiEncryption);
		} catch (CCLConfigurationException e) {
			LogLog.error("Failed to read IPF startup parameters from ICCLConfiguration; error " + e.getMessage());
			feedback.showError(m_testErrMsgString[0]);
			throw e;
		}

		if (null == configElement) {
			LogLog.error("ICCLConfiguration returned no IPF startup parameters");
			feedback.showError(m_testErrMsgString[0]);
			throw new CCLConfigurationException(9);
		}
		
		// Only interested in the instances of the crn:instances element named "appender".
		if (null != instanceElementList) {
			List instancesElementList = configElement.elements(qnInstances);
			int length = instancesElementList.size();
			for (int loop = 0; loop < length; loop++) {
				Element instancesElement = (Element)instancesElementList.get(loop);
				String nameAttr = instancesElement.attributeValue(NAME_ATTR);
				if (null != nameAttr && nameAttr.equals( APPENDER_VALUE ) ) {
					instanceElementList.addAll( instancesElement.elements(qnInstance));
					return;
				}
			}
			return;
		}	
	}

	private boolean parseIPFAppenders( List instanceElementList, ICnfgFeedback feedback) 
	{
		if (null == instanceElementList) {
			LogLog.warn("Logging DB Connection Test: No appenders defined");
			feedback.showWarning( m_testErrMsgString[1] ); // nothing defined what to test
			return false;
		}
		
		int length = instanceElementList.size();
		String classAttr;
		String nameAttr;
		m_taskList = new ArrayList();
		boolean jdbcPropsSuccessfullyParsed = false;
		
		for (int loop = 0; loop < length; loop++) {
			Element instanceElement = (Element) instanceElementList.get(loop);
			if (null != instanceElement) {
				classAttr = instanceElement.attribute(CLASS_ATTR).getValue();
				nameAttr = instanceElement.attribute(NAME_ATTR).getValue();		
				if ( (null!=classAttr) && (null!=nameAttr) && classAttr.equalsIgnoreCase(CRN_DBMS_APPENDER_CLASS)) {
					Element databaseInstancesElement = instanceElement.element(qnInstances);
					Element databaseInstanceElement = databaseInstancesElement.element(qnInstance);
					jdbcPropsSuccessfullyParsed = parseJDBCConnProps( databaseInstanceElement, m_taskList, feedback, nameAttr );
				}	
			}	
		}
		return true;
	}

	private boolean parseJDBCConnProps(Element dbInstanceElement, ArrayList taskList, ICnfgFeedback feedback, String dbInstanceName) {
		String databaseType = dbInstanceElement.attributeValue("class");
		List dbInstanceParameterElementList = dbInstanceElement.elements(qnParameter);
		int length = dbInstanceParameterElementList.size();

		String serverHost = "";
		String databaseSpecifier = "";
		String dbUser = "";
		String dbPassword = "";
		String dbName = "";
		String dbDriver = "";
		String dbConnectionString;
		int dbType = 0;
		IPFDbConnTask connTask = new IPFDbConnTask();
		connTask.setDBInstanceName(dbInstanceName);

		for (int loop = 0; loop < length; loop++) {
			Element dbInstanceParameterElement = (Element)dbInstanceParameterElementList.get(loop);
			String nameAttr = dbInstanceParameterElement.attributeValue("name");			

			if (null != nameAttr) {

				Element valueElement = dbInstanceParameterElement.element(qnValue);
				
				if (nameAttr.equalsIgnoreCase("user")) {
					Element credentialElement = valueElement.element("credential");
					dbUser = credentialElement.elementText("username");
					connTask.setDBUser(dbUser);
					dbPassword = credentialElement.elementText("password");
					connTask.setDBPassword(dbPassword);
				} else if (nameAttr.equalsIgnoreCase("server")) {
					serverHost = valueElement.getText();
				} else if (nameAttr.equalsIgnoreCase("name")) {
					dbName = valueElement.getText();
				} else if (nameAttr.equalsIgnoreCase("specifier")) {
					databaseSpecifier = valueElement.getText();
				} else if (nameAttr.equalsIgnoreCase("servicename")) {
					//oracle connection
					dbName = valueElement.getText();
				}			
			}
		}
		connTask.setDBName(dbName);
        
		//Check for a valid driver label otherwise we can't really go any farther
		dbDriver = m_IPFDBConnProp.getProperty("IPFDbDriver" + databaseType);
		connTask.setDBDriver(dbDriver);
		if ( (null == dbDriver) ) {
			LogLog.warn("IPFInternal.properties file is missing the " + databaseType + " driver");
			feedback.showWarning( m_testErrMsgString[2]+ databaseType );
			return false;
		} else
			LogLog.debug("Setting DB Driver to: " + dbDriver );
      
		//go back to the properties and get the database specific url template
		String dbConnectionStringUpd = ""; 

		dbConnectionString = m_IPFDBConnProp.getProperty("IPFDatabase" + databaseType);
		if (null == dbConnectionString) {
			LogLog.warn("IPFInternal.properties file is missing the " + databaseType + " connection string");		
			feedback.showWarning( m_testErrMsgString[3]+ databaseType );
			return false;
		} 
		//parse to set url string
		StringTokenizer st = new StringTokenizer(dbConnectionString, "{}", false);
		int noOfTokens = st.countTokens();
		dbConnectionStringUpd = st.nextToken();
		//skip the server placeholder
		st.nextToken();
        
		if (databaseType.equalsIgnoreCase("microsoft") && noOfTokens==4) {
			dbType = 2; //DATABASETYPE_MSSQL;
			if ( 0 == serverHost.length() ) {
				LogLog.warn("LogIPFTest failed to read the database server and port from CFGAPI");		
				feedback.showWarning( m_testErrMsgString[4] );
				return false;	//get out right now
			}
			dbConnectionStringUpd += serverHost + st.nextToken() + dbName;
		}else if ((databaseType.equalsIgnoreCase("microsoftwinauth")) && (noOfTokens==5) ) {
			dbType = 7; //DATABASETYPE_MSSQL_WINAUTH
			if ( 0 == serverHost.length() ) {
				LogLog.warn("LogIPFConfigure failed to read the database server and port from CFGAPI");
				feedback.showWarning( m_testErrMsgString[4] );
				return false;	//get out right now
			}				
			dbConnectionStringUpd += serverHost + st.nextToken() + dbName;
			st.nextToken();
			dbConnectionStringUpd += st.nextToken();
		}else if ( (databaseType.equalsIgnoreCase("oracle")) && (noOfTokens==4) ) {
			dbType = 1; //DATABASETYPE_ORACLE;
			dbConnectionStringUpd += serverHost + st.nextToken() + dbName;
		} else	if ( (databaseType.equalsIgnoreCase("db2")) && (noOfTokens==4) ) {
			dbType = 3; //DATABASETYPE_DB2;
			if ( 0 == serverHost.length() ) {
				//were expecting our connection string to be in the form "jdbc:db2://", we need to handle the special
				//case where the localhost is the db2 server is implied. First check that we have // as our last two chars
				if (  dbConnectionStringUpd.length() > 2 && dbConnectionStringUpd.endsWith("//") ) {
					String tempConnStr = dbConnectionStringUpd.substring(0,(dbConnectionStringUpd.length()-2));
					//now we have "jdbc:db2:", we just append the database name
					dbConnectionStringUpd = tempConnStr + dbName;
				} else {
					LogLog.warn("LogIPFTest: DB2 database connection string is wrong:"+dbConnectionString);
					feedback.showWarning( m_testErrMsgString[4] );
					return false;	//get out right now
				}
			} else {
				dbConnectionStringUpd += serverHost + st.nextToken() + dbName;
			}
		} else if ( (databaseType.equalsIgnoreCase("oracleadvanced")) && (noOfTokens==2) ) {
			dbType = 4; //DATABASETYPE_ORACLEADVANCED;
			dbConnectionStringUpd += databaseSpecifier;
		} else if ( (databaseType.equalsIgnoreCase("sybase")) && (noOfTokens==4) ) {
			dbType = 5; //DATABASETYPE_SYBASE;
			if ( 0 == serverHost.length() ) {
				LogLog.warn("LogIPFTest failed to read the database server and port from CFGAPI");
				feedback.showWarning( m_testErrMsgString[4] );
				return false;	//get out right now
			}
			
			dbConnectionStringUpd += serverHost + st.nextToken() + dbName;
		} else if ((databaseType.equalsIgnoreCase("derby")) && (noOfTokens==4) ) {
			dbType = 6; //DBType defined for Derby
			if ( 0 == serverHost.length() ) {
				LogLog.warn("LogIPFTest failed to read the database server and port from CFGAPI");		
				feedback.showWarning( m_testErrMsgString[4] );
				return false;	//get out right now
			}
			dbConnectionStringUpd += serverHost + st.nextToken() + dbName;
		} else { 
			LogLog.warn("IPFInternal.properties file has corrupted entry for " + databaseType + " connection string");		
			return false;
		}		
		connTask.setDBType( dbType );
		connTask.setDBURL( dbConnectionStringUpd );	
		taskList.add(connTask);

		return true;
	}
	
	/* resources */
	private void initializeResources( ICCLConfiguration cclConfig, ICnfgFeedback feedback ) throws Exception
	{		
		m_testErrMsgString = new String[7];
		m_taskDscr = new String[5];

		try {
		
			// Open up the ResourceBundle in order to retrieve all of the various messages to be displayed.
			ResourceBundle textvals = ResourceBundle.getBundle("logtest", Locale.getDefault());
		
			m_testErrMsgString[0] = textvals.getString("IPFTEST_00");
			m_testErrMsgString[1] = textvals.getString("IPFTEST_01");
			m_testErrMsgString[2] = textvals.getString("IPFTEST_02");
			m_testErrMsgString[3] = textvals.getString("IPFTEST_03");
			m_testErrMsgString[4] = textvals.getString("IPFTEST_04");
			m_testErrMsgString[5] = textvals.getString("IPFTEST_05");
			m_testErrMsgString[6] = textvals.getString("IPFTEST_06");
			
			m_taskLabel = textvals.getString("IPFTEST_Label");
			m_taskDscr[0] = textvals.getString("IPFTEST_Descr_MSSQL");
			m_taskDscr[1] = textvals.getString("IPFTEST_Descr_DB2");
			m_taskDscr[2] = textvals.getString("IPFTEST_Descr_ORA");
			m_taskDscr[3] = textvals.getString("IPFTEST_Descr_SYB");
			m_taskDscr[4] = textvals.getString("IPFTEST_Descr_DERBY");

		} catch( Exception e ) {
			feedback.showError( e.getMessage() );
			throw e;
		}
	
	}

	/** 
	 * Returns the error message loaded from the resources for the given index.
	 * 
	 * @param msgType
	 *            An <code>int</code> that selects the specific message to return.
	 * @return The error <code>String</code>, or <code>null</code> if the index is out of range.
	 */
	public String getErrMsg( final int msgType )
	{
		if ( msgType < 0 || msgType > 6) {
			return null;
		}
		return m_testErrMsgString[msgType];
	}


}
