/*
 * Checks the SQL console that the main menu opens on the current connection. Each test connects
 * with BrowseTest.connect, picks the console menu item and gets the STTerminal from the frame.
 * Input is typed by appending text and sending key events on the event thread; enter then polls
 * the document until a new prompt appears and returns the text printed in between. Dialogs opened
 * by keys or buttons are located with showing and read through their fields by name.
 */
package elvatia.gui;

import static elvatia.TestSupport.click;
import static elvatia.TestSupport.field;
import static elvatia.TestSupport.lastMessage;
import static elvatia.TestSupport.menuItem;
import static elvatia.TestSupport.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import elvatia.TestSupport;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lorvavan.gui.STTerminalFrame;
import lorvavan.gui.terminal.JBTextDialog;
import lorvavan.gui.terminal.STBinaryButton;
import lorvavan.gui.terminal.STComplementDialog;
import lorvavan.gui.terminal.STSearchDialog;
import lorvavan.gui.terminal.STTerminal;
import lorvavan.gui.terminal.STTextButton;
import lorvavan.gui.terminal.STTextDialog;

import org.junit.BeforeClass;
import org.junit.Test;

/** コンソール, the SQL terminal MainController opens on the selected connection. */
public class ConsoleTest {
    /**
     * Database identifier for this class's own schema.
     */
    static final String SID = "CONSOLE";

    @BeforeClass
    public static void schema() throws Exception {
        // T1 holds two rows, GREEK repeats BETA so the search can step between two matches, and
        // LOBS holds a CLOB and a two-byte BLOB.
        TestSupport.sql(SID, "scott", "tiger", "CREATE TABLE T1(ID NUMBER(5), NAME VARCHAR2(10))",
                "INSERT INTO T1 VALUES (1, 'A')", "INSERT INTO T1 VALUES (2, 'B')",
                "CREATE TABLE GREEK(NAME VARCHAR2(10), NUM NUMBER(5))", "INSERT INTO GREEK VALUES ('ALPHA', 11)",
                "INSERT INTO GREEK VALUES ('BETA', 22)", "INSERT INTO GREEK VALUES ('BETA', 25)",
                "CREATE TABLE LOBS(C CLOB, B BLOB)", "INSERT INTO LOBS VALUES ('hello clob', HEXTORAW('CAFE'))");
    }

    static STTerminalFrame open() throws Exception {
        TestSupport.start();
        BrowseTest.connect("scott", "tiger", SID);
        click(menuItem(MainWindow.getInstance(), "コンソール"));
        return showing(STTerminalFrame.class);
    }

    static String text(STTerminal t) throws Exception {
        return t.getDocument().getText(0, t.getDocument().getLength());
    }

