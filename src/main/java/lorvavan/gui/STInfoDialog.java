/*
 * Shows a modal, fixed-size message box on top of the layout built by JBInfoDialog. showDialog
 * creates the box, centres it over the parent, sets the title and message, and shows it. Because
 * the dialog is modal, the call blocks until the close button hides and disposes it.
 */
package lorvavan.gui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class STInfoDialog extends JBInfoDialog implements ActionListener {
	public STInfoDialog(Frame aParent) throws HeadlessException {
		super(aParent, "アプリケーションメッセージ", true);
		setGUI();
		// Runs after pack in the superclass constructor, so this fixed 400 by 250 size replaces
		// the packed size.
		setSize(400, 250);
	}

	public static void showDialog(Frame aParent, String aTitle, String aMessage) {
		STInfoDialog infoDialog = new STInfoDialog(aParent);

		Dimension dlgSize = infoDialog.getSize();
		// aParent must not be null here, because calling getSize on null throws
		// NullPointerException.
		Dimension frmSize = aParent.getSize();
		Point loc = aParent.getLocation();
		// For example, with an 800 by 600 frame at (100, 50) and a 400 by 250 dialog, the dialog
		// goes to x = (800 - 400) / 2 + 100 = 300 and y = (600 - 250) / 2 + 50 = 225.
		infoDialog.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);

		infoDialog.setDialogTitle(aTitle);
		infoDialog.setDialogMessage(aMessage);
		// The dialog is modal, so this call does not return until pushCloseButton disposes it.
		infoDialog.setVisible(true);
	}

	private void setGUI() {
		setResizable(false);
		closeButton.addActionListener(this);
	}

	private void setDialogTitle(String aTitle) {
		titleLabel.setText(aTitle);
	}

	private void setDialogMessage(String aMessage) {
		messageTextArea.setText(aMessage);
	}

	private void pushCloseButton() {
		setVisible(false);
		dispose();
	}

	public void actionPerformed(ActionEvent aEvent) {
		// Only the close button is registered with this listener, so any other source is ignored.
		if (aEvent.getSource().equals(closeButton)) {
			pushCloseButton();
		}
	}
}
