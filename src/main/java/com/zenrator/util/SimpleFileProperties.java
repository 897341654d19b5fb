package com.zenrator.util;

import java.beans.ExceptionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p><code>SimpleFileProperties</code> stores name value pairs in a map that can be loaded from
 * and stored to a file, and auto flushed to a bound file.
 */
public class SimpleFileProperties extends SimplePropertyMap implements PropertyMap, java.util.Map, Flushable, Closeable
{
    private final File _bindFile;
    private final ExceptionListener _exceptionListener;
    /**
     * Nothing in this class reads this value. autoFlush writes immediately whenever it is called.
     */
    private long _autoFlushInterval = 500; // 0.5 s
    private long _lastAutoFlush = 0;

    public SimpleFileProperties() { 
        this(null, null); 
    }
    
    public SimpleFileProperties(File bindFile, ExceptionListener listener) { 
        super(new HashMap<String,String>());
        _bindFile = bindFile; 
        _exceptionListener = listener;
        if(null != bindFile) {
            // A load failure goes to the listener and is not thrown, so the map starts empty or
            // partly filled.
            try { load(bindFile); } catch (IOException ex) {
                if(null != listener) { listener.exceptionThrown(ex); }
            }
        }
    }
    
    public long getAutoFlushInterval() { return _autoFlushInterval; }
    
    /**
     * Sets the autoflush interval in milliseconds.
     * 
     * @param msInterval
     * @return the previous interval
     */
    public long setAutoFlushInterval(long msInterval) { 
        long old = _autoFlushInterval;
        _autoFlushInterval = msInterval;
        return old;
    }


    /**
     * Loads/reads property values from the file.
     * 
     * @param f   may or may not already exists.
     * @throws IOException if there is an i/o error.
     */
    @Override
    public void load( File f) throws IOException {
        if( false == f.exists() ) { return; }
        BufferedReader br = new BufferedReader(new FileReader(f));
        try {
            // ready() can stop early on some readers. Lines are parsed one at a time as the file is
            // read.
            while( br.ready() ) {
                String line = br.readLine();
                loadPropertyLine(line);
            }
        } finally {
            br.close();
        }
    }

    /**
     * Stores/writes/flushes the property values to the bound file.
     * 
     * @throws IOException if there is an i/o error.
     * @return true if there IS a bind file.
     */
    @Override
    public boolean store() throws IOException {
        if(null == _bindFile) { return false; }
        flush();
        return true;
    }
    
    @Override
    public String getBindPath() {
        return (null == _bindFile) ? null : _bindFile.getPath();
    }

    /**
     * Stores the property values to a new file.  If the file does not exists, it is constucted.
     * 
     * @param f   may or may not already exists.
     * @throws IOException if there is an i/o error.
     */
    @Override
    public void store( File f) throws IOException {
        if( false == f.exists() ) {
            File p = f.getParentFile();
            if( null != p ) { p.mkdirs(); }

            // The parent directories are made first, because createNewFile fails when they are
            // missing.
            f.createNewFile();
        }
        BufferedWriter wr = new BufferedWriter(new FileWriter(f));
        try {
            for( Iterator itr = entrySet().iterator(); itr.hasNext(); ) {
                Map.Entry entry = (Map.Entry)itr.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                // Null keys are skipped. writeProperty also drops keys that contain '='.
                if(null == key) { continue; }
                // A null value is written as a bare "key=", which loads back as an empty string.
                writeProperty( wr, key.toString(), (null == value) ? null : value.toString() );
                wr.newLine();
            }
        } finally {
            wr.close();
        }
    }

    @Override
    public PropertyMap bind( File f) throws IOException { return bind(f, null); }

    @Override
    public PropertyMap bind( File f, ExceptionListener listener) throws IOException {
        PropertyMap pm = new SimpleFileProperties(f, listener);
        // This is a copy: the new map loads its file first, and then this map's entries overwrite
        // the loaded ones.
        pm.putAll(this);
        return pm;
    }

    /**
     * Does nothing.
     * @throws IOException
     */
    @Override
    public void close() throws IOException { /*empty*/ }

    @Override
    public void flush() throws IOException {
        if( null == _bindFile ) { return; }
        store( _bindFile );
    }
    
    /**
     * Flushes to the bound file if there is one, reporting failures to the exception listener.
     */
    @Override
    protected void autoFlush() {
        if( null == _bindFile ) { return; }
        try {
            flush();
        } catch( IOException e ) {
            if( null != _exceptionListener ) {
                _exceptionListener.exceptionThrown( e );
            }
        }
    }

