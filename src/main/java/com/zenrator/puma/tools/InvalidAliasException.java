/*
 * Unchecked exception whose message is either fixed or the given text followed by " is an invalid
 * alias".
 */
package com.zenrator.puma.tools;

public class InvalidAliasException extends RuntimeException {
    public InvalidAliasException() {
        super("The alias is invalid");
    }
    
    public InvalidAliasException(String s) {
        super(s + " is an invalid alias");
    }
}
