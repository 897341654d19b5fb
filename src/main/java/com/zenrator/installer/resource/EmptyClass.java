/*
 * Public class with only a no-argument constructor and no members.
 */
package com.zenrator.installer.resource;

public class EmptyClass {

	public EmptyClass() {
	}

}
