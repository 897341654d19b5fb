/*
 * An empty public class that declares no fields, constructors or methods.
 */
package com.zenrator.util;

public class ThreadWrapper {
}