    /** Types a line and Enter; returns what the terminal printed after it, up to its next prompt. */
    static String enter(STTerminal t, String line) throws Exception {
        // The length before typing marks where the typed line begins; the output is sliced after
        // it.
        int before = t.getDocument().getLength();
        TestSupport.edt(() -> {
            t.append(line, null);
            // A typed newline character submits the line.
            t.keyTyped(new KeyEvent(t, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
        });
        // Polls up to 400 times at 50 ms, about 20 seconds, and only accepts output while the
        // terminal is editable again and ends in a prompt such as SQL(1)>.
        for (int i = 0; i < 400; i++) {
            String after = text(t).substring(before + line.length());
            if (t.isEditable() && after.matches("(?s)\n.*SQL\\(\\d+\\)>")) {
                // For output "\nID\tNAME\n…\nSQL(1)>" this returns "ID\tNAME\n…\n", without the
                // leading newline and the prompt.
                return after.substring(1, after.lastIndexOf("SQL("));
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no prompt after " + line + ": " + text(t));
    }

    static void press(STTerminal t, int modifiers, int key) throws Exception {
        TestSupport.edt(() -> t.keyPressed(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    public void queriesPrintColumnsRowsAndCountOrTheError() throws Exception {
        STTerminal t = open().getTerminal();
        // Output is the tab-separated header, one line per row, then a line with the row count and
        // elapsed time.
        assertTrue(enter(t, "select id, name from t1 order by id;").startsWith("ID\tNAME\n1\tA\n2\tB\n対象データ\t処理時間\n2件\t"));
        // A statement without its semicolon prints nothing and waits for more lines; the next line
        // completes and runs it.
        assertEquals("", enter(t, "select name"));
        assertTrue(enter(t, "from t1 where id = 2;").startsWith("NAME\nB\n対象データ"));
        String error = enter(t, "select * from nosuch;");
        // A failed statement prints an error heading followed by the database message, which names
        // the table.
        assertTrue(error, error.startsWith("エラー\n") && error.contains("NOSUCH"));
    }

    @Test
    public void redirectionWritesFilesInTheCurrentFolder() throws Exception {
        STTerminal t = open().getTerminal();
        File dir = Files.createTempDirectory("console").toFile();
        // cd and pwd both print the canonical path of the current folder; a missing folder leaves
        // it unchanged and prints a message.
        assertEquals("カレントディレクトリ = " + dir.getCanonicalPath() + "\n", enter(t, "cd " + dir.getPath()));
        assertEquals("カレントディレクトリ = " + dir.getCanonicalPath() + "\n", enter(t, "pwd"));
        assertEquals("指定されたディレクトリは存在しません!!\n", enter(t, "cd " + new File(dir, "missing").getPath()));
        // A "> file" after the semicolon writes the result into the current folder, with the file
        // extension choosing CSV, tab-separated text or HTML.
        enter(t, "select id, name from t1 order by id; > out.csv");
        String csv = new String(Files.readAllBytes(new File(dir, "out.csv").toPath()), "UTF-8");
        assertTrue(csv, csv.contains("\"1\",\"A\"") && csv.contains("\"2\",\"B\""));
        enter(t, "select '\"' || name as q from t1 where id = 1; > quote.csv");
        csv = new String(Files.readAllBytes(new File(dir, "quote.csv").toPath()), "UTF-8");
        // A quote inside a value is doubled and the field is quoted, so "A becomes """A"; either
        // line ending is accepted.
        assertTrue(csv, csv.contains("\n\"\"\"A\"\r\n") || csv.contains("\n\"\"\"A\"\n"));
        enter(t, "select id, name from t1 order by id; > out.txt");
        String txt = new String(Files.readAllBytes(new File(dir, "out.txt").toPath()), "UTF-8");
        assertTrue(txt, txt.contains("ID\tNAME") && txt.contains("2\tB"));
        enter(t, "select id, name from t1 order by id; > out.html");
        String html = new String(Files.readAllBytes(new File(dir, "out.html").toPath()), "UTF-8");
        assertTrue(html, html.startsWith("<HTML>") && html.contains("B"));
    }

    @Test
    public void historyReplaysAndDisplayTurnsOutputOff() throws Exception {
        STTerminal t = open().getTerminal();
        enter(t, "select name from t1 where id = 1;");
        enter(t, "select name from t1 where id = 2;");
        String history = enter(t, "history");
        // History numbers every entered command, the history command itself included.
        assertTrue(history, history.startsWith("番号\tコマンド\n1\tselect name from t1 where id = 1;\n2\tselect name from t1 where id = 2;\n3\thistory\n"));
        assertTrue(enter(t, "!1").startsWith("NAME\nA\n"));
        // !! repeats the last command, here the !1 replay, so it prints A again.
        assertTrue(enter(t, "!!").startsWith("NAME\nA\n"));
        assertEquals("要求された履歴は存在しません!!\n", enter(t, "!99"));
        assertEquals("ターミナルへの出力 : off\n", enter(t, "display off"));
        String quiet = enter(t, "select name from t1 where id = 1;");
        // With display off, the columns and rows are not printed, but the count line still is.
        assertTrue(quiet, quiet.startsWith("1件\t") && !quiet.contains("NAME"));
        assertEquals("ターミナルへの出力 : on\n", enter(t, "display on"));
    }

    @Test
    public void searchFindsTextAndPatternsForwardAndBackward() throws Exception {
        STTerminalFrame frame = open();
        STTerminal t = frame.getTerminal();
        enter(t, "select name, num from greek order by num;");
        // Alt+S opens the search dialog; the caret is then put at 0 so searching starts from the
        // top.
        press(t, InputEvent.ALT_MASK, KeyEvent.VK_S);
        STSearchDialog search = showing(STSearchDialog.class);
        TestSupport.edt(() -> t.setCaretPosition(0));
        JTextField key = (JTextField) field(search, "textField");
        key.setText("");
        lastMessage();
        click((JButton) field(search, "searchButton"));
        // Searching with an empty key posts a message.
        assertEquals("検索文字列が入力されていません!!", lastMessage());
        key.setText("name");
        click((JButton) field(search, "searchButton"));
        int first = t.getSelectionStart();
        // The first hit is the lowercase name in the echoed query; case is ignored by default, so
        // the next hit is the NAME header further down, and the backward button returns to the
        // first.
        assertEquals("name", t.getSelectedText());
        click((JButton) field(search, "searchButton"));
        assertEquals("NAME", t.getSelectedText());
        assertTrue(t.getSelectionStart() > first);
        click((JButton) field(search, "rsearchButton"));
        assertEquals(first, t.getSelectionStart());

        javax.swing.JCheckBox matchCase = (javax.swing.JCheckBox) field(search, "ignoreCheckBox");
        assertEquals("大文字小文字を区別する", matchCase.getText());
        TestSupport.edt(() -> t.setCaretPosition(0));
        key.setText("alpha");
        click((JButton) field(search, "searchButton"));
        assertEquals("ALPHA", t.getSelectedText());
        TestSupport.edt(() -> t.setCaretPosition(0));
        // Checking this box makes the search case-sensitive, so lowercase alpha no longer finds
        // ALPHA.
        matchCase.setSelected(true);
        click((JButton) field(search, "searchButton"));
        assertEquals(null, t.getSelectedText());
        matchCase.setSelected(false);

        ((javax.swing.JCheckBox) field(search, "regexCheckBox")).setSelected(true);
        // With regex on, \t matches the tab between the columns, so the forward button goes from
        // BETA 22 to BETA 25 and the backward button goes back to 22.
        key.setText("BE[T]A\\t2[0-9]");
        click((JButton) field(search, "searchButton"));
        assertEquals("BETA\t22", t.getSelectedText());
        click((JButton) field(search, "searchButton"));
        assertEquals("BETA\t25", t.getSelectedText());
        click((JButton) field(search, "rsearchButton"));
        assertEquals("BETA\t22", t.getSelectedText());
        search.dispose();

        // A drag after a double press selects from the pressed point.
        TestSupport.edt(() -> {
            // A press with click count 2 followed by a drag selects from the pressed point to the
            // drag point.
            t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_PRESSED, 0,
                    InputEvent.BUTTON1_DOWN_MASK, 5, 5, 2, false, java.awt.event.MouseEvent.BUTTON1));
            t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_DRAGGED, 0,
                    InputEvent.BUTTON1_DOWN_MASK, 60, 5, 0, false, java.awt.event.MouseEvent.NOBUTTON));
        });
        assertEquals(t.viewToModel(new java.awt.Point(5, 5)), t.getSelectionStart());
        assertEquals(t.viewToModel(new java.awt.Point(60, 5)), t.getSelectionEnd());
    }

    @Test
    public void rightPressOpensThePopup() throws Exception {
        // A right press on the terminal opens a popup whose labels are returned in order.
        assertEquals(java.util.Arrays.asList("コピー", "ペースト", "全て選択", "検索", "クリア"), TestSupport.rightPress(open().getTerminal()));
    }

    @Test
    public void cdResolvesASubfolderAgainstTheCurrentFolder() throws Exception {
        STTerminal t = open().getTerminal();
        File dir = Files.createTempDirectory("console").toFile();
        File sub = new File(dir, "sub");
        sub.mkdir();
        enter(t, "cd " + dir.getPath());
        // A relative cd is resolved against the folder set by the previous cd.
        enter(t, "cd sub");
        assertEquals("カレントディレクトリ = " + sub.getCanonicalPath() + "\n", enter(t, "pwd"));
    }

    @Test
    public void escapeCompletesTableAndColumnNames() throws Exception {
        STTerminal t = open().getTerminal();
        TestSupport.edt(() -> t.append("select * from T", null));
        // invokeLater returns at once, so the test thread goes on to wait for the completion
        // dialog with showing.
        SwingUtilities.invokeLater(() -> {
            t.setCaretPosition(t.getDocument().getLength());
            t.keyPressed(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        });
        STComplementDialog dialog = showing(STComplementDialog.class);
        JList tables = (JList) field(dialog, "tableList");
        JList columns = (JList) field(dialog, "columnList");
        // The table entry may be labelled with either BASE TABLE or TABLE as its type.
        assertTrue(java.util.Arrays.asList(listed(tables)).contains("T1 / BASE TABLE") || java.util.Arrays.asList(listed(tables)).contains("T1 / TABLE"));
        int index = java.util.Arrays.asList(listed(tables)).indexOf(listed(tables)[0]);
        // The loop keeps the last entry starting with "T1 /"; if none matches, the index stays 0.
        for (int i = 0; i < tables.getModel().getSize(); i++) {
            if (tables.getModel().getElementAt(i).toString().startsWith("T1 /")) {
                index = i;
            }
        }
        int chosen = index;
        TestSupport.edt(() -> tables.setSelectedIndex(chosen));
        // Selecting a table fills the column list, where ID comes first.
        assertTrue(listed(columns)[0].startsWith("ID / "));
        // Enter in the table list puts the chosen name in place of the partial word, turning T
        // into T1, and closes the dialog, which is polled for up to about 5 seconds.
        TestSupport.edt(() -> tables.dispatchEvent(new KeyEvent(tables, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED)));
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(text(t).endsWith("SQL(1)>select * from T1"));
        // complement replaces the word before the caret directly, without the dialog.
        TestSupport.edt(() -> t.complement("V$SESSION"));
        assertTrue(text(t).endsWith("SQL(1)>select * from V$SESSION"));
    }

    /**
     * Copies a list's model entries as strings in model order.
     */
    static String[] listed(JList list) {
        String[] values = new String[list.getModel().getSize()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.getModel().getElementAt(i).toString();
        }
        return values;
    }

    @Test
    public void lobCellsShowButtonsThatOpenTheirData() throws Exception {
        STTerminal t = open().getTerminal();
        enter(t, "select c, b from lobs;");
        // The terminal is validated before its child buttons are searched.
        TestSupport.edt(() -> t.validate());
        // LOB cells appear as buttons in the output; the text button opens the CLOB.
        STTextButton text = TestSupport.find(t, STTextButton.class);
        click(text);
        STTextDialog textDialog = showing(STTextDialog.class);
        assertEquals("hello clob", ((JTextArea) field(textDialog, "dataTextArea")).getText());
        // Size 10 bytes is the length of "hello clob".
        assertEquals(" サイズ : 10Byte", ((JLabel) field(textDialog, "infoLabel")).getText());
        textDialog.dispose();
        click(TestSupport.find(t, STBinaryButton.class));
        JBTextDialog binary = showing(JBTextDialog.class);
        // The binary dialog shows a hex dump: an eight-digit offset, then the two BLOB bytes.
        assertEquals("00000000 : CA FE", ((JTextArea) field(binary, "dataTextArea")).getText());
        assertEquals(" サイズ : 2Byte", ((JLabel) field(binary, "infoLabel")).getText());
        binary.dispose();
    }

    @Test
    public void cancelKeyDropsPendingInput() throws Exception {
        STTerminal t = open().getTerminal();
        assertEquals("", enter(t, "select id"));
        press(t, InputEvent.CTRL_MASK, KeyEvent.VK_C);
        // "select id" left a continuation prompt SQL(2); Ctrl+C prints ^C, drops the pending line
        // and returns to SQL(1).
        assertTrue(text(t).endsWith("SQL(2)>\n^C\n\nSQL(1)>"));
        assertTrue(enter(t, "select name from t1 where id = 1;").startsWith("NAME\nA\n"));
    }
}
