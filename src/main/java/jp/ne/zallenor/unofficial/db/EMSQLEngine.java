/*
 * Runs SQL text and registered commands against a JDBC connection on a new thread and reports each
 * step to a listener. sql() and cmd() store the input and start a thread. Its run() method takes
 * one of two paths. It either executes the statement text, stripped of its terminator, or looks up
 * the command's operation and then runs a resource script or invokes a public method by
 * reflection. Query rows go to the listener as records, and binary and LOB columns are spooled
 * into temporary files. The caller's thread and the worker share the connection, the current
 * statement and the cancel flag.
 */
package jp.ne.zallenor.unofficial.db;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ne.zallenor.unofficial.data.EMBinaryData;
import jp.ne.zallenor.unofficial.data.EMDBRecord;
import jp.ne.zallenor.unofficial.data.EMNullData;
import jp.ne.zallenor.unofficial.data.EMStringData;
import jp.ne.zallenor.unofficial.data.EMTextData;
import jp.ne.zallenor.unofficial.db.event.EMSQLExecuteEvent;
import jp.ne.zallenor.unofficial.db.event.EMSQLExecuteListener;
import jp.ne.zallenor.unofficial.db.event.EMSQLResultEvent;

/**
 * The engine implements the listener interface with empty callbacks, so it can serve as its own
 * no-op listener.
 */
public class EMSQLEngine implements EMSQLExecuteListener, Runnable {

	/**
	 * Key names for the user id and password entries in the Properties passed to connect.
	 */
	public static final String DB_USERID = "user";
	public static final String DB_PASSWORD = "password";

	protected String server = null;
	protected String port = null;
	protected String db = null;
	protected Properties info = null;

	/**
	 * Replaced by connect, and closed and set to null by disconnect; isConnect treats null or
	 * closed as not connected.
	 */
	protected Connection connection;
	protected DatabaseMetaData serverInfo = null;
	/**
	 * Statement of the latest executeSQL call; disconnect closes it if it is still set.
	 */
	protected PreparedStatement state;

	protected EMCommandDB commandDB;
	protected EMSQLExecuteListener sqlEventListener;

	/**
	 * sql() sets only sql and cmd() sets only cmd, and run chooses its branch by which one is
	 * non-null.
	 */
	protected String sql;
	protected String cmd;
	/**
	 * run executes SQL only when the text ends with this terminator, and executeFile splits
	 * scripts on it as a regular expression.
	 */
	protected String terminate;
	/**
	 * Directory for the temporary files that hold binary and LOB values; with null, createTempFile
	 * uses the default temporary directory.
	 */
	protected File cacheDir;

	protected Thread thread;
	/**
	 * Volatile because cancel() runs on another thread while the worker reads the flag in its row
	 * loop; run resets it to false when it finishes.
	 */
	protected volatile boolean cancel;

	public EMSQLEngine() {
		this.connection = null;
		this.state = null;

		this.sql = null;
		this.cmd = null;
		this.terminate = null;
		this.cacheDir = null;
		this.cancel = false;
		this.thread = null;
		this.commandDB = new EMCommandDB();

		// Until another listener is set, events go to the empty callbacks at the end of this
		// class.
		this.setSQLExecuteListener(this);
	}

	protected void finalize() {
	}

	public void setSQLExecuteListener(EMSQLExecuteListener aListener) {
		this.sqlEventListener = aListener;
	}

	public void setTerminate(String aTerminate) {
		this.terminate = aTerminate;
	}

	/**
	 * The directory is created here so that later createTempFile calls have somewhere to write.
	 */
	public void setCacheDir(File aDir) {
		this.cacheDir = aDir;

		if (cacheDir != null && !cacheDir.isDirectory()) {
			cacheDir.mkdirs();
		}
	}

	public DatabaseMetaData getDatabaseMetaData() {
		return serverInfo;
	}

	public String getTerminate() {
		return this.terminate;
	}

