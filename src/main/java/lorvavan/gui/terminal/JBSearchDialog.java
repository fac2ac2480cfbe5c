/*
 * Builds a search dialog's components. The constructor calls jbInit to set the texts and layouts
 * and nest the panels, and pack then sizes the dialog to fit them. The fields are package-private
 * so that code in this package can read the text field and check boxes and attach listeners to the
 * buttons. No listener is attached here.
 */
package lorvavan.gui.terminal;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Search dialog layout: the key on top, the two options below it and the buttons at the bottom.
 * Subclasses wire up the fields and buttons.
 */
public class JBSearchDialog extends JDialog {
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JTextField textField = new JTextField();
	JPanel optionPanel = new JPanel();
	JCheckBox ignoreCheckBox = new JCheckBox();
	JCheckBox regexCheckBox = new JCheckBox();
	JPanel actionPanel = new JPanel();
	JButton searchButton = new JButton();
	JButton rsearchButton = new JButton();
	JButton closeButton = new JButton();

	public JBSearchDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		// A failure while building is only printed, as in JBInfoDialog.
		try {
			jbInit();
			// pack must come after jbInit, because it sizes the dialog from the components added
			// there.
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);
		// Left-aligned, with a 2-pixel horizontal gap and no vertical gap; the button row below
		// uses the same gaps, aligned right.
		optionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		actionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		ignoreCheckBox.setText("大文字小文字を区別する");
		regexCheckBox.setText("正規表現");
		searchButton.setText("次を検索");
		rsearchButton.setText("前を検索");
		closeButton.setText("閉じる");
		searchButton.setFocusPainted(false);
		rsearchButton.setFocusPainted(false);
		closeButton.setFocusPainted(false);

		getContentPane().add(panel1);
		panel1.add(textField, BorderLayout.NORTH);
		panel1.add(optionPanel, BorderLayout.CENTER);
		panel1.add(actionPanel, BorderLayout.SOUTH);
		optionPanel.add(ignoreCheckBox);
		optionPanel.add(regexCheckBox);
		actionPanel.add(searchButton);
		actionPanel.add(rsearchButton);
		actionPanel.add(closeButton);
	}
}
