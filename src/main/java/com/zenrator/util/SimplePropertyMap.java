/*
 * Wraps a caller-supplied Map so it can be read and written as typed properties (string, int,
 * long, boolean, float) and still be used as a raw Map. Typed setters and removers go through put
 * or remove, which change the backing map, report the key with its old and new value to the change
 * listener, then call the autoFlush hook. Typed getters read through get and convert with the
 * valueToX helpers, which share one rule: a present value is converted, and an absent or
 * unconvertible one yields the caller's default, or an IllegalArgumentException naming the key
 * when a required key is given. flush, close and autoFlush are empty here.
 */
package com.zenrator.util;

import java.beans.ExceptionListener;
import java.io.Closeable;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SimplePropertyMap implements PropertyMap, Map, Flushable, Closeable
{

  /**
   * Backing map, held as given rather than copied, so writes its owner makes directly to it skip
   * the listener and autoFlush.
   */
  private final Map _map;

  /**
   * Never null after construction: a null listener is replaced by NOP_LISTENER, so propertyChange0
   * can call it without a check.
   */
  private final PropertyChangeListener<String, Object> _listener;

  public SimplePropertyMap()
  {
    this( new HashMap(), null );
  }

  public SimplePropertyMap( Map base )
  {
    this( base, null );
  }

  public SimplePropertyMap( Map base, PropertyChangeListener<String, Object> changeListener )
  {
    // Rejected up front so every later delegation to _map can assume a map exists.
    if( base == null )
      throw new NullPointerException();
    _map = base;

    if( changeListener == null )
      changeListener = (PropertyChangeListener<String, Object>) PropertyChangeListener.NOP_LISTENER;
    _listener = changeListener;
  }

  // PropertyMap

  public String requireProperty( String key )
      throws IllegalArgumentException
  {
    // Absent keys and keys mapped to null both fail here; a present value becomes text through its
    // toString, so an Integer 7 yields "7".
    Object current = get( key );
    if( current == null )
      throw new IllegalArgumentException( key );
    return valueToString( current, null, key );
  }

  public String getProperty( String key )
  {
    return getProperty( key, null );
  }

  public String getProperty( String key, String defaultValue )
  {
    Object current = get( key );
    // Passing no required key makes a missing value return defaultValue instead of throwing.
    return valueToString( current, defaultValue, null );
  }

  public String removeProperty( String key )
  {
    Object current = remove( key );
    // Returns the removed value as text, or null when the key was absent; the listener is notified
    // either way.
    return valueToString( current, null, null );
  }

  public String setProperty( String key, String value )
  {
    // Returns the previous value as text, or null when there was none.
    Object current = put( key, value );
    return valueToString( current, null, null );
  }

  /**
   * Shared string conversion: a non-null value gives its toString, and a null value gives
   * defaultValue when requiredKey is null and otherwise an IllegalArgumentException carrying the
   * key.
   */
  protected String valueToString( Object current, String defaultValue, String requiredKey )
  {
    if( current != null )
      return current.toString();
    if( requiredKey == null )
      return defaultValue;
    throw new IllegalArgumentException( requiredKey );
  }

  public int requirePropertyInt( String key )
      throws IllegalArgumentException
  {
    Object current = get( key );
    // The default of 0 is never returned here, because the required key makes every missing or
    // unparsable value throw.
    return valueToInt( current, 0, key );
  }

  public int getPropertyInt( String key )
  {
    return getPropertyInt( key, 0 );
  }

  public int getPropertyInt( String key, int defaultValue )
  {
    Object current = get( key );
    return valueToInt( current, defaultValue, null );
  }

  public int removePropertyInt( String key )
  {
    Object current = remove( key );
    return valueToInt( current, 0, null );
  }

  public String setPropertyInt( String key, int value )
  {
    // Stored as an Integer object, so later getProperty calls see its decimal text and
    // getPropertyInt takes the Number branch without parsing.
    Object current = put( key, new Integer( value ) );
    return valueToString( current, null, null );
  }

  /**
   * Numbers are narrowed with intValue, so a Double 3.9 gives 3; anything else is parsed from its
   * text, so "42" gives 42 and "4x" fails. A failed parse becomes the cause of the
   * IllegalArgumentException when a key is required; otherwise defaultValue is returned.
   */
  protected int valueToInt( Object current, int defaultValue, String requiredKey )
  {
    Throwable cause = null;
    if( current != null )
    {
      if( current instanceof Number )
        return ((Number) current).intValue();
      try
      {
        return Integer.parseInt( current.toString() );
      }
      catch( NumberFormatException nfe )
      {
        cause = nfe;
      }
    }
    if( requiredKey != null )
      throw new IllegalArgumentException( requiredKey, cause );
    return defaultValue;
  }

  public long getPropertyLong( String key )
  {
    return getPropertyLong( key, 0 );
  }

  public long getPropertyLong( String key, long defaultValue )
  {
    Object current = get( key );
    return valueToLong( current, defaultValue, null );
  }

  public long removePropertyLong( String key )
  {
    Object current = remove( key );
    return valueToLong( current, 0, null );
  }

  public String setPropertyLong( String key, long value )
  {
    Object current = put( key, new Long( value ) );
    return valueToString( current, null, null );
  }

  /**
   * Same rules as valueToInt at long width: an Integer 5 gives 5L, "9000000000" parses to
   * 9000000000L, and failure gives the default or an exception with the parse error as its cause.
   */
  protected long valueToLong( Object current, long defaultValue, String requiredKey )
  {
    Throwable cause = null;
    if( current != null )
    {
      if( current instanceof Number )
        return ((Number) current).longValue();
      try
      {
        return Long.parseLong( current.toString() );
      }
      catch( NumberFormatException nfe )
      {
        cause = nfe;
      }
    }
    if( requiredKey != null )
      throw new IllegalArgumentException( requiredKey, cause );
    return defaultValue;
  }

  public boolean requirePropertyBool( String key )
      throws IllegalArgumentException
  {
    Object current = get( key );
    return valueToBool( current, false, key );
  }

  public boolean getPropertyBool( String key )
  {
    return getPropertyBool( key, false );
  }

  public boolean getPropertyBool( String key, boolean defaultValue )
  {
    Object current = get( key );
    return valueToBool( current, defaultValue, null );
  }

  public boolean removePropertyBool( String key )
  {
    Object current = remove( key );
    return valueToBool( current, false, null );
  }

  public String setPropertyBool( String key, boolean value )
  {
    // Stores the shared Boolean constants rather than new objects.
    Object current = put( key, value ? Boolean.TRUE : Boolean.FALSE );
    return valueToString( current, null, null );
  }

  /**
   * Boolean values return directly; other values go through Boolean.valueOf on their text, which
   * is true only for "true" in any letter case, so "yes" or "1" give false rather than the
   * default.
   */
  protected boolean valueToBool( Object current, boolean defaultValue, String requiredKey )
  {
    Throwable cause = null;
    if( current != null )
    {
      if( current instanceof Boolean )
        return ((Boolean) current).booleanValue();
      try
      {
        return Boolean.valueOf( current.toString() );
      }
      catch( NumberFormatException nfe )
      {
        cause = nfe;
      }
    }
    if( requiredKey != null )
      throw new IllegalArgumentException( requiredKey, cause );
    return defaultValue;
  }

  public float requirePropertyFloat( String key )
      throws IllegalArgumentException
  {
    Object current = get( key );
    return valueToFloat( current, Float.NaN, key );
  }

  public float getPropertyFloat( String key )
  {
    // NaN marks a missing or unparsable value; since NaN never equals itself, callers must test
    // the result with Float.isNaN.
    return getPropertyFloat( key, Float.NaN );
  }

  public float getPropertyFloat( String key, float defaultValue )
  {
    Object current = get( key );
    return valueToFloat( current, defaultValue, null );
  }

  public float removePropertyFloat( String key )
  {
    Object current = remove( key );
    return valueToFloat( current, Float.NaN, null );
  }

  public String setPropertyFloat( String key, float value )
  {
    Object current = put( key, new Float( value ) );
    return valueToString( current, null, null );
  }

  /**
   * Numbers convert with floatValue, so a large Long may lose precision; text goes through
   * Float.parseFloat, so "1.5" gives 1.5f.
   */
  protected float valueToFloat( Object current, float defaultValue, String requiredKey )
  {
    Throwable cause = null;
    if( current != null )
    {
      if( current instanceof Number )
        return ((Number) current).floatValue();
      try
      {
        return Float.parseFloat( current.toString() );
      }
      catch( NumberFormatException nfe )
      {
        cause = nfe;
      }
    }
    if( requiredKey != null )
      throw new IllegalArgumentException( requiredKey, cause );
    return defaultValue;
  }

  public void load( File file )
      throws IOException
  {
    throw new UnsupportedOperationException();
  }

  public boolean store()
      throws IOException
  {
    return false;
  }

  public void store( File file )
      throws IOException
  {
    throw new UnsupportedOperationException();
  }

  public PropertyMap bind( File file )
      throws IOException
  {
    return bind( file, null );
  }

  public PropertyMap bind( File file, ExceptionListener listener )
      throws IOException
  {
    return null;
  }

  public void close()
      throws IOException
  {
  }

  public void flush()
      throws IOException
  {
  }

  /**
   * Protected and empty here; an override runs after each put, remove, putAll and clear.
   */
  protected void autoFlush()
  {}

  /**
   * Sends one change event with the key as text; being final, it keeps every notifying path on the
   * single _listener.
   */
  protected final void propertyChange0( String key, Object oldValue, Object newValue )
  {
    _listener.propertyChange( key, oldValue, newValue );
  }

  // Map

  public Object put( Object key, Object value )
  {
    // Stores first and then notifies, so the map already holds the new value when the listener
    // runs. The key is reported via String.valueOf, so a null key arrives as "null".
    Object current = put0( key, value );
    propertyChange0( String.valueOf( key ), current, value );
    autoFlush();
    return current;
  }

  /**
   * Writes without notifying or flushing, which lets putAll notify per entry but flush only once.
   */
  protected final Object put0( Object key, Object value )
  {
    return _map.put( key, value );
  }

  public Object get( Object key )
  {
    return _map.get( key );
  }

  public Object remove( Object key )
  {
    // Notifies with a null new value even when the key was absent, in which case both the old and
    // new values are null.
    Object current = _map.remove( key );
    propertyChange0( String.valueOf( key ), current, null );
    autoFlush();
    return current;
  }

  public void putAll( Map source )
  {
    // Each entry is written and reported in the source's iteration order, and autoFlush runs once
    // after the loop rather than per entry; an empty source still triggers one autoFlush.
    for( Iterator it = source.entrySet().iterator(); it.hasNext(); )
    {
      Entry entry = (Entry) it.next();
      Object current = put0( entry.getKey(), entry.getValue() );
      propertyChange0( String.valueOf( entry.getKey() ), current, entry.getValue() );
    }
    autoFlush();
  }

  public void clear()
  {
    // Clears without sending any change events; only autoFlush follows.
    _map.clear();
    autoFlush();
  }

  /**
   * The views returned here and by values and entrySet belong to the backing map, so changes made
   * through them reach it without events or autoFlush.
   */
  public Set keySet()
  {
    return _map.keySet();
  }

  public Collection values()
  {
    return _map.values();
  }

  public Set entrySet()
  {
    return _map.entrySet();
  }

  public int size()
  {
    return _map.size();
  }

  public boolean isEmpty()
  {
    return _map.isEmpty();
  }

  public boolean containsKey( Object key )
  {
    return _map.containsKey( key );
  }

  public boolean containsValue( Object value )
  {
    return _map.containsValue( value );
  }

  /**
   * Equality and hash come from the backing map alone, so the listener plays no part in
   * comparisons.
   */
  public boolean equals( Object o )
  {
    return _map.equals( o );
  }

  public int hashCode()
  {
    return _map.hashCode();
  }

  public String getBindPath()
  {
    return null;
  }

}
