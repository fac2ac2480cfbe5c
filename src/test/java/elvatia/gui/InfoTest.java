/*
 * Tests the session list, the DB information window and the explain plan window. A class-level
 * setup creates a second user and one table with a row. Each test connects, opens its window from
 * the main menu with opened() and reads table cells through column(). Most tests dispose the
 * window at the end. Messages are checked with lastMessage(), called once beforehand to drop any
 * pending one.
 */
package elvatia.gui;

import static elvatia.TestSupport.button;
import static elvatia.TestSupport.click;
import static elvatia.TestSupport.field;
import static elvatia.TestSupport.find;
import static elvatia.TestSupport.lastMessage;
import static elvatia.TestSupport.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import elvatia.TestSupport;
import elvatia.util.ScrollTable;

import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/** セッション表示, DB情報 and 実行プラン, on the Oracle stand-in. */
public class InfoTest {
    /**
     * Database name shared by the schema setup, the connection in connected() and the data file
     * path check.
     */
    static final String SID = "INFO";

    @BeforeClass
    public static void schema() throws Exception {
        // The user bob gives the session test a second session to kill; ORDERS gives the plan test
        // a real table to explain.
        TestSupport.sql(SID, "scott", "tiger", "CREATE USER bob IDENTIFIED BY pw",
                "CREATE TABLE ORDERS(ID NUMBER(10) PRIMARY KEY, ITEM VARCHAR2(20))", "INSERT INTO ORDERS VALUES (1, 'PEN')");
    }

