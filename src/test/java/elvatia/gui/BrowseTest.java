/*
 * Checks connecting, schema browsing and the SQL windows by driving the real GUI. The class setup
 * builds one schema under SID, and every test reaches it by starting the main window with
 * TestSupport.start and filling the DBConnect dialog. Helpers search the JTree model by node
 * label, open an object's tab by sending a double press to the tree's controller on the event
 * thread, and pull DDL text out of the SQL tab. All tests share the one schema, so
 * reloadCloseTabAndCut deletes the row and drops the table it adds.
 */
package elvatia.gui;

import static elvatia.TestSupport.click;
import static elvatia.TestSupport.field;
import static elvatia.TestSupport.find;
import static elvatia.TestSupport.findAll;
import static elvatia.TestSupport.lastMessage;
import static elvatia.TestSupport.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import elvatia.TestSupport;
import elvatia.gui.dlg.DBConnect;
import elvatia.gui.dlg.DBSet;
import elvatia.gui.tree.TreePanel;
import elvatia.gui.view.TabDataPanel;
import elvatia.gui.view.TabSQLPanel;
import elvatia.gui.view.ViewPanel;
import elvatia.util.ScrollTable;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/** DB接続, DB設定 → 接続 and browsing a schema's objects, on the Oracle stand-in. */
public class BrowseTest {
    /**
     * Database identifier given to connect; the schema built in schema() is only reachable under
     * it.
     */
    static final String SID = "BROWSE";

    @BeforeClass
    public static void schema() throws Exception {
        // Statements run in list order, so DEPT exists before EMP declares its foreign key, and
        // DEPT row 1 exists before any EMP row refers to it.
        List<String> sql = new ArrayList<String>();
        sql.add("CREATE TABLE DEPT(ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(20) NOT NULL)");
        sql.add("CREATE TABLE EMP(ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(30) NOT NULL, DEPT_ID NUMBER(10) REFERENCES DEPT(ID), HIRED DATE, NOTE CLOB)");
        sql.add("CREATE INDEX EMP_NAME_IX ON EMP(NAME)");
        sql.add("CREATE VIEW EMP_VIEW AS SELECT ID, NAME FROM EMP");
        sql.add("CREATE SEQUENCE EMP_SEQ START WITH 100 INCREMENT BY 5");
        sql.add("CREATE SYNONYM STAFF FOR EMP");
        sql.add("INSERT INTO DEPT VALUES (1, 'SALES')");
        // AMOUNTS mixes an unscaled and a scaled NUMBER column plus a NULL price, for the
        // plain-number display check.
        sql.add("CREATE TABLE AMOUNTS(QTY NUMBER, PRICE NUMBER(8,2))");
        sql.add("INSERT INTO AMOUNTS VALUES (100, 12.5)");
        sql.add("INSERT INTO AMOUNTS VALUES (2500, NULL)");
        // Row 2 of MEMOS carries a NULL CLOB, checked both in the Data tab and in the SQL windows.
        sql.add("CREATE TABLE MEMOS(ID NUMBER(5), BODY CLOB)");
        sql.add("INSERT INTO MEMOS VALUES (1, 'first memo')");
        sql.add("INSERT INTO MEMOS VALUES (2, NULL)");
        // Twenty-five employees named E1 to E25, five more than the 20 rows the Data tab is
        // asserted to show.
        for (int i = 1; i <= 25; i++) {
            sql.add("INSERT INTO EMP VALUES (" + i + ", 'E" + i + "', 1, DATE '2024-01-01', 'note " + i + "')");
        }
        // Every statement goes to the database in one call under the test account.
        TestSupport.sql(SID, "scott", "tiger", sql.toArray(new String[0]));
    }

    /**
     * Wrong or empty input leaves no connection tab and posts a message that tests read through
     * lastMessage.
     */
    static void connect(String user, String pass, String sid) throws Exception {
        DBConnect dlg = new DBConnect(MainWindow.getInstance().getFrame());
        ((JTextField) field(DBConnect.class, "txtUser")).setText(user);
        ((JPasswordField) field(DBConnect.class, "txtPass")).setText(pass);
        ((JTextField) field(DBConnect.class, "txtHost")).setText("localhost");
        ((JTextField) field(DBConnect.class, "txtSID")).setText(sid);
        ((JTextField) field(dlg, "txtPort")).setText("1521");
        // Pressing OK closes the dialog, but the main frame is not activated by itself in the
        // test.
        click((JButton) field(dlg, "btnOk"));
        // Without this step the frame's activation handling never runs after the dialog closes.
        activate();
    }

