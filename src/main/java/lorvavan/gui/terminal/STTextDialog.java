/*
 * Dialog that shows a file's bytes as text, along with the file size in bytes. The constructor
 * wires the close button and loads the file through EMBinaryReader. It then decodes the bytes with
 * the JISAutoDetect charset into the text area and writes the size into the info label.
 */
package lorvavan.gui.terminal;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import jp.ne.zallenor.unofficial.io.EMBinaryReader;

/**
 * データをテキストとして表示するためのダイアログです.
 */
public class STTextDialog extends JBTextDialog implements ActionListener{
	// データキャッシュ
	private File cache;

	public STTextDialog(Frame aParent, String aTitle, boolean aModal,
	                    File aData) throws Exception{
		super(aParent, aTitle, aModal);

		setGUI();
		setTextData(aData);
		setSize(300, 200);
	}

	private void setGUI(){
		closeButton.addActionListener(this);
	}

		/**
		 * データをセットします.
		 */
		private void setTextData(File aData) throws Exception{
			cache = aData;
			// The size is read before loading, so it still shows when reading fails; a missing
			// file reports 0.
			long size = cache.length();
			try{
				EMBinaryReader reader = new EMBinaryReader(cache.getAbsolutePath());

				reader.load();
				dataTextArea.append(new String(reader.show(), "JISAutoDetect"));
				reader.close();
			}
			catch(Exception aException){
				// A read or decode failure puts an error message in the text area instead of
				// propagating.
				dataTextArea.append("データ読込失敗しました!!");
			}

			// データ情報のセット
			StringBuffer info = new StringBuffer();
			info.append(" サイズ : ");
			info.append(size);
			info.append("Byte");

			infoLabel.setText(info.toString());
		}

	private void pushCloseButton(){
		this.setVisible(false);
		this.dispose();
	}

  public void actionPerformed(ActionEvent aEvent){
    if(aEvent.getSource().equals(closeButton)) pushCloseButton();
  }
}