    /**
     * Clicks the menu item and scans every AWT window for a showing instance of the requested
     * class. When several match, the last one in the list wins. Fails with the menu label as the
     * message if none is showing.
     */
    static <T extends Window> T opened(String menu, Class<T> type) throws Exception {
        MainWindow.getInstance();
        click(menuItem(MainWindow.getInstance(), menu));
        T found = null;
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                found = type.cast(w);
            }
        }
        assertNotNull(menu, found);
        return found;
    }

    static MainWindow connected() throws Exception {
        MainWindow window = TestSupport.start();
        BrowseTest.connect("scott", "tiger", SID);
        return window;
    }

    /**
     * Returns one column's values from top to bottom; the list is empty for a table with no rows.
     */
    static List<Object> column(JTable table, int col) {
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < table.getRowCount(); i++) {
            values.add(table.getValueAt(i, col));
        }
        return values;
    }

    @Test
    public void sessionListKillsAnotherUsersSessionOnly() throws Exception {
        // The second session is opened before the panel so that it is already in the list when the
        // panel loads.
        Connection bob = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + SID, "bob", "pw");
        connected();
        SessionPanel panel = opened("セッション表示", SessionPanel.class);
        JTable table = find(panel, ScrollTable.class).getTable();
        assertTrue(column(table, 2).contains("BOB"));
        // Column 7 holds the client program, and the first row is expected to be a thin JDBC
        // session.
        assertEquals("JDBC Thin Client", table.getValueAt(0, 7));

        lastMessage();
        click(button(panel, "切断"));
        assertEquals("切断するセッションを選択してください。", lastMessage());

        // The connecting user's own row is refused with a message rather than killed.
        int own = column(table, 2).indexOf("SCOTT");
        TestSupport.edt(() -> table.setRowSelectionInterval(own, own));
        click(button(panel, "切断"));
        assertEquals("このセッションは本APで使用している可能性があります。\nセッションは切断できません。", lastMessage());

        // Only a session of another user can be killed.
        int other = column(table, 2).indexOf("BOB");
        TestSupport.edt(() -> table.setRowSelectionInterval(other, other));
        click(button(panel, "切断"));
        // A successful kill shows no message, the list is reloaded without BOB, and bob's
        // connection is closed.
        assertEquals(null, lastMessage());
        assertFalse(column(table, 2).contains("BOB"));
        assertTrue(bob.isClosed());
        panel.dispose();
    }

    @Test
    public void tableSpaceOpensDbInformationWithThreeTabs() throws Exception {
        connected();
        TableSpacePanel panel = opened("テーブル領域の使用状況", TableSpacePanel.class);
        JTabbedPane tabs = find(panel, JTabbedPane.class);
        assertEquals(3, tabs.getTabCount());
        assertEquals("SGA情報", tabs.getTitleAt(0));
        assertEquals("表領域情報", tabs.getTitleAt(1));
        assertEquals("データファイル情報", tabs.getTitleAt(2));
        JTable sga = find((java.awt.Container) tabs.getComponentAt(0), ScrollTable.class).getTable();
        // The SGA tab lists five rows, and every value in its second column must be filled.
        assertEquals(5, sga.getRowCount());
        for (Object value : column(sga, 1)) {
            assertNotNull(value);
        }
        assertEquals("USERS", find((java.awt.Container) tabs.getComponentAt(1), ScrollTable.class).getTable().getValueAt(0, 0));
        String file = (String) find((java.awt.Container) tabs.getComponentAt(2), ScrollTable.class).getTable().getValueAt(0, 1);
        // The data file tab names the database file, whose path ends with the SID plus ".mv.db".
        assertTrue(file, file.endsWith(SID + ".mv.db"));
        panel.dispose();
    }

    /**
     * Opens the DB information window, checks that SGA row 1 is the library cache hit ratio and
     * returns its value. The panel is disposed before the cell is read, and the JTable is still
     * queried afterwards.
     */
    static Object libraryCacheHitRatio() throws Exception {
        TableSpacePanel panel = opened("テーブル領域の使用状況", TableSpacePanel.class);
        JTable sga = find((java.awt.Container) find(panel, JTabbedPane.class).getComponentAt(0), ScrollTable.class).getTable();
        assertEquals("ライブラリキャッシュヒット率(%)", sga.getValueAt(1, 0));
        panel.dispose();
        return sga.getValueAt(1, 1);
    }

    @Test
    public void libraryCacheHitRatioFollowsTheStatementsRun() throws Exception {
        TestSupport.start();
        lastMessage();
        // A separate database is used so that statements run by other tests do not change the
        // ratio being compared.
        BrowseTest.connect("scott", "tiger", "FRESH");
        Object before = libraryCacheHitRatio();
        assertNotNull(before);
        assertEquals(null, lastMessage());
        // Five more statements through separate connections must move the ratio; only inequality
        // is asserted, not the direction.
        for (int i = 0; i < 5; i++) {
            TestSupport.sql("FRESH", "scott", "tiger", "SELECT COUNT(*) FROM DUAL");
        }
        Object after = libraryCacheHitRatio();
        assertNotNull(after);
        assertFalse(before + " " + after, before.equals(after));
    }

    @Test
    public void explainPlanShowsTheTableOrTheError() throws Exception {
        connected();
        ExplainPlanPanel panel = opened("実行プラン", ExplainPlanPanel.class);
        ((JTextComponent) field(panel, "txtSql")).setText("SELECT ITEM FROM ORDERS WHERE ID = 1;");
        click(button(panel, "解析"));
        String plan = ((JTextComponent) field(panel, "txtPlan")).getText();
        // The plan text begins with a SELECT STATEMENT line and names the table quoted as schema
        // and table.
        assertTrue(plan, plan.startsWith("SELECT STATEMENT\n"));
        assertTrue(plan, plan.contains("FROM \"SCOTT\".\"ORDERS\""));

        ((JTextComponent) field(panel, "txtSql")).setText("SELECT NOTHING FROM NOWHERE");
        lastMessage();
        click(button(panel, "解析"));
        // An invalid statement reports an error that names the missing table and leaves the plan
        // area empty.
        String error = lastMessage();
        assertTrue(error, error.contains("NOWHERE"));
        assertEquals("", ((JTextComponent) field(panel, "txtPlan")).getText());
        panel.dispose();
    }
}
