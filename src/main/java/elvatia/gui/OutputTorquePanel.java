/*
 * Lets the user choose database tables and writes two files from them: an XML schema text and a
 * properties text, both built by dbdata. The constructor loads the catalog's tables, each prefixed
 * with "TABLE:", into listDel, the right-hand list titled 選択. The four arrow buttons move entries
 * between listDel and listAdd, the left-hand list titled 対象. The receiving list is sorted after
 * each single move. The shared vec holds the full original list, and the two "all" buttons restore
 * from it. The 実行 button starts a new thread that runs run(), which checks both paths, collects
 * listAdd's entries and writes the two files in SJIS.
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
import java.awt.event.ActionListener;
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

/**
 * <b>概要</b><br>
 * 定義データ出力Frame<br>
 *
 */
public class OutputTorquePanel extends JFrame implements Runnable {
    // ****************************
    // インスタンス変数
    // ****************************
    /** DB情報Class */
    private DBData dbdata;

    /** 一覧作成用Vector */
    private Vector vec;

    /** ユーザ一覧Vector */
    private Vector user_vec;

    /** テーブル一覧Vector */
    private Vector table_vec;

    /* パネルW */
    private final int width = 450;

    /* パネルH */
    private final int height = 450;

    /** 出力種類 */
    private String output_type;

    /** 実行可否フラグ */
    private boolean sql_flag = true;

    // ※SWINGオブジェクト※
    private JPanel pnlMain = new JPanel();
    private JLabel lblSchema = new JLabel();
    private JTextField txtSchema = new JTextField();
    private JButton btnSchema = new JButton();
    private GridBagLayout gridBagLayoutMain = new GridBagLayout();
    private JButton btnExe = new JButton();
    private JPanel pnlObj = new JPanel();
    private GridBagLayout gridBagLayoutObj = new GridBagLayout();
    private JScrollPane scrAdd = new JScrollPane();
    private JScrollPane scrDel = new JScrollPane();
    /**
     * Left list: the entries that run() passes to dbdata for output.
     */
    private JList listAdd = new JList();
    /**
     * Right list: candidate entries not yet chosen for output.
     */
    private JList listDel = new JList();
    private JLabel lblAddTitle = new JLabel();
    private JLabel lblDelTitle = new JLabel();
    private JButton btnAddAll = new JButton();
    private JButton btnAdd = new JButton();
    private JButton btnDel = new JButton();
    private JButton btnDelAll = new JButton();
    private JLabel lblProp = new JLabel();
    private JTextField txtProp = new JTextField();
    private JButton btnProp = new JButton();
    /**
     * Created in jbInit and used as the border of pnlObj, the panel holding both lists.
     */
    private TitledBorder titledBorderObj;

