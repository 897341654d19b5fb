/*
 * Runs a command string through the platform's shell and returns what it printed. A static
 * initializer picks one OSShell per class load from the os.name property and whether /bin/bash
 * exists. exec and execProc both turn the command into an argument array with getFullCommand using
 * that choice, then start a ProcessBuilder with stderr merged into stdout. exec blocks until the
 * output stream ends and the process exits, while execProc returns the running Process to the
 * caller.
 */
package com.zenrator.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

public class ShellExecute {
    private static final OSShell _os;

    static {
        OSShell os = null;
        try {
            String os_name = System.getProperty("os.name");
            File f = new File(File.separator);
            f = new File(f, "bin");
            f = new File(f, "bash");

            // Names starting "Windows 9" or "Windows ME" get command.com and any other Windows
            // name gets cmd.exe; elsewhere /bin/bash is used when it exists, otherwise /bin/sh.
            if (os_name != null &&
                    (os_name.startsWith("Windows 9") ||
                            os_name.startsWith("Windows ME"))) {
                os = OSShell.Windows9x;
            } else if (os_name != null && os_name.startsWith("Windows")) {
                os = OSShell.WindowsNT;
            } else if (f.exists()) {
                os = OSShell.GenericBash;
            } else {
                os = OSShell.GenericUnix;
            }
        } catch (Throwable t) { t.printStackTrace(); }
        _os = os;
    }

    /**
     * Throwing here keeps the class static-only, so it is never instantiated.
     */
    private ShellExecute() {
        throw new UnsupportedOperationException();
    }

    /**
     * 
     * @param command an executable and any number of parameters.
     */
    public static String exec(String command)
    throws IOException, ExecutionException, ShellExecuteException {
        return exec(command, null);
    }

    public static String exec(String command, File workingDirectory)
    throws IOException, ExecutionException, ShellExecuteException {
        String[] cmdarray = getFullCommand(command);

        ProcessBuilder procspec = new ProcessBuilder(cmdarray);
        procspec.redirectErrorStream(true);
        procspec.directory(workingDirectory);

        Process proc = procspec.start();

        StringBuilder sb = new StringBuilder(4096);
        int retcode = 0;
        InputStream is = proc.getInputStream();
        byte[] buffer = new byte[512];
        int count = 0;
        boolean done = false;

        // The inner loop drains output until the stream reports -1. If the process is still
        // running, exitValue throws, and waitFor supplies the code. done stays false, so the loop
        // reads again before exitValue is retried.
        while( false == done ) {
            while(-1 != (count = is.read(buffer))) {
                // Each chunk of up to 512 bytes is decoded on its own as US-ASCII.
                sb.append(new String(buffer, 0, count, "US-ASCII"));
            }

            try {
                retcode = proc.exitValue();
                done = true;
            } catch(IllegalThreadStateException tse) {
                try {
                    retcode = proc.waitFor();
                } catch(InterruptedException e) {
                    // An interrupted wait is reported with return code -1.
                    throw new ShellExecuteException(e, -1);
                }
            }
        }

        if( null != proc ) { proc.destroy(); }

        // A nonzero exit code raises the exception with the collected output as its message.
        if(0 != retcode) { throw new ShellExecuteException(sb.toString(), retcode); }

        return sb.toString();
    }

    public static Process execProc(String command)
    throws IOException {

        String[] cmdarray = getFullCommand(command);

        ProcessBuilder procspec = new ProcessBuilder(cmdarray);
        procspec.redirectErrorStream(true);
        procspec.directory(null);

        return procspec.start();
    }

    private static String[] getFullCommand(String exec) {
        Vector<String> v = new Vector<String>();

        v.add(_os.getShellCmd());
        _os.addShellArgs(v);

        // Only the command.com shell splits the command into separate arguments. For example, dir
        // "a b" becomes command.com, /C, dir, a b.
        if( _os.isParameterized() ) {
            if( _os.isQuoted() ) {  
                v.add("\""); 
            }

            // Spaces and quotes are returned as tokens. Spaces are skipped, and after a quote the
            // delimiter set is narrowed to the quote alone, so the quoted text arrives as one
            // token, spaces included.
            StringTokenizer tok = new StringTokenizer(exec, " \"", true);
            while(tok.hasMoreTokens())  {
                String token = tok.nextToken(" \"");
                if(token.equals(" "))          { continue; }
                else if(token.equals("\"")) {
                    while(tok.hasMoreTokens()) {
                        token = tok.nextToken("\"");
                        if(token.equals("\"")) { break; }
                        v.add(token);
                    }
                } else { v.add(token); }
                if( _os.isQuoted() ) {  
                    v.add("\""); 
                }
            }
        } else { 
            // cmd.exe gets the whole command wrapped in quotes as one argument after /C. The sh
            // and bash shells get it unquoted after -c: "ls -l" gives /bin/sh, -c, ls -l.
            if( _os.isQuoted() ) { 
                v.add("\""+exec+"\"");
            } else { 
                v.add(exec);
            }
        }
        return v.toArray(new String[v.size()]);
    }

    private static enum OSShell {
        Windows9x("command.com", false, true,  "/C"     ), 
        WindowsNT("cmd.exe",     true,  false, "/C"     ), 
        GenericUnix("/bin/sh",   false, false, "-c"     ), 
        GenericBash("/bin/bash",   false, false, "-c"     ); 

        private final String _shellcmd;
        private final String[] _shellArgs;
        private final boolean _quoteArgs;
        private final boolean _parameterize;

        OSShell(String shellCmd, boolean quoteArgs, boolean parameterize, String... shellArgs) {
            _shellcmd = shellCmd; _shellArgs = shellArgs; _quoteArgs = quoteArgs; _parameterize = parameterize;
        }
        public String getShellCmd() { return _shellcmd; }
        public void addShellArgs(Collection<String> args) {
            for(String s : _shellArgs) { args.add(s); }
        }
        public boolean isQuoted() { return _quoteArgs; }
        public boolean isParameterized() { return _parameterize; }
    }
}
