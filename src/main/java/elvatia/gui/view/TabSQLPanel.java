/*
 * Shows the SQL text taken from a DBData in a read-only, scrollable text pane, with a button at
 * the lower right. Pressing the button sends that same DBData to the application controller's
 * output method with the label "sql", using the main window's frame as the parent.
 */
package elvatia.gui.view;

import elvatia.gui.MainWindow;
import elvatia.util.db.DBData;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

//SQL文の表示部
public class TabSQLPanel extends JPanel {
    private JScrollPane scroll = new JScrollPane();

    private JTextPane txtSQL = new JTextPane();

    private JPanel pnl = new JPanel();

    private JPanel pnlBtn = new JPanel();

    private JButton btn = new JButton();

    private DBData dbdata;

    public TabSQLPanel(DBData dbdata) {
        this.dbdata = dbdata;
        String sql = dbdata.getSql_sentence();

        this.setLayout(new BorderLayout());

        scroll.getViewport().add(txtSQL, null);

        txtSQL.setText(sql);
        // Moves the caret back to the start so a long statement opens scrolled to its first line
        // rather than its end.
        txtSQL.setCaretPosition(0);
        txtSQL.setEditable(false);

        pnl.setLayout(new BorderLayout());
        pnlBtn.setLayout(new BorderLayout());
        btn.setText("スクリプト出力");
        btn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                btn_actionPerformed(e);
            }

        });
        pnl.add(scroll, BorderLayout.CENTER);

        pnlBtn.add(btn, BorderLayout.EAST); //ボタンの配置
        pnl.add(pnlBtn, BorderLayout.SOUTH); //ボタンパネルの配置

        this.add(pnl, BorderLayout.CENTER); //TABパネルの配置
    }

    /*
     * スクリプト出力ボタン
     * 　このタブ部分のデータを出力します。
     */
    void btn_actionPerformed(ActionEvent e) {
        MainWindow main = MainWindow.getInstance();
        // dbdata is set only in the constructor, so output always works on the object this tab was
        // built with.
        MainWindow.getController().output(main.getFrame(), dbdata, "sql", null);
    }

}
