/*
 * Reads and writes the application's settings files: one properties file and several line-based
 * .ini files, each read back in the order its writer stores it. Most paths are built on getAppDir.
 * On Windows that is a per-machine folder under ALLUSERSPROFILE, created on demand with config and
 * lang subfolders; on other systems it is empty, so paths are relative to the working directory. A
 * few files are always read relative to the working directory. Read failures are mostly swallowed
 * and turned into null, false, an empty string or an empty list. needImportWritables and
 * importWritables move files from the older location beside the program into the shared folder
 * once, and imported.ini marks that this was done.
 */
package utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * Class for parsing files with settings.
 */
public class ParseFiles {
    
    /**
     * Returns the value of key in config\config.properties under the app folder; a missing file or
     * key gives null.
     */
    public static String getSetting(String key) {
        Properties prop = new Properties();
        try (InputStream in = new FileInputStream(getAppDir() + "config\\config.properties")) {
            prop.load(in);
        } catch (IOException e) {
        }
        
        return prop.getProperty(key);
    }
    
    /**
     * Loads the existing properties first so other keys survive, then rewrites the whole file with
     * key set to value. A missing file starts from no keys, and any other read error skips the
     * write.
     */
    public static void rememberSetting(String key, String value) {
        Properties prop = new Properties();
        FileOutputStream output;
        try {
            try (InputStream in = new FileInputStream(getAppDir() + "config\\config.properties")) {
                prop.load(in);
            } catch (FileNotFoundException e) {
            }
            output = new FileOutputStream(getAppDir() + "config\\config.properties");
            prop.setProperty(key, value);
            prop.store(output, null);
            output.close();
        } catch (IOException e) {
        }
    }
    
    /**
     * Returns true if "config\\64.ini" contains "+".
     * @return true for the 64-bit server
     */
    public static boolean isServ64() {
        // Reads ..\config\64.ini relative to the working directory, not from getAppDir. Only a
        // first line of exactly "+" gives true; an empty or missing file gives false.
        try(BufferedReader br = new BufferedReader(
                new InputStreamReader(
                        new FileInputStream("..\\config\\64.ini"), "UTF-8"))) {
            String str = br.readLine();
            if ("+".equals(str))
                return true;
        } catch (IOException e) {
            return false;
        }
        return false;
    }
    
    /**
     * Set socket ports, disabled on start.
     * 1 - disabled, 0 - enabled.
     * @param val true to open sockets on start
     */
    public static void rememberSocketsOnStart(boolean val) {
        String fileName = getAppDir()+"config\\sockets.ini";
        try(OutputStream os = new FileOutputStream(new File(fileName))) {
            // The file holds a single character with no newline, because openSocketsOnStart
            // compares the whole content.
            os.write(val ? "0".getBytes() : "1".getBytes());
        } catch (IOException e) {
            // do nothing.
        }
    }
    
