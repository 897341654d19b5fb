/*
 * Runs network diagnostic commands (whois, traceroute and name lookup) for a manager and sends
 * their text output back as CommandTransaction responses through CommandResponse.INSTANCE.
 * processTransaction dispatches each incoming transaction by command. Whois and nslookup run on
 * the calling thread, while traceroute starts an OS process whose output a CommandStreamThread
 * relays. Output becomes HTML-style text with <br> line breaks, is encoded as ISO-8859-1 and
 * carries the transaction id. A command's final response normally ends with the
 * @@COMMAND_FINISHED@@ marker. One static cancelled-id field, set by a CANCEL transaction, is
 * shared by all running commands; the read loops and nslookup check it before sending.
 */
package com.zenrator.puma.commands.agent;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.commands.common.CommandTransaction;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.logging.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Enum with the single constant INSTANCE, so the JVM creates exactly one handler that all callers
 * share; state that matters across calls lives in static fields.
 */
public enum AgentCommandHandler {

    INSTANCE;

    public static final CvsInfo VERSION = new CvsInfo("$Id: AgentCommandHandler.java 23874 2011-03-14 18:42:03Z jdoe $");
    
    private final static String WHOIS_ERROR           = "Error while try to perform whois.";
    private final static String WHOIS_SERVER          = "whois.networksolutions.com";
    /**
     * Default domain whois server, used when the WhoisServer setting is absent; it answers the
     * first domain query and also supplies the referral that getCorrectWhoisServer extracts.
     */
    private final static String WHOIS_SERVER_2        = "whois.internic.net";
    /**
     * Default server for IP address and network handle queries, used when the WhoisIpServer
     * setting is absent.
     */
    private final static String WHOIS_IP_SERVER       = "whois.arin.net";
    /**
     * Label that getCorrectWhoisServer searches for in the joined reply; it must match the reply
     * text exactly, trailing space included, or the referral is not found.
     */
    private final static String WHOIS_PRE             = "Domain Name: ";
    private final static String HTML_BREAK            = "<br>";
    /**
     * Label before the referral server name; the name is the text after this label up to the next
     * <br>.
     */
    private final static String WHOIS_SERVER_STRING   = "Whois Server: ";
    /**
     * Standard whois TCP port, the default when the WhoisPort setting is absent.
     */
    private final static int    WHOIS_PORT            = 43;
    /**
     * Java's historical alias for ISO-8859-1, used to encode every response payload.
     */
    private final static String ISO_8859_1            = "8859_1";
    /**
     * The trailing space in these executable names is trimmed off before exec. Because they are
     * public and not final, other code can reassign them.
     */
    public static String WIN_TRCT_CMD                 = "tracert ";
    public static String LINUX_TRCT_CMD               = "traceroute ";
    /**
     * Matches network handles such as NET-192-0-2-0-1: NET- followed by five hyphen-separated
     * digit runs, each of which may be empty because of \d*.
     */
    private static Pattern IP_RANGE_PATTERN = Pattern.compile("NET-\\d*-\\d*-\\d*-\\d*-\\d*");
    /**
     * Id of the transaction a CANCEL asked to stop, or -1 when none is pending. Only one id is
     * held, so a second CANCEL overwrites the first; readers reset it to -1 once they have acted
     * on it.
     */
    private static long _canceledCommandId = -1;
    
    /**
     * Entry point for every transaction from the manager. WHOIS and NSLOOKUP finish before this
     * returns, TRACERT returns once the process is launched, and CANCEL only records the id; any
     * other command gets an immediate not-implemented reply.
     */
    public void processTransaction(CommandTransaction trans) {
        if(Log.test(AgentCommandHandler.class, 7)){
            Log.debug(VERSION, AgentCommandHandler.class, "processTransaction, trx received=\n", trans);
        }
        int transId = trans.getId();
        // params[0], when present, is the target host for every command handled here.
        String[] params = trans.getParams();
        
        switch(trans.getCommand()) {
            case WHOIS:
                whois(transId, params);
                break;
            case TRACERT:
                tracert(transId, params);
                break;
            case NSLOOKUP:
                nslookup(transId, params);
                break;
            case CANCEL:
                cancelCommand(transId);
                break;
            default:
                commandNotImplemented(transId);
                break;
        }
    }

