package elvatia.gui;

import elvatia.util.db.DBData;

/**
 * データファイル情報: the data files, shown as TabTableSpacePanel shows the tablespaces.
 */
public class TabDataFilePanel extends TabTableSpacePanel{

	public TabDataFilePanel(DBData dbdata){
		super(dbdata.getHs_datafile());
	}
}
