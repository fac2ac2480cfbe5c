/*
 * Builds a dialog that turns the rows of a TabDataPanel table into a category chart. The
 * constructor sorts the table's columns by their type entries into X-axis candidates for cmbX and
 * BigDecimal Y-axis candidates, which start in listDel. The four arrow buttons move column names
 * between listDel and listAdd. The execute button runs run() on a new thread, which checks the
 * inputs and reads every table row into a DefaultCategoryDataset with one series per column left
 * in listAdd. It then passes the dataset to Chart.createChart, shows the result in a centred
 * GraphPanel and disposes this frame.
 */
package elvatia.gui;

import elvatia.gui.view.TabDataPanel;
import elvatia.util.Chart;
import elvatia.util.MouseCursor;
import elvatia.util.Validate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * 統計グラフ定義画面
 */
public class GraphPanelSet extends JFrame implements Runnable {

    /**
     * Set to true here and not assigned anywhere in this class; read through isSql_flag.
     */
    private boolean sql_flag = true;
    private TabDataPanel tabDatapanel = null;
    /**
     * Frame size in pixels, applied by jbInit through setSize.
     */
    private final int width= 450;
    private final int height= 450;
    private JPanel pnlMain = new JPanel();
    private JLabel lblTitle = new JLabel();
    private JTextField txtTitle = new JTextField();
    private GridBagLayout gridBagLayoutMain = new GridBagLayout();
    private JButton btnExe = new JButton();
    private JPanel pnlY = new JPanel();
    private GridBagLayout gridBagLayoutY = new GridBagLayout();
    private JScrollPane scrAdd = new JScrollPane();
    private JScrollPane scrDel = new JScrollPane();
    /**
     * Holds the Y columns chosen for the chart, shown left of the arrow buttons under the 対象
     * heading; run() reads its model to decide the series.
     */
    private JList listAdd = new JList();
    /**
     * Holds the Y candidates not yet chosen, shown right of the buttons under the 選択 heading; it
     * starts as the full vec_Y list.
     */
    private JList listDel = new JList();
    private JLabel lblAddTitle = new JLabel();
    private JLabel lblDelTitle = new JLabel();
    private JButton btnAddAll = new JButton();
    private JButton btnAdd = new JButton();
    private JButton btnDel = new JButton();
    private JButton btnDelAll = new JButton();
    private JLabel lblXTitle = new JLabel();
    private JPanel pnlX = new JPanel();
    private JTextField txtXTitle = new JTextField();
    private GridBagLayout gridBagLayoutX = new GridBagLayout();
    private JLabel lblX = new JLabel();
    /**
     * Names of columns offered for the X axis, built once by the table constructor.
     */
    private Vector vec_X;
    /**
     * Names of BigDecimal-typed columns; the master list that the << and >> buttons restore from.
     */
    private Vector vec_Y;
    private JLabel lblYTitle = new JLabel();
    private JTextField txtYTitle = new JTextField();
    private JLabel lblY = new JLabel();
    private JComboBox cmbX;
    private Vector vec_kind;
    private JComboBox cmbKind;
    private JLabel lblKind = new JLabel();
    private TitledBorder titledBorderY;
    private TitledBorder titledBorderX;

    /**
     * Column type entries from the scroll table, paired with columnName by position.
     */
    Vector vec_type;
    String[] columnName;

