package obvito;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Run in a child JVM by StartTest: starts the application while the test's instance runs, prints
 * the message it shows and closes it.
 */
public class SecondStart {

    public static void main(String[] args) throws Exception {
        Thread watcher = new Thread(() -> {
            try {
                while (true) {
                    for (Window w : Window.getWindows()) {
                        JOptionPane pane = w instanceof JDialog && w.isShowing()
                                ? UiTestSupport.optionPane((JDialog) w) : null;
                        if (pane != null) {
                            System.out.println("MESSAGE: " + pane.getMessage());
                            javax.swing.SwingUtilities.invokeLater(
                                    () -> pane.setValue(JOptionPane.OK_OPTION));
                            return;
                        }
                    }
                    Thread.sleep(100);
                }
            } catch (InterruptedException ex) {
            }
        });
        watcher.setDaemon(true);
        watcher.start();
        ObvitoApp.main(args);
    }
}
