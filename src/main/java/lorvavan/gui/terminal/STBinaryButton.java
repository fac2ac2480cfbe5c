/*
 * A button standing for one cached binary value. A click opens a non-modal JBTextDialog just to
 * the right of the button, showing the file's bytes as a hex dump made by toHex, with the file's
 * size below. The colour passed in sets both the text and a one-pixel border.
 */
package lorvavan.gui.terminal;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.border.LineBorder;

import jp.ne.zallenor.unofficial.io.EMBinaryReader;

/**
 * バイナリデータボタン. A click shows the cached bytes in hexadecimal with their size.
 */
public class STBinaryButton extends JBBinaryButton implements ActionListener {
	private File data;

	public STBinaryButton(File aData, Color aColor) {
		super();
		data = aData;

		addActionListener(this);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);

		setColor(aColor);
	}

	public void setColor(Color aColor) {
		setBorder(new LineBorder(aColor, 1, false));
		setForeground(aColor);
	}

	/**
	 * 16 bytes a line, as offset and hexadecimal pairs.
	 */
	static String toHex(byte[] aData) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < aData.length; i++) {
			if (i % 16 == 0) {
				if (i > 0) text.append("\n");
				// Each line begins with its offset in 8 hex digits; with 20 bytes, the second line
				// begins 00000010 and holds 4 pairs.
				text.append(String.format("%08X :", i));
			}
			// Masking with 0xFF prints a negative byte such as -1 as FF, not FFFFFFFF.
			text.append(String.format(" %02X", aData[i] & 0xFF));
		}
		return text.toString();
	}

	/**
	 * データ表示ダイアログを表示します.
	 */
	private void showBinaryDialog() {
		try {
			final JBTextDialog dialog = new JBTextDialog(null, "データ表示", false);
			try {
				EMBinaryReader reader = new EMBinaryReader(data.getAbsolutePath());
				reader.load();
				dialog.dataTextArea.append(toHex(reader.show()));
				reader.close();
			} catch (Exception aException) {
				// If reading fails, the dialog shows a failure message in place of the dump.
				dialog.dataTextArea.append("データ読込失敗しました!!");
			}
			// The size comes from the file itself, so it is shown even when reading failed; a
			// missing file gives 0.
			dialog.infoLabel.setText(" サイズ : " + data.length() + "Byte");
			dialog.closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent aEvent) {
					dialog.setVisible(false);
					dialog.dispose();
				}
			});
			dialog.setSize(400, 200);

			Dimension frmSize = getSize();
			// getLocationOnScreen throws when the button is not showing; the outer catch then
			// drops the dialog without a message.
			Point loc = getLocationOnScreen();
			dialog.setLocation(frmSize.width + loc.x, loc.y);
			dialog.setVisible(true);
		} catch (Exception aException) {
		}
	}

	public void actionPerformed(ActionEvent aEvent) {
		if (aEvent.getSource().equals(this)) showBinaryDialog();
	}

	public void processMouseEvent(MouseEvent aEvent) {
		if (aEvent.getID() == MouseEvent.MOUSE_ENTERED)
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		super.processMouseEvent(aEvent);
	}
}
