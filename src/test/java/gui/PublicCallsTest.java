/*
 * Tests DBHelper, Tray and the tray's message dialog by calling them straight from the test after
 * App.ready(). The database part inserts three device rows, checks the busy COM list, and deletes
 * those rows in a finally block, so the table is unchanged for later tests even when the assertion
 * fails.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Toolkit;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import channelserver.DBHelper;

/** The public calls that nothing in the program calls yet. */
class PublicCallsTest {

    @Test
    void busyComsAndUserAccessComeFromTheDatabase() throws Exception {
        App.ready();
        try (Connection c = App.db(); Statement st = c.createStatement()) {
            // Only row 901 has type 0 and a numeric ip, and the expected {30, 31} is its ip and
            // port; the type 1 row and the row with an empty ip add nothing.
            st.execute("INSERT INTO devices (imei, ip, type, port) VALUES ('901', '30', 0, 31), ('902', '10.0.0.9', 1, 5000), ('903', '', 0, 0)");
        }
        try {
            assertArrayEquals(new Integer[] {30, 31}, DBHelper.getBusyComs());
        } finally {
            try (Connection c = App.db(); Statement st = c.createStatement()) {
                st.execute("DELETE FROM devices WHERE imei IN ('901', '902', '903')");
            }
        }
        assertEquals(0, DBHelper.getUserAccess("admin"));
        assertEquals(-1, DBHelper.getUserAccess("nobody"));
    }

    @Test
    void trayIconAndMessageDialogShowWhatTheyAreGiven() throws Exception {
        App.ready();
        Tray.setTrayIcon(true);
        // Toolkit.getImage caches images by file name, so assertSame can compare the tray image
        // with a fresh lookup of the same path.
        assertSame(Toolkit.getDefaultToolkit().getImage("pic/message.png"), Tray.trayIcon.getImage());
        Tray.setTrayIcon(false);
        assertSame(Toolkit.getDefaultToolkit().getImage("pic/logo.png"), Tray.trayIcon.getImage());

        App.edt(() -> Tray.mess.show("12 new messages", "Messages"));
        App.await("the message", () -> App.shown("12 new messages"));
        assertEquals("Messages", Tray.mess.getTitle());
        App.dismiss();
    }
}
