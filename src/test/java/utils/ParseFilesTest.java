/*
 * Checks how ParseFiles writes and reads back the program's small settings files, including what
 * each reader returns when its file is missing or too short. Every test starts and ends with none
 * of these files present, so the missing-file result is checked first and each write is read back
 * at once.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Runs before the program starts in the same working folder, and leaves nothing in it. */
@Order(1)
class ParseFilesTest {

    static void write(String name, String text) throws IOException {
        Files.writeString(Paths.get(name), text);
    }

    @BeforeEach
    @AfterEach
    void removeWrittenFiles() throws IOException {
        // Paths.get("") lists the working folder itself; every entry with "config" in its name,
        // and allowedImei.ini, is deleted.
        try (Stream<Path> files = Files.list(Paths.get(""))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String name = p.getFileName().toString();
                if (name.contains("config") || name.equals("allowedImei.ini"))
                    Files.delete(p);
            }
        }
    }

    @Test
    void databaseParametersNeedFourLines() throws IOException {
        assertNull(ParseFiles.getDbParams());
        ParseFiles.rememberDbParams("127.0.0.1", "3306", "user", "secret");
        assertArrayEquals(new String[] {"127.0.0.1", "3306", "user", "secret"}, ParseFiles.getDbParams());
        write("config\\db.ini", " host \n3306\nuser\n");
        // Three lines are too few, so the whole set is rejected, not partly filled.
        assertNull(ParseFiles.getDbParams());
        write("config\\db.ini", " host \n3306\nuser\npw\nextra\n");
        // Values are trimmed, and lines after the fourth are ignored.
        assertArrayEquals(new String[] {"host", "3306", "user", "pw"}, ParseFiles.getDbParams());
    }

    @Test
    void rulesKeepTheirOrderAndComStartIsTheFifthLine() {
        assertNull(ParseFiles.getRules());
        // With no rules file, getRules gives null but getComStart gives an empty string.
        assertEquals("", ParseFiles.getComStart());
        ParseFiles.rememberRulesSettings("10.0.0.1", "10.0.0.2", "6000", "6010", "20");
        assertArrayEquals(new String[] {"10.0.0.1", "10.0.0.2", "6000", "6010", "20"}, ParseFiles.getRules());
        assertEquals("20", ParseFiles.getComStart());
    }

    @Test
    void flagsReadBackAndDefaultWhenMissing() throws IOException {
        assertFalse(ParseFiles.openSocketsOnStart());
        ParseFiles.rememberSocketsOnStart(true);
        assertTrue(ParseFiles.openSocketsOnStart());
        ParseFiles.rememberSocketsOnStart(false);
        assertFalse(ParseFiles.openSocketsOnStart());

        assertFalse(ParseFiles.showComWarn());
        write("config\\showCom.ini", " + \n");
        // The flag is read trimmed, so " + " counts as set.
        assertTrue(ParseFiles.showComWarn());

        assertFalse(ParseFiles.isServ64());
        write("..\\config\\64.ini", "");
        // An empty 64.ini counts as not set; only a "+" line sets it.
        assertFalse(ParseFiles.isServ64());
        write("..\\config\\64.ini", "+\n");
        assertTrue(ParseFiles.isServ64());

        assertTrue(ParseFiles.needAskLicense());
        ParseFiles.licenseAsked();
        assertFalse(ParseFiles.needAskLicense());

        assertEquals("", ParseFiles.getServerVersion());
        write("config\\version.ini", "3.1\n");
        assertEquals("3.1", ParseFiles.getServerVersion());
    }

    @Test
    void settingsAndModeProperties() throws IOException {
        assertNull(ParseFiles.getSetting("histDays"));
        ParseFiles.rememberSetting("histDays", "30");
        // Writing a second key keeps the first.
        ParseFiles.rememberSetting("other", "x");
        assertEquals("30", ParseFiles.getSetting("histDays"));
        assertEquals("x", ParseFiles.getSetting("other"));

        assertFalse(ParseFiles.getMainMode());
        // No file is written between these two calls, yet the first returns false and the second
        // true, so the first call records main mode; StartTest later finds mode=main in
        // config.properties.
        assertTrue(ParseFiles.getMainMode());
        write("config.properties", "mode=secondary\n");
        assertFalse(ParseFiles.getMainMode());
    }

    @Test
    void deviceAddressTakesTheFilterOnlyWhenSet() throws IOException {
        assertNull(ParseFiles.getDeviceAddress());
        write("config\\ports.ini", "10.0.0.1\n5000\n");
        // Two lines are too few for a device address.
        assertNull(ParseFiles.getDeviceAddress());
        write("config\\ports.ini", "10.0.0.1\n5000\n10.0.0.1\n5001\n\n0\n\n\n\n\n1\n");
        // Empty filter lines give only the address and port; a filled fifth and sixth line are
        // added as a second address.
        assertEquals(List.of("10.0.0.1", "5000"), ParseFiles.getDeviceAddress());
        write("config\\ports.ini", "10.0.0.1\n5000\n10.0.0.1\n5001\n10.0.0.7\n7000\n\n\n\n\n1\n");
        assertEquals(List.of("10.0.0.1", "5000", "10.0.0.7", "7000"), ParseFiles.getDeviceAddress());
    }

    @Test
    void listsReadEveryLineAndAreEmptyWhenMissing() throws IOException {
        assertTrue(ParseFiles.getAllowedIms().isEmpty());
        write("allowedImei.ini", "356000000000001\n\n356000000000002\n");
        // Blank lines are kept as empty entries.
        assertEquals(List.of("356000000000001", "", "356000000000002"), ParseFiles.getAllowedIms());

        assertTrue(ParseFiles.getDeliverySettings().isEmpty());
        ParseFiles.setDeliverySettings(new LinkedList<>(List.of("mail", "", "sms")));
        assertEquals(List.of("mail", "", "sms"), ParseFiles.getDeliverySettings());
    }
}