    /**
     * Runs jbInit without a table, so no columns are loaded; any exception from layout is printed
     * and the frame is still returned.
     */
    public GraphPanelSet() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    public GraphPanelSet(TabDataPanel tabDatapanel) {
        this.tabDatapanel = tabDatapanel;
        this.vec_type = tabDatapanel.getScrollTable().getVec_type();
        this.columnName = tabDatapanel.getScrollTable().getColumnName();

        Enumeration enumeration = vec_type.elements();
        vec_X = new Vector();
        vec_Y = new Vector();
        // i tracks the position in vec_type so each type entry is paired with the column name at
        // the same index; columnName must have at least as many entries as vec_type.
        int i = 0;
        while (enumeration.hasMoreElements()) {
            Object obj = enumeration.nextElement();
            // A column becomes an X candidate unless its type entry is null or its text contains
            // "oracle".
            if (obj != null && obj.toString().indexOf("oracle") == -1) {
                vec_X.addElement(columnName[i]);
            }
            // Only type text containing "BigDecimal" past its first character makes a Y candidate,
            // so one column can be both an X and a Y candidate.
            if (obj != null && obj.toString().indexOf("BigDecimal") > 0) {
                vec_Y.addElement(columnName[i]);
            }
            i++;
        }
        // All Y candidates start on the right; listAdd stays empty until the user moves names
        // across.
        listDel.setListData(vec_Y);

        cmbX = new JComboBox(vec_X);

        // run() passes the selected string unchanged to Chart.createChart as the chart kind.
        vec_kind = new Vector();
        vec_kind.addElement("折れ線グラフ");
        vec_kind.addElement("棒グラフ");
        vec_kind.addElement("３Ｄ棒グラフ");
        cmbKind = new JComboBox(vec_kind);

        // jbInit comes last because it places cmbX and cmbKind in the layout, so both must already
        // exist.
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses every Y candidate at once, in vec_Y order rather than sorted.
     */
    void btnAddAll_actionPerformed(ActionEvent e) {
        listDel.setListData(new Vector());
        listAdd.setListData(vec_Y);
    }

    /**
     * Moves the names selected in listDel into listAdd. The new listAdd is its old contents plus
     * the selection, sorted, while listDel keeps its remaining names in their existing order.
     * Example: listAdd [B] and listDel [A, C, D] with indices 0 and 2 selected give listAdd [A, B,
     * D] and listDel [C].
     */
    void btnAdd_actionPerformed(ActionEvent e) {
        Vector vec = new Vector();
        Object[] obj = listDel.getSelectedValues();

        int cnt = listAdd.getModel().getSize();

        for (int i = 0; i < cnt; i++) {
            vec.addElement(listAdd.getModel().getElementAt(i));
        }

        for (int i = 0; i < obj.length; i++) {
            vec.addElement(obj[i]);
        }

        Object[] objData = vec.toArray();
        // Natural ordering works because the entries are column-name Strings from columnName.
        Arrays.sort(objData);

        Vector del = new Vector();
        // Selected indices are stored as strings so contains() can test each listDel position;
        // every position found in the set is dropped.
        int[] select = listDel.getSelectedIndices();
        Vector select_vec = new Vector();
        for (int i = 0; i < select.length; i++) {
            select_vec.addElement(Integer.toString(select[i]));
        }
        int delcnt = listDel.getModel().getSize();
        for (int i = 0; i < delcnt; i++) {
            if (select_vec.contains(Integer.toString(i))) {
                continue;
            }
            else {
                del.addElement(listDel.getModel().getElementAt(i));
            }
        }

        // Both lists are replaced rather than edited, so the selection is cleared after each move.
        listDel.setListData(del);
        listAdd.setListData(objData);
    }

    /**
     * Returns to the constructor's state: all candidates on the right, none chosen.
     */
    void btnDelAll_actionPerformed(ActionEvent e) {
        listDel.setListData(vec_Y);
        listAdd.setListData(new Vector());
    }

    /**
     * Mirror of btnAdd_actionPerformed: selected listAdd names go back to listDel, which becomes
     * sorted, while listAdd keeps its remaining order. Example: listAdd [A, B, D] with B selected
     * and listDel [C] give listDel [B, C] and listAdd [A, D].
     */
    void btnDel_actionPerformed(ActionEvent e) {
        Vector vec = new Vector();
        Object[] obj = listAdd.getSelectedValues();

        int cnt = listDel.getModel().getSize();

        for (int i = 0; i < cnt; i++) {
            vec.addElement(listDel.getModel().getElementAt(i));
        }

        for (int i = 0; i < obj.length; i++) {
            vec.addElement(obj[i]);
        }

        Object[] objData = vec.toArray();
        Arrays.sort(objData);

        Vector del = new Vector();
        int[] select = listAdd.getSelectedIndices();
        Vector select_vec = new Vector();
        for (int i = 0; i < select.length; i++) {
            select_vec.addElement(Integer.toString(select[i]));
        }
        int delcnt = listAdd.getModel().getSize();
        for (int i = 0; i < delcnt; i++) {
            if (select_vec.contains(Integer.toString(i))) {
                continue;
            }
            else {
                del.addElement(listAdd.getModel().getElementAt(i));
            }
        }

        listAdd.setListData(del);
        listDel.setListData(objData);
    }

    /**
     * Each click starts a separate thread that executes run(), so chart building does not happen
     * on the button's event call.
     */
    void btnExe_actionPerformed(ActionEvent e) {
        Thread t = new Thread(this);
        t.start();
    }

    public boolean isSql_flag() {
        return sql_flag;
    }

    /**
     * Component initialization.
     * @throws java.lang.Exception
     */
    private void jbInit() throws Exception {
        // Both axis panels use an etched edge with a white highlight and a grey shadow; the title
        // here labels the X panel.
        titledBorderX = new TitledBorder(BorderFactory.createEtchedBorder(
            Color.white, new Color(148, 145, 140)), "X\u8EF8");
        this.setTitle("グラフ表示");
        // Button mapping: << chooses all, < chooses the selection, > returns the selection, >>
        // returns all.
        btnAddAll.setText("<<");
        btnAddAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnAddAll_actionPerformed(e);
            }
        });
        btnAdd.setText("<");
        btnAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnAdd_actionPerformed(e);
            }
        });
        btnDel.setText(">");
        btnDel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnDel_actionPerformed(e);
            }
        });
        btnDelAll.setText(">>");
        btnDelAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnDelAll_actionPerformed(e);
            }
        });
        this.setSize(new Dimension(width, height));
        // getResource resolves "images/pekoe.png" relative to the package of MainWindow.
        this.setIconImage(Toolkit
            .getDefaultToolkit()
            .createImage(MainWindow.class.getResource("images/pekoe.png")));
        titledBorderY = new TitledBorder(BorderFactory.createEtchedBorder(
            Color.white, new Color(148, 145, 140)), "Y\u8EF8");
        lblTitle.setText("グラフタイトル");
        pnlMain.setLayout(gridBagLayoutMain);
        btnExe.setText("グラフ作成");
        btnExe.addActionListener(
            new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    btnExe_actionPerformed(e);
                }
            });
        pnlY.setBorder(titledBorderY);
        pnlY.setLayout(gridBagLayoutY);
        lblAddTitle.setText("対象");
        lblDelTitle.setText("選択");

        lblXTitle.setText("X軸タイトル");
        txtTitle.setText("グラフ");
        pnlX.setBorder(titledBorderX);
        pnlX.setLayout(gridBagLayoutX);
        lblX.setText("X軸");
        txtXTitle.setText("X");
        lblYTitle.setText("Y軸タイトル");
        txtYTitle.setText("Y");
        lblY.setText("Y軸");
        lblKind.setText("グラフ種別");
        // pnlMain grid: row 0 chart title, row 1 chart kind, row 2 X panel, row 3 Y panel, row 4
        // the execute button; only the title field takes spare width and only the Y panel takes
        // spare height.
        this.getContentPane().add(pnlMain, BorderLayout.CENTER);
        pnlMain.add(
            lblTitle,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(10, 5, 2, 5),
                0,
                0));
        pnlMain.add(
            txtTitle,
            new GridBagConstraints(
                1,
                0,
                1,
                1,
                1.0,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(10, 5, 2, 10),
                0,
                0));
        // Anchored SOUTHEAST in column 1 so the button sits at the bottom right of the frame.
        pnlMain.add(
            btnExe,
            new GridBagConstraints(
                1,
                4,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.SOUTHEAST,
                GridBagConstraints.NONE,
                new Insets(5, 5, 5, 10),
                0,
                0));
        // weighty 1.0 makes the Y panel absorb extra height on resize, so the lists grow with the
        // frame.
        pnlMain.add(
            pnlY,
            new GridBagConstraints(
                0,
                3,
                2,
                1,
                0.0,
                1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0),
                0,
                0));
        // In pnlY the lists fill columns 1 and 3 over rows 2 to 5, with the four buttons stacked
        // one per row in column 2 between them; weightx 0.5 on each list splits the width evenly.
        pnlY.add(
            scrAdd,
            new GridBagConstraints(
                1,
                2,
                1,
                4,
                0.5,
                1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 5, 0, 5),
                0,
                0));
        scrAdd.getViewport().add(listAdd, null);
        pnlY.add(
            scrDel,
            new GridBagConstraints(
                3,
                2,
                1,
                4,
                0.5,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 5, 0, 5),
                0,
                0));
        pnlY.add(
            lblAddTitle,
            new GridBagConstraints(
                1,
                1,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5),
                0,
                0));
        pnlY.add(
            lblDelTitle,
            new GridBagConstraints(
                3,
                1,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5),
                0,
                0));
        // The first button is anchored SOUTH and the last NORTH, pulling the four buttons together
        // toward the middle of the lists' height.
        pnlY.add(
            btnAddAll,
            new GridBagConstraints(
                2,
                2,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.SOUTH,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0),
                0,
                0));
        // listDel sits in the right scroll pane under the 選択 heading.
        scrDel.getViewport().add(listDel, null);
        pnlY.add(
            btnAdd,
            new GridBagConstraints(
                2,
                3,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0),
                0,
                0));
        pnlY.add(
            btnDelAll,
            new GridBagConstraints(
                2,
                5,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0),
                0,
                0));
        pnlY.add(
            btnDel,
            new GridBagConstraints(
                2,
                4,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0),
                0,
                0));
        // The X panel spans both columns of row 2 and holds the X title field in its row 0 and the
        // X column combo in its row 1.
        pnlMain.add(
            pnlX,
            new GridBagConstraints(
                0,
                2,
                2,
                1,
                0.0,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0),
                0,
                0));
        pnlX.add(
            lblXTitle,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5),
                0,
                0));
        pnlX.add(
            txtXTitle,
            new GridBagConstraints(
                1,
                0,
                1,
                1,
                1.0,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5),
                0,
                0));
        pnlX.add(
            lblX,
            new GridBagConstraints(
                0,
                1,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5),
                0,
                0));
        pnlX.add(
            cmbX,
            new GridBagConstraints(
                1,
                1,
                1,
                1,
                1.0,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5),
                0,
                0));
        // Row 0 of pnlY holds the Y title; its field spans columns 1 to 3, across both lists and
        // the buttons.
        pnlY.add(
            lblYTitle,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5),
                0,
                0));
        pnlY.add(
            txtYTitle,
            new GridBagConstraints(
                1,
                0,
                3,
                1,
                0.0,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5),
                0,
                0));
        pnlY.add(
            lblY,
            new GridBagConstraints(
                0,
                1,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5),
                0,
                0));
        // cmbKind fills column 1 of row 1 beside its label.
        pnlMain.add(
            cmbKind,
            new GridBagConstraints(
                1,
                1,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(2, 5, 2, 10),
                0,
                0));
        pnlMain.add(
            lblKind,
            new GridBagConstraints(
                0,
                1,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(2, 5, 2, 5),
                0,
                0));
    }

    /**
     * グラフ表示クラス実行
     */
    public void run() {
        // A JComboBox built from a non-empty vector starts with its first item selected, so
        // cmbKind has a selection here.
        String title = txtTitle.getText().trim();
        String xTitle = txtXTitle.getText().trim();
        String yTitle = txtYTitle.getText().trim();
        String kind = cmbKind.getSelectedItem().toString();
        Object x_val_obj = cmbX.getSelectedItem();
        // cmbX has no selection when no column qualified as an X candidate; the dialog is shown
        // and nothing is built.
        if (x_val_obj == null) {
            JOptionPane.showConfirmDialog(
                this,
                "X軸対象を選択してください。",
                "エラー",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        String x_val = x_val_obj.toString();
        //入力値チェック
        if (!Validate.required(title, "グラフタイトルを入力してください。", this)) {
            txtTitle.requestFocus();
            return;
        }
        if (!Validate.required(xTitle, "X軸タイトルを入力してください。", this)) {
            txtXTitle.requestFocus();
            return;
        }
        if (!Validate.required(yTitle, "Y軸タイトルを入力してください。", this)) {
            txtYTitle.requestFocus();
            return;
        }

        // Copies the names in listAdd into vec, which decides which columns become series.
        Vector vec = new Vector();
        int addcnt = listAdd.getModel().getSize();
        for (int i = 0; i < addcnt; i++) {
            if (vec.contains(Integer.toString(i))) {
                continue;
            }
            else {
                vec.addElement(listAdd.getModel().getElementAt(i));
            }
        }

        try {
            // The wait cursor is set before the remaining exits, so the empty-selection return,
            // the success path and the catch each restore the default cursor.
            MouseCursor.setWaitCursol(this);

            if (vec.isEmpty()) {
                JOptionPane.showConfirmDialog(
                    this,
                    "Y軸対象を選択してください。",
                    "エラー",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.INFORMATION_MESSAGE);

                MouseCursor.setDefaultCursol(this);
                return;
            }

            // Maps names back to table positions. col_x stays 0 if no name matches and ends at the
            // last match if names repeat; array_id lists series columns in table order, not in
            // listAdd order.
            ArrayList array_id = new ArrayList();
            int col_x = 0;
            for (int i = 0; i < columnName.length; i++) {
                if (x_val.equals(columnName[i])) {
                    col_x = i;
                }

                if (vec.contains(columnName[i])) {
                    array_id.add(Integer.toString(i));
                }
            }

            Iterator iter_id = array_id.iterator();

            int rowcnt = tabDatapanel.getScrollTable().getTable().getRowCount();

            DefaultCategoryDataset dataset = new DefaultCategoryDataset();

            // One series per chosen column: for each row, the X cell's text is the category and
            // the Y cell parsed as a double is the value. Example: rows (A, 3.5) and (B, null)
            // give 3.5 under category A and 0 under category B.
            while (iter_id.hasNext()) {
                int col = Integer.parseInt(iter_id.next().toString());
                String name = columnName[col];
                for (int i = 0; i < rowcnt; i++) {
                    Object obj_x = tabDatapanel.getScrollTable().getTable().getValueAt(i, col_x);
                    Object obj = tabDatapanel.getScrollTable().getTable().getValueAt(i, col);
                    double d_val = 0;
                    if (obj != null) {
                        // Cell text that is not a number throws NumberFormatException, which the
                        // catch below reports with its message.
                        d_val = Double.parseDouble(obj.toString());
                    }
                    // A null X cell becomes the empty-string category.
                    String x_t = "";
                    if (obj_x != null) {
                        x_t = obj_x.toString();
                    }

                    // Rows with the same X text share one category key in the dataset for this
                    // series.
                    dataset.addValue(d_val, name, x_t);
                }
            }

            JFreeChart chart = Chart.createChart(kind, title, xTitle, yTitle, dataset);

            GraphPanel graphPanel = new GraphPanel(chart);
            // Centres the chart frame over the main window. Example: an 800x600 main frame at
            // (100, 50) and a 400x300 chart give ((800-400)/2+100, (600-300)/2+50) = (300, 200).
            Dimension sessionSize = graphPanel.getSize();
            Dimension frmSize = MainWindow.getInstance().getFrame().getSize();
            Point loc = MainWindow.getInstance().getFrame().getLocation();
            graphPanel.setLocation(
                (frmSize.width - sessionSize.width) / 2 + loc.x,
                (frmSize.height - sessionSize.height) / 2 + loc.y);
            graphPanel.setVisible(true);

            MouseCursor.setDefaultCursol(this);

            // This definition frame closes only after a chart is shown; after an error it stays
            // open for another try.
            this.dispose();
        }
        catch (Exception ex) {
            // Any exception from reading cells, creating the chart or showing it ends up here, and
            // its message text is shown as is.
            MouseCursor.setDefaultCursol(this);
            JOptionPane.showConfirmDialog(
                this,
                ex.getMessage(),
                "エラー",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