	/**
	 * Loads and registers the named driver and opens the new connection before closing the old
	 * one, so a failed attempt keeps the previous connection. Auto-commit is turned off, so work
	 * stays in one transaction until disconnect commits it.
	 */
	public void connect(String aDriver, String aDBURL, Properties aParam) throws Exception {

		Driver driver = (Driver) Class.forName(aDriver).newInstance();

		DriverManager.registerDriver(driver);

		try {
			Connection tmpConnection = DriverManager.getConnection(aDBURL, aParam);
			this.disconnect();
			this.connection = tmpConnection;
			this.connection.setAutoCommit(false);
		} catch (SQLException aException) {
			throw aException;
		}

		this.serverInfo = this.connection.getMetaData();
	}

	/**
	 * Adopts a connection the caller has already opened; this overload does not disconnect the
	 * previous connection first.
	 */
	public void connect(Connection aConnection) throws Exception {

		this.connection = aConnection;

		try {
			this.connection.setAutoCommit(false);
		} catch (SQLException aException) {
			throw aException;
		}
		this.serverInfo = this.connection.getMetaData();
	}

	/**
	 * Does nothing when not connected. Otherwise it commits pending work if auto-commit is off,
	 * closes the current statement and the connection, and clears the command lookup.
	 */
	public void disconnect() throws SQLException {
		if (this.isConnect()) {
			if (!this.connection.getAutoCommit()) {
				this.connection.commit();
			}
			this.serverInfo = null;

			if (this.state != null) {
				this.state.close();
				this.state = null;
			}

			this.connection.close();
			this.connection = null;
			this.commandDB.clear();
		}
	}

	/**
	 * A SQLException from isClosed counts as not connected.
	 */
	public boolean isConnect() {
		boolean connectFlag = false;

		if (this.connection != null) {
			try {
				connectFlag = !this.connection.isClosed();
			} catch (SQLException aException) {
				connectFlag = false;
			}
		}

		return connectFlag;
	}

	/**
	 * Returns sorted entries of the form name / type for tables, views and system tables matching
	 * the pattern; a view ORDERS gives ORDERS / VIEW. Returns null when not connected or when the
	 * metadata query fails.
	 */
	public Object[] getAllTables(String aTablePattern) {
		Object[] tables = null;

		if (this.isConnect()) {
			try {
				TreeSet list = new TreeSet();

				String[] types = { "TABLE", "VIEW", "SYSTEM TABLE" };

				ResultSet rs = serverInfo.getTables(null, null, aTablePattern, types);

				while (rs.next()) {
					String table = rs.getString("TABLE_NAME") + " / " + rs.getString("TABLE_TYPE");

					if (table != null) {
						list.add(table);
					}
				}

				rs.close();

				tables = list.toArray();

			} catch (SQLException aException) {
			}
		}
		return tables;
	}

	/**
	 * Like getAllTables but for plain tables only, with bare names. The TreeSet keeps one entry
	 * per name, because catalog and schema are not filtered.
	 */
	public Object[] getTables(String aTablePattern) {
		Object[] tables = null;

		if (this.isConnect()) {
			try {
				TreeSet list = new TreeSet();

				String[] types = { "TABLE" };

				ResultSet rs = serverInfo.getTables(null, null, aTablePattern, types);

				while (rs.next()) {
					String table = rs.getString("TABLE_NAME");

					if (table != null) {
						list.add(table);
					}
				}

				rs.close();

				tables = list.toArray();

			} catch (SQLException aException) {
			}
		}
		return tables;
	}

	/**
	 * Lists every column as name / type(size), sorted as strings, for example ID / INTEGER(10);
	 * returns null when not connected or on a metadata error.
	 */
	public Object[] getColumns(String aTableName) {
		Object[] columns = null;

		if (this.isConnect()) {
			try {
				TreeSet list = new TreeSet();

				ResultSet rs = serverInfo.getColumns(null, null, aTableName, "%");

				while (rs.next()) {
					StringBuffer column = new StringBuffer(rs.getString("COLUMN_NAME"));
					column.append(" / ");
					column.append(rs.getString("TYPE_NAME"));
					column.append("(");
					column.append(rs.getString("COLUMN_SIZE"));
					column.append(")");
					list.add(column.toString());
				}

				rs.close();

				columns = list.toArray();

			} catch (SQLException aException) {
			}
		}
		return columns;
	}

