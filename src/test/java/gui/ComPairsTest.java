/*
 * Drives the tray's COM pairs window against com0com. It first removes every virtual pair and
 * installs 16-17 and 20-21. A device row whose ip and port name ports 20 and 21 marks the second
 * pair as used. The test then checks the list, the used flags, the proposed next pair, three
 * rejected inputs, one creation and one deletion. Com0Com.getComs serves as the independent view
 * of what is really installed.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;

import org.junit.jupiter.api.Test;

import utils.Com0Com;

class ComPairsTest {

    static List<String> pairs() throws Exception {
        List<String> listed = new ArrayList<>();
        // Each pair is written as "com0-com1" so the installed set can be compared with a list
        // literal.
        for (ComDialog.ComPair p : Com0Com.getComs())
            listed.add(p.com0 + "-" + p.com1);
        return listed;
    }

    /**
     * Reads the pair the dialog fills in as its proposal.
     */
    static String proposal() {
        return App.<JTextField>field(Tray.tray.comDialog, "com0Field").getText() + "-"
                + App.<JTextField>field(Tray.tray.comDialog, "com1Field").getText();
    }

    static boolean invalid(String field) {
        // A field counts as rejected when the outside part of its compound border is an
        // InvalidBorder.
        return ((CompoundBorder) App.<JTextField>field(Tray.tray.comDialog, field).getBorder()).getOutsideBorder() instanceof InvalidBorder;
    }

    static void create(String com0, String com1) throws Exception {
        App.set(Tray.tray.comDialog, "com0Field", com0);
        App.set(Tray.tray.comDialog, "com1Field", com1);
        App.edt(() -> App.<AbstractButton>field(Tray.tray.comDialog, "createBut").doClick());
    }

    @Test
    void virtualComPortsListsCreatesAndDeletesPairs() throws Exception {
        App.ready();
        // Only the two installs below remain, so the list order and the proposal depend on nothing
        // else.
        for (ComDialog.ComPair p : Com0Com.getComs())
            Com0Com.remove(p.com0, p.com1);
        Com0Com.install(16, 17);
        Com0Com.install(20, 21);
        try (Connection c = App.db(); Statement st = c.createStatement()) {
            // ip '20' and port 21 name COM20 and COM21, which is what makes the 20-21 pair used.
            st.execute("INSERT INTO devices (imei, ip, type, port) VALUES ('900', '20', 0, 21)");
        }
        try {
            App.click(6);
            ComDialog dialog = Tray.tray.comDialog;
            App.await("the COM pairs window", dialog::isShowing);
            JList<?> list = App.field(dialog, "comList");
            assertEquals("COM16 (COM17)", list.getModel().getElementAt(0));
            assertEquals("COM20 (COM21)", list.getModel().getElementAt(1));
            List<ComDialog.ComPair> coms = App.field(dialog, "coms");
            assertFalse(coms.get(0).used);
            assertTrue(coms.get(1).used);
            // Ports 18-19 are free, yet 22-23 is expected, so the proposal follows the highest
            // port in use, not the first gap. After 22-23 is created, it moves to 24-25.
            assertEquals("22-23", proposal());

            create("300", "19");
            assertTrue(invalid("com0Field"));
            create("18", "18");
            assertTrue(invalid("com1Field"));
            create("18", "21");
            assertTrue(invalid("com1Field"));
            assertEquals(List.of("16-17", "20-21"), pairs());

            create("22", "23");
            assertEquals(List.of("16-17", "20-21", "22-23"), pairs());
            assertEquals("24-25", proposal());
            assertEquals(3, list.getModel().getSize());

            // Index 2 is the 22-23 pair just created.
            App.edt(() -> list.setSelectedIndex(2));
            App.edt(() -> App.<AbstractButton>field(dialog, "delBut").doClick());
            assertEquals(List.of("16-17", "20-21"), pairs());
            assertEquals(2, list.getModel().getSize());
            App.edt(() -> App.<AbstractButton>field(dialog, "okBut").doClick());
            App.await("the window to close", () -> !dialog.isShowing());
        } finally {
            // The finally block removes the device row so the used flag does not leak into other
            // tests.
            try (Connection c = App.db(); Statement st = c.createStatement()) {
                st.execute("DELETE FROM devices WHERE imei = '900'");
            }
        }
    }
}
