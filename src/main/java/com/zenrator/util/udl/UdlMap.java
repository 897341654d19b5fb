package com.zenrator.util.udl;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Live Map view of a Udl's attributes: each key is an attribute name and each value its typed
 * datum (Udl.getDataAsObject). Puts and removes write through to the Udl.
 */
public class UdlMap extends AbstractMap<String, Object> {
   /**
    * The Udl is shared, not copied; every read and write goes through it.
    */
   private final Udl _udl;

   public UdlMap( final Udl udl ) {
      _udl = udl;
   }

   public Udl getUdl() {
      return _udl;
   }

   /**
    * Copies each attribute of src into dst as name -> typed datum.
    */
   public static void putAll( final Map<String, Object> dst, final Udl src ) {
      for ( final Udl a : src.attributes() ) {
         dst.put( a.getName(), a.getDataAsObject() );
      }
   }

   /**
    * Adds each entry of src to dst as a typed attribute.
    * 
    * @throws UdlException if a value's class is not one of the UdlTypes
    */
   public static void putAll( final Udl dst, final Map<?, ?> src ) {
      for ( final Map.Entry<?, ?> e : src.entrySet() ) {
         dst.addAttribute( String.valueOf( e.getKey() ), e.getValue() );
      }
   }

   @Override
   public Object get( final Object key ) {
      // Any key is looked up by its String.valueOf form, the same conversion putAll uses for Map
      // keys.
      final Udl a = _udl.getAttribute( String.valueOf( key ) );
      return ( a == null ) ? null : a.getDataAsObject();
   }

   /**
    * @throws UdlException if the value's class is not one of the UdlTypes
    */
   @Override
   public Object put( final String key, final Object value ) {
      // The previous datum is read before the write, because afterwards get would return the new
      // one. It is null when the name was absent.
      final Object old = get( key );
      _udl.addAttribute( key, value );
      return old;
   }

   @Override
   public Set<Map.Entry<String, Object>> entrySet() {
      return new AbstractSet<Map.Entry<String, Object>>() {
         @Override
         public int size() {
            return _udl.attributes().size();
         }

         @Override
         public Iterator<Map.Entry<String, Object>> iterator() {
            final Iterator<Udl> it = _udl.attributes().iterator();

            return new Iterator<Map.Entry<String, Object>>() {
               public boolean hasNext() {
                  return it.hasNext();
               }

               public Map.Entry<String, Object> next() {
                  final Udl a = it.next();
                  // Entries are snapshots, so setValue is unsupported and changes go through put.
                  return new SimpleImmutableEntry<String, Object>( a.getName(), a.getDataAsObject() );
               }

               public void remove() {
                  // AbstractMap's remove and clear go through this iterator, so they take
                  // attributes out of the Udl.
                  it.remove();
               }
            };
         }
      };
   }
}
