package com.zenrator.core.tools.toolcontroller.channel;

import com.zenrator.core.tools.toolcontroller.toolwrap.ToolWrapController;

/**
 * Channel provides an interface for interactive communications.  It is similar to
 * most serial ports in that you will need to setup a read command and send
 * command followed by a command which converts the read data and returns it.  
 * It is essentially a FIFO mechanism for talking to I/O operations which can
 * be registered in the channel.  A classic example of this is serial port
 * communications.
 */
public interface Channel
{
    /**
     * Prefix put before channel-level (not tool-level) error messages in getLastError.
     */
    public static final String CHANNEL_ERROR_PREFIX_MSG = "[Channel]";

    /**
     * uses the main tool to open the channel.  The main tool is 
     * the first tool which is registered with the interactive
     * mechanism.
     *
     * @return boolean.  true if successfull open command, false if not.
     */
    boolean open();

    /**
     * Opens the channel using the tool registered with the given name.
     * A tool must be previously registered with the registerTool
     * command before any channel commands are available using the name instance.
     *
     * @param tool        - the name the tool was registered with.
     * @return boolean.  true if successfull open command, false if not.
     */
    boolean open( String tool );
    
    /**
     * Reads  to the FIFO buffer or one mechanism without a blocking 
     * call.  Main tool is used in this process.
     * readData is filled with the data.  
     *
     * @param readData    - data mechanism which is used to store the data 
     *                      which is read in the operation.
     * @return boolean.  true if successfull read, false if not.
     */
    boolean read( ReadData readData );
    
    /**
     * Reads  to the FIFO buffer or one mechanism without a blocking 
     * call.
     * The tool which is associated with the name is used.
     * readData is filled with the data.  
     *
     * @param tool        - name associated with the tool.
     * @param readData    - data mechanism which is used to store the data 
     *                      which is read in the operation.
     * @return boolean.  true if successfull read, false if not.
     */
    boolean read( String tool, ReadData readData );
    
    /**
     * Reads for a given amount of time or until data matches the 
     * elements in the match array.  The default time out period is 
     * used.  The tool used is the main tool.
     *
     * @param match       - string to match
     * @param readData - data mechanism which is used to store the data.
     * @return boolean.  true if successfull read, false if not.
     */
    boolean readMatch( String match, ReadData readData );
    
    /**
     * Reads for a given amount of time or until the match strings
     * in a match array occurs in the incoming data.  A timer is used
     * to make sure that a fruitless attempt does not go on indefinetly.
     * The default time out period is used.
     * The tool used is the tool which was registered with the given name.
     *
     * @param tool        - name of tool
     * @param match       - string to match
     * @param readData - data mechanism which is used to store the data.
     * @return boolean.  true if successfull read, false if not.
     */
    boolean readMatch( String tool, String match, ReadData readData );
    
    /**
     * Reads for a given amount of time or until data matches the 
     * elements in the match array.
     * The tool used is the main tool.
     *
     * @param match       - string to match
     * @param readData - data mechanism which is used to store the data.
     * @param timeout     - valid timeout value to wait for the match to occur
     * @return  boolean.  true if successfull read, false if not.
     */
    boolean readMatch( String match, ReadData readData, int timeout );
    
    /**
     * Reads for a given amount of time or until the match strings
     * in a match array occurs in the incoming data.  A timer is used
     * to make sure that a fruitless attempt does not go on indefinetly.
     * The tool used is the tool which was registered with the given name.
     *
     * @param tool        - name of tool
     * @param match       - string to match
     * @param readData    - data mechanism (sink) where the data read from the 
     *                      channel is written to
     * @param timeout	  - valid timeout value to wait for the match to occur 
     * 						in the read data
     * @return boolean.  true if successfull read, false if not.
     */
    boolean readMatch( String tool, String match, ReadData readData, 
    				   int timeout );
    
    /**
     * Reads for a given amount of time or until the match strings
     * in a match array occurs in the incoming data.  A timer is used
     * to make sure that a fruitless attempt does not go on indefinetly.
     * The default time out period is used.
     * The tool used is the main tool.
     *
     * @param match       - an array of strings to match
     * @param readData - data mechanism which is used to store the data.
     * @param matchData - when a match has occurred this variable is set to
     *                    the string which matched the data.  If set to null
     *                    then no data will be retrieved.
     * @return boolean.  true if successfull read, false if not.
     */
    boolean readMatch( String[] match, ReadData readData, ReadData matchData );
    
    /**
     * Reads for a given amount of time or until the match strings
     * in a match array occurs in the incoming data.  A timer is used
     * to make sure that a fruitless attempt does not go on indefinetly.
     * The default time out period is used.
     * The tool used is the tool which was registered with the given name.
     *
     * @param tool        - name of tool
     * @param match       - an array of strings to match
     * @param readData - data mechanism which is used to store the data.
     * @param matchData - when a match has occurred this variable is set to
     *                    the string which matched the data.  If set to null
     *                    then no data will be retrieved.
     * @return boolean.  true if successfull read, false if not.
     */
    boolean readMatch( String tool, String[] match, ReadData readData, ReadData matchData );
    
