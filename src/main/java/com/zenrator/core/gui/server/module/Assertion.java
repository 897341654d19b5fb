/*
 * Throws IllegalArgError when the condition passed to assertMethod is false.
 */
package com.zenrator.core.gui.server.module;



public class Assertion {
   
   public static void assertMethod(boolean condition) {
      if (!condition) {
         throw new IllegalArgError("Assertion error ");
      }
   }
}
