/*
 * Switches the language twice from the tray's language window, each time to the other one, so the
 * program ends in the language it started in. After each switch it compares the tray menu,
 * tooltip, window titles and button texts with that language's file. It also checks that the
 * choice was written to selected.ini. Changing both ways catches a text that stays in the start
 * language.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import utils.ParseFiles;

class LanguageTest {

    @Test
    void languageWindowSwitchesEveryTextAndRemembersTheChoice() throws Exception {
        App.ready();
        // Both ways, so a text left in the language of the start is seen.
        for (int round = 0; round < 2; round++) {
            App.click(2);
            App.await("the language window", () -> Tray.tray.langFrame.isShowing());
            JComboBox<?> box = App.field(Tray.tray.langFrame, "languageBox");
            String other = ConfigurationFrame.selectedLang.equals("english") ? "русский" : "english";
            App.edt(() -> box.setSelectedItem(other));
            App.edt(() -> App.<AbstractButton>field(Tray.tray.langFrame, "okButton").doClick());

            List<String> lines = Files.readAllLines(Paths.get("lang", other + ".ini"));
            // Each of the first 104 file lines is a key, a space and a text. The text after the
            // first space is stored under the line's position.
            String[] expected = new String[104];
            for (int i = 0; i < 104; i++)
                expected[i] = lines.get(i).split(" ", 2)[1];
            List<String> menu = new ArrayList<>();
            // Only the even items 0 to 12, seven in all, are compared.
            for (int i = 0; i < 13; i += 2)
                menu.add(Tray.popup.getItem(i).getLabel());
            assertEquals(List.of(expected[2], expected[0], expected[57], expected[98], expected[90], expected[89], expected[1]), menu);
            // The tooltip is text 44, a space and the server version.
            assertEquals(expected[44] + " " + ParseFiles.getServerVersion(), Tray.trayIcon.getToolTip());
            assertEquals(expected[2], Tray.confFrame.getTitle());
            assertTrue(App.texts(Tray.confFrame.getContentPane()).containsAll(List.of(expected[91], expected[77], expected[79])));
            assertEquals(expected[57], Tray.tray.usersFrame.getTitle());
            assertEquals(expected[58], Tray.tray.passDialog.getTitle());
            assertEquals(expected[98], Tray.tray.comDialog.getTitle());
            assertEquals(expected[7], ConfDialog.confOk.getText());
            assertEquals(expected[53], LicenseDialog.licenseOk.getText());
            assertEquals(other, Files.readAllLines(Paths.get("lang\\selected.ini")).get(0));
        }
    }
}
