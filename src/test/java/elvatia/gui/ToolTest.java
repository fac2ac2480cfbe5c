/*
 * UI tests that drive the relation view, the chart dialog and CSV insertion against a database
 * reached by an Oracle thin URL under SID TOOL, whose tables schema() creates once per class. Each
 * test starts the main window and logs in as scott through connected(). It then opens a dialog
 * from a menu item or a button, fills private fields reached by name through field(), and picks
 * list items by value with choose. Results are checked from panel fields, pixels painted into an
 * image, JFreeChart objects, the last message shown, and row counts read over a separate JDBC
 * connection.
 */
package elvatia.gui;

import static elvatia.TestSupport.button;
import static elvatia.TestSupport.click;
import static elvatia.TestSupport.field;
import static elvatia.TestSupport.lastMessage;
import static elvatia.TestSupport.menuItem;
import static elvatia.TestSupport.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import elvatia.TestSupport;
import elvatia.gui.dlg.RelationSet;
import elvatia.gui.view.TabDataPanel;
import elvatia.gui.view.ViewPanel;
import elvatia.util.ScrollTable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.junit.BeforeClass;
import org.junit.Test;

/** リレーションビュー, グラフ表示 and CSV挿入, on the Oracle stand-in. */
public class ToolTest {
    /**
     * Shared by the login in connected() and the JDBC URL in count, so both reach the same
     * database.
     */
    static final String SID = "TOOL";

    @BeforeClass
    public static void schema() throws Exception {
        // The two SALES rows are what the chart test reads back (WEST is 25), and C being NUMBER
        // is what makes a row with a non-numeric third field fail in the CSV test.
        TestSupport.sql(SID, "scott", "tiger",
                "CREATE TABLE DEPT(ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(20))",
                "CREATE TABLE EMP(ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(30), DEPT_ID NUMBER(10) REFERENCES DEPT(ID))",
                "CREATE TABLE SALES(REGION VARCHAR2(10), AMOUNT NUMBER(10))",
                "INSERT INTO SALES VALUES ('EAST', 10)", "INSERT INTO SALES VALUES ('WEST', 25)",
                "CREATE TABLE CSVT(A VARCHAR2(10), B VARCHAR2(10), C NUMBER(5))");
    }

    static MainPanel connected() throws Exception {
        MainWindow window = TestSupport.start();
        BrowseTest.connect("scott", "tiger", SID);
        return TestSupport.selectedConnection(window);
    }

    /**
     * Collects the index of every model entry equal to one of the values and selects them all in
     * one call. Values not in the list are skipped, and if none match the selection is set to
     * empty. Example: a model of DEPT, EMP, SALES with values DEPT and EMP selects indices 0 and
     * 1.
     */
    static void choose(JList from, String... values) throws Exception {
        Vector<Integer> chosen = new Vector<Integer>();
        for (int i = 0; i < from.getModel().getSize(); i++) {
            if (java.util.Arrays.asList(values).contains(from.getModel().getElementAt(i))) {
                chosen.add(i);
            }
        }
        TestSupport.edt(() -> from.setSelectedIndices(chosen.stream().mapToInt(Integer::intValue).toArray()));
    }

