/*
 * When the dialog this listens to gains focus, that dialog's OK button requests focus instead.
 */
package elvatia.gui.dlg;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class OkFocusListener
	extends FocusAdapter {
	OkFocusListener(Output adaptee) {
		this.outer = adaptee;
	}

	public void focusGained(FocusEvent e) {
		outer.btnOk.requestFocus();
	}

	private final Output outer;

}
