package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import utils.ServiceControl;

class ServiceTest {

    /** A click on the tray icon; returns whether Start and Stop are enabled after it. */
    static String menuState() throws Exception {
        App.edt(() -> {
            for (MouseListener l : Tray.trayIcon.getMouseListeners())
                l.mousePressed(new MouseEvent(new JLabel(), MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false));
        });
        return (Tray.popup.getItem(8).isEnabled() ? "start" : "") + (Tray.popup.getItem(10).isEnabled() ? "stop" : "");
    }

    static void stop(boolean confirm) throws Exception {
        App.click(10);
        App.await("the stop question", () -> Tray.conf.isShowing());
        assertTrue(App.shown(ConfigurationFrame.language[9]));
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
        assertEquals("stop", menuState());
        stop(false);
        assertTrue(ServiceControl.isRunning());
        stop(true);
        App.await("the service to stop", () -> !running());
        assertEquals("start", menuState());
        App.click(8);
        App.await("the service to run", ServiceTest::running);
        assertEquals("stop", menuState());
    }
}
