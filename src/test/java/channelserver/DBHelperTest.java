/*
 * Tests DBHelper against the MariaDB database that App.ready leaves running after the first start.
 * The first test takes one account through add, duplicate add, password checks, edit and delete.
 * The second builds an old SQLite ChannelServer file, dumps it to dump.sql and replays every
 * statement in a transaction that is rolled back. The third writes old report logs under reports
 * and checks the rows importRepsToDB makes from them. Each test removes what it adds, so the tests
 * can share the database and run in any order.
 */
package channelserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import gui.App;
import gui.ConfigurationFrame;

class DBHelperTest {

    @Test
    void usersAreAddedCheckedEditedAndDeleted() throws Exception {
        // App.ready is synchronized and returns at once after its first full run, so every test
        // can call it.
        App.ready();
        assertTrue(DBHelper.addUser("tester1", "pass1234", 0));
        // 1062 is the MySQL and MariaDB error code for a duplicate key, so a second account with
        // the same name must be refused by the table, not ignored.
        SQLException duplicate = assertThrows(SQLException.class, () -> DBHelper.addUser("tester1", "other123", 0));
        assertEquals(1062, duplicate.getErrorCode());
        assertTrue(DBHelper.checkUser("tester1", "pass1234"));
        // The password check is case-sensitive.
        assertFalse(DBHelper.checkUser("tester1", "PASS1234"));

        // Passing the stored hash back must leave the password as it was, so editUser may not hash
        // a value that equals the stored hash again.
        assertTrue(DBHelper.editUser("tester1", DBHelper.getHashedPassword("tester1"), 0));
        assertTrue(DBHelper.checkUser("tester1", "pass1234"));
        assertTrue(DBHelper.editUser("tester1", "new12345", 0));
        assertTrue(DBHelper.checkUser("tester1", "new12345"));
        assertFalse(DBHelper.checkUser("tester1", "pass1234"));

        assertTrue(DBHelper.deleteUser("tester1"));
        assertFalse(DBHelper.checkUser("tester1", "new12345"));
        // An account that does not exist gives access -1.
        assertEquals(-1, DBHelper.getUserAccess("tester1"));
    }

