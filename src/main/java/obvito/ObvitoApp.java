package obvito;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

public class ObvitoApp extends SingleFrameApplication {

    private static Logger logger = Logger.getLogger("obvito");

    /** リソースマップ */
    private static ResourceMap rsm;
    
    private ObvitoView view;

    /**
     * The lock socket stays referenced for the life of the program: an unreachable socket may be
     * closed by garbage collection, which would let a second instance start.
     */
    private ServerSocket socket;
    
    /**
     * At startup create and show the main frame of the application.
     */
    @Override protected void startup() {

        rsm = Application.getInstance(ObvitoApp.class).getContext().
                                    getResourceMap(ObvitoApp.class);
        // Binding the port works as a lock: only one process can hold it, so a bind failure is
        // taken to mean another instance is running.
        // 同じアプリケーションが二重起動される事を防ぐ
        try {
            // Every instance must read the same port value from the resources, or the check cannot
            // detect them.
            socket = new ServerSocket(rsm.getInteger("singletonCheckPort"));
        } catch (IOException ex) {
            logger.info("このアプリケーションは既に起動している為、終了します");
            JOptionPane.showMessageDialog(null, 
                        rsm.getString("msg.startup.info.1"),
                        rsm.getString("msg.info"),
                        JOptionPane.INFORMATION_MESSAGE);
            exit();
        }        

        try {
            view = new ObvitoView(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getLogger(ObvitoApp.class.getName()).
                                            log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null,
                                          ex.getMessage(),
                                          ex.getClass().getName(),
                                          JOptionPane.ERROR_MESSAGE);
            exit();
        }
        view.getFrame().addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    // Closing the frame goes through exit(), so shutdown() runs and the config is
                    // saved.
                    exit();
                }
        });
        show(view);
    }

    /**
     * No additional window configuration is done here.
     */
    @Override protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of ObvitoApp
     */
    public static ObvitoApp getApplication() {
        return Application.getInstance(ObvitoApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        // swingエラーの処理をフックする。
        // The handler is set on the event dispatch thread itself, since a thread group, such as
        // the one a launcher runs the program in, may keep errors from a default handler.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                Thread.currentThread().setUncaughtExceptionHandler(new Handler());
            }
        });

        launch(ObvitoApp.class, args);
    }
    
    static class Handler implements Thread.UncaughtExceptionHandler {

        public void uncaughtException(Thread th, Throwable t) {
            handle(t);
        }
    
        public void handle(Throwable t) {
        logger.log(Level.SEVERE, null, t);
        JOptionPane.showMessageDialog(null,
                                      t.getMessage(),
                                      t.getClass().getName(),
                                      JOptionPane.ERROR_MESSAGE);
        }
    }
    
    @Override
    protected void shutdown() {
        // view is still null when exit() was called before the view was built, as on a duplicate
        // start, and then no config is saved.
        if (view != null) {
            view.saveConfig();
        }
        super.shutdown();
    }
}
