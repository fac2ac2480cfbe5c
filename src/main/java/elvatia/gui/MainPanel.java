/*
 * Splits the window into a catalog tree on the left and one tab per analysed database object on
 * the right. The constructor copies the connection values from the shared DBData and builds the
 * TreePanel, passing it this panel. analysis reuses or creates a ViewPanel tab titled "type:name",
 * runs dbdata.analysis, then adds sub-tabs and copies the results from the same DBData into the
 * ViewPanel. Because every analysis overwrites DBData, the results must be read right after the
 * call that produced them. reload refreshes the catalog and rebuilds the tree.
 */
package elvatia.gui;

import elvatia.gui.tree.TreePanel;
import elvatia.gui.view.TabDataPanel;
import elvatia.gui.view.TabDefinitionPanel;
import elvatia.gui.view.TabReferencePanel;
import elvatia.gui.view.TabSQLPanel;
import elvatia.gui.view.ViewPanel;
import elvatia.util.MouseCursor;
import elvatia.util.db.DBData;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * <p>Description: メインのパネル</p>
 *
 */

public class MainPanel extends JPanel {
  private JSplitPane split = new JSplitPane();
  private elvatia.gui.tree.TreePanel treePanel;
  private String host;
  private String port;
  private String sid;
  private String user;
  private String pass;
  private DBData dbdata;
  private ViewPanel viewPanel;
  private JTabbedPane tab = new JTabbedPane();

  private TabMouseListener tml = new TabMouseListener();

  private final String tab_title_data = "Data";
  private final String tab_title_definition = "Definition";
  private final String tab_title_reference = "Reference";
  private final String tab_title_sql = "SQL";

  public MainPanel(DBData dbdata) {
    this.dbdata = dbdata;
    this.setLayout(new BorderLayout());
    this.add(split);
    this.sid = this.dbdata.getSid();
    this.user = this.dbdata.getUser();
    this.pass = this.dbdata.getPass();
    this.port = this.dbdata.getPort();
    this.host = this.dbdata.getHost();
    // The tree gets this panel so its selections can come back into analysis.
    treePanel = new TreePanel(this,this.dbdata.getHs_user_catalog(),sid);
    split.add(treePanel,JSplitPane.LEFT);
    split.add(tab,JSplitPane.RIGHT);
    split.setDividerLocation(200);

    tab.addMouseListener(tml);
  }

