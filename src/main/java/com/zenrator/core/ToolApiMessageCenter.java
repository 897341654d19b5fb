/*
 * Receives tool-call messages as Udl trees, calls the named public method on the NewToolApi
 * singleton by reflection, and sends the result or the exception back through SpopComm.
 * postMessage reads the method name, parameter count, message id and parameters from the single
 * element of a "ToolMsg" message, and findMatchingMethod picks the target by name and count.
 * sendSuccessMsg and sendFailMsg build a "ResponseValue" Udl, and sendToolsResponse stamps it with
 * the request id and wraps it before sending. One eagerly created instance and a static
 * local-response flag are shared by all callers.
 */
package com.zenrator.core;

import com.zenrator.puma.tools.NewToolApi;
import com.zenrator.util.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlException;
import com.zenrator.utilities.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

public class ToolApiMessageCenter implements UdlMessageListener, ToolResponder
{
    //  Used for singleton instance of this class
    private static ToolApiMessageCenter toolApiMessageCenter = new ToolApiMessageCenter();
    /**
     * Static, so setting it through setLocalResponseFlag affects every later call to
     * sendToolsResponse on the shared instance.
     */
    private static boolean localResponseFlag = false;
    
    //  Symbolic name for this module for logging
    private final static String MODULE = "ToolApiMessageCenter";
    
    public final static String MESSAGE_ID = "Id";
    /**
     * Prefix of the indexed attributes that carry parameters: "Parameter0", "Parameter1", and so
     * on, up to the count in the element's data.
     */
    public final static String PARAMETER = "Parameter";
    public final static String TOOL_RESPONSE = "ToolResponse";
    
    //  The classes of the serialized parameters the tool API takes: Udl with its data, Properties
    //  and String arrays
    private final static ObjectInputFilter PARAMETER_CLASSES = ObjectInputFilter.Config.createFilter(
            "com.zenrator.util.udl.Udl;java.util.TreeMap;java.util.Vector;java.lang.Object;java.lang.Number;"
            + "java.lang.Integer;java.lang.Long;java.lang.Double;java.lang.Boolean;java.util.Date;java.sql.Timestamp;"
            + "java.util.Properties;java.util.Hashtable;java.util.Map$Entry;java.lang.String;!*");
    
    private ToolApiMessageCenter()
    {
        
    }
    
    public static void setLocalResponseFlag(boolean value)
    {
    	localResponseFlag = value;
    }
    
    public static ToolApiMessageCenter getInstance()
    {
        return toolApiMessageCenter;
    }
    
