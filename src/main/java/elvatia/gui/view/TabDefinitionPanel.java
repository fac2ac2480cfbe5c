/*
 * Shows a table object's definition as up to three stacked tables, built from the DBData's type,
 * constraint and index maps, each split into "name" column titles and "value" rows. For the
 * SEQUENCE catalog type only the type table is shown; for every other type the constraint and
 * index tables follow below it. A button asks the main controller for an "xls" output of the same
 * DBData.
 */
package elvatia.gui.view;

import elvatia.gui.MainWindow;
import elvatia.util.ScrollTable;
import elvatia.util.db.DBData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TabDefinitionPanel extends JPanel {

	private JButton btn;

	private DBData dbdata;

	private JLabel lblIndex;

	private JLabel lblLimitation;

	private JLabel lblModel;

	private JPanel pnlBtn;

	private JPanel pnlIndex;

	private JPanel pnlLimitation;

	private JPanel pnlMain;

	private JPanel pnlModel = new JPanel();

	private ScrollTable stableIndex;

	private ScrollTable stableLimitation;

	private ScrollTable stableModel;

/**
 * Constructor
 *
 */
	public TabDefinitionPanel(DBData dbdata) {

		pnlLimitation = new JPanel();
		pnlIndex = new JPanel();
		lblModel = new JLabel();
		lblLimitation = new JLabel();
		lblIndex = new JLabel();
		pnlMain = new JPanel();
		pnlBtn = new JPanel();
		btn = new JButton();

		this.dbdata = dbdata;

		setLayout(new BorderLayout());
		MainWindow main = MainWindow.getInstance();

		// ボタンパネル
		pnlBtn.setLayout(new BorderLayout());

		// 型定義（スクロールテーブル）
		HashMap hs_Model = dbdata.getHt_Model();
		// All three maps are read before the SEQUENCE check, so getHt_Model, getHt_Limitation and
		// getHt_Index must each return a map even for sequences.
		ArrayList arrayTitle_Model = (ArrayList) hs_Model.get("name");
		ArrayList arrayData_Model = (ArrayList) hs_Model.get("value");

		// 制約定義（スクロールテーブル）
		HashMap hs_Limitation = dbdata.getHt_Limitation();
		ArrayList arrayTitle_Limitation = (ArrayList) hs_Limitation.get("name");
		ArrayList arrayData_Limitation = (ArrayList) hs_Limitation.get("value");

		// 索引定義（スクロールテーブル）
		HashMap hs_Index = dbdata.getHt_Index();
		ArrayList arrayTitle_Index = (ArrayList) hs_Index.get("name");
		ArrayList arrayData_Index = (ArrayList) hs_Index.get("value");


		stableModel = new ScrollTable(arrayTitle_Model, arrayData_Model, true, main.getFrame());

		pnlMain.setLayout(new GridBagLayout());
		lblModel.setText("型");
		pnlModel.setLayout(new BorderLayout());
		// Row 0 gets weights of 1.0 in both directions and internal padding of 196 by 310 pixels,
		// so the type table asks for more height than the 196 by 140 padding of the two rows
		// below; the equal weights share any extra space among them.
		pnlMain.add(pnlModel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
																			GridBagConstraints.CENTER,
																			GridBagConstraints.BOTH,
																			new Insets(0, 0, 0, 0), 196, 310));
		// The comparison is exact and case-sensitive, and getCatalog_type must not be null; for
		// sequences stableLimitation and stableIndex stay null and their panels are never added.
		if (!dbdata.getCatalog_type().equals("SEQUENCE")) {
			lblLimitation.setText("制約");
			lblIndex.setText("索引");
			pnlIndex.setLayout(new BorderLayout());
			pnlLimitation.setLayout(new BorderLayout());
			stableLimitation = new ScrollTable(arrayTitle_Limitation, arrayData_Limitation, true, main.getFrame());
			stableIndex = new ScrollTable(arrayTitle_Index, arrayData_Index, true, main.getFrame());
			pnlMain.add(pnlLimitation, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
																GridBagConstraints.CENTER,
																GridBagConstraints.BOTH,
																new Insets(0, 0, 0, 0), 196, 140));
			pnlMain.add(pnlIndex, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
																GridBagConstraints.CENTER,
																GridBagConstraints.BOTH,
																new Insets(0, 0, 0, 0), 196, 140));
			pnlLimitation.add(lblLimitation, BorderLayout.NORTH);
			pnlIndex.add(lblIndex, BorderLayout.NORTH);
			pnlLimitation.add(stableLimitation, BorderLayout.CENTER);
			pnlIndex.add(stableIndex, BorderLayout.CENTER);
		}

		// The type table sits under its label in every case, so a sequence shows only this one
		// panel in the grid.
		pnlModel.add(lblModel, BorderLayout.NORTH);
		pnlModel.add(stableModel, BorderLayout.CENTER);
		pnlBtn.add(btn, BorderLayout.EAST);
		btn.setText("定義書出力");
		btn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btn_actionPerformed(e);
			}
		});

		add(pnlMain, BorderLayout.CENTER);
		add(pnlBtn, BorderLayout.SOUTH);
	}

	/**
	 * The final argument is null because this output needs no ViewPanel; it depends only on the
	 * DBData given to the constructor, not on any query result.
	 */
	void btn_actionPerformed(ActionEvent e) {
		MainWindow main = MainWindow.getInstance();
		MainWindow.getController().output(main.getFrame(), dbdata, "xls", null);
	}
}
