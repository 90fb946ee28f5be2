package utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ServiceControl {
    
    /**
     * Sleeps 300 ms, then reads each stream only if it already has data. Output that arrives later
     * is lost, and the result can be "". Stderr comes first, and lines are joined with no
     * separator.
     */
    private static String runCommand(String command) throws IOException {
        Process proc = Runtime.getRuntime().exec(command);
        BufferedReader stdError = new BufferedReader(new 
             InputStreamReader(proc.getErrorStream()));

        BufferedReader stdInput = new BufferedReader(new 
             InputStreamReader(proc.getInputStream()));
        
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
             
        }
        
        String s, result = "";
        // read any errors from the attempted command
        if (stdError.ready()) {
            while ((s = stdError.readLine()) != null) {
                result += s;
            }
        }

        // now read the stdout from the command
        if (stdInput.ready()) {
            while ((s = stdInput.readLine()) != null) {
                result += s;
            }
        }
        return result;
    }
    
    public static void start() throws IOException {
        // The output is discarded, so only a failure to launch sc is reported.
        runCommand("sc start iRZ_Collector_server");
    }
    
    public static void stop() throws IOException {
        runCommand("sc stop iRZ_Collector_server");
    }
    
    public static boolean isRunning() throws IOException {
        String s = runCommand("tasklist /svc");
        System.out.println(s);
        // Looks for the process name in tasklist output, so it depends on tasklist answering
        // within those 300 ms.
        return s.contains("iRZ_Server.exe");
    }
}
