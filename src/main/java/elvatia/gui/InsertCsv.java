/*
 * A window for choosing a CSV file and one database table to load it into. The right-hand list
 * holds every table from DBData, each entry prefixed "TABLE:". The "<" and ">" buttons move an
 * entry between that list and the left-hand target list. The display button starts run() on a new
 * thread. run() checks the file name, hands the target entries and the name to the DBData of the
 * selected main-window tab through SetCsvinsert, then opens an InsertCsvPanel for the first target
 * table, centred over the main window.
 */
package elvatia.gui;

import elvatia.util.MouseCursor;
import elvatia.util.Validate;
import elvatia.util.db.DBData;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

public class InsertCsv extends JFrame implements Runnable {
	private JButton btnAdd = new JButton();
	private JButton btnDel = new JButton();
	private JButton btnExe = new JButton();
	private JButton btnName = new JButton();
	private DBData dbdata;
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private final int height = 450;
	private JLabel lblAddTitle = new JLabel();
	private JLabel lblDelTitle = new JLabel();
	private JLabel lblName = new JLabel();
	private JList listAdd = new JList();
	private JList listDel = new JList();
	private JPanel pnlMain = new JPanel();
	private JPanel pnlObj = new JPanel();
	private JScrollPane scrAdd = new JScrollPane();
	private JScrollPane scrDel = new JScrollPane();
	/**
	 * Only read through isSql_flag; nothing shown here changes it from true.
	 */
	private boolean sql_flag = true;
	private Vector table_vec;
	private TitledBorder titledBorderObj;
	private JTextField txtName = new JTextField();
	private Vector user_vec;
	/**
	 * Entries for the right-hand list, built once by the DBData constructor. run() declares its
	 * own local vec and does not use this field.
	 */
	private Vector vec;
	private final int width = 450;

	public InsertCsv() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Calls this() first so jbInit has built the lists before one is filled. Each entry is
	 * "TABLE:" plus the table name; run() later keeps only the text after the first colon, so
	 * "TABLE:EMP" becomes "EMP".
	 */
	public InsertCsv(DBData dbdata) {

		this();
		this.dbdata = dbdata;

		// 出力ファイル
		this.txtName.setText("");

		Vector vec_table = dbdata.getVector_user_catalog_table();
		Enumeration enumeration = vec_table.elements();
		vec = new Vector();
		while (enumeration.hasMoreElements()) {
			vec
					.addElement("TABLE:" + enumeration.nextElement());
		}

		this.listDel.setListData(vec);

	}
	/**
	 * The left list becomes exactly the selected right-hand entries, and whatever was on the left
	 * goes back to the right, which is then sorted. Because listDel allows single selection, the
	 * left list ends up with at most one entry. Example: right [A, B, C], left [X], B selected
	 * gives left [B] and right [A, C, X].
	 */
	void btnAdd_actionPerformed(ActionEvent e) {
		Vector addvec = new Vector();
		Object[] obj = this.listDel.getSelectedValues();

		for (int i = 0; i < obj.length; i++) {
			addvec.addElement(obj[i]);
		}

		Object[] objdata = addvec.toArray();

		Vector delvec = new Vector();
		int[] select = this.listDel.getSelectedIndices();

		// Indices are stored as strings so the loop below can test membership with contains on the
		// same string form.
		Vector select_vec = new Vector();
		for (int i = 0; i < select.length; i++) {
			select_vec.addElement(Integer.toString(select[i]));
		}

		int delcnt = this.listDel.getModel().getSize();

		for (int i = 0; i < delcnt; i++) {

			if (!select_vec.contains(Integer.toString(i))) {

				delvec.addElement(this.listDel.getModel().getElementAt(i));
			}
		}

		int cnt = this.listAdd.getModel().getSize();
		for (int i = 0; i < cnt; i++) {
			delvec.addElement(this.listAdd.getModel().getElementAt(i));
		}

		Object[] objdeldata = delvec.toArray();
		// Natural String order; the entries are all strings here, so this keeps the right list
		// alphabetical after every move.
		Arrays.sort(objdeldata);

		this.listDel.setListData(objdeldata);
		this.listAdd.setListData(objdata);

	}
	/**
	 * The reverse move: the selected left entry joins the right list, which is re-sorted, and the
	 * left list keeps only its unselected entries. Example: left [B], right [A, C], B selected
	 * gives right [A, B, C] and left [].
	 */
	void btnDel_actionPerformed(ActionEvent e) {

		Vector addvec = new Vector();
		Object[] obj = this.listAdd.getSelectedValues();
		int cnt = this.listDel.getModel().getSize();
		for (int i = 0; i < cnt; i++) {
			addvec.addElement(this.listDel.getModel().getElementAt(i));
		}

		for (int i = 0; i < obj.length; i++) {
			addvec.addElement(obj[i]);
		}

		Object[] objdata = addvec.toArray();
		Arrays.sort(objdata);

		Vector delvec = new Vector();
		int[] select = this.listAdd.getSelectedIndices();

		Vector select_vec = new Vector();
		for (int i = 0; i < select.length; i++) {
			select_vec.addElement(Integer.toString(select[i]));
		}

		int delcnt = this.listAdd.getModel().getSize();

		for (int i = 0; i < delcnt; i++) {

			if (!select_vec.contains(Integer.toString(i))) {

				delvec.addElement(this.listAdd.getModel().getElementAt(i));
			}
		}

		this.listAdd.setListData(delvec);
		this.listDel.setListData(objdata);

	}

