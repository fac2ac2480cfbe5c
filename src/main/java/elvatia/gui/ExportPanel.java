/*
 * Runs a database export from a Swing window by building a command line for the external exp tool
 * and showing its error output in a log tab. The user picks a scope: whole database, chosen users
 * or chosen tables. The two scope-specific modes load candidate names from the DBData into the
 * right-hand list, and the arrow buttons move names into the left-hand target list. The scope
 * handlers also switch between two option sets: object-kind checkboxes for users and tables, and
 * incremental-type radios for the whole database. Pressing Execute starts run on a new thread,
 * which reads the settings, builds the argument vector and streams the process's error output into
 * the log area. The DBData must be supplied through the one-argument constructor before the user
 * or table scope or Execute is used, because those paths call methods on it.
 */
package elvatia.gui;

import elvatia.util.MouseCursor;
import elvatia.util.ScrollTable;
import elvatia.util.Validate;
import elvatia.util.db.DBData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Exportを実行するパネルクラスです。
 */
public class ExportPanel extends JFrame implements Runnable{
  /**
   * Supplies the candidate user and table names and the user, password and SID used to build the
   * exp connect argument.
   */
  private DBData dbdata;
  /**
   * Cache of the last user list loaded by rbtnUser_actionPerformed. The move-all buttons reuse it
   * instead of querying dbdata again, so it stays null until the user scope has been chosen once.
   */
  private Vector user_vec;
  /**
   * Cache of the last table list loaded by rbtnTable_actionPerformed, reused by the move-all
   * buttons in the same way as user_vec.
   */
  private Vector table_vec;
  /**
   * Set to true by the no-argument constructor and only read through isSql_flag.
   */
  private boolean sql_flag;
  private ScrollTable scrollTable;
  /**
   * Initial frame size in pixels, applied by setSize in jbInit.
   */
  private final int width = 600;
  private final int height = 510;
  private JPanel panel = new JPanel();
  private JTabbedPane tab = new JTabbedPane();
  private JPanel pnlMain = new JPanel();
  private JLabel lblName = new JLabel();
  private JTextField txtName = new JTextField();
  private JButton btnName = new JButton();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JPanel pnlWay = new JPanel();
  private JRadioButton rbtnFull = new JRadioButton();
  private JRadioButton rbtnUser = new JRadioButton();
  private JRadioButton rbtnTable = new JRadioButton();
  private JButton btnExe = new JButton();
  private JPanel pnlObj = new JPanel();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private JScrollPane scrAdd = new JScrollPane();
  private JScrollPane scrDel = new JScrollPane();
  /**
   * Target list headed "対象". Its contents at the moment run starts become the owner or tables
   * argument.
   */
  private JList listAdd = new JList();
  /**
   * Candidate list headed "選択", filled from dbdata when the user or table scope is chosen.
   */
  private JList listDel = new JList();
  private JLabel lblAddTitle = new JLabel();
  private JLabel lblDelTitle = new JLabel();
  private JPanel pnlExpObj = new JPanel();
  private JCheckBox chkAuthority = new JCheckBox();
  private JCheckBox chkIndex = new JCheckBox();
  private JCheckBox chkData = new JCheckBox();
  private JCheckBox chkLimit = new JCheckBox();
  private TitledBorder titledBorderExpObj;
  private TitledBorder titledBorderOption;
  private JPanel pnlOption = new JPanel();
  private JRadioButton rbtnNone = new JRadioButton();
  private JRadioButton rbtnComplete = new JRadioButton();
  private JRadioButton rbtnCumulative = new JRadioButton();
  private JRadioButton rbtnIncremental = new JRadioButton();
  private JLabel lblLog = new JLabel();
  private JTextField txtLog = new JTextField();
  private JButton btnLog = new JButton();
  private JLabel lblLogFile = new JLabel();
  private JCheckBox chkLog = new JCheckBox();
  private JButton btnAddAll = new JButton();
  private JButton btnAdd = new JButton();
  private JButton btnDel = new JButton();
  private JButton btnDelAll = new JButton();
  private JPanel pnlOutputLog = new JPanel();
  private JScrollPane scrOutputLog = new JScrollPane();
  private JTextArea txtOutputLog = new JTextArea();
  private GridLayout gridLayout1 = new GridLayout();
  private ButtonGroup buttonGroupWay = new ButtonGroup();
  private ButtonGroup buttonGroupOption = new ButtonGroup();

