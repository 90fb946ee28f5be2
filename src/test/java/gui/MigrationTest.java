package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(3)
class MigrationTest {

    @Test
    void firstInstallDumpsTheOldDatabaseAndImportsTheOldReports() throws Exception {
        App.ready();
        String dump = Files.readString(Paths.get("dump.sql"));
        assertTrue(dump.startsWith("INSERT INTO devices (imei,description,state,ip,type,port,firmware,sim,phone1,phone2,timetable,otap,password,"
                + "tc65,mode,serveraddress,delivery,revision,interf,hardware) VALUES (356000000000001,'boiler',1,'10.0.0.5',1,5000,3,TRUE,"
                + "'+70000000001',NULL,NULL,NULL,'pw',FALSE,TRUE,NULL,FALSE,2,'eth','rev2');\r"), dump);
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:ChannelServer"); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT name, access FROM users")) {
            assertTrue(rs.next());
            assertEquals("admin", rs.getString(1));
        }

        App.await("the reports to be imported", () -> {
            try {
                return "1".equals(App.query("SELECT COUNT(*) FROM gprs"));
            } catch (Exception e) {
                return false;
            }
        });
        String imei = "356000000000001";
        assertEquals(App.DEVICE_DATE + ",0," + imei + ",boiler,1,1,10.0.0.5,5000",
                App.query("SELECT CONCAT_WS(',', date, action, imei, description, tc65, type, ip, port) FROM devactions"));
        assertEquals(App.DEVICE_DATE + "," + imei + ",call,1", App.query("SELECT CONCAT_WS(',', date, imei, description, result) FROM calls"));
        assertEquals("sms,0", App.query("SELECT CONCAT_WS(',', description, result) FROM sms"));
        assertEquals("update,1", App.query("SELECT CONCAT_WS(',', description, result) FROM firm"));
        assertEquals("settings,1", App.query("SELECT CONCAT_WS(',', description, result) FROM `set`"));
        assertEquals(App.DEVICE_DATE + "," + imei + ",21,12.5,1," + App.DEVICE_DATE + ",1024",
                App.query("SELECT CONCAT_WS(',', conndate, imei, `signal`, balance, sim, disdate, traffic) FROM gprs"));
    }
}
