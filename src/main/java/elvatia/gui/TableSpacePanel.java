/*
 * Opens a 600 by 480 window whose tabs are built from one DBData: database information, then
 * tablespaces, then data files. Each panel is built and added only if the one before it reported
 * data, so the chain stops at the first panel that fails.
 */
package elvatia.gui;

import elvatia.util.ScrollTable;
import elvatia.util.db.DBData;

import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TableSpacePanel extends JFrame{

	private final int height = 480;
	private final int width  = 600;
	private boolean sql_flag = true;
	private JPanel panel = new JPanel();
	private ScrollTable scrollTable;
	private JTabbedPane tab = new JTabbedPane();

	public TableSpacePanel(DBData dbdata){
		setTitle("DB情報");
		getContentPane().add(tab);
		setSize(width, height);
	    setIconImage(Toolkit.getDefaultToolkit().createImage(
	    		MainWindow.class.getResource("images/pekoe.png")));

	    //SGA情報
	    TabDBInformation tabdbinformation = new TabDBInformation(dbdata);
	    sql_flag = tabdbinformation.isSql_flag();
	    if(sql_flag){
	    	tab.addTab("SGA情報", tabdbinformation);

	    	//表領域情報
	    	TabTableSpacePanel tabtablespacepanel = new TabTableSpacePanel(dbdata);
	    	// sql_flag is overwritten at each step, so isSql_flag returns true only when all three
	    	// tabs were added.
	    	sql_flag = tabtablespacepanel.isSql_flag();
	    	if(sql_flag){
	    		tab.addTab("表領域情報", tabtablespacepanel);

	    		//データファイル情報
	    		TabDataFilePanel tabdatafilepanel = new TabDataFilePanel(dbdata);
	    		sql_flag = tabdatafilepanel.isSql_flag();
	    		if(sql_flag){
	    			tab.addTab("データファイル情報", tabdatafilepanel);
	    		}
	    	}
	    }
	}

	public boolean isSql_flag(){
		return sql_flag;
	}
}
