/*
 * Tests the Inventory report end to end. A class-level setup replaces the rows of four tables
 * once. Each test opens a fresh window on the event thread and waits for its opening load, and
 * every window is disposed afterwards. Helpers find components by name anywhere in the container
 * tree and type, click or read on the event thread, so each assertion sees the state after Swing
 * has handled the action. Row order and filtering are checked through getFilteredModel, which
 * follows the table's sorter.
 */
package form.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.toedter.calendar.JDateChooser;

import control.ResultSetTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import lookup.StockCardDialog;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives a real Inventory window, shown on screen, over rows that the test puts in the PU database.
 */
public class InventoryTest {

    private Inventory inventory;
    private ResultSetTable table;

    @BeforeClass
    public static void insertRows() {
        EntityManager em = Persistence.createEntityManagerFactory("PU").createEntityManager();
        em.getTransaction().begin();
        // Deleting first leaves the four tables holding exactly these rows on every run. The
        // doubled quote in A3's name is SQL's escape for an apostrophe.
        for (String sql : new String[]{"DELETE FROM itemgroup", "DELETE FROM item", "DELETE FROM receiving", "DELETE FROM withdrawal",
                "INSERT INTO itemgroup VALUES ('F', 2), ('S', 1)",
                "INSERT INTO item VALUES ('A1', 'Cotton Twill', 'Navy Blue', 'CT1', 2, 'F'), ('A2', 'Linen', 'Red', 'LN1', 1, 'F'),"
                + " ('A3', 'Tailor''s Silk', 'Red', 'TS1', 1, 'F'), ('B1', 'Cotton Thread', 'Navy Blue', 'TH1', 1, 'S')",
                "INSERT INTO receiving VALUES ('A1', '01', '2026-01-05', 100), ('A2', '01', '2026-01-10', 20),"
                + " ('A2', '02', '2026-01-15', 5), ('A3', '01', '2026-03-01', 9), ('B1', '01', '2026-01-05', 7)",
                "INSERT INTO withdrawal VALUES ('A1', '01', '2026-02-01', 50), ('A2', '01', '2026-02-02', 30)"}) {
            em.createNativeQuery(sql).executeUpdate();
        }
        em.getTransaction().commit();
    }

    @Before
    public void open() throws Exception {
        edt(() -> {
            inventory = new Inventory();
            inventory.setVisible(true);
            table = find(inventory, "resultTable");
        });
        // The opening load runs on the window-opened event queued by setVisible.
        edt(() -> { });
    }

