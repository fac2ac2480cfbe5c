/*
 * A completion picker tied to one STComplementEventListener. The owner fills the table list with
 * setTables, each table selection sends a column request, and the owner answers with setColumns. A
 * double click or Enter on either list sends the entry's name as a completion and closes the
 * dialog; Escape or the window's close button closes it without one. Every close hides and
 * disposes the dialog and then tells the listener, so the listener must be set before the dialog
 * is used.
 */
package lorvavan.gui.terminal;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lorvavan.gui.terminal.event.STComplementEvent;
import lorvavan.gui.terminal.event.STComplementEventListener;

/**
 * 入力補完ダイアログ. The tables on the left, the chosen table's columns on the right, each entry
 * reading "NAME / TYPE". Selecting a table asks for its columns; a double click or Enter on an
 * entry puts its bare name in and closes the dialog.
 */
public class STComplementDialog extends JDialog {
	private JList tableList = new JList();
	private JList columnList = new JList();
	private STComplementEventListener complementListener;

	public STComplementDialog(Frame aParent, String aTitle, boolean aModal) {
		super(aParent, aTitle, aModal);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		columnList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JPanel panel = new JPanel(new GridLayout(1, 2));
		panel.add(new JScrollPane(tableList));
		panel.add(new JScrollPane(columnList));
		getContentPane().add(panel, BorderLayout.CENTER);

		tableList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent aEvent) {
				// Skips the intermediate events while a selection is being dragged, and the null
				// selection left when setTables replaces the list.
				if (!aEvent.getValueIsAdjusting() && tableList.getSelectedValue() != null) {
					complementListener.requestColumns(new STComplementEvent(STComplementEvent.REQUEST_COLUMN,
							getName(tableList.getSelectedValue())));
				}
			}
		});
		MouseAdapter mouse = new MouseAdapter() {
			public void mouseClicked(MouseEvent aEvent) {
				// Any click count of two or more acts, so a triple click also completes, using the
				// current selection.
				if (aEvent.getClickCount() >= 2) complement((JList) aEvent.getSource());
			}
		};
		KeyAdapter key = new KeyAdapter() {
			public void keyPressed(KeyEvent aEvent) {
				if (aEvent.getKeyCode() == KeyEvent.VK_ENTER) {
					// Consumed so that the list's own key handling does not act on the same key.
					aEvent.consume();
					complement((JList) aEvent.getSource());
				} else if (aEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
					aEvent.consume();
					close();
				}
			}
		};
		tableList.addMouseListener(mouse);
		columnList.addMouseListener(mouse);
		tableList.addKeyListener(key);
		columnList.addKeyListener(key);

		setSize(400, 250);
	}

	public void setSTComplementEventListener(STComplementEventListener aListener) {
		complementListener = aListener;
	}

	public void setTables(Object[] aTables) {
		tableList.setListData(aTables);
		// Clears the columns, because they belonged to the previously selected table.
		columnList.setListData(new Object[0]);
	}

	public void setColumns(Object[] aColumns) {
		columnList.setListData(aColumns);
	}

	/**
	 * "EMP / TABLE" gives "EMP".
	 */
	private static String getName(Object aEntry) {
		// Removes everything from the first whitespace-slash-whitespace to the end; an entry
		// without " / " comes back unchanged.
		return aEntry.toString().replaceFirst("\\s+/\\s+.*$", "");
	}

	private void complement(JList aList) {
		Object entry = aList.getSelectedValue();
		if (entry != null) {
			complementListener.requestComplement(new STComplementEvent(STComplementEvent.REQUEST_COMPLEMENT, getName(entry)));
			close();
		}
	}

	private void close() {
		setVisible(false);
		dispose();
		complementListener.closeComplement();
	}

	protected void processWindowEvent(WindowEvent aEvent) {
		// Closing through the window button goes through close, so the listener is told, just as
		// with Escape.
		if (aEvent.getID() == WindowEvent.WINDOW_CLOSING) {
			close();
		}
		super.processWindowEvent(aEvent);
	}
}
