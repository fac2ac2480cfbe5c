/*
 * Shows a window that draws a relation diagram: one small scrollable table per selected database
 * table, listing its columns, with lines joining each column to the column it refers to.
 * setTable_vec is the public entry point (the Add-table menu opens RelationSet with this window
 * and dbdata). It starts a thread running run(), which rebuilds every ScrollTable, wires its mouse
 * and scroll listeners, and fills veccheck with relation entries from dbdata. PnlView.paint reads
 * veccheck and the scrollTable array to draw the lines. The mouse handlers move tables by their
 * headers and resize them from the bottom-right corner, repainting so the lines follow.
 */
package elvatia.gui;

import elvatia.gui.dlg.RelationSet;
import elvatia.util.MouseCursor;
import elvatia.util.ScrollTable;
import elvatia.util.db.DBData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;

//関連図作成クラス
public class RelationPanel extends JFrame implements Runnable{

    private DBData dbdata;						//DBデータインスタンス
    private final String error_title = "関連図作成エラー";
	private Vector table_vec;					//テーブル名Vector
	/**
	 * Flat list read in groups of four: an entry parsed as the index into scrollTable of the
	 * referring table, that table's column name, the referred table's name and the referred column
	 * name.
	 */
	private Vector veccheck;
	/**
	 * Every table box gets this width; sctable_h is the most height a box starts with.
	 */
	private int sctable_w;						//スクロールテーブル幅
	private int sctable_h;						//スクロールテーブル高さ
	/**
	 * Point inside the header where the press happened, kept as the grab offset for dragging.
	 */
	private int oldx;							//マウス押下時X座標
	private int oldy;							//マウス押下時Y座標
	private int x;								//テーブル移動後X座標
	private int y;								//テーブル移動後Y座標
	private JScrollPane scrollView;	//関連図スクロールビュー
    private PnlView pnlView;				//関連図パネル
	/**
	 * Indexed in step with table_vec; each table and its header carry their index as component
	 * name.
	 */
	private ScrollTable[] scrollTable;			//スクロールテーブル
	private JTableHeader[] header;		        //スクロールテーブルヘッダー

