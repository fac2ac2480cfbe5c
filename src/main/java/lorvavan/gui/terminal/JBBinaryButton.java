package lorvavan.gui.terminal;

import javax.swing.JButton;

/**
 * Button placed in the terminal in place of a LOB value. Subclasses set its colour and what a
 * click shows.
 */
public class JBBinaryButton extends JButton {
	public JBBinaryButton() {
		super();
		setText("...");
		setFocusPainted(false);
		setContentAreaFilled(false);
	}
}
