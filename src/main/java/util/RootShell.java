/*
 * One static call runs a command under su and blocks the calling thread until it exits, logging a
 * nonzero exit or an exception under the autowifi tag.
 */
package util;

import android.util.Log;

/**
 * Runs shell commands as root on a rooted phone.
 */
public class RootShell {

    /**
     * Runs the command through "su -c" and waits for it to end. A failure is logged, not thrown.
     */
    public static void execute(String command) {
        try {
            // The array form hands the whole command to -c as a single argument, so exec does not
            // split it at spaces.
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                Log.d("autowifi", "\"" + command + "\" ended with " + exitCode);
            }
        } catch (Exception e) {
            Log.d("autowifi", "\"" + command + "\" failed: " + e);
        }
    }
}
