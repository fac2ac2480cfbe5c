/*
 * Shows query results as a table above an SQL editor, with buttons to run the SQL, draw a graph
 * and output data. The constructor fills the table from the DBData's "name" and "value" lists and
 * prefills the editor with its table SQL, unless the frame's class is named elvatia.gui.DataPanel,
 * in which case both start empty and flg becomes "datapnl". Running SQL replaces the ScrollTable,
 * stores the result map on the selected ViewPanel of the current MainPanel and refreshes a row
 * counter label; graph and output go ahead only when that ViewPanel holds data for the current
 * mode.
 */
package elvatia.gui.view;

import elvatia.gui.MainPanel;
import elvatia.gui.MainWindow;
import elvatia.util.MouseCursor;
import elvatia.util.ScrollTable;
import elvatia.util.db.DBData;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;

public class TabDataPanel extends JPanel {
	private JButton btn;

	private JButton btnData;

	private DBData dbdata;

	private final String error = "エラーが発生しました。再度入力を確認して実行してください。";

	private final String error_sql = "SQL文の最後は必ず「;」で終わってください。";

	private final String error_title = "SQL確認";

	/**
	 * Holds either "data" or "datapnl"; it picks setHt_Data or setHs_Data for results and the map
	 * that the graph and output buttons check.
	 */
	private String flg = "data";

	private JFrame frame;

	private JButton graph_btn;

	private JLabel lblCnt;

	/**
	 * Read from the selected DB tab when the panel is built and again on each SQL run; both button
	 * handlers dereference it.
	 */
	private MainPanel mainPanel;

	private JPanel pnlBtn;

	private JPanel pnlData;

	private JPanel pnlOut;

	private JPanel pnlSql;

	private JScrollPane scroll;

	private ScrollTable scrollTable;

	private JSplitPane split = new JSplitPane();

	private JTextPane text;

	/**
	 * Kept across clicks, so graph and output can reuse the last ViewPanel when the tab pane
	 * currently has no selected component.
	 */
	private ViewPanel viewPanel;