    /**
     * Resolves args[0] and sends exactly one response, so unlike the other commands nothing is
     * streamed; a null or empty argument array sends nothing at all.
     */
    private void nslookup(int trxId, String[] args) {
        if(args == null || args.length < 1){
            return;
        }
        String hostToNSLookup = args[0];

        String s = convertHostToHostData(hostToNSLookup);

        // convertHostToHostData returns null only when the name cannot be resolved.
        if(s == null) {
            s = "Unable to find " + hostToNSLookup + ": Non-existent domain";
        }

        CommandTransaction response = new CommandTransaction();
        response.setId(trxId);
        
        // Theoretically, this should not occur - ISO-8859-1 support should always be built into the JVM, but just in case.
        try{
            // Newlines become <br> to match the line format of the streamed commands, and the
            // finish marker is appended because this is the only response.
            response.setData((s.replaceAll("\n", HTML_BREAK)+ "@@COMMAND_FINISHED@@").getBytes(ISO_8859_1));
        }catch(UnsupportedEncodingException e){
            response.setData((s.replaceAll("\n", HTML_BREAK)+ "@@COMMAND_FINISHED@@").getBytes());
            Log.warning(VERSION, AgentCommandHandler.class, "processInputStream encoding with default chrset");
        }
        
        if(Log.test(AgentCommandHandler.class, 7)){
            Log.debug(VERSION, AgentCommandHandler.class, "processInputStream, sending trx=", response);
        }
        // A CANCEL that arrived during the lookup suppresses the reply, and the flag is reset so a
        // later transaction is unaffected. Example: after cancelling 12, nothing is sent for 12
        // and the flag returns to -1.
        if(_canceledCommandId == trxId){
            _canceledCommandId = -1;
            return;
        }
        CommandResponse.INSTANCE.sendToManager(response);
    }

    /**
     * Picks the platform's trace tool by the os.name property; both branches validate the host and
     * relay output on a separate thread.
     */
    private void tracert(int trxId, String[] args) {
        if (isWindows()) {
            windowsTracert(trxId, args);
        } else {
            unixTracert(trxId, args);
        }
    }

    /**
     * Starts traceroute and returns at once, leaving a CommandStreamThread to send the output in
     * chunks. A rejected host or a failed launch is only logged, so the manager receives no
     * response for that transaction.
     */
    private void unixTracert(int trxId, String[] args) {
        if(args == null || args.length < 1){
            return;
        }
        String hostToTrace = args[0];
        // Rejects empty hosts and hosts starting with '-' or '/' so the argument cannot be read as
        // a trace option.
        if(!isTraceTarget(hostToTrace)){
            Log.err(VERSION, AgentCommandHandler.class, "Traceroute command failed for "+trxId);
            return;
        }
        String[] tracerouteCommand = new String[2];

        // Pass the host as a single argument so it is never split into options
        tracerouteCommand[0] = AgentCommandHandler.LINUX_TRCT_CMD.trim();
        tracerouteCommand[1] = hostToTrace;
        Runtime  rt   = Runtime.getRuntime();
        
        try {
            // exec with an array runs the program directly with no shell between; only standard
            // output is relayed, and standard error is never read.
            Process proc = rt.exec(tracerouteCommand);
            new CommandStreamThread(proc.getInputStream(), trxId).start();
        } catch (Exception e) {
            Log.err(VERSION, AgentCommandHandler.class, "Traceroute command failed for "+trxId);
        } 
    }
    
