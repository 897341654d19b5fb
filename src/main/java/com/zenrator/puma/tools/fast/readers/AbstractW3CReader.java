package com.zenrator.puma.tools.fast.readers;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Abstract class for Fast reader implementations that require W3C logs.
 * <p>
 */
public abstract class AbstractW3CReader extends DirectoryReader
    implements CvsVersionInterface
{
    
    /** Default constructor for readers that need to parse W3C style fields returned in a line. */
    public AbstractW3CReader()
    {
        _w3cEntries = new HashMap();
        _w3cCompleteEntries = new HashMap();
    } // constructor
    
    /** Initialization method for Reader entries. */
    abstract protected void setW3CEntries();
    
    /**
     * Resolve the fields that are missing from the given fields line.
     * @param aLine a line starting with the fields entry prefix
     */
    protected void resolveMissingFieldIndexes(String aLine)
    {
        Log.method_debug(this, "resolving missing fields with: " + aLine);
        
        // The complete list is filled from the config; while it is empty the subclass supplies the
        // entries instead, otherwise the working set is restored so fields dropped by an earlier
        // header come back.
        if (_w3cCompleteEntries.size() <= 0)
        {
            setW3CEntries();
        }
        else
        {
            _w3cEntries.clear();
            _w3cEntries.putAll(_w3cCompleteEntries);
        }
        
        // Strips the "#Fields: " prefix so only the field names are tokenized.
        aLine = aLine.substring(_fieldsEntry.length(), aLine.length());
        
        int i = 0;// indication of where we are in the string
        // get a tokenized list of all the items in this line
        StringTokenizer token = new StringTokenizer(aLine, _entryDelim);
        
        // now, identify those that are NOT included in the line
        while(token.hasMoreElements())
        {
            String elem = (String)token.nextElement();
            
            // Names not in the configured list are ignored, so an unknown field in the header does
            // not change the missing set.
            if (_w3cEntries.containsKey(elem))
            {
                // the field is present in the line, so it is not missing
                _w3cEntries.remove(elem);
            }
        }
        
        // now, totally redo the list so that all values are indexed by integer values instead of fieldnames
        Iterator it = _w3cEntries.keySet().iterator();
        // After the swap the map is keyed by each missing field's Integer index with null values,
        // which is what constructLineEntry and verifyNumberOfTokens test against.
        HashMap temp = new HashMap();
        
        while (it.hasNext())
        {
            Object key = it.next();
            Object data = _w3cEntries.get(key);
            // Removing through the iterator leaves the old map empty; it is replaced just below
            // anyway.
            it.remove();
            temp.put(data, null);
            
        }
        _w3cEntries = temp;
        
    }
    
    /**
     * Method will use the config elements defined for the FastReader to complete a string
     * entry.
     * @param aLine incoming entry from a log file to be converted
     * @return String result to be sent (may return null!!)
     */
    protected String constructLineEntry(String aLine)
    {
        String retVal = null;
        
        String result[] = new String[_numW3CElements];
        boolean corruptedData = false;
        // get a tokenized list of all the items in this line
        StringTokenizer token = new StringTokenizer(aLine, _entryDelim);
        
        // A count mismatch usually means the field header changed since the last one seen, so the
        // last header before the current position is re-read and the check is tried once more.
        if (!verifyNumberOfTokens(token))
        {
            // try to make sure that the field list is valid:
            Log.method_debug(this, "calling rapid read for fields");
            rapidReadForFieldsEntries();
            token = new StringTokenizer(aLine, _entryDelim);
            
            if (!verifyNumberOfTokens(token))
            {
                fastcenter.postError(getModule(), "Corrupt or manually edited file.  Skipping this line: " + aLine, null, true);
                corruptedData = true;
            }
        }
        if (!corruptedData)
        {
            // Missing indexes get the no-value marker without consuming a token; every other index
            // takes the next token in order.
            for (int i=0; i < _numW3CElements; i++)
            {
                int loc = i;
                if (_locationArray != null)
                {
                    // With a location array, field i is written to output slot _locationArray[i],
                    // so e.g. locations "2,0,1" put field 0 in the third column.
                    loc = _locationArray[i];
                }
                
                if (_w3cEntries.containsKey(new Integer(i)))
                {
                    result[loc] = _noValueEntry;
                }
                else
                {
                    // it doesn't mean there isn't anything there....
                    try
                    {
                        String entry = (String) token.nextElement();
                        result[loc] = modifyEntry(entry, loc);
                    }
                    catch (NoSuchElementException nsee)
                    {
                        result[loc] = _noValueEntry;
                    }
                }
            }
            // lastly, re-assemble the return string
            StringBuffer buffer = new StringBuffer();
            // Output always has _numW3CElements columns joined by _resultDelim, with no trailing
            // delimiter.
            for (int j=0; j < result.length; j++)
            {
                buffer.append(result[j]);
                if (j < result.length -1)
                {
                    buffer.append(_resultDelim);
                }
            }
            retVal = buffer.toString();
        }
        return retVal;
        
    }
    
    /**
     * Method to modify the entry if needed.
     * This method does nothing, it is intended to be overridden if a custom subclass
     * needs to modify the entry in some way
     * @param entry The entry to be modified
     * @param position The position of this entry (directly from the _locationArray)
     * @return String the ORIGINAL entry
     */
    protected String modifyEntry(String entry, int position)
    {
        return entry;
    }
    
    /**
     * Re-implementation of the readLogEntry method, that will 
     * look for a prefix field on the incoming line.  If the prefix is
     * the "#Fields: " then re-index
     * @return String
     */
    protected String readLogEntry()
    {
        String retVal = null;
        try
        {
            String line = _logfile.readLine();
            
            // check for end of line and abort if necessary
            if (line == null)
            {
                return null;
            }
            
            // The fields check must come before the comment check, since "#Fields: " also starts
            // with "#".
            if (line.startsWith(_fieldsEntry))
            {
                // store the field list in the config
                setConfigFieldList(line);
                // The header is saved to the config first so a restart can resolve fields without
                // rescanning the file.
                resolveMissingFieldIndexes(line);
            }
            else if (line.startsWith(_commentEntry))
            {
                // do nothing. we want to skip over these
            }
            else
            {
                // this line is great
                retVal = constructLineEntry(line);
            } // if
            
        } // try
        catch (IOException ioe)
        {
            fastcenter.postError(_readerName, ioe.getMessage(), ioe, false);
        } // catch
        
        return retVal;
        
    }
    
    /**
     * Checks that the number of tokens in a record matches the number
     * of fields that are not missing.
     * @param tokenizer StringTokenizer to be used for this record
     * @return true if the counts match
     */
    private boolean verifyNumberOfTokens(StringTokenizer tokenizer)
    {
        // Expected tokens are all configured fields minus those the header left out; e.g. 10
        // configured with 3 missing needs exactly 7 tokens.
        return (_numW3CElements - _w3cEntries.keySet().size() ==
                tokenizer.countTokens());
    }
    
    /**
     * this method will just simply generate the field list by reading the
     * log file and grabbing the last existing list before the reader's
     * current position.
     */
    private void rapidReadForFieldsEntries()
    {
        // Only headers before the reader's current byte position count, so a later header cannot
        // replace the one governing the current line.
        long readerFileLocation = _logfile.getPosition();
        long startLocationOfLastFieldsEntry = -1; // length of the string before the last fields entry
        long location = 0;// location in bytes of the last entry
        RandomAccessFile raf = null;
        if (null != _filePath)
        {
            try
            {
                _filePath = getConfigFilePath();
                Log.method_debug(this, "start rapid read for fields in file: " + _filePath);
                raf = new RandomAccessFile(_filePath, "r");
                String line;
                
                while (raf.getFilePointer() < raf.length() &&
                    raf.getFilePointer() < readerFileLocation)
                {
                    line = raf.readLine();
                    if (line.startsWith(_fieldsEntry))
                    {
                        Log.method_debug(this, "found line that starts with fieldentry");
                        // Keeps the start offset of the most recent header line, which is the one
                        // in force at the reader position.
                        startLocationOfLastFieldsEntry = location;
                    }
                    location = raf.getFilePointer();
                }
                
                if (startLocationOfLastFieldsEntry > -1)
                {
                    // jump back to that location
                    raf.seek(startLocationOfLastFieldsEntry);
                    line = raf.readLine();
                    resolveMissingFieldIndexes(line);
                }
                
            }
            catch (FileNotFoundException fnfe)
            {
                Log.error(module(), "FileNotFoundException in rapid read for fields with msg: " + fnfe.getMessage());
                if (Log.test(this, 11))
                {
                    Log.exception(module(), fnfe);
                }
            } // catch
            catch (IOException ioe)
            {
                Log.error(module(), "IOException in rapid read for fields with message: " + ioe.getMessage());
                if (Log.test(this, 11))
                {
                    Log.exception(module(), ioe);
                }
            } // catch
            // lastly, make sure that the stream is closed
            try
            {
                // raf is null when opening failed, hence the NullPointerException catch.
                raf.close();
            } // try
            catch (IOException ioe)
            {
            } // catch
            catch (NullPointerException npe)
            {
            } // catch
        }
    }
    
    public boolean setConfiguration(Udl config)
    {
        boolean retVal = false;
        // The status is reset before the superclass applies the new config.
        _configStatus = INVALID_CONFIG;
        
        retVal = super.setConfiguration(config);
        
        // The field list must resolve before allFields is loaded; if it fails, nothing below runs.
        if (retVal && setFieldListIfValid(config))
        {
            // since extracting the info from the config should
            // always succeed, we assume that if it doesn't we can accept that
            // the "FATAL" exception has already been sent
            
            Udl u;
            // lastly, we've got to read the field list that's been pre-set:
            u = config.getAttribute(UDL_FIELDS);
            if (null != u)
            {
                String entries = u.getDataAsString();
                
                StringTokenizer token = new StringTokenizer(entries, UDL_FIELDS_DELIM);
                int tokenCount = token.countTokens();
                int i=0;
                while (token.hasMoreElements())
                {
                    // Each name maps to its position in allFields, giving the indexes later used
                    // as missing-field keys.
                    _w3cCompleteEntries.put((String)token.nextElement(), new Integer(i++));
                }
                _numW3CElements = _w3cCompleteEntries.size();
                
                // okay, we've completed the fields, now lets get the locations of those fields if provided
                u = config.getAttribute(UDL_FIELD_LOCATIONS);
                if (null != u)
                {
                    String entryLoc = u.getDataAsString();
                    StringTokenizer tokenLoc = new StringTokenizer(entryLoc, UDL_FIELD_LOCATIONS_DELIM);
                    // Locations are only used when their count equals the field count, so every
                    // output slot index has a source field.
                    if (tokenLoc.countTokens() != tokenCount)
                    {
                        fastcenter.postError(getModule(), "Tokens in '" + UDL_FIELDS + "' do not match the number of tokens in '" + UDL_FIELD_LOCATIONS + "'  Not using Locations.",
                            null, true);
                        tokenLoc = null;// couldn't use it
                    }
                    if (tokenLoc != null)
                    {
                        i = 0;
                        _locationArray = new int[tokenLoc.countTokens()];
                        while (tokenLoc.hasMoreElements())
                        {
                            // A non-numeric location throws NumberFormatException out of this
                            // method.
                            _locationArray[i] = Integer.parseInt(tokenLoc.nextToken());
                            i++;
                        }
                    }
                }
            }
        }
        return retVal;
    }
    
    private boolean setFieldListIfValid(Udl config)
    {
        boolean retVal = false;
        if (null != config)
        {
            Udl u = config.getAttribute(UDL_FIELD_LIST);
            if (null != u)
            {
                String fieldList = u.getDataAsString();
                if (null != fieldList)
                {
                    // this is the preset list passed back from a server
                    if (fieldList.startsWith(_fieldsEntry))
                    {
                        // A stored header is applied directly without touching the log file.
                        resolveMissingFieldIndexes(fieldList);
                        retVal = true;
                    }
                    else
                    {
                        // lets do the rapid file search for a likely spot and redirect
                        try
                        {
                            // Without a stored header the log itself is scanned; a null log file
                            // surfaces here as a NullPointerException and leaves the result false.
                            rapidReadForFieldsEntries();
                            retVal = true;
                        }
                        catch (NullPointerException npe)
                        {
                            // do nothing if it doesn't exist
                        }
                        
                    }
                }
            }
            if (!retVal)
            {
                fastcenter.postError(getModule(), "Missing or invalid attributes: " + UDL_FIELD_LIST, null, true);
            } // if
        }
        else
        {
            fastcenter.postError(getModule(), "The configuration is null", null, true);
        } // if
        return retVal;
        
    }
    
    private void setConfigFieldList(String fieldList)
    {
        if (_config != null)
        {
            // Stores the raw header line, prefix included, which setFieldListIfValid expects on
            // reload.
            _config.addAttribute(UDL_FIELD_LIST, fieldList);
        }
        else
        {
            fastcenter.postError(getModule(), "Unable to post fieldList attribute into the config.  Config is missing.", null, true);
        }
    }
    
    /*-------------------------------------------------------------------*\
    |*				Public Methods					*|
    \*-------------------------------------------------------------------*/
    
    /**
     * Return a String label for this class used in parsing config files and debugging.
     * @return "AbstractW3CReader".
     */
    public String module()
    {
        return "AbstractW3CReader";
    } // module()
    
    /**
     * Return a CvsInfo object representing the class version.
     */
    public CvsInfo version()
    {
        return CVSVERSION;
    } // version()
    
    /*-------------------------------------------------------------------*\
    |*				Protected Data					*|
    \*-------------------------------------------------------------------*/
    
    protected int _numW3CElements = -1;
    protected HashMap _w3cEntries = null;
    protected String _entryDelim = null;
    protected String _resultDelim = " ";
    protected String _fieldsEntry = "#Fields: ";
    protected String _commentEntry = "#";
    protected String _noValueEntry = "-";
    
    protected int[] _locationArray = null;
    /* constant lists for how to parse config header entries */
    protected static final String UDL_FIELD_LIST = "fieldList";
    protected static final String UDL_FIELDS = "allFields"; // all possible field list
    /**
     * The attribute name is spelled as it stands in config files; changing it breaks existing
     * configs.
     */
    protected static final String UDL_FIELD_LOCATIONS = "allFiledsLocations";
    protected static final String UDL_FIELDS_DELIM = " ";
    protected static final String UDL_FIELD_LOCATIONS_DELIM = ",";
    
    /**
     * The complete set of W3C entries respected by the reader, keyed by
     * field name with the field's index as value.  Used to reset
     * _w3cEntries before resolving missing fields.
     */
    private Map _w3cCompleteEntries = null;
    
    /*-------------------------------------------------------------------*\
    |*			Static Initializers				*|
    \*-------------------------------------------------------------------*/
    
    public static final CvsInfo CVSVERSION = new CvsInfo
        ("$Id: AbstractW3CReader.java 23861 2011-03-11 01:23:07Z devuser $");
    
} // class AbstractW3CReader
