package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The program as the tests drive it: one first start per test run, in the working folder that
 * surefire gives the tests, against the MariaDB server and the stand-ins that stubs/run provides.
 */
public final class App {

    static final String SERVER = "jdbc:mysql://127.0.0.1:3306/?user=collector&password=collector";
    /** The account typed into the Configuration window; it exists only once the test creates it. */
    public static final String DB_USER = "latecomer", DB_PASSWORD = "late5492";
    public static final Path STUBS = Paths.get(System.getenv().getOrDefault("TMPDIR", "/tmp"), "collector-stubs");

    static Thread main;
    private static int phase;

    /** Empties the working folder and links the program's own folders into it, once a run. */
    static synchronized void prepare() throws IOException {
        if (phase > 0)
            return;
        Path cwd = Paths.get("").toAbsolutePath();
        try (Stream<Path> files = Files.list(cwd)) {
            for (Path p : (Iterable<Path>) files::iterator)
                delete(p);
        }
        link(cwd);
        phase = 1;
    }

    /** Deletes a file or a folder with all it holds; links are deleted, not followed. */
    public static void delete(Path tree) throws IOException {
        try (Stream<Path> files = Files.walk(tree)) {
            for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(p);
        }
    }

    /** The devices table of the old SQLite database. */
    public static final String OLD_DEVICES = "CREATE TABLE devices (imei INTEGER, description TEXT, state INTEGER, ip TEXT, type INTEGER, port INTEGER, firmware INTEGER, sim BOOLEAN, phone1 TEXT, phone2 TEXT, timetable TEXT, otap TEXT, password TEXT, tc65 BOOLEAN, mode BOOLEAN, serveraddress TEXT, delivery BOOLEAN, revision INTEGER, interf TEXT, hardware TEXT)";

    /** Links the program's own folders into a working folder. */
    static void link(Path folder) throws IOException {
        for (String dir : new String[] {"lang", "license", "pic", "src"})
            Files.createSymbolicLink(folder.resolve(dir), Paths.get(System.getProperty("basedir"), dir));
    }

    /**
     * A first start: no settings, a fresh database server, no stand-in state. Returns once the
     * licence dialog is up.
     */
    static synchronized void start() throws Exception {
        prepare();
        if (phase > 1)
            return;
        try (Stream<Path> files = Files.walk(STUBS)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
                if (!p.getParent().endsWith("bin"))
                    Files.delete(p);
        } catch (IOException absent) {
        }
        try (Connection c = DriverManager.getConnection(SERVER); Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS irzserver");
            st.execute("DROP USER IF EXISTS " + DB_USER);
            st.execute("SET GLOBAL event_scheduler = OFF");
        }
        Files.writeString(Paths.get("config\\version.ini"), "2.5\n");
        main = new Thread(() -> {
            try {
                Tray.main(new String[0]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        main.start();
        await("the licence dialog", () -> LicenseDialog.licenseOk != null && LicenseDialog.licenseOk.isShowing());
        phase = 2;
    }

    /** A working folder of its own, for a second copy of the program. */
    static Path folder(String name) throws IOException {
        prepare();
        Path folder = Files.createTempDirectory(Paths.get("").toAbsolutePath(), name);
        link(folder);
        return folder;
    }

    /** Starts a second copy of the program in a folder of its own: main class, then its arguments. */
    static Process launch(Path folder, String... mainAndArguments) throws IOException {
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
        command.addAll(List.of(mainAndArguments));
        return new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true)
                .redirectOutput(folder.resolve("out.log").toFile()).start();
    }

    static synchronized void acceptLicence() throws Exception {
        start();
        if (phase > 2)
            return;
        edt(() -> LicenseDialog.licenseBox.doClick());
        edt(() -> LicenseDialog.licenseOk.doClick());
        phase = 3;
    }

    /** Fills the Configuration window as a new user would; the database account does not exist yet. */
    static void fillConfiguration() throws Exception {
        ConfigurationFrame f = Tray.confFrame;
        set(f, "devicesIpField", "127.0.0.1");
        set(f, "devicesAddressField", "5000");
        set(f, "clientIpField", "127.0.0.1");
        set(f, "clientAddressField", "5001");
        set(f, "devicesIpField1", "");
        set(f, "devicesAddressField1", "");
        set(f, "dbHostField", "127.0.0.1");
        set(f, "dbPortField", "3306");
        set(f, "dbUserField", DB_USER);
        set(f, "dbPasswordField", DB_PASSWORD);
        set(f, "histDaysField", "30");
        set(f, "ipRange1Field", "127.0.0.1");
        set(f, "portRange1Field", "6000");
        set(f, "portRange2Field", "6010");
        set(f, "comStartField", "20");
    }

    static void openConfiguration() throws Exception {
        click(0);
        await("the configuration window", () -> Tray.confFrame.isShowing());
        edt(() -> { });
    }

    /** The first OK of the Configuration window, answering Yes to the service restart. */
    static synchronized void saveFirstConfiguration() throws Exception {
        acceptLicence();
        if (phase > 3)
            return;
        openConfiguration();
        fillConfiguration();
        later(() -> App.<AbstractButton>field(Tray.confFrame, "okButton").doClick());
        await("the restart question", () -> Tray.conf.isShowing());
        edt(() -> ConfDialog.confOk.doClick());
        await("the window to close", () -> !Tray.confFrame.isShowing());
        phase = 4;
    }

    /** Lets main's retry reach the database by creating the account it was given. */
    public static synchronized void ready() throws Exception {
        saveFirstConfiguration();
        if (phase > 4)
            return;
        await("the connection error", () -> shown(ConfigurationFrame.language[50]));
        try (Connection c = DriverManager.getConnection(SERVER); Statement st = c.createStatement()) {
            st.execute("CREATE USER " + DB_USER + " IDENTIFIED BY '" + DB_PASSWORD + "'");
            st.execute("GRANT ALL PRIVILEGES ON *.* TO " + DB_USER);
        }
        main.join(30000);
        if (main.isAlive())
            throw new AssertionError("main did not finish");
        phase = 5;
    }

    public static Connection db() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/irzserver?user=collector&password=collector");
    }

    public static String query(String sql) throws SQLException {
        try (Connection c = db(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean())
                return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    interface Action {
        void run() throws Exception;
    }

    static void edt(Action action) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** For actions that open a modal dialog and so do not return until it is answered. */
    static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    /** Chooses item i of the tray menu. */
    static void click(int i) {
        MenuItem item = Tray.popup.getItem(i);
        later(() -> {
            for (ActionListener l : item.getActionListeners())
                l.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
        });
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object owner, String name, String text) throws Exception {
        edt(() -> App.<JTextField>field(owner, name).setText(text));
    }

    static List<String> texts(Container c) {
        List<String> texts = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel)
                texts.add(((JLabel) child).getText());
            if (child instanceof AbstractButton)
                texts.add(((AbstractButton) child).getText());
            if (child instanceof Container)
                texts.addAll(texts((Container) child));
        }
        return texts;
    }

    static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            AbstractButton found = child instanceof Container ? button((Container) child, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** Whether a window is showing a text that contains message. */
    static boolean shown(String message) {
        return count(message) > 0;
    }

    static long count(String message) {
        return Stream.of(Window.getWindows()).filter(Window::isShowing)
                .filter(w -> texts(w).stream().anyMatch(t -> t != null && t.contains(message))).count();
    }

    /** Closes the error and message windows, as their OK buttons do. */
    static void dismiss() throws Exception {
        edt(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof ErrorDialog || w instanceof MessageDialog)
                    w.setVisible(false);
        });
    }
}
