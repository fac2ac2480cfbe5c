/*
 * A window that shows the CSV rows held by DBData in a table and inserts them into catalog_name.
 * On 実行, run() works on a worker thread. For each row it builds an INSERT with every value quoted,
 * logs the statement and its outcome in the lower log pane, and passes it to DBData.InsertCSV.
 * With the per-record checkbox ticked, each successful row is committed at once. Otherwise
 * everything is committed at the end only if no row failed, and rolled back if any did. A failure
 * while building sets open_flag false, which InsertCsv checks before showing the window.
 */
package elvatia.gui;

import elvatia.util.ScrollTable;
import elvatia.util.db.DBData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class InsertCsvPanel extends JFrame implements Runnable {

	private JPanel pnlMain = new JPanel();
	private BorderLayout borderLayoutMain = new BorderLayout();
	private JButton btnCancel = new JButton();
	private JButton btnExe = new JButton();
	private DBData dbdata;
	private GridBagLayout gridBagLayout = new GridBagLayout();
	private ScrollTable scrollTable;
	private JCheckBox chkCommit = new JCheckBox();
	private JLabel lblCnt = new JLabel();
	private JPanel pnlBtn = new JPanel();
	/**
	 * False once the constructor catches an exception, so the caller can dispose the window
	 * instead of showing a broken one.
	 */
	private boolean open_flag = true;
	private String catalog_name;
	private JSplitPane split = new JSplitPane();
    private JTextArea txtLog = new JTextArea();
    private JScrollPane scrollLog = new JScrollPane();
    private JPanel pnlLog = new JPanel();
    private JLabel lblName = new JLabel();
    private GridLayout gridLayout = new GridLayout();
    private BorderLayout borderLayoutLog = new BorderLayout();
    private JPanel pnlName = new JPanel();

	public InsertCsvPanel(DBData dbdata,String catalog_name) {

		super();

		try {
			this.open_flag = true;
			this.dbdata = dbdata;
			this.catalog_name = catalog_name;

			this.setSize(new Dimension(800, 600));
			this.setTitle("CSVデータ登録");

			//アイコン設定
			this.setIconImage( Toolkit.getDefaultToolkit().createImage(MainWindow.class.getResource("images/pekoe.png")));

			// Any exception from building the table or layout is caught below rather than thrown,
			// so construction always returns.
			jbInit();
		} catch (Exception e) {
			this.open_flag = false;
		}

	}

	void btnCancel_actionPerformed(ActionEvent e) {
		this.dispose();
	}

	void btnExe_actionPerformed(ActionEvent e) {
		// One run at a time: the button comes back when the run has ended.
		btnExe.setEnabled(false);
		Thread thread =new Thread(this);
		thread.start();
	}

	/**
	 * run() works on its own thread, so each change to the window is made on the event thread,
	 * and run() waits for it.
	 */
	private void onEventThread(Runnable change) {
		// Runs the change directly on the event thread, because invokeAndWait may not be called
		// from it.
		if (SwingUtilities.isEventDispatchThread()) {
			change.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(change);
		} catch (InterruptedException e) {
			// Restores the interrupt status; the change may then not have run.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			// A failure inside the change is rethrown in the calling thread. Within run()'s
			// per-row try it is counted as a row error.
			throw new RuntimeException(e.getCause());
		}
	}

	public boolean isOpen_flag() {
		return open_flag;
	}

	private void jbInit() throws Exception {

		scrollTable = new ScrollTable(dbdata.getArrayHeader(), dbdata.getArrayData(), true, this);
		scrollTable.getTable().addMouseListener(new CSVSelection(this));
		scrollTable.getTable().addKeyListener(new CSVKeySelection(this));

		pnlMain.setLayout(borderLayoutMain);

		btnExe.setText("実行");
		btnExe.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnExe_actionPerformed(e);
			}
		});
		btnCancel.setText("キャンセル");
		btnCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCancel_actionPerformed(e);
			}
		});
		// Cancel has two listeners: the dispose above and the main controller's csv_Insert action.
		btnCancel.addActionListener(MainWindow.getController().csv_Insert);

		pnlBtn.setLayout(gridBagLayout);
		txtLog.setEditable(false);
		txtLog.setText("");
		pnlLog.setLayout(borderLayoutLog);
		lblName.setText("ログ");
		pnlName.setLayout(gridLayout);
		chkCommit.setText("1レコード毎にコミット");
		pnlMain.add(scrollTable, BorderLayout.CENTER);
		pnlMain.add(pnlBtn,  BorderLayout.SOUTH);
		pnlBtn.add(lblCnt, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 0), 0, 0));
		pnlBtn.add(btnExe, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
		pnlBtn.add(btnCancel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 10), 0, 0));
		pnlBtn.add(chkCommit, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));

		// The counter label stays blank for an empty table.
		if (scrollTable.getRowMaxCnt() > 0) {
			lblCnt.setText("  " + scrollTable.getRowNo() + " / " + scrollTable.getRowMaxCnt());
		}
		split.setOrientation(JSplitPane.VERTICAL_SPLIT);
		split.setTopComponent(pnlMain);
		split.setBottomComponent(pnlLog);
		split.setDividerLocation(350);
		this.getContentPane().add(split, BorderLayout.CENTER);
		pnlLog.add(scrollLog, BorderLayout.CENTER);
		pnlLog.add(pnlName, BorderLayout.NORTH);
		scrollLog.getViewport().add(txtLog, null);
		pnlName.add(lblName, null);
	}

	public void run() {

		onEventThread(() -> this.txtLog.setText(""));
		int col_cnt = this.scrollTable.getTable().getModel().getColumnCount();
		int row_cnt = this.scrollTable.getTable().getModel().getRowCount();
		// The label and the closing dialog use this count, while the loop runs over the model's
		// row count.
		int max_cnt = this.scrollTable.getRowMaxCnt();
		String sql;
		int chk_flag = 0;
		for (int x = 0; x < row_cnt; x++) {

			final int row = x;
			onEventThread(() -> {
				this.scrollTable.getTable().setRowSelectionInterval(row, row);
				this.lblCnt.setText("  " + (row + 1) + " / " + max_cnt);
			});
			// Every value becomes a quoted literal, with a null cell as ''. Example: cells a,
			// O'Brien, null give Insert into EMP values('a','O''Brien','').
			sql = "Insert into " + catalog_name + " values(";
			for (int y = 0; y < col_cnt; y++) {
				Object obj = this.scrollTable.getTable().getModel().getValueAt(x, y);
				String value = "";
				if (obj != null) {
					value = obj.toString();
				}
				// シングルクォートをエスケープ
				sql = sql + "'" + value.replace("'", "''") + "'";
				if (y != col_cnt -1) {
					sql = sql + ",";
				}
			}
			sql = sql + ")";
			try{
				final String line = sql;
				onEventThread(() -> this.txtLog.append(line +";\n"));
				this.dbdata.InsertCSV(sql);
				if (this.chkCommit.isSelected()) {
					onEventThread(() -> {
						this.txtLog.append("commit;\n");
						this.txtLog.setCaretPosition(txtLog.getText().length());
					});
					this.dbdata.getDbcontroller().getConn().commit();
				}

				onEventThread(() -> this.txtLog.append("-----Complete!\n"));

			}
			catch (Exception e) {
				// On failure the controller's ptst_close is called, the message is logged and the
				// error is counted. The loop then goes on to the next row.
				this.dbdata.getDbcontroller().ptst_close();
				onEventThread(() -> this.txtLog.append("-----" + e.getMessage() + "\n"));
				chk_flag += 1;
			}
			onEventThread(() -> this.txtLog.setCaretPosition(txtLog.getText().length()));

		}

		try{
			// With the per-record box ticked, this closing commit or rollback is skipped, because
			// each successful row was committed as it went.
			if (!this.chkCommit.isSelected()) {
				if (chk_flag == 0) {
					onEventThread(() -> {
						this.txtLog.append("commit;\n");
						this.txtLog.setCaretPosition(txtLog.getText().length());
					});
					this.dbdata.getDbcontroller().getConn().commit();
				}
				else {
					onEventThread(() -> {
						this.txtLog.append("rollback;\n");
						this.txtLog.setCaretPosition(txtLog.getText().length());
					});
					this.dbdata.getDbcontroller().getConn().rollback();
			}
			}
		}
		catch (Exception e) {
			onEventThread(() -> this.txtLog.append("-----" + e.getMessage() + "\n"));
		}
		onEventThread(() -> {
			this.txtLog.append("-----Finish!!");
			this.txtLog.setCaretPosition(txtLog.getText().length());
		});

		final int errors = chk_flag;
		// invokeAndWait holds the worker until the modal dialog is closed. The button is
		// re-enabled in the same step, so a new run can start only once this one has fully ended.
		onEventThread(() -> {
			btnExe.setEnabled(true);
			JOptionPane.showConfirmDialog(this, "データ登録が完了しました。\n" + max_cnt + "件中" + errors + "件のエラーがありました。",
				"データ登録完了", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
		});
		}

	/**
	 * Refreshes the row counter when a key is released, after it has moved the selection.
	 * CSVSelection does the same for mouse presses.
	 */
	static class CSVKeySelection extends KeyAdapter {
		private final InsertCsvPanel panel;

		CSVKeySelection(InsertCsvPanel panel) {
			this.panel = panel;
		}

		public void keyReleased(KeyEvent e) {
			// An empty table leaves the label unchanged.
			if (panel.scrollTable.getRowMaxCnt() > 0) {
				panel.lblCnt.setText("  " + panel.scrollTable.getRowNo() + " / " + panel.scrollTable.getRowMaxCnt());
			}
		}
	}

	static class CSVSelection extends MouseAdapter {
		private final InsertCsvPanel panel;

		CSVSelection(InsertCsvPanel panel) {
			this.panel = panel;
		}

		public void mousePressed(MouseEvent e) {
			if (panel.scrollTable.getRowMaxCnt() > 0) {
				panel.lblCnt.setText("  " + panel.scrollTable.getRowNo() + " / " + panel.scrollTable.getRowMaxCnt());
			}
		}
	}
}
