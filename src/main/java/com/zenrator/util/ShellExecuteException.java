/*
 * Carries a process exit code alongside the message. Each constructor appends " code: N" to any
 * message it is given and stores N for getReturnCode, optionally keeping a cause.
 */
package com.zenrator.util;

@SuppressWarnings("serial")
public class ShellExecuteException extends Exception
{
    private final int _retCode;
    
    public ShellExecuteException(int returnCode) {
        super("code: "+returnCode); _retCode = returnCode; 
    }
    public ShellExecuteException(String message, int returnCode) {
        super(message+" code: "+returnCode); _retCode = returnCode; 
    }
    public ShellExecuteException(String message, Throwable cause, int returnCode) {
        super(message+" code: "+returnCode, cause); _retCode = returnCode; 
    }
    public ShellExecuteException(Throwable cause, int returnCode) {
        super("code: "+returnCode, cause); _retCode = returnCode;
    }
    public int getReturnCode() { return _retCode; }
    
    
}