  public void analysis(String catalog_type,String catalog_name){
    // A fresh panel is made on every call; it is replaced below when a tab with the same title
    // already exists.
    viewPanel = new ViewPanel();
    MouseCursor.setWaitCursol(MainWindow.getInstance().getFrame());

    int cnt = tab.getTabCount();
    boolean exist = false;
    int exist_cnt = -1;
    // There is no break, so when titles repeat the last matching index wins; a title looks like
    // "TABLE:EMP".
    for (int i = 0; i < cnt; i++) {
      if(tab.getTitleAt(i).equals(catalog_type + ":" + catalog_name)){
        exist = true;
        exist_cnt = i;
      }
    }

    // A null type or name adds no tab, and an existing tab is only reselected.
    if(exist == false && catalog_type != null && catalog_name != null){
      tab.addTab(catalog_type + ":" + catalog_name, viewPanel);
    }else{
      if(exist_cnt >= 0){
        tab.setSelectedIndex(exist_cnt);
        // The existing panel is reused and its inner tabs cleared, so they are rebuilt from the
        // new analysis instead of duplicated.
        viewPanel = (ViewPanel)tab.getSelectedComponent();
        viewPanel.getTab_view().removeAll();
      }
    }

    // Each early return restores the default cursor set as wait cursor above.
    if(catalog_type == null){
      MouseCursor.setDefaultCursol(MainWindow.getInstance().getFrame());
      return;
    }

    // A false result shows an error message; a tab just added stays in place with no inner tabs.
    boolean flag = dbdata.analysis(catalog_type,catalog_name);
    if(!flag){
      MouseCursor.setDefaultCursol(MainWindow.getInstance().getFrame());
      JOptionPane.showConfirmDialog(MainWindow.getInstance().getFrame(), "解析に失敗しました。", "解析エラー",
                                    JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // Sequences get only the Definition and SQL tabs; Data and Reference are added for every other
    // type.
    if (!catalog_type.equals("SEQUENCE")) {
      TabDataPanel tabDataPanel = new TabDataPanel(MainWindow.getInstance().getFrame(), dbdata);
      viewPanel.getTab_view().addTab(tab_title_data, tabDataPanel);
      // When the table's preferred width is larger than the tab area, for example 1200 against 800
      // pixels, auto-resize is turned off so the table scrolls sideways; otherwise the columns are
      // stretched to fit.
      if (tab.getWidth() < tabDataPanel.getScrollTable().getTable().
          getPreferredSize().getWidth()) {
        tabDataPanel.getScrollTable().getTable().setAutoResizeMode(JTable.
            AUTO_RESIZE_OFF);
      }else{
        tabDataPanel.getScrollTable().getTable().setAutoResizeMode(JTable.
        AUTO_RESIZE_ALL_COLUMNS);
      }
    }

    viewPanel.getTab_view().addTab(tab_title_definition,new TabDefinitionPanel(dbdata));

    //テキストエリア(SQL)追加
    viewPanel.getTab_view().addTab(tab_title_sql,new TabSQLPanel(dbdata));

    if (!catalog_type.equals("SEQUENCE")) {
      viewPanel.getTab_view().addTab(tab_title_reference,new TabReferencePanel(dbdata));
    }
    // These values are read from the shared DBData right after dbdata.analysis filled them, and
    // the ViewPanel keeps its own references.
    viewPanel.setHt_Data(dbdata.getHt_Data());
    viewPanel.setHt_Index(dbdata.getHt_Index());
    viewPanel.setHt_Limitation(dbdata.getHt_Limitation());
    viewPanel.setHt_Model(dbdata.getHt_Model());
    viewPanel.setVector_user_catalog(dbdata.getVector_user_catalog());
    viewPanel.setVector_user_catalog_table(dbdata.getVector_user_catalog_table());
    viewPanel.setVector_user_catalog_view(dbdata.getVector_user_catalog_view());
    viewPanel.setCatalog_name(dbdata.getCatalog_name());
    viewPanel.setCatalog_type(dbdata.getCatalog_type());
    viewPanel.setSql_table_data(dbdata.getSql_table_data());
    viewPanel.setHs_user_catalog(dbdata.getHs_user_catalog());
    viewPanel.setHs_Data(dbdata.getHs_Data());
    viewPanel.setSql_sentence(dbdata.getSql_sentence());
    if (catalog_type.toUpperCase().equals("TABLE") ||
        catalog_type.toUpperCase().equals("VIEW")) {
    }else if (catalog_type.toUpperCase().equals("SYNONYM")){
    }
    //タブの選択
    if (exist_cnt < 0) {
      // Only a newly added tab, which is always last, is selected; a reused tab was already
      // selected above.
      tab.setSelectedIndex(tab.getTabCount()-1);
    }

    MouseCursor.setDefaultCursol(MainWindow.getInstance().getFrame());
  }
  /**
   * @return Returns the dbdata.
   */
  public DBData getDbdata() {
    return dbdata;
  }
  /**
   * @return Returns the host.
   */
  public String getHost() {
    return host;
  }
  /**
   * @return Returns the pass.
   */
  public String getPass() {
    return pass;
  }
  /**
   * @return Returns the port.
   */
  public String getPort() {
    return port;
  }
  /**
   * @return Returns the sid.
   */
  public String getSid() {
    return sid;
  }
  /**
   * @return Returns the tab.
   */
  public JTabbedPane getTab() {
    return tab;
  }
  /**
   * @return Returns the treePanel.
   */
  public TreePanel getTreePanel() {
    return treePanel;
  }
  /**
   * @return Returns the user.
   */
  public String getUser() {
    return user;
  }
  /**
   * @return Returns the viewPanel.
   */
  public ViewPanel getViewPanel() {
    return viewPanel;
  }
  /**
   * カタログを再取得してツリーを作り直す
   *
   */
  public void reload(){
    // The old tree and every object tab are dropped before the catalog is fetched again, so no tab
    // refers to the earlier catalog.
    split.remove(treePanel);
    tab.removeAll();

    dbdata.getUserCatalog();
    treePanel = new TreePanel(this,dbdata.getHs_user_catalog(),sid);
    split.add(treePanel,JSplitPane.LEFT);
    // The divider is reset because adding a new left component can move it.
    split.setDividerLocation(200);
  }
}
