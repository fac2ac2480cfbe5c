/*
 * A Swing window that lets the user pick catalog objects from a DBData source and write them to a
 * file in one of six formats chosen by a type string. The constructor sets a default file name in
 * the user's home directory and fills the right-hand list with the candidates for that type. The
 * arrow buttons move entries between that list and the left-hand list, which holds the chosen
 * ones. The run button starts a background thread that asks DBData for either text or an HSSF
 * workbook, then writes it to the named file.
 */
package elvatia.gui;

import elvatia.util.MouseCursor;
import elvatia.util.Validate;
import elvatia.util.db.DBData;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class OutputPanel extends JFrame implements Runnable {
    private final int width = 450;
    private final int height = 450;
    private DBData dbdata;
    private Vector user_vec;
    private String output_type;
    private boolean sql_flag = true;

    /**
     * Calls this() first so jbInit has built txtName and listDel before they are filled.
     * output_type must be non-null, since each branch calls equals on it. An unrecognised type
     * leaves file_name empty, so the field shows only the home directory plus a separator, and the
     * full user catalog is offered.
     */
    public OutputPanel(DBData dbdata, String output_type) {
        this();
        this.dbdata = dbdata;

        this.output_type = output_type;
        String file_name = "";
        if (output_type.equals("sql")) {
            file_name = "output.sql";
        } else if (output_type.equals("data")) {
            file_name = "outputdata.csv";
        } else if(output_type.equals("dataxls")) {
            file_name = "outputdata.xls";
        } else if(output_type.equals("xls")) {
            file_name = "outputdef.xls";
        } else if(output_type.equals("ctl")) {
            file_name = "outputloader.ctl";
        } else if(output_type.equals("torque")) {
            file_name = "project-schema.xml";
        }

        txtName.setText(System.getProperty("user.home") + File.separator + file_name);

        // Loader and Torque output work on tables only. Each table name is prefixed with "TABLE:"
        // so entries have the same TYPE:name shape that the data branch reads from the user
        // catalog.
        if(output_type.equals("ctl") || output_type.equals("torque")) {
            Vector vec_table = dbdata.getVector_user_catalog_table();
            Enumeration enumeration = vec_table.elements();
            vec = new Vector();
            while(enumeration.hasMoreElements()) {
                vec.addElement("TABLE:" + enumeration.nextElement());
            }
        } else if(output_type.equals("data") || output_type.equals("dataxls")) {
            // data output skips sequences
            vec = new Vector();
            Vector vec_catalog = dbdata.getVector_user_catalog();
            Enumeration enumeration = vec_catalog.elements();
            while(enumeration.hasMoreElements()) {
                String catalogItem = enumeration.nextElement().toString();
                // Every catalog entry must contain a colon. An entry without one gives idx -1, and
                // substring then throws StringIndexOutOfBoundsException. For example,
                // "SEQUENCE:SEQ1" gives type SEQUENCE and is dropped, while "TABLE:EMP" is kept.
                int idx = catalogItem.indexOf(":");
                String c_type = catalogItem.substring(0, idx);
                if(!c_type.equals("SEQUENCE")) {
                    vec.addElement(catalogItem);
                }
            }
        } else {
            vec = dbdata.getVector_user_catalog();
        }

        // At start all candidates sit in the right-hand list and the left-hand (chosen) list is
        // empty.
        listDel.setListData(vec);
    }
    private JPanel pnlMain = new JPanel();
    private JLabel lblName = new JLabel();
    private JTextField txtName = new JTextField();
    private JButton btnName;
    private GridBagLayout gridBagLayoutMain = new GridBagLayout();
    private JButton btnExe;
    private JPanel pnlObj = new JPanel();
    private GridBagLayout gridBagLayoutObj = new GridBagLayout();
    private JScrollPane scrAdd = new JScrollPane();
    private JScrollPane scrDel = new JScrollPane();
    /**
     * Left-hand list of chosen objects; run() writes exactly what this list holds when the thread
     * reads it.
     */
    private JList listAdd = new JList();
    /**
     * Right-hand list of candidates not yet chosen.
     */
    private JList listDel = new JList();
    /**
     * Full candidate set built by the constructor. The "all" buttons reset both lists from it, so
     * they restore the constructor's order rather than the sorted order the single-move buttons
     * produce.
     */
    private Vector vec;
    private JLabel lblAddTitle = new JLabel();
    private JLabel lblDelTitle = new JLabel();
    private JButton btnAddAll = new JButton();
    private JButton btnAdd = new JButton();
    private JButton btnDel = new JButton();
    private JButton btnDelAll = new JButton();
    private TitledBorder titledBorderObj;
    private Vector table_vec;

    /**
     * Discards the current contents of both lists and puts every candidate in the chosen list, in
     * the order vec holds them.
     */
    void btnAddAll_actionPerformed(ActionEvent e) {
        listDel.setListData(new Vector());
        listAdd.setListData(vec);
    }

    /**
     * Merges the chosen list with the items selected on the right, sorts the result by natural
     * ordering (so entries must be mutually comparable), then rebuilds the right list without the
     * selected rows. Selected indices are compared as strings. Example: right list [A,B,C] with
     * rows 0 and 2 selected gives select_vec ["0","2"]; A and C join the chosen list in sorted
     * position, and the right list keeps [B]. With nothing selected, no item moves but the chosen
     * list is still re-sorted.
     */
    void btnAdd_actionPerformed(ActionEvent e) {
        Vector addvec = new Vector();
        Object[] obj = listDel.getSelectedValues();
        int cnt = listAdd.getModel().getSize();
        for (int i = 0; i < cnt; i++) {
            addvec.addElement(listAdd.getModel().getElementAt(i));
        }

        for(int i=0;i<obj.length;i++) {
            addvec.addElement(obj[i]);
        }

        Object[] objdata = addvec.toArray();
        Arrays.sort(objdata);

        Vector delvec = new Vector();
        int[] select = listDel.getSelectedIndices();
        Vector select_vec = new Vector();
        for(int i=0;i<select.length;i++) {
            select_vec.addElement(Integer.toString(select[i]));
        }
        int delcnt = listDel.getModel().getSize();
        for (int i = 0; i < delcnt; i++) {
            if(select_vec.contains(Integer.toString(i))) {
                continue;
            }
            delvec.addElement(listDel.getModel().getElementAt(i));
        }

        listDel.setListData(delvec);
        listAdd.setListData(objdata);
    }

    /**
     * Returns every candidate to the right list in the constructor's order and empties the chosen
     * list.
     */
    void btnDelAll_actionPerformed(ActionEvent e) {
        listDel.setListData(vec);
        listAdd.setListData(new Vector());
    }

    /**
     * Mirror of btnAdd_actionPerformed: items selected in the chosen list go back to the right
     * list, which is rebuilt and sorted, and the chosen list keeps only its unselected rows.
     */
    void btnDel_actionPerformed(ActionEvent e) {
        Vector addvec = new Vector();
        Object[] obj = listAdd.getSelectedValues();
        int cnt = listDel.getModel().getSize();
        for (int i = 0; i < cnt; i++) {
            addvec.addElement(listDel.getModel().getElementAt(i));
        }

        for(int i=0;i<obj.length;i++) {
            addvec.addElement(obj[i]);
        }

        Object[] objdata = addvec.toArray();
        Arrays.sort(objdata);

        Vector delvec = new Vector();
        int[] select = listAdd.getSelectedIndices();
        Vector select_vec = new Vector();
        for(int i=0;i<select.length;i++) {
            select_vec.addElement(Integer.toString(select[i]));
        }
        int delcnt = listAdd.getModel().getSize();
        for (int i = 0; i < delcnt; i++) {
            if(select_vec.contains(Integer.toString(i))) {
                continue;
            }
            delvec.addElement(listAdd.getModel().getElementAt(i));
        }

        listAdd.setListData(delvec);
        listDel.setListData(objdata);
    }

    /**
     * The export runs on a new thread so the window stays responsive. Each click starts another
     * thread, so repeated clicks can run exports at the same time.
     */
    void btnExe_actionPerformed(ActionEvent e) {
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Builds the components only. An exception from jbInit is printed and swallowed, so the window
     * may be left partly built.
     */
    public OutputPanel() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    void btnName_actionPerformed(ActionEvent e) {
        txtName.setText(getFilepath(txtName.getText()));
    }

    /**
     * The chooser opens in the process's working directory (the absolute path of an empty File),
     * not at currentPath. Cancelling or closing it returns currentPath unchanged. Because
     * directories can be selected too, the returned path may name a directory.
     */
    private String getFilepath(String currentPath) {
        MouseCursor.setWaitCursol(this);

        Container content = OutputPanel.this.getContentPane();
        File f = new File("");
        File fdir = new File(f.getAbsolutePath());

        JFileChooser filechooser = new JFileChooser(fdir);
        filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        MouseCursor.setDefaultCursol(this);

        int ret = filechooser.showDialog(content, "選択");
        if (ret != JFileChooser.APPROVE_OPTION) {
            return currentPath;
        }
        fdir = filechooser.getSelectedFile();
        currentPath = fdir.toString();
        return currentPath;
    }

    public boolean isSql_flag() {
        return sql_flag;
    }

    /**
     * pnlMain has three rows: row 0 holds the file label, field and browse button; row 2 holds the
     * object panel spanning three columns; row 3 holds the run button. Inside pnlObj, the chosen
     * list is in column 0, the four arrow buttons are in column 1 (rows 1 to 4), and the candidate
     * list is in column 2.
     */
    private void jbInit() throws Exception {
        this.setTitle("Output");

        btnAddAll.setText("<<");
        btnAddAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnAddAll_actionPerformed(e);
            }
        });
        btnAdd.setText("<");
        btnAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnAdd_actionPerformed(e);
            }
        });
        btnDel.setText(">");
        btnDel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnDel_actionPerformed(e);
            }
        });
        btnDelAll.setText(">>");
        btnDelAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnDelAll_actionPerformed(e);
            }
        });
        this.setSize(450,450);
        // The icon is looked up as a resource relative to MainWindow's class, not this one.
        this.setIconImage(Toolkit.
                getDefaultToolkit().createImage(MainWindow.class.getResource(
                "images/pekoe.png")));
        titledBorderObj = new TitledBorder("対象選択");
        lblName.setText("ファイル名");
        btnName = new JButton();
        btnName.setText("参照");
        btnName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnName_actionPerformed(e);
            }
        });
        pnlMain.setLayout(gridBagLayoutMain);
        btnExe = new JButton();
        btnExe.setText("実行");
        btnExe.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnExe_actionPerformed(e);
            }
        });
        pnlObj.setBorder(titledBorderObj);
        pnlObj.setLayout(gridBagLayoutObj);
        lblAddTitle.setText("対象");
        lblDelTitle.setText("選択");
        this.getContentPane().add(pnlMain, BorderLayout.CENTER);
        pnlMain.add(lblName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));
        pnlMain.add(txtName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                    , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
        pnlMain.add(btnName, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                    , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 5, 10), 0, 0));
        pnlMain.add(btnExe, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
                    , GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
        pnlMain.add(pnlObj, new GridBagConstraints(0, 2, 3, 1, 0.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        pnlObj.add(scrAdd, new GridBagConstraints(0, 1, 1, 4, 0.5, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        scrAdd.getViewport().add(listAdd, null);
        pnlObj.add(scrDel, new GridBagConstraints(2, 1, 1, 4, 0.5, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
        pnlObj.add(lblAddTitle, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pnlObj.add(lblDelTitle, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pnlObj.add(btnAddAll, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        scrDel.getViewport().add(listDel, null);
        pnlObj.add(btnAdd, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        pnlObj.add(btnDelAll, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        pnlObj.add(btnDel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Entry point of the export thread. It validates the file name, snapshots the chosen list,
     * builds the output through DBData and writes it. It reports success, failure or an empty
     * selection with a dialog and resets the wait cursor on every exit after it is set.
     */
    public void run() {
        String name = txtName.getText().trim();
        // A blank name stops the export before anything is read or written and moves focus back to
        // the field.
        if (!Validate.required(name, "出力ファイル名を入力してください。", this)) {
            txtName.requestFocus();
            return;
        }

        // This local vector shadows the field vec, so the candidate set used by the "all" buttons
        // is left untouched.
        Vector vec = new Vector();
        int addcnt = listAdd.getModel().getSize();
        for (int i = 0; i < addcnt; i++) {
            if(vec.contains(Integer.toString(i))) {
                continue;
            }
            vec.addElement(listAdd.getModel().getElementAt(i));
        }

        try {
            MouseCursor.setWaitCursol(this);

            // Nothing chosen: the user is told and the export ends without creating a file.
            if (vec.isEmpty()) {
                JOptionPane.showConfirmDialog(this,
                    "対象を選択してください。", "エラー",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.INFORMATION_MESSAGE);
                MouseCursor.setDefaultCursol(this);

                return;
            }

            String output = "";
            // Starts as an empty workbook and is replaced only in the two spreadsheet branches.
            // The text branches leave it unused. For a type matching none of the branches, nothing
            // is written, but the completion dialog still appears.
            HSSFWorkbook wb = new HSSFWorkbook();

            if(output_type.equals("sql")) {
                output = dbdata.output_sql(vec);
            } else if(output_type.equals("data")) {
                output = dbdata.output_data(vec);
            } else if(output_type.equals("dataxls")) {
                wb = dbdata.output_dataXls(vec);
            } else if(output_type.equals("xls")) {
                wb = dbdata.output_definition(vec);
            } else if(output_type.equals("ctl")) {
                output = dbdata.output_loader(vec);
            } else if(output_type.equals("torque")) {
                output = dbdata.output_torque(vec);
            }

            if(output_type.equals("sql") || output_type.equals("data")
                    || output_type.equals("ctl") || output_type.equals("torque")) {
                // Deleting the file and then opening it in append mode has the net effect of
                // overwriting it. Text is encoded with Java's SJIS charset, and println adds one
                // line separator after the output.
                File f = new File(name);
                if(f.exists()) {
                    f.delete();
                }
                PrintWriter outData = new PrintWriter(new OutputStreamWriter(new FileOutputStream(name, true), "SJIS"));
                outData.println(output);
                outData.close();
            } else if(output_type.equals("dataxls") || output_type.equals("xls")) {
                // Reads a flag on the POI helper held by DBData. When it is set, no file is
                // written, and the user is told the spreadsheet could not be finished for lack of
                // memory.
                if(dbdata.getPoi().isMemory_flag()) {
                    MouseCursor.setDefaultCursol(this);
                    JOptionPane.showConfirmDialog(this,
                        "メモリ不足のため最後まで出力できませんでした。", "エラー",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                // FileOutputStream without the append flag replaces any existing file with the
                // serialised workbook.
                FileOutputStream fileOut = new FileOutputStream(name);
                wb.write(fileOut);
                fileOut.close();
            }

            MouseCursor.setDefaultCursol(this);
            JOptionPane.showConfirmDialog(this,
                "出力が終了しました。", "出力完了",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            ex.printStackTrace();
            MouseCursor.setDefaultCursol(this);
            JOptionPane.showConfirmDialog(this,
                ex.getMessage(), "エラー",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
