/*
 * Opens a window listing database sessions from dbdata.getHs_session in a ScrollTable, with a
 * button that kills the selected session. The constructor builds everything through setData; when
 * getHs_session returns null nothing is added and isSql_flag turns false, so a caller can check it
 * before showing the window. The button handler refuses when no row is selected, the username is
 * null, or the row looks like one of this application's own connections. Otherwise it kills the
 * session and reloads the table rows from a fresh getHs_session.
 */
package elvatia.gui;

import elvatia.util.ScrollTable;
import elvatia.util.db.DBData;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * セッション情報パネル
 *
 */
public class SessionPanel extends JFrame{

private JButton btn = new JButton();
	private DBData dbdata;					//DBデータインスタンス
	private JPanel panel = new JPanel();
	private JPanel panel_btn = new JPanel();
	private ScrollTable scrollTable;
	private final int width = 600;			//パネル幅
	private final int height = 480;			//パネル高さ
	/**
	 * Starts true and turns false only when setData gets no session map.
	 */
	private boolean sql_flag; 				//セッション情報を取得できたかどうかを示す変数

	public SessionPanel(DBData dbdata){
		
		this.sql_flag = true; 
		this.dbdata = dbdata;
		setTitle("セッション情報");
		this.getContentPane().add(panel);
		setSize(width, height);
		setIconImage(Toolkit.getDefaultToolkit().createImage(MainWindow.class.getResource("images/pekoe.png")));
		setData();
	}

	/**
	 * Reads session id, serial, username and program from columns 0, 1, 2 and 7 of the selected
	 * row.
	 */
	void btn_actionPerformed(ActionEvent e){

		int row = scrollTable.getTable().getSelectedRow();

		if(row < 0){
			JOptionPane.showConfirmDialog(this, "切断するセッションを選択してください。", "エラー", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
		}else{
			//セッションIDを取得
			String sid = scrollTable.getTable().getValueAt(row, 0).toString();
			//シリアルNOを取得
			String serial = scrollTable.getTable().getValueAt(row, 1).toString();
			//USERNAME取得
			Object obj_name = scrollTable.getTable().getValueAt(row, 2);
			String username = "";
			//バックグランドプロセスは切断不可
			if(obj_name != null){
				username = obj_name.toString().trim();
				// Program names are compared after trimming with the fixed JDBC client name.
				String programname = scrollTable.getTable().getValueAt(row, 7).toString().trim();
				String prog = "JDBC Thin Client";
				JTabbedPane tab = MainWindow.getInstance().getTab_DB();
				if(tab != null){
					int cnt = tab.getTabCount();
		
					for(int i=0;i<cnt;i++){
						String tabname = tab.getTitleAt(i);
						// The part of each tab title before "@" is taken as that connection's
						// user, upper-cased to match the row's username.
						String user = tabname.substring(0, tabname.indexOf("@")).toUpperCase();
						if(user.equals(username) && programname.equals(prog)){
							JOptionPane.showConfirmDialog(this, "このセッションは本APで使用している可能性があります。\nセッションは切断できません。"
									, "エラー", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
							return;
						}
					}
				}
				try{
					// After the kill, the rows are reloaded so the killed session drops out of the
					// list.
					dbdata.killSession(sid, serial);
					//セッション情報を取得してJTableにセット
					HashMap hs_Session = dbdata.getHs_session();
					// A null map on reload leaves the old rows in place.
					if(hs_Session != null){
						ArrayList arrayData = (ArrayList)hs_Session.get("value");
						scrollTable.setTableData(arrayData);
					}
				}catch(Exception ex){
					JOptionPane.showConfirmDialog(this, ex.getMessage(), "エラー", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
				}
			}else{
				JOptionPane.showConfirmDialog(this, "このセッションは切断できません。", "エラー", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	public boolean isSql_flag() {
		return sql_flag;
	}

	//セッション情報設定処理
	private void setData(){

		//セッション情報を取得してJTableにセット
		HashMap hs_Session = dbdata.getHs_session();
		if(hs_Session != null){
			ArrayList arrayTitle = (ArrayList)hs_Session.get("name");
			ArrayList arrayData = (ArrayList)hs_Session.get("value");
			scrollTable = new ScrollTable(arrayTitle, arrayData, true, this);

			btn.setText("切断");
			btn.addActionListener( 
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						btn_actionPerformed(e);
					}
				});

			panel.setLayout(new BorderLayout());
			panel_btn.setLayout(new BorderLayout());
			panel_btn.add(btn, BorderLayout.EAST);
			panel.add(scrollTable, BorderLayout.CENTER);
			panel.add(panel_btn, BorderLayout.SOUTH);
		}else{
			sql_flag = false;
		}
	}
}
