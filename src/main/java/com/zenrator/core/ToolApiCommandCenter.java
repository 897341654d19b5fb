package com.zenrator.core;

import com.zenrator.core.toolWrappers.AbstractToolWrapper;
import com.zenrator.puma.alerts.InternalException;
import com.zenrator.puma.tools.NewToolApi;
import com.zenrator.util.ExceptionConverter;
import com.zenrator.util.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.utilities.ByteArray;

import java.lang.reflect.Method;
import java.util.Collection;

/**
 * @brief This class takes in posts from the communications message center and
 *        sends off the requested command to the specified interface.
 */

public class ToolApiCommandCenter implements UdlMessageListener
{
	/**
	 * Eagerly created singleton; the private constructor leaves getInstance as the only way to
	 * reach it.
	 */
	private static ToolApiCommandCenter toolCommandCenter = new ToolApiCommandCenter();
	private final static String LOG_MODULE = "Tool API Command Center";
	public final static String PARAMETER = "Parameter";

	private ToolApiCommandCenter()
	{

	}

	public static ToolApiCommandCenter getInstance()
	{
		return toolCommandCenter;
	}

   
	/**
	 * Expects a message named ToolCmdMsg with exactly one element: the element name picks the
	 * interface, its integer data is the parameter count, and its MethodName attribute names the
	 * method.
	 */
	public void postMessage(int messageType, String source, long timestamp,
			Udl udl) 
   {
      Collection elements = udl.elements();
      long messageId = -1L;

	   //Should only have a single element
      Udl udlMsg = (Udl) elements.iterator().next();
      // The element's integer data sets how many ParameterN attributes must follow; for example,
      // data 2 requires Parameter0 and Parameter1.
      Object[] parameters = new Object[udlMsg.getDataAsInt()];
		String interfaceName = udlMsg.getName();
		AbstractToolWrapper interfaceInstance = null;
		
		//Return an error explaining why messages cannot be sent
		if(interfaceInstance == null)
		{
			Exception e = new Exception("Could not execute command because there is no tool wrapper " +
					"initialized that can perform the requested operation");
			//Some tool failure
			NewToolApi tapi;
			tapi = NewToolApi.getInstance();
			com.zenrator.puma.alerts.InternalException alert = 
				new com.zenrator.puma.alerts.InternalException(LOG_MODULE);
			alert.setEventInfo("Failure to execute command, no initialized tool");
			alert.setDetail(e.getMessage());
			// The stack trace is carried as the bytes of its string form.
			alert.setStackTrace(new ByteArray(
				ExceptionConverter.exceptionToStackTrace( e ).getBytes()));
			tapi.receiveAlert(alert);
			return;
		}
		
		if(!udl.getName().trim().equals("ToolCmdMsg"))
		{
			Exception e = new Exception(
					"Invalid Message Sent: " + udl.getName() + ".");
			Log.exception(LOG_MODULE, e);
			return;
		}

		if(elements.size() != 1)
		{
			Exception e = new Exception(
				"Invalid Message Sent:  Should have only one element"
				);
			Log.exception(LOG_MODULE, e);
			return;
		}

		//Get all the parameters from the udl message
		String methodName = udlMsg.getAttribute("MethodName").getDataAsString();
		
		/*If the parameters field was added to the udl (explicitly denoting number of 
		 * parameters), then check this value against the actual number of parametes gotten
		 * from the udl
		 */
		for(int i = 0; i < parameters.length; i++)
		{
			// One missing ParameterN aborts the whole command instead of passing a shorter
			// argument list.
			Udl parm = udlMsg.getAttribute( PARAMETER + i);
			if(parm == null)
			{
				Exception e = new Exception("Number of parameters in message is inconsistent");
				Log.exception(LOG_MODULE, e);
				return;
			}
			
			// Each argument starts as a string. If another attribute is named after that string,
			// its bytes replace it as a deserialized object.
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
					// The parameter string serves both as the attribute name and as the class to
					// load. If the class cannot be loaded or deserialization fails, the argument
					// is left null.
					Class.forName(parm.getName());
					parameters[i] = ByteArray.toObject(byteParm);
				}
				catch(Exception e)
				{
					Log.error("ToolApiCommandCenter", "Could not find the class of type " + parm.getName());
					parameters[i] = null;
				}
			}
		}
		
		// From the parameters array, create an array of the classes of the objects stored in parameters
		Class[] parameterTypes = null;
		if(parameters != null)
		{
			parameterTypes = new Class[ parameters.length];
			for(int i = 0; i < parameters.length; i++)
			{
				parameterTypes[ i] = parameters[ i].getClass();
			}
		}
		
		/* getMethod only matches the exact runtime classes of the parameters,
		 * not their superclasses or interfaces
		 */
		try
		{
			//Find the method in the current interfaceInstance class denoted by the methodName and "parameterClasses"
			Method m = interfaceInstance.getClass().getMethod(methodName, parameterTypes);
			if(m == null)
			{
				Exception e = new Exception("Invalid Message Sent:  the method " + methodName +
						" does not exist in the interface " + interfaceName);
				Log.exception(LOG_MODULE, e);
				return;
			} 
			// Post the message
			m.invoke(interfaceInstance, parameters);
		}
		catch(Exception e)
		{
			// Lookup and invocation failures are only logged; no reply goes back to the sender.
			Log.exception(LOG_MODULE, e);
		}
	}
}