    @After
    public void close() throws Exception {
        // Every window is disposed, not just the report, so stock cards and report viewers from
        // one test are gone before the next one looks windows up by type.
        edt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container container, String name) {
        for (Component c : container.getComponents()) {
            // The search is depth-first: a component whose name matches is returned, otherwise its
            // children are searched. Null means nothing under the container has that name.
            T found = name.equals(c.getName()) ? (T) c : c instanceof Container ? find((Container) c, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void edt(Runnable action) throws Exception {
        // invokeAndWait blocks until the action has run, so the following statement sees its
        // effects. It must not be called from the event thread itself.
        SwingUtilities.invokeAndWait(action);
    }

    private void type(String field, String text) throws Exception {
        edt(() -> ((JTextField) find(inventory, field)).setText(text));
    }

    private void click(String button) throws Exception {
        edt(() -> ((AbstractButton) find(inventory, button)).doClick());
    }

    private String text(String field) {
        return ((JTextField) find(inventory, field)).getText();
    }

    private static List<Object> column(TableModel model, int column) {
        List<Object> values = new ArrayList<Object>();
        for (int r = 0; r < model.getRowCount(); r++) {
            values.add(model.getValueAt(r, column));
        }
        return values;
    }

    private List<Object> shownCodes() {
        return column(table.getFilteredModel(), 0);
    }

    // On the event thread, since painting shares the renderer.
    private String renderedYard(int row) throws Exception {
        // The FutureTask lets the value be computed on the event thread and read here, with get
        // blocking until it has run. The string joins whether the foreground is red with the drawn
        // text.
        FutureTask<String> task = new FutureTask<String>(() -> {
            Component c = table.prepareRenderer(table.getCellRenderer(row, 4), row, 4);
            return c.getForeground().equals(Color.RED) + " " + ((JLabel) c).getText();
        });
        SwingUtilities.invokeLater(task);
        return task.get();
    }

    private StockCardDialog stockCard() {
        // Only a showing dialog counts, so a disposed one is ignored; the result is null when none
        // is open.
        return (StockCardDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof StockCardDialog && w.isShowing()).findFirst().orElse(null);
    }

    @Test
    public void openingLoadListsFabricsOfInventoryGroupsWithTotals() throws Exception {
        // B1, the only item in group S, is expected to be left out. A2's -5 matches 20 and 5
        // received in two warehouses less 30 withdrawn.
        assertEquals(Arrays.asList("A1", "A2", "A3"), shownCodes());
        assertEquals("Qty in Yard", table.getColumnName(4));
        assertEquals(Arrays.asList(150d, -5d, 9d), column(table.getModel(), 4));
        assertEquals(Arrays.asList(75d, -5d, 9d), column(table.getModel(), 5));
        assertEquals("154.00", text("totalYardField"));
        assertEquals("79.00", text("totalMeterField"));
        // Row 1 holds A2's negative quantity, which is expected in red, while row 0's positive
        // value keeps the table's colour.
        assertEquals("false 150.00", renderedYard(0));
        assertEquals("true -5.00", renderedYard(1));
    }

    @Test
    public void loadFiltersByFabricNameAndColor() throws Exception {
        type("fabricNameField", "cotton");
        type("colorField", "NAVY");
        click("filterButton");
        assertEquals(Arrays.asList("A1"), shownCodes());
        type("colorField", "");
        // A typed name containing an apostrophe must still find A3.
        type("fabricNameField", "Tailor's");
        click("filterButton");
        assertEquals(Arrays.asList("A3"), shownCodes());
        type("fabricNameField", "Velvet");
        click("filterButton");
        // An empty result still sets both totals, to zero.
        assertEquals(0, table.getModel().getRowCount());
        assertEquals("0.00", text("totalYardField"));
        assertEquals("0.00", text("totalMeterField"));
    }

    @Test
    public void liveFilterAndHeaderSortShapeTheShownRows() throws Exception {
        // Typing alone, without a click, drives the live filter, which matches Red in the color
        // column of A2 and A3.
        type("fabricNameField", "red");
        assertEquals(Arrays.asList("A2", "A3"), shownCodes());
        edt(() -> {
            // Two toggles on the yard column give descending order, so A3 with 9 comes before A2
            // with -5.
            table.getRowSorter().toggleSortOrder(4);
            table.getRowSorter().toggleSortOrder(4);
        });
        assertEquals(Arrays.asList("A3", "A2"), shownCodes());
        // The text is quoted before it becomes a regex, so an open parenthesis matches literally
        // and hides every row instead of failing.
        type("fabricNameField", "(");
        assertEquals(Arrays.asList(), shownCodes());
        // Clearing the filter keeps the descending sort, so A1 with 150 comes first.
        type("fabricNameField", "");
        assertEquals(Arrays.asList("A1", "A3", "A2"), shownCodes());
    }

    @Test
    public void copyPutsHeaderAndShownRowsOnClipboard() throws Exception {
        type("fabricNameField", "linen");
        click("copyButton");
        // Values are copied as raw doubles, such as -5.0, not in the renderer's #,##0.00 form.
        assertEquals("Item Code\tFabric Name\tColor\tFabric Code\tQty in Yard\tQty in Meter\nA2\tLinen\tRed\tLN1\t-5.0\t-5.0\n",
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    public void printShowsShownRowsInViewer() throws Exception {
        type("fabricNameField", "cotton");
        click("printButton");
        JasperViewer viewer = (JasperViewer) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JasperViewer).findFirst().get();
        // Reflection reaches the JasperPrint held by the viewer window. The cast in the loop below
        // expects every element on the first page to be text.
        Field viewerField = JasperViewer.class.getDeclaredField("viewer");
        Field contextField = JRViewer.class.getDeclaredField("viewerContext");
        viewerField.setAccessible(true);
        contextField.setAccessible(true);
        JasperPrint print = ((JRViewerController) contextField.get(viewerField.get(viewer))).getJasperPrint();
        List<String> texts = new ArrayList<String>();
        for (JRPrintElement element : print.getPages().get(0).getElements()) {
            texts.add(((JRPrintText) element).getFullText());
        }
        // In the printed report, quantities are formatted, unlike on the clipboard, and rows
        // hidden by the filter are left out.
        assertTrue(texts.containsAll(Arrays.asList("Qty in Meter", "A1", "Cotton Twill", "Navy Blue", "CT1", "150.00", "75.00")));
        assertFalse(texts.contains("Linen"));
    }

    @Test
    public void viewStockCardListsMovementsOfSelectedItemInWarehouseAndDates() throws Exception {
        // Row 1 is A2. Its card lists 20 in, then 30 out, with balances of 20 and then -10, and
        // its receiving of 5 in the other warehouse does not appear.
        edt(() -> table.setRowSelectionInterval(1, 1));
        click("viewStockCardButton");
        JTable card = find(stockCard(), "stockCardTable");
        assertEquals(Arrays.asList(20d, 0d), column(card.getModel(), 1));
        assertEquals(Arrays.asList(0d, 30d), column(card.getModel(), 2));
        assertEquals(Arrays.asList(20d, -10d), column(card.getModel(), 3));
        edt(() -> {
            stockCard().dispose();
            ((JDateChooser) find(inventory, "startDateField")).setDate(java.sql.Date.valueOf("2026-01-20"));
            table.setRowSelectionInterval(0, 0);
        });
        // With the start date set, A1's receiving falls outside the range and its withdrawal is
        // left alone. Because the card's balance starts at zero, it reads -50.
        click("viewStockCardButton");
        card = find(stockCard(), "stockCardTable");
        assertEquals(Arrays.asList("2026-02-01"), column(card.getModel(), 0).stream().map(String::valueOf).toList());
        assertEquals(Arrays.asList(-50d), column(card.getModel(), 3));
    }

    @Test
    public void viewStockCardWithNoRowSelectedOpensNothing() throws Exception {
        click("viewStockCardButton");
        assertEquals(null, stockCard());
    }
}