    @Test
    public void relationViewJoinsTheForeignKeyRowToTheReferencedRow() throws Exception {
        connected();
        click(menuItem(MainWindow.getInstance(), "リレーションビュー"));
        RelationPanel panel = showing(RelationPanel.class);
        RelationSet set = showing(RelationSet.class);
        // Moves DEPT and EMP to the chosen side, then confirms, which builds the tables in the
        // background.
        choose((JList) field(set, "listTableDel"), "DEPT", "EMP");
        click(button(set, "<"));
        click(button(set, "OK"));
        // Polls at most 200 times 50 ms, about ten seconds, until veccheck holds four entries; the
        // loop ends either way, so a slow build shows up as failed asserts below.
        for (int i = 0; i < 200 && ((Vector) field(panel, "veccheck")).size() < 4; i++) {
            Thread.sleep(50);
        }
        ScrollTable[] tables = (ScrollTable[]) field(panel, "scrollTable");
        assertEquals("DEPT", tables[0].getColumnName()[0]);
        // The EMP table lists EMP's columns down its first column in declared order, which puts
        // DEPT_ID in the third row.
        assertEquals(java.util.Arrays.asList("ID", "NAME", "DEPT_ID"), java.util.Arrays.asList(
                tables[1].getTable().getValueAt(0, 0), tables[1].getTable().getValueAt(1, 0), tables[1].getTable().getValueAt(2, 0)));
        // Lays out the panel so pnlView has a nonzero width and height for the image below.
        TestSupport.edt(panel::validate);

        JPanel view = (JPanel) field(panel, "pnlView");
        BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Filling white first and drawing in black leaves only the painted connector pixels black.
        TestSupport.edt(() -> {
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setColor(Color.BLACK);
            view.paint(g);
            g.dispose();
        });
        JTable emp = tables[1].getTable();
        int x = tables[1].getX() - 4;
        // Middle of the first data row, plus 4. Example: EMP at y 100, header 20, row height 16
        // gives row0 = 100 + 20 + 8 + 4 = 132, and the DEPT_ID check then reads y 164.
        int row0 = tables[1].getY() + emp.getTableHeader().getHeight() + emp.getRowHeight() / 2 + 4;
        // The dot at the foreign-key end sits on DEPT_ID, the third row, not on ID.
        assertEquals(Color.BLACK.getRGB(), image.getRGB(x, row0 + 2 * emp.getRowHeight()));
        assertEquals(Color.WHITE.getRGB(), image.getRGB(x, row0));

        // A longer list, painted before its tables are built, paints without failing.
        TestSupport.edt(() -> {
            panel.setTable_vec(new Vector<Object>(java.util.Arrays.asList("DEPT", "EMP", "SALES")));
            view.paint(image.createGraphics());
        });
        panel.dispose();
    }

    /**
     * Opens SALES, presses the chart button on its first data tab, takes REGION as the X axis and
     * moves AMOUNT across; the dialog is returned before run.
     */
    static GraphPanelSet graphSet(MainPanel main) throws Exception {
        ViewPanel view = BrowseTest.open(main, "SALES");
        TabDataPanel data = (TabDataPanel) view.getTab_view().getComponentAt(0);
        click(button(data, "グラフ表示"));
        GraphPanelSet set = showing(GraphPanelSet.class);
        ((JComboBox) field(set, "cmbX")).setSelectedItem("REGION");
        choose((JList) field(set, "listDel"), "AMOUNT");
        click(button(set, "<"));
        return set;
    }

    @Test
    public void graphOpensTheChartOfEachKind() throws Exception {
        MainPanel main = connected();
        GraphPanelSet set = graphSet(main);
        ((JTextField) field(set, "txtTitle")).setText("");
        // Called with its result ignored, so the check after run reads only the message run gives.
        lastMessage();
        set.run();
        assertEquals("グラフタイトルを入力してください。", lastMessage());
        set.dispose();

        // A fresh dialog per kind, since a successful run closes it.
        String[] kinds = {"折れ線グラフ", "棒グラフ", "３Ｄ棒グラフ"};
        for (String kind : kinds) {
            set = graphSet(main);
            ((JComboBox) field(set, "cmbKind")).setSelectedItem(kind);
            set.run();
            assertNull(lastMessage());
            // Success closes the dialog, which is why it is no longer displayable.
            assertFalse(set.isDisplayable());
            GraphPanel graph = showing(GraphPanel.class);
            org.jfree.chart.JFreeChart chart = TestSupport.find(graph, ChartPanel.class).getChart();
            assertEquals("グラフ", chart.getTitle().getText());
            Object renderer = chart.getCategoryPlot().getRenderer();
            // Line charts use LineAndShapeRenderer and 3D bars BarRenderer3D, and the plain bar
            // chart must be neither.
            assertEquals(kind, kind.equals("折れ線グラフ"), renderer instanceof LineAndShapeRenderer);
            assertEquals(kind, kind.equals("３Ｄ棒グラフ"), renderer instanceof BarRenderer3D);
            // Series key AMOUNT and category key WEST give the value 25 inserted by schema().
            assertEquals(25, chart.getCategoryPlot().getDataset().getValue("AMOUNT", "WEST").intValue());
            graph.dispose();
        }
    }

