/*
 * Swing report window that lists fabric items with their stock balances in yards and meters,
 * worked out by one SQL query built in loadData. The constructor builds the components, then
 * passes the table, entity manager, Load button and fabric-name field to the BaseReport setters.
 * performFilter runs loadData and then refreshTotal, which sums the yard and meter columns into
 * the two read-only total fields. Print sends the table's filtered model to ReportLoader, Copy
 * calls copyToClipboard, and View Stock Card opens a StockCardDialog for the selected row's item
 * code within the chosen date range.
 */
package form.report;

import com.toedter.calendar.JDateChooser;

import common.ReportLoader;

import control.ResultSetTable;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.text.DecimalFormat;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import lookup.StockCardDialog;

import net.sf.jasperreports.engine.JRException;

import renderer.BelowMinimumRenderer;

/**
 * Inventory Report
 */
public class Inventory extends BaseReport {

    /**
     * Holds -1 until loadData first runs, which sets it to 2.
     */
    int totalColIndex = -1;

    /**
     * Creates new form Inventory
     */
    public Inventory() {
        // Must run before the setBase calls, because it creates resultTable, entityManager,
        // filterButton and fabricNameField; called earlier, those setters would receive null.
        initComponents();
        setBaseTable(resultTable);
        setBaseEntityManager(entityManager);
        setBaseFilterButton(filterButton);
        setBaseFilterField(fabricNameField);

        // Both date choosers get the same setup; in this class their dates are read only when the
        // stock card dialog is opened.
        setFieldProperties(startDateField);
        setFieldProperties(endDateField);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        // In a GUI builder's design mode no persistence unit is opened and entityManager stays
        // null; at run time each new form creates its own factory from the "PU" unit.
        entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("PU").createEntityManager();
        summaryOrDetail = new ButtonGroup();
        meatOrSupplies = new ButtonGroup();
        jScrollPane1 = new JScrollPane();
        resultTable = new ResultSetTable();
        copyButton = new JButton();
        printButton = new JButton();
        filterButton = new JButton();
        totalMeterField = new JFormattedTextField();
        jLabel1 = new JLabel();
        viewStockCardButton = new JButton();
        fabricNameField = new JTextField();
        jLabel5 = new JLabel();
        startDateField = new JDateChooser();
        endDateField = new JDateChooser();
        jLabel7 = new JLabel();
        jLabel2 = new JLabel();
        colorField = new JTextField();
        jLabel3 = new JLabel();
        totalYardField = new JFormattedTextField();

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        resultTable.setAutoCreateRowSorter(true);
        // Starts with no rows or columns; loadData fills the model later through loadResultSet,
        // and the row sorter lets users reorder the loaded rows by clicking a header.
        resultTable.setModel(new DefaultTableModel(
                new Object[][]{},
                new String[]{}
        ));
        resultTable.setName("resultTable"); // NOI18N
        jScrollPane1.setViewportView(resultTable);

        copyButton.setText("Copy");
        copyButton.setName("copyButton"); // NOI18N
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                copyButtonActionPerformed(evt);
            }
        });

        printButton.setText("Print");
        printButton.setName("printButton"); // NOI18N
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });

        // No listener is added to the Load button in this method; the constructor passes it to
        // setBaseFilterButton instead. Alt+L triggers it.
        filterButton.setMnemonic('L');
        filterButton.setText("Load");
        filterButton.setName("filterButton"); // NOI18N

        totalMeterField.setEditable(false);
        // Totals use two decimals with grouping, so 1234.5 shows as 1,234.50; the field is not
        // editable because refreshTotal computes its value.
        totalMeterField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        totalMeterField.setName("totalMeterField"); // NOI18N

        jLabel1.setText("Total Qty in Meter:");
        jLabel1.setName("jLabel1"); // NOI18N

        viewStockCardButton.setMnemonic('V');
        viewStockCardButton.setText("View Stock Card");
        viewStockCardButton.setName("viewStockCardButton"); // NOI18N
        viewStockCardButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewStockCardButtonActionPerformed(evt);
            }
        });

        fabricNameField.setName("fabricNameField"); // NOI18N

        jLabel5.setText("Fabric Name:");
        jLabel5.setName("jLabel5"); // NOI18N

        // dateFormat comes from the base class, so both date choosers display dates the same way.
        startDateField.setDateFormatString(dateFormat);
        startDateField.setName("startDateField"); // NOI18N

        endDateField.setDateFormatString(dateFormat);
        endDateField.setName("endDateField"); // NOI18N

        jLabel7.setText("to");
        jLabel7.setName("jLabel7"); // NOI18N

        jLabel2.setText("Color:");
        jLabel2.setName("jLabel2"); // NOI18N

        colorField.setName("colorField"); // NOI18N

        jLabel3.setText("Total Qty in Yard:");
        jLabel3.setName("jLabel3"); // NOI18N

        totalYardField.setEditable(false);
        totalYardField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        totalYardField.setName("totalYardField"); // NOI18N

        // Filter fields sit on top with Load, Copy and Print below them, the table in the middle
        // grows to fill space, and the bottom row holds the stock card button, the date range and
        // both totals.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addComponent(viewStockCardButton, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(startDateField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jLabel7)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(endDateField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabel3)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(totalYardField, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jLabel1)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(totalMeterField, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE))
                                .addComponent(jScrollPane1)
                                .addGroup(layout.createSequentialGroup()
                                        .addGap(1, 1, 1)
                                        .addComponent(jLabel5)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(filterButton)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(copyButton)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(printButton))
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(fabricNameField, GroupLayout.PREFERRED_SIZE, 284, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jLabel2)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(colorField, GroupLayout.PREFERRED_SIZE, 239, GroupLayout.PREFERRED_SIZE)))
                                .addGap(0, 0, Short.MAX_VALUE)))
                                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(fabricNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel5)
                                .addComponent(jLabel2)
                                .addComponent(colorField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(printButton)
                                .addComponent(copyButton)
                                .addComponent(filterButton))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(totalYardField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jLabel3))
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(totalMeterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jLabel1))
                                        .addComponent(startDateField, GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE)
                                        .addComponent(endDateField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addComponent(viewStockCardButton))
                        .addContainerGap())
                );

        // Sizes the window to its preferred layout, with the table's scroll pane at its default
        // height of 283.
        pack();
    }

    private void copyButtonActionPerformed(ActionEvent evt) {
        copyToClipboard();
    }

    private void printButtonActionPerformed(ActionEvent evt) {
        try {
            // Prints the filtered model, so the report holds what the table currently shows; a
            // JasperReports failure is reported to the user in a message dialog and is not
            // rethrown.
            ReportLoader.loadReport("Inventory", resultTable.getFilteredModel());
        } catch (JRException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    private void viewStockCardButtonActionPerformed(ActionEvent evt) {
        // With no selection the button does nothing. getSelectedRow and getValueAt both use view
        // indices, so the item code matches the visible row even after sorting.
        if (resultTable.getSelectedRow() != -1) {
            String itemCode = resultTable.getValueAt(resultTable.getSelectedRow(), 0).toString();
            // Column 0 is Item Code from the query. Either date may be null if the user has not
            // picked one. The dialog gets the fixed code "01", no parent, and this form's entity
            // manager.
            StockCardDialog dialog = new StockCardDialog(null, "01", itemCode, startDateField.getDate(), endDateField.getDate(), entityManager);
            Point p = viewStockCardButton.getLocationOnScreen();
            // Moves the dialog so its bottom edge sits 5 pixels above the button's top edge. For
            // example, a button at screen y=700 and a dialog 400 high gives y = 700 - 400 - 5 =
            // 295.
            p.move(p.x, p.y - dialog.getHeight() - 5);
            dialog.setLocation(p);

            // Data is loaded before the dialog is shown so it opens already filled.
            dialog.loadData();
            dialog.setVisible(true);
        }
    }

    private void refreshTotal() {
        // Adds up every row the table currently shows, so an empty table sets both totals to 0.
        // The casts unbox the cells and need Double values; a null cell or any other type would
        // throw here.
        double totalYard = 0d, totalMeter = 0d;
        if (resultTable.getRowCount() > 0) {
            for (int i = 0; i < resultTable.getRowCount(); i++) {
                totalYard += (double) resultTable.getValueAt(i, 4);
                totalMeter += (double) resultTable.getValueAt(i, 5);
            }
        }

        // The formatters set up in initComponents render these Double values with two decimals.
        totalYardField.setValue(totalYard);
        totalMeterField.setValue(totalMeter);
    }

    /**
     * loadData must come first so refreshTotal sums the freshly loaded rows rather than the
     * previous result.
     */
    protected void performFilter(ActionEvent evt) {
        loadData();
        refreshTotal();
    }

    // Escapes backslashes and single quotes so user text stays inside the SQL string literal
    private static String escapeSql(String text) {
        // Example: O'Neil becomes O''Neil and a\b becomes a\\b. The LIKE wildcards % and _ are
        // left alone, so typed in they still match any text.
        return text.replace("\\", "\\\\").replace("'", "''");
    }

    @SuppressWarnings("unchecked")
    private void loadData() {
        StringBuilder sb = new StringBuilder();
        // The result columns are, in order: 0 Item Code, 1 Fabric Name, 2 Color, 3 Fabric Code, 4
        // Qty in Yard, 5 Qty in Meter. refreshTotal, the renderers and the stock card button all
        // rely on these indices.
        sb.append("   SELECT item.ItemCode 'Item Code' ");
        sb.append("         ,ItemDesc 'Fabric Name' ");
        sb.append("         ,ItemSpecs 'Color' ");
        sb.append("         ,InternalCode 'Fabric Code' ");
        // The yard balance is receipts times item.Conversion minus withdrawals as stored. The
        // meter balance is receipts as stored minus withdrawals divided by Conversion. With
        // Conversion 2, 10 received and 4 withdrawn, that gives 10*2-4 = 16 yard and 10-4/2 = 8
        // meter. Ifnull turns an item with no receiving or withdrawal rows into 0 instead of NULL.
        sb.append("        ,Ifnull((select SUM(ReceivedQuantity * item.Conversion) from receiving where receiving.itemcode = item.itemcode group by item.itemcode) ,0) ");
        sb.append("        - Ifnull((select sum(ReceivedQuantity) from withdrawal where withdrawal.itemcode = item.itemcode group by itemcode),0) as 'Qty in Yard' ");
        sb.append("        ,Ifnull((select SUM(ReceivedQuantity) from receiving where receiving.itemcode = item.itemcode group by item.itemcode) ,0) ");
        sb.append("        - Ifnull((select sum(ReceivedQuantity / item.conversion) from withdrawal where withdrawal.itemcode = item.itemcode group by itemcode),0) as 'Qty in Meter' ");
        sb.append("     FROM item ");
        sb.append("     JOIN itemgroup ");
        sb.append("       ON itemgroup.ItemGroupCode = item.ItemGroupCode ");
        // Only rows whose Inventory column is 2 are listed; the column name is unqualified, so the
        // database resolves it from item or itemgroup.
        sb.append("    WHERE Inventory = 2 ");

        // Each filter is added only when its field is non-empty and matches any substring. When
        // both are given they combine with AND, so a row must match both color and name.
        if (!colorField.getText().isEmpty()) {
            sb.append("  AND ItemSpecs LIKE '%").append(escapeSql(colorField.getText())).append("%' ");
        }

        if (!fabricNameField.getText().isEmpty()) {
            sb.append("  AND ItemDesc LIKE '%").append(escapeSql(fabricNameField.getText())).append("%' ");
        }

        // Groups by item code so the join yields one row per item, and ORDER BY 1 sorts by that
        // first column.
        sb.append("GROUP BY item.ItemCode ");
        sb.append("ORDER BY 1 ");

        // The column tweaks follow the load because they address the loaded columns by index.
        resultTable.loadResultSet(getResultSet(sb.toString()));
        // Shrinks Item Code to at most 5 pixels wide; the column stays in the model because the
        // stock card button reads it.
        resultTable.getColumnModel().getColumn(0).setMaxWidth(5);
        // quantityRenderer is inherited from the base class and formats the meter column; the yard
        // column gets a new BelowMinimumRenderer on every load.
        resultTable.getColumnModel().getColumn(5).setCellRenderer(quantityRenderer);
        resultTable.getColumnModel().getColumn(4).setCellRenderer(new BelowMinimumRenderer());
        totalColIndex = 2;
        // Clears the inherited sorter reference after each load.
        baseSorter = null;
    }

    /**
     * Adds nothing to the base class's form loading.
     */
    protected void formLoad() {
        super.formLoad();
        
    }
    /**
     * Shared between this report's queries and every StockCardDialog opened from it.
     */
    private EntityManager entityManager;
    private JTextField fabricNameField;
    private ButtonGroup meatOrSupplies;
    private ButtonGroup summaryOrDetail;
    private JButton copyButton;
    private JButton filterButton;
    private JDateChooser endDateField;
    private JTextField colorField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JLabel jLabel7;
    private JScrollPane jScrollPane1;
    private JButton printButton;
    private ResultSetTable resultTable;
    private JDateChooser startDateField;
    private JFormattedTextField totalMeterField;
    private JFormattedTextField totalYardField;
    private JButton viewStockCardButton;
}
