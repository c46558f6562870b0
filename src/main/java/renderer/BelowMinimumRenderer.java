package renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Draws a quantity like QuantityRenderer, in red when it is below zero, the stock's minimum.
 */
public class BelowMinimumRenderer extends QuantityRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null foreground lets the table's usual colour through.
        setForeground(value instanceof Number && ((Number) value).doubleValue() < 0 ? Color.RED : null);
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