    /**
     * コンストラクタ
     */
    public OutputTorquePanel() {
        // Builds components, layout and listeners; an exception is only printed, so the frame may
        // come back partly built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * コンストラクタ
     * @param dbdata db情報
     * @param output_type 出力種類
     */
    public OutputTorquePanel(DBData dbdata, String output_type) {
        // Runs the no-argument constructor first so jbInit has created the text fields and lists
        // before they are filled below.
        this();

        // メンバ変数の設定
        this.dbdata = dbdata;
        this.output_type = output_type;

        // ユーザのホームディレクトリ × ファイル名を表示
        String file_name = "project-schema.xml";
        String prop_name = "build.properties";
        // Default paths sit in the user's home directory, e.g. with home /home/u the field shows
        // /home/u/project-schema.xml.
        txtSchema.setText(System.getProperty("user.home") + File.separator + file_name);
        txtProp.setText(System.getProperty("user.home") + File.separator + prop_name);

        // Userのテーブル一覧を取得
        Vector vec_table = dbdata.getVector_user_catalog_table();

        // リスト作成Vector
        Enumeration enumeration = vec_table.elements();
        // vec keeps the complete prefixed list (table EMP becomes "TABLE:EMP") in catalog order;
        // btnAddAll and btnDelAll reuse it to reset both lists at once.
        vec = new Vector();
        while(enumeration.hasMoreElements()) {
            vec.addElement("TABLE:"+ enumeration.nextElement());
        }
        // Every candidate starts on the right and listAdd starts empty, so run() reports an error
        // until something is moved left.
        listDel.setListData(vec);
    }

    /**
     * btnAddAll_actionPerformed
     * @param e ActionEvent
     */
    void btnAddAll_actionPerformed(ActionEvent e) {
        // Moving everything empties the right list and shows vec on the left in catalog order, not
        // sorted as single moves are.
        listDel.setListData(new Vector());
        listAdd.setListData(vec);
    }

    /**
     * btnAdd_actionPerformed
     * @param e ActionEvent
     */
    void btnAdd_actionPerformed(ActionEvent e) {
        // 一覧のデータを取得
        Vector addvec = new Vector();
        // Selected values come in index order; with no selection the array is empty and only the
        // resort of listAdd takes effect.
        Object obj[] = listDel.getSelectedValues();

        // これまでのデータをVectorに設定する
        int cnt = listAdd.getModel().getSize();
        for(int i = 0; i < cnt; i++){
            addvec.addElement(listAdd.getModel().getElementAt(i));
        }

        // 選択データをVectorに追加
        for(int i = 0; i < obj.length; i++) {
            addvec.addElement(obj[i]);
        }
        // 配列にしてソート
        Object objdata[] = addvec.toArray();
        // The entries are Strings, so the sort is lexicographic: "TABLE:B" and "TABLE:A" end up as
        // A then B.
        Arrays.sort(objdata);

        // 入れ替え
        Vector delvec = new Vector();

        // Indices are stored as strings so Vector.contains can match them by equals; with 4
        // entries and {0,2} selected, entries 1 and 3 stay on the right.
        int[] select = listDel.getSelectedIndices();
        Vector select_vec = new Vector();
        for(int i = 0; i < select.length; i++) {
            select_vec.addElement(Integer.toString(select[i]));
        }
        int delcnt = listDel.getModel().getSize();
        for(int i = 0; i < delcnt; i++) {
            if(!select_vec.contains(Integer.toString(i))) {
                delvec.addElement(listDel.getModel().getElementAt(i));
            }
        }
        // listに設定
        listDel.setListData(delvec);
        // The left list gets the sorted merge; the right keeps its unselected entries in their old
        // order.
        listAdd.setListData(objdata);
    }

    /**
     * btnDelAll_actionPerformed
     * @param e ActionEvent
     */
    void btnDelAll_actionPerformed(ActionEvent e) {
        // Restores the start state: the full list on the right, nothing on the left.
        listDel.setListData(vec);
        listAdd.setListData(new Vector());
    }

    /**
     * btnDel_actionPerformed
     * @param e ActionEvent
     */
    void btnDel_actionPerformed(ActionEvent e) {
        // 一覧のデータを取得
        Vector addvec = new Vector();
        // Mirror of btnAdd_actionPerformed with the lists swapped: selected left entries join the
        // right list, which is then sorted, and the left keeps only its unselected entries.
        Object obj[] = listAdd.getSelectedValues();

        // これまでのデータをVectorに設定する
        int cnt = listDel.getModel().getSize();
        for(int i = 0; i < cnt; i++){
            addvec.addElement(listDel.getModel().getElementAt(i));
        }

        // 選択データをVectorに追加
        for(int i = 0; i < obj.length; i++) {
            addvec.addElement(obj[i]);
        }

        // 配列にしてソート
        Object objdata[] = addvec.toArray();
        Arrays.sort(objdata);

        // 入れ替え
        Vector delvec = new Vector();

        int[] select = listAdd.getSelectedIndices();
        Vector select_vec = new Vector();
        for(int i = 0; i < select.length; i++) {
            select_vec.addElement(Integer.toString(select[i]));
        }
        int delcnt = listAdd.getModel().getSize();
        for(int i = 0; i < delcnt; i++) {
            if(!select_vec.contains(Integer.toString(i))) {
                delvec.addElement(listAdd.getModel().getElementAt(i));
            }
        }
        // listに設定
        listAdd.setListData(delvec);
        listDel.setListData(objdata);
   }

    /**
     * 実行ボタン押下時処理
     * @param e ActionEvent
     */
    void btnExe_actionPerformed(ActionEvent e) {
        // 出力処理を別スレッドで実行
        Thread thread = new Thread(this);
        // The click returns at once; run() does the database work and file writing on this thread.
        // Each click starts another thread.
        thread.start();
    }

    /**
     * btnProp_actionPerformed
     * @param e ActionEvent
     */
    void btnProp_actionPerformed(ActionEvent e) {
        // When the chooser is cancelled, the field keeps its current text.
        txtProp.setText(getFilepath(txtProp.getText()));
    }

    /**
     * btnSchema_actionPerformed
     * @param e ActionEvent
     */
    void btnSchema_actionPerformed(ActionEvent e) {
        txtSchema.setText(getFilepath(txtSchema.getText()));
    }

    /**
     * ファイルパス取得
     * @param path 設定値
     * @return フルパス
     */
    private String getFilepath(String path) {
        // 砂時計表示
        MouseCursor.setWaitCursol(this);

        // The content pane is the parent the file dialog is centred on.
        Container content = getContentPane();

        // 使用フォルダの取得
        File f = new File("");
        // new File("") resolves to the working directory, so the chooser opens there rather than
        // at the path already in the field.
        File fdir = new File(f.getAbsolutePath());

        // ファイル選択ダイアログの生成
        JFileChooser filechooser = new JFileChooser(fdir);

        // ファイル・ディレクトリの両方を選択可能にする
        filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        // 砂時計表示解除
        MouseCursor.setDefaultCursol(this);

        // The wait cursor is cleared before this modal dialog opens, so the user does not see it
        // while choosing.
        int ret = filechooser.showDialog(content, "選択");

        // Any result other than approval, such as cancel or error, returns the path passed in
        // unchanged.
        if (ret != JFileChooser.APPROVE_OPTION) {
            return path;
        }

        // ユーザが選択したファイルを取得する
        fdir = filechooser.getSelectedFile();
        // Because of FILES_AND_DIRECTORIES, the returned path may name a directory.
        path = fdir.toString();

        return path;
    }

    /**
     * @return sql_flag を戻します。
     */
    public boolean isSql_flag() {
        return sql_flag;
    }

    /**
     * フレーム初期化
     * @throws Exception 例外発生時の例外
     */
    private void jbInit() throws Exception {
        // タイトルバー文字の設定
        this.setTitle("Output");

        //"全追加"ボタンの設定
        btnAddAll.setText("<<");
        // Each button's listener only forwards the event to its handler method, which holds the
        // logic.
        btnAddAll.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnAddAll_actionPerformed(e);
                }
            }
        );
        //"追加"ボタンの設定
        btnAdd.setText("<");
        btnAdd.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnAdd_actionPerformed(e);
                }
            }
        );

        //"削除"ボタンの設定
        btnDel.setText(">");
        btnDel.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnDel_actionPerformed(e);
                }
            }
        );
        //"クリア"ボタンの設定
        btnDelAll.setText(">>");
        btnDelAll.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnDelAll_actionPerformed(e);
                }
            }
        );

        // Frameのサイズ設定
        this.setSize(width,height);

        // Frameのアイコンを設定
        this.setIconImage(Toolkit.getDefaultToolkit().createImage(MainWindow.class.getResource("images/pekoe.png")));

        // 枠線設定
        titledBorderObj = new TitledBorder("対象選択");

        // The label shows only the default file name; the full path is in txtSchema.
        lblSchema.setText("project-schema.xml");
        btnSchema.setText("参照");
        btnSchema.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnSchema_actionPerformed(e);
            }
        });
        pnlMain.setLayout(gridBagLayoutMain);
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
        lblProp.setText("build.properties");
        btnProp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnProp_actionPerformed(e);
            }
        });
        btnProp.setText("参照");
        getContentPane().add(pnlMain, BorderLayout.CENTER);
        // Main grid: row 0 is the schema path, row 1 the properties path, row 2 the list panel
        // (weighty 1.0 gives it the spare height) and row 3 the execute button.
        pnlMain.add(lblSchema, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 2, 5), 0, 0));
        pnlMain.add(txtSchema, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 2, 5), 0, 0));
        pnlMain.add(btnSchema, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 2, 10), 0, 0));
        pnlMain.add(btnExe, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
        pnlMain.add(pnlObj, new GridBagConstraints(0, 2, 4, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Inside pnlObj, listAdd is in column 0, the arrow buttons in column 1 (rows 1 to 4) and
        // listDel in column 2; both lists span rows 1 to 4.
        pnlObj.add(scrAdd, new GridBagConstraints(0, 1, 1, 4, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        scrAdd.getViewport().add(listAdd, null);
        pnlObj.add(scrDel, new GridBagConstraints(2, 1, 1, 4, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
        pnlObj.add(lblAddTitle, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pnlObj.add(lblDelTitle, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pnlObj.add(btnAddAll, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        scrDel.getViewport().add(listDel, null);
        pnlObj.add(btnAdd, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        pnlObj.add(btnDelAll, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        pnlObj.add(btnDel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        pnlMain.add(lblProp, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 10, 5), 0, 0));
        pnlMain.add(txtProp, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        pnlMain.add(btnProp, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 10, 10), 0, 0));
    }


    /**
     * Started by btnExe_actionPerformed; it reads the fields and lists each time, so edits made
     * before the click are used.
     */
    public void run() {
        // バリデートチェック
        // XMLファイル名
        String name = txtSchema.getText().trim();

        // Propertiesファイル名
        String prop = txtProp.getText().trim();

        // When Validate.required returns false, focus moves to the empty field and nothing is
        // written.
        if(!Validate.required(name , "出力XMLファイル名を入力してください。" ,this)) {
            txtSchema.requestFocus();
            return;
        }

        // The properties path is checked only after the schema path passes.
        if(!Validate.required(prop , "出力Propertiesファイル名を入力してください。" ,this)) {
            txtProp.requestFocus();
            return;
        }

        // ファイル名同一チェック
        if(name.equals(prop)) {
            // The trimmed strings must match exactly, so two spellings of one path are not caught
            // here.
            JOptionPane.showConfirmDialog(
                this ,
                "XMLファイル名とPropertieファイル名が同一です。\nファイル名を変更してください。" ,
                "エラー" ,
                JOptionPane.DEFAULT_OPTION ,
                JOptionPane.INFORMATION_MESSAGE);
            txtProp.requestFocus();
            return;
        }

        // 対象項目とってくる
        Vector vec = new Vector();
        // Collects listAdd's entries in display order; this vec hides the field of the same name.
        int addcnt = listAdd.getModel().getSize();
        for(int i = 0; i < addcnt; i++) {
            if(!vec.contains(Integer.toString(i))) {
                vec.addElement(listAdd.getModel().getElementAt(i));
            }
        }
        // The wait cursor is cleared on each exit below: empty selection, success and exception.
        try {
            // 砂時計表示
            MouseCursor.setWaitCursol(this);

            // 選択なにもない場合
            if(vec.isEmpty()) {
                // The empty-selection check sits inside the try so the cursor set just above can
                // be reset before returning.
                JOptionPane.showConfirmDialog(
                    this ,
                    "対象を選択してください。" ,
                    "エラー" ,
                    JOptionPane.DEFAULT_OPTION ,
                    JOptionPane.INFORMATION_MESSAGE);
                // 砂時計表示解除
                MouseCursor.setDefaultCursol(this);
                return;
            }

            // XML実行
            // DB接続、情報取得
            String output = dbdata.output_torque(vec);

            // XMLファイル生成
            File f = new File(name);
            // The old file is deleted first because the stream opens in append mode (true);
            // without this, new output would be added after the old content.
            if(f.exists()) f.delete();
            // Written in SJIS; println adds a line separator after the text.
            PrintWriter outData =
                new PrintWriter(
                    new OutputStreamWriter(
                        new FileOutputStream(name , true),
                        "SJIS")
                    );
            outData.println(output);
            outData.close();

            // Propertiesファイル生成
            String output_prop = dbdata.output_torque_prop();
            // The XML file is already written here, so a failure from this point leaves it on disk
            // while the catch shows the error.
            File f_prop = new File(prop);
            if(f_prop.exists()) f_prop.delete();
            PrintWriter outData_prop =
                new PrintWriter(
                        new OutputStreamWriter(
                                new FileOutputStream(prop , true),
                                "SJIS")
                                );
            // Same delete-then-append pattern as the XML file, with text from output_torque_prop.
            outData_prop.println(output_prop);
            outData_prop.close();

            // 砂時計表示解除
            MouseCursor.setDefaultCursol(this);

            // メッセージ表示
            JOptionPane.showConfirmDialog(
                    this ,
                    "出力が終了しました。" ,
                    "出力完了" ,
                    JOptionPane.DEFAULT_OPTION ,
                    JOptionPane.INFORMATION_MESSAGE);

        } catch ( Exception ex ) {
            // 砂時計表示解除
            MouseCursor.setDefaultCursol(this);

            // メッセージ表示
            JOptionPane.showConfirmDialog(
                this ,
                ex.getMessage() ,
                "エラー" ,
                JOptionPane.DEFAULT_OPTION ,
                JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
