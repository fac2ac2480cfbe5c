/*
 * Button bound to one file; clicking it opens a non-modal STTextDialog with the file's contents,
 * placed just right of the button on screen. The given colour sets both the one-pixel border and
 * the text colour.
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

/**
 * バイナリデータボタン.
 */
public class STTextButton extends JBBinaryButton implements ActionListener{
	private File data;

  public STTextButton(File aData, Color aColor){
  	super();
  	data = aData;

		addActionListener(this);
		// Mouse events must be enabled for processMouseEvent to receive them; entering the button
		// then resets the cursor to the default arrow.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);

		// ボタンの色
		setColor(aColor);
	}

	public void setColor(Color aColor){
		setBorder(new LineBorder(aColor, 1, false));
		setForeground(aColor);
	}

	/**
	 * データ表示ダイアログを表示します.
	 */
	private void showBinaryDialog(){
  	// Any failure is swallowed and no dialog appears, including a constructor exception or
  	// getLocationOnScreen when the button is not showing.
  	try{
  		STTextDialog dialog = new STTextDialog(null, "データ表示", false, data);

  		// ボタンの右側に表示させる
  		Dimension frmSize = getSize();
  		Point loc = getLocationOnScreen();
  		// The dialog's left edge is the button's right edge: a button 80 wide at screen x 200 puts
  		// the dialog at x 280, same y.
  		dialog.setLocation(frmSize.width + loc.x, loc.y);

  		dialog.setVisible(true);
  	}
  	catch(Exception aException){
  	}
	}

	public void actionPerformed(ActionEvent aEvent){
		if(aEvent.getSource().equals(this)) showBinaryDialog();
	}

  /**
   * マウスイベントを処理するためにスーパークラスも呼び出します.
   */
  public void processMouseEvent(MouseEvent aEvent){
  	if(aEvent.getID() == MouseEvent.MOUSE_ENTERED)
  			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  	super.processMouseEvent(aEvent);
  }
}
