package control;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Read-only table that shows the rows of a result set.
 */
public class ResultSetTable extends JTable {

    /**
     * Replaces the model with the rows of the result set, its columns named by their labels.
     */
    public void loadResultSet(ResultSet resultSet) {
        try (resultSet) {
            ResultSetMetaData meta = resultSet.getMetaData();
            Vector<String> names = new Vector<String>();
            for (int c = 1; c <= meta.getColumnCount(); c++) {
                names.add(meta.getColumnLabel(c));
            }
            Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
            while (resultSet.next()) {
                Vector<Object> row = new Vector<Object>();
                for (int c = 1; c <= names.size(); c++) {
                    row.add(resultSet.getObject(c));
                }
                rows.add(row);
            }
            setModel(new DefaultTableModel(rows, names) {
                public boolean isCellEditable(int row, int column) {
                    return false;
                }

                // The class of the first value, so that numbers sort as numbers.
                public Class<?> getColumnClass(int column) {
                    Object value = getRowCount() > 0 ? getValueAt(0, column) : null;
                    return value == null ? Object.class : value.getClass();
                }
            });
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The rows as the table shows them, filtered and in sorted order, under the same column names.
     */
    public TableModel getFilteredModel() {
        Vector<String> names = new Vector<String>();
        for (int c = 0; c < getColumnCount(); c++) {
            names.add(getColumnName(c));
        }
        DefaultTableModel model = new DefaultTableModel(names, 0);
        for (int r = 0; r < getRowCount(); r++) {
            Vector<Object> row = new Vector<Object>();
            for (int c = 0; c < getColumnCount(); c++) {
                row.add(getValueAt(r, c));
            }
            model.addRow(row);
        }
        return model;
    }
}
