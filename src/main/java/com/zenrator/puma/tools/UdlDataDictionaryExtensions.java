package com.zenrator.puma.tools;

public class UdlDataDictionaryExtensions
{
   /**
    * Type codes double as indexes into _displayStr, so each value must match the position of its
    * display text there.
    */
   public static final int TYPE_TEXT             = 0 ;
   public static final int TYPE_NUMBER           = 1 ;
   public static final int TYPE_TIME             = 2 ;
   public static final int TYPE_NETWORK_ADDRESS  = 3 ;
   public static final int TYPE_SEVERITY         = 4 ;
   public static final int TYPE_TOOL             = 5 ;
   public static final int TYPE_TOOL_INFO        = 6 ;
   public static final int TYPE_RULE             = 7 ;
   public static final int TYPE_PORT             = 8 ;
   public static final int TYPE_URL              = 9 ;


   /**
    * Returned as is by getTypeList, so a caller that writes into the array changes it for
    * everyone.
    */
   private static final int[] _typeList =
                      { TYPE_TEXT, TYPE_NUMBER, TYPE_TIME,
                        TYPE_NETWORK_ADDRESS, TYPE_SEVERITY,
                        TYPE_TOOL, TYPE_TOOL_INFO, TYPE_RULE,
                        TYPE_PORT, TYPE_URL } ;

   /**
    * Kept in the same order as the TYPE_ codes; display text for type n is element n.
    */
   private static final String[] _displayStr =
   {
      "Text", "Number", "Time", "Network Address", "Severity",
      "Tool", "Tool Information", "Rule", "Port", "URL" } ;

   private static final String LIST_SEPARATOR = ", " ;


   /**
   * {@.en
   * Get display text for specific types.
   * @param types specific types.
   * @return display text for specific types if input is not null;
   *         or an empty array. }
   */
   public static final String[] getDisplayForSpecificTypes(int[] types)
   {
      // A null input yields this empty array rather than null.
      String[] displayStrings = new String[0] ;

      if(types != null)
      {
         // Output has one slot per input type, in the same order; an unknown type leaves null in
         // its slot.
         displayStrings = new String[ types.length ] ;

         for(int index = 0, count = types.length; index < count; ++index)
         {
            int nextType = types[ index ] ;
            String typeText = getDisplayForType(nextType) ;

            displayStrings[ index ] = typeText ;
         }
      }

      return displayStrings;
   }


   /**
   * {@.en
   * Get display text for a type.
   * @param type specific type.
   * @return display text for a specific type,
   *         <code>null</code> for an unknown type. }
   */
   public static final String getDisplayForType(int type)
   {
      // Any code outside 0 to length minus one, including negatives, gives null instead of an
      // index error.
      if(type >= 0 && type < _displayStr.length )
      {
         return _displayStr[type];
      }

      return null ;
   }


   /**
   * {@.en
   * Get combined display text for an array of types.
   * @param types an array of types.
   * @return display text for a list of specific types. }
   */
   public static final String getDisplayForTypes(int[] types)
   {
      StringBuffer buffer = new StringBuffer() ;
      // A null array throws here; an empty array gives an empty string.
      int count = types.length ;

      for(int index = 0; index < count; ++index)
      {
         int nextType = types[index] ;
         String typeText = getDisplayForType(nextType) ;

         // An unknown type appends the text "null", because StringBuffer prints a null String that
         // way.
         buffer.append(typeText) ;

         // The separator goes between items only, so types {0, 2} give "Text, Time".
         if(index != count - 1)
         {
            buffer.append(LIST_SEPARATOR) ;
         }
      }

      return buffer.toString() ;
   }


   /**
   * {@.en
   * Get a list of dictionary field types.
   * @return a list of dictionary field types. }
   */
   public static final int[] getTypeList()
   {
      return _typeList ;
   }

}
