/*
 * Makes dst a deep copy of src: it clears dst's children, appends clones of src's attributes and
 * elements in order, and then copies the name and data.
 */
package com.zenrator.util.udl;

public final class UdlUtil {
   private UdlUtil() {

   }

   public static void replaceAll( Udl dst, Udl src ) {
      dst.attributes().clear();
      for ( Udl u : src.attributes() ) {
         dst.addAttribute( u.clone() );
      }

      dst.elements().clear();
      for ( Udl u : src.elements() ) {
         dst.addElement( u.clone() );
      }

      dst.setName( src.getName() );
      dst.setData( src.getDataAsObject() );
   }
}