    public void postMessage(int messageType, String source, long timestamp,
            Udl udl)
    {
        Collection elements = udl.elements();
        long messageId = -1L;
        
        //  Should only have a single element
        Udl udlMsg = (Udl) elements.iterator().next();
        String methodName = udlMsg.getName();
        // The element's integer data is the parameter count; with 0, only no-argument methods can
        // match and the loop below does nothing.
        Object[] parameters = new Object[udlMsg.getDataAsInt()];
        Method matchingMethod = findMatchingMethod(methodName, parameters.length);
        
        //Get all the parameters from the udl message
        messageId = udlMsg.getAttribute(MESSAGE_ID).getDataAsLong();
        
        if(!udl.getName().trim().equals("ToolMsg"))
        {
            Exception e = new Exception(
                    "Invalid Message Sent: " + udl.getName() + ".");
            Log.debug(MODULE, e, 4);
            sendFailMsg(messageId, e);
            return;
        }
        
        if(elements.size() != 1)
        {
            Exception e = new Exception(
                    "Invalid Message Sent:  Should have only one element");
            Log.debug(MODULE, e, 4);
            sendFailMsg(messageId, e);
            return;
        }
        
        if(matchingMethod == null)
        {
            Exception e = new Exception("Could not find method " + methodName);
            Log.debug(MODULE, e, 4);
            sendFailMsg(messageId, e);
            return;
        }
        
        
        /*If the parameters field was added to the udl (explicitly denoting number of 
         * parameters), then check this value against the actual number of parametes gotten
         * from the udl
         */
        for(int i = 0; i < parameters.length; i++)
        {
            Udl parm = udlMsg.getAttribute( PARAMETER + i);
            if(parm == null)
            {
                Exception e = new Exception("Number of parameters in message is inconsistent");
                Log.debug(MODULE, e, 4);
                sendFailMsg(messageId, e);
                return;
            }
            
            // The parameter defaults to its string text; it is replaced only if an attribute named
            // by that text exists.
            parameters[i] = parm.getDataAsString();
            
            /*If a second attribute matches the value in this attribute, then the value is interpreted as a
             * serialized object
             */
            parm = udlMsg.getAttribute( (String)parameters[i]);
            if(parm != null)
            {
                byte[] byteParm = parm.getDataAsBytes();
                try
                {
                    // Fails when the named class cannot be loaded; the catch then leaves this
                    // parameter as null and the call still goes ahead.
                    Class.forName(parm.getName());
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteParm));
                    in.setObjectInputFilter(PARAMETER_CLASSES);
                    parameters[i] = in.readObject();
                }
                catch(Exception e)
                {
                    Log.error("ToolApiMessageCenter", "Could not find the class of type " + parm.getName());
                    parameters[i] = null;
                }
            }
        }
        
        Object returnVal;
        
        try
        {
            // Arguments are passed as found, without conversion, so a type mismatch makes invoke
            // throw and the general catch sends a failure reply.
            returnVal = matchingMethod.invoke(NewToolApi.getInstance(), parameters);
        } 
        catch(InvocationTargetException e)
        {
            // Reports the exception thrown inside the tool method rather than the reflection
            // wrapper.
            Exception ex = (Exception) e.getTargetException();
            Log.error("ToolApiMessageCenter", "Invocation failure calling method " + matchingMethod);
            Log.error("ToolApiMessageCenter", e.toString());
            Log.debug(MODULE, ex, 4);
            sendFailMsg(messageId, ex);
            return;
        }
        catch(Exception e)
        {
            Log.debug(MODULE, e, 4);
            sendFailMsg(messageId, e);
            return;
        }
        
        sendSuccessMsg(returnVal, messageId);
    }
    
    /**
     * Encodes the exception in the same way as a return value that Udl cannot hold: "Value" names
     * the class, and the attribute with that class name holds the serialized bytes.
     */
    private void sendFailMsg(long messageId, Exception e)
    {
        Udl messageUdl = new Udl("ResponseValue");
        String type = e.getClass().getName();
        byte[] byteValue = ByteArray.parseObject(e);
        messageUdl.addAttribute("Value", type);
        messageUdl.addAttribute(type, byteValue);
        sendToolsResponse(messageUdl, messageId);
    }
    
    private void sendSuccessMsg(Object returnVal, long messageId)
    {
        //Return the object
        Udl messageUdl = null;
        messageUdl = new Udl("ResponseValue");
        try
        {
            // Tries to store the value directly; if Udl rejects its type, the catch stores it in
            // serialized form. The finally block sends the reply in both cases.
            messageUdl.addAttribute("Value", returnVal);
        }
        catch(UdlException e)
        {
            String type = returnVal.getClass().getName();
            byte[] byteValue = ByteArray.parseObject(returnVal);
            messageUdl.addAttribute("Value", type);
            messageUdl.addAttribute(type, byteValue);	
        }
        finally
        {		
            sendToolsResponse(messageUdl, messageId);
        }
    }
    
    /**
     * Returns the first public method, inherited ones included, whose name and parameter count
     * match, or null if none matches. Parameter types are not compared, so between overloads of
     * equal arity the choice follows the order of the array from getMethods.
     */
    private Method findMatchingMethod(String methodName, int numArguments)
    {
        Method[] allMethods = NewToolApi.getInstance().getClass().getMethods();
        Method selectedMethod = null;
        
        for(int i = 0; i < allMethods.length; i++)
        {
            if (allMethods[i].getName().equals(methodName) 
                    && allMethods[i].getParameterTypes().length == numArguments)
            {
                selectedMethod = allMethods[i];
                break;
            }
        }
        
        return selectedMethod;
    }
    
    public boolean sendToolsResponse( Udl msg, long messageId)
    {
        // Attaches the request id before wrapping, so the receiver can pair this reply with its
        // request.
        msg.addAttribute(MESSAGE_ID, messageId);
        // The wrapper's data repeats the inner message's name, for example "ResponseValue".
        Udl msgWrapper = new Udl( TOOL_RESPONSE, msg.getName());
        msgWrapper.addElement( msg);
        
        if (localResponseFlag)
        {
        	throw new UnsupportedOperationException();
        }
        else
        {
        	// Returns the send result from SpopComm; postMessage ignores it.
        	return SpopComm.getInstance().sendMessageToManager( 
        			500, msgWrapper);
        }
    }
}