    /**
     * Leaves dbdata null and the frame unsized and untitled; only the DBData constructor sets
     * them.
     */
    public RelationPanel() {

    	scrollView = new JScrollPane();
		pnlView = new PnlView(this);
		veccheck = new Vector();
		sctable_w = 90;
		sctable_h = 120;
		oldx = 0;
		oldy = 0;
		x = 0;
		y = 0;

        try {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public RelationPanel(DBData dbdata) {

    	scrollView = new JScrollPane();
		pnlView = new PnlView(this);
		veccheck = new Vector();
		sctable_w = 90;
		sctable_h = 120;
		oldx = 0;
		oldy = 0;
		x = 0;
		y = 0;
        this.dbdata = dbdata;
		setSize(new Dimension(800, 600));
        setTitle("関連図");
        // The icon is loaded relative to MainWindow's class.
        setIconImage(Toolkit.getDefaultToolkit().createImage(MainWindow.class.getResource("images/pekoe.png")));
        try {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

	//テーブル追加設定画面表示処理
	public void ShowSet(){

		//画面表示位置取得
		Point loc = MainWindow.getInstance().getFrame().getLocation();
		//セットテーブル設定画面をインスタンス化
		RelationSet relationset = new RelationSet(this, dbdata);
		// Centres the dialog over the main window, e.g. a 1000-wide frame at x=100 and a 400-wide
		// dialog give x = 300 + 100 = 400.
		Dimension sessionSize = relationset.getSize();
		relationset.setLocation((MainWindow.getInstance().getFrame().getWidth() - sessionSize.width) / 2 + loc.x, (MainWindow.getInstance().getFrame().getHeight() - sessionSize.height) / 2 + loc.y);
		//画面表示
		relationset.setVisible(true);
	}
	
	//マウスアダプター設定処理（マウス抜け時）
	final void exited(MouseEvent e){

		// Restores the normal cursor when the pointer leaves a table.
		MouseCursor.setDefaultCursol(this);
	}

    //選択テーブルVector取得処理
	public Vector getTable_vec() {
		// Returns the list last passed to setTable_vec, or null before any call.
		return this.table_vec;
	}

	//マウスアダプター設定処理（テーブルヘッダーマウスドラッグ時）
    void header_mouseDragged(MouseEvent e) {
        // The header's name is the index set in run(), so it maps the event back to its table.
        String name=e.getComponent().getName();
        int i= Integer.parseInt(name);

        //テーブルの位置を取得
        x=scrollTable[i].getX();
        y=scrollTable[i].getY();

        //テーブルの位置を指定
        scrollTable[i].setLocation(x + e.getX() - oldx, y + e.getY() - oldy);
        // Repaints the panel so relation lines follow the moved table.
        repaint();
    }

    //マウスアダプター設定処理（テーブルヘッダーマウス押下時）
    void header_mousePressed(MouseEvent e){

		//初期位置のセット
		oldx = e.getX();
		// Stored in header coordinates, which header_mouseDragged compares against.
		oldy = e.getY();

		// A double-click analyses the table; column 0's title of each ScrollTable holds its table
		// name.
		if(e.getClickCount() == 2){
			JTabbedPane tab = MainWindow.getInstance().getTab_DB();
	    	// The cast needs the selected database tab to be a MainPanel.
	    	MainPanel mainPanel = (MainPanel)tab.getSelectedComponent();
	        String name=e.getComponent().getName();
	        int i= Integer.parseInt(name);

	        String c_type = "TABLE";
	        String c_name = scrollTable[i].getDataModel().getColumnName(0);
	        mainPanel.analysis(c_type, c_name);
		}
    }

    //パネル設定初期化
    private void jbInit() throws Exception {

    	JMenuItem menuItem = null;
        JMenuBar menuBar = new JMenuBar();
        //ツールメニューの生成とニーモニックの設定
        JMenu fileMenu = new JMenu("ツール(T)");
        fileMenu.setMnemonic('T');
        menuItem = new JMenuItem("テーブル追加(A)");
        // show is a field initializer, so it is set before either constructor body calls jbInit.
        menuItem.addActionListener(show);
        menuItem.setMnemonic('A');
        fileMenu.add(menuItem);
        menuBar.add(fileMenu);
        //メニューバーのセット
        setJMenuBar(menuBar);

        this.getContentPane().add(scrollView,BorderLayout.CENTER);
        //スクロールビューの設定
        scrollView.setViewportView(pnlView);
        //パネルレイアウト設定
        pnlView.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 20));
        //透明性設定
        pnlView.setOpaque(false);
    }

    //マウスアダプター設定処理（マウス進入時）
    final void moved(MouseEvent e){

		String name=e.getComponent().getName();
		int i= Integer.parseInt(name);

		//テーブルサイズを取得
		int swidth=scrollTable[i].getWidth();
		int sheight=scrollTable[i].getHeight();
		//テーブル行高を取得
		int th=scrollTable[i].getTable().getRowHeight();
		//テーブル最大行数を取得
		int tcnt=scrollTable[i].getTable().getRowCount();
		// Full content height: rows plus header row plus border, e.g. 5 rows at 16 pixels give
		// 5*16+16+9 = 105.
		int theight=(tcnt * th) + th + 9;
		// Only the bottom-right 10-pixel corner counts, e.g. x > 80 for a 90-wide box; every
		// branch inside it shows the resize cursor.
		if(e.getX() > swidth - 10 && e.getY() > sheight - 10){
			if(sheight < theight){
				MouseCursor.setResizeCursol(this);
			}else{
				if(e.getY() < theight){
					MouseCursor.setResizeCursol(this);
				}else{
					MouseCursor.setResizeCursol(this);
				}
			}
		}else{
			MouseCursor.setDefaultCursol(this);
		}
	}

    /**
     * Runs on the thread from setTable_vec and rebuilds the whole diagram each time, discarding
     * earlier tables and relations.
     */
    public void run(){

    	MouseCursor.setWaitCursol(this);
    	try{
			//画面オブジェクト初期化
			veccheck.removeAllElements();
			pnlView.removeAll();
			int cnt= table_vec.size();
			scrollTable = new ScrollTable[cnt];
			header = new JTableHeader[cnt];
			int maxwidth = 0;
			int maxheight = 0;

			for(int i=0;i<cnt;i++){
				String table_name = table_vec.get(i).toString();
				ArrayList array_title = new ArrayList();
				array_title.add(table_name);
				ArrayList array_column = dbdata.getColumnName(table_name);
				// The single title is the table name and each row is one of its columns.
				scrollTable[i]=new ScrollTable(array_title, array_column, false, null);

	            Border raisedbevel=BorderFactory.createRaisedBevelBorder();
	            Border loweredbevel=BorderFactory.createLoweredBevelBorder();
				//テーブルに境界線を設定
				scrollTable[i].setBorder(BorderFactory.createCompoundBorder(raisedbevel, loweredbevel));
	            scrollTable[i].setName(Integer.toString(i));
	            int rowcnt = (scrollTable[i].getTable().getRowCount()) + 1;
	            int rowheight = scrollTable[i].getTable().getRowHeight();
	            // Header row plus rows plus border, capped at sctable_h, e.g. 5 columns at 16
	            // pixels give 6*16+12 = 108 and 10 columns give 188, capped to 120.
	            int table_height = (rowcnt * rowheight) + 12;
	            if(table_height < sctable_h){
	    			scrollTable[i].setPreferredSize(new Dimension(sctable_w, table_height));
	            }else{
		            scrollTable[i].setPreferredSize(new Dimension(sctable_w, sctable_h));
	            }
	            pnlView.add(scrollTable[i],null);
				header[i] = scrollTable[i].getTable().getTableHeader();
				header[i].setName(Integer.toString(i));
				//データフィールドの順番交換を不可
				header[i].setReorderingAllowed(false);

				header[i].addMouseMotionListener(
					new MouseMotionAdapter(){
						public void mouseDragged(MouseEvent e){
							header_mouseDragged(e);
						}
					}
				);

				header[i].addMouseListener(
					new MouseAdapter(){
						public void mousePressed(MouseEvent e){
							header_mousePressed(e);
						}
					}
				);

				// Moving over a table updates the cursor; dragging resizes it from the corner.
				scrollTable[i].addMouseMotionListener(
					new MouseMotionAdapter(){
						public void mouseDragged(MouseEvent e){
							scrtable_mouseDragged(e);
						}
						public void mouseMoved(MouseEvent e){
							moved(e);
						}
					}
				);

				scrollTable[i].addMouseListener(
					new MouseAdapter(){
						public void mouseEntered(MouseEvent e){
							moved(e);
						}
						public void mouseExited(MouseEvent e){
							exited(e);
						}
					}
				);

				// Scrolling a table repaints so line endpoints follow the scrolled rows.
				scrollTable[i].getVerticalScrollBar().addAdjustmentListener(
						new AdjustmentListener(){
							public void adjustmentValueChanged(AdjustmentEvent e){
								scbarV_adjustmentValueChanged(e);
							}
						}
					);
				//関連テーブル情報（制約情報）をVectorに格納
				Vector vec = dbdata.getRelation(table_name, i);
				Enumeration enumeration = vec.elements();
				// A table's entries are added under PnlView.paint's lock, so it never sees part
				// of a group, and only after scrollTable[i] is set.
				synchronized(veccheck){
				while(enumeration.hasMoreElements()){
					veccheck.add(enumeration.nextElement());
				}
				}
			}

			//表示テーブル数が多い場合表示エリアを拡張
			if(cnt > 21){
				maxwidth = 1120;
				maxheight = (new Double(Math.ceil((cnt - 20) / 10.0))).intValue() * 130 + 450;
			}
			pnlView.setPreferredSize(new Dimension(maxwidth, maxheight));
			pnlView.setSize(new Dimension(maxwidth, maxheight));
			MouseCursor.setDefaultCursol(this);

    	}catch(Exception e){
    		MouseCursor.setDefaultCursol(this);
    		// Any failure, such as a query error from dbdata, restores the cursor and shows its
    		// message.
    		JOptionPane.showConfirmDialog(this, e.getMessage(), error_title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
    	}
    }

    //スクロールバーのアダプター設定
    void scbarV_adjustmentValueChanged(AdjustmentEvent e){

    	// Repaint lets PnlView.paint recompute line ends from the new viewport position.
    	repaint();
    }

    //マウスアダプター設定処理（テーブルマウスドラッグ時）
    void scrtable_mouseDragged(MouseEvent e){

		String name=e.getComponent().getName();
		int i= Integer.parseInt(name);

		//テーブルサイズを取得
	    int swidth=scrollTable[i].getWidth();
	    int sheight=scrollTable[i].getHeight();
	    //テーブル行高を取得
		int th=scrollTable[i].getTable().getRowHeight();
		//テーブル最大行数を取得
		int tcnt=scrollTable[i].getTable().getRowCount();
		// Same content height as the preferred size in run(), e.g. 5 rows at 16 pixels give 108.
		int theight=(tcnt * th) + th + 12;
		// Only a drag starting in the bottom-right 10-pixel corner resizes the box to the pointer.
		if(e.getX() > swidth - 10 && e.getY() > sheight - 10){
			if(sheight < theight){
				scrollTable[i].setSize(e.getX(), e.getY());
			}else{
				if(e.getY() < theight){
					scrollTable[i].setSize(e.getX(), e.getY());
				}else{
					// Once the box shows all rows, dragging below that height clamps it to the
					// content height.
					scrollTable[i].setSize(e.getX(), theight);
				}
			}
        }
		repaint();
		scrollTable[i].setViewportView(scrollTable[i].getTable());
    }

    //選択テーブルVector設定処理
	public void setTable_vec(Vector table_vec) {

		// Each call starts a new thread, and run() clears the previous diagram first.
		this.table_vec = table_vec;
		//関連図作成スレッドを開始
		Thread makeRelation = new Thread(this);
		makeRelation.start();
	}

    //テーブル追加メニューアクション処理
    public ActionListener show = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {

            ShowSet();
        }
    };

    /**
     * Draws relation lines under the tables, reading the outer frame's scrollTable array and
     * veccheck directly.
     */
    class PnlView extends JPanel{

    	private final RelationPanel relationPanel;

    	PnlView(RelationPanel relationPanel){
    		this.relationPanel = relationPanel;
    	}

        //関連線の描画処理
    	public void paint(Graphics g) {

        	// t_1 indexes the referring table and ta_1 the referred table.
        	int t_1 = 0;
        	int ta_1;

        	// Each loop takes four entries, so a list whose size is not a multiple of four throws
        	// NoSuchElementException. run() adds each table's groups under the same lock.
        	synchronized(veccheck){
        	Enumeration enumeration = veccheck.elements();

        	//線を描画
        	while(enumeration.hasMoreElements()){
        		Object table_name = enumeration.nextElement();
        		Object column_name = enumeration.nextElement();
				Object o_table = enumeration.nextElement();
        		Object o_col = enumeration.nextElement();

    			//主キー用定義
    			int o_t = 0;
				// A group with no referred table is skipped after all four entries were consumed.
				if(o_table == null) continue;
        		boolean flag = true;
				// Searches shown tables for the referred name; the last match wins, and none means
				// no line.
				for(int i=0;i<relationPanel.scrollTable.length;i++){
					//関連テーブルIndexを取得
					if(relationPanel.scrollTable[i] != null){
						if(o_table.equals(relationPanel.scrollTable[i].getDataModel().getColumnName(0))){
							o_t = i;
							flag = false;
						}
					}
				}

				//関連テーブルが表示されていない場合は描画しない
				if(flag)continue;

				t_1 = Integer.parseInt(table_name.toString());
				//列数を取得
				int cnt = relationPanel.scrollTable[t_1].getDataModel().getRowCount();
				int headw = relationPanel.scrollTable[t_1].getTable().getTableHeader().getHeight();
				int cellh = relationPanel.scrollTable[t_1].getTable().getRowHeight();
				// Vertical centre of the matching row, e.g. header 20, row height 16, column in
				// row 3: 20 + 8 + 48 = 76.
				int t_l_y = headw + (cellh / 2);
				for(int j=0;j<cnt;j++){
					if(column_name.equals(relationPanel.scrollTable[t_1].getDataModel().getValueAt(j,0))){
						t_l_y += cellh * j;
					}
				}
				ta_1 = o_t;
				//主キー列数を取得
				cnt = relationPanel.scrollTable[ta_1].getDataModel().getRowCount();
				int table_y = headw + (cellh / 2);
				for(int j=0;j<cnt;j++){
					if(o_col.equals(relationPanel.scrollTable[ta_1].getDataModel().getValueAt(j,0))){
						table_y += cellh * j;
					}
				}

		        // Scroll offsets of each table's viewport, subtracted so the line meets the row as
		        // currently scrolled.
		        int vy1 = new Double(relationPanel.scrollTable[ta_1].getViewport().getViewPosition().getY()).intValue();
		        int vy2 = new Double(relationPanel.scrollTable[t_1].getViewport().getViewPosition().getY()).intValue();
		        int x1 = relationPanel.scrollTable[ta_1].getX();
		        int y1 = relationPanel.scrollTable[ta_1].getY() + table_y;
		        int x2 = relationPanel.scrollTable[t_1].getX();
		        int y2 = relationPanel.scrollTable[t_1].getY() + t_l_y;
		        //主キーテーブル線の限界値を設定
		        int y1_max = relationPanel.scrollTable[ta_1].getY() + relationPanel.scrollTable[ta_1].getHeight();
		        //主キーテーブルをスクロールさせた時の描画設定
		        if(y1 - vy1 > relationPanel.scrollTable[ta_1].getY() + headw && y1 - vy1 < y1_max){
			        y1 = y1 - vy1;
		        }else{
					if(y1 - vy1 > relationPanel.scrollTable[ta_1].getY() + headw && y1 - vy1 > y1_max){
				        y1 = y1_max - 5;
					}else{
				        y1 = relationPanel.scrollTable[ta_1].getY() + headw;
					}
		        }
		        //関連キーテーブル線の限界値を設定
		        int y2_max = relationPanel.scrollTable[t_1].getY() + relationPanel.scrollTable[t_1].getHeight();
		        //関連キーテーブルをスクロールさせた時の描画設定
		        if(y2 - vy2 > relationPanel.scrollTable[t_1].getY() + headw && y2 - vy2 < y2_max){
			        y2 = y2 - vy2;
		        }else{
					if(y2 - vy2 > relationPanel.scrollTable[t_1].getY() + headw && y2 - vy2 > y2_max){
				        y2 = y2_max - 10;
					}else{
						y2 = relationPanel.scrollTable[t_1].getY() + headw;
					}
		        }

				// Lines run between facing edges, with an 8-pixel dot at the referring end; tables
				// at the same x get no line.
				if(x1 > x2){
					x2 = x2 + relationPanel.scrollTable[t_1].getWidth();
					g.drawLine(x1, y1, x2 + 4, y2 + 4);
					g.fillArc(x2, y2, 8, 8, 0, 360);
				}else{
					if(x2 > x1){
						x1 = x1 + relationPanel.scrollTable[ta_1].getWidth();
						g.drawLine(x1, y1, x2 - 4, y2 + 4);
						g.fillArc(x2 - 8, y2, 8, 8, 0, 360);
					}
				}
        	}
        	}

            // Painting children after the lines puts the tables on top of them.
            super.paint(g);
        }
    }
}