    @Test
    void aFullOldDatabaseDumpsIntoTheNewSchema() throws Exception {
        App.ready();
        // Any ChannelServer file left from an earlier run is removed, so the old schema below
        // starts empty.
        Files.deleteIfExists(Paths.get("ChannelServer"));
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:ChannelServer"); Statement st = c.createStatement()) {
            st.execute(App.OLD_DEVICES);
            st.execute("INSERT INTO devices (imei, description, ip, type, port, password) VALUES (356000000000009, 'pump', '20', 0, 21, 'it''s\\1')");
            st.execute("CREATE TABLE IF NOT EXISTS devactions (date INTEGER, action INTEGER, imei INTEGER, description TEXT, tc65 BOOLEAN, type BOOLEAN, ip TEXT, port INTEGER, phone1 TEXT, phone2 TEXT, timetable TEXT, otap TEXT)");
            st.execute("INSERT INTO devactions VALUES (1500000000000, 0, 356000000000009, 'it''s new', 1, 0, '20', 21, NULL, NULL, NULL, NULL)");
            st.execute("CREATE TABLE IF NOT EXISTS gprs (conndate INTEGER, signal INTEGER, balance REAL, sim BOOLEAN, disdate INTEGER, traffic INTEGER, imei INTEGER, firmware INTEGER, revision INTEGER)");
            st.execute("INSERT INTO gprs VALUES (1500000000000, 20, NULL, 1, NULL, 512, 356000000000009, 3, NULL)");
            // set is quoted because SET is an SQL keyword.
            for (String table : new String[] {"calls", "firm", "\"set\"", "sms"}) {
                st.execute("CREATE TABLE IF NOT EXISTS " + table + " (date INTEGER, imei INTEGER, description TEXT, result INTEGER)");
                st.execute("INSERT INTO " + table + " VALUES (1500000000000, 356000000000009, 'done', 1)");
            }
        }
        try {
            // The test expects connectSQLite to return false for a file holding this old schema.
            assertFalse(DBHelper.connectSQLite());
            DBHelper.dumpSqlite();
        } finally {
            // The finally block puts DBHelper back on the MySQL database, so later tests do not
            // find it still on the SQLite file.
            DBHelper.close();
            DBHelper.connectMySqlDb("127.0.0.1", "3306", App.DB_USER, App.DB_PASSWORD);
        }
        // Statements in the dump are separated by carriage returns. The 8 expected are one insert
        // for each of the seven filled tables (devices, devactions, gprs, calls, firm, set, sms),
        // plus the admin account.
        String[] inserts = Files.readString(Paths.get("dump.sql")).split("\r");
        assertEquals(8, inserts.length);
        assertTrue(inserts[7].startsWith("INSERT IGNORE INTO users (name, password, access) VALUES('admin','"));
        try (Connection c = App.db(); Statement st = c.createStatement()) {
            c.setAutoCommit(false);
            for (String insert : inserts)
                assertEquals(1, st.executeUpdate(insert) + (insert.contains("INTO users") ? 1 : 0), insert);
            try (ResultSet rs = st.executeQuery("SELECT password FROM devices WHERE imei = '356000000000009'")) {
                assertTrue(rs.next());
                assertEquals("it's\\1", rs.getString(1));
            }
            c.rollback();
        }
    }

    @Test
    void reportImportReadsActionWordsAndContinuationLines() throws Exception {
        App.ready();
        Path reports = Paths.get("reports");
        // The dates are written in the default locale's date-time format, the form the import has
        // to parse. The two instants are 60000 ms, one minute, apart.
        DateFormat format = DateFormat.getDateTimeInstance();
        String edited = format.format(new Date(1600000000000L)), deleted = format.format(new Date(1600000060000L));
        Files.createDirectories(reports.resolve("devices_in_system"));
        // The action words are language texts 20 and 19, expected as actions 2 and 1. The row for
        // 779 has a word that is neither, so it must produce no row. The second line has an empty
        // date, action and imei, so it continues 777 and takes that row's date and action. CSD
        // gives type 0 and drops the COM prefix (COM20 → 20); IP gives type 1.
        Files.writeString(reports.resolve("devices_in_system/log.log"),
                edited + ";" + ConfigurationFrame.language[20] + ";777;edited;0;CSD;COM20;COM21;;;;\n"
                + ";;;continued;0;IP;10.0.0.1;5000;;;;\n"
                + deleted + ";" + ConfigurationFrame.language[19] + ";778;gone;0;IP;10.0.0.2;5001;;;;\n"
                + deleted + ";unknown;779;skipped;0;IP;10.0.0.2;5001;;;;\n");
        Files.createDirectories(reports.resolve("remotecontrol/calls"));
        // An empty log must be read without error.
        Files.writeString(reports.resolve("remotecontrol/calls/empty.log"), "");
        // A two-byte letter across the first 1024 bytes.
        String head = deleted + ";780;", text = "ж".repeat(100);
        // With h the byte length of head, the dashes and the newline take 1023 - h bytes. The text
        // therefore starts at byte 1023, and the first letter's two bytes fall at 1023 and 1024,
        // either side of the 1024 boundary.
        Files.writeString(reports.resolve("remotecontrol/calls/long.log"),
                "-".repeat(1022 - head.getBytes(StandardCharsets.UTF_8).length) + "\n" + head + text + ";1\n");
        Files.createDirectories(reports.resolve("gprs/780"));
        // CONCAT_WS skips NULL, so the expected "1600000060000,2048" means that only the date and
        // 2048 land in those four columns.
        Files.writeString(reports.resolve("gprs/780/780.log"), deleted + ";2048\n");
        try {
            DBHelper.importRepsToDB();
            assertEquals(text, App.query("SELECT description FROM calls WHERE imei = '780'"));
            assertEquals("1600000060000,2048", App.query("SELECT CONCAT_WS(',', conndate, `signal`, disdate, traffic) FROM gprs WHERE imei = '780'"));
            // The order key description='continued' puts 777's first line before its continuation
            // line.
            assertEquals("1600000000000,2,777,edited,0,20,21|1600000000000,2,777,continued,1,10.0.0.1,5000|1600000060000,1,778,gone,1,10.0.0.2,5001",
                    App.query("SELECT GROUP_CONCAT(CONCAT_WS(',', date, action, imei, description, type, ip, port) ORDER BY imei, description='continued' SEPARATOR '|') "
                            + "FROM devactions WHERE imei IN ('777', '778', '779')"));
        } finally {
            // The finally block deletes the imported rows and the reports folder, so a rerun or
            // another test does not see them.
            try (Connection c = App.db(); Statement st = c.createStatement()) {
                st.execute("DELETE FROM devactions WHERE imei IN ('777', '778', '779')");
                st.execute("DELETE FROM gprs WHERE imei = '780'");
                st.execute("DELETE FROM calls WHERE imei = '780'");
            }
            App.delete(reports);
        }
    }
}
