/*
 * Builds the main window, whose content pane holds one scroll pane that starts empty. It also
 * builds a popup menu of five labelled items split by two separators. The items get their text but
 * no listeners, and the menu is not attached to any component here; a subclass wires the actions
 * and fills the scroll pane. The constructor turns on window events before jbInit runs, and any
 * exception from jbInit is only printed.
 */
package lorvavan.gui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

public class JBTerminalFrame extends JFrame {
	JPanel contentPane;
	BorderLayout borderLayout1 = new BorderLayout();
	JPopupMenu popupMenu = new JPopupMenu();
	JMenuItem copyPopupMenuItem = new JMenuItem();
	JMenuItem pastePopupMenuItem = new JMenuItem();
	JMenuItem selectPopupMenuItem = new JMenuItem();
	JMenuItem searchPopupMenuItem = new JMenuItem();
	JMenuItem clearPopupMenuItem = new JMenuItem();
	JScrollPane terminalScrollPane = new JScrollPane();

	/**
	 * Construct the frame
	 */
	public JBTerminalFrame() {
		// Delivers window events to this frame's processWindowEvent even when no window listener
		// is registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Component initialization
	 *
	 * @throws java.lang.Exception
	 */
	private void jbInit() throws Exception  {
		// The cast holds because Swing's root pane creates a JPanel as the default content pane.
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout1);
		// Gives the window a fixed starting size of 400 by 300 instead of calling pack.
		this.setSize(new Dimension(400, 300));
		this.setTitle("LorvaVan2ND");

		copyPopupMenuItem.setText("コピー");
		pastePopupMenuItem.setText("ペースト");
		selectPopupMenuItem.setText("全て選択");
		searchPopupMenuItem.setText("検索");
		clearPopupMenuItem.setText("クリア");

		// The vertical scroll bar always shows, while the horizontal one keeps its default
		// as-needed policy.
		terminalScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		// The menu order is copy, paste and select all, then a separator, search, another
		// separator, and clear last.
		popupMenu.add(copyPopupMenuItem);
		popupMenu.add(pastePopupMenuItem);
		popupMenu.add(selectPopupMenuItem);
		popupMenu.addSeparator();
		popupMenu.add(searchPopupMenuItem);
		popupMenu.addSeparator();
		popupMenu.add(clearPopupMenuItem);

		contentPane.add(terminalScrollPane, BorderLayout.CENTER);
	}
}
