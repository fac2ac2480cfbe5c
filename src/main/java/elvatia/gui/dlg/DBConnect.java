/*
 * Collects user, password, host, SID and port in a login dialog and, once every field is filled
 * in, builds a DBData from them. A successful connection adds a tab named user@sid through the
 * main window's controller and closes the dialog. A failed one shows an error message and leaves
 * the dialog open for another attempt. The cancel button and window closing both end in dispose,
 * and jbInit lays out the form once from the constructor.
 */
package elvatia.gui.dlg;

import elvatia.gui.MainWindow;
import elvatia.util.MouseCursor;
import elvatia.util.Validate;
import elvatia.util.db.DBData;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.Border;

//DB接続
public class DBConnect extends JDialog implements ActionListener
{

	String title  = "ログイン";
	Object obj;

	private JLabel lblPort;
	JButton btnCancel;
	Frame parent = null;
	JLabel lblUser;
	JLabel lblSID;
	JLabel lblPass;
	JLabel lblHost;
	Border border1;
	JPanel pnlDoc;
	GridBagLayout gBLayoutDoc;
	JButton btnOk;
	static private JTextField txtHost = new JTextField();
	static private JPasswordField txtPass = new JPasswordField();
	static private JTextField txtSID = new JTextField();
	/**
	 * The fields are static and created only once, so their text is shared by every dialog
	 * instance.
	 */
	static private JTextField txtUser = new JTextField();
	/**
	 * Unlike the static text fields, the port field belongs to each instance, so every new dialog
	 * starts with the 1521 set in jbInit.
	 */
	private JTextField txtPort;

	public DBConnect(Frame parent){
		super(parent);
		lblUser = new JLabel();
	    btnCancel = new JButton();
	    pnlDoc = new JPanel();
	    gBLayoutDoc = new GridBagLayout();
	    btnOk = new JButton();
	    lblSID = new JLabel();
	    lblPass = new JLabel();
	    lblHost = new JLabel();
	    lblPort = new JLabel();
	    txtPort = new JTextField();

		// enableEvents lets processWindowEvent receive window events without a registered
		// WindowListener, which is how closing the window reaches cancel.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK); // ウィンドウを閉じる機能を実装。イベントをフックするメソッドを呼ぶ

		// An exception from jbInit is only printed, so the dialog can still appear with a partly
		// built form.
		try {
			obj = parent;
		    jbInit();
		}catch (Exception e) {
		    e.printStackTrace();
		}
	}

