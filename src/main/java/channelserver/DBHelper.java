/*
 * Static gateway to the channel server's database over one shared JDBC connection. connectMySqlDb
 * creates the MySQL schema from a script and adds later columns, while connectSQLite opens a local
 * SQLite file; one of them must run first, since the connection starts null. Most query methods
 * run a two-pass loop: on a SQLNonTransientConnectionException in the first pass they call
 * reconnect with the stored credentials and try once more. User methods store and compare MD5
 * digests turned into text. Import methods batch-insert semicolon-separated .log reports from
 * reports/, and dumpSqlite writes the current tables out as INSERT statements.
 */
package channelserver;

import gui.ComDialog;
import gui.ConfigurationFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;

import utils.ParseFiles;

/**
 * All members are static, so one connection and one set of credentials serve the whole process.
 */
public class DBHelper {
    
    /**
     * Null until connectMySqlDb or connectSQLite runs; reconnect replaces it, and every query
     * method reads it directly.
     */
    private static Connection connection;
    public static ArrayList<Integer[]> comsToRemove = new ArrayList<Integer[]>();
    /**
     * Default-locale date-time format used to turn report dates into epoch milliseconds, so report
     * files parse only if written in that same locale's format.
     */
    private static DateFormat dateFormat = DateFormat.getDateTimeInstance();

    /**
     * Action codes 0, 1 and 2, the same integer range that importDevicesInSystem writes into
     * devactions.action.
     */
    public static final int ADD = 0, DELETE = 1, EDIT = 2;
    
    public static int defHistDays = 7;
    /**
     * Host, port, user name and password from the last connectMySqlDb or reconnect call, handed to
     * reconnect by the retry loops; it stays null after an SQLite-only start, so reconnect then
     * returns false and the first exception is rethrown.
     */
    private static String[] credentials;
    
