package elvatia.gui;

import elvatia.util.ScrollTable;
import elvatia.util.db.DBData;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JPanel;

public class TabDataFilePanel extends JPanel{
	private boolean sql_flag = true;

	/**
	 * データファイル情報. A null map leaves the panel empty and sql_flag false.
	 */
	public TabDataFilePanel(DBData dbdata){
		HashMap hs_DataFile = dbdata.getHs_datafile();
		if(hs_DataFile != null){
			ArrayList arrayTitle = (ArrayList)hs_DataFile.get("name");
			ArrayList arrayData = (ArrayList)hs_DataFile.get("value");

			ScrollTable scrollTable = new ScrollTable(arrayTitle, arrayData, true, null);

			setLayout(new BorderLayout());
			this.add(scrollTable);
		}else{
			sql_flag = false;
		}
	}

	public boolean isSql_flag(){
		return sql_flag;
	}
}
