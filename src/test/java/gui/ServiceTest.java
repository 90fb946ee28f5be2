/*
 * Drives the service from the tray menu, where item 8 is Start and item 10 is Stop, and checks
 * that the enabled items follow the service state. Each action is followed by an App.await on the
 * menu, the stop question or the service, not by an immediate assertion.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import utils.ServiceControl;

class ServiceTest {

    /** Clicks the tray icon until Start and Stop are enabled as expected, "start" or "stop". */
    static void expectMenu(String enabled) throws Exception {
        App.await(enabled + " alone enabled", () -> {
            try {
                App.edt(() -> {
                    // A MouseEvent needs a Component source and a TrayIcon is not one, so a new
                    // JLabel serves as the source and each of the icon's listeners is called
                    // directly.
                    for (MouseListener l : Tray.trayIcon.getMouseListeners())
                        l.mousePressed(new MouseEvent(new JLabel(), MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false));
                });
            } catch (Exception e) {
                return false;
            }
            // The enabled items spell the state: "start" if only Start, "stop" if only Stop,
            // "startstop" if both and "" if neither. A failed press returns false, so the wait
            // tries again.
            return enabled.equals((Tray.popup.getItem(8).isEnabled() ? "start" : "") + (Tray.popup.getItem(10).isEnabled() ? "stop" : ""));
        });
    }

    static void stop(boolean confirm) throws Exception {
        App.click(10);
        App.await("the stop question", () -> Tray.conf.isShowing());
        assertTrue(App.shown(ConfigurationFrame.language[9]));
        // confirm picks the Yes button (confOk), otherwise the No button (confCancel).
        App.edt(() -> (confirm ? ConfDialog.confOk : ConfDialog.confCancel).doClick());
        App.await("the question to close", () -> !Tray.conf.isShowing());
    }

    static boolean running() {
        try {
            return ServiceControl.isRunning();
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    void startAndStopFollowTheServiceState() throws Exception {
        App.ready();
        ServiceControl.start();
        expectMenu("stop");
        stop(false);
        App.await("the service to keep running", ServiceTest::running);
        stop(true);
        App.await("the service to stop", () -> !running());
        expectMenu("start");
        App.click(8);
        App.await("the service to run", ServiceTest::running);
        expectMenu("stop");

        // Closing the question after an earlier Yes answers No.
        App.click(10);
        App.await("the stop question", () -> Tray.conf.isShowing());
        App.edt(() -> Tray.conf.dispatchEvent(new WindowEvent(Tray.conf, WindowEvent.WINDOW_CLOSING)));
        App.await("the question to close", () -> !Tray.conf.isShowing());
        // An empty task passed to App.edt is queued behind the closing event, so running() is
        // checked after that event.
        App.edt(() -> { });
        assertTrue(running());
    }
}
