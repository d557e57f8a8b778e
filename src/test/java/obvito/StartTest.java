/*
 * Checks a first start in a fresh home: the window title, the database and its backup on disk, the
 * seeded account tabs and item tables, that an exception thrown on the event thread is shown as a
 * message, and that a second instance is refused. One launch in setup serves all three tests.
 */
package obvito;

import static obvito.UiTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;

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
        // Derby keeps service.properties in every database folder, so its presence shows a
        // database in obvito.obv and a copy in obvito.bak.
        assertTrue(new File(firstDb(), "service.properties").isFile());
        assertTrue(new File(new File(home(), "obvito"), "obvito.bak/service.properties").isFile());

        JTabbedPane tabs = main("acctTabbedPane");
        // Seeding gives 4 account tabs, the last "- Credit card", 4 income items and 7 expense
        // items.
        assertEquals(4, (int) edt(() -> tabs.getTabCount()));
        assertEquals("- Credit card", edt(() -> tabs.getTitleAt(3)));
        assertEquals(4, (int) edt(() -> ((JTable) main("incomeItemTable")).getRowCount()));
        assertEquals(7, (int) edt(() -> ((JTable) main("expenseItemTable")).getRowCount()));
    }

    @Test
    public void anUncaughtErrorOnTheEventThreadIsShown() throws Exception {
        later(() -> {
            throw new IllegalStateException("boom");
        });
        // closeMessage returns the shown text, which is the exception's message.
        assertEquals("boom", closeMessage());
    }

    @Test
    public void secondStartIsRefused() throws Exception {
        // The running instance's lock must survive garbage collection.
        System.gc();
        Thread.sleep(500);
        File otherHome = java.nio.file.Files.createTempDirectory("obvito-second").toFile();
        // The child gets a home of its own, so only the running instance can make it refuse.
        String out = child(otherHome, SecondStart.class);
        assertTrue(out, out.contains("MESSAGE: Obvito is already running."));
        // The refused start creates no obvito folder, and the first instance's window stays up.
        assertFalse(new File(otherHome, "obvito").exists());
        assertTrue(edt(() -> frame().isShowing()));
    }
}