    /**
     * Escapes backslashes and apostrophes of a text value written between apostrophes in dump.sql.
     */
    private static String escape (String text) {
        // Backslashes are doubled before apostrophes are escaped, so the backslashes added for
        // apostrophes are not doubled again: a'b\ becomes a\'b\\.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    /**
     * Writes one INSERT per row of devices, devactions, gprs, calls, firm, set, sms and users, in
     * that order, into dump.sql. NULL columns stay NULL through wasNull, text is quoted and
     * escaped, and imei goes in unquoted as a number. Backtick identifiers and INSERT IGNORE are
     * MySQL syntax. Any failure propagates, leaving the rows written so far in the file.
     */
    public static void dumpSqlite () throws IOException, SQLException {
        // The path is built by plain concatenation, so the app directory string must end with a
        // separator for the file to land inside it.
        File dumpFile = new File(ParseFiles.getAppDir() + "dump.sql");
        if (dumpFile.exists()) {
            dumpFile.delete();
        }
        try (OutputStream os = new FileOutputStream(dumpFile)) {
            try (Statement st = connection.createStatement()) {
                try (ResultSet rs = st.executeQuery("SELECT * FROM devices;")) {
                    if (rs != null) {
                        while (rs.next()) {
                            // imei is appended without quotes, so it goes in as a numeric literal.
                            String strings1 = "INSERT INTO devices (imei,description,state,ip,type,port,firmware,sim,phone1,phone2,timetable,otap,password,tc65,mode,serveraddress,delivery,revision,interf,hardware) VALUES (" + rs.getString("imei") + ",";
                            String desc = rs.getString("description");
                            // wasNull refers to the last getter called, so each column is read
                            // into a local first and tested at once. Description apostrophes are
                            // removed, not escaped: O'Brien is written as 'OBrien'.
                            strings1 += rs.wasNull() ? "NULL," : "'" + escape(desc.replaceAll("'", "")) + "',";
                            // Boolean columns are written as the literals TRUE and FALSE, ints as
                            // plain numbers.
                            strings1 += rs.getInt("state") + ",'" + rs.getString("ip") + "'," + rs.getInt("type") + "," + rs.getInt("port") + "," + rs.getInt("firmware") + "," + (rs.getBoolean("sim") ? "TRUE" : "FALSE") + ",";
                            String phone1 = rs.getString("phone1");
                            strings1 += rs.wasNull() ? "NULL," : "'" + escape(phone1) + "',";
                            String phone2 = rs.getString("phone2");
                            strings1 += rs.wasNull() ? "NULL," : "'" + escape(phone2) + "',";
                            String timetable = rs.getString("timetable");
                            strings1 += rs.wasNull() ? "NULL," : "'" + escape(timetable) + "',";
                            String otap = rs.getString("otap");
                            strings1 += rs.wasNull() ? "NULL," : "'" + escape(otap) + "',";
                            String pass = rs.getString("password");
                            strings1 += rs.wasNull() ? "NULL," : "'" + escape(pass) + "',";
                            strings1 += (rs.getBoolean("tc65") ? "TRUE" : "FALSE") + "," + (rs.getBoolean("MODE") ? "TRUE" : "FALSE") + ",";
                            String serveraddress = rs.getString("serveraddress");
                            strings1 += rs.wasNull() ? "NULL," : "'" + escape(serveraddress) + "',";
                            strings1 += (rs.getBoolean("delivery") ? "TRUE" : "FALSE") + ",";
                            int revision = rs.getInt("revision");
                            // getInt returns 0 for a NULL column, so wasNull is what tells a
                            // missing revision from revision 0.
                            strings1 += rs.wasNull() ? "NULL," : Integer.valueOf(revision) + ",";
                            String interf = rs.getString("interf");
                            strings1 += rs.wasNull() ? "NULL," : "'" + escape(interf) + "',";
                            String hardware = rs.getString("hardware");
                            strings1 += rs.wasNull() ? "NULL)" : "'" + escape(hardware) + "'" + ")";
                            strings1 += ";";
                            // Removing CR and LF keeps each statement on one line, and the single
                            // trailing CR is the row separator in the dump.
                            strings1 = strings1.replaceAll("\r", "").replaceAll("\n", "").concat("\r");
                            os.write(strings1.getBytes("UTF-8"));
                        }
                    }
                }
            } 
            // Second table, devactions, follows the same read-then-wasNull pattern with its own
            // column list.
            try (Statement st = connection.createStatement()) {
                try (ResultSet rs = st.executeQuery("SELECT * FROM devactions;")) {
                    if (rs != null) {
                        while (rs.next()) {
                            // date and action are numbers, and imei is again unquoted.
                            String strings1 = "INSERT INTO devactions (date,action,imei,description,tc65,type,ip,port,phone1,phone2,timetable,otap) VALUES(" + rs.getLong("date") + "," + rs.getInt("action") + "," + rs.getString("imei");
                            String d = rs.getString("description");
                            strings1 += "," + (rs.wasNull() ? "NULL" : "'" + escape(d.replaceAll("'", "")) + "'") + ",";
                            // Here type is read as a boolean, matching how importDevicesInSystem
                            // stores it (true for IP devices).
                            strings1 += (rs.getBoolean("tc65") ? "TRUE" : "FALSE") + "," + (rs.getBoolean("type") ? "TRUE" : "FALSE") + ",'" + rs.getString("ip") + "'," + rs.getInt("port") + ",";
                            String phone1 = rs.getString("phone1");
                            strings1 += (rs.wasNull() ? "NULL" : "'" + escape(phone1) + "'") + ",";
                            String phone2 = rs.getString("phone2");                            
                            strings1 += (rs.wasNull() ? "NULL" : "'" + escape(phone2) + "'") + ",";
                            String timetable = rs.getString("timetable");
                            strings1 += (rs.wasNull() ? "NULL" : "'" + escape(timetable) + "'") + ",";
                            String otap = rs.getString("otap");
                            strings1 += (rs.wasNull() ? "NULL" : "'" + escape(otap) + "'") + ")";
                            strings1 += ";";
                            strings1 = strings1.replaceAll("\r", "").replaceAll("\n", "").concat("\r");
                            os.write(strings1.getBytes("UTF-8"));
                        }
                    }
                }
            }
            // gprs rows carry mostly numeric columns, each nullable, so every one passes through
            // wasNull.
            try (Statement st = connection.createStatement()) {
                try (ResultSet rs = st.executeQuery("SELECT * FROM gprs;")) {
                    if (rs != null) {
                        while (rs.next()) {
                            // signal is backquoted because SIGNAL is a reserved word in MySQL.
                            String strings = "INSERT INTO gprs (conndate,`signal`,balance,sim,disdate,traffic,imei,firmware,revision) VALUES (";
                            long conndate = rs.getLong("conndate");
                            // Without the wasNull test a missing connection date would be dumped
                            // as 0 instead of NULL.
                            strings += (rs.wasNull() ? "NULL" : conndate) + ",";
                            // getInt is widened to long only for string building; the written
                            // value is the same.
                            long signal = rs.getInt("signal");
                            strings += (rs.wasNull() ? "NULL" : signal) + ",";
                            float balance = rs.getFloat("balance"); 
                            // balance is appended through float-to-string conversion, e.g. 12.5;
                            // sim becomes TRUE or FALSE.
                            strings += (rs.wasNull() ? "NULL" : balance) + "," + (rs.getBoolean("sim") ? "TRUE" : "FALSE") + ",";
                            long disdate = rs.getLong("disdate");
                            strings += (rs.wasNull() ? "NULL" : disdate) + ",";
                            long traffic = rs.getInt("traffic");
                            strings += (rs.wasNull() ? "NULL" : traffic) + ",";
                            strings += rs.getString("imei") + ",";
                            long firmware = rs.getInt("firmware");
                            strings += (rs.wasNull() ? "NULL" : firmware) + ",";
                            long revision = rs.getInt("revision");
                            strings += (rs.wasNull() ? "NULL" : revision) + ")";
                            strings += ";";
                            strings = strings.replaceAll("\r", "").replaceAll("\n", "").concat("\r");
                            os.write(strings.getBytes("UTF-8"));
                        }
                    }
                }
            }
            // These four tables share the layout date, imei, description, result, which
            // importRemoteControlReports fills from the calls, upd, settings and sms report
            // folders.
            String[] tables = {"calls", "firm", "set", "sms"};
            for (int i = 0; i < tables.length; i++) {
                try (Statement st = connection.createStatement()) {
                    // The table name is quoted because set is an SQL keyword; the generated INSERT
                    // backquotes it for MySQL.
                    try (ResultSet rs = st.executeQuery("SELECT * FROM '" + tables[i] + "';")) {
                        if (rs != null) {
                            while (rs.next()) {
                                String strings1 = "INSERT INTO `" + tables[i] + "` (date, imei, description, result) VALUES(";
                                strings1 += rs.getLong("date") + "," + rs.getString("imei") + ",";
                                String desc = rs.getString("description");
                                strings1 += rs.wasNull() ? "NULL" : "'" + escape(desc.replaceAll("'", "")) + "'";
                                strings1 += "," + rs.getInt("result") + ")";
                                strings1 += ";";
                                strings1 = strings1.replaceAll("\r", "").replaceAll("\n", "");
                                strings1 = strings1.concat("\r");
                                os.write(strings1.getBytes("UTF-8"));
                            }
                        }
                    } 
                }
            }
            try (Statement st = connection.createStatement()) {
                try (ResultSet rs = st.executeQuery("SELECT * FROM users;")) {
                    if (rs != null) {
                        while (rs.next()) {
                            // INSERT IGNORE makes a row that clashes with an existing unique key
                            // be skipped instead of stopping the load.
                            String strings1 = "INSERT IGNORE INTO users (name, password, access) VALUES('";
                            // The stored password digest text is escaped as is, and apostrophes
                            // are stripped from the name; this row ends with ";\r" directly,
                            // without the CR/LF stripping of the other tables.
                            strings1 += escape(rs.getString("name").replaceAll("'", "")) + "','" + escape(rs.getString("password")) + "'," + rs.getInt("access") + ");\r";
                            os.write(strings1.getBytes("UTF-8"));
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Stores the credentials first so later retries can reconnect, opens a server-level
     * connection, runs the schema script line by line, then reconnects to the irzserver database
     * and adds any missing columns. Every call, including each reconnect, reruns the whole script.
     */
    public static void connectMySqlDb (String host, String port, String username, String pass) throws SQLException, IOException  {
        credentials = new String[] {host, port, username, pass};
        // allowMultiQueries=true lets one execute carry several semicolon-separated statements,
        // which the paired ALTER updates below depend on.
        connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/?user=" 
                + username + "&password=" + pass + "&allowMultiQueries=true");

        String s;
        // The script path is relative to the working directory; each line is trimmed and run as
        // its own statement, so each schema statement must fit on one line.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File("src/DB/mysqlSchema")), "UTF-8"))) {
            s = in.readLine();
            while (s != null) {
                try (Statement st = connection.createStatement()) {
                    st.execute(s.trim());
                }
                s = in.readLine();
            }
        }
        // The second connection names irzserver directly, so that database must exist once the
        // script has run.
        connection.close();
        connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/irzserver?user=" 
                + username + "&password=" + pass + "&allowMultiQueries=true");
        try (Statement st = connection.createStatement()) {
            // When INFORMATION_SCHEMA lists no devtype column for devices, the column is added to
            // both devices and devactions in one multi-statement update.
            try (ResultSet rs = st.executeQuery("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME='devices' AND column_name='devtype'")) {
                if (!rs.next()) {
                    st.executeUpdate("ALTER TABLE `devices` ADD `devtype` CHAR(30); "
                        + "ALTER TABLE `devactions` ADD `devtype` CHAR(30);");
                }
            }
        }
        try (Statement st = connection.createStatement()) {
            // When commands lacks encapsulation, the column is added, every existing command is
            // set to '1.0', and devices gets callback. callback hangs on this same check, so a
            // database that already has encapsulation never gets callback here.
            try (ResultSet rs = st.executeQuery("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME='commands' AND column_name='encapsulation'")) {
                if (!rs.next()) {
                    st.executeUpdate("ALTER TABLE `commands` ADD `encapsulation` CHAR(10); "
                        + "UPDATE `commands` SET `encapsulation` = '1.0';");
                    st.executeUpdate("ALTER TABLE `devices` ADD `callback` TINYINT(1) NOT NULL DEFAULT '0';");
                }
            }
        }
    }
    
    /**
     * Rejects a null array or one with fewer than four entries without touching the connection.
     * Otherwise it stores s as the new credentials, closes the old connection and runs
     * connectMySqlDb again; a failure prints its stack trace and returns false, and the new
     * credentials are kept.
     */
    public static boolean reconnect (String[] s) {
        if (s == null || s.length < 4) {
            return false;
        }
        credentials = s;
        close();
        try {
            connectMySqlDb(s[0], s[1], s[2], s[3]);
            return true;
        } catch (SQLException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Loads the SQLite driver, opens the ChannelServer file in the app directory, runs the users
     * script, seeds one user with access 0 when the users table is empty, and returns true only
     * when no devactions table exists yet. Every exception after the connection opens also returns
     * false, so false means either an existing database or a failure. credentials are not set, so
     * later retries cannot reconnect.
     */
    public static boolean connectSQLite () throws SQLException, ClassNotFoundException  {
        Class.forName ("org.sqlite.JDBC");
        connection = DriverManager.getConnection("jdbc:sqlite:" + ParseFiles.getAppDir() + "ChannelServer");  
        Statement st = connection.createStatement();  
        StringBuilder sb = new StringBuilder(2048);
        String sql = "";
        boolean newDB = false;
        try {  
            sb.setLength(0);
            try (BufferedReader reader = new BufferedReader(new FileReader("src/DB/users"))) {
                String temp;
                while ((temp = reader.readLine()) != null) {
                    // Each line is prefixed with a newline so lines do not run together; the whole
                    // file then runs as one executeUpdate.
                    sb.append("\n").append(temp);
                }
            }
            sql += sb.toString();
            st.executeUpdate(sql);
            if (isUsersEmpty()) {
                // addUser hashes the password before storing it, as checkUser expects.
                addUser("admin", "5492", 0);
            }
            try (Statement st1 = connection.createStatement()) {
                try (ResultSet rs = st1.executeQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='devactions';")) {
                    // The count is 0 when devactions is missing, which marks the database as newly
                    // created.
                    newDB = rs.getInt(1) == 0;
                }
            }
        } catch (IOException e) {  
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the first statement on success and on every failure path.
            st.close();
        }
        return newDB;
    }
    
    /**
     * Reads MySQL's global event_scheduler and sets it ON unless it is already ON or 1. Despite
     * its name, needUpdHistDays is true when the scheduler was already on. Examples: OFF gives SET
     * then true; ON gives false; no row also runs SET and gives true. Setting a global variable
     * requires a privilege the connected user must hold.
     */
    public static boolean turnOnSchedulerIfOff () throws SQLException {
        if (connection == null) {
            throw new SQLException("not connected");
        }
        boolean needUpdHistDays = false;
        // Retry pattern used across this class: pass 0 runs the work; on success i = 2 ends the
        // loop. A connection loss in pass 0 triggers reconnect and falls through to pass 1. A loss
        // in pass 1, or a failed reconnect, rethrows. Other SQLExceptions propagate at once.
        for (int i = 0; i < 2; i++){
            try (Statement st = connection.createStatement()) {
                try (ResultSet rs = st.executeQuery("SHOW GLOBAL VARIABLES LIKE 'event_scheduler';")) {
                    try (Statement stU = connection.createStatement()) {
                        if (rs.next()) {
                            needUpdHistDays = rs.getString("Value").equalsIgnoreCase("on") 
                                    || rs.getString("Value").equals("1");
                        }
                        if (!needUpdHistDays) {
                            stU.execute("SET GLOBAL event_scheduler = ON;");
                        }
                    }
                }
                // i = 2 plus the loop increment skips the retry pass after a success.
                i = 2;
            } catch (SQLNonTransientConnectionException ex) {
                if (i != 0 || !reconnect(credentials)){
                    throw ex;
                }
            }
        }
        return !needUpdHistDays;
    }
    
    /**
     * Redefines the MySQL event clear_commands_event to call the stored procedure clear_commands
     * with the given day count. days is an int, so concatenating it needs no quoting. The
     * connection must already be open.
     */
    public static void updHistDays (int days) throws SQLException {
        for (int i = 0; i < 2; i++){
            try (Statement st = connection.createStatement()) {
                st.execute("ALTER EVENT clear_commands_event DO call clear_commands(" + days + ");");
                i = 2;
            } catch (SQLNonTransientConnectionException ex) {
                if (i != 0 || !reconnect(credentials)){
                    throw ex;
                }
            }
        }
    }
    
    /**
     * Collects ip and port from non-IP devices (type 0) whose ip is set, read as integers, into
     * one flat array of pairs. For such devices importDevicesInSystem stores the COM number in ip,
     * so COM3/COM4 and COM5/COM6 give [3, 4, 5, 6].
     */
    public static Integer[] getBusyComs () throws SQLException {
        ArrayList<Integer> ports = new ArrayList<>();
        for (int i = 0; i < 2; i++){
            try (Statement st = connection.createStatement()) {
                try (ResultSet rs = st.executeQuery("select ip, port from devices where type=0 AND ip IS NOT null AND ip != '';")) {
                    while (rs.next()) {
                        ports.add(rs.getInt(1));
                        ports.add(rs.getInt(2));
                    }
                }
                i = 2;
            } catch (SQLNonTransientConnectionException ex) {
                if (i != 0 || !reconnect(credentials)){
                    throw ex;
                }
            }
        }
        // The array is sized to the list, so toArray fills it instead of allocating another.
        Integer[] res = new Integer[ports.size()];
        ports.toArray(res);
        return res;
    }
    
    /**
     * For every non-IP device row, marks the first pair whose com0 equals the ip column as used.
     * It changes the given pair objects in place and returns the same list. Pairs with no match
     * keep their previous used value, so callers wanting a fresh view must reset them first.
     */
    public static ArrayList<ComDialog.ComPair> markBusyComs (ArrayList<ComDialog.ComPair> coms) throws SQLException {
        for (int i = 0; i < 2; i++){
            try (Statement st = connection.createStatement()) {
                try (ResultSet rs = st.executeQuery("select ip, port from devices where type=0 AND ip IS NOT null AND ip != '';")) {
                    while (rs.next()) {
                        for (ComDialog.ComPair p : coms) {
                            if (p.com0 == rs.getInt(1)) {
                                p.used = true;
                                break;
                            }
                        }
                    }
                }
                i = 2;
            } catch (SQLNonTransientConnectionException ex) {
                if (i != 0 || !reconnect(credentials)){
                    throw ex;
                }
            }
        }
        return coms;
    }
    
    /**
     * Returns name, password digest and access, all as strings, one array per user. Errors are
     * swallowed, and because the return sits in finally, even a NullPointerException from an
     * unopened connection yields the list collected so far, possibly empty.
     */
    public static ArrayList<String[]> getUsers () {
        Statement stmt = null;
        ResultSet rs = null;
        ArrayList<String[]> users = new ArrayList<>();
        try {
            for (int i = 0; i < 2; i++){
                try {
                    stmt = connection.createStatement();
                    rs = stmt.executeQuery("select * from users;");
                    if ((rs != null) && rs.next()) {
                        do {                            
                            String[] data = new String[3];
                            data[0] = rs.getString("name");
                            data[1] = rs.getString("password");
                            // access is read as text here, though it is stored and read as an int
                            // elsewhere.
                            data[2] = rs.getString("access");
                            users.add(data);
                        } while (rs.next());
                    }
                    i = 2;
                } catch (SQLNonTransientConnectionException ex) {
                    if (i != 0 || !reconnect(credentials)){
                        throw ex;
                    }
                }
            }
        } catch (SQLException ignored) {
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException | NullPointerException ignored){}
            return users;
        }
    }
    
    /**
     * The stored form is the MD5 digest bytes decoded as UTF-8 text; checkUser and editUser build
     * the same form, so all three must stay in step. If MD5 is unavailable, the password stays as
     * given.
     */
    public static boolean addUser (String name, String password, int access) throws SQLException {
        try {  
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            try {
                password = new String(md5.digest(password.getBytes("UTF-8")), "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                // This fallback decodes with the platform default charset instead of UTF-8.
                password = new String(md5.digest(password.getBytes()));
            }
        } catch (NoSuchAlgorithmException e) {  
        }
        PreparedStatement st = null;
        try {
            for (int i = 0; i < 2; i++){
                try {
                    // A single-row batch; access is bound as a string. SQLExceptions other than
                    // connection loss, such as a constraint violation, reach the caller.
                    st = connection.prepareStatement("insert into users (name, password, access) values (?, ?, ?);");
                    st.setString(1, name);
                    st.setString(2, password);
                    st.setString(3, "" + access);
                    st.addBatch();
                    st.executeBatch();  
                    return true;
                } catch (SQLNonTransientConnectionException ex) {
                    if (i != 0 || !reconnect(credentials)){
                        throw ex;
                    }
                }
            }
        } finally {
            try {
                // st is still null if prepareStatement failed, and the NullPointerException is
                // caught here.
                st.close();
            } catch (SQLException | NullPointerException ignored){}
        }
        return false;
    }
    
    /**
     * A password equal to the stored digest is kept as is, so a caller can pass back the value
     * from getUsers to leave the password unchanged; any other value is hashed. Returns true
     * whenever the update runs, even if no user has that name. There is no retry pass, and a null
     * password throws before the try.
     */
    public static boolean editUser (String name, String password, int access) {
        if (!password.equals(getHashedPassword(name))) {
            try {  
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                try {
                    password = new String(md5.digest(password.getBytes("UTF-8")), "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    password = new String(md5.digest(password.getBytes()));
                }
            } catch (NoSuchAlgorithmException e) {  
            }
        }
        PreparedStatement st = null;
        try {
            st = connection.prepareStatement("update users set password=?, access=? where name=?;");
            st.setString(1, password);
            st.setInt(2, access);
            st.setString(3, name);
            st.execute();
            return true;
        } catch (SQLException ignored) {
        } finally {
            try {
                st.close();
            } catch (SQLException | NullPointerException ignored){}
        }
        return false;
    }
    
    /**
     * Returns the stored digest text, or null when the user is missing or any SQLException occurs.
     */
    public static String getHashedPassword (String name) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String pass = null;
        try {
            for (int i = 0; i < 2; i++){
                try {
                    stmt = connection.prepareStatement("select password from users where name=?;");
                    stmt.setString(1, name);
                    rs = stmt.executeQuery();
                    if ((rs != null) && rs.next()) {
                        pass = rs.getString("password");
                    }
                    i = 2;
                } catch (SQLNonTransientConnectionException ex) {
                    if (i != 0 || !reconnect(credentials)){
                        throw ex;
                    }
                }
            }
        } catch (SQLException ignored) {
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException | NullPointerException ignored){}
            return pass;
        }
    }
    
    /**
     * Returns true once the delete runs, whether or not a row matched; false only after an
     * SQLException.
     */
    public static boolean deleteUser (String name) {
        PreparedStatement st = null;
        try {
            for (int i = 0; i < 2; i++){
                try {
                    st = connection.prepareStatement("DELETE FROM users where name=?;");
                    st.setString(1, name);
                    st.execute();
                    return true;
                } catch (SQLNonTransientConnectionException ex) {
                    if (i != 0 || !reconnect(credentials)){
                        throw ex;
                    }
                }
            }
        } catch (SQLException ignored) {
        } finally {
            try {
                st.close();
            } catch (SQLException | NullPointerException ignored){}
        }
        return false;
    }
    
    /**
     * Hashes the given password the same way as addUser and looks for a row matching both name and
     * digest. Returns false when no connection was ever opened, when nothing matches, or when an
     * SQLException occurs. If MD5 is unavailable, the plain text is compared.
     */
    public static boolean checkUser (String name, String password) {
        if (connection == null) {
            return false;
        }
        try {  
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            try {
                password = new String(md5.digest(password.getBytes("UTF-8")), "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                password = new String(md5.digest(password.getBytes()));
            }
        } catch (NoSuchAlgorithmException e) {  
            e.printStackTrace();
        }
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            for (int i = 0; i < 2; i++){
                try {
                    stmt = connection.prepareStatement("select * from users where name=? AND password=?;");
                    stmt.setString(1, name);
                    stmt.setString(2, password);
                    rs = stmt.executeQuery();
                    // rs.next() is evaluated before the finally block closes the statement and
                    // result set.
                    return (rs != null) && rs.next();
                } catch (SQLNonTransientConnectionException ex) {
                    if (i != 0 || !reconnect(credentials)){
                        throw ex;
                    }
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException | NullPointerException ex){
                ex.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * True only when the users query returns no row. An SQLException gives false, so a failed
     * check reads as not empty and connectSQLite then seeds no default user.
     */
    public static boolean isUsersEmpty () {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            for (int i = 0; i < 2; i++){
                try {
                    stmt = connection.createStatement();
                    rs = stmt.executeQuery("select * from users;");
                    return (rs == null) || !rs.next();
                } catch (SQLNonTransientConnectionException ex) {
                    if (i != 0 || !reconnect(credentials)){
                        throw ex;
                    }
                }
            }
        } catch (SQLException ignored) {
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException | NullPointerException ignored){}
        }
        return false;
    }
    
    /**
     * Returns the user's access level, or -1 when the name is unknown or the query fails.
     */
    public static int getUserAccess (String name) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            for (int i = 0; i < 2; i++){
                try {
                    stmt = connection.prepareStatement("select access from users where name=?;");
                    stmt.setString(1, name);
                    rs = stmt.executeQuery();
                    return ((rs != null) && rs.next()) ? rs.getInt(1) : -1;
                } catch (SQLNonTransientConnectionException ex) {
                    if (i != 0 || !reconnect(credentials)){
                        throw ex;
                    }
                }
            }
        } catch (SQLException ignored) {
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    if (rs != null) {
                        rs.close();
                    }
                }
            } catch (SQLException | NullPointerException ignored){}
        }
        return -1;
    }

    /**
     * Errors on closing are ignored, and the field keeps the closed connection, so later calls
     * fail until a connect method runs again.
     */
    public static void close () {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException ignored) {
        }
    }

    /**
     * Imports the device report first; if it still fails after the retry, nothing else is
     * imported. Each remote-control type (0 to 3) and the GPRS import then run on their own, and
     * their failures are ignored.
     */
    public static void importRepsToDB () {
        try {
            for (int i = 0; i < 2; i++){
                try {
                    importDevicesInSystem();
                    i = 2;
                } catch (SQLNonTransientConnectionException ex) {
                    if (i != 0 || !reconnect(credentials)){
                        throw ex;
                    }
                }
            }
        } catch (IOException | SQLException ignored) {
            return;
        }
        // Types 0 to 3 read the calls, sms, upd and settings folders into calls, sms, firm and
        // set.
        try {importRemoteControlReports(0);} catch (IOException | SQLException ignored) {}
        try {importRemoteControlReports(1);} catch (IOException | SQLException ignored) {}
        try {importRemoteControlReports(2);} catch (IOException | SQLException ignored) {}
        try {importRemoteControlReports(3);} catch (IOException | SQLException ignored) {}
        try {importGprsReports();} catch (IOException | SQLException ignored) {}
    }

    /**
     * Reads every .log file in reports/devices_in_system and batch-inserts each line that splits
     * into exactly 12 fields into devactions: date, action, imei, description, tc65 ("1" is true),
     * type ("IP" is true), ip, port, phone1, phone2, timetable and otap. The batch runs after each
     * file, and any exception is printed and ends the import.
     */
    private static void importDevicesInSystem() throws FileNotFoundException, IOException, SQLException {
        File dir = new File("reports/devices_in_system/");
        if (!dir.exists()) {
            return;
        }
        String[] files = dir.list();
        if (files == null || files.length == 0) {
            return;
        }
        char[] buffer = new char[1024];
        try {
            // One prepared statement is reused for every file; each executeBatch sends only the
            // rows added since the previous one.
            PreparedStatement st = connection.prepareStatement("insert into devactions (date, action, imei, description, tc65, type, ip, port, phone1, phone2, timetable, otap) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            String[] split = null;
            for (String fileName : files) {
                if (fileName.endsWith(".log")) {
                    File file = new File(dir.getPath() + "/" + fileName);
                    String temp = "";
                    Reader input = new InputStreamReader(new FileInputStream(file), "UTF-8");
                    // date and imei are reset per file; they hold the context of the last edit
                    // record for the lines that follow it.
                    long date = 0;
                    String imei = "";
                    while (true) {
                        try {
                            // Reads up to 1024 chars, prepends the leftover, parses complete lines
                            // and keeps the tail. With chunk "a;b\nc;d", the record is "a;b" and
                            // "\nc;d" is carried over; its leading newline later yields an empty
                            // record that the field-count check drops. When ready() is false the
                            // loop ends after this chunk.
                            int read = input.read(buffer);
                            // read returns -1 at end of stream, and Math.max turns that into an
                            // empty chunk.
                            String s = new String(buffer, 0, Math.max(read, 0));
                            if (!temp.isEmpty()) {
                                s = temp + s;
                            }
                            // The last line of a file needs no newline of its own.
                            if (!input.ready()) {
                                s += "\n";
                            }
                            // A chunk without a newline is kept whole for the next one.
                            int lastReturn = Math.max(s.lastIndexOf("\n"), 0);
                            temp = s.substring(lastReturn, s.length());

                            String[] records = s.substring(0, lastReturn).split("\n");
                            for (String record : records) {
                                // Limit -1 keeps trailing empty fields, so a line ending in ";"
                                // still counts: "x;;" gives 3 fields.
                                split = record.split(";", -1);
                                if (split.length == 12) {
                                    // A blank date marks a continuation line: it takes the date
                                    // and imei of the file's last edit record with action 2.
                                    // Before any such record, date is 0 and imei is empty.
                                    if (split[0].trim().isEmpty()) {
                                        st.setLong(1, date);
                                        st.setInt(2, 2);
                                        st.setString(3, imei);
                                    } else {
                                        st.setLong(1, dateFormat.parse(split[0].trim()).getTime());
                                        // Only an edit record, numeric 2 or the label in
                                        // language[20], becomes the context for later blank-date
                                        // lines.
                                        if ((split[1].equals("2")) || (split[1].equals(ConfigurationFrame.language[20]))) {
                                            date = dateFormat.parse(split[0].trim()).getTime();
                                            imei = split[2];
                                        }
                                        try {
                                            // The action is a number or a localized label:
                                            // language[20] maps to 2, [19] to 1 and [18] to 0.
                                            st.setInt(2, Integer.parseInt(split[1]));
                                        } catch (NumberFormatException ex) {
                                            if (split[1].equals(ConfigurationFrame.language[20])) {
                                                st.setInt(2, 2);
                                            } else if (split[1].equals(ConfigurationFrame.language[19])) {
                                                st.setInt(2, 1);
                                            } else if (split[1].equals(ConfigurationFrame.language[18])) {
                                                st.setInt(2, 0);
                                            } else {
                                                // Unknown labels skip the row; parameters already
                                                // bound are overwritten by the next row before any
                                                // addBatch.
                                                continue;
                                            }
                                        }
                                        st.setString(3, split[2]);
                                    }
                                    st.setString(4, split[3]);
                                    st.setBoolean(5, split[4].equals("1"));
                                    st.setBoolean(6, split[5].equals("IP"));
                                    // A COM prefix is removed from ip, so COM3 is stored as 3;
                                    // other values are kept as written.
                                    st.setString(7, split[6].startsWith("COM") ? split[6].substring(3) : split[6]);
                                    // COM4 becomes 4. A non-numeric port throws
                                    // NumberFormatException, which the catch outside the record
                                    // loop handles, so the remaining lines of that chunk are
                                    // dropped too.
                                    st.setInt(8, split[7].startsWith("COM") ? Integer.parseInt(split[7].substring(3)) : Integer.parseInt(split[7]));
                                    st.setString(9, split[8]);
                                    st.setString(10, split[9]);
                                    st.setString(11, split[10]);
                                    st.setString(12, split[11]);
                                    st.addBatch();
                                }
                            }
                        } catch (SQLException | ParseException | NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                        if (!input.ready()) {
                            break;
                        }
                    }
                    input.close();
                    st.executeBatch();
                }
            }
            st.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps type to a report folder and table, then batch-inserts every line of each .log file that
     * splits into exactly four fields: date, imei, description, result. Unlike the device import,
     * the date is not trimmed. One batch covers all files, and errors from prepare or executeBatch
     * reach the caller.
     */
    private static void importRemoteControlReports(int type) throws IOException, SQLException {
        File file;
        switch (type) {
            case 0: file = new File("reports/remotecontrol/calls/"); break;
            case 1: file = new File("reports/remotecontrol/sms/"); break;
            case 2: file = new File("reports/remotecontrol/upd/"); break;
            case 3: file = new File("reports/remotecontrol/settings/"); break;
            default: return;
        }
        if (!file.exists()) {
            return;
        }
        String[] files = file.list();
        if (files == null || files.length == 0) {
            return;
        }

        // Same chunked reading as importDevicesInSystem; a parse error also drops the rest of the
        // chunk's lines.
        char[] buffer = new char[1024];
        PreparedStatement st;
        switch (type) {
            case 0: st = connection.prepareStatement("insert into calls (date, imei, description, result) values (?, ?, ?, ?);"); break;
            case 1: st = connection.prepareStatement("insert into sms (date, imei, description, result) values (?, ?, ?, ?);"); break;
            case 2: st = connection.prepareStatement("insert into firm (date, imei, description, result) values (?, ?, ?, ?);"); break;
            case 3: st = connection.prepareStatement("insert into `set` (date, imei, description, result) values (?, ?, ?, ?);"); break;
            default: return;
        }
        for (String fileName : files) {
            if (fileName.endsWith(".log")) {
                File fileLog = new File(file.getPath() + "/" + fileName);
                String temp = "";
                Reader input = new InputStreamReader(new FileInputStream(fileLog), "UTF-8");
                while (true) {
                    try {
                        int read = input.read(buffer);
                        String s = new String(buffer, 0, Math.max(read, 0));
                        if (!temp.isEmpty()) {
                            s = temp + s;
                        }
                        // The last line of a file needs no newline of its own.
                        if (!input.ready()) {
                            s += "\n";
                        }
                        // A chunk without a newline is kept whole for the next one.
                        int lastReturn = Math.max(s.lastIndexOf("\n"), 0);
                        String remainder = s.substring(lastReturn, s.length());
                        temp = remainder;
                        String[] records = s.substring(0, lastReturn).split("\n");

                        for (String record : records) {
                            String[] split = record.split(";", -1);
                            if (split.length == 4) {
                                // The date must match dateFormat exactly, or ParseException ends
                                // this chunk's lines.
                                st.setLong(1, dateFormat.parse(split[0]).getTime());
                                st.setString(2, split[1]);
                                st.setString(3, split[2]);
                                st.setInt(4, Integer.parseInt(split[3]));
                                st.addBatch();
                            }
                        }
                    } catch (SQLException | ParseException | NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    if (!input.ready()) {
                        break;
                    }
                }
                input.close();
            }
        }
        // A single executeBatch sends the rows of every file of this type at once.
        st.executeBatch();
        st.close();
    }

    /**
     * Walks reports/gprs/<folder>/<imei>.log and takes the imei from the file name. Lines have one
     * of three shapes: 6 fields signal;balance;conndate;sim;disdate;traffic, 2 fields
     * disdate;traffic, or 4 fields signal;balance;conndate;sim. Missing parts go in as NULL, lines
     * of any other length are ignored, and one batch covers all files.
     */
    private static void importGprsReports() throws SQLException, FileNotFoundException, IOException {
        File dir = new File("reports/gprs/");
        if (!dir.exists()) {
            return;
        }
        String[] dirs = dir.list();
        if (dirs == null || dirs.length == 0) {
            return;
        }

        PreparedStatement st = connection.prepareStatement("insert into gprs (conndate, imei, `signal`, balance, sim, disdate, traffic) values (?, ?, ?, ?, ?, ?, ?);");
        char[] buffer = new char[1024];
        for (String dir1 : dirs) {
            File imeiDir = new File(dir.getPath() + "/" + dir1);
            String[] files = imeiDir.list();
            // list() returns null for entries that are not directories, so plain files at this
            // level are skipped.
            if (files == null || files.length == 0) {
                continue;
            }
            for (String fileName : files) {
                if (fileName.endsWith(".log")) {
                    File file = new File(imeiDir.getPath() + "/" + fileName);
                    // The imei is the name up to the first ".log": 123.log gives 123.
                    String imeiOfFile = fileName.substring(0, fileName.indexOf(".log"));
                    String temp = "";
                    Reader input = new InputStreamReader(new FileInputStream(file), "UTF-8");
                    while (true) {
                        try {
                            int read = input.read(buffer);
                            String s = new String(buffer, 0, Math.max(read, 0));
                            if (!temp.isEmpty()) {
                                s = temp + s;
                            }
                            // The last line of a file needs no newline of its own.
                            if (!input.ready()) {
                                s += "\n";
                            }
                            // A chunk without a newline is kept whole for the next one.
                            int lastReturn = Math.max(s.lastIndexOf("\n"), 0);
                            String remainder = s.substring(lastReturn, s.length());
                            temp = remainder;

                            String[] records = s.substring(0, lastReturn).split("\n");
                            for (String record : records) {
                                // Empty records, such as the one made by a carried-over newline,
                                // are skipped before splitting.
                                if (!record.isEmpty()) {
                                    String[] split = record.split(";", -1);
                                    if (split.length == 6) {
                                        st.setLong(1, dateFormat.parse(split[2]).getTime());
                                        st.setString(2, imeiOfFile);
                                        st.setInt(3, Integer.parseInt(split[0]));
                                        // A sim field of "0" is stored as true; any other value is
                                        // false.
                                        st.setBoolean(5, split[3].equals("0"));
                                        if (!split[1].isEmpty()) {
                                            // An empty balance becomes NULL instead of failing
                                            // Double.parseDouble.
                                            st.setDouble(4, Double.parseDouble(split[1]));
                                        } else {
                                            st.setNull(4, java.sql.Types.FLOAT);
                                        }
                                        st.setLong(6, dateFormat.parse(split[4]).getTime());
                                        st.setInt(7, Integer.parseInt(split[5]));
                                        st.addBatch();
                                    } else if (split.length == 2) {
                                        // A disconnect-only line has no connection date, signal,
                                        // balance or sim, so those columns are NULL.
                                        st.setNull(1, java.sql.Types.INTEGER);
                                        st.setString(2, imeiOfFile);
                                        st.setNull(3, java.sql.Types.INTEGER);
                                        st.setNull(4, java.sql.Types.FLOAT);
                                        st.setNull(5, java.sql.Types.BOOLEAN);
                                        st.setLong(6, dateFormat.parse(split[0]).getTime());
                                        st.setInt(7, Integer.parseInt(split[1]));
                                        st.addBatch();
                                    } else if (split.length == 4) {
                                        st.setLong(1, dateFormat.parse(split[2]).getTime());
                                        st.setString(2, imeiOfFile);
                                        st.setInt(3, Integer.parseInt(split[0]));
                                        st.setBoolean(5, split[3].equals("0"));
                                        if (!split[1].isEmpty()) {
                                            st.setDouble(4, Double.parseDouble(split[1]));
                                        } else {
                                            st.setNull(4, java.sql.Types.FLOAT);
                                        }
                                        // A connect-only line has no disconnect date or traffic
                                        // yet, so both stay NULL.
                                        st.setNull(6, java.sql.Types.INTEGER);
                                        st.setNull(7, java.sql.Types.INTEGER);
                                        st.addBatch();
                                    }
                                }
                            }
                        } catch (SQLException | ParseException | NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                        if (!input.ready()) {
                            break;
                        }
                    }
                    input.close();
                }
            }
        }
        // One executeBatch inserts the rows from every IMEI folder together.
        st.executeBatch();
        st.close();
    }
}
