/*
 * Shows another TableModel's rows in sorted order by keeping an array of indexes into it. Every
 * read or write at a shown row goes through that array to the inner row. sortByColumn reorders the
 * array with compare and fires a whole-table change, and a change in the inner model resets the
 * array to the inner order and passes the event on. addMouseListenerToHeaderInTable connects
 * header clicks to sortByColumn.
 */
package elvatia.util;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A TableModel over another one that shows its rows in a sorted order. A click on a column header
 * sorts by that column, ascending, or descending with Shift held.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
    private TableModel model;

    /** indexes[i] is the inner model's row shown at row i. */
    private Integer[] indexes = new Integer[0];

    /**
     * Holds the direction of the last sortByColumn; compare reads it during the sort.
     */
    private boolean ascending = true;

    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        reallocateIndexes();
    }

    private void reallocateIndexes() {
        indexes = new Integer[model.getRowCount()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = Integer.valueOf(i);
        }
    }

    /**
     * Nulls sort first; values of one comparable class by their own order, others by their text.
     */
    private int compare(int row1, int row2, int column) {
        Object o1 = model.getValueAt(row1, column);
        Object o2 = model.getValueAt(row2, column);
        int result;
        if (o1 == null && o2 == null) {
            result = 0;
        } else if (o1 == null) {
            result = -1;
        } else if (o2 == null) {
            result = 1;
        } else if (o1 instanceof Comparable && o1.getClass().equals(o2.getClass())) {
            result = ((Comparable) o1).compareTo(o2);
        } else {
            result = o1.toString().compareTo(o2.toString());
        }
        // Descending flips the sign, so nulls then come last.
        return ascending ? result : -result;
    }

    public void sortByColumn(final int column, boolean ascending) {
        this.ascending = ascending;
        // When the row count no longer matches, the array is rebuilt in inner order before
        // sorting, so the sort never reads rows that are gone.
        if (indexes.length != model.getRowCount()) {
            reallocateIndexes();
        }
        // Arrays.sort on objects is stable, so rows that are equal in this column keep their
        // current relative order.
        Arrays.sort(indexes, new Comparator() {
            public int compare(Object a, Object b) {
                return TableSorter.this.compare(((Integer) a).intValue(), ((Integer) b).intValue(), column);
            }
        });
        fireTableChanged(new TableModelEvent(this));
    }

    public void addMouseListenerToHeaderInTable(final JTable table) {
        table.setColumnSelectionAllowed(false);
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
                // Only single clicks on a column sort; a click on the header outside any column
                // gives -1 and is ignored.
                if (e.getClickCount() == 1 && viewColumn != -1) {
                    // Converts to the model's column so that the sort still uses the right data
                    // after the user has moved columns.
                    int column = table.convertColumnIndexToModel(viewColumn);
                    boolean shift = (e.getModifiers() & InputEvent.SHIFT_MASK) != 0;
                    sortByColumn(column, !shift);
                }
            }
        });
    }

    /**
     * The inner model changed (rows removed or added): start again from its own order.
     */
    public void tableChanged(TableModelEvent e) {
        // Any sorted order is lost here; rows show in inner order until the next sort.
        reallocateIndexes();
        // Row numbers are passed on unchanged; they are inner rows, which equal the shown rows now
        // that the array is back to identity.
        fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        // Each shown row is mapped through indexes, so a row past the array's length throws.
        return model.isCellEditable(indexes[row].intValue(), column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(indexes[row].intValue(), column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, indexes[row].intValue(), column);
    }
}
