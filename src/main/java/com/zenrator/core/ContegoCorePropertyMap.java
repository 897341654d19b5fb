/*
 * Wraps a PumaProperties object as a process-wide property map. createInstance stores the single
 * instance and a manager flag, and get and put read and write the wrapped properties as strings.
 * Storing writes nothing itself; it runs the flush callback given at creation.
 */
package com.zenrator.core;

import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.core.PumaProperties;
import com.zenrator.util.core.SettableInitializer;

import java.io.IOException;
import java.util.concurrent.Callable;

public class ContegoCorePropertyMap extends SimplePropertyMap {

    private static final SettableInitializer<ContegoCorePropertyMap> _instance = new SettableInitializer<>();
    private static volatile boolean _isManager = false;
    
    public static ContegoCorePropertyMap getInstance() { return _instance.get(); }
    public static boolean isManager() { return _isManager; }
    public static void createInstance(PumaProperties prop, boolean isManager, String path, Callable<Void> flush)
    {
        _isManager = isManager;
        _instance.set(new ContegoCorePropertyMap(prop, path, flush));
    }

    private final PumaProperties _prop;
    private final String _bindPath;
    private final Callable<Void> _flush;

    private ContegoCorePropertyMap( final PumaProperties prop, final String path, final Callable<Void> flush ) {
        super(prop);
        _prop = prop;
        _bindPath = path;
        _flush = flush;
    }

    public PumaProperties puma() { return _prop; }

    @Override public Object get(final Object key) { return _prop.getProperty( String.valueOf(key) ); }

    /**
     * String.valueOf turns a null key or value into the text "null", so a null is stored as that
     * string rather than removing anything.
     */
    @Override public Object put(final Object key, final Object value)
    {
        return _prop.setProperty( String.valueOf(key), String.valueOf(value) );
    }
    

    @Override public boolean store() throws IOException {
        flush();
        return true;
    }

    /**
     * An IOException from the callback is rethrown as is; any other exception, checked or not, is
     * wrapped in RuntimeException. So store either returns true or throws.
     */
    public void flush() throws IOException {
        try { _flush.call(); }
        catch(final IOException e) { throw e; }
        catch(final Exception e) { throw new RuntimeException(e); }
    }

    public String getBindPath()  { return _bindPath; }
}
