/*
 * Part of the Oracle server stand-in (see OracleStubDriver): makes the data-dictionary views,
 * turns the Oracle-only statements the program sends into H2's, and keeps the text of each view as
 * written, as Oracle's USER_VIEWS.TEXT shows it.
 */
package oraclestub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Dictionary {
    private static final Pattern CREATE_VIEW = Pattern.compile(
            "^\\s*CREATE\\s+(?:OR\\s+REPLACE\\s+)?(?:FORCE\\s+)?VIEW\\s+\"?([\\w$#]+)\"?(?:\\s*\\([^)]*\\))?\\s+AS\\s+(.*?)[\\s;]*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern DROP_VIEW = Pattern.compile("^\\s*DROP\\s+VIEW\\s+\"?([\\w$#]+)\"?.*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern KILL_SESSION = Pattern.compile(
            "^\\s*ALTER\\s+SYSTEM\\s+KILL\\s+SESSION\\s+'\\s*(\\d+)\\s*,\\s*\\d+\\s*'.*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * A trailing INTO table is matched but dropped: explainPlan always writes to SYS.PLAN_TABLE,
     * whereas Oracle writes the plan into the named table.
     */
    private static final Pattern EXPLAIN_PLAN = Pattern.compile(
            "^\\s*EXPLAIN\\s+PLAN(?:\\s+SET\\s+STATEMENT_ID\\s*=\\s*'([^']*)')?(?:\\s+INTO\\s+\\S+)?\\s+FOR\\s+(.*?)[\\s;]*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CREATE_USER = Pattern.compile(
            "^\\s*CREATE\\s+USER\\s+(\\w+)\\s+IDENTIFIED\\s+BY\\s+\"?([^\"\\s;]+)\"?[\\s;]*$", Pattern.CASE_INSENSITIVE);

    private Dictionary() {
    }

    /** Runs dictionary.sql once per database. */
    static synchronized void create(Connection conn) throws SQLException {
        try (Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES"
                     + " WHERE TABLE_SCHEMA = 'SYS' AND TABLE_NAME = 'VIEW_SOURCE'")) {
            rs.next();
            if (rs.getInt(1) > 0) {
                return;
            }
        }
        StringBuilder script = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Dictionary.class.getResourceAsStream("dictionary.sql"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.startsWith("--")) {
                    script.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            throw new SQLException(e);
        }
        try (Statement st = conn.createStatement()) {
            for (String sql : script.toString().split(";\n")) {
                if (!sql.isBlank()) {
                    st.execute(sql);
                }
            }
        }
    }

    /** The H2 statement that does what an Oracle-only statement asks. */
    static String translate(String sql) {
        // Oracle's KILL SESSION names 'sid,serial#'; only the sid is bound into the call, so the
        // serial number is ignored here.
        if (KILL_SESSION.matcher(sql).matches()) {
            return "CALL ABORT_SESSION(?)";
        }
        if (EXPLAIN_PLAN.matcher(sql).matches()) {
            return "CALL SYS.EXPLAIN_PLAN(?, ?)";
        }
        Matcher m = CREATE_USER.matcher(sql);
        if (m.matches()) {
            // Every user may create its own schema when it first connects.
            return "CREATE USER \"" + m.group(1).toUpperCase() + "\" PASSWORD " + quote(m.group(2)) + " ADMIN";
        }
        return sql;
    }

    /** Binds the values of a prepared statement that translate turned into a call. */
    static void bind(PreparedStatement ps, String sql) throws SQLException {
        Matcher m = KILL_SESSION.matcher(sql);
        if (m.matches()) {
            ps.setInt(1, Integer.parseInt(m.group(1)));
        }
        m = EXPLAIN_PLAN.matcher(sql);
        if (m.matches()) {
            ps.setString(1, m.group(1) == null ? "" : m.group(1));
            ps.setString(2, m.group(2));
        }
    }

    private static String quote(String text) {
        return "'" + text.replace("'", "''") + "'";
    }

    /**
     * EXPLAIN PLAN: the statement's H2 plan, a PLAN_TABLE row per line under a row naming the
     * statement. An invalid statement throws its error.
     */
    public static int explainPlan(Connection conn, String id, String sql) throws SQLException {
        String plan;
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("EXPLAIN " + sql)) {
            rs.next();
            plan = rs.getString(1);
        }
        String insert = "INSERT INTO SYS.PLAN_TABLE(STATEMENT_ID, TIMESTAMP, ID, PARENT_ID, DEPTH, OPERATION, OPTIONS, OBJECT_OWNER, OBJECT_NAME)"
                + " VALUES (?, LOCALTIMESTAMP(0), ?, ?, ?, ?, ?, ?, ?)";
        // "/* SCHEMA.TABLE.tableScan */" reads a whole table, "/* SCHEMA.INDEX: condition */" an index.
        Pattern access = Pattern.compile("/\\*\\s*(\\w+)\\.(\\w+)(\\.tableScan|:.*?)\\s*\\*/");
        try (PreparedStatement ps = conn.prepareStatement(insert)) {
            int row = 0;
            // Unlike Oracle's operation tree, the rows here are flat: the first row, named after
            // the statement's first word, has no parent and depth 0, and each further H2 plan line
            // is its child at depth 1.
            String[] lines = (sql.trim().split("\\s+")[0].toUpperCase() + " STATEMENT\n" + plan).split("\n");
            for (String line : lines) {
                if (line.isBlank()) {
                    continue;
                }
                Matcher m = access.matcher(line);
                boolean scan = m.find();
                boolean full = scan && m.group(3).equals(".tableScan");
                ps.setString(1, id);
                ps.setInt(2, row);
                ps.setObject(3, row == 0 ? null : Integer.valueOf(0));
                ps.setInt(4, row == 0 ? 0 : 1);
                ps.setString(5, scan ? (full ? "TABLE ACCESS" : "INDEX") : line.trim());
                ps.setString(6, scan ? (full ? "FULL" : "SCAN") : null);
                ps.setString(7, scan ? m.group(1) : null);
                ps.setString(8, scan ? m.group(2) : null);
                ps.executeUpdate();
                row++;
            }
            return row;
        }
    }

    /** Keeps or drops the written text of a view once its statement has run. */
    static void afterExecute(Connection conn, String sql) throws SQLException {
        Matcher create = CREATE_VIEW.matcher(sql);
        Matcher drop = DROP_VIEW.matcher(sql);
        if (!create.matches() && !drop.matches()) {
            return;
        }
        String name = (create.matches() ? create.group(1) : drop.group(1)).toUpperCase();
        try (PreparedStatement ps = conn.prepareStatement(
                "DELETE FROM SYS.VIEW_SOURCE WHERE OWNER = CURRENT_USER AND VIEW_NAME = ?")) {
            ps.setString(1, name);
            ps.executeUpdate();
        }
        if (create.matches()) {
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO SYS.VIEW_SOURCE(OWNER, VIEW_NAME, TEXT) VALUES (CURRENT_USER, ?, ?)")) {
                ps.setString(1, name);
                ps.setString(2, create.group(2));
                ps.executeUpdate();
            }
        }
    }
}
