/*
 * Tests the main window straight after start: disabled connection menus and their not-connected
 * messages, the version message, and the license dialog refusing numbers. It also covers the DBSet
 * connection dialog saving, reloading and deleting an entry across TestSupport.start() restarts.
 * Program exit is checked in a child JVM running ExitProbe. Dialogs are driven through their
 * private fields via field().
 */
package elvatia.gui;

import static elvatia.TestSupport.click;
import static elvatia.TestSupport.field;
import static elvatia.TestSupport.lastMessage;
import static elvatia.TestSupport.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import elvatia.TestSupport;
import elvatia.gui.dlg.DBSet;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class MainWindowTest {

    @Test
    public void startsWithConnectionMenusDisabledAndHandlersSayNotConnected() throws Exception {
        // TestSupport.start() gives a window with no connection, so connection-bound menus are
        // off.
        MainWindow window = TestSupport.start();
        assertTrue(window.getFrame().isShowing());
        assertFalse(window.getInfoMenu().isEnabled());
        assertFalse(window.getToolMenu().isEnabled());
        assertFalse(window.getMenuItem_DBCut().isEnabled());
        lastMessage();
        // Each of these five items shows the not-connected message; the label is the assertion
        // message, so a failure names the item.
        for (String label : new String[] {"SQLビュー", "データ出力", "コンソール", "エクスポート", "SQL実行"}) {
            click(menuItem(window, label));
            assertEquals(label, "DBに接続されていません。", lastMessage());
        }
    }

    @Test
    public void versionShowsVersionAndCopyright() throws Exception {
        MainWindow window = TestSupport.start();
        lastMessage();
        click(menuItem(window, "バージョン"));
        assertEquals(window.getVersion() + "\n" + MainWindow.getCopyright(), lastMessage());
    }

    @Test
    public void licenseRefusesEveryNumberAndRegistersNothing() throws Exception {
        MainWindow window = TestSupport.start();
        // The dialog is built directly instead of through the menu; its OK button checks the
        // number.
        License license = new License(window.getFrame(), "ライセンス登録", true);
        JTextField number = (JTextField) field(license, "txtLicense");
        JButton ok = (JButton) field(license, "btnOk");
        lastMessage();
        click(ok);
        // An empty number is refused first, then a sample number is refused, and no registration
        // is stored.
        assertEquals("ライセンス番号を入力してください。", lastMessage());
        number.setText("1234-5678");
        click(ok);
        assertEquals("ライセンス番号が異なります。", lastMessage());
        assertNull(StaticProperties.getInstance().getRegist());
    }

    /**
     * Writes all six fields of the dialog; passing "" clears a field.
     */
    private static void fill(DBSet set, String name, String user, String pass, String host, String sid, String port) throws Exception {
        ((JTextField) field(set, "txtName")).setText(name);
        ((JTextField) field(set, "txtUser")).setText(user);
        ((JPasswordField) field(set, "txtPass")).setText(pass);
        ((JTextField) field(set, "txtHost")).setText(host);
        ((JTextField) field(set, "txtSID")).setText(sid);
        ((JTextField) field(set, "txtPort")).setText(port);
    }

    /**
     * Searches only the root's direct children, matching by node text, and selects the first match
     * on the event thread. Throws AssertionError if no child has the name.
     */
    private static void select(DBSet set, String name) throws Exception {
        JTree tree = (JTree) field(set, "tree");
        DefaultMutableTreeNode top = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (int i = 0; i < top.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) top.getChildAt(i);
            if (node.toString().equals(name)) {
                TestSupport.edt(() -> tree.setSelectionPath(new TreePath(node.getPath())));
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    @Test
    public void dbSetSavesEntriesAcrossRestartAndDeletesThem() throws Exception {
        MainWindow window = TestSupport.start();
        DBSet set = new DBSet(window.getFrame());
        // An empty registration name is refused before anything is saved.
        fill(set, "", "scott", "tiger", "db1", "ORCL", "1521");
        lastMessage();
        click((JButton) field(set, "btnAdd"));
        assertEquals("登録名を入力してください。", lastMessage());
        // A password with a colon and a non-default port check that the saved entry comes back
        // exactly as typed.
        fill(set, "saved", "scott", "ti:ger", "db1", "ORCL", "1522");
        click((JButton) field(set, "btnAdd"));
        assertNull(lastMessage());
        // Adding the same name again is refused as a duplicate.
        click((JButton) field(set, "btnAdd"));
        assertEquals("登録名が重複しています。別の名前に変えてください。", lastMessage());

        // A restart reloads the saved entries, which are kept in the window's map as byte arrays.
        window = TestSupport.start();
        assertTrue(window.getHtmap().get("saved") instanceof byte[]);
        set = new DBSet(window.getFrame());
        // Clearing every field first proves that the values seen after select() come from the
        // stored entry.
        fill(set, "", "", "", "", "", "");
        select(set, "saved");
        assertEquals("saved", ((JTextField) field(set, "txtName")).getText());
        assertEquals("scott", ((JTextField) field(set, "txtUser")).getText());
        assertEquals("ti:ger", new String(((JPasswordField) field(set, "txtPass")).getPassword()));
        assertEquals("db1", ((JTextField) field(set, "txtHost")).getText());
        assertEquals("ORCL", ((JTextField) field(set, "txtSID")).getText());
        assertEquals("1522", ((JTextField) field(set, "txtPort")).getText());

        // Closing the confirmation keeps the entry; Yes deletes it.
        TestSupport.answer = null;
        try {
            click((JButton) field(set, "btnDel"));
        } finally {
            // Restores the Yes answer even if the click fails, so the next delete and later tests
            // confirm with Yes.
            TestSupport.answer = Integer.valueOf(javax.swing.JOptionPane.YES_OPTION);
        }
        // With the confirmation closed, the entry is still in the dialog's map.
        assertTrue(((java.util.Map) field(set, "htmap")).containsKey("saved"));
        click((JButton) field(set, "btnDel"));
        // With Yes, the confirm question is the last message, and a new start no longer has the
        // entry.
        assertEquals("削除してもよいですか？", lastMessage());
        assertFalse(TestSupport.start().getHtmap().containsKey("saved"));
    }

    /**
     * Launches ExitProbe in a new JVM with this JVM's java binary, class path and user.home, so it
     * reads the same settings, and shares this console. The probe has 60 seconds to end before the
     * test fails. Exit code 0 means the program quit on its own; the probe ends with 3 if it did
     * not.
     */
    private static int runProbe(String mode) throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Duser.home=" + System.getProperty("user.home"),
                ExitProbe.class.getName(), mode).inheritIO().start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return p.exitValue();
    }

    @Test
    public void exitMenuAndClosingTheWindowEndTheProgram() throws Exception {
        assertEquals(0, runProbe("menu"));
        assertEquals(0, runProbe("window"));
    }
}
