/*
 * Stand-in for the BLOB class of Oracle's JDBC driver, for the Oracle server stand-in (see
 * oraclestub.OracleStubDriver): what its result sets return for a BLOB cell, as Oracle's driver
 * returns oracle.sql.BLOB. It reads the H2 value it holds. Test class path only, ahead of the
 * driver jar, whose package oracle.sql is not sealed.
 */
package oracle.sql;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public class BLOB implements Blob {
    private final Blob value;

    public BLOB(Blob value) {
        this.value = value;
    }

    public long length() throws SQLException {
        return value.length();
    }

    public byte[] getBytes(long pos, int length) throws SQLException {
        return value.getBytes(pos, length);
    }

    public InputStream getBinaryStream() throws SQLException {
        return value.getBinaryStream();
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public long position(byte[] pattern, long start) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public long position(Blob pattern, long start) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void truncate(long len) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void free() throws SQLException {
        value.free();
    }
}
