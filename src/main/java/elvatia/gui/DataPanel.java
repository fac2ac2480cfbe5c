package elvatia.gui;

import elvatia.gui.view.TabDataPanel;
import elvatia.util.db.DBData;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.JFrame;

// クエリ実行結果を表示するフレーム
public class DataPanel extends JFrame 
{
    private elvatia.gui.view.TabDataPanel tabDataPanel;
    
    public DataPanel(DBData dbdata)
    {
    	this.setSize(500, 600);
    	this.setTitle("SQL実行View");
    	
    	// タブパネルの生成
    	tabDataPanel = new elvatia.gui.view.TabDataPanel(this, dbdata);
    	this.getContentPane().add(tabDataPanel, BorderLayout.CENTER);

    	// アイコンイメージの生成
    	// The icon path resolves relative to MainWindow's package, so the image must sit in
    	// elvatia/gui/images beside that class.
    	java.awt.Image img = Toolkit.getDefaultToolkit().createImage(MainWindow.class.getResource("images/pekoe.png"));
        this.setIconImage(img);
        
    }

    public TabDataPanel getTabDataPanel()
    {
    	return tabDataPanel;
    }

}
