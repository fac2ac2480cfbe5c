/*
 * Shows a title list and a flat data list as a scrollable JTable, optionally wrapped in
 * TableSorter so headers can sort it. setTableData groups the flat list into rows and records each
 * column's value class in vec_type, which the model's getColumnClass reads. The constructor then
 * gives columns of class oracle.sql.BLOB or oracle.sql.BFILE a button renderer and editor and
 * makes only those columns editable; clicking that button sends the cell's object to the
 * controller's output_Blob. Mouse and key listeners keep rowNo as the 1-based number of the
 * selected row.
 */
package elvatia.util;

import elvatia.gui.MainWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ScrollTable extends JScrollPane {

    /**
     * Column indices, stored as strings, of the BLOB and BFILE columns; isCellEditable parses them
     * back to int.
     */
    private ArrayList array;

    private int columnCnt = 0;

    private String[] columnName;

    private ScrollTableModel dataModel;

    //JTable
    private JTable table;

    private int rowMaxCnt = 0;

    /**
     * 1-based number of the selected row, set by the listeners; 0 when a click leaves nothing
     * selected.
     */
    private int rowNo = 1;

    private TableColumn[] QualityColumn;

    private Vector vec_type = new Vector();

    JFrame frm;

    //テーブルのデータモデル
    class ScrollTableModel extends DefaultTableModel {

        ScrollTableModel(String[] columnNames, int rownum) {
            super(columnNames, rownum);
        }

        /**
         * Loads the class named in vec_type; if that fails, falls back to the class of row 0's
         * value, which throws when the table is empty or that value is null.
         */
        public Class getColumnClass(int col) {
            try {
                return Class.forName(vec_type.elementAt(col).toString());
            } catch (Exception e) {
                return getValueAt(0, col).getClass();
            }

        }

        //セルの編集可を設定する
        public boolean isCellEditable(int row, int col) {
            // Only columns listed in array are editable, on every row; all other cells are
            // read-only.
            if (!(array.isEmpty())) {
                for (int i = 0;i < array.size() ;i++ ) {
                    if (col == Integer.parseInt(array.get(i).toString())) {
                        return true;
                    }
                }
            }
            return false;
        }

    }

    //テーブルの選択のリスナー(マウス)
    static class Selection extends MouseAdapter {
        private final ScrollTable scrollTable;

        Selection(ScrollTable scrollTable)
        {
            this.scrollTable = scrollTable;
        }

        public void mousePressed(MouseEvent e) {
            JTable table = (JTable)e.getSource();
            // getSelectedRow returns -1 when nothing is selected, giving rowNo 0.
            this.scrollTable.rowNo = table.getSelectedRow() + 1;
        }
    }

    //テーブルの選択のリスナー(キー)
    static class KeySelection extends KeyAdapter {
        private final ScrollTable scrollTable;

        KeySelection(ScrollTable scrollTable)
        {
            this.scrollTable = scrollTable;
        }

        /**
         * This runs before the selection moves, so the arrow key is anticipated. The bounds keep
         * rowNo within 1 to the row count.
         */
        public void keyPressed(KeyEvent e) {
            JTable table = (JTable)e.getSource();
            this.scrollTable.rowNo = table.getSelectedRow() + 1;

            // Example: with 5 rows and index 2 selected, Down sets rowNo to 4, the number of the
            // row the selection moves to; on the last row Down leaves it at 5.
            if (this.scrollTable.rowNo < table.getRowCount() && e.getKeyCode() == KeyEvent.VK_DOWN) {
                this.scrollTable.rowNo ++;
            } else if (this.scrollTable.rowNo > 1 && e.getKeyCode() == KeyEvent.VK_UP) {
                this.scrollTable.rowNo --;
            }
        }
    }

    //■コンストラクタ
    public ScrollTable(ArrayList arrayTitle, ArrayList arrayData, boolean sort, JFrame frm)
    {
        columnCnt = arrayTitle.size();

        this.frm = frm;

        // テーブルの列名を作成
        columnName = new String[columnCnt];
        for (int i = 0; i < columnCnt; i++) {
            columnName[i] = arrayTitle.get(i).toString();
        }

        dataModel = new ScrollTableModel(columnName, 0);

        //ソートさせる
        if (sort) {
            TableSorter sorter = new TableSorter(dataModel);
            table = new JTable(sorter);
            sorter.addMouseListenerToHeaderInTable(table);
        } else {
            table = new JTable(dataModel);
        }

        //各種リスナを設定
        table.addMouseListener(new Selection(this));
        table.addKeyListener(new KeySelection(this));

        //表にデータを設定
        setTableData(arrayData);

        this.setViewportView(table);

        // vec_type is scanned only after setTableData has filled it; with types java.lang.String,
        // oracle.sql.BLOB, java.math.BigDecimal, array becomes ["1"].
        int cnt = 0;
        Enumeration enumeration = vec_type.elements();

        array = new ArrayList();

        while (enumeration.hasMoreElements()) {
            String str = enumeration.nextElement().toString();
            if (str.equals("oracle.sql.BLOB") || str.equals("oracle.sql.BFILE")) {
                array.add(Integer.toString(cnt));
            }
            cnt++;
        }

        if (!(array.isEmpty())) {
            //テーブルセルのエディタ・レンダラーに独自にかいたオブジェクトを使う
            //オブジェクトの生成
            int size = array.size();
            QualityColumn = new TableColumn[size];

            for (int i = 0; i < size; i++) {
                QualityColumn[i] = table.getColumnModel().getColumn(Integer.parseInt(array.get(i).toString()));
                // The JTextField is the base editor DefaultCellEditor takes; what is shown during
                // editing is the BlobEditor's own button panel.
                QualityColumn[i].setCellEditor(new BlobEditor(this, new JTextField()));
                QualityColumn[i].setCellRenderer(new ButtonRenderer(this));
            }
        }
    }

    /**
     * @return columnName を戻します。
     */
    public String[] getColumnName() {
        return columnName;
    }


    /**
     * @return dataModel を戻します。
     */
    public DefaultTableModel getDataModel() {
        return dataModel;
    }

    /**
     * @return rowMaxCnt を戻します。
     */
    public int getRowMaxCnt() {
        return rowMaxCnt;
    }

    /**
     * @return rowNo を戻します。
     */
    public int getRowNo() {
        return rowNo;
    }
    /**
     * @return table を戻します。
     */
    public JTable getTable() {
        return table;
    }

    /**
     * @return vec_type を戻します。
     */
    public Vector getVec_type() {
        return vec_type;
    }

    /**
     * @param arrayData 表に設定するデータ
     */
    public void setTableData(ArrayList arrayData)
    {
        //テーブルを初期化
        rowMaxCnt = 0;

        // Removing row 0 once per existing row empties the model before the new data goes in.
        int rowcnt = dataModel.getRowCount();
        for (int i = 0; i < rowcnt; i++) {
            dataModel.removeRow(0);
        }

        Iterator iter = arrayData.iterator();
        // vec_type is rebuilt on each call, but the editable columns and button columns are set
        // once in the constructor, so later calls do not change them.
        vec_type = new Vector();
        while (iter.hasNext()) {
            Vector vec = new Vector();
            for (int i = 0;i < columnCnt ;i++ ) {
                // The flat list is consumed columnCnt values at a time; its length must be a
                // multiple of columnCnt, or iter.next throws NoSuchElementException.
                Object obj = iter.next();

                // Only the first row sets the initial types; a null there records java.lang.Object
                // as a placeholder.
                if (rowMaxCnt == 0) {
                    if(obj != null)
                        vec_type.addElement(obj.getClass().getName());
                    else
                        vec_type.addElement("java.lang.Object");
                }

                // A placeholder is replaced by the class of the first later non-null value: a
                // column null in row 1 and holding a BigDecimal in row 3 ends up as
                // java.math.BigDecimal.
                if ( vec_type.elementAt(i).equals("java.lang.Object") && obj != null &&
                        !( obj.getClass().getName().equals("java.lang.Object") ) ) {
                    vec_type.setElementAt( obj.getClass().getName() , i);
                }

                vec.add(obj);
            }
            dataModel.addRow(vec);
            rowMaxCnt++;
        }
    }

    /**
     * Draws a cell as a button labelled with the value's simple class name plus ":保存", for example
     * "BLOB:保存"; a null cell is drawn as an empty white panel.
     */
    public static class ButtonRenderer extends JPanel implements TableCellRenderer {
        JButton btn;
        private final ScrollTable scrollTable;

        public ButtonRenderer(ScrollTable scrollTable) {
            super();
            this.scrollTable = scrollTable;
            btn = new JButton();
            setLayout(new GridLayout());
            setBackground(Color.WHITE);
        }

        // セルの表示に関する情報を提供する
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {

            Object col = table.getValueAt(row,column);

            if (col != null) {
                String name = col.getClass().getName();
                name = name.substring(col.getClass().getName().lastIndexOf(".") + 1);
                String label = "保存";
                label = name + ":" + label;
                // The single button is reused and re-added on every call, so each painted cell
                // shows the label set last.
                add(btn);
                btn.setOpaque(true);
                btn.setText(label);
                return this;
            } else {
                JPanel pnl_null = new JPanel();
                pnl_null.setBackground(Color.WHITE);
                return pnl_null;
            }
        }
    }

    static class BlobEditor extends DefaultCellEditor {
        private final ScrollTable scrollTable;
        JButton btn;
        JPanel pnl;

        int select_row;
        int select_col;

        Object select_obj;

        BlobEditor(ScrollTable scrollTable,JTextField tf) {
            super(tf);
            this.scrollTable = scrollTable;
            pnl = new JPanel();
            btn = new JButton();
            // One click starts editing, so the cell's button responds to the first click.
            this.setClickCountToStart(1);
            addCellEditorListener(new BtnEditorListener());
            pnl.setLayout(new GridLayout());
            pnl.setBackground(Color.WHITE);
            pnl.add(btn);
            btn.setOpaque(true);
            btn.addActionListener(new ButtonCheck());
        }

        public Component getTableCellEditorComponent(JTable table, Object value,boolean isSelected,int row, int column){

            // The value and position are kept for ButtonCheck and BtnEditorListener, which run
            // after this call returns.
            select_obj = table.getValueAt(row,column);
            select_row = row;
            select_col = column;

            if (select_obj != null) {
                String name = select_obj.getClass().getName();
                String label = "保存";
                name = name.substring(select_obj.getClass().getName().lastIndexOf(".") + 1);
                label = name + ":" + label;
                btn.setText(label);
                return pnl;
            } else {
                JPanel pnl_null = new JPanel();
                pnl_null.setBackground(Color.WHITE);
                return pnl_null;
            }
        }

        class ButtonCheck implements ActionListener {

            public void actionPerformed(ActionEvent e) {

                // Only values whose class is exactly oracle.sql.BLOB or oracle.sql.BFILE are
                // passed on, with that type's name and the table's frame as parent; other values
                // do nothing.
                if ((select_obj != null) && (select_obj.getClass().getName().equals("oracle.sql.BLOB"))) {
                    MainWindow.getController().output_Blob(scrollTable.frm,select_obj,"BLOB");
                } else if ((select_obj != null) && (select_obj.getClass().getName().equals("oracle.sql.BFILE"))) {
                    MainWindow.getController().output_Blob(scrollTable.frm,select_obj,"BFILE");
                }

            }
        }

        class BtnEditorListener implements CellEditorListener {

            public void editingCanceled(ChangeEvent e) {
            }

            /**
             * Writes the object captured when editing began back into the same row and column, so
             * the cell holds that object when editing ends.
             */
            public void editingStopped(ChangeEvent e) {
                //選択されたセルに変更内容を代入
                scrollTable.table.setValueAt(select_obj,select_row,select_col);
            }
        }
    }
}
