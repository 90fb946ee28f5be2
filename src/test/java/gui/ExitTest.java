/*
 * Runs the program in a separate JVM through App.launch, because licence Cancel and the tray's
 * Exit end the process. main starts Tray.main on its own thread. It then clicks licence Cancel, or
 * tray item 12 once the tray exists. If the program has not ended itself after 20 seconds, main
 * exits with 3. So the exit code 0 that run requires shows the program ended on its own.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Licence Cancel and the tray's Exit end the program, so each runs in a program of its own. */
class ExitTest {

    /** The program of its own: starts as main does, then answers as the user would. */
    public static void main(String[] args) throws Exception {
        new Thread(() -> {
            try {
                Tray.main(args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        // args[0] is the answer run passes after the class name; Tray.main receives it too.
        if (args[0].equals("cancel")) {
            App.await("the licence", () -> LicenseDialog.licenseCancel != null && LicenseDialog.licenseCancel.isShowing());
            App.edt(() -> LicenseDialog.licenseCancel.doClick());
        } else {
            // A non-null Tray.conf is taken as the tray being up.
            App.await("the tray", () -> Tray.conf != null);
            App.click(12);
        }
        Thread.sleep(20000);
        System.exit(3);
    }

    static Path run(String answer, boolean licenceAccepted) throws Exception {
        Path folder = App.folder(answer);
        // Only the Exit run has an existing license.ini, so only the Cancel run shows the licence
        // dialog.
        if (licenceAccepted)
            Files.createFile(folder.resolve("config\\license.ini"));
        Process p = App.launch(folder, ExitTest.class.getName(), answer);
        // 40 seconds leaves room for the 20-second fallback in main, whose exit code 3 then fails
        // the next assertion.
        assertTrue(p.waitFor(40, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        return folder;
    }

    @Test
    void licenceCancelEndsTheProgramWithoutAccepting() throws Exception {
        // Cancel must not leave a license.ini behind.
        assertFalse(Files.exists(run("cancel", false).resolve("config\\license.ini")));
    }

    @Test
    void exitEndsTheProgram() throws Exception {
        run("exit", true);
    }
}
