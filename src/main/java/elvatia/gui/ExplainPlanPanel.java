/*
 * Shows a window where the user types SQL and gets its execution plan as text from
 * DBData.ExplainPlan. jbInit stacks the input area and button over a read-only result area in a
 * vertical split pane. Clicking the button calls btnSql_actionPerformed, which cleans up the SQL,
 * asks DBData for the plan and either joins its rows into the result area or shows the error in a
 * dialog. PlanTextKeyListener reaches into this frame's input pane and button, so that pressing
 * Tab moves focus to the button instead of leaving a tab character in the SQL.
 */
package elvatia.gui;

import elvatia.util.db.DBData;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;

public class ExplainPlanPanel extends JFrame {
    
    private JLabel lblTitle;
    private JPanel pnlSql = new JPanel();
    private JPanel pnlBtn;
    private JButton btnSql;
    private JTextPane txtSql;
    private JScrollPane scrollSql;
    private JLabel lblResult;
    /**
     * Width and height are copied into the frame size by jbInit; changing them resizes the window
     * but not the split divider.
     */
    private final int width = 600;
    private final int height = 480;
    private JScrollPane scrollPlan;
    private JTextPane txtPlan;
    private JPanel pnlPlan;
    private JSplitPane SplitPane = new JSplitPane();

    private DBData dbdata;

    /**
     * All components must exist before jbInit runs, because jbInit wires and nests them. If jbInit
     * throws, the trace is printed and the frame stays partly built.
     */
    public ExplainPlanPanel(DBData dbdata) {
        
        pnlPlan = new JPanel();
        scrollSql = new JScrollPane();
        pnlBtn = new JPanel();
        txtSql = new JTextPane();
        btnSql = new JButton();
        scrollPlan = new JScrollPane();
        txtPlan = new JTextPane();
        lblTitle = new JLabel();
        lblResult = new JLabel();
        
        // 変数のセット
        try {
        	this.dbdata = dbdata;
       	
    		// ＵＩの初期化を行う
		    jbInit();
		    
        }
		catch(Exception e){
		    e.printStackTrace();
		}
    }
    
    /**
     * Reads the SQL, gets its plan and puts it in the result pane.
     */
    void btnSql_actionPerformed(java.awt.event.ActionEvent e)
    {
        // Clears the previous plan first, so a blank input or a failed call leaves the result pane
        // empty rather than stale.
        this.txtPlan.setText("");
        
        // After trimming, only one trailing semicolon is removed, e.g. "SELECT 1 FROM dual; "
        // becomes "SELECT 1 FROM dual"; blank input makes no call at all.
        String sql = txtSql.getText().trim();
        if (sql.length() > 0) {
            
            // 末尾の;を削除
            if (sql.substring(sql.length() - 1).equals(";"))
                sql = sql.substring(0, sql.length() - 1);
                
            // 実行計画の取得
            HashMap hm = dbdata.ExplainPlan(sql);
            // The map reports failure by holding an "Error" key; only without it is "Data" read as
            // a list of plan rows.
            if (!hm.containsKey("Error")) {
                ArrayList array = (ArrayList) hm.get("Data");
                Iterator iter = array.iterator();
                String plan = "";
                // cnt marks the first row, so the rows are joined with newlines and there is no
                // leading newline, e.g. rows A, B give "A\nB".
                int cnt = 0;
                while (iter.hasNext()) {
                    String str = iter.next().toString();
                    if (cnt == 0) 
                        plan = str;
                    else
                        plan = plan + "\n" + str;
                    cnt++;
                }
                txtPlan.setText(plan);
            }
            else {
                // On error the dialog is the only feedback, and the plan pane stays cleared.
                String error = hm.get("Error").toString();
                // エラーの場合表示して終わる。
                JOptionPane.showConfirmDialog(this, error, "エラー", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    // UIの初期化を行うメソッド
    private void jbInit() throws Exception
    {
    	// タイトルの設定
    	this.setTitle("実行計画");
    	
    	int sw = width;
		int sh = height;
    			
    	// サイズの設定
    	this.setSize(sw, sh);
    	
        // アイコンイメージの設定
        java.awt.Image img = Toolkit.getDefaultToolkit().createImage(MainWindow.class.getResource("images/pekoe.png"));
        this.setIconImage(img);
        
        SplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // The divider sits 200 pixels from the top, giving the SQL area that height at first.
        SplitPane.setDividerLocation(200);
        pnlSql.setLayout(new BorderLayout());
        btnSql.setText("解析");
        btnSql.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnSql_actionPerformed(e);
            }
        });
        pnlBtn.setLayout(new BorderLayout());
        pnlPlan.setLayout(new BorderLayout());
		txtSql.addKeyListener(
							  new PlanTextKeyListener(this));
        // The plan pane is output only.
        txtPlan.setEditable(false);
        lblTitle.setText("SQLを入力し、解析ボタンをクリックしてください。");
        lblResult.setText("解析結果");
        this.getContentPane().add(SplitPane, BorderLayout.CENTER);
        SplitPane.add(pnlSql, JSplitPane.TOP);
        SplitPane.add(pnlPlan, JSplitPane.BOTTOM);
        pnlPlan.add(scrollPlan, BorderLayout.CENTER);
        scrollPlan.getViewport().add(txtPlan, null);
        pnlSql.add(scrollSql, BorderLayout.CENTER);
        scrollSql.getViewport().add(txtSql, null);
        pnlSql.add(pnlBtn, BorderLayout.SOUTH);
        pnlBtn.add(btnSql, BorderLayout.EAST);
        pnlSql.add(lblTitle, BorderLayout.NORTH);
        pnlPlan.add(lblResult, BorderLayout.NORTH);
    }

	// キーリスナー用イベントアダプター
	static class PlanTextKeyListener extends KeyAdapter {
	    
		private final ExplainPlanPanel explainPlanPanel;

		PlanTextKeyListener(final ExplainPlanPanel explainPlanPanel) {
			this.explainPlanPanel = explainPlanPanel;
		}

	    /**
	     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	     */
	    public void keyTyped(KeyEvent e) {
	        
	        // タブキーを無視する。
	        if (e.getKeyChar() == KeyEvent.VK_TAB && e.getModifiers() == 0) {
	            // The caret and text are read before focus moves. The removal assumes the tab sits
	            // just before the caret: at caret 0 nothing is cut, inside the text the character
	            // at pos - 1 goes (e.g. "ab\tc" with caret 3 becomes "abc"), and at the end the
	            // last character is dropped.
	            int pos = explainPlanPanel.txtSql.getCaretPosition();
	            int max = explainPlanPanel.txtSql.getText().length();
	            String str = explainPlanPanel.txtSql.getText();
	            
	            // フォーカスを解析用ボタンに当てる。
	            explainPlanPanel.btnSql.requestFocus(true);
	            
	            // 文字列からTabを削除する。
	            if (pos == 0) 
	                explainPlanPanel.txtSql.setText(str.substring(pos));
	            else if (pos > 0 && pos < max) 
	                explainPlanPanel.txtSql.setText(str.substring(0, pos - 1) + 
	                                    str.substring(pos));
	            else	
	                explainPlanPanel.txtSql.setText(str.substring(0, max - 1));
	        }
	        
	    }
	}
	
	
}