	public boolean isRegist(String aCMD) {
		return this.commandDB.isRegist(aCMD);
	}

	public String getServer() {
		return this.server;
	}

	public String getDB() {
		return this.db;
	}

	/**
	 * Trims the text and starts a new maximum-priority thread that executes run; every call starts
	 * a separate thread.
	 */
	public void sql(String aSQL) {
		this.sql = aSQL.trim();
		this.cmd = null;

		this.thread = new Thread(this);
		this.thread.setPriority(Thread.MAX_PRIORITY);
		this.thread.start();
	}

	/**
	 * Unlike sql(), the command text is not trimmed.
	 */
	public void cmd(String aCMD) {
		this.sql = null;
		this.cmd = aCMD;

		this.thread = new Thread(this);
		this.thread.setPriority(Thread.MAX_PRIORITY);
		this.thread.start();
	}

	/**
	 * Only sets the flag; executeSQL checks it before each row.
	 */
	public void cancel() {
		this.cancel = true;
	}

	/**
	 * Each (BLOB)"path" or (CLOB)"path" token becomes a ? placeholder, numbered in order of
	 * appearance, and the file is bound as a binary or ASCII stream of its length. For example,
	 * INSERT INTO t VALUES ((BLOB)"a.bin", 1) becomes INSERT INTO t VALUES (?, 1), with a.bin
	 * bound to parameter 1.
	 */
	protected PreparedStatement parseSQL(String aSQL) throws IOException, SQLException {
		String sql = aSQL;
		ArrayList fileList = new ArrayList();

		// Replace (BLOB)"path" / (CLOB)"path" with placeholders bound to the file contents
		Matcher match = Pattern.compile("\\((B|C)LOB\\)\".+?\"").matcher(sql);
		StringBuffer result = new StringBuffer();
		while (match.find()) {
			match.appendReplacement(result, "?");
			// Removing the quotes leaves (BLOB)path, and substring(6) below then strips the
			// six-character prefix.
			fileList.add(match.group().replaceAll("\"", ""));
		}
		match.appendTail(result);
		sql = result.toString();

		PreparedStatement pstate = this.connection.prepareStatement(sql);

		for (int i = 0; i < fileList.size(); i++) {
			String target = (String) fileList.get(i);
			if (target.startsWith("(BLOB)")) {
				File file = new File(target.substring(6).trim());
				FileInputStream stream = new FileInputStream(file);
				// JDBC parameter indexes start at 1, hence i + 1.
				pstate.setBinaryStream((i + 1), stream, (int) file.length());
			} else if (target.startsWith("(CLOB)")) {
				File file = new File(target.substring(6).trim());
				FileInputStream stream = new FileInputStream(file);
				pstate.setAsciiStream((i + 1), stream, (int) file.length());
			}
		}

		return pstate;
	}

