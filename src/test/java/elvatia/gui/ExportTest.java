/*
 * Tests the export window end to end. A class-level setup makes a temporary directory and two
 * tables. Each test connects, opens the panel from the エクスポート menu and points its dump and log
 * fields into that directory. It then calls run() directly, reading the message that run ends with
 * and the panel's output log text. Each test disposes the panel at the end.
 */
package elvatia.gui;

import static elvatia.TestSupport.button;
import static elvatia.TestSupport.click;
import static elvatia.TestSupport.field;
import static elvatia.TestSupport.lastMessage;
import static elvatia.TestSupport.menuItem;
import static elvatia.TestSupport.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import elvatia.TestSupport;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Export, through the exp stand-in of stubs/bin. */
public class ExportTest {
    /**
     * The same name is used for creating the tables and for the connection, so the tables exist in
     * the database the panel exports from.
     */
    static final String SID = "EXPORT";
    static File dir;

    @BeforeClass
    public static void schema() throws Exception {
        // A fresh temporary directory per class run, so dump or log files left by earlier runs
        // cannot satisfy the file assertions.
        dir = Files.createTempDirectory("export").toFile();
        TestSupport.sql(SID, "scott", "tiger", "CREATE TABLE T1(ID NUMBER)", "CREATE TABLE T2(ID NUMBER)");
    }

    static ExportPanel open() throws Exception {
        TestSupport.start();
        BrowseTest.connect("scott", "tiger", SID);
        click(menuItem(MainWindow.getInstance(), "エクスポート"));
        // showing() hands back the ExportPanel that the menu click put on screen, so the fields
        // set below belong to that window.
        ExportPanel panel = showing(ExportPanel.class);
        ((JTextField) field(panel, "txtName")).setText(new File(dir, "exp.dmp").getPath());
        ((JTextField) field(panel, "txtLog")).setText(new File(dir, "exp.log").getPath());
        return panel;
    }

    static String run(ExportPanel panel) throws Exception {
        // Only the dump is deleted before each run, so the dump checks see this run's output; the
        // log file is left in place and may be overwritten.
        new File(dir, "exp.dmp").delete();
        // Discards any pending message so the value read after run() is the one this run produced.
        lastMessage();
        panel.run();
        return lastMessage();
    }

    static String log(ExportPanel panel) throws Exception {
        return ((JTextArea) field(panel, "txtOutputLog")).getText();
    }

    @Test
    public void fullExportShowsTheMaskedCommandAndWritesTheFile() throws Exception {
        ExportPanel panel = open();
        assertEquals("Exportが完了しました。", run(panel));
        String dmp = new File(dir, "exp.dmp").getPath();
        // The echoed command masks the password as eight asterisks and lists full=y, then file=
        // with the dump path, then log=.
        assertTrue(log(panel), log(panel).startsWith("exp 'scott/********@" + SID + " AS SYSDBA' full=y file=" + dmp + " log="));
        assertTrue(log(panel), log(panel).contains("Export of full database as user scott"));
        assertTrue(new String(Files.readAllBytes(new File(dir, "exp.dmp").toPath())).contains("full database"));
        assertTrue(new String(Files.readAllBytes(new File(dir, "exp.log").toPath())).contains("Export terminated successfully."));

        ((JTextField) field(panel, "txtName")).setText("");
        // An empty output name is rejected with a message instead of starting the export.
        assertEquals("出力ファイル名を入力してください。", run(panel));
        panel.dispose();
    }

    @Test
    public void userAndTableExportsTakeTheChosenTargets() throws Exception {
        ExportPanel panel = open();
        // User mode with an empty chosen list gives the select-a-target message rather than
        // running.
        click((JRadioButton) field(panel, "rbtnUser"));
        assertEquals("対象を選択してください。", run(panel));
        JList users = (JList) field(panel, "listDel");
        // Selecting SCOTT in the candidate list and pressing "<" moves it into the chosen targets,
        // which the owner=(SCOTT) option then reflects.
        TestSupport.edt(() -> users.setSelectedValue("SCOTT", false));
        click(button(panel, "<"));
        assertEquals("Exportが完了しました。", run(panel));
        assertTrue(log(panel), log(panel).contains(" owner=(SCOTT) GRANTS=y INDEXES=y ROWS=y CONSTRAINTS=y file="));
        assertTrue(log(panel), log(panel).contains("Export of users (SCOTT) as user scott, options: GRANTS=y INDEXES=y ROWS=y CONSTRAINTS=y"));

        click((JRadioButton) field(panel, "rbtnTable"));
        // "<<" moves every listed table, so both tables appear owner-qualified in the tables=
        // option.
        click(button(panel, "<<"));
        assertEquals("Exportが完了しました。", run(panel));
        assertTrue(log(panel), log(panel).contains(" tables=(SCOTT.T1,SCOTT.T2) "));
        assertTrue(new File(dir, "exp.dmp").isFile());
        panel.dispose();
    }
}
