/*
 * Creates a folder of its own holding an old SQLite ChannelServer database, old report logs, an
 * accepted licence and a db.ini that points at the shared MariaDB with the collector account. It
 * then starts Tray there as a separate process and waits until the gprs row appears, and the
 * process is destroyed. Finally it checks dump.sql, the admin account written into the SQLite
 * users table, and the imported row in each report table. All rows are found through the single
 * IMEI, so other tests' data does not interfere.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** A first start over an old installation, as its own program: it imports into the same database. */
class MigrationTest {

    static final long DATE = 1500000000000L;
    static final String IMEI = "356000000000001";

    static void report(Path folder, String name, String text) throws IOException {
        Path file = folder.resolve("reports").resolve(name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /**
     * Joins the given columns of the IMEI's row with commas. CONCAT_WS skips NULL, and the result
     * is null when there is no row.
     */
    static String row(String columns, String table) throws Exception {
        return App.query("SELECT CONCAT_WS(',', " + columns + ") FROM " + table + " WHERE imei = '" + IMEI + "'");
    }

    @Test
    void firstInstallDumpsTheOldDatabaseAndImportsTheOldReports() throws Exception {
        App.ready();
        Path folder = App.folder("migration");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("ChannelServer")); Statement st = c.createStatement()) {
            st.execute(App.OLD_DEVICES);
            st.execute("INSERT INTO devices VALUES (" + IMEI + ", 'boiler', 1, '10.0.0.5', 1, 5000, 3, 1, '+70000000001', NULL, NULL, NULL, 'pw', 0, 1, NULL, 0, 2, 'eth', 'rev2')");
        }
        String date = DateFormat.getDateTimeInstance().format(new Date(DATE));
        report(folder, "devices_in_system/2017.log", date + ";0;" + IMEI + ";boiler;1;IP;10.0.0.5;5000;+70000000001;;;\n");
        report(folder, "remotecontrol/calls/a.log", date + ";" + IMEI + ";call;1\n");
        report(folder, "remotecontrol/sms/a.log", date + ";" + IMEI + ";sms;0\n");
        report(folder, "remotecontrol/upd/a.log", date + ";" + IMEI + ";update;1\n");
        report(folder, "remotecontrol/settings/a.log", date + ";" + IMEI + ";settings;1\n");
        report(folder, "gprs/" + IMEI + "/" + IMEI + ".log", "21;12.5;" + date + ";0;" + date + ";1024\n");
        Files.createFile(folder.resolve("config\\license.ini"));
        // The four lines follow the order host, port, user, password, as their values show.
        Files.writeString(folder.resolve("config\\db.ini"), "127.0.0.1\n3306\ncollector\ncollector\n");

        Process program = App.launch(folder, Tray.class.getName());
        try {
            // await polls every 100 ms, 300 times. Query errors count as not yet, since the tables
            // may not exist at first.
            App.await("the reports to be imported", () -> {
                try {
                    return row("traffic", "gprs") != null;
                } catch (Exception e) {
                    return false;
                }
            });
        } finally {
            // Destroying the process in finally keeps it from outliving the test, even on a
            // timeout.
            program.destroy();
        }
        // The dump holds one devices insert, ended by a carriage return.
        assertEquals("INSERT INTO devices (imei,description,state,ip,type,port,firmware,sim,phone1,phone2,timetable,otap,password,"
                + "tc65,mode,serveraddress,delivery,revision,interf,hardware) VALUES (" + IMEI + ",'boiler',1,'10.0.0.5',1,5000,3,TRUE,"
                + "'+70000000001',NULL,NULL,NULL,'pw',FALSE,TRUE,NULL,FALSE,2,'eth','rev2');\r", Files.readString(folder.resolve("dump.sql")));
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("ChannelServer")); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT name, access FROM users")) {
            assertTrue(rs.next());
            assertEquals("admin", rs.getString(1));
        }
        // The 0 after the date becomes action 0, the 1 after the description becomes tc65, and IP
        // becomes type 1.
        assertEquals(DATE + ",0," + IMEI + ",boiler,1,1,10.0.0.5,5000", row("date, action, imei, description, tc65, type, ip, port", "devactions"));
        assertEquals(DATE + "," + IMEI + ",call,1", row("date, imei, description, result", "calls"));
        assertEquals("sms,0", row("description, result", "sms"));
        // upd reports go to firm and settings reports go to set, which is backquoted because SET
        // is reserved in MySQL.
        assertEquals("update,1", row("description, result", "firm"));
        assertEquals("settings,1", row("description, result", "`set`"));
        assertEquals(DATE + ",21,12.5,1," + DATE + ",1024", row("conndate, `signal`, balance, sim, disdate, traffic", "gprs"));
    }
}
