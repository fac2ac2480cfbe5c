/*
 * Declares what a client needs to drive the SQL engine: connect, list tables and columns, submit
 * SQL or commands, cancel them, and set the listener that receives results.
 */
package jp.ne.zallenor.unofficial.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import jp.ne.zallenor.unofficial.db.event.EMSQLExecuteListener;

public interface EMSQLInterface {

	public void connect(Connection aConnection) throws Exception;

	public void disconnect() throws SQLException;

	public boolean isConnect();

	public void setSQLExecuteListener(EMSQLExecuteListener aListener);

	public void setCacheDir(File aDir);

	public DatabaseMetaData getDatabaseMetaData();

	public String getTerminate();

	public Object[] getAllTables(String aTablePattern);

	public Object[] getTables(String aTablePattern);

	public Object[] getColumns(String aTableName);

	public boolean isRegist(String aCMD);

	public String getServer();

	public String getDB();

	public void sql(String aSQL);

	public void cmd(String aCMD);

	public void cancel();
}
