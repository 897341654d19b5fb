/*
 * Runs one external netflow client process for each entry in netflow.cfg and turns the clients'
 * output into log lines. Each NetFlowInstance owns one process and a thread that reads its
 * standard output, adds ",name" to each line and puts it on a shared queue. readLine starts the
 * clients on its first call, polls one queued line without blocking, and rewrites matching lines
 * by cutting fractional parts from fixed fields. close stops every instance. A static shutdown
 * hook destroys the processes in a static list and runs killall on processes named ra.
 */
package com.zenrator.puma.util;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ShellExecute;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Reads netflow data from netflow client processes.  This class
 * launches one copy of the netflow client process for each
 * entry in the netflow.cfg file.
 */
public class NetFlowLogFile extends SimpleLogFile implements LogFile, CvsVersionInterface {
    private static final String MODULE = "NetFlowLogFile";
    public static final CvsInfo VERSION = new CvsInfo("$Id: NetFlowLogFile.java 23883 2011-03-16 16:50:41Z pkowal $");
    private static final int STRINGBUILDERSIZE = 2048;
    private static final String SEPERATOR = ",";

    public static final int COMPILE_MASK = 16;

    /**
     * @see com.zenrator.util.CvsVersionInterface#version()
     */
    public CvsInfo version() {
        return VERSION;
    }

    /**
     * @see com.zenrator.util.CvsVersionInterface#module()
     */
    public String module() {
        return MODULE;
    }

    /**
     * A single static compiler is shared by all instances; only initialize uses it.
     */
    private static final PatternCompiler p5c = new Perl5Compiler();
    private Pattern _pattern;
    private Perl5Matcher _patternMatcher;
    /**
     * Group 1 holds the first five fields with their commas, group 2 field 6, group 3 fields 7 to
     * 17 with commas, groups 4 to 7 fields 18 to 21, and group 8 the rest of the line.
     */
    private static final String _patternString = 
       ("((?:[^,]*,){5})([^,]*),((?:[^,]*,){11})([^,]*),([^,]*),([^,]*),([^,]*),(.*)");
    /**
     * Rebuilt for each matched line and sized to the input line.
     */
    private StringBuffer _linebuf;

    /**
     * Set by close; once true, readLine returns null and isFinishedReading reports true.
     */
    private boolean _closing             = false;
    /**
     * Set after the first startClient pass, so readLine launches clients only once.
     */
    private boolean _netflowClientsStarted  = false;

    /**
     * Unbounded queue: the reader threads add to it and readLine takes from it, so lines pile up
     * if readLine is called less often than clients produce output.
     */
    private LinkedBlockingQueue<String> _flowDataQueue = new LinkedBlockingQueue<String>();
    private static final NetFlowLogFileFactory _factory = new NetFlowLogFileFactory();

    /** Contains list of netflow instances to run */
    private ArrayList<NetFlowInstance> _netflowinstances = new ArrayList<NetFlowInstance>();

    /**
     * Static so the shutdown hook can reach it; startClient replaces it, so it holds the processes
     * of whichever instance last changed its clients.
     */
    static private ArrayList<Process> _staticprocesslist = new ArrayList<Process>();

