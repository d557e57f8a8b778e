/*
 * Checks that settings survive a restart by running SavedStart in a child JVM several times in one
 * temporary user home and comparing the KEY=value lines each run prints. The second test starts a
 * Derby network server on a free port, writes a settings file whose recent list names a database
 * on it, and checks that the program opens, remembers and seeds that database through the server.
 */
package obvito;

import static org.junit.Assert.*;

import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.Test;

/** Each start of the program runs in a child JVM of its own, one after the other. */
public class SettingsTest {

    /** Runs SavedStart in this user home and returns what it printed. */
    static Map<String, String> start(File home, String mode) throws Exception {
        // Only lines that start with word characters and "=" are kept, so stack traces and other
        // output are skipped; the split is at the first "=", so "filters=1,1,1" gives key filters
        // and value "1,1,1", and a repeated key keeps its last value.
        Map<String, String> shown = new HashMap<String, String>();
        for (String line : UiTestSupport.child(home, SavedStart.class, mode).split("\n")) {
            if (line.matches("\\w+=.*")) {
                int eq = line.indexOf('=');
                shown.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        return shown;
    }

    @Test
    public void settingsAreWrittenOnExitAndReadOnTheNextStart() throws Exception {
        File home = Files.createTempDirectory("obvito-settings").toFile();
        Map<String, String> first = start(home, "change");
        // This run changes nothing, so what it prints comes from the settings the first run saved
        // on exit.
        Map<String, String> next = start(home, "none");
        assertEquals("Obvito - second.obv", next.get("title"));
        // The recent list puts the newest database first, ahead of the one opened at first start.
        assertEquals(new File(home, "obvito/second.obv").getPath(), next.get("recent0"));
        assertEquals(new File(home, "obvito/obvito.obv").getPath(), next.get("recent1"));
        assertEquals("1,1,1", next.get("filters"));
        assertEquals("false,false", next.get("panels"));
        assertEquals("0.00", next.get("amount"));
        // The drag must have changed the widths from 100,100, so matching savedWidths shows they
        // were restored and not just left as they were.
        assertNotEquals("100,100", first.get("widths"));
        assertEquals(first.get("widths"), next.get("savedWidths"));
    }

    @Test
    public void pathWithTwoSlashesOpensThroughTheNetworkServer() throws Exception {
        File serverHome = Files.createTempDirectory("obvito-server").toFile();
        // Set before the server starts, so both the server and the embedded connection below keep
        // net.obv in this temporary folder.
        System.setProperty("derby.system.home", serverHome.getPath());
        int port;
        // Port 0 gives a free port, released at close so the server can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        NetworkServerControl server =
                new NetworkServerControl(InetAddress.getByName("localhost"), port);
        server.start(null);
        try {
            // ping throws until the server accepts connections; waitUntil polls until it succeeds.
            UiTestSupport.waitUntil(() -> {
                try {
                    server.ping();
                    return true;
                } catch (Exception ex) {
                    return false;
                }
            });
            // Creates an empty database through the embedded driver in this JVM; the program is
            // then expected to create and fill its tables.
            DriverManager.getConnection("jdbc:derby:net.obv;create=true").close();

            // The recent list of the settings file names the database on the server.
            String path = "//localhost:" + port + "/net.obv";
            File home = Files.createTempDirectory("obvito-net").toFile();
            Config config = new Config();
            config.getRecentDbMenuItems().add(path);
            new File(home, ".obvito").mkdir();
            // The settings file is written with XMLEncoder as .obvito/config.xml in the child's
            // user home.
            try (XMLEncoder e = new XMLEncoder(
                    new FileOutputStream(new File(home, ".obvito/config.xml")))) {
                e.writeObject(config);
            }
            Map<String, String> first = start(home, path);
            assertEquals("Obvito - net.obv", first.get("title"));
            // SavedStart prints the tab count followed by the last tab's title.
            assertEquals("4 - Credit card", first.get("tabs"));
            // Saved as the current database, it opens on the next start.
            assertEquals("Obvito - net.obv", start(home, "none").get("title"));

            // The program created and seeded the tables through the server.
            try (Connection c = DriverManager.getConnection("jdbc:derby:net.obv;user=obvito");
                    ResultSet rs = c.createStatement().executeQuery(
                            "SELECT COUNT(*) FROM account")) {
                rs.next();
                assertEquals(3, rs.getInt(1));
            }
        } finally {
            // The server is shut down even when an assertion fails.
            server.shutdown();
        }
    }
}
