/*
 * Runs the program's first start in order, each test method relying on what the earlier ones
 * leave: licence accepted, tray installed, configuration saved, database set up. @Order(2) places
 * the class after ParseFilesTest when classes are ordered by that annotation, and @TestMethodOrder
 * makes the method numbers count. Only the first method starts the program; later ones call
 * App.acceptLicence or App.ready before going on. Written settings are checked by reading the
 * files back as lines from the working folder.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.SystemTray;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import channelserver.DBHelper;
import utils.Com0Com;

/** The first start, step by step: licence, tray, first configuration, database. */
@Order(2)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {

    /**
     * Returns every line of the named file, resolved against the working folder.
     */
    static String[] lines(String name) throws Exception {
        return Files.readAllLines(Paths.get(name)).toArray(new String[0]);
    }

    static String licence() throws Exception {
        // Reads the whole text of the licence pane's document, from offset 0 to its length.
        return LicenseDialog.licensePane.getDocument().getText(0, LicenseDialog.licensePane.getDocument().getLength());
    }

    @Test
    @Order(1)
    void licenceIsShownAndItsLanguageBoxSwitchesTheLanguage() throws Exception {
        App.start();
        // The licence first appears in Russian, and Accept stays disabled until the agreement box
        // is ticked.
        assertTrue(licence().contains("Лицензионное соглашение"));
        assertFalse(LicenseDialog.licenseOk.isEnabled());

        App.edt(() -> LicenseDialog.licenseLangBox.setSelectedItem("english"));
        assertTrue(licence().contains("Licence agreement"));
        assertEquals("Accept", LicenseDialog.licenseOk.getText());
        // Switching the language box also stores the choice as the first line of
        // lang\selected.ini.
        assertEquals("english", lines("lang\\selected.ini")[0]);

        App.edt(() -> LicenseDialog.licenseBox.doClick());
        assertTrue(LicenseDialog.licenseOk.isEnabled());
        App.edt(() -> LicenseDialog.licenseOk.doClick());
        assertTrue(Files.exists(Paths.get("config\\license.ini")));
        App.await("start-up to go on past the licence", () -> !LicenseDialog.licenseOk.isShowing());
        App.acceptLicence();
    }

    @Test
    @Order(2)
    void trayIconCarriesTheMenuAndTooltip() throws Exception {
        App.acceptLicence();
        assertTrue(Arrays.asList(SystemTray.getSystemTray().getTrayIcons()).contains(Tray.trayIcon));
        String[] labels = new String[7];
        for (int i = 0; i < 7; i++)
            labels[i] = Tray.popup.getItem(2 * i).getLabel();
        assertEquals(List.of("Configuration", "Language", "Users", "Virtual COM ports", "Start service", "Stop service", "Exit"),
                Arrays.asList(labels));
        assertEquals("-", Tray.popup.getItem(1).getLabel());
        assertEquals("GSM modem data collection server 2.5", Tray.trayIcon.getToolTip());
    }

    @Test
    @Order(3)
    void configurationRejectsBadFieldsAndOverlappingAddresses() throws Exception {
        App.acceptLicence();
        App.openConfiguration();
        App.fillConfiguration();
        // 70000 is above the port maximum of 65535 and 0 is below the one-day minimum, so both
        // fields must get an InvalidBorder outside their padding while a valid field keeps its
        // RoundBorder.
        App.set(Tray.confFrame, "devicesAddressField", "70000");
        App.set(Tray.confFrame, "histDaysField", "0");
        App.edt(() -> App.<AbstractButton>field(Tray.confFrame, "okButton").doClick());
        for (String name : new String[] {"devicesAddressField", "histDaysField"}) {
            JComponent field = App.field(Tray.confFrame, name);
            assertTrue(((CompoundBorder) field.getBorder()).getOutsideBorder() instanceof InvalidBorder, name);
        }
        JComponent valid = App.field(Tray.confFrame, "clientAddressField");
        assertTrue(((CompoundBorder) valid.getBorder()).getOutsideBorder() instanceof RoundBorder);

        // 5001 is the second port the first save writes to ports.ini, so the device address now
        // coincides with the other address and message 31 is expected instead of a save.
        App.set(Tray.confFrame, "devicesAddressField", "5001");
        App.set(Tray.confFrame, "histDaysField", "30");
        App.edt(() -> App.<AbstractButton>field(Tray.confFrame, "okButton").doClick());
        App.await("error 31", () -> App.shown(ConfigurationFrame.language[31]));
        App.dismiss();

        App.set(Tray.confFrame, "devicesAddressField", "5000");
        // A range start of 4990 puts device port 5000 inside 4990 to 6010, which counts as another
        // overlap.
        App.set(Tray.confFrame, "portRange1Field", "4990");
        App.edt(() -> App.<AbstractButton>field(Tray.confFrame, "okButton").doClick());
        App.await("error 31", () -> App.shown(ConfigurationFrame.language[31]));
        App.dismiss();
        assertTrue(Tray.confFrame.isShowing());
        // Neither rejected attempt may write ports.ini or db.ini.
        assertFalse(Files.exists(Paths.get("config\\ports.ini")));
        assertFalse(Files.exists(Paths.get("config\\db.ini")));

        App.edt(() -> App.<AbstractButton>field(Tray.confFrame, "cancelButton").doClick());
        assertFalse(Tray.confFrame.isShowing());
    }

    @Test
    @Order(4)
    void firstSaveWritesTheSettingsAndRestartsTheService() throws Exception {
        App.saveFirstConfiguration();
        // ports.ini gets eleven lines. Lines five and six are empty and 0, so no device filter is
        // set, which is how ParseFilesTest shows getDeviceAddress reading them.
        assertEquals(List.of("127.0.0.1", "5000", "127.0.0.1", "5001", "", "0", "", "", "", "", "1"),
                Arrays.asList(lines("config\\ports.ini")));
        assertEquals(List.of("127.0.0.1", "127.0.0.1", "6000", "6010", "20"), Arrays.asList(lines("config\\ipport.ini")));
        assertEquals(List.of("127.0.0.1", "3306", App.DB_USER, App.DB_PASSWORD), Arrays.asList(lines("config\\db.ini")));
        assertEquals("1", lines("config\\sockets.ini")[0]);
        assertEquals("-", lines("config\\showCom.ini")[0]);
        assertTrue(Arrays.asList(lines("config.properties")).contains("mode=main"));
        assertTrue(Arrays.asList(lines("config\\config.properties")).contains("histDays=30"));
        assertEquals(30, Tray.newHistDaysVal);
        // The com start is the fifth line of ipport.ini, 20, so with an empty pair list the first
        // free pair is 20 and 21.
        assertArrayEquals(new int[] {20, 21}, Com0Com.getFreePair(new ArrayList<>()));
        App.await("the service to run again", ServiceTest::running);
    }

    @Test
    @Order(5)
    void mainConnectsAfterRetryingAndSetsUpTheDatabase() throws Exception {
        App.ready();
        // Message 50 must have been shown exactly once during start-up.
        assertEquals(1, App.count(ConfigurationFrame.language[50]));
        // All five listed table.column names must exist in the irzserver schema, so the count is
        // 5.
        assertEquals("5", App.query("SELECT COUNT(*) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA='irzserver' AND "
                + "CONCAT(TABLE_NAME,'.',COLUMN_NAME) IN ('devices.devtype','devactions.devtype','commands.encapsulation','devices.callback','users.name')"));
        assertEquals("1", App.query("SELECT COUNT(*) FROM users WHERE name='admin'"));
        assertTrue(DBHelper.checkUser("admin", "5492"));
        assertEquals("ON", App.query("SELECT @@GLOBAL.event_scheduler"));
        // The 30 passed to clear_commands is the histDays value saved in the previous test.
        assertTrue(App.query("SELECT EVENT_DEFINITION FROM information_schema.EVENTS WHERE EVENT_NAME='clear_commands_event'")
                .contains("clear_commands(30)"));
        App.await("the scheduler notice", () -> App.shown(ConfigurationFrame.language[51]));
        App.dismiss();
    }

    @Test
    @Order(6)
    void supportLabelOpensTheSupportPageInTheBrowser() throws Exception {
        App.ready();
        JLabel support = App.field(Tray.confFrame, "support");
        App.edt(() -> {
            for (MouseListener l : support.getMouseListeners())
                l.mouseClicked(new MouseEvent(support, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        });
        // The browser stub logs the address it is given; the test waits for that log and looks for
        // the support path in it.
        Path log = App.STUBS.resolve("browser.log");
        App.await("the browser", () -> Files.exists(log));
        assertTrue(Files.readString(log).contains("/support/"));
    }
}