	/**
	 * Executes the statement and handles each result it returns. A result set sends a column
	 * event, one row event per row and a success event with the row count. An update count sends a
	 * success event with that count. The loop ends on cancel, or when there is no further result
	 * set and the update count is -1.
	 */
	protected void executeSQL(String aSQL) throws IOException, SQLException {

		this.state = this.parseSQL(aSQL);

		boolean sqlState = state.execute();
		int isUpdate = -1;
		// True until the first result is handled: only the first update count is read in the else
		// branch, and later ones come from the getUpdateCount call after getMoreResults.
		boolean updateFlag = true;

		do {
			state.clearWarnings();

			if (sqlState) {
				// Update counts that follow a result set are read after each getMoreResults().
				updateFlag = false;
				ResultSet rs = state.getResultSet();
				ResultSetMetaData meta = rs.getMetaData();

				EMDBRecord column = new EMDBRecord(meta.getColumnCount());
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					column.add(new EMStringData(meta.getColumnName(i)));
				}
				sqlEventListener.column(new EMSQLExecuteEvent(EMSQLExecuteEvent.TYPE_COLUMN, column));

				// Number of rows sent so far, reported in the cancel or success event.
				int counter = 0;
				while (rs.next()) {


					// On cancel, the partial row count is reported as TYPE_CANCEL and the success
					// event is skipped.
					if (this.cancel) {
						sqlEventListener.result(new EMSQLResultEvent(EMSQLResultEvent.TYPE_CANCEL, EMSQLResultEvent.OPERATE_NONE,
								new Integer(counter)));
						meta = null;
						break;
					}

					EMDBRecord record = new EMDBRecord(meta.getColumnCount());
					counter++;
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						// Binary and LOB values are spooled to temporary cache files
						if ((meta.getColumnType(i) == Types.BINARY) || (meta.getColumnType(i) == Types.LONGVARBINARY)
								|| (meta.getColumnType(i) == Types.VARBINARY)) {

							InputStream inStream = rs.getBinaryStream(i);

							if (inStream != null) {
								// Each non-null value gets its own temporary file, deleted when
								// the JVM exits, and is copied into it in 2048-byte chunks.
								File cacheFile = File.createTempFile("UOA", ".uoa", cacheDir);
								DataOutputStream writeStream = new DataOutputStream(new FileOutputStream(cacheFile));
								DataInputStream loadStream = new DataInputStream(inStream);

								byte[] tmpBuffer = new byte[2048];
								int count = 0x00;

								cacheFile.deleteOnExit();
								while ((count = loadStream.read(tmpBuffer, 0, tmpBuffer.length)) != -1) {
									writeStream.write(tmpBuffer, 0, count);
								}
								writeStream.close();
								record.add(new EMBinaryData(cacheFile));
							} else {
								record.add(new EMNullData());
							}
						} else if (meta.getColumnType(i) == Types.BLOB) {

							// Spools the value the same way as the binary branch, reading from the
							// Blob's stream.
							Blob blob = rs.getBlob(i);
							if (blob != null) {
								File cacheFile = File.createTempFile("UOA", ".uoa", cacheDir);
								DataOutputStream writeStream = new DataOutputStream(new FileOutputStream(cacheFile));
								DataInputStream loadStream = new DataInputStream(blob.getBinaryStream());

								byte[] tmpBuffer = new byte[2048];
								int count = 0x00;

								cacheFile.deleteOnExit();
								while ((count = loadStream.read(tmpBuffer, 0, tmpBuffer.length)) != -1) {
									writeStream.write(tmpBuffer, 0, count);
								}
								writeStream.close();
								record.add(new EMBinaryData(cacheFile));
							} else {
								record.add(new EMNullData());
							}
						} else if (meta.getColumnType(i) == Types.CLOB) {
							// CLOB content is copied as ASCII bytes and wrapped as text rather
							// than binary data.
							Clob clob = rs.getClob(i);

							if (clob != null) {
								File cacheFile = File.createTempFile("UOA", ".uoa", cacheDir);
								DataOutputStream writeStream = new DataOutputStream(new FileOutputStream(cacheFile));
								DataInputStream loadStream = new DataInputStream(clob.getAsciiStream());

								byte[] tmpBuffer = new byte[2048];
								int count = 0x00;

								cacheFile.deleteOnExit();
								while ((count = loadStream.read(tmpBuffer, 0, tmpBuffer.length)) != -1) {
									writeStream.write(tmpBuffer, 0, count);
								}
								writeStream.close();
								record.add(new EMTextData(cacheFile));
							} else {
								record.add(new EMNullData());
							}
						} else {
							// Other types are read as strings, so numbers and dates keep the
							// driver's string form; SQL NULL becomes EMNullData.
							String data = rs.getString(i);
							if (data != null) {
								record.add(new EMStringData(data));
							} else {
								record.add(new EMNullData());
							}
						}
					}

					sqlEventListener.row(new EMSQLExecuteEvent(EMSQLExecuteEvent.TYPE_ROW, record));
				}


				// Breaking out here skips the success event and getMoreResults; the statement is
				// still closed after the loop.
				if (this.cancel) {
					rs = null;
					break;
				}
				sqlEventListener.result(new EMSQLResultEvent(EMSQLResultEvent.TYPE_SUCCESS, EMSQLResultEvent.OPERATE_NONE, new Integer(
						counter)));
				rs.close();
				meta = null;
			} else {
				// -1 here means there are no more results, so no event is sent.
				if (updateFlag) {
					isUpdate = state.getUpdateCount();
					updateFlag = false;
				}

				if (isUpdate >= 0)
					sqlEventListener.result(new EMSQLResultEvent(EMSQLResultEvent.TYPE_SUCCESS, EMSQLResultEvent.OPERATE_NONE, new Integer(
							isUpdate)));
			}

