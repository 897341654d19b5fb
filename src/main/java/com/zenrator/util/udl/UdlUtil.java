package com.zenrator.util.udl;

import java.util.Collection;

public final class UdlUtil {
   private UdlUtil() {

   }

   public static void replaceAll( Udl dst, Udl src ) {
      dst.attributes().clear();
      for ( Udl u : (Collection<Udl>) src.attributes() ) {
         dst.addAttribute( (Udl) u.clone() );
      }

      dst.elements().clear();
      for ( Udl u : (Collection<Udl>) src.elements() ) {
         dst.addElement( (Udl) u.clone() );
      }

      dst.setName( src.getName() );
      dst.setData( src.getDataAsObject() );
   }
}
