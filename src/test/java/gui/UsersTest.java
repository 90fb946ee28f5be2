/*
 * Walks through the Users window opened from tray item 4. Cancel or a wrong password keeps the
 * window shut; after one correct password the window opens again without asking. The helpers fill
 * fields and press buttons through App on the event thread, and the results are checked against
 * the list size and DBHelper.checkUser.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;

import org.junit.jupiter.api.Test;

import channelserver.DBHelper;

class UsersTest {

    static void prompt(String password) throws Exception {
        App.click(4);
        App.await("the password prompt", () -> Tray.tray.passDialog.isShowing());
        App.edt(() -> {
            InputDialog.superPassField.setText(password);
            // postActionEvent fires the field's action listeners, as pressing Enter would, and so
            // submits the password.
            InputDialog.superPassField.postActionEvent();
        });
    }

    static void choose(int index) throws Exception {
        App.edt(() -> App.<JComboBox<?>>field(Tray.tray.usersFrame, "userBox").setSelectedIndex(index));
    }

    static void fill(String name, String password) throws Exception {
        App.set(Tray.tray.usersFrame, "nameField", name);
        App.set(Tray.tray.usersFrame, "passField1", password);
        App.set(Tray.tray.usersFrame, "passField2", password);
    }

    static void press(String button) throws Exception {
        App.edt(() -> App.<AbstractButton>field(Tray.tray.usersFrame, button).doClick());
    }

    static int count() {
        return App.<JComboBox<?>>field(Tray.tray.usersFrame, "userBox").getItemCount();
    }

    @Test
    void adminManagesAccountsBehindThePasswordPrompt() throws Exception {
        App.ready();
        UsersFrame users = Tray.tray.usersFrame;
        App.click(4);
        App.await("the password prompt", () -> Tray.tray.passDialog.isShowing());
        App.edt(() -> App.button(Tray.tray.passDialog, ConfigurationFrame.language[6]).doClick());
        App.await("the prompt to close", () -> !Tray.tray.passDialog.isShowing());
        prompt("wrong");
        App.await("error 59", () -> App.shown(ConfigurationFrame.language[59]));
        App.dismiss();
        assertFalse(users.isShowing());
        assertEquals(0, App.count(ConfigurationFrame.language[59]));

        prompt("5492");
        // The list holds 3 entries with admin at index 2. Index 1 is the entry that adds an
        // account, since saving through it grows the list to 4.
        App.await("the users window", () -> users.isShowing() && count() == 3);
        assertEquals("admin", App.<JComboBox<?>>field(users, "userBox").getItemAt(2));

        choose(1);
        // "op" has 2 characters, under the 4 that Validation.isUser needs, so the name field is
        // marked invalid and nothing is saved.
        fill("op", "pass1234");
        press("okButton");
        JComponent name = App.field(users, "nameField");
        assertTrue(((CompoundBorder) name.getBorder()).getOutsideBorder() instanceof InvalidBorder);
        fill("operator1", "pass1234");
        // Password fields that differ also save nothing, so the list stays at 3.
        App.set(users, "passField2", "pass12345");
        press("okButton");
        assertEquals(3, count());
        fill("operator1", "pass1234");
        press("okButton");
        App.await("the new account", () -> count() == 4);
        assertTrue(DBHelper.checkUser("operator1", "pass1234"));
        JLabel saved = App.field(users, "savedLabel");
        App.await("the saved label", () -> ConfigurationFrame.language[69].equals(saved.getText()));

        choose(1);
        // A second account named operator1 must be refused with message 71.
        fill("operator1", "other123");
        press("okButton");
        App.await("error 71", () -> App.shown(ConfigurationFrame.language[71]));
        App.dismiss();

        // Index 3 is the new operator1 entry; changing its password saves it and reloads the list
        // with index 0 selected.
        choose(3);
        App.set(users, "passField1", "newpass99");
        App.set(users, "passField2", "newpass99");
        press("okButton");
        App.await("the new password", () -> DBHelper.checkUser("operator1", "newpass99"));
        App.await("the list to reload", () -> App.<JComboBox<?>>field(users, "userBox").getSelectedIndex() == 0);

        choose(2);
        // The admin entry at index 2 cannot be cleared, while clearing operator1 removes it from
        // both the list and the database.
        assertFalse(App.<AbstractButton>field(users, "clearButton").isEnabled());
        choose(3);
        press("clearButton");
        assertEquals(3, count());
        assertFalse(DBHelper.checkUser("operator1", "newpass99"));

        App.edt(() -> users.setVisible(false));
        App.click(4);
        App.await("the users window without a prompt", () -> users.isShowing());
        assertFalse(Tray.tray.passDialog.isShowing());
        App.edt(() -> users.setVisible(false));
    }
}
