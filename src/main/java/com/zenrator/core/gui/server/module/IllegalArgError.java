/*
 * Error subclass with a message, thrown by Assertion; since it extends Error, catch (Exception)
 * blocks do not catch it.
 */
package com.zenrator.core.gui.server.module;

class IllegalArgError extends java.lang.Error {
	   
   public IllegalArgError(String s) {
      super(s);
   }
}
