/*
 * Part of the Oracle server stand-in (see OracleStubDriver): wraps H2's connection, statements and
 * result sets so that statements pass through Dictionary first, result-set metadata gives
 * Oracle's type names (NUMBER, VARCHAR2, DATE, CLOB, BLOB) and values come as Oracle's driver gives
 * them: numbers without an exponent, BLOB cells as oracle.sql.BLOB.
 */
package oraclestub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

final class OracleProxy implements InvocationHandler {
    private final Object target;
    private final Connection h2;
    /** For a prepared statement: the statement as the program wrote it. */
    private final String sql;

    private OracleProxy(Object target, Connection h2, String sql) {
        this.target = target;
        this.h2 = h2;
        this.sql = sql;
    }

    static Connection connection(Connection h2) {
        return wrap(Connection.class, h2, h2, null);
    }

    private static <T> T wrap(Class<T> type, Object target, Connection h2, String sql) {
        return type.cast(Proxy.newProxyInstance(OracleProxy.class.getClassLoader(), new Class<?>[] {type},
                new OracleProxy(target, h2, sql)));
    }

    /** Oracle's name for an H2 column type. */
    static String oracleType(String h2Type) {
        switch (h2Type) {
            case "NUMERIC": case "DECFLOAT": case "INTEGER": case "BIGINT": case "SMALLINT": case "TINYINT":
                return "NUMBER";
            case "CHARACTER VARYING":
                return "VARCHAR2";
            case "CHARACTER":
                return "CHAR";
            case "TIMESTAMP": case "DATE":
                return "DATE";
            case "CHARACTER LARGE OBJECT":
                return "CLOB";
            case "BINARY LARGE OBJECT":
                return "BLOB";
            case "BINARY VARYING":
                return "RAW";
            default:
                return h2Type;
        }
    }

    /**
     * H2 keeps an unconstrained NUMBER as DECFLOAT, whose 100 is 1E+2; Oracle's driver gives 100.
     */
    private static BigDecimal oracleNumber(BigDecimal value) {
        return value.scale() < 0 ? value.setScale(0) : value;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        String written = null;
        if (args != null && args.length > 0 && args[0] instanceof String
                && (target instanceof Connection && name.startsWith("prepare")
                    || target instanceof Statement && (name.startsWith("execute") || name.equals("addBatch")))) {
            written = (String) args[0];
            args[0] = Dictionary.translate(written);
        }
        if (target instanceof ResultSetMetaData && name.equals("getColumnTypeName")) {
            return oracleType(((ResultSetMetaData) target).getColumnTypeName((Integer) args[0]));
        }
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // Only a number in exponent form, such as 1E+2, is read again as its value.
        if (target instanceof ResultSet && name.equals("getString") && result != null && ((String) result).contains("E")) {
            ResultSet rs = (ResultSet) target;
            Object value = args[0] instanceof Integer ? rs.getObject((Integer) args[0]) : rs.getObject((String) args[0]);
            if (value instanceof BigDecimal) {
                result = oracleNumber((BigDecimal) value).toString();
            }
        }
        if (result instanceof BigDecimal) {
            result = oracleNumber((BigDecimal) result);
        } else if (result instanceof Blob) {
            result = new oracle.sql.BLOB((Blob) result);
        }
        if (target instanceof Statement && name.startsWith("execute")) {
            String done = written != null ? written : sql;
            if (done != null) {
                Dictionary.afterExecute(h2, done);
            }
        }
        if (result instanceof PreparedStatement && target instanceof Connection) {
            Dictionary.bind((PreparedStatement) result, written);
        }
        if (result instanceof CallableStatement) {
            return wrap(CallableStatement.class, result, h2, written);
        } else if (result instanceof PreparedStatement) {
            return wrap(PreparedStatement.class, result, h2, written);
        } else if (result instanceof Statement) {
            return wrap(Statement.class, result, h2, null);
        } else if (result instanceof ResultSet) {
            return wrap(ResultSet.class, result, h2, null);
        } else if (result instanceof ResultSetMetaData) {
            return wrap(ResultSetMetaData.class, result, h2, null);
        }
        return result;
    }
}