    /**
     * Returns true if sockets.ini contains "0".
     * @return true if sockets are opened on start
     */
    public static boolean openSocketsOnStart() {
        String fileName = getAppDir()+"config\\sockets.ini";
        try(InputStream os = new FileInputStream(new File(fileName))) {
            // The whole file is read into one buffer, so content such as "0" followed by a newline
            // doesn't match.
            byte[] b = new byte[os.available()];
            os.read(b);
            String sb = new String(b);
            return sb.equals("0");
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Return database connection params: host, port, user name, password.
     * @return the four lines of db.ini or null
     */
    public static String[] getDbParams() {
        String fileName = getAppDir()+"config\\db.ini";
        // Lines are taken in the order host, port, user, password, as rememberDbParams writes
        // them, and each is trimmed. Lines after the fourth are ignored.
        String[] params = new String[4];
        int count = 0;
        String str;
        try(BufferedReader br = new BufferedReader(
                new InputStreamReader(new FileInputStream(fileName), "UTF-8"))) {
            do {
                str = br.readLine();
                if (str != null) {
                    params[count] = str.trim();
                    count++;
                }
            }
            while (str != null && count < params.length);
        } catch (IOException e) {
        }
        // Fewer than four lines, a missing file or a read error partway through gives null.
        if (count < params.length)
            return null;
        return params;
    }
    
    public static void rememberDbParams(String host, String port, String user, String password) {
        try {
            String fileName = getAppDir() + "config\\db.ini";
            try (PrintWriter out = new PrintWriter(new OutputStreamWriter(
                    new FileOutputStream(fileName), "UTF-8"))) {
                out.println(host);
                out.println(port);
                out.println(user);
                out.println(password);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the first line of version.ini. A file that can't be opened gives an empty string,
     * and an empty file gives null.
     */
    public static String getServerVersion() {
        String ver = "";
        String fileName = getAppDir()+"config\\version.ini";
        try {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(
                    new FileInputStream(fileName), "UTF-8"))) {
                ver = br.readLine();
            }
        } catch (IOException e) {
            
        }
        return ver;
    }
    
    /**
     * Reads allowedImei.ini from the working directory, one untrimmed entry per line; a missing
     * file gives an empty list.
     */
    public static LinkedList<String> getAllowedIms() {
        String fileName = "allowedImei.ini";
        LinkedList<String> ims = new LinkedList<>();
        try {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(
                    new FileInputStream(fileName), "UTF-8"))) {
                String line = br.readLine();
                while (line != null) {
                    ims.add(line);
                    line = br.readLine();
                }
            }
        }
        catch (IOException e) {
        }
        return ims;
    }
    
    /**
     * Returns false if config.properties sets mode to "secondary" or can't be read.
     * @return true for the main server
     */
    public static boolean getMainMode() {
        Properties properties = new Properties();
        // This file sits directly in the app folder, not in the config subfolder that getSetting
        // reads.
        try (InputStream in = new FileInputStream(getAppDir() + "config.properties")) {
            properties.load(in);
            if (properties.getProperty("mode").equals("secondary"))
                return false;
            return true;
        } catch (IOException e) {
            // When the file can't be read, it is created with mode=main. This call still returns
            // false; later calls read mode=main and return true.
            properties.setProperty("mode", "main");
            try (OutputStream out = new FileOutputStream(getAppDir() + "config.properties")) {
                properties.store(out, null);
            } catch (IOException e1) {
                // do nothing.
            }
        }
        return false;
    }
    
    /**
     * Returns the five lines of ipport.ini in the order rememberRulesSettings writes them: local,
     * remote, port, password, comStart. Missing lines become null entries, and a file that can't
     * be opened gives null.
     */
    public static String[] getRules() {
        try {
            String[] arr = new String[5];
            String fileName = getAppDir() + "config\\ipport.ini";
            try (BufferedReader br = new BufferedReader(new InputStreamReader(
                    new FileInputStream(fileName), "UTF-8"))) {
                arr[0] = br.readLine();
                arr[1] = br.readLine();
                arr[2] = br.readLine();
                arr[3] = br.readLine();
                arr[4] = br.readLine();
            }
            return arr;
        } catch (IOException e) {
        }
        return null;
    }
    
    /**
     * Returns the fifth line of ipport.ini. A file with fewer than five lines gives null. A
     * missing file makes getRules give null, and the exception that follows gives an empty string.
     */
    public static String getComStart() {
        try {
            String[] strs = getRules();
            return strs[4];
        } catch (Exception e) {
            return "";
        }
    }
    
    public static void rememberRulesSettings(String local, 
            String remote, String port, String password, String comStart) {
        try {
            String fileName = getAppDir() + "config\\ipport.ini";
            try (PrintWriter out = new PrintWriter(new OutputStreamWriter(
                    new FileOutputStream(fileName), "UTF-8"))) {
                out.println(local);
                out.println(remote);
                out.println(port);
                out.println(password);
                out.println(comStart);
            }
        } catch (IOException e) {
        }
    }
    
    /**
     * Returns lines 1 and 2 of ports.ini, followed by lines 5 and 6
     * if line 5 isn't empty, or null.
     */
    public static ArrayList<String> getDeviceAddress() {
        ArrayList<String> ns = new ArrayList<>(4);
        String fileName = getAppDir()+"config\\ports.ini";
        try {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(
                    new FileInputStream(fileName), "UTF-8"))) {
                ns.add(br.readLine().trim());
                ns.add(br.readLine().trim());
                br.readLine();
                br.readLine();
                String str = br.readLine().trim();
                if (!str.isEmpty()) {
                    ns.add(str);
                    ns.add(br.readLine().trim());
                }
                
                return ns;
            }
        } catch (IOException | NumberFormatException | NullPointerException e) {
        }
        return null;
    }
    
    /**
     * Returns the lines of delivery.ini.
     * @return list of lines, empty if the file can't be read
     */
    public static LinkedList<String> getDeliverySettings() {
        // Each line is kept untrimmed and in file order, matching what setDeliverySettings writes.
        LinkedList<String> list = new LinkedList<>();
        String fileName = getAppDir()+"config\\delivery.ini";
        try {
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(fileName), "UTF-8"))) {
                String str = br.readLine();
                while (str != null){
                    list.add(str);
                    str = br.readLine();
                }
            }
        } catch (IOException e) {
            return list;
        }
        return list;
    }
    
    /**
     * Overwrites delivery.ini with one line per element; write errors are ignored.
     */
    public static void setDeliverySettings(LinkedList<String> params) {
        String fileName = getAppDir()+"config\\delivery.ini";
        try {
            try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"))) {
                for (String param : params) {
                    out.println(param);
                }
            }
        } catch (IOException e) {}
    }
    
    /**
     * True only when the trimmed first line of showCom.ini is "+".
     */
    public static boolean showComWarn() {
        String fileName = getAppDir()+"config\\showCom.ini";
        try {
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(fileName), "UTF-8"))) {
                String str = br.readLine();
                if (str != null && str.trim().equals("+"))
                    return true;
            }
        } catch (IOException e) {
        }
        return false;
    }
    
    /**
     * Reads license/<licKey>.ini from the working directory in the platform's default charset. A
     * failure prints the stack trace and gives an empty string.
     */
    public static String getLicenseText(String licKey) {
        String fileName = "license/" + licKey + ".ini";
        String result = "";
        try (InputStream os = new FileInputStream(new File(fileName))) {
            byte[] b = new byte[os.available()];
            os.read(b);
            result = new String(b, Charset.defaultCharset());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * license.ini is a marker: its presence alone, not its content, means the license was already
     * asked. licenseAsked creates it empty.
     */
    public static boolean needAskLicense() {
        return !(new File(getAppDir() + "config\\license.ini").exists());
    }
    
    public static void licenseAsked() {
        try {
            new File(getAppDir() + "config\\license.ini").createNewFile();
        } catch (IOException e) {
        }
    }
    
    public static boolean needImportWritables() {
        // The import only applies on Windows.
        if (!System.getProperty("os.name").toUpperCase().contains("WIN"))
            return false;
        String path = System.getenv("ALLUSERSPROFILE") + "\\iRZ_Server\\";
        File dir = new File(path);
        // On a first run this creates the shared folder and its subfolders, then reports an import
        // as needed when ..\ChannelServer exists. Later runs also need imported.ini to be absent,
        // so the import is done once.
        if (!dir.exists()) {
            dir.mkdir();
            createWritableStructure();
            return (new File("..\\ChannelServer").exists());
        }
        else {
            return (new File("..\\ChannelServer").exists()) 
                    && !new File(path + "imported.ini").exists();
        }
    }
    
    /**
     * Copies the old config folder, then deletes the listed files from the old location so they
     * are read only from the new one. Errors in this step are printed, and the import goes on.
     */
    public static void importWritables() throws IOException {
        String path = System.getenv("ALLUSERSPROFILE") + "\\iRZ_Server\\";
        File dw = new File("..\\config");
        try {
            if (dw.exists()) {
                System.out.println("config exists");
                FileUtils.copyDirectory(dw, new File(path + "config"));
                FileUtils.deleteQuietly(new File("..\\config\\com.ini"));
                FileUtils.deleteQuietly(new File("..\\config\\license.ini"));
                FileUtils.deleteQuietly(new File("..\\config\\ports.ini"));
                FileUtils.deleteQuietly(new File("..\\config\\short.ini"));
                FileUtils.deleteQuietly(new File("..\\config\\showCom.ini"));
                FileUtils.deleteQuietly(new File("..\\config\\ipport.ini"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // lang\selected.ini and ..\ChannelServer are moved by copying first and then deleting.
        // Copying ChannelServer throws if it is missing, which needImportWritables checks
        // beforehand.
        dw = new File("lang\\selected.ini");
        if (dw.exists()) {
            FileUtils.copyFile(dw, new File(path + "lang\\selected.ini"));
            FileUtils.deleteQuietly(dw);
        }
        dw = new File("..\\ChannelServer");
        FileUtils.copyFile(dw, new File(path + "ChannelServer"));
        FileUtils.deleteQuietly(dw);
        // if exists, delete remoteControl
        FileUtils.deleteQuietly(new File("remoteControl"));
        // import mode
        dw = new File("..\\config.properties");
        if (dw.exists()) {
            FileUtils.copyFile(dw, new File(path + "config.properties"));
        }
        
        // The marker is written last, so an exception earlier leaves it absent and
        // needImportWritables still reports the import as needed.
        new File(path + "imported.ini").createNewFile();
    }
    
    /**
     * Create config\ and lang\ if they not exists.
     */
    public static void createWritableStructure() {
        // mkdir does nothing when a folder already exists, so repeated calls change nothing.
        String path = System.getenv("ALLUSERSPROFILE") + "\\iRZ_Server\\";
        (new File(path + "config")).mkdir();
        (new File(path + "lang")).mkdir();
    }
    
    /**
     * On Windows this returns ALLUSERSPROFILE followed by "\iRZ_Server\", creating that folder and
     * its config and lang subfolders when absent. Elsewhere it returns an empty string, so
     * callers' paths become relative to the working directory.
     */
    public static String getAppDir() {
        if (System.getProperty("os.name").toUpperCase().contains("WIN")) {
            String path = System.getenv("ALLUSERSPROFILE") + "\\iRZ_Server\\";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdir();
                createWritableStructure();
            }
            return path;
        }
        return "";
    }
}
