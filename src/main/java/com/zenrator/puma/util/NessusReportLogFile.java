/*
 * Turns each accumulated Nessus report record into one rebuilt record. Lines that carry a port
 * list or a scan header pass through unchanged. Any other record is split into rows after its
 * accumulated prefix. Each row is routed into the Description text or into the buffer of a
 * configured field name, with trailing record delimiters removed. The record is then rebuilt in
 * fieldNames order. The field buffers in _fields are shared across calls and are emptied after
 * every rebuilt record.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlMap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;


public class NessusReportLogFile extends AccumulatorLogFile {
     
    /** The Version of this program */
    public static final CvsInfo VERSION = new CvsInfo("" +
            "$Id: NessusReportLogFile.java 23861 2011-03-11 01:23:07Z jdoe $");

    /**
     * Comma-separated field names. Their order fixes the order of fields in each rebuilt record.
     */
    private static final String CONFIG_fieldnames = "fieldNames";

    private static final String CONFIG_fieldnamevalsep = "fieldNameValSep";
    /**
     * One buffer per configured field name. The keys are fixed at construction, and the contents
     * are cleared after each record.
     */
    private Hashtable<String, StringBuffer> _fields;
    private String                _fieldnamevalsep;
    private String                _fieldnames; //note comma delimited
    private String[] _recordDelim;

    /**
    * Get the version of this module
    */
    public CvsInfo version() {
        return VERSION;
    }

    /**
     * Get the currently running module.
     * @return Name of current module.
     */
    public String module() {
        return null;
    }
    
    private static final java.util.Base64.Decoder BASE64 = java.util.Base64.getMimeDecoder();
    private static final java.util.Base64.Encoder unBASE64 = java.util.Base64.getMimeEncoder();
    
    public NessusReportLogFile(PropertyMap configuration)
            throws IOException, FileNotFoundException,
            IllegalArgumentException {
        super(configuration);
        configuration.getProperty("charset","US-ASCII");
        configuration.getProperty("timeZone",null);
        // _fieldnames must be read before initializeFieldTable runs, since the table is built from
        // it.
        _fieldnamevalsep = configuration.getProperty(CONFIG_fieldnamevalsep, ":");
        _fieldnames = configuration.getProperty(CONFIG_fieldnames, "");
		initializeFieldTable(configuration);

        String temp = configuration.getProperty("recordDelim","[BCg==");
        // The split limit of -1 keeps trailing empty entries. An empty entry does no harm:
        // endsWith("") is true, but lastIndexOf("") is the full length, so the row is left
        // unchanged.
        String[] delims = temp == null ? new String[0] : temp.split(",",-1);
        _recordDelim = new String[delims.length];

        // An entry starting with "[B" is Base64, decoded with the MIME decoder after the
        // two-character prefix and turned into a String with the platform charset. Any other entry
        // is used literally.
        for (int i=0; i<delims.length; i++)
        	if(delims[i].startsWith("[B"))
                _recordDelim[i] = new String(BASE64.decode(delims[i].substring(2)));
            else
                _recordDelim[i] = delims[i];
        
    }
    
    public LogFileFactory getFactory() {
        return FACTORY;
    }
    
    public static final LogFileFactory FACTORY = new LogFileFactory() {
        
        public LogFile getInstance(IFastCenter fastcenter, Udl configuration)
                throws IOException, FileNotFoundException,
                IllegalArgumentException {

            // Copies the Udl attributes into a flat property map, which is the form the
            // constructor reads.
            SimplePropertyMap settings = new SimplePropertyMap(
                new HashMap<String,String>());
            UdlMap.putAll(settings,configuration);
            LogFile lf =
                new NessusReportLogFile(settings);
            lf.setFastCenter(fastcenter);
            return lf;
        }
    };
    
	public String readLine() throws IOException
	{
        String return_line = super.readLine();
        StringBuffer currentbuffer = null;
        StringBuffer fieldbuf = null;
        StringBuffer description = new StringBuffer("Description");
        String prependedaccum = "";
        StringTokenizer strtok = null;
        
        //return a null string on a null return string
        // or an empty string
        if (return_line == null || return_line.equals(""))
            return null;

        //don't accumulate port or scan header strings
        if (return_line.contains("List of open ports")  
            || return_line.contains("Nessus Scan Report"))
            return return_line;
        else
            description.append(_fieldnamevalsep);

        // The accumulator's leading text is kept verbatim and placed back in front of the rebuilt
        // record.
        prependedaccum = return_line.substring(0,accumulatedStringLength());
        return_line = return_line.substring(accumulatedStringLength()); //do all the accumulation from here forward
        strtok = new StringTokenizer(return_line, "\n");

        while (strtok != null && strtok.hasMoreTokens())
        {
            String tmpline = strtok.nextToken();

            // The field lookup runs before the delimiter is stripped, so it sees the row as read.
            fieldbuf = findFieldName(tmpline);

            tmpline = checkForAndRemoveRecordDelim(tmpline);

            // Rows before the first recognised field go to Description. Later rows without a known
            // field name continue the current field and are appended with no separator. A row
            // whose name is not configured counts as a continuation, separator and all.
            if (fieldbuf == null && currentbuffer == null)
                description.append(tmpline);
            else if (fieldbuf == null && currentbuffer != null)
            {
                currentbuffer.append(tmpline);
                Log.task_debug(this, "appending currentbuffer with: ", tmpline);
            }
            else
            {
                //found a new field
                currentbuffer = fieldbuf;
                // Only the text after the first separator is stored, trimmed. For example, with
                // separator ":" the row "Risk : High" puts "High" into the Risk buffer.
                currentbuffer.append(tmpline.substring(tmpline.indexOf(_fieldnamevalsep)+1).trim());
                Log.task_debug(this, "new field starting with line: ", tmpline);
            }
        }

        return_line = reconstructRecord(prependedaccum, description);
        // Clearing after the rebuild is safe, because appending a StringBuffer copies its contents
        // into the record.
        clearFieldBuffers();
        return return_line;
    }
    
    private String checkForAndRemoveRecordDelim(String tmpline) 
    {
        // The delimiters are tried in order on the shrinking row. Removing one can expose another
        // at the end, which a later delimiter then strips.
        for (int inc=0;inc<_recordDelim.length;inc++)
        {
            if (tmpline.endsWith(_recordDelim[inc]))
            {
                tmpline = tmpline.substring(0,tmpline.lastIndexOf(_recordDelim[inc]));
            }
        }

        return tmpline;
    }

    //Rebuild the record from the description and the accumulated field values.
    private String reconstructRecord(String prependedaccum, StringBuffer description)
    {
        // The layout is the prefix, then "Description", the separator and its text, then name,
        // separator and value for each configured field, all run together with no separator
        // between entries. A name listed twice repeats the same buffer's value.
        StringBuffer recordbuf = new StringBuffer(prependedaccum);
        String currentkey = "";
        StringTokenizer fieldnames = new StringTokenizer(_fieldnames, ",");

        //Add description
        recordbuf.append(description);

        //traverse fieldnames adding current val to record buffer
        while (fieldnames != null && fieldnames.hasMoreTokens())
        {
            currentkey = fieldnames.nextToken();
            StringBuffer currentvalue = _fields.get(currentkey);
                recordbuf.append(currentkey);
                recordbuf.append(_fieldnamevalsep);
                recordbuf.append(currentvalue);
        }
        
        Log.return_debug(this, "new record: ", recordbuf.toString());
        return recordbuf.toString();
    }

    private StringBuffer findFieldName(String tmpline)
    {
        StringBuffer fieldbuf = null;
        if (tmpline.indexOf(_fieldnamevalsep) != -1)
        {
            //found field name so locate value in fields table
            tmpline = tmpline.substring(0, tmpline.indexOf(_fieldnamevalsep)).trim();
            // This returns null when the trimmed name is not configured, so the row is treated as
            // continuation text.
            fieldbuf = _fields.get(tmpline);
        }
        return fieldbuf;
    }

    private void initializeFieldTable(PropertyMap configuration)
    {
        StringTokenizer strtok =  new StringTokenizer(_fieldnames, ",");
        _fields = new Hashtable<String, StringBuffer>(strtok.countTokens());
        Log.debug(this, "Number of fieldNames: ", strtok.countTokens());
        while (strtok != null && strtok.hasMoreTokens())
        {
            _fields.put(strtok.nextToken(), new StringBuffer(""));
        }
    }

    private void clearFieldBuffers()
    {
        StringBuffer currentbuf = null;
        Enumeration<StringBuffer> fieldbuffers = _fields.elements();

        while (fieldbuffers != null && fieldbuffers.hasMoreElements())
        {
            currentbuf = fieldbuffers.nextElement();
            // Buffers are emptied in place, so the same objects stay mapped in _fields for the
            // next record.
            currentbuf.delete(0, currentbuf.length());
        }
    }
}
