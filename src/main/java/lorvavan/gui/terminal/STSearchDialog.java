/*
 * Dialog that reads a search string and two options, then sends a search request to the one
 * registered listener. Button clicks and Enter in the text field arrive at actionPerformed, and
 * Escape arrives at keyPressed. Each of these goes to a push method that either builds an
 * STSearchEvent or closes the window. During construction the dialog registers itself as the
 * listener, and its own requestSearch and closeSearch do nothing, so requests go nowhere until a
 * caller calls setSTSearchEventListener after construction.
 */
package lorvavan.gui.terminal;

import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JOptionPane;

import lorvavan.gui.terminal.event.STSearchEvent;
import lorvavan.gui.terminal.event.STSearchEventListener;

/**
 * 文字列検索を行うダイアログ.
 */
public class STSearchDialog extends JBSearchDialog
		implements ActionListener, KeyListener, STSearchEventListener{
	/**
	 * Receives every search request and the close notice; only one listener is kept, and each call
	 * to setSTSearchEventListener replaces the previous one.
	 */
	private STSearchEventListener searchListener;

  public STSearchDialog(Frame aParent, String aTitle, boolean aModal)
  		throws HeadlessException{
    super(aParent, aTitle, aModal);

    setGUI();
    setSize(300, 120);
  }

	private void setGUI(){
		setResizable(false);

		textField.addActionListener(this);
		textField.addKeyListener(this);
		closeButton.addActionListener(this);
		searchButton.addActionListener(this);
		rsearchButton.addActionListener(this);

		setSTSearchEventListener(this);
	}

	public void setSearchKey(String aKey){
		textField.setText(aKey);
	}

	/**
	 * 検索イベントを受け取るようにします.
	 */
	public void setSTSearchEventListener(STSearchEventListener aListener){
		searchListener = aListener;
	}

	/**
	 * Hides the window, releases its window resources and tells the listener that the search has
	 * ended. Escape takes the same path.
	 */
	private void pushCloseButton(){
		setVisible(false);
		dispose();
		searchListener.closeSearch();
	}

	private void pushSearchButton(){
		String key = textField.getText();
		// A null or empty field sends no event; it shows an error box instead and leaves the
		// dialog open.
		if(key != null && key.length() > 0){
			searchListener.requestSearch(new STSearchEvent(STSearchEvent.SEARCH, key,
					!ignoreCheckBox.isSelected(), regexCheckBox.isSelected()));
		}
		else{
			JOptionPane.showMessageDialog(this, "検索文字列が入力されていません!!", "エラー",
				JOptionPane.ERROR_MESSAGE);
		}
	}

	private void pushRSearchButton(){
		String key = textField.getText();
		// Same check as the forward search; only the event type RSEARCH differs.
		if(key != null && key.length() > 0){
			searchListener.requestSearch(new STSearchEvent(STSearchEvent.RSEARCH, key,
					!ignoreCheckBox.isSelected(), regexCheckBox.isSelected()));
		}
		else{
			JOptionPane.showMessageDialog(this, "検索文字列が入力されていません!!", "エラー",
				JOptionPane.ERROR_MESSAGE);
		}
	}
	
  public void actionPerformed(ActionEvent aEvent){
    // Enter in the text field fires an action on textField, which runs a forward search just like
    // the search button.
    if(aEvent.getSource().equals(closeButton)) pushCloseButton();
    else if(aEvent.getSource().equals(searchButton)) pushSearchButton();
    else if(aEvent.getSource().equals(rsearchButton)) pushRSearchButton();
    else if(aEvent.getSource().equals(textField)) pushSearchButton();
  }

  public void keyTyped(KeyEvent aEvent){
  }

  public void keyReleased(KeyEvent e){
  }

  public void keyPressed(KeyEvent aEvent){
  	// ESCであれば、ボタンと同一動作とする
  	if(aEvent.getKeyCode() == KeyEvent.VK_ESCAPE){
  		// Consuming the key marks Escape as handled, so the component does not process it further
  		// after the dialog closes.
  		aEvent.consume();
  		// 閉じるボタンの実行
  		pushCloseButton();
  	}
  }

	/**
	 * 文字列検索の要求イベントを発行します.
	 * @param aEvent 文字列検索イベント
	 */
	public void requestSearch(STSearchEvent aEvent){
	}

	/**
	 * 文字列検索を終了します.
	 */
	public void closeSearch(){
	}
}