    static {
        // Runs at JVM shutdown, destroying the listed processes and then killing any remaining ra
        // processes by exact name.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                public void run() {
        //utility to kill all netflow processes

                Log.info(MODULE, "shutdown processes");
                Iterator<Process> nfi_iter = _staticprocesslist.iterator();

                while (nfi_iter.hasNext()) {
                    Log.info(MODULE, "destroy one proc");
                    nfi_iter.next().destroy();
                }

                try {
                    new ProcessBuilder("killall","-e","-9","ra").start();
                } catch (IOException ioe) {
                    Log.error(MODULE,"IOException in killing all netflow clients");
                }

            }
        }, "shutdown hook: NetFlowLogFile"));
    }

    /**
     * OFF means not started, ON means running, and UPDATED means resetCommand changed the command
     * and startClient must restart it.
     */
    protected enum NetFlowState {
        OFF, ON, UPDATED;
    }

    /**
     * Default constructor.
     */
    public NetFlowLogFile() {
        initialize();
    }

    public NetFlowLogFile(File logfile) throws IOException {
        super(logfile);
        initialize();
    }

    public NetFlowLogFile(Udl configuration)
        throws IllegalArgumentException, IOException {
        super(configuration);
        initialize();
    }

    /**
     * If compiling the pattern fails, _pattern stays unset; netflow.cfg is still loaded.
     */
    private void initialize() {
        try {
            _pattern = p5c.compile(_patternString, COMPILE_MASK);
            _patternMatcher = new Perl5Matcher();
        } catch (MalformedPatternException mpe) {
            Log.err(this, "MalformedPatternExcpetion in intialization of LogFile.");
            Log.exception(MODULE, mpe);
        }
        _closing = false;

        loadCommandFile();
    }

    /**
     * netflow.cfg is read from the working directory. Each line not starting with # is
     * "command::name", so "cmd -x::edge1" gives command "cmd -x" and name "edge1"; parts after the
     * second are ignored. A line with no "::", including a blank line, is logged and skipped.
     */
    private void loadCommandFile() {
        // load the commands from the netflow.cfg file
        try {
            BufferedReader br = new BufferedReader(new FileReader("netflow.cfg"));
            String cmd;
            while ((cmd = br.readLine()) != null) {
                if (!cmd.startsWith("#")) {
                    Log.info(this,"commandline is" + cmd);
                    String[] netflowconf = cmd.split("::");
                    if (netflowconf.length >= 2) {
                        _netflowinstances.add(new NetFlowInstance(netflowconf[0], netflowconf[1]));
                    } else {
                        Log.err(this,"improper netflow filter configuration: "+cmd);
                    }
                }
            }
        } catch (FileNotFoundException fnfe) {
            Log.err(this,"netflow.cfg is missing cannot load and run netflow processes");
            if (Log.test(this,8)) {
                Log.exception(MODULE,fnfe);
            }
        } catch (IOException ioe) {
            Log.err(this,"IOException in reading netflow.cfg");
            if (Log.test(this,8)) {
                Log.exception(MODULE,ioe);
            }
        }
    }


    /**
     * Starts OFF instances with a new reader thread, and restarts UPDATED ones. A restart uses
     * closeClient(false), which keeps _processResults true, so the existing thread goes on reading
     * through the newly assigned _inputReader.
     */
    private void startClient() {
        boolean processChanges = false;
        Iterator<NetFlowInstance> nfi_iter = _netflowinstances.iterator();
        while (nfi_iter.hasNext()) {
            NetFlowInstance nfi_current = nfi_iter.next();
            switch (nfi_current._state) {
            case OFF:
                try {
                    nfi_current._netflowclient = ShellExecute.execProc(nfi_current._command);
                    nfi_current._inputReader = new BufferedReader(new InputStreamReader(nfi_current._netflowclient.getInputStream()));
                    nfi_current._state = NetFlowState.ON;
                    processChanges = true;
                    (new ZenraTorThread(nfi_current, "NetFlowClient")).start();
                    Log.event_debug(this,new Object[] {"starting client: ",nfi_current._name});
                } catch (IOException ioe) {
                    Log.err(this,"IOException attempting to start the netflow client");
                    Log.exception(MODULE,ioe);
                }
                break;

            case UPDATED:
                try {
                    nfi_current.closeClient(false);
                    nfi_current._netflowclient = ShellExecute.execProc(nfi_current._command);
                    nfi_current._inputReader = new BufferedReader(new InputStreamReader(nfi_current._netflowclient.getInputStream()));
                    nfi_current._state = NetFlowState.ON;
                    processChanges = true;
                    Log.event_debug(this,new Object[] {"restarting client: ",nfi_current._name, " with command: ", nfi_current._command});
                } catch (IOException ioe) {
                    Log.err(this,"IOException attempting to restart the netflow client");
                    Log.exception(MODULE,ioe);
                }
                break;

            default:
                break;
            }
        }
        if (processChanges) {
            // Rebuilt from every instance, not only the changed ones, so the list matches the
            // current clients.
            _staticprocesslist = new ArrayList<Process>();
            nfi_iter = _netflowinstances.iterator();
            while (nfi_iter.hasNext()) {
                 _staticprocesslist.add(nfi_iter.next()._netflowclient);
            }
        }
        _netflowClientsStarted = true;
    }
    /**
     * @see com.zenrator.puma.util.LogFile#readLine()
     */
    public String readLine() throws IOException {
        // The first call launches the clients; earlier construction only loads the configuration.
        if (!_netflowClientsStarted) {
            startClient();
        }
        if (_closing) {
            Log.info(this,"closing is true");
            return null;
        }

        // poll never blocks, so an empty queue gives null at once rather than waiting for client
        // output.
        String line = _flowDataQueue.poll();
        if (line != null) {
            String strval = "";
            // On a match, the fraction after the first '.' is cut from fields 6 and 18 to 21, for
            // example "12.500" becomes "12". A field without a '.' is kept whole.
            _patternMatcher.matches(line, _pattern);
            MatchResult matchResult = _patternMatcher.getMatch();
    
            if (matchResult != null) {
                _linebuf = new StringBuffer(line.length());
                _linebuf.append(matchResult.group(1));
                strval = matchResult.group(2);
                // For example, "12.500" becomes "12" and "7" stays "7"; group 3 and group 8 are
                // copied unchanged.
                _linebuf.append(strval.indexOf('.') < 0 ? strval : strval.substring(0, strval.indexOf('.')));
                _linebuf.append(SEPERATOR);

                _linebuf.append(matchResult.group(3));

                for (int i = 4; i < 8; i++) {
                    strval = matchResult.group(i);
                    _linebuf.append(strval.indexOf('.') < 0 ? strval : strval.substring(0, strval.indexOf('.')));
                    _linebuf.append(SEPERATOR);
                }

                _linebuf.append(matchResult.group(8));
                line = _linebuf.toString();

                Log.mode_debug(this,"found alert returning this: " + line);
                return line;

            } else {
                // An unmatched line containing "Connection refused" is passed through unchanged;
                // any other unmatched line is logged and dropped, and this call returns null even
                // if more lines are queued.
                if (line.contains("Connection refused")) {
                    return line;
                } else {
                    Log.err(this,new Object[] {"A log line that is not right: ",line});
                    return null;
                }
            }
        }
        return null;
    }

    /** @see com.zenrator.puma.util.LogFile#isFinishedReading() */
    public boolean isFinishedReading() {
        // Client output has no natural end, so reading is finished only after close.
        return _closing;
    }

    /** @see com.zenrator.puma.util.LogFile#close() */
    public void close() throws IOException {
        // Set first so reader threads that hit IOException from the closing streams do not log it
        // as an error.
        _closing = true;
        Iterator<NetFlowInstance> nfi_iter = _netflowinstances.iterator();
        while (nfi_iter.hasNext()) {
            NetFlowInstance nfi_current = nfi_iter.next();
            nfi_current.closeClient(true);
        }

        try {
            new ProcessBuilder("killall","-e","-9","ra").start();
        } catch (IOException ioe) {
            Log.error(MODULE,"IOException in killing all netflow clients");
        }

    }

    /**
     * @see com.zenrator.puma.util.LogFile#getFactory()
     */
    public LogFileFactory getFactory() {
        return _factory;
    }

    /**
     * Pairs one client process and its output reader with the Runnable that drains that output
     * into the shared queue.
     */
    private class NetFlowInstance implements Runnable, CvsVersionInterface{
        private static final String MODULE = "NetFlowInstance";

        public CvsInfo version() {
            return VERSION;
        }

        public String module() {
            return MODULE;
        }
        
        public NetFlowState _state = NetFlowState.OFF;
        public int          _type  = 0;
        public String       _command = null;
        public String       _name    = null;
        private Process      _netflowclient   = null;
        private BufferedReader _inputReader = null;
        /**
         * Loop flag for run; closeClient(true) clears it, while closeClient(false) keeps it set
         * for a restart.
         */
        private boolean     _processResults = true;

        public NetFlowInstance (String command, String name) {
            _name = name;
            _command = command;
        }

        public void resetCommand(String command, String name) {
            _name = name;
            _command = command;
            _state  = NetFlowState.UPDATED;
        }

        public void run() {
            String result = null;
            // Flushes the process's standard input before the read loop starts.
            flushOutput();
            while(_processResults) {
                try {
                    result = _inputReader.readLine();
                    if (result != null) { _dataHandler.send(result); }
                } catch (IOException ioe) {
                    result = null;
                    if (!_closing) {
                        Log.error(MODULE,"IOException in appending stringbuilder");
                        if (Log.test(this,7)) {
                            Log.exception(MODULE,ioe);
                        }
                    }
                }
     
                if (result != null) {
                    // Adds the instance name as the last field, so "a,b,c" from client "edge1"
                    // becomes "a,b,c,edge1" and ends up in group 8 of the pattern.
                    result = result + SEPERATOR + _name;
                    _flowDataQueue.add(result);
                    Log.mode_debug(this,"adding this to queue: " + result );
                }
            }
        }

        protected void flushOutput() {
            try {
                _netflowclient.getOutputStream().flush();
            } catch (IOException ioe) {
                if (!_closing) {
                    Log.err(this,new Object[] {"IOException in flushing process input for ", _name});
                }
            }
        }
        
        private void closeClient (boolean stopProcessing) {
            Log.info(this,new Object[] {"Closing down the netflow client, ",_name,"."});
            // Passing false keeps the run loop alive for a restart; passing true stops it after
            // its current read.
            _processResults = !stopProcessing;
            if (_inputReader != null) {
                try {
                    _inputReader.close();
                } catch (IOException ioe) {
                    Log.err(this,"IOException in closing netflowstream");
                    if (Log.test(this,8)) {
                        Log.exception(MODULE,ioe);
                    }
                }
            }

            if (_netflowclient != null) {
                _netflowclient.destroy();
            }
            // Both references are cleared so a restart assigns fresh ones, and later close calls
            // skip the null checks above.
            _inputReader=null;
            _netflowclient = null;
        }

    }

}