    /**
     * Formats a single property to be used by <code>loadPropertyLine</code>. By
     * default, this implementation writes <code>key="value"</code>. Any '=' characters
     * found in the key will cause the property not to be written. Any '"', '\', or LF characters in
     * the value will be escaped using a '\'.
     * 
     * @param key a text representation of the key to write.
     * @param value a text representation of the value to write.
     * @throws IOException if there is an i/o error.
     */
    protected static void writeProperty(Writer wr, String key, String value) throws IOException {
        if(key.indexOf('=') >= 0) { return; }
        wr.write(key); wr.write('=');
        if( null != value ) {
            wr.write('"');
            wr.write(toFileFormat(value));
            wr.write('"');
        } 
    }

    /**
     * Interprets a single property line and puts it onto this map. By
     * default, this implementation takes the string up to the first '=' character as the key and
     * up to the last '#' as the value; a quoted value, as <code>writeProperty</code> writes it, ends
     * at its closing quote instead, so a '#' inside it is kept. Lines without an '=', or with a '#'
     * before the first '=', are ignored.
     * 
     * @param line the text of the line to interpret.
     * @throws IOException if there is an i/o error.
     */
    @SuppressWarnings("unused")
    protected void loadPropertyLine( CharSequence line ) throws IOException {
        CharSequence key = null, value = null;
        int vstart = -1;

        for(int i = 0; i < line.length(); i++) {
            // Only the first '=' splits key from value. Later '=' characters stay in the value.
            if(line.charAt(i) == '=' && key == null) {
                key = line.subSequence(0, i);
                vstart = i+1;
            }
            if(line.charAt(i) == '#') {
                if(vstart < 0) { return; } // ignore all comments before the key and '='
                // Each '#' after the '=' moves the value's end, so the value ends at the last '#'
                // on the line. A quoted value is ended by fromFileFormat at its closing quote.
                if(line.charAt(vstart) != '\"') { value = line.subSequence(vstart, i); }
            }
        }
        if(vstart < 0) { return; } // ignore all without an '=' and a key
        if(value == null) { value = line.subSequence(vstart, line.length()); }

        // The text is unquoted and unescaped by fromFileFormat before it is stored.
        put0(key.toString(), fromFileFormat(value.toString()));
    }

    protected static String toFileFormat(String orig) {
        StringBuffer sb = null;
        int start = -1;

        for(int i = 0; i < orig.length(); i++) {
            char c = orig.charAt(i);
            switch(c) {
                // A newline is written as a backslash followed by 'n'. It falls through to share
                // the escaping code with quote and backslash.
                case '\n': c = 'n'; // no break
                case '\"': case '\\': {
                    if(sb == null) {
                        sb = new StringBuffer(orig.length()+10);
                        start = 0;
                    }
                    if(start < i) { sb.append(orig.substring(start, i)); }
                    sb.append('\\');
                    sb.append(c);
                    start = i+1;
                    break;
                }
            }
        }
        // Nothing needed escaping, so the original string is returned unchanged.
        if( start == -1 ) { return orig; }
        if( start < orig.length() ) { sb.append(orig.substring(start)); }

        return sb.toString();
    }

    protected static String fromFileFormat(String serialized) {
        StringBuffer sb = null;
        int start = -1, end = serialized.length();
        boolean inEscape = false;

        for(int i = 0; i < serialized.length(); i++) {
            char c = serialized.charAt(i);

            if( ! inEscape ) {
                if(c == '\\') { inEscape = true; }
                // A quote at index 0 opens the value, and the next quote that is not escaped ends
                // it. For example, "a\"b" gives a"b.
                if(c == '\"') {
                    if( i != 0 ) { end = i; break; }
                    else { start = 1; }
                }
            } else {
                boolean preserve = false;
                switch(c) {
                    case 'n': c = '\n'; break;
                    case '\"': case '\\': break;
                    // An unknown escape such as \t keeps its backslash.
                    default: preserve=true; break;
                }
                if(sb == null) {
                    sb = new StringBuffer(serialized.length());
                    if(start < 0) { start = 0; }
                }
                if(start < i-1) { sb.append(serialized.substring(start, i-1)); }
                if(preserve) {
                    sb.append('\\');
                }
                sb.append(c);
                start = i+1;
                inEscape = false;
            }
        }
        if( sb == null ) {
            if( start < 0 ) { return serialized; }
            else { return serialized.substring(start, end); }
        }
        if( start < serialized.length() ) { sb.append(serialized.substring(start, end)); }

        return sb.toString();
    }

}
