package form.report;

import com.toedter.calendar.JDateChooser;

import control.ResultSetTable;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.hibernate.Session;
import org.hibernate.jdbc.ReturningWork;

import renderer.QuantityRenderer;

/**
 * Report window: Load button, live filter field, copy and the load when the window opens.
 */
public abstract class BaseReport extends JFrame {

    /** The date pattern of the report's date fields. */
    protected String dateFormat = "MM/dd/yyyy";
    /** Draws quantities right-aligned as #,##0.00. */
    protected QuantityRenderer quantityRenderer = new QuantityRenderer();
    /** Filters the rows of the table's current model; made again when a load sets it to null. */
    protected TableRowSorter<TableModel> baseSorter;

    private ResultSetTable baseTable;
    private EntityManager baseEntityManager;

    public BaseReport() {
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                formLoad();
            }
        });
    }

    /**
     * Loads the report's rows.
     */
    protected abstract void performFilter(ActionEvent evt);

    /**
     * Runs when the window opens: loads the report once.
     */
    protected void formLoad() {
        performFilter(null);
    }

    protected void setBaseTable(ResultSetTable table) {
        baseTable = table;
    }

    protected void setBaseEntityManager(EntityManager entityManager) {
        baseEntityManager = entityManager;
    }

    /**
     * A click on the button loads the report.
     */
    protected void setBaseFilterButton(JButton button) {
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                performFilter(evt);
            }
        });
    }

    /**
     * Typing in the field shows only the rows holding its text in any column.
     */
    protected void setBaseFilterField(final JTextField field) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent evt) {
                filterRows(field.getText());
            }

            public void removeUpdate(DocumentEvent evt) {
                filterRows(field.getText());
            }

            public void changedUpdate(DocumentEvent evt) {
                filterRows(field.getText());
            }
        });
    }

    private void filterRows(String text) {
        if (baseSorter == null) {
            baseSorter = new TableRowSorter<TableModel>(baseTable.getModel());
            baseTable.setRowSorter(baseSorter);
        }
        baseSorter.setRowFilter(RowFilter.<TableModel, Integer>regexFilter("(?i)" + Pattern.quote(text)));
    }

    protected void setFieldProperties(JDateChooser dateChooser) {
        dateChooser.setDateFormatString(dateFormat);
    }

    /**
     * Runs the SQL on the entity manager's connection.
     */
    protected ResultSet getResultSet(final String sql) {
        return baseEntityManager.unwrap(Session.class).doReturningWork(new ReturningWork<ResultSet>() {
            public ResultSet execute(Connection connection) throws SQLException {
                Statement statement = connection.createStatement();
                // Closing the result set, as ResultSetTable does after reading it, closes the statement.
                statement.closeOnCompletion();
                return statement.executeQuery(sql);
            }
        });
    }

    /**
     * Puts the shown rows under a line of column names on the clipboard, tab-separated.
     */
    protected void copyToClipboard() {
        TableModel model = baseTable.getFilteredModel();
        StringBuilder sb = new StringBuilder();
        for (int r = -1; r < model.getRowCount(); r++) {
            for (int c = 0; c < model.getColumnCount(); c++) {
                sb.append(c == 0 ? "" : "\t").append(r < 0 ? model.getColumnName(c) : model.getValueAt(r, c));
            }
            sb.append('\n');
        }
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
    }
}
