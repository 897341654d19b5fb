package com.zenrator.core.commandInterfaces;

/**
 * This is an interface for standard abilities that any mittos process should have.
 */
public interface StandardCommands {

	/**
	 * This is used to tell a mittos to start. If it is started, the mittos should 
	 * either just return to singal that it is already running, or it should start
	 * the necessary threads
	 */
	public void start();
	
	/**
	 * This is used to tell a mittos to shutdown processes, kill any threads it 
	 * created, and affect the memory and anything else that may be related to 
	 * this process. This does not have a return value
	 */
	public void kill();
	
	
}
