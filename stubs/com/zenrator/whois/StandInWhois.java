/*
 * STAND-IN for the whois servers (RFC 3912) that the agent's whois command asks, which are not on
 * this machine. It answers each query from a file of records: blocks of "Key: value" lines
 * separated by blank lines. A block answers a query when one of its values is the query (a leading
 * "=" dropped), ignoring case; the agent's settings WhoisServer, WhoisIpServer and WhoisPort point
 * it here, and a "Whois Server:" line in a record refers it on.
 *
 * Usage: StandInWhois PORT RECORDS_FILE (records.txt beside this file is an example)
 */
package com.zenrator.whois;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StandInWhois
{
    public static void main(String[] args) throws IOException
    {
        final String[] records = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.ISO_8859_1).split("\n\\s*\n");
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
        System.out.println("Stand-in whois server on port " + server.getLocalPort() + ", " + records.length + " records");
        for (;;)
        {
            final Socket socket = server.accept();
            new Thread("whois " + socket.getRemoteSocketAddress())
            {
                @Override
                public void run()
                {
                    try (Socket s = socket)
                    {
                        String query = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1)).readLine().trim();
                        String key = query.startsWith("=") ? query.substring(1) : query;
                        PrintWriter out = new PrintWriter(s.getOutputStream());
                        int found = 0;
                        for (String record : records)
                            for (String line : record.split("\n"))
                                if (line.indexOf(':') > 0 && line.substring(line.indexOf(':') + 1).trim().equalsIgnoreCase(key))
                                {
                                    out.print(record.trim() + "\r\n\r\n");
                                    found++;
                                    break;
                                }
                        if (found == 0) out.print("No match for \"" + key + "\".\r\n");
                        out.flush();
                        System.out.println("Query \"" + query + "\": " + found + " records");
                    }
                    catch (IOException e)
                    {
                        System.out.println("Query failed: " + e);
                    }
                }
            }.start();
        }
    }
}