  /**
   * Exportクラスのパネルを作成します。
   */
  public ExportPanel() {
    // The one-argument constructor calls this constructor through this(), so both paths set the
    // flag and build the layout.
    sql_flag = true;
    try {
      // Builds every component and sets the initial scope state. An exception here is only
      // printed, so the frame can still be created with part of its layout missing.
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Exportクラスのパネルを作成します。
   *
   * @param dbdata DBData
   */
  public ExportPanel(DBData dbdata) {
    this();
    // Assigned after the layout is built. No handler uses dbdata until the user clicks a scope
    // radio or Execute, so this ordering is enough.
    this.dbdata = dbdata;
  }

  /**
   * Moves all candidates to the target side by clearing the candidate list and showing the cached
   * full list as the target list. In whole-database scope both lists are kept empty.
   */
  void btnAddAll_actionPerformed(ActionEvent e) {
    if (rbtnFull.isSelected()) {
      listDel.setListData(new Vector());
      listAdd.setListData(new Vector());
    }
    else if (rbtnUser.isSelected()) {
      listDel.setListData(new Vector());
      // Relies on user_vec having been loaded by the user-scope handler, which runs whenever that
      // radio is chosen.
      listAdd.setListData(user_vec);
    }
    else if (rbtnTable.isSelected()) {
      listDel.setListData(new Vector());
      listAdd.setListData(table_vec);
    }
  }

  /**
   * Moves the selected candidates into the target list. It merges the existing targets with the
   * selected items, sorts the result, then rebuilds the candidate list without the selected
   * indices.
   */
  void btnAdd_actionPerformed(ActionEvent e) {
    if (rbtnFull.isSelected()) {
      listDel.setListData(new Vector());
      listAdd.setListData(new Vector());
    }
    else if (rbtnUser.isSelected() || rbtnTable.isSelected()) {
      Vector addvec = new Vector();
      // Selected candidates in index order. With no selection this is empty, and the method only
      // re-sorts the current targets.
      Object obj[] = listDel.getSelectedValues();
      int cnt = listAdd.getModel().getSize();
      for (int i = 0;i < cnt;i++) {
        addvec.addElement(listAdd.getModel().getElementAt(i));
      }
      for (int i = 0;i < obj.length;i++) {
        addvec.addElement(obj[i]);
      }
      Object objdata[] = addvec.toArray();
      // Natural-order sort, so the list entries must be mutually Comparable, for example all
      // Strings, or a ClassCastException is thrown.
      Arrays.sort(objdata);
      Vector delvec = new Vector();
      // Selected indices are stored as decimal strings so that Vector.contains can test each
      // position. For example, with candidates [A, B, C] and indices 0 and 2 selected, select_vec
      // holds "0" and "2", and only B remains as a candidate.
      int select[] = listDel.getSelectedIndices();
      Vector select_vec = new Vector();
      for (int i = 0;i < select.length;i++) {
        select_vec.addElement(Integer.toString(select[i]));
      }
      int delcnt = listDel.getModel().getSize();
      for (int i = 0;i < delcnt;i++) {
        if (!select_vec.contains(Integer.toString(i))) {
          delvec.addElement(listDel.getModel().getElementAt(i));
        }
      }
      listDel.setListData(delvec);
      // The target list is set from the sorted array. Targets are always shown in sorted order
      // after a move, while the candidate list keeps its existing order.
      listAdd.setListData(objdata);
    }
  }

  /**
   * Returns every name to the candidate side by restoring the cached full list there and clearing
   * the targets. As with move-all, it depends on the cache for the current scope having been
   * loaded.
   */
  void btnDelAll_actionPerformed(ActionEvent e) {
    if (rbtnFull.isSelected()) {
      listDel.setListData(new Vector());
      listAdd.setListData(new Vector());
    }
    else if (rbtnUser.isSelected()) {
      listDel.setListData(user_vec);
      listAdd.setListData(new Vector());
    }
    else if (rbtnTable.isSelected()) {
      listDel.setListData(table_vec);
      listAdd.setListData(new Vector());
    }
  }

  /**
   * Mirror of btnAdd_actionPerformed. Selected targets are merged into the candidates and sorted,
   * and the target list is rebuilt without the selected indices.
   */
  void btnDel_actionPerformed(ActionEvent e) {
    if (rbtnFull.isSelected()) {
      listDel.setListData(new Vector());
      listAdd.setListData(new Vector());
    }
    else if (rbtnUser.isSelected() || rbtnTable.isSelected()) {
      Vector addvec = new Vector();
      Object obj[] = listAdd.getSelectedValues();
      int cnt = listDel.getModel().getSize();
      for (int i = 0;i < cnt;i++) {
        addvec.addElement(listDel.getModel().getElementAt(i));
      }
      for (int i = 0;i < obj.length;i++) {
        addvec.addElement(obj[i]);
      }
      Object objdata[] = addvec.toArray();
      Arrays.sort(objdata);
      Vector delvec = new Vector();
      int select[] = listAdd.getSelectedIndices();
      Vector select_vec = new Vector();
      for (int i = 0;i < select.length;i++) {
        select_vec.addElement(Integer.toString(select[i]));
      }
      int delcnt = listAdd.getModel().getSize();
      for (int i = 0;i < delcnt;i++) {
        if (!select_vec.contains(Integer.toString(i))) {
          delvec.addElement(listAdd.getModel().getElementAt(i));
        }
      }
      listAdd.setListData(delvec);
      // Candidates become sorted after a move back, so their order can differ from the order
      // dbdata returned.
      listDel.setListData(objdata);
    }
  }

  /**
   * The export runs on its own thread so that reading the process output does not block the event
   * thread. Each click starts a new thread.
   */
  void btnExe_actionPerformed(ActionEvent e) {
    Thread thread = new Thread(this);
    thread.start();
  }

  void btnLog_actionPerformed(ActionEvent e) {
    // If the chooser is cancelled, getFilepath returns the current text, so the field keeps its
    // value.
    txtLog.setText(getFilepath(txtLog.getText()));
  }

  void btnName_actionPerformed(ActionEvent e) {
    txtName.setText(getFilepath(txtName.getText()));
  }

  /**
   * Enables or disables the log-file field and its browse button, and greys the field's background
   * to match. run reads the same checkbox to decide whether the log argument is added.
   */
  void chkLog_actionPerformed(ActionEvent e) {
    boolean select = chkLog.isSelected();
    if (select) {
      txtLog.setEnabled(true);
      btnLog.setEnabled(true);
      txtLog.setBackground(Color.WHITE);
    }
    else {
      txtLog.setEnabled(false);
      btnLog.setEnabled(false);
      txtLog.setBackground(Color.LIGHT_GRAY);
    }
  }

  /**
   * Opens a chooser that accepts files or directories and returns the chosen path, or the given
   * path unchanged if the dialog is not approved.
   */
  private String getFilepath(String path) {
    MouseCursor.setWaitCursol(this);
    Container content = getContentPane();
    // new File("") made absolute gives the process's current working directory, so the chooser
    // starts there rather than at the path already in the field.
    File f = new File("");
    File fdir = new File(f.getAbsolutePath());
    JFileChooser filechooser = new JFileChooser(fdir);
    filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    // The wait cursor is reset before the modal dialog opens, so it covers only the chooser's
    // construction.
    MouseCursor.setDefaultCursol(this);
    int ret = filechooser.showDialog(content, "選択");
    if (ret != JFileChooser.APPROVE_OPTION) {
      return path;
    }
    fdir = filechooser.getSelectedFile();
    path = fdir.toString();
    return path;
  }

  /**
   * sql_flagを返します。
   *
   * @return boolean sql_flag
   */
  public boolean isSql_flag() {
    return sql_flag;
  }

  /**
   * Builds the tabbed layout: a "設定" tab for the settings and a "ログ" tab holding the read-only
   * output area. It also sets the initial state, which matches what rbtnFull_actionPerformed
   * produces.
   */
  private void jbInit() throws Exception {
    titledBorderExpObj = new TitledBorder("エクスポートオブジェクト");
    titledBorderOption = new TitledBorder("増分エクスポート");
    this.setTitle("Export");
    chkAuthority.setSelected(true);
    chkAuthority.setText("権限");
    chkIndex.setSelected(true);
    chkIndex.setText("インデックス");
    chkData.setSelected(true);
    chkData.setText("データ行");
    chkLimit.setSelected(true);
    chkLimit.setText("制約");
    pnlExpObj.setBorder(titledBorderExpObj);
    pnlOption.setBorder(titledBorderOption);
    rbtnNone.setSelected(true);
    rbtnNone.setText("なし");
    rbtnComplete.setText("完全");
    rbtnCumulative.setText("累積");
    rbtnIncremental.setText("増分");
    lblLog.setText("ログ");
    btnLog.setText("参照");
    btnLog.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e) {
      btnLog_actionPerformed(e);
    }
  });
    lblLogFile.setToolTipText("");
    lblLogFile.setText("ファイル名");
    chkLog.setSelected(true);
    chkLog.setText("ログ出力");
    chkLog.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chkLog_actionPerformed(e);
      }
    });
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
    pnlOutputLog.setLayout(gridLayout1);
    // Whole-database scope is the initial choice, which is why the object-kind checkboxes are
    // disabled and the incremental radios are enabled at the end of this method.
    rbtnFull.setSelected(true);
    rbtnFull.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e) {
      rbtnFull_actionPerformed(e);
    }
  });
    rbtnUser.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e) {
      rbtnUser_actionPerformed(e);
    }
  });
    rbtnTable.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e) {
      rbtnTable_actionPerformed(e);
    }
  });

    this.getContentPane().add(panel);
        this.setSize(width,height);
    // The icon is loaded as a resource relative to the MainWindow class.
    this.setIconImage(Toolkit.getDefaultToolkit().createImage(MainWindow.class.getResource("images/pekoe.png")));
    titledBorderWay = new TitledBorder("エクスポート方法");
    titledBorderObj = new TitledBorder("対象選択");
    lblName.setText("ファイル名");
    btnName.setText("参照");
    btnName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnName_actionPerformed(e);
      }
    });
    pnlMain.setLayout(gridBagLayout1);
    pnlWay.setBorder(titledBorderWay);
    rbtnFull.setText("全データベース");
    rbtnUser.setText("ユーザ指定");
    rbtnTable.setText("テーブル指定");
    btnExe.setText("実行");
    btnExe.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnExe_actionPerformed(e);
      }
    });
    pnlObj.setBorder(titledBorderObj);
    pnlObj.setLayout(gridBagLayout2);
    lblAddTitle.setText("対象");
    lblDelTitle.setText("選択");
    // The settings tab must be added first and the log tab second, because run switches to the
    // output by selecting tab index 1.
    this.getContentPane().add(tab, BorderLayout.CENTER);
    tab.add(pnlMain,   "設定");
    pnlMain.add(lblName,       new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));
    pnlMain.add(txtName,       new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
    pnlMain.add(btnName,       new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 5, 10), 0, 0));
    pnlMain.add(pnlWay,        new GridBagConstraints(0, 1, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    buttonGroupWay.add(rbtnFull);
    buttonGroupWay.add(rbtnUser);
    buttonGroupWay.add(rbtnTable);
    pnlWay.add(rbtnFull, null);
    pnlWay.add(rbtnUser, null);
    pnlWay.add(rbtnTable, null);
    // Row 7 has a vertical weight of 1.0, so spare height collects there and the Execute button is
    // pushed to the bottom-right corner.
    pnlMain.add(btnExe,               new GridBagConstraints(2, 7, 1, 1, 0, 1.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
    pnlMain.add(pnlObj,         new GridBagConstraints(0, 2, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    pnlObj.add(scrAdd,        new GridBagConstraints(0, 1, 1, 4, 0.5, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
    scrAdd.getViewport().add(listAdd, null);
    pnlObj.add(scrDel,        new GridBagConstraints(2, 1, 1, 4, 0.5, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
    pnlObj.add(lblAddTitle,          new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    pnlObj.add(lblDelTitle,          new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    pnlObj.add(btnAddAll,           new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    pnlMain.add(pnlExpObj,          new GridBagConstraints(0, 3, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    pnlExpObj.add(chkAuthority, null);
    pnlExpObj.add(chkIndex, null);
    pnlExpObj.add(chkData, null);
    pnlExpObj.add(chkLimit, null);
    pnlMain.add(pnlOption,  new GridBagConstraints(0, 4, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    pnlOption.add(rbtnNone, null);
    pnlOption.add(rbtnComplete, null);
    pnlOption.add(rbtnCumulative, null);
    pnlOption.add(rbtnIncremental, null);
    buttonGroupOption.add(rbtnNone);
    buttonGroupOption.add(rbtnComplete);
    buttonGroupOption.add(rbtnCumulative);
    buttonGroupOption.add(rbtnIncremental);
    pnlMain.add(lblLog,                    new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));
    pnlMain.add(txtLog,                  new GridBagConstraints(1, 6, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    pnlMain.add(btnLog,                new GridBagConstraints(2, 6, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 10), 0, 0));
    scrDel.getViewport().add(listDel, null);
    pnlMain.add(lblLogFile,                  new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    pnlMain.add(chkLog,    new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
    tab.add(pnlOutputLog, "ログ");
    pnlObj.add(btnAdd,            new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    pnlObj.add(btnDelAll,            new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    pnlObj.add(btnDel,            new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    pnlOutputLog.add(scrOutputLog, null);
    scrOutputLog.getViewport().add(txtOutputLog, null);
    // Default output and log paths are placed in the user's home directory.
    txtName.setText(System.getProperty("user.home")+File.separator+"EXPDAT.DMP");
    txtLog.setText(System.getProperty("user.home")+File.separator+"EXP.DAT");
    chkAuthority.setEnabled(false);
    chkIndex.setEnabled(false);
    chkData.setEnabled(false);
    chkLimit.setEnabled(false);
    rbtnNone.setEnabled(true);
    rbtnComplete.setEnabled(true);
    rbtnCumulative.setEnabled(true);
    rbtnIncremental.setEnabled(true);
    txtOutputLog.setEditable(false);
  }

  /**
   * Whole-database scope. Both lists are emptied because no names are passed, and only the
   * incremental-type radios are meaningful, since run adds INCTYPE only in this scope.
   */
  void rbtnFull_actionPerformed(ActionEvent e) {
    MouseCursor.setWaitCursol(this);
    listDel.setListData(new Vector());
    listAdd.setListData(new Vector());
    chkAuthority.setEnabled(false);
    chkIndex.setEnabled(false);
    chkData.setEnabled(false);
    chkLimit.setEnabled(false);
    rbtnNone.setEnabled(true);
    rbtnComplete.setEnabled(true);
    rbtnCumulative.setEnabled(true);
    rbtnIncremental.setEnabled(true);
    MouseCursor.setDefaultCursol(this);
  }

  void rbtnTable_actionPerformed(ActionEvent e) {
    MouseCursor.setWaitCursol(this);
    // Queries dbdata every time the radio is chosen and refreshes the cache used by the move-all
    // buttons. Throws NullPointerException if the frame was built with the no-argument
    // constructor.
    Vector vec = dbdata.getTable_vec();
    table_vec = vec;
    listDel.setListData(vec);
    listAdd.setListData(new Vector());
    chkAuthority.setEnabled(true);
    chkIndex.setEnabled(true);
    chkData.setEnabled(true);
    chkLimit.setEnabled(true);
    // Incremental radios are disabled here because run ignores them for table scope. Their
    // selection is left as it was.
    rbtnNone.setEnabled(false);
    rbtnComplete.setEnabled(false);
    rbtnCumulative.setEnabled(false);
    rbtnIncremental.setEnabled(false);
    MouseCursor.setDefaultCursol(this);
  }

  void rbtnUser_actionPerformed(ActionEvent e) {
    MouseCursor.setWaitCursol(this);
    // Same flow as the table handler, but the names come from the user list and feed the owner
    // argument.
    Vector vec = dbdata.getUser_vec();
    user_vec = vec;
    listDel.setListData(vec);
    listAdd.setListData(new Vector());
    chkAuthority.setEnabled(true);
    chkIndex.setEnabled(true);
    chkData.setEnabled(true);
    chkLimit.setEnabled(true);
    rbtnNone.setEnabled(false);
    rbtnComplete.setEnabled(false);
    rbtnCumulative.setEnabled(false);
    rbtnIncremental.setEnabled(false);
    MouseCursor.setDefaultCursol(this);
  }

  private TitledBorder titledBorderWay;
  private TitledBorder titledBorderObj;

  /**
   * Runs on the thread started by btnExe_actionPerformed. It validates the fields, maps the radio
   * choices to numeric codes, builds the argument vector, starts the process and copies its error
   * stream line by line into the log tab.
   */
  public void run() {
    String name = txtName.getText().trim();
    String log = txtLog.getText().trim();
    boolean log_flag = chkLog.isSelected();
    // An empty output file name stops the export before anything is started. The log name is
    // checked only when logging is enabled.
    if (!Validate.required(name,"出力ファイル名を入力してください。",this)) {
      txtName.requestFocus();
      return;
    }
    if (log_flag) {
      if (!Validate.required(log,"ログファイル名を入力してください。",this)) {
        txtLog.requestFocus();
        return;
      }
    }
    // Scope code: 0 for the whole database, 1 for users and 2 for tables. It chooses which block
    // below adds arguments.
    int way = 0;
    if (rbtnFull.isSelected()) {
      way = 0;
    }
    else if (rbtnUser.isSelected()) {
      way = 1;
    }
    else if (rbtnTable.isSelected()) {
      way = 2;
    }
    // Collects the names now in the target list, which become the owner or tables argument.
    Vector vec = new Vector();
    int addcnt =listAdd.getModel().getSize();
    for (int i = 0;i < addcnt;i++) {
      if (!vec.contains(Integer.toString(i))) {
        vec.addElement(listAdd.getModel().getElementAt(i));
      }
    }
    boolean authority = chkAuthority.isSelected();
    boolean index = chkIndex.isSelected();
    boolean data = chkData.isSelected();
    boolean limit = chkLimit.isSelected();
    // Incremental code: 0 for none, 1 for complete, 2 for cumulative and 3 for incremental. It is
    // used only when the scope code is 0.
    int option = 0;
    if (rbtnNone.isSelected()) {
      option = 0;
    }
    else if (rbtnComplete.isSelected()) {
      option = 1;
    }
    else if (rbtnCumulative.isSelected()) {
      option = 2;
    }
    else if (rbtnIncremental.isSelected()) {
      option = 3;
    }
    tab.setSelectedIndex(1);
    try {
      String user = dbdata.getUser();
      String pass = dbdata.getPass();
      String sid = dbdata.getSid();
      MouseCursor.setWaitCursol(this);
      MouseCursor.setWaitCursol(txtOutputLog);
      txtOutputLog.setText("");
      // cmd is built only for display in the log. The process is started from args, whose elements
      // are passed as separate arguments without a shell.
      String cmd = "exp '"+user+"/"+pass+"@"+sid+" AS SYSDBA'";
      Vector args = new Vector();
      args.addElement("exp");
      args.addElement("'"+user+"/"+pass+"@"+sid);
      args.addElement("AS");
      args.addElement("SYSDBA'");
      if (way == 0) {
        cmd += " full=y";
        args.addElement("full=y");
        // Option 0 adds nothing, so with "なし" selected the whole-database export carries only
        // full=y.
        if (option == 1) {
          cmd += " INCTYPE=COMPLETE";
          args.addElement("INCTYPE=COMPLETE");
        }
        else if (option == 2) {
          cmd += " INCTYPE=CUMULATIVE";
          args.addElement("INCTYPE=CUMULATIVE");
        }
        else if (option == 3) {
          cmd += " INCTYPE=INCREMENTAL";
          args.addElement("INCTYPE=INCREMENTAL");
        }
      }
      else if (way == 1) {
        // User or table scope with an empty target list shows an error and returns after resetting
        // both cursors, so the process is never started.
        if (vec.isEmpty()) {
          JOptionPane.showConfirmDialog(this,"対象を選択してください。","エラー",JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE);
          MouseCursor.setDefaultCursol(this);
          MouseCursor.setDefaultCursol(txtOutputLog);
          return;
        }
        // Joins the names with commas. For example, targets [A, B] give the string "A,B" and the
        // argument owner=(A,B).
        Enumeration enumeration = vec.elements();
        String vecdata = "";
        int cnt = 0;
        while (enumeration.hasMoreElements()) {
          if (cnt == 0) {
            vecdata = enumeration.nextElement().toString();
          }
          else {
            vecdata += ","+enumeration.nextElement().toString();
          }
          cnt++;
        }
        cmd += " owner=("+vecdata+")";
        args.addElement("owner=("+vecdata+")");
        // Each checked object kind adds its own y flag. An unchecked box adds no argument at all,
        // rather than an =n value.
        if (authority) {
          cmd +=" GRANTS=y";
          args.addElement("GRANTS=y");
        }
        if (index) {
          cmd +=" INDEXES=y";
          args.addElement("INDEXES=y");
        }
        if (data) {
          cmd +=" ROWS=y";
          args.addElement("ROWS=y");
        }
        if (limit) {
          cmd +=" CONSTRAINTS=y";
          args.addElement("CONSTRAINTS=y");
        }
      }
      else if (way == 2) {
        if (vec.isEmpty()) {
          JOptionPane.showConfirmDialog(this,"対象を選択してください。","エラー",JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE);
          MouseCursor.setDefaultCursol(this);
          MouseCursor.setDefaultCursol(txtOutputLog);
          return;
        }
        Enumeration enumeration = vec.elements();
        String vecdata = "";
        int cnt = 0;
        while (enumeration.hasMoreElements()) {
          if (cnt == 0) {
            vecdata = enumeration.nextElement().toString();
          }
          else {
            vecdata += ","+enumeration.nextElement().toString();
          }
          cnt++;
        }
        // Same comma join as the user branch, emitted as tables=(...).
        cmd += " tables=("+vecdata+")";
        args.addElement("tables=("+vecdata+")");
        if (authority) {
          cmd +=" GRANTS=y";
          args.addElement("GRANTS=y");
        }
        if (index) {
          cmd +=" INDEXES=y";
          args.addElement("INDEXES=y");
        }
        if (data) {
          cmd +=" ROWS=y";
          args.addElement("ROWS=y");
        }
        if (limit) {
          cmd +=" CONSTRAINTS=y";
          args.addElement("CONSTRAINTS=y");
        }
      }
      // The file argument is always added, and log= is added only when the log checkbox is on,
      // matching the validation above.
      cmd += " file="+name;
      args.addElement("file="+name);
      if (log_flag) {
        cmd += " log="+log;
        args.addElement("log="+log);
      }
      // the password is masked in the displayed command
      txtOutputLog.append(cmd.replace("/"+pass+"@", "/********@")+"\n");
      Runtime r = Runtime.getRuntime();
        // Only the error stream is read. The completion dialog appears once that stream reaches
        // end-of-file, and the process's exit status is not checked.
        Process p = r.exec((String[]) args.toArray(new String[args.size()]));
        InputStream error = p.getErrorStream();
        BufferedReader bin = new BufferedReader(new InputStreamReader(error));
        String line = "";
        while ((line=bin.readLine()) != null) {
          txtOutputLog.append(line+"\n");
          // Moves the caret to the end after each line, so the log area keeps the newest output in
          // view.
          txtOutputLog.setCaretPosition(txtOutputLog.getText().length());
        }
        MouseCursor.setDefaultCursol(this);
        MouseCursor.setDefaultCursol(txtOutputLog);
      JOptionPane.showConfirmDialog(this,"Exportが完了しました。","Export完了",JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE);
    }
    catch (Exception e) {
      MouseCursor.setDefaultCursol(this);
      MouseCursor.setDefaultCursol(txtOutputLog);
      JOptionPane.showConfirmDialog(this,e.getMessage(),"エラー",JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE);
    }
  }
}
