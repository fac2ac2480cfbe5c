/*
 * Connects the main window's menu actions and window events to database work: each public listener
 * field is a ready-made handler that the window attaches, and the helper methods open dialogs or
 * manage the tabs that hold open connections. Every connection lives as a MainPanel inside one
 * JTabbedPane held by the window. addTab creates that pane on the first connection, and cutDB sets
 * it back to null when the last tab is closed. Because of this, most handlers first test the pane
 * for null, then check for a selected tab, and only then read the selected panel's DBData. Dialogs
 * and frames are centred over the main frame using a size and position captured once in the
 * constructor. Menu enabling is shared window state: cutAllDB, cutDB and windowActivated switch
 * the info menu, the disconnect item and the tool menu on or off together.
 */
package elvatia.gui;

import elvatia.gui.dlg.DBConnect;
import elvatia.gui.dlg.DBSet;
import elvatia.gui.dlg.Output;
import elvatia.gui.view.TabDataPanel;
import elvatia.gui.view.ViewPanel;
import elvatia.util.MouseCursor;
import elvatia.util.db.DBData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import lorvavan.gui.STTerminalFrame;

/**
 *
 *          メイン画面のコントローラー
 *
 */
public class MainController {
	/**
	 * The window this controller drives. Every listener reads the tab pane, frame and menus
	 * through it rather than keeping its own copies, so all handlers see the same null or non-null
	 * pane.
	 */
	final MainWindow main;
    /**
     * Frame position, read once in the constructor and used as the top-left offset when centring
     * every dialog and window opened here.
     */
    private Point    loc; //位置
    /**
     * Frame size snapshot. Together with loc it gives the centring rule x = (frmSize.width - w) /
     * 2 + loc.x, and the same for y. Moves or resizes of the frame after construction are not
     * reflected.
     */
    private Dimension    frmSize; //画面サイズ

    /**
      * コンストラクタ
      */
    public MainController(MainWindow aWindow) {
      // main must be assigned first because the next two lines reach the frame through it. The
      // frame size and position at this moment are what every later dialog is centred against.
      main = aWindow;
	  frmSize = main.getFrame().getSize();
      loc = main.getFrame().getLocation();
    }
    /**
      * アクションをセット
      */
    public ActionListener fileExit = new ActionListener() {
        // Disconnects every tab before handing control to the window's exit, the same order
        // windowClosing uses. Connections are therefore closed whether the user quits from the
        // menu or from the window's close button.
        public void actionPerformed(ActionEvent ae) {
			cutAllDB();
			main.exit(main);
		}
    };
    /**
     * Opens a connection tab. The first call builds the tab pane, publishes it on the window and
     * places it in the frame centre. Every call then wraps dbdata in a new MainPanel, appends it
     * under tabName and selects it. Example: with two tabs open, the new tab gets index 2, and
     * getTabCount() - 1 = 2 selects it.
     */
    public void addTab(String tabName, DBData dbdata) {
    		// A null pane means no connection is shown, either at start-up or after cutDB closed
    		// the last tab, so the pane and its mouse listener are rebuilt here.
    		if(main.getTab_DB() == null) {
    		    //タブ-設定
    			JTabbedPane tab_DB = new JTabbedPane();

    			MainTabMouseListener tml = new MainTabMouseListener(); 
    			
    			// The pane is stored on the window before the tab is added, so the getTab_DB()
    			// calls below return this same pane.
    			main.setTab_DB(tab_DB);
    			main.getFrame().getContentPane().add(tab_DB, BorderLayout.CENTER);
    			
    			// The mouse listener is attached only when a pane is created, so adding further
    			// tabs does not stack extra listeners on the same pane.
    			tab_DB.addMouseListener(tml);
    		}
    		MainPanel mainpanel = new MainPanel(dbdata);
    		main.getTab_DB().addTab(tabName, mainpanel);
    		main.getTab_DB().setSelectedIndex(main.getTab_DB().getTabCount() - 1);
    }

