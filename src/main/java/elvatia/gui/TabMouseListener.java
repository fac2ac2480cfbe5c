/*
 * Shows a popup over the inner tab pane of the selected database panel, offering reload and close
 * for the current tab. mousePressed rebuilds the popup and both items on every press, wiring
 * reload to this class's listener and close to the controller's closetab listener. The reload
 * listener re-reads the selected tab's title, splits it at the first colon and passes both parts
 * to the panel's analysis method.
 */
package elvatia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

public class TabMouseListener implements MouseListener{

	public void mouseClicked(MouseEvent aEvent){
	}

	public void mouseEntered(MouseEvent aEvent){
	}

	public void mouseExited(MouseEvent aEvent){
	}

	public void mousePressed(MouseEvent aEvent){
		this.popup = new JPopupMenu();
		this.reloadTab = new JMenuItem("リロード");
		this.closeTab = new JMenuItem("このタブを閉じる");

		JTabbedPane tab = MainWindow.getInstance().getTab_DB();
		MainPanel mainPanel = (MainPanel) tab.getSelectedComponent();
		JTabbedPane  tabtale = mainPanel.getTab();
		reloadTab.addActionListener(this.reload);
		closeTab.addActionListener(MainWindow.getController().closetab);
		// An empty inner pane gets no items and no popup, so neither action can run without a
		// selected tab.
		if(tabtale.getTabCount() > 0){
			popup.add(this.reloadTab);
			popup.add(this.closeTab);
			// Button 2 or button 3 opens the popup, and only while META_MASK is also set.
			if((aEvent.getModifiers() & InputEvent.BUTTON2_MASK)
					== InputEvent.BUTTON2_MASK) {
				if((aEvent.getModifiers() & InputEvent.META_MASK) != 0)	popup.show(tabtale, aEvent.getX(),aEvent.getY());
			} else if((aEvent.getModifiers() & InputEvent.BUTTON3_MASK)
					== InputEvent.BUTTON3_MASK) {
				if((aEvent.getModifiers() & InputEvent.META_MASK) != 0)	popup.show(tabtale, aEvent.getX(),aEvent.getY());
			}
		}
	}

	public void mouseReleased(MouseEvent aEvent){
	}

	public ActionListener reload = new ActionListener(){
		public void actionPerformed(ActionEvent ae){
			JTabbedPane tab = MainWindow.getInstance().getTab_DB();
			MainPanel mainPanel = (MainPanel) tab.getSelectedComponent();
			JTabbedPane tabtale = mainPanel.getTab();
			// For a title "TABLE:EMP", idx is 5, giving c_type "TABLE" and c_name "EMP"; any
			// further colons stay in c_name. A title without a colon makes idx -1, and substring
			// throws StringIndexOutOfBoundsException.
			String tab_title = tabtale.getTitleAt(tabtale.getSelectedIndex());

	        int idx = tab_title.indexOf(":");
	        String c_type = tab_title.substring(0,idx);
	        String c_name = tab_title.substring(idx+1);
	        mainPanel.analysis(c_type, c_name);
		}
	};

	private JPopupMenu popup;
	private JMenuItem reloadTab;
	private JMenuItem closeTab;
}
