/*
 * Checks two parts of the Configuration window after the first start. The first test fires the
 * serial-port box's popup listeners, which re-read the ports, and requires the chosen port to stay
 * chosen. It is skipped where the box has fewer than two items. The second test writes each
 * language into selected.ini and builds a new ConfigurationFrame, which re-reads the languages. It
 * then checks their order, their flag icons and one loaded text. Both tests restore what they
 * change in finally.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.junit.jupiter.api.Test;

class ConfigurationFrameTest {

    @Test
    void reReadingTheSerialPortsKeepsTheChosenPort() throws Exception {
        App.ready();
        JComboBox<?> box = App.field(Tray.confFrame, "csdComboBox");
        // A second item is needed so that a choice other than the first can be made.
        assumeTrue(box.getItemCount() > 1, "this machine has no serial port");
        App.edt(() -> box.setSelectedIndex(1));
        Object port = box.getSelectedItem();
        try {
            App.edt(() -> {
                // The listener is called directly on the event thread, without the popup actually
                // opening.
                for (PopupMenuListener l : box.getPopupMenuListeners())
                    l.popupMenuWillBecomeVisible(new PopupMenuEvent(box));
            });
            assertEquals(port, box.getSelectedItem());
        } finally {
            App.edt(() -> box.setSelectedIndex(0));
        }
    }

    @Test
    void currentLanguageComesFirstWithEachFlagBesideItsName() throws Exception {
        App.ready();
        String current = ConfigurationFrame.selectedLang;
        try {
            for (String lang : List.of("english", "русский")) {
                Files.writeString(Paths.get("lang\\selected.ini"), lang + "\n");
                // Building the frame is what re-reads the language lists and texts; the frame
                // itself is not needed afterwards.
                App.edt(() -> new ConfigurationFrame().dispose());
                assertEquals(lang, ConfigurationFrame.langs[0]);
                assertEquals(List.of("english", "русский"), Arrays.stream(ConfigurationFrame.langs).sorted().toList());
                for (int i = 0; i < ConfigurationFrame.langs.length; i++)
                    assertEquals("pic/" + ConfigurationFrame.langs[i] + ".png", ConfigurationFrame.langpics[i].getDescription());
                // Text 2 is the third line of the language file without its first two characters.
                assertEquals(Files.readAllLines(Paths.get("lang", lang + ".ini")).get(2).substring(2), ConfigurationFrame.language[2]);
            }
        } finally {
            Files.writeString(Paths.get("lang\\selected.ini"), current + "\n");
            App.edt(() -> new ConfigurationFrame().dispose());
        }
    }
}
