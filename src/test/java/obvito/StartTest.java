package obvito;

import static obvito.UiTestSupport.*;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void firstStartCreatesSeedsAndBacksUpTheDatabase() throws Exception {
        assertEquals("Obvito - obvito.obv", edt(() -> frame().getTitle()));
        assertTrue(new File(firstDb(), "service.properties").isFile());
        assertTrue(new File(new File(home(), "obvito"), "obvito.bak/service.properties").isFile());

        JTabbedPane tabs = main("acctTabbedPane");
        assertEquals(4, (int) edt(() -> tabs.getTabCount()));
        assertEquals("- Credit card", edt(() -> tabs.getTitleAt(3)));
        assertEquals(4, (int) edt(() -> ((JTable) main("incomeItemTable")).getRowCount()));
        assertEquals(7, (int) edt(() -> ((JTable) main("expenseItemTable")).getRowCount()));
    }

    @Test
    public void secondStartIsRefused() throws Exception {
        // The running instance's lock must survive garbage collection.
        System.gc();
        Thread.sleep(500);
        File otherHome = java.nio.file.Files.createTempDirectory("obvito-second").toFile();
        Process p = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Duser.home=" + otherHome.getPath(),
                SecondStart.class.getName())
                .redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = r.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertTrue(out.toString(), out.toString().contains("MESSAGE: Obvito is already running."));
        assertFalse(new File(otherHome, "obvito").exists());
        assertTrue(edt(() -> frame().isShowing()));
    }
}