    /** CSV挿入 of a file into CSVT: the preview, then 実行 with or without a commit per row. */
    static InsertCsvPanel preview(String csv) throws Exception {
        // A new temporary file per call, written as UTF-8.
        File file = File.createTempFile("insert", ".csv");
        Files.write(file.toPath(), csv.getBytes("UTF-8"));
        click(menuItem(MainWindow.getInstance(), "CSV挿入"));
        InsertCsv insert = showing(InsertCsv.class);
        choose((JList) field(insert, "listDel"), "TABLE:CSVT");
        click(button(insert, "<"));
        ((JTextField) field(insert, "txtName")).setText(file.getPath());
        // run builds the preview panel from the file; the dialog is then no longer needed.
        insert.run();
        insert.dispose();
        return showing(InsertCsvPanel.class);
    }

    static int count(String where) throws Exception {
        // A connection of its own, so it counts only rows the program has committed. The where
        // text is appended as written.
        try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + SID, "scott", "tiger");
             ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM CSVT WHERE " + where)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void csvInsertAlignsEmptyFieldsAndCommitsOrRollsBack() throws Exception {
        connected();
        click(menuItem(MainWindow.getInstance(), "CSV挿入"));
        InsertCsv empty = showing(InsertCsv.class);
        lastMessage();
        empty.run();
        assertEquals("出力ファイル名を入力してください。", lastMessage());
        empty.dispose();

        // Rows with an empty middle and an empty last field; the preview must still give three
        // cells per row.
        InsertCsvPanel panel = preview("a,,1\nx,y,2\np,q,\n");
        JTable table = TestSupport.find(panel, ScrollTable.class).getTable();
        assertEquals(3, table.getRowCount());
        assertEquals(java.util.Arrays.asList("a", "", "1"), java.util.Arrays.asList(table.getValueAt(0, 0), table.getValueAt(0, 1), table.getValueAt(0, 2)));
        assertEquals(java.util.Arrays.asList("p", "q", ""), java.util.Arrays.asList(table.getValueAt(2, 0), table.getValueAt(2, 1), table.getValueAt(2, 2)));
        panel.run();
        assertEquals("データ登録が完了しました。\n3件中0件のエラーがありました。", lastMessage());
        // The empty B field is stored as NULL, not as an empty string.
        assertEquals(1, count("A = 'a' AND B IS NULL AND C = 1"));
        assertEquals(3, count("1 = 1"));
        panel.dispose();

        // Without a commit per row, the failing second row undoes the first, so no 'm' row is
        // left.
        panel = preview("m,n,3\nbad,row,notanumber\n");
        panel.run();
        assertEquals("データ登録が完了しました。\n2件中1件のエラーがありました。", lastMessage());
        assertEquals(0, count("A = 'm'"));
        panel.dispose();

        // With chkCommit set, each good row is committed on its own, so the 'm' row stays although
        // the next row fails.
        panel = preview("m,n,3\nbad,row,notanumber\n");
        ((JCheckBox) field(panel, "chkCommit")).setSelected(true);
        // 実行 pressed twice before the run ends inserts the rows once.
        javax.swing.AbstractButton exe = button(panel, "実行");
        // Both clicks run in one event-thread task, so the second arrives before the first run can
        // finish.
        TestSupport.edt(() -> {
            exe.doClick();
            exe.doClick();
        });
        assertEquals("データ登録が完了しました。\n2件中1件のエラーがありました。", TestSupport.awaitMessage());
        // Waits so that a second completion message, had one come, would be seen by the null
        // check.
        Thread.sleep(500);
        assertEquals(null, lastMessage());
        assertEquals(1, count("A = 'm'"));
        // The button is enabled again once the run ends.
        assertTrue(exe.isEnabled());
        panel.dispose();
    }
}