    /**
     * Windows counterpart of unixTracert with the same validation, launch and relay flow.
     */
    private void windowsTracert(int trxId, String[] args) {
        if(args == null || args.length < 1){
            return;
        }
        String hostToTrace = args[0];
        if(!isTraceTarget(hostToTrace)){
            Log.err(VERSION, AgentCommandHandler.class, "Traceroute command failed for "+trxId);
            return;
        }
        String[] cmd = new String[2];

        // Run tracert directly so the host is never parsed by the command shell
        cmd[0] = AgentCommandHandler.WIN_TRCT_CMD.trim();
        cmd[1] = hostToTrace;
        Runtime  rt   = Runtime.getRuntime();
        
        try {
            Process proc = rt.exec(cmd);
            new CommandStreamThread(proc.getInputStream(), trxId).start();
        } catch (Exception e) {
            Log.err(VERSION, AgentCommandHandler.class, "Traceroute command failed for "+trxId);
        } 
    }


  /**
   * Runs processInputStream on its own thread so the transaction handler is not blocked for the
   * whole trace; the thread ends when the stream ends or the command is cancelled.
   */
  private static class CommandStreamThread extends Thread {  
    boolean shouldRun = true;
    private final InputStream is;
    private final int trxId;
    
    CommandStreamThread(InputStream is, int trxId) {
        super("CommandStreamThread");
        this.is = is;
        this.trxId = trxId;
    }
    public void run() {
        AgentCommandHandler.processInputStream(is, trxId);
    }
  }

    /**
     * Whois for a domain, IP address or network handle. IP and handle queries go straight to the
     * IP server and are streamed back. Domain queries take two steps: the domain server is asked
     * with '=' before the name, its whole reply is read to find the referral whois server, then
     * that server is queried with the plain name and its reply is streamed.
     */
    private void whois(int trxId, String[] args) {
        // Do nothing if the request is not properly defined (Args[0] is the host)
        if(args == null || args.length < 1){
            return;
        }
        String hostToWhois = args[0];
        String whoisCommand = "";
        Socket whoisSocket = null;
        if (hostToWhois != null && hostToWhois.indexOf("www.") != -1) {
            int removeMe = "www.".length();
            hostToWhois = hostToWhois.substring(removeMe);
        }
        boolean isip      = isIP(hostToWhois);
        boolean isipRange = isIPRange(hostToWhois);
        try{
            // A connection failure is only logged; with no socket, nothing is sent to the manager.
            if(!isip && !isipRange){
                whoisSocket = new Socket(whoisSetting("WhoisServer", WHOIS_SERVER_2), whoisPort());
            }else{
                whoisSocket = new Socket(whoisSetting("WhoisIpServer", WHOIS_IP_SERVER), whoisPort());
            }
        } catch (Exception e) {
            Log.err(VERSION, AgentCommandHandler.class, "Error connecting to whois server.");
        }
        if (whoisSocket != null){
            InputStream socketInputStream  = null;
            OutputStream socketOutputStream = null;
            try{
                socketInputStream  = whoisSocket.getInputStream();
                socketOutputStream = whoisSocket.getOutputStream();
            } catch(Exception e){
                Log.err(VERSION, AgentCommandHandler.class, "Error reading from whois server.");
            }
            if (socketInputStream != null && socketOutputStream != null){
                // This happens if the user enters a whois IP request - otherwise, we need to find the correct whoisServer:
                if (isip || isipRange){
                    processWhoisStreams(trxId, socketInputStream, socketOutputStream, hostToWhois);
                }
                // On the domain path the first reply is consumed whole and never sent; only the
                // referral server's reply reaches the manager.
                if(!isip && !isipRange){
                    String result = preProcessWhoisStreams(trxId, socketInputStream, socketOutputStream, "="+hostToWhois);
                    String correctWhoisServer = getCorrectWhoisServer(hostToWhois, result);
                    try{
                        // The first socket is closed only after the referral socket and its
                        // streams have been opened.
                        Socket firstSocket = whoisSocket;
                        whoisSocket = new Socket(correctWhoisServer, whoisPort());
                        socketInputStream  = whoisSocket.getInputStream();
                        socketOutputStream = whoisSocket.getOutputStream();
                        firstSocket.close();
                    }
                    catch(IOException ioe){
                        Log.err(VERSION, AgentCommandHandler.class, WHOIS_ERROR);
                    }
                    processWhoisStreams(trxId, socketInputStream, socketOutputStream, hostToWhois);
                }


            }
            // Close the whois socket.
            try {
                // Closes the connection whoisSocket refers to last; an error on close is ignored.
                whoisSocket.close();
            }catch(IOException e){
            }
        }
    }

