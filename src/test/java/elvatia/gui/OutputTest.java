/*
 * Tests the file outputs of the tool menu (CSV data, data workbook, SQL DDL, definition workbook,
 * loader control file and Torque schema with properties), plus the output buttons of object tabs
 * and of a BLOB cell. A class-level setup builds tables with primary, unique and foreign keys, a
 * unique index, a view, a sequence, a synonym and a table with BLOB rows. Tool outputs are opened
 * and given their objects with open(), then run directly with run(). Tab and cell outputs click a
 * button on the event thread and fill the Output dialog with confirm(). Files go to one temporary
 * subdirectory and are read back as Shift JIS text or with POI's HSSF workbook.
 */
package elvatia.gui;

import static elvatia.TestSupport.awaitMessage;
import static elvatia.TestSupport.button;
import static elvatia.TestSupport.click;
import static elvatia.TestSupport.field;
import static elvatia.TestSupport.lastMessage;
import static elvatia.TestSupport.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import elvatia.TestSupport;
import elvatia.gui.dlg.Output;
import elvatia.gui.view.ViewPanel;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.BeforeClass;
import org.junit.Test;

/** The file outputs of the tool menu and of the object tabs, on the Oracle stand-in. */
public class OutputTest {
    /**
     * The same database name is used for setup, for the connection and for the Torque database
     * name check.
     */
    static final String SID = "OUTPUT";
    /**
     * A fixed subdirectory of the system temp directory, reused from run to run; each test writes
     * its own file names there.
     */
    static final File dir = new File(System.getProperty("java.io.tmpdir"), "elvatia-output-test");

    @BeforeClass
    public static void schema() throws Exception {
        dir.mkdirs();
        // FILES holds one row with bytes, one whose bytes the BLOB test expects to equal "ABC",
        // and one NULL. The DEPT name is non-ASCII, which checks the Shift JIS encoding.
        TestSupport.sql(SID, "scott", "tiger",
                "CREATE TABLE DEPT(ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(20) NOT NULL, CONSTRAINT DEPT_NAME_UK UNIQUE(NAME))",
                "CREATE TABLE EMP(ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(30) NOT NULL, DEPT_ID NUMBER(10) REFERENCES DEPT(ID))",
                "CREATE UNIQUE INDEX EMP_NAME_UX ON EMP(NAME)",
                "CREATE VIEW EMP_VIEW AS SELECT ID, NAME FROM EMP", "CREATE SEQUENCE EMP_SEQ START WITH 7",
                "CREATE SYNONYM STAFF FOR EMP", "INSERT INTO DEPT VALUES (1, '営業')", "INSERT INTO EMP VALUES (1, 'ANN', 1)",
                "CREATE TABLE FILES(ID NUMBER, DATA BLOB)", "INSERT INTO FILES VALUES (1, X'00FF10')",
                "INSERT INTO FILES VALUES (2, X'414243')", "INSERT INTO FILES VALUES (3, NULL)");
    }

    /**
     * Connects and returns the panel of the selected connection, which the tab tests need to open
     * objects.
     */
    static MainPanel connected() throws Exception {
        MainWindow window = TestSupport.start();
        BrowseTest.connect("scott", "tiger", SID);
        return TestSupport.selectedConnection(window);
    }

    /** Opens a tool-menu output and chooses the objects with "<". */
    static <T extends JFrame> T open(String menu, Class<T> type, String... objects) throws Exception {
        // Requested objects are matched by exact list text such as "TABLE:DEPT". The assertion
        // fails unless each one is found. All of them are then selected at once on the event
        // thread and moved with "<".
        click(menuItem(MainWindow.getInstance(), menu));
        T panel = TestSupport.showing(type);
        JList all = (JList) field(panel, "listDel");
        java.util.List<Integer> chosen = new java.util.ArrayList<Integer>();
        for (int i = 0; i < all.getModel().getSize(); i++) {
            if (java.util.Arrays.asList(objects).contains(all.getModel().getElementAt(i))) {
                chosen.add(i);
            }
        }
        assertEquals(objects.length, chosen.size());
        TestSupport.edt(() -> all.setSelectedIndices(chosen.stream().mapToInt(Integer::intValue).toArray()));
        click(button(panel, "<"));
        return panel;
    }

    /** Runs the export as 実行 does and returns the message it ends with. */
    static String run(JFrame panel) throws Exception {
        // The panel is run on the test thread through its Runnable interface. It is disposed
        // before the message is read, and the return is the last message of this run or null.
        lastMessage();
        ((Runnable) panel).run();
        panel.dispose();
        return lastMessage();
    }

