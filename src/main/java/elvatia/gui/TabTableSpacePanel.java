/*
 * Wraps the tablespace map of a DBData in a scrolling table, with the map's "name" list as column
 * titles and its "value" list as rows. A null map leaves the panel empty and clears sql_flag for
 * the caller to check.
 */
package elvatia.gui;

import elvatia.util.ScrollTable;
import elvatia.util.db.DBData;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JPanel;

public class TabTableSpacePanel extends JPanel{
	private boolean sql_flag = true;

	public TabTableSpacePanel(DBData dbdata){
		this(dbdata.getHs_tablespace());
	}

	TabTableSpacePanel(HashMap hs_TableSpace){
		if(hs_TableSpace != null){
			ArrayList arrayTitle = (ArrayList)hs_TableSpace.get("name");
			ArrayList arrayData = (ArrayList)hs_TableSpace.get("value");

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