    /**
     * Finds the referral server in the first query's joined reply. Example: for example.com, a
     * reply containing 'Domain Name: EXAMPLE.COM<br>...Whois Server: whois.example.net<br>' fails
     * the lower-case search, matches in upper case, and yields whois.example.net. Without a
     * matching domain line the configured default is returned.
     */
    private String getCorrectWhoisServer(String host, String result) {
        String correctServer = whoisSetting("WhoisServer", WHOIS_SERVER_2); //THIS IS DEFAULT
        int locationOfHostsInfo = result.indexOf(WHOIS_PRE + host + HTML_BREAK);
        if(locationOfHostsInfo == -1){
            String upconvertedHost = host.toUpperCase();
            locationOfHostsInfo = result.indexOf(WHOIS_PRE + upconvertedHost + HTML_BREAK);
        }
        
        if(locationOfHostsInfo != -1){
            int lengthOfWhoisServerInfoString = WHOIS_SERVER_STRING.length();
            // Searching from the domain line onward means a Whois Server label that appears before
            // that record is not picked.
            int locationOfWhoisServerInfoString = result.indexOf(WHOIS_SERVER_STRING, locationOfHostsInfo);
            int locationOfWhoisServerInfo = locationOfWhoisServerInfoString + lengthOfWhoisServerInfoString;
            int endOfWhoisServerInfoLocation = result.indexOf(HTML_BREAK, locationOfWhoisServerInfo);
            String whoisServer = result.substring(locationOfWhoisServerInfo, endOfWhoisServerInfoLocation);
            // An empty value between the label and the next <br> keeps the default server.
            if(whoisServer != null && whoisServer.length() > 0){
                correctServer = whoisServer;
            }
        }
        return correctServer;
    }

    // the agent's settings WhoisServer, WhoisIpServer and WhoisPort can point whois at other servers
    private static String whoisSetting(String setting, String server) {
        return ContegoCorePropertyMap.getInstance().puma().getProperty(setting, server);
    }

    private static int whoisPort() {
        return ContegoCorePropertyMap.getInstance().puma().getIntProperty("WhoisPort", WHOIS_PORT);
    }

    /**
     * True for four runs of digits such as 192.0.2.1. The result routes whois to the IP server
     * and, in convertHostToHostData, decides whether a reverse lookup is tried.
     */
    private boolean isIP(String host) {
        return host.matches("\\d+.\\d+.\\d+.\\d+");
    }
    