    /**
     * Calls dbCut on the DBData of each tab in index order. The tabs and the pane reference are
     * kept; only the connections and the three connection-dependent menus are turned off. Each
     * component is cast to MainPanel without a check, so every tab must hold one. With no pane,
     * nothing happens, menus included.
     */
    final void cutAllDB() {
		JTabbedPane tab = main.getTab_DB();
		if(tab != null) {
                // The count is read once before the loop; the loop neither adds nor removes tabs,
                // so the count stays valid throughout.
                int cnt = tab.getTabCount();
            for(int i=0; i<cnt; i++) {
					// The wait cursor is set and cleared inside the loop, so it is shown for each
					// disconnect in turn rather than once for the whole batch.
					MouseCursor.setWaitCursol(main.getFrame());
				MainPanel mainPanel = (MainPanel)tab.getComponentAt(i);
				mainPanel.getDbdata().getDbcontroller().dbCut();
				MouseCursor.setDefaultCursol(main.getFrame());
			}
			// Menus are disabled once, after all tabs are done, and only inside the null check, so
			// without a pane the menu state is left as it was.
			main.getInfoMenu().setEnabled(false);
			main.getMenuItem_DBCut().setEnabled(false);
			main.getToolMenu().setEnabled(false);
		}
    }

    public ActionListener version = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
			JOptionPane.showConfirmDialog(main.getFrame(),
											main.getVersion() + "\n" + main.getCopyright(),
											"バージョン",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
		}
    };

    //DB設定
    public ActionListener setDB = new ActionListener() {
        // showDialog opens the dialog as modal and blocks until it closes, so the wait cursor
        // stays over the main frame for as long as the settings dialog is open.
        public void actionPerformed(ActionEvent ae) {
            //砂時計
               MouseCursor.setWaitCursol(main.getFrame());
               DBSet dbset = new DBSet(main.getFrame());
               showDialog(dbset);
               MouseCursor.setDefaultCursol(main.getFrame());//砂時計解除
        }
    };
    //DB接続
    public ActionListener connectDB = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
           //砂時計
            MouseCursor.setWaitCursol(main.getFrame());
            // Uses the same modal pattern as setDB. This handler adds no tab itself; it only shows
            // the connect dialog and restores the cursor once the dialog is dismissed.
            DBConnect dbconnect = new DBConnect(main.getFrame());
            showDialog(dbconnect);
            MouseCursor.setDefaultCursol(main.getFrame());//砂時計解除
        }
    };
    //DB切断
    public ActionListener cutDB = new ActionListener() {
        // Disconnects only the selected connection and removes its tab. If that leaves the pane
        // empty, the pane reference is cleared, the frame content is emptied and repainted, and
        // the menus are disabled. The next addTab then starts from scratch, and the other handlers
        // fall back to the not-connected message.
        public void actionPerformed(ActionEvent ae) {
			JTabbedPane tab = main.getTab_DB();
		    if(tab != null) {
                        // An index of -1 means no tab is selected; nothing happens in that case,
                        // not even a message.
                        int select = tab.getSelectedIndex();
                if(select >=0) {
					//砂時計
					MouseCursor.setWaitCursol(main.getFrame());
					
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
					// dbCut runs before remove, so the panel's connection is closed while the
					// panel is still in the pane.
					mainPanel.getDbdata().getDbcontroller().dbCut();
					tab.remove(select);
					
					if(tab.getTabCount() ==0) {
						main.setTab_DB(null);
						// Clears every component from the content pane, leaving the frame blank
						// until addTab adds a new pane.
						main.getFrame().getContentPane().removeAll();
						main.getFrame().repaint();
						main.getInfoMenu().setEnabled(false);
						main.getMenuItem_DBCut().setEnabled(false);
						main.getToolMenu().setEnabled(false);
					}
					
					MouseCursor.setDefaultCursol(main.getFrame());//砂時計解除
				}
			}
        }
    };
    //タブを閉じる
    public ActionListener closetab = new ActionListener() {
        // Works one level down: inside the selected connection's MainPanel, it removes the
        // currently selected inner tab and leaves the connection open. If no inner tab is selected
        // (index -1), nothing is removed.
        public void actionPerformed(ActionEvent ae) {
			JTabbedPane tab = main.getTab_DB();
                int select = tab.getSelectedIndex();
            if(select >=0) {
				MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
				JTabbedPane tabtale = mainPanel.getTab();
                int select_table = tabtale.getSelectedIndex();
				if(select_table >=0) tabtale.remove(select_table);
			}
        }
    };
    //最新の状態に更新
    public ActionListener reloadTab = new ActionListener() {
        // Asks the selected connection panel to reload itself under a wait cursor. With no pane or
        // no selection it does nothing, unlike the handlers below, which report a missing
        // connection.
        public void actionPerformed(ActionEvent ae) {
			JTabbedPane tab = main.getTab_DB();
		    if(tab != null) {
                        int select = tab.getSelectedIndex();
                if(select >=0) {
					MouseCursor.setWaitCursol(main.getFrame());
					
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
					mainPanel.reload();
					
					MouseCursor.setDefaultCursol(main.getFrame());//砂時計解除
				}
			}
        }
    };
    //SQLビュー
    public ActionListener sqlview = new ActionListener() {
        // The handlers from here on share one flow. A null pane shows the not-connected notice,
        // and a pane with no selection does nothing. Otherwise a window is built for the selected
        // panel's DBData, centred using the snapshot, shown, and the wait cursor is cleared.
        public void actionPerformed(ActionEvent ae) {
            JTabbedPane tab = main.getTab_DB();
            if(tab != null) {
                     int select = tab.getSelectedIndex();
                if(select >=0) {
					MouseCursor.setWaitCursol(main.getFrame());
					
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
					DBData dbdata = mainPanel.getDbdata();
		    		DataPanel dataPanel = new DataPanel(dbdata);
					// Worked example of the centring: a frame of 800 by 600 at (100, 50) and a
					// panel of 400 by 300 give x = (800 - 400) / 2 + 100 = 300 and y = (600 - 300)
					// / 2 + 50 = 200. A panel wider than the frame gets a negative half-difference
					// and starts left of the frame's edge.
					Dimension sessionSize = dataPanel.getSize();
					dataPanel.setLocation((frmSize.width - sessionSize.width ) / 2 +loc.x,
											(frmSize.height - sessionSize.height ) / 2 + loc.y);
					dataPanel.setVisible(true);
					// Focus is requested after setVisible because a component must be showable
					// before it can take focus. This puts the caret in the data tab's text
					// component straight away.
					dataPanel.getTabDataPanel().getText().requestFocus(true);
					
					MouseCursor.setDefaultCursol(main.getFrame());
				}
			}else {
				JOptionPane.showConfirmDialog(main.getFrame(),
											"DBに接続されていません。",
											"確認",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
			}
        }
    };
    //リレーションビュー
    public ActionListener relationview = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
		    JTabbedPane tab = main.getTab_DB();
		    if(tab != null) {
                     int select = tab.getSelectedIndex();
                if(select >=0) {
					MouseCursor.setWaitCursol(main.getFrame());
					
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
					DBData dbdata = mainPanel.getDbdata();
		    		// ShowSet is called only after the panel is visible, so its setup runs against
		    		// a displayed window.
		    		RelationPanel relationPanel = new RelationPanel(dbdata);
					Dimension sessionSize = relationPanel.getSize();
					relationPanel.setLocation((frmSize.width - sessionSize.width ) / 2 +loc.x,
											(frmSize.height - sessionSize.height ) / 2 + loc.y);
					relationPanel.setVisible(true);
					relationPanel.ShowSet();
					
					MouseCursor.setDefaultCursol(main.getFrame());
				}
			}else {
				JOptionPane.showConfirmDialog(main.getFrame(),
											"DBに接続されていません。",
											"確認",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
			}
        }
    };
    //ライセンス登録
    public ActionListener license = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
		    // Opens whatever the connection state, needs no DBData, and is centred on the frame
		    // snapshot like the other windows.
		    License license = new License(main.getFrame(), "ライセンス登録", true);
            //表示位置調整
            Dimension sessionSize= license.getSize();
            license.setLocation((frmSize.width - sessionSize.width ) / 2 + loc.x,
	                              (frmSize.height - sessionSize.height ) / 2 + loc.y);
            license.setVisible(true);
        }
    };
    //データ出力
    public ActionListener output_Data = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            JTabbedPane tab = main.getTab_DB();
            if(tab != null) {
                     int select = tab.getSelectedIndex();
                if(select >=0) {
					MouseCursor.setWaitCursol(main.getFrame());
					
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
					DBData dbdata = mainPanel.getDbdata();
    		    	// The second argument selects the output kind inside OutputPanel. This handler
    		    	// and the next four differ only in this string: "data", "dataxls", "sql",
    		    	// "xls" and "ctl".
    		    	OutputPanel outputPanel = new OutputPanel(dbdata, "data");
					Dimension sessionSize = outputPanel.getSize();
					outputPanel.setLocation((frmSize.width - sessionSize.width ) / 2 +loc.x,
											(frmSize.height - sessionSize.height ) / 2 + loc.y);
					outputPanel.setVisible(true);
					
					MouseCursor.setDefaultCursol(main.getFrame());
				}
			}else {
				JOptionPane.showConfirmDialog(main.getFrame(),
											"DBに接続されていません。",
											"確認",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
			}
        }
    };
    //Excel出力
    public ActionListener output_DataXls = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            JTabbedPane tab = main.getTab_DB();
            if(tab != null) {
                     int select = tab.getSelectedIndex();
                if(select >=0) {
					MouseCursor.setWaitCursol(main.getFrame());
					
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
					DBData dbdata = mainPanel.getDbdata();
    		    	// Same flow as output_Data; only the flag passed to OutputPanel differs.
    		    	OutputPanel outputPanel = new OutputPanel(dbdata, "dataxls");
					Dimension sessionSize = outputPanel.getSize();
					outputPanel.setLocation((frmSize.width - sessionSize.width ) / 2 +loc.x,
											(frmSize.height - sessionSize.height ) / 2 + loc.y);
					outputPanel.setVisible(true);
					
					MouseCursor.setDefaultCursol(main.getFrame());
				}
			} else {
				JOptionPane.showConfirmDialog(main.getFrame(),
											"DBに接続されていません。",
											"確認",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
			}
        }
    };
    //SQL出力
    public ActionListener output_Sql = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            JTabbedPane tab = main.getTab_DB();
            if(tab != null) {
                     int select = tab.getSelectedIndex();
                if(select >=0) {
					MouseCursor.setWaitCursol(main.getFrame());
					
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
					DBData dbdata = mainPanel.getDbdata();
    		    	OutputPanel outputPanel = new OutputPanel(dbdata, "sql");
					Dimension sessionSize = outputPanel.getSize();
					outputPanel.setLocation((frmSize.width - sessionSize.width ) / 2 + loc.x,
											(frmSize.height - sessionSize.height ) / 2 + loc.y);
					outputPanel.setVisible(true);
					
					MouseCursor.setDefaultCursol(main.getFrame());
				}
			}else {
				JOptionPane.showConfirmDialog(main.getFrame(),
											"DBに接続されていません。",
											"確認",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
			}
        }
    };
    //定義書出力
    public ActionListener output_Definition = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            JTabbedPane tab = main.getTab_DB();
            if(tab != null) {
                     int select = tab.getSelectedIndex();
                if(select >=0) {
					MouseCursor.setWaitCursol(main.getFrame());
					
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
					DBData dbdata = mainPanel.getDbdata();
    		    	OutputPanel outputPanel = new OutputPanel(dbdata, "xls");
					Dimension sessionSize = outputPanel.getSize();
					outputPanel.setLocation((frmSize.width - sessionSize.width ) / 2 + loc.x,
											(frmSize.height - sessionSize.height ) / 2 + loc.y);
					outputPanel.setVisible(true);
					
					MouseCursor.setDefaultCursol(main.getFrame());
				}
			}else {
				JOptionPane.showConfirmDialog(main.getFrame(),
											"DBに接続されていません。",
											"確認",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
			}
        }
    };
    //ローダー定義ファイル出力
    public ActionListener output_Loader = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            JTabbedPane tab = main.getTab_DB();
            if(tab != null) {
                     int select = tab.getSelectedIndex();
                if(select >=0) {
					MouseCursor.setWaitCursol(main.getFrame());
					
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
					DBData dbdata = mainPanel.getDbdata();
    		    	OutputPanel outputPanel = new OutputPanel(dbdata, "ctl");
					Dimension sessionSize = outputPanel.getSize();
					outputPanel.setLocation((frmSize.width - sessionSize.width ) / 2 + loc.x,
											(frmSize.height - sessionSize.height ) / 2 + loc.y);
					outputPanel.setVisible(true);
					
					MouseCursor.setDefaultCursol(main.getFrame());
				}
			} else {
				JOptionPane.showConfirmDialog(main.getFrame(),
											"DBに接続されていません。",
											"確認",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
			}
        }
    };
    //Torque用スキーマ定義ファイル
    public ActionListener output_Torque = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            JTabbedPane tab = main.getTab_DB();
            if(tab != null) {
                     int select = tab.getSelectedIndex();
                if(select >=0) {
					MouseCursor.setWaitCursol(main.getFrame());
					
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
					DBData dbdata = mainPanel.getDbdata();
    		    	// Uses a separate panel class with its own flag, but otherwise follows the
    		    	// same build, centre and show flow as the OutputPanel handlers.
    		    	OutputTorquePanel outputPanel = new OutputTorquePanel(dbdata, "torque");
					Dimension sessionSize = outputPanel.getSize();
					outputPanel.setLocation((frmSize.width - sessionSize.width ) / 2 + loc.x,
											(frmSize.height - sessionSize.height ) / 2 + loc.y);
					outputPanel.setVisible(true);
					
					MouseCursor.setDefaultCursol(main.getFrame());
				}
			} else {
				JOptionPane.showConfirmDialog(main.getFrame(),
											"DBに接続されていません。",
											"確認",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
			}
        }
    };
    //セッション表示
    public ActionListener viewSession = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            JTabbedPane tab = main.getTab_DB();
            if(tab != null) {
                     int select = tab.getSelectedIndex();
                if(select >=0) {
					MouseCursor.setWaitCursol(main.getFrame());
					
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
		    		// The panel reports through isSql_flag whether its setup succeeded. When the
		    		// flag is false, the panel is never positioned or shown, but the wait cursor
		    		// is still cleared below.
		    		SessionPanel sessionPanel = new SessionPanel(mainPanel.getDbdata());
		    		if(sessionPanel.isSql_flag() == true) {
						Dimension sessionSize = sessionPanel.getSize();
						sessionPanel.setLocation((frmSize.width - sessionSize.width ) / 2 +loc.x,
												(frmSize.height - sessionSize.height ) / 2 + loc.y);
						sessionPanel.setVisible(true);
					}
					
					MouseCursor.setDefaultCursol(main.getFrame());
				}
			}else {
				JOptionPane.showConfirmDialog(main.getFrame(),
											"DBに接続されていません。",
											"確認",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
			}
        }
    };
    //コンソール
    public ActionListener console = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
           JTabbedPane tab = main.getTab_DB();
           if(tab != null) {
                     int select = tab.getSelectedIndex();
                if(select >=0) {
					MouseCursor.setWaitCursol(main.getFrame());
					
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
                    try {
                         // The terminal is sized to 650 by 420 before its size is read, so
                         // centring uses those values. For example, a main frame of 1024 by 768 at
                         // (0, 0) places it at (187, 174).
                         STTerminalFrame frame = new STTerminalFrame();
                        frame.setSize(650, 420);
                        frame.setTitle("コンソール");

                        //位置調整
                        Dimension sessionSize = frame.getSize();
                        frame.validate();

                        // The terminal receives the selected tab's existing connection object with
                        // "SQL" as the second argument, so it works on the same connection as the
                        // tab rather than opening a new one.
                        frame.setDBConnection(mainPanel.getDbdata().getDbcontroller().getConn(),"SQL");
                        frame.setLocation((frmSize.width - sessionSize.width ) / 2 +loc.x,
                                            (frmSize.height - sessionSize.height ) / 2 + loc.y);
                        frame.setIconImage(Toolkit.getDefaultToolkit().createImage(MainWindow.class.getResource("images/pekoe.png")));
                        frame.setVisible(true);
                    } catch(Exception er) {
						er.printStackTrace();
						JOptionPane.showConfirmDialog(main.getFrame(),
											"ターミナル起動に失敗しました。",
											"確認",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
					}
                    MouseCursor.setDefaultCursol(main.getFrame());
				}
			} else {
				JOptionPane.showConfirmDialog(main.getFrame(),
											"DBに接続されていません。",
											"確認",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
			}
        }
    };
    //テーブル領域の使用状況
    public ActionListener viewTableSpace = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            JTabbedPane tab = main.getTab_DB();
            if(tab != null) {
				int select = tab.getSelectedIndex();
				if(select >=0) {
					MouseCursor.setWaitCursol(main.getFrame());
					
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
		    		// Conditional display, as in viewSession: the table space panel is positioned
		    		// and shown only when isSql_flag is true.
		    		TableSpacePanel tablespacePanel = new TableSpacePanel(mainPanel.getDbdata());
		    		if(tablespacePanel.isSql_flag() == true) {
						Dimension sessionSize = tablespacePanel.getSize();
						tablespacePanel.setLocation((frmSize.width - sessionSize.width ) / 2 +loc.x,
													(frmSize.height - sessionSize.height ) / 2 + loc.y);
						tablespacePanel.setVisible(true);
					}
					
					MouseCursor.setDefaultCursol(main.getFrame());
				}
			} else {
				JOptionPane.showConfirmDialog(main.getFrame(),
											"DBに接続されていません。",
											"確認",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
			}
        }
    };
    //実行プランの表示設定へ移行
    public ActionListener plan = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            JTabbedPane tab = main.getTab_DB();
            if(tab != null) {
				int select = tab.getSelectedIndex();
				if(select >=0) {
					MouseCursor.setWaitCursol(main.getFrame());
					
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
					// Unlike the session and table space panels, the plan panel is shown
					// unconditionally once it is built.
					ExplainPlanPanel explainpanel = new ExplainPlanPanel(mainPanel.getDbdata());
					Dimension sessionSize = explainpanel.getSize();
					explainpanel.setLocation((frmSize.width - sessionSize.width ) / 2 + loc.x,
											(frmSize.height - sessionSize.height ) / 2 + loc.y);
					explainpanel.setVisible(true);
					MouseCursor.setDefaultCursol(main.getFrame());
				}
			} else {
				JOptionPane.showConfirmDialog(main.getFrame(),
											"DBに接続されていません。",
											"確認",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
			}
        }
    };

    /**
     * Opens an ExportPanel for the selected connection, with the same null, selection and centring
     * handling as the handlers above.
     */
    public ActionListener export = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            JTabbedPane tab = main.getTab_DB();
            if(tab != null) {
				int select = tab.getSelectedIndex();
				if(select >=0) {
					MouseCursor.setWaitCursol(main.getFrame());
			
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
					ExportPanel exportpanel = new ExportPanel(mainPanel.getDbdata());
					Dimension sessionSize = exportpanel.getSize();
					exportpanel.setLocation((frmSize.width - sessionSize.width ) / 2 + loc.x,
											(frmSize.height - sessionSize.height ) / 2 + loc.y);
					exportpanel.setVisible(true);
					
					MouseCursor.setDefaultCursol(main.getFrame());
				}
			} else {
				JOptionPane.showConfirmDialog(main.getFrame(),
											"DBに接続されていません。",
											"確認",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
			}
        }
    };

    //csv挿入文出力
    public ActionListener csv_Insert = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            JTabbedPane tab = main.getTab_DB();
            if(tab != null) {
				int select = tab.getSelectedIndex();
				if(select >=0) {
					MouseCursor.setWaitCursol(main.getFrame());
			
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
					DBData dbdata = mainPanel.getDbdata();
					// Builds the CSV insert window from the selected connection's DBData; no
					// connection check is made here beyond the tab tests.
					InsertCsv insertCsv = new InsertCsv(dbdata);
					Dimension sessionSize = insertCsv.getSize();
					insertCsv.setLocation((frmSize.width - sessionSize.width ) / 2 + loc.x,
											(frmSize.height - sessionSize.height ) / 2 + loc.y);
					insertCsv.setVisible(true);
					
					MouseCursor.setDefaultCursol(main.getFrame());
				}
			} else {
				JOptionPane.showConfirmDialog(main.getFrame(),
											"DBに接続されていません。",
											"確認",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
			}
        }
    };

    //SQL実行
    public ActionListener sql_Execute = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            JTabbedPane tab = main.getTab_DB();
            if(tab != null) {
				int select = tab.getSelectedIndex();
				if(select >=0) {
					MouseCursor.setWaitCursol(main.getFrame());
			
					MainPanel mainPanel = (MainPanel)tab.getSelectedComponent( );
					DBData dbdata = mainPanel.getDbdata();
					// Opens the same DataPanel class as sqlview, but does not move focus into its
					// text component after showing it.
					DataPanel sqlExecutePanel = new DataPanel(dbdata);
					Dimension sessionSize = sqlExecutePanel.getSize();
					sqlExecutePanel.setLocation((frmSize.width - sessionSize.width ) / 2 + loc.x,
										    	(frmSize.height - sessionSize.height ) / 2 + loc.y);
					sqlExecutePanel.setVisible(true);
				
					MouseCursor.setDefaultCursol(main.getFrame());
				}
            } else {
					JOptionPane.showConfirmDialog(main.getFrame(),
											"DBに接続されていません。",
											"確認",
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.INFORMATION_MESSAGE);
				}
        }
    };

    //ウインドウリスナ
    public WindowAdapter windowExit = new WindowAdapter() {
        // Re-syncs the menus each time the frame is activated. They are enabled when a pane exists
        // and a tab is selected, and disabled when there is no pane. A pane with no selected tab
        // leaves them unchanged.
        public void windowActivated(WindowEvent e) {
            JTabbedPane tab = main.getTab_DB();
            if(tab != null) {
                     int select = tab.getSelectedIndex();
                if(select >=0) {
					main.getInfoMenu().setEnabled(true);
					main.getMenuItem_DBCut().setEnabled(true);
					main.getToolMenu().setEnabled(true);
				}
            }else {
				main.getInfoMenu().setEnabled(false);
				main.getMenuItem_DBCut().setEnabled(false);
				main.getToolMenu().setEnabled(false);
            }
        }
        // Uses the same disconnect-then-exit order as fileExit, so closing the window also closes
        // every connection first.
        public void windowClosing(WindowEvent e) {
			cutAllDB();
            main.exit(main);
        }
    };
    
    /**
     * Builds a graph window for an existing data tab and centres it on the frame snapshot; it
     * reads no tab or connection state.
     */
    public void graph(TabDataPanel tabDatapanel) {
    	GraphPanelSet graphPanelSet = new GraphPanelSet(tabDatapanel);
		Dimension sessionSize = graphPanelSet.getSize();
		graphPanelSet.setLocation((frmSize.width - sessionSize.width ) / 2 + loc.x,
									(frmSize.height - sessionSize.height ) / 2 + loc.y);
		graphPanelSet.setVisible(true);
    }
      
    /**
     * Builds an Output dialog owned by the given frame, which may differ from the main frame.
     * Centring still uses the main frame's snapshot, and the method returns only after the modal
     * dialog is closed.
     */
    public void output(JFrame frame, DBData dbdata, String output_flag, ViewPanel viewPanel) {
		Output output = new Output(frame, dbdata, output_flag, viewPanel);
		showDialog(output); 
    }

    /**
     * Variant for a single object value: blob and flag are passed straight to Output, with no
     * DBData or view involved.
     */
    public void output_Blob(JFrame frame, Object blob, String flag) {
		Output output = new Output(frame, blob, flag);
		showDialog(output); 	
	}

	/**
	 * Centres the dialog, forces modality and shows it. On a modal dialog, show() blocks the
	 * caller until the dialog is hidden, which is why setDB and connectDB can restore the cursor
	 * right after this call.
	 */
	private void showDialog(JDialog dlg) {
			//表示位置調整
            Dimension dlgSize= dlg.getSize();
            dlg.setLocation((frmSize.width - dlgSize.width ) / 2 + loc.x,
	                              (frmSize.height - dlgSize.height ) / 2 + loc.y);

            // Modality must be set before show, because it takes effect when the dialog is made
            // visible; this also overrides whatever modality the dialog's constructor chose.
            dlg.setModal(true);
            dlg.show();
	}
}
