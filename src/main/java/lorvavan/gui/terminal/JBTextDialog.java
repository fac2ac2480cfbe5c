/*
 * Builds a dialog for showing text. jbInit puts a read-only text area inside a scroll pane in the
 * centre, and a label with a right-aligned close button along the bottom; pack then sizes the
 * window. The components are package-private so that code in this package, such as STBinaryButton,
 * can fill in the text and label and attach the close action.
 */
package lorvavan.gui.terminal;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Data dialog layout: read-only scrolling text in the middle, an information line and a close
 * button at the bottom. Subclasses fill in the text and wire up the button.
 */
public class JBTextDialog extends JDialog {
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JScrollPane dataScrollPane = new JScrollPane();
	JTextArea dataTextArea = new JTextArea();
	JPanel actionPanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JLabel infoLabel = new JLabel();
	JButton closeButton = new JButton();

	public JBTextDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);
		actionPanel.setLayout(borderLayout2);
		dataTextArea.setEditable(false);
		closeButton.setFocusPainted(false);
		closeButton.setText("閉じる");

		getContentPane().add(panel1);
		panel1.add(dataScrollPane, BorderLayout.CENTER);
		// Makes the text area the scroll pane's viewport view, so that long text scrolls.
		dataScrollPane.getViewport().add(dataTextArea, null);
		panel1.add(actionPanel, BorderLayout.SOUTH);
		actionPanel.add(infoLabel, BorderLayout.CENTER);
		// The close button sits in its own flow panel on the east, keeping its preferred size
		// while the label takes the rest of the width.
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttonPanel.add(closeButton);
		actionPanel.add(buttonPanel, BorderLayout.EAST);
	}
}