    /** The main frame is activated again when a dialog closes. */
    static void activate() throws Exception {
        // The listener is called directly with a null event, so it must not read its event
        // argument.
        TestSupport.edt(() -> MainWindow.getController().windowExit.windowActivated(null));
    }

    /** Connected as scott, the new connection tab selected. */
    static MainPanel connected() throws Exception {
        // Each test gets a started window with one fresh connection on SID.
        MainWindow window = TestSupport.start();
        connect("scott", "tiger", SID);
        return TestSupport.selectedConnection(window);
    }

    /**
     * Lists one level of children by their toString labels, the same text the tree shows.
     */
    static List<String> children(DefaultMutableTreeNode node) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < node.getChildCount(); i++) {
            names.add(node.getChildAt(i).toString());
        }
        return names;
    }

    /**
     * Depth-first search that checks a child before descending into it, so the first match in
     * pre-order wins; returns null when nothing matches.
     */
    static DefaultMutableTreeNode node(DefaultMutableTreeNode parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
            if (child.toString().equals(name)) {
                return child;
            }
            DefaultMutableTreeNode found = node(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Double-clicks an object in the connection's tree and returns its tab. */
    static ViewPanel open(MainPanel main, String name) throws Exception {
        TreePanel tree = main.getTreePanel();
        JTree jtree = tree.getTree();
        // A name used by both a group and an object resolves to whichever comes first in that
        // order.
        DefaultMutableTreeNode n = node((DefaultMutableTreeNode) jtree.getModel().getRoot(), name);
        // Fails with the searched name as the message when the tree has no such node.
        assertNotNull(name, n);
        TestSupport.edt(() -> {
            // The node is selected first, because the controller acts on the tree's selection, not
            // on the press position.
            jtree.setSelectionPath(new TreePath(n.getPath()));
            // Click count 2 makes this press a double press; only TreePanelController listeners
            // get it, so other tree listeners are left out.
            MouseEvent press = new MouseEvent(jtree, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 2, false, MouseEvent.BUTTON1);
            for (java.awt.event.MouseListener l : jtree.getMouseListeners()) {
                if (l instanceof elvatia.gui.tree.TreePanelController) {
                    l.mousePressed(press);
                }
            }
        });
        // The opened object's tab is selected, so the selected component is the new ViewPanel.
        return (ViewPanel) main.getTab().getSelectedComponent();
    }

    /** Opens a table's tab and returns its Data tab's table. */
    static javax.swing.JTable dataTable(MainPanel main, String name) throws Exception {
        // Index 0 is the Data tab, as tableTabsShowDataDefinitionSqlAndReferences asserts.
        return ((TabDataPanel) open(main, name).getTab_view().getComponentAt(0)).getScrollTable().getTable();
    }

    /**
     * The SQL tab's index is not fixed, so the tabs are scanned for a TabSQLPanel and its text
     * pane is read.
     */
    static String sqlOf(ViewPanel view) {
        for (int i = 0; i < view.getTab_view().getTabCount(); i++) {
            if (view.getTab_view().getComponentAt(i) instanceof TabSQLPanel) {
                return find((TabSQLPanel) view.getTab_view().getComponentAt(i), javax.swing.JTextPane.class).getText();
            }
        }
        // Reached only when the view has no SQL tab.
        throw new AssertionError("no SQL tab");
    }

    @Test
    public void connectOpensTheTreeAndRefusesWrongInput() throws Exception {
        MainWindow window = TestSupport.start();
        // Its result is dropped here, so only messages that appear after this point are checked.
        lastMessage();
        // An empty user name is rejected with a prompt message, and a wrong password with a
        // connection-failure message.
        connect("", "tiger", SID);
        assertEquals("ユーザ名を入力してください。", lastMessage());
        connect("scott", "wrong", SID);
        assertEquals("DBに接続できませんでした。", lastMessage());
        // Neither failed attempt creates the connection tab pane.
        assertNull(window.getTab_DB());

        connect("scott", "tiger", SID);
        // A connection tab is titled user@SID.
        assertEquals("scott@" + SID, window.getTab_DB().getTitleAt(window.getTab_DB().getSelectedIndex()));
        assertTrue(window.getInfoMenu().isEnabled() && window.getToolMenu().isEnabled() && window.getMenuItem_DBCut().isEnabled());
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) TestSupport.selectedConnection(window).getTreePanel().getTree().getModel().getRoot();
        // containsAll rather than equals, so the check still passes if the root holds more groups
        // than these four.
        assertTrue(children(root).containsAll(java.util.Arrays.asList("TABLE", "VIEW", "SEQUENCE", "SYNONYM")));
        assertTrue(children(node(root, "TABLE")).containsAll(java.util.Arrays.asList("DEPT", "EMP")));
        assertEquals(java.util.Arrays.asList("EMP_VIEW"), children(node(root, "VIEW")));
    }

    @Test
    public void dbSetConnectsASavedEntry() throws Exception {
        MainWindow window = TestSupport.start();
        // DBSet saves an entry with btnAdd and then connects it with btnConnect; as the first
        // connection of this window, its tab sits at index 0.
        DBSet set = new DBSet(window.getFrame());
        ((JTextField) field(set, "txtName")).setText("browse");
        ((JTextField) field(set, "txtUser")).setText("scott");
        ((JPasswordField) field(set, "txtPass")).setText("tiger");
        ((JTextField) field(set, "txtHost")).setText("localhost");
        ((JTextField) field(set, "txtSID")).setText(SID);
        click((JButton) field(set, "btnAdd"));
        click((JButton) field(set, "btnConnect"));
        assertEquals("scott@" + SID, window.getTab_DB().getTitleAt(0));
    }

    @Test
    public void tableTabsShowDataDefinitionSqlAndReferences() throws Exception {
        MainPanel main = connected();
        ViewPanel view = open(main, "EMP");
        assertEquals("TABLE:EMP", main.getTab().getTitleAt(main.getTab().getSelectedIndex()));
        JTabbedPane tabs = view.getTab_view();
        assertEquals("Data", tabs.getTitleAt(0));
        // EMP has 25 rows, but the Data tab holds 20 of them.
        assertEquals(20, ((TabDataPanel) tabs.getComponentAt(0)).getScrollTable().getTable().getRowCount());
        assertEquals("Definition", tabs.getTitleAt(1));
        List<ScrollTable> definition = findAll((java.awt.Container) tabs.getComponentAt(1), ScrollTable.class);
        // The Definition tab holds several ScrollTables; the first lists EMP's five columns.
        assertEquals(5, definition.get(0).getTable().getRowCount());
        assertEquals(2, definition.get(1).getTable().getRowCount());
        assertEquals(2, definition.get(2).getTable().getRowCount());

        String sql = sqlOf(view);
        // Columns are indented and separated by full-width spaces, and NUMBER(10) is written back
        // as NUMBER(10,0).
        assertTrue(sql, sql.startsWith("CREATE TABLE EMP\n(\n　ID　NUMBER(10,0)　NOT NULL,\n　NAME　VARCHAR2(30)　NOT NULL,\n　DEPT_ID　NUMBER(10,0),\n　HIRED　DATE,\n　NOTE　CLOB,\n"));
        assertTrue(sql, sql.contains("PRIMARY KEY(ID)"));
        // (?s) lets .* match across the DDL's newlines.
        assertTrue(sql, sql.matches("(?s).*FOREIGN KEY\\(DEPT_ID\\) REFERENCES SCOTT\\.DEPT\\(ID\\).*"));
        assertTrue(sql, sql.contains("CREATE INDEX EMP_NAME_IX\nON EMP\n(NAME);"));

        // After EMP is opened, the two reference nodes list EMP and EMP_VIEW.
        assertEquals(java.util.Arrays.asList("EMP"), children(main.getDbdata().getTopref()));
        assertEquals(java.util.Arrays.asList("EMP_VIEW"), children(main.getDbdata().getTopNref()));
    }

    @Test
    public void dataTabSortsByAHeaderClickAscendingOrWithShiftDescending() throws Exception {
        MainPanel main = connected();
        javax.swing.JTable table = dataTable(main, "EMP");
        javax.swing.table.JTableHeader header = table.getTableHeader();
        // The first pass sends a plain click and the second a Shift click on the NAME column
        // header, two pixels inside its left edge.
        for (int modifiers : new int[] {0, java.awt.event.InputEvent.SHIFT_MASK}) {
            TestSupport.edt(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, modifiers,
                    header.getHeaderRect(1).x + 2, 5, 1, false)));
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < table.getRowCount(); i++) {
                names.add((String) table.getValueAt(i, 1));
            }
            List<String> sorted = new ArrayList<String>(names);
            java.util.Collections.sort(sorted);
            // Names compare as strings, so E1, E10 … E19, E2, E20 … E25, E3 … E9 is the ascending
            // order: ascending starts with E1 and descending with E9.
            if (modifiers != 0) {
                java.util.Collections.reverse(sorted);
            }
            assertEquals(sorted, names);
            assertEquals(modifiers == 0 ? "E1" : "E9", names.get(0));
        }
    }

    @Test
    public void dataTabShowsNumbersWithoutExponent() throws Exception {
        javax.swing.JTable table = dataTable(connected(), "AMOUNTS");
        List<String> cells = new ArrayList<String>();
        for (int i = 0; i < table.getRowCount(); i++) {
            cells.add(String.valueOf(table.getValueAt(i, 0)));
            cells.add(String.valueOf(table.getValueAt(i, 1)));
        }
        // Each cell is compared through String.valueOf, so 2500 must come out as 2500, not in
        // exponent form, and 12.5 as 12.5.
        assertTrue(cells.toString(), cells.containsAll(java.util.Arrays.asList("100", "2500", "12.5")));
    }

    @Test
    public void dataTabShowsANullClob() throws Exception {
        javax.swing.JTable table = dataTable(connected(), "MEMOS");
        assertEquals(2, table.getRowCount());
        List<Object> bodies = java.util.Arrays.asList(table.getValueAt(0, 1), table.getValueAt(1, 1));
        // Row order is not assumed; one body must be the text and the other a real null.
        assertTrue(bodies.toString(), bodies.contains("first memo") && bodies.contains(null));
    }

    @Test
    public void rightPressOnConnectionAndObjectTabsOpensTheirMenus() throws Exception {
        MainPanel main = connected();
        open(main, "DEPT");
        // rightPress returns the labels of the menu it opens: reload, new connection and
        // disconnect on the connection tabs, and reload and close on the object tabs.
        assertEquals(java.util.Arrays.asList("リロード", "新規DB接続", "DB切断"), TestSupport.rightPress(MainWindow.getInstance().getTab_DB()));
        assertEquals(java.util.Arrays.asList("リロード", "このタブを閉じる"), TestSupport.rightPress(main.getTab()));
    }

    @Test
    public void viewSequenceAndSynonymGiveTheirDdl() throws Exception {
        MainPanel main = connected();
        // The view's DDL lists its columns and ends with a semicolon and a slash line.
        assertEquals("CREATE OR REPLACE VIEW EMP_VIEW\n(ID,NAME)\nAS\nSELECT ID, NAME FROM EMP;\n/\n", sqlOf(open(main, "EMP_VIEW")));
        assertEquals(java.util.Arrays.asList("EMP"), children(main.getDbdata().getTopref()));
        String seq = sqlOf(open(main, "EMP_SEQ"));
        // The sequence is qualified by the lowercase user name, while the synonym's target is
        // qualified in uppercase.
        assertTrue(seq, seq.startsWith("CREATE SEQUENCE scott.EMP_SEQ\nSTART WITH 100\nINCREMENT BY 5\n"));
        assertEquals("CREATE SYNONYM scott.STAFF\nFOR SCOTT.EMP;\n/\n", sqlOf(open(main, "STAFF")));
    }

    @Test
    public void reloadCloseTabAndCut() throws Exception {
        MainPanel main = connected();
        MainWindow window = MainWindow.getInstance();
        // LATER is created outside the GUI, so the tree only shows it after the reload menu item
        // runs.
        TestSupport.sql(SID, "scott", "tiger", "CREATE TABLE LATER(ID NUMBER)");
        click(menuItem(window, "最新の状態に更新"));
        // The connection panel is read again from the window after the reload instead of reusing
        // the earlier reference.
        main = TestSupport.selectedConnection(window);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) main.getTreePanel().getTree().getModel().getRoot();
        assertTrue(children(node(root, "TABLE")).contains("LATER"));

        open(main, "DEPT");
        TestSupport.sql(SID, "scott", "tiger", "INSERT INTO DEPT VALUES (2, 'HR')");
        // The reload action is called directly on a new TabMouseListener with a null event.
        TestSupport.edt(() -> new TabMouseListener().reload.actionPerformed(null));
        ViewPanel view = (ViewPanel) main.getTab().getSelectedComponent();
        // The reloaded Data tab shows the added HR row next to SALES.
        assertEquals(2, ((TabDataPanel) view.getTab_view().getComponentAt(0)).getScrollTable().getTable().getRowCount());
        click(menuItem(window, "タブを閉じる"));
        assertEquals(0, main.getTab().getTabCount());

        // Disconnecting removes the connection tab pane and closes the JDBC connection.
        click(menuItem(window, "DB切断"));
        assertNull(window.getTab_DB());
        assertTrue(main.getDbdata().getDbcontroller().getConn().isClosed());
        // Restores the shared schema for the other tests.
        TestSupport.sql(SID, "scott", "tiger", "DELETE FROM DEPT WHERE ID = 2", "DROP TABLE LATER");
    }

    /**
     * Takes the last showing DataPanel in Window.getWindows order, so earlier frames must be
     * disposed first, as the test below does.
     */
    static TabDataPanel sqlFrame(String menu) throws Exception {
        click(menuItem(MainWindow.getInstance(), menu));
        DataPanel frame = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof DataPanel && w.isShowing()) {
                frame = (DataPanel) w;
            }
        }
        assertNotNull(frame);
        return frame.getTabDataPanel();
    }

    @Test
    public void sqlViewAndSqlExecuteRunAQueryEndingInSemicolon() throws Exception {
        connected();
        // Both menus open the same kind of SQL frame and get the same checks.
        for (String menu : new String[] {"SQLビュー", "SQL実行"}) {
            TabDataPanel panel = sqlFrame(menu);
            // Before any SQL has run, with no object tab open, output and graph do nothing.
            click(TestSupport.button(panel, "データ出力"));
            click(TestSupport.button(panel, "グラフ表示"));
            panel.getText().setText("SELECT NAME FROM DEPT WHERE ID = 1");
            lastMessage();
            click(TestSupport.button(panel, "SQL実行"));
            // A statement without a closing semicolon is refused with a message and not run.
            assertEquals("SQL文の最後は必ず「;」で終わってください。", lastMessage());
            panel.getText().setText("SELECT NAME FROM DEPT WHERE ID = 1;");
            click(TestSupport.button(panel, "SQL実行"));
            assertEquals("SALES", panel.getScrollTable().getTable().getValueAt(0, 0));
            panel.getText().setText("SELECT BODY FROM MEMOS;");
            click(TestSupport.button(panel, "SQL実行"));
            javax.swing.JTable memos = panel.getScrollTable().getTable();
            // A NULL CLOB comes back as null here as well.
            assertTrue(java.util.Arrays.asList(memos.getValueAt(0, 0), memos.getValueAt(1, 0)).contains(null));
            // Disposing the frame means the next pass can only find the new one, since sqlFrame
            // looks at showing windows only.
            SwingDispose.dispose(panel);
        }
    }

    /** Closes the frame a panel lies in. */
    static final class SwingDispose {
        /**
         * Disposes the window that contains the component.
         */
        static void dispose(java.awt.Component c) {
            javax.swing.SwingUtilities.getWindowAncestor(c).dispose();
        }
    }
}