	/**
	 * run() does its work on a new thread instead of the event thread that delivered the click.
	 */
	void btnExe_actionPerformed(ActionEvent e) {
		Thread thread = new Thread(this);
		thread.start();
	}
	void btnName_actionPerformed(ActionEvent e) {
		this.txtName.setText(this.getFilepath(this.txtName.getText()));
	}

	/**
	 * Opens a file chooser in the process's working directory, since new File("") resolves to it.
	 * The wait cursor only covers building the chooser and is reset before the modal dialog
	 * appears. On cancel or error the given path is returned unchanged, so the text field keeps
	 * what it had.
	 */
	private String getFilepath(String currentPath) {

		MouseCursor.setWaitCursol(this);

		Container content = this.getContentPane();
		// カレントディレクトリ取得
		File f = new File("");
		File fdir = new File(f.getAbsolutePath());

		JFileChooser filechooser = new JFileChooser(fdir);
		filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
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
	 * Builds the layout: file-name row on top, then the titled panel with the target list on the
	 * left, the move buttons in the middle and the table list on the right, then the display
	 * button at the lower right.
	 */
	private void jbInit() throws Exception {
		this.setTitle("CSVデータ登録");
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
		this.setSize(new Dimension(450, height));

		// アイコン設定
		this.setIconImage(Toolkit.getDefaultToolkit().createImage(
				MainWindow.class.getResource("images/pekoe.png")));

		titledBorderObj = new TitledBorder("対象選択");
		lblName.setText("ファイル名");
		btnName.setText("参照");
		btnName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnName_actionPerformed(e);
			}
		});
		pnlMain.setLayout(gridBagLayout1);
		btnExe.setText("データ表示");
		btnExe.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnExe_actionPerformed(e);
			}
		});
		pnlObj.setBorder(titledBorderObj);
		pnlObj.setLayout(gridBagLayout2);
		lblAddTitle.setText("対象");
		lblDelTitle.setText("選択");
		this.getContentPane().add(pnlMain, BorderLayout.CENTER);
		pnlMain.add(lblName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new
				Insets(10, 10, 5, 5), 0, 0));
		pnlMain.add(txtName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(10, 5, 5, 5), 0, 0));
		pnlMain.add(btnName, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new
				Insets(10, 5, 5, 10), 0, 0));
		pnlMain.add(btnExe, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
				, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(
				5, 5, 5, 10), 0, 0));
		pnlMain.add(pnlObj, new GridBagConstraints(0, 2, 3, 1, 0.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new
				Insets(0, 0, 0, 0), 0, 0));
		pnlObj.add(scrAdd, new GridBagConstraints(0, 1, 1, 3, 0.5, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new
				Insets(0, 0, 0, 5), 0, 0));
		scrAdd.getViewport().add(listAdd, null);
		pnlObj.add(scrDel, new GridBagConstraints(2, 1, 1, 3, 0.5, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new
				Insets(0, 5, 0, 0), 0, 0));
		pnlObj.add(lblAddTitle, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new
				Insets(0, 0, 0, 0), 0, 0));
		pnlObj.add(lblDelTitle, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new
				Insets(0, 0, 0, 0), 0, 0));
		scrDel.getViewport().add(listDel, null);
		pnlObj.add(btnAdd, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new
				Insets(0, 0, 0, 0), 0, 0));
		pnlObj.add(btnDel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new
				Insets(0, 0, 0, 0), 0, 0));

		// Single selection on both lists is what limits each move to one entry.
		listAdd.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listDel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	public void run() {
		// When Validate.required rejects the trimmed name, focus goes back to the field and
		// nothing else runs.
		String name = this.txtName.getText().trim();
		if (!Validate.required(name, "出力ファイル名を入力してください。", this)) {
			this.txtName.requestFocus();
			return;
		}

		// Collects the target-list entries in list order; an empty result ends with the message
		// below.
		Vector vec = new Vector();
		int addcnt = this.listAdd.getModel().getSize();
		for (int i = 0; i < addcnt; i++) {

			if (!vec.contains(Integer.toString(i))) {
				vec.addElement(this.listAdd.getModel().getElementAt(i));
			}
		}

		try {

			MouseCursor.setWaitCursol(this);

			if (vec.isEmpty()) {
				JOptionPane.showConfirmDialog(this, "対象を選択してください。",
				"エラー", JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE);
				MouseCursor.setDefaultCursol(this);
				return;
			}

			// Works against the DBData of whichever tab is selected, not the one passed to the
			// constructor. With no tab selected, only the cursor is reset.
			JTabbedPane tab = MainWindow.getInstance().getTab_DB();
			int select = tab.getSelectedIndex();
			MainPanel mainPanel;
			if (select >= 0) {
				mainPanel = (MainPanel) tab.getSelectedComponent();
				DBData dbdata =  mainPanel.getDbdata();

				dbdata.SetCsvinsert(vec, name);

				Dimension frmSize = MainWindow.getInstance().getFrame().getSize();
				Point loc = MainWindow.getInstance().getFrame().getLocation();
				// Only the first target entry decides which table the panel inserts into.
				String data = vec.elementAt(0).toString();
				int idx = data.indexOf(":");
				String c_name = data.substring(idx + 1);
				InsertCsvPanel insertCsvPanel = new InsertCsvPanel(dbdata,c_name);
				if (insertCsvPanel.isOpen_flag()) {
					Dimension sessionSize = insertCsvPanel.getSize();
					// Centres the panel on the main frame. Example: frame 1000 wide at x = 100 and
					// panel 800 wide gives x = (1000 - 800) / 2 + 100 = 200.
					insertCsvPanel.setLocation((frmSize.width - sessionSize.width) / 2 + loc.x
							, (frmSize.height - sessionSize.height) / 2 + loc.y);
					insertCsvPanel.setVisible(true);
					MouseCursor.setDefaultCursol(this);
					// This chooser closes only on success. After a load failure it stays open so
					// the user can pick again.
					this.dispose();
				} else {
					insertCsvPanel.dispose();
					JOptionPane.showConfirmDialog(this,
							"データ読込みに失敗しました。\n"
							+ "データの確認をしてください。", "データ読込みエラー",
							JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);

				}

	         }

			MouseCursor.setDefaultCursol(this);
		}catch (Exception ex) {
			MouseCursor.setDefaultCursol(this);
			JOptionPane.showConfirmDialog(this, ex.getMessage(), "エラー",
					JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
		}

	}

}
