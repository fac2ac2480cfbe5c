/*
 * Holds the state for one displayed catalog object and shows a tabbed pane that fills the whole
 * panel. Apart from that pane, the class only stores values: a MainPanel reference, a name and a
 * type string, six maps, two SQL strings and three vectors. Each is read and replaced through a
 * plain getter and setter with no checks or copying, so whatever fills the tabs and these fields
 * does so from outside.
 */
package elvatia.gui.view;

import elvatia.gui.MainPanel;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * ユーザー情報表示パネル
 */
public class ViewPanel extends JPanel {

    //パネルの実データ
    private MainPanel mainPanel;

    //型名
    private String catalog_name;

    //型詳細
    private String catalog_type;

    //HashMap
    private HashMap ht_Data;
    private HashMap ht_Index;
    private HashMap ht_Limitation;
    private HashMap ht_Model;
    private HashMap hs_user_catalog;
    private HashMap hs_Data;
    /**
     * コンストラクタ
     */
    public ViewPanel()
    {
        this.setLayout(new BorderLayout());
        // tab_view is declared below the constructor, but field initializers run before the
        // constructor body, so the pane already exists when it is added here.
        this.add(tab_view, BorderLayout.CENTER);
    }

    //メンバ
    private JTabbedPane tab_view = new JTabbedPane();
    private String sql_sentence;
    private String sql_table_data;

    private Vector vector_user_catalog;
    private Vector vector_user_catalog_view;
    private Vector vector_user_catalog_table;

//全てゲッタ・セッタ
    public String getCatalog_name() {
        return catalog_name;
    }

    public String getCatalog_type() {
        return catalog_type;
    }

    /**
     * Each getter returns the stored object itself, so changes a caller makes to a returned map or
     * vector are seen by every other holder of it.
     */
    public HashMap getHs_Data() {
        return hs_Data;
    }

    public HashMap getHs_user_catalog() {
        return hs_user_catalog;
    }

    public HashMap getHt_Data() {
        return ht_Data;
    }

    public HashMap getHt_Index() {
        return ht_Index;
    }

    public HashMap getHt_Limitation() {
        return ht_Limitation;
    }

    public HashMap getHt_Model() {
        return ht_Model;
    }

    public MainPanel getMainPanel() {
        return mainPanel;
    }

    public String getSql_sentence() {
        return sql_sentence;
    }

    public String getSql_table_data() {
        return sql_table_data;
    }

    public JTabbedPane getTab_view() {
        return tab_view;
    }

    public Vector getVector_user_catalog() {
        return vector_user_catalog;
    }

    public Vector getVector_user_catalog_table() {
        return vector_user_catalog_table;
    }

    public Vector getVector_user_catalog_view() {
        return vector_user_catalog_view;
    }

    public void setCatalog_name(String catalog_name) {
        this.catalog_name = catalog_name;
    }

    public void setCatalog_type(String catalog_type) {
        this.catalog_type = catalog_type;
    }

    public void setHs_Data(HashMap hs_Data) {
        this.hs_Data = hs_Data;
    }

    public void setHs_user_catalog(HashMap hs_user_catalog) {
        this.hs_user_catalog = hs_user_catalog;
    }

    public void setHt_Data(HashMap ht_Data) {
        this.ht_Data = ht_Data;
    }

    public void setHt_Index(HashMap ht_Index) {
        this.ht_Index = ht_Index;
    }

    public void setHt_Limitation(HashMap ht_Limitation) {
        this.ht_Limitation = ht_Limitation;
    }

    public void setHt_Model(HashMap ht_Model) {
        this.ht_Model = ht_Model;
    }

    public void setMainPanel(MainPanel mainPanel) {
        this.mainPanel = mainPanel;
    }

    /**
     * Stores the reference only; nothing here refreshes the tabs when the SQL text changes.
     */
    public void setSql_sentence(String sql_sentence) {
        this.sql_sentence = sql_sentence;
    }

    public void setSql_table_data(String sql_table_data) {
        this.sql_table_data = sql_table_data;
    }

    /**
     * Only the pane present during construction is added to the layout; a pane stored here is kept
     * in the field but not placed on this panel, and the old one stays on screen.
     */
    public void setTab_view(JTabbedPane tab_view) {
        this.tab_view = tab_view;
    }

    public void setVector_user_catalog(Vector vector_user_catalog) {
        this.vector_user_catalog = vector_user_catalog;
    }

    public void setVector_user_catalog_table(Vector vector_user_catalog_table) {
        this.vector_user_catalog_table = vector_user_catalog_table;
    }

    public void setVector_user_catalog_view(Vector vector_user_catalog_view) {
        this.vector_user_catalog_view = vector_user_catalog_view;
    }
}