	/**
	 * An event is acted on here only when its source is btnOk, and then it just closes the dialog;
	 * the connect logic runs through the separate listener added in jbInit.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOk) {	// 接続ボタンからのイベントなら閉じる
		 cancel();
		}
	}

	void btnCancel_actionPerformed(ActionEvent e) {
	    dispose();
	}

	void btnOk_actionPerformed(ActionEvent e) {
		// The password is taken as entered, while the other fields are trimmed, so a field holding
		// only spaces counts as empty but spaces in the password are kept.
		String user = txtUser.getText().trim();
		String pass = new String(txtPass.getPassword());
		String host = txtHost.getText().trim();
		String sid = txtSID.getText().trim();
		String port = txtPort.getText().trim();


		// Fields are checked in the order user, password, host, SID, port. The first one that
		// Validate.required rejects stops the method and receives focus, so at most one field is
		// reported per click.
		if(!Validate.required(user,"ユーザ名を入力してください。",MainWindow.getInstance().getFrame() )){
			txtUser.requestFocus();
			return;
		}
		if(!Validate.required(pass,"パスワードを入力してください。",MainWindow.getInstance().getFrame() )){
			txtPass.requestFocus();
			return;
		}
		if(!Validate.required(host,"ホスト名を入力してください。",MainWindow.getInstance().getFrame() )){
			txtHost.requestFocus();
			return;
		}
		if(!Validate.required(sid,"SIDを入力してください。",MainWindow.getInstance().getFrame() )){
			txtSID.requestFocus();
			return;
		}
		if(!Validate.required(port,"Portを入力してください。",MainWindow.getInstance().getFrame() )){
			txtPort.requestFocus();
			return;
		}
		// The wait cursor is set only around the DBData construction, whose connect flag decides
		// the outcome below.
		MouseCursor.setWaitCursol(this);
		DBData dbdata = new DBData(user, pass, host, sid, port);
	    MouseCursor.setDefaultCursol(this);

	     if(dbdata.isConnect_flag()){
	        // For user "admin" and SID "db1", the new tab is named "admin@db1".
	        String tabname = user+"@"+sid;
	        MainWindow.getController().addTab(tabname, dbdata);
	        dispose();
	      }else{
			// The dialog stays open with the entered values, so the user can correct them and
			// press connect again.
			JOptionPane.showConfirmDialog(MainWindow.getInstance().getFrame(),
	        		"DBに接続できませんでした。", "接続エラー", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE );
	    }
	}

	void cancel() {
	    dispose();
	}
	  //コンポーネント初期化
	private void jbInit() throws Exception{
		  // The dialog is 300 by 210 pixels and gets its title from the title field.
		  setSize(300, 210);
		  setTitle(this.title);

		  lblUser.setText("ユーザ名：");

		  btnCancel.setText("キャンセル");
		  btnCancel.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      btnCancel_actionPerformed(e);
		    }
		  });

		  pnlDoc.setLayout(gBLayoutDoc);

		  btnOk.setToolTipText("");
		  btnOk.setText("接続");
		  btnOk.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      btnOk_actionPerformed(e);
		    }
		  });

		  lblSID.setText("SID：");

		  lblPass.setText("パスワード：");

		  lblHost.setText("ホスト名：");

		  lblPort.setText("Port：");

		  txtPort.setText("1521");


		  this.getContentPane().add(pnlDoc, BorderLayout.CENTER);
		  // Grid rows are user 0, password 1, host 2, SID 3, port 4 and buttons 6; labels span
		  // columns 0–1 and fields span columns 2–3. The add order below does not follow the row
		  // order. Only the user field has weightx 1.0, so columns 2–3 take any extra width.
		  pnlDoc.add(lblUser, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
		      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
		  pnlDoc.add(txtUser, new GridBagConstraints(2, 0, 2, 1, 1.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 2, 10), 0, 0));
		  pnlDoc.add(lblSID, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
		      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
		  pnlDoc.add(txtSID, new GridBagConstraints(2, 3, 2, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 2, 10), 0, 0));
		  pnlDoc.add(lblPass, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
		      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
		  pnlDoc.add(txtPass, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 2, 10), 0, 0));
		  pnlDoc.add(lblHost, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
		      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
		  pnlDoc.add(txtHost, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 2, 10), 0, 0));
		  // Cancel's weighty 1.0 takes the spare height, which pushes the button row to the
		  // bottom. OK sits in column 2 with 30 pixels of internal horizontal padding.
		  pnlDoc.add(btnCancel, new GridBagConstraints(3, 6, 1, 1, 0.0, 1.0
		      ,GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 10), 0, 0));
		  pnlDoc.add(btnOk, new GridBagConstraints(2, 6, 1, 1, 1.0, 0.0
		      ,GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(5, 10, 10, 5), 30, 0));
		  pnlDoc.add(lblPort, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0
				      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 2, 5), 0, 0));
		  pnlDoc.add(txtPort, new GridBagConstraints(2, 4, 2, 1, 0.0, 0.0
							,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 2, 10), 0, 0));

		  // Whenever the dialog window gains focus, focus moves to the connect button.
		  addFocusListener(new FocusAdapter() {
		    public void focusGained(FocusEvent e) {
		      btnOk.requestFocus();
		    }
		  });
	}
	// ウィンドウアクションイベント処理
	protected void processWindowEvent(WindowEvent e) {
	    // Closing the window runs cancel before the default handling, so the dialog is disposed
	    // rather than only hidden.
	    if(e.getID() == WindowEvent.WINDOW_CLOSING) cancel();
	    super.processWindowEvent(e);
	}
}
