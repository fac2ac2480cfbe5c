/*
 * Builds a message dialog with a title label across the top, a read-only text area in a scroll
 * pane in the centre, and one right-aligned button along the bottom. The constructor lays out the
 * components in jbInit and then sizes the window with pack. Nothing here reacts to the button or
 * fills in the title and text; a subclass has to wire those up. If jbInit or pack throws, the
 * stack trace is printed and the constructor still returns the partly built dialog.
 */
package lorvavan.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

public class JBInfoDialog extends JDialog {
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel messagePanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JLabel titleLabel = new JLabel();
	/**
	 * Left null until jbInit creates it, then used as the title label's border.
	 */
	Border border1;
	JScrollPane messageScrollPane = new JScrollPane();
	JTextArea messageTextArea = new JTextArea();
	JPanel actionPanel = new JPanel();
	FlowLayout flowLayout1 = new FlowLayout();
	JButton closeButton = new JButton();
	Border border2;

	public JBInfoDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			// jbInit must run before pack, because pack sizes the window from the components that
			// jbInit has already added.
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public JBInfoDialog() {
		// Gives no owner frame, an empty title and a non-modal dialog.
		this(null, "", false);
	}

	private void jbInit() throws Exception {
		border1 = BorderFactory.createLineBorder(Color.blue, 1);
		border2 = BorderFactory.createLineBorder(Color.BLACK, 1);
		panel1.setLayout(borderLayout1);
		messagePanel.setLayout(borderLayout2);
		// This background is painted only because setOpaque(true) is called below; a JLabel is not
		// opaque by default.
		titleLabel.setBackground(new Color(0, 102, 255));
		titleLabel.setFont(new Font("Serif", Font.BOLD, 16));
		titleLabel.setForeground(Color.white);
		titleLabel.setBorder(border1);
		titleLabel.setOpaque(true);
		// Placeholder text that stays until a caller replaces it with setText.
		titleLabel.setText("jLabel1");

		// pack() takes this 800 by 400 as the scroll pane's preferred size; the text area grows
		// with its text, and the scroll bars reach all of it.
		messageScrollPane.setPreferredSize(new Dimension(800, 400));
		// Read-only, so the text area only displays whatever text it is given.
		messageTextArea.setEditable(false);
		messageTextArea.setText("");

		actionPanel.setLayout(flowLayout1);
		// FlowLayout.RIGHT with zero gaps puts the single button flush against the panel's right
		// edge.
		flowLayout1.setAlignment(FlowLayout.RIGHT);
		flowLayout1.setHgap(0);
		flowLayout1.setVgap(0);
		closeButton.setFocusPainted(false);
		closeButton.setText("閉じる");

		// With both policies set to ALWAYS, the scroll bars show even when the text fits.
		messageScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		messageScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		// Builds the tree: panel1 goes in the content pane, the message panel in its centre, and
		// the button panel to its south.
		getContentPane().add(panel1);
		panel1.add(messagePanel,  BorderLayout.CENTER);
		messagePanel.add(titleLabel, BorderLayout.NORTH);
		messagePanel.add(messageScrollPane, BorderLayout.CENTER);
		// The text area goes into the viewport, so it is the view that the scroll pane moves.
		messageScrollPane.getViewport().add(messageTextArea, null);
		panel1.add(actionPanel, BorderLayout.SOUTH);
		actionPanel.add(closeButton, null);
	}
}
