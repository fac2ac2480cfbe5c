/*
 * Presents a dialog for keeping a list of named database connection entries and for opening a
 * connection from them. Entries live in a map copied from the main window when the dialog is
 * built. Each key is a registered name, and each value is the encrypted bytes of user, password,
 * host, SID and port joined by colons. Adding, registering on connect and deleting each change
 * that map, hand it back to the main window and rebuild the tree's leaves from its keys. Selecting
 * a leaf decrypts its value back into the input fields, and connecting builds a DBData from the
 * field values.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DBSet extends JDialog implements ActionListener {

    /**
     * Receives the owner frame passed to the constructor.
     */
    Object obj;
    Border border1;
    GridBagLayout gBLayoutDoc = new GridBagLayout();
    JButton btnConnect = new JButton();
    JButton btnDel = new JButton();
    JButton btnCancel = new JButton();
    JLabel lblUser = new JLabel();
    JLabel lblSID = new JLabel();
    JLabel lblPass = new JLabel();
    JPasswordField txtPass = new JPasswordField();
    JTextField txtUser = new JTextField();
    JTextField txtHost = new JTextField();
    JTextField txtSID = new JTextField();
    JPanel pnlDoc = new JPanel();
    JScrollPane sclList = new JScrollPane();
    JButton btnAdd = new JButton();
    JTextField txtName = new JTextField();
    JLabel lblHost = new JLabel();
    JLabel lblName = new JLabel();
    //タイトル
    String title = "接続先一覧";
    //ツリーのノード
    DefaultMutableTreeNode top = new DefaultMutableTreeNode("DB一覧");
    //登録名と暗号化した接続情報
    private HashMap htmap = new HashMap();
    /**
     * Built in jbInit around the root node. saveDBInfo and the delete handler call reload on it,
     * so neither may run before jbInit has finished.
     */
    protected DefaultTreeModel treeModel;
    /**
     * Its selection listener, set up in jbInit, fills the input fields from the chosen entry.
     */
    JTree tree;
    Frame parent = null;
    private JTextField txtPort = new JTextField();
    private JLabel lblPort = new JLabel();

    /**
     * Window events are enabled so that processWindowEvent receives the close request. Any
     * exception from building the components is printed, and the dialog is still constructed,
     * possibly only partly built.
     */
    public DBSet(Frame parent) {
    	super(parent);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
        	obj = parent;
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only events whose source is the add button close the dialog; events from any other source
     * are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnAdd) {
            cancel();
        }
    }

    //データベース一覧に追加
    void btnAdd_actionPerformed(ActionEvent e) {
    	//入力が正しいかチェックする
    	String name = txtName.getText().trim();
    	// The password is taken as typed, without trimming, so spaces at either end stay part of
    	// it; every other field is trimmed.
    	String user = txtUser.getText().trim();
    	String pass = new String(txtPass.getPassword());
    	String host = txtHost.getText().trim();
    	String sid = txtSID.getText().trim();
    	String port = txtPort.getText().trim();

    	// Checks run in field order and stop at the first failure, moving focus to that field. The
    	// name is required here but optional when connecting.
    	if(!Validate.required(name, "登録名を入力してください。", MainWindow.getInstance().getFrame())){
    		txtName.requestFocus();
    		return;
    	}

    	if(!Validate.required(user, "ユーザ名を入力してください。", MainWindow.getInstance().getFrame())){
    		txtUser.requestFocus();
    		return;
    	}

    	if(!Validate.required(pass, "パスワードを入力してください。", MainWindow.getInstance().getFrame())){
    		txtPass.requestFocus();
    		return;
    	}

    	if(!Validate.required(host, "ホスト名を入力してください。", MainWindow.getInstance().getFrame())){
    		txtHost.requestFocus();
    		return;
    	}

    	if(!Validate.required(sid, "SIDを入力してください。", MainWindow.getInstance().getFrame())){
    		txtSID.requestFocus();
    		return;
    	}

    	if(!Validate.required(port, "Portを入力してください。", MainWindow.getInstance().getFrame())){
    		txtPort.requestFocus();
    		return;
    	}

    	// Runs only after all six fields pass, so the duplicate-name message never appears while
    	// another field is still empty.
    	if(!Validate.repeat(htmap, name, "登録名が重複しています。別の名前に変えてください。", MainWindow.getInstance().getFrame())){
    		txtName.requestFocus();
    		return;
    	}

    	// Example: user scott, password tiger, host dbhost, SID XE and port 1521 give
    	// scott:tiger:dbhost:XE:1521, which the tree listener splits back apart.
    	String val = user + ":" + pass + ":" + host + ":" + sid + ":" + port;
    	//暗号化して登録する
    	if(!saveDBInfo(val, name)){
    		// The fields keep their values after a failure, so the entry can be retried.
    		JOptionPane.showConfirmDialog(MainWindow.getInstance().getFrame(),
    				"接続情報の登録に失敗しました。",
    				"エラー",
    				JOptionPane.DEFAULT_OPTION,
    				JOptionPane.INFORMATION_MESSAGE);
    	}

    }

    //ダイアログを閉じる
    void btnCancel_actionPerformed(ActionEvent e) {
        dispose();
    }

    //データベースに接続する
    void btnConnect_actionPerformed(ActionEvent e) {
    	// The name is read but not validated; it only decides whether registration is offered
    	// below.
    	String name = txtName.getText().trim();
    	String user = txtUser.getText().trim();
    	String pass = new String(txtPass.getPassword());
    	String host = txtHost.getText().trim();
    	String sid = txtSID.getText().trim();
    	String port = txtPort.getText().trim();

    	//入力が正しいかチェックする
    	if(!Validate.required(user, "ユーザ名を入力してください。", MainWindow.getInstance().getFrame())){
    		txtUser.requestFocus();
    		return;
    	}

    	if(!Validate.required(pass, "パスワードを入力してください。", MainWindow.getInstance().getFrame())){
    		txtPass.requestFocus();
    		return;
    	}

    	if(!Validate.required(host, "ホスト名を入力してください。", MainWindow.getInstance().getFrame())){
    		txtHost.requestFocus();
    		return;
    	}

    	if(!Validate.required(sid, "SIDを入力してください。", MainWindow.getInstance().getFrame())){
    		txtSID.requestFocus();
    		return;
    	}

    	if(!Validate.required(port, "Portを入力してください。", MainWindow.getInstance().getFrame())){
    		txtPort.requestFocus();
    		return;
    	}

    	// An existing name is never overwritten here, and without a name nothing is registered. The
    	// connection always uses the field values as typed, even if they differ from the stored entry.
    	if(name.length() > 0 && !htmap.containsKey(name)){
    		//登録名が一覧に存在しない場合、登録するかを確認する
	    	int ret = JOptionPane.showConfirmDialog(MainWindow.getInstance().getFrame(),
										                    "接続先を登録しますか？",
										                    "確認",
										                    JOptionPane.YES_NO_OPTION,
										                    JOptionPane.INFORMATION_MESSAGE);
	    	// Declining leaves the map unchanged, and the connection attempt below runs either
	    	// way.
	    	if(ret == JOptionPane.YES_OPTION){
	    		//接続先情報をメインウィンドウのHashMapに登録
    	    	String val = user + ":" + pass + ":" + host + ":" + sid + ":" + port;
	        	// A failed save only shows an error; it does not stop the connection attempt.
	        	if(!saveDBInfo(val, name)){
	        		JOptionPane.showConfirmDialog(MainWindow.getInstance().getFrame(),
	        				"接続情報の登録に失敗しました。",
	        				"エラー",
	        				JOptionPane.DEFAULT_OPTION,
	        				JOptionPane.INFORMATION_MESSAGE);
	        	}
	    	}
    	}

    	//接続を試みる
    	MouseCursor.setWaitCursol(this);
    	// The wait cursor is shown only while DBData is constructed. It is restored before the
    	// result is checked, so it comes back on both outcomes.
    	DBData dbdata = new DBData(user, pass, host, sid, port);
    	MouseCursor.setDefaultCursol(this);
    	//接続が失敗したらエラーメッセージを表示して強制的にリターンする
    	if(dbdata.isConnect_flag()){
    		//タブを追加してダイアログを閉じる
        	String tabname = user + "@" + sid;
        	// With user scott and SID XE the tab is titled scott@XE. The dialog closes only after
        	// the tab has been added.
        	MainWindow.getController().addTab(tabname, dbdata);
            dispose();
    	}else{
    		JOptionPane.showConfirmDialog(MainWindow.getInstance().getFrame(),
    									  "DBに接続できませんでした。",
    									  "接続エラー",
    									  JOptionPane.DEFAULT_OPTION,
    									  JOptionPane.INFORMATION_MESSAGE);
    		// The dialog stays open with its fields intact so the values can be corrected.
    		return;
    	}
    }

    //データベース一覧から削除
    void btnDel_actionPerformed(ActionEvent e) {
    	//ノードが選択されていなければエラーメッセージ
		TreePath currentSelection = tree.getSelectionPath();
		// With nothing selected, an error is shown and no confirmation is asked.
		if (currentSelection != null) {
			int ret = JOptionPane.showConfirmDialog(MainWindow.getInstance().getFrame(),
													"削除してもよいですか？",
												    "削除確認",
												    JOptionPane.YES_NO_OPTION);
			// Only Yes deletes; No or closing the dialog keeps the entry.
			if(ret != JOptionPane.YES_OPTION){
				return;
			}
			DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) (currentSelection.getLastPathComponent());
			MutableTreeNode parent = (MutableTreeNode) (currentNode.getParent());
			// The root node has no parent, so choosing it and confirming changes nothing; only
			// leaves, each named by a map key, are removed.
			if (parent != null) {
				// The leaf's text is its map key, because createNodes builds each leaf from a key.
				String key = currentNode.toString();
				//HashMapから削除
				htmap.remove(key);
				//テキストの表示を空にする
				txtName.setText("");
				txtUser.setText("");
				txtPass.setText("");
				txtHost.setText("");
				txtSID.setText("");
				// The port returns to 1521, the same default jbInit sets, instead of being
				// emptied.
				txtPort.setText("1521");
				//ツリーにも反映させる
				MainWindow.getInstance().setHtmap(htmap);
		        // The leaves are rebuilt from the reduced map and the model is reloaded, so the
		        // removed name leaves the tree.
		        createNodes();
		        treeModel.reload();

			}
		}else{
    		JOptionPane.showConfirmDialog(MainWindow.getInstance().getFrame(),
    									  "削除する登録名を選択してください。",
    									  "削除エラー",
    									  JOptionPane.DEFAULT_OPTION,
    									  JOptionPane.INFORMATION_MESSAGE);
		}
    }

    //ウィンドウを閉じる
    void cancel() {
        dispose();
    }

    //画面のコンポーネントを構築
    private void jbInit() throws Exception  {
        // Builds the form, wires each button to its handler, loads the map and builds the tree.
        // The tree has to exist before any handler that reloads treeModel can run.
        this.setSize(400, 280);
        this.setTitle(title);

        lblUser.setText("ユーザ名：");

        btnDel.setText("削除");
        // Each button gets its own listener that forwards to the matching handler method.
        btnDel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnDel_actionPerformed(e);
            }
        });
        pnlDoc.setLayout(gBLayoutDoc);
        btnAdd.setToolTipText("");
        btnAdd.setText("追加");
        btnAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnAdd_actionPerformed(e);
            }
        });

        lblSID.setText("SID：");
        lblPass.setText("パスワード：");
        lblHost.setText("ホスト名：");
        btnConnect.setText("接続");
        btnConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnConnect_actionPerformed(e);
            }
        });
        btnCancel.setText("閉じる");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCancel_actionPerformed(e);
            }
        });
        lblName.setText("登録名：");

		lblPort.setText("Port：");
		txtPort.setToolTipText("");
		// 1521 is the starting port, and the delete handler restores the same value when it clears
		// the fields.
		txtPort.setText("1521");

		//文書部分をフレームに配置する
        getContentPane().add(pnlDoc, BorderLayout.CENTER);

        //-----ここから文書部分----
        //登録名
        pnlDoc.add(txtName, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 2, 5), 0, 0));

        //ユーザ名
        pnlDoc.add(lblUser, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
        // Column 0 holds the tree across rows 0 to 9, column 1 the labels, and columns 2 and 3 the
        // fields. Rows 0 to 5 hold name, user, password, host, SID and port, whatever order these
        // add calls come in.
        pnlDoc.add(txtUser, new GridBagConstraints(2, 1, 2, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 3, 2, 5), 0, 0));

        //SID
        pnlDoc.add(lblSID, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
        pnlDoc.add(txtSID, new GridBagConstraints(2, 4, 2, 1, 0.0, 0.0
                ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 3, 2, 5), 0, 0));

        //パスワード
        pnlDoc.add(lblPass, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
        pnlDoc.add(txtPass, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 3, 2, 5), 0, 0));

        //ホスト名
        pnlDoc.add(lblHost, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
        pnlDoc.add(txtHost, new GridBagConstraints(2, 3, 2, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 3, 2, 5), 0, 0));

        //ツリー一覧
        pnlDoc.add(sclList, new GridBagConstraints(0, 0, 1, 10, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 130, 0));

        //登録名
        pnlDoc.add(lblName, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 2, 5), 0, 0));

        //btn一覧に追加
        pnlDoc.add(btnAdd, new GridBagConstraints(1, 7, 2, 1, 1.0, 1.0
        		,GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 1), 0, 0));

        //btn一覧から削除
        pnlDoc.add(btnDel, new GridBagConstraints(3, 6, 1, 2, 0.0, 1.0
        		,GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 1, 2, 5), 0, 0));

        //btn接続
        pnlDoc.add(btnConnect, new GridBagConstraints(1, 8, 2, 1, 1.0, 0.0
        		,GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 5, 1), 0, 0));

        //btn閉じる
        pnlDoc.add(btnCancel, new GridBagConstraints(3, 8, 1, 1, 0.0, 0.0
        		,GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(2, 1, 5, 5), 0, 0));

        //Port
		pnlDoc.add(lblPort, new GridBagConstraints(1, 5, 1, 2, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						2, 0, 0, 5), 0, 0));

		// The port field sits on row 5 while its label spans rows 5 and 6, beside the delete
		// button's rows 6 and 7.
		pnlDoc.add(txtPort, new GridBagConstraints(2, 5, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 3, 0, 5), 0, 0));

		//-----ここまで文書部分----

        //ツリーのアイコン
        ImageIcon icon = new ImageIcon(elvatia.gui.MainWindow.class.getResource("images/db.jpg"));

        //ツリー作成
        //ここでメインウィンドウの設定リストを取得する
        htmap = (HashMap)MainWindow.getInstance().getHtmap().clone();
        // The map is a shallow clone, so keys added or removed here do not change the main
        // window's map object; the handlers pass this map to setHtmap instead. createNodes needs
        // only top and the map, so it can run before treeModel exists.
        createNodes();
        treeModel = new DefaultTreeModel(top);
        tree = new JTree(treeModel);
        // Only one node can be selected at a time, so the listener and the delete handler each
        // read a single path.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        // Only leaves get the database icon; all other nodes keep the renderer's defaults.
        renderer.setLeafIcon(icon);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
    			TreePath currentSelection = tree.getSelectionPath();
    			// The path is null when the selection is cleared, for example after reload, and
    			// then the fields are left as they are.
    			if (currentSelection != null) {
    				DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) (currentSelection.getLastPathComponent());
    				MutableTreeNode parent = (MutableTreeNode) (currentNode.getParent());
    				// Choosing the root fills nothing, because it has no parent.
    				if (parent != null) {
    					//登録されている接続情報を復号化して表示する
    					String key = currentNode.toString();
    	    			// The value is the encrypted byte array that saveDBInfo stored under this
    	    			// name.
    	    			byte[] valpass = (byte[])htmap.get(key);
    	    			String val;
    					try {
    						val = decode(valpass);
    					} catch (Exception ex) {
    						JOptionPane.showConfirmDialog(MainWindow.getInstance().getFrame(),
    								"接続情報の読み取りに失敗しました。",
    								"エラー",
    								JOptionPane.DEFAULT_OPTION,
    								JOptionPane.INFORMATION_MESSAGE);
    						// When decryption fails, the fields keep their previous contents.
    						return;
    					}
				    	// The stored value is user:password:host:SID:port. The password may hold
				    	// colons, so the user is read up to the first colon, host, SID and port from
				    	// the last three fields, and the password is what lies between.
				    	String[] fields = val.split(":", -1);
				    	String user = fields[0];
				    	String host = fields[fields.length - 3];
				    	String sid = fields[fields.length - 2];
				    	String port = fields[fields.length - 1];
				    	// Example: scott:a:b:dbhost:XE:1521 splits into six fields. Host, SID and
				    	// port are fields 3 to 5, and fields 1 and 2 are joined back into the
				    	// password a:b. The -1 limit keeps trailing empty fields, so the last
				    	// three indexes still line up.
				    	String pass = String.join(":", Arrays.copyOfRange(fields, 1, fields.length - 3));

				        txtUser.setText(user);
				        txtPass.setText(pass);
				        txtHost.setText(host);
				        txtSID.setText(sid);
				        // The name field shows the key, so pressing add again without renaming
				        // hits the duplicate check.
				        txtName.setText(key);
				        txtPort.setText(port);
    				}
    			}
            }
        });
        tree.setCellRenderer(renderer);
        sclList.getViewport().add(tree, null);

        // Whenever the dialog itself gains focus, focus moves on to the add button.
        this.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                btnAdd.requestFocus();
            }
        });

    }

    //ウィンドウイベント処理
    protected void processWindowEvent(WindowEvent e) {
        // Closing from the window frame disposes of the dialog the same way the close button does.
        // The event is then still passed on to JDialog's own handling.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            cancel();
        }
        super.processWindowEvent(e);
    }

    //ノードの作成
    private void createNodes() {
    	DefaultMutableTreeNode book = null;
    	// The root is emptied first, so rebuilding after each change leaves no stale or repeated
    	// leaves. Leaf order follows the HashMap's iteration order, which is unspecified and is
    	// neither insertion order nor name order.
    	top.removeAllChildren();

    	Iterator iter_key = htmap.keySet().iterator();
    	while(iter_key.hasNext()){
    		Object obj = iter_key.next();
    		book = new DefaultMutableTreeNode(obj);
    		top.add(book);
    	}
    }

    //復号化
    private String decode(byte[] cleartext) throws Exception{
    	// Re-initialises the main window's shared cipher with its key and parameters before
    	// doFinal, so it never depends on the mode a previous call left behind. The bytes are
    	// turned into a String with the platform default charset, the same charset encode uses for
    	// getBytes.
    	MainWindow.getInstance().getPbeCipher().init(Cipher.DECRYPT_MODE, MainWindow.getInstance().getPbeKey(), MainWindow.getInstance().getPbeParamSpec());
    	byte[] ciphertext = MainWindow.getInstance().getPbeCipher().doFinal(cleartext);
    	return new String(ciphertext);
    }

    //暗号化
    private byte[] encode(String data) throws Exception{
    	// Sets encrypt mode on the same shared cipher that decode uses, so encode and decode must
    	// not run concurrently.
    	MainWindow.getInstance().getPbeCipher().init(Cipher.ENCRYPT_MODE, MainWindow.getInstance().getPbeKey(), MainWindow.getInstance().getPbeParamSpec());
    	byte[] ciphertext = MainWindow.getInstance().getPbeCipher().doFinal(data.getBytes());
    	return ciphertext;
    }

    //暗号化して登録
    private boolean saveDBInfo(String val, String name){
    	//暗号化して登録する
		try {
			// An exception from encode, before the map is touched, or from any later step is
			// reported as false. A key that is already present would be replaced; btnConnect
			// checks that the name is absent before calling this method.
			byte[] valpass = encode(val);
			//ツリーにも反映させる
			htmap.put(name, valpass);
			MainWindow.getInstance().setHtmap(htmap);
	        createNodes();
	        // Reloading makes the tree show the leaves that createNodes just rebuilt from the
	        // updated map.
	        treeModel.reload();
			return true;
    	} catch (Exception ex) {
			return false;
		}
    }

}
