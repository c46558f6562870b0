package common;

import form.report.Inventory;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the program: opens the Inventory report; closing it ends the program.
 */
public class Main {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                inventory.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                inventory.setLocationRelativeTo(null);
                inventory.setVisible(true);
            }
        });
    }
}