	/**
	 * Constructor
	 * @param frm
	 */
	public TabDataPanel(JFrame frm, DBData dbdata) {

		pnlData = new JPanel();
		pnlOut = new JPanel();
		btnData = new JButton();
		pnlSql = new JPanel();
		pnlBtn = new JPanel();
		scroll = new JScrollPane();
		text = new JTextPane();
		btn = new JButton();
		graph_btn = new JButton();
		lblCnt = new JLabel();

		this.frame = frm;
		this.dbdata = dbdata;

		HashMap hs_Data = dbdata.getHt_Data();
		ArrayList arrayTitle = new ArrayList();
		ArrayList arrayData = new ArrayList();

		// The frame's class is compared by its full name as a string. In the "datapnl" branch the
		// title and data lists stay the empty ones created above, so the first table has no rows.
		if (!frm.getClass().getName().equals("elvatia.gui.DataPanel")){
			flg = "data";
			arrayTitle = (ArrayList) hs_Data.get("name");
			arrayData = (ArrayList) hs_Data.get("value");
			// The SQL is upper-cased and given a trailing semicolon because btn_actionPerformed
			// rejects input without one and strips it before running.
			text.setText(dbdata.getSql_table_data().toUpperCase() + ";");

		} else {
			flg = "datapnl";
		}

		scroll.setViewportView(text);
		pnlSql.setLayout(new java.awt.BorderLayout());
		pnlSql.add(scroll);
		btn.setText("SQL実行");
		btn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btn_actionPerformed(e);
			}
		});
		graph_btn.setText("グラフ表示");
		graph_btn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				graph_btn_actionPerformed(e);
			}
		});

		pnlBtn.setLayout(new BorderLayout());
		pnlBtn.add(btn, java.awt.BorderLayout.EAST);
		pnlSql.add(pnlBtn, java.awt.BorderLayout.SOUTH);
		pnlData.setLayout(new BorderLayout());
		pnlOut.setLayout(new BorderLayout());
		btnData.setText("データ出力");
		btnData.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnData_actionPerformed(e);
			}
		});

		// ボタンパネル
		JPanel pnl = new JPanel();
		pnl.add(graph_btn);
		pnl.add(btnData);

		pnlOut.add(pnl, java.awt.BorderLayout.EAST);
		pnlOut.add(lblCnt, java.awt.BorderLayout.WEST);

		// スクロールテーブルの作成
		scrollTable = new ScrollTable(arrayTitle, arrayData, true, frame);
		scrollTable.getTable().addMouseListener(new TableSelection());
		scrollTable.getTable().addKeyListener(new TableKeySelection());
		pnlData.add(scrollTable, java.awt.BorderLayout.CENTER);
		pnlData.add(pnlOut, java.awt.BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		split.setOrientation(JSplitPane.VERTICAL_SPLIT);
		split.setTopComponent(pnlData);
		split.setBottomComponent(pnlSql);
		// The top 350 pixels go to the result table; the SQL editor takes the rest.
		split.setDividerLocation(350);
		add(split);

		// The counter reads as two spaces, the current row, " / " and the row total, e.g. "  3 /
		// 120"; with no rows only the two spaces are shown.
		if (scrollTable.getRowMaxCnt() > 0) {
			lblCnt.setText("  " + String.valueOf(scrollTable.getRowNo()) + " / "
					+ String.valueOf(scrollTable.getRowMaxCnt()));
		} else {
			lblCnt.setText("  ");
		}

		// SQL文フィールドにキーイベントを登録
		text.addKeyListener(new TextKeyListener());

		// MainPanelの取得
		JTabbedPane tab = MainWindow.getInstance().getTab_DB();
		// The selected tab of the DB tab pane must be a MainPanel, or this cast throws.
		mainPanel = (MainPanel) tab.getSelectedComponent();

	}


	void btnData_actionPerformed(ActionEvent e) {

		// A null selection leaves the previously stored viewPanel in place rather than clearing
		// it.
		if ((ViewPanel) mainPanel.getTab().getSelectedComponent() != null) {
			viewPanel = (ViewPanel)mainPanel.getTab().getSelectedComponent();
		}

		// Output only when the map for the current mode holds data. Before any SQL has run, with
		// no object tab selected, there is no viewPanel and nothing to output.
		if (viewPanel != null && ((flg.equals("data") && viewPanel.getHt_Data() != null) ||
				(flg.equals("datapnl") && viewPanel.getHs_Data() != null))){
			MainWindow.getController().output(frame, dbdata, flg, viewPanel);
		}
	}

	/**
	 * Runs the editor's SQL. Input is trimmed and must end in ';', which is cut off before
	 * dbdata.analyzeSQL, e.g. "select * from t;" runs "select * from t". Empty input returns
	 * quietly, and every path puts the wait cursor back to default.
	 */
	void btn_actionPerformed(ActionEvent e) {

		// カーソルを待機状態に変更
		MouseCursor.setWaitCursol(frame);
		// 実行処理
		String sql_str = text.getText().trim();

		if (sql_str.length() == 0) {
			MouseCursor.setDefaultCursol(frame);
			return;

		} else if (!sql_str.substring(sql_str.length() - 1).equals(";")) {
			MouseCursor.setDefaultCursol(frame);
			// The cursor is reset before the modal dialog so it does not stay busy while the
			// dialog waits.
			JOptionPane.showConfirmDialog(frame, error_sql, error_title, JOptionPane.DEFAULT_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
			return;

		} else {
			try {
				// Any exception from the query, the casts or the table rebuild lands in the catch
				// below and its message is shown in a dialog.
				HashMap hs_Data = dbdata.analyzeSQL(sql_str.substring(0, sql_str.length() - 1));
				JTabbedPane tab = MainWindow.getInstance().getTab_DB();
				// Re-read so the result goes to whichever DB tab is selected now, not the one
				// selected when this panel was built.
				mainPanel = (MainPanel) tab.getSelectedComponent();
				viewPanel = (ViewPanel)mainPanel.getTab().getSelectedComponent();

				if (viewPanel == null) {
					// This fresh ViewPanel is not added to any tab here, so the result stored on
					// it is reachable only through this field.
					viewPanel =  new ViewPanel();
				}

				// A null result leaves the table and counter unchanged, but the cursor is still
				// reset below.
				if (hs_Data != null) {

					if (flg.equals("data")) {
						viewPanel.setHt_Data(hs_Data);
					} else {
						viewPanel.setHs_Data(hs_Data);
					}

					// The old table is removed first because BorderLayout.CENTER holds one
					// component; the listeners are attached again because they belong to the old
					// table.
					pnlData.remove(scrollTable);
					ArrayList arrayTitle = (ArrayList) hs_Data.get("name");
					ArrayList arrayData = (ArrayList) hs_Data.get("value");
					scrollTable = new ScrollTable(arrayTitle, arrayData, true, frame);
					scrollTable.getTable().addMouseListener(new TableSelection());
					scrollTable.getTable().addKeyListener(new TableKeySelection());
					pnlData.add(scrollTable, BorderLayout.CENTER);
					// Setting the top component and divider again puts the split back at 350
					// pixels after the table swap.
					split.setTopComponent(pnlData);
					split.setDividerLocation(350);

					if (scrollTable.getRowMaxCnt() > 0) {
						lblCnt.setText("  " + String.valueOf(scrollTable.getRowNo()) + " / "
								+ String.valueOf(scrollTable.getRowMaxCnt()));
					} else {
						lblCnt.setText("  ");
					}

					repaint();

					// If the table's preferred width is larger than the tab, auto-resize is
					// switched off so columns keep their preferred widths; otherwise all columns
					// stretch to fill, e.g. a 900-pixel table in an 800-pixel tab gets
					// AUTO_RESIZE_OFF.
					if (mainPanel.getTab().getWidth() < getScrollTable().getTable().getPreferredSize().getWidth()) {
						getScrollTable().getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
					} else {
						getScrollTable().getTable().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
					}

				}

				MouseCursor.setDefaultCursol(frame);
				// SQLのエラーチェックにより中断
			} catch (Exception ex) {
				ex.printStackTrace();
				MouseCursor.setDefaultCursol(frame);
				JOptionPane.showConfirmDialog(frame, ex.getMessage(), error_title, JOptionPane.DEFAULT_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
			}

		}
	}

	/**
	 * スクロールテーブルを取得します。
	 * @return スクロールテーブル
	 */
	public ScrollTable getScrollTable() {
		return scrollTable;
	}

	/**
	 * SQL入力テキストペインを取得します。
	 * @return SQL入力テキストペイン
	 */
	public JTextPane getText() {
		return text;
	}

	void graph_btn_actionPerformed(ActionEvent e) {

		// The same ViewPanel check as the output button; the controller receives this whole panel,
		// so it can reach the current scroll table through getScrollTable.
		if ((ViewPanel) mainPanel.getTab().getSelectedComponent() != null) {
			viewPanel = (ViewPanel)mainPanel.getTab().getSelectedComponent();
		}

		if (viewPanel != null && ((flg.equals("data") && viewPanel.getHt_Data() != null) ||
				(flg.equals("datapnl") && viewPanel.getHs_Data() != null))){
			MainWindow.getController().graph(this);
		}

	}

	/**
	 * The counter is updated when a key is released in the table, after the key has moved the
	 * selection. It is left unchanged when the table is empty.
	 */
	class TableKeySelection extends KeyAdapter {
		public void keyReleased(KeyEvent e) {

			if (scrollTable.getRowMaxCnt() > 0) {
				lblCnt.setText("  " + String.valueOf(scrollTable.getRowNo()) + " / "
						+ String.valueOf(scrollTable.getRowMaxCnt()));
			}
		}
	}

	/**
	 * On a Tab typed without modifiers, moves focus to the run button and rewrites the editor text
	 * with one character removed before the caret.
	 */
	class TextKeyListener extends KeyAdapter {

		public void keyTyped(KeyEvent e) {

			int pos;
			int max;
			String str;

			if (e.getKeyChar() == '\t' && e.getModifiers() == 0) {
				pos = text.getCaretPosition();
				max = text.getText().length();
				str = text.getText();

				// デフォルトのtab処理を無効化
				btn.requestFocus(true);

				// Caret 0 sets the text back unchanged, which also covers empty text; a caret
				// inside drops the character before it, e.g. "abc" with caret 2 becomes "ac"; a
				// caret at the end drops the last character.
				if (pos == 0) {
					text.setText(str.substring(pos));
				} else if (pos > 0 && pos < max) {
					text.setText(str.substring(0, pos - 1) + str.substring(pos));
				} else {
					text.setText(str.substring(0, max - 1));
				}
			}
		}

	}

	/**
	 * Updates the counter when the mouse is pressed in the table; as with the key listener, an
	 * empty table leaves the label as it is.
	 */
	class TableSelection extends MouseAdapter {
		public void mousePressed(MouseEvent e) {

			if (scrollTable.getRowMaxCnt() > 0) {
				lblCnt.setText("  " + String.valueOf(scrollTable.getRowNo()) + " / "
						+ String.valueOf(scrollTable.getRowMaxCnt()));
			}
		}
	}
}
