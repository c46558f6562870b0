/*
 * Shows one item's stock card in a dialog. The constructor stores the warehouse, item, date range
 * and entity manager and builds a four-column table; loadData, called afterwards, runs one native
 * query and appends one row per movement with the balance so far. Receivings are multiplied by the
 * item's Conversion, while withdrawals are taken as stored. Each loadData call appends to the same
 * model, so a second call lists the movements again.
 */
package lookup;

import java.awt.Frame;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TemporalType;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Stock card of one item: its receivings and withdrawals in a warehouse between two dates, in
 * yards, with the running balance.
 */
public class StockCardDialog extends JDialog {

    private final String warehouseCode;
    private final String itemCode;
    private final Date startDate;
    private final Date endDate;
    private final EntityManager entityManager;
    /**
     * Columns hold the date, the quantity in, the quantity out and the running balance; only
     * loadData adds rows.
     */
    private final DefaultTableModel model = new DefaultTableModel(new Object[]{"Date", "In", "Out", "Balance"}, 0);

    /**
     * Either date may be null, which leaves that side of the range open.
     */
    public StockCardDialog(Frame owner, String warehouseCode, String itemCode, Date startDate, Date endDate, EntityManager entityManager) {
        super(owner, "Stock Card: " + itemCode);
        this.warehouseCode = warehouseCode;
        this.itemCode = itemCode;
        this.startDate = startDate;
        this.endDate = endDate;
        this.entityManager = entityManager;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JTable table = new JTable(model);
        table.setName("stockCardTable");
        add(new JScrollPane(table));
        pack();
    }

    /**
     * Lists the movements in date order, receivings first within a day.
     */
    @SuppressWarnings("unchecked")
    public void loadData() {
        // ?1 and ?2 are bound once but used in both branches of the UNION ALL. A null date makes
        // its IS NULL test true, which drops that bound from the WHERE clause.
        List<Object[]> rows = entityManager.createNativeQuery(
                "SELECT TransDate, QtyIn, QtyOut FROM ("
                + " SELECT r.TransDate, r.ReceivedQuantity * i.Conversion QtyIn, 0 QtyOut FROM receiving r"
                + " JOIN item i ON i.ItemCode = r.ItemCode WHERE r.ItemCode = ?1 AND r.WarehouseCode = ?2"
                + " UNION ALL SELECT TransDate, 0, ReceivedQuantity FROM withdrawal WHERE ItemCode = ?1 AND WarehouseCode = ?2) m"
                + " WHERE (?3 IS NULL OR TransDate >= ?3) AND (?4 IS NULL OR TransDate <= ?4) ORDER BY TransDate, QtyOut")
                .setParameter(1, itemCode)
                .setParameter(2, warehouseCode)
                .setParameter(3, startDate, TemporalType.DATE)
                .setParameter(4, endDate, TemporalType.DATE)
                .getResultList();
        // The balance starts at zero, so movements before startDate carry nothing in. For example,
        // rows of 20 in and then 30 out give balances of 20 and then -10.
        double balance = 0d;
        for (Object[] row : rows) {
            double in = ((Number) row[1]).doubleValue();
            double out = ((Number) row[2]).doubleValue();
            balance += in - out;
            model.addRow(new Object[]{row[0], in, out, balance});
        }
    }
}