    /**
     * Reads for a given amount of time or until the match strings
     * in a match array occurs in the incoming data.  A timer is used
     * to make sure that a fruitless attempt does not go on indefinetly.
     * The tool used is the main tool.
     *
     * @param match       - an array of strings to match
     * @param readData - data mechanism which is used to store the data.
     * @param timeout     - the amount of time which we will allow this
     *                      call to continue looking for yet unseen matches.
     * @param matchData - when a match has occurred this variable is set to
     *                    the string which matched the data.  If set to null
     *                    then no data will be retrieved.
     * @return  boolean.  true if successfull read, false if not.
     */
    boolean readMatch( String[] match, ReadData readData, ReadData matchData, int timeout ); 	
    
    /**
     * Reads for a given amount of time or until the match strings
     * in a match array occurs in the incoming data.  A timer is used
     * to make sure that a fruitless attempt does not go on indefinetly.
     * The tool used is the tool which was registered with the given name.
     *
     * @param tool        - name of tool
     * @param match       - an array of strings to match
     * @param readData - data mechanism which is used to store the data.
     * @param timeout     - the maximum amount of time to wait from when the
     *                      method call is made to when the call will return.
     * @param matchData - when a match has occurred this variable is set to
     *                    one of the strings which were matched against the 
     *                    data.  If set to null
     *                    then no data will be retrieved.
     * @return boolean.  true if successfull read, false if not.
     */
    boolean readMatch( String tool, String[] match, ReadData readData, ReadData matchData, int timeout ); 	

    /**
     * Writes to the FIFO buffor or one mechanism
     * The tool used is the main tool.
     *
     * @param data  - the data to send to the tool.
     * @return boolean.  true if successfull write, false if not.
     */
    boolean send( String data );
    
    /**
     * Writes to the FIFO buffor or one mechanism
     * The tool used is the tool which was registered with the given name.
     *
     * @param tool  - name of tool
     * @param data  - the data to send to the tool.
     * @return boolean.  true if successfull write, false if not.
     */
    boolean send( String tool, String data );
    
    /**
     * Close the main tool which is associated with the channel
     * method calls
     *
     * @return boolean.  true if successfull close, false if not.
     */
    boolean close();
    
    /**
     * Close the tool which is associated with the name parameter and
     * channel method calls
     *
     * @return boolean.  true if successfull close, false if not.
     */
    boolean close( String tool );
    
    /**
     * Retrieves the last error which occurred if one occurred.  Will 
     * return an empty string if an error did not occur.
     * @return  String
     */
    String getLastError();
        
    /**
     * Adds a tool to the list of tools which the tool controller has 
     * control over.
     *
     * @param name - A name used to reference the tool
     * @param tool - The tool itself
     * @return  true if the tool was registered, false if not.
     */
    boolean registerTool( String name, ToolWrapController tool );
    
    /**
     * Removes the specified tool from the registration.
     *
     * @param name  - the unique name of tool to remove
     * @return boolean.  true if successfull unregister, false if not.
     *  If the tool does not exist, this value will be false.
     */
    boolean unRegisterTool( String name );
       
    /**
     * unregisters all tools.
     *
     * @return boolean.  true if successfull unregister, false if not
     */
    boolean unRegisterTools();
    
    /**
     * Retrieves the data read since the last send operation.
     * The value will be null if there is no main tool.
     *
     * @return String of data
     */
    String getLastData();
    
    /**
     * Retrieves the data read since the last send operation.
     * The value will be null if the tool is not registered.
     *
     * @param name - the unique name of tool to read data from
     *
     * @return String of data
     */
    String getLastData( String name );

    
    /**
     * Set the method call to block and wait for the events to occur
     * during read operations.
     *
     * @param block - set the value of block for interactive commands
     */
    void setInteractiveBlock( boolean block );
     
    /**
     * Retrieve the status for the main tool
     * @return current status
     */
    Object getToolStatus();
     
    /**
     * Retrieve the status for a named tool
     * @param name - the name of the tool 
     * @return current status
     */
    Object getToolStatus( String name );

    /**
     * Method for waiting until the specified tool status is set.  If the tool
     * changes from it's current status, this method will return.  If the
     * specified timeout occurs before the status is changed, then this method
     * returns false.
     * 
     * @param timeoutMillis  - valid timeout value
     * @return false if timeout occured, true otherwise
     */
    boolean awaitToolStatus( int timeoutMillis );

    /**
     * Method for waiting until the specified tool status is set.  If the tool
     * changes from it's current status, this method will return.  If the
     * specified timeout occurs before the status is changed, then this method
     * returns false.
     * 
     * @param name          - the name of the tool to wait on
     * @param timeoutMillis - valid timeout value
     * @return false if timeout occured, true otherwise
     */
    boolean awaitToolStatus( String name, int timeoutMillis );
    
    /**
     * Retrieves the data result of the last read operation.
     * The value will be null if no result is available.
     *
     * @return An object
     */
    Object getDataResultAsObject();

    /**
     * Retrieves the data result of the last read operation.
     * The value will be null if no result is available.
     *
     * @param name - the name of the tool to read data from
     * @return An object
     */
    Object getDataResultAsObject( String name );

    /**
     * Cleans up a dead tool and it's operations.
     */
    void onDeath();
    
    /**
     * Cleans up a dead tool and it's operations based on it's name.
     * @param name - the name of the tool cleanup.
     */
    void onDeath( String name );
}
