package com.zenrator.core.treelayer;

import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlTypes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Class for use in dynamic property setting in EntityNodes.
 * Currently it uses the tool vector of the node; the first element holds the extension map.
 */
public final class EntityNodeExtensions
{

	private EntityNodeExtensions()
	{
	}

	/**
	 * This is a convenience function so that the version can be pulled from the
	 * EntityNodeExtensions.
	 * 
	 * @param node	The <code>EntityNode</code>/<code>SubNet</code> to pull the version from
	 * 
	 * @return		The version of the given <code>EntityNode</code>/<code>SubNet</code> as a
	 * 				<code>String</code>
	 * 
	 * @throws NullPointerException		May be thrown if there is no extentions loaded in the given
	 * 									node
	 */
	public static String getEntityVersion( EntityNode node )
		throws NullPointerException
	{
		Object o = getEntityExtension( node, "version" );
		if ( o == null )
		{
			return null;
		}

		return o.toString();
	}

	/**
	 * Makes sure the tool vector of the given node starts with an extension map.
	 * 
	 * @param node	The node to set up
	 * @return		false if the node has no tool vector
	 * @throws NullPointerException
	 */
	public static boolean setupEntityExtensions( EntityNode node )
		throws NullPointerException
	{
		// Locking on the node keeps changes to slot 0 consistent with the other extension methods.
		synchronized ( node )
		{
			return setupEntityExtensions( node.getTools() );
		}
	}

	/**
	 * Makes sure the given vector starts with an extension map.
	 * 
	 * @param ext	The tool vector
	 * @return		false if the vector is null
	 */
	public static boolean setupEntityExtensions( Vector ext )
	{
		if ( ext == null )
		{
			return false;
		}

		// An existing Map in slot 0 is kept. Otherwise a new map is inserted at index 0, which
		// shifts any existing elements up by one.
		if ( ext.size() >= 1 )
		{
			Object o = ext.get( 0 );
			if ( o instanceof Map )
			{
				@SuppressWarnings( "unchecked" )
				Map<String, Object> map = (Map<String, Object>) o;
				return true;
			}
		}

		@SuppressWarnings( "unchecked" )
		Map<String, Object> map = new HashMap<String, Object>();
		ext.add( 0, map );
		return true;
	}

	/**
	 * Gets the extension value with the given name.
	 * 
	 * @param node	The node to read from
	 * @param name	The extension name
	 * @return		The extension value, or null
	 * @throws NullPointerException
	 */
	public static Object getEntityExtension( EntityNode node, String name )
		throws NullPointerException
	{
		synchronized ( node )
		{
			Vector ext = node.getTools();
			if ( ext == null )
			{
				return null;
			}

			// This makes sure slot 0 holds a Map, so the else branch below is not reached for a
			// non-null vector.
			setupEntityExtensions( ext );
			Object o = ext.get( 0 );
			if ( o instanceof Map )
			{
				@SuppressWarnings( "unchecked" )
				Map<String, Object> m = (Map<String, Object>) o;
				return m.get( name );
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * Sets the extension value with the given name.
	 * 
	 * @param node	The node to write to
	 * @param name	The extension name
	 * @param value	The extension value
	 * @return		The previous value, or null
	 * @throws NullPointerException
	 */
	public static Object setEntityExtension( EntityNode node, String name, Object value )
		throws NullPointerException
	{
		synchronized ( node )
		{
			Vector ext = node.getTools();
			if ( ext == null )
			{
				return null;
			}

			setupEntityExtensions( ext );
			Object o = ext.get( 0 );
			if ( o instanceof Map )
			{
				@SuppressWarnings( "unchecked" )
				Map<String, Object> m = (Map<String, Object>) o;
				return m.put( name, value );
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * Serializes the String, Integer and Long extensions of the given node.
	 * 
	 * @param node	The node to serialize
	 * @return		The extensions as a Udl, or null if there are none
	 */
	public static Udl toUdl( EntityNode node )
	{
		synchronized ( node )
		{
			Vector ext = node.getTools();
			if ( ext == null )
			{
				return null;
			}

			if ( ext.size() == 0 )
			{
				return null;
			}

			Object o = ext.get( 0 );
			if ( !( o instanceof Map ) )
			{
				return null;
			}

			@SuppressWarnings( "unchecked" )
			Map<String, Object> m = (Map<String, Object>) o;
			Set<Map.Entry<String, Object>> s = m.entrySet();
			Iterator<Map.Entry<String, Object>> i = s.iterator();
			if ( !i.hasNext() )
			{
				return null;
			}

			Udl entityNodeExtensions = new Udl( "EntityNodeExtensions" );
			while ( i.hasNext() )
			{
				Map.Entry<String, Object> entry = i.next();
				String k = entry.getKey();
				Object v = entry.getValue();
				// Only String, Integer and Long values are written. Other types, and null, are
				// dropped without notice and are lost on a round trip.
				if ( v instanceof String )
				{
					entityNodeExtensions.addAttribute( k, (String) v );
				}
				else if ( v instanceof Integer )
				{
					entityNodeExtensions.addAttribute( k, ( (Integer) v ).intValue() );
				}
				else if ( v instanceof Long )
				{
					entityNodeExtensions.addAttribute( k, ( (Long) v ).longValue() );
				}
			}

			return entityNodeExtensions;
		}
	}

	/**
	 * Reads the extensions from the given Udl into the extension map of the vector.
	 * 
	 * @param udl	The Udl to read from
	 * @param ext	The tool vector to fill
	 */
	public static void fromUdl( Udl udl, Vector ext )
	{
		// The udl must not be null. It is used before any null check.
		Udl entityNodeExtentions = udl.getElementByName( "EntityNodeExtensions" );
		if ( entityNodeExtentions == null )
		{
			return;
		}
		if ( ext == null )
		{
			return;
		}
		// This call is not synchronized on the node. It is safe from the constructor because the
		// node is not yet shared there.
		if ( !setupEntityExtensions( ext ) )
		{
			return;
		}

		Object o = ext.get( 0 );
		if ( !( o instanceof Map ) )
		{
			return;
		}

		@SuppressWarnings( "unchecked" )
		Map<String, Object> m = (Map<String, Object>) o;

		Set keys = entityNodeExtentions.attributeKeys();
		Iterator i = keys.iterator();
		while ( i.hasNext() )
		{
			String key = (String) i.next();
			Udl attribute = entityNodeExtentions.getAttribute( key );

			// Type ids 1, 2 and 4 match the int, long and string attributes written by toUdl.
			// Other ids are skipped.
			switch ( attribute.getTypeId() )
			{
			case UdlTypes._INT: // integer
				m.put( key, attribute.getDataAsInt() );
				break;
			case UdlTypes._LONG: // long
				m.put( key, attribute.getDataAsLong() );
				break;
			case UdlTypes._STRING: // string
				m.put( key, attribute.getDataAsString() );
				break;
			default:
				break;
			}
		}
	}
}
