package com.zenrator.util;

import java.beans.ExceptionListener;
import java.io.Closeable;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.util.Map;

/**
 * Similar to the java.util.Properties class, with typed accessors and
 * optional binding to a backing file.
 */
public interface PropertyMap
extends Map, Flushable, Closeable
{
	/**
	 * @return : the value of the explicitly required property
	 *           (non-fuzzy).
	 * @param key : the build key for the property value
	 */
	public String requireProperty (String key)
	throws IllegalArgumentException;

	/**
	 * @return : the non-null value associated with the build
	 *           property
	 * @param name : the property key.
	 */
	public String getProperty (String name);

	/**
	 * @return : a value associated with the given property
	 *           (specified with a key). If no non-null property value
	 *           exists, then the method will return a specified
	 *           default value.
	 */
	public String getProperty (String key, String dfl);

	/**
	 * @return: the old value, if any, associated with the given key
	 *          parameter.
	 */
	public String removeProperty (String key);

	/**
	 * @return : the old value of the key-value pair that is being set
	 *           by this method.
	 */
	public String setProperty (String key, String value);

	/**
	 * @return: the integer value of the required property.
	 */
	public int requirePropertyInt (String key)
	throws IllegalArgumentException;

	/**
	 * @return: the integer value associated with a given property or
	 *          -1 (which is illegal) if no value exists or the value
	 *          does not represent an integer.
	 * @see setPropertyInt
	 * @see getProperty
	 */
	public int getPropertyInt (String key);

	/**
	 * @return: a value associated with the given property (specified
	 *          with a key). If no non-null property value exists, or
	 *          the non-null return value does not refer to an
	 *          integer, then the method will return the default.
	 * @see setPropertyInt
	 * @see getProperty
	 */
	public int getPropertyInt (String key, int dfl);

	/**
	 * @return: the old property value associated with a key (if the
	 *          key can be parsed as an integer), -1 otherwise.
	 */
	public int removePropertyInt (String key);

	/**
	 * @return: the old PERSISTED version of the value being set, NOT
	 *          a representation of any integer saved to the cache.
	 */
	public String setPropertyInt (String key, int value);

	/**
	 * @return: the boolean value of the required property.
	 * @see setPropertyBool
	 */
	public boolean requirePropertyBool (String key)
	throws IllegalArgumentException;
	
	/**
	 * @return: the boolean function result of a non-null build property.
	 * @see setPropertyBool
	 * @see getProperty
	 */
	public boolean getPropertyBool (String key);
	
	/**
	 * @return: a value associated with the given property (specified
	 *          with a key). If no non-null property value exists, or
	 *          the non-null return value does not refer to a boolean,
	 *          then the method will return the default.
	 * @see setPropertyBool
	 * @see getProperty
	 */
	public boolean getPropertyBool (String key, boolean defaultBool);

	/**
	 * @return: the old property value associated with a key, as a
	 *          boolean.
	 */
	public boolean removePropertyBool (String key);

	/**
	 * @return: the old PERSISTED version of the value being set, NOT
	 *          a representation of any boolean saved to the cache.
	 */
	public String setPropertyBool (String key, boolean value);

	/**
	 * @return: the float property associated with the key. If no
	 *          non-null property value exists, then an exception is
	 *          thrown
	 */
	public float requirePropertyFloat (String key)
	throws IllegalArgumentException;

	/**
	 * @return: the float function result of a non-null build property.
	 * @see setPropertyFloat
	 * @see getProperty
	 */
	public float getPropertyFloat (String key);

	/**
	 * @return: the float property associated with the key. If no
	 *          non-null property value exists, or the non-null value
	 *          cannot be parsed, then the default float value is
	 *          returned.
	 * @see setPropertyFloat
	 * @see getProperty
	 */
	public float getPropertyFloat (String key, float defaultFloat);

	/**
	 * @return: the old property value associated with a key (if the
	 *          key can be parsed as a float), -1 otherwise.
	 */
	public float removePropertyFloat (String key);

	/**
	 * @return: the old PERSISTED version of the value being set, NOT
	 *          a representation of any float saved to the cache.
	 */
	public String setPropertyFloat (String key, float value);
	
	/**
	 * Forces a read from the backing cache, if possible
	 *
	 * @exception IOException : may be thrown by underlying file IO
	 * @exception UnsupportedOperationException : if the derived type
	 *            does not support the backing of a file
	 */
	public void load (File f)
	throws java.io.IOException, UnsupportedOperationException;

	/**
	 * @return: pure boolean return code indicating whether or not a
	 *          state save was attempted and successful.
	 * @exception java.io.IOException
	 */
	public boolean store ()
	throws java.io.IOException, UnsupportedOperationException;

	/**
	 * Writes to the given file whether or not the map is bound.
	 */
	public void store (File f)
	throws java.io.IOException, UnsupportedOperationException;

	/**
	 * Perform a bind.
	 */
	public PropertyMap bind (File f)
	throws IOException;
	
	/**
	 * Perform a bind of this prop map and specify what to do with
	 * exceptions that may occur while storing the updated properties
	 * to disk
	 */
	public PropertyMap bind (File f, ExceptionListener l)
	throws IOException;
	
	/**
	 * close and flush come from Closeable and Flushable; for a bound map they concern the backing
	 * file.
	 */
	public void close ()
	throws IOException;
	
	public void flush ()
	throws IOException;

	/** 
	 * @return: a {@link String} containing the file name capable of backing 
	 *          this property map.
	 */
	public String getBindPath ();
}
