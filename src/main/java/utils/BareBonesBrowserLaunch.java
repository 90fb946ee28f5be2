/*
 * Hands a URL to the operating system's default handler, through rundll32's URL protocol handler
 * on Windows and through xdg-open elsewhere; a failure to start either command is only printed.
 */
package utils;

import java.io.IOException;

/**
 * Opens a page in the operating system's browser.
 */
public class BareBonesBrowserLaunch {
    
    public static void openURL(String url) {
        try {
            if (System.getProperty("os.name").toUpperCase().contains("WIN"))
                Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", url});
            else
                Runtime.getRuntime().exec(new String[] {"xdg-open", url});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
