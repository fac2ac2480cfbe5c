/*
 * Stand-in for an Oracle server, for machines that have none: a JDBC driver that accepts
 * jdbc:oracle:thin:@HOST:PORT:SID URLs and answers from an H2 database in Oracle mode. Each SID is
 * one H2 database kept in files under the folder named by the system property oracle.stub.dir
 * (default: .oracle-stub under the user's home). The first connection to a SID creates it with that
 * user and password; after that a wrong password is refused. Each user works in a schema of its
 * own name, and the data-dictionary views the program reads (USER_OBJECTS, USER_TAB_COLUMNS, ...)
 * are made over H2's INFORMATION_SCHEMA in the schema SYS (dictionary.sql).
 */
package oraclestub;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleStubDriver implements Driver {
    private static final String PREFIX = "jdbc:oracle:thin:@";

    static {
        try {
            java.sql.DriverManager.registerDriver(new OracleStubDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // host:port:sid or //host:port/service: the database is the last part.
        String sid = url.substring(PREFIX.length()).replaceFirst("^.*[:/]", "").toUpperCase();
        String user = info.getProperty("user", "").toUpperCase();
        File dir = new File(System.getProperty("oracle.stub.dir",
                new File(System.getProperty("user.home"), ".oracle-stub").getPath()));
        dir.mkdirs();
        Properties h2 = new Properties();
        h2.setProperty("user", user);
        h2.setProperty("password", info.getProperty("password", ""));
        Connection conn = new org.h2.Driver().connect(
                "jdbc:h2:file:" + new File(dir, sid).getAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE", h2);
        try (Statement st = conn.createStatement()) {
            st.execute("CREATE SCHEMA IF NOT EXISTS \"" + user + "\" AUTHORIZATION \"" + user + "\"");
            Dictionary.create(conn);
            // For V$LIBRARYCACHE; kept until the database closes.
            st.execute("SET QUERY_STATISTICS TRUE");
            st.execute("SET SCHEMA \"" + user + "\"");
            st.execute("SET SCHEMA_SEARCH_PATH \"" + user + "\", SYS");
        } catch (SQLException e) {
            conn.close();
            throw e;
        }
        return OracleProxy.connection(conn);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
