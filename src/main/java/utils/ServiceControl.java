package utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ServiceControl {
    
    /**
     * Reads the command's output until it ends, then its errors, and waits for the command. Lines
     * are joined with no separator.
     */
    private static String runCommand(String command) throws IOException {
        Process proc = Runtime.getRuntime().exec(command);
        BufferedReader stdError = new BufferedReader(new 
             InputStreamReader(proc.getErrorStream()));

        BufferedReader stdInput = new BufferedReader(new 
             InputStreamReader(proc.getInputStream()));
        
        String s, result = "";
        // read the stdout from the command
        while ((s = stdInput.readLine()) != null) {
            result += s;
        }

        // then any errors from the attempted command
        while ((s = stdError.readLine()) != null) {
            result += s;
        }
        stdInput.close();
        stdError.close();
        proc.getOutputStream().close();
        
        try {
            proc.waitFor();
        } catch (InterruptedException ex) {
             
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
        // Looks for the process name in tasklist output.
        return s.contains("iRZ_Server.exe");
    }
}