    /**
     * Opens the output window, sets the file name, runs it and returns the final message.
     */
    static String output(String menu, String file, String... objects) throws Exception {
        OutputPanel panel = open(menu, OutputPanel.class, objects);
        ((JTextField) field(panel, "txtName")).setText(file);
        return run(panel);
    }

    /**
     * Decodes as Shift JIS, which is how the expected non-ASCII text must be stored for the
     * comparisons to match.
     */
    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), Charset.forName("SJIS"));
    }

    /**
     * The stream is closed after POI has built the workbook from it.
     */
    static HSSFWorkbook workbook(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return new HSSFWorkbook(new POIFSFileSystem(in));
        }
    }

    /**
     * Reads a cell as a string; it fails if the row is missing or the cell is not a string cell.
     */
    static String cell(HSSFSheet sheet, int row, int col) {
        return sheet.getRow(row).getCell((short) col).getStringCellValue();
    }

    /**
     * Returns the sheet index for a name or throws AssertionError; a bare call just asserts that
     * the sheet exists.
     */
    static int sheet(HSSFWorkbook wb, String name) {
        for (int i = 0; i < wb.getNumberOfSheets(); i++) {
            if (wb.getSheetName(i).equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no sheet " + name);
    }

    @Test
    public void dataWritesCsvBlocksAndChecksItsInput() throws Exception {
        connected();
        File csv = new File(dir, "data.csv");
        // A name of one space counts as no name, and with no objects the select message comes
        // next.
        assertEquals("出力ファイル名を入力してください。", output("データ出力", " "));
        assertEquals("対象を選択してください。", output("データ出力", csv.getPath()));
        assertEquals("出力が終了しました。", output("データ出力", csv.getPath(), "TABLE:DEPT", "TABLE:EMP"));
        // Each object gives a block of its name line, a header line, its rows and a blank line.
        // The file ends with the platform line separator after the last block.
        assertEquals("DEPT\nID,NAME\n1,営業\n\nEMP\nID,NAME,DEPT_ID\n1,ANN,1\n\n" + System.lineSeparator(), read(csv));
    }

    @Test
    public void dataXlsWritesASheetOfRowsPerObject() throws Exception {
        connected();
        File xls = new File(dir, "data.xls");
        assertEquals("出力が終了しました。", output("Excel出力", xls.getPath(), "TABLE:DEPT", "VIEW:EMP_VIEW"));
        HSSFWorkbook wb = workbook(xls);
        HSSFSheet dept = wb.getSheetAt(sheet(wb, "TABLE[DEPT]"));
        // The DEPT sheet holds data rows only, so its single physical row is the one DEPT row,
        // with no header.
        assertEquals(1, dept.getPhysicalNumberOfRows());
        assertEquals("1", cell(dept, 0, 0));
        assertEquals("営業", cell(dept, 0, 1));
        sheet(wb, "VIEW[EMP_VIEW]");
    }

    /**
     * Returns the first row that has the text within its first 20 columns, skipping rows that do
     * not exist.
     */
    static int rowOf(HSSFSheet sheet, String text) {
        for (int r = 0; r <= sheet.getLastRowNum(); r++) {
            if (sheet.getRow(r) != null && colOf(sheet, r, text) >= 0) {
                return r;
            }
        }
        throw new AssertionError("no cell " + text);
    }

    /**
     * Checks columns 0 to 19 of a row, which must exist, and returns -1 when none holds the text.
     */
    static int colOf(HSSFSheet sheet, int row, String text) {
        for (short c = 0; c < 20; c++) {
            if (sheet.getRow(row).getCell(c) != null && text.equals(sheet.getRow(row).getCell(c).getStringCellValue())) {
                return c;
            }
        }
        return -1;
    }

    @Test
    public void sqlWritesTheDdlOfEveryKind() throws Exception {
        connected();
        File sql = new File(dir, "out.sql");
        assertEquals("出力が終了しました。", output("SQL出力", sql.getPath(), "TABLE:DEPT", "TABLE:EMP", "VIEW:EMP_VIEW", "SEQUENCE:EMP_SEQ", "SYNONYM:STAFF"));
        String text = read(sql);
        assertTrue(text, text.contains("CREATE TABLE EMP\n("));
        assertTrue(text, text.contains("FOREIGN KEY(DEPT_ID) REFERENCES SCOTT.DEPT(ID)"));
        // The constraint line separates its words with full-width spaces.
        assertTrue(text, text.contains("CONSTRAINT　DEPT_NAME_UK　UNIQUE(NAME)\n"));
        assertTrue(text, text.contains("CREATE OR REPLACE VIEW EMP_VIEW\n(ID,NAME)\nAS\nSELECT ID, NAME FROM EMP;"));
        // Sequence and synonym names carry the user name as typed in lowercase, while the synonym
        // target uses the uppercase schema.
        assertTrue(text, text.contains("CREATE SEQUENCE scott.EMP_SEQ\nSTART WITH 7\n"));
        assertTrue(text, text.contains("CREATE SYNONYM scott.STAFF\nFOR SCOTT.EMP;"));
    }

    @Test
    public void definitionWorkbookHasTypeConstraintAndIndexTables() throws Exception {
        connected();
        File xls = new File(dir, "def.xls");
        assertEquals("出力が終了しました。", output("定義書出力", xls.getPath(), "TABLE:EMP", "SEQUENCE:EMP_SEQ"));
        HSSFWorkbook wb = workbook(xls);
        HSSFSheet emp = wb.getSheetAt(sheet(wb, "TABLE[EMP]"));
        assertEquals("TABLE[EMP]", cell(emp, 0, 0));
        assertEquals("型", cell(emp, 2, 0));
        int limitation = rowOf(emp, "制約");
        int index = rowOf(emp, "索引");
        // In the definition sheet, row 2 starts the type table, the constraint section follows
        // below it, and the index section follows that. INDEX_NAME heads column 0 of the row after
        // the index title, and the unique index appears beneath it.
        assertTrue(limitation > 3 && index > limitation);
        assertEquals(0, colOf(emp, index + 1, "INDEX_NAME"));
        assertTrue(rowOf(emp, "EMP_NAME_UX") > index + 1);
        sheet(wb, "SEQUENCE[EMP_SEQ]");
    }

    @Test
    public void loaderWritesAControlFilePerTable() throws Exception {
        connected();
        File ctl = new File(dir, "out.ctl");
        assertEquals("出力が終了しました。", output("ローダー定義ファイル出力", ctl.getPath(), "TABLE:DEPT"));
        // The control file names the data file after the table, uses comma-separated fields and
        // lists one column per line.
        assertEquals("load data \ninfile DEPT.dat\ninto table DEPT\nFIELDS TERMINATED BY ','\n(\nID,\nNAME\n)\n/\n\n" + System.lineSeparator(), read(ctl));
    }

    @Test
    public void torqueWritesSchemaAndPropertiesUnderTwoNames() throws Exception {
        connected();
        File schema = new File(dir, "project-schema.xml");
        File prop = new File(dir, "build.properties");
        // Objects may be given in any order; open() selects them by text.
        OutputTorquePanel panel = open("Torque用スキーマ定義ファイル", OutputTorquePanel.class, "TABLE:EMP", "TABLE:DEPT");
        ((JTextField) field(panel, "txtSchema")).setText(schema.getPath());
        ((JTextField) field(panel, "txtProp")).setText(schema.getPath());
        // The same path for schema and properties is refused first, then an empty properties name,
        // and only then does the output run.
        assertEquals("XMLファイル名とPropertieファイル名が同一です。\nファイル名を変更してください。", run(panel));
        ((JTextField) field(panel, "txtProp")).setText("");
        assertEquals("出力Propertiesファイル名を入力してください。", run(panel));
        ((JTextField) field(panel, "txtProp")).setText(prop.getPath());
        assertEquals("出力が終了しました。", run(panel));
        String xml = read(schema);
        assertTrue(xml, xml.contains("<database name=\"" + SID + "\">"));
        // NUMBER(10) maps to INTEGER without a size and VARCHAR2(30) to VARCHAR with size 30;
        // required follows NOT NULL and the primary key.
        assertTrue(xml, xml.contains("  <column name=\"NAME\"\n          type=\"VARCHAR\"\n          size=\"30\"\n          required=\"true\" />"));
        assertTrue(xml, xml.contains("  <column name=\"ID\"\n          type=\"INTEGER\"\n          primaryKey=\"true\"\n          required=\"true\" />"));
        assertTrue(xml, xml.contains("  <column name=\"DEPT_ID\"\n          type=\"INTEGER\"\n          required=\"false\" />"));
        assertTrue(xml, xml.contains("    <foreign-key foreignTable=\"DEPT\">\n        <reference local=\"DEPT_ID\" foreign=\"ID\"/>"));
        assertTrue(xml, xml.contains("    <unique  name=\"EMP_NAME_UX\">\n        <unique-column name=\"NAME\"/>"));
        // The properties URL carries the user and password of the connection.
        assertTrue(read(prop), read(prop).contains("torque.database.url = jdbc:oracle:thin:scott/tiger@localhost:1521:" + SID));
    }

    /** Opens an object's tab and runs one of its output buttons through the Output dialog. */
    static String tabOutput(MainPanel main, String object, Class<?> tab, String buttonText, String file) throws Exception {
        // Opens the object and takes the last tab of the requested class, then clicks its button
        // later on the event thread. This leaves the test thread free to wait for the Output
        // dialog with showing().
        ViewPanel view = BrowseTest.open(main, object);
        java.awt.Container panel = null;
        for (int i = 0; i < view.getTab_view().getTabCount(); i++) {
            if (tab.isInstance(view.getTab_view().getComponentAt(i))) {
                panel = (java.awt.Container) view.getTab_view().getComponentAt(i);
            }
        }
        javax.swing.AbstractButton b = button(panel, buttonText);
        SwingUtilities.invokeLater(b::doClick);
        return confirm(TestSupport.showing(Output.class), file);
    }

    /** Confirms the Output dialog with this file name in dir and returns the message it gives. */
    static String confirm(Output output, String file) throws Exception {
        ((JTextField) field(Output.class, "txtName")).setText(file);
        ((JTextField) field(Output.class, "txtDir")).setText(dir.getPath());
        // Drops any pending message, presses OK and waits for the message with awaitMessage(),
        // since it may arrive after the click returns.
        lastMessage();
        click((JButton) field(output, "btnOk"));
        return awaitMessage();
    }

    @Test
    public void objectTabsWriteDataScriptAndDefinition() throws Exception {
        MainPanel main = connected();
        assertEquals("ファイルの出力が完了しました。", tabOutput(main, "DEPT", elvatia.gui.view.TabDataPanel.class, "データ出力", "dept.csv"));
        // The data tab output holds rows only, without a header or the table name.
        assertEquals("1,営業" + System.lineSeparator(), read(new File(dir, "dept.csv")));
        assertEquals("ファイルの出力が完了しました。", tabOutput(main, "EMP", elvatia.gui.view.TabSQLPanel.class, "スクリプト出力", "emp.sql"));
        assertTrue(read(new File(dir, "emp.sql")).startsWith("CREATE TABLE EMP\n("));
        assertEquals("ファイルの出力が完了しました。", tabOutput(main, "EMP", elvatia.gui.view.TabDefinitionPanel.class, "定義書出力", "emp.xls"));
        HSSFWorkbook wb = workbook(new File(dir, "emp.xls"));
        assertEquals("型", cell(wb.getSheetAt(0), 2, 0));
    }

    @Test
    public void blobCellSavesItsBytes() throws Exception {
        MainPanel main = connected();
        javax.swing.JTable table = BrowseTest.dataTable(main, "FILES");
        // Finds the row with ID 2 by scanning the first column; the loop assumes such a row
        // exists.
        int row = 0;
        while (!"2".equals(String.valueOf(table.getValueAt(row, 0)))) {
            row++;
        }
        int blob = row;
        java.awt.Component[] cells = new java.awt.Component[3];
        // Renderers for rows 0 to 2 of the BLOB column and the editor for the ID 2 row are built
        // on the event thread.
        TestSupport.edt(() -> {
            for (int i = 0; i < 3; i++) {
                cells[i] = table.prepareRenderer(table.getCellRenderer(i, 1), i, 1);
            }
            table.editCellAt(blob, 1);
        });
        int buttons = 0;
        for (java.awt.Component cell : cells) {
            JButton shown = TestSupport.find((java.awt.Container) cell, JButton.class);
            if (shown != null) {
                assertEquals("BLOB:保存", shown.getText());
                buttons++;
            }
        }
        // Only two of the three rendered cells show the BLOB save button; the NULL row shows none.
        assertEquals(2, buttons);
        // The button inside the cell editor is clicked later, so the test can then fetch the
        // Output dialog it opens.
        SwingUtilities.invokeLater(TestSupport.find((java.awt.Container) table.getEditorComponent(), JButton.class)::doClick);
        Output output = TestSupport.showing(Output.class);
        // An empty name is refused and the same dialog is confirmed again with a name.
        assertEquals("ファイル名を入力してください。", confirm(output, ""));
        assertEquals("ファイルの出力が完了しました。", confirm(output, "files.dat"));
        // The saved file holds exactly the bytes stored in the cell.
        assertTrue(java.util.Arrays.equals("ABC".getBytes("US-ASCII"), Files.readAllBytes(new File(dir, "files.dat").toPath())));
    }
}
