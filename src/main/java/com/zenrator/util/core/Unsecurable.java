package com.zenrator.util.core;

/**
    An interface to be implemented by classes that do not implement security in the operations
    that permit their method to be called.
*/
public interface Unsecurable
{
	// An interface only, so no methods.

}  // end of interface Unsecurable