    /**
     * True only when the whole host matches IP_RANGE_PATTERN, not merely part of it.
     */
    private boolean isIPRange(String host) {
        Matcher matcher = IP_RANGE_PATTERN.matcher(host);
        if(matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Sends the query line and reads the whole reply into one string of trimmed lines joined by
     * <br> for getCorrectWhoisServer to search; nothing is sent to the manager. Reading stops at
     * end of stream, which a whois server signals by closing the connection, or when this
     * transaction is cancelled.
     */
    private String preProcessWhoisStreams(int trxId, InputStream is, OutputStream os, String host) {
        StringBuilder retVal = new StringBuilder();
        String line = null;
        String lastLine = "";
        try{
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
            PrintWriter out = new PrintWriter(bw);
            out.println(host);
            out.flush();
            long ts = System.currentTimeMillis();
            // The cancel check runs only after readLine returns, so a cancelled query still waits
            // for the next line or end of stream.
            while ((line = br.readLine()) != null && _canceledCommandId != trxId) {
                long delta = (System.currentTimeMillis() - ts);
                // An empty line directly after another empty one is dropped, so runs of blank
                // lines collapse to one.
                if(line.length() <= 0 && lastLine.length() <=0){
                    continue;// skip repeated blank lines
                }
                String trimmedLine = line.trim();
                retVal.append(trimmedLine);
                retVal.append(HTML_BREAK);
                lastLine = trimmedLine;
            }

        } catch(Exception ioe){
            Log.err(VERSION, AgentCommandHandler.class, "Error recieving whois data.");
        } 
        return retVal.toString();
    }

    /**
     * Writes the query line, then relays the reply on the calling thread, so whois blocks
     * processTransaction until the server closes the connection or the transaction is cancelled.
     */
    private void processWhoisStreams(int trxId, InputStream is, OutputStream os, String host) {
        try{
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
            PrintWriter out = new PrintWriter(bw);
            out.println(host);
            out.flush();
            processInputStream(is, trxId);
        } catch(Exception ioe){
            Log.err(VERSION, AgentCommandHandler.class, "Error recieving whois data.");
        } 
    }
    
    /**
     * Relays a command's text output to the manager in chunks, then sends a final response with
     * the finish marker. Lines are trimmed, HTML-escaped and joined with <br>. A chunk goes out
     * when more than a second has passed since the last flush point or the reader has no more
     * buffered input, so fast output is batched and slow output such as traceroute hops arrives
     * line by line.
     */
    private static void processInputStream(InputStream is, int trxId) {
        String line = null;
        String lastLine = "";
        StringBuilder unSentData = new StringBuilder();

        try{
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            long ts = System.currentTimeMillis();

            while ((line = br.readLine()) != null && _canceledCommandId != trxId) {
                long delta = (System.currentTimeMillis() - ts);
                // Keeps every non-blank line and the first blank line of a run; later blanks in
                // the run are dropped because lastLine is then empty.
                if(line.length() > 0 || lastLine.length() > 0){
                    String trimmedLine = line.trim();
                    // The ampersand is escaped first so the &lt; and &gt; entities produced next
                    // are not escaped a second time.
                    unSentData.append(trimmedLine.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
                    unSentData.append(HTML_BREAK);
                    lastLine = trimmedLine;
                }

                // br.ready() is false when reading further would block, meaning the source has
                // paused, so the buffered lines are sent. Example: a hop line arrives 300 ms after
                // the last flush with nothing more ready; it is sent at once and ts moves up to
                // that moment.
                if (delta > 1000 || !br.ready()) {
                    ts += delta;
                    if(unSentData.length() > 0) {
                        CommandTransaction response = new CommandTransaction();
                        response.setId(trxId);
                        String s = unSentData.toString().replaceAll("<1 ms", "&lt;1 ms");

                        // Theoretically, this should not occur - ISO-8859-1 support should always be built into the JVM, but just in case.
                        try{
                            response.setData(s.getBytes(ISO_8859_1));
                        }catch(UnsupportedEncodingException ue){
                            response.setData(s.getBytes());
                            Log.warning(VERSION, AgentCommandHandler.class, "processInputStream encoding with default chrset");
                        }
                        if(Log.test(AgentCommandHandler.class, 7)){
                            Log.debug(VERSION, AgentCommandHandler.class, "processInputStream, sending trx=", response);
                        }
                        CommandResponse.INSTANCE.sendToManager(response);
                        // A fresh builder starts the next chunk, so each line is sent only once.
                        unSentData = new StringBuilder();
                    }
                }
            }
            // Resets the cancel flag once this loop has honoured it. A cancelled command still
            // sends the final response below with any buffered lines and the marker.
            if(_canceledCommandId == trxId){
                _canceledCommandId = -1;
            }
    
            CommandTransaction response = new CommandTransaction();
            response.setId(trxId);
            unSentData.append("@@COMMAND_FINISHED@@");
            try{
                response.setData(unSentData.toString().getBytes(ISO_8859_1));
            }catch(UnsupportedEncodingException ue){
                response.setData(unSentData.toString().getBytes());
                Log.warning(VERSION, AgentCommandHandler.class, "processInputStream encoding with default chrset");
            }
            if(Log.test(AgentCommandHandler.class, 7)){
                Log.debug(VERSION, AgentCommandHandler.class, "processInputStream, sending trx=", response);
            }
            CommandResponse.INSTANCE.sendToManager(response);
        } catch(IOException ioe ){
            Log.err(VERSION, AgentCommandHandler.class, "Error recieving command data trxId=" + trxId);
            if(_canceledCommandId == trxId){
                _canceledCommandId = -1;
            }else if(unSentData.length() > 0){
                CommandTransaction response = new CommandTransaction();
                response.setId(trxId);
                unSentData.append("@@COMMAND_FINISHED@@");
                try{
                    response.setData(unSentData.toString().getBytes(ISO_8859_1));
                }catch(UnsupportedEncodingException e){
                    response.setData(unSentData.toString().getBytes());
                    Log.warning(VERSION, AgentCommandHandler.class, "processInputStream encoding with default chrset");
                }
                if(Log.test(AgentCommandHandler.class, 7)){
                    Log.debug(VERSION, AgentCommandHandler.class, "processInputStream, sending trx=", response);
                }
                CommandResponse.INSTANCE.sendToManager(response);
            }
        }
    }

    /**
     * Builds the nslookup text. Names matching ExplorerStringFormatter._ipRangePattern are
     * returned unchanged, and an unresolvable name yields null. If the canonical name differs from
     * the address, both are shown. If not, an IP input falls back to getHostName and then to a DNS
     * PTR query, while a name input is shown as given.
     */
    private String convertHostToHostData(String hostname) {

        InetAddress inetdata = null;
        String retVal = null;
        Matcher ipRangeMatcher = ExplorerStringFormatter._ipRangePattern.matcher(hostname);
        if(ipRangeMatcher.matches()) {
           retVal = hostname; 
        } else { 
            try {
                InetAddress address = inetdata;
                // A failed lookup is only logged and leaves inetdata null, which leads to the null
                // result below.
                inetdata = InetAddress.getByName(hostname);
            } catch (Exception unknownHostException) {
                Log.err(VERSION, AgentCommandHandler.class, "Unknown hostname: " + hostname);            
            }

            if(inetdata != null){
                String ipaddress    = inetdata.getHostAddress();
                String fqhostname    = inetdata.getCanonicalHostName();
                // getCanonicalHostName returns the address text itself when no name can be found,
                // so a difference here means a real name was obtained.
                if(!ipaddress.equals(fqhostname)){
                    StringBuffer output = new StringBuffer();
                    output.append("Address: \t");
                    output.append(ipaddress);
                    output.append("<br>Hostname: \t");
                    output.append(fqhostname);
                    retVal = output.toString();
                }else{
                    StringBuffer output = new StringBuffer();
                    output.append("Address: \t");
                    output.append(ipaddress);
                    if(isIP(hostname)){
                      // Use the JVM's host name if it resolves one, otherwise fall back to a PTR query.
                      String inet_hostname = inetdata.getHostName();
                      if(!ipaddress.equals(inet_hostname)){
                        output.append("<br>Hostname: \t");
                        output.append(inet_hostname);
                     }else { 
                        try {
                          String[] ids = {"PTR" };
                          String reverse_result = hostname;   
                          byte[] byte_hostname = inetdata.getAddress();

                          reverse_result = doReverseLookup(byte_hostname);
                          
                          output.append("<br>Hostname: \t");
                          output.append(reverse_result);
                        }
                        catch (UnknownHostException uhe){
                          output.append("<br>can't find \t");
                          output.append(hostname);
                          output.append(": Non-existent domain");
                        }
                      }
                    }else {
                        output.append("<br>Hostname: \t");
                        output.append(hostname);
                    }
                    retVal = output.toString();
                }
            }else{    
              retVal = null;
            }
        }

        return retVal;
    }

    /* Perform a PTR lookup on the specified address.
     */
    private static String doReverseLookup(byte[] addr) throws UnknownHostException {
      // Builds the reverse-DNS name and queries its PTR record through JNDI. IPv4 bytes are
      // written last to first in decimal. IPv6 bytes are also taken last to first, each as low
      // nibble then high nibble in hex, under IP6.ARPA. Any failure, including a null map, is
      // rethrown as UnknownHostException.
      try {
        String literalip = "";
        if (addr.length == 4) {
          for (int i = (addr.length - 1); i >= 0; --i) {
            literalip += ((addr[i])&0xff) + ".";
          }
        } else if (addr.length == 16) {
          for (int i = (addr.length - 1); i >= 0; --i) {
            // Example: the byte 0x2f contributes 'f.2.', because the low nibble comes first as the
            // reverse format requires.
            literalip += Integer.toHexString((addr[i])&0xf) + "." + Integer.toHexString(((addr[i])&0xf0) >> 4) + ".";
          }
        }
        
        if ( addr.length == 4) {
          literalip += "IN-ADDR.ARPA.";
        } else if (addr.length == 16) {
            literalip += "IP6.ARPA.";
        }
      
        String[] ids = {"PTR" };
        // The dns: URL scheme routes the query to JNDI's DNS service provider.
        String args = "dns:///" + literalip;
        Map map = resolveAddress(args, ids);

            Set entrySet = map.entrySet();
            Iterator itr = entrySet.iterator();
            String host = "";
            // Keeps the first value of the last attribute; with only PTR requested this is a PTR
            // value. If the map is empty, host stays empty and an empty name is returned.
            while(itr.hasNext())
            {
                Map.Entry e = (Map.Entry) itr.next();
		            host = (String)((java.util.ArrayList)e.getValue()).get(0);
            }
                // Fully qualified DNS names end with the root dot, which is removed: host.example.
                // becomes host.example.
                if (host.endsWith(".")) {
                    host = host.substring(0,(host.length()-1));
                }
                return host;
          } catch (Exception e) {
            throw new UnknownHostException(e.getMessage());
          }
        }

      /* Perform lookup on a specified address & record.id list.
       */

  private static Map resolveAddress(String name, String[] attrIds) throws NamingException {
    // Maps each attribute id to a list of its values, each cast to String; a fresh
    // InitialDirContext with the default environment is created on every call.
    Map map = new HashMap();
    DirContext ctx = new InitialDirContext();
    Attributes attrs = ctx.getAttributes(name, attrIds);
    if (attrs == null) {
      return null;
    }
    NamingEnumeration ae = attrs.getAll();
    while (ae != null && ae.hasMoreElements()) {
      Attribute attr = (Attribute)ae.next();
      String attrID = attr.getID();
      List l = new ArrayList();
      NamingEnumeration e = attr.getAll();
      while (e.hasMoreElements()) {
        String literalip = (String)e.nextElement();
        l.add(literalip);
      }
      map.put(attrID, l);
    }
    return map;
  }


    /**
     * Only records the id. A running command notices it on its next read, or nslookup notices it
     * before sending; the int id widens to long.
     */
    private void cancelCommand(long transId){
        _canceledCommandId = transId;
    }
    
    /**
     * Replies at once with a fixed message that already carries the finish marker, so it is the
     * only response for that transaction.
     */
    private void commandNotImplemented(int transId) {
        CommandTransaction response = new CommandTransaction();
        response.setId(transId);
        try{
            response.setData("Command not implemented.@@COMMAND_FINISHED@@".getBytes(ISO_8859_1));
        }catch(UnsupportedEncodingException e){
            response.setData("Command not implemented.@@COMMAND_FINISHED@@".getBytes());
            Log.warning(VERSION, AgentCommandHandler.class, "processInputStream encoding with default chrset");
        }
        if(Log.test(AgentCommandHandler.class, 7)){
            Log.debug(VERSION, AgentCommandHandler.class, "commandNotImplemented, sending trx=", response);
        }
        CommandResponse.INSTANCE.sendToManager(response);
    }
    
    /**
     * Accepts a host only if, after trimming, it is non-empty and starts with neither '-' nor '/',
     * the prefixes trace tools read as options. For example, '-n' and '/d' are rejected and
     * 'example.com' passes. The caller still passes the untrimmed value to exec.
     */
    private static boolean isTraceTarget(String host) {
        String trimmed = (host == null) ? "" : host.trim();
        return trimmed.length() > 0 && !trimmed.startsWith("-") && !trimmed.startsWith("/");
    }

    /**
     * Any os.name containing 'win', compared in lower case, selects the Windows tracert path.
     */
    private boolean isWindows() {
        String osName = System.getProperty("os.name").toLowerCase();
        return osName.contains("win");
    }

}
