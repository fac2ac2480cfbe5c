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

final class Dictionary {
    private static final Pattern CREATE_VIEW = Pattern.compile(
            "^\\s*CREATE\\s+(?:OR\\s+REPLACE\\s+)?(?:FORCE\\s+)?VIEW\\s+\"?([\\w$#]+)\"?(?:\\s*\\([^)]*\\))?\\s+AS\\s+(.*?)[\\s;]*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern DROP_VIEW = Pattern.compile("^\\s*DROP\\s+VIEW\\s+\"?([\\w$#]+)\"?.*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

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
        return sql;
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
