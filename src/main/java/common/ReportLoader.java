package common;

import java.util.HashMap;

import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Shows the report designs that ship under /report.
 */
public class ReportLoader {

    /**
     * Compiles the named design, fills it from the model's rows and shows it in the viewer.
     */
    public static void loadReport(String name, TableModel model) throws JRException {
        JasperReport report = JasperCompileManager.compileReport(ReportLoader.class.getResourceAsStream("/report/" + name + ".jrxml"));
        JasperPrint print = JasperFillManager.fillReport(report, new HashMap<String, Object>(), new JRTableModelDataSource(model));
        JasperViewer.viewReport(print, false);
    }
}