			// By JDBC rule, getMoreResults closes the current result set before moving to the next
			// result.
			sqlState = state.getMoreResults();
			if (!updateFlag) {
				isUpdate = state.getUpdateCount();
			}

		} while (!this.cancel && (sqlState || (isUpdate > -1)));
		state.close();
	}

	/**
	 * Reads a classpath script, joins its lines with spaces, substitutes the arguments, splits it
	 * on the terminator and runs each non-blank statement in order; an exception stops the
	 * remaining statements. For the command tab1 foo, argv is [tab1, foo], so $ARGV0 becomes foo.
	 */
	protected void executeFile(String aOperate, String aCommand) throws Exception {
		String[] argv = aCommand.split("\\s");

		String sqlPath = aOperate.substring(7);
		StringBuffer buffer = new StringBuffer("");

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(this.getClass().getResource(sqlPath).openStream(),
					"JISAutoDetect"));
			String line = null;

			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				buffer.append(" ");
			}

			reader.close();
			String sql = buffer.toString();
			// Substitute $ARGV0, $ARGV1, ... with the command arguments
			if (argv.length > 1) {
				for (int i = 1; i < argv.length; i++) {
					// quoteReplacement makes $ and backslash in an argument literal.
					sql = sql.replaceAll("\\$ARGV" + (i - 1), Matcher.quoteReplacement(argv[i]));
				}
			}

			// split treats the terminator as a regular expression, so ; matches itself but . would
			// match any character.
			String[] sqls = sql.split(this.getTerminate());
			for (int i = 0; i < sqls.length; i++) {
				if (sqls[i].trim().length() > 0) {
					this.executeSQL(sqls[i]);
				}
			}
		} catch (IOException aException) {
			throw aException;
		}
	}

	protected void executeMethod(String aOperate, String aCommand) throws Exception {
		// Invokes the public method of this class named after "method://"
		String method = aOperate.substring(9);
		Class[] argvClass = new Class[1];
		Object[] argvObject = new Object[1];
		argvClass[0] = String.class;
		argvObject[0] = aCommand;
		this.getClass().getMethod(method, argvClass).invoke(this, argvObject);
	}

	/**
	 * Each handler below turns a command into a result event whose operation code and optional
	 * payload tell the listener what happened; this one reports OPERATE_NO_COMMAND.
	 */
	public void unsupport(String aCommandLine) {
		sqlEventListener.result(new EMSQLResultEvent(EMSQLResultEvent.TYPE_SUCCESS, EMSQLResultEvent.OPERATE_NO_COMMAND, null));
	}

	/**
	 * Disconnects, which commits pending work, and reports the close, or the SQLException as an
	 * error.
	 */
	public void exit(String aCommandLine) {
		try {
			this.disconnect();
			sqlEventListener.result(new EMSQLResultEvent(EMSQLResultEvent.TYPE_SUCCESS, EMSQLResultEvent.OPERATE_DB_CLOSE, null));
			
		} catch (SQLException aException) {
			sqlEventListener.result(new EMSQLResultEvent(EMSQLResultEvent.TYPE_ERROR, EMSQLResultEvent.OPERATE_DB_CLOSE, aException));
		}
	}

	/**
	 * With no argument the target is the user's home directory; otherwise it is the text after cd
	 * with quotes removed, so cd "my dir" gives my dir. The method itself only reports the path.
	 */
	public void cd(String aCommandLine) {
		String[] argv = aCommandLine.split("\\s");
		String target = null;
		
		if (argv.length <= 1) {
			target = System.getProperty("user.home");
		} else {
			target = aCommandLine.replaceFirst("^cd\\s+", "");
			target = target.replaceAll("\"", "").trim();
		}
		
		sqlEventListener.result(new EMSQLResultEvent(EMSQLResultEvent.TYPE_SUCCESS, EMSQLResultEvent.OPERATE_CD, target));
	}
	
	public void pwd(String aCommandLine) {
		sqlEventListener.result(new EMSQLResultEvent(EMSQLResultEvent.TYPE_SUCCESS, EMSQLResultEvent.OPERATE_PWD, null));
	}

	public void history(String aCommandLine) {
		sqlEventListener.result(new EMSQLResultEvent(EMSQLResultEvent.TYPE_SUCCESS, EMSQLResultEvent.OPERATE_HISTORY, null));
	}

	public void display(String aCommandLine) {
		// Sends the text after the display keyword, so display on gives on.
		String param = aCommandLine.replaceFirst("^\\s*display\\s*", "").trim();
		sqlEventListener.result(new EMSQLResultEvent(EMSQLResultEvent.TYPE_SUCCESS, EMSQLResultEvent.OPERATE_DISPLAY, param));
	}

	/**
	 * Reports a cancel operation to the listener; unlike cancel(), it does not set the flag.
	 */
	public void cancel(String aCommandLine) {
		sqlEventListener.result(new EMSQLResultEvent(EMSQLResultEvent.TYPE_SUCCESS, EMSQLResultEvent.OPERATE_CANCEL, null));
	}

	public void nohistory(String aCommandLine) {
		sqlEventListener.result(new EMSQLResultEvent(EMSQLResultEvent.TYPE_SUCCESS, EMSQLResultEvent.OPERATE_NO_HISTORY, null));
	}

	public void writeerror(String aCommandLine) {
		// The payload is the command line without the leading writeerror word and the whitespace
		// after it.
		sqlEventListener.result(new EMSQLResultEvent(EMSQLResultEvent.TYPE_SUCCESS, EMSQLResultEvent.OPERATE_WRITE_ERROR, aCommandLine
				.replaceFirst("writeerror\\s+", "")));
	}

	/**
	 * The start and end events always bracket the work, and end is sent and the flag reset even
	 * after an exception.
	 */
	public void run() {

		sqlEventListener.start();

		try {

			if (this.cmd != null && this.sql == null) {

				String operate = this.commandDB.get(this.cmd);
				// An operation with neither prefix runs nothing but still produces the start and
				// end events.
				if (operate.startsWith("file://")) {
					this.executeFile(operate, this.cmd);
				} else if (operate.startsWith("method://")) {
					this.executeMethod(operate, this.cmd);
				}

			} else if (this.cmd == null && this.sql != null) {

				// Text that does not end with the terminator is not executed. Only the final
				// terminator is stripped, so select 1; runs as select 1.
				if (this.sql.endsWith(this.terminate)) {
					this.sql = this.sql.replaceFirst(this.terminate + "\\s*$", "");
					this.executeSQL(this.sql);
				}
			} else {
				// If both or neither of sql and cmd are set, the result is reported as TYPE_NONE.
				this.sqlEventListener.result(new EMSQLResultEvent(EMSQLResultEvent.TYPE_NONE, EMSQLResultEvent.OPERATE_NONE, null));
			}
		} catch (Exception aException) {
			// If the failure left the connection closed, the listener first learns the database
			// closed and then receives the exception.
			if (!this.isConnect()) {
				this.sqlEventListener.result(new EMSQLResultEvent(EMSQLResultEvent.TYPE_ERROR, EMSQLResultEvent.OPERATE_DB_CLOSE, null));
			}

			this.sqlEventListener.result(new EMSQLResultEvent(EMSQLResultEvent.TYPE_ERROR, EMSQLResultEvent.OPERATE_NONE, aException));
		}

		this.cancel = false;

		this.sqlEventListener.end();
	}

	/**
	 * Empty callbacks used while the engine is its own listener.
	 */
	public void start() {

	}

	public void column(EMSQLExecuteEvent aEvent) {
	}

	public void row(EMSQLExecuteEvent aEvent) {
	}

	public void result(EMSQLResultEvent aEvent) {
	}

	public void end() {
	}

}
