/*
 * Drives the com0com setupc tool to list, install and remove pairs of linked virtual COM ports,
 * and picks free COM numbers for a new pair. Every operation goes through runSetup, which starts
 * the 32- or 64-bit setupc.exe chosen by Tray.serv64 and returns its text output. getComs and the
 * two-number remove parse the "list" output by splitting it on "CNC" and reading each pair from
 * two consecutive segments. getFreePair takes a list such as getComs returns, adds the port names
 * in Tray.confFrame.coms, and searches upward from the static comStart.
 */
package utils;

import gui.ComDialog;
import gui.Tray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Com0Com {
    
    /**
     * Lowest COM number getFreePair will offer; changed through setComStart.
     */
    static int comStart = 16;
    
    /**
     * Sets the first COM number used when searching for a free pair.
     * @param startCom first COM number
     */
    public static void setComStart(int startCom) {
        comStart = startCom;
    }
    
    
    /**
     * Returns one ComPair per pair in the list output, and an empty list if setupc printed
     * nothing. After the split on "CNC", segment 0 is the text before the first port, and each
     * pair is read from segments i and i+1. The COM number is the digits between "=COM" and the
     * first comma, so segments "A0 PortName=COM16,..." and "B0 PortName=COM17,..." give the pair
     * (16, 17).
     */
    public static ArrayList<ComDialog.ComPair> getComs() throws IOException {
        String pairs = listPairs();
        ArrayList<ComDialog.ComPair> result = new ArrayList<>();
        if (pairs != null) {
            String[] split = pairs.split("CNC");
            for (int i = 1; i < split.length; i += 2) {
                // A segment without " PortName" is skipped, and the index still advances by two.
                if (split[i].indexOf(" PortName") < 0)
                    continue;
                int n0 = Integer.parseInt(split[i].substring(split[i].indexOf("=COM") + 4, split[i].indexOf(',')));
                int n1 = Integer.parseInt(split[i + 1].substring(split[i + 1].indexOf("=COM") + 4,
                        split[i + 1].indexOf(',')));
                ComDialog.ComPair pair = new ComDialog.ComPair(n0, n1);
                result.add(pair);
            }
        }
        return result;
    }
    
    /**
     * Creates a pair whose two ends get the given COM names, each with dcd=ropen, and returns
     * setupc's output, or null if it printed nothing.
     */
    public static String install(int n0, int n1) throws IOException {
        return runSetup("install portName=COM" + n0 + ",dcd=ropen portName=COM" + n1 + ",dcd=ropen");
    }
    
    /**
     * Finds the pair whose first end is COM n0 and second end is COM n1, in that order, and
     * removes it by its index. Returns true only when such a pair was found; the output of the
     * removal itself is not checked.
     */
    public static boolean remove(int n0, int n1) throws IOException {
        String pairs = listPairs();
        if (pairs == null)
            return false;
        String[] split = pairs.split("CNC");
        for (int i = 1; i < split.length; i += 2) {
            if (split[i].indexOf(" PortName") < 0)
                continue;
            Integer[] pair = new Integer[3];
            // The pair index is the text from the second character up to " PortName", so "A3
            // PortName=COM20,..." gives 3.
            pair[0] = Integer.parseInt(split[i].substring(1, split[i].indexOf(" PortName")));
            pair[1] = Integer.parseInt(split[i].substring(split[i].indexOf("=COM") + 4, split[i].indexOf(',')));
            pair[2] = Integer.parseInt(split[i + 1].substring(split[i + 1].indexOf("=COM") + 4,
                    split[i + 1].indexOf(',')));
            if (pair[1] == n0 && pair[2] == n1) {
                remove(pair[0]);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Takes a pair index, not a COM number, and passes --silent ahead of the remove command.
     */
    public static String remove(int pair) throws IOException {
        return runSetup("--silent remove " + pair);
    }
    
    private static String listPairs() throws IOException {
        return runSetup("list");
    }
    
    /**
     * Runs the 64- or 32-bit setupc.exe, chosen by Tray.serv64, relative to the working directory.
     * Its whole output is read while it runs, then the process is waited for; its error output is
     * discarded. No output gives null.
     */
    private static String runSetup(String args) throws IOException {
        ProcessBuilder pb;
        if (Tray.serv64) {
            pb = new ProcessBuilder("..\\com0com64\\setupc.exe", args);
        } else {
            pb = new ProcessBuilder("..\\com0com32\\setupc.exe", args);
        }
        // Error output is discarded, so only standard output reaches the result.
        Process p = pb.redirectError(ProcessBuilder.Redirect.DISCARD).start(); // Start the process.
        // Closing the child's input tells it that no input will come.
        p.getOutputStream().close();
        InputStream pro_in = p.getInputStream();
        StringBuilder out = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(pro_in))) {
            char[] cbuf = new char[10000];
            int bufsize;
            // All output is drained before waitFor, so the child can't stall on a full output pipe
            // while this thread waits.
            while ((bufsize = br.read(cbuf)) > 0)
                out.append(cbuf, 0, bufsize);
        }
        try {
            p.waitFor(); 
        }
        catch (InterruptedException e) {/* Do nothing */}
        if (out.length() < 1)
            return null;
        return out.toString();
    }
    
    /**
     * Returns int[] {} length==2 or null.
     * @param conf existing pairs
     * @return two free COM numbers or null
     */
    public static int[] getFreePair(ArrayList<ComDialog.ComPair> conf) {
        // A value of -1 marks a slot not yet filled.
        int[] result = new int[] {-1, -1};
        // Numbers from comStart to 256 are tried in rising order. For example, with comStart 16, a
        // pair (16, 17) in conf and "COM18" in the frame's list, the result is {19, 20}.
        for (int i = comStart; i < 257; i++) {
            boolean found = false;
            for (ComDialog.ComPair pair : conf) {
                if (pair.com0 == i || pair.com1 == i) {
                    found = true;
                    break;
                }
            }
            // skip ports listed in the configuration frame
            if (!found) {
                for (String com : Tray.confFrame.coms) {
                    // Names shorter than four characters, or not starting with "COM", are ignored;
                    // for the rest, the text after "COM" is parsed as a number.
                    if (com.length() < 4 || !com.startsWith("COM")) 
                        continue;
                    if (Integer.valueOf(com.substring(3)) == i) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                if (result[0] < 0)
                    result[0] = i;
                else {
                    result[1] = i;
                    break;
                }
            }
        }
        // Fewer than two free numbers gives null, and so does a first free number of 0.
        if (result[0] <= 0 || result[1] <= 0)
            return null;
        return result;
    }
}
